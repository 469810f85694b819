/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string, sized in bytes to an eighth of the
 * VM's maximum heap; get and put ignore null keys, and put also ignores null bitmaps.
 */
package com.seldeto.medicalcare.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Set;

/**
 * 聊天图片、视频缩略图的内存缓存（按字节数计，占最大内存的1/8）
 */
public class ImageCacheUtils {
	private static ImageCacheUtils instance;
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Row bytes times height gives each bitmap's size in bytes, which matches the
			// byte-based capacity.
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static synchronized ImageCacheUtils getInstance() {
		if (instance == null) {
			instance = new ImageCacheUtils();
		}
		return instance;
	}

	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public Set<String> getKey() {
		return cache.snapshot().keySet();
	}
}
