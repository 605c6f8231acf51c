/*
 * Passes every broadcast it is registered for straight to onLocationChanged, which each subclass
 * implements; nothing in the intent is read here.
 */
package com.braretix.mobile.assistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收 LocationService 发出的位置改变通知，交给 onLocationChanged 处理
 */
public abstract class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onLocationChanged(intent);
	}

	public abstract void onLocationChanged(Intent intent);

}
