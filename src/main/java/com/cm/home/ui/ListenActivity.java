/*
 * Shows a paged, pull-to-refresh list of posts from the postsList endpoint, with two tabs that
 * switch the post_type filter between "7" and "5". Every load goes through getHeadlines. onCreate,
 * both tab clicks and onDownPullRefresh reset page to 0 and pass true. onLoadingMore advances page
 * and passes false. The response callback turns each data entry into a Posts object and appends it
 * to the shared posts list, which is both handed to the adapter and indexed by item clicks.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.Posts;
import com.cm.home.adapter.PostsAdapter;
import com.cm.selfview.OnRefreshListener;
import com.cm.selfview.RefreshListView;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that the RefreshListView, registered in onCreate, calls back
 * into onDownPullRefresh and onLoadingMore.
 */
public class ListenActivity extends DGBaseActivity<Account> implements View.OnClickListener, OnRefreshListener{

	/**
	 * The click attribute routes taps on these views to onClick, which dispatches on the view id.
	 */
	@ViewInject(click = "onClick", id = R.id.ll_home_liston_back)
	private LinearLayout ll_home_liston_back; 
	@ViewInject(click = "onClick", id = R.id.tv_home_listen_school)
	private TextView tv_home_listen_school; 
	@ViewInject(click = "onClick", id = R.id.tv_home_listen_class)
	private TextView tv_home_listen_class; 
	@ViewInject(id = R.id.v_liston_school)
	private View v_liston_school;
	@ViewInject(id = R.id.v_liston_class)
	private View v_liston_class;
	@ViewInject(id = R.id.lv_home_listen)
	private RefreshListView lv_home_listen;	@SuppressWarnings("unused")
	private BaseDialog.OnFinishedListener finishedListener;
	String id,token;
	PostsAdapter adapter;
	/**
	 * Grows with every parsed page and is passed whole to adapter.setData.
	 */
	private List<Posts> posts;//首页摘要类集合
	/**
	 * Zero-based page number sent as the page query parameter.
	 */
	int page = 0;
	/**
	 * Starts at "7", the same value the school tab sets when tapped.
	 */
	String post_type = "7";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_listen_activity);
		// Concatenation turns the numeric login id into a String.
		id = "" + CommonCache.getLoginInfo(this).id;
		token = CommonCache.getLoginInfo(this).token;
		// Created before the first request so the response handler can fill it; it is attached to
		// the list view only when a refresh response arrives.
		adapter=new PostsAdapter(this);
		lv_home_listen.setOnRefreshListener(this);
		posts=new ArrayList<Posts>();
		// The first load counts as a refresh, so a successful response attaches the adapter and
		// closes the header.
		getHeadlines(true);
		lv_home_listen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(ListenActivity.this,
						PostInfoActivity.class);
				// Positions are shifted by one, so a tap at position 1 opens posts.get(0); the
				// post id and its view_password travel to PostInfoActivity as extras.
				it.putExtra("id", "" + posts.get(position-1).id);
				it.putExtra("view_password", posts.get(position-1).view_password);
				startActivity(it);				
			}
		});
	}
	
	@Override
	public void onDownPullRefresh() {
		// Restarts from page 0 and empties the adapter's rows before requesting again.
		page = 0;
		adapter.clearData();
		getHeadlines(true);
	}

	@Override
	public void onLoadingMore() {
		// The page is advanced before the request, so the first load-more asks for page 1.
		page++;
		getHeadlines(false);

	}
	
	/**
	 * isRefresh decides how an empty result is treated and whether the adapter is re-attached or
	 * only notified.
	 */
	public void getHeadlines(final Boolean isRefresh){
		// Each entry is a parameter name joined to its value, e.g. "page0" for the first page, and
		// the list is passed to Sort.GetSign.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("post_type" + post_type);
		list.add("page" + page);
		list.add("timestamp" +Sort.UrlTime());
		Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		// For example, the class tab's second page makes the query end with "&post_type=5&page=1".
		String url = "https://edu-api.example/api.php/Find/postsList?id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(this).token
				+ "&post_type=" + post_type + "&page=" + page;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("听说附近列表", response);
						try {
							JSONObject ob = new JSONObject(response);
							// Code 1000 wipes the whole "account" preferences file, opens
							// LoginActivity and finishes this screen.
							if (ob.getInt("code") == 1000) {
								SharedPreferences spf = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = spf.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(ListenActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (ob.getInt("code") == 1) {
								// The "暂无数据" message ends paging only during load-more, where it
								// closes the footer and toasts; on a refresh it falls through to
								// the data branch.
								if (ob.getString("msg").equals("暂无数据") && !isRefresh) {
									lv_home_listen.hideFooterView();
									Toast.makeText(ListenActivity.this,
											"暂无更多数据", Toast.LENGTH_SHORT).show();
								} else {
									JSONArray array = ob.getJSONArray("data");
									// Every key is read with getInt or getString, so an entry that
									// lacks a key throws and stops the loop; entries already added
									// stay in posts.
									for (int i = 0; i < array.length(); i++) {
										Posts ps = new Posts();
										JSONObject obj = array
												.getJSONObject(i);
										ps.id = obj.getInt("id");
										ps.post_title = obj
												.getString("post_title");
										ps.post_images = obj
												.getString("post_images");
										ps.nickname = obj
												.getString("nickname");
										ps.ctime = obj.getString("ctime");
										ps.avatar = obj.getString("avatar");
										// class_name is filled from major_name, and is_recommend
										// from is_hot.
										ps.class_name = obj
												.getString("major_name");
										ps.comments_count = obj
												.getString("comments_count");
										ps.is_top = obj.getString("is_top");
										ps.is_recommend = obj.getString("is_hot");									
										posts.add(ps);

									}
									adapter.setData(posts);
									// A refresh re-attaches the adapter and closes the pull
									// header; load-more only notifies the adapter and closes the
									// footer.
									if (isRefresh) {
										lv_home_listen.setAdapter(adapter);
										lv_home_listen.hideHeaderView();
									} else {
										adapter.notifyDataSetChanged();
										lv_home_listen.hideFooterView();
									}

								}
							} else {
								// Any other code shows the server's msg as a toast.
								Toast.makeText(ListenActivity.this,
										ob.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {

							// A parse failure skips the hide calls, so the header or footer stays
							// open.
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// Network failures are only logged, and the header or footer is left as it
						// is.
						Log.e("TAG", error.getMessage(), error);

					}

				});
		mQueue.add(stringRequest);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_liston_back:
			finish();
			break;
         case R.id.tv_home_listen_school:
        	 // Selecting the school tab shows its underline, highlights its label and greys the
        	 // other tab, then reloads from page 0 with post_type "7".
        	 v_liston_school.setVisibility(View.VISIBLE);
        	 tv_home_listen_school.setTextColor(getResources().getColor(R.color.c_1588d9));
        	 tv_home_listen_class.setTextColor(getResources().getColor(R.color.gray_activity_time));
        	 v_liston_class.setVisibility(View.GONE);
        	 post_type = "7";
        	 adapter.clearData();
        	 page = 0;
        	 getHeadlines(true);
			break;
         case R.id.tv_home_listen_class:
        	 // Mirrors the school tab, but selects the class tab and sets post_type to "5".
        	 v_liston_school.setVisibility(View.GONE);
        	 tv_home_listen_school.setTextColor(getResources().getColor(R.color.gray_activity_time));
        	 tv_home_listen_class.setTextColor(getResources().getColor(R.color.c_1588d9));
        	 v_liston_class.setVisibility(View.VISIBLE);
        	 post_type = "5";
        	 adapter.clearData();
        	 page = 0;
        	 getHeadlines(true);
			break;
		default:
			break;
		}
	}


	

}
