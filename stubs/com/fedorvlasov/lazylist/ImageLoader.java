/*
 * Stand-in for LazyList's image loader (com.fedorvlasov.lazylist.ImageLoader), which no package
 * registry serves. A small loader of its own, written from the app's calls: DisplayImage fetches
 * the URL on a background thread, decodes it and sets the bitmap into the ImageView on the main
 * thread. While it loads, the view shows a plain stub image when useStub is true and keeps its own
 * default image otherwise. Loaded bitmaps stay in a small memory cache; a failed load leaves the
 * view as it is, and a view given a newer URL meanwhile is not overwritten by the older one.
 */
package com.fedorvlasov.lazylist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(20);
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, Activity activity, final ImageView imageView, boolean useStub) {
		mViews.put(imageView, String.valueOf(url));
		Bitmap cached = url == null ? null : CACHE.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (useStub) {
			imageView.setImageDrawable(new ColorDrawable(Color.LTGRAY));
		}
		if (url == null) {
			return;
		}
		EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				CACHE.put(url, bitmap);
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (url.equals(mViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
