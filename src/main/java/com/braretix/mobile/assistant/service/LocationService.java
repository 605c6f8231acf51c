/*
 * Runs as a started service that subscribes to the best enabled location provider, saves every fix
 * as text into LocationUtil, marks that a position is known and broadcasts LOCATION_CHANGED.
 */
package com.braretix.mobile.assistant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.braretix.mobile.assistant.util.LocationUtil;

/**
 * 定位服务：向 LocationManager 请求位置更新，每次定位保存到 LocationUtil 并广播位置改变
 */
public class LocationService extends Service implements LocationListener {

	/**
	 * Action of the broadcast; the intent carries no extras, and the position is kept only in
	 * LocationUtil.
	 */
	public static final String LOCATION_CHANGED = "com.xingyi.meishidaren_android.meishidaren.map.LocationService.LOCATION_CHANGED";

	private LocationManager mLocationManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String provider = mLocationManager.getBestProvider(new Criteria(), true);
		// With no enabled provider the service subscribes to nothing and never broadcasts.
		if (provider == null) {
			return;
		}
		// Zero minimum time and distance ask for every update the provider delivers.
		mLocationManager.requestLocationUpdates(provider, 0, 0, this);
		Location last = mLocationManager.getLastKnownLocation(provider);
		// A cached fix is published at once, ahead of the first new update.
		if (last != null) {
			onLocationChanged(last);
		}
	}

	@Override
	public void onDestroy() {
		mLocationManager.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		LocationUtil.setDefaultLocation(this, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
		LocationUtil.setHasLocated(true);
		sendBroadcast(new Intent(LOCATION_CHANGED));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

}
