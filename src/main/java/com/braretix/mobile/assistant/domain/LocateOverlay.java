/*
 * Draws one marker bitmap at a fixed map coordinate on a Google Maps MapView. Each draw call
 * projects the GeoPoint to screen pixels, decodes the marker drawable, scales it to the configured
 * size and paints it so its bottom edge sits on the point. recycleBitmap frees the last decoded
 * source bitmap.
 */
package com.braretix.mobile.assistant.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.braretix.mobile.assistant.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class LocateOverlay extends Overlay {
	private GeoPoint mGeoPoint;
	private Context mContext;
	private Bitmap mBitmap;
	/**
	 * -1 selects the default overlay_marker_press drawable; any other value is used as a drawable
	 * resource id.
	 */
	private int mId = -1;
	private int mWidth;
	private int mHeight;

	public LocateOverlay(GeoPoint geoPoint, Context context) {
		this.mGeoPoint = geoPoint;
		this.mContext = context;
		// Default marker size in pixels for the short constructor.
		mWidth = 30;
		mHeight = 37;
	}

	public LocateOverlay(GeoPoint geoPoint, Context context, int id, int width,
			int height) {
		this.mGeoPoint = geoPoint;
		this.mContext = context;
		this.mId = id;
		this.mWidth = width;
		this.mHeight = height;
	}

	/** 在地图中绘制标记 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow flag is passed on as false and otherwise ignored.
		super.draw(canvas, mapView, false);
		
		Projection projection = mapView.getProjection();
		Point point = new Point();
		projection.toPixels(mGeoPoint, point);
		
		mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mId==-1?R.drawable.overlay_marker_press:mId);
		Bitmap bitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight,true);
		// The source is recycled right after scaling, unless it already had the requested size and
		// scaling returned it as it is.
		if (bitmap != mBitmap) {
			mBitmap.recycle();
		}
		// 向左偏移20像素，底部对齐到坐标点
		canvas.drawBitmap(bitmap, point.x-20, point.y-bitmap.getHeight(), null);
	}

	/**
	 * 回收Bitmap所占用的内存
	 */
	public void recycleBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}
}
