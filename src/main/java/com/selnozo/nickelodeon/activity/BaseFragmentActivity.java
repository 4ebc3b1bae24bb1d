package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selnozo.nickelodeon.MNJApplication;

import view.CustomProgressDialog;

/**
 * Base of the activities built from fragments (LoginActivity): registers with MNJApplication like
 * HLBaseActivity, and shows errors and closes the progress dialog the same way.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MNJApplication.addActivity(this);
	}

	protected void showError(String errorStr) {
		Intent intent = new Intent(this, AlertActivity.class);
		intent.putExtra("AlertMessageKey", errorStr);
		startActivity(intent);
	}

	protected void dismissDialog() {
		CustomProgressDialog.dismissProgressDialog();
	}
}
