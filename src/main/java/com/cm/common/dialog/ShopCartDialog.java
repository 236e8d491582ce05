/*
 * Shows a payment chooser for a cart order: the user picks "wxpay", "alipay" or "cardpay" and then
 * confirms. Picking "cardpay" is refused with a toast when card_count is 0. On confirm, "cardpay"
 * opens CardPayActivity with the order details. The other two options post the order to the server
 * in getShopsBody, and the reply then either starts a WeChat Pay request through the SDK or hands
 * the returned data to Pay. The dialog is dismissed right after confirm, while the queued request
 * and its callbacks keep running, since they use only the stored context and fields.
 */
package com.cm.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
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
import com.cm.shop.ui.CardPayActivity;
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

/**
 * Holds the order values given to the constructor, which setCustomView and getShopsBody both read,
 * along with pay_type, which the option rows change.
 */
public class ShopCartDialog extends BaseDialog{

	/**
	 * Used for toasts, starting the card activity, the login cache and the request queue; Pay gets
	 * the Activity found by walking it with scanForActivity.
	 */
	Context context;
	private TextView tv_pay_way_title;
	private TextView tv_pay_number_title;
	private ImageView img_choose_weixin,img_choose_zhifubao,img_choose_cardpay;
	private RelativeLayout Rl_pay_select_weixin,Rl_pay_select_zhifubao,Rl_pay_select_cardpay;
	private TextView tv_pay_selsect_zhifu;
	private LinearLayout ll_dialog_deleat;
	/**
	 * Zero makes the "cardpay" row refuse selection; the value is also passed on to
	 * CardPayActivity as an extra.
	 */
	int card_count;
	/**
	 * Sent as the pay_type parameter and tested on confirm; it starts as "wxpay" and only the
	 * three option rows change it, so it is always "wxpay", "alipay" or "cardpay".
	 */
	String pay_type = "wxpay";
	/**
	 * order_sn and body are filled from the server reply; type only decides which pay id is saved
	 * before a WeChat payment.
	 */
	String consignee,tel,address,amount,address_id,specs,type,body,order_sn;
	
	private OnFinishedListener finishedListener;

	/**
	 * Only stores the values; no view exists yet, so views are looked up later in setCustomView.
	 */
	public ShopCartDialog(Context context,int card_count,String consignee,String tel,String address,String address_id,String amount,String specs,String type,OnFinishedListener finishedListener) {
		super(context);
		this.finishedListener = finishedListener;
		this.context = context;
		this.card_count = card_count;
		this.consignee = consignee;
		this.tel = tel;
		this.address = address;
		this.address_id = address_id;
		this.amount = amount;
		this.specs = specs;
		this.type = type;
	}
	
	@Override
	protected void setCustomView() {
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.dialog_pay_select);
		tv_pay_way_title = (TextView) findViewById(R.id.tv_pay_way_title);
		tv_pay_number_title = (TextView) findViewById(R.id.tv_pay_number_title);
		tv_pay_selsect_zhifu = (TextView) findViewById(R.id.tv_pay_selsect_zhifu);
		
		
		Rl_pay_select_weixin = (RelativeLayout) findViewById(R.id.Rl_pay_select_weixin);
		Rl_pay_select_zhifubao = (RelativeLayout) findViewById(R.id.Rl_pay_select_zhifubao);
		Rl_pay_select_cardpay = (RelativeLayout) findViewById(R.id.Rl_pay_select_cardpay);
		
		img_choose_weixin = (ImageView) findViewById(R.id.img_choose_weixin);
		img_choose_zhifubao = (ImageView) findViewById(R.id.img_choose_zhifubao);
		img_choose_cardpay = (ImageView) findViewById(R.id.img_choose_cardpay);
		ll_dialog_deleat = (LinearLayout) findViewById(R.id.ll_dialog_deleat);
		tv_pay_way_title.setText("购买商品");
		tv_pay_number_title.setText("￥"+amount);
		ll_dialog_deleat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShopCartDialog.this.dismiss();
			}
		});
		
		Rl_pay_select_weixin.setOnClickListener(new View.OnClickListener() {//微信
			
			@Override
			public void onClick(View v) {
				// Each row shows its own check mark and hides the other two, so after a tap
				// exactly one mark is visible.
				img_choose_weixin.setVisibility(View.VISIBLE);
				img_choose_zhifubao.setVisibility(View.INVISIBLE);
				img_choose_cardpay.setVisibility(View.INVISIBLE);
				pay_type = "wxpay";
			}
		});
		
		Rl_pay_select_zhifubao.setOnClickListener(new View.OnClickListener() {// 支付宝
			
			@Override
			public void onClick(View v) {
				img_choose_weixin.setVisibility(View.INVISIBLE);
				img_choose_zhifubao.setVisibility(View.VISIBLE);
				img_choose_cardpay.setVisibility(View.INVISIBLE);
				pay_type = "alipay";
			}
		});
		
		Rl_pay_select_cardpay.setOnClickListener(new View.OnClickListener() {// 学习卡支付
			
			@Override
			public void onClick(View v) {
				// With a zero card count the tap leaves pay_type and the marks unchanged, so the
				// earlier choice stays in force.
				if (card_count == 0) {
					Toast.makeText(ShopCartDialog.this.context, "订单中有不支持学习卡支付的商品", Toast.LENGTH_SHORT).show();
				} else {
					img_choose_weixin.setVisibility(View.INVISIBLE);
					img_choose_zhifubao.setVisibility(View.INVISIBLE);
					img_choose_cardpay.setVisibility(View.VISIBLE);
					pay_type = "cardpay";
				}
			}
		});
		
		tv_pay_selsect_zhifu.setOnClickListener(new View.OnClickListener() {// 传递参数
			
			@Override
			public void onClick(View v) { // 学习卡支付直接跳转到学习卡支付界面
				// Card payment makes no server call here; the order fields travel to
				// CardPayActivity as extras instead.
				if (pay_type.equals("cardpay")) {
					Intent it = new Intent(ShopCartDialog.this.context, CardPayActivity.class);
					it.putExtra("consignee", consignee);
					it.putExtra("tel", tel);
					it.putExtra("address", address);
					it.putExtra("address_id", address_id);
					it.putExtra("card_count", card_count);
					it.putExtra("specs", specs);
					ShopCartDialog.this.context.startActivity(it);
				} else {
					getShopsBody();
				}
				// Dismissing after either branch does not stop getShopsBody, whose request is
				// already queued and whose callbacks touch no view of this dialog.
				ShopCartDialog.this.dismiss();
			}
		});
		
	}
	
	/**
	 * Walks the base-context chain until it meets an Activity: an Activity returns itself, a
	 * ContextWrapper is unwrapped and checked again, and anything else, or null, gives null. A
	 * ContextWrapper around an Activity returns that Activity after one step.
	 */
	private static Activity scanForActivity(Context cont) {
		   if (cont == null)
		    return null;
		   else if (cont instanceof Activity)
		    return (Activity) cont;
		   else if (cont instanceof ContextWrapper)
		    return scanForActivity(((ContextWrapper) cont)
		      .getBaseContext());

		   return null;
		  }
	

	/**
	 * The sign is built from a list whose entries are each a parameter name joined directly to its
	 * value. getParams sends the same values under the same names, so the sign and the posted
	 * fields describe the same order.
	 */
	public void getShopsBody() {
		List<String> list = new ArrayList<String>();
		list.add("id" + CommonCache.getLoginInfo(context).id);
		list.add("token" + CommonCache.getLoginInfo(context).token);
		list.add("consignee" + consignee);
		list.add("tel" + tel);
		list.add("address" + address);
		list.add("address_id" + address_id);
		list.add("amount" + amount);
		list.add("pay_type" + pay_type);
		list.add("specs" + specs);
		// Sort.UrlTime() is read once, for the signature and for getParams alike.
		final String timestamp = Sort.UrlTime();
		list.add("timestamp" + timestamp);
		final String sign = Sort.GetSign(list);
		//创建一个请求队列
		RequestQueue mQueue = RequestManager.getQueue(context);
		String postUrl = "https://api.shop.example/api.php/Order/orderPay";
		StringRequest postsr = new StringRequest(Request.Method.POST, postUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.d("获取购物车订单信息", s);
				try {
					JSONObject obj = new JSONObject(s);
					int code = obj.getInt("code");
					// Only code 1 counts as success; any other code shows the reply's msg text as
					// a toast.
					if (code == 1) {
						if (pay_type.equals("wxpay")) {
							JSONObject js = obj.getJSONObject("data");
							IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, js.getString("appid"), true);
							mWxApi.registerApp(js.getString("appid"));
							// The data object's fields fill the PayReq, while packageValue is a
							// fixed text and not taken from the reply.
							PayReq req = new PayReq();
							req.appId = js.getString("appid");
							req.partnerId = js.getString("partnerid");
							req.prepayId = js.getString("prepayid");
							req.nonceStr = js.getString("noncestr");
							req.timeStamp = js.getString("timestamp");
							req.packageValue = "Sign=WXPay";
							req.sign = js.getString("sign");
							// Saved for FmGdzlInfoActivity, which asks by it for the contact after a reading column is bought.
							order_sn = js.getString("order_sn");
							CommonCache.saveOrderSn(context, order_sn);
							req.extData = "app data";
							// Pay id 6 when type is "gdzl", 3 otherwise; it is stored before
							// sendReq, so it is saved before the payment request leaves.
							CommonCache.savePayId(context, "gdzl".equals(type) ? 6 : 3);
							mWxApi.sendReq(req);
							Log.d("发起微信支付申请","发起微信支付申请");
						} else {
							// For "alipay" the data field is read as a plain string and passed to
							// Pay with the Activity from scanForActivity, which is null when the
							// context chain holds none.
							body = obj.getString("data");
							new Pay(scanForActivity(context), body, 6);
						}
					} else {
						Toast.makeText(context, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network and HTTP errors are only logged; no toast is shown.
				Log.d("获取购物车订单信息失败", volleyError.toString());
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", CommonCache.getLoginInfo(context).id + "");
				map.put("token", CommonCache.getLoginInfo(context).token);
				map.put("consignee", consignee);
				map.put("tel", tel);
				map.put("address", address);
				map.put("address_id", address_id);
				map.put("amount", amount);
				map.put("pay_type",pay_type);
				map.put("specs", specs);
				map.put("timestamp", timestamp);
				map.put("sign", sign);
				return map;
			}
		};
		mQueue.add(postsr);
	}
}
