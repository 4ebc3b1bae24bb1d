/*
 * Help menu screen whose three buttons open the FAQ list, the help video screen and
 * AlertActivity1. A single listener serves all three and tells them apart by view identity.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.selnozo.nickelodeon.R;

public class HelpActivity extends MenuActivity {

	/**
	 * Set on the first click so that repeated clicks start only one activity; onResume clears it
	 * when the user comes back.
	 */
	private boolean isLoading = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUseQuitInsteadOfContinue = true;	
		setContentView(R.layout.help_menu_tab_1);
		final View faq = findViewById(R.id.menuButton1);
		final View video = findViewById(R.id.menuButton2);
		final View contact = findViewById(R.id.menuButton3);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == faq) {
					if(!isLoading) {
						isLoading = true;
						Intent intent = new Intent(HelpActivity.this, HelpFaqActivity.class);
						startActivity(intent);
					}
				} else if (v == video) {
					if(!isLoading) {
						isLoading = true;
						Intent intent = new Intent(HelpActivity.this, HelpVideoActivity.class);
						startActivity(intent);
					}
					
				} else if (v == contact) {
					if(!isLoading) {
						isLoading = true;
						Intent intent = new Intent(HelpActivity.this, AlertActivity1.class);
						startActivity(intent);
					}
				}
			}
		};
		faq.setOnClickListener(clickListener);
		video.setOnClickListener(clickListener);
		contact.setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		// Cleared before the base onResume runs, so the buttons work again after the user returns
		// from a launched screen.
		isLoading = false;
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
