/*
 * Downloads a file from a URL given in the start intent into external storage, tracks progress in
 * a custom notification, then opens the system package installer on it. onStartCommand reads the
 * extras, opens the output stream and builds the notification before starting a thread that runs
 * DownloadRunnable. The thread streams the HTTP body into the file, calls notifyProgress at most
 * about once a second, and sends one message to updateHandler. That handler runs the installer on
 * success or turns the notification into a failure notice.
 */
package com.braretix.mobile.common.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.braretix.mobile.common.R;
import com.braretix.mobile.common.constant.AppConstant;
import com.braretix.mobile.common.net.Http;
import com.braretix.mobile.common.net.HttpResult;
import com.braretix.mobile.common.util.AppUtil;
import com.braretix.mobile.common.util.MyLog;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class DownloadSoftService  extends Service{
	
	private static final String TAG = DownloadSoftService.class.getSimpleName();
	
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private String downloadUrl; // 下载链接地址
	private String appName;
	private String apkName;
	private int icLauncherId;
	
	
	/**
	 * Content length reported by the server, set by the download thread before the first read;
	 * zero or negative means unknown and switches notifyProgress to a size-only display.
	 */
	private long filelength;
	private NotificationManager updateNotificationManager = null; // 通知栏
	private Notification updateNotification = null; // 通知栏
	private Intent updateIntent = null;
	private PendingIntent pendingIntent = null;
	private File saveFile;
	private FileOutputStream saveFileStream;

	private StringBuilder progressInfo = new StringBuilder();
	private int lastPosI = 0;

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// 获取传值
		Bundle bundle = intent == null ? null : intent.getExtras(); // 系统重启服务时 intent 为 null
		if(bundle !=null){
			this.downloadUrl = bundle.getString("web_url");
			this.appName = bundle.getString("app_name");
			this.apkName = bundle.getString("apk_name");
			this.icLauncherId = bundle.getInt("ic_launcher_id");
			
			if(AppConstant.DEBUG) {
				MyLog.i(this, downloadUrl);
			}
			
			// Nothing is set up when the URL is blank, and the service is not stopped in that
			// case.
			if(!StringUtil.isBlank(downloadUrl)){
				
				this.pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadSoftService.class), 0);
				this.updateIntent = new Intent(this, DownloadSoftService.class);
				if(AppUtil.isExistSDCard()){
					// The output stream is opened here, before the thread starts, so the thread
					// and its finally block rely on saveFileStream being non-null.
					this.saveFile = new File(AppConstant.EX_STORAGE_PATH(), apkName);
					try {
						saveFileStream = new FileOutputStream(saveFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ToastUtil.show(this, "无法在SD卡上保存文件,无法执行更新");
						stopService(updateIntent);
						return super.onStartCommand(intent, flags, startId);
					}
					updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					updateNotification = new Notification(icLauncherId, appName+"下载", System.currentTimeMillis());
					updateNotification.contentIntent = pendingIntent;
					updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
					new Thread(new DownloadRunnable()).start(); 
				} else {
					ToastUtil.show(this, "检测到手机没有安装SD卡,无法执行更新");
					stopService(updateIntent);
				}
				
			}
			
			
		}

		return super.onStartCommand(intent, flags, startId);
		
	}
	
	private int notifyId=101;
	/**
	 * Example with a known length of 2,000,000 bytes and 500,000 downloaded: percent becomes 25.0
	 * and posI 25. If that exceeds lastPosI, the text reads "500k/2000k (25%)" with a determinate
	 * bar, using integer division by 1000. With an unknown length, percent stays 0, both early
	 * returns are skipped, the bar is indeterminate and only "500k" is shown.
	 */
	private void notifyProgress(int downloadLength) {
		DecimalFormat df = new DecimalFormat("0");	
		boolean unknown = this.filelength <= 0; // 服务器未给出文件长度时只显示已下载大小
		float percent = unknown ? 0 : (float)downloadLength / this.filelength;
		percent *= 100;
		int posI = (int)percent;
		// With a known length, nothing is shown until at least one full percent has arrived, and
		// after that only when the percentage rises.
		if (posI == 0 && !unknown)
			return;
		
		if (posI <= lastPosI && !unknown)
			return;

		lastPosI = posI;
		String posStr = df.format(percent);
		
		progressInfo.append(downloadLength / 1000).append("k");
		if (!unknown) {
			progressInfo.append("/").append(this.filelength / 1000).append("k");
			progressInfo.append(" (").append(posStr).append("%)");
		}
		
		updateNotification.contentView.setViewVisibility(R.id.notify_progress, View.VISIBLE);
		updateNotification.contentView.setProgressBar(R.id.notify_progress, 100, posI, unknown);
		updateNotification.contentView.setTextViewText(R.id.notify_title, "正在下载 " + appName);
		updateNotification.contentView.setTextViewText(R.id.notify_progress_info, progressInfo.toString());
		
		updateNotificationManager.notify(notifyId, updateNotification);
		
		progressInfo.setLength(0);		
	}
	
	
	class DownloadRunnable implements Runnable {
		private int length = 0;
		/**
		 * The message is obtained once per runnable; its what field is set to the outcome before
		 * it is sent once.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			InputStream is = null;
			try {			
				HttpResult result = Http.Get(DownloadSoftService.this, downloadUrl, false, null);
				if (!result.isOK()) {
					throw new IOException("下载地址无效: " + downloadUrl);
				}
				filelength = result.getContentLength();
				is = result.getInputStream();
				
				byte[] tmp = new byte[1024 * 10];
				int len = 0;	
				long lastTime = System.currentTimeMillis();
				
				// Each chunk is written straight to the file, and length accumulates the bytes so
				// far for progress reporting.
				while ((len = is.read(tmp)) != -1) {
					saveFileStream.write(tmp, 0, len);	
					length += len;
	
					long curTime = System.currentTimeMillis();
					// Integer division means a report happens only once a whole second has passed
					// since the last one: 999 ms gives dt 0, while 1,000 ms gives 1.
					long dt = (curTime - lastTime) / 1000;				

					if (dt >= 1) {
						notifyProgress(length);
						lastTime = curTime;
					}
				}
				
				saveFileStream.close();
				is.close();
				
				updateHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				// A non-OK response, a read error or a write error all end here as DOWNLOAD_FAIL;
				// the partly written file is left on disk.
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message); // 发送消息
			} finally {
				// 失败时也关闭文件和网络流
				try {
					saveFileStream.close();
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Created on the thread that constructs the service, so handleMessage runs there and can
	 * update the notification and start activities.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case DOWNLOAD_COMPLETE:
					// 下载完成，打开安装界面
					updateNotificationManager.cancel(notifyId);
					// The installer gets a file URI for saveFile with the package-archive MIME
					// type; FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an Activity
					// context.
					Uri uri = Uri.fromFile(saveFile);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installIntent);
					DownloadSoftService.this.stopService(updateIntent);
					break;
					
				case DOWNLOAD_FAIL:
					// 下载失败
					updateNotification.contentIntent = pendingIntent;
					updateNotification.contentView.setViewVisibility(R.id.notify_progress, View.GONE);
					updateNotification.contentView.setTextViewText(R.id.notify_title, appName);	
					updateNotification.contentView.setTextViewText(R.id.notify_progress_info, "下载失败，请检查您的网络!");	
					// On failure the service is not stopped; the notification stays and dismisses
					// itself when tapped.
					updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
					updateNotificationManager.notify(notifyId, updateNotification);	
					break;
					
				default:
					DownloadSoftService.this.stopService(updateIntent);
					break;
			}
		}
	};

}
