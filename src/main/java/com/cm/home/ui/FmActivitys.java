/*
 * Lists courses under two tabs in one pull-to-refresh list: type "1" reads the free_data array and
 * type "2" the buy_data array, both from the same lesson-list request. Tab taps, pull-down refresh
 * and load-more share page, type and listcs. Refresh and tab taps reset page to 0 and fetch with f
 * true, which installs the adapter and hides the header; load-more increments page and fetches
 * with f false, which refreshes the adapter and hides the footer. Tapping a row opens
 * FmInfoActivity with the course id and the current type. Code 1000 replies clear the stored
 * account and return to login.
 */
package com.cm.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Course;
import com.cm.home.adapter.FmAdapter;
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

public class FmActivitys extends DGBaseActivity<Course> implements
		View.OnClickListener, OnRefreshListener {
	/**
	 * Zero-based page sent with every list request; refresh and tab taps reset it to 0, and each
	 * load-more raises it by one.
	 */
	private int page = 0;
	/** 返回 */
	@ViewInject(id = R.id.ll_home_fm_back, click = "onClick")
	private LinearLayout ll_home_fm_back;
	/*** 免费课程 */
	@ViewInject(id = R.id.tv_home_fm1, click = "onClick")
	private TextView tv_home_fm1;
	/**** 已购课程 */
	@ViewInject(id = R.id.tv_home_fm2, click = "onClick")
	private TextView tv_home_fm2;
	@ViewInject(id = R.id.lv_home_fm)
	private RefreshListView lv_home_fm;
	/**
	 * Created in onCreate; tab taps check it for null before clearing it.
	 */
	FmAdapter fmadapter;
	/**
	 * Every course parsed so far; each reply appends to it, and the adapter is then given the
	 * whole list.
	 */
	private List<Course> listcs;
	/**
	 * Decides which fetch refresh and load-more call, and is passed on to the detail screen.
	 */
	private String type = "1";//1-免费课程   2-已购课程

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_fm_activity);
		// The list reports pulls to this activity through onDownPullRefresh and onLoadingMore.
		lv_home_fm.setOnRefreshListener(this);
		fmadapter = new FmAdapter(this);
		listcs = new ArrayList<Course>();
		// Opens on the free tab, matching the starting type of "1".
		getLeson(true);
		lv_home_fm.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Row positions run one ahead of listcs indexes, so position 1 maps to
				// listcs.get(0); a course whose watch_time is 0 or below only shows a toast
				// telling the user to contact support.
				if(listcs.get(position - 1).watch_time<=0){
					Toast.makeText(FmActivitys.this, "您的账号存在异常, 请联系客服", Toast.LENGTH_SHORT).show();
				}else{
					
				
				Intent it = new Intent(FmActivitys.this, FmInfoActivity.class);
			
				// The course id goes out as a string extra, e.g. course 17 becomes "17".
				it.putExtra("id", listcs.get(position - 1).id+"");
				it.putExtra("type",type);
				startActivity(it);
				}
			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	public void onDownPullRefresh() {

		// Only the adapter is cleared here; page goes back to 0 and the current tab's first page
		// is fetched as an initial load.
		fmadapter.clearData();
		page = 0;
		if(type.equals("1")){
			getLeson(true);
		}else{
			getMineLeson(true);
		}
		

	}

	@Override
	public void onLoadingMore() {
		// page is raised before the request, so the first load-more asks for page 1.
		page++;
		if(type.equals("1")){
			getLeson(false);
		}else{
			getMineLeson(false);
		}

	}

	// 1免费课程
	public void getLeson(final boolean f) {

		RequestQueue mQueue;
		// 获取RequestQueue对象
		mQueue = RequestManager.getQueue(this);
		// A GET carrying the login id, token and page, with no timestamp or sign, unlike the
		// donation detail request.
		String url = "https://edu-portal.example/api.php/MyFm/getLessonList?id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(this).token + "&page=" + page;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("免费课程列表", response);

						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							if (obj.getInt("code") == 1000) {
								SharedPreferences sp = getSharedPreferences(
										"account", Activity.MODE_PRIVATE);
								Editor edi = sp.edit();
								edi.clear();
								edi.commit();
								Intent it = new Intent(FmActivitys.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();

							} else {
								if (code == 1) {
									 // A reply counts as having rows if its raw text contains "id"
									 // anywhere. With rows, they are parsed; with none on a first
									 // load (f true), the server msg is toasted; with none on a
									 // load-more, the footer is hidden and a "no more data" toast
									 // is shown.
									 if (response.contains("id") || f) {
										 if (response.contains("id")) {
											 JSONArray ja = obj.getJSONObject("data")
														.getJSONArray("free_data");
												for (int i = 0; i < ja.length(); i++) {
													Course c = new Course();
													JSONObject js = ja.getJSONObject(i);
													c.id = js.getInt("id");
													c.clas_title = js.getString("clas_title");
													String str = js.getString("clas_pic");
													if (str.contains("http")) {
														// The regex matches one backslash, so every
														// backslash is removed, e.g. \/pic\/a.png becomes
														// /pic/a.png; a path without "http" then gets the
														// portal host put in front.
														c.clas_pic = str.replaceAll("\\\\", "");
													} else {
														c.clas_pic = "http://edu-portal.example"
																+ str.replaceAll("\\\\", "");
													}
													c.reader = js.getString("reader");
													c.time = js.getString("time");
													c.watch_time = js.getInt("watch_time");
													listcs.add(c);
												}
												// The adapter receives the whole accumulated listcs,
												// not just this page.
												fmadapter.setData(listcs);
												// A first load sets the adapter and closes the
												// pull-down header; a load-more only refreshes the
												// adapter and closes the footer.
												if (f) {
													lv_home_fm.setAdapter(fmadapter);
													 lv_home_fm.hideHeaderView();
												} else {
													fmadapter.notifyDataSetChanged();
													lv_home_fm.hideFooterView();
												}
											} else {
												Toast.makeText(FmActivitys.this,
														obj.getString("msg"), Toast.LENGTH_SHORT).show();
											}
										 
									 }else {
										lv_home_fm.hideFooterView();
										Toast.makeText(FmActivitys.this,
												"暂无更多数据", Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (JSONException e) {
							// On malformed replies or missing keys the error is only printed, and
							// the header or footer is left showing.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged; the header or footer is not hidden
						// here.
						Log.e("TAG", error.getMessage(), error);
					}
				});
		// 将StringRequest对象添加进RequestQueue请求队列
		mQueue.add(stringRequest);
	}
	
	
	/**
	 * Same request and reply handling as getLeson, except the rows come from the buy_data array.
	 */
	public void getMineLeson(final boolean f){
		RequestQueue mQueue;
		// 获取RequestQueue对象
		mQueue = RequestManager.getQueue(this);
		// The URL has no type parameter, so both tabs send the same request and differ only in
		// which array they read.
		String url = "https://edu-portal.example/api.php/MyFm/getLessonList?id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(this).token + "&page=" + page;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("我购买的课程列表", response);

						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							if (obj.getInt("code") == 1000) {
								SharedPreferences sp = getSharedPreferences(
										"account", Activity.MODE_PRIVATE);
								Editor edi = sp.edit();
								edi.clear();
								edi.commit();
								Intent it = new Intent(FmActivitys.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else {
								if (code == 1) {
									if (response.contains("id") || f) {
										if (response.contains("id")) {
										// A reply without data.buy_data throws JSONException,
										// which is only printed.
										JSONArray ja = obj.getJSONObject("data")
												.getJSONArray("buy_data");
										for (int i = 0; i < ja.length(); i++) {
											Course c = new Course();
											JSONObject js = ja.getJSONObject(i);
											c.id = js.getInt("id");
											c.clas_title = js.getString("clas_title");
											String str = js.getString("clas_pic");
											if (str.contains("http")) {
												c.clas_pic = str.replaceAll("\\\\", "");
											} else {
												c.clas_pic = "http://edu-portal.example"
														+ str.replaceAll("\\\\", "");
											}
											c.reader = js.getString("reader");
											c.time = js.getString("time");
											c.watch_time = js.getInt("watch_time");
											
											listcs.add(c);
										}
										fmadapter.setData(listcs);
										if (f) {
											lv_home_fm.setAdapter(fmadapter);
											lv_home_fm.hideHeaderView();
										} else {
											fmadapter.notifyDataSetChanged();
											lv_home_fm.hideFooterView();
										}
										} else {
											Toast.makeText(FmActivitys.this,
													obj.getString("msg"), Toast.LENGTH_SHORT).show();
										}
									} else {
										lv_home_fm.hideFooterView();
										Toast.makeText(FmActivitys.this,
												"暂无更多数据", Toast.LENGTH_SHORT).show();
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
		// 将StringRequest对象添加进RequestQueue请求队列
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_fm_back:
			finish();
			break;
		// Switching to the free tab clears the adapter, resets page, swaps the two tab styles and
		// fetches the first page.
		case R.id.tv_home_fm1:
			if (fmadapter != null){
				fmadapter.clearData();
			}
			type="1";
			page = 0;
			tv_home_fm1.setBackground(this.getResources().getDrawable(
					R.drawable.layer_green));
			tv_home_fm1.setTextColor(this.getResources().getColor(
					R.color.c_1588d9));
			tv_home_fm2.setBackground(this.getResources().getDrawable(
					R.drawable.layer_bottom));
			tv_home_fm2.setTextColor(this.getResources().getColor(
					R.color.c_666666));
			getLeson(true);

			break;

		// Same steps as the free tab, but it selects type "2" and calls getMineLeson.
		case R.id.tv_home_fm2:
			
			if (fmadapter != null){
				fmadapter.clearData();
			}
			type = "2";
			page = 0;
			tv_home_fm2.setBackground(this.getResources().getDrawable(
					R.drawable.layer_green));
			tv_home_fm2.setTextColor(this.getResources().getColor(
					R.color.c_1588d9));
			tv_home_fm1.setBackground(this.getResources().getDrawable(
					R.drawable.layer_bottom));
			tv_home_fm1.setTextColor(this.getResources().getColor(
					R.color.c_666666));	
			getMineLeson(true);
			break;
		default:
			break;
		}

	}

}
