/*
 * Runs the Alipay SDK's PayTask for the given order string on a new background thread, because the
 * call waits until the payment finishes. It then posts resultStatus to the activity's UI thread.
 * There a success shows a toast and opens the screen picked by payType, and any other status shows
 * a failure toast. Payment begins as soon as the object is built.
 */
package com.cm.common.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cm.home.ui.BookActivitysInfoActivity;
import com.cm.home.ui.FmActivitys;
import com.cm.home.ui.FmJpktInfoActivity;
import com.cm.home.ui.LendActivity;
import com.cm.shop.ui.ShopCartActivity;

import java.util.Map;

/**
 * 支付宝支付：子线程调用PayTask，结果回到主线程提示，成功后按payType跳转
 * (1 借书, 2 活动, 4 精品课堂, 5 打赏, 6 购物车)
 */
public class Pay {

	private Activity activity;
	private int payType;

	public Pay(Activity activity, final String orderInfo, int payType) {
		this.activity = activity;
		this.payType = payType;
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(Pay.this.activity);
				// The second argument asks the SDK to show its own loading indicator while paying.
				Map<String, String> result = payTask.pay(orderInfo, true);
				final String resultStatus = result.get("resultStatus");
				Log.d("支付宝支付结果", resultStatus);
				// scanForActivity may have found no Activity, then nothing is shown.
				if (Pay.this.activity != null) {
					Pay.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showResult(resultStatus);
						}
					});
				}
			}
		}.start();
	}

	private void showResult(String resultStatus) {
		// 9000 means paid; anything else (6001 cancelled, 4000 failed...) is a failure.
		if ("9000".equals(resultStatus)) {
			Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			// Only types 1, 2, 4, 5 and 6 open a screen; any other payType, such as 3, gets only
			// the success toast. Each screen opens with no extras.
			if (payType == 1) {
				activity.startActivity(new Intent(activity, LendActivity.class));
			} else if (payType == 2) {//活动付款
				activity.startActivity(new Intent(activity, BookActivitysInfoActivity.class));
			} else if (payType == 4) {//精品课堂付款
				activity.startActivity(new Intent(activity, FmJpktInfoActivity.class));
			} else if (payType == 5) {//打赏付款
				activity.startActivity(new Intent(activity, FmActivitys.class));
			} else if (payType == 6) {//购物车付款
				activity.startActivity(new Intent(activity, ShopCartActivity.class));
			}
		} else {
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
