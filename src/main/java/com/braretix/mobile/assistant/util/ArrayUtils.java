/*
 * Maps a city key to its position in the R.array.city_key string array, then uses that position to
 * pick a pair of parallel resource arrays holding district keys and district values.
 * getDistrictIndexByCityKey does the lookup. The ByCityKey methods pass its result into the
 * ByCityIndex methods, which read countryKeyArray or countryValueArray at that position.
 * getKeyByValue and getValueByKey translate one entry between two parallel arrays by matching
 * position.
 */
package com.braretix.mobile.assistant.util;

import android.content.Context;

import com.braretix.mobile.assistant.R;

/**
 * @Description:获取资源R文件中的索引Array数组
 *
 */
public class ArrayUtils {
	
	/**
	 * Context used to read string resources for every lookup except getKeyByValue, which takes its
	 * own; it is held for the life of the instance.
	 */
	private Context mContext;
	
	//country-key-array
	private int[] countryKeyArray =  {R.array.district_bj_key,R.array.district_tj_key,
			R.array.district_sh_key,R.array.district_nj_key,R.array.district_cq_key,
			R.array.district_gz_key,R.array.district_sz_key,R.array.district_sy_key,
			R.array.district_dl_key,R.array.district_wh_key,R.array.district_hz_key,
			R.array.district_qd_key,R.array.district_hk_key,R.array.district_sanya_key,
			R.array.district_cd_key,R.array.district_ts_key,R.array.district_sjz_key,
			R.array.district_jn_key,R.array.district_zz_key,R.array.district_wx_key,
			R.array.district_xm_key,R.array.district_cc_key,R.array.district_nb_key,
			R.array.district_dt_key,R.array.district_cs_key,R.array.district_suzhou_key,
			R.array.district_km_key,R.array.district_ty_key,R.array.district_yt_key,
			R.array.district_fz_key,R.array.district_hf_key,R.array.district_nc_key,
			R.array.district_heb_key,R.array.district_xa_key,R.array.district_hn_key};
	//country-value-array
	private int[] countryValueArray =  {R.array.district_bj_value,R.array.district_tj_value,
			R.array.district_sh_value,R.array.district_nj_value,R.array.district_cq_value,
			R.array.district_gz_value,R.array.district_sz_value,R.array.district_sy_value,
			R.array.district_dl_value,R.array.district_wh_value,R.array.district_hz_value,
			R.array.district_qd_value,R.array.district_hk_value,R.array.district_sanya_value,
			R.array.district_cd_value,R.array.district_ts_value,R.array.district_sjz_value,
			R.array.district_jn_value,R.array.district_zz_value,R.array.district_wx_value,
			R.array.district_xm_value,R.array.district_cc_value,R.array.district_nb_value,
			R.array.district_dt_value,R.array.district_cs_value,R.array.district_suzhou_value,
			R.array.district_km_value,R.array.district_ty_value,R.array.district_yt_value,
			R.array.district_fz_value,R.array.district_hf_value,R.array.district_nc_value,
			R.array.district_heb_value,R.array.district_xa_value,R.array.district_hn_value};
	
	
	public ArrayUtils(Context context){
		this.mContext = context;
	}
	
	/**
	 * @FunctionName:getDistrictIndexByCityKey
	 * @Function:按cityKey返归属城市的索引
	 * @param cityKey
	 * @return
	 */
	public int getDistrictIndexByCityKey(String cityKey){
		// Stays -1 when no entry matches; a null cityKey also gives -1, since equals(null) is
		// false.
		int result = -1;
		String[] cityKeyArray = mContext.getResources().getStringArray(R.array.city_key);
		for(int i=0;i<cityKeyArray.length;i++){
			// The first match wins, so a duplicate later in the array is never returned.
			if(cityKeyArray[i].equals(cityKey)){
				result = i;
				break;
			}
		}
		return result;
	}
	
	/**
	 * @FunctionName:getDistrictKeyArrayByCityIndex
	 * @Function:按城市的索引获取区域的key的字符串数组
	 * @param id
	 * @return
	 */
	public String[] getDistrictKeyArrayByCityIndex(int id){
		// id must be within 0..34. The -1 returned by a failed key lookup throws
		// ArrayIndexOutOfBoundsException here.
		return mContext.getResources().getStringArray(countryKeyArray[id]);
	} 
	
	/**
	 * @FunctionName:getDistrictKeyArrayByCityKey
	 * @Function:按城市的key获取区域的key的字符串数组
	 * @param cityKey
	 * @return
	 */
	public String[] getDistrictKeyArrayByCityKey(String cityKey){
		// Chains the two lookups, so an unknown cityKey reaches the index method as -1 and the
		// call throws.
		return getDistrictKeyArrayByCityIndex(getDistrictIndexByCityKey(cityKey));
	}
	
	/**
	 * @FunctionName:getDistrictValueArrayByCityIndex
	 * @Function:按城市的索引获取区域的value的字符串数组
	 * @param id
	 * @return
	 */
	public String[] getDistrictValueArrayByCityIndex(int id){
		return mContext.getResources().getStringArray(countryValueArray[id]);
	} 
	
	/**
	 * @FunctionName:getDistrictValueArrayByCityKey
	 * @Function:按城市的key获取区域的value的字符串数组
	 * @param cityKey
	 * @return
	 */
	public String[] getDistrictValueArrayByCityKey(String cityKey){
		// Same chaining as getDistrictKeyArrayByCityKey, but reads the value array.
		return getDistrictValueArrayByCityIndex(getDistrictIndexByCityKey(cityKey));
	}
	
	
	/**
	 * Finds the first position of value in array mValue and returns the entry at the same position
	 * of array mKey, so the two resources must be parallel. Example: a match at position 2 returns
	 * entry 2 of mKey. Resources are read through the cxt argument, not the stored context.
	 */
	public String getKeyByValue(Context cxt,String value,int mValue,int mKey){
		String result = "";
		String[] valueArray = cxt.getResources().getStringArray(mValue);
		int i = 0;
		// With no match, i ends equal to valueArray.length, and the read below throws
		// ArrayIndexOutOfBoundsException unless mKey is longer than that.
		while(i < valueArray.length){
			if(valueArray[i].equals(value)){
				break;
			}else{
				i++;
			}
		}
		result = cxt.getResources().getStringArray(mKey)[i];
		return result;
	}
	
	/**
	 * Mirror of getKeyByValue: finds key in array mKey and returns the entry at the same position
	 * of array mValue, reading through the stored context.
	 */
	public String getValueByKey(String key,int mValue,int mKey){
		String result = "";
		String[] keyArray = mContext.getResources().getStringArray(mKey);
		int i = 0;
		while(i < keyArray.length){
			if(keyArray[i].equals(key)){
				break;
			}else{
				i++;
			}
		}
		result = mContext.getResources().getStringArray(mValue)[i];
		return result;
	}
}
