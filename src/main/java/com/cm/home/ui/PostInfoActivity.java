/*
 * Shows one post's detail page (author, avatar, major, title, body, time, comment count, images
 * and comments) and lets the user reply to the post or to one of its comments. onCreate reads the
 * post id from the launching intent and calls getPostsInfo, which sends a signed Volley request.
 * Code 1000 in the response clears the saved account and opens the login screen. Code 1 fills the
 * views, listc and picList. Tapping a comment stores it as the reply target in parent_id and
 * parent_user_id; the reply button calls RePlay, and on success the handler reloads the post and
 * resets the target to the post itself.
 */
package com.cm.home.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.account.biz.AccountBiz;
import com.cm.common.constants.DateUtils;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Comment;
import com.cm.entity.Posts;
import com.cm.find.adapter.CommentAdapter;
import com.cm.find.adapter.PostsPicAdapter;
import com.cm.find.view.ListViewForScrollView;
import com.cm.selfview.CircleImageView;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostInfoActivity extends DGBaseActivity<Posts> implements
		android.view.View.OnClickListener {
	/**
	 * Taken from the intent extra "id" and sent by both requests; it is null if the caller did not
	 * supply that extra.
	 */
	String post_id;
	@ViewInject(id = R.id.tv_find_info_name)
	private TextView tv_find_info_name;
	@ViewInject(id = R.id.tv_find_info_class_name)
	private TextView tv_find_info_class_name;
	@ViewInject(id = R.id.tv_find_info_time)
	private TextView tv_find_info_time;
	@ViewInject(id = R.id.tv_find_info_count)
	private TextView tv_find_info_count;
	@ViewInject(id = R.id.tv_find_info_title)
	private TextView tv_find_info_title;
	@ViewInject(id = R.id.img_find_info_photo)
	private CircleImageView img_find_info_photo;
	@ViewInject(click = "onClick", id = R.id.ll_find_info_back)
	private LinearLayout ll_find_info_back;
	@ViewInject(click = "onClick", id = R.id.tv_info_replay)
	private TextView tv_info_replay;
	@ViewInject(id = R.id.tv_find_info_content)
	private TextView tv_find_info_content;
	@ViewInject(id = R.id.scrollview)
	private ScrollView scrollview;
	@ViewInject(id = R.id.lv_find_info_pic)
	private ListViewForScrollView lv_find_info_pic;
	@ViewInject(id = R.id.lv_find_info_comment)
	private ListViewForScrollView lv_find_info_comment;
	@ViewInject(id = R.id.et_info_replay_content)
	private EditText et_info_replay_content;

	PostsPicAdapter adapter;
	CommentAdapter adaptercom;
	/**
	 * "0" with an empty parent_user_id means the next reply goes to the post; a tapped comment
	 * replaces both until a successful reply resets them.
	 */
	String parent_id = "0";
	String parent_user_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.find_info_activity);
		// Starts the page at the top, since the two list views sit inside this scroll view.
		scrollview.smoothScrollTo(0, 0);
		post_id = getIntent().getStringExtra("id");
		getPostsInfo();
		// Volley delivers the response later on the main thread, after onCreate returns, so both
		// adapters exist before the response listener uses them.
		adapter = new PostsPicAdapter(this);
		adaptercom = new CommentAdapter(this);
		
		// Makes the tapped comment the reply target: it focuses the input, shows the keyboard and
		// sets the hint to "回复" followed by that comment's user_name.
		lv_find_info_comment.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		        et_info_replay_content.setFocusable(true);
		          et_info_replay_content.setFocusableInTouchMode(true);
		          et_info_replay_content.requestFocus();
		          InputMethodManager inputManager = (InputMethodManager) et_info_replay_content
		                  .getContext()
		                  .getSystemService(Context.INPUT_METHOD_SERVICE);
		          inputManager.showSoftInput(et_info_replay_content, 0);	
		          SpannableString s = new SpannableString("回复"+listc.get(position).user_name);
		          et_info_replay_content.setHint(s);//设置提示信息
		          // The comment id is an int, so concatenating it with "" turns it into the string
		          // the request map needs.
		          parent_id=listc.get(position).id+"";
		          parent_user_id=listc.get(position).user_id;
			}
		});
	}

	/**
	 * Each sign entry is the key joined directly to its value, so a post id of 42 gives
	 * "post_id42"; the URL carries the same keys as plain query parameters next to the sign.
	 */
	public void getPostsInfo() {
		List<String> list = new ArrayList<String>();
		list.add("id" +CommonCache.getLoginInfo(this).id);
		list.add("token" +CommonCache.getLoginInfo(this).token);
		list.add("post_id" + post_id);
		list.add("timestamp" + Sort.UrlTime());

		String sign = Sort.GetSign(list);
		RequestQueue mQueue = null;
		// Gets the request queue from RequestManager rather than creating one here.
		mQueue = RequestManager.getQueue(this);
		// 1请求路径
		String url = "https://api.example/api.php/Find/postsInfo?timestamp="
				+ Sort.UrlTime() + "&sign=" + sign + "&id=" +CommonCache.getLoginInfo(this).id
				+ "&token=" +CommonCache.getLoginInfo(this).token + "&post_id="
				+ post_id;
												
		// This three-argument StringRequest constructor issues a GET.
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("帖子详情", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code=obj.getInt("code");
							// Code 1000 is checked first: it clears the "account" preferences,
							// then opens LoginActivity and finishes this page.
							if (obj.getInt("code") == 1000) {
								SharedPreferences sharedPreferences = getSharedPreferences(
										"account", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences
										.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(PostInfoActivity.this,
										LoginActivity.class);
								// 清除掉当前activity，重新启动别的activity
								it.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_HISTORY);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							}
							else if (code == 1) {
								// All other fields are read from the "data" object, and any
								// missing key throws and stops the rest of the update.
								JSONObject ob = obj.getJSONObject("data");
								if (ob.getString("avatar") != null) {
									AsynImageLoader.getInstance()
											.showImgImmediately(
													ob.getString("avatar"),
													img_find_info_photo);
								}
								tv_find_info_name.setText(ob
										.getString("nickname"));
								tv_find_info_class_name.setText(ob
										.getString("major_name"));
								tv_find_info_title.setText(ob
										.getString("post_title"));
								tv_find_info_content.setText(ob
										.getString("post_contents"));
								tv_find_info_count.setText(ob
										.getString("comments_count"));
								tv_find_info_time.setText(DateUtils
										.getDateToString(ob.getString("ctime")));
								// Each commentData entry becomes a Comment that is appended to
								// listc in server order, and listc is then handed to the comment
								// adapter.
								JSONArray array = ob.getJSONArray("commentData");
								for(int i=0;i<array.length();i++){
									 JSONObject objc =array.getJSONObject(i); 
									 Comment cm =new Comment();
									 cm.id =objc.getInt("id");
									 cm.user_id=objc.getString("user_id");
									 cm.user_name = objc.getString("user_name");
									 cm.ctime = objc.getString("ctime");
									 cm.content = objc.getString("content");
									 cm.major_name = objc.getString("major_name");
									 cm.parent_user_id = objc.getString("parent_user_id");
									 cm.parent_user_name =objc.getString("parent_user_name");
									 cm.avatar=objc.getString("avatar");
									 cm.parent_id = objc.getString("parent_id");
									 listc.add(cm);
								}
								lv_find_info_comment.setAdapter(adaptercom);
								adaptercom.setData(listc);
								// post_images is a comma-separated list, so "a.jpg,b.jpg" gives
								// two entries, and an empty string gives one empty entry;
								// Arrays.asList returns a fixed-size list.
								String psth = ob.getString("post_images");
								picList = Arrays.asList(psth.split(","));
								lv_find_info_pic.setAdapter(adapter);
								adapter.setData(picList);
							}

						} catch (JSONException e) {
							// A parse error ends the update; views already set keep their new
							// values and the rest keep their old ones.
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged; the page stays as it was.
						Log.e("TAG", error.getMessage(), error);
					}
				});
		// 3.添加到请求队列
		mQueue.add(stringRequest);
	}
	/**
	 * Sends the typed text with post_id, parent_id and parent_user_id through AccountBiz.HttpPost;
	 * unlike getPostsInfo, no sign or timestamp is added.
	 */
	public void RePlay(){
		AccountBiz biz =new AccountBiz();
		String url="https://api.example/api.php/Find/postsComment";
		Map<String,String> keyMap =new HashMap<String, String>();
		keyMap.put("token", CommonCache.getLoginInfo(this).token);
		keyMap.put("id", CommonCache.getLoginInfo(this).id+"");
		keyMap.put("post_id", post_id);
		keyMap.put("parent_user_id", parent_user_id);
		keyMap.put("parent_id", parent_id);
		keyMap.put("content", et_info_replay_content.getText().toString());
		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner()
		{
			@Override
			public void onSuccess(String result) {
				Log.d("login", "login success " + result);
				try {
					JSONObject ob = new JSONObject(result);
					// Only code 1 counts as success; other codes are ignored without telling the
					// user.
					if(ob.getInt("code")==1)
					{
						// Posts the server's msg to handler, which runs its UI work on the main
						// thread it was created on.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = ob.getString("msg");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailes(int stute)
			{
				// On failure the text and the reply target are kept, so pressing reply again
				// resends them.
				Log.e("login", "login failes " + stute);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_find_info_back:
			finish();
			break;
		case R.id.tv_info_replay:
			RePlay();
			break;

		default:
			break;
		}

	}
	/**
	 * picList is replaced on each successful load; listc has the comments from each load appended
	 * to it.
	 */
	List<String> picList = new ArrayList<String>();
	List<Comment> listc =new ArrayList<Comment>();
	/**
	 * Created as a field initializer, so it is bound to the main thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(PostInfoActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				// Clears the adapter before reloading, so the list is rebuilt from the server and
				// includes the new comment.
				adaptercom.clearData();
				getPostsInfo();
				parent_id = "0";// 下一条是对帖子的评论
				parent_user_id = "";
				// Clears the sent text and restores the default hint, so the input is ready for a
				// new reply to the post.
				et_info_replay_content.setText("");
				SpannableString s = new SpannableString("说点什么吧");
				et_info_replay_content.setHint(s);//设置提示信息
				//关闭软键盘
				View view = getWindow().peekDecorView();
		        if (view != null) {
		            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        }
			}
		}
	};
}
