/*
 * Lets the user pick a profile gender with two toggle views and saves the pick when goForth runs.
 * The pick lives in mNewGender, which onCreate seeds from the profile. onResume shows it as the
 * selected button through setGender, and each click changes it through toggleGender. goForth
 * writes it back to the profile and records whether it changed. It then either opens the edit menu
 * or, when not editing, starts a tutorial video in the player once, guarded by isLoading.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.Profile;

import utils.DebugLog;

public class ProfileAgeGenderActivity extends ProfileCreationActivity {
    private View                       mGirlButton;

    private View                       mBoyButton;

    private Profile.ProfileGender      mNewGender;

    /**
     * Set when the player is started so that further goForth calls before the activity resumes
     * start only one player; onResume clears it so a return to this screen can launch again.
     */
    private boolean isLoading = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_age_gender_tab_1);

        mNewGender = mProfile.getProfileGender();

        mBoyButton = findViewById(R.id.genderBoy);
        mGirlButton = findViewById(R.id.genderGirl);
        mBoyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGender(v);
            }
        });
        mGirlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleGender(v);
            }
        });
    }

    @Override
    protected void onResume() {
        isLoading = false;
        setGender();
        super.onResume();
    }

    @Override
    protected void goForth(View view) {

        // The comparison must come before the setter; afterwards the profile would already hold
        // mNewGender and the flag would always be false.
        mNeedUpdate = mNewGender != mProfile.getProfileGender();
        mProfile.setProfileGender(mNewGender);
        if (mIsEditing) {
            pushProfileEditMenu();
        }
        else {
            if (!isLoading) {
                isLoading = true;
                Intent intent = new Intent(this,MoviePlayerActivity.class);
                // The player gets its mode as an enum ordinal and the class name of the activity
                // to open next; the same argument 14 goes to both the URL and the content id
                // lookups.
                intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal());
                intent.putExtra("videoUrl",MNJApplication.getVideoUrl(getResources(), 14));
                intent.putExtra("contentId",MNJApplication.getVideoContentId(14));
                intent.putExtra("nextActivityClass",ProfileProgramActivity.class.getName());
                startActivity(intent);
            }
        }
    }

    private void setGender() {
        // Any gender other than FEMALE, including null, selects the boy button, so toggleGender
        // also sets mNewGender to MALE.
        toggleGender((mNewGender == Profile.ProfileGender.FEMALE) ? mGirlButton : mBoyButton);
    }
    
    /**
     * Any view other than mBoyButton is treated as the girl button.
     */
    private void toggleGender(View v) {
        if (v == mBoyButton) {
            mBoyButton.setSelected(true);
            mGirlButton.setSelected(false);
            mNewGender = Profile.ProfileGender.MALE;
        } else {
            mBoyButton.setSelected(false);
            mGirlButton.setSelected(true);
            mNewGender = Profile.ProfileGender.FEMALE;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DebugLog.d("ender","login onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

}
