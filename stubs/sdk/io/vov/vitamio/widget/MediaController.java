/*
 * Stand-in for the Vitamio video player (io.vov.vitamio). Vitamio is a native player that is not
 * served as a plain jar, so this tree carries only what the app (FmInfoActivity) calls.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The player's control bar. The stand-in has no buttons; it only keeps the full-screen icon state.
 */
public class MediaController extends FrameLayout {

	private boolean mFullScreen;

	public MediaController(Context context, boolean fromXml, View container) {
		super(context);
	}

	public void setFullScreenIconState(boolean isFullScreen) {
		mFullScreen = isFullScreen;
	}
}
