/*
 * Gates a screen behind an addition question: two random numbers are shown and the user must enter
 * their sum by keyboard, by the on-screen arrows or by the D-pad. onResume draws fresh numbers
 * each time, and validate decides the outcome: a right answer starts the passed-in intent or
 * returns RESULT_OK, then finishes. When the caller allows dismissal, a wrong answer, back or a
 * 30-second timer returns RESULT_CANCELED; otherwise a wrong answer only redraws the question.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.util.Random;

import utils.DebugLog;

public class ControleParentalActivity extends ProfileActivity {

	/**
	 * Boolean extra; when true the user may leave without answering, through back, the back
	 * button, a wrong answer or the timeout.
	 */
	public static final String ControleParentalMayDismissKey = "controleParentalDismissKey";
	/**
	 * Parcelable Intent extra, started on a right answer in place of returning RESULT_OK.
	 */
	public static final String ControleParentalNextIntentKey = "next_intent";
	
	private static final String TAG = "ControleParentalActivity";
	private int mFirstNumber;
	private int mSecondNumber;
	private View mUpArrow;
	private View mDownArrow;
	private boolean mMayDismiss = false;
	private EditText mAnswer;
	private View mBackGround;
	private Runnable mTimerRunnable;
	private Handler mHandler;
	private Runnable mDpadRunnable;
	/**
	 * True while the answer was last changed by the arrows; typing or any key press clears it, so
	 * the text watcher checks input again.
	 */
	private boolean mIsDpadMode;
	private Intent nextIntent;
	
	/**
	 * Start value for an arrow press on an empty field: the first up press shows 61, the first
	 * down press 59.
	 */
	private static final int DEFAULT_ANSWER_VALUE = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.controle_parental_tab_1);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mMayDismiss = getIntent().getBooleanExtra(ControleParentalMayDismissKey, false);
		nextIntent = getIntent().getParcelableExtra(ControleParentalNextIntentKey);
		
		mBackGround = (View) findViewById(R.id.background);
		mAnswer = (EditText) findViewById(R.id.editText1);
		
		mAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	mIsDpadMode = false;
	        	// soft keyboard actions come without a key event
	        	boolean handled = (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) 
	        			&& (event == null || !(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || !TextUtils.isEmpty(v.getText()));
	        	// The check above accepts IME Done or Enter but refuses Enter on an empty field;
	        	// Done with empty text still reaches validate, which counts it as wrong.
	        	if (handled) {
	                validate(v.getText().toString());
	            }
	        	if(handled){
    				InputMethodManager imm = (InputMethodManager)getSystemService(
    					      Context.INPUT_METHOD_SERVICE);
    				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    			}
				return handled;
	        }
	    });
		
		TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Checks as soon as two characters are typed, since every possible sum, 20 to 94,
				// has two digits. Arrow changes also arrive here through setText and are skipped
				// by dpad mode.
				if(!mIsDpadMode && s.length() >= 2){
					validate(s.toString());
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mAnswer.getWindowToken(), 0);
				}
			}
		};
		
		
		mAnswer.addTextChangedListener(watcher);
		
		mAnswer.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				mIsDpadMode = false;
				return false;
			}
		});
		
		mUpArrow = findViewById(R.id.up_arrow);
		mDownArrow = findViewById(R.id.down_arrow);
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playClick();
				// Set before updateAnswer so that its setText is not checked as typed input.
				mIsDpadMode = true;
				if(v == mUpArrow) {
					updateAnswer(1);
				}else if(v == mDownArrow) {
					updateAnswer(-1);
				}
			}
		};
		
		mUpArrow.setOnClickListener(listener);
		mDownArrow.setOnClickListener(listener);
		
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ControleParentalActivity.this.cancel(v);
			}
		});
		
		mBackGround.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAnswer.getWindowToken(), 0);				
			}
		});
		
		if (mMayDismiss){
			mTimerRunnable = new Runnable() {
				@Override
				public void run() {
					cancel(findViewById(R.id.backBtn));
				}
			};	
		}				
		
		// Posted by updateAnswer when the arrows land on the sum, so the right value is checked
		// after a short pause.
		mDpadRunnable = new Runnable() {
			
			@Override
			public void run() {
				validate(mAnswer.getText().toString());
			}
		};
		
		mHandler = new Handler();
	}
	
	@Override
	protected void onResume() {
		mIsDpadMode = false;
		randomizeNumbers();
		setLabels();
	
		if (mMayDismiss) {
			// Removing first keeps repeated resumes from stacking timers; each resume restarts the
			// full 30 seconds.
			mHandler.removeCallbacks(mTimerRunnable);
			mHandler.postDelayed(mTimerRunnable, 30000);
		}else{
			findViewById(R.id.backBtn).setVisibility(View.GONE);
		}
		
		super.onResume();
	}
	
	/**
	 * Steps the answer by delta, clamped to 1 through 99; an empty field plus up gives 61, and 99
	 * plus up stays 99. A pending check is cancelled first, and a new one is queued 600 ms out
	 * only on the sum, so a further press cancels it.
	 */
	public void updateAnswer(int delta){
		mHandler.removeCallbacks(mDpadRunnable);
		String answerValue = mAnswer.getText().toString();
		int currentValue;
		if(TextUtils.isEmpty(answerValue)) currentValue = DEFAULT_ANSWER_VALUE;
		else currentValue = Integer.valueOf(answerValue);
		currentValue += delta;
		if(currentValue > 99) currentValue = 99;
		else if(currentValue < 1) currentValue = 1;
		mAnswer.setText(""+currentValue);
		mAnswer.selectAll();
		
		if(currentValue == mFirstNumber + mSecondNumber) {
			mHandler.postDelayed(mDpadRunnable, 600);
		}
	}
	
	
	/**
	 * An empty or null answer counts as wrong; the Integer is unboxed, so the comparison is
	 * numeric.
	 */
	public void validate(String answerValue) {
		boolean isValid = false;
		if(answerValue != null && !answerValue.isEmpty())
		{
			if(Integer.valueOf(answerValue) == mFirstNumber + mSecondNumber){
				isValid = true;
			}else{
				isValid = false;
			}
		}
		Intent returnIntent = new Intent();
		
		if (isValid) {
			if(nextIntent != null){
				DebugLog.d(TAG, "ControleParentalActivity startActivity");
				startActivity(nextIntent);
			}else{
				setResult(RESULT_OK, returnIntent);
			}
			finish();
		}else if (mMayDismiss){
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		}else{
			// A gate that cannot be dismissed redraws the question and clears the field instead of
			// finishing.
			randomizeNumbers();
			setLabels();
		}
    }

	/**
	 * Does nothing unless dismissal is allowed, so back cannot close a gate that must be answered.
	 */
	public void cancel(View view){
		if(mMayDismiss)
		{
			MNJApplication.getSoundPlayer().playClick();
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(mMayDismiss)
		{
			super.onBackPressed();
		}
	}
	
	private void randomizeNumbers()
	{		
		// Each nextInt(38) gives 0 to 37, so each number is 10 to 47 and the sum 20 to 94.
		Random rnd = new Random();	
		mFirstNumber = rnd.nextInt(38)+10;
		mSecondNumber = rnd.nextInt(38)+10;
	}
	
	private void setLabels()
	{
		((TextView) findViewById(R.id.fontTextView3)).setText(String.valueOf(mFirstNumber));
		((TextView) findViewById(R.id.fontTextView5)).setText(String.valueOf(mSecondNumber));
		((TextView) findViewById(R.id.editText1)).setText("");		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.d(TAG, "keyCode=" + keyCode);
		boolean handled = true;
		// D-pad up and down show the hover image, act as arrow clicks and are consumed; onKeyUp
		// restores the normal image.
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			mUpArrow.setBackgroundResource(R.drawable.session_up_arrow_tab_hover);
			mUpArrow.performClick();
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			mDownArrow.setBackgroundResource(R.drawable.session_down_arrow_tab_hover);
			mDownArrow.performClick();
		}else{
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				cancel(findViewById(R.id.backBtn));
			}
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
			mUpArrow.setBackgroundResource(R.drawable.session_up_arrow_tab_1);
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			mDownArrow.setBackgroundResource(R.drawable.session_down_arrow_tab_1);
		}else{
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	/**
	 * Creates the receiver once and registers it for ACTION_CLOSE_SYSTEM_DIALOGS, as AlertActivity
	 * does.
	 */
	@Override
	public void initHomeReceiver() {
		super.initHomeReceiver();	
		if (mHomeKeyEventReceiver == null){
			mHomeKeyEventReceiver = new HLBaseBroadcastReceivere();
		}
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	

}
