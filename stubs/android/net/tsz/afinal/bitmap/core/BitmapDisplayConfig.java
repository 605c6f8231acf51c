package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

/**
 * Stands in for afinal's BitmapDisplayConfig (net.tsz.afinal image loader), which no registry
 * serves: how FinalBitmap shows an image, the bitmap shown while it loads and whether it fades in.
 */
public class BitmapDisplayConfig {

	private Bitmap loadingBitmap;
	private int animationType;

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public int getAnimationType() {
		return animationType;
	}

	/**
	 * 0 shows the image at once, any other value fades it in.
	 */
	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}
}
