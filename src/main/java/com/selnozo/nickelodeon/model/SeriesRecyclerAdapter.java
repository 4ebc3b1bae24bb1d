/*
 * Feeds a RecyclerView with series cards from a list that seems endless: the adapter reports the
 * largest int as its count and maps each position back into the list by remainder, so scrolling
 * wraps around. onCreateViewHolder inflates a card whose holder hands its loading view to the
 * image listener. onBindViewHolder then fills title and guid and starts the thumbnail load through
 * the shared ImageLoader.
 */
package com.selnozo.nickelodeon.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.MoreCoursesActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import entity.ContentSeries;

import java.util.List;

import utils.DebugLog;

public class SeriesRecyclerAdapter extends RecyclerView.Adapter<SeriesRecyclerAdapter.ViewHolder> {


    private final List<ContentSeries> mDataset;
    private static final String TAG = SeriesRecyclerAdapter.class.getSimpleName();
    private final Activity mActivity;
    private final RecyclerView mRecyclerView;
    private final Intent mIntent;
    private final DisplayImageOptions mImageOptions;
    /**
     * Static, so every adapter instance and every ViewHolder share the listener passed to the most
     * recently constructed adapter.
     */
    private static ImageLoadingListener mAnimateFirstListener;


    public SeriesRecyclerAdapter(Activity activity, RecyclerView recyclerView, Intent intent, List<ContentSeries> myDataset, DisplayImageOptions imageOptions, ImageLoadingListener listener) {
        mDataset = myDataset;
        mActivity = activity;
        mRecyclerView = recyclerView;
        mIntent = intent;
        mImageOptions = imageOptions;
        mAnimateFirstListener = listener;
    }

    /**
     * Reports Integer.MAX_VALUE rather than the list size; the real entry is picked by remainder
     * in getItem and onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE; //loop the adapter
    }


    @Override
    public long getItemId(int position) {
        DebugLog.e(TAG, "position" + position);
        return position;
    }

    public ContentSeries getItem(int position) {
        // With 3 entries, position 7 gives 7 % 3 = 1. An empty list makes this divide by zero and
        // throw ArithmeticException.
        position = position % mDataset.size();
        ContentSeries contentSeries = mDataset.get(position);
        return contentSeries;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int pos = position % mDataset.size();

        ContentSeries contentSeries = mDataset.get(pos);
        // Keeps the unwrapped adapter position, not pos.
        holder.mPosition = position;

        // A null entry leaves the holder's guid, title and image as an earlier bind set them.
        if (contentSeries != null) {
            holder.mGuid = contentSeries.guid;
            // SeriesTitle
            holder.mSeriesTitle.setText(contentSeries.series);
            // SeriesImage
            loadSeriesImage(holder.mSeriesThumb, contentSeries.seriesImg);
        }
    }


    private void loadSeriesImage(ImageView thumb, String seriesImg) {
        try {
            // The thumbnail is hidden before the request, and this method does not show it again.
            thumb.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(seriesImg, thumb, mImageOptions, mAnimateFirstListener);
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_course_series, parent, false);
        ViewHolder vh = new ViewHolder(itemView, mActivity, mRecyclerView, mIntent);
        return vh;
    }



    public static final class ViewHolder extends RecyclerView.ViewHolder{

        public Intent mIntent;
        public Activity mActivity;
        public RecyclerView mRecyclerView;
        private ImageView mSeriesThumb;
        private ImageView mSeriesLoading;
        private SelnozoTextView mSeriesTitle;
        public String mGuid;
        public int mPosition;
        public View mItemView;

        /**
         * The cast below needs the shared listener to be a
         * MoreCoursesActivity.AnimateFirstDisplayListener, or it throws ClassCastException; each
         * new holder passes its own loading view to that one listener.
         */
        public ViewHolder(View v, Activity activity, RecyclerView recyclerView, Intent intent) {
            super(v);
            mItemView = v;
            mActivity = activity;
            mRecyclerView = recyclerView;
            mSeriesThumb = (ImageView) v.findViewById(R.id.series_thumb_big);
            mSeriesLoading = (ImageView) v.findViewById(R.id.series_loading_view);
            mSeriesTitle = (SelnozoTextView) v.findViewById(R.id.series_title);
            ((MoreCoursesActivity.AnimateFirstDisplayListener)mAnimateFirstListener).setAnimView(mSeriesLoading);
        }
    }

}
