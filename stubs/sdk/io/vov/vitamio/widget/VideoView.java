/*
 * Stand-in for the Vitamio video player (io.vov.vitamio). Vitamio is a native player that is not
 * served as a plain jar, so this tree carries only what the app (FmInfoActivity) calls.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * The video surface. Nothing is decoded: it keeps the position and reports prepared as soon as a
 * path is set; playback never starts or completes.
 */
public class VideoView extends SurfaceView {

	private long mPosition;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		mPosition = 0;
		// Posted, because the caller sets its listener after the path.
		post(new Runnable() {
			@Override
			public void run() {
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(new MediaPlayer());
				}
			}
		});
	}

	public void setMediaController(MediaController controller) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	/**
	 * The listener is dropped, so, unlike Vitamio, onCompletion never fires.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	}

	/**
	 * Ignored; Vitamio rescales the video.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void start() {
	}

	public void seekTo(long msec) {
		mPosition = msec;
	}

	public void stopPlayback() {
		mPosition = 0;
	}

	public long getCurrentPosition() {
		return mPosition;
	}

	/**
	 * No decoder reads the file, so its length is unknown.
	 */
	public long getDuration() {
		return 0;
	}
}
