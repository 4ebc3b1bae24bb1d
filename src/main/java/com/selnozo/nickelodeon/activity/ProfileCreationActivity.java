/*
 * Base for the profile creation and editing screens. onCreate reads from the launching intent
 * whether this is an edit, which profile to close, and, when creating, the Profile being built.
 * Each startActivity call forwards the profile to close and, when creating, that Profile, so each
 * screen hands it to the next. pushProfileEditMenu saves a changed profile through updateProfile
 * and finishes once the update callback arrives, or finishes at once when nothing changed.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.model.Profile;

public class ProfileCreationActivity extends MenuActivity
{
    /**
     * Intent extra keys shared by the profile screens.
     */
    public static final String ProfileCreationParcelableProfileKey = "parcelableProfileKey";
    public static final String ProfileCreationProfileToCloseKey = "profileToCloseKey";
    public static final String ProfileCreationIsEditingIntentExtraKey = "isEditingExtraKey";
    public static final String ProfileCreationAllowedBack = "profileCreationAllowedBackKey";
    /**
     * Set by subclasses when the profile changed; decides whether pushProfileEditMenu saves before
     * leaving.
     */
    protected boolean mNeedUpdate;
    protected boolean mIsEditing;
    protected Profile mProfileToClose;
    /**
     * True while an update is pending, so a second call does not start another; every listener
     * callback clears it.
     */
    private boolean isLoading = false;
    protected boolean mAllowedBack = true;
 
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mIsEditing = getIntent().getBooleanExtra(ProfileCreationIsEditingIntentExtraKey, false);
        // The profile to close is looked up on the current user by the id passed in the intent.
        mProfileToClose = MNJApplication.getUser_2().getProfile(getIntent().getStringExtra(ProfileCreationProfileToCloseKey));
        if (!mIsEditing)
        {
            // Only a new profile travels in the intent; when editing, this class does not set
            // mProfile.
            mProfile = (Profile) getIntent().getParcelableExtra(ProfileCreationParcelableProfileKey);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onBackPressed()
    {
        // Back is ignored while mAllowedBack is false.
        if(
            mAllowedBack)
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isHandled = true;
        // BACK is consumed here even when onBackPressed ignores it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
        }
        else
        {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    @Override
    public void startActivity(Intent intent)
    {
        // Forwards this screen's state so the next screen's onCreate can read the same extras.
        if (mProfileToClose != null)
        {
            intent.putExtra(ProfileCreationProfileToCloseKey, mProfileToClose.getProfileIdentifier());
        }
        if (!mIsEditing)
        {
            intent.putExtra(ProfileCreationParcelableProfileKey, mProfile);
        }
        super.startActivity(intent);
    }

    protected void pushProfileEditMenu()
    {
        // With no change, the screen just closes; otherwise it closes only after onProfileUpdated.
        if (mNeedUpdate)
        {
            Profile.ProfileListener profileListener = new Profile.ProfileListener()
            {
                public void onProfileDeleted()
                {
                    isLoading = false;
                }
                
                public void onProfileClosed()
                {
                    isLoading = false;
                }

                public void onProfileSaved()
                {
                    isLoading = false;
                }

                public void onProfileSaveFailed()
                {
                    isLoading = false;
                }

                // Only a successful update navigates; the listener is removed before leaving. The
                // other callbacks just clear isLoading and keep the screen open.
                public void onProfileUpdated()
                {

                    isLoading = false;
                    if (mProfile != null)
                    {
                        mProfile.setProfileListener(null);
                    }
                    pushEditMenu();
                }
                
                public void onProfileForceClosed()
                {
                    isLoading = false;
                    
                }
            };

            // With no profile, or an update already pending, nothing happens.
            if (mProfile != null && !isLoading)
            {
                isLoading = true;
                mProfile.setProfileListener(profileListener);
                mProfile.updateProfile();
            }
        }
        else
        {
            pushEditMenu();
        }
    }

    protected void onPause()
    {
        super.onPause();
    }
    
    protected void pushEditMenu()
    {
        // Going to the edit menu means finishing this screen.
        finish();
    }
    
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    
}
