/*
 * Stores and reads one latitude/longitude pair as strings in the "LOCATION" SharedPreferences file
 * under the keys "Lat" and "Lon", and converts it into a map point. It runs no location service.
 * hasLocated is a separate in-memory flag that callers set and read.
 */
package com.braretix.mobile.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.maps.GeoPoint;

/**
 * <Description> 定位类
 * 
 * 这个类的作用没有执行定位服务，只是保存了当前使用房源的经纬度，如果没有则为默认经纬度
 * 结果保存在SharedPreferences里
 * 
 */
public class LocationUtil {
	
	/**
	 * Kept only in memory, so it is false again in a new process.
	 */
	private static boolean hasLocated = false;
	/**
	 * 保存当前使用房源的经纬度
	 * @param context
	 * @param latitude
	 * @param longtide
	 */
	public static void setDefaultLocation(Context context, String latitude, String longtide) {
		SharedPreferences preferences = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
		// commit writes synchronously; its success result is ignored here.
		preferences.edit().putString("Lat", latitude).putString("Lon", longtide).commit();
	}
	/**
	 * 获取当前纬度
	 * @param context
	 * @return
	 */
	public static double getLatitude(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
		// A missing key reads as "0", giving 0.0; a stored non-numeric string throws
		// NumberFormatException.
		return Double.valueOf(preferences.getString("Lat", "0"));
	}
	/**
	 * 获取当前纬度字符串
	 * @param context
	 * @return
	 */
	public static String getDefaultLat(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
		return preferences.getString("Lat", "0");
	}
	
	/**
	 * 获取当前经度
	 * @param context
	 * @return
	 */
	public static double getLongitude(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
		return Double.valueOf(preferences.getString("Lon", "0"));
	}
	/**
	 * 获取当前经度字符串
	 * @param context
	 * @return
	 */
	public static String getDefaultLon(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("LOCATION", Context.MODE_PRIVATE);
		return preferences.getString("Lon", "0");
	}
	
	/**
	 * 获得PiontLocation，用于地图跳转
	 * 使用保存的默认经纬度
	 * @return
	 */
	public static GeoPoint getPoint(Context context){
		Double lat = Double.valueOf(getDefaultLat(context));	
		Double lon = Double.valueOf(getDefaultLon(context));
		// GeoPoint takes microdegrees, so 31.5 becomes 31500000; the cast truncates toward zero.
		int latitude =  (int) (lat * 1e6);
		int longtide = (int) (lon * 1e6);
		return new GeoPoint(latitude, longtide);
	}
	
	/**
	 * 是否已经定位
	 * @return
	 */
	public static boolean isLocated() {
		return hasLocated;
		
	}
	public static void setHasLocated(boolean isLocated) {
		hasLocated = isLocated;
	}
	
	
}
