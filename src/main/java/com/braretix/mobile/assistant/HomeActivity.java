/*
 * Home screen that shows either a buy panel or a rent panel and flips between them on an upward
 * swipe or a tap. onCreate loads the last chosen house type from this activity's preferences into
 * the shared AssistantAppConstant.CURRENT_HOUSE_TYPE, then builds the screen in code inside the
 * home2 layout. It then starts background work: error reporting, a version check, a device stats
 * post and a check for a newer companion app. dispatchTouchEvent sees every gesture before the
 * child views do and calls switchType on a long enough upward move. btnClick sends the panel
 * buttons to other activities, and onBackPressed saves the house type for the next launch.
 */
package com.braretix.mobile.assistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.braretix.mobile.assistant.calculator.CalculatorActivity;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.util.ContainerUtil;
import com.braretix.mobile.assistant.widget.ScrollLayout;
import com.braretix.mobile.common.net.Http;
import com.braretix.mobile.common.net.HttpResult;
import com.braretix.mobile.common.update.UpdateUtil;
import com.braretix.mobile.common.util.AppUtil;
import com.braretix.mobile.common.util.DimenUtil;
import com.braretix.mobile.common.util.ToastUtil;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HomeActivity extends AssistantActivity {
	
	/**
	 * Intent extra key under which btnClick puts the ContainerActivity target.
	 */
	public static final String START_TO = "START_TO";
	
	/**
	 * Minimum upward travel, in raw screen pixels, for a gesture to count as a switch swipe.
	 */
	private final int RULE_DISTANCE = 30;
	/**
	 * After the first switch each later switch also removes the oldest panel, so the child count
	 * stays level.
	 */
	private boolean isFirstSwitch = true;

	private SendingDeviceStatsTask sendingDeiviceStatsTask;

	private final String TAG = "HomeActivity";

	private ScrollLayout sl;
	
	private void CheckGPSAndNet(){
		// GPS being off only raises a toast. No network raises a dialog whose OK button opens the
		// wireless settings screen.
		if(!AppUtil.isOpenGPSSettings(this)){
			ToastUtil.show(this, R.string.app_no_opengps_str);
		}
		
		if(!AppUtil.isConnectNetwork(this)){
			new AlertDialog.Builder(this)
			.setMessage(R.string.app_no_connect_network)
			.setPositiveButton(R.string.ok_btn_str, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}).setNegativeButton(R.string.cancel_btn_str, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			}).show();
		}
	}
	
	/**
	 * 确认UI
	 */
	private void ensureUI(){
		int X = AppUtil.getScreenResolution(this).x;
		int Y = AppUtil.getScreenResolution(this).y;
		
		RelativeLayout rl_home = (RelativeLayout)findViewById(R.id.ll_home);
		// The container is forced to the full screen width and a fixed 1320dp height, leaving room
		// for the stacked panels.
		FrameLayout.LayoutParams rl_LayoutParams = new FrameLayout.LayoutParams(X,DimenUtil.dip2px(this, 1320));
		rl_home.setLayoutParams(rl_LayoutParams);
		
	    ImageView iv_bg = new ImageView(this);
	    iv_bg.setLayoutParams(new RelativeLayout.LayoutParams(X,Y));
	    iv_bg.setImageResource(R.drawable.home_bg);
	    iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);//拉伸方式，此种为铺满
	    rl_home.addView(iv_bg);
	    
		Bitmap bitmap_switch = BitmapFactory.decodeResource(this.getResources(),R.drawable.btn_switch);
		ImageView tv1 = new ImageView(this);
		RelativeLayout.LayoutParams tv_LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv1.setImageBitmap(bitmap_switch);
		// The top switch image sits at 6% of the screen height and the bottom one at 75%, both
		// centred. On a 1080x1920 screen with a 200px wide image, the tops are 115 and 1440 and
		// the left margin is 440.
		tv_LP.topMargin = (int)(Y * 0.6 / 10);
		tv_LP.leftMargin = (X - bitmap_switch.getWidth()) / 2 ;
		tv1.setLayoutParams(tv_LP);
		
		ImageView tv2 = new ImageView(this);
		RelativeLayout.LayoutParams tv2_LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tv2.setImageBitmap(bitmap_switch);
		tv2_LP.topMargin = (int)(Y * 7.5f / 10);
		tv2_LP.leftMargin = (X - bitmap_switch.getWidth()) / 2 ;
		tv2.setLayoutParams(tv2_LP);
		
		// These are added after the background so they draw above it; the ScrollLayout, added
		// last, draws over them all.
		rl_home.addView(tv1);
		rl_home.addView(tv2);
		
		sl = new ScrollLayout(this);
		sl.setFocusable(true);
		sl.setClickable(true);
		sl.setOrientation(LinearLayout.VERTICAL);
		
		View buyView;
		View nextView;
		View lastView;
		// Panels are stacked current type, other type, current type, so neighbouring panels always
		// alternate between the two types.
		if(AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT){
			buyView = getLayoutInflater().inflate(R.layout.home_rent, null);
			nextView = getLayoutInflater().inflate(R.layout.home_buy, null);
			lastView = getLayoutInflater().inflate(R.layout.home_rent, null);
		}else{
			buyView = getLayoutInflater().inflate(R.layout.home_buy, null);
			nextView = getLayoutInflater().inflate(R.layout.home_rent, null);
			lastView = getLayoutInflater().inflate(R.layout.home_buy, null);
		}
		sl.addView(buyView);
		sl.addView(nextView);
		sl.addView(lastView);
		
		rl_home.addView(sl);

	}

	private void sendInfo(){
		
		/**发送错误日志*/
		MobclickAgent.setDefaultReportPolicy(this,0);
		MobclickAgent.onError(this);
		
		/**检查版本更新*/
		UpdateUtil checker = new UpdateUtil(this,"https://api.assistant.example/notifier/version/assistant", AssistantAppConstant.APP_NAME, AssistantAppConstant.APK_NAME,R.drawable.ic_launcher_assistant);
		checker.chechVersion();

		/**发送上报信息*/
		sendingDeiviceStatsTask = (SendingDeviceStatsTask) this.getLastNonConfigurationInstance();
		if (sendingDeiviceStatsTask == null || sendingDeiviceStatsTask.isCancelled()) {
			sendingDeiviceStatsTask = (SendingDeviceStatsTask) new SendingDeviceStatsTask().execute();
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**设置布局*/
		setContentView(R.layout.home2);//ensureUI依赖的是home2.xml的画面
		
		/**设置默认的界面,0-为买房,1-租房*/
		AssistantAppConstant.CURRENT_HOUSE_TYPE = getPreferences(Context.MODE_PRIVATE).getInt("pre_home", AssistantAppConstant.HOUSE_RENT);

		// Must come after setContentView, because it looks up ll_home, and after the house-type
		// load, because it chooses the panel order from it.
		ensureUI();

		/**发送软件使用日志及环境数据*/
		sendInfo();
		
		/**检查定位和网络设置*/
		CheckGPSAndNet();
		
		/**判断是否显示新版平台的提示*/
		showNewAppTip();
	}
	
	private void showNewAppTip() {
		// Offline, no request is made and no tip is shown.
		if (AppUtil.isConnectNetwork(getApplicationContext())) {
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					// Stays null when the reply is not OK, lacks entry or entry.url, or parsing
					// throws. Any exception is printed and swallowed.
					String kdfcurl = null;
					try {
						HttpResult ret = Http.Get(HomeActivity.this, "https://m.platform.example/api/v1/vlast/kdfc.json?appkey=" + AssistantAppConstant.APP_KEY);
						if(ret.isOK()){
							String str_json = ret.getResult();
							JSONObject jsonObject = new JSONObject(str_json);
							if (!jsonObject.isNull("entry")) {
								JSONObject jobj = jsonObject.getJSONObject("entry");
								if (!jobj.isNull("url")) {
									kdfcurl = jobj.getString("url");
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return kdfcurl;
				}

				@Override
				protected void onPostExecute(final String kdfcurl) {
					// Only an https URL is offered. The stored flag becomes "false" once the user
					// picks download, hiding the tip for good. Otherwise it holds the yyyy-MM-dd
					// date of the last dismissal, which hides the tip only for the rest of that
					// day.
					if (!TextUtils.isEmpty(kdfcurl) && kdfcurl.startsWith("https://")) {
						final SharedPreferences sp = HomeActivity.this.getPreferences(Context.MODE_PRIVATE);
						String showNewAppTip = sp.getString("new_app_tip_show", "");
						if (showNewAppTip.equals("false")) {
							return;
						}
						final String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
						if (showNewAppTip.equals(currentDate)) {
							return;
						}
						new AlertDialog.Builder(HomeActivity.this)
								.setTitle(R.string.tip_new_app_platform_title)
								.setMessage(R.string.tip_new_app_platform_message)
								.setPositiveButton(R.string.tip_new_app_platform_button_not_download, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										sp.edit().putString("new_app_tip_show", currentDate).commit();
									}
								}).setNegativeButton(R.string.tip_new_app_platform_button_download, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										sp.edit().putString("new_app_tip_show", "false").commit();
										// Starts this app's own service for the "downloadtest"
										// action, limited to this package by setPackage, and
										// passes the URL, file name, display name and icon id.
										Intent i = new Intent("downloadtest");
										i.setPackage(getPackageName());
										i.putExtra("web_url", kdfcurl);
										i.putExtra("apk_name","home_platform.apk");
										i.putExtra("app_name", "口袋平台");
										i.putExtra("ic_launcher_id",R.drawable.icon);
										startService(i);
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										sp.edit().putString("new_app_tip_show", currentDate).commit();
									}
								}).show();
					}
				}
			}.execute();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Swiping up lowers Y. A press at 900 released at 850 gives 50 > 30 and switches, while a
		// downward or shorter move does nothing. The event is always passed on to normal dispatch,
		// so buttons still get their touches.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			final int lastEndY = (int) event.getRawY();
			if(firstY - lastEndY > RULE_DISTANCE){
				switchType();
			}
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	private void switchType(){
		// Flips the shared house type and appends a panel built for the new type.
		View switchView = null;
		
		if(AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_BUY){
			AssistantAppConstant.CURRENT_HOUSE_TYPE = AssistantAppConstant.HOUSE_RENT;
			switchView = getLayoutInflater().inflate(R.layout.home_rent, null);
			
		}else if(AssistantAppConstant.CURRENT_HOUSE_TYPE == AssistantAppConstant.HOUSE_RENT){
			AssistantAppConstant.CURRENT_HOUSE_TYPE = AssistantAppConstant.HOUSE_BUY;
			switchView = getLayoutInflater().inflate(R.layout.home_buy, null);
		}
		
		sl.addView(switchView);
		View childAt = sl.getChildAt(0);
		// The scroll distance is the height of the first child, which is one panel.
		int measuredHeight = childAt.getBottom() - childAt.getTop();
		sl.startTo(0, measuredHeight, 1000);
		
		// The first switch keeps every child: three panels become four. Each later switch adds one
		// and removes the oldest, so the count stays at four.
		if(!isFirstSwitch){
			sl.removeView(childAt);
		}
		
		isFirstSwitch = false;
	}
	
	/**
	 * Raw Y of the latest ACTION_DOWN, compared against the position at ACTION_UP.
	 */
	int firstY = 0;

	public void btnClick(View v) {
		final int id = v.getId();
		Intent intent = new Intent();
		// The map, search and locate targets open ContainerActivity with a START_TO extra and call
		// ContainerUtil.loadView first. The other three start their own activity without it. An
		// unknown id clears flag and still starts ContainerActivity, with no extra.
		boolean flag = true;
		intent.setClass(this, ContainerActivity.class);
		switch (id) {
		
		case R.id.ll_home_map_search: {
			intent.putExtra(START_TO, ContainerActivity.TO_MAP);
			break;
		}
		case R.id.ll_home_house_search: {
			intent.putExtra(START_TO, ContainerActivity.TO_SEARCH);
			break;
		}
		case R.id.ll_home_locate: {
			intent.putExtra(START_TO, ContainerActivity.TO_LOCATE);
			break;
		}
		case R.id.ll_home_visible_search: {
			flag = false;
			intent = new Intent(this, ARActivity.class);
			break;
		}
		case R.id.ll_home_house_calculator: {
			flag = false;
			intent = new Intent(HomeActivity.this, CalculatorActivity.class);
			break;
		}
		case R.id.ll_home_is_agent: {
			flag = false;
			intent = new Intent(this, AgentJudgeActivity.class);
			break;
		}
		default:
			flag = false;
			break;
		}

		if (flag) {
			ContainerUtil.loadView(HomeActivity.this);
		}
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// Saves the current house type so the next onCreate restores it, then closes with the none
		// and exit animations.
		getPreferences(Context.MODE_PRIVATE).edit().putInt("pre_home", AssistantAppConstant.CURRENT_HOUSE_TYPE).commit();
		finish(R.anim.none, R.anim.app_exit_anim);
	}
	
	public void tvClick(View v) {
		// Tap counterpart of the upward swipe; it runs the same switch.
		switchType();
	}
	
	private class SendingDeviceStatsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Posts device id, model, OS version, app version and publish channel as a UTF-8 form.
			// An IOException is caught with nothing done, so a failed post leaves no trace and the
			// task still returns null.
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("source", "YOUR_SOURCE_KEY"));
			postParams.add(new BasicNameValuePair("udid", AppUtil.getDeviceId(HomeActivity.this)));
			postParams.add(new BasicNameValuePair("device", AppUtil.getDeviceModel(HomeActivity.this)));
			postParams.add(new BasicNameValuePair("os", AppUtil.getDeviceVersion(HomeActivity.this)));
			postParams.add(new BasicNameValuePair("app_version", AppUtil.getAppVersion(HomeActivity.this)));
			postParams.add(new BasicNameValuePair("publish_channel", AppUtil.getPublishChannel(HomeActivity.this)));
			try {
				Http.Post(HomeActivity.this, "http://api.assistant.example/assistant/stats/submit",new UrlEncodedFormEntity(postParams, "UTF-8"), null);
			} catch (IOException e) {
			}
			return null;
		}
	}
}
