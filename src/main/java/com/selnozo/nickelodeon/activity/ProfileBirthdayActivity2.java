/*
 * Lets the user enter a birthdate as three two-digit fields: year (shown after a fixed "20"),
 * month and day. Each field can be typed or stepped with its up/down arrow views, and focus moves
 * on once two characters are typed. The D-pad moves between fields through mBirthdayState, and
 * setBirthdayArrow shows only the current field's arrows and points mUpArrow/mDownArrow at them so
 * the up/down keys click them. Month and year changes call resetDay, which uses maxDay to clamp
 * the day to the month's length. On continue, goForth pads and validates the fields and stores the
 * date on the shared mProfile. It then returns to the edit menu, moves to
 * ProfileAgeGenderActivity, or shows an alert.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import utils.DebugLog;

import view.AlertDialog;

public class ProfileBirthdayActivity2 extends ProfileCreationActivity
{
    /**
     * Highest two-digit year the year arrows reach, set in onCreate from the current year modulo
     * 2000 and capped at 99.
     */
    private int                mMaxYear;
    /**
     * New date picked while editing that was rolled back because the age was under 2; the
     * too-young dialog re-applies it when confirmed.
     */
    private Date               mNewBirthdate;
    private EditText           month;
    private EditText           day;
    private View               mBackButton;
    private View               mContinueButton;
    private View               mUpArrow;
    private View               mDownArrow;
    private EditText           separator20;
    private EditText           year;
    private String             yearString;
    private View               mBackGround;
    /**
     * Which field the D-pad arrows act on, starting at YEAR; read by onKeyDown and
     * setBirthdayArrow.
     */
    private BirthdayState      mBirthdayState = BirthdayState.YEAR;
    /**
     * Request codes for AlertActivity; onActivityResult acts only on
     * AGE_TOO_YOUNG_WARNING_ALERT_CODE.
     */
    private static final int   AGE_INVALIDE_ERROR_ALERT_CODE   = 0;
    private static final int   AGE_TOO_YOUNG_WARNING_ALERT_CODE = 1;
    private static final String TAG = "ProfileBirthdayActivity2";
    
    private View dayUp;
    private View dayDown;
    private View monthUp;
    private View monthDown;
    private View yearUp;
    private View yearDown;
    /**
     * Full year, 2000 + yy, rewritten by each call to checkDate or maxDay.
     */
    private int yearInt;
    
    private int mMaxDay;

    /**
     * Field order as D-pad right moves through them: YEAR, then MONTH, then DAY.
     */
    public enum BirthdayState {YEAR, MONTH, DAY}
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_birthday_tab_2);

        // The year field holds only the last two digits, so a current year of 2000 + n gives n;
        // the cap keeps it to two digits.
        mMaxYear = Calendar.getInstance().get(Calendar.YEAR)%2000;
        if(mMaxYear>=99)
        {
            mMaxYear = 99;
        }
        
        mBackButton = findViewById(R.id.menu_continue);
        mContinueButton = findViewById(R.id.menu_continue);
        
        day = ((EditText) findViewById(R.id.dayValue));
        month = ((EditText) findViewById(R.id.monthValue));
        year = ((EditText) findViewById(R.id.yearValue));
        // Defaults of year 10, month 01 and day 01, which onResume replaces with a stored
        // birthdate if there is one.
        year.setText(String.format("%02d", 10));
        month.setText(String.format("%02d", 1));
        day.setText(String.format("%02d", 1));
        separator20 = (EditText) findViewById(R.id.separator_20);
        separator20.getPaint().setFakeBoldText(true);
        day.getPaint().setFakeBoldText(true);
        month.getPaint().setFakeBoldText(true);
        year.getPaint().setFakeBoldText(true);
        
        // Tapping the fixed "20" prefix moves focus to the year digits.
        separator20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				year.requestFocus();
			}});
        mBackGround = findViewById(R.id.background);
        // Tapping the background hides the soft keyboard.
        mBackGround.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) ProfileBirthdayActivity2.this.getSystemService( Context.INPUT_METHOD_SERVICE );
                imm.hideSoftInputFromWindow(year.getWindowToken(), 0);
			}
        });
        
        year.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			// Once the focused year field holds two or more characters, focus jumps to month. The
			// hasFocus check keeps setText on an unfocused field from moving focus.
			public void afterTextChanged(Editable s) {
				if(year != null && year.hasFocus() && year.getText()!= null&& !year.getText().toString().equals("")&& (year.getText().toString().length() > 1))
				{
					month.requestFocus();
				}
			}});
        
        month.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			// Same auto-advance from month to day; day is the last field, so it has no watcher.
			public void afterTextChanged(Editable s) {
				if(month != null && month.hasFocus() && month.getText()!= null&& !month.getText().toString().equals("")&& (month.getText().toString().length() > 1))
				{
					day.requestFocus();
				}
			}});
        
        dayUp = findViewById(R.id.dayUpArrow);
        dayDown = findViewById(R.id.dayDownArrow);
        View.OnClickListener onDayClickListener = new View.OnClickListener()
        {
            // Shared by both day arrows, with v telling which was clicked. Up wraps the month's
            // last day to 1, and down wraps 1 to the last day, e.g. with month 02 and yy 01, down
            // from 01 gives 28.
            public void onClick(View v)
            {
                MNJApplication.getSoundPlayer().playClick();
                TextView mDay = (TextView) findViewById(R.id.dayValue);
                // A day field that is not a number counts as 0. The offset is positive only
                // when the shown day is beyond the current month's length.
                int dayValue = 0;
                try
                {
                    dayValue = Integer.parseInt(day.getText().toString());
                }
                catch (NumberFormatException e)
                {
                }
                int mDayOffset = dayValue - maxDay();
                int dayValueInteger = 0;
                try
                {
                    dayValueInteger = Integer.valueOf(mDay.getText().toString());
                }
                catch (NumberFormatException e)
                {
                }
                if(v == dayUp)
                {
                	if(dayValue<=maxDay())
                	{
                		// Normal step, e.g. in month 04 day 15 gives 16 and day 30 gives (30 % 30)
                		// + 1 = 1.
                		dayValueInteger = (dayValueInteger % maxDay()) + 1;
                	}
                	else
                	{
                		// Here maxDay() + mDayOffset equals dayValue, so a day past the month's
                		// end wraps to 1, e.g. 31 in month 04 gives (31 % 31) + 1 = 1.
                		dayValueInteger = (dayValueInteger % (maxDay() + mDayOffset)) + 1;
                	}
                    mDay.setText(String.format("%02d", dayValueInteger));
                }
                else
                {
                    dayValueInteger--;
                    if (dayValueInteger <= 0)
                    {
                        dayValueInteger = maxDay();
                    }
                    mDay.setText(String.format("%02d", dayValueInteger));
                }
            }
        };
        dayUp.setOnClickListener(onDayClickListener);
        dayDown.setOnClickListener(onDayClickListener);
        
        monthUp = findViewById(R.id.monthUpArrow);
        monthDown = findViewById(R.id.monthDownArrow);
        View.OnClickListener onMonthClickListener = new View.OnClickListener()
        {
            // Up steps 12 to 1 and down steps 1 to 12. A non-number counts as 0, so up then gives
            // 01 and down gives 12.
            public void onClick(View v)
            {
                MNJApplication.getSoundPlayer().playClick();
                TextView mMonth = (TextView) findViewById(R.id.monthValue);
                int monthValue = 0;
                try
                {
                    monthValue = Integer.valueOf(mMonth.getText().toString());
                }
                catch (NumberFormatException e)
                {
                }
                if(v == monthUp)
                {
                    monthValue = (monthValue % 12) + 1;
                    mMonth.setText(String.format("%02d", monthValue));
                }
                else
                {
                    monthValue--;
                    if (monthValue <= 0)
                    {
                        monthValue = 12;
                    }
                    mMonth.setText(String.format("%02d", monthValue));
                }
                // A month change can leave the day past its end, e.g. 31 moving to month 04;
                // resetDay lowers it to 30.
                resetDay(); 
            }
        };
        monthUp.setOnClickListener(onMonthClickListener);
        monthDown.setOnClickListener(onMonthClickListener);
        
        yearUp= findViewById(R.id.yearUpArrow);
        yearDown= findViewById(R.id.yearDownArrow);
        View.OnClickListener onYearClickListener = new View.OnClickListener()
        {
            // Year steps within 0..mMaxYear: up from mMaxYear gives 00, and down from 00 gives
            // mMaxYear.
            public void onClick(View v)
            {
                MNJApplication.getSoundPlayer().playClick();
                TextView mYear = (TextView) findViewById(R.id.yearValue);
                int yearValue = 0;
                try
                {
                    yearValue = Integer.valueOf(mYear.getText().toString());
                }
                catch (NumberFormatException e)
                {
                }
                
                if(v == yearUp)
                {
                	if(yearValue>=mMaxYear)
                	{
                		yearValue=0;
                	}
                	else
                	{
                		yearValue = (yearValue % (mMaxYear)) + 1;
                	}
                    mYear.setText(String.format("%02d", yearValue));
                }
                else
                {
                    yearValue--;
                    if (yearValue <= -1)
                    {
                        yearValue = mMaxYear;
                    }
                    mYear.setText(String.format("%02d", yearValue));
                }
                // A year change can end a leap year, so day 29 in month 02 drops to 28.
                resetDay();
            }
        };
        yearUp.setOnClickListener(onYearClickListener);
        yearDown.setOnClickListener(onYearClickListener);
        
    }

    @Override
    protected void onResume()
    {
        // The fields are filled from the stored birthdate first, so setBirthdayArrow only supplies
        // defaults for fields still empty.
        setBirthday();
        super.onResume();
        setBirthdayArrow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // RESULT_OK from the too-young warning continues as an accepted age would; results from
        // the invalid-age alert are ignored.
        switch (requestCode)
        {
            case AGE_TOO_YOUNG_WARNING_ALERT_CODE:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (mIsEditing)
                    {
                        pushProfileEditMenu();
                    }
                    else
                    {
                        Intent intent = new Intent(this, ProfileAgeGenderActivity.class);
                        startActivity(intent);
                    }
                }   
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns true only for a real calendar date in year 2000 + yy. Each field must be non-empty
     * and parse as an int, since parseInt is not wrapped in a catch here. A field that makes the
     * date invalid is cleared, so the user sees which part to retype.
     */
    private boolean checkDate()
    {
    	if(month!=null && year!=null && day!=null&&
    			year.getText().toString()!=null&& !year.getText().toString().equals("") &&
    			month.getText().toString()!=null&& !month.getText().toString().equals("") && 
    			day.getText().toString()!=null&& !day.getText().toString().equals(""))
    	{
    		int mMonth = Integer.parseInt(month.getText().toString());
    		int mDay = Integer.parseInt(day.getText().toString());
    		yearString = year.getText().toString();
    		yearInt = Integer.parseInt(yearString) +2000;
    		
    		// Month and day are range-checked separately, so e.g. 13 and 00 clear both fields.
    		if((mMonth>12)||(mDay > 31) || (mMonth <=0) ||(mDay <= 0))
    		{
    			if(mMonth>12 || mMonth <= 0)
    			{
    				month.setText("");
    			}
        		if(mDay > 31 || mDay <= 0)
        		{
        			day.setText("");
        		}
    		}
    		else if((mMonth == 4 && mDay == 31) || (mMonth == 6 && mDay == 31) || (mMonth == 9 && mDay==31) || (mMonth == 11 && mDay == 31))
    		{
    			day.setText("");
    		}
    		else if(((yearInt) % 4 == 0 && (yearInt) % 100 != 0) || ((yearInt) % 400 == 0))
    		{
    			if (mMonth == 2 && mDay >29)
    			{
    				day.setText("");
    			}
    			else
    			{
    				return true;
    			}
    		}
    		else 
    		{
    			if (mMonth == 2 && mDay>28)
    			{
    				day.setText("");
    			}
    			else
    			{
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Pads values 0–9 to two digits, e.g. "7" becomes "07", so goForth can build a "20yy-MM-dd"
     * string; a non-number is left as it is. The setText calls fire the text watchers above, which
     * move focus only when that field has focus.
     */
    private void reSetDate()
    {
    	int temp;
    	if(year!= null && year.getText()!= null&& !year.getText().toString().equals(""))  
    	{
    		try
    		{
    			temp = Integer.parseInt(year.getText().toString());
    			if(temp<10&&temp>=0)
    			{
    				year.setText("0"+temp);
    			}
    		}
    		catch(Exception e)
    		{}
    	}
    	
    	if(month!= null && month.getText()!= null&& !month.getText().toString().equals(""))  
    	{
    		try
    		{
    			temp = Integer.parseInt(month.getText().toString());
    			if(temp<10&&temp>=0)
    			{
    				month.setText("0"+temp);
    			}
    		}
    		catch(Exception e)
    		{}
    	}
    	if(day!= null && day.getText()!= null&& !day.getText().toString().equals(""))  
    	{
    		try
    		{
    			temp = Integer.parseInt(day.getText().toString());
    			if(temp<10&&temp>=0)
    			{
    				day.setText("0"+temp);
    			}
    		}
    		catch(Exception e)
    		{}
    	}
    }

    @Override
    protected void goForth(View v){
    	// Pads and checks the fields, then parses them as 20yy-MM-dd. A date after now goes to the
    	// same catch as a parse failure and shows age_invalid; a failed checkDate shows
    	// age_invalid1 instead.
    	Date mBirthDate;
    	reSetDate();
    	if(checkDate())
    	{   		
    		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    		try
            {
    			// The old birthdate is kept so an under-age edit can be rolled back.
    			Date profileBirth = mProfile.getProfileBirthdate();
    			String mString = String.format("20%s-%s-%s", year.getText().toString(),month.getText().toString(),day.getText().toString()) ;
    			mBirthDate = format.parse(mString);
                if(mBirthDate.after(new Date()))
                {
                    throw new ParseException(null, 0);
                }          
                
                // mNeedUpdate tells pushProfileEditMenu whether to save the profile before
                // leaving. The new date is stored before getAge is read below.
                mNeedUpdate = !mBirthDate.equals(mProfile.getProfileBirthdate());
                if (mNeedUpdate)
                {
                    mProfile.setProfileBirthdate(mBirthDate);
                }
                if (mIsEditing)
                {
                	
                	mNewBirthdate = mBirthDate;
                	// Under 2 while editing, the old date is restored and the new one waits in
                	// mNewBirthdate until the too-young dialog is confirmed.
                	if (mProfile.getAge() >= 2)
                    {
                        pushProfileEditMenu();
                    }
                	
                    else
                    {
                    	mProfile.setProfileBirthdate(profileBirth);
                        showAlert1();
                    }
                }
                else
                {
                    // When creating, an under-2 profile keeps the new date and only goes on after
                    // the dialog is confirmed.
                    if (mProfile.getAge() >= 2)
                    {
                        Intent intent = new Intent(this, ProfileAgeGenderActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        showAlert1();
                    }
                }

            } catch (ParseException e)
            {
                Intent intent = new Intent(this, AlertActivity.class);
                intent.putExtra("AlertMessageKey", getResources().getString(R.string.age_invalid));
                startActivityForResult(intent, AGE_INVALIDE_ERROR_ALERT_CODE);
                e.printStackTrace();
            }
  
    	}
    	else
    	{
    	    Intent intent = new Intent(this, AlertActivity.class);
            intent.putExtra("AlertMessageKey", getResources().getString(R.string.age_invalid1));
            startActivityForResult(intent, AGE_INVALIDE_ERROR_ALERT_CODE);
    	}
    }
    
    /**
     * Shows the too-young message. The listener passed to init re-applies mNewBirthdate when
     * editing and continues to the edit menu. When creating, the profile already holds the new
     * date, and the listener starts the next screen.
     */
    private void showAlert1()
    {
	    AlertDialog dialog = new AlertDialog(this);
	    dialog.init(getResources().getString(R.string.age_too_young), null, new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
                if (mIsEditing)
                {
                	mProfile.setProfileBirthdate(mNewBirthdate);
                    pushProfileEditMenu();
                }
                else
                {
                    Intent intent = new Intent(ProfileBirthdayActivity2.this, ProfileAgeGenderActivity.class);
                    startActivity(intent);
                }	            
	        }
	    });
	    dialog.show();
    }
    
    /**
     * Copies the stored birthdate into the fields as two-digit day, month and year, using the
     * default time zone. Nothing changes when there is no profile or no date.
     */
    private void setBirthday()
    {
        if ((mProfile != null) && (mProfile.getProfileBirthdate() != null))
        {
            SimpleDateFormat format = new SimpleDateFormat("dd");
            day.setText(String.format("%02d",Integer.valueOf(format.format(mProfile.getProfileBirthdate()))));
            
            format.applyPattern("MM");
            month.setText(String.format("%02d",Integer.valueOf(format.format(mProfile.getProfileBirthdate()))));
            
            format.applyPattern("yy");
            year.setText(String.format("%02d",Integer.valueOf(format.format(mProfile.getProfileBirthdate()))));

        }
    }
  
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Up/down press the current field's arrow and show its hover image until onKeyUp, unless the
     * back or continue button has focus. mUpArrow and mDownArrow are first set by setBirthdayArrow
     * from onResume. Left/right move between YEAR, MONTH and DAY; past either end the arrows are
     * hidden and the key goes to the superclass. While continue has focus, left stays on DAY, and
     * while back has focus, right stays on YEAR; either way setBirthdayArrow then focuses that
     * field's up arrow.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isHandled = true;

        DebugLog.d(TAG, "keyCode=" + keyCode); 
        
        if(keyCode== KeyEvent.KEYCODE_DPAD_UP){
        	if(!isBackFocus() && !isContinueFocus()) {
	        	mUpArrow.setBackgroundResource(R.drawable.session_up_arrow_tab_hover);
	    		mUpArrow.performClick();
        	}
        } else if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
        	if(!isBackFocus() && !isContinueFocus()) {
	        	mDownArrow.setBackgroundResource(R.drawable.session_down_arrow_tab_hover);
				mDownArrow.performClick();
        	}
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            DebugLog.d(TAG, "CurrentFocus()=menu_back::" +(getCurrentFocus() == findViewById(R.id.menu_continue)));
            if (mBirthdayState == BirthdayState.YEAR)
            {
            	hideAllViews();
            	isHandled = super.onKeyDown(keyCode, event);
            }
            else if(mBirthdayState == BirthdayState.MONTH)
            {
            	mBirthdayState = BirthdayState.YEAR;
            	setBirthdayArrow();
            }
            else if(mBirthdayState == BirthdayState.DAY)
            {
            	if(!isContinueFocus()) {
            		mBirthdayState = BirthdayState.MONTH;
            	}
            	setBirthdayArrow();
            	
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

            DebugLog.d(TAG, "CurrentFocus()=menu_continue::" +(getCurrentFocus() == findViewById(R.id.menu_continue)));
            if (mBirthdayState == BirthdayState.YEAR)
            {
            	if(!isBackFocus()) {
            		mBirthdayState = BirthdayState.MONTH;
            	}
                setBirthdayArrow();

            }
            else if(mBirthdayState == BirthdayState.MONTH)
            {
            	mBirthdayState = BirthdayState.DAY;
            	setBirthdayArrow();
            }
            else if (mBirthdayState == BirthdayState.DAY)
            {
            	hideAllViews();
            	isHandled = super.onKeyDown(keyCode, event);
            }
        }
        else
        {
            // Other keys, including BACK, go to ProfileCreationActivity.onKeyDown.
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    private boolean isBackFocus() {
		return getCurrentFocus() == findViewById(R.id.menu_back);
	}

	private boolean isContinueFocus() {
		return getCurrentFocus() == findViewById(R.id.menu_continue);
	}

	/**
	 * Restores the normal arrow images swapped in by onKeyDown; up and down releases are consumed
	 * here.
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        boolean isHandled = true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
        	mUpArrow.setBackgroundResource(R.drawable.session_up_arrow_tab_1);
        } else if (keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
        	mDownArrow.setBackgroundResource(R.drawable.session_down_arrow_tab_1);
        } else {
        	isHandled = super.onKeyUp(keyCode, event); 
        }
        return isHandled;
    }
    /**
     * Used before showing a single pair of arrows, and when the D-pad leaves the fields.
     */
    private void hideAllViews()
    {
    	View[] allViews = {yearUp, monthUp, dayUp, yearDown, monthDown, dayDown};
    	for (View view : allViews)
        {
            view.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Shows only the current field's arrow pair, focuses its up arrow and makes that pair the
     * target of D-pad up/down. A field left empty, e.g. by checkDate, gets its default back: year
     * 10, or 01 for month and day.
     */
    private void setBirthdayArrow()
    {
    	hideAllViews();
    	if(mBirthdayState == BirthdayState.YEAR){
    		yearUp.setVisibility(View.VISIBLE);
    		yearDown.setVisibility(View.VISIBLE);
    		yearUp.requestFocus();
    		mUpArrow = yearUp;
        	mDownArrow = yearDown;
        	if(TextUtils.isEmpty(year.getText()))
        	{
        		year.setText(String.format("%02d", 10));
        	}
    	}
    	else if(mBirthdayState == BirthdayState.MONTH){
    		monthUp.setVisibility(View.VISIBLE);
    		monthDown.setVisibility(View.VISIBLE);
    		monthUp.requestFocus();
    		mUpArrow = monthUp;
        	mDownArrow = monthDown;
        	if(TextUtils.isEmpty(month.getText()))
        	{
        		month.setText(String.format("%02d", 1));
        	}
    	}
    	else if(mBirthdayState == BirthdayState.DAY){
    		dayUp.setVisibility(View.VISIBLE);
    		dayDown.setVisibility(View.VISIBLE);
    		dayUp.requestFocus();
    		mUpArrow = dayUp;
        	mDownArrow = dayDown;
        	if(TextUtils.isEmpty(day.getText()))
        	{
        		day.setText(String.format("%02d", 1));
        	}
    	}
    }
    /**
     * Number of days in the entered month for the year 2000 + yy. The year field must hold
     * digits, or parseInt throws; a month that is not a number gives 31.
     */
    private int maxDay(){
    	int mMonth = 0;
    	try
    	{
    		mMonth = Integer.parseInt(month.getText().toString());
    	}
    	catch (NumberFormatException e)
    	{
    	}
    	// Also rewrites the shared yearString and yearInt, which checkDate sets as well.
    	yearString = year.getText().toString();
		yearInt = Integer.parseInt(yearString) +2000;
    	if (mMonth ==4 || mMonth==6 || mMonth==9 || mMonth==11)
    	{
    		return 30;
    	}
    	else if (mMonth ==2)
    	{
    		// yy 00 gives 2000, which is divisible by 400, so February has 29 days; yy 01 gives
    		// 2001, so 28.
    		if((yearInt % 4 == 0 && yearInt % 100 != 0) || (yearInt % 400 == 0))
    		{
    			if(mMonth==2){
    				return 29;
    			}
    		}
    		else
    		{
    			if(mMonth==2){
    				return 28;
    			}
    		}
    	}  
    	else
    	{
    		return 31;
    	}
    	return mMaxDay;
    }
	/**
	 * Clamps the day to the length of the current month. A day that is not a number is left as it is.
	 */
	private void resetDay() {
		int dayValueInteger = 0;
		try
		{
			dayValueInteger = Integer.parseInt(day.getText().toString());
		}
		catch (NumberFormatException e)
		{
		}
		// E.g. day 31 with month 02 and yy 01 gives a max of 28, so the day becomes 28.
		int maxDay = maxDay();
		if(dayValueInteger >maxDay)
		{
			day.setText(String.format("%02d", maxDay));
		}
	}
}
