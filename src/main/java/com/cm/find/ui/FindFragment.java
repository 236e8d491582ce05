/*
 * Builds the discovery tab. It inflates the layout, starts two Volley requests (the cover image
 * for the donation entry and the first page of posts with post_type 7), and wires taps to the
 * search, donation, listen, post detail and release screens. getHeadlines rebuilds posts and a new
 * PostsAdapter on every success. It is called from onCreateView, onResume and pull-down refresh.
 * Pulling up loads nothing; it only closes after a delay. Reply handlers return early once
 * getActivity() is null, since the fragment may have been detached when the answer arrives.
 */
package com.cm.find.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Posts;
import com.cm.home.adapter.PostsAdapter;
import com.cm.home.ui.DonationActivity;
import com.cm.home.ui.ListenActivity;
import com.cm.home.ui.PostInfoActivity;
import com.cm.home.ui.ReleasePostsActivity;
import com.cm.selfview.MyListView;
import com.cm.selfview.PullToRefreshViews;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类名称 FindFragment
 * @类别 $FindFragment$
 * @描述 发现
 * 
 */
public class FindFragment extends Fragment implements View.OnClickListener,
		PullToRefreshViews.OnHeaderRefreshListener,
		PullToRefreshViews.OnFooterRefreshListener {
	private MyListView lv_home_listen;
	private LinearLayout ll_book_listen, ll_find_search;
	private PullToRefreshViews mPullToRefreshView;
	/**
	 * Replaced as a whole on each successful getHeadlines. Item clicks index into it by position
	 * with no offset.
	 */
	private List<Posts> posts;
	private Button btn_find_more;
	private ImageView find_lend;
	PostsAdapter adapter;
	private ImageView img_find_release;

	/**
	 * Login id and token copied as strings when the view is built. The request methods read
	 * CommonCache again rather than these fields.
	 */
	String id, token;
	private BaseDialog.OnFinishedListener finishedListener;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dg_friends_fragment, container, false);
		lv_home_listen = (MyListView) view.findViewById(R.id.lv_home_listen);
		ll_book_listen = (LinearLayout) view.findViewById(R.id.ll_book_listen);
		ll_find_search = (LinearLayout) view.findViewById(R.id.ll_find_search);
		mPullToRefreshView = (PullToRefreshViews) view
				.findViewById(R.id.find_pull_refresh_view);
		find_lend = (ImageView) view.findViewById(R.id.find_lend);
		img_find_release = (ImageView) view
				.findViewById(R.id.img_find_release);
		btn_find_more = (Button) view.findViewById(R.id.btn_find_more);
		id = CommonCache.getLoginInfo(getActivity()).id + "";
		token = CommonCache.getLoginInfo(getActivity()).token + "";
		lv_home_listen.setFocusable(false);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Stamps the refresh header with the current local time.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		getpic();
		getHeadlines();
		ll_find_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), FindSearchActivity.class);
				startActivity(it);

			}
		});
		find_lend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), DonationActivity.class);
				startActivity(it);
			}
		});

		btn_find_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),
						ListenActivity.class);
				startActivity(it);

			}
		});

		lv_home_listen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(getActivity(), PostInfoActivity.class);
				// Passes the post id and its view_password to the detail screen as extras.
				it.putExtra("id", posts.get(position).id + "");
				// 密码
				it.putExtra("view_password", posts.get(position).view_password);
				startActivity(it);

			}
		});

		
		ll_book_listen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(getActivity(),
						ListenActivity.class);
				startActivity(it);
			}
		});

		   img_find_release.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                   // Empties the "post" preferences store before the release screen opens, so that
                   // screen finds nothing left over in it.
                   SharedPreferences sp2 = getActivity().getSharedPreferences("post", Context.MODE_PRIVATE);
                   SharedPreferences.Editor editor2 =sp2.edit();
                   editor2.clear();
                   editor2.commit();
					Intent it=new Intent(getActivity(), ReleasePostsActivity.class);
					it.putExtra("list", "0");
					// Passes "7", the same post type getHeadlines lists.
					it.putExtra("id", "7");
					startActivity(it);
				}
			});

		return view;
	}

	
	
	
	/**
	 * Fetches the cover picture URL for the donation entry and loads it into find_lend. The URL
	 * carries only id and token.
	 */
	public void getpic() {
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(getActivity()).id);
		list.add("token" + CommonCache.getLoginInfo(getActivity()).token);
		Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(getActivity());
		String url = "https://api.example/api.php/Donations/getFrontCover?id="
				+ CommonCache.getLoginInfo(getActivity()).id
				+ "&token="
				+ CommonCache.getLoginInfo(getActivity()).token;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("意见征集图", response);
						if (getActivity() == null) return;//已离开本页
						JSONObject ob;
						try {
							ob = new JSONObject(response);
							if (ob.getInt("code") == 1) {
								JSONObject obj = ob.getJSONObject("data");
								String pic_path = obj.getString("pic_path");
								if (pic_path != null) {
									AsynImageLoader asi = AsynImageLoader.getInstance();  
						            // Loads the image through the shared AsynImageLoader instance
						            // straight into the donation entry view.
						            asi.showImgImmediately(pic_path,find_lend);
								}
							} else {
								// Any code other than 1 shows the server's msg. Code 1000 gets no
								// special handling here.
								Toast.makeText(getActivity(),ob.getString("msg"), Toast.LENGTH_SHORT).show();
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
		// add it to the RequestQueue
		mQueue.add(stringRequest);
	}

	
	@Override
	public void onClick(View v) {

	}

	/**
	 * Always requests page 0 of post_type 7, so each call replaces the list instead of extending
	 * it.
	 */
	public void getHeadlines() {
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(getActivity()).id);
		list.add("token" + CommonCache.getLoginInfo(getActivity()).token);
		list.add("post_type" + "7");
		list.add("page" + 0);
		list.add("timestamp" + Sort.UrlTime());
		Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(getActivity());
		String url = "https://api.example/api.php/Find/postsList?id="
				+ CommonCache.getLoginInfo(getActivity()).id + "&token="
				+ CommonCache.getLoginInfo(getActivity()).token
				+ "&post_type=7&page=0";
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("首页听说附近列表列表", response);
						if (getActivity() == null) return;//已离开本页
						JSONObject ob;
						try {
							ob = new JSONObject(response);
							if (ob.getInt("code") == 1) {
								JSONArray array = ob.getJSONArray("data");
								// A fresh list on each success, so a refresh replaces old rows
								// rather than appending to them.
								posts = new ArrayList<Posts>();
								for (int i = 0; i < array.length(); i++) {
									Posts ps = new Posts();
									JSONObject obj = array.getJSONObject(i);
									ps.id = obj.getInt("id");
									ps.post_title = obj.getString("post_title");
									ps.post_images = obj.getString("post_images");
									ps.nickname = obj.getString("nickname");
									ps.ctime = obj.getString("ctime");
									ps.avatar = obj.getString("avatar");
									// The JSON key major_name fills class_name, and below is_hot
									// fills is_recommend, so the adapter sees these values under
									// the entity's field names.
									ps.class_name = obj
											.getString("major_name");
									ps.comments_count = obj
											.getString("comments_count");
									ps.is_top=obj.getString("is_top");
									ps.is_recommend=obj.getString("is_hot");
									posts.add(ps);
								}
								// A new adapter on each success; setting it redraws the list from
								// the top.
								adapter = new PostsAdapter(getActivity());
								adapter.setData(posts);
								lv_home_listen.setAdapter(adapter);
							} else if (ob.getInt("code") == 1000) {
								SharedPreferences sp = getActivity().getSharedPreferences("account",Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(getActivity(),
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								getActivity().finish();
							} else {
								Toast.makeText(getActivity(),ob.getString("msg"), Toast.LENGTH_SHORT).show();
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
		// add it to the RequestQueue
		mQueue.add(stringRequest);
	}
	
	
	@Override
	public void onFooterRefresh(PullToRefreshViews view) {
		
		// Loads no data. After a fixed 2000 ms the footer closes and a "no more data" toast is
		// shown.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				if (getActivity() == null) return;//已离开本页
				Toast.makeText(getActivity(), "暂无更多数据!", Toast.LENGTH_SHORT).show();
			}
		}, 2000);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshViews view) {
		// The header closes on a fixed 3000 ms timer, independent of when or whether this request
		// answers.
		getHeadlines();
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Completes the header before the detach check, so the pull view resets even if
				// the fragment has left its activity.
				mPullToRefreshView.onHeaderRefreshComplete();
				if (getActivity() == null) return;//已离开本页
				Toast.makeText(getActivity(), "刷新完成!", Toast.LENGTH_SHORT).show();
			}
		}, 3000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from a post or the release screen shows the list
		// from page 0 again.
		getHeadlines();
	}


}
