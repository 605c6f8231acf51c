package com.braretix.mobile.assistant.task;

import android.content.Context;
import android.os.AsyncTask;

import com.braretix.mobile.assistant.lisenter.TaskLisenter;

import java.io.IOException;

/**
 * The AsyncTask every data task shares. doWork returns { RESULT_OK, payload, ... } or an error code
 * alone; the listener then gets onSuss with the whole array or onError with the code.
 */
public abstract class BaseTask extends AsyncTask<Object, Object, Object[]> {
	public static final String RESULT_OK = "RESULT_OK";
	public static final String ERROR_NO_RESULT = "ERROR_NO_RESULT";
	public static final String RESULT_NO_CONNECT = "RESULT_NO_CONNECT";

	protected Context mContext;
	private TaskLisenter mLisenter;

	public BaseTask(Context context) {
		mContext = context;
	}

	public void setTaskLisenter(TaskLisenter lisenter) {
		mLisenter = lisenter;
	}

	/**
	 * Stops the task; its listener hears nothing more.
	 */
	public void stop() {
		mLisenter = null;
		// The listener is cleared first, so no callback reaches it even if a result is still
		// delivered.
		cancel(true);
	}

	protected abstract Object[] doWork(Object... params) throws Exception;

	/**
	 * Runs on the main thread with a successful result, before onSuss.
	 */
	protected void onResult(Object[] result) {
	}

	@Override
	protected void onPreExecute() {
		if (mLisenter != null) {
			mLisenter.onPre();
		}
	}

	@Override
	protected Object[] doInBackground(Object... params) {
		// The field is copied to a local, because stop may clear it from the main thread at the
		// same time.
		TaskLisenter lisenter = mLisenter;
		if (lisenter != null) {
			lisenter.onBack();
		}
		try {
			return doWork(params);
		} catch (IOException e) {
			return new Object[] { RESULT_NO_CONNECT };
		} catch (Exception e) {
			return new Object[] { ERROR_NO_RESULT };
		}
	}

	@Override
	protected void onPostExecute(Object[] result) {
		// result[0] is the code, so doWork must return a non-empty array.
		if (RESULT_OK.equals(result[0])) {
			// Runs whether or not a listener is set.
			onResult(result);
			if (mLisenter != null) {
				mLisenter.onSuss(result);
			}
		} else if (mLisenter != null) {
			// The code must be a String.
			mLisenter.onError((String) result[0]);
		}
	}
}
