/*
 * Lets the user enter a card number on the shared name-edit layout. The save tap calls
 * editInfomation, which posts id, token and card_number through AccountBiz.HttpPost. If
 * AccountBiz.saved accepts the reply, it is passed to the Handler as message 2. The Handler stores
 * the number in the "account" preferences, toasts the server's msg, and returns result 1002 before
 * finishing. The activity is also registered with ActivityManagerUtil.
 */
package com.cm.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.Util.ActivityManagerUtil;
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

public class MineCardNumberActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {
	@ViewInject(id = R.id.et_edit_name)
	private EditText et_name;
	@ViewInject(click = "nameback", id = R.id.ll_edit_name_back)
	private LinearLayout back;
	@ViewInject(click = "nameback", id = R.id.tv_edit_name_save)
	private TextView tv_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.getInstance().addActivity(this);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.mine_change_name_activity);
		SpannableString s = new SpannableString("输入你的书迷号");
		et_name.setHint(s);

	}

	/**
	 * Only message 2 is handled. The field is read again at handling time, so the stored value is
	 * whatever the field holds at that moment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				String st = (String) msg.obj;
				try {
					JSONObject js = new JSONObject(st);
					SharedPreferences sp2 = getSharedPreferences("account",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor et = sp2.edit();
					et.putString("card_number", et_name.getText().toString());
					et.commit();
					Toast.makeText(MineCardNumberActivity.this,
							js.getString("msg"), Toast.LENGTH_SHORT).show();
					Intent it = new Intent(MineCardNumberActivity.this,
							EditDataActivity.class);
					it.putExtra("name", et_name.getText().toString());
					// Returns result code 1002 with the entered number under the extra "name" for
					// the caller to read.
					setResult(1002, it);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	};

	public void nameback(View v) {
		switch (v.getId()) {
		case R.id.ll_edit_name_back:
			finish();
			break;
		case R.id.tv_edit_name_save:
			// The trimmed text is used only for this check; editInfomation sends the untrimmed
			// field content.
			String name = et_name.getText().toString().trim();
			if (name == null) {
				finish();
			} else {
				editInfomation();
			}
			break;

		default:
			break;
		}
	}

	public void editInfomation() {
		AccountBiz biz = new AccountBiz();
		String url = "https://api.example/" + "api.php/Mine/editData";
		Account ac = new Account();
		final Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("id", CommonCache.getLoginInfo(this).id + "");
		keyMap.put("token", CommonCache.getLoginInfo(this).token);
		keyMap.put("card_number", et_name.getText().toString());
		ac.card_number = et_name.getText().toString();

		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {

			@Override
			public void onSuccess(String result) {
				Log.d("修改个人信息", "修改个人信息 " + result);
				// When the reply is not accepted as saved, no message is sent, so the screen stays
				// open.
				if (!AccountBiz.saved(MineCardNumberActivity.this, result)) {// 服务器没有保存
					return;
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailes(int stute) {
				Log.e("login", "login failes " + stute);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

}
