/*
 * Lists the user's delivery addresses and hands the chosen one back to the caller. getAddressList
 * builds a signed GET for the first page and, on code 1, replaces the list and the adapter. It
 * runs in onCreate and again in every onResume, so changes made on the add and edit screens appear
 * when they close. Tapping a row toggles its checkbox. Back returns the adapter's selected
 * position and the loaded list under result code 1000.
 */
package com.cm.shop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cm.entity.Address;
import com.cm.shop.adapter.ShopAddressAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAddressActivity extends DGBaseActivity<Address> implements
		View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.ll_shopaddress_back)
	private LinearLayout ll_shopaddress_back;
	@ViewInject(click = "onClick", id = R.id.tv_shopaddress_edit)
	private TextView tv_shopaddress_edit;
	@ViewInject(click = "onClick", id = R.id.btn_shopaddress)
	private Button btn_shopaddress;
	@ViewInject(id = R.id.lv_shopaddress)
	private ListView lv_shopaddress;
	ShopAddressAdapter adapter;
	List<Address> listas;
	/**
	 * Never changed here, so only page "0" is ever requested.
	 */
	String page = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_address_activity);
		// 获取收货地址列表
		getAddressList();
		// listview设置监听
		lv_shopaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Relies on each row view's tag being a ShopAddressAdapter.ViewHolder.
				ShopAddressAdapter.ViewHolder holder = (ShopAddressAdapter.ViewHolder) view.getTag();
				// 改变CheckBox的状态
				holder.check_box_shopaddress_item.toggle();
			}

		});
	}

	public void getAddressList() {
		List<String> list = new ArrayList<String>();
		// Each signature entry is a key joined straight to its value with no separator. For
		// example, id 42 gives "id42". The list is then passed to Sort.GetSign.
		list.add("id" + CommonCache.getLoginInfo(ShopAddressActivity.this).id);
		list.add("token"
				+ CommonCache.getLoginInfo(ShopAddressActivity.this).token);
		list.add("page" + page);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager
				.getQueue(ShopAddressActivity.this);
		// Values are appended to the URL without URL encoding.
		String url = "https://shop-api.example/api.php/Goods/getAddressList?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(ShopAddressActivity.this).id
				+ "&token="
				+ CommonCache.getLoginInfo(ShopAddressActivity.this).token
				+ "&page=" + page;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("收货地址列表", response);
						JSONObject ob;
						int code = 0;
						try {
							ob = new JSONObject(response);
							code = ob.getInt("code");
							// Code 1000 ends the session: the account preferences are cleared and
							// committed synchronously before the login screen opens and this
							// screen finishes.
							if (code == 1000) {
								SharedPreferences settings = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(ShopAddressActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								ShopAddressActivity.this.finish();
							} else {
								if (code == 1) {
									JSONArray array = ob.getJSONArray("data");
									// Each successful reply builds a fresh list and a fresh
									// adapter, so any checkbox selection held by the previous
									// adapter is dropped.
									listas = new ArrayList<Address>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										Address o = new Address();
										// A missing field throws JSONException, which stops the
										// loop before the adapter is replaced, so the previous
										// list stays on screen.
										o.id = obj.getInt("id");
										o.consignee = obj
												.getString("consignee");
										o.sex = obj.getString("sex");
										o.address = obj.getString("address");
										o.tel = obj.getString("tel");
										listas.add(o);
									}
									adapter = new ShopAddressAdapter(
											ShopAddressActivity.this);
									lv_shopaddress.setAdapter(adapter);
									adapter.setData(listas);
								} else if (code == 2) {

								} else {
									// Codes other than 1000, 1 and 2 show the server message; code
									// 2 leaves the screen unchanged.
									Toast.makeText(ShopAddressActivity.this,
											ob.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					// Request failures are ignored, and the last loaded list stays on screen.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first open sends two list requests.
		// Later calls reload after the add or edit screens close.
		getAddressList();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shopaddress_back:
			// 获取点中的Item的positon号
			int selectPosition = adapter == null ? -1 : adapter.getSelectPosition();
			Intent rIntent = new Intent();
			rIntent.putExtra("selectPosition", selectPosition);
			// Returns the same list the adapter shows, so selectPosition indexes into it; it is
			// null if no list ever loaded.
			rIntent.putExtra("listas", (Serializable) listas);
			// 用于区分返回的数据类型，结果码ResultCode
			ShopAddressActivity.this.setResult(1000, rIntent);
			finish();
			break;
		case R.id.tv_shopaddress_edit:
			Intent it1 = new Intent(this, ShopAddressEditActivity.class);
			startActivity(it1);
			break;
		case R.id.btn_shopaddress:
			Intent it = new Intent(this, ShopAddAddressActivity.class);
			// Every extra is "0" to mark a new address. ShopAddAddressActivity reads address for
			// the form and address_id for the request, and it does not read the sex extra.
			it.putExtra("address_id", "0");
			it.putExtra("consignee", "0");
			it.putExtra("sex", "0");
			it.putExtra("address", "0");
			it.putExtra("tel", "0");
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
