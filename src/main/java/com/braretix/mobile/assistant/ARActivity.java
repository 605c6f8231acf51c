/*
 * Shows a full-screen AR view that turns with the device's orientation sensor and places markers
 * for communities found near the current location. onCreate sets up the sensor and starts
 * LocationService. onStart registers a receiver for that service's LOCATION_CHANGED broadcast, and
 * each broadcast makes locateRefresh build a Location from LocationUtil's stored coordinates and
 * run LoadingHousesTask, which queries CommunityInfo off the UI thread and passes the list to
 * ARView. onResume registers the sensor listener, and onStop unregisters it along with the
 * receiver and stops the service, which onRestart starts again. The location and communities
 * fields are written on one thread and read on another by the task.
 */
package com.braretix.mobile.assistant;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.braretix.mobile.assistant.domain.ARCommunity;
import com.braretix.mobile.assistant.info.CommunityInfo;
import com.braretix.mobile.assistant.receiver.LocationReceiver;
import com.braretix.mobile.assistant.service.LocationService;
import com.braretix.mobile.assistant.util.DialogUtil;
import com.braretix.mobile.assistant.util.LocationUtil;
import com.braretix.mobile.assistant.widget.ARView;
import com.braretix.mobile.common.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ARActivity extends AssistantActivity {

	public float degree;// 水平旋转方向值
	private SensorManager sensorMgr;
	private float orentation; // 方向传感器变量
	private Sensor sensor;
	private static final String	TAG	= "ARActivity";
	private	Location	location;
	private List<ARCommunity> communities;
	private	ARView arview;
	protected LocationReceiver mLocationReceiver;
	protected IntentFilter mIntentFilter;
	private ProgressDialog mProgressDialog;
	private AsyncTask<Void, Void, Boolean> loadingHousesTask = null;
	/**
	 * Second handle to the sensor service; onResume uses its null value to tell whether setSensor
	 * still has to run.
	 */
	private SensorManager sensormanager = null;
	private Intent mLocationService;
	private CommunityInfo communityService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window= this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		arview = new ARView(this);
		setContentView(arview);

		setSensor();
		startLocationService();
	}
	/**
	 * For an orientation sensor, values[0] is the azimuth in degrees from 0 to 360, so each event
	 * turns the AR view to the current heading.
	 */
	SensorEventListener lsn = new SensorEventListener() {
		public void onSensorChanged(SensorEvent e) {
			orentation = e.values[SensorManager.DATA_X];
			degree = orentation;
			arview.refreshSubView(degree);
		}
		public void onAccuracyChanged(Sensor s, int accuracy) {}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Registration is skipped when the device has no orientation sensor, since sensor then
		// stays null.
		if(sensormanager == null){
		setSensor();}
		if(sensormanager != null && sensor != null){
		sensormanager.registerListener(lsn, sensor,
				SensorManager.SENSOR_DELAY_UI);}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered here and unregistered in onStop, so location broadcasts reach
		// this screen only while it is started.
		registLocationReceiver();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The location service stopped in onStop starts again when the screen comes back.
		startLocationService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Teardown runs in this order: sensor listener, then broadcast receiver, then the location
		// service.
		sensormanager.unregisterListener(lsn, sensor);
		unregistLocationReceiver();
		stopLocationService();
	}

	/* 设置传感器 */
	private void setSensor() {
		sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 方向传感器
		List<Sensor> sensors = sensorMgr.getSensorList(Sensor.TYPE_ORIENTATION);
		try {
			if (sensors!=null && sensors.size() > 0) {
				// Takes the first orientation sensor listed; with an empty list sensor keeps its
				// previous value, null at first.
				sensor = sensors.get(0);
			}
			sensormanager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册位置变化广播接收器
	 */
	private void registLocationReceiver() {
		// The anonymous receiver and the filter are built once and reused on every later onStart.
		if (mLocationReceiver == null) {
			mLocationReceiver = new LocationReceiver() {

				@Override
				public void onLocationChanged(Intent intent) {
					Log.i(TAG, "location changed receiver");
					locateRefresh();
				}
			};
		}
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter(LocationService.LOCATION_CHANGED);
		}
		registerReceiver(mLocationReceiver, mIntentFilter);
	}

	private void startLocationService() {

		// The Intent is kept so that stopLocationService stops the same component that was
		// started.
		if (mLocationService == null) {
			mLocationService = new Intent(this, LocationService.class);
		}
		startService(mLocationService);
	}

	private void stopLocationService() {
		if (mLocationService != null) {
			stopService(mLocationService);
		}
	}
	private void unregistLocationReceiver() {
		if (mLocationReceiver != null) {
			unregisterReceiver(mLocationReceiver);
		}
	}

	private	void locateRefresh() {
		LocationManager	locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// The best enabled provider for an empty Criteria only names the Location; its coordinates
		// come from LocationUtil, not from that provider.
		String	providerStr = locationManager.getBestProvider(criteria, true);
		location = new Location(providerStr);
		location.setLatitude(LocationUtil.getLatitude(this));
		location.setLongitude(LocationUtil.getLongitude(this));

		if(location != null) {
			// The reuse check looks at the object from getLastNonConfigurationInstance, not at the
			// field's earlier value, so a new task starts whenever that object is null or
			// cancelled.
			loadingHousesTask = (LoadingHousesTask) getLastNonConfigurationInstance();
			if(loadingHousesTask == null || loadingHousesTask.isCancelled()){
				loadingHousesTask = new LoadingHousesTask().execute();
			}
		} else {
			ToastUtil.show(this, "暂时无法获取定位,请稍候再试");
		}
		Log.d(TAG, location.toString());
	}

	private class LoadingHousesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = DialogUtil.showProgressDialog(ARActivity.this,
					mProgressDialog, ProgressDialog.STYLE_SPINNER, R.string.search_community_str);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			try{
				Map<String , String> parameters = new HashMap<String , String>();
				// Latitude and longitude are joined with a colon, e.g. 39.9 and 116.4 give
				// "39.9:116.4".
				parameters.put("location", location.getLatitude()+":"+location.getLongitude());
				communityService = new CommunityInfo(ARActivity.this);
				communities = communityService.sendGetRequestGetCommunity(parameters).getCommunities();
				// Reached only when the request and getCommunities both return without throwing;
				// any exception is logged and false is returned.
				success = true;
			}catch (JSONException e) {
				Log.i(TAG, "JSONException:" + e.toString());
			}catch (Exception e) {
				Log.i(TAG, "Exception:" + e.toString());
			}
			return success;
		}
		@Override
		protected void onPostExecute(Boolean success) {
			// The list goes to ARView whatever success says, so after a failed request it is the
			// field's earlier value, or null if no request has succeeded yet.
			arview.setARCommunityMarkers(communities);
			DialogUtil.dismissProgressDialog(mProgressDialog);
		}
		@Override
		protected void onCancelled() {
			// On cancel the task also cancels the task held in the field and closes the spinner.
			if(loadingHousesTask!=null) {
				loadingHousesTask.cancel(true);
			}
			DialogUtil.dismissProgressDialog(mProgressDialog);
		}
	}

}
