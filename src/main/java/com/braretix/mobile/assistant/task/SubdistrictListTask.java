package com.braretix.mobile.assistant.task;

import android.content.Context;

import com.braretix.mobile.assistant.info.SubDistrictInfo;

/**
 * The communities around a place; execute("lat:lon"). onSuss gets the list of
 * SubDistrictListBean at index 1, empty when none is near.
 */
public class SubdistrictListTask extends BaseTask {

	public SubdistrictListTask(Context context) {
		super(context);
	}

	@Override
	protected Object[] doWork(Object... params) throws Exception {
		// An empty list is still RESULT_OK. Only exceptions give an error.
		return new Object[] { RESULT_OK, new SubDistrictInfo(mContext).getSubDistrictListByLocation((String) params[0]) };
	}
}
