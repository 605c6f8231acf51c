package com.braretix.mobile.assistant.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.braretix.mobile.assistant.R;

public class DialogUtil {
	/**
	 * @Function:显示进度条
	 * @param context 上下文
	 * @param progressDialog 进度框
	 * @param titleId 标题的字符串ID，不大于0时不设标题
	 * @param msgId 进度显示的字符串ID
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context, ProgressDialog progressDialog, int titleId, int msgId){
		String title = null;
		if (titleId > 0) {
			title = context.getString(titleId);
		}
		return showProgressDialog(context, progressDialog, title, context.getString(msgId));
	}
	/**
	 * @Function:显示进度条
	 * @param context 上下文
	 * @param progressDialog 进度框
	 * @param title 标题
	 * @param msg 进度显示的字符串
	 * @return
	 */
	public static ProgressDialog showProgressDialog(Context context, ProgressDialog progressDialog, String title, String msg){
		// A dialog passed in is shown as it is, so title and msg are ignored for it. Keep the
		// returned instance and pass it back in.
		if(progressDialog == null){
			progressDialog = new ProgressDialog(context);
			if (title != null) {
				progressDialog.setTitle(title);
			}
			// A null msg falls back to loading_str.
			progressDialog.setMessage(msg==null ? context.getString(R.string.loading_str) : msg);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
		return progressDialog;
	}
	/**
	 * @Function:关闭进度框
	 * @param progressDialog
	 */
	public static void dismissProgressDialog(ProgressDialog progressDialog) {
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
				
		}
	}
}
