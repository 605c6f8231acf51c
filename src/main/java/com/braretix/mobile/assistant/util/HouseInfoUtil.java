/*
 * Turns raw listing fields into display strings through string resources: area, orientation,
 * fitment level, room layout, price and publish time. Each method stands alone and takes a Context
 * to read resources. Unrecognised direction codes fall back to a no-info string, and unknown
 * fitment codes or short layout strings are returned as given.
 */
package com.braretix.mobile.assistant.util;

import android.content.Context;
import android.util.Log;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.common.util.StringUtil;

public class HouseInfoUtil {
	private static final String TAG = "HouseInfoUtil";
	/**
	 * @Function:解析面积
	 * @param area
	 * @return
	 */
	public static String parseArea(Context context, String area){
		// A null or blank area and "0" both show the no-info string.
		if(StringUtil.isBlank(area) || area.equals("0")){
			return context.getString(R.string.non_info_str);
		}else{
			return String.format(context.getString(R.string.house_area), area);
		}
	}
	
	/**
	 * @Function:解析朝向
	 * @param direction
	 * @return
	 */
	public static String parseDirection(Context context, String direction){
		// Index 0 is the no-info text, and direction codes 1 to 10 select the named entries in
		// this order.
		String[] dire_strings = {context.getString(R.string.non_info_str),
				context.getString(R.string.east),
				context.getString(R.string.south),
				context.getString(R.string.west),
				context.getString(R.string.north),
				context.getString(R.string.east_south),
				context.getString(R.string.east_north),
				context.getString(R.string.west_south),
				context.getString(R.string.west_north),
				context.getString(R.string.south_north),
				context.getString(R.string.east_west),
		};
		String result = dire_strings[0];
		try {
			// A non-numeric, null or out-of-range code (below 0 or above 10) throws here and is
			// caught, giving the no-info entry.
			result = dire_strings[Integer.valueOf(direction)];
		} catch (Exception e) {
			result = dire_strings[0];
		} 
		return result;
	}
	
	

	/**
	 * @Function:解析装修程度
	 * @param fitment
	 * @return
	 */
	public static String parseFitment(Context context, int fitment){
		// Codes outside 1..5 return the number itself as text; for example 0 gives "0".
		String temp = ""+fitment;
		switch (fitment)
		{
		case 1 : temp = context.getString(R.string.semifinished_product);
			break;
		case 2 : temp = context.getString(R.string.simple_product);
			break;
		case 3 : temp = context.getString(R.string.great_product);
			break;
		case 4 : temp = context.getString(R.string.common_product);
			break;
		case 5 : temp = context.getString(R.string.intricate_product);
			break;
		}
		return temp;
	}
	
	/**
	 * @Function:解析房源类型
	 * @param houseType
	 * @return
	 */
	public static String parseHouseType(Context context, String houseType){
		Log.d(TAG,houseType);
		String result = "";
		// Uses the first character as the room count and the third as the hall count, skipping the
		// second; for example "3-2" fills the room string with 3 and the hall string with 2.
		// Shorter input is returned unchanged, and null throws NullPointerException.
		if (houseType.length() >= 3) {	//一房庁
			result = String.format(context.getString(R.string.house_type_shi), houseType.subSequence(0, 1));
			result += String.format(context.getString(R.string.house_type_ting), houseType.subSequence(2, 3));
		}else{
			result = houseType;
		}
		return result;
	}

	/**
	 * @Function:解析租金和售价
	 * @param price
	 * @return
	 */
	public static String parsePrice(Context context, String price){
		String result="";
		if (StringUtil.isBlank(price) || "0".equals(price)) {
			result = "";
		} else {
			if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {	//购房
				// Prices of five or more digits are shown in units of 10,000 with one decimal:
				// "1250000" becomes "125.0" and "35600" becomes "3.5". Later digits are dropped,
				// not rounded.
				if (price.length()>=5) {
					result = String.format(context.getString(R.string.buy_price, price.substring(0, price.length()-4)+"."+price.substring(price.length()-4, price.length()-3)));
				} else {
					result = String.format(context.getString(R.string.buy_price, price));
				}
				
			} else {
				// In rent mode a long price is shortened in the same way and shown with buy_price;
				// only prices under five digits use rent_price.
				if (price.length()>=5) {
					price = price.substring(0, price.length()-4)+"."+price.substring(price.length()-4, price.length()-3);
					result = String.format(context.getString(R.string.buy_price, price));
				}else {
					result = String.format(context.getString(R.string.rent_price, price));
				}
			}
		}
		return result;
	}
	
	/**
	 * @Function:解析发布时间
	 * @param updateTime
	 * @return
	 */
	public static String parsePublish(Context context, String updateTime){
		return String.format(context.getString(R.string.publish_time), updateTime);
	}
}
