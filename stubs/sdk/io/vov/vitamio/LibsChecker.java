/*
 * Stand-in for the Vitamio video player (io.vov.vitamio). Vitamio is a native player that is not
 * served as a plain jar, so this tree carries only what the app (FmInfoActivity) calls.
 */
package io.vov.vitamio;

import android.app.Activity;

/**
 * Checks that the player's native libraries are in place. The stand-in needs none.
 */
public class LibsChecker {

	/**
	 * Always true here; Vitamio's returns false until its libraries are set up.
	 */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
