/*
 * Shows one item's details fetched from the server: cover image, name, author, publisher, a plan
 * page in a WebView, and a list of specs whose first entry sets the shown price and spec label.
 * Both onCreate and onResume call getGoodBook, and onResume also calls getOrderSn. That call posts
 * the cached order number, and on success clears it and shows a LendDialog naming the contact
 * account. The buy button and the spec row hand the parsed spec list, name, price and cover to
 * ShopSelectActivity, so those fields stay null until a detail response with code 1 has been
 * parsed. A code of 1000 clears the "account" preferences and returns to the login screen.
 */
package com.cm.home.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.dialog.LendDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.GoodsSpec;
import com.cm.entity.ShopBook;
import com.cm.find.adapter.PostsPicAdapter;
import com.cm.shop.ui.ShopSelectActivity;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmGdzlInfoActivity extends DGBaseActivity<ShopBook> implements View.OnClickListener{
	@ViewInject(id = R.id.img_gdzl_info_photo)
	private ImageView img_gdzl_info_photo;
	@ViewInject(id = R.id.tv_gdzl_info_bookname)
	private TextView tv_gdzl_info_bookname;
	@ViewInject(id = R.id.tv_gdzl_info_bookouther)
	private TextView tv_gdzl_info_bookouther;
	@ViewInject(id = R.id.tv_gdzl_info_bookprice)
	private TextView tv_gdzl_info_bookprice;
	@ViewInject(id = R.id.tv_gdzl_info_publisher)
	private TextView tv_gdzl_info_publisher;
	@ViewInject(id = R.id.webView_gdzl_info2)
	private WebView webView_gdzl_info2;
	@ViewInject(id = R.id.gdzl_info_scrollview)
	private ScrollView gdzl_info_scrollview;
	private BaseDialog.OnFinishedListener finishedListener;
	@ViewInject(click = "onClick", id = R.id.ll_gdzl_info_back)
	private LinearLayout ll_gdzl_info_back;
	@ViewInject(click = "onClick", id = R.id.btn_jpkt_info_now)
	private Button btn_jpkt_info_now;
	@ViewInject(click = "onClick", id = R.id.rl_gdzl_guige)
	private RelativeLayout rl_gdzl_guige;
	@ViewInject(id = R.id.tv_shopclassinfo_guige)
	private TextView tv_shopclassinfo_guige;
	/**
	 * The fields below are filled by getGoodBook's response handler and read by onClick and by the
	 * dialog text in getOrderSn; price stays null until a response has at least one spec.
	 */
	PostsPicAdapter adapterpic;
	String id;
	List<GoodsSpec> listgs;
	String goods_name;
	Double price;
	String cover_pic;
	List<String> picList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the base activity's title bar; the layout supplies its own back row,
		// ll_gdzl_info_back.
		this.titleRl.setVisibility(View.GONE);
		this.setContentLayout(R.layout.fm_gdzl_info_activity);
		// The item id from the launching intent; it is sent as gdzl_id and is part of the
		// signature.
		id = this.getIntent().getStringExtra("id");
		getGoodBook();
	}

	/**
	 * Loads the plan page with a transparent background; returning true from
	 * shouldOverrideUrlLoading stops the WebView from following links tapped inside the page.
	 */
	private void init(String path, WebView view) {
		view.loadUrl(path);
		view.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
	}

	/**
	 * Each signature entry is a key followed directly by its value, such as "gdzl_id" plus the id;
	 * Sort.GetSign turns the list into the sign sent in the GET query with the same values.
	 */
	public void getGoodBook() {
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(FmGdzlInfoActivity.this).id);
		list.add("token" + CommonCache.getLoginInfo(FmGdzlInfoActivity.this).token);
		list.add("gdzl_id" + id);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://api.example/api.php/Fm/getGdzlInfo?timestamp=" + Sort.UrlTime() + "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(FmGdzlInfoActivity.this).id + "&token="
				+ CommonCache.getLoginInfo(FmGdzlInfoActivity.this).token+"&gdzl_id="+id;

		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("专读共栏详情", response);
				try {
					JSONObject ob = new JSONObject(response);
					// Code 1000 drops the saved account and returns to login, finishing this
					// screen so Back does not return here.
					if (ob.getInt("code") == 1000) {
						// 清除账号信息并返回登录页
						SharedPreferences pref = getSharedPreferences("account", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.clear();
						editor.commit();
						Intent it = new Intent(FmGdzlInfoActivity.this, LoginActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						startActivity(it);
						finish();
					} else {
						// Only code 1 fills the views; any other code shows the server's msg as a
						// toast.
						if (ob.getInt("code") == 1) {
							JSONObject obj = ob.getJSONObject("data");
							if (obj.getString("cover_pic") != null) {
								AsynImageLoader.getInstance().showImgImmediately(obj.getString("cover_pic"),
										img_gdzl_info_photo);
							}

							tv_gdzl_info_bookname.setText(obj.getString("goods_name"));
							tv_gdzl_info_bookouther.setText(obj.getString("author"));
							tv_gdzl_info_publisher.setText(obj.getString("publisher"));
							if (obj.getString("read_plan_url") != null) {
								init(obj.getString("read_plan_url"), webView_gdzl_info2);
							}
							// A fresh list is built on each response, so repeated calls from
							// onCreate and onResume replace the specs rather than append to them.
							listgs = new ArrayList<GoodsSpec>();
							JSONArray array = obj.getJSONArray("goods_space");
							for (int i = 0; i < array.length(); i++) {
								GoodsSpec gs = new GoodsSpec();
								JSONObject objgs = array.getJSONObject(i);
								gs.id = objgs.getInt("id");
								gs.spec_name = objgs.getString("spec_name");
								gs.price = objgs.getDouble("price");
								gs.stock = objgs.getString("stock");
								listgs.add(gs);
							}
							goods_name = obj.getString("goods_name");
							cover_pic = obj.getString("cover_pic");
							// Example: a first spec named "A" at 29.9 gives the label "A，  共1件",
							// the price text "￥29.9" and price 29.9; with no specs, the price
							// field and price text keep their earlier values.
							if (!listgs.isEmpty()) {// 没有规格时不显示价格
								price = listgs.get(0).price;
								tv_shopclassinfo_guige.setText(listgs.get(0).spec_name + "，  共1件");
								tv_gdzl_info_bookprice.setText("￥" + listgs.get(0).price);
							}
						} else {
							Toast.makeText(FmGdzlInfoActivity.this, ob.getString("msg"), Toast.LENGTH_SHORT).show();
						}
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

	/**
	 * Asks the server for contact details for the cached order number, as a signed POST.
	 */
	public void getOrderSn() {

		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(FmGdzlInfoActivity.this).id);
		list.add("token" + CommonCache.getLoginInfo(FmGdzlInfoActivity.this).token);
		list.add("order_sn" + CommonCache.getOrderSn(FmGdzlInfoActivity.this));
		// The timestamp is taken once and kept final, so the signed value and the value posted
		// later from getParams are the same.
		final String timestamp = Sort.UrlTime();
		list.add("timestamp" + timestamp);
		final String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		StringRequest postsr = new StringRequest(Request.Method.POST, "https://api.example/api.php/Order/getContactIndo",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("支付成功后回调弹出弹窗", response);
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.getInt("code") == 1) {
								JSONObject ob = obj.getJSONObject("data");
								// Clears the cached order number after success, so a later
								// onResume posts an empty number rather than this order again.
								CommonCache.saveOrderSn(FmGdzlInfoActivity.this, "");
								// Both requests start together in onResume, so goods_name here is
								// whatever the most recent detail response set, or null if none
								// has been parsed yet.
								LendDialog dialog = new LendDialog(FmGdzlInfoActivity.this,
										"尊敬的" + CommonCache.getLoginInfo(FmGdzlInfoActivity.this).nickname + "：您已成功购买" + goods_name + "，请及时与管理员(" + ob.getString("contact_account") + ")联系，联系获取课程。",
										finishedListener);
								dialog.show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}

				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", CommonCache.getLoginInfo(FmGdzlInfoActivity.this).id + "");
				map.put("token", CommonCache.getLoginInfo(FmGdzlInfoActivity.this).token);
				map.put("order_sn", CommonCache.getOrderSn(FmGdzlInfoActivity.this));
				map.put("timestamp", timestamp);
				map.put("sign", sign);

				return map;
			};
		};
		mQueue.add(postsr);
	}

	/**
	 * onResume also runs right after onCreate, so a fresh open sends the detail request twice;
	 * getOrderSn runs on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getGoodBook();
		getOrderSn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_gdzl_info_back:
			finish();
			break;
		case R.id.btn_jpkt_info_now:
		// The buy button and the spec row share one branch and both open the spec selector.
		case R.id.rl_gdzl_guige:
			Intent inte = new Intent(this, ShopSelectActivity.class);
			// listgs is created as an ArrayList, which is Serializable, but it is null if no
			// detail response with code 1 has been parsed.
			inte.putExtra("listgs", (Serializable) listgs);
			inte.putExtra("goods_name", goods_name);
			inte.putExtra("price", price);
			inte.putExtra("cover_pic", cover_pic);
			// The selector receives the type "gdzl" alongside the item fields.
			inte.putExtra("type", "gdzl");
			startActivity(inte);
			break;
		}
	}
}
