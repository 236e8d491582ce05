/*
 * Logs user 1 in and opens the post with id "10" the same way the lists do. It waits for the title
 * and body, then sends a comment and expects three things: the reply box is cleared, the new text
 * shows on the page, and the success toast appears.
 */
package com.cm.find.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindInfoActivityTest {

	@Test
	public void aCommentOnAReviewShowsOnReload() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1);
		// as the recommended list and My reviews open a post
		Intent it = new Intent(RuntimeEnvironment.getApplication(), FindInfoActivity.class).putExtra("id", "10");
		final FindInfoActivity info = Robolectric.buildActivity(FindInfoActivity.class, it).setup().get();
		final View root = info.getWindow().getDecorView();
		waitUntil(() -> shows(root, "《活着》读后感") && shows(root, "福贵的一生。"));

		final EditText box = (EditText) info.findViewById(R.id.et_info_replay_content);
		box.setText("我也很喜欢这本书");
		info.findViewById(R.id.tv_info_replay).performClick();
		// One wait covers both conditions, the emptied box and the shown comment, so the toast is
		// only checked once the comment has come back from the backend.
		waitUntil(() -> box.getText().length() == 0 && shows(root, "我也很喜欢这本书"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}
}
