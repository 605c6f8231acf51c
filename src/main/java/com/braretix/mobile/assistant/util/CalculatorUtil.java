/*
 * Static helpers for a loan calculator: cleaning input, looking up a rate in resource arrays, and
 * formatting numbers. getInterestVal builds a key string from count, type and time. It finds that
 * key in R.array.interest_key and multiplies the '*'-separated factors stored at the same position
 * of R.array.interest_value. The saveNDecimalPlaces overloads build a DecimalFormat pattern with a
 * fixed number of decimals.
 */
package com.braretix.mobile.assistant.util;

import android.content.Context;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.common.util.StringUtil;

import java.text.DecimalFormat;

public class CalculatorUtil {
	
	/**
	 * Both arrays are reloaded on each getInterestVal call; being static, they are shared scratch
	 * storage for all callers.
	 */
	private static String[] interestKeyArray;
	private static String[] interestValArray;
	
	/**
	 * @FunctionName:filterStartDot
	 * @Function:删除输入字符串前端多余的‘.’
	 * @param keyString
	 * @return
	 */
	public static String filterStartDot(String keyString){
		// Empty input stays empty, and other input that StringUtil.isBlank accepts returns null.
		// Only one leading dot is removed, so "..5" becomes ".5" and "." becomes "".
		if("".equals(keyString)){
			keyString = "";
		}else if(!StringUtil.isBlank(keyString)){
			if(keyString.startsWith(".")){
				if(keyString.length() == 1){
					keyString = "";
				}else{
					keyString = keyString.substring(1);	
				}
			}
		}else{
			keyString = null;
		}
		return keyString;
	}
	
	/**
	 * @FunctionName:getInterestVal
	 * @Function:获取贷款转数及年限的对应的利率 
	 * @param count
	 * @param type
	 * @param time
	 * @return
	 */
	public static Double getInterestVal(Context context,int count,int type,int time){
		interestKeyArray = context.getResources().getStringArray(R.array.interest_key);
		interestValArray = context.getResources().getStringArray(R.array.interest_value);
		String temp = "";
		// Only a count of 52 or more with type 1 splits the term into four bands (1, up to 3, up
		// to 5, over 5); every other case uses two bands. Example: count 52, type 1, time 4 builds
		// lilv_array_52_1_5.
		if(count >= 52 && type == 1){
			if(time == 1){
				temp = "lilv_array_"+count+"_"+type+"_1";
			}
			if(time <= 3 && time > 1){
				temp = "lilv_array_"+count+"_"+type+"_3";
			}
			if(time <= 5 && time > 3){
				temp = "lilv_array_"+count+"_"+type+"_5";
			}
			if(time > 5){
				temp = "lilv_array_"+count+"_"+type+"_10";
			}
		}else{
			if(time <= 5){
				temp = "lilv_array_"+count+"_"+type+"_5";	
			}else{
				temp = "lilv_array_"+count+"_"+type+"_10";
			}
		}
		int mIndex = 0;
		for(int i=0;i<interestKeyArray.length;i++){
			if(interestKeyArray[i].equals(temp)){	//转数、贷款类型及贷款年限
				mIndex = i;
				break;	//找不到时使用第0项
			}
		}
		String[] valueStrArray = interestValArray[mIndex].split("\\*");	//各因子以'*'分隔，相乘得到利率
		// Example: a stored value "4.9*1.1" multiplies to about 5.39. An empty or non-numeric
		// factor throws NumberFormatException.
		double result = 1.0d;
		for(int i=0;i<valueStrArray.length;i++){	
			result *= Double.parseDouble(valueStrArray[i]);
		}
		// A product of exactly 1.0, such as a single stored factor "1", is returned as 0.0.
		if(result == 1.0d){	//没有利率
			return 0.0;
		}else{
			return result;
		}
	}
	
	/**
	 * @FunctionName:replaceTimeDotZero
	 * @Function:替换正则匹配
	 * @param content
	 * @return
	 */
	public static String replaceTimeDotZero(String content){
		// Removes a dot and its run of zeros only when no digit follows, so "6.000 years" becomes
		// "6 years" while "6.05" stays unchanged.
		return content.replaceAll("\\.0+(?!\\d)", "");	//去掉6.00000
	}
	
	/**
	 * @FunctionName:saveNDecimalPlaces
	 * @Function:保留几位小数后double值 
	 * @param value
	 * @param n
	 * @return
	 */
	public static String saveNDecimalPlaces(Double value,int n){
		// The pattern is "0" when n is 0 or less, otherwise "0." followed by n zeros. Example: n 2
		// gives "0.00", so 3.14159 formats as "3.14" under DecimalFormat's default HALF_EVEN
		// rounding.
		StringBuilder result = new StringBuilder("0");
		if(n > 0){
			result.delete(0, result.length());
			result.append("0.");
			for(int i=0;i<n;i++){
				result.append("0");
			}
		}
		DecimalFormat df = new DecimalFormat(result.toString());	//保留n位小数
		return df.format(value);
	}
	
	/**
	 * @FunctionName:saveNDecimalPlaces
	 * @Function:保留几位小数后float值
	 * @param value
	 * @param n
	 * @return
	 */
	public static String saveNDecimalPlaces(Float value,int n){
		// Builds the same pattern as the Double overload, applied to a Float.
		StringBuilder result = new StringBuilder("0");
		if(n > 0){
			result.delete(0, result.length());
			result.append("0.");
			for(int i=0;i<n;i++){
				result.append("0");
			}
		}
		DecimalFormat df = new DecimalFormat(result.toString());	//保留n位小数
		return df.format(value);
	}
	
}
