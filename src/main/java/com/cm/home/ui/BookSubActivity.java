/*
 * Shows a paged, pull-to-refresh list of posts fetched from the server. onCreate wires the list,
 * then getTypeid asks for the post types, and the first page is loaded only from inside that
 * reply's success branch. Pull-down resets page to 0 and calls getHeadlines(true), which rebinds
 * the adapter and hides the header; load-more increments page and calls getHeadlines(false), which
 * notifies the adapter and hides the footer. Every load appends to the shared posts list, and any
 * reply with code 1000 wipes the saved account and sends the user to LoginActivity.
 */
package com.cm.home.ui;

import android.app.Activity;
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
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.main.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSubActivity extends DGBaseActivity<Account> implements View.OnClickListener, AdapterView.OnItemClickListener ,OnRefreshListener{

	@ViewInject(id = R.id.lv_booksub_book)
	private RefreshListView lv_booksub_book;
	
	@ViewInject(id = R.id.img_boksub_release,click="onClick")
	private ImageView img_boksub_release;
	/**
	 * Receives the whole posts list on every successful load through setData, not just the new
	 * page.
	 */
	FindAdapter adapter;
	
	/**
	 * Accumulates the parsed posts across pages; item clicks index into it, so it must stay in
	 * step with the rows the adapter shows.
	 */
	List<Posts> posts;
	
	private String post_type;
	
	@ViewInject(id=R.id.ll_home_boolsub_info_back,click="onClick")
	private LinearLayout ll_home_boolsub_info_back;
	
	@ViewInject(id=R.id.ll_boksub_search,click="onClick")
	private LinearLayout ll_boksub_search;
	
	/**
	 * Zero-based page index sent to the server and included in the signature; pull-down resets it
	 * to 0, and each load-more raises it before the request, so the first load-more asks for page
	 * 1.
	 */
	int page = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the base activity's titleRl, since this layout has its own header row with back
		// and search.
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_boksub_activity);

		adapter = new FindAdapter(BookSubActivity.this);
		posts = new ArrayList<Posts>();
		lv_booksub_book.setOnRefreshListener(this);
		// Starts the request chain; the list stays empty until the type request succeeds and calls
		// getHeadlines(true).
		getTypeid();
		lv_booksub_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第一项是下拉刷新的头布局，所以下标减一
				Intent it = new Intent(BookSubActivity.this, PostInfoActivity.class);
				// The id is sent as a string, so post id 42 reaches PostInfoActivity as the "id"
				// extra "42".
				it.putExtra("id", posts.get(position-1).id+"");
				startActivity(it);
			}
		});
	}
	

	@Override
	public void onDownPullRefresh() {
		// 下拉刷新的时候调用
		page = 0;
		// Empties the adapter before page 0 is requested again.
		adapter.clearData();
		getHeadlines(true);
	}

	@Override
	public void onLoadingMore() {
		// 加载更多的时候调用
		page++;
		// Passing false makes the reply path notify the existing adapter instead of replacing it.
		getHeadlines(false);
	}
	
	//获取帖子类型的接口
		private void getTypeid()
		{
			// Each signed entry is the key glued to its value with no separator, so user id 12
			// becomes "id12"; the query string must carry the same values so the server can check
			// the sign.
			List<String> list = new ArrayList<String>();
			list.add("id"+CommonCache.getLoginInfo(this).id);
			list.add("token"+CommonCache.getLoginInfo(this).token);
			list.add("timestamp"+Sort.UrlTime());
			String sign = Sort.GetSign(list);
			RequestQueue mQueue = RequestManager.getQueue(this);
			StringRequest stringRequest = new StringRequest("https://api.campus.example/api.php/Index/getPostsType?timestamp="+Sort.UrlTime()+"&sign="+sign+
					"&id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token,
			        new Response.Listener<String>() {
			            @Override
			            public void onResponse(String response) {
			            	Log.d("TAG", response);
			            	try {
								JSONObject object = new JSONObject(response);
								// Every code other than 1000 is treated as success here, and the
								// "data" array is read.
								if(object.getInt("code")!=1000)
								{
									JSONArray array = object.getJSONArray("data"); 
									for(int i=0;i<array.length();i++){
										JSONObject obj = array.getJSONObject(i); 
										// If several entries match, the last one wins; if none
										// match, post_type keeps its earlier value, which is null
										// on the first run.
										if(obj.getString("type_name").equals("图书置换")){
											post_type = obj.getString("id");
										}	
									}
									//获取到后去获取信息
									getHeadlines(true);
								}else {
									//失效重新登陆
									SharedPreferences.Editor editor =  BookSubActivity.this.getSharedPreferences("account", Activity.MODE_PRIVATE).edit();
									// Wiping the "account" preferences before opening the login
									// screen drops the stored login; commit writes it
									// synchronously.
									editor.clear();
									editor.commit();
									Intent it = new Intent(BookSubActivity.this, LoginActivity.class);
									it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									// setFlags replaces all flags, so the SINGLE_TOP flag added on
									// the line above is no longer set once this runs.
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(it);
									BookSubActivity.this.finish();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
			            }
			        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		                // A failed type request is only logged, so no list load follows.
		                Log.e("TAG", error.getMessage(), error);
		            }
			        });

			mQueue.add(stringRequest);
		}

	/**
	 * f is true for the first load and for pull-down, and false for load-more. The request sends
	 * post_type 6 together with the current page.
	 */
	public void getHeadlines(final Boolean f) {
		List<String> list = new ArrayList<String>();
		list.add("id"+CommonCache.getLoginInfo(this).id);
		list.add("token"+CommonCache.getLoginInfo(this).token);
		list.add("post_type"+6);
		list.add("page"+page);
		list.add("timestamp"+Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);

		String url = "https://api.campus.example/api.php/Find/bookPostsList?timestamp="+Sort.UrlTime()+"&sign="+sign+
				"&id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&post_type="+6+
				"&page="+page;
		StringRequest stringRequest = new StringRequest(url,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	Log.d("TAG", response);
		            	try {
							JSONObject ob = new JSONObject(response);
							// Three outcomes: code 1000 forces re-login, code 1 carries data, and
							// any other code shows the server's msg.
							if(ob.getInt("code")==1000){
								//失效重新登陆
								SharedPreferences.Editor editor =  BookSubActivity.this.getSharedPreferences("account", Activity.MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(BookSubActivity.this, LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								BookSubActivity.this.finish();
							}else if(ob.getInt("code")==1){
								
								// 当没有数据，但是是下拉刷新的时候，返回暂无数据，继续往下执行
								if(!ob.getString("msg").equals("暂无数据")||f)
								{
									JSONArray array = ob.getJSONArray("data"); 
									for(int i=0;i<array.length();i++){
										JSONObject obj = array.getJSONObject(i);
										Posts ps = new Posts();
										// The getters throw JSONException on a missing key; the
										// catch below then ends the loop, posts already added stay
										// in the list, and the adapter is not updated for this
										// reply.
										ps.id = obj.getInt("id");
										ps.post_title = obj.getString("post_title");
										ps.post_contents = obj.getString("post_contents");
										ps.post_images = obj.getString("post_images");
										ps.comments_count = obj.getString("comments_count");
										ps.cuid = obj.getString("cuid");
										ps.ctime = obj.getString("ctime");
										// The server's major_name field is stored in the post's
										// class_name.
										ps.class_name = obj.getString("major_name");
										ps.nickname = obj.getString("nickname");
										ps.avatar = obj.getString("avatar");
										posts.add(ps);
									}

									// 设置数据源
									adapter.setData(posts);

									// 是下拉刷新直接设置，不是则为上拉加载，则需要进行告知适配器更新数据
									if (f) {
										// Setting the adapter again on a refresh rebuilds the list
										// from the full posts list.
										lv_booksub_book.setAdapter(adapter);
										// 隐藏头布局
										lv_booksub_book.hideHeaderView();
									} else {
										adapter.notifyDataSetChanged();
										// 隐藏刷新布局
										lv_booksub_book.hideFooterView();
									}
								}else{
									// Reached only on load-more when the server reports no data.
									lv_booksub_book.hideFooterView();
									// 当为上拉加载的时候，没有数据的时候，弹出提示框
									Toast.makeText(BookSubActivity.this, "暂无更多数据", Toast.LENGTH_SHORT).show();
								}
								

								
							}else {
								// The server's msg is shown as is.
								Toast.makeText(BookSubActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        }, new Response.ErrorListener() {
	            // Failures of the list request are ignored, so neither the header nor the footer
	            // view is hidden here.
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            }
		        });

		mQueue.add(stringRequest);
	}

	/**
	 * Left empty; row clicks go to the anonymous listener set in onCreate.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public void onClick(View v) {
		// These ids reach this method through the click="onClick" bindings on the injected fields.
		switch (v.getId()) {
		case R.id.ll_home_boolsub_info_back:
			// Back opens MainActivity explicitly and closes this screen.
			Intent its = new Intent(this,MainActivity.class);
			startActivity(its);
			finish();
			
			break;

		case R.id.ll_boksub_search:
			Intent intt = new Intent(this,BookSubSearchActivity.class);
			startActivity(intt);
			break;

		case R.id.img_boksub_release:
			//清除存储的草稿数据
			SharedPreferences.Editor editor = getSharedPreferences("post", Activity.MODE_PRIVATE).edit();
			// commit writes the cleared "post" preferences synchronously, before the release
			// screen starts.
			editor.clear();
			editor.commit();
			Intent it = new Intent(BookSubActivity.this, ReleasePostsActivity.class);
			// All extras are strings: "6" as the id, "0" as list, and the type name.
			it.putExtra("id", "6"+"");
			it.putExtra("list", "0"+"");
			it.putExtra("name", "图书置换");
			startActivity(it);
			break;
		default:
			break;
		}
		
	}
}
