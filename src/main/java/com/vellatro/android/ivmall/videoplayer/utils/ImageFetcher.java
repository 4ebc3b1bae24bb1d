/*
 * loadImage sets a bitmap found in the memory cache at once; otherwise it starts a LoadTask. The
 * task reads the cached file, or downloads the data and stores it in that file. It then reads the
 * picture's bounds, picks a power-of-two sample size, decodes, and puts the result in the memory
 * cache. onPostExecute sets the bitmap on the main thread. Without addImageCache there is no
 * cache, so every load downloads.
 */
package com.vellatro.android.ivmall.videoplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import utils.HttpUtil;

/**
 * Loads pictures from their address into ImageViews in the background, scaled down to about the
 * given size, through the memory and disk caches.
 */
public class ImageFetcher {

	private int mImageSize;
	private ImageCache mImageCache;
	private boolean mFadeIn = true;
	/**
	 * Volatile because the main thread sets it while worker threads read it.
	 */
	private volatile boolean mExitTasksEarly = false;

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams cacheParams, boolean diskCacheEnabled) {
		mImageCache = ImageCache.getInstance(fm, cacheParams, diskCacheEnabled);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeIn = fadeIn;
	}

	/** While true (the screen is paused), loads in progress give up. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	public void loadImage(String url, ImageView imageView) {
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// The thread pool lets several pictures load at once instead of one after another.
			new LoadTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
	}

	public void flushCache() {
		if (mImageCache != null)
			mImageCache.flush();
	}

	public void closeCache() {
		if (mImageCache != null)
			mImageCache.close();
	}

	private class LoadTask extends AsyncTask<String, Void, Bitmap> {
		private ImageView mImageView;

		LoadTask(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			if (mExitTasksEarly)
				return null;
			try {
				// Null when there is no cache or the disk cache is off, and then the data is only
				// downloaded.
				File file = mImageCache == null ? null : mImageCache.getDiskCacheFile(url);
				byte[] data;
				if (file != null && file.exists()) {
					data = HttpUtil.read(new FileInputStream(file));
				} else {
					data = HttpUtil.read(new URL(url).openStream());
					if (file != null) {
						FileOutputStream out = new FileOutputStream(file);
						try {
							out.write(data);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
							try {
								out.close();
							} catch (IOException ignored) {
							}
							// Removes the partly written file so a later load doesn't read
							// truncated data from the cache.
							file.delete();
						}
					}
				}
				// Checked again after the slow read, so a pause during the download skips the
				// decode.
				if (mExitTasksEarly)
					return null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				options.inSampleSize = 1;
				// Halves the picture while both halved sides are still under mImageSize; the
				// longer side never ends up below it. For 1920x1080 and mImageSize 300: 960≥300
				// gives 2, 480≥300 gives 4, 240 and 135 stop, so the bitmap is 480x270.
				while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
						|| options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
					options.inSampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// Only pictures that decoded are cached, under their URL, so the next loadImage
				// for it skips the task.
				if (bitmap != null && mImageCache != null)
					mImageCache.addBitmapToMemCache(url, bitmap);
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A result that arrives while the screen is paused is dropped.
			if (bitmap == null || mExitTasksEarly)
				return;
			mImageView.setImageBitmap(bitmap);
			if (mFadeIn) {
				AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
				fade.setDuration(200);
				mImageView.startAnimation(fade);
			}
		}
	}
}
