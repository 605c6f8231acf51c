/*
 * Checks RecommendAppLayout against the stub server's app lists. A product with apps gets a row
 * per app, and the runnable is called once. Clicking a row starts the download service with the
 * app's link and names. A product without apps adds no rows and leaves the runnable uncalled.
 */
package com.braretix.mobile.common.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.braretix.mobile.assistant.task.TaskRecorder;
import com.braretix.mobile.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppLayoutTest {
	private Application app = RuntimeEnvironment.getApplication();
	private int shown;

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
	}

	/**
	 * Each check uses a new layout on the product's list URL and settles the main looper, so the
	 * rows and the count are in place on return.
	 */
	private RecommendAppLayout check(String product) {
		RecommendAppLayout apps = new RecommendAppLayout(app, null);
		apps.checkRecommendApp("http://api.house.example/notifier/apps/" + product, new Runnable() {
			public void run() {
				shown++;
			}
		});
		TaskRecorder.settle();
		return apps;
	}

	@Test
	public void fillsARowPerAppAndTellsOnlyWhenThereIsOne() {
		RecommendAppLayout apps = check("assistant");
		assertEquals(1, shown);
		// With one app the layout holds two children, and the app's row is at index 1.
		assertEquals(2, apps.getChildCount());
		TextView title = (TextView) apps.getChildAt(1).findViewById(R.id.tv_app_title);
		assertEquals("口袋地图", title.getText().toString());
		assertEquals("公交和地铁线路查询。",
				((TextView) apps.getChildAt(1).findViewById(R.id.tv_app_description)).getText().toString());

		apps.getChildAt(1).performClick();
		// The row starts a service with the "downloadtest" action and the web_url, apk_name and
		// app_name extras that DownloadSoftService reads.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("downloadtest", download.getAction());
		assertEquals("http://api.house.example/download/map.apk", download.getStringExtra("web_url"));
		assertEquals("map.apk", download.getStringExtra("apk_name"));
		assertEquals("口袋地图", download.getStringExtra("app_name"));

		assertEquals(0, check("decorate").getChildCount());
		// Still 1: an empty list does not call the runnable.
		assertEquals(1, shown);
	}
}
