/*
 * Checks the local caching proxy. With stubserver.proxyEnable set, the login answer turns the
 * proxy on, the player started from Continue gets a loopback URL, and two fetches of one segment
 * reach the stub CDN once. The second test runs HLDataHttpResponseHandler alone against an address
 * nothing answers and expects its fail state. tearDown clears the property, the CDN proxy flag and
 * the proxy singleton, all of which outlast a test.
 */
package com.selnozo.nickelodeon.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.loopj.android.http.SyncHttpClient;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.model.CDNModel;
import com.selnozo.nickelodeon.proxylib.HLDataHttpResponseHandler;
import com.selnozo.nickelodeon.proxylib.ProxyServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The local caching proxy, when the login answer enables it; the player started from Continue. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

	@After
	public void tearDown() {
		MNJApplication.getPulse().stopPulse();
		System.clearProperty("stubserver.proxyEnable");
		CDNModel.getInstance().setProxyEnable(null);
		ProxyServer.getInstance().stop();
	}

	@Test
	public void hlsPlaysThroughTheLocalProxyWhichFetchesFromTheCdnAndCaches() throws Exception {
		Player.stored("00:30:00");
		// Set after Player.stored, whose freshApp clears the CDN settings, and before
		// LoginActivity, whose login the stub server answers.
		System.setProperty("stubserver.proxyEnable", "true");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.run(() -> login.findViewById(R.id.continuer) != null);
		// The proxy is already running by the time the login screen offers Continue.
		assertTrue(ProxyServer.getInstance().isAlive());
		login.findViewById(R.id.continuer).performClick();
		// A one-element array lets the lambda keep the intent it finds.
		Intent[] watch = new Intent[1];
		TestSupport.run(() -> (watch[0] = TestSupport.nextStarted(MoviePlayerActivity.class)) != null);

		MoviePlayerActivity player = Player.play(watch[0]).get();
		String proxied = ProxyServer.getProxifiedUrl(WatchTest.url("BubbleStreet_E01", "chi"));
		assertTrue(proxied, proxied.startsWith("http://127.0.0.1:"));
		assertTrue(Player.playing(proxied));
		assertTrue(player.isPlaying());

		// Counts taken now, since playing has already fetched through the proxy.
		int playlists = StubServer.count("playlist"), segments = StubServer.count("segment");
		assertTrue(get(proxied).startsWith("#EXTM3U"));
		String segment = proxied.replace("playlist.m3u8", "seg0.ts");
		// 0x47 is the MPEG-TS sync byte. The segment is fetched twice, yet the stub counts below
		// rise by one each, so the second fetch came from the cache.
		assertEquals(0x47, get(segment).charAt(0));
		assertEquals(0x47, get(segment).charAt(0));
		assertEquals(playlists + 1, StubServer.count("playlist"));
		assertEquals(segments + 1, StubServer.count("segment"));
	}

	@Test
	public void aCdnThatCantBeReachedFailsAfterTenReSends() throws Exception {
		SyncHttpClient client = new SyncHttpClient();
		// Zero retries and timeout on the client leave the handler's own re-sends as the only
		// ones.
		client.setMaxRetriesAndTimeout(0, 0);
		HLDataHttpResponseHandler fetch = new HLDataHttpResponseHandler();
		fetch.setClient(client);
		fetch.setUrl("http://127.0.0.1:9/seg0.ts");
		// on a thread of its own, as the proxy serves, so that endless re-sends can't hold the suite
		Thread serving = new Thread(() -> client.get("http://127.0.0.1:9/seg0.ts", fetch));
		serving.setDaemon(true);
		serving.start();
		// Waits at most 60 s; the daemon thread cannot keep the run alive if it is still going.
		serving.join(60000);
		assertEquals(1, fetch.getState()); // DATA_FAIL
	}

	private static String get(String url) throws Exception {
		// ISO-8859-1 maps each byte to one char, so charAt(0) is the first byte of the body.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}
}
