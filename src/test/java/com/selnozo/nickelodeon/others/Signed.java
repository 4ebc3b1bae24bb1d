package com.selnozo.nickelodeon.others;

import android.content.Context;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.model.User;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/** A device account on the stand-in server, stored as a login stores it, with child profiles, signed in through User. */
final class Signed {

	static final String WS = "http://ws.mnj-service.example/ws";

	private Signed() {
	}

	/** The account (autoRegister answer) after User's web-service login and profile list. */
	static JSONObject in(String... names) throws Exception {
		TestSupport.start();
		JSONObject a = post("http://api.service.example/mnj/user/autoRegister.action",
				new JSONObject().put("deviceDRMId", UUID.randomUUID().toString()).toString());
		MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE).edit()
				.putString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", a.getString("accountId"))
				.putString("MonNickelodeonJuniorAuthenticationUsernameKey", a.getString("userName"))
				.putString("MonNickelodeonJuniorAuthenticationPasswordKey", a.getString("passWord"))
				.putString("MonNickelodeonJuniorivmallTokenKey", a.getString("token")).commit();
		for (String name : names) {
			String xml = "<profile><identity><firstname>" + name + "</firstname><birthdate>2012-03-04</birthdate>"
					+ "<gender>F</gender><id_stereotype>1</id_stereotype></identity></profile>";
			post(WS + "/accounts/" + a.getString("accountId") + "/profiles", "xmldata=" + URLEncoder.encode(xml, "UTF-8"));
		}
		final boolean[] done = new boolean[1];
		User.getInstance().setReloginListener(null);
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
		return a;
	}

	/** The server's JSON answer to a POST of the body. */
	static JSONObject post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = c.getInputStream();
		String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return new JSONObject(answer);
	}
}
