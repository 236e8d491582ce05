/*
 * As user 1, opens the lesson list from the home screen's tv_fm tap and checks its paid-tab
 * behaviour. It checks that the first tab shows its own lessons only and that an idle scroll at
 * the end reports no more data. It checks that a lesson this user has no watch time for is
 * refused, that another opens FmInfoActivity, and that tv_home_fm2 swaps in the other tab's
 * lessons.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FmActivitysTest {

	@Test
	public void freeAndBoughtLessonsPageAndOpenWhenTheAccountCheckHolds() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_fm).performClick();
		final FmActivitys fm = Robolectric.buildActivity(FmActivitys.class, next(main)).setup().get();
		final View root = fm.getWindow().getDecorView();
		// Rows arrive from the backend after setup, so the test waits for both of this tab's
		// titles before checking that the other tab's title is absent.
		waitUntil(() -> shows(root, "高考作文精讲") && shows(root, "数学压轴题"));
		assertFalse(shows(root, "英语听力提高"));

		// scrolled to the end: the next page is empty
		final ListView list = (ListView) fm.findViewById(R.id.lv_home_fm);
		((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The list is itself the scroll listener, so reporting SCROLL_STATE_IDLE directly asks for
		// the next page; that page is empty, which shows up as the toast awaited here.
		waitUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));

		// the list's header is row 0; 数学压轴题 has no watch time for this user
		list.performItemClick(null, 2, 0);
		assertEquals("您的账号存在异常, 请联系客服", ShadowToast.getTextOfLatestToast());
		// After the refusal no screen is started at all.
		assertNull(shadowOf(fm).getNextStartedActivity());
		// Position 1 is the first lesson, which opens FmInfoActivity with id 1 and type 1, the
		// same extras FmInfoActivityTest opens it with.
		list.performItemClick(null, 1, 0);
		Intent it = next(fm);
		assertEquals(FmInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
		assertEquals("1", it.getStringExtra("type"));

		// Switching tabs replaces the rows rather than adding to them, so the first tab's title
		// disappears.
		fm.findViewById(R.id.tv_home_fm2).performClick();
		waitUntil(() -> shows(root, "英语听力提高"));
		assertFalse(shows(root, "高考作文精讲"));
	}
}
