/*
 * Drives the about, terms and alert activities through Robolectric and checks what each one loads,
 * starts or returns. Device conditions are set on the shadow services before an activity is built,
 * because each screen is expected to read them during setup. These conditions are a mail handler,
 * the phone type and the network state. Results are read back from shadows: the last URL a WebView
 * loaded, the next started intent, and the result code and intent an activity set before
 * finishing.
 */
package com.selnozo.nickelodeon.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AboutUsActivity;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.AlertActivity1;
import com.selnozo.nickelodeon.activity.CGUActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** About us, terms (CGU) and the two alert screens, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class AboutTermsAlertTest {

	@Before
	public void setUp() {
		// Runs before every test, so each activity is built only after TestSupport.start.
		TestSupport.start();
	}

	@Test
	public void aboutShowsVersionAndPageAndContactsSupportWhereTheDeviceCan() {
		// A fake compose activity is registered for this exact mailto intent, so the package
		// manager reports a mail handler; the chooser check below compares against the same
		// intent's data.
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "mail.app";
		mailApp.activityInfo.name = "Compose";
		Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:service@kids-portal.example"));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mailto, mailApp);

		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// With no phone radio, the call button is expected to get no click listener, so this first
		// instance serves only that check.
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		AboutUsActivity tv = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertFalse(tv.findViewById(R.id.call_btn).hasOnClickListeners());

		// A new activity is built after switching to GSM because the listener is expected to be
		// chosen during setup, not on click.
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		ActivityController<AboutUsActivity> c = Robolectric.buildActivity(AboutUsActivity.class).setup();
		AboutUsActivity about = c.get();
		assertFalse(((TextView) about.findViewById(R.id.version_et)).getText().toString().isEmpty());
		// The default shadow network is active, so the page comes from the web address rather than
		// the bundled asset checked in the offline test.
		assertEquals("http://www.kids-portal.example/about-us.htm",
				shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl());
		about.findViewById(R.id.mail_btn).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real intent in EXTRA_INTENT; only its mailto data is compared.
		assertEquals(mailto.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
		// Cycles the lifecycle between the two clicks, as happens when the user returns from the
		// chooser.
		c.pause().resume();
		about.findViewById(R.id.call_btn).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The full data string is compared, tel: scheme included.
		assertEquals("tel:4000000000", call.getDataString());
		about.findViewById(R.id.menu_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void offlineAboutAndTermsShowTheBundledPages() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A first build on the default active network confirms the terms page is normally remote,
		// so the asset URL below can only come from going offline.
		CGUActivity online = Robolectric.buildActivity(CGUActivity.class).setup().get();
		assertTrue(shadowOf((WebView) online.findViewById(R.id.webView1)).getLastLoadedUrl()
				.startsWith("http://www.kids-portal.example/"));
		// A null active network stays in effect for the rest of this test, so both screens below
		// are expected to fall back to pages under android_asset.
		shadowOf(cm).setActiveNetworkInfo(null);
		CGUActivity terms = Robolectric.buildActivity(CGUActivity.class).setup().get();
		assertEquals("file:///android_asset/mnj-terms.htm",
				shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl());
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("file:///android_asset/about-us.htm",
				shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void alertsShowTheMessageAndAnswerBackOrContinue() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)
				.putExtra(AlertActivity.AlertMessageKey, "Sure?");
		// The text passed in AlertMessageKey is expected to appear unchanged in textView1.
		AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
		assertEquals("Sure?", ((TextView) alert.findViewById(R.id.textView1)).getText().toString());
		alert.findViewById(R.id.menu_continue).performClick();
		ShadowActivity shadow = shadowOf(alert);
		// Continue answers with RESULT_OK and the return flag set to true.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(shadow.getResultIntent().getBooleanExtra(AlertActivity.AlertReturnIntentResultKey, false));

		// Built with no extras; back must still finish it with RESULT_CANCELED and a result
		// intent.
		AlertActivity1 contact = Robolectric.buildActivity(AlertActivity1.class).setup().get();
		contact.findViewById(R.id.menu_back).performClick();
		assertTrue(contact.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(contact).getResultCode());
		// The lookup default is true, so this passes only if the flag was written as false, not
		// merely left out.
		assertFalse(shadowOf(contact).getResultIntent().getBooleanExtra(AlertActivity1.AlertReturnIntentResultKey, true));
	}
}
