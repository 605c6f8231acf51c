package com.braretix.mobile.assistant.task;

import android.content.Context;

import com.braretix.mobile.common.net.Http;

/**
 * A community's comments; execute(tag). onSuss gets the answer's JSON text at index 1:
 * {"total": n, "entry": [{"publish": "yyyy-MM-dd HH:mm:ss", "content": "..."}, ...]}.
 */
public class HouseCommentTask extends BaseTask {

	public HouseCommentTask(Context context) {
		super(context);
	}

	@Override
	protected Object[] doWork(Object... params) throws Exception {
		// params[0] becomes the last path segment. A null tag gives the text "null".
		String url = String.format("http://backend.example/lejuassistant/v1/community/comments/%s", params[0]);
		// The raw answer text is passed on, and the receiver parses it.
		return new Object[] { RESULT_OK, Http.Get(mContext, url, null, "YOUR_SOURCE_KEY").getResult() };
	}
}
