/*
 * Shows one donation drive and collects the user's book list for it. onCreate reads the drive id
 * from the launching intent. GitDonationInfo then fetches the drive's details with a signed GET; a
 * code-1 reply sets the cover image and passes the book-list page address to init, which opens it
 * in the WebView. Typing in the input restyles the submit button through textWatcher, and tapping
 * submit calls DonationCommint to POST the typed text. Both replies treat code 1000 as an ended
 * login: stored account data is wiped and the login screen is opened.
 */
package com.cm.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Donations;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The injected views are looked up by id, and the back row and the submit button route their
 * clicks to onClick.
 */
public class DonationInfoActivity extends DGBaseActivity<Donations> implements
		View.OnClickListener {

	/** 返回 */
	@ViewInject(id = R.id.ll_home_donation_info_back, click = "onClick")
	private LinearLayout ll_home_donation_info_back;
	/** 图片封面 */
	@ViewInject(id = R.id.img_donation_info_fhoto)
	private ImageView img_donation_info_fhoto;
	/** 输入 */
	@ViewInject(id = R.id.et_donation_info)
	private EditText et_donation_info;
	/** 提交 */
	@ViewInject(id = R.id.btn_donation_info_commint, click = "onClick")
	private Button btn_donation_info_commint;
	/**
	 * Shows the book-list page named in the detail reply; it stays blank until init runs.
	 */
	@ViewInject(id = R.id.webView_donation)
	private WebView webView_donation;

	/**
	 * Drive id from the "id" intent extra, used in the request signature, the detail query and the
	 * submit form; if the extra is absent it is null and is concatenated as the text "null".
	 */
	private String donations_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The base activity's title bar is hidden; the layout's own back row takes its place.
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_donation_info_activity);

		// Must be read before GitDonationInfo runs, because that method puts donations_id into
		// both the signature list and the URL.
		donations_id = this.getIntent().getStringExtra("id");
		GitDonationInfo();

		// From here on, every edit to the input restyles the submit button.
		et_donation_info.addTextChangedListener(textWatcher);

	}

	/**
	 * onTextChanged and afterTextChanged both switch the submit button to the layer_codes
	 * background, and afterTextChanged runs last, so its text colour is the one left showing;
	 * beforeTextChanged only logs.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			Log.d("TAG", "onTextChanged--------------->");
			String str = et_donation_info.getText().toString();
			if (str != null) {
				btn_donation_info_commint.setBackground(getResources()
						.getDrawable(R.drawable.layer_codes));
				btn_donation_info_commint.setTextColor(R.color.green11);
			}
			if (s == null) {
				btn_donation_info_commint.setBackground(getResources()
						.getDrawable(R.drawable.layer_gray));
				btn_donation_info_commint.setTextColor(R.color.dark_grey);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("TAG", "beforeTextChanged--------------->");
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
			String str = et_donation_info.getText().toString();
			if (str != null) {
				btn_donation_info_commint.setBackground(getResources()
						.getDrawable(R.drawable.layer_codes));
				btn_donation_info_commint.setTextColor(getResources().getColor(
						R.color.c_1588d9));
			} else {
				btn_donation_info_commint.setBackground(getResources()
						.getDrawable(R.drawable.layer_gray));
				btn_donation_info_commint.setTextColor(getResources().getColor(
						R.color.gray));
			}
		}
	};

	/**
	 * 获取捐赠列表详情
	 */
	public void GitDonationInfo() {

		// Each entry is a parameter name joined directly to its value, e.g. "id" and 42 give
		// "id42"; Sort.GetSign turns the four entries into the sign value.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("donations_id" + donations_id);
		list.add("timestamp" + Sort.UrlTime());

		String sign = Sort.GetSign(list);

		RequestQueue mQueue;
		// 获取RequestQueue对象
		mQueue = RequestManager.getQueue(this);
		// The query carries the same four parameters in plain form next to their sign.
		String url = "https://edu-portal.example/api.php/Donations/getDonationsInfo?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(this).token
				+ "&donations_id=" + donations_id;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("捐赠列表详情", response);

						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							// Code 1000 ends the session: the "account" preferences are cleared
							// and committed synchronously before the login screen is started and
							// this one finished.
							if (obj.getInt("code") == 1000) {
								SharedPreferences sp = getSharedPreferences(
										"account", Activity.MODE_PRIVATE);
								Editor edi = sp.edit();
								edi.clear();
								edi.commit();
								Intent it = new Intent(
										DonationInfoActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();

							} else {

								// Only code 1 updates the screen; any other code leaves it
								// unchanged.
								if (code == 1) {

									JSONObject ja = obj.getJSONObject("data");
		                            if(ja.getString("don_images")!=null){
		                             // The Java literal here is two backslash characters, and
		                             // replace matches it literally, so each doubled backslash
		                             // becomes a slash before the text is parsed as a JSON array
		                             // of image paths.
		                             String path1 = ja.getString(
											"don_images").replace("\\\\", "/");
									JSONArray arr = new JSONArray(path1);

									for (int i = 0; i < arr.length(); i++) {

										// Each pass shows the array's first entry as the cover.
										AsynImageLoader.getInstance().showImg(
												arr.getString(0),
												img_donation_info_fhoto);

									}
		                            }
									// book_list_url is given an http prefix before loading; a
									// missing don_images or book_list_url key throws
									// JSONException, which is only printed, so the WebView stays
									// empty.
									init("http://" + ja.getString("book_list_url"));
								} 
									

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP failures are only logged; the user sees no message.
						Log.e("TAG", error.getMessage(), error);
					}
				});
		// 将StringRequest对象添加进RequestQueue请求队列
		mQueue.add(stringRequest);

	}

	/**
	 * Called only from the code-1 branch of the detail reply, with the full address of the
	 * book-list page.
	 */
	private void init(String path) {
		webView_donation.loadUrl(path);

		// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
		// 则返回true,不接管则返回false
		webView_donation.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 捐赠提交
	 */
	public void DonationCommint() {

		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("donations_id" + donations_id);
		list.add("book_list" + et_donation_info.getText().toString());

		RequestQueue mQueue;
		// 获取RequestQueue对象
		mQueue = RequestManager.getQueue(this);
		// Posts to the add endpoint; Volley builds the form body from getParams, so it holds the
		// input text as it is when the request is sent.
		String url = "https://edu-portal.example/api.php/Donations/addDonations";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("爱心书单", response);

						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							if (obj.getInt("code") == 1000) {
								SharedPreferences sp = getSharedPreferences(
										"account", Activity.MODE_PRIVATE);
								Editor edi = sp.edit();
								edi.clear();
								edi.commit();
								Intent it = new Intent(
										DonationInfoActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();

							} else {

								// On code 1 the server's msg is toasted and the screen closed;
								// other codes do nothing.
								if (code == 1) {

									String st = obj.getString("msg");
									// The success text ("donation succeeded") gets an added note
									// asking the user to deliver the books to the library room.
									if (st.equals("捐赠成功")) {
										Toast.makeText(
												DonationInfoActivity.this,
												st + "，请将想捐赠图书送至图书室", Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(
												DonationInfoActivity.this, st, Toast.LENGTH_SHORT)
												.show();
									}
									// Runs for every code-1 reply, including those whose msg is
									// not the success text.
									finish();
									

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
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The id is turned into text by appending an empty string, since the form map
				// holds only strings.
				map.put("id", CommonCache.getLoginInfo(
						DonationInfoActivity.this).id
						+ "");
				map.put("token",
						CommonCache.getLoginInfo(DonationInfoActivity.this).token);
				map.put("donations_id", donations_id);
				// book_list is the raw input text; an empty field is sent as an empty string.
				map.put("book_list", et_donation_info.getText().toString());
				return map;

			}
		};
		// 将StringRequest对象添加进RequestQueue请求队列
		mQueue.add(stringRequest);

	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; submit sends the POST again on each tap.
		switch (v.getId()) {
		case R.id.ll_home_donation_info_back:
			finish();

			break;
		case R.id.btn_donation_info_commint:
			DonationCommint();
			break;

		default:
			break;
		}
	}
}
