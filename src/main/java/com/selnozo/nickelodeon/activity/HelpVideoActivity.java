/*
 * Shows five help-video buttons and plays the chosen video in MoviePlayerActivity. onCreate sets
 * the inherited quit flag and inflates the layout, then initView gives each MenuButton its
 * thumbnail and title and attaches one shared click listener. The listener turns the clicked view
 * id into a slot from 0 to 4. startVideo maps that slot to a video index and builds the player
 * intent.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.view.MenuButton;

import org.json.JSONArray;

public class HelpVideoActivity extends MenuActivity {
	/**
	 * Filled in order by initView; slot n in startVideo belongs to mBtn(n+1).
	 */
	private MenuButton mBtn1, mBtn2, mBtn3, mBtn4, mBtn5;
	private JSONArray mURLs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUseQuitInsteadOfContinue = true;
		setContentView(R.layout.help_video_tab);
		initData();
		initView();
	}

	private void initView() {
		mBtn1 = (MenuButton) findViewById(R.id.menuButton1);
		mBtn2 = (MenuButton) findViewById(R.id.menuButton2);
		mBtn3 = (MenuButton) findViewById(R.id.menuButton3);
		mBtn4 = (MenuButton) findViewById(R.id.menuButton4);
		mBtn5 = (MenuButton) findViewById(R.id.menuButton5);

		mBtn1.setIcon(getResources().getDrawable(R.drawable.help_video_thumbnail_1_tab_1));
		mBtn1.setButtonTitle(getResources().getString(R.string.help_video_title_1));

		mBtn2.setIcon(getResources().getDrawable(R.drawable.help_video_thumbnail_2_tab_1));
		mBtn2.setButtonTitle(getResources().getString(R.string.help_video_title_2));

		mBtn3.setIcon(getResources().getDrawable(R.drawable.help_video_thumbnail_3_tab_1));
		mBtn3.setButtonTitle(getResources().getString(R.string.help_video_title_3));

		mBtn4.setIcon(getResources().getDrawable(R.drawable.help_video_thumbnail_4_tab_1));
		mBtn4.setButtonTitle(getResources().getString(R.string.help_video_title_4));

		mBtn5.setIcon(getResources().getDrawable(R.drawable.help_video_thumbnail_5_tab_1));
		mBtn5.setButtonTitle(getResources().getString(R.string.help_video_title_5));

		// One listener serves all five buttons and dispatches on the view id, so a new button
		// needs a case here and a mapping in startVideo.
		View.OnClickListener l = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.menuButton1:
					startVideo(0);
					break;
				case R.id.menuButton2:
					startVideo(1);
					break;
				case R.id.menuButton3:
					startVideo(2);
					break;
				case R.id.menuButton4:
					startVideo(3);
					break;
				case R.id.menuButton5:
					startVideo(4);
					break;
				}
			}
		};

		mBtn1.setOnClickListener(l);
		mBtn2.setOnClickListener(l);
		mBtn3.setOnClickListener(l);
		mBtn4.setOnClickListener(l);
		mBtn5.setOnClickListener(l);

	}
	private void initData(){
	}
	private void startVideo(int position) {
		// -1 marks an unknown slot. The default branch keeps that value, and the > 0 test below
		// then starts nothing.
		int VideoUrlPosition = -1;

		// Example: tapping menuButton4 gives slot 3, which maps to video index 1.
		switch (position) {
		case 0:
			VideoUrlPosition = 13;
			break;
		case 1:
			VideoUrlPosition = 14;
			break;
		case 2:
			VideoUrlPosition = 15;
			break;
		case 3:
			VideoUrlPosition = 1;
			break;
		case 4:
			VideoUrlPosition = 8;
			break;
		default:
			break;
		}

		getResources();
	
		// The player starts only for a positive index whose URL the application can resolve from
		// resources; otherwise the tap does nothing and no message is shown.
		if (VideoUrlPosition > 0 && MNJApplication.getVideoUrl(getResources(), VideoUrlPosition)!=null) {
			Intent intent = new Intent(this, MoviePlayerActivity.class);
			// The extras tell the player to hide its continue button, give it the URL and content
			// id to play, and select the tutorial controller mode, sent as an enum ordinal.
			intent.putExtra("HideContinueButton", true);
			intent.putExtra("videoUrl", MNJApplication.getVideoUrl(getResources(), VideoUrlPosition));
			intent.putExtra("contentId", MNJApplication.getVideoContentId(VideoUrlPosition));
			intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal());
			startActivity(intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
