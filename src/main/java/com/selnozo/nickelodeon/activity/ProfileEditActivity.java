/*
 * Lets a user create a new child profile or edit an existing one through two tabs that share one
 * container: a details form fragment and a program-preferences fragment. If mProfile is still null
 * after the superclass's onCreate, the screen is in creation mode and builds a default profile. In
 * both modes the profile's detail JSON is requested. Its preferences are copied into the profile,
 * and the raw body is kept for the preferences tab. Continue commits the form fragment, then
 * either saves a new profile or updates the existing one; back does the same on TV or while
 * creating. Each request is guarded by isLoading and ends by opening the movie player, carrying
 * the playback state received in the launching intent.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.fragment.ProfileEditFregment;
import com.selnozo.nickelodeon.fragment.ProfileProgramDetailFregment;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.ScreenUtils;

import view.CustomProgressDialog;

public class ProfileEditActivity extends MenuActivity implements
		HTTPConnectorListener {
	/**
	 * Set while a save or update request is in flight, so repeated continue taps do not start a
	 * second one; cleared by every profile callback and by onResume.
	 */
	private boolean isLoading = false;
	/**
	 * Once true, later save callbacks start no further activity, so the failure alert or the
	 * tutorial launch happens at most once per activity instance.
	 */
	private boolean isStartActivity = false;
	private String mNewProfileIdentifier;
	private boolean mNeedUpdate;
	public static final String ProfileIdentifierExtraKey = "profileId";
	public static final String MenuIntentHideBackKey = "HideBackButton";
	private static final int PROFILE_UNAVAILABLE_ALERT_ERROR_CODE = 1;
	private RadioGroup radioGroupTab;
	private RadioButton babyInfo;
	private RadioButton babyAbility;
	private View menuContinue;
	private View mBackGround;
	private FragmentManager fragmentManager;
	/**
	 * Preferences parsed from the fetched profile JSON and re-applied to an existing profile in
	 * goForth; null until a response has been parsed.
	 */
	private Map<String, String> mExistingProgram;
	private HTTPConnector mProfileDetailFetcher;
	/**
	 * Raw response body, handed to the preferences tab as its "datas" argument; null until the
	 * fetch returns, so opening that tab earlier passes null.
	 */
	private String jsonString;
	/**
	 * cur_pos, mMediaTimeLeft, isSessionOver and mContentId are read from the launching intent in
	 * onCreate and passed back unchanged when returning to the player.
	 */
	private int cur_pos = 0;
	private int mMediaTimeLeft = 0;
	private boolean isSessionOver = true;
	private String mContentId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu_tab_2);
		mProfileDetailFetcher = new HTTPConnector(this);
		fragmentManager = getSupportFragmentManager();
		// A null mProfile here means creation mode: continue will save a new profile instead of
		// updating one.
		if (mProfile == null) {
			isCreate = true;
			mProfile = initWithDefaultValue();
		}
		cur_pos = getIntent().getIntExtra("mediaCurrentPosition", 0);
		mMediaTimeLeft = getIntent().getIntExtra("mediaTimeLeft", 0);
		isSessionOver = getIntent().getBooleanExtra("isSessionOver", true);
		mContentId = getIntent().getStringExtra("mediaContentId");
		mBackGround = findViewById(R.id.background);
		radioGroupTab = (RadioGroup) findViewById(R.id.main_radiogroup);
		babyInfo = (RadioButton) findViewById(R.id.baby_info);
		babyAbility = (RadioButton) findViewById(R.id.baby_ability);
		menuContinue = (View) findViewById(R.id.menu_continue_of_profileedit);

		// The details tab is checked before setOnListener attaches any listener, so no
		// checked-change callback fires for it and the fragment is shown explicitly.
		babyInfo.requestFocus();
		babyInfo.setChecked(true);
		skipToBabyInfo();

		setOnListener();
		// The response arrives in onDataFetched; onFailure ignores errors, leaving the fetched map
		// and string null.
		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		mProfileDetailFetcher.getObjectAtUrl(String.format("%s/profiles/%s",
				MNJApplication.webServiceUrl(), mProfile.getProfileIdentifier()),
				headers, null);
	}

	private boolean isCreate = false;

	private void setOnListener() {
		// Tapping the background hides the soft keyboard.
		mBackGround.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
				imm.hideSoftInputFromWindow(mBackGround.getWindowToken(), 0);
			}
		});
		menuContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goForth();
			}
		});
		// On TV, moving focus between the tabs switches them. Other devices also get the
		// checked-change listener below. Duplicate calls are harmless, because each switch method
		// first checks for its fragment tag.
		babyInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RadioButton) v).setChecked(true);
					skipToBabyInfo();
				}
			}
		});
		babyAbility.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RadioButton) v).setChecked(true);
					skipToBabyAbility(jsonString);
				}
			}
		});
		if (!ScreenUtils.isTv(this)) {
			radioGroupTab
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.baby_info:
								skipToBabyInfo();
								break;
							case R.id.baby_ability:
								skipToBabyAbility(jsonString);
								break;
							default:
								break;
							}
						}
					});
		}
	}

	/**
	 * Shows the details form unless it is already present under its tag. Replace removes the
	 * preferences fragment, so switching back later builds a fresh instance.
	 */
	public void skipToBabyInfo() {
		if (fragmentManager.findFragmentByTag(ProfileEditFregment.TAG) == null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ProfileEditFregment pf = new ProfileEditFregment();
			Bundle bundle = new Bundle();
			pf.setArguments(bundle);
			ft.replace(R.id.llllayout, pf, ProfileEditFregment.TAG);
			// commitAllowingStateLoss lets the swap happen even after the activity state has been
			// saved, at the cost of the change not being restored.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Same pattern as skipToBabyInfo, passing the JSON string current at the moment of the switch
	 * as the "datas" argument.
	 */
	public void skipToBabyAbility(String jsonString) {
		if (fragmentManager
				.findFragmentByTag(ProfileProgramDetailFregment.TAG) == null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ProfileProgramDetailFregment pf = new ProfileProgramDetailFregment();
			Bundle bundle = new Bundle();
			bundle.putString("datas", jsonString);
			pf.setArguments(bundle);
			ft.replace(R.id.llllayout, pf, ProfileProgramDetailFregment.TAG);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the screen clears the in-flight flag, so continue can start a new request
		// even if an earlier one has not reported back.
		isLoading = false;
	}

	/**
	 * Example: a body of {"profile":{"preferences":{"count":"1","learn":"0"}}} yields the map
	 * {count=1, learn=0}, which replaces the profile's detailed program. Values are read with
	 * getString, so numeric values become strings.
	 */
	public void onDataFetched(HTTPConnector fetcher, byte[] data,
			HttpResponse response, byte[] cachedData) {
		jsonString = new String(data);
		if (jsonString != null) {
			try {
				JSONObject jsonDictionary = new JSONObject(jsonString);
				mExistingProgram = new HashMap<String, String>();
				JSONObject programDictionary = jsonDictionary.getJSONObject(
						"profile").getJSONObject("preferences");
				Iterator<?> iterator = programDictionary.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					mExistingProgram.put(key, programDictionary.getString(key));
				}
				mProfile.setProfileProgramDetailed(mExistingProgram);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void onFailure(HTTPConnector fetcher) {

	}

	public Profile getProfile() {
		return mProfile;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.mNeedUpdate = needUpdate;
	}

	/**
	 * Runs the form fragment's own goForth only while it is resumed, that is, while the details
	 * tab is showing, then branches on creation versus edit.
	 */
	private void goForth() {
		ProfileEditFregment info = (ProfileEditFregment) fragmentManager.findFragmentByTag(ProfileEditFregment.TAG);
		if (info != null && info.isResumed()) {
			info.goForth();
		}
		if (mProfile != null) {
			if (!isCreate) {
				// An existing profile is reset to stereotype 0 and given back the fetched
				// preferences before the update request.
				mProfile.setProfileProgramStereotype(0);
				mProfile.setProfileProgramDetailed(mExistingProgram);
			}
		}
		// Set here so the guard at the top of pushProfileEditMenu passes.
		mNeedUpdate = true;
		if (isCreate) {
			saveNewProfile();
		} else {
			pushProfileEditMenu();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * On touch devices, editing an existing profile, back returns to the player with the saved
	 * playback state; on TV, or while creating, back behaves like continue.
	 */
	protected void goBack() {
		if (!ScreenUtils.isTv(this) && !isCreate) {
			Intent movieIntent = new Intent(this, MoviePlayerActivity.class);
			movieIntent.putExtra("status",
					MoviePlayerActivity.MovieControllerStatus.START.ordinal());
			movieIntent
					.putExtra(
							"player_status",
							MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM
									.ordinal());
			if (mProfile != null && mProfile.getProfileIdentifier() != null) {
				movieIntent.putExtra(ProfileIdentifierExtraKey, mProfile.getProfileIdentifier());
			}
			movieIntent.putExtra("isSessionOver", isSessionOver);
			// Time left is sent only for an unfinished session.
			if (!isSessionOver) {
				movieIntent.putExtra("mediaTimeLeft", mMediaTimeLeft);
			}
			movieIntent.putExtra("forceVideoPositionKey", cur_pos);
			movieIntent.putExtra("mediaContentId", mContentId);
			// Brings an existing player instance to the front instead of stacking a new one.
			movieIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(movieIntent);
		} else {
			goForth();
		}
	}

	private void saveNewProfile() {
		// Skipped while a request is in flight. The listener is attached before saveProfile is
		// called, so its callbacks reach this activity.
		if (mProfile != null && !isLoading) {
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
					// Registers the saved profile on the user, then opens the player in
					// clean-start mode for it.
					MNJApplication.getUser_2().setProfile(mProfile);
					Intent menuIntent = new Intent(ProfileEditActivity.this,
							MoviePlayerActivity.class);
					menuIntent
							.putExtra(
									"status",
									MoviePlayerActivity.MovieControllerStatus.CLEAN_START
											.ordinal());
					menuIntent
							.putExtra(
									ProfileIdentifierExtraKey,
									mProfile.getProfileIdentifier());
					menuIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(menuIntent);
				}

				@Override
				public void onProfileSaveFailed() {
					isLoading = false;
					dismissDialog();
					// Detaches the listener so later profile events no longer reach this activity.
					// The failure alert is shown at most once, under
					// PROFILE_UNAVAILABLE_ALERT_ERROR_CODE.
					if (mProfile != null) {
						mProfile.setProfileListener(null);
					}
					if (!isStartActivity) {
						isStartActivity = true;
						Intent alertIntent = new Intent(
								ProfileEditActivity.this, AlertActivity.class);
						alertIntent.putExtra(
								"AlertMessageKey",
								getResources().getString(
										R.string.profile_creation_failed));
						startActivityForResult(alertIntent,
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
					// The identifier is kept because the profile list is refreshed next.
					// onProfilesUpdated then looks the profile up again by it and launches the
					// tutorial video, passing 10 to getVideoUrl and getVideoContentId and hiding
					// the player's back button.
					mNewProfileIdentifier = mProfile.getProfileIdentifier();
					MNJApplication
							.getUser_2()
							.setUserListener(new User.UserListener() {
								@Override
								public void onProfilesUpdated() {
									isLoading = false;
									dismissDialog();
									mProfile = MNJApplication.getUser_2()
											.getProfile(mNewProfileIdentifier);
									if (!isStartActivity) {
										isStartActivity = true;
										Intent menuIntent = new Intent(
												ProfileEditActivity.this,
												MoviePlayerActivity.class);
										menuIntent
												.putExtra(
														"status",
														MoviePlayerActivity.MovieControllerStatus.CLEAN_START
																.ordinal());
										menuIntent.putExtra(
												MenuIntentHideBackKey, true);
										menuIntent.putExtra(
												"videoUrl",
												MNJApplication.getVideoUrl(
														getResources(), 10));
										menuIntent
												.putExtra(
														"contentId",
														MNJApplication
																.getVideoContentId(10));
										menuIntent
												.putExtra(
														"nextActivityClass",
														MoviePlayerActivity.class
																.getName());
										menuIntent
												.putExtra(
														"player_status",
														MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO
																.ordinal());
										startActivity(menuIntent);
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
			// create_dialog shows the progress dialog that each save callback dismisses.
			if (mProfile != null && !isLoading) {
				isLoading = true;
				create_dialog();
				mProfile.saveProfile();
			}
		}
	}

	@Override
	protected void create_dialog() {
		CustomProgressDialog.createDialog(this, null, true);
	}

	@Override
	protected void dismissDialog() {
		CustomProgressDialog.dismissProgressDialog();
	}

	/**
	 * Update path for an existing profile; unlike saving, it shows no progress dialog. Only
	 * onProfileUpdated navigates, returning to the player with the same extras as goBack. Every
	 * other callback just clears isLoading.
	 */
	private void pushProfileEditMenu() {
		if (mNeedUpdate && !isLoading) {
			Profile.ProfileListener profileListener = new Profile.ProfileListener() {
				@Override
				public void onProfileUpdated() {
					isLoading = false;
					if (mProfile != null) {
						mProfile.setProfileListener(null);
					}
					Intent menuIntent = new Intent(ProfileEditActivity.this,
							MoviePlayerActivity.class);
					menuIntent
							.putExtra(
									"status",
									MoviePlayerActivity.MovieControllerStatus.START
											.ordinal());
					menuIntent
							.putExtra(
									"player_status",
									MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM
											.ordinal());
					menuIntent
							.putExtra(
									ProfileIdentifierExtraKey,
									mProfile.getProfileIdentifier());
					menuIntent
							.putExtra(
									"isSessionOver", isSessionOver);
					if (!isSessionOver) {
						menuIntent
								.putExtra(
										"mediaTimeLeft",
										mMediaTimeLeft);
					}
					menuIntent
							.putExtra(
									"forceVideoPositionKey",
									cur_pos);
					menuIntent
							.putExtra(
									"mediaContentId",
									mContentId);
					menuIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(menuIntent);
				}

				@Override
				public void onProfileSaved() {
					isLoading = false;
				}

				@Override
				public void onProfileSaveFailed() {
					isLoading = false;
				}

				@Override
				public void onProfileForceClosed() {
					isLoading = false;
				}

				@Override
				public void onProfileDeleted() {
					isLoading = false;
				}

				@Override
				public void onProfileClosed() {
					isLoading = false;
				}
			};
			if (mProfile != null && !isLoading) {
				isLoading = true;
				mProfile.setProfileListener(profileListener);
				mProfile.updateProfile();
			}
		}
	}

	/**
	 * Builds the profile used in creation mode: birthdate 2, male, session duration 1800,
	 * stereotype 0, and a detailed program of eleven preference keys, each set to "1".
	 */
	public Profile initWithDefaultValue() {
		Profile mProfile = new Profile();
		mProfile.setProfileName("宝宝");
		mProfile.setProfileBirthdate(2);
		mProfile.setProfileGender(Profile.ProfileGender.MALE);
		mProfile.setProfileSessionDuration(1800);
		mProfile.setProfileProgramStereotype(0);

		Map<String, String> program = new HashMap<String, String>();
		program.put("languages", "1");
		program.put("count", "1");
		program.put("memorize", "1");
		program.put("problem_solving", "1");
		program.put("cultures", "1");
		program.put("sciences", "1");
		program.put("friendship", "1");
		program.put("learn", "1");
		program.put("reason_analyse", "1");
		program.put("respect", "1");
		program.put("initiative", "1");
		mProfile.setProfileProgramDetailed(program);
		return mProfile;
	}
}
