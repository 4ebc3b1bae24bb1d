/*
 * Fills and collects the basic fields of the profile being edited: the baby's name, a
 * day/month/two-digit-year birthdate and a boy/girl choice. The profile comes from the host
 * ProfileEditActivity when the fragment is attached. Once the view exists, the three set* methods
 * copy its values into the widgets. On every pause, goForth validates the entered date through
 * checkDate, writes any changed value back into that same profile object and reports whether
 * anything changed to the host. Invalid or future dates open an AlertActivity instead of being
 * saved.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.ProfileEditActivity;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.Profile.ProfileGender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfileEditFregment extends Fragment {
	public static final String TAG = ProfileEditFregment.class.getSimpleName();

	/**
	 * Request code used by both age alerts that goForth starts for a result.
	 */
	private static final int AGE_INVALIDE_ERROR_ALERT_CODE = 0;

	public static final String ProfileIdentifierExtraKey = "profileId";

	private RadioButton boyButton, girlButton;
	private ImageView imageGender;
	private EditText mEditText, day, month, year;
	private Activity mAct;
	private Profile mProfile;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mAct = activity;
		// The host must be a ProfileEditActivity or this cast throws. The profile is read once
		// here and may be null, which every method below checks.
		mProfile = ((ProfileEditActivity)getActivity()).getProfile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.profile_edit_tab_1_fregment,container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		boyButton = (RadioButton) view.findViewById(R.id.boy);
		girlButton = (RadioButton) view.findViewById(R.id.girl);
		RadioGroup gender = (RadioGroup) view
				.findViewById(R.id.main_radiogroup);
		// The gender picto sits inside the editGender container, so the lookup goes through that
		// container to its picto child.
		imageGender = (ImageView) view.findViewById(R.id.editGender)
				.findViewById(R.id.picto);
		// Keeps the icon and the label colours in step with the checked button; this also runs
		// when setGender checks a button in code.
		gender.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.boy:
					imageGender
							.setImageResource(R.drawable.profile_edit_boy_icon_tab_1);
					boyButton.setTextColor(getResources().getColor(
							R.color.blue_text));
					girlButton.setTextColor(Color.BLACK);
					break;
				case R.id.girl:
					imageGender
							.setImageResource(R.drawable.profile_edit_girl_icon_tab_1);
					boyButton.setTextColor(Color.BLACK);
					girlButton.setTextColor(getResources().getColor(
							R.color.blue_text));
					break;
				default:
					break;
				}
			}
		});

		mEditText = (EditText) view.findViewById(R.id.cellText);
		day = (EditText) view.findViewById(R.id.dayValue);
		month = (EditText) view.findViewById(R.id.monthValue);
		year = (EditText) view.findViewById(R.id.yearValue);

		day.getPaint().setFakeBoldText(true);
		month.getPaint().setFakeBoldText(true);
		year.getPaint().setFakeBoldText(true);

		// setBabyName may start an alert and finish the host, but the birthday and gender are
		// still filled in afterwards.
		setBabyName();
		setBirthday(view);
		setGender();
	}

	/**
	 * REnseigne le nom du bèbè
	 */
	private void setBabyName() {
		if (mProfile != null) {
			mEditText.setText(mProfile.getProfileName());
			// A negative age means the stored birthdate lies after the device clock, so the edit
			// screen is closed behind an alert.
			if(mProfile.getAge() < 0){
				Intent intent = new Intent(this.mAct, AlertActivity.class);
				intent.putExtra("AlertMessageKey", getResources()
						.getString(R.string.age_invalid_check_system_date));
				startActivity(intent);
				this.mAct.finish();
			}
		}
	}

	/**
	 * Renseigne la date de naissance
	 */
	private void setBirthday(View view) {
		((ImageView) view.findViewById(R.id.editAge).findViewById(R.id.picto))
				.setImageResource(R.drawable.profile_edit_age_icon_tab_1);
		// Each part is shown with two digits, e.g. a birthdate of 7 March 2019 gives "07", "03"
		// and "19".
		if (mProfile != null && mProfile.getProfileBirthdate() != null) {
			SimpleDateFormat dateFormater = new SimpleDateFormat("dd",
					Locale.CHINA);
			day.setText(String.format("%02d",
					Integer.valueOf(dateFormater.format(mProfile
							.getProfileBirthdate()))));
			dateFormater.applyPattern("MM");
			month.setText(String.format("%02d",
					Integer.valueOf(dateFormater.format(mProfile
							.getProfileBirthdate()))));
			// "yy" keeps only the last two digits of the year; goForth and checkDate rebuild the
			// full year by adding 2000.
			dateFormater.applyPattern("yy");
			year.setText(String.format("%02d",
					Integer.valueOf(dateFormater.format(mProfile
							.getProfileBirthdate()))));
		}

	}

	/**
	 * Renseigne le sexe du bébè
	 */
	private void setGender() {
		// Any gender other than MALE, including a missing profile, falls back to the girl choice.
		if (mProfile != null
				&& mProfile.getProfileGender() == ProfileGender.MALE) {
			imageGender.setImageResource(R.drawable.profile_edit_boy_icon_tab_1);
			boyButton.setChecked(true);
			girlButton.setTextColor(Color.BLACK);
		} else {
			imageGender
					.setImageResource(R.drawable.profile_edit_girl_icon_tab_1);
			girlButton.setChecked(true);
			boyButton.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Traite les changments faits sur le nom du bèbè et sa date de naissance
	 */
	public boolean goForth() {
		// Returns true if the birthdate, name or gender differed and was written into mProfile,
		// which is changed in place.
		boolean isNeedUpdate = false;
		if (mProfile == null)
			return isNeedUpdate;
		// checkDate also blanks whichever field it finds out of range.
		if (checkDate()) {
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			try {
				Date oldBirthdate = mProfile.getProfileBirthdate();
				// The year is prefixed with "20", e.g. year "5", month "03" and day "07" give
				// "2005-03-07".
				Date newBirthdate = inputFormat.parse(String.format("20%02d-%s-%s", Integer.parseInt(year
						.getText().toString()), month.getText().toString(), day.getText()
						.toString()));
				// A future date is sent through the same catch as unparseable text, so both show
				// the age_invalid alert.
				if (newBirthdate.after(new Date()))
					throw new ParseException(null, 0);
				// Date.equals compares exact instants, so an old birthdate that carries a time of
				// day counts as changed even on the same calendar day.
				if (!newBirthdate.equals(oldBirthdate)) {
					isNeedUpdate = true;
					mProfile.setProfileBirthdate(newBirthdate);
				}
			} catch (ParseException e) {
				Intent intent = new Intent(mAct, AlertActivity.class);
				intent.putExtra("AlertMessageKey", getResources()
						.getString(R.string.age_invalid));
				startActivityForResult(intent, AGE_INVALIDE_ERROR_ALERT_CODE);
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(mAct, AlertActivity.class);
			intent.putExtra("AlertMessageKey", getResources()
					.getString(R.string.age_invalid1));
			startActivityForResult(intent, AGE_INVALIDE_ERROR_ALERT_CODE);
		}
		// Name and gender are still processed after either date alert, so those changes are kept
		// even when the date is rejected.
		String name = mEditText.getText().toString();
		// An empty name is ignored and the stored name is kept.
		if (!name.equals(mProfile.getProfileName()) && !name.isEmpty()) {
			isNeedUpdate = true;
			mProfile.setProfileName(name);
		}
		ProfileGender newGender;
		if (boyButton.isChecked())
			newGender = ProfileGender.MALE;
		else
			newGender = ProfileGender.FEMALE;
		if (newGender != mProfile.getProfileGender()) {
			isNeedUpdate = true;
			mProfile.setProfileGender(newGender);
		}
		return isNeedUpdate;
	}

	@Override
	public void onPause() {
		// Every pause commits the edits to the profile and hands the change flag to the host.
		super.onPause();
		((ProfileEditActivity)getActivity()).setNeedUpdate(goForth());
	}

	/**
	 * Verif que la date entrer soit valide
	 * 
	 * @return true si la date est correcte / false sinon
	 */
	private boolean checkDate() {
		boolean res = false;
		// All three fields must be non-empty; otherwise the result stays false and no field is
		// cleared.
		if (this.month != null && this.year != null && this.day != null
				&& this.year.getText().toString() != null
				&& !this.year.getText().toString().equals("")
				&& (this.month.getText().toString() != null)
				&& !this.month.getText().toString().equals("")
				&& (this.day.getText().toString() != null)
				&& !this.day.getText().toString().equals("")) {
			int M = Integer.parseInt(this.month.getText().toString());
			int d = Integer.parseInt(this.day.getText().toString());
			int y = Integer.parseInt(this.year.getText().toString());
			// Two-digit years are read as 2000 to 2099, the same as in goForth.
			y += 2000;
			// Out-of-range parts are blanked and the date is rejected, e.g. month 13 with day 40
			// clears both fields.
			if (M > 12 || d > 31 || M <= 0 || d <= 0) {
				if (M > 12 || M <= 0)
					this.month.setText("");
				if (d > 31 || d <= 0)
					this.day.setText("");
			} else if ((M == 4 && d == 31) || (M == 6 && d == 31)
					|| (M == 9 && d == 31) || (M == 11 && d == 31))
				this.day.setText("");
			else if ((y % 4 == 0 && y % 100 != 0) || (y % 400 == 0)) {
				if (M == 2 && d > 29)
					this.day.setText("");
				else
					res = true;
			} else if (M == 2 && d > 28)
				this.day.setText("");
			else
				res = true;
		}
		return res;
	}

}
