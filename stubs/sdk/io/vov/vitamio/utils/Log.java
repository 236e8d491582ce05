/*
 * Stand-in for the Vitamio video player (io.vov.vitamio). Vitamio is a native player that is not
 * served as a plain jar, so this tree carries only what the app (FmInfoActivity) calls.
 */
package io.vov.vitamio.utils;

/**
 * Logging that joins its message parts and hands them to android.util.Log.
 */
public class Log {

	public static void d(String tag, Object... msg) {
		android.util.Log.d(tag, join(msg));
	}

	public static void e(String tag, Object... msg) {
		android.util.Log.e(tag, join(msg));
	}

	private static String join(Object... msg) {
		StringBuilder sb = new StringBuilder();
		for (Object o : msg) {
			sb.append(o);
		}
		return sb.toString();
	}
}
