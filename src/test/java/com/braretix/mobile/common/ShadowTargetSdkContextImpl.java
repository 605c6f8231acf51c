package com.braretix.mobile.common;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Test helper: Robolectric refuses every implicit service intent, while the platform refuses them
 * only for apps targeting Lollipop or later; this applies the platform's rule, so the manifest's
 * targetSdkVersion 10 lets the "downloadtest" intents through, as on a device.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowTargetSdkContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
