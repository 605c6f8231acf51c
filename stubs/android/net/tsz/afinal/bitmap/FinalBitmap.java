/*
 * Shows the config's loading bitmap, fetches the URL on AsyncTask's pool and, back on the main
 * thread, caches the decoded bitmap and sets it only if that view still waits for the same URL.
 */
package net.tsz.afinal.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * Stands in for afinal's FinalBitmap (net.tsz.afinal image loader), which no registry serves:
 * shows the loading bitmap, fetches the URL off the main thread with HttpURLConnection and sets
 * the decoded bitmap, unless the view was given another URL meanwhile (list rows are reused).
 */
public class FinalBitmap {

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(40);
	private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(final ImageView imageView, final String uri, final BitmapDisplayConfig config) {
		Bitmap cached = uri == null ? null : mCache.get(uri);
		if (cached != null) {
			mPending.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageBitmap(config.getLoadingBitmap());
		if (uri == null || uri.length() == 0) {
			mPending.remove(imageView);
			return;
		}
		mPending.put(imageView, uri);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri);
				mHandler.post(new Runnable() {
					public void run() {
						if (bitmap == null) {
							return;
						}
						mCache.put(uri, bitmap);
						if (uri.equals(mPending.get(imageView))) {
							mPending.remove(imageView);
							imageView.setImageBitmap(bitmap);
							if (config.getAnimationType() != 0) {
								AlphaAnimation fade = new AlphaAnimation(0f, 1f);
								fade.setDuration(300);
								imageView.startAnimation(fade);
							}
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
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
