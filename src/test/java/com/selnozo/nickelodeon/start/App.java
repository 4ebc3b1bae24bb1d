package com.selnozo.nickelodeon.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.LoginActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start tests' steps: the app started as Android starts it, its screens, and accounts made on the stand-in server. */
final class App {

	private static final String WS = "http://ws.mnj-service.example/ws";

	private App() {
	}

	/** The test's app is a new process: the server runs, and User (kept by Robolectric between tests) is signed out. */
	static void fresh() {
		TestSupport.start();
		MNJApplication.getUser_2().setLoggedIn(false);
		MNJApplication.getUser_2().setLoggedInIvmall(false);
	}

	static SharedPreferences prefs() {
		return MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
	}

	/** Starts the app as Android does (launcher LoginActivity) and waits past the splash for the screen next. */
	static LoginActivity start(Class<?> next) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		awaitScreen(activity, next);
		return activity;
	}

	static Fragment shown(LoginActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	/** Lets time run on the main looper (the splash checks the login every second) until the screen next shows. */
	static void awaitScreen(LoginActivity activity, Class<?> next) {
		TestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return next.isInstance(shown(activity));
		});
	}

	/** Waits until the app starts the activity cls, and gives its intent (others started meanwhile are passed). */
	static Intent started(Class<?> cls) {
		Intent[] found = new Intent[1];
		TestSupport.await(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				found[0] = cls.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** A new account on the stand-in: another device's fast registration (password 000000). */
	static JSONObject account() throws Exception {
		return post("http://api.service.example/mnj/user/autoRegister.action",
				new JSONObject().put("deviceDRMId", UUID.randomUUID().toString()).toString());
	}

	/** A new account, stored as a login stores it. */
	static JSONObject stored() throws Exception {
		JSONObject a = account();
		prefs().edit().putString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", a.getString("accountId"))
				.putString("MonNickelodeonJuniorAuthenticationUsernameKey", a.getString("userName"))
				.putString("MonNickelodeonJuniorAuthenticationPasswordKey", a.getString("passWord"))
				.putString("MonNickelodeonJuniorivmallTokenKey", a.getString("token")).commit();
		return a;
	}

	/** A child profile of the account; with a device, its session is open on that device. Its id. */
	static String profile(String accountId, String device) throws Exception {
		String xml = "<profile><identity><firstname>Lea</firstname><birthdate>2012-03-04</birthdate><gender>F</gender>"
				+ "<id_stereotype>1</id_stereotype></identity></profile>";
		String id = post(WS + "/accounts/" + accountId + "/profiles", "xmldata=" + URLEncoder.encode(xml, "UTF-8"))
				.getString("profile");
		if (device != null) {
			post(WS + "/session/" + id + "/id_device=" + device, "");
		}
		return id;
	}

	static JSONObject post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
