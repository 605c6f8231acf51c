package com.braretix.mobile.assistant.lisenter;

/**
 * Callbacks of a BaseTask: onPre and onSuss/onError on the main thread, onBack in the background
 * step before the task's work.
 */
public interface TaskLisenter {
	/**
	 * Called on the main thread before the background work starts.
	 */
	void onPre();

	/**
	 * Runs on the background thread, so it must not touch views.
	 */
	void onBack();

	/**
	 * data[1] is the payload; data[2] the total where the task has one.
	 */
	void onSuss(Object... data);

	/**
	 * "ERROR_NO_RESULT" or "RESULT_NO_CONNECT".
	 */
	void onError(String error);
}
