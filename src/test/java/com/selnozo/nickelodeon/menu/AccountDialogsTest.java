/*
 * Each test opens the main menu signed in with a new account, waits for the account tab to show
 * the stored user name, then drives one dialog. submit reads the hint at once, so it only sees
 * checks made before any request; server results are awaited instead. Outcomes are checked on
 * screen, in SharedPreferences and by posting to the account API with the stored token.
 */
package com.selnozo.nickelodeon.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MainMenuActivity;

import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The account tab's change dialogs: their input checks, the change sent, the result shown. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

	/**
	 * Base of the account API; an action name such as "detail.action" is appended to it.
	 */
	private static final String API = "http://api.service.example/mnj/user/";
	private ActivityController<MainMenuActivity> controller;
	private MainMenuActivity menu;
	private Dialog dialog;

	@Before
	public void openAccount() throws Exception {
		controller = Menus.open(Menus.signedIn());
		menu = controller.get();
		String name = TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
		// The tab must have loaded the account before a dialog opens, so that old in the username
		// test is the real name.
		TestSupport.await(() -> text(R.id.user_name).equals(name));
	}

	private String text(int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	private void open(int button) {
		menu.findViewById(button).performClick();
		// The click must show the dialog before it returns, since getLatestDialog gives the last
		// dialog shown and would otherwise be stale.
		dialog = ShadowDialog.getLatestDialog();
	}

	/** Fills the dialog's fields (id, text, ...), presses OK and gives the hint shown at once. */
	private String submit(Object... fields) {
		// fields pairs a view id with its text, so an odd length throws
		// ArrayIndexOutOfBoundsException. Fields not named keep the text of earlier submits.
		for (int i = 0; i < fields.length; i += 2) {
			((TextView) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		dialog.findViewById(R.id.dialog_ok).performClick();
		return ((TextView) dialog.findViewById(R.id.dialog_hint)).getText().toString();
	}

	private static JSONObject api(String action, String body) throws Exception {
		// The token is the one the login stored, so these calls act on the same account as the
		// app.
		return TestSupport.post(API + action, new JSONObject(body).put("token",
				TestSupport.prefs().getString("MonNickelodeonJuniorivmallTokenKey", null)).toString());
	}

	@Test
	public void usernameIsChangedOnceAndNeverToEmptyOrTheSame() throws Exception {
		String old = text(R.id.user_name);
		open(R.id.change_username);
		// A lone space must get the empty-name message, so blank input counts as empty.
		assertEquals(menu.getString(R.string.login_username_null), submit(R.id.dialog_name, " "));
		assertEquals(menu.getString(R.string.dialog_username_same), submit(R.id.dialog_name, old));
		String name = "papa" + new Random().nextInt(1000000);
		submit(R.id.dialog_name, name);
		TestSupport.await(() -> !dialog.isShowing() && text(R.id.user_name).equals(name));
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.change_username).getVisibility());
		assertEquals(name, api("detail.action", "{}").getString("username"));
		assertEquals(name, TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationUsernameKey", null));
	}

	@Test
	public void passwordOfAnAccountWithoutPhoneIsSetWithTheBoundPhone() throws Exception {
		open(R.id.change_password);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_password).getVisibility());
		assertEquals(menu.getString(R.string.phone_is_null), submit(R.id.dialog_phone, ""));
		// "138001" is too short for a mobile number; the checks run phone, then code, then
		// password.
		assertEquals(menu.getString(R.string.phone_no_error), submit(R.id.dialog_phone, "138001"));
		String mobile = TestSupport.mobile();
		assertEquals(menu.getString(R.string.auth_code_is_null), submit(R.id.dialog_phone, mobile));
		assertEquals(menu.getString(R.string.auth_code_is_6), submit(R.id.dialog_code, "123"));
		dialog.findViewById(R.id.dialog_code_btn).performClick();
		TestSupport.await(() -> StubServer.smsCode(mobile) != null);
		String code = StubServer.smsCode(mobile);
		assertEquals(menu.getString(R.string.user_password), submit(R.id.dialog_code, code, R.id.dialog_password, "abc"));
		// A code certain to differ: the real one plus one, kept to six digits, e.g. "999999" gives
		// "000000".
		String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
		submit(R.id.dialog_code, wrong, R.id.dialog_password, "secret1");
		TestSupport.await(() -> ((TextView) dialog.findViewById(R.id.dialog_hint)).getText().toString()
				.equals("wrong SMS code"));

		// dialog_password still holds "secret1" from the last submit; the login below proves that
		// password was set.
		submit(R.id.dialog_code, code);
		TestSupport.await(() -> !dialog.isShowing() && text(R.id.user_phone_no).equals(mobile));
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.change_phone).getVisibility());
		assertEquals(menu.getString(R.string.password_code), text(R.id.password_tx));
		assertEquals("0", TestSupport.post(API + "login.action", "{\"mobile\":\"" + mobile + "\",\"password\":\"secret1\"}")
				.getString("errorCode"));
	}

	@Test
	public void passwordIsChangedWhenTypedTwiceAndValid() throws Exception {
		String mobile = TestSupport.mobile();
		api("sms.action", "{\"mobile\":\"" + mobile + "\"}");
		api("modifyMobile.action", "{\"mobile\":\"" + mobile + "\",\"validateCode\":\"" + StubServer.smsCode(mobile) + "\"}");
		// Pausing and resuming makes the tab read the account again and show the phone bound
		// directly through the API.
		controller.pause().resume();
		TestSupport.await(() -> text(R.id.user_phone_no).equals(mobile));

		open(R.id.change_password);
		assertEquals(menu.getString(R.string.password_is_null), submit(R.id.dialog_password, ""));
		assertEquals(menu.getString(R.string.user_password), submit(R.id.dialog_password, "a b"));
		assertEquals(menu.getString(R.string.dialog_password_not_same),
				submit(R.id.dialog_password, "secret2", R.id.dialog_password2, "secret3"));
		submit(R.id.dialog_password2, "secret2");
		TestSupport.await(() -> !dialog.isShowing());
		assertEquals(menu.getString(R.string.password_code), text(R.id.password_tx));
		assertEquals("secret2", TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationPasswordKey", null));
		// The default password 000000 must no longer log in.
		assertFalse("0".equals(TestSupport.post(API + "login.action",
				"{\"mobile\":\"" + mobile + "\",\"password\":\"000000\"}").getString("errorCode")));
	}
}
