/*
 * Shows a toast from text or a string resource id, doing nothing for a null context or a zero id
 * and showing null text as an empty toast.
 */
package com.braretix.mobile.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast显示工具类<br/>
 * 
 */
public class ToastUtil {

	private static int duration = 1000;

	public static void show(Context context, int stringRes) {
		if (context == null || stringRes == 0) {
			return;
		}

		show(context, context.getResources().getString(stringRes));
	}

	public static void show(Context context, String text) {
		if (context == null) {
			return;
		}

		if (text == null) {
			text = "";
		}

		Toast.makeText(context, text, duration).show();
	}

}
