/*
 * Submits a card payment for an order whose delivery details arrive as Intent extras, using a card
 * number and password typed on this screen. onCreate copies the extras into fields. A click on the
 * pay button runs getShopsBody, which posts a Volley form request built from those fields, the
 * cached login and both inputs. A reply code of 1 shows the server message and closes the screen.
 * Any other code shows the message and keeps the screen open for another try.
 */
package com.cm.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cm.http.network.RequestManager;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.entity.Goods;
import com.cm.viewinject.ViewInject;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPayActivity extends DGBaseActivity<Goods> implements
		View.OnClickListener {
	@ViewInject(click = "onClick", id = R.id.ll_cardpay_back)
	private LinearLayout ll_cardpay_back;
	@ViewInject(id = R.id.et_cardpay_number)
	private EditText et_cardpay_number;
	@ViewInject(id = R.id.et_cardpay_pwd)
	private EditText et_cardpay_pwd;
	@ViewInject(click = "onClick", id = R.id.btn_cardpay)
	private Button btn_cardpay;
	/**
	 * Defaults to 0 when the launching Intent has no card_count extra, and is sent as a decimal
	 * string.
	 */
	int card_count;
	String consignee;
	String tel;
	String address_id;
	String address;
	String body;
	String pay_type = "wxpay";
	String specs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared title row is hidden because this layout brings its own back control,
		// ll_cardpay_back.
		titleRl.setVisibility(View.GONE);
		setContentLayout(R.layout.card_pay_activity);
		Intent it=getIntent();
		card_count=it.getIntExtra("card_count", 0);
		// getStringExtra gives null for a missing extra, and that null goes into the request map
		// as it is.
		consignee=it.getStringExtra("consignee");
		tel=it.getStringExtra("tel");
		address=it.getStringExtra("address");
		address_id=it.getStringExtra("address_id");
		specs=it.getStringExtra("specs");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cardpay_back:
			finish();
			break;
		case R.id.btn_cardpay:
			getShopsBody();
			break;
		default:
			break;
		}
	}

	public void getShopsBody() {
		// The request goes through the queue that RequestManager returns for this context.
		RequestQueue mQueue = RequestManager.getQueue(this);
		StringRequest postsr = new StringRequest(
				Request.Method.POST,
				"https://shop-api.example/api.php/Order/orderPay",
				new Response.Listener<String>() {
					public void onResponse(String s) {
						Log.d("获取购物车订单信息", s);
						JSONObject obj;
						try {
							obj = new JSONObject(s);
							int code = obj.getInt("code");
							if (code == 1) {
								Toast.makeText(CardPayActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(CardPayActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network and HTTP errors are only logged, and the screen stays as it was.
						Log.d("获取购物车订单信息失败", volleyError.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id",
						String.valueOf(CommonCache
								.getLoginInfo(CardPayActivity.this).id));
				map.put("token",CommonCache.getLoginInfo(CardPayActivity.this).token);
				map.put("consignee",consignee );
				map.put("tel", tel);
				map.put("address", address);
				map.put("address_id", address_id);
				// The value sent is always the literal "cardpay", whatever the pay_type field
				// holds.
				map.put("pay_type",
								"cardpay");
				map.put("specs", specs);
				map.put("card_count", String.valueOf(card_count));
				map.put("card_num", et_cardpay_number.getText().toString());
				map.put("card_psd",et_cardpay_pwd.getText().toString() );
				return map;
			}
		};
		mQueue.add(postsr);
	}
}
