package com.braretix.mobile.common.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.braretix.mobile.assistant.task.TaskRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TaskRecorder.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the update check of an app whose version is localVersion; the server offers 1.1. */
	private AlertDialog check(String localVersion) {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = localVersion;
		new UpdateUtil(activity, "http://api.assistant.example/notifier/version/assistant", "口袋房产", "koudaifangchan.apk", 0).chechVersion();
		TaskRecorder.settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionOffersTheUpdate() {
		AlertDialog dialog = check("1.0");
		assertEquals("官方已发布版本：v1.1\n当前您的版本是：v1.0", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void sameOrNewerVersionOffersNothing() {
		assertNull(check("1.1"));
		assertNull(check("1.10"));
	}
}
