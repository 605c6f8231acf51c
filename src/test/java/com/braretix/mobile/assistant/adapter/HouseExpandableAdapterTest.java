/*
 * Checks that HouseExpandableAdapter builds one group for each non-empty list in a HouseLists,
 * titled by its day bucket and counting that list's houses. It also checks that refilling the same
 * HouseLists changes the groups the adapter reports. The last part binds the adapter to an
 * ExpandableListView to see which group keeps its expanded state after a refill moves it to
 * another index.
 */
package com.braretix.mobile.assistant.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.widget.HouseLists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HouseExpandableAdapterTest {
	private Context context = RuntimeEnvironment.getApplication();

	/**
	 * Ids run 1..n within each call, and every house has the same publish time, so only the list a
	 * house is put in decides its group.
	 */
	private List<HouseBean> houses(String... communities) {
		List<HouseBean> list = new ArrayList<HouseBean>();
		for (String community : communities) {
			HouseBean house = new HouseBean();
			house.setId(String.valueOf(list.size() + 1));
			house.setSubdistrict(community);
			house.setPublish("2024-05-01 10:00:00");
			list.add(house);
		}
		return list;
	}

	private String group(HouseExpandableAdapter adapter, int position) {
		TextView section = (TextView) adapter.getGroupView(position, true, null, null).findViewById(R.id.tv_section);
		// Yields, for example, "今天:2", a title and the count of houses under it.
		return section.getText() + ":" + adapter.getChildrenCount(position);
	}

	@Test
	public void groupsOnlyTheDaysThatHaveHouses() {
		AssistantAppConstant.CURRENT_HOUSE_TYPE = AssistantAppConstant.HOUSE_BUY;
		HouseLists lists = new HouseLists();
		// Four lists are given, one per day bucket; the empty second and fourth lists make no
		// group.
		lists.fillAll(Arrays.asList(houses("华清嘉园", "金源时代"), houses(), houses("建外SOHO"), houses()));
		HouseExpandableAdapter adapter = new HouseExpandableAdapter(context, lists);

		assertEquals(2, adapter.getGroupCount());
		assertEquals("今天:2", group(adapter, 0));
		assertEquals("一周内:1", group(adapter, 1));
		View row = adapter.getChildView(1, 0, true, null, null);
		assertEquals("建外SOHO", ((TextView) row.findViewById(R.id.tv_house_list_item_address)).getText().toString());

		// Refilling the same HouseLists is enough for the adapter's counts to follow, without a
		// new adapter.
		lists.fillAll(Arrays.asList(houses(), houses("华清嘉园"), houses(), houses("金源时代", "建外SOHO")));
		assertEquals(2, adapter.getGroupCount());
		assertEquals("三天内:1", group(adapter, 0));
		assertEquals("更早:2", group(adapter, 1));

		// an open day stays open when a day before it fills
		ExpandableListView list = new ExpandableListView(context);
		list.setAdapter(adapter);
		// Group 1 here is "更早".
		list.expandGroup(1);
		lists.fillAll(Arrays.asList(houses("华清嘉园"), houses("金源时代"), houses(), houses("建外SOHO")));
		adapter.notifyDataSetChanged();
		// After the refill three lists have houses, so "更早" moves from index 1 to index 2.
		assertEquals("更早:1", group(adapter, 2));
		assertFalse(list.isGroupExpanded(1));
		// The expanded state moved with "更早" to index 2, and the new group 1 is collapsed.
		assertTrue(list.isGroupExpanded(2));
	}
}
