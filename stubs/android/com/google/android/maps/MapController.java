// Stand-in for the Maps add-on's com.google.android.maps.MapController.
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(1, Math.min(21, zoomLevel));
		mMapView.invalidate();
		return mMapView.mZoom;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	/**
	 * Goes to the point at once; the plain map has no animation.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
