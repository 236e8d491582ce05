/*
 * Tests the lesson player screen, which the open helper starts for lesson 1 with id and type 1 as
 * FmActivitys does. The first test switches between the brief and the catalogue, plays a second
 * free lesson, and checks that a charged lesson shows a pay bar whose tap opens
 * HomeAllBookActivity. The second test checks that the back key writes the watched seconds into
 * lesson 1's watch_times in backend db.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.ui.R;

import io.vov.vitamio.widget.VideoView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Endpoints;

@RunWith(RobolectricTestRunner.class)
// tall enough for the whole catalogue under the video
@Config(qualifiers = "h800dp")
public class FmInfoActivityTest {

	/** Opens lesson 1 as FmActivitys' free tab does, once its catalogue has come. */
	private FmInfoActivity open(int userId) {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), userId);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FmInfoActivity.class);
		final FmInfoActivity fm = Robolectric.buildActivity(FmInfoActivity.class,
				it.putExtra("id", "1").putExtra("type", "1")).setup().get();
		// The activity is returned only once the third catalogue row is shown, so callers can
		// click rows straight away.
		waitUntil(() -> shows(fm.findViewById(R.id.lv_fm_info), "第三讲 范文精读"));
		return fm;
	}

	private static boolean shown(FmInfoActivity fm, int id) {
		return fm.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void catalogueBriefSwitchingVideosAndAChargedOneLeadsToBuyingIt() {
		FmInfoActivity fm = open(1);
		// The first lesson is the one selected when the screen opens.
		assertEquals("第一讲 审题", ((TextView) fm.findViewById(R.id.tv_fminfo_title)).getText().toString());

		fm.findViewById(R.id.tv_home_brief).performClick();
		// The brief and the catalogue replace each other: one is visible while the other is not.
		assertTrue(shown(fm, R.id.sl_brief) && !shown(fm, R.id.lv_fm_info));
		assertEquals("http://app.example/fm/1.html", shadowOf((WebView) fm.findViewById(R.id.web_brief)).getLastLoadedUrl());
		fm.findViewById(R.id.tv_home_catalog).performClick();
		assertTrue(shown(fm, R.id.lv_fm_info) && !shown(fm, R.id.sl_brief));

		// the list's header is row 0
		ListView list = (ListView) fm.findViewById(R.id.lv_fm_info);
		list.performItemClick(null, 2, 0);
		assertEquals("第二讲 立意", ((TextView) fm.findViewById(R.id.tv_fminfo_title)).getText().toString());
		// A free lesson shows the start button and hides the pay bar; starting playback then hides
		// both the button and the thumbnail.
		assertTrue(shown(fm, R.id.iv_video_start) && !shown(fm, R.id.ll_leson_pay));
		fm.findViewById(R.id.iv_video_start).performClick();
		assertTrue(!shown(fm, R.id.iv_video_start) && !shown(fm, R.id.iv_video_thumbnail));

		list.performItemClick(null, 3, 0);
		// Row 3 is a charged lesson: it shows its teacher line and the pay bar instead of the
		// start button.
		assertEquals("张老师", ((TextView) fm.findViewById(R.id.tv_fminfo_other)).getText().toString());
		assertTrue(shown(fm, R.id.ll_leson_pay) && !shown(fm, R.id.iv_video_start));
		fm.findViewById(R.id.img_leson_pay).performClick();
		Intent it = next(fm);
		assertEquals(HomeAllBookActivity.class.getName(), it.getComponent().getClassName());
		// The pay bar opens the goods list with sub_id 13 and type 2.
		assertEquals("13", it.getStringExtra("sub_id"));
		assertEquals("2", it.getStringExtra("type"));
	}

	@Test
	public void theBackKeyReportsHowFarTheVideoWasWatched() throws Exception {
		FmInfoActivity fm = open(2);
		// watch_times is keyed by user id as a string, so user 2's stored seconds are under "2".
		final JSONObject times = Endpoints.find(backend().db.getJSONArray("lessons"), "id", 1).getJSONObject("watch_times");
		// The target is 95 seconds past what the backend already holds, so the wait only passes
		// once a new value has been written. For example, a stored 30 gives 125 seconds, which is
		// sought as 125000 ms.
		final int watched = times.getInt("2") + 95;
		fm.findViewById(R.id.iv_video_start).performClick();
		((VideoView) fm.findViewById(R.id.surface_view)).seekTo(watched * 1000L);
		// onKeyDown is called directly with a back-key event, and that call is what sends the
		// position to the backend.
		fm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> times.optInt("2") == watched);
	}
}
