package com.renvenia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.entity.Account;
import com.cn.brisarex.cache.CommonCache;
import com.renvenia.ui.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import backend.Backend;
import backend.Endpoints;

/** Shared by the tests: the backend stand-in, and idling the main looper until a condition holds. */
public class TestUtil {

	/**
	 * The checked exception is wrapped so that lambdas and helpers can call this without a throws
	 * clause. Backend.start returns the same instance on every call.
	 */
	public static Backend backend() {
		try {
			return Backend.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Saves a login for the backend's user with this id, as a finished login would. */
	public static void loginAs(Context context, int userId) {
		try {
			// A user id missing from the seed data ends in a RuntimeException here rather than
			// saving a partial login.
			JSONObject u = Endpoints.find(backend().db.getJSONArray("users"), "id", userId);
			Account a = new Account();
			a.id = userId;
			a.token = u.getString("token");
			a.major_id = u.getString("major_id");
			a.school_id = u.getString("school_id");
			CommonCache.saveLoginInfo(context, a);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the shown TextViews under root, in order; an empty one gives its hint in brackets. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		// A hidden view hides its whole subtree, so a tab behind another one contributes no text.
		if (root.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (root instanceof TextView) {
			TextView t = (TextView) root;
			// The text wins over the hint. The hint is shown only when the text is empty.
			if (t.getText().length() > 0) {
				out.add(t.getText().toString());
			} else if (t.getHint() != null) {
				out.add("[" + t.getHint() + "]");
			}
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	public static boolean shows(View root, String text) {
		return texts(root).contains(text);
	}

	/** Idles the main looper (where Volley and AsyncTask deliver) until cond holds, for up to 10 s. */
	public static void waitUntil(BooleanSupplier cond) {
		// The deadline is wall-clock time, not Robolectric's clock. A condition that already holds
		// returns without idling.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The sleep gives the server threads, which answer over real sockets, time to
				// reply before the next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Idles the main looper for this long in real time, so that answers still on their way arrive. */
	public static void settle(long millis) {
		long until = System.currentTimeMillis() + millis;
		// The condition ignores the app and only watches the clock, so the looper is idled for the
		// whole period.
		waitUntil(() -> System.currentTimeMillis() > until);
	}

	/** Drags a finger down (dy > 0) or up over the view, as a pull-down or a pull-up does. */
	public static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// For dy = 200 the finger goes down at y 100, moves to 200 and 300, and lifts at 300. Odd
		// values halve with integer division.
		int[][] steps = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, dy / 2 }, { MotionEvent.ACTION_MOVE, dy },
				{ MotionEvent.ACTION_UP, dy } };
		for (int[] s : steps) {
			// Every event shares one down time, so the view sees them as one gesture.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, s[0], 100, 100 + s[1], 0));
		}
	}

	/** Waits for the next screen that this one starts and returns its intent. */
	public static Intent next(Activity from) {
		Intent[] it = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the following
		// start.
		waitUntil(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
		return it[0];
	}

	/** Pays with the WeChat stand-in answering paid: runs the tap that pays and opens WeChat's result screen that it starts. */
	public static WXPayEntryActivity paidByWeChat(Activity from, Callable<?> pay) throws Exception {
		WXAPIFactory.setErrCodeForTest(0);
		try {
			pay.call();
			Intent it = next(from);
			assertEquals(WXPayEntryActivity.class.getName(), it.getComponent().getClassName());
			return Robolectric.buildActivity(WXPayEntryActivity.class, it).setup().get();
		} finally {
			// This runs even when pay or the assertion fails, so the next caller starts with -2
			// again.
			WXAPIFactory.setErrCodeForTest(-2);
		}
	}
}
