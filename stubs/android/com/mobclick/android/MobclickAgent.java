package com.mobclick.android;

import android.content.Context;

/**
 * Stands in for the MobclickAgent analytics SDK (com.mobclick.android), which no registry serves:
 * the static calls the app makes, doing nothing.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}
}
