/*
 * Final step of the phone change, where the user enters a verification code and the screen submits
 * it. The new number arrives as the phone intent extra and is shown on screen. The next link calls
 * editMobile, which posts id, token, number and code with Volley. On code 1 the new number is
 * saved to the account preferences and the success screen opens, and on code 1000 the account is
 * cleared and the user is sent to login.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入验证码
 */
public class WriteCodeActivity extends DGBaseActivity<Account>implements
View.OnClickListener{
	@ViewInject(id=R.id.tv_write_code_phone)
	private TextView tv_write_code_phone;
	@ViewInject(id=R.id.et_write_code)
	private EditText et_write_code;
	@ViewInject(id=R.id.tv_writercode_naxt,click="onClick")
	private TextView tv_writercode_naxt;
	@ViewInject(id=R.id.ll_writercode_back,click="onClick")
	private LinearLayout ll_writercode_back;
	/**
	 * Read once from the intent in onCreate; it is both displayed and sent as telphone, so the
	 * saved number is exactly the extra this screen received.
	 */
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.writer_code_activity);
		phone=getIntent().getStringExtra("phone");
		tv_write_code_phone.setText(phone);
	}
	private void editMobile(){
		RequestQueue mQueue = RequestManager.getQueue(this);
		StringRequest mStringRequest=new StringRequest(Request.Method.POST,
				"https://app-backend.example/api.php/Mine/editMobile", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("TAG", response);
						try {
							// Codes other than 1 and 1000 leave the screen unchanged, with only
							// the log line above.
							JSONObject object=new JSONObject(response);
							//请登录
							if(object.getInt("code")==1000){
								SharedPreferences sp=getSharedPreferences("account", MODE_PRIVATE);
								SharedPreferences.Editor editor=sp.edit();
								editor.clear();
								editor.commit();
								Intent it=new Intent(WriteCodeActivity.this,LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
							    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
								startActivity(it);
								finish();
							}else if(object.getInt("code")==1){
								// Only the telphone key is overwritten; other stored account
								// values stay, unlike the 1000 branch, which clears them all.
								SharedPreferences sp=getSharedPreferences("account", MODE_PRIVATE);
								SharedPreferences.Editor editor=sp.edit();
								editor.putString("telphone", phone);
								editor.commit();
								Intent it=new Intent(WriteCodeActivity.this,PhoneChangeSuccessActivity.class);
								startActivity(it);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {  
				        Map<String, String> map = new HashMap<String, String>();  
				        map.put("id",String.valueOf(CommonCache.getLoginInfo(WriteCodeActivity.this).id));
				        map.put("token", CommonCache.getLoginInfo(WriteCodeActivity.this).token);
				        map.put("telphone", phone);
				        map.put("verify", et_write_code.getText().toString());
				        return map;  
				    }  
				};
		mQueue.add(mStringRequest);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_writercode_back:
			finish();
			break;
		case R.id.tv_writercode_naxt:
			editMobile();
			break;
		default:
			break;
		}
	}
	
}
