/*
 * Holds app-wide constants: the APK file name, app key and name, purchase and rent codes, two loan
 * rates, the result-page codes each calculator sends under one shared key, and a helper that
 * builds the app's folder path on external storage. Every member is static, and CURRENT_HOUSE_TYPE
 * is the only mutable one, so a screen that changes it changes it for every other reader too.
 */
package com.braretix.mobile.assistant.common;

import android.os.Environment;

import java.io.File;

/**
 * @描述：常量放在此处
 */
public class AssistantAppConstant {

	public static final String APK_NAME = "koudaifangchan.apk";
	
	public static final boolean DEBUG = true;
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_NAME = "口袋房产";

	public static final int HOUSE_BUY = 0; // 购房
	public static final int HOUSE_RENT = 1; // 租房
	/**
	 * 贷款利率
	 */
	public static final float FUND_LOAN_BCV_375 = 0.0375f;
	/**
	 * Rates are stored as fractions, so 0.0430f means 4.30%; multiply by 100 only when showing
	 * them.
	 */
	public static final float FUND_LOAN_BCV_430 = 0.0430f;
	/**
	 * 首页查询是买房还是租房
	 */
	public static int CURRENT_HOUSE_TYPE = HOUSE_RENT;

	/*
	 * 各个计算器跳转到result界面的页码， 这里将这些页码统一进行管理
	 */
	public static final int HOUSE_AFFORD_RESULT_PAGE = 1;

	public static final int MATCH_INTEREST_PY_RESULT_PAGE = 2;

	public static final int EQUAL_PRINCIPAL_PY_RESULT_PAGE = 3;

	public static final int TAX_CALCULATOR_RESULT_PAGE = 4;

	public static final int FUNDLOAD_CALCULATOR_RESULT_PAGE = 5;

	public static final int EARLY_PAYMENT_RESULT_PAGE = 6;

	// 墙砖计算器计算结果结果页面
	public static final int WALL_CALCULATOR_RESULT_PAGE = 7;
	// 地砖计算器计算结果结果页面
	public static final int TILE_CALCULATOR_RESULT_PAGE = 8;
	// 地板计算器计算结果结果页面
	public static final int FLOOR_CALCULATOR_RESULT_PAGE = 9;
	// 墙纸计算器计算结果结果页面
	public static final int WALLPAPER_CALCULATOR_RESULT_PAGE = 10;
	// 涂料计算器计算结果结果页面
	public static final int PAINT_CALCULATOR_RESULT_PAGE = 11;
	// 窗帘计算器计算结果页面
	public static final int CURTAIN_CALCULATOR_RESULT_PAGE = 12;

	/*
	 * result页面使用的key
	 */

	public static final String CALCULATE_RESULT_PAGE = "calculate_result_page";

	// SdCard路径
	public static final String EX_STORAGE_PATH() {
		// Builds the path anew on each call, so a storage root of /sdcard yields
		// /sdcard/Android/data/com.braretix.mobile.assistant; no directory is created here.
		return Environment.getExternalStorageDirectory().toString()
				+ File.separator + "Android" + File.separator + "data"
				+ File.separator + "com.braretix.mobile.assistant";
	}
}
