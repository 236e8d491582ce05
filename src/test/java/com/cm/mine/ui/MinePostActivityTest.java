/*
 * Checks the My posts screen as the Mine tab opens it. User 1 sees only their own posts in each
 * tab, runs out of further pages and opens a post's detail. User 4 gets an empty-list toast on the
 * second tab, both on first load and after a pull-down refresh.
 */
package com.cm.mine.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.drag;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.home.ui.PostInfoActivity;
import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MinePostActivityTest {

	/** My posts as the Mine tab opens it (no extras). */
	private static MinePostActivity open(int userId) {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), userId);
		return Robolectric.buildActivity(MinePostActivity.class).setup().get();
	}

	@Test
	public void eachTabListsOnlyMyPostsOfItsKind() {
		MinePostActivity mine = open(1);
		final View root = mine.getWindow().getDecorView();
		waitUntil(() -> shows(root, "图书馆周末开放时间"));
		// A post that is not user 1's must be absent from the first tab.
		assertFalse(shows(root, "读书会招新"));
		// Asking for another page when none is left must end in the no-more-data toast.
		mine.onLoadingMore();
		waitUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));

		mine.findViewById(R.id.tv_minepost_sub).performClick();
		// tv_minepost_sub switches to the other kind of post. The wait also requires the first
		// tab's post to be gone, so stale rows cannot satisfy it.
		waitUntil(() -> shows(root, "出一套高考数学真题") && !shows(root, "图书馆周末开放时间"));
		assertFalse(shows(root, "九成新《活着》换一本诗集"));
		((ListView) mine.findViewById(R.id.lv_home_minepost)).performItemClick(null, 1, 0);
		Intent it = next(mine);
		assertEquals(PostInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("4", it.getStringExtra("id"));
	}

	@Test
	public void anEmptyBookSwapTabSaysSo() {
		MinePostActivity mine = open(4);
		// User 4 has no posts of this kind, so switching tabs alone must raise the empty toast.
		mine.findViewById(R.id.tv_minepost_sub).performClick();
		waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// pulled down, it says so again and closes its header
		ShadowToast.reset();
		// Because the toasts were reset, only a toast raised after this drag can end the wait
		// below.
		drag(mine.findViewById(R.id.lv_home_minepost), 400);
		waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// Once the refresh ends, the header text must be back to its idle pull-down prompt.
		assertEquals("下拉刷新", ((TextView) mine.findViewById(R.id.refresh_list_header_text)).getText().toString());
	}
}
