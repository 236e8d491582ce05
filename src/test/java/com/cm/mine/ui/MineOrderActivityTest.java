/*
 * Drives the order screens as user 1104: the Mine tab opens the order list, one shop order row
 * opens both its detail screen and its delivery screen, and a course order's detail screen is
 * opened directly by its id. Each later screen is built from the intent that next returns for the
 * screen just clicked. Every check waits with waitUntil until all of its expected texts show
 * together.
 */
package com.cm.mine.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cm.common.constants.DateUtils;
import com.cm.home.ui.MineOrderInfoCourseActivity;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MineOrderActivityTest {

	@Test
	public void myOrdersOpenAnOrdersDetailsAndItsDelivery() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1104);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_tab_mine).performClick();
		// The Mine tab's order row is looked up only once it exists, so the test waits for it
		// before clicking.
		waitUntil(() -> main.findViewById(R.id.rl_mine_order) != null);
		main.findViewById(R.id.rl_mine_order).performClick();
		MineOrderActivity orders = Robolectric.buildActivity(MineOrderActivity.class, next(main)).setup().get();
		View root = orders.getWindow().getDecorView();
		waitUntil(() -> shows(root, "202510010001") && shows(root, "已发货") && shows(root, "¥64.80")
				&& shows(root, "平凡的世界（平装）") && shows(root, "查看物流"));
		waitUntil(() -> shows(root, "202510050002") && shows(root, "已支付") && shows(root, "无需物流"));
		// The row at child index 1 is the one used for both the detail click and the delivery
		// click below.
		View shopOrder = ((ListView) orders.findViewById(R.id.lv_mineorder)).getChildAt(1);

		shopOrder.findViewById(R.id.ll_order_list_1).performClick();
		Intent it = next(orders);
		assertEquals("1201", it.getStringExtra("order_id"));
		// The detail screen is built from the same intent just checked for order_id 1201.
		View info = Robolectric.buildActivity(MineOrderInfoActivity.class, it).setup().get().getWindow().getDecorView();
		// The expected date comes from the app's own DateUtils applied to the same seconds value,
		// so the check holds whatever format or time zone that formatter uses.
		waitUntil(() -> shows(info, "202510010001") && shows(info, "wxpay") && shows(info, "赵敏   13800001104\n北区 2 栋 305")
				&& shows(info, DateUtils.getDateToString("1759300000")) && shows(info, "活着（平装）"));

		// The delivery button sits on the same row view, so its intent also comes from the order
		// list screen.
		shopOrder.findViewById(R.id.tv_order_list_wuliu).performClick();
		View delivery = Robolectric.buildActivity(WuLiuActivity.class, next(orders)).setup().get().getWindow().getDecorView();
		waitUntil(() -> shows(delivery, "顺丰速运") && shows(delivery, "SF1001001") && shows(delivery, "到达杭州转运中心"));
	}

	@Test
	public void aCourseOrderShowsItsDetails() {
		backend();
		loginAs(RuntimeEnvironment.getApplication(), 1104);
		// The course detail screen is opened straight from an intent carrying fm_id "2", with no
		// list in between.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MineOrderInfoCourseActivity.class).putExtra("fm_id", "2");
		View root = Robolectric.buildActivity(MineOrderInfoCourseActivity.class, it).setup().get().getWindow().getDecorView();
		waitUntil(() -> shows(root, "物理实验精讲") && shows(root, "陈老师") && shows(root, "99.00")
				&& shows(root, "202510050002") && shows(root, DateUtils.getDateToString("1759600000")) && shows(root, "alipay"));
	}
}
