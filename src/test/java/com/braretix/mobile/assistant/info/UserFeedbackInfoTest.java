/*
 * Posts a feedback through UserFeedbackInfo to StubServer, checks the form fields it recorded and
 * the reply, then posts none and expects an error status.
 */
package com.braretix.mobile.assistant.info;

import static org.junit.Assert.assertEquals;

import com.braretix.mobile.assistant.domain.UserFeedback;
import com.braretix.mobile.stub.StubServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackInfoTest {

	@Test
	public void feedbackPostedAsMultipartAndAnswered() throws Exception {
		StubServer.start();
		UserFeedbackInfo info = new UserFeedbackInfo(RuntimeEnvironment.getApplication());
		// The constructor's four values come back as is_slow, is_precision, is_good_ue and
		// content.
		UserFeedback feedback = new UserFeedback("1", "0", "1", "地图加载慢");
		feedback.setMobile("13900000009");
		feedback.setDeviceId("device-1");
		assertEquals("OK", info.sendPostRequestFeedback(feedback).getMessage());
		// The newest post is last in the list StubServer records posts into.
		Map<String, String> posted = StubServer.feedback.get(StubServer.feedback.size() - 1);
		assertEquals("1 0 1 地图加载慢 13900000009 device-1", posted.get("is_slow") + " " + posted.get("is_precision") + " "
				+ posted.get("is_good_ue") + " " + posted.get("content") + " " + posted.get("mobile") + " " + posted.get("deviceid"));

		// no feedback: a body without parts, refused
		assertEquals("error", info.sendPostRequestFeedback(null).getStatus());
	}
}
