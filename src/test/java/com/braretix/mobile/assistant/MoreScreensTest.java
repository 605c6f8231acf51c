/*
 * Opens each screen behind the More tab's rows the way a user would. open() loads the container's
 * views, starts the container on its More page through the START_TO extra, taps a row, checks
 * which class the tap starts and builds that activity from the started intent. The feedback helper
 * counts the entries in StubServer.feedback before and after sending, so posts left by earlier
 * sends do not disturb its check. setUp calls TaskRecorder.setUp and puts the static house type
 * back to 0 before each test.
 */
package com.braretix.mobile.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.task.TaskRecorder;
import com.braretix.mobile.assistant.util.ContainerUtil;
import com.braretix.mobile.stub.StubServer;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens the More tab's rows open: about us, feedback and help. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
	/**
	 * JUnit makes a new instance per test, so this is the current test's application.
	 */
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 0;
	}

	/** Taps the More tab's row and opens the screen it starts. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		ContainerUtil.loadView(app);
		ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class,
				new Intent(app, ContainerActivity.class).putExtra("START_TO", "more")).setup().get();
		// Two seconds of clock let the container's delayed work and animations finish before the
		// row is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		container.findViewById(row).performClick();
		Intent intent = shadowOf(container).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void aboutUsShowsTheBundledPageWithTheVersion() {
		// The page is loaded as data with a base URL. The last such load must carry the version
		// text and no leftover #version# placeholder.
		String page = shadowOf((WebView) open(R.id.ll_more_abuout_us, AboutusActivity.class).findViewById(R.id.about_us_webview))
				.getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("1.0</p>"));
		assertFalse(page.contains("#version#"));
	}

	/** Sends feedback with the first and third toggles on and a text, tapping submit taps times; returns the screen. */
	private Activity sendFeedback(int taps) {
		Activity feedback = open(R.id.ll_more_comment, UserFeedbackActivity.class);
		feedback.findViewById(R.id.tb_feedback_reaction).performClick();
		feedback.findViewById(R.id.tb_feedback_ui_not_good).performClick();
		((EditText) feedback.findViewById(R.id.content_input)).setText("地图加载慢");
		int sent = StubServer.feedback.size();
		// All taps come before the looper is idled, so any tap after the first lands while the
		// first send is still pending; exactly one post is still expected.
		for (int i = 0; i < taps; i++) {
			feedback.findViewById(R.id.btn_feedback_header_commit).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sent + 1, StubServer.feedback.size());
		Map<String, String> posted = StubServer.feedback.get(StubServer.feedback.size() - 1);
		// The toggles arrive as flags: the two toggled rows post 1 as is_slow and is_good_ue, and
		// the untouched one posts 0 as is_precision, giving "1 0 1" before the text.
		assertEquals("1 0 1 地图加载慢", posted.get("is_slow") + " " + posted.get("is_precision") + " " + posted.get("is_good_ue") + " "
				+ posted.get("content"));
		return feedback;
	}

	@Test
	public void feedbackSentClosesTheScreenAndRefusedKeepsIt() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// a second tap while the first send runs sends it once
		assertTrue(sendFeedback(2).isFinishing());
		assertEquals(app.getString(R.string.send_success_str), ShadowToast.getTextOfLatestToast());

		// a phone without a device id: the server refuses the feedback, and a later tap sends it again
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		Activity refused = sendFeedback(1);
		assertFalse(refused.isFinishing());
		assertEquals(app.getString(R.string.send_failure_str), ShadowToast.getTextOfLatestToast());
		int sent = StubServer.feedback.size();
		// A refused send leaves the commit button working: a further tap adds exactly one more
		// post.
		refused.findViewById(R.id.btn_feedback_header_commit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(sent + 1, StubServer.feedback.size());
	}

	@Test
	public void helpShowsTheGuideWhoseButtonClosesIt() {
		// With is_frist_install false, the guide opens as help. Its home button then only finishes
		// it and starts nothing.
		app.getSharedPreferences("guide", 0).edit().putBoolean("is_frist_install", false).commit();
		GuideActivity guide = open(R.id.ll_more_help, GuideActivity.class);
		assertEquals(4, ((android.view.ViewGroup) guide.findViewById(R.id.guide_viewgroup)).getChildCount());
		// The bitmap is taken before the screen closes, so the recycle check after the tap is
		// possible.
		Bitmap page = ((BitmapDrawable) ((ImageView) guide.findViewById(R.id.iv_guide)).getDrawable()).getBitmap();
		guide.findViewById(R.id.home_btn).performClick();
		assertTrue(guide.isFinishing());
		assertNull(shadowOf(guide).getNextStartedActivity());
		// the guide's pictures are let go with it
		assertTrue(page.isRecycled());
	}
}
