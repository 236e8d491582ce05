/*
 * Tests the reading-column screen, which is opened with only an id extra. The first test buys the
 * column. It goes from the spec row through ShopSelectActivity and the order screen to WeChat pay,
 * and inspects the order that backend db records. Resuming the screen shows the LendDialog contact
 * notice only after that order's status is set to 1; showing it clears the cached order sn. The
 * second test empties the column's spec list to check that the screen still fills its text, and
 * puts the specs back in finally.
 */
package com.cm.home.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.paidByWeChat;
import static com.renvenia.ui.TestUtil.settle;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.texts;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cm.common.dialog.LendDialog;
import com.cm.entity.GoodsSpec;
import com.cm.shop.ui.ShopSelectActivity;
import com.cm.shop.ui.ShopSeltteActivity;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.R;
import com.renvenia.ui.wxapi.WXPayEntryActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Endpoints;

@RunWith(RobolectricTestRunner.class)
public class FmGdzlInfoActivityTest {

	@Test
	public void aReadingColumnIsBoughtThroughTheShopAndThenTellsWhomToContact() throws Exception {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1102);
		// opened as the search results open a reading column
		Intent start = new Intent(RuntimeEnvironment.getApplication(), FmGdzlInfoActivity.class).putExtra("id", "1");
		ActivityController<FmGdzlInfoActivity> c = Robolectric.buildActivity(FmGdzlInfoActivity.class, start).setup();
		final FmGdzlInfoActivity gdzl = c.get();
		final View root = gdzl.getWindow().getDecorView();
		// Title, author, publisher, price and the spec summary are all filled from the backend's
		// reply, so the test waits until every one is shown.
		waitUntil(() -> shows(root, "红楼梦整本书阅读") && shows(root, "曹雪芹") && shows(root, "人民文学出版社")
				&& shows(root, "￥68.0") && shows(root, "精装版，  共1件"));
		// The detail web view loads the column's page by its id.
		assertEquals("http://app.example/gdzl/1.html", shadowOf((WebView) gdzl.findViewById(R.id.webView_gdzl_info2)).getLastLoadedUrl());

		gdzl.findViewById(R.id.rl_gdzl_guige).performClick();
		// The spec row passes the goods' specs to the selector as the Serializable extra listgs,
		// in their backend order, together with type gdzl.
		Intent it = next(gdzl);
		@SuppressWarnings("unchecked")
		List<GoodsSpec> specs = (List<GoodsSpec>) it.getSerializableExtra("listgs");
		assertEquals("精装版 平装版", specs.get(0).spec_name + " " + specs.get(1).spec_name);
		assertEquals("gdzl", it.getStringExtra("type"));
		ShopSelectActivity select = Robolectric.buildActivity(ShopSelectActivity.class, it).setup().get();
		// For type gdzl the add-to-cart button is hidden, leaving buy now as the only way on.
		assertEquals(View.GONE, select.findViewById(R.id.btn_shopselect_add_shopping).getVisibility());
		select.findViewById(R.id.btn_shopselect_buy_now).performClick();
		final ShopSeltteActivity order = Robolectric.buildActivity(ShopSeltteActivity.class, next(select)).setup().get();
		// The order screen fills the address after setup; the order is submitted only once that
		// text is non-empty.
		waitUntil(() -> ((TextView) order.findViewById(R.id.tv_shopseltte_adress)).length() > 0);
		order.findViewById(R.id.btn_shopseltte).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_selsect_zhifu).performClick();
		// WeChat's stand-in hands back an unmade payment; the order stays unpaid and tells no contact
		assertEquals(WXPayEntryActivity.class.getName(), next(order).getComponent().getClassName());
		// The newest order, at the end of the orders array, carries spec 501 and status 0, so it
		// is still unpaid.
		JSONArray orders = backend().db.getJSONArray("orders");
		JSONObject made = orders.getJSONObject(orders.length() - 1);
		assertEquals("501 0", made.getJSONArray("goods").getJSONObject(0).getString("spec_id") + " " + made.getString("status"));
		// Pausing and resuming the column screen makes it check the order; settle gives that check
		// time, and with status 0 no LendDialog appears.
		c.pause().resume();
		settle(1000);
		assertFalse(ShadowDialog.getLatestDialog() instanceof LendDialog);

		order.findViewById(R.id.btn_shopseltte).performClick();
		// paidByWeChat runs the pay tap and returns the WeChat result screen after a paid answer,
		// which then goes back to FmGdzlInfoActivity.
		WXPayEntryActivity paid = paidByWeChat(order, ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_selsect_zhifu)::performClick);
		assertEquals(FmGdzlInfoActivity.class.getName(), next(paid).getComponent().getClassName());
		// WeChat tells the backend of the payment
		orders.getJSONObject(orders.length() - 1).put("status", "1");
		c.pause().resume();
		// This time the resume finds the order paid and shows the notice.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LendDialog);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(texts(notice.getWindow().getDecorView()).get(0)
				.endsWith("：您已成功购买红楼梦整本书阅读，请及时与管理员(微信 campus_admin)联系，联系获取课程。"));
		// The cached order sn is emptied once the notice has shown.
		assertEquals("", CommonCache.getOrderSn(gdzl));
		// The confirm button closes the notice.
		notice.findViewById(R.id.tv_dialog_lend_confirm).performClick();
		assertFalse(notice.isShowing());
	}

	@Test
	public void aColumnWithNoSpecsStillShows() throws Exception {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1102);
		// Finds the goods behind class 1 through its goods_id, and keeps its spec array so it can
		// be restored afterwards.
		JSONObject goods = Endpoints.find(backend().db.getJSONArray("goods"), "id", Endpoints.find(backend().db.getJSONArray("classes"), "id", 1).getInt("goods_id"));
		JSONArray specs = goods.getJSONArray("goods_spec");
		goods.put("goods_spec", new JSONArray());
		try {
			Intent start = new Intent(RuntimeEnvironment.getApplication(), FmGdzlInfoActivity.class).putExtra("id", "1");
			View root = Robolectric.buildActivity(FmGdzlInfoActivity.class, start).setup().get().getWindow().getDecorView();
			waitUntil(() -> shows(root, "红楼梦整本书阅读") && shows(root, "曹雪芹"));
			// settle(500) keeps the screen running after its text appears, so any later work on
			// the empty spec list still runs inside this test.
			settle(500);
		} finally {
			goods.put("goods_spec", specs);
		}
	}
}
