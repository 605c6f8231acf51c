/*
 * Keeps a process-wide map from house id to read state. The map is loaded from HistoryInfo on the
 * first getInstance call and changed in memory by setRead and setFav. getState reports favourite,
 * read or unread from that map.
 */
package com.braretix.mobile.assistant.util;

import android.content.Context;

import com.braretix.mobile.assistant.info.HistoryInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 浏览列表获取管理类，单例
 * 从HistoryInfo中获取已阅读历史信息：分为三种状态-未阅读/已阅读/收藏
 * 
 */
public class ReadUtil {
	private static ReadUtil mReadUtil;
	public static final int FLAG_FAVORITE = 1; 
	public static final int FLAG_READ = 0;
	public static final int FLAG_UNREAD = 2;
	/**
	 * 保存已阅读的标识码，接口分为，是否已读，设置已读，获取标识码
	 */
	private static Map<Integer,Integer> mReadMap = null;
	/**
	 * The map made here is replaced right after by the one loaded in getInstance.
	 */
	private ReadUtil() {
		mReadMap = new HashMap<Integer, Integer>();
	}
	/**
	 * 单例设计模式
	 * @param context
	 * @return
	 */
	public static ReadUtil getInstance(Context context) {
		// Only the first call's context is used to load history; later contexts are ignored.
		if (mReadUtil == null) {
			mReadUtil = new ReadUtil();
			mReadMap = new HistoryInfo(context).getReadId();
		}
		return mReadUtil;
	}
	/**
	 * 返回标识码，分为已阅读，收藏，未阅读
	 * 如果已经在缓存中，就返回已读或者是收藏，否则返回未阅读
	 * @param houseId
	 * @return
	 */
	public int getState(int houseId) {
		if (isRead(houseId)) {
			// Any stored value other than FLAG_FAVORITE counts as read.
			if (FLAG_FAVORITE == mReadMap.get(houseId)) {
				return FLAG_FAVORITE;
			}
			return FLAG_READ;
		} 
		return FLAG_UNREAD;
	}
	/**
	 * <Description>: 说明---缓存中是否预览过
	 * @param houseId
	 * @return
	 */
	public boolean isRead(int houseId){
		return mReadMap.containsKey(houseId);
	}
	/**
	 * 标记为已读
	 * @param houseId
	 */
	public void setRead(int houseId){
		// Overwrites a favourite flag, so calling setRead after setFav turns the house back into
		// read.
		mReadMap.put(houseId, FLAG_READ);
	}
	/**
	 * 标记为收藏
	 * @param houseId
	 */
	public void setFav(int houseId){
		mReadMap.put(houseId, FLAG_FAVORITE);
	}
}
