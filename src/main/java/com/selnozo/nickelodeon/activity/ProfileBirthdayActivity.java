/*
 * Collects a birthday as two-digit day, month and year fields, checks it and stores it in the
 * profile. Two characters in year move focus to month, and two in month move it to day; tapping
 * the background hides the keyboard. goForth pads single digits, rejects impossible calendar dates
 * through checkDate, then parses the text as 20yy-MM-dd and rejects future dates. Next it checks
 * the age: 2 or more goes on to the gender screen or the edit menu, younger shows a dialog whose
 * button goes on anyway. Bad dates open AlertActivity with a message.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selnozo.nickelodeon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import view.AlertDialog;

public class ProfileBirthdayActivity extends ProfileCreationActivity {

    /**
     * Request code for the invalid-date alerts; onActivityResult takes no action for it.
     */
    private static final int    AGE_INVALIDE_ERROR_ALERT_CODE    = 0;
    private static final int    AGE_TOO_YOUNG_WARNING_ALERT_CODE = 1;
    /**
     * Holds the entered date in edit mode so the too-young dialog can apply it again after goForth
     * has restored the old date.
     */
    private Date                mNewBirthdate;
    private EditText            day;
    private EditText            month;
    private EditText            year;
    private EditText            separator20;
    private View                mBackGround;
    /**
     * Four-digit year computed by checkDate for the leap-year test.
     */
    private int                 yearInt;
    private String              yearString;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_birthday_tab_1);

        day = (EditText) findViewById(R.id.dayValue);
        month = (EditText) findViewById(R.id.monthValue);
        year = (EditText) findViewById(R.id.yearValue);
        separator20 = (EditText) findViewById(R.id.separator_20);
        separator20.getPaint().setFakeBoldText(true);
        day.getPaint().setFakeBoldText(true);
        month.getPaint().setFakeBoldText(true);
        year.getPaint().setFakeBoldText(true);
        separator20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                year.requestFocus();
            }
        });
        mBackGround = findViewById(R.id.background);

        mBackGround.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(year.getWindowToken(), 0);
            }
        });

        year.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than one character means both year digits are typed, so focus moves on to
                // month.
                if (year != null && year.getText() != null && !year.getText().toString().equals("") && year.getText().toString().length() > 1) {
                    month.requestFocus();
                }
            }
        });

        month.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (month != null && month.getText() != null && !month.getText().toString().equals("")  && month.getText().toString().length() > 1) {
                    day.requestFocus();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // Refills the fields from the stored birthdate on every resume, replacing whatever was
        // typed before.
        setBirthday();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AGE_TOO_YOUNG_WARNING_ALERT_CODE && resultCode == Activity.RESULT_OK) {

            if (mIsEditing) {
                pushProfileEditMenu();
            }
            else {
                Intent intent = new Intent(this, ProfileAgeGenderActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Returns true only when all three fields are filled and form a real day; a month outside 1 to
     * 12 or an impossible day clears that field. Example: day 29, month 02, year "23" gives 2023,
     * which is not a leap year, so day is cleared and false returned; with year "24" the result is
     * true.
     */
    private boolean checkDate() {
        if (month != null && year != null && day != null) {
            if (year.getText().toString() != null && !year.getText().toString().equals("")) {
                if (month.getText().toString() != null && !month.getText().toString().equals("")) {
                    if (day.getText().toString() != null && !day.getText().toString().equals("")) {
                        int monthInt = Integer.parseInt(month.getText().toString());
                        int dayInt = Integer.parseInt(day.getText().toString());
                        yearString = year.getText().toString();
                        // the two-digit year is read as 20xx
                        yearInt = Integer.parseInt(yearString) + 2000;

                        if (monthInt > 12 || dayInt > 31 || monthInt <= 0 || dayInt <= 0) {
                            if (monthInt > 12 || monthInt <= 0)
                                month.setText("");
                            if (dayInt > 31 || dayInt <= 0)
                                day.setText("");
                            return false;
                        }
                        else if ((monthInt == 4 && dayInt == 31) || (monthInt == 6 && dayInt == 31) || (monthInt == 9 && dayInt == 31) || (monthInt == 11 && dayInt == 31)) {
                            day.setText("");
                            return false;
                        }
                        else if ((yearInt % 4 == 0 && yearInt % 100 != 0) || yearInt % 400 == 0) {
                            if (monthInt == 2 && dayInt > 29) {
                                day.setText("");
                                return false;
                            }
                            else {
                                return true;
                            }
                        }
                        else if (monthInt == 2 && dayInt > 28) {
                            day.setText("");
                            return false;
                        }
                        else {
                            return true;
                        }

                    }
                }
            }

        }
        return false;
    }

    /**
     * Pads values 0 to 9 to two digits, e.g. "7" becomes "07"; non-numeric text is left as it is.
     * Setting year to two characters also fires the year watcher, which moves focus to month.
     */
    private void reSetDate() {
        if (year != null && year.getText() != null && !year.getText().toString().equals("")) {
            try {
                int temp = Integer.parseInt(year.getText().toString());
                if (temp < 10 && temp >= 0)
                    year.setText(0 + "" + temp);
            } catch (Exception e) {
            }
        }
        if (month != null && month.getText() != null && !month.getText().toString().equals("")) {
            try {
                int temp = Integer.parseInt(month.getText().toString());
                if (temp < 10 && temp >= 0)
                    month.setText(0 + "" + temp);
            } catch (Exception e) {
            }
        }
        if (day != null && day.getText() != null && !day.getText().toString().equals("")) {
            try {
                int temp = Integer.parseInt(day.getText().toString());
                if (temp < 10 && temp >= 0)
                    day.setText(0 + "" + temp);
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void goForth(View view) {
        reSetDate();

        if (checkDate()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date oldDate = mProfile.getProfileBirthdate();
                // The year field is prefixed with "20", so "07" becomes 2007, matching the
                // two-digit year setBirthday shows.
                Date newDate = dateFormat.parse(String.format("20%s-%s-%s", year.getText().toString(), month.getText().toString(), day.getText().toString()));

                // Future dates are sent into the same catch block as parse failures and get the
                // age_invalid message.
                if (newDate.after(new Date()))
                    throw new ParseException(null, 0);

                // Compared against the stored birthdate before it is replaced; the date is set
                // only when it differs.
                mNeedUpdate = !newDate.equals(mProfile.getProfileBirthdate());
                if (mNeedUpdate) {
                    mProfile.setProfileBirthdate(newDate);
                }
                if (mIsEditing) {

                    mNewBirthdate = newDate;
                    // Age is read after the new date is set on the profile. In edit mode a
                    // too-young date is reverted to oldDate, and the dialog's button applies
                    // mNewBirthdate again. Outside edit mode the new date stays set while the
                    // dialog shows.
                    if (mProfile.getAge() >= 2) {
                        pushProfileEditMenu();
                    }
                    else {
                        mProfile.setProfileBirthdate(oldDate);
                        showAlert1();
                    }
                }
                else {
                    if (mProfile.getAge() >= 2) {
                        Intent intent = new Intent(this, ProfileAgeGenderActivity.class);
                        startActivity(intent);
                    }
                    else {
                        showAlert1();
                    }
                }
            } catch (ParseException e) {
                // Reached for parse failures and future dates; the age_invalid1 alert below is for
                // dates checkDate rejects.
                Intent intent = new Intent(this, AlertActivity.class);
                intent.putExtra("AlertMessageKey", getResources().getString(R.string.age_invalid));
                startActivityForResult(intent, AGE_INVALIDE_ERROR_ALERT_CODE);
                e.printStackTrace();
            }
        }
        else {
            Intent intent = new Intent(this, AlertActivity.class);
            intent.putExtra("AlertMessageKey", getResources().getString(R.string.age_invalid1));
            startActivityForResult(intent, AGE_INVALIDE_ERROR_ALERT_CODE);
        }

    }

    /**
     * Uses the project's view.AlertDialog. The listener passed to init goes on as if the age were
     * valid: it applies the kept date and opens the edit menu, or starts the gender screen.
     */
    private void showAlert1() {
        AlertDialog dialog = new AlertDialog(this);
        dialog.init(getResources().getString(R.string.age_too_young), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mIsEditing) {
                    mProfile.setProfileBirthdate(mNewBirthdate);
                    pushProfileEditMenu();

                }
                else {
                    Intent intent = new Intent(ProfileBirthdayActivity.this, ProfileAgeGenderActivity.class);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    /**
     * Formats the stored date with dd, MM and yy and pads each to two digits; only the last two
     * year digits are shown, and goForth adds the "20" prefix back when parsing.
     */
    private void setBirthday() {
        if (mProfile != null&&mProfile.getProfileBirthdate()!=null ) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
            day.setText(String.format("%02d", Integer.valueOf(dateFormat.format(mProfile.getProfileBirthdate()))));
            dateFormat.applyPattern("MM");
            month.setText(String.format("%02d", Integer.valueOf(dateFormat.format(mProfile.getProfileBirthdate()))));
            dateFormat.applyPattern("yy");
            year.setText(String.format("%02d", Integer.valueOf(dateFormat.format(mProfile.getProfileBirthdate()))));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
