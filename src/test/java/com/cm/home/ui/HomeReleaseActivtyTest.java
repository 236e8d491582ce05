/*
 * Tests posting from the release menu. choose opens HomeReleaseActivty, waits until the named
 * field holds the post kind's id from the backend, taps that kind and returns the
 * ReleasePostsActivity intent. One test posts as user 3 and finds the title in MinePostActivity
 * via the mine tab. The other test, as user 4 set to user_type 1, shows that a typed title comes
 * back in a new composer until the menu is opened again.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cm.entity.Account;
import com.cm.mine.ui.MinePostActivity;
import com.cn.brisarex.cache.CommonCache;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeReleaseActivtyTest {

	/** Opens the menu, waits for the post kinds, taps one and returns the composer's intent. */
	private static Intent choose(int kind, String idField) {
		HomeReleaseActivty menu = Robolectric.buildActivity(HomeReleaseActivty.class).setup().get();
		// ReflectionHelpers reads the field by name; the tap is made only once it is set, since
		// the composer's intent carries that id.
		waitUntil(() -> ReflectionHelpers.getField(menu, idField) != null);
		menu.findViewById(kind).performClick();
		Intent it = next(menu);
		assertEquals(ReleasePostsActivity.class.getName(), it.getComponent().getClassName());
		return it;
	}

	private static EditText title(ActivityController<ReleasePostsActivity> release) {
		return (EditText) release.get().findViewById(R.id.et_release_posts_title);
	}

	@Test
	public void aPostWrittenFromTheMenuShowsInMyPosts() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 3);
		Intent it = choose(R.id.tv_school_posts, "school_posts_id");
		// The intent carries the kind's id and name, here 7 and 校友交流.
		assertEquals("7 校友交流", it.getStringExtra("id") + " " + it.getStringExtra("name"));
		ActivityController<ReleasePostsActivity> release = Robolectric.buildActivity(ReleasePostsActivity.class, it).setup();
		title(release).setText("校友返校日报名");
		((EditText) release.get().findViewById(R.id.et_release_posts_content)).setText("读完很久没说话。");
		release.get().findViewById(R.id.btn_release_posts).performClick();
		// After a successful post the composer finishes itself.
		waitUntil(release.get()::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_mine).performClick();
		// The mine tab's row exists only once the tab has been shown, so the test waits for the
		// view to appear.
		waitUntil(() -> main.findViewById(R.id.rl_mine_sticks) != null);
		main.findViewById(R.id.rl_mine_sticks).performClick();
		it = next(main);
		assertEquals(MinePostActivity.class.getName(), it.getComponent().getClassName());
		final View mine = Robolectric.buildActivity(MinePostActivity.class, it).setup().get().getWindow().getDecorView();
		waitUntil(() -> shows(mine, "校友返校日报名"));
	}

	@Test
	public void theDraftComesBackUntilTheMenuStartsANewPost() {
		backend();
		Context app = RuntimeEnvironment.getApplication();
		loginAs(app, 4);
		Account a = CommonCache.getLoginInfo(app);
		// The cached account is changed to user_type 1 and saved back, so screens that read
		// CommonCache see the new type.
		a.user_type = 1;
		CommonCache.saveLoginInfo(app, a);
		Intent it = choose(R.id.tv_school_posts, "school_posts_id");
		assertEquals("7 校友交流", it.getStringExtra("id") + " " + it.getStringExtra("name"));

		ActivityController<ReleasePostsActivity> release = Robolectric.buildActivity(ReleasePostsActivity.class, it).setup();
		title(release).setText("还没写完");
		// Destroying the composer keeps the typed title, and a new composer built from the same
		// intent shows it again.
		release.pause().stop().destroy();
		assertEquals("还没写完", title(Robolectric.buildActivity(ReleasePostsActivity.class, it).setup()).getText().toString());

		HomeReleaseActivty menu = Robolectric.buildActivity(HomeReleaseActivty.class).setup().get();
		// user_type 1 has no class posts
		assertEquals(View.GONE, menu.findViewById(R.id.ll_class_posts).getVisibility());
		it = choose(R.id.tv_school_posts, "school_posts_id");
		// Opening the menu again starts a new post, so the next composer's title is empty.
		assertEquals("", title(Robolectric.buildActivity(ReleasePostsActivity.class, it).setup()).getText().toString());
	}
}
