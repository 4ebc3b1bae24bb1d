/*
 * Shows a fixed alert layout, with its text coming from the layout alone, and reports the user's
 * choice to the caller. goBack returns RESULT_CANCELED with false and goForth returns RESULT_OK
 * with true under the AlertReturnKey extra, then each finishes.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.selnozo.nickelodeon.R;

public class AlertActivity1 extends MenuActivity {

	public static final String AlertMessageKey = "AlertMessageKey";
	public static final String AlertReturnIntentResultKey = "AlertReturnKey";
	
	private boolean isLoading = false;
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        
        setContentView(R.layout.alert_tab_3);
        
    }
	
	@Override
	protected void goBack(View view) {
		// The boolean extra repeats the result code, so callers can read the choice from the
		// returned data alone.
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
}
