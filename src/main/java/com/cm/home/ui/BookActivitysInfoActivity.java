/*
 * Shows the details of one activity, identified by the "id" extra, and opens the
 * attendee-selection screen for it. getBookActivitysInfo sends a signed GET request and, when the
 * response code is 1, fills the text views, the intro WebView and, on its first call only, an
 * image carousel built by configImageLoader and initialize. The same response also sets the fields
 * apply_fee and count and may disable the commit button. onClick later forwards act_id, apply_fee
 * and count to BookActivitysSelectActivity. Response code 1000 clears the stored "account"
 * preferences and sends the user to LoginActivity.
 */
package com.cm.home.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.Util.ViewFactory;
import com.cm.common.constants.DateUtils;
import com.cm.common.constants.Sort;
import com.cm.common.dialog.BaseDialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.ADInfo;
import com.cm.entity.Account;
import com.cm.selfview.CycleViewPager1;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookActivitysInfoActivity extends DGBaseActivity<Account>
		implements View.OnClickListener {

	@ViewInject(id = R.id.img_bookactivitys_info_fhoto)
	private ImageView img_bookactivitys_info_fhoto;

	@ViewInject(id = R.id.tv_bookactivitys_info_title)
	private TextView tv_bookactivitys_info_title;

	@ViewInject(id = R.id.tv_bookactivitys_info_time)
	private TextView tv_bookactivitys_info_time;

	@ViewInject(id = R.id.tv_bookactivitys_info_pay)
	private TextView tv_bookactivitys_info_pay;

	@ViewInject(id = R.id.tv_bookactivitys_info_count)
	private TextView tv_bookactivitys_info_count;

	@ViewInject(id = R.id.tv_bookactivitys_info_place)
	private TextView tv_bookactivitys_info_place;

	@ViewInject(id = R.id.tv_bookactivitys_info_phone)
	private TextView tv_bookactivitys_info_phone;

	@ViewInject(id = R.id.webView_activitysinfo)
	private WebView webView_activitysinfo;

	@ViewInject(id = R.id.btn_bookactivitys_info_commint, click = "onClick")
	private Button btn_bookactivitys_info_commint;

	@ViewInject(id = R.id.ll_home_bookactivitys_info_back, click = "onClick")
	private LinearLayout ll_home_bookactivitys_info_back;

	/**
	 * Looked up from the fragment manager in initialize; stays null until the first detail
	 * response with a non-null act_images arrives.
	 */
	private CycleViewPager1 cycleViewPager;
	/**
	 * One ADInfo per picture URL, in picList order; appended to only in initialize.
	 */
	private List<ADInfo> infos = new ArrayList<ADInfo>();
	/**
	 * Image views for the carousel, holding two more entries than infos because of the wrap-around
	 * copies added in initialize.
	 */
	private List<ImageView> views = new ArrayList<ImageView>();

	/**
	 * Read from the "id" extra; sent as act_id in every request and passed on to the selection
	 * screen.
	 */
	private String act_id;

	/**
	 * The server value 1 marks that the user has already applied; the commit button is then
	 * disabled.
	 */
	private int applies_status;
	/**
	 * Raw fee string from the detail response; "0.00" is treated as free both here and on the
	 * selection screen.
	 */
	private String apply_fee;
	/**
	 * Picture URLs split from act_images; replaced by a fixed-size list from Arrays.asList when
	 * the carousel is built.
	 */
	List<String> picList;

	/**
	 * Handed to setData in initialize as the carousel's click listener.
	 */
	private CycleViewPager1.ImageCycleViewListener1 mAdCycleViewListener = new CycleViewPager1.ImageCycleViewListener1() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {

			cycleViewPager.isCycle();

		}

	};

	private BaseDialog.OnFinishedListener finishedListener;
	/**
	 * Seats still open, number_limit minus number_registed; sent as a string extra that caps
	 * buy_number on the selection screen.
	 */
	int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.home_bookactivitys_info_activity);

		act_id = this.getIntent().getStringExtra("id");
		picList = new ArrayList<String>();

		// Passing true is what builds the carousel; onResume then requests again with false, so a
		// first open sends two detail requests but builds the carousel only once.
		getBookActivitysInfo(true);
	}

	/**
	 * Loads the intro page and installs a client that loads every followed link inside this
	 * WebView itself, returning true so no other app is opened.
	 */
	private void init(String str) {
		webView_activitysinfo.loadUrl(str);
		webView_activitysinfo.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});

	}

	/**
	 * flag controls only whether the picture carousel is built; all text fields and the button
	 * state are refreshed on every call.
	 */
	public void getBookActivitysInfo(final boolean flag) {
		// Each entry is the parameter name glued directly to its value; Sort.GetSign turns the
		// list into the sign value sent with the request.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("act_id" + act_id);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		// The same id, token and act_id used for signing are sent again as plain query parameters.
		String url = "https://edu-api.example/api.php/Activities/activitiesDetails?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(this).token
				+ "&act_id="
				+ act_id;

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("活动分享详情", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							// 1000 marks an invalid login: stored account data is wiped, the login
							// screen opens and this screen closes. Codes other than 1000 and 1
							// change nothing.
							if (code == 1000) {
								SharedPreferences sp = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(
										BookActivitysInfoActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (code == 1) {

								JSONObject ja = obj.getJSONObject("data");

								// The carousel is built only when act_images is present and flag
								// is true, so refreshes from onResume never add duplicate pictures
								// to infos or views.
								if (ja.getString("act_images") != null) {
									if (flag == true) {
										// The Java literal here is two backslash characters, so
										// each doubled backslash in the paths becomes a forward
										// slash before splitting on commas.
										String path1 = ja
												.getString("act_images")
												.replace("\\\\", "/");
										System.out
												.println(path1
														+ "================");
										picList = Arrays.asList(path1.split(","));

										// The image loader is configured before initialize creates
										// the carousel's image views.
										configImageLoader();
										initialize();
									}

								}
								applies_status = ja.getInt("applies_status");
								if (applies_status == 1) {
									btn_bookactivitys_info_commint
											.setText("您已报名");
									btn_bookactivitys_info_commint
											.setFocusable(false);
									btn_bookactivitys_info_commint
											.setEnabled(false);
									btn_bookactivitys_info_commint
											.setBackground(getResources()
													.getDrawable(
															R.drawable.layer_gray));
									btn_bookactivitys_info_commint
											.setTextColor(getResources()
													.getColor(R.color.gray));
								}
								// Both values are Unix seconds: with now at 500 and last_time at
								// 400 the difference is 100, which is at least 0, so applying is
								// shown as closed.
								int curTime = Integer.parseInt(getData());
								int endTime = ja.getInt("last_time");
								int time = curTime - endTime;
								if (time >= 0) {
									btn_bookactivitys_info_commint
											.setText("报名已截止");
									btn_bookactivitys_info_commint
											.setEnabled(false);
									btn_bookactivitys_info_commint
											.setBackground(getResources()
													.getDrawable(
															R.drawable.layer_gray));
									btn_bookactivitys_info_commint
											.setTextColor(getResources()
													.getColor(R.color.gray));
								}

								tv_bookactivitys_info_title.setText(ja
										.getString("act_title"));
								tv_bookactivitys_info_time
										.setText(DateUtils.getDateToString(ja
												.getString("start_time"))
												+ "/"
												+ DateUtils.getDateToString(ja
														.getString("finish_time")));

								apply_fee = ja.getString("apply_fee");

								// The fee is compared as text, so only the exact string "0.00"
								// shows as free; any other value is shown as a price per person.
								if (ja.getString("apply_fee").equals("0.00")) {
									tv_bookactivitys_info_pay.setText("免费");
								} else {
									tv_bookactivitys_info_pay.setText("¥"
											+ ja.getString("apply_fee") + "/人");
								}

								tv_bookactivitys_info_count.setText(ja
										.getString("number_registed")
										+ "/"
										+ ja.getString("number_limit"));

								count = ja.getInt("number_limit")
										- ja.getInt("number_registed");

								// Only an exact result of 0 marks the activity as full; for
								// example 30 registered out of 30 disables the button.
								if ((count) == 0) {
									btn_bookactivitys_info_commint
											.setText("活动人数已报满");
									btn_bookactivitys_info_commint
											.setFocusable(false);
									btn_bookactivitys_info_commint
											.setEnabled(false);
									btn_bookactivitys_info_commint
											.setBackground(getResources()
													.getDrawable(
															R.drawable.layer_gray));
									btn_bookactivitys_info_commint
											.setTextColor(getResources()
													.getColor(R.color.gray));
								}

								tv_bookactivitys_info_place.setText(ja
										.getString("act_address"));
								tv_bookactivitys_info_phone.setText(ja
										.getString("phone"));
								init("http://" + ja.getString("act_intro_url"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures are only logged; the screen keeps whatever it showed
						// before.
						Log.e("TAG", error.getMessage(), error);
					}
				});
		mQueue.add(stringRequest);
	}

	/**
	 * Sends the apply request as a GET with the same signed parameters as the detail request. Code
	 * 1 shows the server message and closes the screen, 1000 forces a new login, and any other
	 * code only shows the message.
	 */
	public void BookActivitysCommint() {

		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("act_id" + act_id);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		String url = "https://edu-api.example/api.php/Activities/activitiesApplies?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(this).token
				+ "&act_id="
				+ act_id;

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("报名（免费）", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							if (code == 1000) {
								SharedPreferences sp = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(
										BookActivitysInfoActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (code == 1) {
								Toast.makeText(BookActivitysInfoActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								Toast.makeText(BookActivitysInfoActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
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
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so the button state is rechecked each time the user
		// returns, for example after applying on the selection screen.
		getBookActivitysInfo(false);
	}

	/**
	 * Current time in whole seconds since the epoch, as text; the detail response parses it back
	 * to an int to compare with last_time.
	 */
	public String getData() {
		long time = System.currentTimeMillis() / 1000;
		String str = String.valueOf(time);
		return str;
	}

	/**
	 * Fills infos from picList, then wraps the views so the pager can cycle: the last picture is
	 * placed first and the first picture last. picList always has at least one entry here, because
	 * splitting any string yields at least one element.
	 */
	@SuppressLint("NewApi")
	private void initialize() {
		cycleViewPager = (CycleViewPager1) getFragmentManager()
				.findFragmentById(R.id.bookactivitys_info_cycle_viewpager_content);

		for (int i = 0; i < picList.size(); i++) {
			ADInfo info = new ADInfo();
			info.setUrl(picList.get(i));
			info.setContent("图片-->" + i);
			infos.add(info);
		}

		// 将最后一个ImageView添加进来
		views.add(ViewFactory.getImageView(this,
				infos.get(infos.size() - 1).getUrl()));
		// With pictures A, B and C, views ends up as C, A, B, C, A: five views for three infos.
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
		}
		// 将第一个ImageView添加进来
		views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

		// 设置循环，在调用setData方法前调用
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, mAdCycleViewListener);
		// With a single picture the pager cycles but does not turn pages automatically.
		if (picList.size() == 1) {
			cycleViewPager.setWheel(false);
		} else {
			cycleViewPager.setWheel(true);
		}

		// 设置轮播时间
		cycleViewPager.setTime(3000);
		// 设置圆点指示图标组居中显示
		cycleViewPager.setIndicatorCenter();
	}

	/**
	 * Sets up the shared ImageLoader with the banner_book image as the placeholder while loading,
	 * for empty URIs and on failure. It caches in memory and on disk under MD5 file names, and
	 * serves the newest queued task first.
	 */
	private void configImageLoader() {
		// 初始化ImageLoader
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.banner_book) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.banner_book) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.banner_book) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Configures the process-wide ImageLoader singleton through the application context, not
		// this activity's context.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_bookactivitys_info_back:
			finish();
			break;
		case R.id.btn_bookactivitys_info_commint:
			// count is passed as a string; the selection screen parses it as the upper limit for
			// attendees. apply_fee and count hold the values from the most recent detail response.
			Intent it = new Intent(BookActivitysInfoActivity.this,
					BookActivitysSelectActivity.class);
			it.putExtra("act_id", act_id);
			it.putExtra("apply_fee", apply_fee);
			it.putExtra("count", count + "");
			startActivity(it);

			break;

		default:
			break;
		}
	}

}
