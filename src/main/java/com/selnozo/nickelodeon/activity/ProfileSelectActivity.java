/*
 * Shows up to three profile buttons for the current user's profiles. When one is tapped, it asks
 * the user object to refresh its profiles before acting on the choice. A tap registers a
 * User.UserListener and calls updateProfiles. When onProfilesUpdated arrives, the chosen profile
 * is looked up again by identifier: if it is available the movie player starts, after closing the
 * currently open profile if there is one; otherwise an alert screen explains why it can't be
 * chosen. The isLoading flag, shared by every button and callback, lets only one such step start
 * at a time, and a delayed handler message clears it after six seconds if no callback does.
 */
package com.selnozo.nickelodeon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;
import com.selnozo.nickelodeon.view.MenuButton;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import utils.DebugLog;

public class ProfileSelectActivity extends MenuActivity {

    /**
     * Request code used when opening the alert screen for a profile that can't be selected.
     */
    private static final int PROFILE_SELECT_FAILED_ERROR_CODE = 0;
    private List<Profile> mProfiles;
    private String mSelectedProfileIdentifier;
    /**
     * Set before each updateProfiles, closeProfile, movie-player start or alert launch, and
     * cleared by the callbacks, by onResume or by the six-second timeout message.
     */
    private boolean isLoading = false;
    /**
     * True from a tap until a callback unregisters the listener, so onDestroy knows whether this
     * screen's listener may still be registered.
     */
    private boolean mUserListenerPending = false;
    public static final int MSG_WHAT_INIT_LOADING = 0;
    
    /**
     * The handler holds the activity only weakly, so a pending six-second message does not keep a
     * finished activity alive.
     */
    private Handler mHandler = new AvoidLeakHandler(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The profile list is read once at creation; button position i always shows mProfiles
        // entry i.
        mProfiles = MNJApplication.getUser_2().getProfiles();
        mHideContinueButton = true;
        setContentView(R.layout.profile_select_tab_1);
        setProfileSelectButtons();
    }
    
    @Override
    protected void onResume() {
    	// Clearing the flag here lets a new tap go through after returning from the alert screen,
    	// which was launched with isLoading still set.
    	isLoading = false;
    	super.onResume();
    }
    
    private void setProfileSelectButtons() {
        final List<MenuButton> menuButtons = new LinkedList<MenuButton>();
        MenuButton firstProfile = (MenuButton) findViewById(R.id.menuButton1);
        MenuButton secondProfile = (MenuButton) findViewById(R.id.menuButton2);
        MenuButton thirdProfile = (MenuButton) findViewById(R.id.menuButton3);

        menuButtons.add(firstProfile);
        menuButtons.add(secondProfile);
        menuButtons.add(thirdProfile);

        // With five profiles only the first three get buttons; with one profile the second and
        // third buttons become invisible.
        for (int i = 0; i < menuButtons.size(); i++) {
            // Final copy of i so each click listener keeps its own position rather than the loop
            // variable.
            final int index = i;
            MenuButton currentButton = menuButtons.get(i);
            if (mProfiles.size() > i) {
                currentButton.setVisibility(View.VISIBLE);
                currentButton.setButtonTitle(String.format(getResources().getString(R.string.profile_select_channel_name), mProfiles.get(index)
                        .getProfileName()));
                // Only FEMALE changes the icon; other genders keep the icon set by the layout.
                if (mProfiles.get(index).getProfileGender() == Profile.ProfileGender.FEMALE) {
                    currentButton.setIcon(getResources().getDrawable(R.drawable.girl_icon_tab_1));
                }
                currentButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The identifier is stored instead of the Profile object so that, after
                        // the refresh, the profile is fetched fresh from the updated list.
                        mSelectedProfileIdentifier = mProfiles.get(index).getProfileIdentifier();
                        mUserListenerPending = true;
                        MNJApplication.getUser_2().setUserListener(new User.UserListener() {
                            @Override
                            public void onProfilesUpdated() {
                            	isLoading = false;
                                MNJApplication.getUser_2().setUserListener(null);
                                mUserListenerPending = false;
                                // Looked up again after the refresh: null means the profile no
                                // longer exists, and a non-null but unavailable profile leads to
                                // the alert as well.
                                mProfileToPush = MNJApplication.getUser_2().getProfile(mSelectedProfileIdentifier);
                                if (mProfileToPush != null && mProfileToPush.isAvailable()) {
                                    // With a profile already open, it must be closed first; the
                                    // movie player is started only from onProfileClosed, not
                                    // directly here.
                                    if (mProfile != null) {
                                        mProfile.setProfileListener(new Profile.ProfileListener() {
                                            @Override
                                            public void onProfileSaved() {
                                            	isLoading = false;
                                            }
                                            @Override
                                            public void onProfileDeleted() {
                                            	isLoading = false;
                                            }
                                            @Override
                                            public void onProfileSaveFailed() {
                                            	isLoading = false;
                                            }
                                            @Override
                                            public void onProfileUpdated() {
                                            	isLoading = false;
                                            }
                                            @Override
                                            public void onProfileForceClosed() {
                                            	isLoading = false;
                                            }
                                            @Override
                                            public void onProfileClosed() {
                                            	isLoading = false;
                                                mProfile.setProfileListener(null);
                                                startMoviePlayer();
                                            }
                                        });
                                        // isLoading was cleared at the top of onProfilesUpdated,
                                        // so this check normally passes and re-arms the timeout
                                        // for the close request.
                                        if(!isLoading){
                                        	isLoading = true;
                                        	mHandler.removeMessages(MSG_WHAT_INIT_LOADING);
                                    		mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING, 6000L);
                                        	mProfile.closeProfile();
                                        }
                                    } else {
                                    	if(!isLoading){
                                    		isLoading = true;
                                    		mHandler.removeMessages(MSG_WHAT_INIT_LOADING);
                                    		mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING, 6000L);
	                                        startMoviePlayer();
                                        }
                                    }
                                } else {
                                	if(!isLoading){
                                		isLoading = true;
                                		mHandler.removeMessages(MSG_WHAT_INIT_LOADING);
                                		mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING, 6000L);
                                        Intent i = new Intent(ProfileSelectActivity.this, AlertActivity.class);
                                        // The second lookup picks the message: profile still
                                        // present but unavailable gives the unavailable text,
                                        // profile gone gives the deleted text.
                                        i.putExtra("AlertMessageKey", getResources().getString(MNJApplication.getUser_2().getProfile(mSelectedProfileIdentifier) != null ? R.string.profile_select_failed_unavailable
                                                : R.string.profile_select_failed_deleted));
                                        startActivityForResult(i, PROFILE_SELECT_FAILED_ERROR_CODE);
                                    }
                                }
                            }

                            // On no profiles or a failed login, the listener is removed and
                            // nothing else happens; onProfilesInitialized only clears the flag and
                            // leaves the listener registered.
                            @Override
                            public void onNoProfilesFound() {
                            	isLoading = false;
                            	MNJApplication.getUser_2().setUserListener(null);
                            	mUserListenerPending = false;
                            }

                            @Override
                            public void onProfilesInitialized() {
                            	isLoading = false;
                            }

                            @Override
                            public void onLoginFailed() {
                            	isLoading = false;
                            	MNJApplication.getUser_2().setUserListener(null);
                            	mUserListenerPending = false;
                            }
                        });
                        
                        // The listener and selected identifier are replaced on every tap, but a
                        // refresh is requested only when nothing is in progress. A tap during
                        // loading therefore just redirects the pending refresh to the latest
                        // choice.
                        if(!isLoading){
                        	isLoading = true;
                        	mHandler.removeMessages(MSG_WHAT_INIT_LOADING);
                    		// Removing any earlier timeout first keeps at most one pending, so
                    		// each new step gets a full 6000 ms before the flag is forced back to
                    		// false.
                    		mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING, 6000L);
                            MNJApplication.getUser_2().updateProfiles();
                        }
                    }
                });
            } else {
                currentButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    private void startMoviePlayer() {
        // The profile to push is refreshed from the selected identifier just before launch;
        // finish() then drops this screen so back does not return to it.
        mProfileToPush = MNJApplication.getUser_2().getProfile(mSelectedProfileIdentifier);
        Intent i = new Intent(ProfileSelectActivity.this, MoviePlayerActivity.class);
        i.putExtra("status", MoviePlayerActivity.MovieControllerStatus.START.ordinal());
        startActivity(i);
        finish();
    }
    @SuppressLint("ResourceAsColor")
	private static class AvoidLeakHandler extends Handler {
        private final WeakReference<ProfileSelectActivity> mActivity;

        public AvoidLeakHandler(ProfileSelectActivity activity) {
            mActivity = new WeakReference<ProfileSelectActivity>(activity);
        }
        
        @SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			DebugLog.d("ender", "handleMessage msg.what = "+ msg.what);
			// If the activity has already been collected, the reference is empty and the message
			// is ignored.
			ProfileSelectActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_WHAT_INIT_LOADING:
					// Timeout: release the loading lock if no callback arrived
					activity.isLoading = false;
					break;
				default:
					break;
				}
			}
		}
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters only while this screen's listener may still be set, so User callbacks never
        // reach a destroyed activity.
        if (mUserListenerPending) {
            MNJApplication.getUser_2().setUserListener(null);
            mUserListenerPending = false;
        }
        super.onDestroy();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.d("ender", "login onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
}
