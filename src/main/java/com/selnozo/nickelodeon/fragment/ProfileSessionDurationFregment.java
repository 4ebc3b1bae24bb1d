/*
 * Shows and edits a session length in minutes and a video-language choice for the profile held by
 * the host activity. Up and down arrows move the duration in steps of 5, save it to shared
 * preferences and report it to the host through OnFragmentListener. A second pair of arrows
 * toggles between two language values. Switching away from value 1 requires a subscription;
 * without one, it opens the members screen and stashes the profile for the return trip. The host
 * must implement OnFragmentListener and must be a MainMenuActivity, and the fragment must be given
 * arguments.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.OpenMembersActivity;
import com.selnozo.nickelodeon.activity.ProfileSessionDurationActivity;
import com.selnozo.nickelodeon.model.Profile;

public class ProfileSessionDurationFregment extends Fragment {
	public static final String TAG = ProfileSessionDurationFregment.class.getSimpleName();
	public static final String ProfileIdentifierExtraKey = "profileId";
	public static final String ProfileCreationParcelableProfileKey = "parcelableProfileKey";
	public static final String MenuIntentHideBackKey = "HideBackButton";
	// The number of minutes we can associate with a profile
	private int mSelectedDuration;
	private OnFragmentListener onFragmentListener;
	private Activity mAct;
	private TextView mLangText;
	/**
	 * Language code read from the application context: 1 shows the video_lang_chi label, and any
	 * other value shows video_lang_eng.
	 */
	private int mLang;
	protected Profile mProfile;

	public interface OnFragmentListener {
		public void getSelectedDuration(int i);

	}

	/**
	 * Keeps the activity for the view lookups and intents below, and fails fast with a readable
	 * message if the host lacks the duration callback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;

		// Verify that the Activity(built into support fragment) implements the
		// callbacks
		try {
			onFragmentListener = (OnFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.profile_session_duration_tab_1_fregment, container,
				false);
		// Gets the profile
		mProfile = ((MainMenuActivity) getActivity()).getProfile();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Passing false means the stored duration is shown only when the "UseQuitNotBack" argument
		// is set; otherwise the label starts at 30.
		updateDurationLabel(false);
		updateVideoLang();
		final View upArrow = view.findViewById(R.id.upArrow);
		final View downArrow = view.findViewById(R.id.downArrow);
		final View upArrow1 = view.findViewById(R.id.upArrow1);
		final View downArrow1 = view.findViewById(R.id.downArrow1);
		// This saves the duration, while incrementing or decrementing
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playClick();
				SharedPreferences sp = MyApp.getContext()
						.getSharedPreferences("SelectedDuration",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				// Example: at 90, up gives min(90, 95) = 90; at 5, down gives max(5, 0) = 5.
				// Clicks on other views write nothing but still report and refresh.
				if (v == upArrow) {
					mSelectedDuration = Math.min(90,
							mSelectedDuration + 5);
					editor.putInt("MonNickelodeonJuniorSelectedDurationKey",
							mSelectedDuration);
				} else if (v == downArrow) {
					mSelectedDuration = Math.max(5,
							mSelectedDuration - 5);
					editor.putInt("MonNickelodeonJuniorSelectedDurationKey",
							mSelectedDuration);
				}
				onFragmentListener.getSelectedDuration(mSelectedDuration);
				// commit writes synchronously, so the re-read in updateDurationLabel(true) just
				// below sees the new value; reversing these two lines would show the old one.
				editor.commit();
				updateDurationLabel(true);
			}
		};

		upArrow.setOnClickListener(listener);
		downArrow.setOnClickListener(listener);

		View.OnClickListener listener_lang = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playClick();

				// Both language arrows share this listener, so either one flips between the two
				// values rather than stepping up or down.
				if (mLang == 1) {

					// An unsubscribed user leaves mLang at 1 and is sent to the members screen,
					// with this activity recorded as where to come back to.
					if (!MNJApplication.getUser_2().isSubscribed()) {
						Intent test2Intent = new Intent(mAct,
								OpenMembersActivity.class);
						MNJApplication.fallBackActivity = ProfileSessionDurationActivity.class
								.getName();
						test2Intent.putExtra("activity",
								ProfileSessionDurationActivity.class.getName());

						// A profile still being created travels as an object; an existing one is
						// stored only by its identifier.
						if ((mAct.getIntent()
								.hasExtra(ProfileCreationParcelableProfileKey))) {
							MNJApplication.newProfile = mProfile;
						} else {
							MNJApplication.profileIdentifier = mProfile
									.getProfileIdentifier();
						}
						startActivity(test2Intent);
					} else {
						mLang = 2;
						mLangText.setText(getResources().getString(
								R.string.video_lang_eng));
					}
				} else {
					mLang = 1;
					mLangText.setText(getResources().getString(
							R.string.video_lang_chi));
				}
				// The language shown is saved and played from now on, as the player's own switch does.
				MNJApplication.getContext().setVideoLang(mLang);
				mAct.getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE).edit()
						.putBoolean("MNJPreferencesSelectedLanguageIsChineseKey", mLang == 1).commit();
			}
		};

		if (upArrow1 != null) {
			upArrow1.setOnClickListener(listener_lang);
		}

		if (downArrow1 != null) {
			downArrow1.setOnClickListener(listener_lang);
		}
	}

	private void updateDurationLabel(boolean flag) {
		// getArguments() must not be null here, or this call throws NullPointerException.
		boolean useQuitNotBack = getArguments().getBoolean(
				"UseQuitNotBack");
		// flag is true after an arrow click, so the saved value is always shown then, whatever the
		// argument says.
		if (useQuitNotBack || flag) {
			SharedPreferences sp = MyApp.getContext().getSharedPreferences(
					"SelectedDuration", Context.MODE_PRIVATE);
			mSelectedDuration = sp.getInt("MonNickelodeonJuniorSelectedDurationKey",
					30);
		}else{
			mSelectedDuration = 30;
		}
		final TextView duration = (TextView) mAct
				.findViewById(R.id.sessionDuration);
		duration.setText(String.valueOf(mSelectedDuration));

		final TextView units = (TextView) mAct
				.findViewById(R.id.sessionMinutes);
		// The plural form of the unit label is chosen from the same number, so 5 and 30 can pick
		// different quantity strings.
		units.setText(getResources().getQuantityString(
				R.plurals.session_minutes, mSelectedDuration));
	}

	private void updateVideoLang() {

		// The label is found through the activity, not the inflated view, so the id must be
		// reachable from the activity's hierarchy.
		mLangText = (TextView) mAct.findViewById(R.id.lang_text);
		mLang = MNJApplication.getContext().getVideoLang();

		if (mLang == 1) {

			mLangText.setText(getResources().getString(R.string.video_lang_chi));
		} else {

			mLangText.setText(getResources().getString(R.string.video_lang_eng));
		}
	}

}
