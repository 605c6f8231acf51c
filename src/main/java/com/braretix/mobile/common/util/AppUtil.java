package com.braretix.mobile.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备、网络和应用信息
 */
public class AppUtil {

	/**
	 * 是否连接了网络
	 */
	public static boolean isConnectNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GPS 是否打开
	 */
	public static boolean isOpenGPSSettings(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS counts; network location does not.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 屏幕分辨率，x 为宽，y 为高
	 */
	public static Point getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Values for the current orientation.
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 设备标识，取不到 IMEI 时用 ANDROID_ID
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			// getDeviceId throws SecurityException without phone permission. In that case, or when
			// it returns null, ANDROID_ID is used.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
		}
		return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceModel(Context context) {
		return Build.MODEL;
	}

	public static String getDeviceVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 应用的版本名，如 1.0
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "" when the package cannot be found.
			return "";
		}
	}

	/**
	 * 与服务器 latest_version 比较的版本号，即版本名
	 */
	public static String getAppVersionNumber(Context context) {
		return getAppVersion(context);
	}

	/**
	 * 发布渠道，取自 manifest 的 meta-data "publish_channel"
	 */
	public static String getPublishChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Non-string meta-data, such as a number, is turned into text with toString.
			if (info.metaData != null && info.metaData.get("publish_channel") != null) {
				return info.metaData.get("publish_channel").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	public static boolean isExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isExistsSIMCard(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; an absent or locked SIM gives false.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * 比较两个版本号（如 1.10 与 1.9），返回较新的那个参数本身；相同时返回 b
	 */
	public static String versionCompare(String a, String b) {
		// The dot is escaped because split takes a regex. Parts are compared as numbers, so 1.10
		// beats 1.9. A missing part counts as 0, so 1.0 against 1 returns b. A non-numeric part
		// throws NumberFormatException.
		String[] as = a.split("\\.");
		String[] bs = b.split("\\.");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? Integer.parseInt(as[i].trim()) : 0;
			int y = i < bs.length ? Integer.parseInt(bs[i].trim()) : 0;
			if (x != y) {
				return x > y ? a : b;
			}
		}
		return b;
	}
}
