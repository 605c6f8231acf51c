/*
 * Offers a phone call to a house listing. showDial checks for a SIM card and a phone number, then
 * builds a full-screen confirm popup. On confirm it records the house in history, places the call
 * and logs an analytics event. For agent listings it uses a layout that also shows agent details,
 * filled from a value loadAgent returns at once or later through its callback.
 */
package com.braretix.mobile.assistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.domain.AgentBean;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.info.HistoryInfo;
import com.braretix.mobile.assistant.task.AsyncInfoLoader;
import com.braretix.mobile.assistant.task.AsyncInfoLoader.AgentCallback;
import com.braretix.mobile.common.util.AppUtil;
import com.braretix.mobile.common.util.StringUtil;
import com.braretix.mobile.common.util.ToastUtil;
import com.mobclick.android.MobclickAgent;

public class DialUtil {
	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent();
		// ACTION_CALL dials without asking the user and needs the CALL_PHONE permission.
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:"+phone));
		context.startActivity(intent);
	}
	
	/** 
	 * @param context
	 * @param house
	 * @param rootView
	 */
	public static void showDial(final Context context, final HouseBean house, int rootView) {
		if (AppUtil.isExistsSIMCard(context)) {	//插入SIMCard才能打电话
			if (!StringUtil.isBlank(house.getPhone())) {
				// context must be an Activity; this cast and the later ones throw
				// ClassCastException otherwise.
				View pw_layout = ((Activity)context).getLayoutInflater().inflate(R.layout.call_person_popup_window, null);
				//查询归属地和发布信息
				//此处需要判断归属地
				if(house.getIsAgent() == 1){
					pw_layout = ((Activity)context).getLayoutInflater().inflate(R.layout.call_agent_popup_window, null);
					final TextView cityInfoView = (TextView)pw_layout.findViewById(R.id.city_info_text);
					final TextView rentInfoView = (TextView)pw_layout.findViewById(R.id.rent_info_text);
					final TextView buyInfoView = (TextView)pw_layout.findViewById(R.id.buy_info_text);
					final LinearLayout progressbarLoading = (LinearLayout)pw_layout.findViewById(R.id.publish_info_progressbar);
					final LinearLayout progressbarLayout = (LinearLayout)pw_layout.findViewById(R.id.publish_info_layout);
					// Handles two outcomes: a non-null return, shown at once below, and a later
					// agentLoaded call, which hides the progress bar and shows the info area.
					AgentBean agent = new AsyncInfoLoader(context).loadAgent(house.getPhone(), new AgentCallback() {
						@Override
						public void agentLoaded(AgentBean result, String phone) {
							progressbarLoading.setVisibility(View.GONE);
							progressbarLayout.setVisibility(View.VISIBLE);
							//开始设置数据
							if(result != null){
								cityInfoView.setText("归属地:"+result.getCity());
								rentInfoView.setText(result.getRentInfo());
								buyInfoView.setText(result.getSellInfo());
							}else{
								// On a null result only the city line is set; the rent and buy
								// lines keep the text from the layout.
								cityInfoView.setText("无相关发布信息");
							}
						}
					});
					// A returned agent fills the views at once but does not hide the loading bar;
					// only the callback switches visibility.
					if(agent != null){
						cityInfoView.setText("归属地:"+agent.getCity());
						rentInfoView.setText(agent.getRentInfo());
						buyInfoView.setText(agent.getSellInfo());
					}
					
				}
				
				TextView dialog_phone_view = (TextView)pw_layout.findViewById(R.id.dialog_phone_view);
				dialog_phone_view.setText(house.getPhone());
				final PopupWindow pw = new PopupWindow(pw_layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				pw.setFocusable(true);
				pw.setBackgroundDrawable(new BitmapDrawable());
				pw.setAnimationStyle(R.style.popup_window);  //动画效果
				View ok = pw_layout.findViewById(R.id.call_person_ok_btn);
				ok.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// The house is saved to history before the call intent starts; the
							// popup is dismissed afterwards.
							new HistoryInfo(context).saveConHouse(house);
							callPhone(context, house.getPhone());
							if (pw!=null) {
								pw.dismiss();
							}
							MobclickAgent.onEvent(context, "house_call", "Android");
						}
					});
				View cancel = pw_layout.findViewById(R.id.call_person_cancel_btn);
				cancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (pw!=null) {
								pw.dismiss();
							}
						}
					});
				// rootView is a view id looked up in the Activity to anchor the popup; 20, 20 are
				// offsets from the centre.
				pw.showAtLocation((View) ((Activity)context).findViewById(rootView), Gravity.CENTER, 20, 20);
			} else {
				ToastUtil.show(context, "无该房源电话号码");
			}
		} else {
			ToastUtil.show(context, context.getResources().getString(R.string.insert_simcard_str));
		}
	}
	
}
