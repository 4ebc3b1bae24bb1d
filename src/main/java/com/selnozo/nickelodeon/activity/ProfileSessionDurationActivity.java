/*
 * Lets the user pick a profile session length, from 5 to 90 minutes in 5-minute steps, and a video
 * language, then saves a new profile or updates the one being edited. Arrow clicks store the
 * duration in shared preferences, and onResume reloads the label and the language from the
 * application. goForth converts minutes to seconds and shows a warning alert above 3600 seconds;
 * only an OK result in onActivityResult then continues down the same edit or save path. Both paths
 * register a Profile listener, show a progress dialog guarded by isLoading, and start the movie
 * player from a callback, with isStartActivity blocking repeat launches until onResume clears it.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import utils.DebugLog;

import view.CustomProgressDialog;

@SuppressWarnings("deprecation")
public class ProfileSessionDurationActivity extends ProfileCreationActivity {

	private static final String TAG = "ProfileSessionDurationActivity";
	private static final int PROFILE_UNAVAILABLE_ALERT_ERROR_CODE = 1;
	/**
	 * Request code for the over-an-hour warning; onActivityResult acts only on this code with
	 * RESULT_OK, so a result from the profile-failure alert is ignored.
	 */
	private static final int SESSION_DURATION_ALERT_WARNING_CODE = 0;
	/**
	 * Duration in minutes; 0 until updateDurationLabel first fills it, after which the arrows keep
	 * it between 5 and 90.
	 */
	private int mSelectedDuration;
	private int mMediaCurrentPosition = 0;
	private int mMediaTimeLeft = 0;
	private TextView mLangText;
	/**
	 * 1 shows the Chinese label and any other value English; it reaches preferences and the
	 * application only in goForth.
	 */
	private int mLang;
	
	private CustomProgressDialog mProgressDialog;
	private boolean isSessionOver = true;
	/**
	 * Set just before a save or close request starts and cleared by every listener callback, so a
	 * second request cannot start while one is pending.
	 */
	private boolean isLoading = false;
	/**
	 * Set when an alert or the movie player is launched so repeated callbacks or clicks open it
	 * only once; cleared in onResume.
	 */
	private boolean isStartActivity = false;
	/**
	 * Kept so the profile can be looked up again on the user after the profile list is refreshed.
	 */
	private String mNewProfileIdentifier;
	private String mPlayVideoContentId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_session_duration_tab_1);
		
		// The position and content id are passed on to the movie player when an edited profile
		// resumes playback.
		mMediaCurrentPosition = getIntent().getIntExtra("mediaCurrentPosition", 0);
		
		mMediaTimeLeft = getIntent().getIntExtra("mediaTimeLeft", 0);
		
		isSessionOver = getIntent().getBooleanExtra("isSessionOver", true);
		mPlayVideoContentId = getIntent().getStringExtra("mediaContentId");
		// Initialiser les boutons de durées de session
		final View upArrow = findViewById(R.id.upArrow);
		final View downArrow = findViewById(R.id.downArrow);
		
		
		final View upLangArrow = findViewById(R.id.upArrow1);
		final View downLangArrow = findViewById(R.id.downArrow1);

		View.OnClickListener arrowListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playClick();
				// The value is committed to the "SelectedDuration" file so that
				// updateDurationLabel(true) below reads back the number just written.
				final SharedPreferences localSharedPrefs = MyApp.getContext().getSharedPreferences("SelectedDuration", MODE_PRIVATE);
				SharedPreferences.Editor localSharedEditor = localSharedPrefs.edit();
				
				if (v == upArrow) {
					// Example: 30 becomes 35, while 90 stays 90.
					mSelectedDuration = Math.min(90, mSelectedDuration + 5);
					localSharedEditor.putInt("MonNickelodeonJuniorSelectedDurationKey", mSelectedDuration);
				} else if (v == downArrow) {
					// Example: 30 becomes 25, while 5 stays 5.
					mSelectedDuration = Math.max(5, mSelectedDuration - 5);
					localSharedEditor.putInt("MonNickelodeonJuniorSelectedDurationKey", mSelectedDuration);
				}
				
				localSharedEditor.commit();
				updateDurationLabel(true);
			}
		};

		upArrow.setOnClickListener(arrowListener);
		downArrow.setOnClickListener(arrowListener);

		// Initialiser les boutons de langue
		View.OnClickListener langListener = new View.OnClickListener() {			

			@Override
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playClick();
				// Switching from Chinese (1) to English (2) needs a subscription; without one the
				// user is sent to OpenMembersActivity, and the profile is kept on the application
				// so the flow can come back here. Switching back to 1 is always allowed.
				if(mLang==1) {
					if(!MNJApplication.getUser_2().isSubscribed()) {
						Intent i = new Intent(ProfileSessionDurationActivity.this, OpenMembersActivity.class);
						MNJApplication.fallBackActivity = ProfileSessionDurationActivity.class.getName();
						i.putExtra("activity", ProfileSessionDurationActivity.class.getName());
						// A new profile that arrived as a parcelable is stored whole; an existing
						// one is stored only by identifier.
						if(getIntent().hasExtra("parcelableProfileKey"))
							MNJApplication.newProfile = mProfile;
						else
							MNJApplication.profileIdentifier = mProfile.getProfileIdentifier();						
						startActivity(i);
					}
					else {
						// Only the label changes here; onResume reloads mLang from the
						// application, so a choice not confirmed through goForth is lost on
						// return.
						mLang=2;
						mLangText.setText(getResources().getString(R.string.video_lang_eng));
					}
				}
				else {
					mLang = 1;
					mLangText.setText(getResources().getString(R.string.video_lang_chi));
				}



			}
		};

		// The null checks let the screen work when the layout has no language arrows.
		if (upLangArrow != null) {
			upLangArrow.setOnClickListener(langListener);
		}
		if (downLangArrow != null) {
			downLangArrow.setOnClickListener(langListener);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		isStartActivity = false;
		// Afficher la durée de session en cours de profil d'utilisateur
		updateDurationLabel(false);
		updateVideoLang();
	}
	
	@Override
	protected void onStop() {
		// The dialog is closed whenever the screen stops, even if a request is still pending;
		// isLoading stays set until a callback arrives.
		dismissDialog();
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The user confirmed a duration over an hour. In edit mode the seconds are applied here; a
		// new profile already received them in goForth before the alert opened.
		if(requestCode == SESSION_DURATION_ALERT_WARNING_CODE && resultCode == RESULT_OK){
			 mHideContinueButton = true;
			 	DebugLog.d("ender", "onActivityResult mIsEditing = "+mIsEditing);
				if (mIsEditing) {
					if (null != mProfile) {
						// Example: 65 minutes gives 3900.0 seconds.
						mProfile.setProfileSessionDuration(((float) mSelectedDuration*60.0f));
					}
					pushProfileEditMenu();
				} else {
					saveNewProfile();
				}
		}
	}
	
	@Override
	protected void goForth(View button) {

		// The language is stored as a Chinese/not-Chinese flag in preferences and as the numeric
		// value on the application.
		final SharedPreferences localSharedPrefs = MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", MODE_PRIVATE);
		SharedPreferences.Editor localSharedEditor = localSharedPrefs.edit();
		
		if(mLang==1){
			localSharedEditor.putBoolean("MNJPreferencesSelectedLanguageIsChineseKey", true);
		}else{
			
			localSharedEditor.putBoolean("MNJPreferencesSelectedLanguageIsChineseKey", false);
		}
		localSharedEditor.commit();

		MNJApplication.getContext().setVideoLang(mLang);
		
		// Valider la durée de session en cours de profil d'utilisateur
		final float currentSessionDurationInSeconds = ((float) mSelectedDuration * 60.0f);
		if(mProfile!=null)
			mNeedUpdate = currentSessionDurationInSeconds != mProfile.getProfileSessionDuration();
		if (mIsEditing) {
			// In edit mode the duration is applied only when it is at most 3600 seconds; a longer
			// one waits for the alert's OK.
			if (currentSessionDurationInSeconds > 3600.0f) {
				if(!isStartActivity){
					isStartActivity = true;
					final Intent alertActivityIntent = new Intent(ProfileSessionDurationActivity.this, AlertActivity.class);
					alertActivityIntent.putExtra("AlertMessageKey", getResources().getString(R.string.session_duration_too_long));
					startActivityForResult(alertActivityIntent, SESSION_DURATION_ALERT_WARNING_CODE);
				}
			} else {
				if (mProfile != null) {
					mProfile.setProfileSessionDuration(currentSessionDurationInSeconds);
				}

				DebugLog.d("ender", "goForth pushProfileEditMenu mIsEditing = "+mIsEditing);
				pushProfileEditMenu();
			}
		} else {
			// For a new profile the duration is set before the check, so it is already on the
			// profile while the alert is shown.
			if (mProfile != null) {
				mProfile.setProfileSessionDuration(currentSessionDurationInSeconds);
			}

			if (currentSessionDurationInSeconds > 3600.0f) {
				if(!isStartActivity){
					isStartActivity = true;
					final Intent alertActivityIntent = new Intent(ProfileSessionDurationActivity.this, AlertActivity.class);
					alertActivityIntent.putExtra("AlertMessageKey", getResources().getString(R.string.session_duration_too_long));
					startActivityForResult(alertActivityIntent, SESSION_DURATION_ALERT_WARNING_CODE);
				}
			} else {
				DebugLog.d("ender", "goForth saveNewProfile mIsEditing = "+mIsEditing);
				saveNewProfile();
			}
		}
	}
	
	@Override
	protected void pushProfileEditMenu(){
		if (null != mProfile) {
			// Call chain: forceCloseProfile leads to onProfileForceClosed, which calls
			// updateProfile; its onProfileUpdated then starts the player at the stored position.
			Profile.ProfileListener profileListener = new Profile.ProfileListener() {

				@Override
				public void onProfileUpdated() {
					isLoading = false;
					dismissDialog();
					if(mProfile!=null)
						mProfile.setProfileListener(null);

					if(!isStartActivity){
						isStartActivity = true;
						Intent intent = new Intent(ProfileSessionDurationActivity.this,MoviePlayerActivity.class);
						intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.START.ordinal());
						if(mProfile!=null&&mProfile.getProfileIdentifier()!=null){
							intent.putExtra("profileId", mProfile.getProfileIdentifier());
						}
						intent.putExtra("forceReprise", true);
						intent.putExtra("forceVideoPositionKey", mMediaCurrentPosition);
						intent.putExtra("mediaContentId", mPlayVideoContentId);
						startActivity(intent);
					}
				}

				@Override
				public void onProfileSaved() {
					isLoading = false;
					dismissDialog();
				}

				@Override
				public void onProfileForceClosed() {
					isLoading = false;
					dismissDialog();
					mProfile.updateProfile();
				}

				@Override
				public void onProfileDeleted() {
					isLoading = false;
					dismissDialog();
				}

				@Override
				public void onProfileClosed() {
					isLoading = false;
					dismissDialog();
				}

				@Override
				public void onProfileSaveFailed() {
					isLoading = false;
					dismissDialog();
				}

			};

			// This replaces any earlier listener, and the close request starts only when no other
			// request is pending.
			mProfile.setProfileListener(profileListener);
			if(mProfile!=null&&!isLoading){
				isLoading = true;
				create_dialog();
				mProfile.forceCloseProfile();
			}
		}
	}

	/**
	 * @param isUpdateFromPref whether the duration is read back from the local preferences
	 */
	private void updateDurationLabel(boolean isUpdateFromPref) {
		boolean hasQuitNotBackExtra = getIntent().hasExtra("UseQuitNotBack");
		// Preferences win after an arrow click or when the intent carries UseQuitNotBack;
		// otherwise the in-memory value is kept, or 30 is used when none is set.
		if (hasQuitNotBackExtra || isUpdateFromPref) {
			final SharedPreferences localSharedPrefs = MyApp.getContext().getSharedPreferences("SelectedDuration",
					MODE_PRIVATE);
			mSelectedDuration = localSharedPrefs.getInt("MonNickelodeonJuniorSelectedDurationKey", 30);
		} else if (mSelectedDuration == 0) {
			mSelectedDuration = 30;
		}
		final TextView sessionDuration = (TextView) findViewById(R.id.sessionDuration);
		sessionDuration.setText(String.valueOf(mSelectedDuration));

		final TextView sessionMinutes = (TextView) findViewById(R.id.sessionMinutes);
		// The quantity string chooses the singular or plural wording for the number of minutes.
		sessionMinutes.setText(getResources().getQuantityString(R.plurals.session_minutes, mSelectedDuration));

	}
	
	private void updateVideoLang() {
		mLangText = ((TextView)findViewById(R.id.lang_text));

		// The application value is read on every resume, so a change made elsewhere, such as after
		// payment in onNewIntent, shows up here.
		mLang = MNJApplication.getContext().getVideoLang();
		if(mLang==1){
			mLangText.setText(getResources().getString(R.string.video_lang_chi));
		}else{
			mLangText.setText(getResources().getString(R.string.video_lang_eng));
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets later getIntent calls, such as the UseQuitNotBack check, see
		// the new extras.
		setIntent(intent);
		Log.d(TAG, "onNewIntent "+this.getClass().getName());
		if(intent.hasExtra("activity")){
			String ativityName = intent.getStringExtra("activity");
			// After a successful payment with an active subscription, English (2) is selected, and
			// the following onResume displays it.
			if(PaySucceedActivity.class.getName().equals(ativityName)&&MNJApplication.getUser_2().isSubscribed()){
				MNJApplication.getContext().setVideoLang(2);
			}
		}
	}
	
	private void saveNewProfile(){
		if (null != mProfile) {
			// Call chain: saveProfile leads to onProfileSaved, which closes mProfileToClose with
			// this same listener or calls onProfileClosed directly; that refreshes the user's
			// profiles, and onProfilesUpdated starts the tutorial video.
			Profile.ProfileListener profileListener = new Profile.ProfileListener() {

				@Override
				public void onProfileUpdated() {
					isLoading = false;
					dismissDialog();
				}

				@Override
				public void onProfileSaved() {
					isLoading = false;
					dismissDialog();

					if (mProfileToClose != null) {
						// The same listener is reused so that the close callback continues into
						// onProfileClosed.
						mProfileToClose.setProfileListener(this);
						mProfileToClose.closeProfile();
					} else {
						onProfileClosed();
					}
				}

				@Override
				public void onProfileForceClosed() {
					isLoading = false;
					dismissDialog();
				}

				@Override
				public void onProfileDeleted() {
					isLoading = false;
					dismissDialog();
				}

				@Override
				public void onProfileClosed() {
					isLoading = false;
					dismissDialog();

					if (mProfileToClose != null) {
						mProfileToClose.setProfileListener(null);
					}

					// The identifier is taken before the refresh so the refreshed profile object
					// can be found afterwards.
					mNewProfileIdentifier = mProfile.getProfileIdentifier();
					User.UserListener userListener = new User.UserListener() {
						@Override
						public void onProfilesUpdated() {
							isLoading = false;
							dismissDialog();
							// mProfile is replaced by the instance held on the user after the
							// refresh.
							mProfile = MNJApplication.getUser_2().getProfile(mNewProfileIdentifier);
							
							if(!isStartActivity){
								isStartActivity = true;
								  Intent intent = new Intent(ProfileSessionDurationActivity.this,MoviePlayerActivity.class);
								  intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.CLEAN_START.ordinal());
								  intent.putExtra("HideBackButton", true);
								  // The video at index 0 plays as the tutorial, and
								  // RatingExtractMenuActivity opens after it.
								  intent.putExtra("videoUrl", MNJApplication.getVideoUrl(getResources(), 0));
								  intent.putExtra("contentId", MNJApplication.getVideoContentId(0));
								  intent.putExtra("nextActivityClass", RatingExtractMenuActivity.class.getName());
			                      intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal());
			                      startActivity(intent);
								DebugLog.d("ender", "ProfileSessionDurationActivity  startActivity MoviePlayerActivity");
							}
						}

						@Override
						public void onProfilesInitialized() {
							isLoading = false;
							dismissDialog();
						}

						@Override
						public void onNoProfilesFound() {
							isLoading = false;
							dismissDialog();
						}

						@Override
						public void onLoginFailed() {
							isLoading = false;
							dismissDialog();
						}
					};

					MNJApplication.getUser_2().setUserListener(userListener);
					MNJApplication.getUser_2().updateProfiles();
				}

				@Override
				public void onProfileSaveFailed() {
					isLoading = false;
					dismissDialog();
					if(null != mProfile){
						// On failure the listener is detached and an alert opens with the error
						// code, which onActivityResult does not handle.
						mProfile.setProfileListener(null);
					}
					if(!isStartActivity){
						isStartActivity = true;
						Intent intent = new Intent(ProfileSessionDurationActivity.this, AlertActivity.class);
						intent.putExtra("AlertMessageKey", getResources().getString(R.string.profile_creation_failed));
						startActivityForResult(intent, PROFILE_UNAVAILABLE_ALERT_ERROR_CODE);
					}
				}

			};

			mProfile.setProfileListener(profileListener);
			if(mProfile!=null&&!isLoading){
				isLoading = true;
				create_dialog();
				mProfile.saveProfile();
			}
		}
		
	}
	@Override
	protected void create_dialog() {
		// The instance is kept only once and serves as the marker that dismissDialog checks; each
		// call then shows the dialog through the static createDialog.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgressDialog.createDialog(this);
		}
		
		CustomProgressDialog.createDialog(this,null,false);
	}
	@Override
	protected void dismissDialog(){
		// Dismissal happens only after create_dialog has run at least once.
		if(mProgressDialog != null){
			CustomProgressDialog.dismissProgressDialog();
		}
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) { 
		// Configuration changes are logged and passed to the parent; no screen state is rebuilt
		// here.
		DebugLog.d("ender", "login onConfigurationChanged");
		super.onConfigurationChanged(newConfig); 
	} 
}
