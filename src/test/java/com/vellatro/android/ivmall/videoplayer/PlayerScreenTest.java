/*
 * Checks the player screen that IVmallPlayer.startPlay opens for a single video: the playback
 * controls and the result handed back on leaving, the question asked before playing on mobile
 * data, and the quality menu for a master playlist. The Traffic shadow supplies received bytes,
 * while StubServer counters and a system property steer and observe the server side. Each test
 * relies on PlayerHost, which has already set Wi-Fi and run init.
 */
package com.vellatro.android.ivmall.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.TestSupport;
import com.vellatro.android.ivmall.videoplayer.activities.MainActivity;
import com.vellatro.android.ivmall.videoplayer.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** The player screen as a hosting app opens it with IVmallPlayer.startPlay. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest extends PlayerHost {

	/** The bytes this app has received, as the tests set them. */
	@Implements(TrafficStats.class)
	public static class Traffic {
		/**
		 * Every uid gets this same total; a test raises it to make incoming traffic appear.
		 */
		static long received;

		@Implementation
		protected static long getUidRxBytes(int uid) {
			return received;
		}
	}

	@Test
	@Config(shadows = Traffic.class)
	public void playsPausesSeeksAndGivesThePositionBackOnLeaving() {
		int reports = StubServer.count("report");
		// The start is given as a timer string, so playback begins at 30 s.
		IVmallPlayer.getInstance().startPlay(host, "The Big Splash", VIDEO, "00:00:30");
		MainActivity player = openPlayer();
		assertEquals("The Big Splash", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
		// The upper bound leaves 3 s for the time openPlayer waited.
		assertTrue(position() >= 30000 && position() < 33000);
		// the speed shown is what came in since the poll a second before
		Traffic.received += 4096;
		idle(1);
		assertEquals("4KB/S", ((TextView) player.findViewById(R.id.loading_speed)).getText().toString());

		player.findViewById(R.id.play_btn).performClick();
		// Read right after the pause click; two idle seconds must leave it unchanged.
		int paused = position();
		idle(2);
		assertEquals(paused, position());
		player.findViewById(R.id.play_btn).performClick();
		assertTrue(shadowOf(media).isReallyPlaying());

		player.findViewById(R.id.play_next_btn).performClick();
		idle(2);
		// Two seconds of play plus the jump must put the position at least 12000 ms past the
		// paused one.
		assertTrue(position() >= paused + 12000);

		player.findViewById(R.id.go_back_btn).performClick();
		assertTrue(player.isFinishing());
		Intent result = shadowOf(player).getResultIntent();
		// position() / 1000 drops the milliseconds before formatting, e.g. 45678 ms becomes 45 s.
		assertEquals(Utils.secondsToTimer(position() / 1000), result.getStringExtra("video_time_left"));
		assertEquals(VIDEO, result.getStringExtra("video_url"));
		// A default of true makes the check fail if the extra is missing, not only if it is true.
		assertFalse(result.getBooleanExtra("video_isCompleted", true));
		// the playing reports went to the report server, the last one on leaving
		TestSupport.run(() -> StubServer.count("report") >= reports + 2);
	}

	@Test
	public void asksBeforePlayingOnMobileData() {
		// Set before startPlay, so mobile data is active when the screen opens.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		IVmallPlayer.getInstance().startPlay(host, "The Big Splash", VIDEO, null);
		// startPlayer rather than openPlayer, since nothing plays until the question is answered.
		startPlayer();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// No source has been given to the player while the dialog is open.
		assertNull(shadowOf(media).getDataSource());

		// Answering yes lets playback go ahead with the same URL.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitPlaying();
		assertPlays(VIDEO);
	}

	@Test
	public void switchesQuality() {
		// the statistics server gives this device level 6 (the platform player through the local
		// HLS proxy, which reads the qualities from the master playlist); the first play learns it
		System.setProperty("stubserver.playerLevel", "6");
		try {
			IVmallPlayer.getInstance().startPlay(host, "The Big Splash", VIDEO, null);
			// This first play only serves to fetch the level, so leaving at once is enough.
			openPlayer().findViewById(R.id.go_back_btn).performClick();
			// Polled because the level arrives after the screen has closed.
			TestSupport.run(() -> middleware.media.Utils.getPlayerSelectLevel() == 6);

			String master = MEDIA + "BubbleStreet_E01/master.m3u8?deviceGroup=MNJ";
			IVmallPlayer.getInstance().startPlay(host, "The Big Splash", master, null);
			MainActivity player = openPlayer();
			TextView quality = (TextView) player.findViewById(R.id.quality_btn);
			// With the master playlist, the button first shows the xh definition label.
			assertEquals(player.getString(R.string.video_definition_xh), quality.getText().toString());

			quality.performClick();
			ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.menu_pop_list);
			// Three variants are offered, with 720p in row 0.
			assertEquals(3, menu.getCount());
			assertEquals(player.getString(R.string.video_definition_720p), menu.getAdapter().getItem(0));
			// Read before switching, so the new variant can be shown to carry on from at least
			// this point.
			int at = position();
			menu.performItemClick(null, 0, 0);
			awaitPlaying();
			// the chosen variant plays through the local proxy too
			assertEquals(MEDIA + "BubbleStreet_E01/playlist.m3u8?bw=500000", middleware.media.Utils.getVideoPlayUrl());
			// The data source's private dataSource field holds the URL the player opened; the
			// loopback prefix shows the local proxy serves it.
			assertTrue(ReflectionHelpers.<String>getField(shadowOf(media).getDataSource(), "dataSource")
					.startsWith("http://127.0.0.1:"));
			assertTrue(position() >= at);
			assertEquals(player.getString(R.string.video_definition_720p), quality.getText().toString());
		} finally {
			System.clearProperty("stubserver.playerLevel");
			middleware.media.Utils.setPlayerSelectLevel(1);
		}
	}
}
