/*
 * Starts and stops LocationService and forwards its location-changed broadcasts to the subclass's
 * onReceiveChange. The receiver and the service intent are created when first needed and set to
 * null when released, so repeated stop or unregister calls do nothing.
 */
package com.braretix.mobile.assistant.fragment;

import android.content.Intent;
import android.content.IntentFilter;

import com.braretix.mobile.assistant.receiver.LocationReceiver;
import com.braretix.mobile.assistant.service.LocationService;

/**
 * 绑定 LocationService 的基类。<br>
 * 1.开启、关闭LocationService <br>
 * 2.onReceiveChange 作为通知
 */
public abstract class LocationFragment extends BaseFragment {

	private Intent mLocationServiceIntent;

	/** 接收位置改变的通知 */
	private LocationReceiver mReceiver;

	protected abstract void onReceiveChange(Intent intent);

	/**
	 * 注册位置改变的监听
	 */
	protected void registReceiver() {
		IntentFilter intentFilter = new IntentFilter(LocationService.LOCATION_CHANGED);
		// The existing receiver is reused; calling this again before unregistering registers the
		// same receiver a second time.
		if (mReceiver == null) {
			mReceiver = new LocationReceiver() {
				@Override
				public void onLocationChanged(Intent intent) {
					onReceiveChange(intent);
				}
			};
		}
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * 开启定位服务
	 */
	protected void startLocationService() {
		if (mLocationServiceIntent == null) {
			mLocationServiceIntent = new Intent(getActivity(), LocationService.class);
		}
		getActivity().startService(mLocationServiceIntent);
	}

	/**
	 * 关闭定位服务
	 */
	protected void stopLocationService() {
		if (mLocationServiceIntent != null) {
			getActivity().stopService(mLocationServiceIntent);
			// Setting the intent to null makes a second stop call do nothing until the service is
			// started again.
			mLocationServiceIntent = null;
		}
	}

	protected void unregistReceiver() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			// Setting the receiver to null lets onPause, onStop, onDestroyView and onReceiveChange
			// all call this without unregistering twice, which would throw
			// IllegalArgumentException.
			mReceiver = null;
		}
	}
}
