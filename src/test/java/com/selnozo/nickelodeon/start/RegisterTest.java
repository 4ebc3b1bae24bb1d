/*
 * Opens the phone registration screen along the app's own path (front page, login form, register
 * button) and types a fresh mobile number in setUp. One test first registers that number directly
 * on StubServer, so asking for a code is refused and no countdown starts; it also checks the terms
 * page. The other asks for a code, follows the countdown, registers and checks what is stored. It
 * then checks that login restarts with auto-login, ending on Continue and the profile editor.
 */
package com.selnozo.nickelodeon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.activity.ProfileEditActivity;
import com.selnozo.nickelodeon.activity.RegisterActivity;
import com.selnozo.nickelodeon.fragment.ContinueFragment;
import com.selnozo.nickelodeon.fragment.FrontpageFragment;
import com.selnozo.nickelodeon.fragment.LoginFragment;
import com.selnozo.nickelodeon.model.CDNModel;

import java.time.Duration;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Registering by phone (RegisterActivity, opened from the login form). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private RegisterActivity register;
	/**
	 * An 11-digit number starting 139: nextInt(90000000) gives 0 to 89999999, so the suffix runs
	 * from 10000000 to 99999999. For example, 0 gives 13910000000.
	 */
	private final String mobile = "139" + (10000000 + new Random().nextInt(90000000));

	@Before
	public void setUp() {
		App.fresh();
		LoginActivity login = App.start(FrontpageFragment.class);
		login.findViewById(R.id.button_login).performClick();
		App.awaitScreen(login, LoginFragment.class);
		login.findViewById(R.id.regBtn).performClick();
		// The register screen is built from the intent the login form started.
		register = Robolectric.buildActivity(RegisterActivity.class, App.started(RegisterActivity.class)).setup().get();
		((EditText) register.findViewById(R.id.fontEditText1)).setText(mobile);
	}

	/**
	 * Text of the code button, which also shows the countdown.
	 */
	private String codeButton() {
		return ((TextView) register.findViewById(R.id.auth_code_btn)).getText().toString();
	}

	@Test
	public void registeredNumberIsRefusedAndTheTermsPageLoads() throws Exception {
		// Requests a code and registers with it directly on StubServer, so the number is already
		// registered before the screen asks for a code.
		TestSupport.post("http://api.videoservice.example/mnj/user/sms.action", new JSONObject().put("mobile", mobile).toString());
		TestSupport.post("http://api.videoservice.example/mnj/user/register.action", new JSONObject().put("mobile", mobile)
				.put("password", "secret1").put("validateCode", StubServer.smsCode(mobile)).toString());

		register.findViewById(R.id.auth_code_btn).performClick();
		assertEquals(register.getString(R.string.your_phone_has_registed),
				App.started(AlertActivity.class).getStringExtra("AlertMessageKey"));
		// After the refusal the button keeps its normal label, so no countdown began.
		assertEquals(register.getString(R.string.get_auth_code_text), codeButton());

		// The agreement link reveals the form and loads the terms page into it.
		register.findViewById(R.id.agreement).performClick();
		assertEquals(View.VISIBLE, register.findViewById(R.id.agreement_form).getVisibility());
		assertEquals("http://terms.example/terms.htm", shadowOf((WebView) register.findViewById(R.id.agreement_text)).getLastLoadedUrl());
	}

	@Test
	public void newNumberGetsTheCodeCountsDownRegistersAndLogsIn() {
		register.findViewById(R.id.auth_code_btn).performClick();
		// The countdown starts at 120 seconds; one second of looper time takes it to 119.
		TestSupport.await(() -> codeButton().equals("Retry in 120 s"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Retry in 119 s", codeButton());

		// The CDN address is cleared first, so the later assertion shows that registration set it.
		CDNModel.getInstance().setIp(null);
		((EditText) register.findViewById(R.id.password_text1)).setText("secret1");
		((EditText) register.findViewById(R.id.auth_code)).setText(StubServer.smsCode(mobile));
		// Registration ends with the app's dialog shown. By then the number, password, account id,
		// token and VIP expiry are stored, and the auto-register flag is false; it is read with
		// default true, so the key must have been written.
		register.findViewById(R.id.register_btn).performClick();
		TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof view.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(mobile, TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationUsernameKey", null));
		assertEquals("secret1", TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationPasswordKey", null));
		assertTrue(TestSupport.prefs().contains("MonNickelodeonJuniorCanalAuthenticationAccountIDKey"));
		assertTrue(TestSupport.prefs().contains("MonNickelodeonJuniorivmallTokenKey"));
		assertTrue(TestSupport.prefs().contains("MonNickelodeonJuniorVipExpiryTimeKey"));
		assertFalse(TestSupport.prefs().getBoolean("MonNickelodeonJuniorIsAutoRegistKey", true));
		assertEquals("127.0.0.1", CDNModel.getInstance().getIp());

		// OK on the dialog starts LoginActivity again with AutoLoginKey true. Built from that
		// intent, it reaches Continue, and the new account, which has no profile, goes on to the
		// profile editor.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		Intent relogin = App.started(LoginActivity.class);
		assertTrue(relogin.getBooleanExtra(LoginActivity.AutoLoginKey, false));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
		App.awaitScreen(login, ContinueFragment.class);
		App.started(ProfileEditActivity.class);
	}
}
