/*
 * Changes the signed-in user's password. After onClick checks that the two new entries match,
 * changePwd hashes all three entries and signs them with the id, token and a timestamp. It then
 * sends them as query parameters of a Volley GET request. Depending on the response code, it
 * clears the stored account preferences and returns to the login screen, just closes, or only
 * shows the server message.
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
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.utils.encryption.MD5;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {
	@ViewInject(id = R.id.et_old_pwd)
	private EditText et_old_pwd;
	@ViewInject(id = R.id.et_new1_pwd)
	private EditText et_new1_pwd;
	@ViewInject(id = R.id.et_new2_pwd)
	private EditText et_new2_pwd;
	@ViewInject(click = "onClick", id = R.id.tv_changeped_save)
	private TextView tv_changeped_save;// 保存
	@ViewInject(click = "onClick", id = R.id.ll_changeped_back)
	private LinearLayout ll_changeped_back;// 返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.change_pwd_activity);
	}

	private void changePwd() {
		// Each entry is hashed twice, MD5 of the text lowercased, then MD5 of that result
		// lowercased again, and the request carries only these hashed forms.
		String pwd1 = MD5.getMD5Str(
				MD5.getMD5Str(et_old_pwd.getText().toString()).toLowerCase(
						Locale.getDefault())).toLowerCase(Locale.getDefault());
		String pwd2 = MD5.getMD5Str(
				MD5.getMD5Str(et_new1_pwd.getText().toString()).toLowerCase(
						Locale.getDefault())).toLowerCase(Locale.getDefault());
		String pwd3 = MD5.getMD5Str(
				MD5.getMD5Str(et_new2_pwd.getText().toString()).toLowerCase(
						Locale.getDefault())).toLowerCase(Locale.getDefault());
		// Sign entries are each key joined directly to its value, listed in this order; the same
		// values are repeated as query parameters after the sign.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("oldPassword" + pwd1);
		list.add("password" + pwd2);
		list.add("confirm" + pwd3);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://edu.example/api.php/Users/editPassword?timestamp="
				+ Sort.UrlTime() + "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token + "&oldPassword=" + pwd1
				+ "&password=" + pwd2 + "&confirm=" + pwd3;
		// This three-argument Volley constructor issues a GET, and Volley delivers both callbacks
		// on the main thread, so the toasts and activity calls inside them run there.
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("修改密码", response);
						try {
							JSONObject ob = new JSONObject(response);
							// Code 1000 wipes the whole account preferences file, then opens
							// LoginActivity and closes this screen.
							if (ob.getInt("code") == 1000) {
								SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
								android.content.SharedPreferences.Editor editor = sp.edit();
						        editor.clear();
						        editor.commit();
								Intent it = new Intent(ChangePwdActivity.this,LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (ob.getInt("code") == 1) {
								Toast.makeText(ChangePwdActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
								finish();
							}else {
								Toast.makeText(ChangePwdActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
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

				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_changeped_back:
			finish();
			break;
		case R.id.tv_changeped_save:
			// Compares the raw entries before hashing; two empty new fields count as equal and
			// still reach changePwd.
			if (et_new1_pwd.getText().toString()
					.equals(et_new2_pwd.getText().toString())) {
				changePwd();
			} else {
				Toast.makeText(this, "新密码不一致，请从新填写", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
