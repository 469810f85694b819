/*
 * Keeps decoded bitmaps in a memory-bounded LRU cache keyed by string. Two static helpers stand
 * apart from that cache: a blocking HTTP image download and one-time setup of Universal Image
 * Loader. An instance's budget is counted in bytes, so adding bitmaps evicts the least recently
 * used ones once the limit is passed.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.seldeto.medicalcare.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Lrucache {
	private LruCache<String, Bitmap> mLruCache;

	public Lrucache() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 为了防止内存溢出，把缓存设置为总内存的六分之一
		int cache = maxMemory / 6;
		mLruCache = new LruCache<String, Bitmap>(cache) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
			}
		};
	}

	public void addBitmapToLruCache(String key, Bitmap bitmap) {
		// An existing entry is kept, not replaced, and null bitmaps are ignored; the lookup also
		// marks that key as most recently used.
		if (getBitmapFromLruCache(key) == null) {
			if (bitmap != null) {
				mLruCache.put(key, bitmap);
			}
		}
	}

	public Bitmap getBitmapFromLruCache(String key) {
		// A null key falls back to whatever is stored under "defaultImg".
		if (key == null) {
			return mLruCache.get("defaultImg");
		} else {
			Bitmap bitmap = mLruCache.get(key);
			if (bitmap != null) {
				return bitmap;
			} else {
				return null;
			}
		}
	}

	public void removeBitmap(String key){
		if (key!=null) {
			mLruCache.remove(key);
		}
	}

	/**
	 * Blocks for the network round trip, so call it off the main thread; it returns null for URLs
	 * with no "http" anywhere in them, for any failure, and for data that does not decode.
	 */
	public static Bitmap downloadBitmap(String url) {
		// open http connection
		System.out.println(url);
		if (url.indexOf("http") >= 0) {
			HttpURLConnection conn = null;
			Bitmap bitmap = null;
			try {
				URL m_url = new URL(url);
				conn = (HttpURLConnection) m_url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(10 * 1000);
				InputStream inputStream = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
				if (bitmap != null) {
					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public static void initialiseImageLoader(Context context) {
		// Pending loads, empty URIs and failures all show em_default_image; IN_SAMPLE_INT
		// downsamples by whole-number factors.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.em_default_image)
				.showImageForEmptyUri(R.drawable.em_default_image)
				.showImageOnFail(R.drawable.em_default_image)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		// The disk cache is capped at 50 MiB (52,428,800 bytes) and 150 files; ImageLoader must be
		// initialised before it can display anything.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(150)
				.build();
		L.writeDebugLogs(false);
		L.writeLogs(false);
		ImageLoader.getInstance().init(config);
	}

}
