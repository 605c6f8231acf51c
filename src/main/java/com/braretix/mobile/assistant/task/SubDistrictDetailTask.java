package com.braretix.mobile.assistant.task;

import android.content.Context;

import com.braretix.mobile.assistant.domain.SubDistrictDetailBean;
import com.braretix.mobile.assistant.info.SubDistrictInfo;

/**
 * A community's detail; execute(tag). onSuss gets the SubDistrictDetailBean at index 1, or null
 * when the server knows no community of that tag.
 */
public class SubDistrictDetailTask extends BaseTask {

	public SubDistrictDetailTask(Context context) {
		super(context);
	}

	@Override
	protected Object[] doWork(Object... params) throws Exception {
		SubDistrictDetailBean bean = new SubDistrictInfo(mContext).getSubDistrictDetail((String) params[0]);
		// A bean without an id stands for an unknown community and goes out as a null payload, not
		// as an error.
		return new Object[] { RESULT_OK, bean.getId() == null ? null : bean };
	}
}
