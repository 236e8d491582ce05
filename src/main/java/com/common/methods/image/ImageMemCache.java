/*
 * Caches bitmaps by URL in two tiers: a per-instance map of strong references ordered by access,
 * and a static map of soft references shared by all instances. When the strong map fills, its
 * least recently used entry moves to the soft map so the garbage collector can reclaim it. A soft
 * hit is promoted back into the strong map.
 */
package com.common.methods.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片内存缓存软引用通类
 */
class ImageMemCache {

	private static final String TAG = "ImageMemCache";
	private static final int CACHE_CAPACITY = 10240;//图片缓存数量
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(CACHE_CAPACITY);

    private HashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(CACHE_CAPACITY * 2, 0.5f, true)
	{
		private static final long serialVersionUID = -7476745920650223726L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            boolean ret = false;
            // This runs after each put. When the 10240th entry arrives, the eldest moves to the
            // soft map and is removed, so the strong map ends at 10239.
            if (size() >= CACHE_CAPACITY) { // 当缓存中的图片数大于CACHE_CAPACITY时
                mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                ret = true;
            }
            return ret;
		}
	};
	
	/**
	 * 图片缓存类，实现LRU机制
	 */
	public ImageMemCache() {
		super();

	}

	public Bitmap getImgData(String url) {
		synchronized (mHardBitmapCache) {
			Bitmap bitmap = mHardBitmapCache.get(url);
			if (bitmap != null) {
                mHardBitmapCache.remove(url);
                mHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}
		// The soft map is a concurrent map, so it is read outside the lock.
		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				// 将最近使用的元素放到强引用缓存,提高命中率
                addBitmapToCache(url, bitmap);
                mSoftBitmapCache.remove(url);
				return bitmap;
			} else {
                // A cleared reference means the bitmap was collected, so its key is dropped and
                // null is returned.
                mSoftBitmapCache.remove(url);
			}
		}
		return null;
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
            synchronized (mHardBitmapCache) {
                mHardBitmapCache.put(url, bitmap);
            }
		}
	}
}
