/*
 * Drives the history screen under Robolectric. open() builds a DetailBuyActivity for a made-up
 * house and can tap its favourite or dial button. Only after those visits does each test load the
 * container views and build ContainerActivity on a start page. tap() clicks and lets the main
 * looper run, and shown() turns the visible list into community names, or says which tip replaced
 * it. The container field and the static CURRENT_HOUSE_TYPE are shared by all helpers, so setUp
 * resets the type and each test assigns container before using them.
 */
package com.braretix.mobile.assistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.mobile.assistant.ContainerActivity;
import com.braretix.mobile.assistant.DetailBuyActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.task.TaskRecorder;
import com.braretix.mobile.assistant.util.ContainerUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until a test builds the container; tap(), shown() and clear() all read it, so they must
	 * come after that.
	 */
	private ContainerActivity container;

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
		// The type is a static field that other tests change, so it is reset to 0 before every
		// test.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 0;
		// Reports a ready SIM so the dial step in open() runs with one.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
	}

	/** Opens the house's detail screen, then taps its favourite button or dials it. */
	private void open(String id, boolean favourite, boolean dial) {
		HouseBean house = new HouseBean();
		house.setId(id);
		// shown() returns these names, so id 1002 is listed as 小区1002.
		house.setSubdistrict("小区" + id);
		house.setPhone("13900000" + id);
		house.setPublish("2012-05-01 10:00:00");
		DetailBuyActivity detail = Robolectric.buildActivity(DetailBuyActivity.class,
				new Intent(app, DetailBuyActivity.class).putExtra("house", house)).setup().get();
		if (favourite) {
			detail.findViewById(R.id.ll_house_detail_footer_favorite).performClick();
		}
		if (dial) {
			detail.findViewById(R.id.ll_house_detail_footer_dial).performClick();
			// Dialling shows a popup window, and its confirm button must be pressed too.
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.call_person_ok_btn).performClick();
		}
	}

	private void tap(int id) {
		container.findViewById(id).performClick();
		// Two seconds of main-looper time let work posted with a delay after the click run before
		// the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The communities of the listed houses, or which tip shows instead of the list. */
	private String shown() {
		ListView lv = (ListView) container.findViewById(R.id.lv_list);
		if (lv.getVisibility() != View.VISIBLE) {
			ImageView tip = (ImageView) container.findViewById(R.id.iv_result_tip);
			// Only the no_result_tip drawable counts as an empty result; any other tip drawable is
			// reported as "error".
			return shadowOf(tip.getDrawable()).getCreatedFromResId() == R.drawable.no_result_tip ? "no result" : "error";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so every position is
			// read; the trailing space is trimmed, and an empty list gives "".
			sb.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_house_list_item_address)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	private void clear() {
		tap(R.id.btn_header_function);
		confirm();
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openedDialledAndFavouredHousesListedOpenedAndCleared() {
		open("1001", false, false);
		open("1002", true, false);
		open("1003", false, true);
		ContainerUtil.loadView(app);
		container = Robolectric.buildActivity(ContainerActivity.class, new Intent(app, ContainerActivity.class).putExtra("START_TO", "more"))
				.setup().get();
		tap(R.id.ll_tabbar_history);
		// Newest visit first: all three opened houses are listed, whatever was done on their
		// pages.
		assertEquals("小区1003 小区1002 小区1001", shown());
		ListView lv = (ListView) container.findViewById(R.id.lv_list);
		// Position 1 is the second row, 小区1002, so the started detail carries house 1002.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent detail = shadowOf(container).getNextStartedActivity();
		assertEquals(DetailBuyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", ((HouseBean) detail.getSerializableExtra("house")).getId());

		tap(R.id.v_history_switch_contact);
		assertEquals("小区1003", shown());
		tap(R.id.ll_tabbar_favorite);
		assertEquals("小区1002", shown());
		// Clearing on the favourite tab empties the favourites but, as the next checks show,
		// leaves the history.
		clear();
		assertEquals("no result", shown());

		tap(R.id.ll_tabbar_history);
		assertEquals("小区1003 小区1002 小区1001", shown());
		// Clearing the history also empties the contacted list.
		clear();
		assertEquals("no result", shown());
		tap(R.id.v_history_switch_contact);
		assertEquals("no result", shown());
	}

	@Test
	public void theDialogClearsWhatItsLatestCallAsks() {
		open("1001", false, false);
		open("1002", true, false);
		ContainerUtil.loadView(app);
		container = Robolectric.buildActivity(ContainerActivity.class, new Intent(app, ContainerActivity.class).putExtra("START_TO", "favorite"))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		HistoryFragment fragment = (HistoryFragment) container.getSupportFragmentManager().findFragmentById(R.id.common_layout);
		// confirm() presses the latest dialog each time: after clear(true) the favourite page
		// still shows 1002, after clear(false) it is empty.
		fragment.clear(true);
		confirm();
		assertEquals("小区1002", shown());
		fragment.clear(false);
		confirm();
		assertEquals("no result", shown());
	}
}
