/*
 * Tests the session length and language tab, opened for a fresh signed-in profile by clicking
 * durLangModify. The up and down arrows change the displayed length in minutes. Continue saves the
 * length to the server profile as an hh:mm:ss sessionTime, closes the open session and sends the
 * player back to the episode and position given by Menus.fromPlayer. A long length (85 minutes
 * here) must first be confirmed in an AlertActivity. Switching to English needs VIP level 1, and
 * the chosen language is kept both on MNJApplication and in shared preferences.
 */
package com.selnozo.nickelodeon.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.OpenMembersActivity;
import com.selnozo.nickelodeon.model.Profile;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The session length and language tab (ProfileSessionDurationFregment) and the menu's Continue. */
@RunWith(RobolectricTestRunner.class)
public class SessionLengthTabTest {

	/**
	 * Set by openTab and used by every helper below, so each test must call openTab first.
	 */
	private ActivityController<MainMenuActivity> controller;
	private MainMenuActivity menu;

	private Profile openTab() throws Exception {
		Profile profile = Menus.signedIn();
		controller = Menus.open(profile);
		menu = controller.get();
		menu.findViewById(R.id.durLangModify).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return profile;
	}

	private void click(int id, int times) {
		for (int i = 0; i < times; i++) {
			menu.findViewById(id).performClick();
		}
	}

	private String length() {
		return ((TextView) menu.findViewById(R.id.sessionDuration)).getText().toString();
	}

	/**
	 * Reads the length from the server profile's configuration, not the screen, so it shows what
	 * was actually saved.
	 */
	private String serverLength(Profile profile) throws Exception {
		return TestSupport.serverProfile(profile.getProfileIdentifier()).getJSONObject("configuration").getString("sessionTime");
	}

	/**
	 * Session state as the server reports it: open while a device holds the session, none once
	 * Continue has closed it.
	 */
	private String session(Profile profile) throws Exception {
		return TestSupport.serverProfile(profile.getProfileIdentifier()).getString("session_status");
	}

	/** Continue: the session is closed, the profile gets the length, and the player resumes. */
	private void resumesWithLength(Profile profile, String length) throws Exception {
		// Returns the next started activity, which must be MoviePlayerActivity; the extras checked
		// below show where the player resumes.
		Intent player = TestSupport.next(menu, MoviePlayerActivity.class);
		assertTrue(player.getBooleanExtra("forceReprise", false));
		assertEquals(profile.getProfileIdentifier(), player.getStringExtra("profileId"));
		assertEquals("BlueHarbour_E02", player.getStringExtra("mediaContentId"));
		// 12000 is the mediaCurrentPosition that Menus.fromPlayer put on the menu's intent, now
		// returned as the forced resume position.
		assertEquals(12000, player.getIntExtra("forceVideoPositionKey", 0));
		assertEquals(length, serverLength(profile));
	}

	@Test
	public void continueSavesTheChosenLengthAndResumesThePlayer() throws Exception {
		Profile profile = openTab();
		// The session is opened after the tab is shown, and Continue remains visible while it is
		// open.
		TestSupport.openSession(profile.getProfileIdentifier(), "tv1");
		assertEquals("open", session(profile));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_continue).getVisibility());
		assertEquals("30", length());
		// The length starts at 30, and three presses reach 45, so each up press adds 5 minutes.
		click(R.id.upArrow, 3);
		assertEquals("45", length());
		click(R.id.menu_continue, 1);
		// 45 minutes is saved as 00:45:00, and the session is closed afterward.
		resumesWithLength(profile, "00:45:00");
		assertEquals("none", session(profile));
	}

	@Test
	public void lengthStaysBetween5And90AndAbove60AsksFirst() throws Exception {
		Profile profile = openTab();
		// Ten down presses from 30 would reach -20, but the length stops at 5.
		click(R.id.downArrow, 10);
		assertEquals("5", length());
		// Thirty up presses from 5 would reach 155, but the length stops at 90; one down press
		// then leaves 85.
		click(R.id.upArrow, 30);
		assertEquals("90", length());
		click(R.id.downArrow, 1);
		// The alert is answered first with cancel, then with OK. Both times the server still holds
		// 00:30:00 while the alert is open, so a cancel saves nothing.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			click(R.id.menu_continue, 1);
			Intent alert = shadowOf(menu).getNextStartedActivity();
			assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
			assertEquals(menu.getString(R.string.session_duration_too_long), alert.getStringExtra("AlertMessageKey"));
			assertEquals("00:30:00", serverLength(profile));
			// The result is delivered the way a return from the alert happens: the menu is
			// stopped, receives the result, then restarts and resumes.
			controller.pause().stop();
			shadowOf(menu).receiveResult(alert, result, new Intent());
			controller.restart().resume();
			assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_continue).getVisibility());
		}
		// After the alert is accepted, 85 minutes is saved as 01:25:00 and the player resumes.
		resumesWithLength(profile, "01:25:00");
	}

	@Test
	public void englishNeedsVipAndTheChosenLanguageIsKept() throws Exception {
		openTab();
		TextView lang = (TextView) menu.findViewById(R.id.lang_text);
		// The language starts as Chinese, which MNJApplication stores as video language 1.
		assertEquals(menu.getString(R.string.video_lang_chi), lang.getText().toString());
		// At VIP level 0, the language up arrow starts the members upsell and leaves the language
		// unchanged.
		click(R.id.upArrow1, 1);
		Intent upsell = shadowOf(menu).getNextStartedActivity();
		assertEquals(OpenMembersActivity.class.getName(), upsell.getComponent().getClassName());
		assertEquals(menu.getString(R.string.video_lang_chi), lang.getText().toString());
		assertEquals(1, MNJApplication.getContext().getVideoLang());

		MNJApplication.getContext().setVipLevel(1);
		click(R.id.upArrow1, 1);
		// At VIP level 1, no activity starts. English becomes language 2, and the preference flag
		// turns false.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(menu.getString(R.string.video_lang_eng), lang.getText().toString());
		assertEquals(2, MNJApplication.getContext().getVideoLang());
		// Each default is the opposite of the expected value, so a missing preference key fails
		// the check.
		assertFalse(TestSupport.prefs().getBoolean("MNJPreferencesSelectedLanguageIsChineseKey", true));
		// The language down arrow goes back to Chinese (1) and sets the flag true again.
		click(R.id.downArrow1, 1);
		assertEquals(1, MNJApplication.getContext().getVideoLang());
		assertTrue(TestSupport.prefs().getBoolean("MNJPreferencesSelectedLanguageIsChineseKey", false));
	}
}
