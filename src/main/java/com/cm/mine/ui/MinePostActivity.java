/*
 * Shows the signed-in user's own posts in a pull-to-refresh list with two tabs: type 1 loads
 * post_type 7 through getSchoolPosts into PostsAdapter, and type 2 loads post_type 6 through
 * getSubPosts into FindAdapter. onCreate caches id and token, builds both adapters and the shared
 * posts list, then calls getPostsid, whose response starts the first school-post load. Pull-down
 * resets page to 0 and reloads the current tab, pull-up advances page, and a failed page goes back
 * through pageFailed. Tapping a tab resets page, recolors the tab indicators and reloads; tapping
 * a row opens PostInfoActivity.
 */
package com.cm.mine.ui;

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
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Posts;
import com.cm.find.adapter.FindAdapter;
import com.cm.home.adapter.PostsAdapter;
import com.cm.home.ui.PostInfoActivity;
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

public class MinePostActivity extends DGBaseActivity<Posts> implements View.OnClickListener, OnRefreshListener {

	@ViewInject(click = "onClick", id = R.id.ll_minepost_back)
	private LinearLayout ll_minepost_back;

	@ViewInject(click = "onClick", id = R.id.tv_minepost_school)
	private TextView tv_minepost_school;

	@ViewInject(click = "onClick", id = R.id.tv_minepost_sub)
	private TextView tv_minepost_sub;

	@ViewInject(id = R.id.v_minepost_school)
	private View v_minepost_school;

	@ViewInject(id = R.id.v_minepost_sub)
	private View v_minepost_sub;

	/**
	 * Selected tab: 1 for school posts (post_type 7, PostsAdapter), anything else for the other
	 * tab (post_type 6, FindAdapter); onDownPullRefresh and onLoadingMore branch on it.
	 */
	int type;
	String post_type;

	PostsAdapter adapter;
	FindAdapter findAdapter;
	/**
	 * Zero-based page shared by both tabs; reset to 0 on pull-down and tab change, incremented on
	 * pull-up and decremented again if that page fails.
	 */
	int page = 0;
	@ViewInject(id = R.id.lv_home_minepost)
	private RefreshListView lv_home_minepost;
	/**
	 * One list backs both adapters; each parsed page is appended to it and passed to setData.
	 */
	private List<Posts> posts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.mine_post_activity);
		// id and token are copied here for getPostsid; the post-list requests read CommonCache
		// again instead.
		id=CommonCache.getLoginInfo(MinePostActivity.this).id+"";
		token=CommonCache.getLoginInfo(MinePostActivity.this).token;
		adapter = new PostsAdapter(this);
		findAdapter = new FindAdapter(this);
		posts=new ArrayList<Posts>();
		lv_home_minepost.setOnRefreshListener(MinePostActivity.this);
		getPostsid();
		// Starts on the school-post tab, which is the list that getPostsid's response loads.
		type = 1;
		lv_home_minepost.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MinePostActivity.this, PostInfoActivity.class);
				// position-1 skips the list's header row, so the first post, at position 1, maps
				// to posts.get(0); view_password is passed on with the id.
				intent.putExtra("id", posts.get(position-1).id + "");
				intent.putExtra("view_password", posts.get(position-1).view_password);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onDownPullRefresh() {
		page = 0;
		if(type==1){
			// Only the active tab's adapter is cleared before page 0 is fetched with refresh true,
			// which reattaches that adapter and hides the header.
			adapter.clearData();
			getSchoolPosts(true);
		}else{
			findAdapter.clearData();
			getSubPosts(true);
		}
	}
	@Override
	public void onLoadingMore() {
		// page moves forward before the request; if it fails, pageFailed(false) steps it back, so
		// going from page 2 to 3 and failing leaves page 2, and the next pull-up retries 3.
		page++;
		if(type==1){
			getSchoolPosts(false);
		}else{
			getSubPosts(false);
		}
		
	}
	String sub_posts_id, school_posts_id, class_posts_id;

	private void getPostsid() {
		List<String> list = new ArrayList<>();
		list.add("id" + id);
		list.add("token" + token);
		list.add("timestamp" + Sort.UrlTime());
		String md5str = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(MinePostActivity.this);
		String url = "https://api.school.example/api.php/Index/getPostsType?timestamp=" + Sort.UrlTime() + "&sign="
				+ md5str + "&id=" + id + "&token=" + token;
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("TAG", response);
				try {
					JSONObject object = new JSONObject(response);

					// Code 1000 clears the "account" preferences, opens LoginActivity and closes
					// this screen, so no post list is requested.
					if (object.getInt("code") == 1000) {
						// Clear the stored account and go back to the login screen
						SharedPreferences sp = getSharedPreferences("account", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						Intent intent = new Intent(MinePostActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						JSONArray array = object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							array.getJSONObject(i);
							sub_posts_id = "6";
							school_posts_id = "4";
							class_posts_id = "5";
						}
						// Any code other than 1000 reaches here, so the school-post load starts
						// once the type request answers, unless data is missing or not an array,
						// which throws and skips it.
						getSchoolPosts(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure here only logs, so no post list is requested and the list stays empty
				// with no message.
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}

	String id, token;

	/** 这一页没有取到：收起刷新的头尾，加载更多时页数退回 */
	private void pageFailed(boolean refresh) {
		lv_home_minepost.hideHeaderView();
		lv_home_minepost.hideFooterView();
		if (!refresh) page--;
	}

	public void getSchoolPosts(Boolean refresh) {
		List<String> list = new ArrayList<>();
		list.add("id" + CommonCache.getLoginInfo(MinePostActivity.this).id);
		list.add("token" + CommonCache.getLoginInfo(MinePostActivity.this).token);
		// post_type is fixed at 7 in both the signed list and the URL; page is read when the
		// request is built, so a later change does not affect this call.
		list.add("post_type" + "7");
		list.add("page" + page);
		list.add("timestamp" + Sort.UrlTime());
		String md5str = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(MinePostActivity.this);
		String url = "https://api.school.example/api.php/Mine/getMyPostsList?timestamp=" + Sort.UrlTime() + "&sign="
				+ md5str + "&id=" + CommonCache.getLoginInfo(MinePostActivity.this).id + "&token="
				+ CommonCache.getLoginInfo(MinePostActivity.this).token + "&post_type=" + "7" + "&page=" + page;
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("我的校友帖", response);
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("code") == 1) {

						// Parsing goes ahead unless this is a pull-up that got "暂无数据": on a
						// refresh the data array is still read and the adapter attached, while on
						// a pull-up the footer is hidden and "暂无更多数据" is shown.
						if ((json.getString("msg").equals("暂无数据") && refresh) || !json.getString("msg").equals("暂无数据")) {
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								Posts post = new Posts();
								JSONObject json2 = array.getJSONObject(i);
								post.id = json2.getInt("id");
								post.post_title = json2.getString("post_title");
								post.post_images = json2.getString("post_images");
								post.nickname = json2.getString("nickname");
								post.avatar = json2.getString("avatar");
								post.ctime = json2.getString("ctime");
								post.class_name = json2.getString("major_name");
								post.comments_count = json2.getString("comments_count");
								posts.add(post);
							}
							adapter.setData(posts);
							// A refresh attaches the adapter again and closes the header; a
							// pull-up only notifies the existing adapter and closes the footer.
							if (refresh == true) {
								lv_home_minepost.setAdapter(adapter);
								lv_home_minepost.hideHeaderView();
							} else {
								adapter.notifyDataSetChanged();
								lv_home_minepost.hideFooterView();
							}
						}else{
							lv_home_minepost.hideFooterView();
							Toast.makeText(MinePostActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MinePostActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pageFailed(refresh);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				pageFailed(refresh);
			}
		});
		mQueue.add(stringRequest);
	}

	public void getSubPosts(Boolean refresh) {
		List<String> list = new ArrayList<>();
		list.add("id" + CommonCache.getLoginInfo(MinePostActivity.this).id);
		list.add("token" + CommonCache.getLoginInfo(MinePostActivity.this).token);
		list.add("post_type" + "6");
		list.add("page" + page);
		list.add("timestamp" + Sort.UrlTime());
		String md5str = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(MinePostActivity.this);
		String url = "https://api.school.example/api.php/Mine/getMyPostsList?timestamp=" + Sort.UrlTime() + "&sign="
				+ md5str + "&id=" + CommonCache.getLoginInfo(MinePostActivity.this).id + "&token="
				+ CommonCache.getLoginInfo(MinePostActivity.this).token + "&post_type=" + "6" + "&page=" + page;
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("我的置换帖子", response);
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("code") == 1) {

						// Unlike getSchoolPosts, an empty refresh here shows the server's msg and
						// hides the header without calling setData or setAdapter.
						if ((json.getString("msg").equals("暂无数据") && !refresh)) {
							lv_home_minepost.hideFooterView();
							Toast.makeText(MinePostActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
						}else if(json.getString("msg").equals("暂无数据")){
							lv_home_minepost.hideHeaderView();
							Toast.makeText(MinePostActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						}else {
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								Posts post = new Posts();
								JSONObject json2 = array.getJSONObject(i);
								post.id = json2.getInt("id");
								post.post_title = json2.getString("post_title");
								post.post_images = json2.getString("post_images");
								post.nickname = json2.getString("nickname");
								post.avatar = json2.getString("avatar");
								post.ctime = json2.getString("ctime");
								post.class_name = json2.getString("major_name");
								post.comments_count = json2.getString("comments_count");
								posts.add(post);
							}
							// FindAdapter receives the same shared posts list that PostsAdapter
							// uses.
							findAdapter.setData(posts);
							if (refresh == true) {
								lv_home_minepost.setAdapter(findAdapter);
								lv_home_minepost.hideHeaderView();
							} else {
								findAdapter.notifyDataSetChanged();
								lv_home_minepost.hideFooterView();
							}
						}
					} else {
						Toast.makeText(MinePostActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					pageFailed(refresh);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);
				pageFailed(refresh);
			}
		});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_minepost_back:
			finish();
			break;
		// Both tab cases clear both adapters and refetch page 0 with refresh true, so the chosen
		// tab's adapter is reattached to the list view; the selected tab gets color c_1588d9 and a
		// visible indicator view, and the other gets gray_activity_time and a hidden one.
		case R.id.tv_minepost_school:
			type = 1;
			page = 0;
			v_minepost_school.setVisibility(View.VISIBLE);
			tv_minepost_school.setTextColor(getResources().getColor(R.color.c_1588d9));
			tv_minepost_sub.setTextColor(getResources().getColor(R.color.gray_activity_time));
			v_minepost_sub.setVisibility(View.GONE);
			findAdapter.clearData();
			adapter.clearData();
			getSchoolPosts(true);
			break;
		case R.id.tv_minepost_sub:
			type = 2;
			page = 0;
			v_minepost_school.setVisibility(View.GONE);
			tv_minepost_school.setTextColor(getResources().getColor(R.color.gray_activity_time));
			tv_minepost_sub.setTextColor(getResources().getColor(R.color.c_1588d9));
			v_minepost_sub.setVisibility(View.VISIBLE);
			findAdapter.clearData();
			adapter.clearData();
			getSubPosts(true);
			break;
		default:
			break;
		}
	}

}
