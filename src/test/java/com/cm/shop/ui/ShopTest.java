/*
 * Walks the shop flows as several logged-in users: categories, columns and search, a product's
 * details and reviews, the spec picker and its quantity limits, the cart and its edit screen,
 * checkout with its payment choices, and the address book. Helpers open each screen from the
 * intent the previous one started and wait for loaded content. The backend's db is read to confirm
 * what a screen saved. Each user id gives different data: 1101 has no saved address, 1102 and 1103
 * do, and 1104 has a cart long enough to scroll.
 */
package com.cm.shop.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.drag;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.paidByWeChat;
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.mine.ui.MineOrderActivity;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;
import com.renvenia.ui.wxapi.WXPayEntryActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Endpoints;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Builds whichever activity the intent names, by its component class name, and returns it
	 * typed as the caller's variable. The cast is unchecked because Class.forName returns
	 * Class<?>, so a mismatched target type fails with ClassCastException at the caller.
	 * ClassNotFoundException is rethrown unchecked, so tests need no throws clause for it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent it) {
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Calls backend before loginAs, the order every test here keeps before opening a screen.
	 */
	private static void login(int userId) {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), userId);
	}

	/** A goods' product screen, as its lists open it, once its price shows. */
	private static ShopClassInfoActivity product(int goodsId) {
		ShopClassInfoActivity info = open(new Intent(RuntimeEnvironment.getApplication(), ShopClassInfoActivity.class)
				.putExtra("id", "" + goodsId));
		// The price text is empty until the goods' data is shown, so a non-empty price marks the
		// product screen as loaded for the caller.
		waitUntil(() -> ((TextView) info.findViewById(R.id.tv_shopclass_bookprice)).length() > 0);
		return info;
	}

	/**
	 * Returns the controller rather than the activity, so a test can later pause, stop or destroy
	 * the main screen.
	 */
	private static ActivityController<MainActivity> shopTab(int userId) {
		login(userId);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.tv_tab_shop).performClick();
		// The wait needs both a category name and a column title, so both halves of the shop tab
		// have loaded.
		waitUntil(() -> shows(main.getWindow().getDecorView(), "计算机") && shows(main.getWindow().getDecorView(), "新书上架"));
		return controller;
	}

	/** The spec screen, opened by one of the product screen's buttons. */
	private static ShopSelectActivity specs(ShopClassInfoActivity info, int button) {
		// In these tests the button is rl_shopclassinfo_guige or btn_buy_now. The spec screen is
		// built from the intent that click started.
		info.findViewById(button).performClick();
		return open(next(info));
	}

	private static void tap(Activity a, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		// getChildAt counts only rows on screen, so the adapter position is shifted by the first
		// visible position: position 7 with row 5 first visible is child 2. The position is also
		// passed as the item id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	@Test
	public void aCategoryShowsItsSubCategoryTabsAndTheirGoods() {
		MainActivity main = shopTab(1).get();
		tap(main, R.id.hl_shop_class, 0);
		Intent it = next(main);
		assertEquals("文学", it.getStringExtra("title"));
		ShopClassActivity cls = open(it);
		View root = cls.getWindow().getDecorView();
		waitUntil(() -> shows(root, "长篇小说") && shows(root, "名家名作") && shows(root, "平凡的世界"));
		settle(1000); // the screen asks for its tabs on create and again on resume: both answers are in
		// Only after both tab answers are in can the absence of the second sub-category's book be
		// trusted.
		assertFalse(shows(root, "活着"));
		tap(cls, R.id.hl_shop_class, 1);
		// The wait requires the first tab's book to be gone as well, so a list that merely
		// appended would not pass.
		waitUntil(() -> shows(root, "活着") && !shows(root, "平凡的世界"));
		tap(cls, R.id.gv_shop_class, 0);
		assertEquals("2", next(cls).getStringExtra("id"));
		// a themed column's book opens its product
		ListView columns = (ListView) main.findViewById(R.id.lv_shop_listen);
		((AdapterView<?>) columns.getChildAt(0).findViewById(R.id.hl_shop_select_item)).performItemClick(null, 0, 0);
		// The column list lives on the main screen, still built behind the category screen. The
		// first column's first book must open goods 4.
		assertEquals("4", next(main).getStringExtra("id"));
	}

	@Test
	public void pullingDownTheShopTabReloadsItsColumns() throws Exception {
		ActivityController<MainActivity> controller = shopTab(1);
		MainActivity main = controller.get();
		// The column's description is changed directly in the backend data, so only a real reload
		// can show the new text. The finally block restores it even if the wait fails.
		JSONObject column = backend().db.getJSONArray("columns").getJSONObject(0);
		column.put("column_desc", "本周新到两本");
		try {
			drag(main.findViewById(R.id.shop_pull_refresh_view), 300);
			waitUntil(() -> shows(main.getWindow().getDecorView(), "本周新到两本"));
		} finally {
			column.put("column_desc", "本周新到的书");
		}
		// After the reload the list still counts 2 columns.
		assertEquals(2, ((ListView) main.findViewById(R.id.lv_shop_listen)).getCount());
		// The completion toast is checked only after the looper has run 3 seconds ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("刷新完成!", ShadowToast.getTextOfLatestToast());
		// leaving the shop before the next pull-down's answers and its closing toast
		drag(main.findViewById(R.id.shop_pull_refresh_view), 300);
		// The screen is destroyed while the second pull-down is still pending. Running the looper
		// afterwards lets any late answer or toast reach the destroyed screen, and the test passes
		// only if that raises nothing.
		controller.pause().stop().destroy();
		settle(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void aSearchIsSavedAndAHotKeywordSearchesToo() {
		MainActivity main = shopTab(1).get();
		main.findViewById(R.id.tl_shop_search).performClick();
		ShopSearchActivity search = open(next(main));
		// The hot keyword 高考 showing marks the search screen as loaded.
		waitUntil(() -> shows(search.getWindow().getDecorView(), "高考"));
		((EditText) search.findViewById(R.id.et_shop_search)).setText("java");
		search.findViewById(R.id.ll_shop_search).performClick();
		Intent it = next(search);
		assertEquals("java", it.getStringExtra("keyword"));
		ShopSearchInfoActivity info = open(it);
		View root = info.getWindow().getDecorView();
		waitUntil(() -> shows(root, "Java 入门"));
		((EditText) info.findViewById(R.id.et_shop_searchinfo)).setText("量子力学");
		info.findViewById(R.id.ll_shop_searchinfo).performClick();
		// A search with no hits must show the empty view and drop the previous results.
		waitUntil(() -> info.findViewById(R.id.shop_search_no_search).getVisibility() == View.VISIBLE);
		assertFalse(shows(root, "Java 入门"));

		// A fresh search screen must list java, the keyword searched above, as history row 0.
		ShopSearchActivity again = open(new Intent(main, ShopSearchActivity.class));
		tap(again, R.id.lv_shop_seach_history, 0);
		assertEquals("java", next(again).getStringExtra("keyword"));
		waitUntil(() -> shows(again.getWindow().getDecorView(), "高考"));
		ViewGroup hot = (ViewGroup) again.findViewById(R.id.lv_shop_seach_hot);
		hot.getChildAt(1).performClick();
		ShopSearchInfoActivity byHot = open(next(again));
		// The second hot keyword must lead to results containing 高考数学真题.
		waitUntil(() -> shows(byHot.getWindow().getDecorView(), "高考数学真题"));
	}

	@Test
	public void aProductShowsItsDetailsAndAReviewWrittenWithStarsShows() throws Exception {
		login(1101);
		ShopClassInfoActivity info = product(1);
		View root = info.getWindow().getDecorView();
		// Goods 1 must show its publisher, its price ￥39.8, its spec line and a review from the
		// backend.
		assertTrue(shows(root, "北京十月文艺出版社") && shows(root, "￥39.8") && shows(root, "平装，  共1件")
				&& shows(root, "写得真好，值得一读。"));
		assertEquals("http://shop.example/goods/1.html",
				shadowOf((WebView) info.findViewById(R.id.webView_shopclassinfo)).getLastLoadedUrl());
		info.findViewById(R.id.btn_shopclass_more).performClick();
		ActivityController<ShopClassAllInfoActivity> all = Robolectric.buildActivity(ShopClassAllInfoActivity.class, next(info)).setup();
		View allRoot = all.get().getWindow().getDecorView();
		// The all-details screen shows a further review once it has loaded.
		waitUntil(() -> shows(allRoot, "纸张不错，印刷清楚。"));
		all.get().findViewById(R.id.btn_shopallclass).performClick();
		ShopCommentActivity comment = open(next(all.get()));
		comment.findViewById(R.id.btn_shopcomment).performClick();
		// With neither stars nor text, the empty rating is the one reported.
		assertEquals("评分不能为空", ShadowToast.getTextOfLatestToast());
		((ViewGroup) comment.findViewById(R.id.rb_shopcomment)).getChildAt(3).performClick();
		// Child 3 of the rating bar is the fourth star, expected at the end as rank 4. With stars
		// set, the missing text is reported next.
		comment.findViewById(R.id.btn_shopcomment).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.et_shopcomment)).setText("故事感人，推荐。");
		comment.findViewById(R.id.btn_shopcomment).performClick();
		waitUntil(comment::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The test expects pausing and resuming the all-details screen to reload its reviews,
		// including the new one.
		all.pause().resume();
		waitUntil(() -> shows(allRoot, "故事感人，推荐。"));
		JSONArray reviews = backend().db.getJSONArray("reviews");
		// The newest review is last in the backend array, and its rank 4 comes from the fourth
		// star.
		assertEquals(4, reviews.getJSONObject(reviews.length() - 1).getInt("rank"));
	}

	private static String row(ListView list, int position, int id) {
		// Reads a TextView from the visible row at child index position. Callers wait for the rows
		// before calling it.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void aSpecAddedToTheCartIsListedAndItsQuantityDeletionAndTotalFollow() {
		login(1101);
		ShopClassInfoActivity info = product(1);
		ShopSelectActivity select = specs(info, R.id.rl_shopclassinfo_guige);
		tap(select, R.id.gv_shopselect, 1);
		// Spec 1 shows a stock of 5; spec 0 is the one then tapped and added.
		assertTrue(shows(select.getWindow().getDecorView(), "购买数量（库存5件）"));
		tap(select, R.id.gv_shopselect, 0);
		// One plus click before adding to the cart.
		select.findViewById(R.id.tv_shopselect_add).performClick();
		select.findViewById(R.id.btn_shopselect_add_shopping).performClick();
		waitUntil(select::isFinishing);
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.img_shop_info_shooping).performClick();
		ActivityController<ShopCartActivity> cart = Robolectric.buildActivity(ShopCartActivity.class, next(info)).setup();
		ListView rows = (ListView) cart.get().findViewById(R.id.lv_shopcart);
		// Row 0 must read 3. The wait also needs a second row, which is used later for deletion.
		waitUntil(() -> rows.getChildCount() > 1 && row(rows, 0, R.id.tv_num_cart).equals("3"));
		assertEquals("平凡的世界（平装）", row(rows, 0, R.id.tv_name_cart_item));
		cart.get().findViewById(R.id.tv_shopcart_editor).performClick();
		ShopCartEditActivity edit = open(next(cart.get()));
		ListView editRows = (ListView) edit.findViewById(R.id.lv_shopcartedit);
		waitUntil(() -> editRows.getChildCount() > 1);
		// One plus on row 0 in the edit screen. Finishing saves it, and the resumed cart must then
		// read 4.
		editRows.getChildAt(0).findViewById(R.id.tv_add_cartedit).performClick();
		edit.findViewById(R.id.tv_shopcartedit_over).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		cart.pause().resume();
		waitUntil(() -> rows.getChildCount() > 1 && row(rows, 0, R.id.tv_num_cart).equals("4"));

		((CheckBox) rows.getChildAt(1).findViewById(R.id.check_box_cart_item)).setChecked(true);
		// Row 1 was checked on the cart screen, but the deletion is chosen again on the edit
		// screen's own row 1.
		cart.get().findViewById(R.id.tv_shopcart_editor).performClick();
		ShopCartEditActivity delete = open(next(cart.get()));
		ListView deleteRows = (ListView) delete.findViewById(R.id.lv_shopcartedit);
		waitUntil(() -> deleteRows.getChildCount() > 1);
		((CheckBox) deleteRows.getChildAt(1).findViewById(R.id.check_box_cartedit_item)).setChecked(true);
		delete.findViewById(R.id.btn_shopcartedit).performClick();
		waitUntil(delete::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		cart.pause().resume();
		// Row 1, 活着（平装）, must be gone after the delete.
		waitUntil(() -> rows.getChildCount() > 1 && !shows(rows, "活着（平装）"));
		cart.get().findViewById(R.id.btn_shopcart).performClick();
		// Checking out with nothing checked is refused.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		((CheckBox) rows.getChildAt(0).findViewById(R.id.check_box_cart_item)).setChecked(true);
		cart.get().findViewById(R.id.btn_shopcart).performClick();
		ShopSeltteActivity order = open(next(cart.get()));
		// ￥159.2 is 4 × 39.8: the four pieces now on row 0, at the price goods 1 showed.
		assertTrue(shows(order.getWindow().getDecorView(), "￥159.2"));
		// no saved address: the order screen asks for one
		waitUntil(() -> order.findViewById(R.id.ll_shop_seltte_adress).isShown());
		order.findViewById(R.id.btn_shopseltte).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapsBeforeAListHasLoadedOrOnAnEmptyListAskForAChoice() {
		login(1101); // no saved address
		ShopAddressActivity book = open(new Intent(RuntimeEnvironment.getApplication(), ShopAddressActivity.class));
		settle(500);
		book.findViewById(R.id.ll_shopaddress_back).performClick();
		// Backing out of an empty address book must return selectPosition -1. The default 0 passed
		// here keeps a missing extra from passing the check.
		assertEquals(-1, shadowOf(book).getResultIntent().getIntExtra("selectPosition", 0));
		ShopAddressEditActivity addresses = open(new Intent(book, ShopAddressEditActivity.class));
		settle(500);
		// Deleting with no address checked must ask for a choice.
		addresses.findViewById(R.id.btn_shopaddress1).performClick();
		waitUntil(() -> "请选择要删除的地址".equals(ShadowToast.getTextOfLatestToast()));
		// The cart edit screen is clicked with no wait, before its list has loaded, and must still
		// ask for a choice.
		ShopCartEditActivity edit = open(new Intent(book, ShopCartEditActivity.class));
		edit.findViewById(R.id.btn_shopcartedit).performClick();
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCountChangedOnARowScrolledAwayIsSaved() throws Exception {
		login(1104);
		ShopCartEditActivity edit = open(new Intent(RuntimeEnvironment.getApplication(), ShopCartEditActivity.class));
		ListView rows = (ListView) edit.findViewById(R.id.lv_shopcartedit);
		waitUntil(() -> rows.getChildCount() > 1);
		// Row 0 gets one plus, then the list jumps to position 7, so row 0's view leaves the
		// screen before the save.
		rows.getChildAt(0).findViewById(R.id.tv_add_cartedit).performClick();
		rows.setSelection(7);
		shadowOf(Looper.getMainLooper()).idle();
		// This confirms the jump really scrolled row 0 out of view.
		assertTrue(rows.getFirstVisiblePosition() > 0);
		edit.findViewById(R.id.tv_shopcartedit_over).performClick();
		waitUntil(edit::isFinishing);
		// Cart id 6 must have been saved with number 2.
		assertEquals("2", Endpoints.find(backend().db.getJSONArray("carts"), "id", 6).getString("number"));
	}

	@Test
	public void aSpecIsChosenFromMoreThanTheGridShows() {
		login(1101);
		ShopSelectActivity select = specs(product(7), R.id.rl_shopclassinfo_guige);
		AdapterView<?> grid = (AdapterView<?>) select.findViewById(R.id.gv_shopselect);
		// Goods 7 has more specs than the grid shows at once: position 23 is not yet on screen.
		assertTrue(grid.getLastVisiblePosition() < 23);
		tap(select, R.id.gv_shopselect, 1);
		// The tapped spec's text must take color c_1588d9.
		assertEquals(select.getResources().getColor(R.color.c_1588d9),
				((TextView) grid.getChildAt(1).findViewById(R.id.tv_shop_spec)).getCurrentTextColor());
	}

	@Test
	public void theQuantityStaysBetweenOneAndTheSpecsStock() {
		login(1101);
		ShopSelectActivity select = specs(product(1), R.id.btn_buy_now);
		// Minus at the starting count of 1 is refused.
		select.findViewById(R.id.tv_shopselect_delect).performClick();
		assertEquals("最少选择一件商品", ShadowToast.getTextOfLatestToast());
		tap(select, R.id.gv_shopselect, 1);
		// Starting from 1, four clicks reach spec 1's stock of 5, and the fifth click is refused,
		// so the count stays 5.
		for (int i = 0; i < 5; i++) {
			select.findViewById(R.id.tv_shopselect_add).performClick();
		}
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("5", ((TextView) select.findViewById(R.id.tv_shopselect_count)).getText().toString());
	}

	/** Buys a number of a goods' first spec now: the order screen, once its address shows. */
	private static ShopSeltteActivity buyNow(int goodsId, int number) {
		ShopSelectActivity select = specs(product(goodsId), R.id.btn_buy_now);
		// Starting at 1, number - 1 plus clicks give the requested quantity: buyNow(2, 2) clicks
		// once.
		for (int i = 1; i < number; i++) {
			select.findViewById(R.id.tv_shopselect_add).performClick();
		}
		select.findViewById(R.id.btn_shopselect_buy_now).performClick();
		ShopSeltteActivity order = open(next(select));
		// The order screen fills its address after loading, which marks it ready for the caller.
		waitUntil(() -> ((TextView) order.findViewById(R.id.tv_shopseltte_adress)).length() > 0);
		return order;
	}

	private static String lastOrder(String field) {
		try {
			JSONArray orders = backend().db.getJSONArray("orders");
			// An empty orders array gives "", so a first order still differs from the value read
			// before it.
			return orders.length() == 0 ? "" : orders.getJSONObject(orders.length() - 1).getString(field);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void aCheckoutShowsAddressItemsAndTotalAndTheUnpaidOrderShowsInMyOrders() {
		login(1102);
		ShopSeltteActivity order = buyNow(3, 1);
		View root = order.getWindow().getDecorView();
		// User 1102's saved address, recipient and phone, the book and its total must all show.
		assertTrue(shows(root, "东区 3 栋 201") && shows(root, "许诺  13800001102") && shows(root, "高考数学真题") && shows(root, "￥45.5"));
		order.findViewById(R.id.btn_shopseltte).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.Rl_pay_select_cardpay).performClick();
		// Goods 3 cannot be paid by study card, so that choice is refused with a toast.
		assertEquals("订单中有不支持学习卡支付的商品", ShadowToast.getTextOfLatestToast());
		String before = lastOrder("order_sn");
		pay.findViewById(R.id.tv_pay_selsect_zhifu).performClick();
		// The wait ends once a new order is last in the backend, detected by its changed order_sn.
		waitUntil(() -> !lastOrder("order_sn").equals(before));
		// The new order is saved with status "0", and the order list then shows it with total
		// ¥45.50.
		assertEquals("0", lastOrder("status"));
		MineOrderActivity mine = open(new Intent(order, MineOrderActivity.class));
		waitUntil(() -> shows(mine.getWindow().getDecorView(), lastOrder("order_sn")));
		assertTrue(shows(mine.getWindow().getDecorView(), "¥45.50"));
	}

	@Test
	public void aStudyCardPaysOnlyWithItsNumberAndPassword() throws Exception {
		login(1102);
		ShopSeltteActivity order = buyNow(2, 2);
		order.findViewById(R.id.btn_shopseltte).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.Rl_pay_select_cardpay).performClick();
		pay.findViewById(R.id.tv_pay_selsect_zhifu).performClick();
		// Choosing the study card and paying starts CardPayActivity for this order.
		CardPayActivity card = open(next(order));
		JSONObject studyCard = backend().db.getJSONArray("studyCards").getJSONObject(0);
		// The card's count is read before paying, so its drop can be checked afterwards.
		int balance = studyCard.getInt("card_count");
		((EditText) card.findViewById(R.id.et_cardpay_number)).setText("SC20250001");
		((EditText) card.findViewById(R.id.et_cardpay_pwd)).setText("000000");
		card.findViewById(R.id.btn_cardpay).performClick();
		// A wrong password is refused with the number-or-password toast.
		waitUntil(() -> "学习卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) card.findViewById(R.id.et_cardpay_pwd)).setText("246810");
		card.findViewById(R.id.btn_cardpay).performClick();
		waitUntil(card::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The count drops by 2, the same as the number bought.
		assertEquals(balance - 2, studyCard.getInt("card_count"));
		MineOrderActivity mine = open(new Intent(order, MineOrderActivity.class));
		waitUntil(() -> shows(mine.getWindow().getDecorView(), lastOrder("order_sn")));
		// The order now shows as paid, with total ¥50.00.
		assertTrue(shows(mine.getWindow().getDecorView(), "已支付") && shows(mine.getWindow().getDecorView(), "¥50.00"));
	}

	private static void save(ShopAddAddressActivity a, int field, String text, String toast) {
		// A field of 0 means saving with nothing changed. The toasts are cleared first, so only
		// this save's toast can end the wait, even when it matches the previous one.
		if (field != 0) {
			((EditText) a.findViewById(field)).setText(text);
		}
		ShadowToast.reset();
		a.findViewById(R.id.tv_add_shopaddress_save).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void addressesAreChosenAddedEditedAndDeleted() throws Exception {
		login(1103);
		ShopSeltteActivity order = buyNow(4, 1);
		// User 1103's default address fills the order screen at first.
		assertTrue(shows(order.getWindow().getDecorView(), "西区 5 栋 402"));
		order.findViewById(R.id.rl_shop_seltte_adress).performClick();
		Intent choose = next(order);
		ActivityController<ShopAddressActivity> list = Robolectric.buildActivity(ShopAddressActivity.class, choose).setup();
		View root = list.get().getWindow().getDecorView();
		waitUntil(() -> shows(root, "王先生    13800001103") && shows(root, "王女士    13900001103"));
		tap(list.get(), R.id.lv_shopaddress, 1);
		list.get().findViewById(R.id.ll_shopaddress_back).performClick();
		// Hands the list's result back to the order screen for the choose intent, with result code
		// 1000.
		shadowOf(order).receiveResult(choose, 1000, shadowOf(list.get()).getResultIntent());
		assertTrue(shows(order.getWindow().getDecorView(), "南门 18 号"));

		list.get().findViewById(R.id.btn_shopaddress).performClick();
		ShopAddAddressActivity add = open(next(list.get()));
		// Each save fills one more field, so the toasts show the name, the phone and the address
		// are checked in that order.
		save(add, 0, null, "请填写姓名");
		save(add, R.id.et_add_shopsaddress_name, "李华", "请填写联系电话");
		save(add, R.id.et_add_shopsaddress_phone, "13700001103", "请填写收货地址");
		save(add, R.id.et_add_shopsaddress_adress, "图书馆 1 楼", "保存成功");
		assertTrue(add.isFinishing());
		list.pause().resume();
		waitUntil(() -> shows(root, "图书馆 1 楼"));

		((ListView) list.get().findViewById(R.id.lv_shopaddress)).getChildAt(0).findViewById(R.id.ll_edit_address).performClick();
		// Row 0's edit button opens the form already filled with that address's name.
		ShopAddAddressActivity edit = open(next(list.get()));
		assertEquals("王磊", ((EditText) edit.findViewById(R.id.et_add_shopsaddress_name)).getText().toString());
		save(edit, R.id.et_add_shopsaddress_adress, "西区 6 栋 101", "保存成功");
		list.pause().resume();
		waitUntil(() -> shows(root, "西区 6 栋 101") && !shows(root, "西区 5 栋 402"));
		// the checkout takes the chosen address as it now stands, added or edited since it opened
		for (Object[] chosen : new Object[][] { { 2, "图书馆 1 楼" }, { 0, "西区 6 栋 101" } }) {
			// Position 2 is the address just added and position 0 the one just edited.
			tap(list.get(), R.id.lv_shopaddress, (Integer) chosen[0]);
			list.get().findViewById(R.id.ll_shopaddress_back).performClick();
			shadowOf(order).receiveResult(choose, 1000, shadowOf(list.get()).getResultIntent());
			assertTrue(shows(order.getWindow().getDecorView(), (String) chosen[1]));
		}
		// the back key keeps the choice; WeChat's paid answer goes on to the cart
		shadowOf(order).receiveResult(choose, Activity.RESULT_CANCELED, null);
		// A cancelled result with no data must leave 西区 6 栋 101 chosen, as the saved order's
		// address confirms below.
		order.findViewById(R.id.btn_shopseltte).performClick();
		// paidByWeChat is handed the pay dialog's pay click and returns the WXPayEntryActivity,
		// whose next screen is then checked.
		WXPayEntryActivity paid = paidByWeChat(order, ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_selsect_zhifu)::performClick);
		assertEquals(ShopCartActivity.class.getName(), next(paid).getComponent().getClassName());
		assertEquals("西区 6 栋 101", lastOrder("address"));

		list.get().findViewById(R.id.tv_shopaddress_edit).performClick();
		ShopAddressEditActivity delete = open(next(list.get()));
		waitUntil(() -> shows(delete.getWindow().getDecorView(), "图书馆 1 楼"));
		ListView rows = (ListView) delete.findViewById(R.id.lv_shopaddress1);
		((CheckBox) rows.getChildAt(2).findViewById(R.id.check_box_shopaddress_edit_item)).setChecked(true);
		// Row 2 is 图书馆 1 楼; checking its box and deleting must remove it from the resumed list.
		delete.findViewById(R.id.btn_shopaddress1).performClick();
		waitUntil(delete::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		list.pause().resume();
		waitUntil(() -> shows(root, "西区 6 栋 101") && !shows(root, "图书馆 1 楼"));
	}
}
