/*
 * Creates or edits one delivery address. The caller passes address_id, consignee, address and tel
 * extras, and the string "0" marks a new address. For a new address the form starts empty and no
 * address_id is sent, so the server gets a create instead of an edit. saveAddress checks the three
 * inputs, posts them through AccountBiz.HttpPost and turns the JSON reply into a Message. The
 * handler shows a toast for that Message and, on success, closes the screen.
 */
package com.cm.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.account.biz.AccountBiz;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.ShopBook;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopAddAddressActivity extends DGBaseActivity<ShopBook> implements
		View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.ll_add_shopaddress_back)
	private LinearLayout ll_add_shopaddress_back;
	@ViewInject(id = R.id.et_add_shopsaddress_name)
	private EditText et_add_shopsaddress_name;
	@ViewInject(id = R.id.et_add_shopsaddress_phone)
	private EditText et_add_shopsaddress_phone;
	@ViewInject(id = R.id.et_add_shopsaddress_adress)
	private EditText et_add_shopsaddress_adress;
	@ViewInject(click = "onClick", id = R.id.tv_add_shopaddress_save)
	private TextView tv_add_shopaddress_save;
	String consignee;
	String tel;
	String sex;
	String address;
	String address_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_add_adress_activity);
		Intent it = getIntent();
		address_id = it.getStringExtra("address_id");
		consignee = it.getStringExtra("consignee");
		address = it.getStringExtra("address");
		tel = it.getStringExtra("tel");
		// "0" means a new address, so the fields stay empty
		if (address.equals("0")) {
		} else {
			et_add_shopsaddress_name.setText(consignee);
			et_add_shopsaddress_phone.setText(tel);
			et_add_shopsaddress_adress.setText(address);
		}
	}

	public void saveAddress() {
		AccountBiz biz = new AccountBiz();
		String url = "https://shop-api.example/api.php/Goods/editAddress";
		// Inputs are checked in the order name, phone, address, and only the first empty one is
		// reported. With both name and phone empty, only the name prompt appears. Text made only
		// of spaces is not empty and passes.
		if (et_add_shopsaddress_name.getText().toString().isEmpty()) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();
		} else if (et_add_shopsaddress_phone.getText().toString().isEmpty()) {
			Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
		} else if (et_add_shopsaddress_adress.getText().toString().isEmpty()) {
			Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
		} else {
			final Map<String, String> keyMap = new HashMap<String, String>();
			keyMap.put("token", CommonCache.getLoginInfo(this).token);
			keyMap.put("id",
					String.valueOf(CommonCache.getLoginInfo(this).id));
			// With address_id "0" the key is left out of the map, so the request carries no
			// address_id at all.
			if (!address_id.equals("0")) {
				keyMap.put("address_id", address_id);
			}
			keyMap.put("consignee", et_add_shopsaddress_name.getText()
					.toString());
			keyMap.put("sex", this.sex);
			keyMap.put("tel", et_add_shopsaddress_phone.getText().toString());
			keyMap.put("address", et_add_shopsaddress_adress.getText()
					.toString());
			// Echoes the parameters, without the token, to standard output as a query string; this
			// is not the request that is sent.
			System.out
					.println(url + "?id=" + CommonCache.getLoginInfo(this).id
							+ "&consignee="
							+ et_add_shopsaddress_name.getText().toString()
							+ "&sex=" + this.sex + "&tel="
							+ et_add_shopsaddress_phone.getText().toString()
							+ "&address="
							+ et_add_shopsaddress_adress.getText().toString());
			biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {
				public void onSuccess(String result) {
					Log.d("login", "login success " + result);
					JSONObject ob;
					try {
						ob = new JSONObject(result);
						// The reply is forwarded as a Message so that the handler does the toast
						// and finish work.
						Message msg = new Message();
						int code = ob.getInt("code");
						if (code == 1) {
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							msg.what = 2;
							// what 2 carries the server's msg text in obj for the handler to show.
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
	}

	/**
	 * A Handler built with no Looper binds to the thread that creates this field, which is the
	 * thread constructing the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 means saved and closes the screen, what 2 shows the server text, and any
			// other value is ignored.
			if (msg.what == 1) {
				Toast.makeText(ShopAddAddressActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			if (msg.what == 2) {
				Toast.makeText(ShopAddAddressActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_shopaddress_back:
			finish();
			break;
		case R.id.tv_add_shopaddress_save:
			saveAddress();
			break;
		default:
			break;
		}
	}

}
