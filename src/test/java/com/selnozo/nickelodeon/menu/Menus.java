package com.selnozo.nickelodeon.menu;

import android.content.Intent;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The menu's start: an account with a child profile on the stand-in server, signed in as the app signs in. */
final class Menus {

	private Menus() {
	}

	/**
	 * A new device account stored as a login stores it, with a profile per name (one if none) made
	 * on the server, then the web-service login and profile list of User (TestSupport.signedIn); the
	 * last profile.
	 */
	static Profile signedIn(String... names) throws Exception {
		TestSupport.start();
		MNJApplication.getContext().setVipLevel(0);
		MNJApplication.expire_seconds = null; // no binding QR code of an earlier test's account
		return User.getInstance().getProfile(TestSupport.signedIn(names.length > 0 ? names : new String[] { "Lea" }));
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
}
