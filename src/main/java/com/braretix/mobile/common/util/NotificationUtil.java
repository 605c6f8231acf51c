/*
 * Holds one Notification in a static field shared by all callers; the getter returns null until
 * the setter is called.
 */
package com.braretix.mobile.common.util;

import android.app.Notification;

public class NotificationUtil {
	private static Notification mNotification;
	
	public static Notification getUpdateNotification(){
		return mNotification;
	}
	public static void setUpdateNotification(Notification notification){
		mNotification = notification;
	}
}
