package com.braretix.mobile.assistant.task;

import android.content.Context;

import com.braretix.mobile.assistant.domain.HouseBean;
import com.braretix.mobile.assistant.info.HistoryInfo;

import java.util.List;

/**
 * Reads saved houses; execute("fav" | "history" | "contacted") gives their list at index 1.
 * execute() with no argument only runs the listener's onBack (a clear) and then onSuss.
 */
public class HistoryTask extends BaseTask {

	public HistoryTask(Context context) {
		super(context);
	}

	@Override
	protected Object[] doWork(Object... params) throws Exception {
		if (params.length == 0 || params[0] == null) {
			// The payload is null here, because the listener's onBack has already done the work.
			return new Object[] { RESULT_OK, null };
		}
		List<HouseBean> houses = new HistoryInfo(mContext).getHouses((String) params[0]);
		// An empty list is reported as ERROR_NO_RESULT, not as success.
		return houses.isEmpty() ? new Object[] { ERROR_NO_RESULT } : new Object[] { RESULT_OK, houses };
	}
}
