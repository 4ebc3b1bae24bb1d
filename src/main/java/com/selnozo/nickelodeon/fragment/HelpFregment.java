/*
 * Shows a help menu with three buttons, each opening its own help screen activity. One shared flag
 * ignores further taps after the first accepted one until the fragment resumes again, so quick
 * repeated taps start only one screen.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.AlertActivity1;
import com.selnozo.nickelodeon.activity.HelpFaqActivity;
import com.selnozo.nickelodeon.activity.HelpVideoActivity;

public class HelpFregment extends Fragment {

	public static final String TAG = HelpFregment.class.getSimpleName();
	private Activity mAct;

	/**
	 * Set by the first accepted click and cleared only in onResume, so taps made while a launched
	 * screen is still opening do nothing.
	 */
	private boolean isLoading = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.help_menu_tab_1_fregment,
				container, false);
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final View faq = view.findViewById(R.id.menuButton1);
		final View video = view.findViewById(R.id.menuButton2);
		final View contact = view.findViewById(R.id.menuButton3);

		// One listener serves all three buttons and tells them apart by object reference rather
		// than by id.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == faq) {
					if (!isLoading) {
						isLoading = true;
						Intent intent = new Intent(mAct,
								HelpFaqActivity.class);
						startActivity(intent);
					}
				} else if (v == video) {
					if (!isLoading) {
						isLoading = true;
						Intent intent = new Intent(mAct,
								HelpVideoActivity.class);
						startActivity(intent);
					}
				} else if (v == contact) {
					if (!isLoading) {
						isLoading = true;
						Intent intent = new Intent(mAct,
								AlertActivity1.class);
						startActivity(intent);
					}
				}
			}
		};

		faq.setOnClickListener(listener);
		video.setOnClickListener(listener);
		contact.setOnClickListener(listener);

	}

	@Override
	public void onResume() {
		// Returning from a launched help screen resumes this fragment, and clearing the flag here
		// makes the buttons work again.
		isLoading = false;
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
