/*
 * Opens the help videos tab from a signed-in menu and clicks each of its five buttons in turn.
 * Every click must start MoviePlayerActivity with the URL and content id that MNJApplication
 * derives from that button's video number, the tutorial player status and the Continue button
 * hidden. The player is then built from the first captured intent, and the test waits until it
 * reports playing.
 */
package com.selnozo.nickelodeon.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help videos tab (HelpVideoFregment): each button plays its tutorial in the player. */
@RunWith(RobolectricTestRunner.class)
public class HelpVideoTabTest {

	@Test
	public void eachButtonPlaysItsTutorial() throws Exception {
		MainMenuActivity menu = Menus.open(Menus.signedIn()).get();
		menu.findViewById(R.id.menuHelp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int[] buttons = { R.id.menuButton1, R.id.menuButton2, R.id.menuButton3, R.id.menuButton4, R.id.menuButton5 };
		// Video numbers are paired by index with the buttons, so menuButton1 plays 13 and
		// menuButton5 plays 8.
		int[] videos = { 13, 14, 15, 1, 8 };
		Intent first = null;
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			Intent video = shadowOf(menu).getNextStartedActivity();
			assertEquals(MoviePlayerActivity.class.getName(), video.getComponent().getClassName());
			assertEquals(MNJApplication.getVideoUrl(menu.getResources(), videos[i]), video.getStringExtra("videoUrl"));
			assertEquals(MNJApplication.getVideoContentId(videos[i]), video.getStringExtra("contentId"));
			// The status travels as the enum's ordinal, and the -1 default makes a missing extra
			// fail the check.
			assertEquals(MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal(),
					video.getIntExtra("player_status", -1));
			assertTrue(video.getBooleanExtra("HideContinueButton", false));
			// Only the first button's intent is kept, for the player built after the loop.
			first = first == null ? video : first;
		}
		MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class, first).setup().get();
		// Playback starts asynchronously, so the check polls through TestSupport.await instead of
		// asserting at once.
		TestSupport.await(player::isPlaying);
	}
}
