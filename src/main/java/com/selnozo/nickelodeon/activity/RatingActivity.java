package com.selnozo.nickelodeon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.MediaSerie;
import com.selnozo.nickelodeon.model.Profile;

import view.RatingDialog;

/**
 * Rating test after an extract of the video menu (extra "ratingTestKey"): the player's rating
 * dialog, with no episode whose rating would be sent. Closing it ends the screen.
 */
public class RatingActivity extends HLBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RatingDialog dialog = new RatingDialog(this, R.style.alert_dialog);
		dialog.init(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				finish();
			}
		}, null, MediaSerie.UNKNOWN, (Profile) getIntent().getParcelableExtra("parcelableProfileKey"), false);
		dialog.show();
	}
}
