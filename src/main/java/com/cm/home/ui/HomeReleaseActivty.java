/*
 * Presents the menu for choosing which kind of post to write and routes the user to
 * ReleasePostsActivity. On start it fetches the list of post types with a signed request and picks
 * out the ids for three type names by exact match. Each post button clears the saved draft and
 * then opens the editor with the matching type id, a fixed "list" of "0" and a section title,
 * closing this screen. The close area returns to MainActivity. Users with user_type 1 do not see
 * the class-post option.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.ImageItem;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.main.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeReleaseActivty extends DGBaseActivity<Account> implements View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.rl_release_all)
	private RelativeLayout rl_release_all;
	@ViewInject(click = "onClick", id = R.id.tv_sub_posts)
	private ImageView  tv_sub_posts;
	@ViewInject(click = "onClick", id = R.id.tv_school_posts)
	private ImageView  tv_school_posts;
	@ViewInject(click = "onClick", id = R.id.tv_class_posts)
	private ImageView  tv_class_posts;
	@ViewInject(click = "onClick",id = R.id.ll_class_posts)
	private LinearLayout ll_class_posts;
	
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * The login id and token are cached once in onCreate and reused for the signature and the URL.
	 */
	String  id;
	String  token;
	/**
	 * The three type ids stay null until getPostsid's reply names them. A button tapped earlier,
	 * or a type the server omits, passes a null id to the editor.
	 */
	String school_posts_id;
	String find_posts_id;
	String class_posts_id;
	int user_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_release_activity);
		id=CommonCache.getLoginInfo(this).id+"";
		token=CommonCache.getLoginInfo(this).token;
		user_type=CommonCache.getLoginInfo(this).user_type;
		// Only user_type 1 loses the class-post row. Other values keep all three options.
		if(user_type==1){
			ll_class_posts.setVisibility(View.GONE);
		}
		getPostsid();
	}
	
	private void getPostsid(){
		List<String> list = new ArrayList<String>();
		list.add("id" + id);
		list.add("token" + token);
		list.add("timestamp" + Sort.UrlTime());
		// The sign covers the id, token and timestamp, joined name-then-value.
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://edu.example/api.php/Index/getPostsType?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ id
				+ "&token="
				+ token;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("TAG", response);
						try {
							JSONObject object=new JSONObject(response);
							if(object.getInt("code")==1000){
								SharedPreferences settings = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.clear();
								editor.commit();
								Intent it=new Intent(HomeReleaseActivty.this, LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							}else{				
							JSONArray array=object.getJSONArray("data");
							for(int i=0;i<array.length();i++){
								JSONObject obj=array.getJSONObject(i);
								// Names are matched exactly. If a name appears more than once, the
								// last id wins.
								if(obj.getString("type_name").equals("读后感")){
									find_posts_id=obj.getString("id");
								}
								if(obj.getString("type_name").equals("校友帖")){
									school_posts_id=obj.getString("id");
								}
								if(obj.getString("type_name").equals("班级帖")){
									class_posts_id=obj.getString("id");
								}
							}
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
		mQueue.add(stringRequest);
	}
   // 删除草稿
	private void delectPosts(){
		SharedPreferences pref = getSharedPreferences("post", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_release_all:
			Intent i = new Intent(HomeReleaseActivty.this,MainActivity.class); 
			startActivity(i);
			this.finish();
			break;
		case R.id.tv_sub_posts:
			Intent it=new Intent(HomeReleaseActivty.this,ReleasePostsActivity.class);				
			it.putExtra("id", find_posts_id);
			it.putExtra("list", "0");
			it.putExtra("name", "发现");
			// The draft is cleared before the editor starts, so the editor never opens on an
			// earlier post's draft.
			delectPosts();
			startActivity(it);
			finish();
			break;
		case R.id.tv_school_posts:
			Intent it2=new Intent(HomeReleaseActivty.this,ReleasePostsActivity.class);				
			it2.putExtra("id", school_posts_id);
			it2.putExtra("list", "0");
			it2.putExtra("name", "校友交流");
			delectPosts();
			startActivity(it2);
			finish();
			break;
		case R.id.tv_class_posts:
			Intent it3=new Intent(HomeReleaseActivty.this,ReleasePostsActivity.class);				
			it3.putExtra("id", class_posts_id);
			it3.putExtra("list", "0");
			it3.putExtra("name", "班级交流");
			delectPosts();
			startActivity(it3);
			finish();
			break;
		default:
			break;
		}
	}
	
}
