/*
 * As user 3, follows unread messages from the home bell, which shows msg_new, into
 * HomeMassageActivity. The messages load after setup and page to an empty end. A system message
 * opens nothing, while a message on a protected post asks for the post's view password and opens
 * PostInfoActivity only when that password is right. Resuming home afterwards turns the bell back
 * to msg.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeMassageActivityTest {

	/**
	 * Types into the newest dialog's password field and confirms.
	 */
	private static void typePassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_dialog_pwd)).setText(password);
		dialog.findViewById(R.id.tv_dialog_pwd_confirm).performClick();
	}

	@Test
	public void readingTheMessagesOpensTheirPostsAndClearsTheNewMessageFlag() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 3);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		final View bell = home.get().findViewById(R.id.img_home_image);
		// The background stays null until the unread check answers, so it is tested before
		// shadowOf reads it.
		waitUntil(() -> bell.getBackground() != null && shadowOf(bell.getBackground()).getCreatedFromResId() == R.drawable.msg_new);
		bell.performClick();
		Intent it = next(home.get());
		assertEquals(HomeMassageActivity.class.getName(), it.getComponent().getClassName());
		HomeMassageActivity msgs = Robolectric.buildActivity(HomeMassageActivity.class, it).setup().get();
		final View root = msgs.getWindow().getDecorView();
		waitUntil(() -> shows(root, "这篇笔记写得真好") && shows(root, "班级读书笔记") && shows(root, "系统消息"));
		// onLoadingMore is called directly to ask for the second page, which is empty.
		msgs.onLoadingMore();
		waitUntil(() -> "暂无更多数据".equals(ShadowToast.getTextOfLatestToast()));

		// newest first: the system's, which opens nothing, then 周远's on a post with a view password
		ListView list = (ListView) msgs.findViewById(R.id.lv_home_massage);
		list.performItemClick(null, 1, 0);
		// Tapping the system message shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		list.performItemClick(null, 2, 0);
		typePassword("0000");
		assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
		// After a wrong password no screen starts, and the row must be tapped again to get a fresh
		// dialog.
		assertNull(shadowOf(msgs).getNextStartedActivity());
		list.performItemClick(null, 2, 0);
		typePassword("1234");
		it = next(msgs);
		assertEquals(PostInfoActivity.class.getName(), it.getComponent().getClassName());
		// The post is opened by id 5.
		assertEquals("5", it.getStringExtra("id"));

		// Resuming home reruns the unread check, and with the messages read the bell goes back to
		// msg.
		home.pause().resume();
		waitUntil(() -> shadowOf(bell.getBackground()).getCreatedFromResId() == R.drawable.msg);
	}
}
