/*
 * Each test signs in a new account with Menus, opens the main menu on the account tab and drives
 * it by clicks, focus changes and the main looper. StubServer counts requests by action name,
 * which lets a test wait for the tab's polling; activity results are fed in through Robolectric's
 * shadow.
 */
package com.selnozo.nickelodeon.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.ControleParentalActivity;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.RenewalActivity;
import com.selnozo.nickelodeon.model.Profile;

import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** The account tab (UserCenterInfoFregment), the menu's first tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheAccountAndItsWeChatBindingCode() throws Exception {
		Profile profile = Menus.signedIn();
		String name = TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
		// Read before the menu opens, so the wait below sees the one query the tab starts,
		// whatever earlier tests sent.
		int queries = StubServer.count("queryBindMM");
		MainMenuActivity menu = Menus.open(profile).get();
		TestSupport.await(() -> text(menu, R.id.user_name).equals(name));
		// A new account still has the default password, which the tab shows as text.
		assertEquals("000000", text(menu, R.id.password_tx));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.password_check).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.change_phone).getVisibility());
		assertEquals("", text(menu, R.id.user_vip_time));

		ImageView qr = (ImageView) menu.findViewById(R.id.Qr_code);
		TestSupport.await(() -> qr.getDrawable() instanceof BitmapDrawable);
		String url = TestSupport.qrText(qr);
		// The URL must carry the stored account id between "/wx/bind-" and "-", e.g.
		// ".../wx/bind-42-..." for account 42.
		assertTrue(url, url.contains("/wx/bind-" + TestSupport.prefs().getString(
				"MonNickelodeonJuniorCanalAuthenticationAccountIDKey", null) + "-"));
		TestSupport.await(() -> StubServer.count("queryBindMM") == queries + 1);

		// Opening the URL marks the account bound on StubServer; the tab only learns of it at its
		// next poll.
		new URL(url).openStream().close(); // WeChat scans the code
		// The clock runs on until the next poll has been answered, whenever the last answer arrived.
		TestSupport.await(() -> {
			// idleFor moves the paused looper's clock a second per loop so delayed polls fire,
			// while await's sleeps let HTTP answers arrive.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return text(menu, R.id.micro_letter_account).startsWith("wx_");
		});
	}

	@Test
	public void parentalControlIsSavedAndTurnedOffThroughTheGate() throws Exception {
		Profile profile = Menus.signedIn();
		ActivityController<MainMenuActivity> controller = Menus.open(profile);
		MainMenuActivity menu = controller.get();
		assertFalse(MNJApplication.isParentalControlStateOn());
		menu.findViewById(R.id.parent_control_frame).performClick();
		// Turning control on needs no gate; only turning it off goes through
		// ControleParentalActivity.
		assertTrue(MNJApplication.isParentalControlStateOn());
		controller.pause().stop().destroy();

		MainMenuActivity again = Menus.open(profile).get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.parent_control_on_btn).getVisibility());
		again.findViewById(R.id.parent_control_frame).performClick();
		Intent gate = shadowOf(again).getNextStartedActivity();
		assertEquals(ControleParentalActivity.class.getName(), gate.getComponent().getClassName());
		assertTrue(MNJApplication.isParentalControlStateOn());
		// RESULT_OK stands for a passed gate; the state goes off only now, as the check before
		// shows.
		shadowOf(again).receiveResult(gate, Activity.RESULT_OK, new Intent());
		assertFalse(MNJApplication.isParentalControlStateOn());
		assertEquals(View.VISIBLE, again.findViewById(R.id.parent_control_off_btn).getVisibility());
	}

	@Test
	public void rechargeOpensTheRenewalOffersAndBackClosesTheMenu() throws Exception {
		MainMenuActivity menu = Menus.open(Menus.signedIn()).get();
		menu.findViewById(R.id.recharge_btn).performClick();
		assertEquals(RenewalActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MainMenuActivity.class.getName(), MNJApplication.fallBackActivity);

		// shown again after another tab, the tab's back button has its own handler: it closes the menu
		menu.findViewById(R.id.menuHistory).requestFocus();
		// Each idle runs what the focus change posted to the main looper, so the tab has switched
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.my_account).requestFocus();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.menu_back).performClick();
		assertTrue(menu.isFinishing());
	}
}
