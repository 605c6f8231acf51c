/*
 * Inflates a buy or rent container layout off the UI thread and shows it in an Activity with an
 * animation, running a callback when that animation ends. loadView and setActivity may finish in
 * either order. Each stores its part in shared static fields and calls setView, which does nothing
 * until both the view and the activity are set. release clears all three fields.
 */
package com.braretix.mobile.assistant.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;

public class ContainerUtil {
	/**
	 * 视图，异步加载加快界面出现的速度
	 */
	private static View mView;
	/**
	 * 用于显示视图的Activity
	 */
	private static Activity mActivity;
	/**
	 * 回调操作
	 */
	private static Runnable mRun;
	
	/**
	 * 异步加载视图
	 * @param context
	 */
	public static void loadView(final Context context) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// The buy or rent layout is chosen by reading
				// AssistantAppConstant.CURRENT_HOUSE_TYPE at inflation time.
				LayoutInflater inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY) {
					mView = inflater.inflate(R.layout.container_buy, null);
				} else {
					mView = inflater.inflate(R.layout.container_rent, null);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread, so setView changes the Activity from
				// there.
				setView();
			}
		}.execute();
	}
	public static void release(){
		mView = null;
		mActivity = null;
		mRun = null;
	}
	public static void setActivity(Activity activity,final Runnable run) {
		mActivity = activity;
		mRun = run;
		setView();
	}
	/**
	 * Synchronized because it is reached both from setActivity and from the task's completion.
	 */
	private static synchronized void setView() {
		if (mActivity == null || mView == null) {
			return;
		} 
		// The view is detached from any earlier parent first, because setContentView needs a
		// parentless view; this lets the same inflated view be shown again.
		ViewParent vParent = mView.getParent();
		if (vParent != null && vParent instanceof ViewGroup) {
			ViewGroup vParentGroup = (ViewGroup) vParent;
			vParentGroup.removeView(mView);
		}
		mActivity.setContentView(mView);
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.container_show);
		//实现动画监听器
		anim.setAnimationListener(new Animation.AnimationListener() {  
		    public void onAnimationStart(Animation animation) {}
	        public void onAnimationRepeat(Animation animation) {}
	        public void onAnimationEnd(Animation animation) {
	        	// Runs the callback stored by the latest setActivity call.
	        	mRun.run();
	        }  
		});
		mView.startAnimation(anim);
		
	}
}
