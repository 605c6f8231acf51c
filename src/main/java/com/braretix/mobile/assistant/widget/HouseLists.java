package com.braretix.mobile.assistant.widget;

import com.braretix.mobile.assistant.domain.HouseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The four day lists of a house list (today, within three days, within a week, older); kept on the
 * storage card between starts, so serializable.
 */
public class HouseLists extends ArrayList<List<HouseBean>> {
	private static final long serialVersionUID = 1L;

	/**
	 * Replaces the houses of each day list with those of lists.
	 */
	public void fillAll(List<List<HouseBean>> lists) {
		for (int i = 0; i < lists.size(); i++) {
			// Grows by one list whenever lists is longer. Existing lists beyond lists.size() keep
			// their houses and are not cleared.
			if (i == size()) {
				add(new ArrayList<HouseBean>());
			}
			get(i).clear();
			get(i).addAll(lists.get(i));
		}
	}

	public int getAllCount() {
		int count = 0;
		for (List<HouseBean> list : this) {
			count += list.size();
		}
		return count;
	}
}
