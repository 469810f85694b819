/*
 * Caches bitmaps by URL at two levels: an in-memory BitmapLruCache sized in bytes and a
 * DiskLruCache on storage. getBitmap checks memory first and falls back to disk, and a disk hit is
 * decoded and passed back through putBitmap so it is promoted to memory. putBitmap writes to both
 * levels and also writes to disk any entries the memory cache evicted. Disk entries are keyed by
 * the MD5 hex of the URL and hold one value each.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class TrilevelCacheImageCore {
	private final int maxMemory = (int) Runtime.getRuntime().maxMemory();
	/**
	 * One eighth of the maximum heap in bytes; for example, a 256 MB heap gives a 32 MB memory
	 * cache.
	 */
	private int mCacheSize = maxMemory /8;

	private BitmapLruCache<String, Bitmap> mLrcCache;
	private DiskLruCache mDiskLruCache;
	private String tag = "TrilevelCacheImageCore";
	private static final int MAX_FILE_SIZE = 10383360;

	public TrilevelCacheImageCore(Context context) {

		mLrcCache = new BitmapLruCache<String, Bitmap>(mCacheSize) {
			// Sizes are in bytes to match mCacheSize. Before API 12 getByteCount is unavailable,
			// so row bytes times height is used; for example, a 100 by 100 ARGB_8888 bitmap gives
			// 400 × 100 = 40000.
			protected int sizeOf(String key, Bitmap value) {
				if (Build.VERSION.SDK_INT >= 12) {
					return value.getByteCount();
				}else{
					return value.getRowBytes() * value.getHeight();
				}
			};
		};

		File cacheDir = getDiskCacheDir(context, "thumb");
		if(!cacheDir.exists()){
			cacheDir.mkdirs();	
		}
		try {
			// Each entry holds one value, read and written at index 0 below; if open throws,
			// mDiskLruCache stays null.
			mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context), 1, MAX_FILE_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmap(String url){
		Log.i(tag, "getBitmap ***");
		Bitmap result = null;
		result = mLrcCache.get(url);
		if(null==result){
			result = getBitmapFromDiskLruCache(url);
			return result;
		}
		return result;
	}


	public void putBitmap(String url,Bitmap result){
		Log.i(tag, "putBitmap *** ");
		// put returns the entries the memory cache removed to stay within its size, which may be
		// null or empty.
		LinkedHashMap<String, Bitmap> removed = mLrcCache.put(url, result);
		putBitmap2DiskLruCache(url,result);
		if(null!=removed && !removed.isEmpty()){
			Log.i(tag," LruCache--->DiskCache");
			
			for(Map.Entry<String, Bitmap> b: removed.entrySet()){
				putBitmap2DiskLruCache(b.getKey(), b.getValue());
			}
		}
	}

	private Bitmap getBitmapFromDiskLruCache(String url) {
		Log.i(tag,"getBitmapFromDiskLruCache ***");
		Bitmap bitmap = null;
		String key = hashKeyForDisk(url);
		FileInputStream fis = null;
		FileDescriptor fd = null;

		try {
			DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
			if(null == snapShot){
				Log.i(tag," null== snapShot");
				return null;
			}
			fis = (FileInputStream) snapShot.getInputStream(0);
			fd = fis.getFD();
			if (fd != null) {
				Log.i(tag," fileDescriptor != null \nurl = "+url);
				bitmap = BitmapFactory.decodeFileDescriptor(fd);
				// A disk entry that fails to decode returns null and stays on disk.
				if (null == bitmap){
					Log.i(tag," null==result");
				}else{
					putBitmap(url, bitmap);
					Log.i(tag," null=!result");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(null!=fis){
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
	private void putBitmap2DiskLruCache(String url,Bitmap result) {
		Log.i(tag,"putBitmap2DiskLruCache ****\n");
		String key  = hashKeyForDisk(url);
		Log.i(tag,"  key = "+key);
		DiskLruCache.Editor editor = null;
		OutputStream os = null;

		try {
			editor = mDiskLruCache.edit(key);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A null editor means nothing is written for this call.
		if(null!= editor){
			try {
				os = editor.newOutputStream(0);
				Log.i(tag," null!=editor");
				
				// The format follows the URL suffix, with JPEG as the default; quality 50 affects
				// JPEG and WEBP, while PNG is lossless and ignores it.
				if (url.endsWith("png")) {
					result.compress(Bitmap.CompressFormat.PNG, 50, os);
				} else if (url.endsWith("webp")) {
					result.compress(Bitmap.CompressFormat.WEBP, 50, os);
				} else {
					result.compress(Bitmap.CompressFormat.JPEG, 50, os);
				}
				os.close();
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
				if (null != os) {
					try {
						os.close();
					} catch (IOException e1) {
					}
				}
				try {
					// Aborting discards the partial write, so a later get does not see a
					// half-written entry.
					editor.abort();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	/**
	 * Clears memory only; disk entries remain and getBitmap still finds them.
	 */
	public void clearAll(){
		mLrcCache.evictAll();
	}

	public void clear(String url){
		mLrcCache.remove(url);
		
		try {
			mDiskLruCache.remove(hashKeyForDisk(url));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void close(){
		try {
			mDiskLruCache.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public File getDiskCacheDir(Context context, String uniqueName){
		String cachPath;
		// The external cache is used when storage is mounted or built in; otherwise the internal
		// cache directory is used.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())||
				!Environment.isExternalStorageRemovable()){
			cachPath = context.getExternalCacheDir().getPath();
		}else{
			cachPath = context.getCacheDir().getPath();
		}
		return new File(cachPath  + File.separator+uniqueName);
	}

	public int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 1;
	}

	public String hashKeyForDisk(String url){
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(url.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 the key falls back to the decimal String hashCode, which different URLs
			// can share.
			cacheKey = String.valueOf(url.hashCode());
		}
		return cacheKey;
	}

	public void fluchCache(){
		if(null != mDiskLruCache){
			try {
				mDiskLruCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	private String bytesToHexString(byte[] digest) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < digest.length; i++){
			// Masking makes the byte unsigned, and single digits get a leading zero: 0x0A gives 0a
			// and -1 gives ff, so an MD5 digest becomes 32 characters.
			String hex = Integer.toHexString(0xFF & digest[i]);
			if(hex.length() == 1){
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
