/*
 * Lists activities from one of two server endpoints, either the user's own activities or all
 * activities, in a pull-to-refresh list with paging. onCreate reads the "name" extra to pick the
 * endpoint, the title and the count and type values given to the adapter, then loads page 0.
 * Pull-down resets page to 0, clears the adapter and reloads, while load-more increments page and
 * appends. Each request is a signed GET built from the cached login id and token, the page and a
 * timestamp. A reply with code 1000 logs the user out, and rows from a code 1 reply are parsed
 * into listdt and pushed to the adapter.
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
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.BookActivitys;
import com.cm.home.adapter.BookActivitysAdapter;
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

public class BookActivitysActivity extends
		DGBaseActivity<Account> implements View.OnClickListener,
		OnRefreshListener {
	@ViewInject(id = R.id.tv_home_bookactivitys_title)
	private TextView tv_home_bookactivitys_title;
	@ViewInject(click = "onClick", id = R.id.ll_home_bookactivitys_back)
	private LinearLayout ll_home_bookactivitys_back;
	@ViewInject(click = "onItemClick", id = R.id.lv_home_bookactivitys)
	private RefreshListView lv_home_bookactivitys;
	BookActivitysAdapter adapter;
	String urlPath, name;
	String type;
	int count;
	/**
	 * Zero-based page index sent with each request. Pull-down refresh resets it and load-more
	 * increments it.
	 */
	int page = 0;
	/**
	 * Collects parsed rows across pages. Each successful response appends to it, and the whole
	 * list is handed to the adapter.
	 */
	List<BookActivitys> listdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base activity's title bar is hidden, and this screen's layout supplies the title
		// view and back control bound above.
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_bookactivitys_activity);
		name = getIntent().getStringExtra("name");
		// "mine" selects the user's activities, sets the title "my activities", and uses count 1
		// and type "1". "home" selects all activities with count 0 and type "0". Any other value
		// leaves urlPath, count and type unset.
		if (name.equals("mine")) {
			urlPath = "https://hqjy.example/api.php/Mine/getMyActivitiesList";
			tv_home_bookactivitys_title.setText("我的活动");
			count = 1;
			type = "1";
		} else if (name.equals("home")) {
			urlPath = "https://hqjy.example/api.php/Activities/activitiesList";
			count = 0;
			type = "0";
		}

		listdt = new ArrayList<BookActivitys>();
		adapter = new BookActivitysAdapter(this);
		lv_home_bookactivitys.setOnRefreshListener(this);
		getBookActivitys(true);
		lv_home_bookactivitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(BookActivitysActivity.this,
						BookActivitysInfoActivity.class);
				// The clicked position is reduced by one before indexing listdt, so list row 1
				// opens listdt entry 0. The int id is turned into a String for the extra.
				it.putExtra("id",
						new StringBuilder().append(listdt.get(position - 1).id)
								.toString());
				it.putExtra("last_time", listdt.get(position - 1).last_time);
				startActivity(it);
			}
		});
	}

	@Override
	public void onDownPullRefresh() {
		// page is reset before the request so the reload fetches the first page.
		page = 0;
		adapter.clearData();
		getBookActivitys(true);
	}

	@Override
	public void onLoadingMore() {
		page++;
		getBookActivitys(false);
	}

	/**
	 * f is true for the first load and for pull-down refresh, and false for load-more. It decides
	 * whether the response installs the adapter and hides the header, or notifies and hides the
	 * footer. It also decides whether a "no data" message ends paging.
	 */
	public void getBookActivitys(final Boolean f) {
		// The sign is computed from name-plus-value strings; for example, page 2 contributes
		// "page2". The same id, token and page are also sent in the query string along with the
		// sign.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("page" + page);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);

		// 创建请求队列
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = new StringBuilder().append(urlPath)
				.append("?timestamp=").append(Sort.UrlTime()).append("&sign=")
				.append(sign).append("&id=").append(CommonCache.getLoginInfo(this).id).append("&token=")
				.append(CommonCache.getLoginInfo(this).token).append("&page=").append(page).toString();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("活动列表", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							// Code 1000 clears the saved "account" preferences, opens
							// LoginActivity on top of a cleared stack and finishes this screen.
							if (code == 1000) {
								SharedPreferences.Editor editor = getSharedPreferences(
										"account", MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(
										BookActivitysActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (code == 1) {
								// During load-more, a "no data" message means paging has reached
								// the end. The footer is hidden, a short "no more data" toast is
								// shown, and nothing is appended.
								if (obj.getString("msg").equals("暂无数据") && !f) {
									lv_home_bookactivitys.hideFooterView();
									Toast.makeText(BookActivitysActivity.this,
											"暂无更多数据", Toast.LENGTH_SHORT)
											.show();
									return;
								}
								JSONArray ja = obj.getJSONArray("data");
								for (int i = 0; i < ja.length(); i++) {
									BookActivitys ba = new BookActivitys();
									JSONObject js = ja.getJSONObject(i);

									ba.id = js.getInt("id");
									ba.act_title = js.getString("act_title");
									ba.act_images = js.getString("act_images");
									ba.number_limit = js
											.getString("number_limit");
									ba.number_registed = js
											.getString("number_registed");
									ba.apply_fee = js.getString("apply_fee");
									ba.finish_time = js.getInt("finish_time");
									ba.last_time = js.getString("last_time");
									// For "mine" every row is marked as joined and also carries
									// buy_number. For "home", is_join is read from the response.
									if (name.equals("mine")) {
										ba.is_join = "1";
									} else {
										ba.is_join = js.getString("is_join");
									}

									if (name.equals("mine")) {
										ba.buy_number = js
												.getString("buy_number");
									}
									listdt.add(ba);
								}
								adapter.setData(listdt, count, type);
								// The first load sets the adapter on the list and hides the
								// refresh header. Later pages only notify the adapter and hide the
								// loading footer.
								if (f) {
									lv_home_bookactivitys.setAdapter(adapter);
									lv_home_bookactivitys.hideHeaderView();
								} else {
									adapter.notifyDataSetChanged();
									lv_home_bookactivitys.hideFooterView();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged, and the list is left unchanged.
						Log.e("TAG", error.getMessage(), error);
					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_bookactivitys_back:
			finish();
			break;

		default:
			break;
		}
	}
}
