// Stand-in for the Maps add-on's com.google.android.maps.Projection.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns places into the pixels of a MapView and back.
 */
public interface Projection {
	/**
	 * @param out
	 *            filled and returned; a new Point when null
	 */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
