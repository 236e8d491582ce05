/*
 * Drives the account screens against the test backend, giving each test its own user, created and
 * logged in by newUser under a distinct phone number. Small helpers start an activity through its
 * full lifecycle, type and click by view id on an activity or a dialog, read the latest toast, and
 * hand a child screen's result back to its parent. Several tests swap the user's stored token so
 * the backend rejects a request, then restore it. This checks that a rejected save changes nothing
 * on either side before the retry succeeds.
 */
package com.cm.mine.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.settle;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cm.common.dialog.HintDialog;
import com.cm.common.ui.LoginActivity;
import com.cn.brisarex.cache.CommonCache;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Endpoints;

/** The profile, the bound phone, the password and the deposit. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {

	/** A logged-in backend user of this test's own: 男, 第一中学 高三(2)班, no deposit. */
	private static JSONObject newUser(String phone) throws Exception {
		// The returned object is the backend's own row for this user, so tests read server-side
		// changes from it and can edit it, as with the token, to steer later responses.
		JSONObject u = Endpoints.newUser(backend().db, phone).put("token", "t-" + phone).put("nickname", "小林")
				.put("sex", "1").put("school_id", "1").put("class_id", "1").put("class_name", "高三(2)班")
				.put("major_id", "2").put("avatar", "http://api.example/img/avatar9.png");
		loginAs(RuntimeEnvironment.getApplication(), u.getInt("id"));
		return u;
	}

	/**
	 * setup() runs create through visible, so the returned activity has laid out its views and
	 * begun its first requests.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent it) {
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Object screen, int id, String text) {
		((EditText) view(screen, id)).setText(text);
	}

	private static void click(Object screen, int id) {
		view(screen, id).performClick();
	}

	/**
	 * Dialog and Activity are looked up by their runtime type; passing anything else throws
	 * ClassCastException.
	 */
	private static View view(Object screen, int id) {
		return screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
	}

	/** Opens the row's drop-down until it lists text (its list may still be loading), and picks it. */
	private static void choose(EditDataActivity edit, int row, String text) {
		// Each attempt taps the row again, because a popup opened before the wanted list arrives
		// lacks the text. Dismissing it lets the next tap open a fresh one.
		waitUntil(() -> {
			click(edit, row);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (popup == null) { // a tap before the first list is loaded opens nothing
				return false;
			}
			ListView lv = (ListView) popup.getContentView();
			for (int i = 0; i < lv.getCount(); i++) {
				// Items are matched with equals against the text, so the popup's adapter must hold
				// the shown strings themselves.
				if (text.equals(lv.getItemAtPosition(i))) {
					lv.performItemClick(null, i, i);
					return true;
				}
			}
			popup.dismiss();
			return false;
		});
	}

	/** Taps the row, saves text on the screen it opens, and hands that screen's result back. */
	private static void editVia(EditDataActivity edit, int row, Class<? extends Activity> cls, int field, int save,
			String text) {
		click(edit, row);
		Intent it = next(edit);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		Activity screen = start(cls, it);
		type(screen, field, text);
		click(screen, save);
		waitUntil(screen::isFinishing);
		assertEquals("修改成功", toast());
		// Robolectric does not deliver a finished child's result by itself, so it is passed to the
		// parent by hand; the parent then shows the new value.
		shadowOf(edit).receiveResult(it, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void profileEditsShowWhenTheProfileOpensAgain() throws Exception {
		JSONObject u = newUser("13906100001");
		// A screen that has only been created is tapped on its school row before its list arrives;
		// the tap must not throw.
		click(Robolectric.buildActivity(EditDataActivity.class).create().get(), R.id.rl_school); // before its schools are in
		EditDataActivity edit = start(EditDataActivity.class, new Intent());
		View root = edit.getWindow().getDecorView();
		waitUntil(() -> shows(root, "小林") && shows(root, "男") && shows(root, "第一中学") && shows(root, "高三(2)班"));
		settle(1000); // the screen asks for the profile (and with it the classes) on create and again on resume: both answers are in
		choose(edit, R.id.rl_gender, "女");
		// Waiting for the backend row before the next choice matters, because a request sent
		// earlier could carry the old value and overwrite this one.
		waitUntil(() -> "2".equals(u.optString("sex"))); // each choice saves the whole row: one at a time
		choose(edit, R.id.rl_school, "实验中学");
		waitUntil(() -> "2".equals(u.optString("school_id")));
		choose(edit, R.id.rl_class, "高一(3)班");
		waitUntil(() -> "3".equals(u.optString("class_id")));
		editVia(edit, R.id.rl_name, ChangeNameActivity.class, R.id.et_edit_name, R.id.tv_edit_name_save, "林小晓");
		editVia(edit, R.id.rl_adress, ChangeAddressActivity.class, R.id.et_edit_address, R.id.tv_edit_address_save,
				"西区 5 栋");
		assertTrue(shows(root, "林小晓") && shows(root, "西区 5 栋"));
		click(edit, R.id.rl_major);
		// The major row is checked only for the extra it launches with; the major shown later is
		// the one newUser stored.
		assertEquals("1", next(edit).getStringExtra("from"));

		// A fresh screen reads the profile from the backend, so each edited field must have been
		// saved there, not just shown locally.
		View again = start(EditDataActivity.class, new Intent()).getWindow().getDecorView();
		waitUntil(() -> shows(again, "林小晓") && shows(again, "女") && shows(again, "实验中学") && shows(again, "高一(3)班")
				&& shows(again, "西区 5 栋") && shows(again, "计算机科学与技术"));
	}

	@Test
	public void anUploadedAvatarIsServedAsTheProfilePhoto() throws Exception {
		JSONObject u = newUser("13906100002");
		EditDataActivity edit = start(EditDataActivity.class, new Intent());
		waitUntil(() -> shows(edit.getWindow().getDecorView(), "小林"));
		click(edit, R.id.rl_head_photo);
		Intent it = next(edit);
		// The photo screen receives the current avatar address as an extra.
		assertEquals("http://api.example/img/avatar9.png", it.getStringExtra("photopath"));
		ChangePhotoActivity photo = start(ChangePhotoActivity.class, it);
		click(photo, R.id.btn_album);
		Intent pick = next(photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = File.createTempFile("photo", ".png");
		// A 7 by 5 image lets the profile picture shown later be told apart from the old one by
		// its width.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Waiting for a log under this tag ensures the picked image has been handled before save
		// is tapped.
		waitUntil(() -> !ShadowLog.getLogsForTag("上传图片").isEmpty());
		// with the login gone stale elsewhere the server keeps the old photo, and the screen says so
		String token = u.getString("token");
		u.put("token", "expired-elsewhere");
		click(photo, R.id.tv_changename_save);
		waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
		// After the rejected save the photo screen stays open, so the save can be tapped again.
		assertFalse(photo.isFinishing());
		u.put("token", token);
		click(photo, R.id.tv_changename_save);
		waitUntil(photo::isFinishing);
		// The backend row now holds an uploaded image path in place of the original avatar.
		assertTrue(u.getString("avatar").startsWith("http://edu.example/img/upload/"));

		// the profile, opened again, shows the uploaded picture (7x5), not the old one
		ImageView head = (ImageView) start(EditDataActivity.class, new Intent()).findViewById(R.id.img_head_circular_photo);
		waitUntil(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7);
	}

	@Test
	public void theReaderCardNumberIsSaved() throws Exception {
		JSONObject u = newUser("13906100003");
		MineCardNumberActivity card = start(MineCardNumberActivity.class, new Intent());
		type(card, R.id.et_edit_name, "SM2024");
		// with the login gone stale elsewhere nothing is saved, here or there
		String token = u.getString("token");
		u.put("token", "expired-elsewhere");
		click(card, R.id.tv_edit_name_save);
		waitUntil(() -> "登录已失效，请重新登录".equals(toast()));
		assertFalse(card.isFinishing());
		// The rejected save also leaves no card number in the local account preferences.
		assertEquals("", card.getSharedPreferences("account", Context.MODE_PRIVATE).getString("card_number", ""));
		u.put("token", token);
		click(card, R.id.tv_edit_name_save);
		waitUntil(card::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("SM2024", u.getString("card_number"));
	}

	@Test
	public void theBoundPhoneChangesBySmsAndTheNextLoginUsesIt() throws Exception {
		JSONObject u = newUser("13906100004");
		PhoneChangeActivity change = start(PhoneChangeActivity.class, new Intent());
		click(change, R.id.btn_change_phone);
		type(change, R.id.et_change_phone, "13906100005");
		click(change, R.id.tv_change_naxt);
		// Confirming the dialog sends the code and starts the code-entry screen with the new
		// number.
		click(ShadowDialog.getLatestDialog(), R.id.tv_dialog_hint_confirm);
		Intent it = next(change);
		assertEquals("13906100005", it.getStringExtra("phone"));
		assertEquals("验证码已发送", toast());
		WriteCodeActivity write = start(WriteCodeActivity.class, it);
		// The code typed is the one the backend recorded as sent to the new number.
		type(write, R.id.et_write_code, Endpoints.smsCodes.get("13906100005"));
		click(write, R.id.tv_writercode_naxt);
		Intent done = next(write);
		assertEquals(PhoneChangeSuccessActivity.class.getName(), done.getComponent().getClassName());
		// The cached login info carries the new number as soon as the code is accepted, before the
		// success screen opens.
		assertEquals("13906100005", CommonCache.getLoginInfo(write).telphone);
		PhoneChangeSuccessActivity success = start(PhoneChangeSuccessActivity.class, done);
		click(success, R.id.btn_back_setting);
		assertEquals(SettingActivity.class.getName(), next(success).getComponent().getClassName());

		// logged out, the user logs in again with the new phone
		write.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit();
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_bindingphone_phone, "13906100005");
		click(login, R.id.tv_bindingphone_get_code);
		waitUntil(() -> Endpoints.smsCodes.containsKey("13906100005"));
		type(login, R.id.et_bindingphone_code, Endpoints.smsCodes.get("13906100005"));
		click(login, R.id.bt_bindingphone_login);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		// The same id shows the login found the existing user by its new number rather than
		// creating another account.
		assertEquals(u.getInt("id"), CommonCache.getLoginInfo(login).id);
	}

	@Test
	public void thePasswordChangesFromAccountSafety() throws Exception {
		// md5(md5("abc123")), as the client sends it
		JSONObject u = newUser("13906100006").put("password", "57b2e21f6f1a72d1657d445ccb39d68f");
		AccountSafeActivity safe = start(AccountSafeActivity.class, new Intent());
		click(safe, R.id.tv_account_safe_ped);
		ChangePwdActivity pwd = start(ChangePwdActivity.class, next(safe));
		type(pwd, R.id.et_old_pwd, "abc123");
		type(pwd, R.id.et_new1_pwd, "newpass1");
		type(pwd, R.id.et_new2_pwd, "newpass1");
		click(pwd, R.id.tv_changeped_save);
		waitUntil(pwd::isFinishing);
		assertEquals("密码修改成功", toast());
		// The backend row now holds the new password in the hashed form the client sends.
		assertEquals("87f7e2f05bb1265b7bdb5a10a5f7260e", u.getString("password"));
	}

	@Test
	public void aWrongOldPasswordOrTwoDifferentNewOnesChangeNothing() throws Exception {
		JSONObject u = newUser("13906100007").put("password", "57b2e21f6f1a72d1657d445ccb39d68f");
		ChangePwdActivity pwd = start(ChangePwdActivity.class, new Intent());
		type(pwd, R.id.et_old_pwd, "abc123");
		type(pwd, R.id.et_new1_pwd, "newpass1");
		type(pwd, R.id.et_new2_pwd, "newpass2");
		click(pwd, R.id.tv_changeped_save);
		// Mismatched new passwords are refused on the client, so that toast is there at once. The
		// wrong old password needs a backend round trip and is waited for.
		assertEquals("新密码不一致，请从新填写", toast());
		type(pwd, R.id.et_old_pwd, "wrong");
		type(pwd, R.id.et_new2_pwd, "newpass1");
		click(pwd, R.id.tv_changeped_save);
		waitUntil(() -> "原密码错误".equals(toast()));
		// Neither failed attempt changed the stored password hash.
		assertEquals("57b2e21f6f1a72d1657d445ccb39d68f", u.getString("password"));
	}

	@Test
	public void theDepositIsAskedBackToWeChat() throws Exception {
		JSONObject u = newUser("13906100008").put("deposit", "99.00");
		AccountSafeActivity safe = start(AccountSafeActivity.class, new Intent());
		click(safe, R.id.tv_account_safe_deposit);
		// This option in the deposit dialog starts the refund form with a "name" extra of "wx".
		click(ShadowDialog.getLatestDialog(), R.id.tv_deposit_weixin);
		Intent it = next(safe);
		assertEquals("wx", it.getStringExtra("name"));
		DepositReturnActivity refund = start(DepositReturnActivity.class, it);
		// Empty fields are refused one per click: the account first, then the nickname.
		click(refund, R.id.btn_deposit_commint);
		assertEquals("请填写微信号", toast());
		type(refund, R.id.et_weixin_account, "linxiao_wx");
		click(refund, R.id.btn_deposit_commint);
		assertEquals("请填写微信昵称", toast());
		type(refund, R.id.et_weixin_name, "小林");
		click(refund, R.id.btn_deposit_commint);
		Intent done = next(refund);
		assertEquals(DepositReturnSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("退押金申请已提交", toast());
		// The refund zeroes the user's deposit and appends a refund record of type 2 holding the
		// account and the full former amount.
		assertEquals("0.00", u.getString("deposit"));
		JSONArray refunds = backend().db.getJSONArray("refunds");
		JSONObject last = refunds.getJSONObject(refunds.length() - 1);
		assertEquals("2", last.getString("type"));
		assertEquals("linxiao_wx", last.getString("account"));
		assertEquals("99.00", last.getString("amount"));
		DepositReturnSuccessActivity success = start(DepositReturnSuccessActivity.class, done);
		click(success, R.id.btn_deposit_return);
		assertEquals(SettingActivity.class.getName(), next(success).getComponent().getClassName());
	}

	@Test
	public void payingTheBorrowingDepositByAlipayStaysUnpaid() throws Exception {
		JSONObject u = newUser("13906100009");
		// A bare Activity serves only as the host window for the dialog.
		Activity host = start(Activity.class, new Intent());
		new HintDialog(host, "借阅图书需先缴纳押金", "借阅押金", "¥50.00", "book_id", "1", null).show();
		// Confirming the hint dialog opens a payment dialog that shows the title and amount passed
		// to the hint.
		click(ShadowDialog.getLatestDialog(), R.id.tv_dialog_hint_confirm);
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(shows(pay.getWindow().getDecorView(), "借阅押金") && shows(pay.getWindow().getDecorView(), "¥50.00"));
		click(pay, R.id.Rl_pay_select_zhifubao);
		click(pay, R.id.tv_pay_selsect_zhifu);
		// Even though payment fails, an order for this user is recorded as unpaid, and the deposit
		// stays at zero.
		waitUntil(() -> "支付失败".equals(toast()));
		JSONArray orders = backend().db.getJSONArray("depositOrders");
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		assertEquals(u.getInt("id"), order.getInt("uid"));
		assertEquals("0", order.getString("paid"));
		assertEquals("0.00", u.getString("deposit"));
	}
}
