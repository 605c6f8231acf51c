/*
 * Checks the More tab's version row, its recommended apps and the update check, all run against
 * StubServer. more() must set the app's version name in Robolectric's package manager before the
 * container views load and the activity is built. The update check offers a download dialog when
 * the versions differ, shows a toast when they match, and a failure toast while the server is
 * stopped.
 */
package com.braretix.mobile.assistant.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braretix.mobile.assistant.ContainerActivity;
import com.braretix.mobile.assistant.R;
import com.braretix.mobile.assistant.common.AssistantAppConstant;
import com.braretix.mobile.assistant.task.TaskRecorder;
import com.braretix.mobile.assistant.util.ContainerUtil;
import com.braretix.mobile.stub.StubServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
	private Application app = RuntimeEnvironment.getApplication();
	private ContainerActivity container;

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
		// The static house type is set before each test because other tests change it.
		AssistantAppConstant.CURRENT_HOUSE_TYPE = 1;
	}

	/** Opens the More tab of an app whose version is version. */
	private void more(String version) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
		ContainerUtil.loadView(app);
		container = Robolectric.buildActivity(ContainerActivity.class, new Intent(app, ContainerActivity.class).putExtra("START_TO", "more"))
				.setup().get();
		// Two seconds of main-looper time let the page's posted loading finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheVersionAndTheRecommendedApps() {
		more("1.0");
		assertEquals("1.0", text(container.getWindow().getDecorView(), R.id.ll_more_version));
		assertEquals(View.VISIBLE, container.findViewById(R.id.ll_recommend).getVisibility());
		ViewGroup apps = (ViewGroup) container.findViewById(R.id.app_list);
		assertEquals(2, apps.getChildCount());
		assertEquals("口袋装修 装修计算和报价。", text(apps.getChildAt(0), R.id.tv_app_title) + " " + text(apps.getChildAt(0), R.id.tv_app_description));
		assertEquals("口袋地图", text(apps.getChildAt(1), R.id.tv_app_title));
	}

	@Test
	public void versionCheckOffersTheUpdateOrSaysLatest() throws Exception {
		more("1.0");
		container.findViewById(R.id.ll_more_version_tip).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog quotes the server's version against the installed 1.0.
		assertEquals("官方已发布版本：v1.1\n当前您的版本是：v1.0", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting starts a download service; its action and both extras are read from the
		// started intent.
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("downloadtest", download.getAction());
		assertEquals("https://api.house.example/download/koudaifangchan.apk koudaifangchan.apk",
				download.getStringExtra("web_url") + " " + download.getStringExtra("apk_name"));

		// Forgets the dialog shown above, so the null checks below see only dialogs from the next
		// page.
		ShadowAlertDialog.reset();
		more("1.1");
		container.findViewById(R.id.ll_more_version_tip).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("已经是最新！", ShadowToast.getTextOfLatestToast());

		// the check fails while the server is down
		StubServer.stop();
		// The restart sits in finally so a failed click does not leave the server down for later
		// tests.
		try {
			container.findViewById(R.id.ll_more_version_tip).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			StubServer.start();
		}
		// Still null: no dialog has been shown since the reset, only toasts.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("检查更新失败，请检查您的网络!", ShadowToast.getTextOfLatestToast());
	}
}
