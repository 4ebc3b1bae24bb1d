package com.vellatro.android.ivmall.videoplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Pictures already decoded, kept in memory, and the downloaded files, kept in a cache folder.
 * One instance lives in a retained fragment, so it survives the screen being recreated.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	public static class ImageCacheParams {
		File diskCacheDir;
		int memCacheSize = 4 * 1024; // KB

		public ImageCacheParams(Context context, String diskCacheDirectoryName) {
			diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
		}

		/** A share of the memory the app may use, 0.25f for a quarter. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private ImageCache(ImageCacheParams params, boolean diskCacheEnabled) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		if (diskCacheEnabled) {
			mDiskCacheDir = params.diskCacheDir;
			mDiskCacheDir.mkdirs();
		}
	}

	public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params, boolean diskCacheEnabled) {
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
		}
		if (fragment.mCache == null) {
			fragment.mCache = new ImageCache(params, diskCacheEnabled);
		}
		return fragment.mCache;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	/** Where the file of this address is kept, or null without a disk cache. */
	public File getDiskCacheFile(String url) {
		return mDiskCacheDir == null ? null : new File(mDiskCacheDir, Integer.toHexString(url.hashCode()));
	}

	/** Keeps the cache folder under its size by deleting the oldest files. */
	public void flush() {
		File[] files = mDiskCacheDir == null ? null : mDiskCacheDir.listFiles();
		if (files == null)
			return;
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		long size = 0;
		for (File f : files) {
			size += f.length();
			if (size > DISK_CACHE_SIZE)
				f.delete();
		}
	}

	public void close() {
		flush();
		mMemoryCache.evictAll();
	}

	public static class RetainFragment extends Fragment {
		ImageCache mCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
