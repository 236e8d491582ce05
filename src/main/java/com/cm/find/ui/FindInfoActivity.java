/*
 * Shows one post with its author, text, pictures and comments, and lets the user send a comment or
 * a reply to a listed comment. onCreate reads the post id from the intent and calls getPostsInfo,
 * which sends a signed GET request through Volley and fills the header views and both adapters
 * from the response. Tapping a comment stores that comment's id and user id in parent_id and
 * parent_user_id, which RePlay then sends with the text; untouched, they keep their defaults "0"
 * and "". When the server accepts the comment, the handler clears the input, empties the comment
 * adapter and loads the post again through getPostsInfo. A code of 1000 from either request clears
 * the saved "account" preferences and opens LoginActivity.
 */
package com.cm.find.ui;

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
import com.cm.entity.Account;
import com.cm.entity.Comment;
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

/**
 * 圈子帖子详情页
 */
public class FindInfoActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {
	/** 返回键 */
	@ViewInject(id = R.id.ll_find_info_back, click = "onClick")
	private LinearLayout ll_find_info_back;
	/** 头像 */
	@ViewInject(id = R.id.img_find_info_photo)
	private CircleImageView img_find_info_photo;
	/** 用户名 */
	@ViewInject(id = R.id.tv_find_info_name)
	private TextView tv_find_info_name;
	/** 班级名 */
	@ViewInject(id = R.id.tv_find_info_class_name)
	private TextView tv_find_info_class_name;
	/** 帖子标题 */
	@ViewInject(id = R.id.tv_find_info_title)
	private TextView tv_find_info_title;
	/** 内容 */
	@ViewInject(id = R.id.tv_find_info_content)
	private TextView tv_find_info_content;
	/** 图片列表 */
	@ViewInject(id = R.id.lv_find_info_pic)
	private ListViewForScrollView lv_find_info_pic;
	/** 评论数 */
	@ViewInject(id = R.id.tv_find_info_count)
	private TextView tv_find_info_count;
	/** 评论内容 */
	@ViewInject(id = R.id.et_info_replay_content)
	private EditText et_info_replay_content;
	/** 回复 */
	@ViewInject(id = R.id.tv_info_replay, click = "onClick")
	private TextView tv_info_replay;
	/** 评论列表 */
	@ViewInject(id = R.id.lv_find_info_comment)
	private ListViewForScrollView lv_find_info_comment;
	/**
	 * Post id from the "id" intent extra; sent with the detail request and with every comment
	 * posted from this screen.
	 */
	String post_id;
	/**
	 * Backs the picture list; given picList each time the post loads.
	 */
	PostsPicAdapter adapter;
	/** 父id */
	String parent_id = "0";
	/** 父用户id */
	String parent_user_id = "";
	/**
	 * Replaced on each successful load by the comma-split parts of the post's post_images string.
	 */
	List<String> picList = new ArrayList<String>();
	/**
	 * Backs the comment list and is given listc, so row positions match indexes in listc.
	 */
	CommentAdapter adaptercom;
	/**时间*/
	@ViewInject(id=R.id.tv_find_info_time)
	private TextView tv_find_info_time;
	String view_password;
	@ViewInject(id = R.id.scrollview)
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base activity's title bar is hidden because this layout has its own back button.
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.find_info_activity);
		// Starts the page scrolled to the top.
		scrollview.smoothScrollTo(0, 0);

		Intent it = getIntent();
		post_id = it.getStringExtra("id");
		view_password = it.getStringExtra("view_password");
		// Starts the asynchronous load of the post; the views are filled only when the response
		// arrives.
		getPostsInfo();
		adapter = new PostsPicAdapter(FindInfoActivity.this);
		adaptercom = new CommentAdapter(FindInfoActivity.this);
		
		
		
		// Tapping a comment turns the input into a reply to that comment instead of a top-level
		// comment.
		lv_find_info_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Focus must be enabled and requested before showSoftInput, or the keyboard has no
				// target to open for.
				et_info_replay_content.setFocusable(true);
				et_info_replay_content.setFocusableInTouchMode(true);
				et_info_replay_content.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et_info_replay_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_info_replay_content, 0);

				// The hint shows who is being replied to, e.g. tapping a comment by user "Lee"
				// shows "回复Lee".
				SpannableString s = new SpannableString("回复"
						+ listc.get(position).user_name);
				et_info_replay_content.setHint(s);

				// These two values are what RePlay sends as parent_id and parent_user_id, linking
				// the new comment to the tapped one.
				parent_id = listc.get(position).id + "";
				parent_user_id = listc.get(position).user_id;

			}
		});
	    
	}

	/**
	 * Comments parsed from each detail response are appended here; the item click listener reads
	 * the tapped comment from it by row position.
	 */
	List<Comment> listc = new ArrayList<Comment>();

	/**
	 * 获取帖子详情
	 */
	public void getPostsInfo() {

		// Each entry joins a key and its value with no separator, e.g. post_id "42" gives
		// "post_id42"; the list is passed to Sort.GetSign to build the sign parameter.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("post_id" + post_id);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(FindInfoActivity.this);
		// The query carries the same values that went into the sign list, plus the sign itself.
		String url = "https://api.example/api.php/Find/postsInfo?timestamp=" + Sort.UrlTime()
				+ "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token + "&post_id=" + post_id;

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.d("帖子详情", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");

							

							
							// Code 1000 ends the session: saved account data is cleared, the login
							// screen is opened and this screen closes.
							if (code == 1000) {
								SharedPreferences.Editor editor = getSharedPreferences("account",
										Context.MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(FindInfoActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
								startActivity(it);
								finish();
							} else if (code == 1) {
								JSONObject ob = obj.getJSONObject("data");
								if (ob.getString("avatar") != null) {
									AsynImageLoader.getInstance()
											.showImgImmediately(
													ob.getString("avatar"),
													img_find_info_photo);
								}

								tv_find_info_name
										.setText(ob.getString("nickname"));
								tv_find_info_class_name.setText(ob
										.getString("major_name"));
								tv_find_info_title.setText(ob
										.getString("post_title"));
								tv_find_info_content.setText(ob
										.getString("post_contents"));

								tv_find_info_count.setText(ob
										.getString("comments_count"));
								// ctime is converted for display by DateUtils.getDateToString.
								tv_find_info_time.setText(DateUtils.getDateToString(ob.getString("ctime")));
								// Each element becomes a Comment appended to listc; a missing key
								// throws JSONException, which skips the rest of this block, so the
								// comment and picture lists are then not updated.
								JSONArray array = ob.getJSONArray("commentData");
								for (int i = 0; i < array.length(); i++) {
									JSONObject commentObj = array
											.getJSONObject(i);
									Comment comment = new Comment();

									comment.id = commentObj.getInt("id");
									comment.user_id = commentObj
											.getString("user_id");
									comment.user_name = commentObj
											.getString("user_name");
									comment.ctime = commentObj
											.getString("ctime");
									comment.content = commentObj
											.getString("content");
									comment.major_name = commentObj
											.getString("major_name");
									comment.parent_user_id = commentObj
											.getString("parent_user_id");
									comment.parent_user_name = commentObj
											.getString("parent_user_name");
									comment.avatar = commentObj
											.getString("avatar");
									comment.parent_id = commentObj.getString("parent_id");
									
									listc.add(comment);


								}

								lv_find_info_comment.setAdapter(adaptercom);
								adaptercom.setData(listc);

								String postImages = ob
										.getString("post_images");
								// Splits on commas, e.g. "a.jpg,b.jpg" gives two entries; an empty
								// string gives one empty entry. Arrays.asList returns a fixed-size
								// list.
								picList = Arrays.asList(postImages.split(","));
								lv_find_info_pic.setAdapter(adapter);
								adapter.setData(picList);
							}

						} catch (JSONException e) {
							// Parse errors are only logged; views keep whatever they already show.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged; the screen stays as it was.
						Log.e("TAG", error.getMessage(), error);
					}
				});
		mQueue.add(stringRequest);

	}
	
	

	/**
	 * 回复
	 */
	public void RePlay() {

		// Sends the comment as form fields through AccountBiz.HttpPost and reacts to the result
		// code in the listener.
		AccountBiz biz = new AccountBiz();
		String url = "https://api.example/api.php/Review/addComment";
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("token", CommonCache.getLoginInfo(this).token);
		keyMap.put("id", CommonCache.getLoginInfo(this).id + "");
		keyMap.put("post_id", post_id);
		// Both stay at their defaults "" and "0" for a top-level comment, or hold the values taken
		// from a tapped comment.
		keyMap.put("parent_user_id", parent_user_id);
		keyMap.put("parent_id", parent_id);
		// The text is sent as typed; nothing here checks for empty input.
		keyMap.put("content", et_info_replay_content.getText().toString());
		biz.HttpPost(url, keyMap, new AccountBiz.OnLiserner() {

			@Override
			public void onSuccess(String result) {
				Log.d("login", "login success " + result);
				try {
					JSONObject ob = new JSONObject(result);
					if (ob.getInt("code") == 1000) {
						SharedPreferences.Editor editor = getSharedPreferences("account",
								Context.MODE_PRIVATE).edit();
						editor.clear();
						editor.commit();
						Intent it = new Intent(FindInfoActivity.this,
								LoginActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(it);
						finish();
					} else if (ob.getInt("code") == 1) {
						Message msg=new Message();
						msg.what=1;
						msg.obj=ob.getString("msg");
						handler.sendMessage(msg);
					
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailes(int state) {
				// A failed post is only logged; the typed text stays in the field.
				Log.e("login", "login failes " + state);
			}
		});

	}

	
	/**
	 * Created while the activity is constructed, so it runs handleMessage on the thread whose
	 * Looper was current then.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
		// Only what 1, sent by RePlay after a successful post, is handled.
		if(msg.what==1){
			Toast.makeText(FindInfoActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
			et_info_replay_content.setText("");
			// Restores the default hint after a reply hint was set from a tapped comment.
			SpannableString s = new  SpannableString("说点什么吧"); 
			et_info_replay_content.setHint(s);  
			// Empties the shown comments before the reload so the list is rebuilt from the fresh
			// response.
			adaptercom.clearData();
			getPostsInfo();
			
			// 隐藏键盘
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
		}	
		}
		
	};
	
	/**
	 * Receives clicks from the back button and the reply button, both bound through ViewInject
	 * with click "onClick".
	 */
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

}
