package com.selnozo.nickelodeon.watch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.model.CDNModel;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player's start: an account with a child profile on the stand-in server, signed in as the app signs in. */
final class Player {

	/** What the players were given to play, in order. */
	static final List<DataSource> PLAYED = new ArrayList<DataSource>();

	private Player() {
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
		return TestSupport.newProfile(TestSupport.stored().getString("accountId"), "Lea", sessionTime);
	}

	/**
	 * A stored account and profile (see stored), then the web-service login and profile list of
	 * User; the profile.
	 */
	static Profile signedIn(String sessionTime) throws Exception {
		String id = stored(sessionTime);
		TestSupport.login();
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
		TestSupport.run(() -> c.get().isPlaying());
		return c;
	}

	/** Whether the players were last given this URL. */
	static boolean playing(String url) {
		return !PLAYED.isEmpty() && PLAYED.get(PLAYED.size() - 1).equals(DataSource.toDataSource(url));
	}

	/** The intent the activity started next (waiting for it as time runs on), checked to be for the given screen. */
	static Intent next(Activity activity, Class<?> screen) {
		TestSupport.run(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return TestSupport.next(activity, screen);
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
			return TestSupport.serverSession(profile.getProfileIdentifier());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A parent sets the profile's session length on the server (as the menu's session tab saves it). */
	static void setSessionTime(Profile profile, String sessionTime) throws Exception {
		String xml = "<profile><identity></identity><configuration><sessionTime>" + sessionTime
				+ "</sessionTime></configuration></profile>";
		HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.WS + "/profiles/" + profile.getProfileIdentifier())
				.openConnection();
		c.setRequestProperty("X-HTTP-METHOD-OVERRIDE", "PUT");
		TestSupport.send(c, "xmldata=" + URLEncoder.encode(xml, "UTF-8"));
	}
}
