/*
 * Loads images from URLs off the main thread and keeps soft references to decoded drawables keyed
 * by URL. A cache hit returns the drawable at once. A miss returns null, downloads on a new
 * thread, caches the result if decoding worked, and then calls the callback on the main thread,
 * with null on failure.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片，已加载的图片以软引用缓存
 */
public class AsyncImageLoader {

	/**
	 * Soft references may be cleared under memory pressure, so an existing entry can still yield
	 * null and lead to a fresh download.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Binding to the main looper makes every callback run on the UI thread, whichever thread
	 * called loadDrawable.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 取图片：已缓存则直接返回，否则返回null并在后台下载，下载完成后在主线程回调
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		// Locking is needed because worker threads write into the map while callers read from it.
		synchronized (imageCache) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// Each miss starts its own thread, so two calls for the same URL before the first finishes
		// both download it.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(context, imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The callback receives null if the download or the decoding failed.
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private Drawable loadImageFromUrl(Context context, String imageUrl) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// 10 s to connect and 20 s per read, so a stalled server ends in an exception, which
			// yields null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// decodeStream returns null when the bytes are not a decodable image.
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片加载完成回调（主线程）
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
