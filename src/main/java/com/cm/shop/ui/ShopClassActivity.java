/*
 * Shows the subcategories of the category passed in the launching intent as a horizontal strip,
 * and the books of the selected subcategory in a grid below it. getShopClass fetches the
 * subcategories, rebuilds listcc and the strip adapter, highlights the first entry and calls
 * getGoodBook for it. Tapping a strip entry reloads the grid for that subcategory, and tapping a
 * book opens ShopClassInfoActivity with its id. Both requests sign their parameters with
 * Sort.GetSign. A response code of 1000 clears the "account" preferences and sends the user to
 * LoginActivity. onResume calls getShopClass again, so a first start requests the subcategories
 * twice.
 */
package com.cm.shop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.cm.entity.CourseClass;
import com.cm.entity.ShopBook;
import com.cm.find.view.HorizontalListView;
import com.cm.home.adapter.HomeFmClassAdapter;
import com.cm.shop.adapter.GoodBookAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书售卖分类
 * 
 *
 */
public class ShopClassActivity extends DGBaseActivity<ShopBook> implements View.OnClickListener{
	
	@ViewInject(id = R.id.hl_shop_class)
	private HorizontalListView hl_shop_class;
	@ViewInject(id=R.id.gv_shop_class,click="onClick")
	private GridView gv_shop_class;
	@ViewInject(id=R.id.ll_shopclass_back,click="onClick")
	private LinearLayout ll_shopclass_back;
	@ViewInject(id=R.id.tv_shopclass_title,click="onClick")
	private TextView tv_shopclass_title;
	/**
	 * Parent category id from the intent's "id" extra, sent as cat_id when fetching subcategories.
	 */
	String cat_id;
	/**
	 * Replaced on each successful subcategory response; strip positions index straight into this
	 * list.
	 */
	private List<CourseClass> listcc;
	/**
	 * Replaced on each successful book response; the grid click handler indexes it by position.
	 */
	List<ShopBook> listgb;
	HomeFmClassAdapter adapterHc;
	GoodBookAdapter adaptergb;
	String title;
	/**
	 * Sent unchanged in both the signed list and the query of every book request.
	 */
	String page="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the base activity's title bar; this layout supplies its own title text and back
		// control.
		this.titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_class_activity);
		Intent it=getIntent();
		cat_id=it.getStringExtra("id");
		title=it.getStringExtra("title");
		tv_shopclass_title.setText(title);
		// First subcategory load; onResume triggers another one right after.
		getShopClass();
		hl_shop_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Highlights the tapped entry and then loads that entry's books; the position
				// matches listcc because the strip adapter was built from it.
				adapterHc.setSelectItem(position);
				adapterHc.notifyDataSetInvalidated();
				getGoodBook(listcc.get(position).id+"");
			}

			
		});
		gv_shop_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it=new Intent(ShopClassActivity.this,ShopClassInfoActivity.class);
				// The int id is turned into a string, e.g. 42 becomes "42".
				it.putExtra("id", listgb.get(position).id+"");
				startActivity(it);
			}
		});
	}


	public void getShopClass(){
		List<String> list = new ArrayList<String>();
		// Each entry is the key joined to its value with no separator, e.g. "cat_id" plus "7"
		// gives "cat_id7"; the list is then passed to Sort.GetSign.
		list.add("id"+CommonCache.getLoginInfo(this).id);
		list.add("token"+CommonCache.getLoginInfo(this).token);
		list.add("cat_id"+cat_id);
		list.add("timestamp"+Sort.UrlTime());
		String sign=Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		// The query repeats the signed values and adds the sign.
		String url="https://shop.example/api.php/Goods/getCategoriesSub?timestamp="+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&cat_id="+cat_id+"";
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.d("图书借阅列表分类", response);
				try {
					JSONObject obj=new JSONObject(response);
					int code=obj.getInt("code");
					// Code 1000 wipes the whole "account" preference file, opens LoginActivity and
					// closes this screen.
					if(obj.getInt("code")==1000){
						SharedPreferences  ss=getSharedPreferences("account", MODE_PRIVATE); 
						SharedPreferences.Editor ed = ss.edit();
						ed.clear();
						ed.commit();
						Intent it=new Intent(ShopClassActivity.this,LoginActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
					}else if(code==1){
						// An empty "data" string shows the server's msg instead of parsing; a
						// missing key makes getString throw into the catch.
						if(obj.getString("data")!=null && obj.getString("data")!=""&&!obj.getString("data").equals("")){
							listcc=new ArrayList<CourseClass>();
							JSONArray ja=obj.getJSONArray("data");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject js=ja.getJSONObject(i);
								CourseClass cc=new CourseClass();
								cc.id=js.getInt("id");
								cc.cat_name=js.getString("cat_name");
								listcc.add(cc);
							}
							adapterHc = new HomeFmClassAdapter(ShopClassActivity.this,listcc);
							hl_shop_class.setAdapter(adapterHc);
							// Selects the first entry so the highlight matches the books requested
							// just below.
							adapterHc.setSelectItem(0);
							adapterHc.notifyDataSetInvalidated();
							// An empty array leaves the strip empty and the grid as it was.
							if(!listcc.isEmpty()){
								getGoodBook(listcc.get(0).id+"");
							}
						}else{
							Toast.makeText(ShopClassActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();;
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing field is only printed.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures are only logged.
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	};
	
	/**
	 * Fetches one page of books for subcategory id; on code 1 it replaces listgb and sets a fresh
	 * GoodBookAdapter on the grid.
	 */
	public void getGoodBook(String id){
		List<String> list = new ArrayList<String>();
		list.add("id"+CommonCache.getLoginInfo(this).id);
		list.add("token"+CommonCache.getLoginInfo(this).token);
		list.add("cat_id"+id);
		// The page value is part of the signature, as well as the query.
		list.add("page"+page);
		list.add("timestamp"+Sort.UrlTime());
		String sign=Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		String url="https://shop.example/api.php/Goods/getGoodsList?timestamp="+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&page="+page+"&cat_id="+id;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.d("商品分类列表", response);
				try {
					JSONObject ob=new JSONObject(response);
					if(ob.getInt("code")==1000){
						SharedPreferences  ss=getSharedPreferences("account", MODE_PRIVATE); 
						SharedPreferences.Editor ed = ss.edit();
						ed.clear();
						ed.commit();
						Intent it=new Intent(ShopClassActivity.this,LoginActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
					}else	if(ob.getInt("code")==1){
						JSONArray array=ob.getJSONArray("data");
						listgb=new ArrayList<ShopBook>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj=array.getJSONObject(i);
							ShopBook sb=new ShopBook();
							sb.id=obj.getInt("id");
							sb.cover_pic=obj.getString("cover_pic");
							sb.goods_name=obj.getString("goods_name");
							sb.price=obj.getDouble("price");
							sb.author=obj.getString("author");
							listgb.add(sb);
						}
						// A new adapter is created for each response rather than the old one being
						// updated.
						adaptergb= new GoodBookAdapter(ShopClassActivity.this);
						gv_shop_class.setAdapter(adaptergb);
						adaptergb.setData(listgb);
					
					}else{
						Toast.makeText(ShopClassActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();;
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			// Network failures leave the grid unchanged.
			@Override
			public void onErrorResponse(VolleyError error) {
				
				
			}
		});
		mQueue.add(stringRequest);
	}


	/**
	 * Reloads the subcategories, which resets the highlight and grid to the first entry, e.g.
	 * after returning from a book's detail screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getShopClass();
	}

	


	@Override
	public void onClick(View v) {
		// Only the back control is handled; other views routed here do nothing.
		switch(v.getId()){
		case R.id.ll_shopclass_back:
			finish();
			break;
		}
	}	
}
