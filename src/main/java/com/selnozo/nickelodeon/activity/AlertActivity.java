/*
 * Shows a two-choice alert whose text can be replaced through the AlertMessageKey extra, and
 * returns the user's choice to the caller. goBack yields RESULT_CANCELED with false and goForth
 * yields RESULT_OK with true, both under the AlertReturnKey extra, and the activity then finishes.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;

public class AlertActivity extends MenuActivity {

	public static final String AlertMessageKey = "AlertMessageKey";
	/**
	 * Callers must read the result through this constant; its value, AlertReturnKey, differs from
	 * the constant's name.
	 */
	public static final String AlertReturnIntentResultKey = "AlertReturnKey";
	
	private boolean isLoading = false;
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        setContentView(R.layout.alert_tab_1);
        
        String message = (String) getIntent().getStringExtra(AlertMessageKey);
        
        // Without the extra, the text set in the layout stays.
        if(message != null)
        {
        	TextView messageTextView = (TextView) findViewById(R.id.textView1);
        	messageTextView.setText(message);
        }
    }
	
	@Override
	protected void goBack(View view) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(AlertReturnIntentResultKey, false);
		setResult(RESULT_CANCELED, returnIntent);
		finish();
	}

	@Override
	protected void goForth(View view) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(AlertReturnIntentResultKey, true);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	protected void onResume() {
		isLoading=false;
		super.onResume();
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Creates the receiver once and registers it for ACTION_CLOSE_SYSTEM_DIALOGS, which the system
	 * broadcasts when a user action such as pressing Home should close dialogs.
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
