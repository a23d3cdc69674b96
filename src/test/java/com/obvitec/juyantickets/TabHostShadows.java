/*
 * Robolectric shadow classes. The two empty @Implements classes override nothing, so the real
 * TabHost and TabSpec code runs. The third makes every intent fail the SDK-sandbox check, so each
 * one is handled as an ordinary activity intent.
 */
package com.obvitec.juyantickets;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Pass-through shadows: the real TabHost creates TabMainActivity's tab activities under Robolectric. */
public class TabHostShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * isInAndroidSdk = false lets Robolectric shadow this class by its name even though the class
	 * is not part of the public SDK.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
