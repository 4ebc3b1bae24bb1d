/*
 * Base for player screens that act for one profile. It resolves the profile from the launching
 * intent, sends the user to login when not logged in, and labels the screen with the profile name.
 * Each activity it starts receives a profile identifier. When the user leaves the app, for example
 * with Home, the pulse stops and the user is logged out, unless a started-for-result activity is
 * being opened.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.Profile;

import utils.DebugLog;

public class ProfileForMovieActivity extends HLBaiduPlayerBaseActivity {
	public static final String ProfileIdentifierExtraKey = "profileId";
	protected boolean mIgnoreUserHintLeave;
	protected Profile mProfile;
	protected Profile mProfileToPush;
	protected boolean mAddLogo;
	private boolean flag = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String profileStr = (String) getIntent().getStringExtra(
				ProfileForMovieActivity.ProfileIdentifierExtraKey);
		// An identifier that matches no profile falls back to an available profile; with no
		// identifier, mProfile stays null.
		if (profileStr != null && profileStr.length() > 0) {
			mProfile = MNJApplication.getUser_2().getProfile(profileStr);
			flag = true;
			if (mProfile == null) {
				mProfile = MNJApplication.getUser_2().getAvailableProfile();
			}
		}
		MNJApplication.getUser_2().lastProfile();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A "flag" extra of true marks the user as logged in before the check below.
		if(getIntent().getBooleanExtra("flag", false)) {
			MNJApplication.getUser_2().setLoggedIn(true);
		}
		// A logged-out user is sent to login on a cleared task, and this activity finishes.
		if (!MNJApplication.getUser_2().isLoggedIn()) {
			MNJApplication.getPulse().stopPulse();
			Intent intent = new Intent(ProfileForMovieActivity.this,
					LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			DebugLog.d("ender",
					"ProfileActivity startLoginActivity isLoggedIn = "
							+ MNJApplication.getUser_2().isLoggedIn());
			startActivity(intent);
			finish();
		} else {
			TextView nameText = (TextView) findViewById(R.id.nameCloud);
			if (mProfile != null && nameText != null) {
				nameText.setText(mProfile.getProfileName());
				// Female profiles get pink text; all others get blue.
				nameText.setTextColor(getResources().getColor(
						mProfile.getProfileGender() == Profile.ProfileGender.FEMALE ? R.color.pink_text
								: R.color.blue_text));
			}
			// Cleared on each resume, so a leave hint after returning from a started-for-result
			// activity logs out again.
			mIgnoreUserHintLeave = false;
		}
	}

	public void onClick(View v) {
	}

	@Override
	public void startActivity(Intent intent) {
		// mProfileToPush, when set, takes precedence over the current profile.
		if (mProfileToPush != null) {
			intent.putExtra(ProfileIdentifierExtraKey,
					mProfileToPush.getProfileIdentifier());
		} else if (mProfile != null) {
			intent.putExtra(ProfileIdentifierExtraKey,
					mProfile.getProfileIdentifier());
		}
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Set so the leave hint raised while the child activity opens is not treated as the user
		// leaving.
		mIgnoreUserHintLeave = true;
		if (mProfileToPush != null) {
			intent.putExtra(ProfileIdentifierExtraKey,
					mProfileToPush.getProfileIdentifier());
		} else if (mProfile != null) {
			intent.putExtra(ProfileIdentifierExtraKey,
					mProfile.getProfileIdentifier());
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onUserLeaveHint() {
		if (!mIgnoreUserHintLeave) {
			MNJApplication.getPulse().stopPulse();
			MNJApplication.getUser_2().setLoggedIn(false);
		}
		super.onUserLeaveHint();
	}

}
