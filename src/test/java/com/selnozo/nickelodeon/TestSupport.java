package com.selnozo.nickelodeon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;
import utils.HttpResponseHandler;

/**
 * What the tests share: the stand-in server, waiting on the paused main looper, a decoder for
 * ShadowMediaPlayer, accounts and profiles made and read on the stand-in server, and the app's
 * login to its web service.
 */
public final class TestSupport {

	/** The stand-in's web service (MNJApplication.webServiceUrl()). */
	public static final String WS = "http://ws.mnj-service.example/ws";

	private TestSupport() {
	}

	/** Starts the stand-in server (stubs/server) in this JVM once; Robolectric's players accept every source. */
	public static void start() {
		StubServer.start();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 10));
	}

	/** Runs the main looper, with short sleeps for background answers, until done holds (20 s at most). */
	public static void await(BooleanSupplier done) {
		await(done, 20000);
	}

	/** Runs the main looper, with short sleeps for background answers, until done holds (millis at most). */
	public static void await(BooleanSupplier done, long millis) {
		long deadline = System.currentTimeMillis() + millis;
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

	/** Lets the main looper's time run on, 100 ms a step, until done holds (see await). */
	public static void run(BooleanSupplier done) {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** The intent the activity started next (waiting for it), checked to be for the given screen. */
	public static Intent next(Activity activity, Class<?> screen) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The next activity of class cls the app has started, passing those started before it; null if none yet. */
	public static Intent nextStarted(Class<?> cls) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	public static SharedPreferences prefs() {
		return MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
	}

	/** The body of the answer utils.HttpUtil gives the request (20 s at most); the test fails if it fails. */
	public static String answer(Consumer<HttpResponseHandler> request) {
		return answer(request, 20000);
	}

	/** The body of the answer utils.HttpUtil gives the request (millis at most); the test fails if it fails. */
	public static String answer(Consumer<HttpResponseHandler> request, long millis) {
		String[] body = new String[1];
		boolean[] failed = new boolean[1];
		request.accept(new HttpResponseHandler() {
			public void onSuccess(String content) {
				body[0] = content;
			}

			public void onFailure() {
				failed[0] = true;
			}
		});
		await(() -> body[0] != null || failed[0], millis);
		assertFalse("request failed", failed[0]);
		return body[0];
	}

	/** A new account: another device's fast registration through User.autoRegist (password 000000); the answer. */
	public static JSONObject account() throws Exception {
		return new JSONObject(answer(h -> User.autoRegist("device-" + UUID.randomUUID(), h)));
	}

	/** A new account (see account), stored as a login stores it. */
	public static JSONObject stored() throws Exception {
		JSONObject a = account();
		store(a.getString("accountId"), a.getString("userName"), a.getString("passWord"), a.getString("token"));
		return a;
	}

	/** Stores an account as a login stores it. */
	public static void store(String accountId, String userName, String password, String token) {
		prefs().edit().putString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", accountId)
				.putString("MonNickelodeonJuniorAuthenticationUsernameKey", userName)
				.putString("MonNickelodeonJuniorAuthenticationPasswordKey", password)
				.putString("MonNickelodeonJuniorivmallTokenKey", token).commit();
	}

	/**
	 * A child profile of the account made on the stand-in, with a session length ("HH:MM:SS", or
	 * null for the server's own); its id.
	 */
	public static String newProfile(String accountId, String name, String sessionTime) throws Exception {
		String xml = "<profile><identity><firstname>" + name + "</firstname><birthdate>2012-03-04</birthdate>"
				+ "<gender>F</gender><id_stereotype>1</id_stereotype></identity>" + (sessionTime == null ? ""
						: "<configuration><sessionTime>" + sessionTime + "</sessionTime></configuration>") + "</profile>";
		return post(WS + "/accounts/" + accountId + "/profiles", "xmldata=" + URLEncoder.encode(xml, "UTF-8"))
				.getString("profile");
	}

	/** User's web-service login and profile list, as the app starts them, waited for; User's listeners are left unset. */
	public static void login() {
		User.getInstance().setReloginListener(null);
		call(null, () -> User.getInstance().login(null, null, null, null));
	}

	/**
	 * Runs a request of User, or of the profile (null for none), with listeners set on both, until
	 * the first callback; the listeners are then unset.
	 */
	public static void call(Profile profile, Runnable request) {
		Callbacks callbacks = new Callbacks();
		User.getInstance().setUserListener(callbacks);
		if (profile != null) {
			profile.setProfileListener(callbacks);
		}
		request.run();
		await(() -> callbacks.calls > 0);
		User.getInstance().setUserListener(null);
		if (profile != null) {
			profile.setProfileListener(null);
		}
	}

	/** A new stored account with a profile per name made on the stand-in, then the login; the last profile's id. */
	public static String signedIn(String... names) throws Exception {
		String accountId = stored().getString("accountId");
		String id = null;
		for (String name : names) {
			id = newProfile(accountId, name, null);
		}
		login();
		return id;
	}

	/** Opens the profile's session for a device, as the player does. */
	public static void openSession(String id, String device) throws Exception {
		post(WS + "/session/" + id + "/id_device=" + device + ";device_type=tv", "");
	}

	/** The stand-in's record of a profile (GET {ws}/profiles/{id}), or null once deleted. */
	public static JSONObject serverProfile(String id) throws Exception {
		return record("/profiles/" + id, "profile");
	}

	/** The stand-in's record of a profile's session (GET {ws}/session/{id}), or null when it has none. */
	public static JSONObject serverSession(String id) throws Exception {
		return record("/session/" + id, "session");
	}

	private static JSONObject record(String path, String key) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(WS + path).openConnection();
		return c.getResponseCode() == 404 ? null : send(c, null).getJSONObject(key);
	}

	/** The server's answer to a POST of the body, or to a GET with a null body. */
	public static JSONObject post(String url, String body) throws Exception {
		return send((HttpURLConnection) new URL(url).openConnection(), body);
	}

	/** The server's answer to the request, with the body (null for none). */
	public static JSONObject send(HttpURLConnection c, String body) throws Exception {
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A mobile number of no account yet (most likely). */
	public static String mobile() {
		return String.format("13%09d", new Random().nextInt(1000000000));
	}

	/** The text of the QR code an ImageView shows. */
	public static String qrText(ImageView view) {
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

	/** Counts the callbacks of User and Profile. */
	private static final class Callbacks implements User.UserListener, Profile.ProfileListener {
		private int calls;

		public void onNoProfilesFound() {
			calls++;
		}

		public void onProfilesInitialized() {
			calls++;
		}

		public void onProfilesUpdated() {
			calls++;
		}

		public void onLoginFailed() {
			calls++;
		}

		public void onProfileSaved() {
			calls++;
		}

		public void onProfileSaveFailed() {
			calls++;
		}

		public void onProfileUpdated() {
			calls++;
		}

		public void onProfileClosed() {
			calls++;
		}

		public void onProfileForceClosed() {
			calls++;
		}

		public void onProfileDeleted() {
			calls++;
		}
	}

	/** The right answer of a parental gate: the sum of the two numbers it shows. */
	public static int gateSum(Activity gate) {
		return Integer.parseInt(((TextView) gate.findViewById(R.id.fontTextView3)).getText().toString())
				+ Integer.parseInt(((TextView) gate.findViewById(R.id.fontTextView5)).getText().toString());
	}
}
