/*
 * Hosts a tabbed settings menu over a paused video: each tab swaps one fragment into a shared
 * container, and leaving the menu reopens the player at the position it was handed. Playback state
 * arrives as intent extras in onCreate and onNewIntent, and goes back to MoviePlayerActivity
 * through onBackPressed, goBack and the profile callbacks. The duration tab reports its choice
 * through getSelectedDuration. goForth checks that choice against a cap, then either closes and
 * refreshes the current profile or saves it as new before launching the player. The isLoading and
 * isStartActivity flags, cleared in onResume, keep a profile operation or an activity launch from
 * starting twice while an earlier one is pending.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.fragment.HelpFaqFregment;
import com.selnozo.nickelodeon.fragment.HelpVideoFregment;
import com.selnozo.nickelodeon.fragment.HistoryProfileFregment;
import com.selnozo.nickelodeon.fragment.LoginOutFregment;
import com.selnozo.nickelodeon.fragment.ProfileSessionDurationFregment;
import com.selnozo.nickelodeon.fragment.UserCenterInfoFregment;
import com.selnozo.nickelodeon.model.LoginModel;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import utils.DebugLog;
import utils.ScreenUtils;

import view.CustomProgressDialog;

public class MainMenuActivity extends MenuActivity implements
		ProfileSessionDurationFregment.OnFragmentListener, View.OnKeyListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult acts on the session-duration code
	 * and the parental-control code, each only with RESULT_OK.
	 */
	private static final int SESSION_DURATION_ALERT_WARNING_CODE = 0;
	private static final int PROFILE_UNAVAILABLE_ALERT_ERROR_CODE = 1;
	/**
	 * Public, so it can serve as a request code outside this class; a RESULT_OK reply turns
	 * parental control off.
	 */
	public static final int CLOSE_AVAILABLE_CONTROLE_PARENTAL_CODE = 3;

	public static final String MenuIntentHideContinueKey = "HideContinueButton";
	public static final String MenuIntentHideBackKey = "HideBackButton";

	private CustomProgressDialog mProgressDialog;

	/**
	 * Set while a profile save, close or logout is in progress so a second tap does not start
	 * another; every profile callback and onResume clear it.
	 */
	private boolean isLoading = false;
	/**
	 * Chooses which goForth path runs: true closes and refreshes the current profile, false saves
	 * it as a new one.
	 */
	private boolean mIsEditing = true;
	/**
	 * Value picked in the duration tab, delivered by getSelectedDuration; goForth multiplies it by
	 * 60 before comparing with the cap.
	 */
	private int mSelectedDuration;

	private View menuBack;
	private View menuContinue;

	private RadioGroup radioGroupTab;
	private RadioButton profileMenuButton, helpMenuButton, historyMenuButton,
			editSession, myCount, logoutMenuButton;
	private FragmentManager fragmentManager;
	/**
	 * Playback position and remaining time received from the player, both 0 when the extra is
	 * absent; they are sent back under forceVideoPositionKey and mediaTimeLeft.
	 */
	private int cur_pos = 0;
	private int mMediaTimeLeft = 0;

	private String mContentId;
	private String mActivity;
	/**
	 * Defaults to true when the extra is missing, and then no mediaTimeLeft is sent back to the
	 * player.
	 */
	private boolean isSessionOver = true;
	/**
	 * Keeps a second player or alert launch from starting before this activity resumes again;
	 * onResume clears it.
	 */
	private boolean isStartActivity = false;
	private int mLang;

	/**
	 * Captured after a new profile is saved, so the profile can be looked up again once the user's
	 * profile list is refreshed.
	 */
	private String mNewProfileIdentifier;

	/**
	 * Static handle to the live instance; onDestroy clears it only if it still points at that
	 * instance.
	 */
	public static MainMenuActivity centerActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHideContinueButton = true;
		mUseQuitInsteadOfBack = true;

		setContentView(R.layout.main_menu_tab_1);
		centerActivity = this;
		fragmentManager = getSupportFragmentManager();

		// The same keys are read again in onNewIntent when the menu is brought back to the front.
		cur_pos = getIntent().getIntExtra("mediaCurrentPosition", 0);
		mMediaTimeLeft = getIntent().getIntExtra("mediaTimeLeft", 0);
		isSessionOver = getIntent().getBooleanExtra("isSessionOver", true);

		mContentId = getIntent().getStringExtra("mediaContentId");
		mActivity = getIntent().getStringExtra("activity");
		radioGroupTab = (RadioGroup) findViewById(R.id.main_radiogroup);
		menuBack = findViewById(R.id.main_back);
		menuContinue = findViewById(R.id.menu_continue);
		myCount = (RadioButton) findViewById(R.id.my_account);
		editSession = (RadioButton) findViewById(R.id.durLangModify);
		historyMenuButton = (RadioButton) findViewById(R.id.menuHistory);
		helpMenuButton = (RadioButton) findViewById(R.id.menuHelp);
		profileMenuButton = (RadioButton) findViewById(R.id.menuProfile);
		logoutMenuButton = (RadioButton) findViewById(R.id.menuLogout);

		// No focus or check handler fires here, because setOnListener only runs later in onResume;
		// skipToMyCount shows the account fragment directly.
		myCount.requestFocus();
		myCount.setChecked(true);
		skipToMyCount();
	}
	/**
	 * Set by a click on the logout button or by the Enter key in onKey; on TV, skipToLogin logs
	 * out only once it is true.
	 */
	private boolean flagOk=false;
	/**
	 * Runs on every onResume, so each listener is replaced rather than stacked.
	 */
	private void setOnListener() {
		
		// The flag is set before skipToLogin so that the TV branch also proceeds on a click.
		logoutMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flagOk=true;
				skipToLogin();
			}
		});

		menuBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// Focus alone switches tabs: each handler checks its own radio button and shows the
		// matching fragment, so moving focus needs no click.
		myCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RadioButton) v).setChecked(true);
					skipToMyCount();
				}
			}
		});
		editSession.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RadioButton) v).setChecked(true);
					skipToMyCourseTime();
				}
			}
		});
		historyMenuButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RadioButton) v).setChecked(true);
					skipToMyHistory();
				}
			}
		});
		helpMenuButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RadioButton) v).setChecked(true);
					skipToMyUseHelper();
				}
			}
		});
		profileMenuButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RadioButton) v).setChecked(true);
					skipToMyProblems();
				}
			}
		});
		// Focusing logout only shows the confirmation fragment; the logout itself waits for a
		// click or an Enter key press.
		logoutMenuButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RadioButton) v).setChecked(true);
					// The tag check stops repeated focus events from rebuilding a fragment that is
					// already shown.
					if (fragmentManager
							.findFragmentByTag(LoginOutFregment.TAG) == null) {
						menuContinue.setVisibility(View.GONE);
						FragmentTransaction ft = fragmentManager
								.beginTransaction();
						LoginOutFregment pf = new LoginOutFregment();
						ft.replace(R.id.llllayout, pf, LoginOutFregment.TAG);
						ft.commitAllowingStateLoss();
					}
				}
			}
		});
		// Off TV, checking a radio button also switches tabs; logout has no case here and falls to
		// default, so only its own listeners handle it.
		if (!ScreenUtils.isTv(this)) {
			radioGroupTab
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.my_account:
								skipToMyCount();
								break;
							case R.id.durLangModify:
								skipToMyCourseTime();
								break;
							case R.id.menuHistory:
								skipToMyHistory();
								break;
							case R.id.menuHelp:
								skipToMyUseHelper();
								break;
							case R.id.menuProfile:
								skipToMyProblems();
								break;
							default:
								break;

							}
						}
					});
		}
	}

	/**
	 * Returns to the player, not to the previous screen: REORDER_TO_FRONT brings an existing
	 * MoviePlayerActivity forward with the state this menu received. The menu itself is not
	 * finished here.
	 */
	@Override
	public void onBackPressed() {
		Intent fullScreenIntent = new Intent(this, MoviePlayerActivity.class);
		fullScreenIntent.putExtra(
				"status",
				MoviePlayerActivity.MovieControllerStatus.START.ordinal());
		fullScreenIntent.putExtra(
				"player_status",
				MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM.ordinal());
		if (mProfile != null && mProfile.getProfileIdentifier() != null) {
			fullScreenIntent.putExtra("profileId",
					mProfile.getProfileIdentifier());
		}

		fullScreenIntent.putExtra("isSessionOver",
				isSessionOver);

		// Remaining time is sent only while a session runs; for example, with isSessionOver false
		// and mMediaTimeLeft 120, mediaTimeLeft=120 is added, and otherwise the key is absent.
		if (!isSessionOver) {
			fullScreenIntent.putExtra(
					"mediaTimeLeft", mMediaTimeLeft);
		}
		fullScreenIntent
				.putExtra(
						"forceVideoPositionKey",
						cur_pos);

		fullScreenIntent.putExtra("mediaContentId",
				mContentId);

		fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(fullScreenIntent);
	}
	/**
	 * Builds the same player intent as onBackPressed, with the same extras and flag.
	 */
	@Override
	protected void goBack(View view) {
		Intent fullScreenIntent = new Intent(this, MoviePlayerActivity.class);
		fullScreenIntent.putExtra(
				"status",
				MoviePlayerActivity.MovieControllerStatus.START.ordinal());
		fullScreenIntent.putExtra(
				"player_status",
				MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM.ordinal());
		if (mProfile != null && mProfile.getProfileIdentifier() != null) {
			fullScreenIntent.putExtra("profileId",
					mProfile.getProfileIdentifier());
		}

		fullScreenIntent.putExtra("isSessionOver",
				isSessionOver);

		if (!isSessionOver) {
			fullScreenIntent.putExtra(
					"mediaTimeLeft", mMediaTimeLeft);
		}
		fullScreenIntent
				.putExtra(
						"forceVideoPositionKey",
						cur_pos);

		fullScreenIntent.putExtra("mediaContentId",
				mContentId);

		fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(fullScreenIntent);
	}

	/**
	 * Updates the playback fields but keeps mContentId and mActivity from the first launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		cur_pos = getIntent().getIntExtra("mediaCurrentPosition", 0);
		mMediaTimeLeft = getIntent().getIntExtra("mediaTimeLeft", 0);
		isSessionOver = getIntent().getBooleanExtra("isSessionOver", true);

		// After a payment screen hands control back here, a subscribed user gets video language 2
		// set on the application.
		if (intent.hasExtra("activity")) {
			String ativityName = intent.getStringExtra("activity");
			if (PaySucceedActivity.class.getName().equals(ativityName)) {
				if (MNJApplication.getUser_2().isSubscribed()) {
					MNJApplication.getContext().setVideoLang(2);
				}

			}
		}

	}

	public Profile getProfile() {
		return mProfile;
	}

	/**
	 * Each skipTo method replaces the container content with one tab's fragment and skips the
	 * transaction if that tag is already there. commitAllowingStateLoss lets the swap run even
	 * after state was saved. Only the duration tab shows Continue.
	 */
	public void skipToMyCount() {

		if (fragmentManager.findFragmentByTag(UserCenterInfoFregment.TAG) == null) {
			menuContinue.setVisibility(View.GONE);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			UserCenterInfoFregment pf = new UserCenterInfoFregment();
			ft.replace(R.id.llllayout, pf, UserCenterInfoFregment.TAG);
			ft.commitAllowingStateLoss();
		}

	}

	/**
	 * Continue is shown because goForth is what applies the chosen duration; the fragment is told
	 * it is editing and that it should use quit instead of back.
	 */
	public void skipToMyCourseTime() {

		if (fragmentManager
				.findFragmentByTag(ProfileSessionDurationFregment.TAG) == null) {
			menuContinue.setVisibility(View.VISIBLE);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ProfileSessionDurationFregment pf = new ProfileSessionDurationFregment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isEditingExtraKey",
					true);
			bundle.putBoolean("UseQuitNotBack", true);

			pf.setArguments(bundle);
			ft.replace(R.id.llllayout, pf, ProfileSessionDurationFregment.TAG);
			ft.commitAllowingStateLoss();

		}

	}

	public void skipToMyHistory() {

		if (fragmentManager.findFragmentByTag(HistoryProfileFregment.TAG) == null) {
			menuContinue.setVisibility(View.GONE);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			HistoryProfileFregment pf = new HistoryProfileFregment();
			ft.replace(R.id.llllayout, pf, HistoryProfileFregment.TAG);
			ft.commitAllowingStateLoss();

		}

	}

	public void skipToMyUseHelper() {

		if (fragmentManager.findFragmentByTag(HelpVideoFregment.TAG) == null) {
			menuContinue.setVisibility(View.GONE);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			HelpVideoFregment pf = new HelpVideoFregment();
			ft.replace(R.id.llllayout, pf, HelpVideoFregment.TAG);
			ft.commitAllowingStateLoss();

		}

	}

	public void skipToMyProblems() {

		if (fragmentManager.findFragmentByTag(HelpFaqFregment.TAG) == null) {
			menuContinue.setVisibility(View.GONE);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			HelpFaqFregment pf = new HelpFaqFregment();
			ft.replace(R.id.llllayout, pf, HelpFaqFregment.TAG);
			ft.commitAllowingStateLoss();

		}

	}

	/**
	 * isLoading blocks a second logout while one is running, and the activity finishes right after
	 * asking LoginModel to log out.
	 */
	public void skipToLogin() {
		if (!isLoading) {
			if (!ScreenUtils.isTv(this)) {
				isLoading = true;
				LoginModel.getInstance().Logout(this);
					finish();
			} else {
				// On TV, logout only after an explicit confirmation
				if(flagOk){
					isLoading = true;
					LoginModel.getInstance().Logout(this);
						finish();
				}
			}
		}

	}

	@Override
	protected void goForth(View view) {

		// For example, a selection of 30 gives 1800, which is within the 3600 cap and proceeds; 61
		// gives 3660, which opens the too-long alert instead.
		float newDuration = (float) 60.0 * mSelectedDuration;

		// When editing, the duration is stored only after it passes the cap or after the alert is
		// accepted in onActivityResult; the new-profile branch stores it first.
		if (mIsEditing) {
			if (newDuration > (float) (60.0 * 60.0)) {
				if (!isStartActivity) {
					isStartActivity = true;
					Intent alertIntent = new Intent(this, AlertActivity.class);
					alertIntent.putExtra("AlertMessageKey",
							getResources()
									.getString(
											R.string.session_duration_too_long));
					MainMenuActivity.this.startActivityForResult(alertIntent,
							SESSION_DURATION_ALERT_WARNING_CODE);
				}

			} else {
				if (mProfile != null) {
					mProfile.setProfileSessionDuration(newDuration);
				}
				DebugLog.d("ender", "goForth pushProfileEditMenu mIsEditing = "
						+ mIsEditing);
				pushProfileEditMenu();
			}

		} else {

			if (mProfile != null) {
				mProfile.setProfileSessionDuration(newDuration);
			}

			if (newDuration > (float) (60.0 * 60.0)) {
				if (!isStartActivity) {
					isStartActivity = true;
					Intent alertIntent = new Intent(this, AlertActivity.class);
					alertIntent.putExtra("AlertMessageKey",
							getResources()
									.getString(
											R.string.session_duration_too_long));
					MainMenuActivity.this.startActivityForResult(alertIntent,
							SESSION_DURATION_ALERT_WARNING_CODE);
				}

			} else {
				DebugLog.d("ender", "goForth saveNewProfile mIsEditing = "
						+ mIsEditing);
				saveNewProfile();
			}

		}
	}

	/**
	 * The listener is registered before forceCloseProfile so the callbacks from that call are
	 * received. The force-close callback asks for updateProfile, and the update callback clears
	 * the listener and reopens the player with forceReprise at the saved position.
	 */
	protected void pushProfileEditMenu() {
		if (mProfile != null) {
			mProfile.setProfileListener(new Profile.ProfileListener() {

				@Override
				public void onProfileUpdated() {
					isLoading = false;
					dismissDialog();
					if (mProfile != null) {
						// Clearing the listener stops later profile events from running this
						// handler and launching the player again.
						mProfile.setProfileListener(null);
					}

					if (!isStartActivity) {
						isStartActivity = true;
						Intent fullScreenIntent = new Intent(
								MainMenuActivity.this,
								MoviePlayerActivity.class);
						fullScreenIntent
								.putExtra(
										"status",
										MoviePlayerActivity.MovieControllerStatus.START.ordinal());
						fullScreenIntent
								.putExtra(
										"player_status",
										MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM
												.ordinal());

						if (mProfile != null
								&& mProfile.getProfileIdentifier() != null) {
							fullScreenIntent
									.putExtra(
											"profileId",
											mProfile.getProfileIdentifier());
						}

						fullScreenIntent.putExtra(
								"forceReprise", true);

						fullScreenIntent
								.putExtra(
										"forceVideoPositionKey",
										cur_pos);

						fullScreenIntent.putExtra(
								"mediaContentId",
								mContentId);

						fullScreenIntent
								.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						MainMenuActivity.this.startActivity(fullScreenIntent);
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
					// Relies on mProfile still being set, as it was when this listener was
					// registered.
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
			});

			// A second tap cannot send another force-close while the first is pending; the dialog
			// stays up until a callback dismisses it.
			if (mProfile != null && !isLoading) {
				isLoading = true;
				create_dialog();
				mProfile.forceCloseProfile();
			}

		}
	}

	/**
	 * Saves mProfile as a new profile; a successful save runs the closed handler, which refreshes
	 * the user's profiles and then starts the tutorial video.
	 */
	private void saveNewProfile() {
		if (mProfile != null) {
			mProfile.setProfileListener(new Profile.ProfileListener() {

				@Override
				public void onProfileUpdated() {

					isLoading = false;
					dismissDialog();

				}

				@Override
				public void onProfileSaved() {
					isLoading = false;
					dismissDialog();

					// Calls this listener's own onProfileClosed, so a successful save continues
					// straight into the profile refresh.
					onProfileClosed();
				}

				@Override
				public void onProfileSaveFailed() {
					isLoading = false;
					dismissDialog();
					if (mProfile != null) {
						mProfile.setProfileListener(null);
					}

					if (!isStartActivity) {
						isStartActivity = true;
						Intent alertIntent = new Intent(
								MainMenuActivity.this, AlertActivity.class);
						alertIntent
								.putExtra(
										"AlertMessageKey",
										getResources()
												.getString(
														R.string.profile_creation_failed));
						MainMenuActivity.this.startActivityForResult(
								alertIntent,
								PROFILE_UNAVAILABLE_ALERT_ERROR_CODE);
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
					// The identifier is read now because mProfile is replaced once the profiles
					// are refreshed.
					mNewProfileIdentifier = mProfile.getProfileIdentifier();
					MNJApplication.getUser_2()
							.setUserListener(new User.UserListener() {

								@Override
								public void onProfilesUpdated() {
									isLoading = false;
									dismissDialog();
									// Swaps in the freshly loaded profile object that matches the
									// saved identifier.
									mProfile = MNJApplication
											.getUser_2()
											.getProfile(mNewProfileIdentifier);
									if (!isStartActivity) {
										isStartActivity = true;
										Intent fullScreenIntent = new Intent(
												MainMenuActivity.this,
												MoviePlayerActivity.class);
										// Starts the first tutorial video with CLEAN_START and the
										// back button hidden, and names RatingExtractMenuActivity
										// as the screen that follows it.
										fullScreenIntent
												.putExtra(
														"status",
														MoviePlayerActivity.MovieControllerStatus.CLEAN_START
																.ordinal());
										fullScreenIntent.putExtra(
												MenuIntentHideBackKey, true);
										fullScreenIntent
												.putExtra(
														"videoUrl",
														MNJApplication
																.getVideoUrl(
																		getResources(),
																		0));
										fullScreenIntent
												.putExtra(
														"contentId",
														MNJApplication
																.getVideoContentId(0));
										fullScreenIntent
												.putExtra(
														"nextActivityClass",
														RatingExtractMenuActivity.class
																.getName());

										fullScreenIntent
												.putExtra(
														"player_status",
														MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO
																.ordinal());

										MainMenuActivity.this
												.startActivity(fullScreenIntent);

										DebugLog.d(
												"ender",
												"ProfileSessionDurationActivity  startActivity MoviePlayerActivity");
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
							});
					MNJApplication.getUser_2().updateProfiles();
				}
			});

			if (mProfile != null && !isLoading) {
				isLoading = true;
				create_dialog();
				mProfile.saveProfile();
			}

		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Accepting the too-long alert goes ahead anyway: editing stores the duration and closes
		// the profile, while a new profile is saved with the duration goForth already stored.
		if ((requestCode == SESSION_DURATION_ALERT_WARNING_CODE)
				&& (resultCode == RESULT_OK)) {

			mHideContinueButton = true;
			DebugLog.d("ender", "onActivityResult mIsEditing = " + mIsEditing);
			if (mIsEditing) {
				if (mProfile != null) {
					mProfile.setProfileSessionDuration((float) 60.0
							* mSelectedDuration);
				}
				pushProfileEditMenu();
			} else {
				saveNewProfile();
			}
		} else if ((requestCode == CLOSE_AVAILABLE_CONTROLE_PARENTAL_CODE)
				&& (resultCode == RESULT_OK)) {
			boolean saved = MNJApplication
					.saveParentalControlState(MNJApplication.ParentalControlState.OFF);
			// The fragment is told only when the state was saved; instanceof also covers a null
			// lookup when the account tab is not shown.
			Fragment fragment = fragmentManager
					.findFragmentByTag(UserCenterInfoFregment.TAG);
			if (fragment instanceof UserCenterInfoFregment && saved) {
				((UserCenterInfoFregment) fragment).setParentControlOn();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// setMenuButtons hid Continue; the duration tab keeps it when the screen comes back.
		if (fragmentManager.findFragmentByTag(ProfileSessionDurationFregment.TAG) != null) {
			menuContinue.setVisibility(View.VISIBLE);
		}
		setOnListener();
		// Clearing both flags lets operations and launches start again after the user comes back
		// from the player or an alert.
		isLoading = false;
		isStartActivity = false;
	}

	@Override
	protected void onDestroy() {
		if (centerActivity == this) {
			centerActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * The dialog object is created once and reused every later time it is shown.
	 */
	@Override
	protected void create_dialog() {
		if (mProgressDialog == null)
			mProgressDialog = CustomProgressDialog.createDialog(this);
		mProgressDialog.createDialog(this, null, false);
	}

	@Override
	protected void dismissDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismissProgressDialog();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.d("ender", "login onConfigurationChanged");

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Receives the duration through ProfileSessionDurationFregment.OnFragmentListener; goForth
	 * reads it later.
	 */
	@Override
	public void getSelectedDuration(int selectedDuration) {
		mSelectedDuration = selectedDuration;

	}

	/**
	 * Returning false leaves the key event to normal handling, while an Enter press is still
	 * recorded as confirmation.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_ENTER){
			flagOk=true;
		}
		return false;
	}
}
