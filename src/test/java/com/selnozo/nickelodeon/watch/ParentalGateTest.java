/*
 * Tests the parental gate, ControleParentalActivity, as reached from two player paths: the menu
 * button pressed during a watch with parental control ON, and a CLEAN_START intent. On the menu
 * path a wrong sum, Back or a 30 s wait cancel the gate. On the clean start Back is ignored, a
 * wrong sum clears the field and only the right sum lets playing begin. The helpers build a fresh
 * gate from the player's intent, type an answer into editText1, and send a key down and up pair.
 * TestSupport.gateSum supplies the expected sum from the shown gate.
 */
package com.selnozo.nickelodeon.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.ControleParentalActivity;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.model.Profile;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parental gate (the sum of two numbers), as the player puts it in front of the menu and a clean start. */
@RunWith(RobolectricTestRunner.class)
public class ParentalGateTest {

	/**
	 * The pulse and the parental control state live on MNJApplication's statics, so they would
	 * carry over into the next test.
	 */
	@After
	public void tearDown() {
		MNJApplication.getPulse().stopPulse();
		MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.OFF);
	}

	/**
	 * Builds a new gate each time, so the one intent the player sent can be tried several times.
	 */
	private static ControleParentalActivity gate(Intent intent) {
		return Robolectric.buildActivity(ControleParentalActivity.class, intent).setup().get();
	}

	private static void type(ControleParentalActivity gate, int answer) {
		((TextView) gate.findViewById(R.id.editText1)).setText(String.valueOf(answer));
	}

	private static void key(ControleParentalActivity gate, int keyCode) {
		gate.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		gate.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void theMenuOpensOnTheRightSumOnlyAndTheGateCancelsOnBackOrTimeOut() throws Exception {
		// A profile with a 30-minute session, signed in through the web-service login.
		Profile profile = Player.signedIn("00:30:00");
		MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.ON);
		MoviePlayerActivity player = Player.play(Player.fromProfileSelect(profile)).get();
		WatchTest.introShown(player, "The Big Splash");
		// The menu button pauses the watch on the server before the gate shows.
		player.findViewById(R.id.imageView2).performClick();
		Intent toGate = Player.next(player, ControleParentalActivity.class);
		assertEquals("paused", Player.status(profile));

		ControleParentalActivity gate = gate(toGate);
		// The right sum leads straight to the main menu, which gets the paused clip and the
		// profile.
		type(gate, TestSupport.gateSum(gate));
		Intent menu = Player.next(gate, MainMenuActivity.class);
		assertEquals("BubbleStreet_E01", menu.getStringExtra("mediaContentId"));
		assertEquals(profile.getProfileIdentifier(), menu.getStringExtra("profileId"));
		assertTrue(gate.isFinishing());

		// Three failures, each on a fresh gate: i 0 types the sum plus 1, i 1 presses Back, i 2
		// lets 30 s pass. Each must finish with RESULT_CANCELED and start nothing.
		for (int i = 0; i < 3; i++) {
			gate = gate(toGate);
			if (i == 0) {
				type(gate, TestSupport.gateSum(gate) + 1);
			} else if (i == 1) {
				key(gate, KeyEvent.KEYCODE_BACK);
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			}
			assertTrue(gate.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
			assertNull(shadowOf(gate).getNextStartedActivity());
		}
	}

	@Test
	public void aCleanStartWaitsForTheRightSumSetWithTheDpad() throws Exception {
		Profile profile = Player.signedIn("00:30:00");
		MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.ON);
		// What ContinueFragment sends for an available profile.
		Intent intent = new Intent(MNJApplication.getContext(), MoviePlayerActivity.class)
				.putExtra("status", MoviePlayerActivity.MovieControllerStatus.CLEAN_START.ordinal())
				.putExtra("profileId", profile.getProfileIdentifier()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup().get();
		// On a clean start the gate comes before any playing, so the server has no session yet.
		Intent toGate = Player.next(player, ControleParentalActivity.class);
		assertEquals("none", Player.status(profile));

		ControleParentalActivity gate = gate(toGate);
		// Back does not close the gate here, as the later isFinishing check shows.
		key(gate, KeyEvent.KEYCODE_BACK);
		type(gate, TestSupport.gateSum(gate) + 1);
		assertFalse(gate.isFinishing());
		// The wrong answer empties the field and leaves the gate open.
		assertEquals("", ((TextView) gate.findViewById(R.id.editText1)).getText().toString());
		int sum = TestSupport.gateSum(gate);
		key(gate, KeyEvent.KEYCODE_DPAD_UP); // from an empty field: 61
		// Steps one value at a time from 61 to the sum. For a sum of 58 it presses DOWN three
		// times (60, 59, 58); for 64 it presses UP three times.
		for (int value = 61; value != sum; value += value < sum ? 1 : -1) {
			key(gate, value < sum ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertFalse(gate.isFinishing());
		// Reaching the right value does not finish the gate at once; it does within 600 ms of
		// looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(gate.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());

		// The result is handed to the player by hand, after which it plays and opens the session.
		shadowOf(player).receiveResult(toGate, Activity.RESULT_OK, shadowOf(gate).getResultIntent());
		TestSupport.run(() -> player.isPlaying());
		assertEquals("open", Player.status(profile));
	}
}
