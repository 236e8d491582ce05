/*
 * Lets the user pick a payment channel and pay an amount for the item named by res_type, data_id
 * and spec_id. setCustomView wires the two channel rows so that a tap moves the check mark and
 * sets pay_type, and the pay button calls getShopsBody and closes the dialog. getShopsBody signs
 * the order fields with Sort and posts them through the shared Volley queue. On a success code it
 * either hands the returned data to the WeChat SDK as a PayReq or passes it to Pay.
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

public class GyjtDialog extends BaseDialog{
	String res_type;
	String data_id;
	String spec_id;
	String amount;
	String body;
	/**
	 * "1" selects the WeChat branch and "2" the Pay branch; since it starts at "1", paying without
	 * touching either row takes the WeChat branch.
	 */
	String pay_type="1";
	private OnFinishedListener finishedListener;
	
	private TextView tv_pay_way_title;// 支付方式
	private TextView tv_pay_number_title;// 支付金额
	private TextView tv_pay_selsect_zhifu;// 支付按钮
	private RelativeLayout Rl_pay_select_weixin, Rl_pay_select_zhifubao;
	private ImageView img_choose_weixin, img_choose_zhifubao;
	private LinearLayout ll_dialog_deleat;
	Context context;
	

	public GyjtDialog(Context context,String res_type, String data_id, String spec_id,String amount, OnFinishedListener onFinishedListener) {
		super(context);
		this.finishedListener = onFinishedListener;
		this.context=context;
		this.res_type=res_type;
		this.data_id=data_id;
		this.spec_id=spec_id;
		this.amount=amount;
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
		
		tv_pay_way_title.setText("精品推荐");
		// The amount string is shown as given after a currency sign, and the same string is sent
		// as the amount field.
		tv_pay_number_title.setText("￥"+amount);
		ll_dialog_deleat.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		Rl_pay_select_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_choose_weixin.setVisibility(View.VISIBLE);
				img_choose_zhifubao.setVisibility(View.INVISIBLE);
				pay_type = "1";
			}
		});

		Rl_pay_select_zhifubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_choose_weixin.setVisibility(View.INVISIBLE);
				img_choose_zhifubao.setVisibility(View.VISIBLE);
				pay_type = "2";
			}
		});
		tv_pay_selsect_zhifu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The request is queued and runs asynchronously, so the dialog closes at once and
				// the listeners below handle the response later through the stored context.
				getShopsBody();
				dismiss();
			}
			
		});
	}
	/**
	 * Unwraps nested ContextWrapper base contexts until an Activity is found, so a theme wrapper
	 * around an Activity yields that Activity; it returns null for a null context or a chain with
	 * no Activity.
	 */
	private static Activity scanForActivity(Context cont) {
	    return cont == null ? null
	            : cont instanceof Activity ? (Activity) cont
	                    : cont instanceof ContextWrapper ? scanForActivity(((ContextWrapper) cont).getBaseContext())
	                            : null;
	}
	public void getShopsBody() {
		// Each entry joins a field name and its value with no separator; for example "amount" and
		// "9.9" give "amount9.9". Sort.GetSign builds the sign from this list.
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(context).id);
		list.add("token" + CommonCache.getLoginInfo(context).token);
		list.add("res_type" + res_type);
		list.add("data_id" + data_id);
		list.add("spec_id" + spec_id);
		list.add("amount" + amount);
		list.add("pay_type" + pay_type);
		// The timestamp is read once, for the signature and for getParams alike.
		final String timestamp = Sort.UrlTime();
		list.add("timestamp" + timestamp);
		final String sign = Sort.GetSign(list);

		RequestQueue mQueue = RequestManager.getQueue(context);
		StringRequest postsr = new StringRequest(Request.Method.POST,
				"https://edu-api.example/api.php/Order/createOrder",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.d("课堂订单信息", s);
						
						try {
							JSONObject obj = new JSONObject(s);
							int code = obj.getInt("code");

							// Only code 1 is acted on; any other code ends silently, and a body
							// that is not valid JSON or lacks a key only prints a stack trace.
							if (code == 1) {// 创建订单成功
								if (pay_type.equals("1")) {
									// The same value 5 goes to CommonCache.savePayId here and to
									// Pay in the other branch.
									CommonCache.savePayId(context, 5);
									//微信支付
									JSONObject js = obj.getJSONObject("data");
									// The app id comes from the order response and is registered
									// before sendReq. The PayReq fields copy the matching keys of
									// data, except packageValue and extData, which are fixed.
									IWXAPI mWxApi = WXAPIFactory.createWXAPI(context,js.getString("appid"), true); 
									mWxApi.registerApp(js.getString("appid"));
									
									PayReq req = new PayReq();
									req.appId = js.getString("appid");
									req.partnerId = js.getString("partnerid");
									req.prepayId = js.getString("prepayid");
									req.nonceStr = js.getString("noncestr");
									req.timeStamp = js.getString("timestamp");
									req.packageValue = "Sign=WXPay";
									req.sign = js.getString("sign");
									req.extData = "app data";
									mWxApi.sendReq(req); 
									Log.d("发起微信支付申请", "发起微信支付申请");
								} else {
									//支付宝支付
									body = obj.getString("data");
									// In this branch data is read as a plain string, and the
									// Activity behind the stored context is looked up to build the
									// Pay.
									new Pay(scanForActivity(context), body, 5);
									
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network failures are only logged; by now the dialog is already closed
						// and the user sees nothing.
						Log.d("获取购物车订单信息失败", volleyError.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", CommonCache.getLoginInfo(context).id+"");
				map.put("token",CommonCache.getLoginInfo(context).token);
				map.put("res_type", res_type);
				map.put("data_id", data_id);
				map.put("spec_id", spec_id);
				map.put("amount", amount);
				map.put("pay_type", pay_type);
				map.put("timestamp", timestamp);
				map.put("sign", sign);
				return map;
			}
		};
		mQueue.add(postsr);
	}
}
