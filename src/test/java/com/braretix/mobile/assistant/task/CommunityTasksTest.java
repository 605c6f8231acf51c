/*
 * Runs the community tasks against StubServer through TaskRecorder and checks what they hand back
 * in their data array. communities() sets the static house type before running SubdistrictListTask
 * on a "lat:lon" place, since the type picks buy or rent figures. Other tests read a community's
 * detail and comments by tag and fill four house lists from a community id. The last test looks
 * agents up by phone through AsyncInfoLoader with the server both up and stopped.
 */
package com.braretix.mobile.assistant.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.AgentBean;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.domain.SubDistrictDetailBean;
import com.braretix.mobile.assistant.domain.SubDistrictListBean;
import com.braretix.mobile.assistant.widget.HouseLists;
import com.braretix.mobile.stub.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommunityTasksTest {
	private Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
	}

	@SuppressWarnings("unchecked")
	private List<SubDistrictListBean> communities(int houseType, String location) {
		AssistantAppConstant.CURRENT_HOUSE_TYPE = houseType;
		// data[1] carries the community list.
		return (List<SubDistrictListBean>) TaskRecorder.run(new SubdistrictListTask(context), location).data[1];
	}

	@Test
	public void communitiesNearestFirstWithPriceAndTotalOfTheType() {
		List<SubDistrictListBean> buy = communities(0, "39.989:116.335");
		assertEquals(3, buy.size());
		assertEquals("华清嘉园 金源时代 金融街公寓", buy.get(0).getName() + " " + buy.get(1).getName() + " " + buy.get(2).getName());
		// Locations come back with four decimals, 39.989 as 39.9890.
		assertEquals("39.9890:116.3350", buy.get(0).getLocation());
		assertEquals("53537", buy.get(0).getPrice());
		assertEquals("5", buy.get(0).getTotal());
		List<SubDistrictListBean> rent = communities(1, "39.989:116.335");
		assertEquals("5833", rent.get(0).getPrice());
		assertEquals("3", rent.get(0).getTotal());
		// No community lies near 0:0, giving an empty list, not null.
		assertEquals(0, communities(1, "0:0").size());
	}

	@Test
	public void detailForBuyAndRentAndUnknownTag() {
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 1;
		SubDistrictDetailBean rent = (SubDistrictDetailBean) TaskRecorder.run(new SubDistrictDetailTask(context), "bj_hqyuan").data[1];
		assertEquals("北京 华清嘉园 3", rent.getCity() + " " + rent.getName() + " " + rent.getRentTotal());
		assertEquals("3200 5800 8500 0", rent.getRentSinglePrice() + " " + rent.getRentOnePrice() + " " + rent.getRentTwoPrice() + " "
				+ rent.getRentThreePrice());
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 0;
		SubDistrictDetailBean buy = (SubDistrictDetailBean) TaskRecorder.run(new SubDistrictDetailTask(context), "bj_hqyuan").data[1];
		assertEquals("53537 5", buy.getBuyPrice() + " " + buy.getBuyTotal());

		TaskRecorder unknown = TaskRecorder.run(new SubDistrictDetailTask(context), "bj_nowhere");
		// An unknown tag is no error: the task reports none and leaves data[1] null.
		assertNull(unknown.error);
		assertNull(unknown.data[1]);
	}

	@Test
	public void communityHousesAndComments() throws Exception {
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 0;
		HouseLists lists = new HouseLists();
		// The task fills these four lists in place, so they must exist beforehand.
		for (int i = 0; i < 4; i++) {
			lists.add(new ArrayList<HouseBean>());
		}
		TaskRecorder houses = TaskRecorder.run(new SubdistrictHouseTask(context, lists), "101", "bj");
		// data[2] is the total, 5, matching the 2+2+0+1 houses spread over the four lists.
		assertEquals(5, houses.data[2]);
		assertEquals("2 2 0 1", lists.get(0).size() + " " + lists.get(1).size() + " " + lists.get(2).size() + " " + lists.get(3).size());

		JSONObject comments = new JSONObject(TaskRecorder.run(new HouseCommentTask(context), "bj_hqyuan").data[1].toString());
		assertEquals(3, comments.getInt("total"));
		JSONObject newest = comments.getJSONArray("entry").getJSONObject(0);
		assertEquals("离地铁近，生活方便。", newest.getString("content"));
		// Yesterday is now less 24 × 3600 × 1000 = 86,400,000 ms, formatted in the default time
		// zone like the first ten characters of publish.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		assertEquals(yesterday, newest.getString("publish").substring(0, 10));
		assertEquals(0, new JSONObject(TaskRecorder.run(new HouseCommentTask(context), "bj_nowhere").data[1].toString()).getInt("total"));
	}

	@Test
	public void agentLookUpByPhoneKeptForTheRun() throws Exception {
		// A one-element array lets the anonymous callback store what it hears.
		final AgentBean[] heard = new AgentBean[1];
		AsyncInfoLoader.AgentCallback callback = new AsyncInfoLoader.AgentCallback() {
			public void agentLoaded(AgentBean agent, String phone) {
				heard[0] = agent;
			}
		};
		AsyncInfoLoader loader = new AsyncInfoLoader(context);
		// The first lookup returns null at once; the agent arrives only in the callback once the
		// task settles.
		assertNull(loader.loadAgent("13800000001", callback));
		TaskRecorder.settle();
		AgentBean agent = heard[0];
		assertEquals(1, agent.getIsAgent());
		assertEquals("北京 出租房源 2 套 出售房源 6 套", agent.getCity() + " " + agent.getRentInfo() + " " + agent.getSellInfo());

		loader.loadAgent("13900000001", callback);
		TaskRecorder.settle();
		// A phone that is no agent's still yields a bean, with isAgent 0.
		assertEquals(0, heard[0].getIsAgent());

		StubServer.stop();
		try {
			heard[0] = null;
			// With the server down, a new loader still returns the same agent object at once and
			// passes it to the callback, so earlier lookups are kept beyond one loader.
			assertSame(agent, new AsyncInfoLoader(context).loadAgent("13800000001", callback));
			TaskRecorder.settle();
			assertSame(agent, heard[0]);
			// A phone never looked up gets null both as the return value and in the callback.
			assertNull(new AsyncInfoLoader(context).loadAgent("13800000004", callback));
			TaskRecorder.settle();
			assertNull(heard[0]);
		} finally {
			// Restarted in finally so later tests find the server running.
			StubServer.start();
		}
	}
}
