/*
 * Runs HouseListTask through TaskRecorder against the stub server and checks how its pages fill
 * the four day groups of a HouseLists the test owns. Each search sets the house type, builds the
 * parameter map and returns once the task's listener has been called. Page state is static in
 * HouseListTask, so each test clears it first, and a repeat search without clearPage asks for the
 * next page.
 */
package com.braretix.mobile.assistant.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.widget.HouseLists;
import com.braretix.mobile.stub.StubServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HouseListTaskTest {
	private Context context = RuntimeEnvironment.getApplication();
	private HouseLists lists = new HouseLists();

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
		// The HouseLists starts empty; the four groups are added first so that ids(0) to ids(3)
		// have lists to read.
		for (int i = 0; i < 4; i++) {
			lists.add(new ArrayList<HouseBean>());
		}
		// The page is static, so without this call a test would go on from the page an earlier
		// test reached.
		HouseListTask.clearPage();
	}

	private TaskRecorder search(int houseType, String... keyValues) {
		// A static value that stays set after the test; every search sets it again so no earlier
		// test's value is used.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = houseType;
		Map<String, String> params = new HashMap<String, String>();
		// Reads the arguments as key/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		// run settles the main looper before it returns, so the recorder's fields are already
		// filled.
		return TaskRecorder.run(new HouseListTask(context, lists), params);
	}

	private String ids(int day) {
		StringBuilder sb = new StringBuilder();
		for (HouseBean house : lists.get(day)) {
			sb.append(house.getId()).append(' ');
		}
		// trim drops the trailing space, so an empty group gives "" and two houses give "1001
		// 1002".
		return sb.toString().trim();
	}

	@Test
	public void pagesFillTheFourDayGroupsFirstPageReplacing() {
		HouseBean stale = new HouseBean();
		// The stale bean is gone after the first search, so a first page replaces the groups
		// rather than adding to them.
		lists.get(3).add(stale);

		TaskRecorder first = search(0, "city", "bj");
		// The third value given to onSuss is 12, while only 10 houses come on the first page.
		assertEquals(12, first.data[2]);
		assertEquals(10, lists.getAllCount());
		// published 0, 1-2, 3-6 and 7 or more days ago
		assertEquals("1001 1002", ids(0));
		assertEquals("1003 1004 1005", ids(1));
		assertEquals("1006 1007 1008", ids(2));
		assertEquals("1009 1010", ids(3));

		// Without clearPage this asks for page two, which adds 1011 and 1012 to the oldest group:
		// 10 + 2 = 12.
		search(0, "city", "bj");
		assertEquals(12, lists.getAllCount());
		assertEquals("1009 1010 1011 1012", ids(3));

		// Page three has nothing; the error leaves the 12 houses in place.
		TaskRecorder past = search(0, "city", "bj");
		assertEquals("ERROR_NO_RESULT", past.error);
		assertEquals(12, lists.getAllCount());

		HouseListTask.clearPage();
		// After clearPage a new city's first page replaces all 12 with its 3.
		search(0, "city", "sh");
		assertEquals(3, lists.getAllCount());
	}

	@Test
	public void searchFormAndNearbyFilters() {
		// Every form filter at once narrows Beijing to one house.
		search(0, "city", "bj", "district", "hd", "price", "200-700", "housetype", "3", "area", "90-150", "buytype", "2", "keyword",
				"五道口");
		assertEquals(1, lists.getAllCount());
		assertEquals("1001", ids(0));
		assertEquals("39.9890:116.3350", lists.get(0).get(0).getHouseLocation().getLocation());

		HouseListTask.clearPage();
		// House type 1 with a location and no city is the nearby search.
		search(1, "location", "39.989:116.335", "isagent", "0");
		// private persons' flats within 5 km, published one and two days ago
		assertEquals(2, lists.getAllCount());
		assertEquals("1102 1104", ids(1));
	}

	@Test
	public void emptyResultAndServerDown() throws Exception {
		// A search with no match reports ERROR_NO_RESULT, not an empty success.
		assertEquals("ERROR_NO_RESULT", search(1, "city", "gz", "keyword", "不存在的小区").error);
		StubServer.stop();
		try {
			TaskRecorder down = search(1, "city", "gz");
			assertEquals("RESULT_NO_CONNECT", down.error);
			assertNull(down.data);
		} finally {
			// Restarted in finally so later tests still find the server up.
			StubServer.start();
		}
	}
}
