/*
 * Exercises the house search flow: Home starts the container, the form's rows take values from
 * popups, the header button searches, and result rows open detail screens. Screens are chained by
 * hand: each step reads the intent the previous screen started and builds the next activity from
 * it. mContainer is paused and stopped while a detail or history screen is on top, then restarted
 * in back() to stand for returning to it. The helpers read the UI as text: texts() flattens
 * visible text, group() renders a day group with its rows, and find() locates a view by its exact
 * text.
 */
package com.braretix.mobile.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretix.mobile.assistant.info.HistoryInfo;
import com.braretix.mobile.assistant.util.ContainerUtil;
import com.braretix.mobile.stub.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Home's house search through the container: the form and its popups, the result list, the
 * detail, the search history, paging and the error tips, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseSearchTest {
	/**
	 * Kept as a controller rather than the bare activity, so open() and back() can drive its
	 * lifecycle.
	 */
	private ActivityController<ContainerActivity> mContainer;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** ContainerUtil keeps the container for its next view: a test's activity goes with the test. */
	@After
	public void tearDown() {
		ContainerUtil.release();
	}

	/** Lets tasks, animations and layout run out. */
	private static void settle() {
		// idleFor advances the clock two seconds, so delayed posts and animations shorter than
		// that also complete; idle() alone would run only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The visible texts under view in layout order, joined by spaces. */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		String s = view instanceof TextView ? ((TextView) view).getText().toString() : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			s += " " + texts(((ViewGroup) view).getChildAt(i));
		}
		// Children are appended with a leading space and empty ones leave double spaces. For
		// children "a", "" and "b", s becomes " a  b", then trim and the collapse give "a b".
		return s.trim().replaceAll(" +", " ");
	}

	/**
	 * Depth first, returns the first TextView whose whole text equals text, or null; unlike
	 * texts() it does not skip hidden views.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** What the list shows for a day group and the rows under it, each row as texts() gives them. */
	private static String group(ExpandableListView list, int group) {
		// Group and child views are inflated straight from the adapter with a null convertView, so
		// they reflect the adapter's data even for rows not laid out on screen.
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		String s = texts(adapter.getGroupView(group, true, null, list));
		// The group header comes first and each row follows after " | ", e.g. "header | row1 |
		// row2".
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			s += " | " + texts(adapter.getChildView(group, i, false, null, list));
		}
		return s;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int drawn(View image) {
		// Reads the resource id that Robolectric recorded when the drawable was created, so the
		// check compares resources, not pixels.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** Home, switched to buy when asked, then its "house search" entry as Home starts it. */
	private ContainerActivity openSearch(boolean buy) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle();
		if (buy) {
			find(home.getWindow().getDecorView(), "切换到买房").performClick();
		}
		home.findViewById(R.id.ll_home_house_search).performClick();
		settle();
		// Home only records the intent it starts; building the container from that intent gives it
		// the extras Home set.
		mContainer = Robolectric.buildActivity(ContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		settle();
		return mContainer.get();
	}

	/** Taps a row of the form, checks its popup's title and taps the item. */
	private void choose(ContainerActivity c, int row, String title, String item) {
		c.findViewById(row).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(title, ((TextView) pw.getContentView().findViewById(R.id.dialog_title)).getText().toString());
		ListView list = (ListView) pw.getContentView().findViewById(R.id.popup_list);
		int i = 0;
		// The item must be in the adapter: the loop stops only on an item equal to the given text.
		while (!item.equals(list.getAdapter().getItem(i))) {
			i++;
		}
		shadowOf(list).performItemClick(i);
		// Choosing an item must also dismiss the popup.
		assertFalse(pw.isShowing());
	}

	private ExpandableListView search(ContainerActivity c) {
		c.findViewById(R.id.btn_header_function).performClick();
		settle();
		return (ExpandableListView) c.findViewById(R.id.elv_list);
	}

	/** Taps the list's first row, starts the detail it asks for, and leaves the container for it. */
	private <T extends Activity> T open(ExpandableListView list, Class<T> detail) {
		// Position 1, not 0: in an ExpandableListView flat position 0 is the first group's header,
		// so 1 is the first row under it.
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(mContainer.get()).getNextStartedActivity();
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		// Pausing and stopping the container matches it going into the background under the
		// detail, so that back() can restart it later.
		mContainer.pause().stop();
		T activity = Robolectric.buildActivity(detail, intent).setup().get();
		settle();
		return activity;
	}

	/** Taps share and gives the text handed to the share chooser. */
	private String share(Activity detail) {
		detail.findViewById(R.id.ll_house_detail_footer_share).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		// The share text sits in the intent wrapped inside the chooser under EXTRA_INTENT, not in
		// the chooser itself.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private void favouriteTwice(Activity detail) {
		// The first tap saves the house, and a second tap on the same house must report it as
		// already saved.
		detail.findViewById(R.id.ll_house_detail_footer_favorite).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.ll_house_detail_footer_favorite).performClick();
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
	}

	private void back() {
		// restart, start and resume bring the stopped container back to the foreground, as
		// returning from a detail would; settle then lets its updates run before the row is read.
		mContainer.restart().start().resume();
		settle();
	}

	@Test
	public void buySearchToDetail() {
		ContainerActivity c = openSearch(true);
		assertEquals("买房房源搜索", text(c, R.id.tv_header_title));
		assertEquals("北京", text(c, R.id.tv_search_city_content));
		choose(c, R.id.rl_search_district, "请选择区域", "朝阳");
		choose(c, R.id.rl_search_price, "请选择售价", "300-500万");
		choose(c, R.id.rl_search_type, "请选择类型", "二手房");
		choose(c, R.id.rl_search_area, "请选择面积", "70-90平米");
		assertEquals("朝阳 300-500万 二手房", text(c, R.id.tv_search_district_content) + " "
				+ text(c, R.id.tv_search_price_content) + " " + text(c, R.id.tv_search_type_content));

		ExpandableListView list = search(c);
		assertEquals("买房搜索结果", text(c, R.id.tv_header_title));
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		// startsWith because the row ends with the publish time after the last fixed word.
		assertTrue(group(list, 0), group(list, 0).startsWith("一周内 | 建外SOHO 450万 1室1厅1厨1卫 75平米 可做办公、带家具 赵经理 发布于"));

		DetailBuyActivity detail = open(list, DetailBuyActivity.class);
		assertEquals("国贸建外SOHO公寓 450万 1室1厅 75平米 13800000003 朝阳建外SOHO", text(detail, R.id.tv_buy_detail_title) + " "
				+ text(detail, R.id.tv_buy_detail_price) + " " + text(detail, R.id.tv_buy_detail_type) + " "
				+ text(detail, R.id.tv_buy_detail_area) + " " + text(detail, R.id.tv_buy_detail_phone) + " "
				+ text(detail, R.id.tv_buy_detail_address));
		assertEquals("#口袋房产# #买房# 国贸建外SOHO公寓 1室1厅1厨1卫 450万 详情请看: http://backend.example/house/buy/1008.html", share(detail));
		favouriteTwice(detail);

		// an agent's house: the call popup shows the agent's city and listings, confirming calls
		shadowOf((TelephonyManager) detail.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		detail.findViewById(R.id.ll_house_detail_footer_dial).performClick();
		settle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(texts(popup), texts(popup).contains("13800000003 该号码属于经纪人 归属地:北京 出租房源 1 套 出售房源 3 套"));
		popup.findViewById(R.id.call_person_ok_btn).performClick();
		assertEquals("tel:13800000003", shadowOf(detail).getNextStartedActivity().getDataString());
		// The confirmed call records the house under "contacted", read back through a new
		// HistoryInfo on the same context.
		assertEquals("1008", new HistoryInfo(detail).getHouses("contacted").get(0).getId());

		back();
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		// The row is inflated fresh after back(), so the favourited icon shows that the list
		// picked up the favourite made on the detail screen.
		assertEquals(R.drawable.icon_favorited, drawn(row.findViewById(R.id.iv_house_list_item_flag)));
	}

	@Test
	public void rentSearchToDetail() {
		ContainerActivity c = openSearch(false);
		assertEquals("租房房源搜索", text(c, R.id.tv_header_title));
		choose(c, R.id.rl_search_district, "请选择区域", "朝阳");
		// a new city resets the district
		choose(c, R.id.rl_search_city, "请选择城市", "上海");
		assertEquals("上海 不限", text(c, R.id.tv_search_city_content) + " " + text(c, R.id.tv_search_district_content));
		choose(c, R.id.rl_search_price, "请选择租金", "2000-3000元");
		choose(c, R.id.rl_search_type, "请选择类型", "个人");

		ExpandableListView list = search(c);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertTrue(group(list, 0), group(list, 0).startsWith("一周内 | 汇翠花园 2600元/月 3室1厅1厨1卫 15平米 发布者没有填写描述信息。 周先生 发布于"));

		DetailRentActivity detail = open(list, DetailRentActivity.class);
		assertEquals("汇翠花园次卧合租 2600元/月 周先生", text(detail, R.id.tv_rent_detail_title) + " "
				+ text(detail, R.id.tv_rent_detail_price) + " " + text(detail, R.id.tv_rent_detail_name));
		String shared = share(detail);
		// Only the tail with the link is checked for this house.
		assertTrue(shared, shared.endsWith(" 详情请看: http://backend.example/house/rent/2102.html"));
		// a private person's house has no agent badge
		assertEquals(View.GONE, detail.findViewById(R.id.iv_rent_detail_is_agent).getVisibility());
		favouriteTwice(detail);
	}

	@Test
	public void historyRestoresASearch() {
		ContainerActivity c = openSearch(false);
		choose(c, R.id.rl_search_type, "请选择类型", "经纪人");
		((TextView) c.findViewById(R.id.et_search_input)).setText("华清");
		// Two searches, each followed by the research button back to the form, leave two history
		// entries, the newest as row 0 below.
		search(c);
		c.findViewById(R.id.btn_header_research).performClick();
		settle();
		choose(c, R.id.rl_search_city, "请选择城市", "上海");
		search(c);
		c.findViewById(R.id.btn_header_research).performClick();
		settle();

		// pulling the form down shows the history bar
		View form = c.findViewById(R.id.ll_search_main2);
		form.computeScroll();
		// Back on the form, it sits scrolled up by 45 pixels, hiding the history bar. A drag from
		// y 150 to 300 brings it back to 0. computeScroll is called by hand because no frame is
		// drawn to apply the scroller's position.
		assertEquals(45, form.getScrollY());
		c.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
		c.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0));
		settle();
		form.computeScroll();
		assertEquals(0, form.getScrollY());
		assertEquals(R.drawable.search_pull_up_tip, drawn(c.findViewById(R.id.iv_search_tip)));

		c.findViewById(R.id.rl_search_history).performClick();
		Intent intent = shadowOf(c).getNextStartedActivity();
		mContainer.pause().stop();
		SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class, intent).setup().get();
		settle();
		ListView rows = (ListView) history.findViewById(R.id.lv_list);
		// Row 0 has no keyword, so it shows a bracketed label in its place, then the relative
		// time, the city and the district.
		assertEquals("[全部] 刚刚 上海 不限", texts(rows.getAdapter().getView(0, null, rows)));
		assertEquals("华清 刚刚 北京 经纪人", texts(rows.getAdapter().getView(1, null, rows)));
		shadowOf(rows).performItemClick(1);
		// Choosing a row finishes the history screen; back() then resumes the container, whose
		// form must hold that entry's city, type and keyword.
		assertTrue(history.isFinishing());

		back();
		assertEquals("北京 经纪人 华清", text(c, R.id.tv_search_city_content) + " " + text(c, R.id.tv_search_type_content) + " "
				+ text(c, R.id.et_search_input));
		ExpandableListView list = search(c);
		// agents' houses only: none of the private person's in between
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertTrue(group(list, 0), group(list, 0).startsWith("今天 | 华清嘉园 8500元/月 "));
		assertTrue(group(list, 1), group(list, 1).startsWith("一周内 | 华清嘉园 5800元/月 "));

		// clear, once confirmed, empties the history
		c.findViewById(R.id.btn_header_research).performClick();
		settle();
		c.findViewById(R.id.rl_search_history).performClick();
		history = Robolectric.buildActivity(SearchHistoryActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		settle();
		history.findViewById(R.id.btn_search_history_clear).performClick();
		// The clear needs confirming in the dialog; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// With the history empty, the list is gone from the layout and the no-result tip takes its
		// place.
		assertNull(history.findViewById(R.id.lv_list));
		assertEquals(R.drawable.no_result_tip, drawn(history.findViewById(R.id.iv_result_tip)));
	}

	@Test
	public void footerLoadsTheNextPagePullReloadsTheFirst() {
		ContainerActivity c = openSearch(true);
		ExpandableListView list = search(c);
		// ten of Beijing's twelve houses, the last two published a week or more ago
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(3));
		// The footer is the text's parent view. Tapping it loads the next page, which raises group
		// 3 from 2 rows to 4.
		View footer = (View) c.findViewById(R.id.tv_footer_txt).getParent();
		footer.performClick();
		settle();
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(3));

		// back at the top of the list, a pull past the header reloads the first page
		list.setSelection(0);
		settle();
		View pull = c.findViewById(R.id.pl_list);
		// The gesture is sent to the pull layout itself: a down near the top, moves down to y 400
		// and an up. The reload keeps only the first page, so group 3 drops back to 2 rows.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, 400, 0));
		settle();
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(3));
	}

	@Test
	public void noMatchAndServerDownShowTheirTips() throws Exception {
		ContainerActivity c = openSearch(false);
		((TextView) c.findViewById(R.id.et_search_input)).setText("不存在的小区");
		search(c);
		// A keyword that matches nothing shows the no-result tip rather than an empty list.
		assertEquals(R.drawable.no_result_tip, drawn(c.findViewById(R.id.iv_result_tip)));

		c.findViewById(R.id.btn_header_research).performClick();
		settle();
		StubServer.stop();
		// The finally restarts the server even if search() throws, so later tests find it running;
		// the tip stays drawn and is checked afterwards.
		try {
			search(c);
		} finally {
			StubServer.start();
		}
		assertEquals(R.drawable.error_tip, drawn(c.findViewById(R.id.iv_result_tip)));
	}
}
