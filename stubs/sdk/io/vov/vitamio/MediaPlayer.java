/*
 * Stand-in for the Vitamio video player (io.vov.vitamio). Vitamio is a native player that is not
 * served as a plain jar, so this tree carries only what the app (FmInfoActivity) calls.
 */
package io.vov.vitamio;

/**
 * The player behind a VideoView; the app only meets it in its listeners.
 */
public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}
}
