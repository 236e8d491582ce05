/*
 * Runs a keyword book search against the lending API and shows the results page by page in a
 * pull-to-refresh list. onCreate reads the keywords extra and loads page 0. Pull-down, the search
 * button and every resume after the first reset the page and call getLend(true); pull-up
 * increments the page and calls getLend(false). getLend signs the request, and its callback parses
 * books with their specs into the shared listl, which both the adapter and item clicks read. A
 * code of 1000 in the response wipes the stored account and sends the user to login.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.entity.GoodsSpec;
import com.cm.entity.Lend;
import com.cm.home.adapter.LendAdapter;
import com.cm.selfview.OnRefreshListener;
import com.cm.selfview.RefreshListView;
import com.cm.shop.ui.ShopClassInfoActivity;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description 书目查询
 *
 */

public class LendSearchResultActivity extends DGBaseActivity<Account>
		implements View.OnClickListener, OnRefreshListener {

	@ViewInject(click = "onClick", id = R.id.ll_home_search_result_back)
	private LinearLayout ll_home_search_result_back;

	@ViewInject(id = R.id.et_lend_search_result)
	private EditText et_lend_search_result;

	@ViewInject(click = "onClick", id = R.id.ll_lend_search_result)
	private LinearLayout ll_lend_search_result;

	@ViewInject(id = R.id.lv_lend_result_list)
	private RefreshListView lv_lend_result_list;

	private BaseDialog.OnFinishedListener finishedListener;
	LendAdapter adapter;

	@ViewInject(id = R.id.lend_search_no_search)
	private TextView lend_search_no_search;

	
	private int count;
	
	/**
	 * Current search term; it goes into both the signature list and the URL, and the search button
	 * replaces it.
	 */
	private String keywords;
	
	/**
	 * Borrowing values that arrive once per response and are copied onto every Lend parsed from
	 * that response.
	 */
	private String borrow_deposit;
	private String deposit_status;
	private int borrow_count;
	private int borrow_limit;

	/**
	 * Zero-based page index sent to the server; pull-up increments it and each fresh search resets
	 * it to 0.
	 */
	private int page = 0;

	/**
	 * True until the first onResume, so the load already started in onCreate is not repeated;
	 * getLend's parameter of the same name hides this field inside that method.
	 */
	boolean f = true;
	boolean lendmore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.lend_search_result_activity);

		Intent intent = getIntent();

		keywords = intent.getStringExtra("keywords");
		
		 et_lend_search_result.setText(keywords);
		 
		lv_lend_result_list.setOnRefreshListener(this);
		
		adapter = new LendAdapter(this, finishedListener);
		listl = new ArrayList<Lend>();
		// Loads the first page; passing true makes the callback install the adapter rather than
		// only notify it.
		getLend(true);
		lv_lend_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(LendSearchResultActivity.this , ShopClassInfoActivity.class);
				// Subtracts one from the clicked row position to index listl, so row 1 opens the
				// first loaded book; the id is passed as a string.
				it.putExtra("id", listl.get(position - 1).id+"");
				startActivity(it);
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onDownPullRefresh() {
		// Goes back to page 0 and loads with true, so the callback sets the adapter again and
		// hides the header.
		page = 0;
		adapter.clearData();
		getLend(true);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadingMore() {
		// Asks for the next page; with false the callback notifies the adapter and hides the
		// footer, or shows a toast when the server reports no data.
		page++;
		getLend(false);
	}

	List<GoodsSpec> listgs;
	/**
	 * Books from every page loaded so far; only the search button clears it, and items are
	 * appended to it in page order.
	 */
	List<Lend> listl;

	/**
	 * f tells the callback whether this is a fresh load (true) or a further page (false), which
	 * decides how it treats the no-data message and how it updates the list.
	 */
	public void getLend(final boolean f) {
		// Each signed entry is the parameter name followed directly by its value, e.g. page 2
		// becomes "page2"; Sort.GetSign builds the sign from these entries, and the URL carries
		// the same values.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("school_id" + CommonCache.getLoginInfo(this).school_id);
		list.add("page" + page);
		list.add("keywords" + keywords);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		// Only keywords is URL-encoded in the URL; the signature list uses the raw text.
		String url = "https://library-api.example/api.php/MyFm/getDocumentList?timestamp="
				+ Sort.UrlTime() + "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token + "&page=" + page
				+ "&school_id=" + CommonCache.getLoginInfo(this).school_id +"&keywords=" + Uri.encode(keywords);

		
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.d("图书借阅列表", response);
						try {
							JSONObject obj = new JSONObject(response);

							int code = obj.getInt("code");
							// Code 1000 clears the "account" preferences, opens LoginActivity and
							// finishes this screen.
							if (obj.getInt("code") == 1000) {
								SharedPreferences.Editor editor = getSharedPreferences(
										"account", MODE_PRIVATE).edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(
										LendSearchResultActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();

							} else if (code == 1) {
								// The same no-data message has two meanings: after loading more it
								// only closes the footer with a toast, while on a fresh load it
								// replaces the list with the empty-result text.
								if (obj.getString("msg").equals("暂无数据")&&!f) {
									lv_lend_result_list.hideFooterView();
									Toast.makeText(LendSearchResultActivity.this,
											"暂无更多数据", Toast.LENGTH_SHORT).show();
									}else if(obj.getString("msg").equals("暂无数据")){
										lend_search_no_search.setVisibility(View.VISIBLE);
										lv_lend_result_list.setVisibility(View.GONE);
										
									}else {
										// Results exist, so the empty text is hidden and the list
										// is shown before parsing.
										lend_search_no_search.setVisibility(View.GONE);
										 lv_lend_result_list.setVisibility(View.VISIBLE);
									// 获取外层data数据
									if (obj.getString("data")!=null&&obj.getString("data")!=""
											&&!obj.getString("data").equals("")) {
									JSONObject jo = obj.getJSONObject("data");

									// 获取内层借阅费用等数据
									borrow_deposit = jo.getString("borrow_deposit");
									deposit_status = jo.getString("deposit_status");
									borrow_count = jo.getInt("borrow_count");
									borrow_limit = jo.getInt("borrow_limit");

									// 获取图书借阅array
									JSONArray ja = jo.getJSONArray("borrowData");

									// 遍历获取图书信息
									for (int i = 0; i < ja.length(); i++) {
										Lend le = new Lend();
										JSONObject js = ja.getJSONObject(i);
										le.id = js.getInt("id");
										// These four values are per response and are copied onto
										// each book.
										le.borrow_deposit = borrow_deposit;
										le.deposit_status = deposit_status;
										le.borrow_count = borrow_count;
										le.borrow_limit = borrow_limit;
										le.book_name = js.getString("book_name");
										le.book_cover = js.getString("book_cover");
										le.author = js.getString("author");
										le.allow_borrow_count = js
												.getString("allow_borrow_count");
										le.publisher = js.getString("publisher");
										// 获取图书规格信息
										JSONArray arr = js
												.getJSONArray("borrow_spec");
										// A new spec list is created for each book, so every Lend
										// keeps its own specs even though listgs is a shared
										// field.
										listgs = new ArrayList<GoodsSpec>();
										for (int j = 0; j < arr.length(); j++) {
											JSONObject jso = arr.getJSONObject(j);

											GoodsSpec gs = new GoodsSpec();
											gs.id = jso.getInt("spec_id");
											gs.spec_name = jso
													.getString("spec_name");
											gs.price = jso.getDouble("price");
											gs.stock = jso.getString("stock");
											gs.allow_borrow_count = jso
													.getString("allow_borrow_count");
											listgs.add(gs);
										}

										le.listgs = listgs;
										listl.add(le);
									}
									// The adapter is given the whole accumulated listl, not only
									// this page.
									adapter.setData(listl);
									// A fresh load attaches the adapter and closes the pull-down
									// header; a further page only notifies the adapter and closes
									// the footer.
									if (f) {
										lv_lend_result_list.setAdapter(adapter);
										lv_lend_result_list.hideHeaderView();
									} else {
										adapter.notifyDataSetChanged();
										lv_lend_result_list.hideFooterView();
									}
									
									}else{
										// A blank data field shows the server's msg instead of
										// results.
										Toast.makeText(LendSearchResultActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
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

	// 第一次进入不刷新数据
	@Override
	protected void onResume() {
		super.onResume();

		// Skips only the first resume, which follows onCreate's own load; each later return to
		// this screen reloads from page 0.
		if (f) {
			f = false;
		} else {
			onDownPullRefresh();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_search_result_back:
			finish();
			break;
		case R.id.ll_lend_search_result:
			if (et_lend_search_result.getText().toString() != null
					&& et_lend_search_result.getText().toString() != ""
					&& !et_lend_search_result.getText().toString().equals("")) {
				// Prepends the new term to the stored history with a comma, e.g. stored "a,b" plus
				// search "c" gives "c,a,b"; repeats are kept.
				String hist = CommonCache.getLendSearch(this);
				CommonCache.saveLendSearch(this, 
						et_lend_search_result.getText().toString() + "," + hist);

				// Clears both the book list and the adapter and resets the page, so the new
				// keywords start again from page 0.
				listl.clear();
				adapter.clearData();
				page = 0;
				keywords = et_lend_search_result.getText().toString();
				getLend(true);
			} else {
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}

	}

}
