/*
 * Collects refund payout details for one of three channels chosen by the name extra, wx, zfb or
 * yhk, and posts them with the user's id and token. onCreate hides the sections of the other two
 * channels. The submit button reads and checks the visible fields into account, nickname, bank and
 * type, and then sendDeposit posts them. A response with code 1 goes through handler, which shows
 * the server message, opens DepositReturnSuccessActivity and closes this screen.
 */
package com.cm.mine.ui;

import android.content.Intent;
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

public class DepositReturnActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.btn_deposit_commint)
	private Button btn_deposit_commint;
	@ViewInject(click = "onClick", id = R.id.ll_deposit_return_back)
	private LinearLayout ll_deposit_return_back;
	@ViewInject(id = R.id.ll_deposit_weixin)
	private LinearLayout ll_deposit_weixin;
	@ViewInject(id = R.id.ll_deposit_zhifubao)
	private LinearLayout ll_deposit_zhifubao;
	@ViewInject(id = R.id.ll_deposit_yinhangka)
	private LinearLayout ll_deposit_yinhangka;
	@ViewInject(id = R.id.et_weixin_account)
	private EditText et_weixin_account;
	@ViewInject(id = R.id.et_weixin_name)
	private EditText et_weixin_name;
	@ViewInject(id = R.id.et_zhifubao_account)
	private EditText et_zhifubao_account;
	@ViewInject(id = R.id.et_zhifubao_name)
	private EditText et_zhifubao_name;
	@ViewInject(id = R.id.et_yinhangka_address)
	private EditText et_yinhangka_address;
	@ViewInject(id = R.id.et_yinhangka_name)
	private EditText et_yinhangka_name;
	@ViewInject(id = R.id.et_yinhangka_account)
	private EditText et_yinhangka_account;
	/**
	 * Set once from the intent in onCreate and read again by onClick; the four fields below are
	 * filled by onClick just before sendDeposit reads them.
	 */
	String name;
	String account;
	String bank;
	String nickname;
	String type;
	/**
	 * Receives what 1 from sendDeposit's callback, with the server message as obj; other messages
	 * are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(DepositReturnActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				Intent it = new Intent(DepositReturnActivity.this, DepositReturnSuccessActivity.class);
				 startActivity(it);
				finish();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.deposit_return_activity);
		// The extra must be present, since equals is called on it directly; a value other than the
		// three handled ones hides no section.
		name = getIntent().getStringExtra("name");
		if (name.equals("wx")) {
			ll_deposit_zhifubao.setVisibility(View.GONE);
			ll_deposit_yinhangka.setVisibility(View.GONE);
		} else if (name.equals("zfb")) {
			ll_deposit_weixin.setVisibility(View.GONE);
			ll_deposit_yinhangka.setVisibility(View.GONE);
		} else if (name.equals("yhk")) {
			ll_deposit_weixin.setVisibility(View.GONE);
			ll_deposit_zhifubao.setVisibility(View.GONE);
		}

	}

	/**
	 * Sends the fields as they stand; bank is only assigned in the yhk branch, so for the other
	 * channels it holds its earlier value, null on first use.
	 */
	public void sendDeposit() {
		AccountBiz biz = new AccountBiz();
		String url = "https://edu.example/api.php/Users/depositRefund";
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("token", CommonCache.getLoginInfo(this).token);
		keyMap.put("id", CommonCache.getLoginInfo(this).id + "");
		keyMap.put("account", account);
		keyMap.put("nickname", nickname);
		keyMap.put("bank", bank);
		keyMap.put("type", type);
		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {
			@Override
			public void onSuccess(String result) {
				Log.d("login", "login success " + result);
				JSONObject ob;
				try {
					ob = new JSONObject(result);
					// Only code 1 leads anywhere; other codes and parse errors leave the user on
					// this screen with no message.
					if (ob.getInt("code") == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = ob.getString("msg");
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_deposit_return_back:
			finish();
			break;
		case R.id.btn_deposit_commint:
			// Each branch reads its own channel's fields, stops with a toast at the first empty
			// one, and sets the type value that channel sends.
			if (name.equals("wx")) {
				account = et_weixin_account.getText().toString();
				// getText().toString() gives an empty string for a blank field, so the equals
				// check is what stops it.
				if (account == null || account.equals("")) {
					Toast.makeText(this, "请填写微信号", Toast.LENGTH_SHORT).show();
					return;
				}

				nickname = et_weixin_name.getText().toString();
				if (nickname == null || nickname.equals("")) {
					Toast.makeText(this, "请填写微信昵称", Toast.LENGTH_SHORT).show();
					return;
				}
				type = "2";
			} else if (name.equals("zfb")) {
				account = et_zhifubao_account.getText().toString();
				if (account == null || account.equals("")) {
					Toast.makeText(this, "请填写支付宝账号", Toast.LENGTH_SHORT).show();
					return;
				}

				nickname = et_zhifubao_name.getText().toString();
				if (nickname == null || nickname.equals("")) {
					Toast.makeText(this, "请填写支付宝昵称", Toast.LENGTH_SHORT).show();
					return;
				}
				type = "1";
			} else if (name.equals("yhk")) {
				// The bank branch checks the bank, then the name, then the card number, in that
				// order.
				bank = et_yinhangka_address.getText().toString();
				if (bank == null || bank.equals("")) {
					Toast.makeText(this, "请填写开户行", Toast.LENGTH_SHORT).show();
					return;
				}

				nickname = et_yinhangka_name.getText().toString();
				if (nickname == null || nickname.equals("")) {
					Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
					return;
				}

				account = et_yinhangka_account.getText().toString();
				if (account == null || account.equals("")) {
					Toast.makeText(this, "请填写银行卡号", Toast.LENGTH_SHORT).show();
					return;
				}
				type = "3";
			}
			// If name matches none of the three branches, sendDeposit still runs with whatever the
			// fields held.
			sendDeposit();

			break;
		default:
			break;
		}
	}
}
