/*
 * Runs the shop search entry screen: past searches read from the cache appear as a list, and hot
 * keywords fetched from the server appear as tappable labels in a flow layout. onCreate starts the
 * hot-keyword request, loads the history and creates the label list. The response arrives later on
 * the main thread, adds one TextView per keyword to tvs while appending the keyword to listhot,
 * then posts message 1 so the handler binds clicks by index. Tapping a history row or a label
 * opens ShopSearchInfoActivity with that keyword. The search button prepends the typed text to the
 * comma-separated history before opening the results.
 */
package com.cm.shop.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Goods;
import com.cm.home.adapter.LendSerachAdapter;
import com.cm.selfview.XCFlowLayout;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城搜索页面
 * */
public class ShopSearchActivity extends DGBaseActivity<Goods> implements
		View.OnClickListener {
	@ViewInject(id = R.id.lv_shop_seach_history)
	private ListView lv_shop_seach_history;
	@ViewInject(id = R.id.lv_shop_seach_hot)
	private XCFlowLayout xCFlowLayout;
	@ViewInject(id = R.id.ll_shop_search_hot)
	private LinearLayout ll_shop_search_hot;

	private LendSerachAdapter adapter;
	@ViewInject(click = "onClick", id = R.id.et_shop_search)
	private EditText et_shop_search;
	@ViewInject(click = "onClick", id = R.id.ll_shop_search)
	private LinearLayout ll_shop_search;
	@ViewInject(click = "onClick", id = R.id.ll_home_shop_search_back)
	private LinearLayout ll_home_shop_search_back;// 取消

	/**
	 * Holds the history entries in the same order as the adapter's rows, so a row position maps
	 * directly to its keyword.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Appended to by each successful hot-keyword response, in the same order that labels are added
	 * to tvs.
	 */
	List<String> listhot = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.shop_search_activity);
		SpannableString s = new SpannableString("请输入搜索的商品");
		et_shop_search.setHint(s);

		adapter = new LendSerachAdapter(this);

		// The request is asynchronous and Volley delivers its callback on the main thread, so it
		// cannot run before onCreate finishes; tvs created by initData below is therefore already
		// in place when labels are added.
		getHot();// 热门搜索
		getShop();
		initData();
		lv_shop_seach_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(ShopSearchActivity.this,
						ShopSearchInfoActivity.class);
				it.putExtra("keyword", list.get(position));
				startActivity(it);
			}
		});
	}

	private List<TextView> tvs = null;
	private Context mContext = null;

	private void initData() {

		mContext = this;
		tvs = new LinkedList<TextView>();
	}

	/**
	 * Label i searches for listhot.get(i), which relies on tvs and listhot being filled together
	 * in the same order; the position copy is final so the listener can capture it.
	 */
	private void initEvent() {
		for (int i = 0; i < listhot.size(); i++) {
			final int position = i;
			tvs.get(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it=new Intent(ShopSearchActivity.this,ShopSearchInfoActivity.class);
					it.putExtra("keyword", listhot.get(position).toString());
					startActivity(it);
				}
			});
		}
	}

	/** 热门关键词加载完成后绑定点击事件 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 1 is posted only after a successful hot-keyword response has added all
			// labels.
			switch (msg.what) {
			case 1:
				initEvent();

				break;

			default:
				break;
			}

		};

	};

	// 读取搜索缓存 商城
	public void getShop() {
		// The cached history is one comma-separated string with the newest entry first, for
		// example "b,a" becomes ["b","a"]; Arrays.asList returns a fixed-size list.
		list = Arrays.asList(CommonCache.getShopSearch(this).split(","));
		lv_shop_seach_history.setAdapter(adapter);
		adapter.setData(list);
	}

	/**
	 * 热门关键词
	 */
	private void getHot() {
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("type" + 1);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);
		RequestQueue mQueue = RequestManager.getQueue(this);
		String httpUrl = "https://api.shop.example/api.php/Goods/getHotKeywords?timestamp="
				+ Sort.UrlTime()
				+ "&sign="
				+ sign
				+ "&id="
				+ CommonCache.getLoginInfo(this).id
				+ "&token="
				+ CommonCache.getLoginInfo(this).token + "&type=1";
		StringRequest stringRequest = new StringRequest(httpUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("热搜关键词", response);
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("code") == 1000) {
								SharedPreferences shared = getSharedPreferences(
										"account", MODE_PRIVATE);
								shared.edit().clear().commit();// 删除
								Intent it = new Intent(ShopSearchActivity.this,
										LoginActivity.class);
								// 强求Activity都从一个实例启动,并且还能屏蔽掉自身以下的Activity
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 只弹出重启
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 销毁本类和之前的类
								startActivity(it);
								finish();
							} else if (object.getInt("code") == 1&& !object.getString("msg").equals("暂无数据")) {
								ll_shop_search_hot.setVisibility(View.VISIBLE);
								JSONArray array = object.getJSONArray("data");
								// One params object is shared by every label; margins are plain
								// pixel values.
								ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								lp.leftMargin = 5;
								lp.rightMargin = 20;
								lp.topMargin = 5;
								lp.bottomMargin = 5;
								for (int i = 0; i < array.length(); i++) {
									listhot.add(array.getString(i));
									
									
									TextView view = new TextView(ShopSearchActivity.this);
									// 创建一个TextView用于显示Label
									view.setText(array.getString(i));
									view.setTextColor(ShopSearchActivity.this.getResources().getColor(
											R.color.c_666666));
									view.setBackground(getResources().getDrawable(
											R.drawable.textview_bg));
									view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
									// This call comes after setBackground, so layer_gray is the
									// background the label keeps.
									view.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.layer_gray));
									tvs.add(view);
									xCFlowLayout.addView(view, lp);
								}
								// Click binding goes through the handler once every label exists,
								// instead of happening inside the loop.
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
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
		case R.id.ll_home_shop_search_back:// 取消
			finish();
			break;
		case R.id.ll_shop_search:// 搜索

			// The old history is read before the write, and the new text is placed in front:
			// typing "b" with history "a" stores "b,a"; empty input stores ",a".
			String hist = CommonCache.getShopSearch(this);
			String history = et_shop_search.getText().toString();
			SharedPreferences.Editor editor = getSharedPreferences("shop",
					Context.MODE_PRIVATE).edit();
			editor.putString("shop", history + "," + hist);
			editor.commit();
			
			Intent it = new Intent(this,ShopSearchInfoActivity.class);
			it.putExtra("keyword", history);
			startActivity(it);
			// Finishing here means pressing back from the results skips this screen.
			finish();
			break;

		default:
			break;
		}
	}
}
