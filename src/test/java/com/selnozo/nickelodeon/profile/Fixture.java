package com.selnozo.nickelodeon.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

/** Profiles made and listed through the app's own models (the account: TestSupport.signedIn), and the alerts of their screens. */
final class Fixture {

	private Fixture() {
	}

	/** A profile saved through the app's model, then the user's list refreshed; returns the listed copy. */
	static Profile addProfile(String name, int sessionSeconds) throws Exception {
		Profile p = new Profile();
		p.setProfileName(name);
		p.setProfileBirthdate(4);
		p.setProfileSessionDuration(sessionSeconds);
		TestSupport.call(p, p::saveProfile);
		refresh();
		return User.getInstance().getProfile(p.getProfileIdentifier());
	}

	static void refresh() {
		TestSupport.call(null, () -> User.getInstance().updateProfiles());
	}

	/** Checks that the activity opened AlertActivity with the given message. */
	static void alert(Activity activity, int message) {
		alert(activity, activity.getString(message));
	}

	/** The alert's text as the user reads it. */
	static void alert(Activity activity, String message) {
		assertEquals(message, TestSupport.next(activity, AlertActivity.class).getStringExtra("AlertMessageKey"));
	}
}
