/*
 * Drives the phone-and-SMS-code login screen under Robolectric after backend() has prepared the
 * backend. Each test gets a freshly built LoginActivity from start. sendCode types a phone, taps
 * get-code, waits for the sent toast and then reads the code from Endpoints.smsCodes, and the
 * login tests type that code back in. Outcomes are checked three ways: the latest toast, the
 * Intent that next returns, and the Account that CommonCache holds.
 */
package com.cm.common.ui;

import static com.renvenia.ui.TestUtil.backend;
import static com.renvenia.ui.TestUtil.loginAs;
import static com.renvenia.ui.TestUtil.next;
import static com.renvenia.ui.TestUtil.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.cm.entity.Account;
import com.cn.brisarex.cache.CommonCache;
import com.main.ui.MainActivity;
import com.renvenia.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Endpoints;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;

	/**
	 * Runs before every test, so each test starts with backend() already called and its own
	 * LoginActivity already set up.
	 */
	@Before
	public void start() {
		backend();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private void click(int id) {
		login.findViewById(id).performClick();
	}

	/** Asks for a code and waits for the backend's answer; returns the code the SMS would carry. */
	private String sendCode(String phone) {
		type(R.id.et_bindingphone_phone, phone);
		click(R.id.tv_bindingphone_get_code);
		// The code is read only after the sent toast appears; reading smsCodes any earlier could
		// find no entry for this phone yet.
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// smsCodes is keyed by phone, and each test uses its own number, so one test never reads
		// another test's code.
		return Endpoints.smsCodes.get(phone);
	}

	@Test
	public void emptyFieldsShowTheirOwnToasts() {
		click(R.id.tv_bindingphone_get_code);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		click(R.id.bt_bindingphone_login);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(R.id.et_bindingphone_phone, "13900000000");
		click(R.id.bt_bindingphone_login);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongCodeShowsTheBackendsMessage() {
		String code = sendCode("13900000001");
		// Types a code that is sure to differ from the real one: if the sent code is 123456 it
		// types 654321, otherwise it types 123456.
		type(R.id.et_bindingphone_code, code.equals("123456") ? "654321" : "123456");
		click(R.id.bt_bindingphone_login);
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected login must leave no Account saved.
		assertNull(CommonCache.getLoginInfo(login));
	}

	@Test
	public void aNewPhoneLogsInAndIsAskedForItsMajor() {
		type(R.id.et_bindingphone_code, sendCode("13900000002"));
		click(R.id.bt_bindingphone_login);
		Intent it = next(login);
		assertEquals(PersonalDataAvtivity.class.getName(), it.getComponent().getClassName());
		// A phone with no major yet is sent to PersonalDataAvtivity with from "0", and the saved
		// Account carries major_id "0".
		assertEquals("0", it.getStringExtra("from"));
		assertEquals("请先选择意向专业，方便为您推荐教材资料", ShadowToast.getTextOfLatestToast());
		Account saved = CommonCache.getLoginInfo(login);
		assertEquals("13900000002", saved.telphone);
		assertEquals("0", saved.major_id);
	}

	@Test
	public void aUserWithAMajorGoesToTheMainScreen() throws Exception {
		// The asserts expect this phone to belong to user id 1, who already has a major, so login
		// goes straight to MainActivity.
		type(R.id.et_bindingphone_code, sendCode("13800000001"));
		click(R.id.bt_bindingphone_login);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		Account saved = CommonCache.getLoginInfo(login);
		assertEquals(1, saved.id);
		// the saved token is the one the backend now accepts
		assertNotNull(backend().user("1", saved.token));
	}

	@Test
	public void aSavedLoginSkipsTheForm() {
		// A login is stored before the activity is built, so setup alone is expected to start
		// MainActivity without any typing or clicks.
		loginAs(RuntimeEnvironment.getApplication(), 2);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
