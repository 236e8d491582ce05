/*
 * Lets the user rate an item and write a comment about it, then posts both for the goods id taken
 * from the intent. The rating bar keeps rank up to date, the submit button checks rank and text
 * before calling addComment, and the server reply comes back through handler to show a toast and,
 * on success, close the screen.
 */
package com.cm.shop.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cm.account.biz.AccountBiz;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Goods;
import com.cm.shop.view.RatingBar;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCommentActivity extends DGBaseActivity<Goods> implements View.OnClickListener {
	@ViewInject(click="onClick",id=R.id.ll_shopcomment_back)
	private LinearLayout ll_shopcomment_back;
	@ViewInject(click="onClick",id=R.id.rb_shopcomment)
	private RatingBar rb_shopcomment;
	@ViewInject(click="onClick",id=R.id.btn_shopcomment)
	private Button btn_shopcomment;
	  /**
	   * A rank of 0 means no rating has been chosen yet, and submit refuses it.
	   */
	  int rank=0;
	  String goods_id;
	  @ViewInject(id=R.id.et_shopcomment)
	  private EditText et_shopcomment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_commemt_activity);
		goods_id=getIntent().getStringExtra("id");
		rb_shopcomment.setClickable(true);
		// Full steps mean only whole stars are reported, so the cast loses nothing: 4.0 becomes
		// rank 4.
		rb_shopcomment.setStepSize(RatingBar.StepSize.Full);
		rb_shopcomment.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
			
			@Override
			public void onRatingChange(float ratingCount) {
				 rank=(int)ratingCount;
			}
		});
	}
	
	/**
	 * Sends token, user id, goods id, rank and comment text as POST fields through AccountBiz.
	 */
	public void addComment() {
		AccountBiz biz = new AccountBiz();
		String url = "https://api.edu-shop.example/api.php/Goods/addComment";
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("token", CommonCache.getLoginInfo(this).token);
		keyMap.put("id", CommonCache.getLoginInfo(this).id+"");
		keyMap.put("goods_id", goods_id);
		keyMap.put("rank", rank+"");
		keyMap.put("content", et_shopcomment.getText().toString());
		// Code 1 is passed to the handler as what 1 (toast, then close) and any other code as what
		// 2 (toast only); parse errors and network failures are only logged.
		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {
			@Override
			public void onSuccess(String result) {
				Log.d("login", "login success " + result);
				try {
					JSONObject ob=new JSONObject(result);
					if(ob.getInt("code") == 1){
				    	   Message msg=new Message();
			  		   	   msg.what=1;
			               msg.obj=ob.getString("msg");
			               handler.sendMessage(msg);
					}else {
				    	   Message msg=new Message();
			  		   	   msg.what=2;
			               msg.obj=ob.getString("msg");
			               handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}

					@Override
					public void onFailes(int stute) {
						Log.e("login", "login failes " + stute);
					}
				});
	}
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper,
	 * and Toast and finish run there whichever thread delivers the reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Toast.makeText(ShopCommentActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				finish();
			}
			if (msg.what == 2) {
				Toast.makeText(ShopCommentActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}	
	};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shopcomment_back:
			finish();
			break;
		case R.id.btn_shopcomment:
			// The rating is checked before the text, so only one missing-input toast is shown per
			// tap.
			if(rank==0){
				Toast.makeText(ShopCommentActivity.this, "评分不能为空",
						Toast.LENGTH_SHORT).show();
			}else if(et_shopcomment.getText().toString().isEmpty()){
				Toast.makeText(ShopCommentActivity.this, "评论内容不能为空",
						Toast.LENGTH_SHORT).show();
			}else {
			addComment();	
			}
			break;

		default:
			break;
		}
		
	}

}
