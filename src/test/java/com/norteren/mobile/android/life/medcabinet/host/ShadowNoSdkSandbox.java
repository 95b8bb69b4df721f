/*
 * Shadows a hidden platform class by its name, because it is not in the public SDK. Its one static
 * check always answers false, so no launched activity is treated as sandboxed.
 */
package com.norteren.mobile.android.life.medcabinet.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host configuration: no activity here is an SDK-sandbox activity (SDK 35's launch path asks). */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowNoSdkSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
