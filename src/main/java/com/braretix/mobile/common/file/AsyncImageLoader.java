package com.braretix.mobile.common.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.braretix.mobile.common.net.Http;
import com.braretix.mobile.common.net.HttpResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步图片加载：内存缓存、存储卡缓存（storagePath 下）、网络，完成后在主线程回调
 */
public class AsyncImageLoader {
	private String mStoragePath;
	/**
	 * Holds every loaded bitmap, keyed by URL, until recycle().
	 */
	private Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	public AsyncImageLoader(String storagePath) {
		mStoragePath = storagePath;
	}

	/**
	 * 立即返回已缓存的图片或占位图，其余在后台加载后通过 callback 交回
	 */
	public Bitmap loadBitmap(final String url, final int width, final int height, final ImageCallback callback, final Context context,
			int placeholderRes) {
		if (url == null || url.length() == 0) {
			return BitmapFactory.decodeResource(context.getResources(), placeholderRes);
		}
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			return cached;
		}
		new AsyncTask<Object, Object, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... params) {
				try {
					File file = new File(mStoragePath, url.replaceAll("[^\\w.]", "_"));
					if (!file.exists()) {
						// false leaves the body unread so it can be streamed into the file below.
						HttpResult result = Http.Get(context, url, false, null);
						if (!result.isOK()) {
							return null;
						}
						// 先写临时文件，下载完整后再改名，中断的下载不会留下坏图
						File tmp = new File(mStoragePath, file.getName() + ".tmp");
						tmp.getParentFile().mkdirs();
						InputStream is = result.getInputStream();
						FileOutputStream os = new FileOutputStream(tmp);
						byte[] buffer = new byte[8192];
						int len;
						while ((len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
						}
						os.close();
						is.close();
						tmp.renameTo(file);
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					if (width > 0 && height > 0) {
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(file.getPath(), options);
						// Uses the smaller ratio, so the result stays at least the requested size
						// on one side. For example, 1000x800 asked as 300x300 gives min(3, 2) = 2,
						// which decodes to 500x400. Width or height 0 decodes at full size.
						options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
						options.inJustDecodeBounds = false;
					}
					return BitmapFactory.decodeFile(file.getPath(), options);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failure gives no callback, and the caller keeps the placeholder.
				if (bitmap != null) {
					mCache.put(url, bitmap);
					callback.imageLoaded(bitmap, url);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return BitmapFactory.decodeResource(context.getResources(), placeholderRes);
	}

	/**
	 * 回收内存中的图片
	 */
	public void recycle() {
		for (Bitmap bitmap : mCache.values()) {
			bitmap.recycle();
		}
		mCache.clear();
	}
}
