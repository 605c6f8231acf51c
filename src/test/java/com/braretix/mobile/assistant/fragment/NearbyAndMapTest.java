/*
 * Exercises the nearby list and the map page that Home opens, feeding the phone's position through
 * Robolectric's LocationManager with GPS enabled. open() builds ContainerActivity on a START_TO
 * page and settles. fix() first creates the LocationService whose start the page requested, once
 * per test, then simulates a GPS fix and settles again. On the map, pixels() projects a latitude
 * and longitude to screen points, and tap() touches there to find the popup a marker shows.
 * StubServer is static and shared, so tests that stop it restart it in finally.
 */
package com.braretix.mobile.assistant.fragment;

import static com.braretix.mobile.assistant.SubDistrictPagesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.mobile.assistant.ContainerActivity;
import com.braretix.mobile.assistant.DetailBuyActivity;
import com.braretix.mobile.assistant.R;

import com.braretix.mobile.assistant.SubDistrictBuyDetailActivity;
import com.braretix.mobile.assistant.SubDistrictHouseActivity;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.service.LocationService;
import com.braretix.mobile.assistant.task.TaskRecorder;
import com.braretix.mobile.assistant.util.ContainerUtil;
import com.braretix.mobile.stub.StubServer;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Home's "nearby" and "map search" pages with the phone's fix set in Robolectric's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyAndMapTest {
	private Application app = RuntimeEnvironment.getApplication();
	private LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	/**
	 * Set once fix() has created the service; each test gets a fresh instance, so it starts false
	 * again.
	 */
	private boolean serviceRuns;

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 0;
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Opens the container on a page as Home's entries do. */
	private ContainerActivity open(String to) {
		ContainerUtil.loadView(app);
		ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtra("START_TO", to)).setup().get();
		settle();
		return c;
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The phone gets a fix; the LocationService the page started (Robolectric runs none) passes it on. */
	private void fix(double lat, double lon) {
		// Reading the next started service removes it from Robolectric's queue, so only the first
		// call after the page asked can find it.
		Intent started = shadowOf(app).getNextStartedService();
		if (!serviceRuns && started != null) {
			// Robolectric records started services but does not run them, so the service is built
			// from that intent and created here.
			Robolectric.buildService(LocationService.class, started).create();
			serviceRuns = true;
		}
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		// The shadow hands the fix to listeners registered with this LocationManager; settle()
		// then lets the posted work run.
		shadowOf(lm).simulateLocation(location);
		settle();
	}

	private static String list(Activity a) {
		return texts(a.findViewById(R.id.common_layout));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static Point pixels(MapView map, double lat, double lon) {
		// GeoPoint takes microdegrees: the degrees times 1E6, truncated to int, so 116.335 becomes
		// about 116335000.
		return map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
	}

	/** Taps just above the place, on its marker; returns the popup then showing, if any. */
	private PopupWindow tap(MapView map, double lat, double lon) {
		Point p = pixels(map, lat, lon);
		// Ten pixels above the point, where the marker for that place is hit.
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y - 10);
		touch(map, MotionEvent.ACTION_UP, p.x, p.y - 10);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		// A popup that exists but is hidden counts as none, so a miss returns null.
		return popup != null && popup.isShowing() ? popup : null;
	}

	@Test
	public void nearbyListFromTheFirstFixCachedForTheNextVisit() {
		ContainerActivity c = open("locate");
		assertEquals("正在定位…|", texts(c.findViewById(R.id.map_loading_layout)));

		fix(39.989, 116.335);
		ExpandableListView list = (ExpandableListView) c.findViewById(R.id.elv_list);
		// Eight houses in all across the four groups count() sums.
		assertEquals(8, count(list));
		// Scrolls to the top so the first rows are laid out before their texts are read.
		list.setSelection(0);
		settle();
		assertTrue(list(c).startsWith("下拉刷新|今天|华清嘉园|680万|3室2厅1厨1卫|128平米|"));
		assertEquals(View.GONE, c.findViewById(R.id.map_loading_layout).getVisibility());

		c.findViewById(R.id.btn_header_map).performClick();
		settle();
		assertEquals("附近买房小区", ((TextView) c.findViewById(R.id.tv_header_title)).getText());
		// The second press returns to the list, which shows the first fix's houses again without a
		// new fix.
		c.findViewById(R.id.btn_header_map).performClick();
		settle();
		assertTrue(list(c).startsWith("下拉刷新|今天|华清嘉园|680万|"));
	}

	private static int count(ExpandableListView list) {
		int n = 0;
		// Only groups 0 to 3 are summed, so the adapter must have at least four groups.
		for (int g = 0; g < 4; g++) {
			n += list.getExpandableListAdapter().getChildrenCount(g);
		}
		return n;
	}

	@Test
	public void mapMarkersRefreshPopupCommunityListAndHouse() {
		ContainerActivity c = open("map");
		MapView map = (MapView) c.findViewById(R.id.house_map);
		assertEquals("正在定位…|", texts(c.findViewById(R.id.map_loading_layout)));
		fix(39.988, 116.335);
		// Two fixes: the map centres on the latest one, 39.989.
		fix(39.989, 116.335);
		assertEquals(39989000, map.getMapCenter().getLatitudeE6());
		// one marker for the phone's place and the communities' overlay, also on the map page's next visit
		assertEquals(2, map.getOverlays().size());
		c.findViewById(R.id.btn_header_map).performClick();
		settle();
		c.findViewById(R.id.btn_header_map).performClick();
		settle();
		fix(39.989, 116.335);
		// Leaving the map, coming back and a third fix still leave two overlays, none added twice.
		assertEquals(2, map.getOverlays().size());
		PopupWindow popup = tap(map, 39.989, 116.335);
		assertEquals("华清嘉园|5套房源|5.3万|点击查看 ›|", texts(popup.getContentView()));

		// 建外SOHO lies beyond the communities loaded around the phone until the map is dragged
		// there and refreshed.
		assertNull(tap(map, 39.905, 116.46));
		// a refresh here is still under way when the map is dragged there and refreshed again
		List<Runnable> tasks = new ArrayList<Runnable>();
		// AsyncTask work is queued in tasks instead of running, so tasks[0] is the refresh made
		// here and tasks[1] the one after the drag.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		c.findViewById(R.id.btn_house_map_refresh).performClick();
		Point far = pixels(map, 39.905, 116.46);
		touch(map, MotionEvent.ACTION_DOWN, far.x, far.y);
		// The drag carries the far place from its pixel to the map's centre before the second
		// refresh.
		touch(map, MotionEvent.ACTION_MOVE, map.getWidth() / 2, map.getHeight() / 2);
		c.findViewById(R.id.btn_house_map_refresh).performClick();
		// The later refresh finishes first and the earlier one last; the popup checked below must
		// still come from the later, dragged-to area.
		tasks.get(1).run();
		tasks.get(0).run();
		// Back to running AsyncTask work at once for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		settle();
		assertEquals("建外SOHO|2套房源|6.2万|点击查看 ›|", texts(tap(map, 39.905, 116.46).getContentView()));

		c.findViewById(R.id.btn_house_map_location).performClick();
		assertEquals(116335000, map.getMapCenter().getLongitudeE6());
		c.findViewById(R.id.btn_house_map_refresh).performClick();
		settle();
		tap(map, 39.989, 116.335).getContentView().performClick();
		Intent opened = shadowOf(c).getNextStartedActivity();
		assertEquals(SubDistrictHouseActivity.class.getName(), opened.getComponent().getClassName());
		// The started intent is only recorded, so the activity is built from it by hand.
		Activity houses = Robolectric.buildActivity(SubDistrictHouseActivity.class, opened).setup().get();
		settle();
		assertTrue(texts(houses.getWindow().getDecorView()).startsWith("华清嘉园|均价：53537元/平米|共5套房源|小区详情 ›|今天|华清嘉园|680万|"));

		ExpandableListView list = (ExpandableListView) houses.findViewById(R.id.lv_list);
		assertEquals(0, list.getFooterViewsCount());
		// Position 1 follows the 今天 group header at position 0, so it opens the first house.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent house = shadowOf(houses).getNextStartedActivity();
		assertEquals(DetailBuyActivity.class.getName(), house.getComponent().getClassName());
		assertEquals("五道口南北通透三居", ((HouseBean) house.getSerializableExtra("house")).getTitle());
		// The average-price row opens the community's detail page, keyed by its tag.
		houses.findViewById(R.id.rl_sub_district_detail_average).performClick();
		Intent page = shadowOf(houses).getNextStartedActivity();
		assertEquals(SubDistrictBuyDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("bj_hqyuan", page.getStringExtra("tag"));
	}

	/** On an ldpi phone the own-location icon decodes at the very size the map draws it. */
	@Test
	@Config(qualifiers = "ldpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mapDrawsTheOwnLocationOnASmallScreen() {
		ContainerActivity c = open("map");
		MapView map = (MapView) c.findViewById(R.id.house_map);
		fix(39.95, 116.40);
		// NATIVE graphics mode makes draw() paint real pixels into this bitmap.
		Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		Point p = pixels(map, 39.95, 116.40);
		// A pixel 5 left of and 15 above the fix must differ from the corner pixel, showing the
		// icon is drawn there.
		assertTrue(shot.getPixel(p.x - 5, p.y - 15) != shot.getPixel(0, 0));
	}

	@Test
	public void replacementDownOnTheListAndTheMap() throws Exception {
		ContainerActivity c = open("locate");
		// The server is down before the first fix, so the list request fails.
		StubServer.stop();
		try {
			fix(39.989, 116.335);
			assertEquals(View.VISIBLE, c.findViewById(R.id.iv_result_tip).getVisibility());
			// Only the pull-to-refresh header remains, with the result tip shown instead of
			// houses.
			assertEquals("下拉刷新|", list(c));
			assertEquals(View.GONE, c.findViewById(R.id.map_loading_layout).getVisibility());

			c.findViewById(R.id.btn_header_map).performClick();
			settle();
			fix(39.989, 116.335);
			// On the map the same failure shows a toast and leaves no marker to tap.
			assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
			assertNull(tap((MapView) c.findViewById(R.id.house_map), 39.989, 116.335));
		} finally {
			StubServer.start();
		}
	}
}
