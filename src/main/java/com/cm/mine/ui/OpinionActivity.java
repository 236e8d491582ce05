/*
 * Sends the user's feedback text to the server and closes the screen once the server accepts it.
 * Pressing the submit button calls opinionCoumint, which posts the cached login id and token with
 * the text through AccountBiz. A code-1 reply is passed as a Message to handler, which shows the
 * server's msg and finishes the activity.
 */
package com.cm.mine.ui;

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
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class OpinionActivity extends DGBaseActivity<Account>implements
View.OnClickListener{
	@ViewInject(id=R.id.et_opinion)
	private EditText et_opinion;
	@ViewInject(id=R.id.btn_opinion,click="onClick")
	private Button btn_opinion;
	@ViewInject(id=R.id.ll_opinion_back,click="onClick")
	private LinearLayout ll_opinion_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.opinion_activity);
	}
	public void opinionCoumint(){
		AccountBiz biz=new AccountBiz();
		String url="https://app-backend.example/api.php/Mine/addfeedback";
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("token", CommonCache.getLoginInfo(OpinionActivity.this).token);
		keyMap.put("id", String.valueOf(CommonCache.getLoginInfo(OpinionActivity.this).id));
		keyMap.put("content", et_opinion.getText().toString());
		// Only a code of 1 produces a visible result; other codes and failed requests are just
		// logged, and the screen stays open.
		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {
			
			@Override
			public void onSuccess(String result) {
				Log.d("login", "login success " + result);
			
				try {
	    			JSONObject ob=new JSONObject(result);
	    			if(ob.getInt("code")==1){
	    				// The toast and finish go through handler instead of running here, so they
	    				// happen on the handler's thread whatever thread calls onSuccess.
	    				Message msg=new Message();
	    				msg.what=1;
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
	 * Created with the no-argument constructor during field initialisation, so it is bound to the
	 * looper of the thread that constructs the activity.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what==1){
				Toast.makeText(OpinionActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				finish();
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_opinion_back:
			finish();
			break;
		case R.id.btn_opinion:
			opinionCoumint();
			break;
		default:
			break;
		}
	}
	
}
