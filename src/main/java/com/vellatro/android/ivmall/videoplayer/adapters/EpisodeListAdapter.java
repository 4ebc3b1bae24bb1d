/*
 * Shows the videos of a SparseArray as the rows of an episode panel. The row whose position equals
 * the index given to setCurEposide is colored, and a tap sends its position to
 * MainActivity.handleEposideJump. Positions are used as keys of the array, so its keys are
 * expected to run from 0 to size-1. The adapter keeps the array it was given, so changes to it
 * show after notifyDataSetChanged.
 */
package com.vellatro.android.ivmall.videoplayer.adapters;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellatro.android.ivmall.videoplayer.activities.MainActivity;
import com.vellatro.android.ivmall.videoplayer.activities.R;
import com.vellatro.android.ivmall.videoplayer.beans.Video;

/**
 * Episode panel of the player: one row per video title, the episode playing highlighted. A tap
 * on a row plays that episode.
 */
public class EpisodeListAdapter extends BaseAdapter {

	private MainActivity mActivity;
	private SparseArray<Video> mVideos;
	/**
	 * Starts at 0, so the first row is highlighted until setCurEposide is called.
	 */
	private int mCurEposide;

	public EpisodeListAdapter(MainActivity activity, SparseArray<Video> videos) {
		mActivity = activity;
		mVideos = videos;
	}

	public void setCurEposide(int index) {
		mCurEposide = index;
	}

	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public Object getItem(int position) {
		// SparseArray.get looks up by key, not by index, and gives null for a missing key.
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.ivmvp_episode_list_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.ivmvp_episode_name);
		name.setText(mVideos.get(position).getTitle());
		// Only the row at mCurEposide gets the current color; the others get the plain text color.
		name.setTextColor(mActivity.getResources().getColor(position == mCurEposide
				? R.color.quality_listview_cur_color : R.color.quality_listview_text_color));
		// Set again on every call because rows are reused; each listener keeps the position of the
		// row it was made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.handleEposideJump(position);
			}
		});
		return convertView;
	}
}
