/*
 * Starts the app with an account already stored, waits for the Continue screen and presses it,
 * then checks where the app goes next. With a free profile it goes to the player, with parental
 * control on it opens the gate first, and when every profile is open elsewhere it shows an alert.
 * Each test adds its own profiles to the stored account before pressing Continue.
 */
package com.selnozo.nickelodeon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.ControleParentalActivity;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.fragment.ContinueFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Continue screen of a stored account: web-service login, profile list, then the player, the gate or a report. */
@RunWith(RobolectricTestRunner.class)
public class ContinueTest {

	/**
	 * Id of the stored account, read in setUp so each test can add profiles to it.
	 */
	private String accountId;

	@Before
	public void setUp() throws Exception {
		App.fresh();
		accountId = TestSupport.stored().getString("accountId");
	}

	/** Starts the app, which shows Continue for the stored account, and presses Continue. */
	private LoginActivity pressContinue() {
		LoginActivity activity = App.start(ContinueFragment.class);
		activity.findViewById(R.id.continuer).performClick();
		return activity;
	}

	/**
	 * The player must start clean for the expected profile; a missing status reads -1 and fails.
	 */
	private void assertPlays(Intent player, String profile) {
		assertEquals(MoviePlayerActivity.MovieControllerStatus.CLEAN_START.ordinal(), player.getIntExtra("status", -1));
		assertEquals(profile, player.getStringExtra("profileId"));
	}

	@Test
	public void aFreeProfilePlays() throws Exception {
		String profile = TestSupport.newProfile(accountId, "Lea", null);
		pressContinue();
		assertPlays(App.started(MoviePlayerActivity.class), profile);
		assertTrue(MNJApplication.getUser_2().isLoggedIn());
		assertEquals(1, MNJApplication.getUser_2().getProfiles().size());
	}

	@Test
	public void parentalControlPutsTheGateFirst() throws Exception {
		String profile = TestSupport.newProfile(accountId, "Lea", null);
		MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.ON);
		LoginActivity activity = pressContinue();
		Intent gate = App.started(ControleParentalActivity.class);
		// The extra's default here is true, so the gate must be started with it present and false.
		assertFalse(gate.getBooleanExtra("controleParentalDismissKey", true));

		// An OK result from the gate lets the app go on to the player.
		shadowOf(activity).receiveResult(gate, Activity.RESULT_OK, new Intent());
		assertPlays(App.started(MoviePlayerActivity.class), profile);
	}

	@Test
	public void profilesOpenOnAnotherDeviceAreReported() throws Exception {
		// Three profiles, each opened under another device id, leave none free to play.
		for (int i = 0; i < 3; i++) {
			TestSupport.openSession(TestSupport.newProfile(accountId, "Lea", null), "other-tv");
		}
		LoginActivity activity = pressContinue();
		assertEquals(activity.getString(R.string.login_error_no_profiles_available),
				App.started(AlertActivity.class).getStringExtra("AlertMessageKey"));
	}
}
