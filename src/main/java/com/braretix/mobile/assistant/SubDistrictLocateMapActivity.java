/*
 * Centers a map on one sub-district and marks it with a LocateOverlay. The point comes from a
 * "lat:lng" extra or, failing that, from geocoding the city and sub-district extras on a
 * background thread. Any failure shows a toast and closes the screen. Analytics sessions follow
 * onResume and onPause.
 */
package com.braretix.mobile.assistant;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;

import com.braretix.mobile.assistant.domain.LocateOverlay;
import com.braretix.mobile.common.util.ToastUtil;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.Locale;

public class SubDistrictLocateMapActivity extends AssistantActivity {

	private MapController mapCon;
	private MapView map = null;
	private GeoPoint geo = null;
	private LocateOverlay lo;

	private void findView() {
		map = (MapView) findViewById(R.id.house_map);
		map.setEnabled(true);
		map.setClickable(true);
		map.setTraffic(true);
		map.setSatellite(false);
		map.setStreetView(true);
		map.setBuiltInZoomControls(true);
		mapCon = map.getController();
		// findView must run before pointLocation, because point uses mapCon and map.
		mapCon.setZoom(16);
	}

	private void point() {
		mapCon.animateTo(geo);
		lo = new LocateOverlay(geo, SubDistrictLocateMapActivity.this);
		map.getOverlays().add(lo);
	}

	/**
	 * Uses the "lat:lng" location extra if present, otherwise geocodes city and sub-district name.
	 */
	private void pointLocation() {
		try {
			String location = getIntent().getStringExtra("location");
			String[] locs = location == null ? new String[0] : location.split(":");
			if (locs.length == 2) {
				// Degrees become integer microdegrees, e.g. "31.2:121.5" gives 31200000 and
				// 121500000. A part that is not a number throws and closes the screen. A split
				// into any number of parts other than two leaves geo null and falls back to
				// geocoding.
				geo = new GeoPoint((int) (Double.valueOf(locs[0]) * 1e6), (int) (Double.valueOf(locs[1]) * 1e6));
			}
			if (geo == null) {
				pointLocationByNet();
			} else {
				point();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this, R.string.get_location_fail);
			finish();
		}
	}

	private void pointLocationByNet() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					Geocoder mGecoder = new Geocoder(SubDistrictLocateMapActivity.this, Locale.CHINA);
					// Only the first match is requested. An empty result makes get(0) throw, which
					// is reported as "error".
					List<Address> list = mGecoder.getFromLocationName(getIntent().getStringExtra("city") + " " + getIntent().getStringExtra("subdistrict"), 1);
					Address address = list.get(0);
					geo = new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
					// Results go through publishProgress so that point and finish run on the UI
					// thread; an empty argument list means success.
					publishProgress();
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress("error");
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				super.onProgressUpdate(values);
				if (values.length == 0 || !"error".equals(values[0])) {
					point();
				} else {
					ToastUtil.show(SubDistrictLocateMapActivity.this, R.string.get_location_fail);
					finish();
				}
			}
		}.execute();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.house_locate_map);
		findView();
		pointLocation();
	}

	@Override
	protected void onDestroy() {
		if (lo != null) {
			// The overlay exists only once a point has been found, hence the null check.
			lo.recycleBitmap();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
