/*
 * Drives the agent-check screen against StubServer: each test types a phone number, taps the check
 * button and reads the result rows back through check(). setUp starts the server and makes paused
 * AsyncTasks run their work inline, so a click's request has finished by the time the main looper
 * is idled. The tests then compare the rows for an agent number, a person number and a number with
 * no known city, and what a blank entry and a failed request show.
 */
package com.braretix.mobile.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braretix.mobile.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgentJudgeActivityTest {
	/**
	 * A new activity per test, built by setUp only after the server is up.
	 */
	private AgentJudgeActivity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// With Runnable::run as executor, the background work runs at execute time, so nothing is
		// left queued when check() reads the layout.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(AgentJudgeActivity.class).setup().get();
	}

	/** Types the number, taps the button and returns the shown result lines. */
	private String check(String number) {
		((EditText) activity.findViewById(R.id.phonenumber_input)).setText(number);
		activity.findViewById(R.id.agent_judage_btn).performClick();
		// Idling runs the results posted back to the main thread, which fill the result layout
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup result = (ViewGroup) activity.findViewById(R.id.agent_judage_result_layout);
		// A hidden layout gives the empty string, which the tests use to tell "no result shown"
		// apart from a result whose rows are empty.
		if (result.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < result.getChildCount(); i++) {
			// Every child is followed by '|', so empty rows still leave a separator: a person
			// number's two empty rows end the string in "||".
			lines.append(((TextView) result.getChildAt(i)).getText()).append('|');
		}
		return lines.toString();
	}

	@Test
	public void agentPersonAndBlankNumbers() {
		EditText input = (EditText) activity.findViewById(R.id.phonenumber_input);
		input.setText(" ");
		activity.findViewById(R.id.agent_judage_btn).performClick();
		// A blank entry must leave an animation set on the input and a toast, and check() must
		// then find no result.
		assertNotNull(input.getAnimation());
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		assertEquals("", check(" "));

		assertEquals("该号码是中介电话|归属地: 北京|出租房源 2 套|出售房源 6 套|", check("13800000001"));
		assertEquals("该号码是个人电话|归属地: 北京|||", check("13900000001"));
		assertEquals("该号码是个人电话|归属地: 不详|||", check("13700000000"));
	}

	@Test
	public void replacementDownShowsTheExceptionToast() throws Exception {
		check("13800000001");
		// Stopped only after one successful lookup, so there is an earlier result to be hidden;
		// the finally restarts the server so later tests find it running.
		StubServer.stop();
		try {
			// the earlier agent's result does not stand for the new number
			assertEquals("", check("13900000001"));
			assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.start();
		}
	}
}
