/*
 * Lists the goods under one sub-node in a grid, using the "sub_id" and "type" extras from the
 * launching Intent and the cached login id and token. onCreate fires a single Volley GET through
 * searchShop. Its response callback builds a fresh ShopBook list and a new GoodBookAdapter, and
 * the grid's item listener reads back from that same list. A reply code of 1000 wipes the saved
 * account preferences and sends the user to LoginActivity instead.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Goods;
import com.cm.entity.ShopBook;
import com.cm.shop.adapter.GoodBookAdapter;
import com.cm.shop.ui.ShopClassInfoActivity;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAllBookActivity extends DGBaseActivity<Goods> implements View.OnClickListener {
	@ViewInject(id = R.id.gv_shopsearch_book)
	private GridView gv_shopsearch_book;
	@ViewInject(click = "onClick", id = R.id.et_shop_searchinfo)
	private EditText et_shop_searchinfo;
	@ViewInject(click = "onClick", id = R.id.ll_shop_searchinfo)
	private LinearLayout ll_shop_searchinfo;
	@ViewInject(id = R.id.shop_search_no_search)
	private TextView shop_search_no_search;
	@ViewInject(id = R.id.ll_all_search)
	private LinearLayout ll_all_search;
	@ViewInject(click = "onClick", id = R.id.ll_home_shop_searchinfo_back)
	private LinearLayout ll_home_shop_searchinfo_back;
	/**
	 * The adapter and the list are both assigned only inside a successful response. Until then
	 * they stay null.
	 */
	GoodBookAdapter adaptergb;
	List<ShopBook> listgb;
	String sub_id;
	String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.shop_search_info_activity);
		// The screen reuses the search layout but hides the search bar, so only the grid and the
		// back button are used.
		ll_all_search.setVisibility(View.GONE);
		Intent it=this.getIntent();
		sub_id=it.getStringExtra("sub_id");
		type = it.getStringExtra("type");
		searchShop();
		//查看商品详情
		gv_shopsearch_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it=new Intent(HomeAllBookActivity.this,ShopClassInfoActivity.class);
				// The position indexes listgb directly. This works because the adapter receives
				// that same list object. The int id is turned into a string for
				// ShopClassInfoActivity.
				it.putExtra("id", listgb.get(position).id+"");
				startActivity(it);
			}
		});
	
	}
	//根据子节点搜索商品
	public void searchShop(){
		RequestQueue mQueue = RequestManager.getQueue(this);
		// Parameters are joined unencoded. An empty or missing extra is sent as an empty value or
		// as the text "null".
		String url="https://edu.example/api.php/MyFm/goodsList?id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&sub_id="+sub_id+"&type="+type;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("根据小节搜索商品", response);
						JSONObject ob;
						try {
							ob = new JSONObject(response);
							// Code 1000 makes the screen log out: the "account" preferences are
							// cleared with commit, login is opened, and this screen finishes.
							if(ob.getInt("code")==1000){

								SharedPreferences settings = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.clear();
								editor.commit();
								Intent it=new Intent(HomeAllBookActivity.this, LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							}else if(ob.getInt("code")==1){
								listgb=new ArrayList<ShopBook>();
								JSONArray array=ob.getJSONArray("data");
								for(int i=0;i<array.length();i++){
									JSONObject obj=array.getJSONObject(i);
									ShopBook sb=new ShopBook();
									// Every field is required. A missing key throws JSONException,
									// which aborts the whole list and leaves the grid empty.
									sb.id=obj.getInt("id");	
									sb.cover_pic=obj.getString("cover_pic");
									sb.goods_name=obj.getString("goods_name");
									sb.price=obj.getDouble("price");
									sb.author=obj.getString("author");
									listgb.add(sb);
								}
								
								// A new adapter is created on each successful reply and set before
								// its data, replacing any earlier one.
								adaptergb=new GoodBookAdapter(HomeAllBookActivity.this);
								gv_shopsearch_book.setAdapter(adaptergb);
								adaptergb.setData(listgb);
								
								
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
		case R.id.ll_home_shop_searchinfo_back:
			this.finish();
			break;

		// The search views also route clicks here but have no case, so tapping them does nothing.
		default:
			break;
		}
	}

}
