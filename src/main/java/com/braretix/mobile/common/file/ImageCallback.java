package com.braretix.mobile.common.file;

import android.graphics.Bitmap;

/**
 * 图片加载完成的回调，在主线程执行
 */
public interface ImageCallback {
	/**
	 * Never called for a failed load, so bitmap is never null.
	 */
	void imageLoaded(Bitmap bitmap, String imageUrl);
}
