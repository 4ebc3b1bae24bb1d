/*
 * Exercises account creation and the account pages against StubServer, reading saved state back
 * through TestSupport.prefs. The fast-registration test first clears the preferences and sets a
 * random ANDROID_ID, so every run registers with no stored token. The token and user name that
 * registration stores are what the info screen is then checked against. The user-center test
 * starts from a signed-in account and counts StubServer's dredge calls around one submit to prove
 * a single request went out.
 */
package com.selnozo.nickelodeon.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.activity.NoAccountActivity;
import com.selnozo.nickelodeon.activity.RegisterActivity;
import com.selnozo.nickelodeon.activity.UserCenterActivity;
import com.selnozo.nickelodeon.activity.UserCenterInfoActivity;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The older account screens: no account (phone or fast registration), the account pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Test
	public void fastRegistrationOpensTheNewAccountThenLogsIn() throws Exception {
		TestSupport.start();
		// Clearing preferences removes any token or user name left by earlier work, and the random
		// ANDROID_ID gives a different device identity on each run.
		TestSupport.prefs().edit().clear().commit();
		Settings.Secure.putString(MNJApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID,
				UUID.randomUUID().toString());
		NoAccountActivity none = Robolectric.buildActivity(NoAccountActivity.class).setup().get();
		// The phone option only starts RegisterActivity; the fast option is clicked next on the
		// same screen.
		none.findViewById(R.id.phone_register_btn).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		none.findViewById(R.id.auto_register_btn).performClick();
		// TestSupport.next is given the expected class; the returned intent carries
		// is_regist_succes, which the info screen reads to show the success text.
		Intent account = TestSupport.next(none, UserCenterInfoActivity.class);
		assertTrue(account.getBooleanExtra("is_regist_succes", false));
		// Registration must have stored a non-empty token; the stored user name is kept to compare
		// with what the info screen loads.
		assertFalse(TestSupport.prefs().getString("MonNickelodeonJuniorivmallTokenKey", "").isEmpty());
		String name = TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationUsernameKey", "");

		UserCenterInfoActivity info = Robolectric.buildActivity(UserCenterInfoActivity.class, account).setup().get();
		assertEquals(info.getString(R.string.register_success_info),
				((TextView) info.findViewById(R.id.nameCloud)).getText().toString());
		// The user name and QR code arrive asynchronously, so both are polled together instead of
		// asserted at once.
		TestSupport.await(() -> ((TextView) info.findViewById(R.id.user_name)).getText().toString().equals(name)
				&& ((ImageView) info.findViewById(R.id.Qr_code)).getDrawable() != null);
		// The info screen is expected to show this fixed password for a fast-registered account.
		assertEquals("000000", ((TextView) info.findViewById(R.id.password_tx)).getText().toString());
		info.findViewById(R.id.continue_btn).performClick();
		Intent login = shadowOf(info).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Continue hands over to login with is_auto_login set, so the new account signs in without
		// typing.
		assertTrue(login.getBooleanExtra("is_auto_login", false));
	}

	@Test
	public void userCenterShowsTheAccountAndRefusesActivationCodes() throws Exception {
		TestSupport.start();
		TestSupport.signedIn();
		// Read from preferences after signedIn so the wait below compares against the stored name.
		String name = TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		TestSupport.await(() -> ((TextView) center.findViewById(R.id.user_name)).getText().toString().equals(name));
		// The recharge button is expected to stay hidden on the plain account page.
		assertEquals(View.GONE, center.findViewById(R.id.recharge_btn).getVisibility());

		// The is_dredge extra switches the same activity to showing the activation-code form.
		UserCenterActivity dredge = Robolectric.buildActivity(UserCenterActivity.class,
				new Intent(MNJApplication.getContext(), UserCenterActivity.class).putExtra("is_dredge", true)).setup().get();
		assertEquals(View.VISIBLE, dredge.findViewById(R.id.dredge_form).getVisibility());
		// Counted before the click, so the final check sees exactly one new request whatever
		// earlier tests sent.
		int tried = StubServer.count("dredge");
		((EditText) dredge.findViewById(R.id.dredge_id)).setText("1234-5678");
		dredge.findViewById(R.id.dredge_btn).performClick();
		// The stub server refuses the code, so the screen opens an alert carrying the
		// no_this_dredge text.
		Intent alert = TestSupport.next(dredge, AlertActivity.class);
		assertEquals(dredge.getString(R.string.no_this_dredge), alert.getStringExtra(AlertActivity.AlertMessageKey));
		assertEquals(tried + 1, StubServer.count("dredge"));
	}
}
