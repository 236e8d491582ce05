/*
 * Checks that user 1's review list holds only that user's reviews, leaving out another user's
 * review and a class post. It also checks that tapping the first row opens FindInfoActivity for
 * review 9.
 */
package com.cm.mine.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.cm.find.ui.FindInfoActivity;
import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineReviewActivityTest {

	@Test
	public void myReviewsShowAndTheTappedOneOpens() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
		MineReviewActivity reviews = Robolectric.buildActivity(MineReviewActivity.class).setup().get();
		final ListView list = (ListView) reviews.findViewById(R.id.lv_minereview_book);
		// The checks below need at least one row, so the test first waits for the list to have a
		// child.
		waitUntil(() -> list.getChildCount() > 0);
		assertTrue(shows(list.getChildAt(0), "《平凡的世界》读后感"));
		assertTrue(shows(list, "孙少平让我明白了坚持。"));
		assertFalse(shows(list, "《活着》读后感")); // another user's review
		assertFalse(shows(list, "周五班会改到下午")); // a class post, not a review
		// The first row's view and position 0 are passed as a real tap would pass them. The
		// started intent must carry id "9".
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent it = next(reviews);
		assertEquals(FindInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("9", it.getStringExtra("id"));
	}
}
