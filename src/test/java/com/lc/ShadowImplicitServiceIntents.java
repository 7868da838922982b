package com.lc;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service Intent; Android does so only for apps that target
 * API 21 or later. The app targets 19 and starts and stops its services by action
 * (com.login.register.timeCountService, com.login.update.downloadService, ...), so the check is
 * kept only for targets of 21 and above. Registered in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowImplicitServiceIntents extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent intent) {
		// LOLLIPOP is API 21. Below that target, implicit service Intents pass unchecked, as they
		// do on a device.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(intent);
		}
	}
}
