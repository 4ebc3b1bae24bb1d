/*
 * Plays one video and then moves to a follow-up activity named in the launch intent, or simply
 * closes if none is named. Playback end, a playback error (the error listener lets completion
 * fire) and the forward action all lead to startNextActivity. That method builds the next intent,
 * adding extras chosen by the target class. Media extras received for a SessionOverActivity target
 * are kept and passed on unchanged. The startActivity override adds the profile extras to every
 * launch made here.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.MediaSerie;
import com.selnozo.nickelodeon.model.Profile;

public class VideoMenuActivity extends MenuActivity
{
    public static final String VideoMenuUrlKey                 = "videoUrl";
    public static final String VideoMenuNextActivityClassKey    = "nextActivityClass";

    private VideoView  mVideoView;
    private Profile    mProfileToClose;
    private Profile    mParcelableProfile;
    
    /**
     * Loaded by class name from the launch extra. It stays null if the extra is missing or the
     * class is not found, and then startNextActivity only finishes.
     */
    private Class<?>   mNextActivityClass;
    private MediaSerie mMediaSerie;
    private String     mMediaURL;
    /**
     * This field and the three above it are filled only when the next class is
     * SessionOverActivity.
     */
    private int        mMediaTimeLeft;
    private int        mMediaCurrentPosition;

    protected String mVideoUrl;
    /**
     * A subclass can set this before onCreate runs to use its own layout; 0 selects the default
     * tab layout.
     */
    protected int    mLayoutId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (mLayoutId == 0)
        {
            mLayoutId = R.layout.video_menu_tab_1;
        }
        setContentView(mLayoutId);

        mVideoView = (VideoView) findViewById(R.id.videoView1);

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                startNextActivity();
            }
        });

        // Returning false makes the player call the completion listener after an error, so a
        // failed video still moves on.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                return false;
            }
        });

        try
        {
            if (getIntent().getStringExtra(VideoMenuNextActivityClassKey) != null)
            {
                mNextActivityClass = Class.forName(getIntent().getStringExtra(VideoMenuNextActivityClassKey));
                if (mNextActivityClass == SessionOverActivity.class)
                {
                    mMediaURL = getIntent().getStringExtra("mediaURLKey");
                    // The extra is an ordinal index; a missing extra gives the first constant, and
                    // an index outside the enum's range throws.
                    mMediaSerie = MediaSerie.values()[getIntent().getIntExtra("mediaSerieKey", 0)];
                    mMediaTimeLeft = getIntent().getIntExtra("mediaTimeLeft", 0);
                    mMediaCurrentPosition = getIntent().getIntExtra("mediaCurrentPosition", 0);
                }
            }
        }
        catch ( ClassNotFoundException e )
        {
            e.printStackTrace();
        }

        mVideoUrl = getIntent().getStringExtra(VideoMenuUrlKey);

        mProfileToClose = MNJApplication.getUser_2().getProfile(getIntent().getStringExtra("profileToCloseKey"));
        mParcelableProfile = (Profile) getIntent().getParcelableExtra("parcelableProfileKey");
        
        // A profile passed in the intent replaces the inherited mProfile.
        if (mParcelableProfile != null) {
        	mProfile = mParcelableProfile;
        }

        // With no URL this starts the next activity at once, with the profile extras read above.
        setVideoViewUrl();
    }

    @Override
    protected void onPause()
    {
        mVideoView.stopPlayback();

        super.onPause();
    }

    @Override
    protected void goForth(View view)
    {
        // Pauses a running video before leaving, so it stops before the next screen starts.
        if (mVideoView != null && mVideoView.isPlaying())
        {
            mVideoView.pause();
        }

        startNextActivity();
    }

    // Maintain profile info during navigation if needed
    @Override
    public void startActivity(Intent intent)
    {
    	// This runs for every launch from this activity, including the one in startNextActivity,
    	// so the next screen receives both profile extras.
    	if (mProfileToClose != null)
    	{
    		intent.putExtra("profileToCloseKey", mProfileToClose.getProfileIdentifier());
    	}
    	if (mParcelableProfile != null)
    	{
    		intent.putExtra("parcelableProfileKey", mParcelableProfile);
    	}
    	super.startActivity(intent);
    }

    protected void startNextActivity()
    {
        if (mNextActivityClass != null)
        {
            Intent intent = new Intent(this, mNextActivityClass);

            // The target class decides which extras are added: a START status, the forwarded media
            // values, or the rating test flag.
            if (mNextActivityClass == MoviePlayerActivity.class)
            {
                intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.START.ordinal());
            }
            else if (mNextActivityClass == SessionOverActivity.class)
            {
                intent.putExtra("mediaSerieKey", mMediaSerie.ordinal());
                intent.putExtra("mediaURLKey", mMediaURL);
                intent.putExtra("mediaTimeLeft", mMediaTimeLeft);
                intent.putExtra("mediaCurrentPosition", mMediaCurrentPosition);
            }
            else if (mNextActivityClass == RatingActivity.class)
            {
                intent.putExtra("ratingTestKey", true);
            }

            startActivity(intent);
            // This screen closes in both branches, so pressing back never returns to the video.
            finish();
        }
        else
        {
            finish();
        }
    }

    protected void setVideoViewUrl()
    {
        if (mVideoUrl != null && !mVideoUrl.isEmpty())
        {
            mVideoView.setVideoURI(Uri.parse(mVideoUrl));
            mVideoView.requestFocus();
            mVideoView.start();
        }
        else
        {
            startNextActivity();
        }
    }
}
