/*
 * Offers the same two-method payment picker as PaySelectDialog, here for an activity sign-up. The
 * title is fixed, and the amount shown is the unit price times the quantity. The pay button calls
 * getActivitsBody and dismisses the dialog. getActivitsBody signs the login id, token, act_id,
 * buy_number, pay_type and a timestamp, then POSTs them as form parameters together with the sign.
 * On code 1 it starts a WeChat pay request or hands the returned data string to Pay; on code 0 it
 * shows the server's message.
 */
package com.cm.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cm.common.pay.Pay;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectDialog2 extends BaseDialog {
	private TextView tv_pay_way_title, tv_pay_number_title, tv_pay_selsect_zhifu;
	private LinearLayout ll_dialog_deleat;
	private ImageView img_choose_weixin, img_choose_zhifubao;
	private OnFinishedListener finishedListener;
	private RelativeLayout Rl_pay_select_weixin, Rl_pay_select_zhifubao;
	/**
	 * This defaults to "1", so the first option is in effect until the user taps the other row,
	 * which sets "2".
	 */
	String pay_type = "1";
	String body;
	String id;
	Context context;
	/**
	 * number holds the unit price as a decimal string, and buy_number holds the quantity that
	 * multiplies it.
	 */
	String number;
	int buy_number;
	

	public PaySelectDialog2(Context context,String id, String number,int buy_number, OnFinishedListener finishedListener) {
		super(context);
		this.finishedListener = finishedListener;
		this.context=context;
		this.number = number;
		this.buy_number=buy_number;
		this.id=id;
	}

	@Override
	protected void setCustomView() {

		setContentView(R.layout.dialog_pay_select);
		tv_pay_way_title = (TextView) findViewById(R.id.tv_pay_way_title);
		tv_pay_number_title = (TextView) findViewById(R.id.tv_pay_number_title);
		tv_pay_selsect_zhifu = (TextView) findViewById(R.id.tv_pay_selsect_zhifu);
		Rl_pay_select_weixin = (RelativeLayout) findViewById(R.id.Rl_pay_select_weixin);
		Rl_pay_select_zhifubao = (RelativeLayout) findViewById(R.id.Rl_pay_select_zhifubao);

		img_choose_weixin = (ImageView) findViewById(R.id.img_choose_weixin);
		img_choose_zhifubao = (ImageView) findViewById(R.id.img_choose_zhifubao);

		ll_dialog_deleat = (LinearLayout) findViewById(R.id.ll_dialog_deleat);

		tv_pay_way_title.setText("活动报名");
		
		Double tota=Double.parseDouble("1.00");
		// number must parse as a double, or setCustomView throws. For example, "12.5" with
		// buy_number 2 gives 25.0. The text comes from string conversion of a double, so it shows
		// "25.0", not "25.00".
		tota=Double.parseDouble(number);
		tv_pay_number_title.setText((double)tota*buy_number+"");

		// 关闭
		ll_dialog_deleat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 微信
		Rl_pay_select_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_choose_weixin.setVisibility(View.VISIBLE);
				img_choose_zhifubao.setVisibility(View.INVISIBLE);
				pay_type = "1";
			}
		});

		// 支付宝
		Rl_pay_select_zhifubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_choose_weixin.setVisibility(View.INVISIBLE);
				img_choose_zhifubao.setVisibility(View.VISIBLE);
				pay_type = "2";
			}
		});

		// 发起支付申请
		tv_pay_selsect_zhifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pay_type != null && pay_type != "" && !pay_type.equals("")) {
					// The POST is queued before dismiss, so the response callback runs after the
					// dialog is gone.
					getActivitsBody();
					dismiss();
				} else {
					Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Walks the ContextWrapper chain to the nearest Activity and returns null if there is none.
	 * Its result is what Pay receives.
	 */
	private static Activity scanForActivity(Context cont) {
		if (cont == null)
			return null;
		else if (cont instanceof Activity)
			return (Activity) cont;
		else if (cont instanceof ContextWrapper)
			return scanForActivity(((ContextWrapper) cont).getBaseContext());

		return null;
	}

	// 获取活动订单并发起支付
	public void getActivitsBody() {

		// Entries are key plus value with no separator, in the order id, token, act_id,
		// buy_number, pay_type, timestamp. The same values are posted by getParams below.
		List<String> list = new ArrayList<>();
		list.add("id" + CommonCache.getLoginInfo(context).id);
		list.add("token" + CommonCache.getLoginInfo(context).token);
		list.add("act_id" + id);
		list.add("buy_number" + buy_number);
		list.add("pay_type" + pay_type);
		// Both values are final so the anonymous request's getParams can read them. This means the
		// exact timestamp that was signed is the one posted.
		final String timestamp = Sort.UrlTime();
		list.add("timestamp" + timestamp);
		final String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(context);
		 String url = "https://pay-api.example/api.php/Activities/activitiesOrder";

			StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
				Log.d("获取活动支付body",response);
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					int code = obj.getInt("code");

					// Only code 1 starts a payment. Code 0 is handled separately below, and any
					// other code is ignored.
					if(code == 1){
					if(pay_type.equals("1"))
						{
							// Records 2 before the WeChat request, where PaySelectDialog records
							// 1.
							CommonCache.savePayId(context, 2);
							// 微信
							JSONObject js=obj.getJSONObject("data");
							// data must contain appid, partnerid, prepayid, noncestr, timestamp
							// and sign. A missing field throws JSONException before sendReq, so no
							// payment request is sent.
							IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, js.getString("appid"), true);
							mWxApi.registerApp(js.getString("appid"));
							PayReq req = new PayReq();
							req.appId = js.getString("appid");
							req.partnerId = js.getString("partnerid");
							req.prepayId = js.getString("prepayid");
							req.nonceStr = js.getString("noncestr");
							req.timeStamp =js.getString("timestamp");
							req.packageValue="Sign=WXPay";
							req.sign = js.getString("sign");
							req.extData = "app data";
							mWxApi.sendReq(req);
							Log.d("发起微信支付申请", "发起微信支付申请");
						}else{
							// For the second method, data is a plain string. It is kept in body
							// and passed to Pay with 2 as the last argument.
							body=obj.getString("data");
							new Pay(scanForActivity(context),body,2);
						}
					}
					// On code 0 the server's msg text is shown as a toast, and dismiss is called
					// again on the already closed dialog.
					if (code == 0) {
						Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
						dismiss();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Failures are only logged, and the user gets no message.
				Log.e("TAG", volleyError.getMessage(), volleyError);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("id", CommonCache.getLoginInfo(context).id+"");
				map.put("token", CommonCache.getLoginInfo(context).token);
				map.put("act_id", id);
				map.put("buy_number", buy_number+"");
				map.put("pay_type", pay_type);
				map.put("timestamp", timestamp);
				map.put("sign", sign);
				return map;
			}
		};
		mQueue.add(stringRequest);
	}
	
}
