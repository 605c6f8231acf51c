/*
 * Logs the native heap's allocated, free and total sizes, as reported by android.os.Debug, at info
 * level under the NATIVE_MEMORY tag.
 */
package com.braretix.mobile.assistant.util;

import android.os.Debug;
import android.util.Log;

public class LogUtil {

	private static final String NATIVE_MEMORY_TAG = "NATIVE_MEMORY";

	/**
	 * 输出当前本地堆内存
	 */
	public static void printCurrentNativeMemroy() {

		Log.i(NATIVE_MEMORY_TAG,
				"Native allocated size:" + Debug.getNativeHeapAllocatedSize()
						+ "kiB" + " Native heap free size:"
						+ Debug.getNativeHeapFreeSize() + " Native heap size:"
						+ Debug.getNativeHeapSize());
	}

}
