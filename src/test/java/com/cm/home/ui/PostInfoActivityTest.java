/*
 * Drives the post detail screen against the test backend as user 4. It first waits for post 1's
 * title, a comment and an existing reply to show. It then sends a comment, a reply to that
 * comment, and another top-level comment, all through the same input box and send button. Each
 * send is checked by waiting for the reloaded list to show the new text. The box's hint shows
 * where the next send goes, so the three sends must run in this order.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostInfoActivityTest {

	@Test
	public void aCommentAndAReplyShowOnReload() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 4);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PostInfoActivity.class).putExtra("id", "1");
		final PostInfoActivity post = Robolectric.buildActivity(PostInfoActivity.class, it).setup().get();
		final View root = post.getWindow().getDecorView();
		waitUntil(() -> shows(root, "图书馆周末开放时间") && shows(root, "几点关门？") && shows(root, "回复  周远：下午五点。"));
		// The picture list for this post holds exactly one item.
		assertEquals(1, ((ListView) post.findViewById(R.id.lv_find_info_pic)).getAdapter().getCount());

		final EditText box = (EditText) post.findViewById(R.id.et_info_replay_content);
		box.setText("周日也开吗？");
		post.findViewById(R.id.tv_info_replay).performClick();
		// the box is emptied, and the reload shows the comment
		waitUntil(() -> box.getText().length() == 0 && shows(root, "周日也开吗？"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		((ListView) post.findViewById(R.id.lv_find_info_comment)).performItemClick(null, 0, 0);
		assertEquals("回复周远", box.getHint().toString());
		box.setText("谢谢");
		post.findViewById(R.id.tv_info_replay).performClick();
		// A reply shows inside the comment it answers, prefixed with the author it replies to.
		waitUntil(() -> shows(root, "回复  周远：谢谢"));
		assertEquals("说点什么吧", box.getHint().toString());
		// the next one, as the hint says, is on the post again
		box.setText("好的");
		post.findViewById(R.id.tv_info_replay).performClick();
		waitUntil(() -> box.getText().length() == 0 && shows(root, "好的"));
	}
}
