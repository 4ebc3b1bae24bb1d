/*
 * Shows the movie variant of the menu screen. Boolean intent extras read in onCreate decide
 * whether the back and continue text buttons show and whether they read as quit, and the buttons
 * call the overridable goBack and goForth hooks. A shared isOnClicked flag lets only the first tap
 * in a burst run a hook. A delayed message to the nested weakly-linked handler clears that flag
 * two seconds after the latest tap, and onResume clears it too. The handler can also run either
 * hook on a finish message, choosing by arg1.
 */
package com.selnozo.nickelodeon.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.lang.ref.WeakReference;

public class MenuForMovieActivity extends ProfileForMovieActivity {

	/**
	 * Reset message code; it is kept apart from the finish code because one handler receives both.
	 */
	public static final int MenuHandlerMsgWhat = 100222;
	/**
	 * Set by the first accepted tap; later taps are ignored until the handler resets it or the
	 * screen resumes.
	 */
	public boolean isOnClicked = false;
	/**
	 * Posting target for the listeners' reset messages; it refers back to this activity only
	 * weakly.
	 */
	public MenuForMovieHandler Menuhandler = new MenuForMovieHandler(this);
	
	/**
	 * Message to send to the handler in order to make the menu finish
	 */
	public static final int MSG_WHAT_FINISH_ACTIVITY = 1000;
	
	/**
	 * The sub message to finish the activity and restore the previous one
	 */
	public static final int MSG_WHAT_GO_BACK_ACTIVITY = 1002;
	
	/**
	 * The sub message to finish the activity and start the next one
	 */
	public static final int MSG_WHAT_START_NEXT_ACTIVITY = 1001;
    
	/**
	 * Extra keys read in onCreate; absent extras default to false.
	 */
	public static final String MenuIntentHideBackKey = "HideBackButton";
	public static final String MenuIntentHideContinueKey = "HideContinueButton";
	public static final String MenuIntentQuitNotBackKey = "UseQuitNotBack";
	public static final String MenuIntentQuitNotContinueKey = "UseQuitNotContinue";
	
	protected boolean mHideBackButton = false;
	protected boolean mHideContinueButton = false;
	protected boolean mUseQuitInsteadOfBack = false;
	protected boolean mUseQuitInsteadOfContinue = false;
	
	/* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Values are applied to the views in setMenuButtons, which runs from onResume.
        mHideBackButton = getIntent().getBooleanExtra(MenuIntentHideBackKey, false);
        mHideContinueButton = getIntent().getBooleanExtra(MenuIntentHideContinueKey, false);
        mUseQuitInsteadOfBack = getIntent().getBooleanExtra(MenuIntentQuitNotBackKey, false);
        mUseQuitInsteadOfContinue = getIntent().getBooleanExtra(MenuIntentQuitNotContinueKey, false); 
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // Unlocks the buttons on every return to the foreground, whatever reset message was
        // pending.
        isOnClicked = false;
        
        setMenuButtons();
    }
    
    /**
     * Override this method to do things when using the back button
     * @param view the view that was clicked
     */
    protected void goBack(View view) {
    	// Default back action closes this screen; subclasses may override it.
    	finish();
    }
    
    /**
     * Override this method to do things when using the continue button
     * @param view the view that was clicked
     */
    protected void goForth(View view) {
    }
    
    /**
     * Sets the Onclick listeners of the back and continue TextViews and if they should be visible or not
     */
    protected void setMenuButtons() {
        // A layout without these ids leaves the lookups null, and that button is then left
        // untouched.
        final TextView backButton = (TextView) findViewById(R.id.menu_back);
        final TextView continueButton = (TextView) findViewById(R.id.menu_continue);
        
        View.OnClickListener backOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MNJApplication.getSoundPlayer().playClick();
				// Only the first tap in a burst runs goBack. Example: taps at 0 s, 1 s and 1.8 s
				// call it once, and the flag clears at 3.8 s.
				if(!isOnClicked){
					isOnClicked = true;
					goBack(v);
				}
				// Rescheduling on every tap moves the unlock to two seconds after the most recent
				// tap.
				if(Menuhandler != null){
					Menuhandler.removeMessages(MenuHandlerMsgWhat);
					Menuhandler.sendEmptyMessageDelayed(MenuHandlerMsgWhat, 2000L);
				}
			}
		};
		
		View.OnClickListener forthOnClickListener = new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					
					MNJApplication.getSoundPlayer().playClick();
					if(!isOnClicked){
						isOnClicked = true;
						goForth(v);
					}
					if(Menuhandler != null){
						Menuhandler.removeMessages(MenuHandlerMsgWhat);
						Menuhandler.sendEmptyMessageDelayed(MenuHandlerMsgWhat, 2000L);
					}
				}
			};
        
        
        if (backButton != null) {
            // INVISIBLE keeps the button's layout space while hiding it.
            backButton.setVisibility(mHideBackButton ? View.INVISIBLE : View.VISIBLE);
            backButton.setText(getResources().getString(mUseQuitInsteadOfBack ? R.string.navigation_quit : R.string.navigation_back));
            backButton.setOnClickListener(backOnClickListener);
        }
        
        if (continueButton != null) {
            // Setting the quit flag for continue also hides that button.
            continueButton.setVisibility(mHideContinueButton || mUseQuitInsteadOfContinue ?
                    View.INVISIBLE : View.VISIBLE);
            continueButton.setText(getResources().getString(mUseQuitInsteadOfContinue ? R.string.navigation_quit : R.string.navigation_continue));
            continueButton.setOnClickListener(forthOnClickListener);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Holds the activity weakly so pending messages cannot keep it alive; once it is collected,
     * messages are ignored.
     */
    private static class MenuForMovieHandler extends Handler {
		 private final WeakReference<MenuForMovieActivity> mActivity;
		 
		 public MenuForMovieHandler(MenuForMovieActivity parent) {
		     mActivity = new WeakReference<MenuForMovieActivity>(parent);
		 }
		
		 @Override
		 public void handleMessage(Message msg) {
			 
			 if (mActivity != null) {
				 MenuForMovieActivity activity = mActivity.get();
				 if (activity != null) {
					 if (msg != null) {
						 switch (msg.what) {
							case  MSG_WHAT_FINISH_ACTIVITY:
								// Finish messages need a View or null in obj, because it is cast
								// and passed on; unknown arg1 values and finishing activities are
								// skipped.
								if(!activity.isFinishing()) {
									switch (msg.arg1) {
									case MSG_WHAT_GO_BACK_ACTIVITY:
										activity.goBack((View)msg.obj);
										break;
		
									case MSG_WHAT_START_NEXT_ACTIVITY:
										activity.goForth((View)msg.obj);
										break;
		
									}
								}
								break;
							case MenuHandlerMsgWhat:
								if(!activity.isFinishing()) {
									// Closes the debounce window so the buttons respond again.
									activity.isOnClicked = false;
								}
								break;
							default:
								break;
						}
					}
				}
			}
		    super.handleMessage(msg);
		}
	}
}
