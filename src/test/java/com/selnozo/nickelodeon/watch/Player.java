package com.selnozo.nickelodeon.watch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.model.CDNModel;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player's start: an account with a child profile on the stand-in server, signed in as the app signs in. */
final class Player {

	static final String WS = "http://ws.mnj-service.example/ws";
	/** What the players were given to play, in order. */
	static final List<DataSource> PLAYED = new ArrayList<DataSource>();

	private Player() {
	}

	static SharedPreferences prefs() {
		return MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
	}

	/** The app as a device has it before any login: no CDN settings, non-VIP, a recording decoder. */
	static void freshApp() {
		TestSupport.start();
		PLAYED.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			PLAYED.add(source);
			return new ShadowMediaPlayer.MediaInfo(60000, 10);
		});
		MNJApplication.getContext().setVipLevel(0);
		CDNModel.getInstance().setCDNDomain(null);
		CDNModel.getInstance().setFileType(null);
		CDNModel.getInstance().setProxyEnable(null);
		User.getInstance().setLoggedIn(false);
		User.getInstance().setReloginListener(null);
	}

	/**
	 * A new device account stored as a login stores it, with one profile of this session length
	 * ("HH:MM:SS") made on the server; the profile's id.
	 */
	static String stored(String sessionTime) throws Exception {
		freshApp();
		JSONObject a = post("http://api.service.example/mnj/user/autoRegister.action",
				new JSONObject().put("deviceDRMId", UUID.randomUUID().toString()).toString());
		prefs().edit().putString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", a.getString("accountId"))
				.putString("MonNickelodeonJuniorAuthenticationUsernameKey", a.getString("userName"))
				.putString("MonNickelodeonJuniorAuthenticationPasswordKey", a.getString("passWord"))
				.putString("MonNickelodeonJuniorivmallTokenKey", a.getString("token")).commit();
		String xml = "<profile><identity><firstname>Lea</firstname><birthdate>2012-03-04</birthdate><gender>F</gender>"
				+ "<id_stereotype>1</id_stereotype></identity><configuration><sessionTime>" + sessionTime
				+ "</sessionTime></configuration></profile>";
		return post(WS + "/accounts/" + a.getString("accountId") + "/profiles", "xmldata=" + URLEncoder.encode(xml, "UTF-8"))
				.getString("profile");
	}

	/**
	 * A stored account and profile (see stored), then the web-service login and profile list of
	 * User; the profile.
	 */
	static Profile signedIn(String sessionTime) throws Exception {
		String id = stored(sessionTime);
		final boolean[] done = new boolean[1];
		User.getInstance().setUserListener(new User.UserListener() {
			public void onNoProfilesFound() {
				done[0] = true;
			}

			public void onProfilesInitialized() {
				done[0] = true;
			}

			public void onProfilesUpdated() {
				done[0] = true;
			}

			public void onLoginFailed() {
				done[0] = true;
			}
		});
		User.getInstance().login(null, null, null, null);
		TestSupport.await(() -> done[0]);
		User.getInstance().setUserListener(null);
		return User.getInstance().getProfile(id);
	}

	/** The intent ProfileSelectActivity starts the player with. */
	static Intent fromProfileSelect(Profile profile) {
		return new Intent(MNJApplication.getContext(), MoviePlayerActivity.class)
				.putExtra("status", MoviePlayerActivity.MovieControllerStatus.START.ordinal())
				.putExtra("profileId", profile.getProfileIdentifier());
	}

	/** Starts the player with the intent and waits until it plays. */
	static ActivityController<MoviePlayerActivity> play(Intent intent) {
		ActivityController<MoviePlayerActivity> c = Robolectric.buildActivity(MoviePlayerActivity.class, intent).setup();
		run(() -> c.get().isPlaying());
		return c;
	}

	/** Lets the main looper's time run on, 100 ms a step, until done holds. */
	static void run(BooleanSupplier done) {
		TestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** Whether the players were last given this URL. */
	static boolean playing(String url) {
		return !PLAYED.isEmpty() && PLAYED.get(PLAYED.size() - 1).equals(DataSource.toDataSource(url));
	}

	/** The intent the activity started last (waiting for it), checked to be for the given screen. */
	static Intent next(Activity activity, Class<?> screen) {
		Intent[] next = new Intent[1];
		run(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The status of the profile's session on the stand-in (GET {ws}/session/{id}): open, paused or none. */
	static String status(Profile profile) {
		JSONObject o = session(profile);
		return o == null ? "none" : o.optString("status");
	}

	/** The clip the profile's session watches last. */
	static String content(Profile profile) {
		return session(profile).optJSONObject("last_viewed_content").optString("id_content");
	}

	private static JSONObject session(Profile profile) {
		try {
			return post(WS + "/session/" + profile.getProfileIdentifier(), null).optJSONObject("session");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A parent sets the profile's session length on the server (as the menu's session tab saves it). */
	static void setSessionTime(Profile profile, String sessionTime) throws Exception {
		String xml = "<profile><identity></identity><configuration><sessionTime>" + sessionTime
				+ "</sessionTime></configuration></profile>";
		HttpURLConnection c = (HttpURLConnection) new URL(WS + "/profiles/" + profile.getProfileIdentifier()).openConnection();
		c.setRequestProperty("X-HTTP-METHOD-OVERRIDE", "PUT");
		post(c, "xmldata=" + URLEncoder.encode(xml, "UTF-8"));
	}

	/** The server's answer to a POST of the body, or to a GET with a null body. */
	static JSONObject post(String url, String body) throws Exception {
		return post((HttpURLConnection) new URL(url).openConnection(), body);
	}

	private static JSONObject post(HttpURLConnection c, String body) throws Exception {
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return new JSONObject(answer);
	}
}
