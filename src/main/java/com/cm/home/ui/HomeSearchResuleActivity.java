/*
 * Shows the results of a keyword search in three sections: books, activities and courses, with
 * courses split into three lists by type. onCreate takes the keyword from the launching Intent,
 * puts it in the search box and calls getSearchList, which builds a signed GET request and queues
 * it with Volley. The response callback parses the JSON, rebuilds the entity lists, binds fresh
 * adapters and shows or hides each section. The item click listeners set in onCreate index into
 * those same list fields by position, so a click always uses the lists stored by the latest
 * response. onClick either closes the screen or reruns the search with the text currently in the
 * search box.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.cm.entity.BookActivitys;
import com.cm.entity.Course;
import com.cm.entity.ShopBook;
import com.cm.home.adapter.BookActivitysAdapter;
import com.cm.home.adapter.FmAdapter;
import com.cm.home.adapter.FmJpktAdapter;
import com.cm.home.adapter.FmZlgdAdapter;
import com.cm.home.adapter.HomeRecommentAdapter;
import com.cm.home.adapter.MyGridView;
import com.cm.selfview.MyListView;
import com.cm.shop.ui.ShopClassInfoActivity;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//搜索结果列表界面
public class HomeSearchResuleActivity extends DGBaseActivity<Account>
		implements View.OnClickListener {
	/**
	 * Grid adapter for book results, recreated from listbook on every response that has data.
	 */
	HomeRecommentAdapter adapterbook;
	FmAdapter fmadapter;
	FmZlgdAdapter zlgdAdapter;
	FmJpktAdapter jpktAdapter;
	/**
	 * Adapter for the activity list; a new instance is created per response before its data is
	 * set.
	 */
	BookActivitysAdapter adapter;
	/**
	 * Keyword passed in the Intent extra "keywords"; it is prefixed to each section title.
	 */
	String keywords;
	@ViewInject(id = R.id.et_home_search_result)
	private EditText et_home_search_result;
	/**
	 * Book results from the latest response; the grid click handler reads it by position, so it
	 * must hold the same items as adapterbook.
	 */
	List<ShopBook> listbook;
	@ViewInject(id = R.id.gv_home_search_result_book)
	private MyGridView gv_home_search_result_book;

	/**
	 * The back row; onClick handles it by finishing the activity.
	 */
	@ViewInject(id = R.id.ll_home_search_result_back, click = "onClick")
	private LinearLayout ll_home_lend_search_back;

	@ViewInject(id = R.id.tv_home_search_result_book)
	private TextView tv_home_search_result_book;

	@ViewInject(id = R.id.ll_home_search_result_book)
	private LinearLayout ll_home_search_result_book;

	@ViewInject(id = R.id.lv_home_search_result_activity)
	private MyListView lv_home_search_result_activity;
	@ViewInject(id = R.id.lv_home_search_result_fm1)
	private MyListView lv_home_search_result_fm1;
	@ViewInject(id = R.id.lv_home_search_result_fm2)
	private MyListView lv_home_search_result_fm2;
	@ViewInject(id = R.id.lv_home_search_result_fm3)
	private MyListView lv_home_search_result_fm3;

	@ViewInject(id = R.id.ll_home_search_result_activity)
	private LinearLayout ll_home_search_result_activity;
	@ViewInject(id = R.id.tv_home_search_result_activity)
	private TextView tv_home_search_result_activity;
	@ViewInject(id = R.id.ll_home_search_result_fm)
	private LinearLayout ll_home_search_result_fm;
	@ViewInject(id = R.id.tv_home_search_result_fm)
	private TextView tv_home_search_result_fm;
	@ViewInject(id = R.id.home_search_no_search)
	private TextView home_search_no_search;
	@ViewInject(id = R.id.sc_home_search)
	private ScrollView sc_home_search;
	/**
	 * Search trigger; clicking it reruns getSearchList with the edit text's current contents.
	 */
	@ViewInject(click = "onClick", id = R.id.ll_home_search_result)
	private LinearLayout ll_home_search_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the title bar inherited from the base activity before this screen's own layout is
		// inflated.
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_search_result_activity);
		keywords = getIntent().getStringExtra("keywords");
		et_home_search_result.setText(keywords);
		// The request runs asynchronously, so the listeners attached below are already in place
		// when the response arrives.
		getSearchList(keywords);
		gv_home_search_result_book
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent(HomeSearchResuleActivity.this,
								ShopClassInfoActivity.class);
						// The book id is passed as a string; position indexes listbook, which was
						// bound to this grid's adapter.
						it.putExtra("id", listbook.get(position).id + "");
						startActivity(it);
					}
				});
		lv_home_search_result_activity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent(HomeSearchResuleActivity.this,
								BookActivitysInfoActivity.class);
						// Activities open their detail screen by id taken from listdt at the
						// clicked position.
						it.putExtra("id", listdt.get(position).id + "");
						startActivity(it);
					}
				});
		lv_home_search_result_fm3
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Intent it = new Intent(HomeSearchResuleActivity.this,
								CommonWebviewActivity.class);
						// Type 3 courses carry a link instead of a detail id; the URL was copied
						// from the response's target_url into fmsub_url.
						it.putExtra("CommonWebview.link.url", listcs3.get(position).fmsub_url);
						startActivity(it);
					}
				});
		lv_home_search_result_fm1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent(HomeSearchResuleActivity.this,
								FmGdzlInfoActivity.class);
						it.putExtra("id", listcs1.get(position).id + "");
						startActivity(it);
					}
				});
		lv_home_search_result_fm2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent(HomeSearchResuleActivity.this,
								FmJpktInfoActivity.class);
						it.putExtra("id", listcs2.get(position).id + "");
						// Type 2 courses always open their detail screen with the "pay" extra set
						// to "0".
						it.putExtra("pay", "0");
						startActivity(it);
					}
				});
	}

	/**
	 * Result lists assigned only in the response callback; they stay null until a response with
	 * data arrives, which is also when the matching adapters are first set.
	 */
	List<BookActivitys> listdt;
	private List<Course> listcs1;
	private List<Course> listcs2;
	private List<Course> listcs3;

	/**
	 * The signature is computed over name-plus-value strings with no separator, e.g. "keyword"
	 * plus "java" gives "keywordjava", and the same id, token, keyword and timestamp values are
	 * then repeated as query parameters.
	 */
	public void getSearchList(String keyword) {
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(HomeSearchResuleActivity.this).id);
		list.add("token" + CommonCache.getLoginInfo(HomeSearchResuleActivity.this).token);
		list.add("keyword" + keyword);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(HomeSearchResuleActivity.this);
		// Only the keyword goes through Uri.encode, so spaces and non-ASCII characters survive in
		// the query string.
		String url = "https://api.example/api.php/Home/getSearchList?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(HomeSearchResuleActivity.this).id + "&token="
				+ CommonCache.getLoginInfo(HomeSearchResuleActivity.this).token
				+ "&keyword="
				+ Uri.encode(keyword);
		// A StringRequest built from just a URL is sent by Volley as GET.
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("搜索列表", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							// Code 1000 clears every entry in the "account" preferences, opens
							// LoginActivity and finishes this screen, so no results are shown.
							if (code == 1000) {
								SharedPreferences sp = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(HomeSearchResuleActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (code == 1) {
								// A success code with this fixed message hides all three sections
								// and shows the empty-result text; the scroll view's visibility is
								// left as it was.
								if (obj.getString("msg").equals("暂无数据")) {
									home_search_no_search.setVisibility(View.VISIBLE);
									ll_home_search_result_book.setVisibility(View.GONE);
									ll_home_search_result_activity
											.setVisibility(View.GONE);
									ll_home_search_result_fm
											.setVisibility(View.GONE);
								} else {
									// getJSONArray throws if any of the three arrays is missing,
									// which jumps to the catch below and leaves the views
									// unchanged.
									JSONObject jo = obj.getJSONObject("data");
									JSONArray jar = jo.getJSONArray("goodsData");
									JSONArray ar = jo.getJSONArray("activitiesData");
									JSONArray arr = jo.getJSONArray("classesData");
									// The scroll view is shown when at least one array has items;
									// when all three are empty the empty-result text replaces it.
									if(jar.length()>0||ar.length()>0||arr.length()>0){
										home_search_no_search.setVisibility(View.GONE);
										sc_home_search.setVisibility(View.VISIBLE);
										// Rebuilt on every response, even when empty, so the grid
										// click handler never reads items from an earlier search.
										listbook = new ArrayList<>();
										for (int i = 0; i < jar.length(); i++) {
											JSONObject j = jar.getJSONObject(i);
											ShopBook sb = new ShopBook();
											sb.id = j.getInt("id");
											sb.goods_name = j
													.getString("goods_name");
											sb.cover_pic = j
													.getString("cover_pic");
											listbook.add(sb);
										}
										// An empty book array hides the whole book section;
										// otherwise its title becomes the keyword plus " - 图书" and
										// a new adapter is bound.
										if (jar.length() <= 0) {
											ll_home_search_result_book
													.setVisibility(View.GONE);
										} else {
											ll_home_search_result_book.setVisibility(View.VISIBLE);
											tv_home_search_result_book
													.setText(keywords + " - 图书");
											adapterbook = new HomeRecommentAdapter(HomeSearchResuleActivity.this, listbook);
											gv_home_search_result_book
													.setAdapter(adapterbook);
										}
										// Activity counts and fee are kept as strings exactly as
										// the server sends them.
										listdt = new ArrayList<BookActivitys>();
										for (int i = 0; i < ar.length(); i++) {
											JSONObject j = ar.getJSONObject(i);
											BookActivitys ba = new BookActivitys();
											ba.id = j.getInt("id");
											ba.act_title = j
													.getString("act_title");
											ba.act_images = j
													.getString("act_images");
											ba.number_limit = j
													.getString("number_limit");
											ba.number_registed = j
													.getString("number_registed");
											ba.apply_fee = j
													.getString("apply_fee");
											listdt.add(ba);
										}
										if (ar.length() <= 0) {
											ll_home_search_result_activity
													.setVisibility(View.GONE);
										} else {
											ll_home_search_result_activity.setVisibility(View.VISIBLE);
											tv_home_search_result_activity
													.setText(keywords + " - 活动");
											adapter = new BookActivitysAdapter(
													HomeSearchResuleActivity.this);
											// The adapter is attached to the list before setData
											// supplies the activities.
											lv_home_search_result_activity
													.setAdapter(adapter);
											adapter.setData(listdt, 0, "0");
										}
										// Courses are sorted by clas_type: 1 into listcs1, 2 into
										// listcs2, 3 into listcs3, and any other type is dropped;
										// e.g. types [1, 3, 1] give two items in listcs1, one in
										// listcs3 and none in listcs2.
										listcs3 = new ArrayList<Course>();
										listcs1 = new ArrayList<Course>();
										listcs2 = new ArrayList<Course>();
										for (int i = 0; i < arr.length(); i++) {
											JSONObject j = arr.getJSONObject(i);
											Course c = new Course();
											// A new Course is made for each item, and since the
											// three type checks exclude each other it lands in at
											// most one list.
											if (j.getInt("clas_type") == 3) {
												c.id = j.getInt("id");
												c.clas_title = j
														.getString("clas_title");
												c.clas_pic = j
														.getString("clas_pic");
												c.clas_desc = j
														.getString("clas_desc");
												c.fmsub_url = j
														.getString("target_url");
												c.hits = j
														.getString("hits");
												listcs3.add(c);
											}
											if (j.getInt("clas_type") == 1) {
												c.id = j.getInt("id");
												c.clas_title = j
														.getString("clas_title");
												c.clas_pic = j
														.getString("clas_pic");
												c.clas_desc = j
														.getString("clas_desc");
												c.reader = j
														.getString("reader");
												listcs1.add(c);
											}
											if (j.getInt("clas_type") == 2) {
												c.id = j.getInt("id");
												c.clas_title = j
														.getString("clas_title");
												c.clas_pic = j
														.getString("clas_pic");
												c.clas_desc = j
														.getString("clas_desc");
												c.price = j.getString("price");
												c.reader = j
														.getString("reader");
												listcs2.add(c);
											}
										}
										// The course section depends on the raw array length, so
										// it is shown even if every item had an unhandled type;
										// each sub-list then gets its own adapter, possibly with
										// no rows.
										if (arr.length() <= 0) {
											ll_home_search_result_fm
													.setVisibility(View.GONE);
										} else {
											ll_home_search_result_fm.setVisibility(View.VISIBLE);
											tv_home_search_result_fm
													.setText(keywords
															+ "-课程");
											if (listcs3 != null) {
												fmadapter = new FmAdapter(
														HomeSearchResuleActivity.this);
												fmadapter.setData(listcs3);
												lv_home_search_result_fm3
														.setAdapter(fmadapter);
											}
											if (listcs1 != null) {
												zlgdAdapter = new FmZlgdAdapter(
														HomeSearchResuleActivity.this);
												zlgdAdapter.setData(listcs1);
												lv_home_search_result_fm1
														.setAdapter(zlgdAdapter);
											}
											if (listcs2 != null) {
												jpktAdapter = new FmJpktAdapter(
														HomeSearchResuleActivity.this);
												jpktAdapter.setData(listcs2);
												lv_home_search_result_fm2
														.setAdapter(jpktAdapter);
											}
										}
									}else{
										home_search_no_search.setVisibility(View.VISIBLE);
										sc_home_search.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							// Parse errors are only printed; sections already on screen keep their
							// previous content.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged; the screen keeps whatever it was
						// showing.
						Log.e("TAG", error.getMessage(), error);
					}
				});
		// Volley delivers both callbacks on the main thread, which is why they can change views
		// directly.
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id to the two rows registered through ViewInject click bindings.
		switch (v.getId()) {
		case R.id.ll_home_search_result_back:
			finish();
			break;
		case R.id.ll_home_search_result:
			// Sends what is currently typed in the box, not the keyword this screen was opened
			// with.
			getSearchList(et_home_search_result.getText().toString());
			break;
		default:
			break;
		}
	}
}
