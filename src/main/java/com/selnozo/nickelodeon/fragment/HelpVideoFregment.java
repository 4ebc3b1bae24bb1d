/*
 * Shows five help-video buttons, each with its own thumbnail and title, and starts the movie
 * player for the one tapped. A click is mapped from button id to a position from 0 to 4.
 * startVideo then maps that position to a video index and launches the player only when the
 * application has a URL for that index. The player intent marks playback as a tutorial video and
 * sets the hide-continue flag.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.view.MenuButton;

public class HelpVideoFregment extends Fragment {

	public static final String TAG = HelpVideoFregment.class.getSimpleName();
	private Activity mAct;
	/**
	 * Intent extra key that is set to true on every video launched from here.
	 */
	public static final String MenuIntentHideContinueKey = "HideContinueButton";
	/**
	 * Bound in initView; all five ids must exist in the layout as MenuButton views, or the cast or
	 * the later setIcon calls fail.
	 */
	private MenuButton mBtn1, mBtn2, mBtn3, mBtn4, mBtn5;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mAct = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.help_video_tab_fregment,
				container, false);
		return view;

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView(view);

	}

	private void initView(View view) {

		mBtn1 = (MenuButton) view.findViewById(R.id.menuButton1);
		mBtn2 = (MenuButton) view.findViewById(R.id.menuButton2);
		mBtn3 = (MenuButton) view.findViewById(R.id.menuButton3);
		mBtn4 = (MenuButton) view.findViewById(R.id.menuButton4);
		mBtn5 = (MenuButton) view.findViewById(R.id.menuButton5);

		// Each button gets the thumbnail and title resources with the same number, so button 1
		// uses thumbnail 1 and title 1.
		mBtn1.setIcon(getResources().getDrawable(
				R.drawable.help_video_thumbnail_1_tab_1));
		mBtn1.setButtonTitle(getResources()
				.getString(R.string.help_video_title_1));

		mBtn2.setIcon(getResources().getDrawable(
				R.drawable.help_video_thumbnail_2_tab_1));
		mBtn2.setButtonTitle(getResources()
				.getString(R.string.help_video_title_2));

		mBtn3.setIcon(getResources().getDrawable(
				R.drawable.help_video_thumbnail_3_tab_1));
		mBtn3.setButtonTitle(getResources()
				.getString(R.string.help_video_title_3));

		mBtn4.setIcon(getResources().getDrawable(
				R.drawable.help_video_thumbnail_4_tab_1));
		mBtn4.setButtonTitle(getResources()
				.getString(R.string.help_video_title_4));

		mBtn5.setIcon(getResources().getDrawable(
				R.drawable.help_video_thumbnail_5_tab_1));
		mBtn5.setButtonTitle(getResources()
				.getString(R.string.help_video_title_5));

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the five bound buttons use this listener; any other id falls to the default
				// case and nothing happens.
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
				default:
					break;
				}
			}
		};

		mBtn1.setOnClickListener(listener);
		mBtn2.setOnClickListener(listener);
		mBtn3.setOnClickListener(listener);
		mBtn4.setOnClickListener(listener);
		mBtn5.setOnClickListener(listener);

	}

	/**
	 * Turns the 0-based button position into a video index. For example, position 3 (the fourth
	 * button) gives index 1, and an unknown position keeps -1, so no player starts.
	 */
	private void startVideo(int position) {
		int VideoUrlPosition = -1;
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
		
		// The player starts only for a positive index with a non-null URL; the URL is looked up a
		// second time below to fill the intent.
		if (VideoUrlPosition > 0
				&& MNJApplication.getVideoUrl(getResources(),
						VideoUrlPosition) != null) {

			Intent intent = new Intent(mAct, MoviePlayerActivity.class);

			intent.putExtra(MenuIntentHideContinueKey, true);
			intent.putExtra("videoUrl",
					MNJApplication.getVideoUrl(getResources(),
							VideoUrlPosition));
			// The content id is looked up with the same video index as the URL, so the two always
			// refer to the same entry.
			intent.putExtra("contentId",
					MNJApplication.getVideoContentId(VideoUrlPosition));

			intent.putExtra("flag", true);
			
			// Sent as the enum ordinal, so the receiving side has to decode it against the same
			// enum order.
			intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal());
			
			startActivity(intent);
		}
	}
	

}
