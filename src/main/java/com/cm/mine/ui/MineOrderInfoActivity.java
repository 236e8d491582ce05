/*
 * Shows one order's details: onCreate reads the "order_id" extra and calls getOrderInfo, which
 * sends a signed GET request for that order. On code 1 the callback fills the order number,
 * formatted add time, payment type and a consignee block, then lists every goodsData item through
 * a new MineOrderAdapter. Code 1000 clears the stored account and returns to login, and any other
 * code shows the server's msg. The back row finishes the activity through onClick.
 */
package com.cm.mine.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.DateUtils;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Order;
import com.cm.entity.ShopBook;
import com.cm.mine.adapter.MineOrderAdapter;
import com.cm.selfview.MyListView;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineOrderInfoActivity extends DGBaseActivity<Order> implements View.OnClickListener {
	MineOrderAdapter adapter;
	@ViewInject(click = "onClick", id = R.id.ll_mineorderinfo_back)
	private LinearLayout ll_mineorderinfo_back;
	List<ShopBook>books;
	@ViewInject(id = R.id.tv_mineorderinfo_time)
	private TextView tv_mineorderinfo_time;
	@ViewInject(id = R.id.tv_mineorderinfo_order)
	private TextView tv_mineorderinfo_order;
	@ViewInject(id = R.id.tv_mineorderinfo_way)
	private TextView tv_mineorderinfo_way;
	@ViewInject(id=R.id.lv__mineorderinfo_book)
	private MyListView lv__mineorderinfo_book;
	@ViewInject(id = R.id.tv_mineorderinfo_class)
	private TextView tv_mineorderinfo_class;
	/**
	 * Set once from the launching intent; if the extra is absent it stays null, and both the
	 * signed value and the URL carry the text "null".
	 */
	String order_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.mine_order_info_activity);
		order_id=getIntent().getStringExtra("order_id");
		getOrderInfo();
	}
	public void getOrderInfo(){
		List<String> list=new ArrayList<>();
		list.add("id"+CommonCache.getLoginInfo(MineOrderInfoActivity.this).id);
		list.add("token"+CommonCache.getLoginInfo(MineOrderInfoActivity.this).token);
		// The signed list holds name-prefixed values, such as "order_id" followed by the id,
		// matching the query parameters added to the URL below.
		list.add("order_id"+order_id);
		list.add("timestamp"+Sort.UrlTime());
		String md5str=Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(MineOrderInfoActivity.this);
		String url="https://api.school.example/api.php/Mine/getMyOrderDetails?timestamp="+Sort.UrlTime()+"&sign="+md5str+"&id="+CommonCache.getLoginInfo(MineOrderInfoActivity.this).id
				+"&token="+CommonCache.getLoginInfo(MineOrderInfoActivity.this).token+"&order_id="+order_id;
		StringRequest stringRequest = new StringRequest(url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		                Log.d("订单列表", response);
		                try {
							JSONObject json=new JSONObject(response);
							// Code 1000 takes the same logout path as the order list: the
							// "account" preferences are cleared, LoginActivity starts and this
							// screen closes.
							if(json.getInt("code")==1000){
								// Clear the stored account and go back to the login screen
								SharedPreferences sp = getSharedPreferences("account",MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								Intent intent = new Intent(MineOrderInfoActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}else if(json.getInt("code")==1){
								JSONObject data=json.getJSONObject("data");
								tv_mineorderinfo_order.setText(data.getString("order_sn"));
								// add_time is read as a string and converted by
								// DateUtils.getDateToString before display.
								tv_mineorderinfo_time.setText(DateUtils.getDateToString(data.getString("add_time")));
								tv_mineorderinfo_way.setText(data.getString("pay_type"));
								// Consignee and phone share one line split by three spaces, with
								// the address on the next; for consignee A, tel 123 and address B
								// the text is "A   123", a newline, then "B".
								tv_mineorderinfo_class.setText(data.getString("consignee")+"   "+data.getString("tel")+"\n"+data.getString("address"));
								JSONArray array=data.getJSONArray("goodsData");
								books=new ArrayList<>();
								// Unlike the order list, every goodsData entry is kept; a missing
								// key in any entry throws JSONException, so the text views set
								// above keep their values while the book list is never attached.
								for(int i=0;i<array.length();i++){
									JSONObject json2=array.getJSONObject(i);
									ShopBook shopBook=new ShopBook();
									shopBook.cover_pic=json2.getString("cover_pic");
									shopBook.spec_name=json2.getString("spec_name");
									shopBook.goods_name=json2.getString("goods_name");
									shopBook.number=json2.getString("goods_number");
									shopBook.price=json2.getDouble("goods_price");
									shopBook.author=json2.getString("author");
									books.add(shopBook);
								}
								adapter = new MineOrderAdapter(MineOrderInfoActivity.this);
								lv__mineorderinfo_book.setAdapter(adapter);
								adapter.setData(books);
							}else{
								Toast.makeText(MineOrderInfoActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        },
		        new Response.ErrorListener() {
		            
					// Request failures are ignored: the text views keep their layout defaults and
					// no error is shown.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
		        });
		mQueue.add(stringRequest);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_mineorderinfo_back:
				finish();
				break;
	
			default:
				break;
		}
	}

}
