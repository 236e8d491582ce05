/*
 * Lets the user pick one of two payment methods for an order and then starts payment.
 * setCustomView fills the title and amount from the constructor arguments. The two option rows
 * swap which check image is visible and set pay_type to "1" or "2". The pay button calls
 * getOrderId and closes the dialog at once, so the server reply is handled after dismissal through
 * the stored context. getOrderId sends a signed GET request; on code 1 it either sends a WeChat
 * pay request built from the reply or hands the returned order string to Pay.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySelectDialog extends BaseDialog {
	private TextView tv_pay_way_title,tv_pay_number_title,tv_pay_selsect_zhifu;
	private LinearLayout ll_dialog_deleat;
	private ImageView img_choose_weixin,img_choose_zhifubao;
	private OnFinishedListener finishedListener;
	private RelativeLayout Rl_pay_select_weixin,Rl_pay_select_zhifubao;
	String orderid;
	/**
	 * This defaults to "1", so the first option counts as chosen even if the user never taps a
	 * row. "2" selects the other method.
	 */
	String pay_type="1";
	
	/**
	 * id and count are sent as a single query pair id=count, and they are signed as their plain
	 * concatenation.
	 */
	String name,number,id,count;
	Context context;

	public PaySelectDialog(Context context,String name,String number,String id,String count, OnFinishedListener finishedListener) {
		super(context);
		this.finishedListener = finishedListener;
		this.name=name;
		this.number=number;
		this.id=id;
		this.count=count;
		this.context=context;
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
		
		tv_pay_way_title.setText(name);
		tv_pay_number_title.setText(number);
		
		//关闭
		ll_dialog_deleat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		//微信
		Rl_pay_select_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				img_choose_weixin.setVisibility(View.VISIBLE);
				img_choose_zhifubao.setVisibility(View.INVISIBLE);
				pay_type="1";
			}
		});
		
		
		//支付宝
		Rl_pay_select_zhifubao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				img_choose_weixin.setVisibility(View.INVISIBLE);
				img_choose_zhifubao.setVisibility(View.VISIBLE);
				pay_type="2";
			}
		});
				
		//发起支付申请
		tv_pay_selsect_zhifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pay_type!=null&&pay_type!=""&&!pay_type.equals("")){
					// The request is queued before dismiss, and its callbacks still run after the
					// dialog has closed.
					getOrderId();
					dismiss();
				}else{
					Toast.makeText(context, "请选择支付方式", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Unwraps ContextWrapper layers until an Activity is found. It returns null when the chain
	 * ends without one, for example for an application context. Pay is given the Activity found
	 * here, not the raw context.
	 */
	private static Activity scanForActivity(Context cont) {
	    if (cont == null)
	        return null;
	    else if (cont instanceof Activity)
	        return (Activity)cont;
	    else if (cont instanceof ContextWrapper)
	        return scanForActivity(((ContextWrapper)cont).getBaseContext());

	    return null;
	}  
	//获取订单并发起支付
		public void getOrderId() {

			// Each signed entry is a key joined directly to its value with no separator, e.g.
			// "pay_type2". The list covers the same fields that the URL query below carries.
			List<String> list=new ArrayList<>();
			list.add("id"+CommonCache.getLoginInfo(context).id);
			list.add("token"+CommonCache.getLoginInfo(context).token);
			list.add(id+count);
			list.add("pay_type"+pay_type);
			String timestamp=Sort.UrlTime();// 签名和请求用同一个时间
			list.add("timestamp"+timestamp);
			String sign=Sort.GetSign(list);
			
			RequestQueue mQueue = RequestManager.getQueue(context);
			 String url = "https://pay-api.example/api.php/Borrow/borrowOrder?timestamp="+timestamp+"&sign="+sign
			 +"&id="+CommonCache.getLoginInfo(context).id+"&token="+CommonCache.getLoginInfo(context).token
			 +"&"+id+"="+count+"&pay_type="+pay_type;

			StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					Log.d("获取订单详情",response);
					JSONObject obj;
					try {
						obj = new JSONObject(response);
						int code = obj.getInt("code");
						
						// Any code other than 1 is ignored without a message, and a JSON parse
						// failure is only printed to the log.
						if(code==1){
							if(pay_type.equals("1")){
								// Records 1 before the WeChat request; PaySelectDialog2 records 2
								// at the same point.
								CommonCache.savePayId(context, 1);
								//微信
								JSONObject js=obj.getJSONObject("data");
								// The app id comes from the reply and is registered before
								// sendReq. data must hold appid, partnerid, prepayid, noncestr,
								// timestamp and sign; if any is missing, a JSONException is thrown
								// and no request is sent.
								IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, js.getString("appid"), true);
								mWxApi.registerApp(js.getString("appid"));
								PayReq req = new PayReq();
									req.appId = js.getString("appid");
									req.partnerId = js.getString("partnerid");
									req.prepayId = js.getString("prepayid");
									req.nonceStr = js.getString("noncestr");
									req.timeStamp =js.getString("timestamp");
									// The package value is the fixed string "Sign=WXPay" and is
									// not read from the reply.
									req.packageValue="Sign=WXPay";
									req.sign = js.getString("sign");
									req.extData = "app data";
									mWxApi.sendReq(req);
									Log.d("发起微信支付申请", "发起微信支付申请");
							}else{
								//支付宝
								orderid=obj.getString("data");
								new Pay(scanForActivity(context),orderid,1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Network errors are only logged. The dialog is already closed, so the user
					// sees nothing.
					Log.e("TAG", volleyError.getMessage(), volleyError);
				}
			});
			mQueue.add(stringRequest);
		}
}
