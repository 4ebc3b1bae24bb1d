/*
 * Checks the profile picker under Robolectric with three profiles: Ann open on this device, Ben
 * free, and Cid open under another device id. Picking Cid shows the unavailable alert. Picking Ben
 * closes Ann's session on the server, starts the player for Ben and finishes the picker, while
 * Cid's session stays open.
 */
package com.selnozo.nickelodeon.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.selnozo.library.Identifier;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity.MovieControllerStatus;
import com.selnozo.nickelodeon.activity.ProfileSelectActivity;
import com.selnozo.nickelodeon.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** ProfileSelectActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSelectTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	/** A profile watched on another device is refused; a free one closes the current session and starts the player. */
	@Test
	public void picksAFreeProfileAfterClosingTheCurrentOne() throws Exception {
		TestSupport.signedIn();
		Profile current = Fixture.addProfile("Ann", 1800);
		Profile free = Fixture.addProfile("Ben", 1800);
		Profile busy = Fixture.addProfile("Cid", 1800);
		TestSupport.openSession(current.getProfileIdentifier(), Identifier.getId());
		TestSupport.openSession(busy.getProfileIdentifier(), "other-device");
		// HideBackButton is set so the picker starts without its back button, which is checked at
		// once.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileSelectActivity.class)
				.putExtra("HideBackButton", true).putExtra("profileId", current.getProfileIdentifier());
		ActivityController<ProfileSelectActivity> controller = Robolectric.buildActivity(ProfileSelectActivity.class, intent)
				.setup();
		ProfileSelectActivity activity = controller.get();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.menu_back).getVisibility());

		// The buttons follow the order the profiles were added, so the third is Cid, whose session
		// is open under another device id.
		activity.findViewById(R.id.menuButton3).performClick();
		Fixture.alert(activity, R.string.profile_select_failed_unavailable);
		// Pause and resume return the picker to the front after the alert, before the second pick.
		controller.pause().resume();

		activity.findViewById(R.id.menuButton2).performClick();
		Intent player = TestSupport.next(activity, MoviePlayerActivity.class);
		// The player is started with START status and Ben's id; a missing extra reads -1 and
		// fails.
		assertEquals(MovieControllerStatus.START.ordinal(), player.getIntExtra("status", -1));
		assertEquals(free.getProfileIdentifier(), player.getStringExtra("profileId"));
		assertTrue(activity.isFinishing());
		assertEquals("none", TestSupport.serverProfile(current.getProfileIdentifier()).getString("session_status"));
		assertEquals("open", TestSupport.serverProfile(busy.getProfileIdentifier()).getString("session_status"));
	}
}
