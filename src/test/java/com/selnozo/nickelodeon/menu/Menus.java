package com.selnozo.nickelodeon.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The menu's start: an account with a child profile on the stand-in server, signed in as the app signs in. */
final class Menus {

	static final String WS = "http://ws.mnj-service.example/ws";

	private Menus() {
	}

	static SharedPreferences prefs() {
		return MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
	}

	/**
	 * A new device account (password 000000) stored as a login stores it, with a profile per name
	 * (one if none) made on the server, then the web-service login and profile list of User; the
	 * last profile.
	 */
	static Profile signedIn(String... names) throws Exception {
		TestSupport.start();
		MNJApplication.getContext().setVipLevel(0);
		MNJApplication.expire_seconds = null; // no binding QR code of an earlier test's account
		JSONObject a = post("http://api.service.example/mnj/user/autoRegister.action",
				new JSONObject().put("deviceDRMId", UUID.randomUUID().toString()).toString());
		prefs().edit().putString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", a.getString("accountId"))
				.putString("MonNickelodeonJuniorAuthenticationUsernameKey", a.getString("userName"))
				.putString("MonNickelodeonJuniorAuthenticationPasswordKey", a.getString("passWord"))
				.putString("MonNickelodeonJuniorivmallTokenKey", a.getString("token")).commit();
		String id = null;
		for (String name : names.length > 0 ? names : new String[] { "Lea" }) {
			String xml = "<profile><identity><firstname>" + name + "</firstname><birthdate>2012-03-04</birthdate>"
					+ "<gender>F</gender><id_stereotype>1</id_stereotype></identity></profile>";
			id = post(WS + "/accounts/" + a.getString("accountId") + "/profiles",
					"xmldata=" + URLEncoder.encode(xml, "UTF-8")).getString("profile");
		}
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
		return User.getInstance().getProfile(id);
	}

	/** What the player sends to the menu (setMoviePlayerExtra and the profile). */
	static Intent fromPlayer(Profile profile) {
		return new Intent(MNJApplication.getContext(), MainMenuActivity.class).putExtra("profileId",
				profile.getProfileIdentifier()).putExtra("mediaTimeLeft", 90000).putExtra("isSessionOver", false)
				.putExtra("mediaContentId", "BlueHarbour_E02").putExtra("mediaCurrentPosition", 12000);
	}

	static ActivityController<MainMenuActivity> open(Profile profile) {
		return Robolectric.buildActivity(MainMenuActivity.class, fromPlayer(profile)).setup();
	}

	/** The server's answer to a POST of the body, or to a GET with a null body. */
	static JSONObject post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		InputStream in = c.getInputStream();
		String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return new JSONObject(answer);
	}
}
