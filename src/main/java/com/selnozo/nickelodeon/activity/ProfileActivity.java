/*
 * A base for screens tied to a child profile. It looks up the profile from the "profileId" extra
 * and adds that identifier to every intent started through startActivity or
 * startActivityForResult, so the next screen can look it up too. On resume it shows the profile
 * name in the nameCloud view, pink or blue by gender. A user leave hint stops the pulse and marks
 * the user logged out, except after this screen has started an activity for a result.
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

public abstract class ProfileActivity extends HLBaseActivity implements View.OnClickListener {

    public final static String ProfileIdentifierExtraKey = "profileId";
    protected boolean mIgnoreUserHintLeave;
    protected boolean mAddLogo;
    protected Profile mProfile;
    /**
     * When set, this profile's identifier is forwarded in place of mProfile's.
     */
    protected Profile mProfileToPush;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProfile = MNJApplication.getUser_2().getProfile(getIntent().getStringExtra(ProfileIdentifierExtraKey));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the user logged in on every resume, undoing the logout done in onUserLeaveHint.
        MNJApplication.getUser_2().setLoggedIn(true);
        // Looks the profile up again when onCreate could not find it.
        if(mProfile == null) {
            mProfile = MNJApplication.getUser_2().getProfile(getIntent().getStringExtra(ProfileIdentifierExtraKey));
        }
        // AlertActivity and ControleParentalActivity are exempt from the redirect to login.
        if (!MNJApplication.getUser_2().isLoggedIn() && this.getClass() != AlertActivity.class && this.getClass() != ControleParentalActivity.class) {
            MNJApplication.getPulse().stopPulse();
            Intent localIntent = new Intent(this, LoginActivity.class);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            DebugLog.d("ender", "ProfileActivity startLoginActivity isLoggedIn = " + MNJApplication.getUser_2().isLoggedIn());
            startActivity(localIntent);
            this.finish();
        } else {
            TextView profileNameView = (TextView) findViewById(R.id.nameCloud);
            if (null != mProfile && null != profileNameView) {
                profileNameView.setText(mProfile.getProfileName());
                profileNameView.setTextColor(getResources().getColor((mProfile.getProfileGender() == Profile.ProfileGender.FEMALE) ? R.color.pink_text : R.color.blue_text));
            }
            // Re-arms the logout, so a leave hint after a result-launched child has returned logs
            // the user out again.
            mIgnoreUserHintLeave = false;
        }
    }


    @Override
    public void startActivity(Intent intent) {
        if (null != mProfileToPush) {
            intent.putExtra(ProfileIdentifierExtraKey, mProfileToPush.getProfileIdentifier());
        } else if (null != mProfile) {
            intent.putExtra(ProfileIdentifierExtraKey, mProfile.getProfileIdentifier());
        }
        super.startActivity(intent);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Starting the child sends this activity a leave hint, and this flag stops that hint from
        // logging the user out; onResume clears it.
        mIgnoreUserHintLeave = true;
        if (null != mProfileToPush) {
            intent.putExtra(ProfileIdentifierExtraKey, mProfileToPush.getProfileIdentifier());
        } else if (null != mProfile) {
            intent.putExtra(ProfileIdentifierExtraKey, mProfile.getProfileIdentifier());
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


    @Override
    public void onClick(View v) {
    }

}
