/*
 * Loads the signed-in user's order list with one signed GET request and shows it in a list view.
 * onCreate hides the base title bar, sets the layout and calls getOrder. The response callback
 * does one of three things: on code 1000 it logs the user out; on code 1 it turns the data array
 * into Order objects, each with at most three ShopBook items, and hands them to a fresh
 * MineOrderListAdapter; on any other code it shows the server's msg. The back row's click is bound
 * through ViewInject to onClick, which closes the screen.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.cm.entity.Order;
import com.cm.entity.ShopBook;
import com.cm.mine.adapter.MineOrderListAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineOrderActivity extends DGBaseActivity<Order> implements View.OnClickListener {
	/**
	 * Page number sent to the server as text; nothing here changes it, so each getOrder call asks
	 * for page "0".
	 */
	String page="0";
	MineOrderListAdapter adapter;
	int type=1;
	@ViewInject(click = "onClick", id = R.id.ll_mineorder_back)
	private LinearLayout ll_mineorder_back;
	
	@ViewInject(id = R.id.lv_mineorder)
	private ListView lv_mineorder;
	List<Order> orders;
	private View v_order_course;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// titleRl belongs to the base activity; this screen hides it and uses ll_mineorder_back
		// for going back.
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.mine_order_activity);
		getOrder();
	}
	public void getOrder(){
		// The id, token, page and timestamp values, each prefixed with its parameter name (for
		// example "page0"), feed Sort.GetSign; the result goes out as the sign parameter beside
		// the plain values in the URL.
		List<String> list=new ArrayList<>();
		list.add("id"+CommonCache.getLoginInfo(MineOrderActivity.this).id);
		list.add("token"+CommonCache.getLoginInfo(MineOrderActivity.this).token);
		list.add("page"+page);
		list.add("timestamp"+Sort.UrlTime());
		String md5str=Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(MineOrderActivity.this);
		String url="https://api.school.example/api.php/Mine/getMyOrderList?timestamp="+Sort.UrlTime()+"&sign="+md5str+"&id="+CommonCache.getLoginInfo(MineOrderActivity.this).id
				+"&token="+CommonCache.getLoginInfo(MineOrderActivity.this).token+"&page="+page;
		StringRequest stringRequest = new StringRequest(url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		                Log.d("订单列表", response);
		                try {
							JSONObject json=new JSONObject(response);
							// Code 1000 wipes the "account" preferences and opens LoginActivity;
							// finish() removes this screen so Back does not return to it.
							if(json.getInt("code")==1000){
								// Clear the stored account and go back to the login screen
								SharedPreferences sp = getSharedPreferences("account",MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								Intent intent = new Intent(MineOrderActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}else if(json.getInt("code")==1){
								JSONArray array=json.getJSONArray("data");
								// A new list is built for each response, so the adapter never sees
								// orders from an earlier call; any missing or mistyped key throws
								// JSONException, which skips the rest of the parse and leaves the
								// list view as it was.
								orders=new ArrayList<Order>();
								for(int i=0;i<array.length();i++){
									JSONObject json2=array.getJSONObject(i);
									Order order=new Order();
									order.id=json2.getInt("id");
									order.order_status=json2.getString("order_status");
									order.goods_price=json2.getString("goods_amount");
									order.order_sn=json2.getString("order_sn");
									order.card_count=json2.getInt("card_count");
									order.goodsCount=json2.getString("goodsCount");
									order.expressage=json2.getString("expressage");
									order.express_type=json2.getString("express_type");
									order.express_numbers=json2.getString("express_numbers");
									order.proxy_name=json2.getString("proxy_name");
									order.proxy_telphone=json2.getString("proxy_telphone");
									List<ShopBook>listbook=new ArrayList<>();
									JSONArray array2=json2.getJSONArray("goodsData");
									for(int i2=0;i2<array2.length();i2++){
										// Only goodsData entries 0, 1 and 2 become ShopBook items:
										// an order with five goods gets three, though the loop
										// still walks all five.
										if(i2<3){
											JSONObject json3=array2.getJSONObject(i2);
											ShopBook shopBook=new ShopBook();
											shopBook.goods_name=json3.getString("goods_name");
											shopBook.spec_name=json3.getString("spec_name");
											shopBook.number=json3.getString("goods_number");
											shopBook.price=json3.getDouble("goods_price");
											shopBook.cover_pic=json3.getString("cover_pic");
											shopBook.author=json3.getString("author");
											listbook.add(shopBook);
										}
									}
									order.listbook=listbook;
									orders.add(order);
								}
								// A new adapter is built and attached on each success, replacing
								// any earlier one.
								adapter = new MineOrderListAdapter(MineOrderActivity.this);
								lv_mineorder.setAdapter(adapter);
								adapter.setData(orders);
							}else{
								Toast.makeText(MineOrderActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        },
		        new Response.ErrorListener() {
		            
					// Network and HTTP errors are ignored, so a failed load shows no message and
					// the list stays empty.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
		        });
		mQueue.add(stringRequest);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_mineorder_back:
				finish();
				break;
	
			default:
				break;
		}
	}

}
