/*
 * Lets the user choose how many people to enter for an activity, from 1 up to the count extra, and
 * then submit. Free activities, whose apply_fee is "0.00", keep the number at 1 and are submitted
 * at once by BookActivitysCommint as a signed POST. Paid activities instead open a Hint2Dialog
 * with the activity id, fee and chosen number. Response code 1 shows the server message and closes
 * the screen; 1000 wipes the stored account and opens the login screen.
 */
package com.cm.home.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.cm.common.dialog.Hint2Dialog;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookActivitysSelectActivity extends DGBaseActivity<Account>
		implements View.OnClickListener {

	@ViewInject(id = R.id.rl_select_book)
	private RelativeLayout rl_select_book;

	@ViewInject(id = R.id.tv_activitys_number)
	private TextView tv_activitys_number;

	@ViewInject(id = R.id.tv_activitys_count)
	private TextView tv_activitys_count;

	@ViewInject(id = R.id.img_activitys_delect, click = "onClick")
	private ImageView img_activitys_delect;

	@ViewInject(id = R.id.img_activitys_add, click = "onClick")
	private ImageView img_activitys_add;

	@ViewInject(id = R.id.tv_activitys_yes, click = "onClick")
	private TextView tv_activitys_yes;

	@ViewInject(id = R.id.ll_activitys_select_x, click = "onClick")
	private RelativeLayout ll_activitys_select_x;

	String act_id;// 活动id
	String apply_fee;// 费用

	/**
	 * onClick keeps this between 1 and the parsed count; it is sent as buy_number both in the
	 * signature and in the POST body.
	 */
	int buy_number = 1;// 选择人数
	String count;// 可选人数

	private BaseDialog.OnFinishedListener finishedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared title bar is hidden because this layout brings its own close control.
		titleRl.setVisibility(View.GONE);
		setContentView(R.layout.book_activitys_select_activity);

		act_id = this.getIntent().getStringExtra("act_id");
		count = this.getIntent().getStringExtra("count");
		apply_fee = this.getIntent().getStringExtra("apply_fee");
		// 免费活动不能新增报名人数
		if (apply_fee.equals("0.00")) {
			// The minus and plus buttons are disabled, so a free activity is always submitted with
			// buy_number 1.
			tv_activitys_number.setText("免费活动只可报名一人");
			img_activitys_delect.setFocusable(false);
			img_activitys_delect.setEnabled(false);

			img_activitys_add.setFocusable(false);
			img_activitys_add.setEnabled(false);
		}

	}

	public void BookActivitysCommint() {

		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(this).id);
		list.add("token" + CommonCache.getLoginInfo(this).token);
		list.add("act_id" + act_id);
		list.add("buy_number" + buy_number);
		// The timestamp is captured once, so the value that is signed and the value that is posted
		// are the same string.
		final String timestamp = Sort.UrlTime();
		list.add("timestamp" + timestamp);
		final String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(this);
		// The URL has no query string; all values travel in the form body built by getParams.
		String url = "https://edu-api.example/api.php/Activities/activitiesApplies";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("报名（免费）", response);
						try {
							JSONObject obj = new JSONObject(response);
							int code = obj.getInt("code");
							// 1000 marks an invalid login; 1 is success and closes the screen; any
							// other code only shows the server's message.
							if (code == 1000) {
								SharedPreferences sp = getSharedPreferences(
										"account", MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.clear();
								editor.commit();
								Intent it = new Intent(
										BookActivitysSelectActivity.this,
										LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							} else if (code == 1) {
								Toast.makeText(BookActivitysSelectActivity.this,
										obj.getString("msg"), Toast.LENGTH_SHORT)
										.show();
								finish();
							} else {
								Toast.makeText(BookActivitysSelectActivity.this,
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
				}) {
			// Builds the POST form from the same values that went into the signature list: id,
			// token, act_id, buy_number and the captured timestamp, plus the sign.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id",
						CommonCache.getLoginInfo(
								BookActivitysSelectActivity.this).id
								+ "");
				map.put("token",
						CommonCache.getLoginInfo(
								BookActivitysSelectActivity.this).token);
				map.put("act_id", act_id);
				map.put("buy_number", buy_number + "");
				map.put("timestamp", timestamp);
				map.put("sign", sign);
				return map;
			}
		};

		mQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_activitys_select_x:
			finish();
			break;
		case R.id.img_activitys_delect:
			// The minimum of one attendee is enforced here; the toast explains why nothing
			// changed.
			if (buy_number == 1) {
				Toast.makeText(this, "报名人数最少为一人", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			buy_number--;
			tv_activitys_count.setText(buy_number + "");

			break;
		case R.id.img_activitys_add:
			// With count "3", presses on plus raise the number 1→2→3 and then stop with a toast.
			// count is parsed on every press.
			if (buy_number == Integer.parseInt(count)) {
				Toast.makeText(this, "报名人数已达最大限制", Toast.LENGTH_SHORT).show();
				return;
			}
			buy_number++;
			tv_activitys_count.setText(buy_number + "");

			break;
		case R.id.tv_activitys_yes:
			// Free activities are submitted at once; paid ones go through Hint2Dialog with the
			// current buy_number.
			if (apply_fee.equals("0.00")) {
				BookActivitysCommint();
			} else {
				Hint2Dialog dialog = new Hint2Dialog(
						BookActivitysSelectActivity.this, act_id, apply_fee,
						buy_number, finishedListener);
				dialog.show();
			}

			break;
		default:
			break;
		}

	}

}
