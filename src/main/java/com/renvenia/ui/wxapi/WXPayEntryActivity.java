/*
 * Receives the WeChat SDK's payment result and routes the user to a follow-up screen. onCreate and
 * onNewIntent pass the launching intent to the SDK, which calls back into onResp. On success, the
 * pay id stored in CommonCache chooses the next activity, and a cancelled payment shows a hint. In
 * both cases the activity finishes itself.
 */
package com.renvenia.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.home.ui.BookActivitysInfoActivity;
import com.cm.home.ui.FmActivitys;
import com.cm.home.ui.FmGdzlInfoActivity;
import com.cm.home.ui.FmJpktInfoActivity;
import com.cm.home.ui.LendActivity;
import com.cm.shop.ui.ShopCartActivity;
import com.cn.brisarex.cache.CommonCache;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    	
	private IWXAPI api;
	TextView hit;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The API object must exist before handleIntent is called, and onNewIntent reuses it for
        // later intents.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent keeps getIntent in step with the latest delivery when this activity is reused.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// errCode 0 is success. Each branch opens the screen for its pay id and finishes, for
		// example id 3 opens ShopCartActivity, and an unknown id just finishes.
		if (resp.errCode == 0) {
			
			if (CommonCache.getPayId(WXPayEntryActivity.this) == 1) {
				Intent it = new Intent(WXPayEntryActivity.this, LendActivity.class);
				startActivity(it);
				finish();
			} else if (CommonCache.getPayId(WXPayEntryActivity.this) == 2) {//活动付款
				Intent it = new Intent(WXPayEntryActivity.this, BookActivitysInfoActivity.class);
				startActivity(it);
				finish();
			} else if (CommonCache.getPayId(WXPayEntryActivity.this) == 3) {//购物车付款
				Intent it = new Intent(WXPayEntryActivity.this, ShopCartActivity.class);
				startActivity(it);
				finish();
			} else if (CommonCache.getPayId(WXPayEntryActivity.this) == 4) {//精品课堂付款
				Toast.makeText(WXPayEntryActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(WXPayEntryActivity.this, FmJpktInfoActivity.class);
				startActivity(it);
				finish();
			} else if (CommonCache.getPayId(WXPayEntryActivity.this) == 5) {//打赏付款
				Toast.makeText(WXPayEntryActivity.this, "感谢您的支持！", Toast.LENGTH_SHORT).show();
				Intent it = new Intent(WXPayEntryActivity.this, FmActivitys.class);
				startActivity(it);
				finish();
			}  else if (CommonCache.getPayId(WXPayEntryActivity.this) == 6) {
				Intent it = new Intent(WXPayEntryActivity.this, FmGdzlInfoActivity.class);
				startActivity(it);
				finish();
			} else {
				finish();
			}
		}
		
		// -2 is the SDK's user-cancel code. Any other nonzero code matches neither branch and
		// leaves this activity open.
		if(resp.errCode == -2){
			Toast.makeText(WXPayEntryActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
