/*
 * Tests the home search as user 1. A keyword starts HomeSearchResuleActivity with a keywords
 * extra, and its book, activity, reading-column, premium-class and link sections each open their
 * own screen. The keyword is also kept in the search history. The second test checks that an empty
 * result hides the sections, and that searching again on the result screen matches the whole
 * phrase.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest {

	/** Taps the first row of a result list and returns the simple class name and the extra of the screen it opens. */
	private static String tapFirst(Activity result, int listId, String extra) {
		((AdapterView<?>) result.findViewById(listId)).performItemClick(null, 0, 0);
		Intent it = next(result);
		// The greedy regex strips everything up to the last dot, leaving the simple class name:
		// com.cm.shop.ui.ShopClassInfoActivity with id 4 gives "ShopClassInfoActivity 4".
		return it.getComponent().getClassName().replaceAll(".*\\.", "") + " " + it.getStringExtra(extra);
	}

	/**
	 * Every call runs backend() and logs in again before building a new search screen.
	 */
	private static HomeSearchActivity search() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
		return Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
	}

	@Test
	public void aSearchFindsEachKindOpensItsScreenAndIsKeptInTheHistory() {
		HomeSearchActivity search = search();
		((EditText) search.findViewById(R.id.et_lend_search)).setText("Java");
		search.findViewById(R.id.ll_lend_search).performClick();
		Intent it = next(search);
		assertEquals(HomeSearchResuleActivity.class.getName(), it.getComponent().getClassName());
		HomeSearchResuleActivity result = Robolectric.buildActivity(HomeSearchResuleActivity.class, it).setup().get();
		final View root = result.getWindow().getDecorView();
		waitUntil(() -> shows(root, "Java 入门") && shows(root, "Java 编程夏令营") && shows(root, "Java 经典书单导读")
				&& shows(root, "Java 精品课堂") && shows(root, "￥99.00") && shows(root, "Java 学习资源"));
		// Each section's first row opens a different screen with the item's id; the reading column
		// opens by id 21.
		assertEquals("ShopClassInfoActivity 4", tapFirst(result, R.id.gv_home_search_result_book, "id"));
		assertEquals("BookActivitysInfoActivity 2", tapFirst(result, R.id.lv_home_search_result_activity, "id"));
		assertEquals("FmGdzlInfoActivity 21", tapFirst(result, R.id.lv_home_search_result_fm1, "id"));
		((AdapterView<?>) result.findViewById(R.id.lv_home_search_result_fm2)).performItemClick(null, 0, 0);
		// The premium-class row is checked by waiting for its title on the opened screen rather
		// than by an extra.
		View jpkt = Robolectric.buildActivity(FmJpktInfoActivity.class, next(result)).setup().get().getWindow().getDecorView();
		waitUntil(() -> shows(jpkt, "Java 精品课堂"));
		// The link row opens CommonWebviewActivity with its url in the CommonWebview.link.url
		// extra.
		assertEquals("CommonWebviewActivity http://app.example/java.html",
				tapFirst(result, R.id.lv_home_search_result_fm3, "CommonWebview.link.url"));

		// A fresh search screen lists the earlier keyword first in its history, and tapping it
		// starts the results with that keyword.
		HomeSearchActivity again = search();
		((AdapterView<?>) again.findViewById(R.id.lv_lend_seach_history)).performItemClick(null, 0, 0);
		assertEquals("Java", next(again).getStringExtra("keywords"));
	}

	@Test
	public void noResultShowsTheEmptyView() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HomeSearchResuleActivity.class).putExtra("keywords", "Pascal");
		final HomeSearchResuleActivity result = Robolectric.buildActivity(HomeSearchResuleActivity.class, it).setup().get();
		// With no match, the empty view shows and both result groups are hidden.
		waitUntil(() -> result.findViewById(R.id.home_search_no_search).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, result.findViewById(R.id.ll_home_search_result_book).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.ll_home_search_result_fm).getVisibility());
		// a search again on this screen shows its sections, and asks for the whole phrase
		EditText again = (EditText) result.findViewById(R.id.et_home_search_result);
		again.setText("Java");
		result.findViewById(R.id.ll_home_search_result).performClick();
		waitUntil(() -> shows(result.getWindow().getDecorView(), "Java 入门") && shows(result.getWindow().getDecorView(), "Java 精品课堂"));
		again.setText("Java&Pascal");
		result.findViewById(R.id.ll_home_search_result).performClick();
		waitUntil(() -> result.findViewById(R.id.home_search_no_search).getVisibility() == View.VISIBLE);
	}
}
