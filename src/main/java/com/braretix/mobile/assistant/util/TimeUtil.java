package com.braretix.mobile.assistant.util;

import android.content.Context;

import com.braretix.mobile.assistant.R;

/**
 * 时间间隔的显示，如"3分钟前"
 */
public class TimeUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * time 距现在的毫秒数
	 */
	public static long MillsBeforeNow(long time) {
		return System.currentTimeMillis() - time;
	}

	/**
	 * 把毫秒数显示为"刚刚"、"n分钟前"……"n年前"
	 */
	public static String TimeBeforeNow(Context context, long mills) {
		// Each branch truncates by its own unit: 90 minutes gives 1 hour, and 10 days gives 1
		// week. A time in the future gives a negative count, which also takes this first branch.
		if (mills < MINUTE) {
			return context.getString(R.string.time_just);
		} else if (mills < HOUR) {
			return context.getString(R.string.time_minute, mills / MINUTE);
		} else if (mills < DAY) {
			return context.getString(R.string.time_hour, mills / HOUR);
		} else if (mills < 7 * DAY) {
			return context.getString(R.string.time_day, mills / DAY);
		} else if (mills < 30 * DAY) {
			return context.getString(R.string.time_week, mills / (7 * DAY));
		} else if (mills < 365 * DAY) {
			return context.getString(R.string.time_month, mills / (30 * DAY));
		}
		return context.getString(R.string.time_year, mills / (365 * DAY));
	}
}
