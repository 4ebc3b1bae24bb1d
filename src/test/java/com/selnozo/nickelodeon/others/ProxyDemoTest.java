/*
 * Starts the proxy library's demo activity and checks two things. Its button must point the
 * VideoView at a local proxy URL and start playback. The proxy must then serve the playlist and
 * its first segment over real HTTP.
 */
package com.selnozo.nickelodeon.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.proxylib.MainActivity;
import com.selnozo.nickelodeon.proxylib.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The proxy library's demo screen: its button plays the demo playlist through the local ProxyServer. */
@RunWith(RobolectricTestRunner.class)
public class ProxyDemoTest {

	private static byte[] get(String url) throws Exception {
		// A real HTTP request to the local proxy; the whole body is read into memory.
		InputStream in = new URL(url).openStream();
		byte[] b = in.readAllBytes();
		in.close();
		return b;
	}

	@Test
	public void playsTheDemoPlaylistThroughTheLocalProxy() throws Exception {
		TestSupport.start();
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		demo.findViewById(R.id.test_nano).performClick();
		ShadowVideoView player = shadowOf((VideoView) demo.findViewById(R.id.test_player));
		String url = player.getVideoPath();
		// The pattern accepts ports 53000 to 53099 on the loopback address, so the check does not
		// depend on the exact port picked.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:530\\d\\d/chi/.*/playlist\\.m3u8"));
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		String playlist = new String(get(url), StandardCharsets.UTF_8);
		// The playlist text is also the failure message.
		assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains("seg0.ts"));
		// An MPEG transport stream starts with the sync byte 0x47, so this proves the segment is
		// TS data.
		assertEquals(0x47, get(url.replace("playlist.m3u8", "seg0.ts"))[0]);
	}
}
