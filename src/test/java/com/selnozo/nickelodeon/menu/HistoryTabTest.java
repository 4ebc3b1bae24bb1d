/*
 * Covers the history tab for the last of two profiles. Before the menu opens, a session is opened
 * and one episode watch is posted to the web service, so the profile has history. The graph and
 * media buttons must start HistoryGraphActivity and HistoryMediaActivity with that profile's graph
 * URL and episode data, and each screen is then built from its intent. Playing the listed episode
 * starts the members upsell at VIP level 0, and HLHistoryPlayerActivity once the level is 1.
 * clickUntilStarted repeats a click until an activity starts, because the tab's data arrives
 * asynchronously.
 */
package com.selnozo.nickelodeon.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.HLHistoryPlayerActivity;
import com.selnozo.nickelodeon.activity.HistoryGraphActivity;
import com.selnozo.nickelodeon.activity.HistoryMediaActivity;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.OpenMembersActivity;
import com.selnozo.nickelodeon.model.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The history tab (HistoryProfileFregment) of the current profile, its graph, episodes and their player. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {

	/** Clicks until the activity starts one (what it needs may still be loading); the intent. */
	private static Intent clickUntilStarted(ShadowActivity activity, Runnable click) {
		// Each poll clicks again, because a click made before the data has loaded starts nothing.
		TestSupport.await(() -> {
			click.run();
			// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
			// returns the intent that ended the wait.
			return activity.peekNextStartedActivity() != null;
		});
		return activity.getNextStartedActivity();
	}

	@Test
	public void showsTheStatsOfTheCurrentProfileAndPlaysAWatchedEpisodeForVipOnly() throws Exception {
		Profile lea = Menus.signedIn("Tom", "Lea");
		String id = lea.getProfileIdentifier();
		// The session and the watch of BlueHarbour_E02 are recorded on the server before the menu
		// is built. This gives the episode list below its single row.
		TestSupport.openSession(id, "tv1");
		TestSupport.post(TestSupport.WS + "/watch/" + id + "/BlueHarbour_E02", "");

		ActivityController<MainMenuActivity> controller = Menus.open(lea);
		MainMenuActivity menu = controller.get();
		menu.findViewById(R.id.menuHistory).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(menu);
		Intent graph = clickUntilStarted(shadow, menu.findViewById(R.id.menuGraph)::performClick);
		assertEquals(HistoryGraphActivity.class.getName(), graph.getComponent().getClassName());
		// The URL doubles as the assertion message, so a mismatch shows the actual value.
		assertTrue(graph.getStringExtra("graphUrlKey"), graph.getStringExtra("graphUrlKey").contains("/graph/" + id + "/"));
		// Pausing and resuming acts as the return from the graph screen, so the menu is active
		// again before the media click.
		controller.pause().resume(); // back from the graph
		Intent media = clickUntilStarted(shadow, menu.findViewById(R.id.menuMedia)::performClick);
		// Hello Seagull is the title the server gives BlueHarbour_E02, the episode watched above.
		assertTrue(media.getStringExtra("mediaDataKey").contains("Hello Seagull"));

		HistoryGraphActivity graphScreen = Robolectric.buildActivity(HistoryGraphActivity.class, graph).setup().get();
		ImageView image = (ImageView) graphScreen.findViewById(R.id.imageView1);
		// The graph image loads in the background; a BitmapDrawable shows it has been decoded and
		// set on the view.
		TestSupport.await(() -> image.getDrawable() instanceof BitmapDrawable);

		HistoryMediaActivity episodes = Robolectric.buildActivity(HistoryMediaActivity.class, media).setup().get();
		ListView list = (ListView) episodes.findViewById(R.id.listView1);
		assertEquals(1, list.getCount());
		// At VIP level 0, as set by Menus.signedIn, playing the episode opens the members upsell
		// instead of the player.
		Intent upsell = clickUntilStarted(shadowOf(episodes), () -> list.performItemClick(null, 0, 0));
		assertEquals(OpenMembersActivity.class.getName(), upsell.getComponent().getClassName());

		// Raising the level on the shared application context is enough: the same list click now
		// starts the player without rebuilding the screen.
		MNJApplication.getContext().setVipLevel(1);
		Intent play = clickUntilStarted(shadowOf(episodes), () -> list.performItemClick(null, 0, 0));
		assertEquals(HLHistoryPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("video_url"), play.getStringExtra("video_url").contains("BlueHarbour_E02"));
		HLHistoryPlayerActivity player = Robolectric.buildActivity(HLHistoryPlayerActivity.class, play).setup().get();
		TestSupport.await(player::isPlaying);
	}
}
