/*
 * Covers the reading events: the list, the details, sign-up through BookActivitysSelectActivity, a
 * free and a paid event, and a full and a closed one. open checks the target of the next Intent
 * and builds that activity from the same Intent, so its extras carry over. details calls
 * backend(), logs a given user in and opens an event's details directly. Sign-ups are verified by
 * pausing and resuming the details controller to reload it, and by reading the backend's orders.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookActivitysActivityTest {

	/**
	 * Returns the controller rather than the activity so that callers can pause and resume the
	 * screen it opened.
	 */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent it = next(from);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup();
	}

	/** The details of an event, opened as the events list opens them. */
	private static ActivityController<BookActivitysInfoActivity> details(int userId, String eventId) {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), userId);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BookActivitysInfoActivity.class);
		it.putExtra("id", eventId).putExtra("last_time", "1900000000");
		return Robolectric.buildActivity(BookActivitysInfoActivity.class, it).setup();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aFreeSignUpShowsInTheDetailsAndInMyEvents() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 3);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_activity).performClick();
		BookActivitysActivity list = open(main, BookActivitysActivity.class).get();
		final View root = list.getWindow().getDecorView();
		// Before the sign-up the event shows one of thirty places taken.
		waitUntil(() -> shows(root, "世界读书日分享会") && shows(root, "报名人数：1/30"));
		list.onLoadingMore();
		waitUntil(() -> "暂无更多数据".equals(toast()));

		((ListView) list.findViewById(R.id.lv_home_bookactivitys)).performItemClick(null, 1, 0);
		ActivityController<BookActivitysInfoActivity> info = open(list, BookActivitysInfoActivity.class);
		final Button join = (Button) info.get().findViewById(R.id.btn_bookactivitys_info_commint);
		// Join is tapped only after the price has loaded, so the button reflects the event's
		// details.
		waitUntil(() -> shows(info.get().getWindow().getDecorView(), "免费"));
		join.performClick();
		BookActivitysSelectActivity select = open(info.get(), BookActivitysSelectActivity.class).get();
		assertTrue(shows(select.getWindow().getDecorView(), "免费活动只可报名一人"));
		select.findViewById(R.id.tv_activitys_yes).performClick();
		waitUntil(select::isFinishing);
		assertEquals("报名成功", toast());

		// Reloading the details must show the button disabled with the signed-up text, and the
		// count going from 1 to 2.
		info.pause().resume();
		waitUntil(() -> "您已报名".equals(join.getText().toString()));
		assertFalse(join.isEnabled());
		assertTrue(shows(info.get().getWindow().getDecorView(), "2/30"));

		main.findViewById(R.id.tv_tab_mine).performClick();
		// The mine tab's view is waited for, because it may not exist right after the tab click.
		waitUntil(() -> main.findViewById(R.id.rl_mine_actions) != null);
		main.findViewById(R.id.rl_mine_actions).performClick();
		// The same list class opened from the mine tab shows only this user's events, with their
		// own sign-up count.
		BookActivitysActivity mine = open(main, BookActivitysActivity.class).get();
		final View mineRoot = mine.getWindow().getDecorView();
		waitUntil(() -> shows(mineRoot, "世界读书日分享会") && shows(mineRoot, "我的报名：1人"));
		assertTrue(shows(mineRoot, "我的活动"));
		assertFalse(shows(mineRoot, "作家见面会"));
	}

	@Test
	public void aPaidSignUpMakesAnOrderThatStaysUnpaid() throws Exception {
		ActivityController<BookActivitysInfoActivity> info = details(4, "2");
		// User 4 views event 2, which costs 15.00 per person.
		waitUntil(() -> shows(info.get().getWindow().getDecorView(), "¥15.00/人"));
		info.get().findViewById(R.id.btn_bookactivitys_info_commint).performClick();
		BookActivitysSelectActivity select = open(info.get(), BookActivitysSelectActivity.class).get();
		select.findViewById(R.id.img_activitys_delect).performClick();
		// Decreasing from the starting count of one is refused with a toast. One add then makes
		// the count two.
		assertEquals("报名人数最少为一人", toast());
		select.findViewById(R.id.img_activitys_add).performClick();
		assertEquals("2", ((TextView) select.findViewById(R.id.tv_activitys_count)).getText().toString());
		select.findViewById(R.id.tv_activitys_yes).performClick();

		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(shows(hint.getWindow().getDecorView(), "确定参加这次活动吗？"));
		hint.findViewById(R.id.tv_dialog_hint_confirm).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		// The payment dialog shows the total, 30.0, which is 2 people times 15.00.
		assertTrue(shows(pay.getWindow().getDecorView(), "30.0"));
		pay.findViewById(R.id.Rl_pay_select_zhifubao).performClick();
		pay.findViewById(R.id.tv_pay_selsect_zhifu).performClick();
		waitUntil(() -> "支付失败".equals(toast()));

		JSONArray orders = backend().db.getJSONArray("orders");
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		// One assert compares five fields of the newest order: uid 4, data_id 2, amount "30.00",
		// pay_type "2" and status "0".
		assertEquals("4 2 30.00 2 0", order.getInt("uid") + " " + order.getInt("data_id") + " " + order.getString("amount")
				+ " " + order.getString("pay_type") + " " + order.getString("status"));
		// unpaid, so not signed up
		info.pause().resume();
		// After a reload the count still reads 2/20 and the button stays enabled, so the unpaid
		// order took no places.
		waitUntil(() -> shows(info.get().getWindow().getDecorView(), "2/20"));
		assertTrue(info.get().findViewById(R.id.btn_bookactivitys_info_commint).isEnabled());
	}

	@Test
	public void aFullEventCannotBeJoinedAndAClosedOneIsRefused() {
		final Button full = (Button) details(4, "3").get().findViewById(R.id.btn_bookactivitys_info_commint);
		// A full event disables the button and shows the full text.
		waitUntil(() -> "活动人数已报满".equals(full.getText().toString()));
		assertFalse(full.isEnabled());

		BookActivitysInfoActivity info = details(4, "4").get();
		final Button closed = (Button) info.findViewById(R.id.btn_bookactivitys_info_commint);
		waitUntil(() -> "报名已截止".equals(closed.getText().toString()));
		assertFalse(closed.isEnabled());
		// a sign-up sent anyway (from a screen opened before the deadline) is refused by the backend
		closed.performClick();
		BookActivitysSelectActivity select = open(info, BookActivitysSelectActivity.class).get();
		select.findViewById(R.id.tv_activitys_yes).performClick();
		waitUntil(() -> "报名已截止".equals(toast()));
		// A sign-up the backend refuses shows its message and leaves the select screen open.
		assertFalse(select.isFinishing());
	}
}
