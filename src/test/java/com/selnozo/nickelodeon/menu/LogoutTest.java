/*
 * Checks that logging out from the menu does several things: it clears the stored token, password
 * and account id, marks User logged out, makes the server count a logout and reject the old token,
 * and opens the login form. The user name and token are read before the logout so they can be
 * compared afterward. The LoginActivity built from the captured intent must show LoginFragment
 * with that name filled in.
 */
package com.selnozo.nickelodeon.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.fragment.LoginFragment;
import com.selnozo.nickelodeon.fragment.LoginOutFregment;
import com.selnozo.nickelodeon.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The logout tab (LoginOutFregment, LoginModel.Logout). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutForgetsTheAccountAndOpensTheLoginForm() throws Exception {
		MainMenuActivity menu = Menus.open(Menus.signedIn()).get();
		String name = TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
		String token = TestSupport.prefs().getString("MonNickelodeonJuniorivmallTokenKey", null);
		// This is the baseline of logout calls the stub server has already counted, so the later
		// wait looks only for the call this test causes.
		int logouts = StubServer.count("logout");
		// Focus alone, without a click, must put LoginOutFregment into llllayout; the click below
		// then performs the logout.
		menu.findViewById(R.id.menuLogout).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.llllayout) instanceof LoginOutFregment);

		menu.findViewById(R.id.menuLogout).performClick();
		// The menu finishes within the click itself, while the server call is only checked later
		// by polling.
		assertTrue(menu.isFinishing());
		assertNull(TestSupport.prefs().getString("MonNickelodeonJuniorivmallTokenKey", null));
		assertNull(TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationPasswordKey", null));
		assertNull(TestSupport.prefs().getString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", null));
		assertFalse(User.getInstance().isLoggedIn());
		// The logout request is sent asynchronously, so the test waits for the stub's counter to
		// pass the baseline.
		TestSupport.await(() -> StubServer.count("logout") > logouts);
		JSONObject detail = TestSupport.post("http://api.service.example/mnj/user/detail.action",
				new JSONObject().put("token", token).toString());
		// errorCode 201 from the detail call made with the old token shows that the server no
		// longer accepts it.
		assertEquals("201", detail.getString("errorCode"));

		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK is one bit among the intent's flags, so it is tested with a
		// mask.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// Idling lets LoginActivity commit its fragment before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		assertTrue(String.valueOf(shown), shown instanceof LoginFragment);
		// The user-name key is not among those cleared, so the form is prefilled with the name
		// read before logout.
		assertEquals(name, ((EditText) screen.findViewById(R.id.userNameTxt)).getText().toString());
	}
}
