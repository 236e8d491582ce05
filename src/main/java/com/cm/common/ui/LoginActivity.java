/*
 * Login screen that signs a user in with phone number and SMS code. Views are bound by
 * @ViewInject, whose click attributes send taps to getCode and login. Network callbacks do not
 * touch the UI directly: they post Messages to handler, which shows toasts, starts the resend
 * countdown or opens the next screen. getCode asks the server for a code with Volley, and login
 * posts phone, code and device id through AccountBiz, then caches the returned Account. When a
 * cached login already qualifies, onCreate opens MainActivity at once.
 */
package com.cm.common.ui;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.Util.ActivityManagerUtil;
import com.cm.account.biz.AccountBiz;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.main.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {
	/**
	 * Filled by the login callback with the parsed server data just before it is cached.
	 */
	private Account account;
	@ViewInject(id = R.id.et_bindingphone_phone)
	private EditText et_name;
	@ViewInject(id = R.id.et_bindingphone_code)
	private EditText et_pwd;

	@ViewInject(click = "login", id = R.id.bt_bindingphone_login)
	private Button bt_login;
	@ViewInject(click = "getCode",id=R.id.tv_bindingphone_get_code)
	private TextView tv_pwd;
	/**
	 * Dispatches on msg.what: 1 toasts the server message and opens MainActivity, 2 toasts the
	 * server message, 3 starts the resend countdown, 4 asks the user to pick a major in
	 * PersonalDataAvtivity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				Intent it = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(it);
			}
			if (msg.what == 2) {
				Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 4) {
				Toast.makeText(LoginActivity.this, "请先选择意向专业，方便为您推荐教材资料",
						Toast.LENGTH_SHORT).show();
				Intent it = new Intent(LoginActivity.this,
						PersonalDataAvtivity.class);
				it.putExtra("from", "0");
				startActivity(it);
			}
			// msg.obj carries the raw response text, so it is parsed again here to show its "msg".
			if(msg.what==3){
				try {
					String getString = (String) msg.obj;
					JSONObject ob=new JSONObject(getString);
					Toast.makeText(LoginActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
					// Runs 60 seconds in 1-second ticks; the label shows whole seconds left by
					// integer division, e.g. 45999 ms gives "重发（45）".
					new CountDownTimer(1000 * 60, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							tv_pwd.setText("重发（" + millisUntilFinished / 1000 + "）");
							tv_pwd.setTextColor(getResources().getColor(R.color.white));
							tv_pwd.setBackground(getResources().getDrawable(R.drawable.textview_bg_gray1));
							// Disabled on every tick so taps during the countdown cannot request
							// another code.
							tv_pwd.setEnabled(false);
						}
						@Override
						public void onFinish() {
							tv_pwd.setText("重新获取验证码");
							tv_pwd.setEnabled(true);
							tv_pwd.setBackground(getResources().getDrawable(R.drawable.layer_button));
						}
					}.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.getInstance().addActivity(this);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.dg_login_activity);

		// This activity is not finished here, so it stays on the back stack beneath MainActivity.
		if (isOrNoLogin()) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
	}

	/**
	 * Called by the injected click on tv_bindingphone_get_code; only a code-1 response is passed
	 * to the handler.
	 */
	public void getCode(View v) {
		String name = et_name.getText().toString().trim();
		// The test that decides is !name.equals(""): an empty or all-space field shows the "enter
		// phone number" toast instead.
		if (name != null && !name.equals("") && name != "") {
			RequestQueue mQueue = RequestManager.getQueue(this);
			String url = "https://api.example/api.php/Register/sendCode";
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("验证码", response);
							try {
								JSONObject obj = new JSONObject(response);
								int code = obj.getInt("code");
								// Any other code, and any parse failure, ends silently with no
								// toast.
								if (code == 1) {
									Message message=new Message();
									message.what=3;
									message.obj=response;
									handler.sendMessage(message);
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
					}) {
				// Volley calls getParams when it builds the body, so the phone is read from
				// et_name again at send time; only "telphone" is sent.
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("telphone",
							et_name.getText().toString().trim());
					return map;
				}
			};
			mQueue.add(stringRequest);
		} else {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks phone first, then code, each with its own toast, before building the request.
	 */
	public void login(View v) {
		if (et_name.getText().toString().trim() != null
				&& et_name.getText().toString().trim() != ""
				&& !et_name.getText().toString().trim().equals("")) {
			// The code field is not trimmed, so a code of spaces passes this check and is sent as
			// is.
			if (et_pwd.getText().toString() != null
					&& et_pwd.getText().toString() != ""
					&& !et_pwd.getText().toString().equals("")) {
				AccountBiz biz = new AccountBiz();
				String url = "https://api.example/api.php/Register/telLogin";
				Map<String, String> keyMap = new HashMap<String, String>();
				keyMap.put("telphone", et_name.getText().toString().trim());
				keyMap.put("verify", et_pwd.getText().toString());
				keyMap.put("device_type", "1");
				TelephonyManager TelephonyMgr = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				String szImei = TelephonyMgr.getDeviceId();
				
				// fallback id when the device id is unavailable
				if (szImei == null) {
					szImei = "aabbccdd";
				}
				keyMap.put("channel_id", szImei);
				biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {

					@Override
					public void onSuccess(String result) {
						Log.d("login", "login success " + result);
						try {
							JSONObject obj = new JSONObject(result);
							int code = obj.getInt("code");
							// A missing key such as "sch_name" throws JSONException; the catch
							// prints it and no message reaches the handler.
							if (code == 1) {
								JSONObject js = obj.getJSONObject("data");
								account = new Account();
								account.id = js.getInt("id");
								account.user_type = js.getInt("user_type");
								account.username = js.getString("username");
								account.nickname = js.getString("nickname");
								account.telphone = js.getString("telphone");
								account.token = js.getString("token");
								account.open_id = js.getString("open_id");
								account.avatar = js.getString("avatar");
								account.sex = js.getString("sex");
								account.school_id = js.getString("school_id");
								account.school_name = js
										.getString("sch_name");
								account.class_id = js.getString("class_id");
								account.class_name = js
										.getString("class_name");
								account.reg_time = js.getString("reg_time");
								account.last_login_time = js
										.getString("last_login_time");
								account.major_id = js.getString("major_id");
								// Cached before the handler message so the next screen can read id
								// and token.
								CommonCache.saveLoginInfo(LoginActivity.this,
										account);

								// A major_id of "0" means no major chosen yet; the user goes to
								// PersonalDataAvtivity with from "0", which there selects the add
								// request.
								if (js.getString("major_id").equals("0")) {
									Message msg = new Message();
									msg.what = 4;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = obj.getString("msg");
									handler.sendMessage(msg);
								}

							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = obj.getString("msg");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Transport failures are only logged.
					@Override
					public void onFailes(int stute) {
						Log.e("login", "login failes " + stute);
					}
				});
			} else {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
	}

	public boolean isOrNoLogin() {
		// No cached login, or a cached major_id of "0", returns false, so onCreate stays on this
		// screen.
		if (CommonCache.getLoginInfo(this) == null
				|| CommonCache.getLoginInfo(this).major_id.equals("0")) {
			return false;
		}
		return !CommonCache.getLoginInfo(this).school_id.equals("0")
				|| !CommonCache.getLoginInfo(this).school_id.equals("")
				|| CommonCache.getLoginInfo(this).school_id != null;
	}
}
