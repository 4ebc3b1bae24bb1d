/*
 * Shows a menu screen whose back and continue text buttons are set up from four boolean intent
 * extras: each can be hidden, and either can read as quit. Both buttons call the overridable hooks
 * goBack and goForth. Clicks share one isOnClicked flag, so only the first tap in a burst runs a
 * hook. Each tap also reschedules a handler message that clears the flag two seconds after the
 * latest tap, and onResume clears it as well. The nested handler also accepts finish messages
 * whose arg1 picks goBack or goForth, and it holds its activity only weakly.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.lang.ref.WeakReference;

public class MenuActivity extends ProfileActivity {

	/**
	 * Message code for the delayed debounce reset; it must differ from MSG_WHAT_FINISH_ACTIVITY
	 * because both are delivered to the same handler.
	 */
	public static final int MenuHandlerMsgWhat = 100222;
	/**
	 * True from the first accepted tap on either button until the handler's reset message or the
	 * next onResume; while it is true, taps still play the click sound but skip goBack and
	 * goForth.
	 */
	public boolean isOnClicked = false;
	/**
	 * Created with the instance so the click listeners can post to it; it keeps only a weak
	 * reference back to this activity.
	 */
	public MenuHandler Menuhandler = new MenuHandler(this);
	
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
	 * Intent extra keys; a missing extra reads as false, so a plain intent shows both buttons with
	 * their back and continue labels.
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
        
        // The flags are only stored here; setMenuButtons applies them to the views later, from
        // onResume.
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
        
        // Clears any debounce left from before the pause, so the user can tap at once on return
        // even if the reset message was never delivered.
        isOnClicked = false;
        
        // Runs on each resume so flags changed by onNewIntent take effect, since Android calls
        // onResume after onNewIntent.
        setMenuButtons();
    }
    
    /**
     * Override this method to do things when using the back button
     * @param view the view that was clicked
     */
    protected void goBack(View view) {
    	// Default back action just closes this screen; subclasses may replace it.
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
        // Either view may be missing from a subclass layout; a null lookup skips that button's
        // setup below.
        final TextView backButton = (TextView) findViewById(R.id.menu_back);
        final TextView continueButton = (TextView) findViewById(R.id.menu_continue);
        
        View.OnClickListener backOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MNJApplication.getSoundPlayer().playClick();
				// Debounce: only the first tap runs goBack. Example: taps at 0 s and 1.5 s run
				// goBack once, and the flag clears at 3.5 s.
				if(!isOnClicked){
					isOnClicked = true;
					goBack(v);
				}
				// Each tap, accepted or not, cancels the pending reset and posts a new one, so the
				// two seconds count from the latest tap.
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
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            backButton.setVisibility(mHideBackButton ? View.INVISIBLE : View.VISIBLE);
            backButton.setText(getResources().getString(mUseQuitInsteadOfBack ? R.string.navigation_quit : R.string.navigation_back));
            backButton.setOnClickListener(backOnClickListener);
        }
        
        if (continueButton != null) {
            // Continue is hidden when either its hide flag or its quit flag is set.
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
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent's flags; they reach the buttons when onResume calls
        // setMenuButtons.
        mHideBackButton = intent.getBooleanExtra(MenuIntentHideBackKey, false);
        mHideContinueButton = intent.getBooleanExtra(MenuIntentHideContinueKey, false);
        mUseQuitInsteadOfBack = intent.getBooleanExtra(MenuIntentQuitNotBackKey, false);
        mUseQuitInsteadOfContinue = intent.getBooleanExtra(MenuIntentQuitNotContinueKey, false);
    }
    
    /**
     * Static and weakly linked so that queued delayed messages do not keep a destroyed activity
     * from being collected; messages that arrive after that are dropped.
     */
    private static class MenuHandler extends Handler {
		 private final WeakReference<MenuActivity> mActivity;
		 
		 public MenuHandler(MenuActivity parent) {
		     mActivity = new WeakReference<MenuActivity>(parent);
		 }
		
		 @Override
		 public void handleMessage(Message msg) {
			 
			 if (mActivity != null) {
				 MenuActivity activity = mActivity.get();
				 if (activity != null) {
					 if (msg != null) {
						 switch (msg.what) {
							case  MSG_WHAT_FINISH_ACTIVITY:
								// arg1 selects the hook, and obj must be a View or null because it
								// is cast and passed on; other arg1 values do nothing, and nothing
								// runs once the activity is finishing.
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
									// Ends the two-second debounce window started by a button tap.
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
