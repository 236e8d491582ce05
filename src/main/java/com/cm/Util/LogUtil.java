/*
 * Wraps the platform Log so debug and info messages appear only in debug builds, while errors are
 * always logged; the message varargs are joined with no separators.
 */
package com.cm.Util;

import android.util.Log;

import com.renvenia.ui.BuildConfig;

/**
 * 日志工具，仅在DEBUG时输出调试信息
 */
public class LogUtil {

	public static void d(String tag, String... msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, join(msg));
		}
	}

	public static void i(String tag, String... msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, join(msg));
		}
	}

	public static void e(String tag, Throwable t, String... msg) {
		Log.e(tag, join(msg), t);
	}

	private static String join(String... msg) {
		StringBuilder sb = new StringBuilder();
		for (String s : msg) {
			sb.append(s);
		}
		return sb.toString();
	}
}
