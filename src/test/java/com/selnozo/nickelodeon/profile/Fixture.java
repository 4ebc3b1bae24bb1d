package com.selnozo.nickelodeon.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import entity.AutoRegResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Shadows;

import utils.HttpResponseHandler;

/** An account signed in through the app's own models, its profiles, and the stand-in server's view of them. */
final class Fixture implements User.UserListener, Profile.ProfileListener, HttpResponseHandler {

	private int calls;
	private String body;

	private Fixture() {
	}

	/** A new device account (User.autoRegist), stored as the app stores it, logged in to the web service. */
	static void signIn() throws Exception {
		Fixture f = new Fixture();
		User.autoRegist("device-" + UUID.randomUUID(), f);
		TestSupport.await(() -> f.body != null);
		AutoRegResponse account = new AutoRegResponse();
		account.parse(new JSONObject(f.body));
		MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE).edit()
				.putString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", account.getAccountId())
				.putString("MonNickelodeonJuniorivmallTokenKey", account.getToken()).commit();
		User.getInstance().setReloginListener(null);
		f.call(() -> User.getInstance().login(null, null, null, null));
	}

	/** A profile saved through the app's model, then the user's list refreshed; returns the listed copy. */
	static Profile addProfile(String name, int sessionSeconds) throws Exception {
		Profile p = new Profile();
		p.setProfileName(name);
		p.setProfileBirthdate(4);
		p.setProfileSessionDuration(sessionSeconds);
		Fixture f = new Fixture();
		p.setProfileListener(f);
		f.call(p::saveProfile);
		p.setProfileListener(null);
		refresh();
		return User.getInstance().getProfile(p.getProfileIdentifier());
	}

	static void refresh() {
		new Fixture().call(() -> User.getInstance().updateProfiles());
	}

	/** The stand-in server's record of a profile (GET {ws}/profiles/{id}), or null once deleted. */
	static JSONObject server(String id) throws Exception {
		HttpURLConnection c = open("GET", "/profiles/" + id);
		if (c.getResponseCode() == 404) {
			return null;
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("profile");
		}
	}

	/** Opens the profile's session for a device, as the player does. */
	static void openSession(String id, String device) throws Exception {
		assertEquals(200, open("POST", "/session/" + id + "/id_device=" + device + ";device_type=tv").getResponseCode());
	}

	private static HttpURLConnection open(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(MNJApplication.webServiceUrl() + path).openConnection();
		c.setRequestMethod(method);
		return c;
	}

	/** The intent the activity started last (waiting for it), checked to be for the given screen. */
	static Intent next(Activity activity, Class<?> screen) {
		Intent[] next = new Intent[1];
		TestSupport.await(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Checks that the activity opened AlertActivity with the given message. */
	static void alert(Activity activity, int message) {
		assertEquals(activity.getString(message), next(activity, AlertActivity.class).getStringExtra("AlertMessageKey"));
	}

	private void call(Runnable request) {
		User.getInstance().setUserListener(this);
		request.run();
		TestSupport.await(() -> calls > 0);
		User.getInstance().setUserListener(null);
	}

	public void onSuccess(String content) {
		body = content;
	}

	public void onFailure() {
		body = "";
	}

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
