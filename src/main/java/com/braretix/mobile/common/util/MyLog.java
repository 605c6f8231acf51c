/*
 * Logging stubs: the object form takes its class name as tag and calls an empty method.
 */
package com.braretix.mobile.common.util;

/**
 * 日志工具类，当前不输出任何日志
 * @ClassName MyLog
 */
public class MyLog {

	public static void i(Object obj, String msg) {
		String className = obj.getClass().getName();
		i(className, msg);
	}

	public static void i(String tag, String msg) {
	}
}
