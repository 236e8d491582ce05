/*
 * Drives the account screens under Robolectric against a test backend: each test builds an
 * activity, types into its fields, clicks its buttons and then checks the toast, the next activity
 * started, the backend user record and the login cached on the device. Each new user gets a
 * distinct phone number, so records and SMS codes from one test do not mix with another's. Where a
 * check depends on a server answer arriving, the test polls with waitUntil.
 */
package com.cm.common.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.shows;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.entity.Account;
import com.cn.brisarex.cache.CommonCache;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Endpoints;

/** Onboarding, registration, binding a phone and resetting a password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** A backend user of this test's own, with this phone and nothing chosen yet. */
	private static JSONObject newUser(String phone) throws Exception {
		// The tests read later server changes from this object, so it is used as the live backend
		// record.
		return Endpoints.newUser(backend().db, phone).put("token", "t-" + phone);
	}

	private static String toast() {
		// Only the latest toast is returned, so a check that waits on a text can match an earlier
		// toast unless that toast is reset.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps the list row with this text once the list shows it. */
	private static void pick(Activity a, String text) {
		// The major and school screens share this list id, so pick works on both.
		ListView lv = (ListView) a.findViewById(R.id.lv_perdongal_data);
		waitUntil(() -> shows(lv, text));
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows match by equals on the adapter item, so the adapter must hold the strings
			// themselves; every matching row is clicked.
			if (text.equals(lv.getItemAtPosition(i))) {
				lv.performItemClick(null, i, i);
			}
		}
	}

	/** Asks for an SMS code with this screen's button and returns the code sent. */
	private static String sendCode(Activity a, int button, String phone) {
		click(a, button);
		waitUntil(() -> "验证码已发送".equals(toast()));
		// The code is read from the backend's record of sent codes, not from the device.
		return Endpoints.smsCodes.get(phone);
	}

	@Test
	public void onboardingSavesTheMajorThenTheSchool() throws Exception {
		JSONObject u = newUser("13906000001");
		// Sets the new user as the logged-in account before the screen starts.
		loginAs(RuntimeEnvironment.getApplication(), u.getInt("id"));
		PersonalDataAvtivity major = Robolectric
				.buildActivity(PersonalDataAvtivity.class, new Intent().putExtra("from", "0")).setup().get();
		// Confirming with nothing chosen only shows a prompt.
		click(major, R.id.tv_personal_data_confirm);
		assertEquals("请选择您的意向专业", toast());
		pick(major, "临床医学");
		click(major, R.id.tv_personal_data_confirm);
		Intent it = next(major);
		assertEquals(ChooseSchooleActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("3", u.getString("major_id"));

		// The school screen is built from the intent the major screen started, so it gets whatever
		// extras that screen passed.
		ChooseSchooleActivity school = Robolectric.buildActivity(ChooseSchooleActivity.class, it).setup().get();
		pick(school, "实验中学");
		click(school, R.id.tv_personal_data_confirm);
		assertEquals(MainActivity.class.getName(), next(school).getComponent().getClassName());
		assertEquals("学校添加成功", toast());
		assertEquals("2", u.getString("school_id"));
		// After the flow the cached login holds both choices.
		Account saved = CommonCache.getLoginInfo(school);
		assertEquals("3", saved.major_id);
		assertEquals("2", saved.school_id);
	}

	@Test
	public void fromTheProfileTheMajorIsSavedAndTheScreenReturns() throws Exception {
		JSONObject u = newUser("13906000002");
		loginAs(RuntimeEnvironment.getApplication(), u.getInt("id"));
		PersonalDataAvtivity major = Robolectric
				.buildActivity(PersonalDataAvtivity.class, new Intent().putExtra("from", "1")).setup().get();
		pick(major, "汉语言文学");
		click(major, R.id.tv_personal_data_confirm);
		// isFinishing is polled because the screen closes only after the server answers.
		waitUntil(major::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("1", u.getString("major_id"));
	}

	@Test
	public void registeringWithTheSmsCodeKeepsTheUserAndItsPassword() throws Exception {
		String phone = "13906000003";
		// Phone and password come in as extras; the screen starts with the resend button disabled
		// and counting down.
		GetNumberActivity reg = Robolectric.buildActivity(GetNumberActivity.class,
				new Intent().putExtra("name", phone).putExtra("pwd", "abc123")).setup().get();
		TextView resend = (TextView) reg.findViewById(R.id.tv_time_repeat);
		assertTrue(shows(reg.getWindow().getDecorView(), phone));
		assertTrue(resend.getText().toString().matches("\\d+s后重新获取"));
		assertFalse(resend.isEnabled());
		// Moving the main looper clock on by 60 seconds ends the countdown without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取验证码", resend.getText().toString());

		// The code typed is one the backend really sent for this phone.
		resend.performClick();
		waitUntil(() -> Endpoints.smsCodes.containsKey(phone));
		typeCode(reg, Endpoints.smsCodes.get(phone));
		click(reg, R.id.bt_register_login);
		assertEquals(PersonalDataAvtivity.class.getName(), next(reg).getComponent().getClassName());
		assertEquals("注册成功", toast());
		JSONObject u = Endpoints.find(backend().db.getJSONArray("users"), "telphone", phone);
		// md5(md5("abc123")), as the client sends it
		assertEquals("57b2e21f6f1a72d1657d445ccb39d68f", u.getString("password"));
		// The cached login matches the backend user's id and token.
		assertEquals(u.getInt("id"), CommonCache.getLoginInfo(reg).id);
		assertEquals(u.getString("token"), CommonCache.getLoginInfo(reg).token);
		// the password the server answers with is not kept on the phone
		assertFalse(reg.getSharedPreferences("account", Context.MODE_PRIVATE).contains("password"));
	}

	@Test
	public void aWrongCodeOrATakenPhoneDoesNotRegister() {
		// Both cases must end in the same failure toast.
		for (String phone : new String[] { "13906000004", "13800000001" }) {
			GetNumberActivity reg = Robolectric.buildActivity(GetNumberActivity.class,
					new Intent().putExtra("name", phone).putExtra("pwd", "abc123")).setup().get();
			// Cleared so the wait below sees the code from this click, not an older one.
			Endpoints.smsCodes.remove(phone);
			reg.findViewById(R.id.tv_time_repeat).performClick();
			waitUntil(() -> Endpoints.smsCodes.containsKey(phone));
			String code = Endpoints.smsCodes.get(phone);
			// the new phone types a wrong code, the taken one the right code
			typeCode(reg, phone.equals("13800000001") ? code : code.equals("123456") ? "654321" : "123456");
			click(reg, R.id.bt_register_login);
			waitUntil(() -> "注册失败".equals(toast()));
			// Reset so the next round's wait cannot match this round's toast.
			ShadowToast.reset();
		}
	}

	/** Types the code into the SecurityCodeView's input, as the keyboard would. */
	private static void typeCode(Activity a, String code) {
		// Finds the SecurityCodeView's hidden EditText by type instead of relying on child order.
		ViewGroup view = (ViewGroup) a.findViewById(R.id.code);
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof EditText) {
				((EditText) view.getChildAt(i)).setText(code);
			}
		}
	}

	@Test
	public void bindingAPhoneSavesTheLoginItAnswers() throws Exception {
		// a user who came in by WeChat and has no phone yet
		JSONObject u = newUser("").put("open_id", "wx-open-1");
		// The screen gets the user id as an extra; the phone is typed in.
		BindingPhoneActivity bind = Robolectric
				.buildActivity(BindingPhoneActivity.class, new Intent().putExtra("id", u.getString("id"))).setup().get();
		// An empty phone and then an empty code are rejected, each with its own prompt.
		click(bind, R.id.bt_bindingphone_login);
		assertEquals("请填写手机号", toast());
		type(bind, R.id.et_bindingphone_phone, "13906000005");
		click(bind, R.id.bt_bindingphone_login);
		assertEquals("请填写验证码", toast());

		String code = sendCode(bind, R.id.tv_bindingphone_get_code, "13906000005");
		// The get-code button stays disabled after a code is sent.
		assertFalse(bind.findViewById(R.id.tv_bindingphone_get_code).isEnabled());
		type(bind, R.id.et_bindingphone_code, code.equals("123456") ? "654321" : "123456");
		click(bind, R.id.bt_bindingphone_login);
		// The wrong code is rejected after a server answer, so the toast is awaited.
		waitUntil(() -> "验证码错误".equals(toast()));
		type(bind, R.id.et_bindingphone_code, code);
		click(bind, R.id.bt_bindingphone_login);
		assertEquals(PersonalDataAvtivity.class.getName(), next(bind).getComponent().getClassName());
		assertEquals("绑定成功", toast());
		// The backend record now holds the phone, and the cached login holds id, phone and token.
		assertEquals("13906000005", u.getString("telphone"));
		Account saved = CommonCache.getLoginInfo(bind);
		assertEquals(u.getInt("id"), saved.id);
		assertEquals("13906000005", saved.telphone);
		assertEquals(u.getString("token"), saved.token);
	}

	@Test
	public void aForgottenPasswordIsResetBySms() throws Exception {
		JSONObject u = newUser("13906000006");
		// Built without extras; the phone is typed on this screen.
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.et_find_pwd_phone, "13906000006");
		type(find, R.id.et_find_pwd_code, sendCode(find, R.id.tv_get_code, "13906000006"));
		type(find, R.id.et_find_pwd_pwd, "reset-88");
		click(find, R.id.bt_find_pwd_login);
		assertEquals(MainActivity.class.getName(), next(find).getComponent().getClassName());
		assertEquals("密码重置成功", toast());
		// md5(md5("reset-88")): the old password Users/editPassword now checks
		assertEquals("9641e13edbe6cce0d64a477182338967", u.getString("password"));
	}

	@Test
	public void resettingChecksEachFieldThenTheCode() {
		// Each empty field is reported in turn, phone, code and new password, and only then does
		// the server check the code, rejecting 000000.
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		click(find, R.id.bt_find_pwd_login);
		assertEquals("请填写账号", toast());
		type(find, R.id.et_find_pwd_phone, "13800000002");
		click(find, R.id.bt_find_pwd_login);
		assertEquals("请填写验证码", toast());
		type(find, R.id.et_find_pwd_code, "000000");
		click(find, R.id.bt_find_pwd_login);
		assertEquals("请填写新密码", toast());
		type(find, R.id.et_find_pwd_pwd, "reset-88");
		click(find, R.id.bt_find_pwd_login);
		waitUntil(() -> "验证码错误".equals(toast()));
		// No activity is started after the rejection.
		assertNull(shadowOf(find).getNextStartedActivity());
	}
}
