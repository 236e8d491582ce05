/*
 * Edits the user's address: the save control posts the text with the logged-in id and token to the
 * editData endpoint. A confirmed save is passed through a Handler that stores the address in the
 * account preferences, toasts, and returns it to the caller with result code 1003 before
 * finishing. Server rejection, as judged by AccountBiz.saved, or a request failure returns before
 * the handler, leaving the screen open.
 */
package com.cm.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ChangeAddressActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {

	@ViewInject(id = R.id.et_edit_address)
	private EditText et_address;
	/**
	 * Both the back row and the save text route clicks to nameback, which tells them apart by id.
	 */
	@ViewInject(click = "nameback", id = R.id.ll_edit_address_back)
	private LinearLayout back;
	@ViewInject(click = "nameback", id = R.id.tv_edit_address_save)
	private TextView tv_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.getInstance().addActivity(this);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.mine_change_address_activity);

	}

	public void nameback(View v) {
		switch (v.getId()) {
		case R.id.ll_edit_address_back:
			finish();
			break;
		case R.id.tv_edit_address_save:
			String address = et_address.getText().toString().trim();
			if (address == null) {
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
		String url = "https://api.example/api.php/Mine/editData";
		final Account ac = new Account();

		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("id", CommonCache.getLoginInfo(this).id + "");
		keyMap.put("token", CommonCache.getLoginInfo(this).token);
		keyMap.put("address", et_address.getText().toString());

		// ac carries the value sent to the server through msg.obj so the handler stores that same
		// value in preferences.
		ac.address = et_address.getText().toString();

		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {
			@Override
			public void onSuccess(String result) {
				Log.d("login", "login success " + result);
				if (!AccountBiz.saved(ChangeAddressActivity.this, result)) {// 服务器没有保存
					return;
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = ac;
				// Handing off through the handler moves the preference write, toast and finish
				// onto the thread the handler belongs to.
				handler.sendMessage(msg);
			}

			@Override
			public void onFailes(int stute) {
				Log.e("login", "login failes " + stute);
			}

		});
	}

	/**
	 * Created without a Looper during activity construction, the Handler is tied to the main
	 * thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			// what == 2: the address was saved on the server
			if (msg.what == 2) {
				Account ac = (Account) msg.obj;
				SharedPreferences sp = getSharedPreferences("account",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("address", ac.address);
				editor.commit();

				Toast.makeText(ChangeAddressActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();

				Intent it = new Intent(ChangeAddressActivity.this,
						EditDataActivity.class);
				it.putExtra("address", et_address.getText().toString());
				// 1003 tells the caller this result is an address; ChangeNameActivity returns 1002
				// for a nickname. The extra re-reads the field rather than using ac.address.
				setResult(1003, it);
				finish();

			}
		}
	};

	@Override
	public void onClick(View v) {

	}
}
