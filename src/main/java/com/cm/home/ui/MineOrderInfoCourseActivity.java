/*
 * Shows the details of one order, identified by the fm_id extra of the launching Intent. onCreate
 * reads that extra and calls getOrderInfo at once. getOrderInfo signs the parameters with Sort,
 * requests myFmInfo through the shared Volley queue, and on success copies fields of the data
 * object into the injected text and image views. Code 1000 clears the stored account preferences
 * and returns to LoginActivity, and any other non-success code shows the server message.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.constants.Sort;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Order;
import com.cm.mine.adapter.MineOrderAdapter;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.common.methods.image.AsynImageLoader;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the back control is wired to onClick; the other injected views are written solely by the
 * response handler.
 */
public class MineOrderInfoCourseActivity extends DGBaseActivity<Order> implements View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.ll_mineorderinfocourse_back)
	private LinearLayout ll_mineorderinfocourse_back;
	@ViewInject(id = R.id.tv_mineorderinfocourse_order)
	private TextView tv_mineorderinfocourse_order;
	@ViewInject(id = R.id.tv_mineorderinfocourse_time)
	private TextView tv_mineorderinfocourse_time;
	@ViewInject(id = R.id.tv_mineorderinfocourse_way)
	private TextView tv_mineorderinfocourse_way;
	/**
	 * Bound to the view id tv_mineorderinfo_way and filled with the amount field.
	 */
	@ViewInject(id = R.id.tv_mineorderinfo_way)
	private TextView tv_price_order_course;
	@ViewInject(id = R.id.tv_name_order_course)
	private TextView tv_name_order_course;
	@ViewInject(id = R.id.tv_outher_order_course)
	private TextView tv_outher_order_course;
	@ViewInject(id = R.id.img_mine_order_course_pic)
	private ImageView img_mine_order_course_pic;

	MineOrderAdapter adapter;
	List<Order> listgb;
	String fm_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.mine_order_course_activity);
		// If the extra is absent this is null, and string concatenation then sends the text "null"
		// both in the signed list and in the URL.
		fm_id = getIntent().getStringExtra("fm_id");
		getOrderInfo();
	}

	public void getOrderInfo() {
		// Entries are a name joined to its value, e.g. "fm_id" followed by the id, and
		// Sort.GetSign turns the list into the sign parameter.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("fm_id" + fm_id);
		list.add("timestamp" + Sort.UrlTime());
		String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		// The URL carries the same id, token and fm_id, plus timestamp and the computed sign.
		String url = "https://edu-api.example/api.php/Mine/myFmInfo?"
				+ "timestamp=" + Sort.UrlTime() + "&sign=" + sign + "&id="
				+ CommonCache.getLoginInfo(this).id + "&token="
				+ CommonCache.getLoginInfo(this).token + "&fm_id=" + fm_id;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("订单列表", response);
						try {
							JSONObject ob = new JSONObject(response);
							// Code 1000 wipes the "account" preferences, opens LoginActivity and
							// closes this screen.
							if (ob.getInt("code") == 1000) {
								SharedPreferences spf = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = spf.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(
										MineOrderInfoCourseActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (ob.getInt("code") == 1) {

								// data must be a JSON object, and a missing key makes getString
								// throw, so views after that point keep their layout text.
								JSONObject oj = ob.getJSONObject("data");
								if (oj.getString("pic") != null) {
									// AsynImageLoader loads the picture URL into the course image
									// view.
									AsynImageLoader.getInstance()
											.showImgImmediately(
													oj.getString("pic"),
													img_mine_order_course_pic);
								}
								// title, reader, amount, order_sn, ctime and pay_type are shown
								// exactly as returned, with no formatting.
								tv_name_order_course.setText(oj
										.getString("title"));
								tv_outher_order_course.setText(oj
										.getString("reader"));
								tv_price_order_course.setText(oj
										.getString("amount"));
								tv_mineorderinfocourse_order.setText(oj
										.getString("order_sn"));
								tv_mineorderinfocourse_time.setText(oj
										.getString("ctime"));
								tv_mineorderinfocourse_way.setText(oj
										.getString("pay_type"));

							} else {
								// Any other code shows the server's msg as a toast.
								Toast.makeText(
										MineOrderInfoCourseActivity.this,
										ob.getString("msg"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					// Network errors are ignored, so the views keep their layout defaults.
					@Override
					public void onErrorResponse(VolleyError error) {

					}

				});
		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		// Only the back control is handled, and it closes the screen.
		switch (v.getId()) {
		case R.id.ll_mineorderinfocourse_back:
			finish();
			break;

		default:
			break;
		}

	}

}
