/*
 * Lets the user change quantities or delete lines from the cart on a separate screen. getGoodBook
 * loads the cart with a signed GET and only then creates the ShopCartEditAdapter, so adapter stays
 * null until the first successful reply, and the delete handler checks for that. The finish text
 * (listener1) sends every line's quantity through editCart. The delete button (listener) joins the
 * checked ids into del_ids and calls cartDel. A handled reply from either request closes the
 * screen, which brings ShopCartActivity back to reload in its onResume.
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
import com.cm.shop.adapter.ShopCartEditAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartEditActivity extends DGBaseActivity<Goods> implements View.OnClickListener{
	@ViewInject(id = R.id.lv_shopcartedit)
	private ListView lv_shopcartedit;
	@ViewInject(click = "onClick", id = R.id.ll_shopcartedit_back)
	private LinearLayout ll_shopcartedit_back;
	@ViewInject(click = "onClick", id = R.id.btn_shopcartedit)
	private Button btn_shopcartedit;
	@ViewInject(click = "onClick", id = R.id.tv_shopcartedit_over)
	private TextView tv_shopcartedit_over;

	ShopCartEditAdapter adapter;
	List<ShopBook> listgb;
	String page="0";
	/**
	 * Comma-joined ids for cartDel. The delete listener sets this field just before the call, and
	 * cartDel reads the field rather than taking a parameter.
	 */
	String del_ids;
	String cart_numbers;
	/**
	 * Ids of the checked rows; cleared at the start of each delete tap.
	 */
	List<String> listid=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_cart_edit_activity);
		getGoodBook();
		// The finish text and the delete button get their own listeners, while onClick handles
		// only the back row.
		tv_shopcartedit_over.setOnClickListener(listener1);
		btn_shopcartedit.setOnClickListener(listener);
		
	}
	/**
	 * This is the same signed fetch as the cart screen, but it reads fewer fields per line. Each
	 * successful reply builds a new adapter and replaces the previous one.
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
						 SharedPreferences.Editor editor = getSharedPreferences(
								 "account", MODE_PRIVATE).edit();
						 editor.clear();
						 editor.commit();
						 Intent it = new Intent(ShopCartEditActivity.this,
								 LoginActivity.class);
						 it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(it);
						 finish();
				 } else if (ob.getInt("code") == 1) {
					 JSONArray array = ob.getJSONArray("data");
					listgb = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					ShopBook sb = new ShopBook();
					sb.id=obj.getInt("id");
					sb.cover_pic=obj.getString("cover_pic");
					sb.goods_name=obj.getString("goods_name");
					sb.price=obj.getDouble("price");
					sb.author=obj.getString("author");
					sb.number=obj.getString("number");
					listgb.add(sb);
				 }
						// The adapter is created here rather than in onCreate. Until this runs,
						// the delete handler sees null and treats it as an empty selection.
						adapter=new ShopCartEditAdapter(ShopCartEditActivity.this);
						lv_shopcartedit.setAdapter(adapter);
						adapter.setData(listgb);
				 } else {
					Toast.makeText(ShopCartEditActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT)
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
	 * This is the same signed POST as on the cart screen, but here the reply's msg is shown and
	 * the screen closes. A reply without a msg field throws JSONException, and the screen stays
	 * open.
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
							JSONObject obj=new JSONObject(s);
							Toast.makeText(ShopCartEditActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
							finish();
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
				map.put("id", CommonCache.getLoginInfo(ShopCartEditActivity.this).id+"");
				map.put("token", CommonCache.getLoginInfo(ShopCartEditActivity.this).token);
				map.put("cart_numbers", jo.toString());
				map.put("timestamp", timestamp);
				map.put("sign", sign);
				return map;
			}
		};
		mQueue.add(postRequest);
	}
	/**
	 * Deletes the lines listed in del_ids with a signed GET. del_ids is signed and sent as one
	 * string, e.g. "del_ids5,9" in the signature list and del_ids=5,9 in the query.
	 */
	public void cartDel(){
		List<String> list=new ArrayList<>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("del_ids" + del_ids);
		list.add("timestamp" + Sort.UrlTime());
		String sign=Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.shop.example/api.php/Order/cartDel?timestamp="
				+ Sort.UrlTime() + "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token + "&del_ids="+del_ids;
		StringRequest stringRequest = new StringRequest(url,
				 new Response.Listener<String>() {
				 @Override
				 public void onResponse(String response) {
				 Log.d("购物车删除", response);
				 try {
				 JSONObject ob = new JSONObject(response);
				 // Code 1000 signs the user out as in getGoodBook, and code 1 shows the message
				 // and closes the screen. Any other code produces no feedback, and the screen
				 // stays open.
				 if (ob.getInt("code") == 1000) {
						 SharedPreferences.Editor editor = getSharedPreferences(
								 "account", MODE_PRIVATE).edit();
						 editor.clear();
						 editor.commit();
						 Intent it = new Intent(ShopCartEditActivity.this,
								 LoginActivity.class);
						 it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						 it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(it);
						 finish();
				 } else if (ob.getInt("code") == 1) {
					 Toast.makeText(ShopCartEditActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
					 finish();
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
	
	View.OnClickListener listener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // The null checks cover a tap made before the first list reply has created the
			 // adapter. In that case the loop does not run and the empty-selection toast shows.
			 HashMap<Integer, Boolean> state = adapter == null ? null : adapter.state;
			 listid.clear();
		        for (int j = 0; adapter != null && j < adapter.getCount(); j++) {
		            System.out.println("state.get(" + j + ")=="
		                    + (state.get(j)));
		            // Any entry in state marks the row as checked, whatever its Boolean value.
		            if (state.get(j) != null) {
		            	ShopBook sb=(ShopBook) adapter.getItem(j);
		                listid.add(sb.id+"");
		            }
		        }
		        if(listid.size()==0){
		        	Toast.makeText(getApplicationContext(), "请选择商品", Toast.LENGTH_SHORT).show();
		        }else{
	         del_ids=StringUtils.join(listid.toArray(), ",");//将选中的 id 按","拼接成字符串
	         System.out.println(del_ids+"=========");
	        
		       
	         cartDel();
	        }
		}
	};
	View.OnClickListener listener1= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 读取每一行的数量（加减时已写回）
			JSONObject jo=new JSONObject();
			// If listgb is null because no fetch has succeeded yet, jo stays empty and editCart
			// still posts {}.
			for (int i = 0; listgb != null && i < listgb.size(); i++) {
				try {
					// Keys are line ids and values the quantity strings, e.g. id 5 with quantity
					// "3" and id 9 with quantity "1" give {"5":"3","9":"1"}.
					jo.put(listgb.get(i).id+"", listgb.get(i).number);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			editCart(jo);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back only finishes the screen, without sending the edited quantities.
		case R.id.ll_shopcartedit_back:
			finish();
			break;
		}
	}
}
