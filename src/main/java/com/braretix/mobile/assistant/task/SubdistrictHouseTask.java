package com.braretix.mobile.assistant.task;

import android.content.Context;

import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.info.HouseListInfo;
import com.braretix.mobile.assistant.info.SubDistrictInfo;
import com.braretix.mobile.assistant.widget.HouseLists;

import java.util.List;

/**
 * Loads the next page of a community's houses into the day lists; execute(id, city). The page
 * follows from the houses already held. onSuss gets the page's lists at index 1 and the
 * community's total at index 2.
 */
public class SubdistrictHouseTask extends BaseTask {
	private HouseLists mLists;

	public SubdistrictHouseTask(Context context, HouseLists lists) {
		super(context);
		mLists = lists;
	}

	@Override
	protected Object[] doWork(Object... params) throws Exception {
		SubDistrictInfo info = new SubDistrictInfo(mContext);
		// With 0 houses held this asks for page 1, and with 20 held, page 3. The lists must start
		// empty for a new community.
		int page = mLists.getAllCount() / HouseListInfo.PAGE_SIZE + 1;
		List<List<HouseBean>> houses = info.getHouseListInSubDistrict((String) params[0], (String) params[1], page);
		// Only a total of 0 is an error. A page with no houses while the total is above 0 still
		// succeeds.
		if (info.getTotal() == 0) {
			return new Object[] { ERROR_NO_RESULT };
		}
		return new Object[] { RESULT_OK, houses, info.getTotal() };
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onResult(Object[] result) {
		List<List<HouseBean>> houses = (List<List<HouseBean>>) result[1];
		for (int i = 0; i < houses.size(); i++) {
			// Always appends, so the page count above stays in step with the lists.
			mLists.get(i).addAll(houses.get(i));
		}
	}
}
