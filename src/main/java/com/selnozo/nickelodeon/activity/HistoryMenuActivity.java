/*
 * Shows up to three buttons, one per profile of the current user, and opens HistoryProfileActivity
 * for the tapped one. Profiles beyond the third get no button, and buttons without a profile are
 * hidden. The isLoading flag blocks repeated taps until the activity resumes.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.view.MenuButton;

import java.util.LinkedList;
import java.util.List;

import utils.DebugLog;

public class HistoryMenuActivity extends MenuActivity {

	private List<Profile> mProfiles;

	private boolean isLoading=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUseQuitInsteadOfContinue = true;
		setContentView(R.layout.history_menu_tab_1);

		// Read once in onCreate; profile changes are picked up only when the activity is
		// recreated.
		mProfiles = MNJApplication.getUser_2().getProfiles();

		setHistoryButtons();
	}

	private void setHistoryButtons() {
		List<MenuButton> menuButtons = new LinkedList<MenuButton>();
		MenuButton firstProfile = (MenuButton) findViewById(R.id.menuButton1);
		MenuButton secondProfile = (MenuButton) findViewById(R.id.menuButton2);
		MenuButton thirdProfile = (MenuButton) findViewById(R.id.menuButton3);
		menuButtons.add(firstProfile);
		menuButtons.add(secondProfile);
		menuButtons.add(thirdProfile);
		for (int i = 0; i < menuButtons.size(); i++) {
			final int index = i;
			final MenuButton currentButton = menuButtons.get(index);
			if (mProfiles.size() > i) {
				currentButton.setVisibility(View.VISIBLE);
				// The profile name is inserted into the localized button-title template.
				currentButton.setButtonTitle(String.format(
						getResources().getString(R.string.history_menu_profile),
						mProfiles.get(index).getProfileName() ));
				currentButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Ignores further taps until onResume clears the flag, so a fast double
						// tap opens only one screen.
						if(!isLoading){
							isLoading = true;
							Intent i = null;
							i = new Intent(HistoryMenuActivity.this, HistoryProfileActivity.class);								

							// Set before startActivity so the profile chosen is the one pushed.
							mProfileToPush = mProfiles.get(index);
							startActivity(i);
						}

					}
				});
			} else {
				currentButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		// Clearing on resume re-enables the buttons after returning from the profile screen.
		isLoading=false;
		super.onResume();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.d("ender", "login onConfigurationChanged");

		super.onConfigurationChanged(newConfig);
	}
}
