/*
 * Plays a video inside a menu screen and, when it ends or the user continues, launches a next
 * activity whose class name arrives as an intent extra. onCreate builds the layout and hands the
 * surface and a shared handler to a TutorialVideoUtil, and onResume starts playback on a
 * background thread once a surface holder exists. The player and the activity talk through that
 * handler: numbered messages start playback, show or hide an animated loading view, and move on or
 * finish. Extras read in getIntentData are passed to later activities by startNextActivity and
 * startActivity.
 */
package com.selnozo.nickelodeon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.MediaSerie;
import com.selnozo.nickelodeon.model.Profile;

import ivmallplayer.TutorialVideoUtil;

import java.lang.ref.WeakReference;

import utils.DebugLog;

/**
 * A class to show menus with a video.
 */
public class VideoMenuActivity1 extends MenuActivity {
    /**
     * Intent extra holding a fully qualified class name, which getIntentData resolves with
     * Class.forName.
     */
    public static final String VideoMenuNextActivityClassKey = "nextActivityClass";

    /**
     * Intent extra holding the URL that onResume passes to StartPlay.
     */
    public static final String VideoMenuUrlKey = "videoUrl";
    /**
     * A message with this what is dispatched on arg1: MSG_WHAT_START_NEXT_ACTIVITY launches the
     * next screen, and any other value finishes the activity.
     */
    public static final int MSG_WHAT_FINISH_ACTIVITY = 1000;
    public static final int MSG_WHAT_START_NEXT_ACTIVITY = 1001;
    public static final int MSG_WHAT_GO_BACK_ACTIVITY = 1002;


    /**
     * Holds the activity through a WeakReference so queued messages, including the self-repeating
     * 414 poll, do not keep a destroyed activity reachable; once the activity has been collected,
     * every message is ignored.
     */
    private static class AvoidLeakHandler extends Handler {
        private final WeakReference<VideoMenuActivity1> mActivity;

        public AvoidLeakHandler(VideoMenuActivity1 activity) {
            mActivity = new WeakReference<VideoMenuActivity1>(activity);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            DebugLog.d("ender", "handleMessage msg.what = " + msg.what);
            VideoMenuActivity1 activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 400:
                        // Start playing the video.
                        DebugLog.d("ender", "MediaPlayer onPrepared");
                        activity.mSurfaceViewUtil.start();
                        break;
                    // Messages 401 and 407 also just start the player through the util, the same
                    // as 400.
                    case 401:
                        DebugLog.d("ender", "MediaPlayer SEEKCOMPLETE ");
                        activity.mSurfaceViewUtil.start();
                        break;
                    case 402:
                        DebugLog.d("ender", "MediaPlayer onCompletion ");
                        // Completion of the video acts like pressing the continue button, which
                        // goForth turns into startNextActivity.
                        activity.goForth(activity.findViewById(R.id.menu_continue));
                        break;
                    case 407:
                        activity.mSurfaceViewUtil.start();
                        break;
                    case 408:
                        activity.create_dialog();
                        break;
                    // Sent 1.5 seconds after onResume, this opens the window in which
                    // create_dialog may show the loading view. The view is then shown at once only
                    // if loading has begun but neither rendering nor playing has.
                    case 412:
                        activity.isLoadingViewShowTime = true;
                        if (activity!= null && activity.mSurfaceViewUtil != null
                            && activity.mSurfaceViewUtil.isLoadingStart() && !activity.mSurfaceViewUtil.isRenderingStart()
                            && !activity.mSurfaceViewUtil.isplaying()) {
                            activity.create_dialog();
                        }
                        break;
                    case 413:
                        activity.dismissDialog();
                        break;
                    case MSG_WHAT_FINISH_ACTIVITY:
                        switch (msg.arg1) {
                            case MSG_WHAT_START_NEXT_ACTIVITY:
                                activity.startNextActivity();
                                break;
                            case MSG_WHAT_GO_BACK_ACTIVITY:
                                activity.finish();
                                break;
                            default:
                                activity.finish();
                                break;
                        }
                        break;
                    case 414:
                        // Show or hide the loading view while buffering, then poll again.
                        do {
                            // Inside do { } while(false), each break skips the rest of the check
                            // but still reaches the rescheduling below, so the poll repeats once a
                            // second until onPause removes it, whether or not the player is ready.
                            if (activity == null) {
                                break;
                            }
                            if(activity.mSurfaceViewUtil == null) {
                                break;
                            }
                            if(activity.mSurfaceViewUtil.getmMediaControllerHelper() == null) {
                                break;
                            }
                            if(!activity.mSurfaceViewUtil.ismIsPrepared()) {
                                break;
                            }

                            if(!activity.mSurfaceViewUtil.isplaying()) {
                                break;
                            }
                            boolean buffer_flag = activity.mSurfaceViewUtil.isVideoBuffering();

                            // While the util reports that loading has started, the view is left as
                            // it is; otherwise buffering shows it and the end of buffering hides
                            // it.
                            if(activity.mSurfaceViewUtil.isLoadingStart())
                                break;
                            else {
                                if(buffer_flag)
                                    activity.create_dialog();
                                else
                                    activity.dismissDialog();
                            }
                        }while(false);
                        // Removing first keeps at most one pending 414, so the poll does not
                        // multiply when onResume also schedules it.
                        removeMessages(414);
                        sendEmptyMessageDelayed(414 , 1000L);
                        break;
                    case MSG_WHAT_START_NEXT_ACTIVITY:
                        activity.startNextActivity();
                        break;
                    case MSG_WHAT_GO_BACK_ACTIVITY:
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * These media details are read only when the next class is SessionOverActivity, and they are
     * passed on to it unchanged.
     */
    private String mMediaURL;
    private MediaSerie mMediaSerie;
    private int mMediaTimeLeft;
    private int mMediaCurrentPosition;

    private Handler mHandler = new AvoidLeakHandler(this);

    private TutorialVideoUtil mSurfaceViewUtil;
    private SurfaceView mVideoView;
    private Class<?> mNextActivityClass;
    private Profile mProfileToClose;
    private Profile mParcelableProfile;

    /**
     * A nonzero value set before onCreate picks the layout; zero falls back to video_menu_tab_2.
     */
    protected int mLayoutId = 0;
    protected String mVideoUrl;

    private ImageView mLoadingView1;

    /**
     * Gate for create_dialog. It stays false until message 412 arrives and is reset on every
     * onResume, so the loading view never appears during the first 1.5 seconds after resuming.
     */
    private boolean isLoadingViewShowTime = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mLayoutId == 0) {
            mLayoutId = R.layout.video_menu_tab_2;
        }

        initUI();
        getIntentData();
    }

    private void initUI() {
        // Find the elements.
        setContentView(mLayoutId);

        mLoadingView1 = (ImageView) findViewById(R.id.loading_view);
        mVideoView = (SurfaceView)findViewById(R.id.videoView1);

        // Set button listeners.
        setMenuButtons();

        // The util receives mHandler, so its player events come back as the numbered messages
        // handled above.
        mSurfaceViewUtil = new TutorialVideoUtil();
        mSurfaceViewUtil.initSurfaceViewUtil(this, mVideoView, mHandler);
        mSurfaceViewUtil.addHolderCallback();
    }

    private void getIntentData() {
        // Read the next activity class and its media extras if given.
        try {
            if(getIntent().getStringExtra(VideoMenuNextActivityClassKey) != null) {
                // An unknown class name is caught below and leaves mNextActivityClass null, which
                // makes startNextActivity just finish.
                mNextActivityClass = Class.forName(getIntent().getStringExtra(VideoMenuNextActivityClassKey));

                // video media need url with media object
                if(mNextActivityClass == SessionOverActivity.class) {
                    mMediaURL = getIntent().getStringExtra("mediaURLKey");
                    // The serie arrives as an ordinal; a missing extra gives index 0, the first
                    // MediaSerie value.
                    mMediaSerie =  MediaSerie.values()[getIntent().getIntExtra("mediaSerieKey", 0)];
                    mMediaTimeLeft = getIntent().getIntExtra("mediaTimeLeft", 0);
                    mMediaCurrentPosition = getIntent().getIntExtra("mediaCurrentPosition", 0);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        mVideoUrl = getIntent().getStringExtra(VideoMenuUrlKey);

        // Update the profile if needed.
        mProfileToClose = MNJApplication.getUser_2().getProfile(getIntent().getStringExtra("profileToCloseKey"));
        // And also save the parcelable profile
        mParcelableProfile = getIntent().getParcelableExtra("parcelableProfileKey");
        // A parcelable profile from the intent replaces the inherited mProfile, which StartPlay
        // later receives.
        if(mParcelableProfile != null) {
            mProfile = mParcelableProfile;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isLoadingViewShowTime = false;
        mHandler.removeMessages(412);
        // Restarts the 1.5 second delay before the loading view may be shown.
        mHandler.sendEmptyMessageDelayed(412, 1500L);
        DebugLog.d("ender", "videoMenu onResume");
        mSurfaceViewUtil.initPlayer();
        if(mSurfaceViewUtil != null ) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... vParams) {
                    try {
                        // Wait up to ten seconds for the surface before starting playback.
                        for (int i = 0; i < 10; i++) {
                            // The holder is checked once a second. If it never appears in ten
                            // tries, playback is not started and the 414 poll is not scheduled.
                            if(mSurfaceViewUtil.getmSurfaceHolder() != null) {
                                mHandler.removeMessages(414);
                                mHandler.sendEmptyMessageDelayed(414, 1000L);
                                mSurfaceViewUtil.StartPlay(mVideoUrl, "", 0, "single", mProfile);
                                break;
                            }
                            Thread.sleep(1000);
                        }
                        DebugLog.d("ender", "StartPlay");
                    }catch (Exception e) {
                        DebugLog.d("ender", "StartPlay Exception");
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onPause() {
        // Clearing the rendering flag and dropping the poll means the next onResume starts both
        // afresh.
        mSurfaceViewUtil.setRenderingStart(false);
        mHandler.removeMessages(414);
        super.onPause();
    }

    @Override
    protected void goBack(View button) {
        super.goBack(button);
    }

    /**
     * Start the next activity.
     */
    @Override
    protected void goForth(View button) {
        startNextActivity();
    }

    /**
     * When back is pressed, we close the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Add the extra intent if needed.
     */
    @Override
    public void startActivity(Intent intent) {
        // Every intent this activity starts, not only the next activity, carries the profile
        // extras read in getIntentData.
        if(mProfileToClose != null) {
            intent.putExtra("profileToCloseKey", mProfileToClose.getProfileIdentifier());
        }
        if(mParcelableProfile != null) {
            intent.putExtra("parcelableProfileKey", mParcelableProfile);
        }
        super.startActivity(intent);
    }

    protected void startNextActivity() {
        if(mNextActivityClass != null) {
            Intent intent = new Intent(MNJApplication.getContext(), mNextActivityClass);
            // Each known target gets the extras it expects. MoviePlayerActivity gets a START
            // status ordinal, SessionOverActivity gets the media details received here, and
            // RatingActivity gets a true rating flag.
            if(mNextActivityClass == MoviePlayerActivity.class)
                intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.START.ordinal());
            else if(mNextActivityClass == SessionOverActivity.class) {
                intent.putExtra("mediaSerieKey", mMediaSerie.ordinal());
                intent.putExtra("mediaURLKey", mMediaURL);
                intent.putExtra("mediaTimeLeft", mMediaTimeLeft);
                intent.putExtra("mediaCurrentPosition", mMediaCurrentPosition);
            }
            else if (mNextActivityClass == RatingActivity.class)
                intent.putExtra("ratingTestKey", true);

            startActivity(intent);
        } else {
            // With no next class there is nowhere to go, so the menu simply closes.
            DebugLog.d("ender", "mNextActivityClass == null");
            finish();
        }
    }

    protected void create_dialog() {
        if(mLoadingView1 != null) {
            // The view is shown only when it is not already visible and after the 412 delay. The
            // cast requires the view's background to be an AnimationDrawable, and stop followed by
            // start plays the animation again from its first frame.
            if(mLoadingView1.getVisibility() != View.VISIBLE && isLoadingViewShowTime){
                mLoadingView1.setVisibility(View.VISIBLE);
                Drawable ob = mLoadingView1.getBackground();
                AnimationDrawable anim = (AnimationDrawable) ob;
                anim.stop();
                anim.start();
            }
        }
    }

    protected void dismissDialog() {
        DebugLog.d("ender", "dismissDialog ------------------");
        if(mLoadingView1 != null) {
            // Hiding sets GONE, and create_dialog shows the view again only when it is not
            // VISIBLE, so repeated hide calls change nothing.
            if(mLoadingView1.getVisibility() != View.GONE)
                mLoadingView1.setVisibility(View.GONE);
        }
    }
}
