package com.braretix.mobile.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.service.LocationService;
import com.braretix.mobile.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest {
	private Application app = RuntimeEnvironment.getApplication();
	private SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private ActivityController<ARActivity> controller;
	private ServiceController<LocationService> service;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// AsyncTasks run inline, so the community search has finished before any assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Fixes the house type, so views read the buy layouts and price text.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = AssistantAppConstant.HOUSE_BUY;
	}

	/** Opens the screen, runs the location service it starts and gives it a fix in Beijing. */
	private ARActivity openAt(double lat, double lon) {
		controller = Robolectric.buildActivity(ARActivity.class).setup();
		return moveTo(lat, lon);
	}

	/** Runs the location service the screen started last and gives it a fix. */
	private ARActivity moveTo(double lat, double lon) {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enabled first so the simulated fix reaches the service's listener.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Built from the intent the screen actually sent. getNextStartedService consumes it, so
		// each call takes the next start.
		service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf(locations).simulateLocation(fix);
		// Runs the broadcasts and posted work the fix triggers before the view is read.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Community names the AR view draws now. */
	private List<String> drawn(ARActivity activity) {
		final List<String> names = new ArrayList<String>();
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// This canvas records text instead of painting. Only strings without digits are kept,
		// which drops the distance and price lines and leaves the names.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.matches("[^0-9]+")) {
					names.add(text);
				}
			}
		});
		return names;
	}

	private void heading(Sensor sensor, float degree) {
		// Orientation events carry the azimuth in values[0].
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { degree, 0, 0 }).build());
	}

	@Test
	public void theCommunitiesAheadTurnWithTheHeading() {
		// Added so the screen finds an orientation sensor and registers for it.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		// 华清嘉园 about 4 km north, 金源时代 north-west, 金融街公寓 about 4 km south
		ARActivity activity = openAt(39.95, 116.34);
		// The search dialog was shown and is already dismissed, because the search ran inline.
		assertEquals("正在搜索附近小区…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Each heading keeps one community inside the 60 degree view. 0 gives the north one, 165
		// is within 30 degrees of the south one, and 310 gives the north-west one.
		heading(orientation, 0);
		assertEquals("[华清嘉园]", drawn(activity).toString());
		heading(orientation, 165);
		assertEquals("[金融街公寓]", drawn(activity).toString());
		heading(orientation, 310);
		assertEquals("[金源时代]", drawn(activity).toString());

		// Stopping must release the sensor listener and the location receiver, and stop the
		// service.
		controller.pause().stop();
		assertFalse(shadowOf(sensors).hasListener(activity.lsn));
		assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(LocationService.LOCATION_CHANGED)).size());
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void comingBackFollowsTheNewPlace() {
		ARActivity activity = openAt(39.95, 116.34);
		assertEquals("[华清嘉园]", drawn(activity).toString());
		controller.pause().stop();
		// The service ends while the screen is stopped.
		service.destroy();

		// Coming back starts the service again. peek leaves that start for moveTo to take.
		controller.restart().resume();
		assertEquals(LocationService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		// 汇翠花园 about 1 km north
		moveTo(31.18, 121.44);
		assertEquals("[汇翠花园]", drawn(activity).toString());
	}

	@Test
	public void withoutAnOrientationSensorTheFirstHeadingStays() {
		ARActivity activity = openAt(39.95, 116.34);
		// Without the sensor no heading arrives, so the view keeps its initial heading of 0 and
		// shows the north community.
		assertEquals("[华清嘉园]", drawn(activity).toString());
		controller.pause().stop();
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
