/*
 * Covers the app's start: the guide on first launch, Home's buy/rent toggle and entries, and the
 * checks Home runs as it opens. setUp starts StubServer, runs AsyncTasks inline and turns GPS on,
 * so Home's start-up requests complete within home() and the GPS warning appears only where a test
 * turns GPS off. launch() builds GuideActivity from the launcher intent, while home() builds Home
 * directly; both idle the main looper before returning. The native graphics mode gives real
 * bitmaps, which pointWhite needs to compare pixels.
 */
package com.braretix.mobile.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.braretix.mobile.assistant.calculator.CalculatorActivity;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.widget.GuideView;
import com.braretix.mobile.stub.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAndHomeTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private Activity launch() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private HomeActivity home() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The white point of the guide's indicator stands at the page shown. */
	private boolean pointWhite(Activity guide, int page) {
		Bitmap points = ((BitmapDrawable) ((ImageView) guide.findViewById(R.id.indicator_point)).getDrawable()).getBitmap();
		Bitmap white = ((BitmapDrawable) guide.getResources().getDrawable(R.drawable.guide_white_point)).getBitmap();
		// The indicator is one bitmap with a point per page, sampled at x = 5 + 20 * page + half
		// the white point's width and at half its height. For page 1 and a 10-pixel point, x is 5
		// + 20 + 5 = 30. The test passes when that pixel equals the white point's centre pixel.
		return points.getPixel(5 + page * 20 + white.getWidth() / 2, white.getHeight() / 2) == white.getPixel(white.getWidth() / 2, white.getHeight() / 2);
	}

	@Test
	public void firstStartShowsTheGuideThenHomeAndLaterStartsGoStraightHome() throws Exception {
		Activity guide = launch();
		GuideView pages = (GuideView) guide.findViewById(R.id.guide_viewgroup);
		assertEquals(4, pages.getChildCount());
		assertTrue(pointWhite(guide, 0));
		// A leftward drag from x 300 to 50 turns to page 1. The idle lets the scroll run out, and
		// computeScroll applies the final position before the indicator is sampled.
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pages.computeScroll();
		assertTrue(pointWhite(guide, 1));
		assertFalse(pointWhite(guide, 0));

		// Taken before the home tap, so it can be checked as recycled once the guide finishes.
		Bitmap page = ((BitmapDrawable) ((ImageView) guide.findViewById(R.id.iv_guide)).getDrawable()).getBitmap();
		guide.findViewById(R.id.home_btn).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertTrue(page.isRecycled());

		// The second launch, after the guide was left once, must start Home and finish without
		// staying on the guide.
		Activity second = launch();
		assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertTrue(second.isFinishing());
	}

	@Test
	public void swipeAndSwitchToggleBuyAndRentAndBackKeepsTheChoice() {
		HomeActivity home = home();
		// Home comes up with type 1 and tvClick flips it to 0. An upward drag of 100 pixels (500
		// to 400) flips it back, while one of 20 pixels (500 to 480) leaves it, so a short drag is
		// no switch.
		assertEquals(1, AssistantAppConstant.CURRENT_HOUSE_TYPE);
		home.tvClick(null);
		assertEquals(0, AssistantAppConstant.CURRENT_HOUSE_TYPE);
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 400, 0));
		assertEquals(1, AssistantAppConstant.CURRENT_HOUSE_TYPE);
		home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 480, 0));
		assertEquals(1, AssistantAppConstant.CURRENT_HOUSE_TYPE);
		home.tvClick(null);
		home.onBackPressed();
		assertTrue(home.isFinishing());

		// The static value is set to 1 by hand, yet the next Home comes up with 0, the type chosen
		// before back.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 1;
		home();
		assertEquals(0, AssistantAppConstant.CURRENT_HOUSE_TYPE);
	}

	@Test
	public void eachEntryStartsItsScreen() {
		HomeActivity home = home();
		int[] entries = { R.id.ll_home_map_search, R.id.ll_home_house_search, R.id.ll_home_locate, R.id.ll_home_visible_search,
				R.id.ll_home_house_calculator, R.id.ll_home_is_agent };
		// Only the first three entries open the container and carry START_TO, and i < 3 picks
		// their expected value; the other three must carry none.
		String[] starts = { "map", "search", "locate" };
		Class<?>[] screens = { ContainerActivity.class, ContainerActivity.class, ContainerActivity.class, ARActivity.class,
				CalculatorActivity.class, AgentJudgeActivity.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(i < 3 ? starts[i] : null, started.getStringExtra(HomeActivity.START_TO));
		}
	}

	@Test
	public void startChecksVersionPostsStatsAndOffersTheNewApp() {
		// Counting before Home opens means exactly one stats post must come from this start.
		int posted = StubServer.stats.size();
		HomeActivity home = home();
		assertEquals(posted + 1, StubServer.stats.size());
		assertEquals("1.0", StubServer.stats.get(posted).get("app_version"));
		// A normal start is expected to show no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// the update dialog for 1.1, then the new-app tip, whose download starts the download service; both over TLS
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		AlertDialog update = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(shadowOf(update).getMessage().toString().contains("v1.1"));
		// Accepting the update starts a service whose web_url holds the update's download address.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://api.assistant.example/download/koudaifangchan.apk", shadowOf(home).getNextStartedService().getStringExtra("web_url"));
		AlertDialog tip = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
		assertEquals(app.getString(R.string.tip_new_app_platform_title), shadowOf(tip).getTitle().toString());
		// On the tip, the download action sits on the negative button; it starts a service with
		// the downloadtest action.
		tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(home).getNextStartedService();
		assertEquals("downloadtest", download.getAction());
		assertEquals("https://m.platform.example/download/home_platform.apk", download.getStringExtra("web_url"));

		// the same version offers no update, and the tip declined with download is not shown again
		ShadowDialog.reset();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		home();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void warnsWhenGpsIsOffAndThereIsNoNetwork() {
		// GPS off must bring the toast, and a null active network must bring the dialog, both from
		// a single start of Home.
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		home();
		assertEquals(app.getString(R.string.app_no_opengps_str), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.app_no_connect_network), shadowOf(dialog).getMessage().toString());
	}
}
