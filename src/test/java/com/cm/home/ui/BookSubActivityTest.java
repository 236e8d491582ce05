/*
 * Covers the book swap posts: the list opened from the main screen, its search screen, the search
 * results, and a post opened with a login the backend no longer accepts. open checks the target of
 * the next Intent and builds that activity from it, so extras such as keywords carry over.
 * searchResult logs user 1 in and opens the results screen directly with the given keywords.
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

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cm.common.ui.LoginActivity;
import com.cm.entity.Account;
import com.cn.brisarex.cache.CommonCache;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookSubActivityTest {

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent it = next(from);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	private static BookSubSearchResultActivity searchResult(String keywords) {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BookSubSearchResultActivity.class);
		return Robolectric.buildActivity(BookSubSearchResultActivity.class, it.putExtra("keywords", keywords)).setup().get();
	}

	@Test
	public void theBookSwapListAndItsSearchOpenTheirPosts() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_sub).performClick();
		BookSubActivity list = open(main, BookSubActivity.class);
		final View root = list.getWindow().getDecorView();
		waitUntil(() -> shows(root, "九成新《活着》换一本诗集") && shows(root, "出一套高考数学真题"));
		// The swap list holds only book posts, so a post from the Find feed must not appear.
		assertFalse(shows(root, "读书会招新"));
		// newest first, below the pull-down header
		((AdapterView<?>) list.findViewById(R.id.lv_booksub_book)).performItemClick(null, 1, 0);
		// The expected id "4" means the first post below the header is the maths post, not the
		// post with id 3.
		assertEquals("4", next(list).getStringExtra("id"));

		list.findViewById(R.id.ll_boksub_search).performClick();
		BookSubSearchActivity search = open(list, BookSubSearchActivity.class);
		search.findViewById(R.id.ll_lend_search).performClick();
		// An empty search is refused with a toast before any screen opens.
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.et_lend_search)).setText("诗集");
		search.findViewById(R.id.ll_lend_search).performClick();
		BookSubSearchResultActivity result = open(search, BookSubSearchResultActivity.class);
		final View found = result.getWindow().getDecorView();
		waitUntil(() -> shows(found, "九成新《活着》换一本诗集"));
		assertFalse(shows(found, "出一套高考数学真题"));
		((AdapterView<?>) result.findViewById(R.id.lv_booksub_book_result)).performItemClick(null, 0, 0);
		// The results list has no header, so position 0 is the single match, id "3".
		assertEquals("3", next(result).getStringExtra("id"));
	}

	@Test
	public void aSearchWithNoResultShowsTheEmptyView() {
		// This keyword matches no post, so only the empty view is expected.
		final BookSubSearchResultActivity result = searchResult("钢琴");
		waitUntil(() -> result.findViewById(R.id.book_search_no_search).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aBookPostWithAStaleLoginGoesBackToLogin() {
		backend();
		// A login is saved for user 2 with a token the backend does not accept. Opening a post
		// with it must go to LoginActivity and clear the saved login.
		Account stale = new Account();
		stale.id = 2;
		stale.token = "stale";
		CommonCache.saveLoginInfo(RuntimeEnvironment.getApplication(), stale);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BookSubInfoActivity.class).putExtra("id", "3");
		BookSubInfoActivity info = Robolectric.buildActivity(BookSubInfoActivity.class, it).setup().get();
		assertEquals(LoginActivity.class.getName(), next(info).getComponent().getClassName());
		assertNull(CommonCache.getLoginInfo(info));
	}
}
