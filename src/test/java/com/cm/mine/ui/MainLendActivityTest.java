/*
 * Exercises the borrowed-books screen as user 2, stepping the lifecycle by hand because the list
 * is replaced on resume. It checks that the return button refuses while nothing is ticked. It then
 * ticks one book, asks it back, and sees its row change state. Finally it hides the user's
 * borrowings in the shared backend data, so a pause and resume leaves the list without an adapter.
 */
package com.cm.mine.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvenia.ui.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainLendActivityTest {

	/**
	 * Searches only the rows currently laid out as children, so a book scrolled off screen is not
	 * found and fails the test.
	 */
	private static View row(ListView list, String book) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), book)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + book);
	}

	@Test
	public void aCheckedBookIsAskedBackAndThenShowsAsReturning() throws Exception {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 2);
		// the list loads in onCreate and again in onResume, each time with a new adapter
		ActivityController<MainLendActivity> c = Robolectric.buildActivity(MainLendActivity.class).create();
		ListView list = (ListView) c.get().findViewById(R.id.lv_mainlend);
		// Clicking before any adapter exists still gives the nothing-selected toast rather than
		// failing.
		c.get().findViewById(R.id.btn_mainlend).performClick(); // before the list is in
		assertEquals("请选择要归还的图书", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> list.getAdapter() != null);
		ListAdapter first = list.getAdapter();
		MainLendActivity mine = c.start().postCreate(null).resume().visible().get();
		waitUntil(() -> list.getAdapter() != first && shows(list, "活着") && shows(list, "借阅中"));
		// A book in a different state from the borrowed one has its checkbox hidden, so it cannot
		// be picked for return.
		assertEquals(View.INVISIBLE, row(list, "平凡的世界").findViewById(R.id.check_box_lend_item).getVisibility());

		mine.findViewById(R.id.btn_mainlend).performClick();
		assertEquals("请选择要归还的图书", ShadowToast.getTextOfLatestToast());
		row(list, "活着").findViewById(R.id.check_box_lend_item).performClick();
		mine.findViewById(R.id.btn_mainlend).performClick();
		waitUntil(() -> "预还成功".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> shows(list, "归还中"));
		// Once asked back, the row shows its new status and hides its checkbox.
		assertEquals(View.INVISIBLE, row(list, "活着").findViewById(R.id.check_box_lend_item).getVisibility());

		// once the library has all of them back, the list is empty
		JSONArray logs = backend().db.getJSONArray("borrowings"), mine2 = new JSONArray();
		// Walking backwards keeps the indices of entries not yet visited valid while matching ones
		// are removed.
		for (int i = logs.length() - 1; i >= 0; i--) {
			if (logs.getJSONObject(i).getInt("uid") == 2) {
				mine2.put(logs.remove(i));
			}
		}
		try {
			c.pause().resume();
			waitUntil(() -> list.getAdapter() == null);
		} finally {
			for (int i = mine2.length() - 1; i >= 0; i--) {
				logs.put(mine2.get(i));
			}
		}
	}
}
