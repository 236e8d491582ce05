/*
 * Registration screen that confirms a phone number with an SMS code. onCreate reads the "name"
 * (phone) and "pwd" extras, shows the phone in tv_code and starts a 60-second countdown on
 * tv_time. The SecurityCodeView reports a finished entry through inputComplete, which stores it in
 * verify. The register button sends phone, hashed password, code and device id through toLogin; on
 * success the returned Account is cached and PersonalDataAvtivity opens. Tapping tv_time asks for
 * a new code through getCode and starts a new countdown.
 */
package com.cm.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.account.biz.AccountBiz;
import com.cm.entity.Account;
import com.cm.selfview.CountDownTimerUtils;
import com.cm.selfview.SecurityCodeView;
import com.cm.utils.encryption.MD5;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNumberActivity extends AppCompatActivity implements SecurityCodeView.InputCompleteListener{
	private LinearLayout ll_code_back;
	private TextView tv_code,tv_time;
	private SecurityCodeView code;
	private Button register_login;
/**
 * Phone number from the "name" extra; it is shown in tv_code and sent as "telphone" by both
 * requests.
 */
String name;
String pwd;
/**
 * Set only by inputComplete, so it stays null until the code view reports a full entry, and
 * toLogin sends whatever it holds at that moment.
 */
String verify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg_get_code_activity);
		ll_code_back=(LinearLayout) findViewById(R.id.ll_code_back);
		tv_code=(TextView)findViewById(R.id.verification_code);
		tv_time=(TextView)findViewById(R.id.tv_time_repeat);
		code = (SecurityCodeView) findViewById(R.id.code);
		register_login=(Button)findViewById(R.id.bt_register_login);
		// 60000 ms in steps of 1000 ms gives a 60-second countdown drawn on tv_time in one-second
		// steps.
		CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_time, 60000, 1000);
        mCountDownTimerUtils.start();
        
        Intent it=getIntent();
        // Both extras are null when the caller does not supply them.
        name = it.getStringExtra("name");
		pwd=it.getStringExtra("pwd");
		tv_code.setText(name);
		//设置监听
		setListener();
		register_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});
		ll_code_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetNumberActivity.this.finish();
			}
		});
		tv_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCode();
	            // Each tap builds and starts a new 60-second timer object on tv_time.
	            CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_time, 60000, 1000);
	            mCountDownTimerUtils.start();
			}
		});
	}
	
	private void setListener() {
        code.setInputCompleteListener(this);
    }

	/**
	 * Reads the code view's text once it reports complete input; later edits reach verify only
	 * when input completes again.
	 */
	@Override
	public void inputComplete() {
		 verify=code.getEditContent();
	}

	/**
	 * Deletions are ignored, so after the user erases digits verify still holds the last complete
	 * code.
	 */
	@Override
	public void deleteContent(boolean isDelete) {
		
	}
	
	/**
	 * Builds the registration form and posts it through AccountBiz; the result arrives in the
	 * OnLiserner callbacks.
	 */
	public void toLogin(){
		 AccountBiz biz = new AccountBiz();
	    	String url = "https://api.example/api.php/Register/register";
	    	Map<String, String> keyMap = new HashMap<String, String>();
	    	keyMap.put("telphone", name);
	    	// the password is hashed twice with MD5 before it is sent
	    	String pwd1=com.cm.utils.encryption.MD5.getMD5Str(pwd).toLowerCase(Locale.getDefault());
	    	String pwd2=com.cm.utils.encryption.MD5.getMD5Str(pwd1).toLowerCase(Locale.getDefault());
	    	keyMap.put("password", pwd2);
	    	keyMap.put("verify", verify);
	    	keyMap.put("device_type", "1");
	    	TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);  
	         // The device id is sent as channel_id with no null check here, unlike LoginActivity,
	         // so a null id goes into the map as is.
	         String szImei = TelephonyMgr.getDeviceId();
	    	keyMap.put("channel_id", szImei);
	    	biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {
				
				@Override
				public void onSuccess(String result) {
					Log.d("login", "login success "+ result);
					try {
						JSONObject ob=new JSONObject(result);
						// Only code 1 counts as success; any other code shows the failure toast.
						int code=ob.getInt("code");
						if(code==1){
							// Each field is read with getInt or getString, which throw
							// JSONException when a key is missing; the catch then only prints the
							// trace, so nothing is cached and no toast appears.
							JSONObject js=ob.getJSONObject("data");
							Account account=new Account();
							account.id=js.getInt("id");
							account.user_type=js.getInt("user_type");
							account.username=js.getString("username");
							account.nickname=js.getString("nickname");
							account.telphone=js.getString("telphone");
							account.password=js.getString("password");
							account.token=js.getString("token");
							account.open_id=js.getString("open_id");
							account.avatar=js.getString("avatar");
							account.sex=js.getString("sex");
							account.school_id=js.getString("school_id");
							account.class_id=js.getString("class_id");
							account.reg_time=js.getString("reg_time");
							account.last_login_time=js.getString("last_login_time");
							account.deposit=js.getString("deposit");
							// Cached before PersonalDataAvtivity starts because that screen reads
							// id and token from CommonCache; no "from" extra is passed, so it
							// takes its add path.
							CommonCache.saveLoginInfo(GetNumberActivity.this, account);
							Intent it=new Intent(GetNumberActivity.this,PersonalDataAvtivity.class);
							GetNumberActivity.this.startActivity(it);
							Toast.makeText(GetNumberActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(GetNumberActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// A transport failure is only logged; the user sees no message.
				@Override
				public void onFailes(int stute) {
					Log.e("login", "login failes "+ stute);
				}
			});
	}
	
	
	/**
	 * Asks the server to send a new code to the phone in name, with sendType fixed at "1".
	 */
	public void getCode(){
		 AccountBiz biz = new AccountBiz();
	    	String url = "https://api.example/api.php/Register/sendCode";
	    	Map<String, String> keyMap = new HashMap<String, String>();
	    	keyMap.put("sendType", "1");
	    	keyMap.put("telphone", name);
	    	biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {
				
				@Override
				public void onSuccess(String result) {
					Log.d("login", "login success "+ result);
					try {
						JSONObject ob=new JSONObject(result);
						int code=ob.getInt("code");
						// Success stays silent because the caller has already restarted the
						// countdown; only a non-1 code shows the server's "msg".
						if(code!=1){
							Toast.makeText(GetNumberActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailes(int stute) {
					Log.e("login", "login failes "+ stute);
				}
			});
	}
}
