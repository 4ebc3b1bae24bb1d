/*
 * Checks projecting from the player screen through DMC and controlling the renderer from
 * RemoteControllerActivity. A before-step marks a renderer available and records, in order, every
 * status the library sends to the dongle listener, so a test can read the sequence of starts and
 * stops. project plays the first of two episodes for 30 s, picks the first device and returns the
 * remote's intent, which each remote test opens itself. Times on the remote are zero-padded
 * HH:MM:SS strings, so their string order is their time order.
 */
package com.vellatro.android.ivmall.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.SparseArray;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellatro.android.ivmall.videoplayer.activities.MainActivity;
import com.vellatro.android.ivmall.videoplayer.activities.RemoteControllerActivity;
import com.vellatro.android.ivmall.videoplayer.beans.Video;

import java.util.ArrayList;
import java.util.List;

import middleware.dlna.DMC;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Projection from the player screen to the DLNA renderer (the stand-in) and its remote control. */
@RunWith(RobolectricTestRunner.class)
public class ProjectionTest extends PlayerHost {

	/**
	 * The second playlist entry, which the remote's right pad must project.
	 */
	private static final String SECOND = MEDIA + "BubbleStreet_E02/playlist.m3u8";

	/**
	 * Statuses in arrival order; the tests read 1 after home and 0 after close or when nothing is
	 * projected.
	 */
	private final List<Integer> dongle = new ArrayList<Integer>();

	@Before
	public void renderer() {
		DMC.setRendererAvailable(true);
		IVmallPlayer.getInstance().setDongleIsPlayingListener(status -> dongle.add(status));
	}

	/** Plays the first of two episodes for 30 s and projects it: the intent of the remote. */
	private Intent project() {
		SparseArray<Video> videos = new SparseArray<Video>();
		videos.put(0, new Video("Episode 1", VIDEO));
		videos.put(1, new Video("Episode 2", SECOND));
		IVmallPlayer.getInstance().startPlay(host, videos, 0);
		MainActivity player = openPlayer();
		// Thirty seconds of play, so the position handed over can be checked to be at least 30000
		// ms.
		idle(30);

		player.findViewById(R.id.project_btn).performClick();
		ListView devices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.menu_pop_list);
		// Row 0 of the popup list is the renderer; picking it closes the player screen and starts
		// the remote.
		devices.performItemClick(null, 0, 0);
		assertTrue(player.isFinishing());
		return next(player, RemoteControllerActivity.class);
	}

	private static String text(RemoteControllerActivity remote, int id) {
		return ((TextView) remote.findViewById(id)).getText().toString();
	}

	@Test
	public void noRendererFound() {
		DMC.setRendererAvailable(false);
		IVmallPlayer.getInstance().startPlay(host, "The Big Splash", VIDEO, null);
		MainActivity player = openPlayer();
		player.findViewById(R.id.project_btn).performClick();
		// With no renderer only a toast shows, and the local video keeps playing.
		assertEquals(player.getString(R.string.ivmvp_project_dialog_device_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(media).isReallyPlaying());
	}

	@Test
	public void projectsTheVideoAndHandsOverToTheRemote() {
		Intent intent = project();
		// A default of 0 makes the check fail if the extra is missing.
		assertTrue(intent.getLongExtra("video_position", 0) >= 30000);
		RemoteControllerActivity remote = open(RemoteControllerActivity.class, intent);
		idle(3);
		assertEquals(VIDEO, DMC.url());
		assertEquals("\"Episode 1\"", text(remote, R.id.rc_title));
		assertTrue(text(remote, R.id.rc_playing_status).contains("IVM-Simulated Renderer"));
		// the renderer goes on from where the player was
		assertTrue(text(remote, R.id.rc_video_cur_time).compareTo("00:00:30") >= 0);
	}

	@Test
	public void remotePlaysPausesSeeksSetsTheVolumeAndGoesToTheNextEpisode() {
		RemoteControllerActivity remote = open(RemoteControllerActivity.class, project());
		idle(3);
		// The first press pauses: the time must then hold over five seconds, and a second press
		// must make it move again.
		remote.findViewById(R.id.rc_pad_mid_mid).performClick();
		idle(60);
		String paused = text(remote, R.id.rc_video_cur_time);
		idle(5);
		assertEquals(paused, text(remote, R.id.rc_video_cur_time));
		remote.findViewById(R.id.rc_pad_mid_mid).performClick();
		idle(5);
		assertNotEquals(paused, text(remote, R.id.rc_video_cur_time));

		SeekBar bar = (SeekBar) remote.findViewById(R.id.rc_video_progress);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// A progress of 300 lands at 00:05:00, so four seconds later the time still starts with
		// 00:05:0.
		drag.onProgressChanged(bar, 300, true);
		drag.onStopTrackingTouch(bar);
		idle(4);
		assertTrue(text(remote, R.id.rc_video_cur_time).startsWith("00:05:0"));

		AudioManager audio = (AudioManager) remote.getSystemService(Context.AUDIO_SERVICE);
		// The current volume as a percent of the maximum with integer division, e.g. 5 of 15 gives
		// 500 / 15 = 33, so the up pad must send 43.
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
				/ audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		remote.findViewById(R.id.rc_pad_mid_up).performClick();
		assertEquals(volume + 10, DMC.volume());

		// The right pad projects the next episode and starts it from the beginning.
		remote.findViewById(R.id.rc_pad_right_mid).performClick();
		assertEquals(SECOND, DMC.url());
		assertEquals("\"Episode 2\"", text(remote, R.id.rc_title));
		idle(3);
		assertTrue(text(remote, R.id.rc_video_cur_time).startsWith("00:00:0"));
	}

	@Test
	public void hostReopensTheRemoteAndGetsThePlayerBackWhenItCloses() {
		RemoteControllerActivity remote = open(RemoteControllerActivity.class, project());
		idle(3);
		// home leaves the renderer playing
		remote.findViewById(R.id.rc_home).performClick();
		assertTrue(remote.isFinishing());
		// Home closes the remote without stopping the renderer, and the listener hears 1 once.
		assertEquals("[1]", dongle.toString());

		IVmallPlayer.getInstance().startDMCPlay(host);
		Intent intent = next(host, RemoteControllerActivity.class);
		// from_player is "no" when the host, not the player screen, opens the remote.
		assertEquals("no", intent.getStringExtra("from_player"));
		remote = open(RemoteControllerActivity.class, intent);
		idle(10);
		String at = text(remote, R.id.rc_video_cur_time);
		// Thirty seconds before projecting, plus the 3 and 10 idle seconds, put the renderer at
		// 00:00:40 or later.
		assertTrue(at.compareTo("00:00:40") >= 0);

		// closing stops the renderer and plays on in the player from there
		remote.findViewById(R.id.rc_close).performClick();
		// Close stops the renderer, so 0 follows 1.
		assertEquals("[1, 0]", dongle.toString());
		// The player screen is told to start at the remote's last time, as the same timer string.
		assertEquals(at, next(remote, MainActivity.class).getStringExtra("time_to_start_to_play"));

		// nothing projected any more
		IVmallPlayer.getInstance().startDMCPlay(host);
		// With nothing projected, startDMCPlay only shows a toast and reports 0 again.
		assertEquals("dongle is stopepd!", ShadowToast.getTextOfLatestToast());
		assertEquals("[1, 0, 0]", dongle.toString());
	}
}
