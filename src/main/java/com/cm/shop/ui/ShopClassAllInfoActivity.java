/*
 * Lists all comments on a goods item and offers a button that opens ShopCommentActivity for it.
 * getComments signs the user id, token, goods id and timestamp. It takes the goods id from
 * CommonCache.getGoodsId, not from the intent, and fills the list with a new GoodsCommentAdapter.
 * The intent's "id" is only forwarded to ShopCommentActivity. onCreate and onResume both call
 * getComments, so the list reloads after returning from writing a comment. Code 1000 logs the user
 * out as in the other shop screens.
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
import com.cm.entity.Goods;
import com.cm.entity.GoodsComment;
import com.cm.shop.adapter.GoodsCommentAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部评论
 * 
 *
 */
public class ShopClassAllInfoActivity extends DGBaseActivity<Goods> implements View.OnClickListener {
	
	@ViewInject(id=R.id.lv_shopallclass)
	private ListView lv_shopallclass;
	@ViewInject(id=R.id.btn_shopallclass,click="onClick")
	private Button btn_shopallclass;
	@ViewInject(id=R.id.ll_shopallclass_back,click="onClick")
	private LinearLayout ll_shopallclass_back;
	/**
	 * Rebuilt from scratch on each successful response.
	 */
	List<GoodsComment> listg;
	GoodsCommentAdapter adapter;
	/**
	 * Taken from the intent's "id" extra and used only when opening ShopCommentActivity.
	 */
	String goods_id;
	String page;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.shop_class_all_info);
		Intent it=getIntent();
		goods_id=it.getStringExtra("id");
		getComments();
	}
	
	public void getComments(){
		List<String> list = new ArrayList<String>();
		list.add("id"+CommonCache.getLoginInfo(this).id);
		list.add("token"+CommonCache.getLoginInfo(this).token);
		// The request's goods id comes from the cache, so it is the cached id that decides which
		// comments load.
		list.add("goods_id"+CommonCache.getGoodsId(this));
		System.out.println(CommonCache.getGoodsId(this)+"============");
		list.add("timestamp"+Sort.UrlTime());
		String sign=Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		String url="https://shop.example/api.php/Goods/getCommentsInfo?timestamp="
		+Sort.UrlTime()+"&sign="+sign+"&id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&goods_id="+CommonCache.getGoodsId(this)+"";
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.d("全部评论", response);
				try {
					JSONObject ob=new JSONObject(response);
					// Code 1000 clears the "account" preferences, opens LoginActivity and finishes
					// this screen.
					if(ob.getInt("code")==1000){
						SharedPreferences  ss=getSharedPreferences("account", MODE_PRIVATE); 
						SharedPreferences.Editor ed = ss.edit();
						ed.clear();
						ed.commit();
						Intent it=new Intent(ShopClassAllInfoActivity.this,LoginActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
					}else	if(ob.getInt("code")==1){
						listg=new ArrayList<GoodsComment>();
						JSONArray arr=ob.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							GoodsComment gc=new GoodsComment();
							JSONObject objgc=arr.getJSONObject(i);
							gc.user_id=objgc.getInt("user_id");
							gc.content=objgc.getString("content");
							gc.ctime=objgc.getString("ctime");
							// getInt throws on a non-numeric rank, which abandons the whole list
							// through the catch.
							gc.rank=objgc.getInt("rank");
							gc.nickname=objgc.getString("nickname");
							gc.avatar=objgc.getString("avatar");
							listg.add(gc);
						}
						// A fresh adapter per response replaces whatever list was shown before.
						adapter=new GoodsCommentAdapter(ShopClassAllInfoActivity.this);
						lv_shopallclass.setAdapter(adapter);
						adapter.setData(listg);
					}else{
						Toast.makeText(ShopClassAllInfoActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();;
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			// Network failures are ignored and the current list stays.
			@Override
			public void onErrorResponse(VolleyError error) {
				
				
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch(v.getId()){
		case R.id.ll_shopallclass_back:
			finish();
			break;
		// Opens the comment editor for the goods id this screen was launched with.
		case R.id.btn_shopallclass:
			it=new Intent(this,ShopCommentActivity.class);
			it.putExtra("id", goods_id);
			startActivity(it);
			break;
		}
	}
	/**
	 * Runs after onCreate as well, so a first open requests the comments twice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getComments();
	}
}
