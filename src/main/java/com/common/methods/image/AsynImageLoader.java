/*
 * Shows an image from a URL in an ImageView, taking it from a memory cache or else downloading and
 * decoding it on a three-thread pool. A downloaded bitmap is cached and then set on the main
 * thread through a Handler; a failed download is logged and the view is left as it is.
 */
package com.common.methods.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cm.Util.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载：先查内存缓存，没有则在线程池中下载，下载完在UI线程显示
 */
public class AsynImageLoader {
	private static final String TAG = "AsynImageLoader";

	private static AsynImageLoader instance;

	private ImageMemCache cache = new ImageMemCache();
	private ExecutorService pool = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());

	private AsynImageLoader() {
	}

	/**
	 * Synchronized so that threads calling at once still share one instance.
	 */
	public static synchronized AsynImageLoader getInstance() {
		if (instance == null) {
			instance = new AsynImageLoader();
		}
		return instance;
	}

	public void showImgImmediately(final String url, final ImageView iv) {
		Bitmap bitmap = cache.getImgData(url);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = load(url);
				if (b == null) {
					return;
				}
				// Cached before posting, so a later request for the same URL can come from memory.
				cache.addBitmapToCache(url, b);
				handler.post(new Runnable() {
					@Override
					public void run() {
						iv.setImageBitmap(b);
					}
				});
			}
		});
	}

	public void showImg(String url, ImageView iv) {
		showImgImmediately(url, iv);
	}

	private Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream returns null for data it cannot decode, and the caller then leaves
				// the view unchanged.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e, url);
			return null;
		}
	}
}
