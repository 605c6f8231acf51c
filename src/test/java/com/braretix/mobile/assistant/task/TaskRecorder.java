package com.braretix.mobile.assistant.task;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braretix.mobile.assistant.lisenter.TaskLisenter;
import com.braretix.mobile.stub.StubServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: brings up the stub server, runs AsyncTasks' background step in place, and keeps
 * what a BaseTask's listener heard.
 */
public class TaskRecorder implements TaskLisenter {
	public boolean pre, back;
	public Object[] data;
	public String error;

	/** Call before each test: Robolectric resets the executor override after every test. */
	public static void setUp() throws Exception {
		StubServer.start();
		// Runs each task's background step on the calling thread, so execute returns with its
		// results already posted.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs the background steps and delivers what they posted to the main thread. */
	public static void settle() {
		// The main looper is paused, so onPostExecute and the listener calls wait until it is
		// idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static TaskRecorder run(BaseTask task, Object... params) {
		TaskRecorder recorder = new TaskRecorder();
		task.setTaskLisenter(recorder);
		task.execute(params);
		settle();
		return recorder;
	}

	public void onPre() {
		pre = true;
	}

	public void onBack() {
		back = true;
	}

	public void onSuss(Object... data) {
		this.data = data;
	}

	public void onError(String error) {
		this.error = error;
	}
}
