/*
 * Shows a pull-to-refresh list of documents in two tabs, type "1" and type "2", each filled from a
 * paged GET request to the portal's getDocumentList endpoint that carries the cached login id and
 * token. onCreate loads type "1". The tab clicks, pull-down refresh and load-more share the page
 * counter, the type field and the listgi list, and route to getLend or getMineLend by type. Both
 * loaders parse the JSON reply into Lend items, append them to listgi and hand the list to the
 * adapter; a code of 1000 wipes the saved account preferences and sends the user to the login
 * screen. Tapping a row opens LendInfoActivity with that item's id and the current type.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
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
import com.cm.common.dialog.BaseDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.CourseClass;
import com.cm.entity.GoodsSpec;
import com.cm.entity.Lend;
import com.cm.home.adapter.HomeFmClassAdapter;
import com.cm.home.adapter.LendAdapter;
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

public class LendActivity extends DGBaseActivity<Account> implements
		View.OnClickListener, OnRefreshListener, GestureDetector.OnGestureListener  {

	@ViewInject(click = "onClick", id = R.id.ll_home_lend_back)
	private LinearLayout ll_home_lend_back;
	@ViewInject(click = "onClick", id = R.id.tl_lend_search)
	private LinearLayout tl_lend_search;
	@ViewInject(id = R.id.tv_lend_nomine)
	private TextView tv_lend_nomine;
	@ViewInject(click = "onClick", id = R.id.tv_freedata)
	private TextView tv_freedata;
	@ViewInject(click = "onClick", id = R.id.tv_minedata)
	private TextView tv_minedata;
	@ViewInject(id = R.id.v_freedata)
	private View v_freedata;
	@ViewInject(id = R.id.v_minedata)
	private View v_minedata;
	LendAdapter adapter;
	HomeFmClassAdapter adapterHc;
	private List<CourseClass> listcc;
	List<Lend> listgi;
	List<GoodsSpec> listgs;
	private BaseDialog.OnFinishedListener finishedListener;
	@ViewInject(id = R.id.gv_lend_list)
	private RefreshListView gv_lend_list;
	/**
	 * Zero-based page index sent as the page query parameter: reset to 0 on refresh and on a tab
	 * change, raised by one on each load-more.
	 */
	private int page = 0;
	private int count;
	private String borrow_deposit;
	private int borrow_count;
	private int borrow_limit;
	private String deposit_status;
	private String keywords = "";
	boolean f = true;
	boolean lendmore = true;
	/**
	 * Selected tab: "1" is loaded by getLend, any other value by getMineLend. It is also passed on
	 * to LendInfoActivity.
	 */
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_lend_activity);
		// The list calls back into onDownPullRefresh and onLoadingMore on this activity.
		gv_lend_list.setOnRefreshListener(this);
		// The adapter must exist before the first request, because the response callbacks fill it.
		adapter = new LendAdapter(LendActivity.this, finishedListener);
		listgi = new ArrayList<Lend>();
		// The first page of type "1" is loaded with f true, so its response sets the adapter on
		// the list and hides the pull header.
		getLend(true);

		gv_lend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the list header
				Intent it = new Intent(LendActivity.this,
						LendInfoActivity.class);
				// For example, tapping the first data row gives position 1, which reads listgi
				// index 0.
				it.putExtra("id",
						String.valueOf(listgi.get(position - 1).id));
				it.putExtra("type", type);
				startActivity(it);

			}
		});

	}

	@Override
	public void onDownPullRefresh() {
		// Page 0 and f true make the reply set the adapter again and hide the header, rather than
		// notify and hide the footer.
		page = 0;
		adapter.clearData();
		if(type.equals("1")){
			getLend(true);
		}else{
			getMineLend(true);
		}
		

	}

	@Override
	public void onLoadingMore() {
		// The page is raised before the request so the URL carries the new number. f false makes
		// the reply notify the adapter and hide the footer.
		page++;
		if(type.equals("1")){
			getLend(false);
		}else{
			getMineLend(false);
		}

	}

	// 免费资料
	public void getLend(final boolean f) {

		// Loads one page for type "1" from data.free_data. f true marks a fresh load and f false
		// marks a load-more; this parameter hides the field of the same name.
		RequestQueue mQueue = RequestManager.getQueue(LendActivity.this);

		// The URL is rebuilt on every call from the current page, so after two load-mores it ends
		// in "&page=2".
		String url = "https://edu-portal.example" + "/api.php/MyFm/getDocumentList?id="
				+ CommonCache.getLoginInfo(LendActivity.this).id + "&token="
				+ CommonCache.getLoginInfo(LendActivity.this).token + "&page="
				+ page;

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("我的资料列表", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							// Code 1000 is handled as a lost login: the "account" preferences are
							// cleared, the login screen is started and this activity finishes.
							if (obj.getInt("code") == 1000) {
								// 清除本地数据
								SharedPreferences.Editor editor = getSharedPreferences(
										"account",
										LendActivity.this.MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
								// 跳转登录页
								Intent it = new Intent(LendActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (code == 1) {
								// A body containing "id" is taken to hold items. Without it, a
								// first load shows the server's msg, while a load-more hides the
								// footer and shows the no-more-data toast.
								if (response.contains("id") || f) {
									if (response.contains("id")) {
										JSONArray ja = obj.getJSONObject("data")
												.getJSONArray("free_data");
										tv_lend_nomine.setVisibility(View.GONE);
										gv_lend_list.setVisibility(View.VISIBLE);
										for (int i = 0; i < ja.length(); i++) {
											Lend le = new Lend();
											JSONObject js = ja.getJSONObject(i);
											le.id = js.getInt("id");
											le.book_name = js
													.getString("title");
											String str= js.getString("pic");
											if(str.contains("http")){
												le.book_cover = str.replaceAll("\\\\","");
											}else{
												le.book_cover = "http://edu-portal.example"
														+ str.replaceAll("\\\\","");
											}
											le.publisher = js.getString("publisher");
											// Items are appended, so pages accumulate in listgi
											// across load-mores.
											listgi.add(le);
										}
										adapter.setData(listgi);
										if (f) {
											gv_lend_list.setAdapter(adapter);
											gv_lend_list.hideHeaderView();
										} else {
											adapter.notifyDataSetChanged();
											gv_lend_list.hideFooterView();
										}

									} else {
										Toast.makeText(LendActivity.this,
												obj.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}

								} else {
									gv_lend_list.hideFooterView();
									Toast.makeText(LendActivity.this, "暂无更多数据",
											Toast.LENGTH_SHORT).show();
								}

							}

						} catch (JSONException e) {
							// A malformed body or a missing key is only printed, and the header or
							// footer is left as it was.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged; nothing changes on screen.
						Log.e("TAG", error.getMessage(), error);
					}
				});
		mQueue.add(stringRequest);
	}

	
	// 我的资料
	public void getMineLend(final boolean f) {

		// This is the same request and handling as getLend, but it reads data.buy_data and
		// switches between the list and the empty-state text.
		RequestQueue mQueue = RequestManager.getQueue(LendActivity.this);

		String url = "https://edu-portal.example" + "/api.php/MyFm/getDocumentList?id="
				+ CommonCache.getLoginInfo(LendActivity.this).id + "&token="
				+ CommonCache.getLoginInfo(LendActivity.this).token + "&page="
				+ page;

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("我的资料列表", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							if (obj.getInt("code") == 1000) {
								// 清除本地数据
								SharedPreferences.Editor editor = getSharedPreferences(
										"account",
										LendActivity.this.MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
								// 跳转登录页
								Intent it = new Intent(LendActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (code == 1) {
								if (response.contains("id") || f) {
									if (response.contains("id")) {
										JSONArray ja = obj.getJSONObject("data")
												.getJSONArray("buy_data");
										// On a first load with an empty array, the list is hidden
										// and tv_lend_nomine is shown. A load-more always keeps
										// the list visible.
										if(ja.length()>0 || !f){
										tv_lend_nomine.setVisibility(View.GONE);
										gv_lend_list.setVisibility(View.VISIBLE);
										}else{
											tv_lend_nomine.setVisibility(View.VISIBLE);
											gv_lend_list.setVisibility(View.GONE);
										}
										for (int i = 0; i < ja.length(); i++) {
											Lend le = new Lend();
											JSONObject js = ja.getJSONObject(i);
											le.id = js.getInt("id");
											le.book_name = js
													.getString("title");
											String str= js.getString("pic");
											if(str.contains("http")){
												le.book_cover = str.replaceAll("\\\\","");
											}else{
												le.book_cover = "http://edu-portal.example"
														+ str.replaceAll("\\\\","");
											}
											le.publisher = js.getString("publisher");
											listgi.add(le);
										}
										adapter.setData(listgi);
										if (f) {
											gv_lend_list.setAdapter(adapter);
											gv_lend_list.hideHeaderView();
										} else {
											adapter.notifyDataSetChanged();
											gv_lend_list.hideFooterView();
										}

									} else {
										Toast.makeText(LendActivity.this,
												obj.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}

								} else {
									gv_lend_list.hideFooterView();
									Toast.makeText(LendActivity.this, "暂无更多数据",
											Toast.LENGTH_SHORT).show();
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


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_lend_back:
			finish();
			break;
		// Switching tabs resets the page to 0, swaps the highlight colour and underline, clears
		// the adapter and loads the first page of the chosen type.
		case R.id.tv_freedata:
			type = "1";
			page=0;
			v_freedata.setVisibility(View.VISIBLE);
			tv_freedata.setTextColor(getResources().getColor(R.color.c_1588d9));
			tv_minedata
					.setTextColor(getResources().getColor(R.color.gray_activity_time));
			v_minedata.setVisibility(View.GONE);
			adapter.clearData();
			getLend(true);
			break;
		case R.id.tv_minedata:
			type = "2";
			page=0;
			v_freedata.setVisibility(View.GONE);
			tv_freedata.setTextColor(getResources().getColor(R.color.gray_activity_time));
			tv_minedata
					.setTextColor(getResources().getColor(R.color.c_1588d9));
			v_minedata.setVisibility(View.VISIBLE);
			adapter.clearData();
			getMineLend(true);
			break;
		// Opens LendSurchActivity for a result, using request code 2000.
		case R.id.tl_lend_search:
			Intent it = new Intent(LendActivity.this, LendSurchActivity.class);
			startActivityForResult(it, 2000);
			break;

		}

	}


}
