/*
 * Covers the Mine tab's after-sale and settings entries, logging out, sending feedback from About
 * us, and the image page. Logging out is checked three ways: the settings screen starts
 * LoginActivity, the cached login is gone, and a login screen built from that intent starts
 * nothing further. Feedback is checked by comparing the backend's feedback array before and after
 * each send.
 */
package com.cm.mine.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.settle;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.cm.common.ui.LoginActivity;
import com.cn.brisarex.cache.CommonCache;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void theMineTabOpensAfterSaleNotesAndSettingsWhereLoggingOutForgetsTheLogin() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_mine).performClick();
		// Running the main looper's pending tasks lets the Mine tab finish building before its
		// rows are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_mine_sale).performClick();
		AfterSaleActivity sale = Robolectric.buildActivity(AfterSaleActivity.class, next(main)).setup().get();
		assertNotNull(sale.findViewById(R.id.ll_after_sale_back));
		// The after-sale text is checked right away, with no wait.
		assertTrue(shows(sale.getWindow().getDecorView(), "如需售后服务，请联系客服。"));

		main.findViewById(R.id.rl_mine_setting).performClick();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next(main)).setup().get();
		settings.findViewById(R.id.btn_setting_exit).performClick();
		Intent login = next(settings);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(CommonCache.getLoginInfo(settings));
		// the launcher shows its form again instead of skipping to the main screen
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void feedbackFromAboutUsIsKeptAndEmptyFeedbackIsRefused() throws Exception {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.tv_setting_adoutmy).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(settings)).setup().get();
		about.findViewById(R.id.rl_opinion_back).performClick();
		Intent it = next(about);
		// The same array object is read again after each send, so saved feedback must land in this
		// object for the length and content checks to see it.
		JSONArray feedback = backend().db.getJSONArray("feedback");
		int before = feedback.length();
		final OpinionActivity empty = Robolectric.buildActivity(OpinionActivity.class, it).setup().get();
		empty.findViewById(R.id.btn_opinion).performClick();
		settle(1000); // the refusal (code 0) keeps the screen open
		assertFalse(empty.isFinishing());
		// An unchanged length shows the empty feedback was not stored.
		assertEquals(before, feedback.length());

		// A second screen is built from the same intent, because the first one stays open after
		// the refusal.
		final OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class, it).setup().get();
		((EditText) opinion.findViewById(R.id.et_opinion)).setText("希望增加夜间模式");
		opinion.findViewById(R.id.btn_opinion).performClick();
		waitUntil(() -> opinion.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The new entry sits at index before, the first slot past the entries that existed
		// earlier.
		assertEquals("希望增加夜间模式", feedback.getJSONObject(before).getString("content"));
	}

	@Test
	public void theImagePageShowsItsPicture() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
		MianImageActivity page = Robolectric.buildActivity(MianImageActivity.class).setup().get();
		// The picture is expected as the first child of common_ll_content. A null drawable would
		// mean no image was set on it.
		ImageView image = (ImageView) ((android.view.ViewGroup) page.findViewById(R.id.common_ll_content)).getChildAt(0);
		assertNotNull(image.getDrawable());
	}
}
