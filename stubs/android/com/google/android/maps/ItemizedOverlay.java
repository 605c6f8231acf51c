// Stand-in for the Maps add-on's com.google.android.maps.ItemizedOverlay.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of items that subclasses create; draws the marker with its bottom centre on each
 * item's place.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Takes the items from createItem after they change.
	 */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	/**
	 * The shadow flag is ignored here; the add-on draws a marker shadow when it is true.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : mItems) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			int w = mMarker.getIntrinsicWidth() / 2;
			mMarker.setBounds(p.x - w, p.y - mMarker.getIntrinsicHeight(), p.x + w, p.y);
			mMarker.draw(canvas);
		}
	}
}
