/*
 * Shows the goods that match a keyword in a grid and opens a goods detail screen when one is
 * tapped. The keyword arrives in the launching Intent, is put into the edit box and is searched at
 * once. Tapping the search area rereads the box and searches again. Each search sends a GET with
 * the cached login id and token, and its callback rebuilds listgb and a fresh adapter, which the
 * item click then reads by position. A response code of 1000 clears the saved account and sends
 * the user to the login screen.
 */
package com.cm.shop.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Goods;
import com.cm.entity.ShopBook;
import com.cm.shop.adapter.GoodBookAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.main.ui.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商品界面
 */
public class ShopSearchInfoActivity extends DGBaseActivity<Goods> implements
		View.OnClickListener {

	@ViewInject(click = "onClick", id = R.id.ll_home_shop_searchinfo_back)
	private LinearLayout ll_home_shop_searchinfo_back;
	@ViewInject(click = "onClick", id = R.id.ll_shop_searchinfo)
	private LinearLayout ll_shop_searchinfo;
	@ViewInject(click = "onClick", id = R.id.et_shop_searchinfo)
	private EditText et_shop_searchinfo;
	/**
	 * Set from the Intent extra in onCreate and from the edit box on each search click; searchShop
	 * encodes whatever it holds at call time.
	 */
	String keyword;// 搜索关键词
	@ViewInject(id = R.id.gv_shopsearch_book)
	private GridView gv_shopsearch_book;
	GoodBookAdapter adaptergb;// 商品适配器
	/**
	 * Replaced as a whole by each successful search; grid positions index straight into it, so it
	 * must stay in step with the adapter's data.
	 */
	List<ShopBook> listgb;
	@ViewInject(id = R.id.shop_search_no_search)
	private TextView shop_search_no_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.shop_search_info_activity);
		Intent it = getIntent();
		keyword = it.getStringExtra("keyword");
		et_shop_searchinfo.setText(keyword);
		// URL-encoding declares UnsupportedEncodingException, so the call is wrapped; "utf-8" is a
		// standard charset, and the catch only logs.
		try {
			searchShop();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		gv_shopsearch_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(ShopSearchInfoActivity.this,
						ShopClassInfoActivity.class);
				// The numeric id is sent as a string extra, e.g. id 42 becomes "42".
				it.putExtra("id", "" + listgb.get(position).id);
				startActivity(it);
			}
		});

	}

	/**
	 * 搜索商品
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public void searchShop() throws UnsupportedEncodingException {
		RequestQueue mQueue = RequestManager.getQueue(this);
		// The keyword is percent-encoded as UTF-8 so spaces and Chinese characters survive in the
		// query string.
		String url = "https://shop.example/api.php/"
				+ "Goods/getKeywordsList?id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(ShopSearchInfoActivity.this).token
				+ "&keyword=" + URLEncoder.encode(keyword, "utf-8");

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("搜索商品", response);
						try {
							JSONObject ob = new JSONObject(response);
							// Code 1000 is treated as an invalid session: stored account
							// preferences are wiped and the login screen replaces this one.
							if (ob.getInt("code") == 1000) {
								SharedPreferences sp6 = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor6 = sp6.edit();
								editor6.clear();
								editor6.commit();
								Intent it = new Intent(
										ShopSearchInfoActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (ob.getInt("code") == 1) {
								// Code 1 with the message "暂无数据" means no results and swaps the
								// grid for the empty-result text; any other message is parsed as a
								// result list. Codes other than 1000 and 1 leave the screen
								// unchanged.
								if (!ob.getString("msg").equals("暂无数据")) {
									shop_search_no_search
											.setVisibility(View.GONE);
									gv_shopsearch_book
											.setVisibility(View.VISIBLE);
									// Built anew so that results from an earlier search are not
									// mixed in.
									listgb = new ArrayList<ShopBook>();
									JSONArray array = ob.getJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										ShopBook sb = new ShopBook();
										sb.id = obj.getInt("id");
										sb.cover_pic = obj
												.getString("cover_pic");
										sb.goods_name = obj
												.getString("goods_name");
										sb.price = obj.getDouble("price");
										sb.author = obj.getString("author");
										listgb.add(sb);
									}
									adaptergb = new GoodBookAdapter(
											ShopSearchInfoActivity.this);
									gv_shopsearch_book.setAdapter(adaptergb);
									adaptergb.setData(listgb);
								} else {
									shop_search_no_search
											.setVisibility(View.VISIBLE);
									gv_shopsearch_book.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							// A missing field or malformed body stops parsing at that point and
							// the adapter is not replaced.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main screen and consumes the key without finishing this activity, unlike
		// the on-screen back control.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(ShopSearchInfoActivity.this,
					MainActivity.class);
			startActivity(it);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_shop_searchinfo:
			// Rereads the edited text so the next request uses the user's current keyword.
			keyword = et_shop_searchinfo.getText().toString();
			try {
				searchShop();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_home_shop_searchinfo_back:
			Intent it2 = new Intent(ShopSearchInfoActivity.this,
					MainActivity.class);
			startActivity(it2);
			finish();
			break;
		}
	}
}
