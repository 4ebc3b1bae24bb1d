package com.vellatro.android.ivmall.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.TestSupport;
import com.vellatro.android.ivmall.videoplayer.activities.MainActivity;
import com.vellatro.android.ivmall.videoplayer.beans.Video;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Episodes: a playlist given to IVmallPlayer.startPlay, and a series the host feeds one by one. */
@RunWith(RobolectricTestRunner.class)
public class EpisodesTest extends PlayerHost {

	private static String episode(int n) {
		return MEDIA + "BubbleStreet_E0" + n + "/playlist.m3u8";
	}

	private static String title(MainActivity player) {
		return ((TextView) player.findViewById(R.id.video_title)).getText().toString();
	}

	@Test
	public void listsTheEpisodesAndAdvances() {
		SparseArray<Video> videos = new SparseArray<Video>();
		for (int i = 0; i < 3; i++) {
			videos.put(i, new Video("Episode " + (i + 1), episode(i + 1)));
		}
		IVmallPlayer.getInstance().startPlay(host, videos, 0);
		MainActivity player = openPlayer();
		assertPlays(episode(1));

		player.findViewById(R.id.video_list_btn).performClick();
		ListView list = (ListView) player.findViewById(R.id.video_list_view);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());

		// the first episode plays to its end, then the second one starts
		idle(60);
		awaitPlaying();
		assertPlays(episode(2));
		assertEquals("Episode 2", title(player));

		// a tap on the third row plays it
		list.getAdapter().getView(2, null, list).performClick();
		awaitPlaying();
		assertPlays(episode(3));
		assertEquals("Episode 3", title(player));

		// after the last one the screen closes and tells the host all was seen
		idle(60);
		TestSupport.run(() -> player.isFinishing());
		assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("video_isCompleted", false));
	}

	@Test
	public void seriesTellsTheHostAndPlaysTheEpisodeItGivesNext() {
		final List<String> calls = new ArrayList<String>();
		IVmallPlayer.PlayerCompletionListener listener = (type, seconds) -> calls.add(type + "/" + seconds);
		IVmallPlayer.getInstance().startPlay(host, "Episode 1", episode(1), 0, IVmallPlayer.IVM_PLAYER_ACTION_IS_MULTI,
				listener);
		MainActivity player = openPlayer();

		// at the end the host hears of it, and the screen waits for the next episode
		idle(60);
		assertEquals("[" + IVmallPlayer.IVM_PLAYER_COMPLETION_AUTO + "/0]", calls.toString());
		assertFalse(player.isFinishing());

		// the host gives the next one; its call brings the screen to the front again
		IVmallPlayer.getInstance().startPlay(host, "Episode 2", episode(2), 0,
				IVmallPlayer.IVM_PLAYER_ACTION_IS_MULTI_NO_NEXT, listener);
		next(host, MainActivity.class);
		controllerOf(player).pause().resume();
		awaitPlaying();
		assertPlays(episode(2));
		assertEquals("Episode 2", title(player));

		// leaving tells the host where it stopped, in seconds
		idle(5);
		int seconds = position() / 1000;
		player.onBackPressed();
		assertEquals(IVmallPlayer.IVM_PLAYER_COMPLETION_EXIT + "/" + seconds, calls.get(1));
	}
}
