/*
 * Each test logs user 1 in through login and builds one screen with Robolectric. It then waits for
 * list rows with known titles and checks paging toasts, filtering and the Intent a tap starts. row
 * finds a position by building each adapter view and matching its text. tap and assertOpens click
 * that position and read the Intent from next. shown maps a position to the child view on screen,
 * and toEnd drags until the last row is visible so that the next page is asked for.
 */
package com.cm.find.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.drag;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.settle;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cm.home.ui.DonationActivity;
import com.cm.home.ui.DonationInfoActivity;
import com.cm.home.ui.DonationSuccessActivity;
import com.cm.home.ui.ListenActivity;
import com.cm.home.ui.PostInfoActivity;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Endpoints;

/** The Find tab's feed, the circles, the recommended posts, the post search and the book donations (user 1). */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	/**
	 * Runs before every test, so each screen below is opened as user 1 against a freshly prepared
	 * backend.
	 */
	@Before
	public void login() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
	}

	@Test
	public void theFeedLoadsNoMoreAndItsRowMoreButtonAndCoverOpenTheirScreens() {
		// The controller is kept so that the end of the test can take the activity through pause,
		// stop and destroy.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.tv_tab_find).performClick();
		// Idling the main looper runs the work posted by the tab switch before the feed list is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.lv_home_listen);
		waitUntil(() -> row(list, "读书会招新") >= 0 && row(list, "社团内部通知") >= 0);
		// The pull view's second child is the scrolling content. Scrolling it far past the end
		// puts it at the bottom, so the upward drag below asks for more rather than a refresh.
		View pull = main.findViewById(R.id.find_pull_refresh_view);
		((ViewGroup) pull).getChildAt(1).scrollTo(0, 10000); // to the end of the feed
		drag(pull, -300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// This screen's no-more toast ends with "!", unlike the toast the list screens below
		// expect.
		assertEquals("暂无更多数据!", ShadowToast.getTextOfLatestToast());

		assertOpens(main, list, "读书会招新", PostInfoActivity.class, "2");
		main.findViewById(R.id.btn_find_more).performClick();
		assertEquals(ListenActivity.class.getName(), next(main).getComponent().getClassName());
		main.findViewById(R.id.find_lend).performClick();
		assertEquals(DonationActivity.class.getName(), next(main).getComponent().getClassName());
		// pulled down, then left before the answer and the closing toast
		((ViewGroup) pull).getChildAt(1).scrollTo(0, 0);
		drag(pull, 300);
		// The screen is destroyed right after the pull starts. settle and three seconds of looper
		// time then let any pending reply and delayed task run against it, and the test passes
		// only if none of them throws.
		c.pause().stop().destroy();
		settle(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void theCirclesShowTheSchoolsAndTheClassesPosts() {
		ListenActivity listen = Robolectric.buildActivity(ListenActivity.class).setup().get();
		final ListView list = (ListView) listen.findViewById(R.id.lv_home_listen);
		waitUntil(() -> row(list, "读书会招新") >= 0 && row(list, "社团内部通知") >= 0);
		// row returns -1 when no row shows the text, so this checks that another school's post is
		// filtered out.
		assertEquals(-1, row(list, "实验中学运动会")); // another school's
		toEnd(list);
		waitUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));

		// The class tab replaces the school posts. Both another class's post and the school post
		// must be gone.
		listen.findViewById(R.id.tv_home_listen_class).performClick();
		waitUntil(() -> row(list, "周五班会改到下午") >= 0);
		assertEquals(-1, row(list, "高二(1)班春游报名")); // another class's
		assertEquals(-1, row(list, "读书会招新"));
		assertOpens(listen, list, "周五班会改到下午", PostInfoActivity.class, "7");
	}

	@Test
	public void theRecommendedPostsShowTheirImagesAndOpenTheTappedPost() {
		ActivityController<FindActivity> c = Robolectric.buildActivity(FindActivity.class).setup();
		FindActivity find = c.get();
		final ListView list = (ListView) find.findViewById(R.id.lv_find_book);
		waitUntil(() -> row(list, "《活着》读后感") >= 0 && row(list, "《平凡的世界》读后感") >= 0);
		// The image strip is read from the row on screen. The post with images must show exactly
		// two children, and the post without images must hide the strip.
		ViewGroup strip = (ViewGroup) shown(list, "《平凡的世界》读后感").findViewById(R.id.horizon_listview);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(2, strip.getChildCount());
		assertEquals(View.GONE, shown(list, "《活着》读后感").findViewById(R.id.horizon_listview).getVisibility());
		assertOpens(find, list, "《活着》读后感", FindInfoActivity.class, "10");
		// past the last page, the return from a post loads the list from its first page again
		find.onLoadingMore();
		waitUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// onLoadingMore was called directly above instead of dragging. pause then resume stands in
		// for coming back from a post.
		c.pause().resume();
		waitUntil(() -> row(list, "《活着》读后感") >= 0);
	}

	@Test
	public void aSearchIsKeptInTheHistoryAndOpensItsResults() {
		FindSearchActivity search = Robolectric.buildActivity(FindSearchActivity.class).setup().get();
		search.findViewById(R.id.ll_lend_search).performClick();
		// An empty keyword is refused with a toast, and no search starts.
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.et_lend_search)).setText("读书");
		search.findViewById(R.id.ll_lend_search).performClick();
		// This Intent is kept and used later to open the results screen with the same keyword.
		Intent it = next(search);
		assertEquals("读书", it.getStringExtra("keywords"));
		assertTrue(search.isFinishing());

		// A second instance reads the history the first one saved, and row 0 is the keyword just
		// searched.
		FindSearchActivity again = Robolectric.buildActivity(FindSearchActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.lv_lend_seach_history);
		assertTrue(shows(history, "读书"));
		history.performItemClick(null, 0, 0);
		assertEquals("读书", next(again).getStringExtra("keywords"));

		FindSearchResultActivity result = Robolectric.buildActivity(FindSearchResultActivity.class, it).setup().get();
		ListView list = (ListView) result.findViewById(R.id.lv_find_search_result);
		waitUntil(() -> row(list, "读书会招新") >= 0);
		// Only posts matching the keyword are listed, so the notice post is absent.
		assertEquals(-1, row(list, "社团内部通知"));
		assertOpens(result, list, "读书会招新", PostInfoActivity.class, "2");
	}

	@Test
	public void aResultWithAViewPasswordOpensOnlyWithIt() {
		Intent it = new Intent().putExtra("keywords", "通知");
		FindSearchResultActivity result = Robolectric.buildActivity(FindSearchResultActivity.class, it).setup().get();
		ListView list = (ListView) result.findViewById(R.id.lv_find_search_result);
		waitUntil(() -> row(list, "社团内部通知") >= 0);
		// The first pass types a wrong password and the second the right one. The last toast is
		// therefore the wrong-password one, and exactly one post is started.
		for (String pwd : new String[] { "1234", "8888" }) {
			tap(list, "社团内部通知");
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.et_dialog_pwd)).setText(pwd);
			dialog.findViewById(R.id.tv_dialog_pwd_confirm).performClick();
		}
		assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
		Intent post = next(result);
		assertEquals(PostInfoActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("11", post.getStringExtra("id"));
		// Once next has taken post 11's Intent, none is left, so the wrong password started
		// nothing.
		assertEquals(null, shadowOf(result).getNextStartedActivity());

		((EditText) result.findViewById(R.id.et_find_search_result)).setText("没有这个帖子");
		// Searching again on the same screen for a keyword with no match shows the empty view and
		// hides the list.
		result.findViewById(R.id.ll_find_search_result).performClick();
		waitUntil(() -> result.findViewById(R.id.find_search_no_search).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void theCampaignsPageOnAndTheTappedOneOpens() {
		DonationActivity donations = Robolectric.buildActivity(DonationActivity.class).setup().get();
		final ListView list = (ListView) donations.findViewById(R.id.lv_home_donation);
		// The first page holds two campaigns. The third appears only after toEnd loads page two,
		// and a second toEnd past the last page gives the no-more toast.
		waitUntil(() -> row(list, "毕业生旧书接力") >= 0 && row(list, "班级图书角") >= 0);
		assertEquals(-1, row(list, "为山区小学捐书"));
		toEnd(list);
		waitUntil(() -> row(list, "为山区小学捐书") >= 0);
		toEnd(list);
		waitUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		tap(list, "为山区小学捐书");
		Intent it = next(donations);
		assertEquals(DonationInfoActivity.class.getName(), it.getComponent().getClassName());
		// The campaign id travels as a string extra, here "1" for the tapped row.
		assertEquals("1", it.getStringExtra("id"));
	}

	@Test
	public void theBooksGivenAreKeptAndAnEmptyListIsRefused() throws Exception {
		// The gifts of donation 2 are read from the backend's db. The same array is checked after
		// each submit.
		JSONArray gifts = Endpoints.find(backend().db.getJSONArray("donations"), "id", 2).getJSONArray("gifts");
		int before = gifts.length();
		final DonationInfoActivity info = Robolectric.buildActivity(DonationInfoActivity.class,
				new Intent().putExtra("id", "2")).setup().get();
		final WebView books = (WebView) info.findViewById(R.id.webView_donation);
		// Submitting waits until the web view has loaded this campaign's page.
		waitUntil(() -> "http://app.example/donations/2.html".equals(shadowOf(books).getLastLoadedUrl()));
		info.findViewById(R.id.btn_donation_info_commint).performClick();
		settle(1000); // the refusal (code 0) keeps the screen open
		assertFalse(info.isFinishing());
		// An unchanged gift count shows that the empty book list was not stored.
		assertEquals(before, gifts.length());

		// A fresh screen is used for the second attempt, because the first one stays open after
		// the refusal.
		final DonationInfoActivity again = Robolectric.buildActivity(DonationInfoActivity.class,
				new Intent().putExtra("id", "2")).setup().get();
		((EditText) again.findViewById(R.id.et_donation_info)).setText("《小王子》《草房子》");
		again.findViewById(R.id.btn_donation_info_commint).performClick();
		waitUntil(() -> again.isFinishing());
		assertEquals("捐赠成功，请将想捐赠图书送至图书室", ShadowToast.getTextOfLatestToast());
		// The new gift sits at index before, right after the gifts that were there at the start.
		assertEquals("《小王子》《草房子》", gifts.getJSONObject(before).getString("book_list"));
	}

	@Test
	public void theDonationSuccessPageShowsAndReturnsToTheCampaigns() {
		DonationSuccessActivity done = Robolectric.buildActivity(DonationSuccessActivity.class).setup().get();
		assertTrue(shows(done.getWindow().getDecorView(), "捐赠成功"));
		done.findViewById(R.id.btn_donation_success_commint).performClick();
		// The confirm button on the success page leads back to the campaigns list.
		assertEquals(DonationActivity.class.getName(), next(done).getComponent().getClassName());
	}

	/** Taps the row showing this title and checks that it opens that post's screen. */
	private static void assertOpens(Activity from, ListView list, String title, Class<?> screen, String id) {
		// tap and next pair up: the row's click must start exactly the screen and id given.
		tap(list, title);
		Intent it = next(from);
		assertEquals(screen.getName(), it.getComponent().getClassName());
		assertEquals(id, it.getStringExtra("id"));
	}

	private static void tap(ListView list, String text) {
		list.performItemClick(null, row(list, text), 0);
	}

	/** The position in the list (header rows count) of the row that shows this text, or -1. */
	private static int row(ListView list, String text) {
		// The adapter check in the loop condition makes row return -1 until the list has an
		// adapter, so the waits can poll before any data arrives. ListView's count and adapter
		// include header rows, so the positions match performItemClick.
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			// getView with a null convertView builds a fresh view for each position, so rows that
			// are off screen are found too.
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	/** The row on screen that shows this text. */
	private static View shown(ListView list, String text) {
		// getChildAt indexes only the children on screen, so the first visible position is
		// subtracted. The result is null when the row is off screen or absent.
		return list.getChildAt(row(list, text) - list.getFirstVisiblePosition());
	}

	/** Drags the list up until its end shows, which asks for the next page. */
	private static void toEnd(ListView list) {
		// There are at most ten drags. The first drag always happens, so a list that already fits
		// on screen still asks for its next page, and the loop stops once the last row is visible.
		for (int i = 0; i < 10 && (i == 0 || list.getLastVisiblePosition() < list.getCount() - 1); i++) {
			drag(list, -300);
		}
	}
}
