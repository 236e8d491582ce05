/*
 * Shows a paged list of recommended posts fetched with Volley. Pulling down reloads from page 0,
 * and reaching the bottom asks for the next page. The page field is shared state: the refresh,
 * load-more and resume callbacks set it before getHeadlines builds the request, and pageFailed
 * steps it back when a load-more fails. Parsed posts go into the posts list, which backs the
 * adapter. A reply code of 1000 wipes the stored account and returns to the login screen.
 */
package com.cm.find.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.Posts;
import com.cm.find.adapter.FindAdapter;
import com.cm.selfview.OnRefreshListener;
import com.cm.selfview.RefreshListView;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类名称 FindActivity	
 * @类别 更多
 * @描述 更多
 * 
 */
public class FindActivity extends DGBaseActivity<Account> implements OnRefreshListener,View.OnClickListener {
	private LinearLayout ll_find_back;
	private RefreshListView lv_psotslist;
	private ImageView img_find_release;
	FindAdapter adapter;
	/**
	 * Zero-based page index sent with every request. Refresh and onResume reset it, and
	 * onLoadingMore advances it.
	 */
	private int page = 0;
	/**
	 * Accumulates parsed posts across pages. Item clicks index into it.
	 */
	List<Posts> posts;
	/**
	 * Lets the first onResume skip reloading, because onCreate has already started the first
	 * request.
	 */
	boolean firstResume = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.find_activity);
		adapter = new FindAdapter(FindActivity.this);
		posts = new ArrayList<Posts>();
		lv_psotslist = (RefreshListView) findViewById(R.id.lv_find_book);
		img_find_release = (ImageView) findViewById(R.id.img_find_release);
		ll_find_back = (LinearLayout) findViewById(R.id.ll_find_back);
		lv_psotslist.setOnRefreshListener(this);
		// Uses refresh=true so that the reply installs the adapter on the list and hides the
		// header.
		getHeadlines(true);

		ll_find_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_psotslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it=new Intent(FindActivity.this,FindInfoActivity.class);
				// Shifts the position down by one, so the row at position 1 opens posts.get(0).
				it.putExtra("id", posts.get(position - 1).id+"");
				startActivity(it);
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDownPullRefresh() {
		page = 0;
		adapter.clearData();
		getHeadlines(true);
	}

	@Override
	public void onLoadingMore() {
		// Advances before requesting. If the request fails, pageFailed moves it back so the same
		// page is asked for again.
		page++;
		getHeadlines(false);
	}

	public void getHeadlines(final boolean refresh) {
		List<String> list = new ArrayList<String>();
		// The signing input pairs each query name with its value without a separator, e.g. "page2"
		// for page 2, matching the parameters appended to the URL.
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("page" + page);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.example/api.php/Find/getRecommendList?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(this).token
				+ "&page="
				+ page;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("TAG", response);
						try {
							JSONObject ob = new JSONObject(response);
							// Code 1000 clears the "account" preferences, opens the login screen
							// and finishes this one.
							if (ob.getInt("code") == 1000) {
								SharedPreferences sp = getSharedPreferences("account", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(FindActivity.this,LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (ob.getInt("code") == 1) {
								// "暂无数据" during a load-more marks the end of the list: the footer
								// is hidden and a "no more data" toast shown. During a refresh the
								// same message falls through to parsing.
								if (ob.getString("msg").equals("暂无数据")
										&& refresh != true) {
									lv_psotslist.hideFooterView();
									Toast.makeText(FindActivity.this,"暂无更多数据",
											Toast.LENGTH_SHORT).show();
								} else {
									JSONArray array = ob.getJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										Posts ps = new Posts();
										ps.id = obj.getInt("id");
										ps.post_title = obj.getString("post_title");
										ps.post_images = obj.getString("post_images");
										ps.comments_count = obj.getString("comments_count");
										ps.ctime = obj.getString("ctime");
										ps.class_name = obj.getString("class_name");
										ps.nickname = obj.getString("nickname");
										ps.avatar = obj.getString("avatar");
										posts.add(ps);
									}

									// Gives the adapter the whole accumulated list, not just the
									// page just received.
									adapter.setData(posts);
									
									// A refresh sets the adapter again, which redraws from the
									// top. A load-more only notifies, so the scroll position
									// stays.
									if (refresh) {
										lv_psotslist.setAdapter(adapter);
										lv_psotslist.hideHeaderView();
									} else {
										adapter.notifyDataSetChanged();
										lv_psotslist.hideFooterView();
									}

								}
							} else {
								Toast.makeText(FindActivity.this,ob.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply missing a field or not valid JSON is treated like a network
							// failure.
							pageFailed(refresh);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pageFailed(refresh);
					}
				});
		// add it to the RequestQueue
		mQueue.add(stringRequest);
	}
	
	/** 这一页没有取到：收起刷新的头尾，加载更多时页数退回 */
	private void pageFailed(boolean refresh) {
		lv_psotslist.hideHeaderView();
		lv_psotslist.hideFooterView();
		// Only a load-more advanced page, so only it is undone. A failed page 3 returns page to 2,
		// and the next load-more asks for 3 again.
		if (!refresh) page--;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every later resume reloads page 0 with a cleared adapter.
		if (firstResume) {
			firstResume = false;
		} else { 
			page = 0;
			adapter.clearData();
			getHeadlines(true);
		}
	}
}
