/*
 * Shows a list of episodes in a RecyclerView as an endless loop. getItemCount reports
 * Integer.MAX_VALUE, and onBindViewHolder maps each adapter position onto the dataset by modulo.
 * Each ViewHolder reads the profile, the current video and the session extras from the Intent
 * once, and handles focus, D-pad keys and clicks. The static mLastFocusedPosition is shared by all
 * holders and all adapter instances. The constructor, binding and key-up set it, and the focus
 * listener uses it to pull focus back when focus jumps more than one item away. A click either
 * returns to the player or, for users without a subscription, opens the membership screen.
 */
package com.selnozo.nickelodeon.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.MoreCoursesActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.OpenMembersActivity;

import entity.ContentEpisode;

import java.util.List;

import utils.DebugLog;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

	private static final String TAG = RecyclerAdapter.class.getSimpleName();

	private final List<ContentEpisode> mDataset;
	private final Activity mActivity;
	private final RecyclerView mRecyclerView;
	/**
	 * Source of the extras every ViewHolder reads in its constructor.
	 */
	private final Intent mIntent;

	private String mCurrentContentId;

	/**
	 * Static, so it is shared across adapter instances; each constructor resets it to the
	 * highlight position.
	 */
	private static int mLastFocusedPosition;
	/**
	 * Handed to each holder as its starting mPosition, which onBindViewHolder then overwrites with
	 * the real adapter position.
	 */
	private final int mPlayedIndex;
	/**
	 * An adapter position, not a dataset index, so only the one exact position in the endless
	 * range gets the focus background.
	 */
	private final int mHighlightPosition;
	/**
	 * When true, binding requests focus for rows whose content id matches mCurrentContentId.
	 */
	private final boolean mInitFocusable;

	public RecyclerAdapter(Activity activity, RecyclerView recyclerView, Intent intent, List<ContentEpisode> dataset, String currentContentId, int playedIndex, int postion, boolean initFocusable) {
		mDataset = dataset;
		mActivity = activity;
		mRecyclerView = recyclerView;
		mIntent = intent;
		mCurrentContentId = currentContentId;

		mPlayedIndex = playedIndex;
		mHighlightPosition = postion;
		mInitFocusable = initFocusable;

		mLastFocusedPosition = postion;
	}

	public static final class ViewHolder extends RecyclerView.ViewHolder {
		public View mItemView;
		public TextView mContentEpisodeView;
		public TextView mContentTitleView;
		public TextView[] mContentCapacityViews;
		public String mContentId;

		public RecyclerView mRecyclerView;
		final LinearLayoutManager mLayoutManager;
		public int mPosition;

		public Activity mActivity;

		public Intent mIntent;
		final String mProfileId;
		final String mPlayVideoUrl;
		final String mPlayVideoContentId;
		final int mVideoPosition;

		final int mSessionOverTimeLeft;
		final boolean mIsSessionOver;

		public ViewHolder(View itemView, Activity activity, RecyclerView recyclerView, Intent intent, int playedIndex) {
			super(itemView);
			mItemView = itemView;
			mActivity = activity;
			mRecyclerView = recyclerView;
			// The cast requires the RecyclerView to use a LinearLayoutManager; any other manager
			// throws ClassCastException.
			mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			mIntent = intent;
			mPosition = playedIndex;

			mProfileId = mIntent.getStringExtra("profileId");

			mPlayVideoUrl = mIntent.getStringExtra("mnj.play.video.URL");
			mPlayVideoContentId = mIntent.getStringExtra("mnj.play.video.CONTENTID");
			mVideoPosition = mIntent.getIntExtra("mnj.play.video.POSITION", 0);

			mSessionOverTimeLeft = mIntent.getIntExtra("mediaTimeLeft", 0);
			// Defaults to true when the extra is absent.
			mIsSessionOver = mIntent.getBooleanExtra("isSessionOver", true);

			mContentEpisodeView = (TextView) itemView.findViewById(R.id.content_episode);
			mContentTitleView = (TextView) itemView.findViewById(R.id.content_title);
			mContentCapacityViews = new TextView[] {(TextView) itemView.findViewById(R.id.content_aim1),
					(TextView) itemView.findViewById(R.id.content_aim2),
							(TextView) itemView.findViewById(R.id.content_aim3)};

			mItemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
						// Suppose the last focused position is 10. Focus may land on the views at
						// 9, 10 or 11; any other view gives it up and the view at 10 takes it
						// back. If the view at 10 is not laid out (null), any focus is accepted.
						View view = mLayoutManager.findViewByPosition(mLastFocusedPosition);

						// Only allow focus next to the last focused item, otherwise restore it
						if(view != null) {
							View prev = mLayoutManager.findViewByPosition(mLastFocusedPosition - 1);
							View next = mLayoutManager.findViewByPosition(mLastFocusedPosition + 1);
							View[] prevNext = new View[] {prev, view, next};
							for (View focusableView : prevNext) {
								if(focusableView == v) {
									return;
								}
							}

							v.clearFocus();
							view.requestFocus();
						}
					}else {
						// Losing focus restores the normal background; the focus background is set
						// on key-up instead.
						v.setBackgroundResource(R.drawable.more_courses_bg);
					}
				}
			});

			mItemView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					DebugLog.d(TAG, String.format("keyCode=%d, action=%d", keyCode, event.getAction()));

					int keyAction = event.getAction();
					// Only key-up acts; scrolling to two positions past this item in the pressed
					// direction keeps the next rows in view.
					if(KeyEvent.ACTION_UP == keyAction) {
						if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							mRecyclerView.scrollToPosition(mPosition - 2);
						}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							mRecyclerView.scrollToPosition(mPosition + 2);
						}

						v.setBackgroundResource(R.drawable.more_course_bg_focus);
						// Records the position of the view that received the key-up, for the focus
						// check above.
						mLastFocusedPosition = mPosition;
					}
					// Returning false lets the key go on to default handling, so the D-pad still
					// moves focus.
					return false;
				}
			});

			mItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(MNJApplication.getUser_2().isSubscribed()) {
						// Clicking the content that is already playing just finishes this
						// activity.
						if(mContentId.equals(mPlayVideoContentId)) {
							mActivity.finish();
							return;
						}

						Intent intent = new Intent(mItemView.getContext(), MoviePlayerActivity.class);
						// Statuses travel as enum ordinals, so the receiver must decode them with
						// the same enum order.
						intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.PLAY_VOD.ordinal());
						intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM.ordinal());
						intent.putExtra("isSessionOver", mIsSessionOver);
						intent.putExtra("mediaTimeLeft", mSessionOverTimeLeft);

						intent.putExtra("mediaContentId", mContentId);
						intent.putExtra("profileId", mProfileId);

						// Brings a running player activity to the front instead of stacking a new
						// one.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						Profile profile = MNJApplication.getUser_2().getProfile(mProfileId);
						if (profile != null && profile.getProfileSession() != null)
						{
							// Stores the content that was playing, not the one just clicked.
							profile.getProfileSession().setLastMediaIdentifier(mPlayVideoContentId);
						}
						
						mItemView.getContext().startActivity(intent);
						mActivity.finish();
					} else {
						Intent intent = new Intent(mItemView.getContext(), OpenMembersActivity.class);
						// Static fields on MNJApplication record where to come back to and which
						// profile was active.
						MNJApplication.fallBackActivity = MoreCoursesActivity.class.getName();
						MNJApplication.profileIdentifier = mProfileId;
						intent.putExtra("mnj.play.video.CONTENTID", mContentId);
						intent.putExtra("profileId", mProfileId);

						mItemView.getContext().startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Reports an effectively endless count so the list can scroll without end.
		return Integer.MAX_VALUE;
	}

	@Override
	public long getItemId(int position) {
		DebugLog.e(TAG, "position" + position);

		return position;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The list loops endlessly over the dataset
		int pos = position % mDataset.size();
		ContentEpisode contentEpisode = mDataset.get(pos);

		holder.mPosition = position;
		// Recycled views may still hold focus from their previous position.
		holder.mItemView.clearFocus();

		if (contentEpisode != null) {
			// Because the list repeats, each bound copy of the current episode requests focus.
			if (mInitFocusable && contentEpisode.contentId.equals(mCurrentContentId)) {
				holder.mItemView.requestFocus();
				mLastFocusedPosition = position;
			}

			if(mHighlightPosition == position) {
				holder.mItemView.setBackgroundResource(R.drawable.more_course_bg_focus);
			}else {
				holder.mItemView.setBackgroundResource(R.drawable.more_courses_bg);
			}

			holder.mContentId = contentEpisode.contentId;

			holder.mContentEpisodeView.setText(contentEpisode.episode + "");
			holder.mContentTitleView.setText(contentEpisode.title);

			List<String> capacity = contentEpisode.getCapacity();
			// getCapacity must hold at least three entries, one per aim view.
			for (int i = 0; i < holder.mContentCapacityViews.length; i++) {
				holder.mContentCapacityViews[i].setText(capacity.get(i));
			}
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// create a new view
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_course_item, viewGroup, false);
		ViewHolder vh = new ViewHolder(v, mActivity, mRecyclerView, mIntent, mPlayedIndex);
		return vh;
	}
}
