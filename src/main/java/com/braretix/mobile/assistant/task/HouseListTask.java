package com.braretix.mobile.assistant.task;

import android.content.Context;

import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.info.HouseListInfo;
import com.braretix.mobile.assistant.widget.HouseLists;

import java.util.List;
import java.util.Map;

/**
 * Loads the next page of a house search into the four day lists; execute(params). The first page
 * replaces what the lists held, later pages add to them. onSuss gets the page's lists at index 1
 * and the total at index 2.
 */
public class HouseListTask extends BaseTask {
	/** The page the next task asks for; clearPage starts over from the first. */
	private static int mPage = 1;
	private HouseLists mLists;

	public HouseListTask(Context context, HouseLists lists) {
		super(context);
		mLists = lists;
	}

	public static void clearPage() {
		mPage = 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object[] doWork(Object... params) throws Exception {
		// The page is captured here and carried in the result, so onResult acts on the page that
		// was actually asked for. mPage is static and shared by all instances.
		int page = mPage;
		HouseListInfo info = new HouseListInfo(mContext);
		List<List<HouseBean>> houses = info.sendGetRequestGetHouses((Map<String, String>) params[0], page);
		int count = 0;
		for (List<HouseBean> list : houses) {
			count += list.size();
		}
		// An empty page is an error, and mPage is not advanced.
		if (count == 0) {
			return new Object[] { ERROR_NO_RESULT };
		}
		// Index 3 carries the page for onResult.
		return new Object[] { RESULT_OK, houses, info.getTotal(), page };
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onResult(Object[] result) {
		List<List<HouseBean>> houses = (List<List<HouseBean>>) result[1];
		int page = (Integer) result[3];
		if (page == 1) {
			mLists.fillAll(houses);
		} else {
			for (int i = 0; i < houses.size(); i++) {
				mLists.get(i).addAll(houses.get(i));
			}
		}
		// Advanced only after a successful page, on the main thread.
		mPage = page + 1;
	}
}
