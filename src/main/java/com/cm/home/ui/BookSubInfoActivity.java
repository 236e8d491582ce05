/*
 * Fetches the details of one post whose id arrives as the "id" string extra. onCreate stores the
 * extra in post_id and sends the request at once, signing id, token, post_id and timestamp the
 * same way the list screen does. A reply with code 1000 clears the saved account and opens
 * LoginActivity; code 1 reads the "data" object, and any other code is ignored.
 */
package com.cm.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.selfview.CircleImageView;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class BookSubInfoActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {

	@ViewInject(id = R.id.img_booksub_info_photo, click = "onClick")
	private CircleImageView img_booksub_info_photo;

	@ViewInject(id = R.id.tv_booksub_info_title, click = "onClick")
	private TextView tv_booksub_info_title;

	@ViewInject(id = R.id.tv_booksub_info_content, click = "onClick")
	private TextView tv_booksub_info_content;

	@ViewInject(id = R.id.lv_booksub_info, click = "onClick")
	private ListView lv_booksub_info;

	@ViewInject(id = R.id.ll_home_booksub_info_back, click = "onClick")
	private LinearLayout ll_home_booksub_info_back;

	@ViewInject(id = R.id.gv_booksub_info, click = "onClick")
	private GridView gv_booksub_info;

	@ViewInject(id = R.id.tv_home_booksub_info_name, click = "onClick")
	private TextView tv_home_booksub_info_name;

	/**
	 * Set once in onCreate from the "id" extra; if the extra is missing it is null, and
	 * concatenation then puts the text "null" into both the signature and the URL.
	 */
	private String post_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_booksub_info_activity);
		// Must run before getPostsInfo, which reads post_id.
		post_id = getIntent().getStringExtra("id");
		System.out.println(post_id + "================");
		getPostsInfo();
	}

	public void getPostsInfo() {
		List<String> list = new ArrayList<String>();
		// Each entry is the key followed directly by its value; the URL below must repeat the same
		// values for the sign to match.
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("post_id" + post_id);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);

		String url = "https://api.campus.example/api.php/Find/postsInfo?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(this).token
				+ "&post_id="
				+ post_id;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("帖子详情", response);
						try {
							JSONObject obj = new JSONObject(response);
							// The code is read once here, and the 1000 check reads it again from
							// the object.
							int code = obj.getInt("code");
							if (obj.getInt("code") == 1000) {
								// 失效重新登陆
								SharedPreferences.Editor editor = BookSubInfoActivity.this
										.getSharedPreferences("account",
												Activity.MODE_PRIVATE).edit();
								// Clearing the "account" preferences drops the stored login before
								// the login screen opens.
								editor.clear();
								editor.commit();
								Intent it = new Intent(
										BookSubInfoActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								// setFlags overwrites the flags, so only CLEAR_TOP is set when the
								// activity starts.
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								BookSubInfoActivity.this.finish();
							}else if(code == 1){
								// A reply without a "data" object throws JSONException here, and
								// the catch below only prints it.
								JSONObject data = obj.getJSONObject("data");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged; nothing on screen changes.
						Log.e("TAG", error.getMessage(), error);
					}
				});

		mQueue.add(stringRequest);
	}

	/**
	 * Every injected view is bound to this method, but its body is empty, so taps on them have no
	 * effect.
	 */
	@Override
	public void onClick(View v) {
	}

}
