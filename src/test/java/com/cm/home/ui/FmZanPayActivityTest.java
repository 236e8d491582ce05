/*
 * Tests the tip screen as user 2, started with id 3 and price 5. The label and the pay dialog both
 * show the price, and a paid WeChat answer thanks the user and returns to FmActivitys. The backend
 * order made for the tip keeps res_type 5, data_id 3, amount 5.00, pay_type wxpay and status 0.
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

import android.content.Intent;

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
public class FmZanPayActivityTest {

	@Test
	public void aTipPaidByWeChatThanksAndGoesBackToTheLessons() throws Exception {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 2);
		// no code starts this screen: started with the extras it reads
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FmZanPayActivity.class).putExtra("id", "3").putExtra("price", "5");
		FmZanPayActivity zan = Robolectric.buildActivity(FmZanPayActivity.class, start).setup().get();
		// The price extra appears in the label exactly as it was given.
		assertTrue(shows(zan.getWindow().getDecorView(), "赞赏5元"));
		zan.findViewById(R.id.tv_fm_zanshang).performClick();
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "￥5"));

		// paidByWeChat taps the dialog's pay button and returns the WeChat screen after a paid
		// answer.
		WXPayEntryActivity wx = paidByWeChat(zan, ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_selsect_zhifu)::performClick);
		assertEquals("感谢您的支持！", ShadowToast.getTextOfLatestToast());
		assertEquals(FmActivitys.class.getName(), next(wx).getComponent().getClassName());
		// the backend's order stays unpaid: only the WeChat stand-in answered paid
		JSONArray orders = backend().db.getJSONArray("orders");
		JSONObject o = orders.getJSONObject(orders.length() - 1);
		// The amount is stored with two decimals even though the extra was "5".
		assertEquals("2 5 3 5.00 wxpay 0", o.getString("uid") + " " + o.getString("res_type") + " " + o.getString("data_id")
				+ " " + o.getString("amount") + " " + o.getString("pay_type") + " " + o.getString("status"));
	}
}
