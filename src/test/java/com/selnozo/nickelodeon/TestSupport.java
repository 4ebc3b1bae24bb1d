package com.selnozo.nickelodeon;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;

/** What the tests share: the stand-in server, waiting on the paused main looper, a decoder for ShadowMediaPlayer. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in server (stubs/server) in this JVM once; Robolectric's players accept every source. */
	public static void start() {
		StubServer.start();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 10));
	}

	/** Runs the main looper, with short sleeps for background answers, until done holds (20 s at most). */
	public static void await(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
