/*
 * Drives the community screens under Robolectric. Each test opens a screen from intent extras or
 * from the intent a house detail screen started, lets the main looper run the screen's loads, and
 * reads the visible texts back as one "|"-joined string through texts. Buy and rent detail pages,
 * the community's house list and the locate map are checked in several cases: a good answer, an
 * unknown community tag, a stopped StubServer, a page left or destroyed while its load is held,
 * and a house without coordinates, where a Geocoder shadow supplies the place by name. The static
 * AssistantAppConstant.CURRENT_HOUSE_TYPE is shared by every test, so setUp puts it back before
 * each one.
 */
package com.braretix.mobile.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.mobile.assistant.adapter.SubDistrictCommentAdapter;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.domain.HouseLocation;
import com.braretix.mobile.assistant.task.TaskRecorder;
import com.braretix.mobile.common.widget.ListViewLinerLayout;
import com.braretix.mobile.stub.StubServer;
import com.google.android.maps.MapView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The community pages, buy and rent, its house list and the locate map, with their error paths,
 * also from a house without a place.
 */
@RunWith(RobolectricTestRunner.class)
public class SubDistrictPagesTest {

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
		// Some tests set this static field to 1 for the rent screens, and it would otherwise carry
		// that value into the next test.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 0;
	}

	/**
	 * Extras come as key, value pairs, so ("tag", "bj_hqyuan", "location", "39.9150:116.3600")
	 * puts two string extras; an odd count throws at extras[i + 1].
	 */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return open(screen, intent);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so its load has been
		// started before the looper is idled below.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// The main looper is paused, so the screen's posted results, and anything delayed up to
		// one second, only run here; without this the assertions would see an unfilled screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	/** The visible texts under view, each followed by "|". */
	public static String texts(View view) {
		// A GONE or INVISIBLE view adds nothing, and neither do its children, which is how hidden
		// rows drop out of the expected strings.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons and other TextView subclasses count too, and a parent's own text comes before
		// its children's, depth first.
		String text = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	@Test
	public void buyPageFromAHouseWithCommentsAndItsAddressOnTheMap() {
		HouseBean house = new HouseBean();
		house.setId("1002");
		house.setPublish("2012-05-01 10:00:00");
		house.setHouseSubdistrictTag("bj_hqyuan");
		house.setHouseLocation(new HouseLocation("116.3350", "39.9890"));
		Activity detail = open(DetailBuyActivity.class, new Intent().putExtra("house", house));
		detail.findViewById(R.id.btn_buy_detail_header_subdistrict).performClick();
		Activity page = open(SubDistrictBuyDetailActivity.class, shadowOf(detail).getNextStartedActivity());
		// The regex cuts everything from the first "yyyy-mm-dd|" onwards, so the comment rows,
		// which start with a date, are checked separately below.
		assertEquals("华清嘉园|均价：|5.3万|在售房源：|5套|地址：|海淀区成府路20号|小区信息|海淀区成府路20号|地图 ›|别名：|华清|物业公司：|华清物业|"
				+ "开发商：|华清置业|周边配套：|五道口商圈|交通状况：|地铁13号线五道口站|小区点评|", screen(page).replaceAll("\\d{4}-\\d\\d-\\d\\d\\|.*", ""));
		ViewGroup comments = (ViewGroup) page.findViewById(R.id.lv_sub_district_detail_comment);
		// Three comment rows are expected for this community.
		assertEquals(3, comments.getChildCount());
		// The date is matched by pattern only, while the content must be exact.
		assertTrue(texts(comments.getChildAt(0)).matches("\\d{4}-\\d\\d-\\d\\d\\|离地铁近，生活方便。\\|"));

		page.findViewById(R.id.rl_buy_address).performClick();
		Intent map = shadowOf(page).getNextStartedActivity();
		assertEquals(SubDistrictLocateMapActivity.class.getName(), map.getComponent().getClassName());
		// The started intent is fed to a freshly built map screen, the way the system would start
		// it.
		MapView view = (MapView) open(SubDistrictLocateMapActivity.class, map).findViewById(R.id.house_map);
		// Map centres are in microdegrees, so 39.9890 becomes 39989000; the second argument given
		// to HouseLocation is the one that ends up as latitude.
		assertEquals(39989000, view.getMapCenter().getLatitudeE6());
		assertEquals(116335000, view.getMapCenter().getLongitudeE6());
		// One overlay is expected, the community's marker.
		assertEquals(1, view.getOverlays().size());
	}

	/** Comment rows as the buy page fills them, from an answer whose total runs past its entries. */
	@Test
	public void commentRowsShowTheirOwnEntries() throws Exception {
		ListViewLinerLayout rows = new ListViewLinerLayout(RuntimeEnvironment.getApplication());
		// The answer claims a total of 4 but carries three entries, and the middle one has no
		// publish field.
		SubDistrictCommentAdapter adapter = new SubDistrictCommentAdapter(RuntimeEnvironment.getApplication(), new JSONObject(
				"{'total': 4, 'entry': [{'publish': '2012-05-01 10:00:00', 'content': '近地铁'}, {'content': '安静'}, {'publish': '昨天', 'content': '好'}]}"));
		rows.setAdapter(adapter);
		// Only the three real entries become rows. The publish "2012-05-01 10:00:00" shows only as
		// its date part, "昨天" shows as given, and the missing one shows as an empty text.
		assertEquals("2012-05-01|近地铁||安静|昨天|好|", texts(rows));
		// Row 0's view is handed back as the convertView for position 1, so the reused row must
		// drop row 0's date and show "|安静|".
		assertEquals("|安静|", texts(adapter.getView(1, rows.getChildAt(0), rows)));
	}

	@Test
	public void buyPageWithoutCommentsHidesMissingRows() {
		// The location extra is passed as "latitude:longitude" text.
		Activity page = open(SubDistrictBuyDetailActivity.class, "tag", "bj_jinrongjie", "location", "39.9150:116.3600");
		assertEquals("金融街公寓|均价：|6.9万|在售房源：|2套|地址：|西城区金融大街8号|小区信息|西城区金融大街8号|地图 ›|物业公司：|金融街物业|"
				+ "开发商：|金融街控股|周边配套：|发布者没有填写描述信息。|交通状况：|地铁2号线复兴门站|", screen(page));
		// Without comments the whole comment section is GONE, so its title is also missing from
		// the screen text.
		assertEquals(View.GONE, page.findViewById(R.id.ll_sub_district_detail_comment).getVisibility());

		// an average of six digits (元/平米) shows whole in 万
		page = open(SubDistrictBuyDetailActivity.class, "tag", "gz_zhujiang", "location", "23.1200:113.3250");
		// The screen text is the failure message, so a mismatch prints what was shown.
		assertTrue(screen(page), screen(page).startsWith("珠江公馆|均价：|12.5万|在售房源：|1套|"));
	}

	@Test
	public void rentPageAndAnUnknownCommunity() {
		// The rent screen is chosen by this static house type, not by the intent.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 1;
		Activity page = open(SubDistrictRentDetailActivity.class, "tag", "bj_hqyuan");
		assertEquals("华清嘉园|一居均价：|5800元/月|两居均价：|8500元/月|在租房源：|3套|地址：|海淀区成府路20号|物业类型：|住宅|交通状况：|"
				+ "地铁13号线五道口站|周边配套：|五道口商圈|", screen(page));

		Activity unknown = open(SubDistrictRentDetailActivity.class, "tag", "bj_nowhere");
		// An unknown tag makes the page finish itself with the load-failure toast.
		assertTrue(unknown.isFinishing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void communityHousesWithTheReplacementDown() throws Exception {
		// With StubServer stopped the list's load fails; the finally block restarts it so the rest
		// of this test and later tests find it running.
		StubServer.stop();
		try {
			Activity list = open(SubDistrictHouseActivity.class, "id", "101", "tag", "bj_hqyuan", "city", "bj", "title", "华清嘉园",
					"price", "5.3万");
			ImageView tip = (ImageView) list.findViewById(R.id.iv_result_tip);
			// getCreatedFromResId tells which drawable resource the tip image was built from, here
			// the error tip.
			assertEquals(R.drawable.error_tip, shadowOf(tip.getDrawable()).getCreatedFromResId());
			assertEquals("网络错误，请稍后再试", ShadowToast.getTextOfLatestToast());
			// the map's price stays when the community's detail does not come
			assertEquals("5.3万", ((TextView) list.findViewById(R.id.tv_sub_district_list_average_txt)).getText().toString());
		} finally {
			StubServer.start();
		}
		// With the server back, an unknown community gives the no-result tip rather than the error
		// tip.
		Activity none = open(SubDistrictHouseActivity.class, "id", "999", "tag", "bj_nowhere", "city", "bj", "title", "无名小区");
		ImageView tip = (ImageView) none.findViewById(R.id.iv_result_tip);
		assertEquals(R.drawable.no_result_tip, shadowOf(tip.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void communityPagesWithTheReplacementDown() throws Exception {
		StubServer.stop();
		try {
			Activity buy = open(SubDistrictBuyDetailActivity.class, "tag", "bj_hqyuan");
			assertTrue(buy.isFinishing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			// The loading dialog must be closed even though the page finished on failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			AssistantAppConstant.CURRENT_HOUSE_TYPE = 1;
			Activity rent = open(SubDistrictRentDetailActivity.class, "tag", "bj_hqyuan");
			assertTrue(rent.isFinishing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StubServer.start();
		}
	}

	/** The pages' loads wait in a list until the test runs them. */
	@Test
	public void communityPagesLeftWhileLoading() {
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTask work is added to the list instead of running, so the test decides when each
		// load happens.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Intent intent = new Intent().putExtra("tag", "bj_hqyuan");
		ActivityController<SubDistrictBuyDetailActivity> buy = Robolectric.buildActivity(SubDistrictBuyDetailActivity.class, intent).setup();
		// The page is paused and stopped before its load has run.
		buy.pause().stop();
		// The held loads run here while the page is stopped.
		loads.forEach(Runnable::run);
		// Idling the main looper delivers their results to the stopped page.
		shadowOf(Looper.getMainLooper()).idle();
		// Coming back must show the loaded data and no open dialog.
		buy.restart().start().resume();
		assertTrue(screen(buy.get()), screen(buy.get()).startsWith("华清嘉园|均价：|5.3万|"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// closed while loading, each page takes its dialog along
		for (Class<? extends Activity> page : new Class[] { SubDistrictBuyDetailActivity.class, SubDistrictRentDetailActivity.class }) {
			// The load stays queued in the list, so the page is still showing its loading dialog.
			ActivityController<? extends Activity> loading = Robolectric.buildActivity(page, intent).setup();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// Destroying the page while it loads must dismiss that dialog.
			loading.destroy();
			assertFalse(dialog.isShowing());
		}
	}

	/**
	 * Robolectric's ShadowGeocoder answers only the listener form of getFromLocationName; on this
	 * SDK the blocking form the screen calls goes around it, so this shadow answers that one.
	 */
	@Implements(Geocoder.class)
	public static class BlockingGeocoder {
		/**
		 * Records the name the screen last asked for, so tests can check what was geocoded.
		 */
		static String asked;
		/**
		 * The shadowed call returns this list itself; tests add or clear addresses before opening
		 * a screen.
		 */
		static List<Address> found = new ArrayList<Address>();

		/**
		 * Stands in for Geocoder.getFromLocationName(String, int) only in tests configured with
		 * this shadow.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			asked = name;
			return found;
		}
	}

	@Test
	@Config(shadows = BlockingGeocoder.class)
	public void housesWithoutAPlaceReachTheirCommunityAndItsMapByName() {
		Address address = new Address(Locale.CHINA);
		// 39.905 degrees becomes 39905000 microdegrees on the map.
		address.setLatitude(39.905);
		address.setLongitude(116.46);
		BlockingGeocoder.found.add(address);
		HouseBean house = new HouseBean();
		house.setId("1008");
		house.setPublish("2012-05-01 10:00:00");
		house.setCity("bj");
		house.setSubdistrict("建外SOHO");
		house.setSubdistrictId("103");
		house.setHouseSubdistrictTag("bj_jianwai");
		Activity detail = open(DetailBuyActivity.class, new Intent().putExtra("house", house));
		detail.findViewById(R.id.btn_buy_detail_header_subdistrict).performClick();
		// The house has no HouseLocation, so the community page's intent carries no location
		// extra.
		assertNull(shadowOf(detail).getNextStartedActivity().getStringExtra("location"));
		detail.findViewById(R.id.btn_buy_detail_other_houses).performClick();
		Activity houses = open(SubDistrictHouseActivity.class, shadowOf(detail).getNextStartedActivity());
		// The house list header shows its average in 元/平米 here, unlike the 万 form on the buy page.
		assertTrue(screen(houses), screen(houses).startsWith("建外SOHO|均价：62728元/平米|共2套房源|小区详情 ›|一周内|建外SOHO|"));
		detail.findViewById(R.id.rl_buy_address).performClick();
		MapView view = (MapView) open(SubDistrictLocateMapActivity.class, shadowOf(detail).getNextStartedActivity()).findViewById(R.id.house_map);
		// The geocoder is asked with the house's city and community name joined by a space.
		assertEquals("bj 建外SOHO", BlockingGeocoder.asked);
		assertEquals(39905000, view.getMapCenter().getLatitudeE6());

		// The rent detail screen is checked the same way under house type 1.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 1;
		house.setId("1105");
		detail = open(DetailRentActivity.class, new Intent().putExtra("house", house));
		detail.findViewById(R.id.btn_rent_detail_other_houses).performClick();
		assertEquals(SubDistrictHouseActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.rl_rent_address).performClick();
		// The rent address click also starts its screen without a location extra.
		assertNull(shadowOf(detail).getNextStartedActivity().getStringExtra("location"));
	}

	@Test
	@Config(shadows = BlockingGeocoder.class)
	public void locateMapByGeocoderAndWhenItFails() {
		Address address = new Address(Locale.CHINA);
		address.setLatitude(39.905);
		address.setLongitude(116.46);
		BlockingGeocoder.found.add(address);
		// An empty location makes the map screen geocode from the city and community extras.
		Activity map = open(SubDistrictLocateMapActivity.class, "location", "", "city", "北京", "subdistrict", "建外SOHO");
		assertEquals("北京 建外SOHO", BlockingGeocoder.asked);
		MapView view = (MapView) map.findViewById(R.id.house_map);
		assertEquals(39905000, view.getMapCenter().getLatitudeE6());
		assertEquals(1, view.getOverlays().size());

		// With no address found, the map screen finishes with the toast instead of showing a map.
		BlockingGeocoder.found.clear();
		map = open(SubDistrictLocateMapActivity.class, "location", "", "city", "北京", "subdistrict", "无名小区");
		assertTrue(map.isFinishing());
		assertEquals("无法获取小区位置", ShadowToast.getTextOfLatestToast());
	}
}
