// Stand-in for the Maps add-on's com.google.android.maps.MapView: a plain view with no map tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a centre and a zoom level, draws its overlays on a plain background, moves with a drag and
 * hands a tap to the overlays' onTap, top one first. Places are projected as on a Mercator map of
 * 256 * 2^zoom pixels around the world.
 */
public class MapView extends View {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 12;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private float mDownX, mDownY, mLastX, mLastY;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	/** The plain map has no traffic, satellite or street view layers. */
	public void setTraffic(boolean on) {
	}

	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	/** The plain map has no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** Pixels per degree of longitude at the current zoom. */
	private double scale() {
		return 256 * Math.pow(2, mZoom) / 360;
	}

	/** Stretch of latitude at the centre. */
	private double stretch() {
		return 1 / Math.cos(Math.toRadians(mCenter.getLatitudeE6() / 1E6));
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * scale());
				out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 * scale() * stretch());
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint(mCenter.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / (scale() * stretch()) * 1E6),
						mCenter.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale() * 1E6));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		// Each overlay is drawn once, with shadow false; the add-on's MapView first draws a shadow
		// pass with true.
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.onTouchEvent(e, this);
		}
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = e.getX();
			mDownY = mLastY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			GeoPoint from = getProjection().fromPixels((int) mLastX, (int) mLastY);
			GeoPoint to = getProjection().fromPixels((int) e.getX(), (int) e.getY());
			mController.setCenter(new GeoPoint(mCenter.getLatitudeE6() + from.getLatitudeE6() - to.getLatitudeE6(),
					mCenter.getLongitudeE6() + from.getLongitudeE6() - to.getLongitudeE6()));
			mLastX = e.getX();
			mLastY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(e.getX() - mDownX, e.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			GeoPoint p = getProjection().fromPixels((int) e.getX(), (int) e.getY());
			List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
			for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(p, this); i--) {
			}
		}
		return isClickable() || super.onTouchEvent(e);
	}
}
