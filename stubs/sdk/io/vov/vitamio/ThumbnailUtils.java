/*
 * Stand-in for the Vitamio video player (io.vov.vitamio). Vitamio is a native player that is not
 * served as a plain jar, so this tree carries only what the app (FmInfoActivity) calls.
 */
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Video thumbnails. With no decoder there is never a frame to show.
 */
public class ThumbnailUtils {

	/**
	 * Always null here, whatever the file; Vitamio's decodes a frame.
	 */
	public static Bitmap createVideoThumbnail(Context ctx, String filePath, int kind) {
		return null;
	}
}
