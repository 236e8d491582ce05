/*
 * Shows posts matching a keyword and lets the user search again from the same screen. onCreate
 * takes the keyword from the "keywords" extra, puts it in the edit box and calls getHeadlines,
 * which sends a Volley GET with the URL-encoded keyword and fills posts and the adapter, or shows
 * the no-result text when the server says there is no data. Pressing search puts the text in front
 * of the saved history through CommonCache, clears the current list and calls getHeadlines again.
 * Tapping a post opens PostInfoActivity directly when it has no view password, or shows
 * PassWardDialog with that password otherwise.
 */
package com.cm.find.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.dialog.PassWardDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.Posts;
import com.cm.home.adapter.PostsAdapter;
import com.cm.home.ui.PostInfoActivity;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区搜索结果界面
 */
public class FindSearchResultActivity extends DGBaseActivity<Account> implements View.OnClickListener{
	/**搜索编辑框*/
	@ViewInject(id=R.id.et_find_search_result)
	private EditText et_find_search_result;
	/**返回*/
	@ViewInject(id=R.id.ll_find_search_back_result,click="onClick")
	private LinearLayout ll_find_search_back_result;
	/**搜索*/
	@ViewInject(id=R.id.ll_find_search_result,click="onClick")
	private LinearLayout ll_find_search_result;
	/**帖子列表*/
	@ViewInject(id=R.id.lv_find_search_result)
	private ListView lv_find_search_result;
	/**
	 * Null until the first successful response with data; replaced by a new list on each such
	 * response.
	 */
	List<Posts> posts;
	PostsAdapter adapter;
	/** 分页 */
	private String page = "0";
	String keyword;
	/**帖子类型*/
	private String post_type;
    /**
     * Shown instead of the list when the server answers code 1 with msg "暂无数据".
     */
    @ViewInject(id=R.id.find_search_no_search)
    private TextView find_search_no_search;
    /** 查看帖子监听 */
	private BaseDialog.OnFinishedListener finishedListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base title bar is hidden because this layout has its own back and search controls.
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.find_search_result_activity);
		adapter=new PostsAdapter(this);
		keyword=getIntent().getStringExtra("keywords");
		et_find_search_result.setText(keyword);
		// getHeadlines declares UnsupportedEncodingException because of URLEncoder.encode; with
		// "utf-8" the catch only logs.
		try {
			getHeadlines(keyword);
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
		lv_find_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// An empty or null view_password means the post is open, so it is shown directly
				// with that empty value passed along.
				if (posts.get(position).view_password == null
						|| posts.get(position).view_password == ""
						|| posts.get(position).view_password.equals("")) {
					Intent it = new Intent(
							FindSearchResultActivity.this, PostInfoActivity.class);
					it.putExtra("id", posts.get(position).id+"");
					it.putExtra("view_password",
							posts.get(position).view_password);
					startActivity(it);

				} else {
					// A protected post goes through PassWardDialog, which receives the expected
					// password, the post id and finishedListener.
					PassWardDialog dialog = new PassWardDialog(
							FindSearchResultActivity.this, posts.get(position).view_password,
							posts.get(position).id+"",finishedListener);
					dialog.show();
				}

			
			}
		});
	}
	
	/**
	 * 获取搜索帖子列表
	 */
	public void getHeadlines(String word) throws UnsupportedEncodingException{
		
		// Each entry joins key and value with no separator, e.g. page "0" gives "page0", and the
		// list is passed to Sort.GetSign.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("keyword" + word);
		list.add("page" + page);
		list.add("timestamp" + Sort.UrlTime());
		Sort.GetSign(list);
		
		RequestQueue mQueue = RequestManager
				.getQueue(FindSearchResultActivity.this);
		// The keyword is URL-encoded so spaces and non-ASCII text survive in the query, e.g. "a b"
		// becomes "a+b".
		String url = "https://api.example/api.php/Find/postsList?id="+CommonCache.getLoginInfo(this).id+"&token="+CommonCache.getLoginInfo(this).token+"&page="+page+"&keyword="+URLEncoder.encode(word, "utf-8")+"&post_type=7";
		
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("社区搜索列表", response);
						try {
							JSONObject ob = new JSONObject(response);
							// Code 1000 ends the session: account preferences are cleared and the
							// login screen replaces this one.
							if (ob.getInt("code") == 1000) {
								SharedPreferences.Editor editor = getSharedPreferences("account",
										Context.MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(FindSearchResultActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivity(it);
								finish();
							} else if (ob.getInt("code") == 1) {
								// Code 1 with msg "暂无数据" means no matches, so only the no-result
								// text is shown; any other msg means "data" holds the posts.
								if(!ob.getString("msg").equals("暂无数据")){
									find_search_no_search.setVisibility(View.GONE);
									lv_find_search_result.setVisibility(View.VISIBLE);
									JSONArray array = ob.getJSONArray("data");
									 // A fresh list per response, so results from an earlier
									 // search are not mixed in.
									 posts = new ArrayList<Posts>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										Posts ps = new Posts();
										ps.id = obj.getInt("id");
										ps.post_title = obj.getString("post_title");
										ps.post_images = obj.getString("post_images");
										ps.nickname = obj.getString("nickname");
										ps.ctime = obj.getString("ctime");
										ps.avatar = obj.getString("avatar");
										// The server's major_name is kept in class_name for the
										// adapter.
										ps.class_name = obj.getString("major_name");
										ps.comments_count = obj.getString("comments_count");
										// view_password decides in the item click listener whether
										// the password dialog is needed.
										ps.view_password = obj.getString("view_password");
										posts.add(ps);
									}
									lv_find_search_result.setAdapter(adapter);
									adapter.setData(posts);
									
								}else{
									find_search_no_search.setVisibility(View.VISIBLE);
									lv_find_search_result.setVisibility(View.GONE);
								}
								
							
								
							}else{
								// Any other code shows the server's msg as a toast.
								Toast.makeText(FindSearchResultActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Network errors are ignored; the list keeps what it showed before.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_find_search_back_result:
			finish();
			break;
		case R.id.ll_find_search_result:
			// An empty box shows a prompt and no request is sent.
			if(et_find_search_result.getText().toString()==null||et_find_search_result.getText().toString()==""||et_find_search_result.getText().toString().equals("")){
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			}else{
				String hist=CommonCache.getFindSearch(this);
				// The new text goes in front of the saved history, e.g. "math" with history "exam"
				// is saved as "math,exam".
				CommonCache.saveFindSearch(this, et_find_search_result.getText().toString()+","+hist);
				// posts is still null if no search has returned data yet, hence the check before
				// clearing.
				if (posts != null) {
					posts.clear();
				}
				// Clears the shown rows before the new request so old results are gone while
				// waiting.
				adapter.clearData();
				try {
					getHeadlines(et_find_search_result.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			break;

		default:
			break;
		}
	}
}
