/*
 * Shows the signed-in user's shopping cart and passes the checked rows on to checkout. getGoodBook
 * fetches the cart with a signed GET and fills ShopCartAdapter. onResume clears the adapter and
 * the selection and fetches again, so the list is rebuilt each time the screen comes back to the
 * front, for example after ShopCartEditActivity finishes. The checkout button reads the adapter's
 * per-row state map, posts the chosen quantities through editCart and opens ShopSeltteActivity
 * with the selected items.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Goods;
import com.cm.entity.ShopBook;
import com.cm.shop.adapter.ShopCartAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.main.ui.MainActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartActivity extends DGBaseActivity<Goods> implements View.OnClickListener{
	@ViewInject(id = R.id.lv_shopcart)
	private ListView lv_shopcart;
	@ViewInject(click = "onClick", id = R.id.ll_shopcart_back)
	private LinearLayout ll_shopcart_back;
	@ViewInject(click = "onClick", id = R.id.btn_shopcart)
	private Button btn_shopcart;
	@ViewInject(click = "onClick", id = R.id.tv_shopcart_editor)
	private TextView tv_shopcart_editor;
	
	/**
	 * Created once in onCreate and kept; each fetch hands it new rows through setData, so the
	 * ListView always shows the same adapter instance.
	 */
	ShopCartAdapter adapter;
	/**
	 * The page index goes into both the signed parameter list and the query string; nothing here
	 * changes it, so only page "0" is requested.
	 */
	String page="0";
	List<ShopBook> listgb;
	/**
	 * Items picked for checkout; emptied in onResume before the list is reloaded.
	 */
	List<ShopBook> listseltte=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_cart_activity);
		btn_shopcart.setOnClickListener(listener);
		adapter=new ShopCartAdapter(this);
		getGoodBook();
	}
	/**
	 * Each signed parameter is its name and value joined with no separator, e.g. id 42 gives
	 * "id42". Sort.GetSign turns the list into sign, and the same values are then repeated as
	 * plain query parameters beside it.
	 */
	public void getGoodBook() {
		List<String> list=new ArrayList<>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("page" + page);
		list.add("timestamp" + Sort.UrlTime());
		String sign=Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.shop.example/api.php/Order/cartList?timestamp="
				+ Sort.UrlTime() + "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token + "&page="+page;
		 StringRequest stringRequest = new StringRequest(url,
				 new Response.Listener<String>() {
				 @Override
				 public void onResponse(String response) {
				 Log.d("购物车列表", response);
				 try {
				 JSONObject ob = new JSONObject(response);
				 // 登录失效：清除账号信息并跳转登录页
				 if (ob.getInt("code") == 1000) {
						 // Clears the whole "account" preference file, not just the token, then
						 // opens the login screen and finishes this one.
						 SharedPreferences.Editor editor = getSharedPreferences(
								 "account", MODE_PRIVATE).edit();
						 editor.clear();
						 editor.commit();
						 Intent it = new Intent(ShopCartActivity.this,
								 LoginActivity.class);
						 it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(it);
						 finish();
				 } else if (ob.getInt("code") == 1) {
					 JSONArray array = ob.getJSONArray("data");
					// A fresh list is built per response. A missing or mistyped field throws
					// JSONException, which abandons the whole parse, so setData is never reached
					// for that reply.
					listgb = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					ShopBook sb = new ShopBook();
					sb.id=obj.getInt("id");
					sb.spec_id=obj.getString("spec_id");
					sb.cover_pic=obj.getString("cover_pic");
					sb.goods_name=obj.getString("goods_name");
					sb.spec_name=obj.getString("spec_name");
					sb.price=obj.getDouble("price");
					sb.author=obj.getString("author");
					sb.number=obj.getString("number");
					sb.card_count=obj.getInt("card_count");
					listgb.add(sb);
				 }
						lv_shopcart.setAdapter(adapter);
						adapter.setData(listgb);
				 } else {
					Toast.makeText(ShopCartActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT)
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
	 * Posts the new quantity for each cart line. The timestamp is read once and kept final so the
	 * signed list and the POST body carry the same value. cart_numbers is signed as the JSON text
	 * of jo, the same string getParams sends. The reply is only logged and parsed, and nothing on
	 * screen changes.
	 */
	public void editCart(final JSONObject jo){
		List<String> list=new ArrayList<>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("cart_numbers" + jo);
		final String timestamp = Sort.UrlTime();
		list.add("timestamp" + timestamp);
		final String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/api.php/Order/editCart",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.d("购物车编辑", s);
						try {
							new JSONObject(s);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", CommonCache.getLoginInfo(ShopCartActivity.this).id+"");
				map.put("token", CommonCache.getLoginInfo(ShopCartActivity.this).token);
				map.put("cart_numbers", jo.toString());
				map.put("timestamp", timestamp);
				map.put("sign", sign);
				return map;
			}
		};
		mQueue.add(postRequest);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Drops the old selection and rows so the list matches the server's current cart; onResume
		// also runs right after onCreate on first launch.
		listseltte.clear();
		adapter.clearData();
		getGoodBook();
	}
	View.OnClickListener listener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		        // state maps a row position to a flag; a row counts as selected whenever it has
		        // any entry, whatever the Boolean holds.
		        HashMap<Integer, Boolean> state = adapter.state;
		        JSONObject jo=new JSONObject();
		        for (int j = 0; j < adapter.getCount(); j++) {
		            System.out.println("state.get(" + j + ")=="
		                    + (state.get(j)));
		            if (state.get(j) != null) {
		            	ShopBook sb=(ShopBook) adapter.getItem(j);
		                listseltte.add((sb));
		                try {
							// Keys are cart-line ids as strings and values are the quantity text,
							// e.g. id 5 with quantity "2" and id 9 with quantity "1" give
							// {"5":"2","9":"1"}.
							jo.put(sb.id+"", sb.number);
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        }
		        if(listseltte.size()==0){
		        	Toast.makeText(getApplicationContext(), "请选择商品", Toast.LENGTH_SHORT).show();
		        }else{
		        	// The quantity update is sent asynchronously, and ShopSeltteActivity starts
		        	// without waiting for its reply. The list travels as a Serializable extra, so
		        	// ShopBook must be serializable.
		        	editCart(jo);
			         Intent in = new Intent(ShopCartActivity.this,ShopSeltteActivity.class);
			         in.putExtra("listseltte", (Serializable)listseltte);
			         startActivity(in);
	        }
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back opens MainActivity explicitly and finishes this screen.
		case R.id.ll_shopcart_back:
			Intent it1=new Intent(this,MainActivity.class);
			startActivity(it1);
			finish();
			break;
		case R.id.tv_shopcart_editor:
			Intent it=new Intent(this,ShopCartEditActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}
	}
}
