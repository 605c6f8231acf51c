/*
 * Tests the stored house lists and the search history. Houses are saved with HistoryInfo and read
 * back by running HistoryTask through TaskRecorder with "history", "fav" or "contacted". shown()
 * lists the returned ids or, when the task reports one, its error string. What is stored depends
 * on the static CURRENT_HOUSE_TYPE: setUp resets it to 0, and the tests switch it to 1 to see the
 * other type's empty store.
 */
package com.braretix.mobile.assistant.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.domain.HouseLocation;
import com.braretix.mobile.assistant.domain.SearchHistoryBean;
import com.braretix.mobile.assistant.task.HistoryTask;
import com.braretix.mobile.assistant.task.TaskRecorder;
import com.braretix.mobile.assistant.util.ReadUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryInfoTest {
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 0;
	}

	private HouseBean house(String id) {
		HouseBean house = new HouseBean();
		house.setId(id);
		house.setTitle("房源" + id);
		house.setTotalPrice("680");
		house.setPublish("2012-05-01 10:00:00");
		// The read-back check expects the location as 39.989:116.335, latitude first.
		house.setHouseLocation(new HouseLocation("116.335", "39.989"));
		return house;
	}

	@SuppressWarnings("unchecked")
	private String shown(String show) {
		TaskRecorder recorder = TaskRecorder.run(new HistoryTask(context), show);
		if (recorder.error != null) {
			return recorder.error;
		}
		StringBuilder sb = new StringBuilder();
		// data[1] holds the task's house list; ids are joined by spaces, so an empty list gives
		// "".
		for (HouseBean house : (List<HouseBean>) recorder.data[1]) {
			sb.append(house.getId()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void favouritesHistoryAndContactedSavedReadAndCleared() {
		HistoryInfo history = new HistoryInfo(context);
		assertTrue(history.saveHouse(house("1001"), 0, 0));
		assertTrue(history.saveHouse(house("1002"), 0, 0));
		assertTrue(history.saveHouse(house("1001"), 1, 0));
		// Saving 1001 with the same arguments again returns false.
		assertFalse(history.saveHouse(house("1001"), 1, 0));
		assertTrue(history.saveConHouse(house("1002")));

		// 1001 appears once in the history even though it was saved twice.
		assertEquals("1002 1001", shown("history"));
		assertEquals("1001", shown("fav"));
		assertEquals("1002", shown("contacted"));
		HouseBean saved = ((List<HouseBean>) TaskRecorder.run(new HistoryTask(context), "fav").data[1]).get(0);
		assertEquals("680 39.989:116.335", saved.getTotalPrice() + " " + saved.getHouseLocation().getLocation());
		// getReadId keys flags by numeric id: 1001, saved as a favourite, gets FLAG_FAVORITE and
		// 1002 gets FLAG_READ.
		assertEquals(ReadUtil.FLAG_FAVORITE, (int) history.getReadId().get(1001));
		assertEquals(ReadUtil.FLAG_READ, (int) history.getReadId().get(1002));

		AssistantAppConstant.CURRENT_HOUSE_TYPE = 1;
		assertEquals("ERROR_NO_RESULT", shown("history"));
		// Back to type 0, since the rest of the test reads the type 0 store.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 0;

		// Clears the favourites from inside the task's own onBack call.
		TaskRecorder clear = new TaskRecorder() {
			@Override
			public void onBack() {
				new HistoryInfo(context).clearFav();
			}
		};
		HistoryTask task = new HistoryTask(context);
		task.setTaskLisenter(clear);
		task.execute();
		TaskRecorder.settle();
		// Two data items reached the listener before its clearing ran.
		assertEquals(2, clear.data.length);
		assertEquals("ERROR_NO_RESULT", shown("fav"));
		assertEquals("1002 1001", shown("history"));

		// Clearing the history also empties the contacted list.
		history.clearHistory();
		assertEquals("ERROR_NO_RESULT", shown("history"));
		assertEquals("ERROR_NO_RESULT", shown("contacted"));
	}

	@Test
	public void searchHistorySavedAndRestoredById() {
		SearchHistoryBean bean = new SearchHistoryBean();
		bean.setSearchCity("北京");
		bean.setSearchCityValue("bj");
		bean.setSearchDistrict("海淀");
		bean.setSearchDistrictValue("hd");
		bean.setSearchPrice("200-300万");
		bean.setSearchPriceValue("200-300");
		bean.setSearchHouseType("新房");
		bean.setSearchHouseTypeValue("2");
		bean.setSearchKeyword("五道口");
		SearchHistoryInfo info = new SearchHistoryInfo(context);
		info.saveSearchHistory(bean);

		// The id is read from the "_id" key of the "search_history_bean" preferences that saving
		// filled.
		String id = context.getSharedPreferences("search_history_bean", 0).getString("_id", "");
		SearchHistoryBean restored = info.getHistoryById(id);
		assertEquals("北京 bj 海淀 hd 200-300万 200-300 新房 2 五道口", restored.getSearchCity() + " " + restored.getSearchCityValue() + " "
				+ restored.getSearchDistrict() + " " + restored.getSearchDistrictValue() + " " + restored.getSearchPrice() + " "
				+ restored.getSearchPriceValue() + " " + restored.getSearchHouseType() + " " + restored.getSearchHouseTypeValue() + " "
				+ restored.getSearchKeyword());
		// Under the other house type the same id finds nothing.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 1;
		assertNull(info.getHistoryById(id));
	}
}
