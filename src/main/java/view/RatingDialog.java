package view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.model.ContentModel;
import com.selnozo.nickelodeon.model.MediaSerie;
import com.selnozo.nickelodeon.model.Profile;

import org.apache.http.HttpResponse;

import utils.DebugLog;

/**
 * Asks after an episode whether the child liked it, and sends the rating of the profile to the
 * web service. When it closes, however, it tells the player (MSG_WHAT_RETING_DIALOG_DIS), which
 * goes on to the next episode; not when the session is over and only this episode could end.
 */
public class RatingDialog extends Dialog implements HTTPConnectorListener {
	private static final String TAG = "RatingDialog";

	private Handler mHandler;
	private String mMediaId;
	private Profile mProfile;
	private boolean mIsSessionOver;
	private HTTPConnector mRatingInterface = new HTTPConnector(this);

	public RatingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_message);
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(R.string.dialog_rating_title);
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.dialog_message).setVisibility(View.GONE);
		TextView dislike = (TextView) findViewById(R.id.dialog_cancel);
		dislike.setText(R.string.dialog_rating_dislike);
		dislike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate("DISLIKE");
				dismiss();
			}
		});
		TextView like = (TextView) findViewById(R.id.dialog_ok);
		like.setText(R.string.dialog_rating_like);
		like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rate("LIKE");
				dismiss();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mHandler != null && mIsSessionOver) {
					mHandler.sendEmptyMessage(MoviePlayerActivity.MSG_WHAT_RETING_DIALOG_DIS);
				}
			}
		});
	}

	/**
	 * mediaSerie: the series of the episode, which the dialog does not show. isSessionOver: the
	 * player's mode, true while the session runs, false when the session is over and the child
	 * only finishes the episode.
	 */
	public void init(Handler handler, String mediaId, MediaSerie mediaSerie, Profile profile, boolean isSessionOver) {
		mHandler = handler;
		mMediaId = mediaId;
		mProfile = profile;
		mIsSessionOver = isSessionOver;
		findViewById(R.id.dialog_ok).requestFocus();
	}

	@Override
	public void show() {
		super.show();
		MNJApplication.getSoundPlayer().playRateStart();
	}

	/**
	 * Sends LIKE or DISLIKE for the episode; null (the dialog timed out) sends nothing.
	 */
	public void rate(String value) {
		if (value == null || mProfile == null || mMediaId == null) {
			return;
		}
		if ("LIKE".equals(value)) {
			MNJApplication.getSoundPlayer().playRateLike();
		}
		ContentModel.rating(mRatingInterface, mProfile.getProfileIdentifier(), mMediaId, value);
	}

	@Override
	public void onDataFetched(HTTPConnector connector, byte[] data, HttpResponse response, byte[] requestData) {
		DebugLog.d(TAG, "rating sent for " + mMediaId);
	}

	@Override
	public void onFailure(HTTPConnector connector) {
		DebugLog.e(TAG, "rating not sent for " + mMediaId);
	}
}
