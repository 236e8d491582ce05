/*
 * Lets the user select several delivery addresses and delete them in one request. getAddressList
 * loads the first page as the list screen does, but into a ShopAddressEditAdapter, and only once
 * in onCreate. The delete button goes through onClick to listener, which collects the ids of the
 * selected rows into address_ids. AddressEdit then sends them in a signed GET to addressDel. Code
 * 1 closes the screen, and code 1000 clears the account preferences and opens the login screen.
 */
package com.cm.shop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cm.shop.adapter.ShopAddressEditAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAddressEditActivity extends DGBaseActivity<Address> implements
		View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.ll_shopaddress_back1)
	private LinearLayout ll_shopaddress_back;
	@ViewInject(click = "onClick", id = R.id.btn_shopaddress1)
	private Button btn_shopaddress;
	@ViewInject(id = R.id.lv_shopaddress1)
	private ListView lv_shopaddress;
	ShopAddressEditAdapter adapter;
	List<Address> listas;
	String page = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_address_edit_activity);
		// 获取收货地址列表
		getAddressList();
	}

	public void getAddressList() {
		List<String> list = new ArrayList<String>();
		list.add("id"
				+ CommonCache.getLoginInfo(ShopAddressEditActivity.this).id);
		list.add("token"
				+ CommonCache.getLoginInfo(ShopAddressEditActivity.this).token);
		list.add("page" + page);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager
				.getQueue(ShopAddressEditActivity.this);
		String url = "https://shop-api.example/api.php/Goods/getAddressList?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(ShopAddressEditActivity.this).id
				+ "&token="
				+ CommonCache.getLoginInfo(ShopAddressEditActivity.this).token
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
							if (code == 1000) {
								SharedPreferences settings = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(
										ShopAddressEditActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								ShopAddressEditActivity.this.finish();
							} else {
								if (code == 1) {
									JSONArray array = ob.getJSONArray("data");
									// A field missing from any entry throws before the adapter is
									// set, so nothing is shown for that reply.
									listas = new ArrayList<Address>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										Address o = new Address();
										o.id = obj.getInt("id");
										o.consignee = obj
												.getString("consignee");
										o.sex = obj.getString("sex");
										o.address = obj.getString("address");
										o.tel = obj.getString("tel");
										listas.add(o);
									}
									adapter = new ShopAddressEditAdapter(
											ShopAddressEditActivity.this);
									lv_shopaddress.setAdapter(adapter);
									adapter.setData(listas);
								} else if (code == 2) {

								} else {
									// Codes other than 1000, 1 and 2 show the server message; code
									// 2 leaves the list unchanged.
									Toast.makeText(ShopAddressEditActivity.this,
											ob.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * Shared state: listener writes this field just before it calls AddressEdit, which reads it
	 * into both the signature and the URL.
	 */
	String address_ids;
	/**
	 * Reused on every delete click and cleared first, so ids from an earlier click never carry
	 * over.
	 */
	List<String> listid = new ArrayList<String>();

	public void AddressEdit() {
		List<String> list = new ArrayList<String>();
		list.add("id"
				+ CommonCache.getLoginInfo(ShopAddressEditActivity.this).id);
		list.add("token"
				+ CommonCache.getLoginInfo(ShopAddressEditActivity.this).token);
		// The signed value is the whole comma string. For example, ids 3 and 9 give
		// "address_ids3,9".
		list.add("address_ids" + address_ids);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager
				.getQueue(ShopAddressEditActivity.this);
		String url = "https://shop-api.example/api.php/Goods/addressDel?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(ShopAddressEditActivity.this).id
				+ "&token="
				+ CommonCache.getLoginInfo(ShopAddressEditActivity.this).token
				+ "&address_ids=" + address_ids;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("删除收货地址", response);
						JSONObject ob;
						int code = 0;
						try {
							ob = new JSONObject(response);
							code = ob.getInt("code");
							if (code == 1000) {
								SharedPreferences settings = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(
										ShopAddressEditActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								ShopAddressEditActivity.this.finish();
							} else if (code == 1) {
								Toast.makeText(ShopAddressEditActivity.this,
										ob.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								Toast.makeText(ShopAddressEditActivity.this,
										ob.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * Called directly from onClick for the delete button, and not registered on any view.
	 */
	android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// state is null when no list has loaded, and the adapter != null loop guard keeps it
			// from being read then.
			HashMap<Integer, Boolean> state = adapter == null ? null : adapter.state;
			listid.clear();
			for (int j = 0; adapter != null && j < adapter.getCount(); j++) {
				System.out.println("state.get(" + j + ")=="
						+ String.valueOf(state.get(j)));
				// A row counts as selected when state holds any entry for its position, true or
				// false. For example, with entries at 0 and 2 and row ids 3, 5 and 9, the ids 3
				// and 9 are collected.
				if (state.get(j) != null) {
					Address ad = (Address) adapter.getItem(j);
					listid.add(String.valueOf(ad.id));
				}
			}
			// With nothing selected the join gives an empty string, and the delete request is
			// still sent with that value.
			address_ids = StringUtils.join(listid.toArray(), ",");
			System.out.println(address_ids + "=========");
			AddressEdit();
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shopaddress_back1:
			finish();
			break;
		case R.id.btn_shopaddress1:
			// The delete button does no work of its own here and hands the click to listener.
			listener.onClick(v);
			break;
		default:
			break;
		}
	}
}
