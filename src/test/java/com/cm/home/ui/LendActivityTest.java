/*
 * Tests the materials screen and book borrowing, with backend() run before each test by setUp.
 * Materials page by scrolling and reload by pulling down, and a chapter opens as a downloaded PDF,
 * a web page or a goods list. The mine tab shows only bought materials, and the library search
 * keeps a history and pages its results. A chosen copy is pre-borrowed and then listed in
 * MainLendActivity. tapInRow and scrollToEnd serve all four tests.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.drag;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.entity.GoodsSpec;
import com.cm.entity.Lend;
import com.cm.mine.ui.MainLendActivity;
import com.cm.selfview.RefreshListView;
import com.cm.shop.ui.ShopClassInfoActivity;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LendActivityTest {

	@Before
	public void setUp() {
		backend();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent it) {
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Taps the text (a row's button) in the row of the list that shows rowText. */
	private static void tapInRow(AdapterView<?> list, String rowText, int id) {
		// Only rows laid out right now are searched, so a row scrolled out of view is not found
		// and fails as no row.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), rowText)) {
				list.getChildAt(i).findViewById(id).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + rowText);
	}

	/** Swipes to the end until the list shows its footer and starts loading more (a new row's cover may lay it out again first). */
	private static void scrollToEnd(AbsListView list) {
		View loading = list.findViewById(R.id.refresh_list_footer_content);
		// Each round scrolls one list height, lets the main looper run 100 ms, then reports the
		// idle state that triggers a load. The rounds repeat until the footer is visible, because
		// a new cover can lay the list out again first.
		waitUntil(() -> {
			list.scrollListBy(list.getHeight());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return loading.getVisibility() == View.VISIBLE;
		});
	}

	@Test
	public void materialsPageRefreshAndOpenAsPdfWebPageOrPurchase() throws Exception {
		loginAs(RuntimeEnvironment.getApplication(), 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_lend).performClick();
		LendActivity lend = open(LendActivity.class, next(main));
		View root = lend.getWindow().getDecorView();
		RefreshListView list = (RefreshListView) lend.findViewById(R.id.gv_lend_list);
		// The first page lacks the later material; one scroll to the end adds the next two.
		waitUntil(() -> shows(root, "古诗文背诵手册"));
		assertFalse(shows(root, "英语听力训练"));
		scrollToEnd(list);
		waitUntil(() -> shows(root, "英语听力训练") && shows(root, "高一物理必修讲义"));
		scrollToEnd(list);
		// showedToast looks at every toast shown, not just the newest, so a toast followed by
		// another still passes.
		waitUntil(() -> ShadowToast.showedToast("暂无更多数据"));
		// Scrolling back to the top and dragging down 400 px pulls to refresh, which reloads only
		// the first page.
		list.scrollListBy(-list.getHeight());
		drag(list, 400);
		waitUntil(() -> !shows(root, "英语听力训练") && shows(root, "古诗文背诵手册"));

		// Row 0 is the list's header, so position 1 is the first material, id 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent it = next(lend);
		assertEquals("1", it.getStringExtra("id"));
		LendInfoActivity info = open(LendInfoActivity.class, it);
		AdapterView<?> chapters = (AdapterView<?>) info.findViewById(R.id.lv_lend_info);
		// The material has three chapters, one for each way a preview opens.
		waitUntil(() -> chapters.getChildCount() == 3);

		tapInRow(chapters, "第一章 运动的描述", R.id.tv_lend_info_preview);
		// External storage is mounted before PdfShowActivity opens, so the download has somewhere
		// to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(PdfShowActivity.class, next(info));
		File pdf = new File(Environment.getExternalStorageDirectory(), "physics-1.pdf");
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The file is read as ISO-8859-1 so each byte maps to one char, and it must begin with
		// %PDF.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		// a file that no chapter lists is not there
		open(PdfShowActivity.class, new Intent().putExtra("urlpath", "http://edu-portal.example/files/other.pdf"));
		// Here the download fails: no other.pdf is written and a toast reports the failure.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "other.pdf").exists());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

		tapInRow(chapters, "第二章 匀变速直线运动", R.id.tv_lend_info_preview);
		it = next(info);
		assertEquals(CommonWebviewActivity.class.getName(), it.getComponent().getClassName());
		// The second chapter opens its page in CommonWebviewActivity.
		assertEquals("http://edu-portal.example/docs/physics-2.html", it.getStringExtra("CommonWebview.link.url"));

		// The third chapter's button reads 点击购买 because the material is not bought; tapping it
		// opens the goods list.
		assertTrue(shows(chapters, "点击购买"));
		tapInRow(chapters, "第三章 相互作用", R.id.tv_lend_info_preview);
		HomeAllBookActivity goods = open(HomeAllBookActivity.class, next(info));
		AdapterView<?> grid = (AdapterView<?>) goods.findViewById(R.id.gv_shopsearch_book);
		waitUntil(() -> shows(grid, "高考数学真题") && shows(grid, "Java 入门"));
		// The goods at position 1 opens ShopClassInfoActivity with id 4.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		it = next(goods);
		assertEquals(ShopClassInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("4", it.getStringExtra("id"));
	}

	@Test
	public void theMineTabListsOnlyBoughtMaterialsAndOpensThemUnlocked() {
		loginAs(RuntimeEnvironment.getApplication(), 1);
		LendActivity lend = open(LendActivity.class, new Intent());
		View root = lend.getWindow().getDecorView();
		waitUntil(() -> shows(root, "古诗文背诵手册"));
		lend.findViewById(R.id.tv_minedata).performClick();
		// The mine tab replaces the rows with bought materials.
		waitUntil(() -> shows(root, "数学压轴题精讲") && !shows(root, "古诗文背诵手册"));
		RefreshListView list = (RefreshListView) lend.findViewById(R.id.gv_lend_list);
		// the next page holds free materials only: the bought one stays shown
		scrollToEnd(list);
		View footer = list.findViewById(R.id.refresh_list_footer_content);
		// The footer going back to GONE marks the load as done.
		waitUntil(() -> footer.getVisibility() == View.GONE);
		assertTrue(shows(root, "数学压轴题精讲"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		LendInfoActivity info = open(LendInfoActivity.class, next(lend));
		// Opened from the mine tab, the info screen gets type 2, and its chapters offer 点击预览.
		assertEquals("2", info.getIntent().getStringExtra("type"));
		waitUntil(() -> shows(info.findViewById(R.id.lv_lend_info), "第一讲 函数与导数"));
		assertTrue(shows(info.findViewById(R.id.lv_lend_info), "点击预览"));

		loginAs(RuntimeEnvironment.getApplication(), 2);
		LendActivity other = open(LendActivity.class, new Intent());
		waitUntil(() -> shows(other.getWindow().getDecorView(), "古诗文背诵手册"));
		other.findViewById(R.id.tv_minedata).performClick();
		// User 2 has bought nothing, so the empty view shows and the list is hidden.
		waitUntil(() -> other.findViewById(R.id.tv_lend_nomine).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, other.findViewById(R.id.gv_lend_list).getVisibility());
	}

	@Test
	public void searchKeepsAHistoryAndTheChosenResultOpens() {
		loginAs(RuntimeEnvironment.getApplication(), 1);
		LendActivity lend = open(LendActivity.class, new Intent());
		lend.findViewById(R.id.tl_lend_search).performClick();
		LendSurchActivity search = open(LendSurchActivity.class, next(lend));
		((EditText) search.findViewById(R.id.et_lend_search)).setText("平凡");
		search.findViewById(R.id.ll_lend_search).performClick();
		// The screen is kept in a controller so it can be paused and resumed later.
		ActivityController<LendSearchResultActivity> shown = Robolectric.buildActivity(LendSearchResultActivity.class, next(search)).setup();
		LendSearchResultActivity result = shown.get();
		RefreshListView list = (RefreshListView) result.findViewById(R.id.lv_lend_result_list);
		waitUntil(() -> shows(list, "平凡的世界"));
		assertFalse(shows(list, "活着"));
		// Position 1 is the first result after the header, which opens the book's shop page with
		// id 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent it = next(result);
		assertEquals(ShopClassInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
		// coming back reloads the results as the pull-down does
		shown.pause().resume();
		// The resume empties listl at once, then the reload refills it with the single match.
		assertEquals(0, result.listl.size());
		waitUntil(() -> result.listl.size() == 1);
		// past the last page, a new search asks for the whole phrase, and from its first page
		scrollToEnd(list);
		waitUntil(() -> ShadowToast.showedToast("暂无更多数据"));
		EditText again = (EditText) result.findViewById(R.id.et_lend_search_result);
		// 活着&平凡 matches nothing as a whole phrase, and the search restarts from page one.
		again.setText("活着&平凡");
		result.findViewById(R.id.ll_lend_search_result).performClick();
		waitUntil(() -> result.findViewById(R.id.lend_search_no_search).getVisibility() == View.VISIBLE);
		again.setText("活着");
		result.findViewById(R.id.ll_lend_search_result).performClick();
		waitUntil(() -> shows(list, "活着"));

		// An empty typed keyword is refused with a toast and no search is made.
		again.setText("");
		result.findViewById(R.id.ll_lend_search_result).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// another school's book is no result here
		again.setText("高考");
		result.findViewById(R.id.ll_lend_search_result).performClick();
		waitUntil(() -> result.findViewById(R.id.lend_search_no_search).getVisibility() == View.VISIBLE);

		LendSurchActivity history = open(LendSurchActivity.class, new Intent());
		AdapterView<?> past = (AdapterView<?>) history.findViewById(R.id.lv_lend_seach_history);
		// Idling the main looper runs posted work, so the history is filled before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		// The refused empty keyword is not stored and the list has no header, so position 3 is the
		// oldest entry, the first search.
		assertEquals(4, past.getCount()); // 高考, 活着, 活着&平凡, 平凡
		assertEquals("平凡", past.getItemAtPosition(3));
		past.performItemClick(past.getChildAt(3), 3, 3);
		assertEquals("平凡", next(history).getStringExtra("keywords"));
	}

	@Test
	public void aChosenCopyIsPreBorrowedAndShowsInMyBorrowings() {
		loginAs(RuntimeEnvironment.getApplication(), 1);
		MainLendActivity mine = open(MainLendActivity.class, new Intent());
		// With nothing borrowed, MainLendActivity toasts and disables its button.
		waitUntil(() -> "您没有借阅的书籍哦".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mine.findViewById(R.id.btn_mainlend).isEnabled());

		// the search's answer for all of the school's books gives the copies to choose from
		LendSearchResultActivity result = open(LendSearchResultActivity.class, new Intent().putExtra("keywords", ""));
		// An empty keyword given by extra rather than typed is searched, and lists both of the
		// school's books; their listgs supply the copies.
		waitUntil(() -> result.listl.size() == 2);
		LendSelectActivity select = open(LendSelectActivity.class, borrowIntent(result.listl.get(0)));
		AdapterView<?> copies = (AdapterView<?>) select.findViewById(R.id.gv_lendselect);
		assertTrue(shows(copies, "精装版") && shows(copies, "平装版"));
		// The copy at position 1 is chosen before borrowing.
		copies.performItemClick(copies.getChildAt(1), 1, 1);
		select.findViewById(R.id.tv_lendselect_borrow).performClick();
		// The success toast uses a custom view, so the wait is for a toast that has one, and its
		// text is read from tv_TextToast.
		waitUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
		assertEquals("预借成功！\n请在两天之内去学校图书室取书",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_TextToast)).getText().toString());

		View list = open(MainLendActivity.class, new Intent()).findViewById(R.id.lv_mainlend);
		waitUntil(() -> shows(list, "平凡的世界") && shows(list, "预借中"));

		// the only copy of the other book is lent out
		LendSelectActivity taken = open(LendSelectActivity.class, borrowIntent(result.listl.get(1)));
		// Trying the other book's lent-out copy toasts and finishes the screen.
		taken.findViewById(R.id.tv_lendselect_borrow).performClick();
		waitUntil(() -> taken.isFinishing());
		assertEquals("该版本已全部借出", ShadowToast.getTextOfLatestToast());
		// more copies than the grid shows: a tap marks the chosen one
		ArrayList<GoodsSpec> many = new ArrayList<>();
		// The first book's copies are repeated until there are at least 24. The grid lays out
		// fewer than that, which the check that the last visible position is below 23 confirms.
		while (many.size() < 24) {
			many.addAll(result.listl.get(0).listgs);
		}
		LendSelectActivity big = open(LendSelectActivity.class, borrowIntent(result.listl.get(0)).putExtra("listgs", many));
		AdapterView<?> grid = (AdapterView<?>) big.findViewById(R.id.gv_lendselect);
		assertTrue(grid.getLastVisiblePosition() < 23);
		// The tapped copy's spec text turns green.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(big.getResources().getColor(R.color.green),
				((TextView) grid.getChildAt(1).findViewById(R.id.tv_shop_spec)).getCurrentTextColor());
	}

	/**
	 * Builds the extras LendSelectActivity reads: the book's specs copied into an ArrayList so
	 * they go as a Serializable, the cover, and the id as a string.
	 */
	private static Intent borrowIntent(Lend book) {
		return new Intent().putExtra("listgs", new ArrayList<>(book.listgs)).putExtra("cover_pic", book.book_cover)
				.putExtra("book_id", String.valueOf(book.id));
	}
}
