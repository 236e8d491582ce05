/*
 * Resets a forgotten password in two network steps that share one Handler. getCode posts the
 * trimmed number with sendType 2 to request a verification code. A reply with code 1 reaches the
 * handler as what 1, which shows its message and runs a 60-second resend countdown on the button.
 * toLogin checks that the number, code and new password are filled in, hashes the password and
 * posts the reset. Every reset reply goes to the handler as what 2, which shows the server message
 * and opens the main screen only when code is 1. Two eye icons switch masking of the new-password
 * field.
 */
package com.cm.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.account.biz.AccountBiz;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Account;
import com.cm.selfview.ClearEditText;
import com.cm.selfview.SecurityCodeView;
import com.cm.utils.encryption.MD5;
import com.cm.viewinject.ViewInject;
import com.renvenia.ui.R;
import com.main.ui.MainActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends DGBaseActivity<Account> implements
		View.OnClickListener, SecurityCodeView.InputCompleteListener {
	String c;
	@ViewInject(id = R.id.ll_findpwd_back, click = "back")
	private LinearLayout ll_findpwd_back;
	@ViewInject(id = R.id.tv_get_code, click = "getCode")
	private TextView tv_getcode;
	@ViewInject(id = R.id.et_find_pwd_code)
	private EditText et_find_pwd;
	@ViewInject(id = R.id.et_find_pwd_pwd)
	private EditText et_newpwd;
	@ViewInject(id = R.id.et_find_pwd_phone)
	private ClearEditText et_phone;
	@ViewInject(id = R.id.bt_find_pwd_login, click = "toLogin")
	private Button bt_findpwd_login;
	@ViewInject(id = R.id.img_find_pwd_close, click = "onClick")
	private ImageView img_find_pwd_close;
	@ViewInject(id = R.id.img_find_pwd_open, click = "onClick")
	private ImageView img_find_pwd_open;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dg_find_pwd);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * A reply whose code is not 1, or that does not parse, leaves the button active and is only
	 * logged.
	 */
	public void getCode(View v) {
		String phone = et_phone.getText().toString().trim();
		AccountBiz biz = new AccountBiz();
		String url = "https://edu-api.example/api.php/Register/sendCode";
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("sendType", "2");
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

	public void toLogin(View v) {
		String phone = et_phone.getText().toString().trim();
		String code = et_find_pwd.getText().toString().trim();
		String newPwd = et_newpwd.getText().toString().trim();
		// Fields are checked in the order phone, code, new password, and only the first empty one
		// gets a toast. An all-blank entry trims to "" and counts as empty.
		if (phone != null && phone != "" && !phone.equals("")) {
			if (code != null && code != "" && !code.equals("")) {
				if (newPwd != null && newPwd != "" && !newPwd.equals("")) {
					// The password is hashed twice. pwd1 is MD5.getMD5Str of the typed text,
					// lowercased; pwd2 is the same step applied to pwd1. Only pwd2 is put into the
					// request.
					String pwd1 = MD5.getMD5Str(newPwd).toLowerCase(
							Locale.getDefault());
					String pwd2 = MD5.getMD5Str(pwd1).toLowerCase(
							Locale.getDefault());
					AccountBiz biz = new AccountBiz();
					String url = "https://edu-api.example/api.php/Register/forgotPassword";
					Map<String, String> keyMap = new HashMap<String, String>();
					keyMap.put("telphone", phone);
					keyMap.put("password", pwd2);
					// The same hash fills both password and confirm, so the two parameters match
					// by construction.
					keyMap.put("confirm", pwd2);
					keyMap.put("verify", code);
					biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {

						@Override
						public void onSuccess(String result) {
							Log.d("login", "login success " + result);
							// Unlike the code request, this reply is passed on without looking at
							// its code; the handler decides whether it was a success.
							Message message = new Message();
							message.what = 2;
							message.obj = result;
							handler.sendMessage(message);
						}

						@Override
						public void onFailes(int stute) {
							// A failed request is only logged, so the user sees no message and
							// stays on this screen.
							Log.e("login", "login failes " + stute);
						}
					});
				} else {
					Toast.makeText(FindPasswordActivity.this, "请填写新密码",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(FindPasswordActivity.this, "请填写验证码",
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(FindPasswordActivity.this, "请填写账号",
					Toast.LENGTH_SHORT).show();
		}

	}

	// what 1: code sent, start the resend countdown; what 2: password reset answer
	private Handler handler = new Handler() {
		// Created as a field on the main thread, this Handler runs on the main looper, so the
		// timer and toasts started here touch views from the right thread.
		public void handleMessage(Message msg) {
			String getString;
			JSONObject ob;
			switch (msg.what) {
			case 1:
				try {
					getString = (String) msg.obj;
					ob = new JSONObject(getString);
					Toast.makeText(FindPasswordActivity.this,
							ob.getString("msg"), Toast.LENGTH_SHORT).show();
					// Integer division of millisUntilFinished by 1000 gives the seconds shown, so
					// 42700 ms shows 42. The button stays disabled until onFinish turns it back
					// on.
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
				try {
					getString = (String) msg.obj;
					// The toast comes before the code check, so the server message appears on
					// success and on failure. A reply without "msg" or "code" throws JSONException
					// and skips the navigation.
					ob = new JSONObject(getString);
					Toast.makeText(FindPasswordActivity.this,
							ob.getString("msg"), Toast.LENGTH_SHORT).show();
					int code = ob.getInt("code");
					if (code == 1) {
						Intent it = new Intent(FindPasswordActivity.this, MainActivity.class);
						// This screen is not finished, so it stays on the back stack under the
						// main screen.
						startActivity(it);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
		// Only one of the two eye icons is visible at a time. Tapping it swaps which one shows and
		// sets the field's input type to match.
		switch (v.getId()) {
		case R.id.img_find_pwd_open:
			// masked password text
			img_find_pwd_open.setVisibility(View.GONE);
			img_find_pwd_close.setVisibility(View.VISIBLE);
			et_newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case R.id.img_find_pwd_close:
			// without the text class the variation does not mask, so the password shows
			img_find_pwd_open.setVisibility(View.VISIBLE);
			img_find_pwd_close.setVisibility(View.GONE);
			et_newpwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		default:
			break;
		}
	}

}
