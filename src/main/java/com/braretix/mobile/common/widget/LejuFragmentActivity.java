package com.braretix.mobile.common.widget;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a FragmentActivity that also carries the maps add-on's
 * route hook, which map screens override.
 */
public class LejuFragmentActivity extends FragmentActivity {

	/**
	 * false here; screens that show a route override it.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

}
