/*
 * Tests buying premium class 2 from FmJpktInfoActivity as user 2. openAndBuy opens the class with
 * pay 0, waits for its details and opens the pay dialog. pay taps the dialog's pay button and
 * returns the newly appended order after checking its uid, res_type 4, class id, amount 99.00 and
 * status 0. The tests then follow an unpaid WeChat result, a paid one and a failed Alipay payment.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.paidByWeChat;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.renvenia.ui.R;
import com.renvenia.ui.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FmJpktInfoActivityTest {

	/** Opens premium class 2, as the home search's 精品课堂 results open it, and its pay dialog. */
	private FmJpktInfoActivity openAndBuy() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 2);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FmJpktInfoActivity.class);
		final FmJpktInfoActivity jpkt = Robolectric.buildActivity(FmJpktInfoActivity.class,
				it.putExtra("id", "2").putExtra("pay", "0")).setup().get();
		final View root = jpkt.getWindow().getDecorView();
		waitUntil(() -> shows(root, "物理实验精讲") && shows(root, "陈明") && shows(root, "高等教育出版社") && shows(root, "￥99.00"));
		jpkt.findViewById(R.id.btn_jpkt_info_now).performClick();
		// The pay dialog repeats the price shown on the screen.
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "￥99.00"));
		return jpkt;
	}

	/** Presses the dialog's pay button and waits for the order it makes. */
	private static JSONObject pay(Dialog dialog) throws Exception {
		// The order count is taken before the tap, so the wait ends only when an order has been
		// appended; the last one is then taken to be it.
		final int before = orders().length();
		dialog.findViewById(R.id.tv_pay_selsect_zhifu).performClick();
		waitUntil(() -> orders().length() > before);
		JSONObject o = orders().getJSONObject(orders().length() - 1);
		assertEquals("2 4 2 99.00 0", o.getString("uid") + " " + o.getString("res_type") + " " + o.getString("data_id")
				+ " " + o.getString("amount") + " " + o.getString("status"));
		return o;
	}

	private static JSONArray orders() {
		// optJSONArray gives null while no order has been made; an empty array keeps the count at
		// 0, so the first order still counts as new.
		JSONArray o = backend().db.optJSONArray("orders");
		return o == null ? new JSONArray() : o;
	}

	@Test
	public void buyingByWeChatMakesAnUnpaidOrderAndComesBackNotDone() throws Exception {
		FmJpktInfoActivity jpkt = openAndBuy();
		assertEquals("wxpay", pay(ShadowDialog.getLatestDialog()).getString("pay_type"));
		// An unpaid WeChat answer toasts and finishes the WeChat screen.
		Intent it = next(jpkt);
		assertEquals(WXPayEntryActivity.class.getName(), it.getComponent().getClassName());
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, it).setup().get();
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
	}

	@Test
	public void aPaidResultReturnsToTheScreenStillOpen() throws Exception {
		FmJpktInfoActivity jpkt = openAndBuy();
		// paidByWeChat runs the pay step and returns the WeChat screen after a paid answer.
		WXPayEntryActivity wx = paidByWeChat(jpkt, () -> pay(ShadowDialog.getLatestDialog()));
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		Intent back = next(wx);
		assertEquals(FmJpktInfoActivity.class.getName(), back.getComponent().getClassName());
		// the result carries no extras: it returns to the open screen, as it does for events and reading columns
		PackageManager pm = jpkt.getPackageManager();
		// Each of the three screens is declared singleTask in the manifest, which makes a start
		// intent reach the already open instance rather than a new one.
		for (Class<?> c : new Class<?>[] { FmJpktInfoActivity.class, BookActivitysInfoActivity.class, FmGdzlInfoActivity.class }) {
			assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, pm.getActivityInfo(new ComponentName(jpkt, c), 0).launchMode);
		}
	}

	@Test
	public void buyingByAlipayFailsAndLeavesTheOrderUnpaid() throws Exception {
		openAndBuy();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Choosing the Alipay row only changes pay_type: the order is still made with status 0,
		// and the failure then comes as a toast.
		dialog.findViewById(R.id.Rl_pay_select_zhifubao).performClick();
		assertEquals("alipay", pay(dialog).getString("pay_type"));
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
