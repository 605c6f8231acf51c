package com.braretix.mobile.common.constant;

import android.os.Environment;

/**
 * 公共部分的常量
 */
public class AppConstant {

	public static final boolean DEBUG = true;

	// SdCard路径
	public static final String EX_STORAGE_PATH() {
		// Read on every call, so the current mount is used.
		return Environment.getExternalStorageDirectory().toString();
	}
}
