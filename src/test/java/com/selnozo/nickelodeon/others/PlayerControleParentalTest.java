/*
 * Drives the player's parental gate: a sum is shown and the gate acts as soon as the answer is set
 * in editText1, with no button press. One intent is reused for four gate instances, changing only
 * NextActivityKey or ControleParentalMayDismissKey, so each later case inherits profileId and the
 * earlier extras. A right answer must pause the child's server session and open either the main
 * menu or the session-length editor. A wrong one either clears the field and waits, or finishes
 * with RESULT_CANCELED when dismissal is allowed.
 */
package com.selnozo.nickelodeon.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.PlayerControleParentalActivity;
import com.selnozo.nickelodeon.activity.ProfileSessionDurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's older parental gate: the right sum pauses the watch and opens the menu or the session length. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControleParentalTest {

	private static String session(String id) throws Exception {
		// Returns the server's session for the child as text so it can be searched for the paused
		// state.
		return TestSupport.serverSession(id).toString();
	}

	@Test
	public void rightSumPausesTheWatchAndOpensTheNextScreenWrongOneDismissesOrAsksAgain() throws Exception {
		TestSupport.start();
		TestSupport.signedIn("Lea");
		String id = MNJApplication.getUser_2().getProfiles().get(0).getProfileIdentifier();
		// A session is opened and an episode posted so there is an active watch for the gate to
		// pause.
		TestSupport.openSession(id, "tv1");
		TestSupport.post(TestSupport.WS + "/watch/" + id + "/BlueHarbour_E02", "");
		Intent intent = new Intent(MNJApplication.getContext(), PlayerControleParentalActivity.class)
				.putExtra("profileId", id).putExtra(PlayerControleParentalActivity.NextActivityKey, "openMenu");

		PlayerControleParentalActivity gate = Robolectric.buildActivity(PlayerControleParentalActivity.class, intent)
				.setup().get();
		((EditText) gate.findViewById(R.id.editText1)).setText(String.valueOf(TestSupport.gateSum(gate)));
		// TestSupport.gateSum reads the sum this gate shows; setting it as text is enough to move
		// to the next screen.
		Intent menu = TestSupport.next(gate, MainMenuActivity.class);
		// The chosen child's profileId is forwarded to the menu.
		assertEquals(id, menu.getStringExtra("profileId"));
		// The session text is also the failure message, so a mismatch shows what the server held.
		assertTrue(session(id), session(id).contains("\"paused\""));

		intent.putExtra(PlayerControleParentalActivity.NextActivityKey, "editSession");
		PlayerControleParentalActivity edit = Robolectric.buildActivity(PlayerControleParentalActivity.class, intent)
				.setup().get();
		((EditText) edit.findViewById(R.id.editText1)).setText(String.valueOf(TestSupport.gateSum(edit)));
		Intent length = TestSupport.next(edit, ProfileSessionDurationActivity.class);
		// With editSession the length screen is opened in editing mode.
		assertTrue(length.getBooleanExtra("isEditingExtraKey", false));

		// Adding 1 gives a wrong answer; with dismissal off the gate stays open and clears the
		// field for another try.
		intent.putExtra(PlayerControleParentalActivity.ControleParentalMayDismissKey, false);
		PlayerControleParentalActivity strict = Robolectric.buildActivity(PlayerControleParentalActivity.class, intent)
				.setup().get();
		((EditText) strict.findViewById(R.id.editText1)).setText(String.valueOf(TestSupport.gateSum(strict) + 1));
		assertFalse(strict.isFinishing());
		assertEquals("", ((EditText) strict.findViewById(R.id.editText1)).getText().toString());

		// With dismissal on, the same wrong answer closes the gate and reports RESULT_CANCELED to
		// its caller.
		intent.putExtra(PlayerControleParentalActivity.ControleParentalMayDismissKey, true);
		PlayerControleParentalActivity loose = Robolectric.buildActivity(PlayerControleParentalActivity.class, intent)
				.setup().get();
		((EditText) loose.findViewById(R.id.editText1)).setText(String.valueOf(TestSupport.gateSum(loose) + 1));
		assertTrue(loose.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(loose).getResultCode());
	}
}
