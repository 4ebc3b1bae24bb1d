package com.selnozo.nickelodeon.pay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnozo.nickelodeon.TestSupport;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the pay tests share: a running clock that waits for the app's requests. */
final class Buyer {

	private Buyer() {
	}

	/** Lets the main looper's clock run, half a second per step, until done holds. */
	static void runUntil(BooleanSupplier done) {
		TestSupport.await(() -> {
			settle();
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return false;
		});
	}

	/** Lets the clock run for this long, in steps of 100 ms. */
	static void runFor(long millis) {
		for (long t = 0; t < millis; t += 100) {
			step(100);
		}
	}

	/** Moves the clock, with the answers to the requests sent before and meanwhile. */
	private static void step(long millis) {
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Waits for every HttpUtil request under way and runs what its answer posts. */
	private static void settle() {
		do {
			TestSupport.await(() -> !requesting());
			shadowOf(Looper.getMainLooper()).idle();
		} while (requesting());
	}

	private static boolean requesting() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("HttpUtil"));
	}
}
