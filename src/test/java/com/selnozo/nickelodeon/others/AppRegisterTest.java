/*
 * Checks that the WeChat refresh broadcast makes the app's receiver register its app id with the
 * SDK, asserting it is unregistered before and registered after.
 */
package com.selnozo.nickelodeon.others;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's WeChat receiver registers the app with WeChat when WeChat asks for it. */
@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

	@Test
	public void refreshBroadcastRegistersTheApp() {
		assertFalse(WXAPIFactory.isRegistered("WECHAT_APP_ID"));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// The receiver runs on the main looper, which must be idled before registration is
		// visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(WXAPIFactory.isRegistered("WECHAT_APP_ID"));
	}
}
