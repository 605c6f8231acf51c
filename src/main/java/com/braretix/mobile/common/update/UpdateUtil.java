/*
 * Checks a version endpoint for a newer release and, if one exists, offers to download it.
 * chechVersion runs UpdatingTask, whose doInBackground fetches and compares versions off the UI
 * thread and publishes "suss" or "fail". onProgressUpdate acts on that on the UI thread by showing
 * the update dialog or toasts. Choosing to update starts the download service with the extras
 * DownloadSoftService reads. isNeedUpdate and mVersion are written in the background and read
 * later on the UI thread.
 */
package com.braretix.mobile.common.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.braretix.mobile.common.util.AppUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;

public class UpdateUtil {

	private boolean isNeedUpdate;				
	
	private Context mContext;					
	
	private String url;						
	private Version mVersion;				
	private String mApkName;	
	private String mAppName;	
	private int mIcLauncherId;
	/**
	 * When false, the check is silent except for the update dialog; only the second constructor
	 * can turn it on.
	 */
	private boolean mShowToast = false;
	
	public UpdateUtil(Context context,String url,String appName, String apkName, int ic_launcher_id){
		this.mContext = context;
		this.url = url;
		this.mApkName = apkName;
		this.mAppName = appName;
		this.mIcLauncherId = ic_launcher_id;
	}
	
	public UpdateUtil(Context context,String url,boolean showToast, String appName,String apkName, int ic_launcher_id){
		this.mContext = context;
		this.url = url;
		this.mShowToast = showToast;
		this.mApkName = apkName;
		this.mAppName = appName;
		this.mIcLauncherId = ic_launcher_id;
	}
	
	
	private class UpdatingTask  extends AsyncTask<Object,Object,Void> {
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			if(mShowToast){
				ToastUtil.show(mContext, "检查更新中...");
			}
		}
		
		@Override
        protected void onProgressUpdate(Object... object) {
            super.onProgressUpdate(object);
            if(object.length!=0){
            	Object type = object[0];
            	if("suss".equals(type)){
            		if(isNeedUpdate){
            			popoutUpdateDialog();
            		}else{
            			if(mShowToast){
            				ToastUtil.show(mContext, "已经是最新！");
            			}
            		}
            	}else if("fail".equals(type) && mShowToast){
            		ToastUtil.show(mContext, "检查更新失败，请检查您的网络!");
            	}
            }
        }
		
		@Override
		protected Void doInBackground(Object... params) {
			// Without a network nothing is published, so no toast or dialog appears even when
			// mShowToast is true.
			if(AppUtil.isConnectNetwork(mContext)){
				try {
					checkSoftVersion(mContext);
					publishProgress("suss");
				} catch (Exception e) {
					e.printStackTrace();
					publishProgress("fail");
				}
			} 
			return null;
		}
		
	}
	
	
	/***************************************************************************
	 * 更新逻辑
	 * 
	 * 检查手机软件版本
	 **************************************************************************/
	private boolean checkSoftVersion(Context context) throws JSONException,
			Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the installed version and the platform name as parameters.
		params.put("version", AppUtil.getAppVersionNumber(context));
		params.put("device", "Android");
		VersionInfo vService = new VersionInfo(url);
		this.mVersion = vService.sendGetRequestGetLatestVersion(context, params);	
		isNeedUpdate(context);
		return isNeedUpdate;
	}

	/***************************************************************************
	 * 检查新版本
	 * 
	 * 设置是否需要进行更新 true更新， false不更新
	 **************************************************************************/
	private void isNeedUpdate(Context context) {
		String localVersion = AppUtil.getAppVersionNumber(context);
		if (mVersion == null) {
			return ;
		} else {
			// isNeedUpdate becomes true only when versionCompare hands back the latestVersion
			// object itself, and false only when the server's version is blank; otherwise it keeps
			// whatever value it already had, including one from an earlier check.
			String latestVersion = mVersion.getLatestVersion();
			if (StringUtil.isBlank(latestVersion)) {
				isNeedUpdate = false;
			} else {
				String newVersion = AppUtil.versionCompare(latestVersion,
						localVersion);
				if (newVersion == latestVersion) {
					isNeedUpdate = true;
				}
			}
		}
	}

	// -------------------------- 弹出更新框
	private void popoutUpdateDialog() {
		// Any exception while building or showing the dialog is caught and ignored, so the check
		// then ends with nothing shown.
		try {
		AlertDialog.Builder updateDialog = new AlertDialog.Builder(mContext);
		updateDialog.setTitle("发现新版本");
		updateDialog.setMessage("官方已发布版本：v" + mVersion.getLatestVersion() + "\n" + "当前您的版本是：v" + AppUtil.getAppVersionNumber(mContext));
		updateDialog.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("downloadtest");
						// Service intents must name their package since Android 5.0.
						intent.setPackage(mContext.getPackageName());
						// The download URL comes from the response's web_url field, which
						// VersionInfo stores as webUrl.
						intent.putExtra("web_url", mVersion.getWebUrl());
						intent.putExtra("apk_name", mApkName);
						intent.putExtra("app_name", mAppName);
						intent.putExtra("ic_launcher_id", mIcLauncherId);
						mContext.startService(intent);
					}
				});
			updateDialog.setNegativeButton("下次再说", null);
			updateDialog.create().show();
		}catch(Exception e){

		}

	}

	/**
	 * Each call creates a new task, since an AsyncTask instance can run only once.
	 */
	public void chechVersion() {
		UpdatingTask updatingTask = new UpdatingTask();
		updatingTask.execute();
	}
}
