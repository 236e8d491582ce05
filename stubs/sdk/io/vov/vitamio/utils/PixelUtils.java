/*
 * Stand-in for the Vitamio video player (io.vov.vitamio). Vitamio is a native player that is not
 * served as a plain jar, so this tree carries only what the app (FmInfoActivity) calls.
 */
package io.vov.vitamio.utils;

import android.content.Context;

/**
 * dp to px.
 */
public class PixelUtils {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
