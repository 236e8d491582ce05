/*
 * Binds a phone number to the account whose id arrives in the launching intent's "id" extra, in
 * two steps. getCode posts the number with sendType 1 to request a verification code, and toLogin
 * posts the id, number, code and device id to bind them. Both network callbacks pass their result
 * to the handler field as a Message whose what value picks the UI step. A what of 1 starts a
 * 60-second resend countdown on the code button. A what of 2 shows the server message and opens
 * the personal data screen, after the bind step has stored the returned account through
 * CommonCache.
 */
package com.cm.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.account.biz.AccountBiz;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.selfview.ClearEditText;
import com.cm.selfview.SecurityCodeView;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneActivity extends DGBaseActivity<Account> implements
		View.OnClickListener, SecurityCodeView.InputCompleteListener {
	String c;
	String id;
	@ViewInject(id = R.id.ll_bindingphone_back, click = "onClick")
	private LinearLayout ll_bindingphone_back;
	@ViewInject(id = R.id.tv_bindingphone_get_code, click = "getCode")
	private TextView tv_getcode;
	@ViewInject(id = R.id.et_bindingphone_code)
	private EditText et_bindingphone_code;
	@ViewInject(id = R.id.et_bindingphone_phone)
	private ClearEditText et_phone;
	@ViewInject(id = R.id.bt_bindingphone_login, click = "toLogin")
	private Button bt_findpwd_login;
	private Account account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg_bingding_phone);
		// Read once at creation and sent as the "id" field of the bind request, so launching
		// without this extra leaves that map entry null.
		id = getIntent().getStringExtra("id");

	}

	/**
	 * Posts the trimmed number without checking it first. Only a reply whose "code" is 1 reaches
	 * the handler, so any other code or an unparsable reply leaves the button unchanged and
	 * produces only a log line or stack trace.
	 */
	public void getCode(View v) {
		String phone = et_phone.getText().toString().trim();
		AccountBiz biz = new AccountBiz();
		String url = "https://edu-api.example/api.php/Register/sendCode";
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("sendType", "1");
		keyMap.put("telphone", phone);
		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {

			@Override
			public void onSuccess(String result) {
				Log.d("login", "login success " + result);
				int code;
				try {
					JSONObject jsonObject = new JSONObject(result);
					code = jsonObject.getInt("code");
					if (code == 1) {
						Message message = new Message();
						message.what = 1;
						// The whole raw reply goes along so the handler can show its "msg" field.
						message.obj = result;
						handler.sendMessage(message);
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
	};

	/**
	 * Checks the phone field first and then the code field, toasting for the first empty one,
	 * before the bind request is built.
	 */
	public void toLogin(View v) {
		String phone = et_phone.getText().toString().trim();
		String code = et_bindingphone_code.getText().toString().trim();
		// trim() turns an all-blank entry such as "   " into "", which the equals test rejects as
		// empty.
		if (phone != null && phone != "" && !phone.equals("")) {
			if (code != null && code != "" && !code.equals("")) {
				AccountBiz biz = new AccountBiz();
				String url = "https://edu-api.example/api.php/Register/BindTelphone";
				Map<String, String> keyMap = new HashMap<String, String>();
				keyMap.put("id", id);
				keyMap.put("telphone", phone);
				keyMap.put("verify", code);
				keyMap.put("device_type", "1");
				// getDeviceId on TelephonyManager needs the phone-state permission at run time;
				// the value it returns is sent as channel_id next to the fixed device_type of 1.
				TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String szImei = TelephonyMgr.getDeviceId();
				keyMap.put("channel_id", szImei);
				biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {

					@Override
					public void onSuccess(String result) {
						try {
							// the response carries the password and token, so it is not logged
							Log.d("login", "login success");
							// A false result ends the callback before anything is parsed, cached
							// or posted to the handler.
							if (!AccountBiz.saved(BindingPhoneActivity.this, result)) {// 没有绑定：提示原因
								return;
							}
							JSONObject obj = new JSONObject(result);

							JSONObject js = obj.getJSONObject("data");
							// Each field is read with getInt or getString, and both throw
							// JSONException when a key is absent. A single missing key therefore
							// skips the cache save and the success message and leaves the screen
							// as it is.
							account = new Account();
							account.id = js.getInt("id");
							account.user_type = js.getInt("user_type");
							account.username = js.getString("username");
							account.nickname = js.getString("nickname");
							account.telphone = js.getString("telphone");
							account.password = js.getString("password");
							account.token = js.getString("token");
							account.open_id = js.getString("open_id");
							account.avatar = js.getString("avatar");
							account.sex = js.getString("sex");
							account.school_id = js.getString("school_id");
							account.class_id = js.getString("class_id");
							account.reg_time = js.getString("reg_time");
							account.last_login_time = js
									.getString("last_login_time");
							account.deposit = js.getString("deposit");
							account.card_number = js.getString("card_number");
							// The login is stored before the message is posted, so it is already
							// saved when the handler opens the personal data screen.
							CommonCache.saveLoginInfo(BindingPhoneActivity.this, account);
							Message msg = new Message();
							msg.what = 2;
							msg.obj = obj.getString("msg");
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailes(int stute) {
						Log.e("login", "login failes " + stute);
						// Unlike getCode's failure path, a failed bind is shown to the user as
						// well as logged.
						Toast.makeText(BindingPhoneActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
					}
				});

			} else {
				Toast.makeText(BindingPhoneActivity.this, "请填写验证码", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(BindingPhoneActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
		}

	}

	// what 1: code sent, start the resend countdown; what 2: phone bound
	private Handler handler = new Handler() {
		// Created as a field while the activity is constructed on the main thread, this Handler
		// runs handleMessage on the main looper, which lets the network callbacks change views
		// through it.
		public void handleMessage(Message msg) {
			String getString;
			JSONObject ob;
			switch (msg.what) {
			case 1:
				try {
					getString = (String) msg.obj;
					ob = new JSONObject(getString);
					Toast.makeText(BindingPhoneActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
					// Ticks about once a second for 60 s. millisUntilFinished / 1000 is integer
					// division, so 59400 ms shows 59. The button stays disabled and grey until
					// onFinish re-enables it and restores its colours.
					new CountDownTimer(60000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							tv_getcode.setText("重发（" + millisUntilFinished / 1000
									+ "）");
							tv_getcode.setBackgroundColor(getResources()
									.getColor(R.color.gray));
							tv_getcode.setTextColor(getResources().getColor(
									R.color.white));
							tv_getcode.setEnabled(false);
						}

						@Override
						public void onFinish() {
							tv_getcode.setText("获取\n验证码");
							tv_getcode.setEnabled(true);
							tv_getcode.setBackgroundColor(getResources()
									.getColor(R.color.c_ffc648));
							tv_getcode.setTextColor(getResources().getColor(
									R.color.green));
						}
					}.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(BindingPhoneActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				// This activity is not finished here, so going back from the personal data screen
				// returns to the bind screen.
				Intent it = new Intent(BindingPhoneActivity.this, PersonalDataAvtivity.class);
				startActivity(it);
				break;
			}
		}

	};

	@Override
	public void inputComplete() {

	}

	@Override
	public void deleteContent(boolean isDelete) {

	}

	@Override
	public void onClick(View v) {
		// The back layout is the only view handled; any other click falls through to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.ll_bindingphone_back:
			finish();
			break;

		default:
			break;
		}
	}

}
