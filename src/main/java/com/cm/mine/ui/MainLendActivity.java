/*
 * Shows the signed-in user's borrowed books and lets them mark several for return. getMyBorrow
 * sends a signed GET request and rebuilds the list adapter from the reply. The button listener
 * collects the log_id of every row that has an entry in the adapter's state map and joins them
 * into log_id. borrowStatius then sends those ids, and on success calls getMyBorrow again so the
 * list reflects the new statuses. Both replies treat code 1000 as a lost session: they clear the
 * "account" preferences and reopen LoginActivity.
 */
package com.cm.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cm.entity.Borrow;
import com.cm.mine.adapter.MainLendAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainLendActivity extends DGBaseActivity<Account> implements
		View.OnClickListener {
	@ViewInject(id = R.id.lv_mainlend)
	private ListView lv_mainlend;
	@ViewInject(id = R.id.btn_mainlend)
	private Button btn_mainlend;
	@ViewInject(click = "onClick", id = R.id.ll_mainlend_back)
	private LinearLayout ll_mainlend_back;
	/**
	 * Stays null until the first list reply with data arrives, so the button listener must check
	 * it before reading rows.
	 */
	MainLendAdapter adapter;
	/**
	 * Nothing in this class changes it, so only page "0" is ever requested.
	 */
	String page = "0";
	List<Borrow> listgb;
	/**
	 * Reused across clicks and cleared at the start of each click, so ids from an earlier
	 * selection never carry over.
	 */
	List<String> listsid = new ArrayList();
	/**
	 * Holds the comma-joined ids that borrowStatius reads, so the listener must set it before
	 * calling that method.
	 */
	String log_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.main_lend_activity);
		getMyBorrow();
		// getMyBorrow only queues the request, so the listener is attached before any reply
		// arrives.
		btn_mainlend.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			log_id = null;
			listsid.clear();
			// The map is keyed by row position, and any entry counts as selected, whatever its
			// Boolean value.
			HashMap<Integer, Boolean> state = adapter == null ? null : adapter.state;
			for (int j = 0; adapter != null && j < adapter.getCount(); j++) {
				System.out.println("state.get(" + j + ")=="
						+ String.valueOf(state.get(j)));
				if (state.get(j) != null) {
					// 循环遍历list里的每一个对象
					Borrow sb = (Borrow) adapter.getItem(j);
					listsid.add(sb.log_id + "");
				}
			}
			// Example: rows 0 and 2 selected with log_id 15 and 31 give "15,31". No selection, or
			// no adapter yet, gives "", which triggers the toast below.
			log_id = StringUtils.join(listsid.toArray(), ",");
			if (log_id.length() <= 0) {
				Toast.makeText(MainLendActivity.this, "请选择要归还的图书", Toast.LENGTH_SHORT).show();
			} else {
				borrowStatius();
			}
		}
	};

	/**
	 * Each signed parameter is passed to Sort.GetSign as name and value run together, such as
	 * "page0". The same values are then repeated in the query string next to the resulting sign.
	 */
	public void getMyBorrow() {
		List<String> list = new ArrayList();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("page" + page);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.example/" + "api.php/Mine/myBorrow"
				+ "?timestamp=" + Sort.UrlTime() + "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token + "&page=" + page;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("我的借阅列表", response);
						JSONObject ob;
						try {
							ob = new JSONObject(response);
							// Code 1000 means the token is no longer accepted: the stored account
							// is wiped before the login screen opens, and this screen finishes.
							if (ob.getInt("code") == 1000) {
								SharedPreferences sp2 = getSharedPreferences(
										"account", Context.MODE_PRIVATE);
								SharedPreferences.Editor et = sp2.edit();
								et.clear();
								et.commit();
								Intent it = new Intent(MainLendActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();

							} else if (ob.getInt("code") == 1) {
								// A code of 1 with this server message means the user has no
								// borrowed books, so the else branch clears the screen instead of
								// parsing data.
								if (!ob.getString("msg")
										.equals("暂无数据")) {
									JSONArray array = ob.getJSONArray("data");
									// A fresh list and adapter are built on every reply, so row
									// selections from before a refresh are dropped.
									listgb = new ArrayList();
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array
												.getJSONObject(i);
										Borrow br = new Borrow();
										br.log_id = obj.getInt("log_id");
										br.book_name = obj.getString("book_name");
										br.book_cover = obj
												.getString("book_cover");
										br.author = obj.getString("author");
										br.publisher = obj
												.getString("publisher");
										br.status = obj.getString("status");
										listgb.add(br);
									}
									// Each Borrow takes only these six fields. If one is missing,
									// a JSONException leaves the previous adapter in place.
									adapter = new MainLendAdapter(
											MainLendActivity.this);
									lv_mainlend.setAdapter(adapter);
									adapter.setData(listgb);
								} else {
									lv_mainlend.setAdapter(null);//已全部归还：不再显示旧的列表
									Toast.makeText(MainLendActivity.this,
											"您没有借阅的书籍哦", Toast.LENGTH_SHORT).show();
									// The return button is greyed out and disabled because there
									// is nothing left to select.
									btn_mainlend.setBackground(getResources()
											.getDrawable(R.drawable.layer_gray));
									btn_mainlend.setEnabled(false);
								}
							} else {
								Toast.makeText(MainLendActivity.this,
										ob.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON, or lacks a field, is only logged,
							// and the list keeps its previous content.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * Sends the ids in log_id as a signed request, reusing the same signing scheme as getMyBorrow.
	 * It depends on the listener having filled log_id first.
	 */
	public void borrowStatius() {
		List<String> list = new ArrayList();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("log_id" + log_id);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.example/" + "api.php/Mine/borrowStatus"
				+ "?timestamp=" + Sort.UrlTime() + "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token + "&log_id=" + log_id;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("归还", response);
						JSONObject ob;
						try {
							ob = new JSONObject(response);
							if (ob.getInt("code") == 1000) {
								SharedPreferences sp2 = getSharedPreferences(
										"account", Context.MODE_PRIVATE);
								SharedPreferences.Editor et = sp2.edit();
								et.clear();
								et.commit();
								Intent it = new Intent(MainLendActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();

							} else if (ob.getInt("code") == 1) {
								Toast.makeText(MainLendActivity.this,
										"预还成功", Toast.LENGTH_SHORT).show();
								// Reloads the list so the returned books show their new status, or
								// the empty state if none remain.
								getMyBorrow();
							} else {
								Toast.makeText(MainLendActivity.this,
										ob.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		mQueue.add(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so the first display sends two list requests. Returning from
		// another screen also refreshes the list.
		getMyBorrow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mainlend_back:
			finish();
			break;

		default:
			break;
		}
	}

}
