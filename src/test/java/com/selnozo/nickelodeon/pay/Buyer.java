package com.selnozo.nickelodeon.pay;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.model.User;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import entity.AutoRegResponse;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import utils.HttpResponseHandler;

/** What the pay tests share: an account signed up as the app's fast registration does, and a running clock. */
final class Buyer {

	private Buyer() {
	}

	/** A new device account from the stand-in server, stored as NoAccountActivity stores it. */
	static AutoRegResponse signIn() {
		final String[] body = new String[1];
		final boolean[] failed = new boolean[1];
		User.autoRegist("device-" + new Random().nextInt(1000000000), new HttpResponseHandler() {
			public void onSuccess(String content) {
				body[0] = content;
			}

			public void onFailure() {
				failed[0] = true;
			}
		});
		TestSupport.await(() -> body[0] != null || failed[0]);
		assertFalse("no account", failed[0]);
		AutoRegResponse account = new AutoRegResponse();
		try {
			account.parse(new JSONObject(body[0]));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE).edit()
				.putString("MonNickelodeonJuniorivmallTokenKey", account.getToken())
				.putString("MonNickelodeonJuniorAuthenticationPasswordKey", account.getPassWord()).commit();
		return account;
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

	/** The text of the QR code an ImageView shows. */
	static String qrText(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		} catch (Exception e) {
			throw new AssertionError("no QR code", e);
		}
	}
}
