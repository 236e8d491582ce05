package com.main.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.settle;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.ui.LoginActivity;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Starts the backend, saves the seeded user's login under this id, and only then builds the
	 * activity through setup() to resumed.
	 */
	private MainActivity open(int userId) {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), userId);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void theFourTabsSwitchAndShowTheBackendsData() {
		final MainActivity main = open(1);
		final View root = main.getWindow().getDecorView();
		assertTrue(main.findViewById(R.id.tv_tab_home).isSelected());
		// home: the hot-post ticker and the good-books grid
		waitUntil(() -> shows(root, "图书馆周末开放时间") && shows(root, "平凡的世界") && shows(root, "活着"));

		main.findViewById(R.id.tv_tab_find).performClick();
		assertTrue(main.findViewById(R.id.tv_tab_find).isSelected());
		assertFalse(main.findViewById(R.id.tv_tab_home).isSelected());
		waitUntil(() -> shows(root, "读书会招新") && shows(root, "图书馆周末开放时间"));

		main.findViewById(R.id.tv_tab_shop).performClick();
		waitUntil(() -> shows(root, "计算机") && shows(root, "新书上架") && shows(root, "Java 入门"));

		main.findViewById(R.id.tv_tab_mine).performClick();
		waitUntil(() -> shows(root, "林晓") && shows(root, "计算机科学与技术"));
		// texts skips any subtree that is not VISIBLE, so this shows that the home grid was hidden
		// and not just covered.
		assertFalse(shows(root, "平凡的世界"));
	}

	@Test
	public void aStaleTokenSendsTheUserBackToLogin() throws Exception {
		final MainActivity main = open(2);
		// the home tab has its answers before the token goes stale elsewhere: its late message check
		// would read the login that the logout clears
		final View root = main.getWindow().getDecorView();
		waitUntil(() -> shows(root, "平凡的世界"));
		settle(1000);
		// Rewrites this user's token in the backend's own row, so the app's saved token no longer
		// matches and the next request outside Register/ answers code 1000.
		backend().user("2", CommonCache.getLoginInfo(main).token).put("token", "expired-elsewhere");
		main.findViewById(R.id.tv_tab_mine).performClick();
		final Intent[] it = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so the polling skips any screen
		// started before the login one.
		waitUntil(() -> (it[0] = shadowOf(main).getNextStartedActivity()) != null
				&& it[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
		assertNull(CommonCache.getLoginInfo(main));
	}

	@Test
	public void theTabsAnswersAfterTheScreenIsGoneAreLeftUnread() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 2);
		// gone before the tabs' answers come in
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
		for (int tab : new int[] { R.id.tv_tab_find, R.id.tv_tab_shop, R.id.tv_tab_mine }) {
			c.get().findViewById(tab).performClick();
		}
		// Destroyed before any settle, so the answers to the three tab clicks come in after
		// onDestroy.
		c.stop().destroy();
		// Delivers those late answers; the test passes only if none of them throws on the main
		// looper.
		settle(1000);
	}

	@Test
	public void aRecreatedMainScreenShowsOneTab() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 2);
		// recreate() rebuilds the activity as a configuration change does; afterwards exactly one
		// child of the content container may be VISIBLE.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		ViewGroup content = (ViewGroup) c.get().findViewById(R.id.ll_main_content);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
	}

	@Test
	public void backOnceShowsTheExitHint() {
		MainActivity main = open(2);
		// true means the key was consumed; a single press only shows the hint and leaves the
		// activity running.
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
