/*
 * Logs in as user 1, opens the main screen's find tab and starts the post editor from its release
 * button. It then publishes a post and checks that the still-open tab shows it only after a
 * pull-to-refresh. The editor's release button checks the title before the content, showing one
 * toast per click, and the editor finishes once the backend accepts the post.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.drag;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.settle;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.texts;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleasePostsActivityTest {

	@Test
	public void aPostWrittenFromTheFindTabShowsInTheFeed() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_find).performClick();
		final View root = main.getWindow().getDecorView();
		waitUntil(() -> shows(root, "读书会招新"));
		// Without this pause, a late answer to the second request could repaint the feed after the
		// refresh checked below.
		settle(1000); // the tab asks on create and again on resume: both answers are in
		main.findViewById(R.id.img_find_release).performClick();
		// Under Robolectric the click only records the intent, so the test reads that intent and
		// builds the editor from it.
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(ReleasePostsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("7", it.getStringExtra("id"));

		final ReleasePostsActivity release = Robolectric.buildActivity(ReleasePostsActivity.class, it).setup().get();
		release.findViewById(R.id.btn_release_posts).performClick();
		// With both fields empty, only the title toast shows, since the title is checked first.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.et_release_posts_title)).setText("二手教材转让");
		release.findViewById(R.id.btn_release_posts).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.et_release_posts_content)).setText("高一全套，八成新。");
		release.findViewById(R.id.btn_release_posts).performClick();
		waitUntil(() -> release.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// the tab still open shows it once pulled down
		assertFalse(shows(root, "二手教材转让"));
		drag(main.findViewById(R.id.find_pull_refresh_view), 300);
		waitUntil(() -> shows(root, "二手教材转让"));
		// Advancing the main looper's clock by three seconds lets the refresh view's pending work
		// run before the completion toast is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("刷新完成!", ShadowToast.getTextOfLatestToast());
		// Counting exact matches among all shown texts proves the new post appears once, not
		// duplicated by the refresh.
		assertEquals(1, texts(root).stream().filter("二手教材转让"::equals).count());
	}
}
