/*
 * Lets a user write and publish a post. onCreate reads the post type and page title from the
 * intent and fills the three fields from the cached draft. onPause writes whatever is in the
 * fields back to the draft on every pause, including the one just before finishing. release checks
 * that title and content are not blank, builds a signed request from the logged-in account, and
 * posts it. The reply's code decides whether to return to login, close the page, or stay with a
 * toast.
 */
package com.cm.home.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.account.biz.AccountBiz;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.Posts;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖：标题、内容、可选的查看密码，帖子类型由上一页传入的id决定；
 * 写了一半的内容存为草稿（"post"），再进来时显示，入口在打开前清空它
 */
public class ReleasePostsActivity extends DGBaseActivity<Posts> implements View.OnClickListener {
	@ViewInject(id = R.id.ll_release_posts_back, click = "onClick")
	private LinearLayout ll_release_posts_back;
	@ViewInject(id = R.id.tv_release_posts_title)
	private TextView tv_release_posts_title;
	@ViewInject(id = R.id.et_release_posts_title)
	private EditText et_release_posts_title;
	@ViewInject(id = R.id.et_release_posts_content)
	private EditText et_release_posts_content;
	@ViewInject(id = R.id.et_release_posts_password)
	private EditText et_release_posts_password;
	@ViewInject(id = R.id.btn_release_posts, click = "onClick")
	private Button btn_release_posts;

	/**
	 * Read once from the intent's "id" extra; it is sent as post_type and stored in each saved
	 * draft.
	 */
	private String post_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.release_posts_activity);
		post_type = getIntent().getStringExtra("id");
		String name = getIntent().getStringExtra("name");
		if (name != null) {
			tv_release_posts_title.setText(name);
		}
		// The draft's post_type is not read back, so the type always comes from the intent.
		Posts draft = CommonCache.getPostInfo(this);
		et_release_posts_title.setText(draft.post_title);
		et_release_posts_content.setText(draft.post_contents);
		et_release_posts_password.setText(draft.view_password);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 保存草稿
		Posts draft = new Posts();
		draft.post_type = post_type;
		draft.post_title = et_release_posts_title.getText().toString();
		draft.post_contents = et_release_posts_content.getText().toString();
		draft.view_password = et_release_posts_password.getText().toString();
		CommonCache.savePostInfo(this, draft);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_release_posts_back:
			finish();
			break;
		case R.id.btn_release_posts:
			release();
			break;
		default:
			break;
		}
	}

	public void release() {
		String title = et_release_posts_title.getText().toString().trim();
		String content = et_release_posts_content.getText().toString().trim();
		// The check uses the trimmed text, so a title of only spaces is rejected; the password may
		// be empty and is still sent.
		if (title.equals("")) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.equals("")) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		Account account = CommonCache.getLoginInfo(this);
		String password = et_release_posts_password.getText().toString().trim();
		// Each field goes into this list as its name followed directly by its value, for example
		// "post_titleHello", using the same values put in keyMap; the sign is computed from this
		// list.
		List<String> list = new ArrayList<String>();
		list.add("id" + account.id);
		list.add("token" + account.token);
		list.add("post_type" + post_type);
		list.add("post_title" + title);
		list.add("post_contents" + content);
		list.add("view_password" + password);
		// One timestamp serves both the sign list and the request map, so the two agree.
		String timestamp = Sort.UrlTime();
		list.add("timestamp" + timestamp);
		Map<String, String> keyMap = new HashMap<String, String>();
		keyMap.put("id", String.valueOf(account.id));
		keyMap.put("token", account.token);
		keyMap.put("post_type", post_type);
		keyMap.put("post_title", title);
		keyMap.put("post_contents", content);
		keyMap.put("view_password", password);
		keyMap.put("timestamp", timestamp);
		keyMap.put("sign", Sort.GetSign(list));
		new AccountBiz().HttpPost("https://api.example/api.php/Find/addPosts", keyMap, new AccountBiz.OnLiserner() {
			@Override
			public void onSuccess(String result) {
				Log.d("发帖", result);
				try {
					JSONObject ob = new JSONObject(result);
					// Code 1000 wipes the "account" preferences and opens LoginActivity with
					// CLEAR_TOP, finishing this page without a toast.
					if (ob.getInt("code") == 1000) {
						SharedPreferences sp = getSharedPreferences("account", Context.MODE_PRIVATE);
						sp.edit().clear().commit();
						Intent it = new Intent(ReleasePostsActivity.this, LoginActivity.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(it);
						finish();
						return;
					}
					// Any other code shows the server's msg; only code 1 also closes the page.
					Toast.makeText(ReleasePostsActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
					if (ob.getInt("code") == 1) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailes(int stute) {
				Log.e("发帖", "failes " + stute);
			}
		});
	}
}
