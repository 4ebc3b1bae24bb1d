/*
 * Checks the login form against StubServer; setUp opens it from the front page. Empty fields are
 * refused before any login request is sent, and a wrong password keeps the form with an alert. The
 * right password stores the account, password and token and moves to Continue. The recovery and
 * agreement buttons are checked to open their screens with the right content.
 */
package com.selnozo.nickelodeon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.CGUActivity;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.activity.RecoveryPasswordActivity;
import com.selnozo.nickelodeon.fragment.ContinueFragment;
import com.selnozo.nickelodeon.fragment.FrontpageFragment;
import com.selnozo.nickelodeon.fragment.LoginFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The login form, reached from the front page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * The launcher activity shared by setUp and the tests; the login form is its shown fragment.
	 */
	private LoginActivity activity;

	@Before
	public void setUp() {
		App.fresh();
		activity = App.start(FrontpageFragment.class);
		activity.findViewById(R.id.button_login).performClick();
		App.awaitScreen(activity, LoginFragment.class);
	}

	/**
	 * Fills both fields and presses login; the caller checks the outcome.
	 */
	private void logIn(String name, String password) {
		((EditText) activity.findViewById(R.id.userNameTxt)).setText(name);
		((EditText) activity.findViewById(R.id.userPwdTxt)).setText(password);
		activity.findViewById(R.id.loginBtn).performClick();
	}

	/**
	 * Compares the message of the next alert the app starts with the given string resource.
	 */
	private void assertAlert(int message) {
		assertEquals(activity.getString(message), App.started(AlertActivity.class).getStringExtra("AlertMessageKey"));
	}

	@Test
	public void emptyFieldsShowTheirErrorAndSendNothing() {
		// The login request count before and after shows that neither empty field reaches the
		// server.
		int logins = StubServer.count("login");
		logIn("", "secret1");
		assertAlert(R.string.login_username_null);
		logIn("13800000000", "");
		assertAlert(R.string.login_password_null);
		assertEquals(logins, StubServer.count("login"));
	}

	@Test
	public void wrongPasswordShowsTheErrorAndTheRightOneStoresTheAccountAndGoesToContinue() throws Exception {
		JSONObject account = TestSupport.account();
		logIn(account.getString("userName"), "wrong12");
		// A wrong password shows login_error_0, and the form stays shown.
		assertAlert(R.string.login_error_0);
		assertTrue(App.shown(activity) instanceof LoginFragment);

		// With 000000 the login succeeds, Continue replaces the form, and the account id, user
		// name, password and a token key are stored.
		logIn(account.getString("userName"), "000000");
		App.awaitScreen(activity, ContinueFragment.class);
		assertEquals(account.getString("accountId"), TestSupport.prefs().getString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", null));
		assertEquals(account.getString("userName"), TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationUsernameKey", null));
		assertEquals("000000", TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationPasswordKey", null));
		assertTrue(TestSupport.prefs().contains("MonNickelodeonJuniorivmallTokenKey"));
	}

	@Test
	public void recoveryAndAgreementButtonsOpenTheirScreens() {
		((EditText) activity.findViewById(R.id.userNameTxt)).setText("13800000000");
		// The typed number is handed to the recovery screen, which shows it in its dialog_phone
		// field.
		activity.findViewById(R.id.recoveryBtn).performClick();
		Intent recovery = App.started(RecoveryPasswordActivity.class);
		RecoveryPasswordActivity recover = Robolectric.buildActivity(RecoveryPasswordActivity.class, recovery).setup().get();
		assertEquals("13800000000", ((TextView) recover.findViewById(R.id.dialog_phone)).getText().toString());

		activity.findViewById(R.id.agreement_btn).performClick();
		// The agreement screen loads the EULA page and shows its title.
		CGUActivity terms = Robolectric.buildActivity(CGUActivity.class, App.started(CGUActivity.class)).setup().get();
		assertEquals("http://www.kids-portal.example/eula.htm", shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertEquals("用户协议", ((TextView) terms.findViewById(R.id.nameCloud)).getText().toString());
	}
}
