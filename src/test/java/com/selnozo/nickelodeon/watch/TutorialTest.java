/*
 * Checks the intro tutorial, TutorPlayerActivity, which closes on its back button, on completing
 * its clip after 61 s of looper time (clips last 60 s), or when its source fails to load. It also
 * checks the player's TUTORIAL_VIDEO mode, as the profile setup sends it: the clip plays,
 * completion starts ProfileProgramActivity, and back finishes the player.
 */
package com.selnozo.nickelodeon.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.ProfileProgramActivity;
import com.selnozo.nickelodeon.activity.TutorPlayerActivity;
import com.selnozo.nickelodeon.model.User;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The intro tutorial (TutorPlayerActivity) and the player's tutorial mode. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	/**
	 * Waits for playing or finishing, since a source that fails closes the screen without ever
	 * playing.
	 */
	private static TutorPlayerActivity tutor() {
		// The front page's "watch" opens it.
		TutorPlayerActivity tutor = Robolectric.buildActivity(TutorPlayerActivity.class).setup().get();
		TestSupport.run(() -> tutor.isPlaying() || tutor.isFinishing());
		return tutor;
	}

	@Test
	public void theIntroPlaysAndClosesOnBackCompletionOrError() {
		Player.freshApp();
		String intro = RuntimeEnvironment.getApplication().getString(R.string.intro);
		TutorPlayerActivity tutor = tutor();
		assertTrue(Player.playing(intro));
		tutor.findViewById(R.id.menu_back).performClick();
		assertTrue(tutor.isFinishing());

		tutor = tutor();
		// Past the clip's 60 s, so it completes and the screen closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(tutor.isFinishing());

		// From now on the decoder throws for the intro's source, so the next tutor is already
		// finishing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(intro), new IOException("not found"));
		assertTrue(tutor().isFinishing());
	}

	@Test
	public void thePlayersTutorialModePlaysTheClipThenGoesOnOrBack() {
		Player.freshApp();
		User.getInstance().setLoggedIn(true); // as the profile screens leave it
		Context app = RuntimeEnvironment.getApplication();
		// What ProfileAgeGenderActivity sends on the way to the program step.
		Intent intent = new Intent(app, MoviePlayerActivity.class)
				.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal())
				.putExtra("videoUrl", MNJApplication.getVideoUrl(app.getResources(), 14))
				.putExtra("contentId", MNJApplication.getVideoContentId(14))
				.putExtra("nextActivityClass", ProfileProgramActivity.class.getName());
		MoviePlayerActivity tutorial = Player.play(intent).get();
		assertTrue(Player.playing(intent.getStringExtra("videoUrl")));
		// In this mode the navigation bar is visible.
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.menu_nav).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// On completion the player starts the screen named in nextActivityClass.
		Player.next(tutorial, ProfileProgramActivity.class);

		// A second player from the same intent checks the back button.
		tutorial = Player.play(intent).get();
		tutorial.findViewById(R.id.menu_back).performClick();
		assertTrue(tutorial.isFinishing());
	}
}
