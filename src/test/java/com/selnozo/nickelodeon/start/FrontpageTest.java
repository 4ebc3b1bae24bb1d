/*
 * Starts the app with no stored account and works from the front page. Fast registration is
 * checked end to end: a new device id, the stored account and auto-register flag, the Continue
 * screen, then the profile editor. The other test checks that the tutorial, About and banner
 * controls open their screens, the banner only once its answer has arrived.
 */
package com.selnozo.nickelodeon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AboutUsActivity;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.activity.ProfileEditActivity;
import com.selnozo.nickelodeon.activity.TutorPlayerActivity;
import com.selnozo.nickelodeon.fragment.ContinueFragment;
import com.selnozo.nickelodeon.fragment.FrontpageFragment;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The front page (no account stored): fast registration, tutorial, sales banner, About. */
@RunWith(RobolectricTestRunner.class)
public class FrontpageTest {

	@Before
	public void setUp() {
		App.fresh();
	}

	@Test
	public void fastRegistrationStoresTheDevicesNewAccountAndGoesOn() throws Exception {
		// A random device id is set as the secure ANDROID_ID before the app starts, so fast
		// registration creates an account for a device id not used before.
		String device = UUID.randomUUID().toString();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
		LoginActivity activity = App.start(FrontpageFragment.class);

		activity.findViewById(R.id.button_fastregister).performClick();
		App.awaitScreen(activity, ContinueFragment.class);
		// The app's DRM device id is the ANDROID_ID set above.
		assertEquals(device, MNJApplication.getContext().getDeviceDRMId());
		assertTrue(TestSupport.prefs().getBoolean("MonNickelodeonJuniorIsAutoRegistKey", false));
		// the stored account is the device's: the stand-in gives it again to the same device id
		JSONObject again = TestSupport.post("http://api.service.example/mnj/user/autoRegister.action",
				new JSONObject().put("deviceDRMId", device).toString());
		// A second autoRegister call for the same device must return the account the app stored; a
		// missing key reads null and fails.
		assertEquals(again.getString("accountId"), TestSupport.prefs().getString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", null));
		assertEquals(again.getString("userName"), TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationUsernameKey", null));
		// Fast registration stores 000000 as the password.
		assertEquals("000000", TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationPasswordKey", null));
		// Continue logs in to the web service at once; the new account has no profile yet
		App.started(ProfileEditActivity.class);
	}

	@Test
	public void tutorialBannerAndAboutOpenTheirScreens() {
		LoginActivity activity = App.start(FrontpageFragment.class);

		// App.started finds each button's started intent, passing over others started meanwhile.
		activity.findViewById(R.id.button_tutor_video).performClick();
		App.started(TutorPlayerActivity.class);
		activity.findViewById(R.id.about_us).performClick();
		App.started(AboutUsActivity.class);

		// the banner opens its page once the stand-in's sales answer is in
		DialogFragment[] dialog = new DialogFragment[1];
		// Each round clicks the banner, runs the main looper so the click's work finishes, and
		// looks for the dialog by its tag; await repeats the round until the dialog appears.
		TestSupport.await(() -> {
			activity.findViewById(R.id.frontpage_ad_layout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			dialog[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewDialogFragment");
			return dialog[0] != null;
		});
		WebView page = (WebView) dialog[0].getDialog().findViewById(R.id.ad_webView);
		// The dialog's WebView must have loaded the banner's sales page.
		assertEquals("http://www.kids-portal.example/sales/frontpage.htm", shadowOf(page).getLastLoadedUrl());
	}
}
