/*
 * Covers how a watch ends: the Pulse countdown on the overlay, a session ended on the server, the
 * three choices of SessionOverActivity, and the Heartbeat upsell for a non-VIP account with no
 * free time. sessionOver is shared by two tests. It plays, sets the session length to zero on the
 * server, then fakes losing and regaining the network so the next pulse sees no time left, and it
 * follows the tutorial to the session-over intent. The 61 s looper waits step past the 60000 ms
 * length that Player.freshApp gives every clip, so clips complete. tearDown resets the pulse,
 * parental control and the free-seconds property, all shared across tests.
 */
package com.selnozo.nickelodeon.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.ControleParentalActivity;
import com.selnozo.nickelodeon.activity.EndOfServiceActivity;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.OpenMembersActivity;
import com.selnozo.nickelodeon.activity.SessionOverActivity;
import com.selnozo.nickelodeon.model.Heartbeat;
import com.selnozo.nickelodeon.model.Profile;

import java.time.Duration;

import view.RatingDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The session's time limit (Pulse), the session-over screens, and the free-viewing limit (Heartbeat). */
@RunWith(RobolectricTestRunner.class)
public class SessionLimitTest {

	@After
	public void tearDown() {
		// The pulse and the parental state are held statically by MNJApplication and would leak
		// into the next test.
		MNJApplication.getPulse().stopPulse();
		MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.OFF);
		System.clearProperty("stubserver.freeSeconds");
	}

	@Test
	public void showsTheTimeLeftAndTheAlmostOverBadge() throws Exception {
		// A one-minute session: the overlay shows 1 minute and the almost-over badge.
		Profile profile = Player.signedIn("00:01:00");
		MoviePlayerActivity player = Player.play(Player.fromProfileSelect(profile)).get();
		TextView timeLeft = (TextView) player.findViewById(R.id.timeleft);
		// Waits until the overlay text matches the 1-minute string built by left.
		TestSupport.run(() -> left(player, 1).equals(timeLeft.getText().toString()));
		assertEquals(View.VISIBLE, player.findViewById(R.id.almost_over_timer).getVisibility());
	}

	@Test
	public void atZeroTheTutorialAndSessionOverFollowAndQuitSaysGoodbye() throws Exception {
		Profile profile = Player.signedIn("00:30:00");
		Intent over = sessionOver(profile);
		// The session-over intent carries the paused clip's id and URL.
		assertEquals("BubbleStreet_E01", over.getStringExtra("mediaContentId"));
		assertEquals(WatchTest.url("BubbleStreet_E01", "chi"), over.getStringExtra("mediaURLKey"));

		SessionOverActivity screen = Robolectric.buildActivity(SessionOverActivity.class, over).setup().get();
		// menuButton3 quits: the session is closed on the server and the player gets tutorial
		// video 16 with EndOfServiceActivity as the next screen.
		screen.findViewById(R.id.menuButton3).performClick();
		Intent goodbye = Player.next(screen, MoviePlayerActivity.class);
		assertEquals("none", Player.status(profile));
		assertEquals(EndOfServiceActivity.class.getName(), goodbye.getStringExtra("nextActivityClass"));
		assertEquals(MNJApplication.getVideoUrl(screen.getResources(), 16), goodbye.getStringExtra("videoUrl"));

		MoviePlayerActivity tutorial = Player.play(goodbye).get();
		// menu_continue skips the rest of the tutorial.
		tutorial.findViewById(R.id.menu_continue).performClick();
		Intent end = Player.next(tutorial, EndOfServiceActivity.class);
		EndOfServiceActivity bye = Robolectric.buildActivity(EndOfServiceActivity.class, end).setup().get();
		bye.findViewById(R.id.relancer).performClick();
		// Relaunching from the goodbye screen asks LoginActivity for an automatic login.
		assertTrue(Player.next(bye, LoginActivity.class).getBooleanExtra("is_auto_login", false));
	}

	@Test
	public void finishTheEpisodeBehindTheGateOrRestartTheSession() throws Exception {
		Profile profile = Player.signedIn("00:30:00");
		Intent over = sessionOver(profile);
		// The time left is in milliseconds, as the divisions by 1000 and 60000 below show.
		int timeLeft = over.getIntExtra("mediaTimeLeft", 0);
		assertTrue(timeLeft > 0);

		// Parental control ON makes menuButton1 go through the gate.
		MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.ON);
		SessionOverActivity screen = Robolectric.buildActivity(SessionOverActivity.class, over).setup().get();
		screen.findViewById(R.id.menuButton1).performClick();
		Intent gate = Player.next(screen, ControleParentalActivity.class);
		// The gate's answer is handed back by hand with an empty result intent.
		shadowOf(screen).receiveResult(gate, Activity.RESULT_OK, new Intent());
		Intent resume = Player.next(screen, MoviePlayerActivity.class);
		// Finishing the episode resumes the same URL with the same time left and isSessionOver
		// false.
		assertEquals(MoviePlayerActivity.MovieControllerStatus.RESUME.ordinal(), resume.getIntExtra("status", -1));
		assertFalse(resume.getBooleanExtra("isSessionOver", true));
		assertEquals(over.getStringExtra("mediaURLKey"), resume.getStringExtra("forceURLKey"));
		assertEquals(timeLeft, resume.getIntExtra("mediaTimeLeft", 0));
		assertTrue(profile.getProfileSession().mayEndEpisode());
		// The episode's time left becomes the session length, in seconds like every other length.
		assertEquals(timeLeft / 1000, (int) profile.getProfileSessionDuration());
		// The episode plays on to its end, and no other one follows.
		MoviePlayerActivity player = Player.play(resume).get();
		assertTrue(Player.playing(over.getStringExtra("mediaURLKey")));
		// Whole minutes by integer division: 90000 ms shows as 1 minute.
		assertEquals(left(player, timeLeft / 60000), ((TextView) player.findViewById(R.id.timeleft)).getText().toString());
		int played = Player.PLAYED.size();
		// Past the clip's 60 s length, so it completes and the rating dialog follows; 11 s later
		// it has closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		TestSupport.run(() -> ShadowDialog.getLatestDialog() instanceof RatingDialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Twenty rounds of 50 ms real sleep and a looper idle, about 1 s in all.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50); // time for the requests of a next episode, if one came
			shadowOf(Looper.getMainLooper()).idle();
		}
		// No new source was played, and the server's session still names the first episode.
		assertEquals(played, Player.PLAYED.size());
		assertFalse(player.isPlaying());
		assertEquals("BubbleStreet_E01", Player.content(profile));

		MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.OFF);
		screen = Robolectric.buildActivity(SessionOverActivity.class, over).setup().get();
		// With parental control OFF, menuButton2 restarts with START and forceReprise, and the
		// server has no session.
		screen.findViewById(R.id.menuButton2).performClick();
		Intent restart = Player.next(screen, MoviePlayerActivity.class);
		assertEquals(MoviePlayerActivity.MovieControllerStatus.START.ordinal(), restart.getIntExtra("status", -1));
		assertTrue(restart.getBooleanExtra("forceReprise", false));
		assertEquals("none", Player.status(profile));
	}

	@Test
	public void aNonVipAccountPastItsFreeTimeIsSentToTheUpsell() throws Exception {
		// Zero free seconds make the first heartbeat answer end free viewing.
		System.setProperty("stubserver.freeSeconds", "0");
		// The heartbeat is one for the whole run: an answer an earlier test left unread must not hold it.
		ReflectionHelpers.setField(Heartbeat.getInstance(), "mHeartbeating", false);
		Profile profile = Player.signedIn("00:30:00");
		MoviePlayerActivity player = Player.play(Player.fromProfileSelect(profile)).get();
		// The heartbeat goes every 60 s while the video plays.
		Thread.sleep(61000);
		Intent upsell = Player.next(player, OpenMembersActivity.class);
		// The upsell names the player as its origin, and LoginActivity is the fallback; the player
		// finishes.
		assertEquals(MoviePlayerActivity.class.getName(), upsell.getStringExtra("activity"));
		assertEquals("BubbleStreet_E01", upsell.getStringExtra("mnj.play.video.CONTENTID"));
		assertEquals(LoginActivity.class.getName(), MNJApplication.fallBackActivity);
		assertTrue(player.isFinishing());
	}

	/**
	 * Plays until a parent ends the session on the server; the next pulse (here on the network's
	 * return) finds no time left: the player pauses and shows the session-over tutorial, then
	 * SessionOverActivity. Its intent.
	 */
	private static Intent sessionOver(Profile profile) throws Exception {
		MoviePlayerActivity player = Player.play(Player.fromProfileSelect(profile)).get();
		WatchTest.introShown(player, "The Big Splash");
		// Ending the session on the server alone changes nothing until the next pulse.
		Player.setSessionTime(profile, "00:00:00");
		networkRegained();
		Intent tutorial = Player.next(player, MoviePlayerActivity.class);
		assertEquals("paused", Player.status(profile));
		// The player reopens itself in tutorial mode with video 19.
		assertEquals(MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal(), tutorial.getIntExtra("player_status", 0));
		assertEquals(MNJApplication.getVideoUrl(player.getResources(), 19), tutorial.getStringExtra("videoUrl"));

		MoviePlayerActivity tutorialPlayer = Player.play(tutorial).get();
		assertTrue(Player.playing(tutorial.getStringExtra("videoUrl")));
		// menu_back is hidden, so the session-over tutorial cannot be left by that button.
		assertEquals(View.INVISIBLE, tutorialPlayer.findViewById(R.id.menu_back).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		return Player.next(tutorialPlayer, SessionOverActivity.class);
	}

	/** The overlay's "time left" text for whole minutes. */
	private static String left(Activity player, int minutes) {
		// Formats the plural for the count, then puts it in the overlay sentence.
		return player.getString(R.string.player_overlay_duree_restante,
				player.getResources().getQuantityString(R.plurals.player_overlay_duree_restante_value, minutes, minutes));
	}

	/**
	 * Broadcasts DISCONNECTED then CONNECTED for the active network type, idling the looper after
	 * each so receivers see them in that order.
	 */
	private static void networkRegained() {
		Context app = RuntimeEnvironment.getApplication();
		int type = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType();
		for (NetworkInfo.DetailedState state : new NetworkInfo.DetailedState[] { NetworkInfo.DetailedState.DISCONNECTED,
				NetworkInfo.DetailedState.CONNECTED }) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
					ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED
							? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED)));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
