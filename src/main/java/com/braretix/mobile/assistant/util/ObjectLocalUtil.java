/*
 * Saves, loads and deletes a single HouseLists object through Java serialization in houselist.tmp
 * under AssistantAppConstant.EX_STORAGE_PATH(). The load and save methods catch any exception and
 * report it only as false. The stream is closed in finally either way.
 */
package com.braretix.mobile.assistant.util;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.widget.HouseLists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用于保存对象文件工具类
 * 
 */
public class ObjectLocalUtil {
	
	/**
	 * 获取保存在存储卡上的搜索列表
	 * @param list
	 * @return
	 */
	public static boolean getHouseList(HouseLists list) {
		boolean flag = false;
		FileInputStream fieldInputStream = null;
		try {
			File configFile = new File(AssistantAppConstant.EX_STORAGE_PATH(),"houselist.tmp");
			fieldInputStream = new FileInputStream(configFile);
			ObjectInputStream is = new ObjectInputStream(fieldInputStream);
			// The object read is passed into the caller's list through fillAll. Success is
			// reported only if that call also returns normally.
			HouseLists houseList = (HouseLists) is.readObject();
			list.fillAll(houseList);
			flag = true;
		} catch (Exception e) {
			//内存卡读不了就算
		} finally {
			try {
				if (fieldInputStream != null) {
					fieldInputStream.close();
				}
			} catch (Exception e) {
				//关不了就算
			}
		}
		return flag;
	}
	/**
	 * 移除掉内存卡的文件(houselist.tmp)
	 * @return
	 */
	public static boolean removeHouseList() {
		boolean flag = true;
		try {
			File configFile = new File(AssistantAppConstant.EX_STORAGE_PATH(),"houselist.tmp");
			// The result is delete's own result, which is false if the file was absent.
			flag = configFile.delete();
		} catch (Exception e) {
			//删不了就算
		}
		return flag;
	}
	/**
	 * 保存搜索列表至存储卡
	 * @param list
	 * @return
	 */
	public static boolean saveHouseList(HouseLists list) {
		boolean flag = false;
		FileOutputStream os = null;
		try {
			File configFile = new File(AssistantAppConstant.EX_STORAGE_PATH(),"houselist.tmp");
			// Creates missing parent directories so that a first save can open the file.
			configFile.getParentFile().mkdirs();
			os = new FileOutputStream(configFile);
			ObjectOutputStream os_obj = new ObjectOutputStream(os);
			os_obj.writeObject(list);
			// Closing the object stream flushes its buffered data before success is set.
			os_obj.close();
			flag = true;
		} catch (Exception e) {
			//保存不了就算
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				//关不了就算
			}
		}
		return flag;
	}

	
}
