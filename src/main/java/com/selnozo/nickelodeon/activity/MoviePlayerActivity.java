/*
 * Plays feature films and tutorial videos full screen, on top of the player inherited from
 * MenuForMovieActivity, while keeping a viewing session in step with the web service. For a
 * feature film it starts or resumes a session, then picks the content to play: the last watched
 * item, a recommendation, or a random entry from a bundled backup list. It then fetches that
 * content's stream address, reports the watch and hands the address to startplay through the
 * handler. Every server call goes through its own HTTPConnector field, and onDataFetched or
 * onFailure tells the calls apart by identity to choose the next step. onResume rebuilds the
 * views, resets state and branches on mPlayerControllerStatus and mMovieControllerStatus; onPause
 * saves the position and sets the status to RESUME, so the next onResume resumes. A weakly held
 * Handler runs the timed UI work, and pulse and heartbeat listeners react to session time and
 * usage limits.
 */
package com.selnozo.nickelodeon.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.library.Identifier;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.ContentModel;
import com.selnozo.nickelodeon.model.HLPlayerReportModel;
import com.selnozo.nickelodeon.model.HLPlayerSelectModel;
import com.selnozo.nickelodeon.model.Heartbeat;
import com.selnozo.nickelodeon.model.LoginModel;
import com.selnozo.nickelodeon.model.MediaSerie;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.ProfileSession;
import com.selnozo.nickelodeon.model.Pulse;
import com.selnozo.nickelodeon.model.User;

import entity.ContentInfoRequest;
import entity.ContentInfoResponse;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.vellatro.android.ivmall.videoplayer.helpers.AnimationHelper;
import utils.DebugLog;
import utils.NetworkUtil;
import utils.ScreenObserver;
import utils.ScreenUtils;
import utils.ToastUtils;
import utils.Utils;

import view.AlertDialog;
import view.BeforeMoviePlayerDialog;
import view.CircularImage;
import view.RatingDialog;

/**
 * Implementing HTTPConnectorListener lets every connector built with this as its listener report
 * back to onDataFetched or onFailure, which compare the connector reference to decide what the
 * response means.
 */
public class MoviePlayerActivity extends MenuForMovieActivity implements HTTPConnectorListener {

	/**
	 * Message codes for mHandler. The switch cases in AvoidLeakHandler need each code used as a
	 * case to be distinct, and the compiler enforces that, so a new code must not reuse any value
	 * listed here or declared further down.
	 */
	public static final int MSG_WHAT_DISMISS_DIALOG = 75;
    public static final int MSG_WHAT_SHOW_TOUPING_VIEW = 194;
    public static final int MSG_WHAT_HINT_TOUPING_VIEW = 195;
    private static final String TAG = "HLMoviePlayerActivity";
    public static final String VideoContentIdKey = "contentId";
    public static final String VideoMenuNextActivityClassKey = "nextActivityClass";
    public static final String VideoMenuUrlKey = "videoUrl";
    public static final String MoviePlayerNextIntentKey = "next_intent";
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 421;
    public static final int MSG_WHAT_INIT_LOADING = 96;  
    public static final int MSG_WHAT_GO_BACK = 101;
    public static final int MSG_WHAT_REPLAY = 102;
    public static final int MSG_WHAT_OPEN_MENU = 197;
    public static final int MSG_WHAT_PLAYER_PREPARED = 400;
    public static final int MSG_WHAT_PLAYER_SEEKCOMPLETE = 401;
    public static final int MSG_WHAT_INIT_PLAYER_COMPLETION = 402;
    public static final int MSG_WHAT_INIT_PLAYER_ERROR = 403;
    public static final int MSG_WHAT_INIT_PLAYER_BUFFERING_UPDATE = 404;
    public static final int MSG_WHAT_INIT_PLAYER_VIDEOSIZE_CHANGED = 405;
    public static final int MSG_WHAT_INIT_PLAYER_DOWNLOADINFO = 406;
    public static final int MSG_WHAT_INIT_PLAYER_ONINFO = 407;
    public static final int MSG_WHAT_MEDIA_INFO_BUFFER_DATA_END = 410;
    public static final int MSG_WHAT_INIT_LOADING_TIME = 411;
    public static final int MSG_WHAT_INIT_LOADING_SHOW = 412;
    public static final int MSG_WHAT_INIT_LOADING_HINT = 413;
    public static final int MSG_WHAT_UPDATE_LOADING_VIEW = 414;
    public static final int MSG_WHAT_RETING_DIALOG_DIS = 417;  
    public static final int MSG_WHAT_PLAYER_START = 416;  
    public static final int MSG_WHAT_DIS_RETING_DIALOG = 418;  
    public static final int MSG_WHAT_STOP_PLAYER = 419;  
    public static final int MSG_WHAT_SEEKDEVICES_BACK = 420;  
	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them, so each screen
	 * launched for a result must use one of these and no two may share a value.
	 */
	private static final int CLEAN_START_CONTROLE_PARENTAL_CODE = 0;
	private static final int MENU_CONTROLE_PARENTAL_CODE = 1;
	private static final int EDIT_DURATION_CONTROLE_PARENTAL_CODE = 2;
	private static final int SESSION_CREATION_ERROR_ALERT_CODE = 3;
	private static final int ON_KEY_DOWN_BACK_CODE = 55;
	public static final String MoviePlayerForceURLKey = "forceURLKey";
	public static final String MoviePlayerForceVideoPositionKey = "forceVideoPositionKey";
	private static final int RESTART_CONTROLE_PARENTAL_CODE = 134;
	
	private static final int PROFILE_SELECT_FAILED_ERROR_CODE = 0;
	/**
	 * Milliseconds the menu bar stays up before mChildOverlayTimer hides it; every interaction
	 * that shows the menu reposts the timer with this delay.
	 */
	private static final int MENU_BAR_SHOW_DURATION = 5000;
	/**
	 * Minimum milliseconds the content introduction panel is shown. The
	 * MSG_WHAT_CONTENT_INFO_QUERY loop checks it every 100 ms against mContentInfoShowStartTime.
	 */
	private static final int CONTENT_INFO_SHOW_DURATION = 3200;

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private ImageView	mTutorialVideoBox;
	/**
	 * Starts as CONNECTED, so the first connectivity broadcast cannot be taken for a return from
	 * DISCONNECTED to CONNECTED, which is the only transition that restarts the pulse.
	 */
	private NetworkInfo.State mNetState = NetworkInfo.State.CONNECTED;
	/**
	 * Each request kind has its own connector because onDataFetched and onFailure branch on which
	 * connector answered. Sending two different requests through one connector would run the wrong
	 * response branch.
	 */
	private HTTPConnector mSessionInterface = new HTTPConnector(this);
	private HTTPConnector mStatusInterface = new HTTPConnector(this);
	private HTTPConnector mRecommendationInterface = new HTTPConnector(this);
	private HTTPConnector mNextRecommendationInterface = new HTTPConnector(this);
	private HTTPConnector mStartWatchInterface = new HTTPConnector(this);
	private HTTPConnector mStartNextWatchInterface = new HTTPConnector(this);
	private HTTPConnector mResumeWatchInterface = new HTTPConnector(this);
	private HTTPConnector mCloseWatchInterface = new HTTPConnector(this);
	/**
	 * The pause connectors all send the same pause request; only their identity differs, and that
	 * identity decides which screen onDataFetched opens once the pause succeeds.
	 */
	private HTTPConnector mPauseWatchToLanguageInterface = new HTTPConnector(
			this);
	private HTTPConnector mPauseWatchToMenuInterface = new HTTPConnector(this);
	private HTTPConnector mPauseWatchToUserInfoInterface = new HTTPConnector(
			this);
	private HTTPConnector mPauseWatchToMoreCoursesInterface = new HTTPConnector(
			this);
	private HTTPConnector mPauseWatchToSessionOverInterface = new HTTPConnector(
			this);
	private HTTPConnector mPauseWatchToNOBackInterface = new HTTPConnector(this);
	private HTTPConnector mMediaPlaylistInterface = new HTTPConnector(this);
	private HTTPConnector mNextMediaPlaylistInterface = new HTTPConnector(this);
	private HTTPConnector mRatingInterface = new HTTPConnector(this);
	private AudioManager mAudioManager;
	private int mMaxVolume;
	private int mCurVolume;
	/**
	 * Volume as a percentage, computed in onCreate from the music stream and then moved by
	 * adjustVolume in steps kept within 0 to 100.
	 */
	private int m_vol = 0;

	private Animation mAnimFadeIn;
	private Animation mAnimFadeOut;
	private AnimationHelper mAnimationHelper;

	/**
	 * Scratch value for the recommendation parsers; both recommendation branches of onDataFetched
	 * overwrite it before use.
	 */
	private String mediaId = null;
	private String mVideoURL;
	/**
	 * URL taken from the intent or from restored instance state. When set, it replaces mVideoURL,
	 * and a RESUME response replays it with reprise on.
	 */
	private String mForceURL;
	private Intent mNextIntent;
	private Intent mNextActivityIntent;
	/**
	 * mMediaIdentifier is the content id being played, mLastMediaIdentifier the one before it, and
	 * mNextMediaIdentifier the planned follower. The next-recommendation logic compares all three
	 * to avoid playing the same item twice in a row.
	 */
	private String mMediaIdentifier;
	private String mLastMediaIdentifier;
	private String mNextMediaIdentifier;
	/**
	 * Stream URL of the next content, prefetched after playback is prepared; playNextVideo uses it
	 * only when it differs from mVideoURL.
	 */
	private String mNextVideoUrl;
	private String mMediaURL;
	private Profile mProfileToClose;
	private Profile mParcelableProfile;
	private AlertDialog mSessionAlertDialog;
	private View mLastFocusedView;
	/**
	 * Audio language code, 1 or 2. switchVideoLangUpdated flips between them and stores the
	 * language preference flag as true exactly when the new code is 1.
	 */
	private int mVideoLang;
	int VideoPlayNum = 0;
	private boolean mIsVisible = false;
	/**
	 * Playback position in milliseconds, saved on pause, on menu clicks and in onPause, then
	 * reused as the seek target. getSeekPos moves it back by SEEK_OFFSET when it is consumed.
	 */
	private int mVideoPosition;
	/**
	 * Milliseconds left in the current content, from the intent or computed by
	 * setMoviePlayerExtra. It is -1 when no player exists.
	 */
	private int mMediaTimeLeft;
	private int mMediaCurrentPosition;
	private MediaSerie mMediaSerie;
	private MovieControllerStatus mMovieControllerStatus;
	/**
	 * When true, the next play continues the last session item and seeks to its viewed duration.
	 * getSeekPos and setInitialPlayback clear it once it has been applied.
	 */
	private boolean mIsReprise = false;
	private boolean mPlayBackSet = false;
	private boolean mAlmostOverShown;
	private boolean mForceReprise;
	private Class<?> mNextActivityClass;
	private Heartbeat mHeartbeat;
	private String mTutorialContentId;
	private Heartbeat.HeartbeatListener mHeartbeatListener;
	private Pulse.PulseListener mPulseListener;
	/**
	 * Set by the menu, user-icon, more-courses and language clicks, and cleared in onPause or
	 * switchVideoLangUpdated. While it is set, featureFilmOnResume skips all session and playback
	 * steps, so nothing restarts while a pause request is pending.
	 */
	private boolean mIgnoreResume = false;
	private RatingDialog mRatingDialog;
	/**
	 * Handler holding the activity only weakly; all timed and cross-thread UI work in this class
	 * is queued on it.
	 */
	private Handler mHandler = new AvoidLeakHandler(this);
	private Handler mOverlayHandler;
	private int videoDuration;
	/**
	 * Hides the touping label and the menu; it is reposted with MENU_BAR_SHOW_DURATION whenever
	 * the menu is shown or touched.
	 */
	private Runnable mChildOverlayTimer;
	private boolean isTouPing = false;
	private boolean isVideoSkip = false;
	/**
	 * Debounce flag for actions that send a server request. It is set when a click starts one and
	 * cleared by any response, any failure, or MSG_WHAT_INIT_LOADING_TIME after 10 s.
	 */
	private boolean isLoading = true;
	/**
	 * Read from the intent, default true. When true the remaining time comes from the pulse, the
	 * menu's more-courses entry is enabled and playback chains to the next content; when false the
	 * time left comes from the media duration.
	 */
	private boolean isSessionOver = true;
	private PowerManager.WakeLock mWakeLock;
	/**
	 * StartControleParental lets the parental-control check run once per intent: it is rearmed in
	 * onNewIntent and consumed by the CLEAN_START branch.
	 */
	private boolean StartControleParental = true;
	private boolean isStartControleParental = false;
	/**
	 * Set by the screen-off receiver or observer; the next onResume then sends the user back to
	 * the login screen.
	 */
	private boolean isScreenOFF = false;
	/**
	 * Guards against launching a second navigation activity before this one stops. Each branch
	 * that starts one sets it, onStop sets it, and reSetData clears it on resume.
	 */
	private boolean isActivityStop = false;
	private boolean isGetPos = true;
	/**
	 * Counts session requests since the last featureFilmOnResume; startSession sends at most
	 * three, then shows a toast instead.
	 */
	private int startSessionNum = 0;
	private boolean isLoadingViewShowTime = false;
	protected String mTutorialVideoUrl;
	/**
	 * values()[0] is FEATURE_FILM, so an activity with no player_status extra plays a feature
	 * film.
	 */
	private PlayerControllerStatus mPlayerControllerStatus = PlayerControllerStatus.values()[0];

	/**
	 * URL and content id handed to playVideo; startplay does nothing while the URL is null, and
	 * reSetData nulls both.
	 */
	private String mPlayVideoUrl;
	private String mPlayVideoContentId;
	/**
	 * Makes startNextActivity act only once until reSetData clears it on the next resume.
	 */
	private boolean isStartNext = false;
	
	public static final String ISFIRSTMOVIEPLAYERGUIDE ="isFirstToMoviePlayerGuide";
	public static final String ISFIRSTPROFILEEDIT = "isFirstToProfileEdit";
	
	public static final int MSG_WHAT_VIDEO_START_PLAY = 415;
	public static final int MSG_WHAT_PRELOAD = 422;
	private boolean mIsForcePaused = false;
	/**
	 * Time the content introduction was received; 0 means it has not arrived yet, and the query
	 * loop then keeps the video paused.
	 */
	private long mContentInfoShowStartTime;

	/**
	 * Two items per recommendation request, which matches the parsers reading entries 0 and 1.
	 */
	private static final Integer NUMBER_OF_RECOMMENDATIONS_FETCHED = new Integer(
			2);

	/**
	 * Static nested class holding a WeakReference, so messages delayed by up to 30 s do not keep a
	 * finished activity alive; messages arriving after the activity is collected are dropped by
	 * the null check.
	 */
	@SuppressLint("ResourceAsColor")
	private static class AvoidLeakHandler extends Handler {
		private final WeakReference<MoviePlayerActivity> mActivity;

		public AvoidLeakHandler(MoviePlayerActivity activity) {
			mActivity = new WeakReference<MoviePlayerActivity>(activity);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			MoviePlayerActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) { 
			// After a seek, playback is restarted through MSG_WHAT_PLAYER_START unless touping is
			// active; queued copies are removed first so one seek yields one start.
			case MSG_WHAT_PLAYER_SEEKCOMPLETE: {
				DebugLog.d(TAG, "MediaPlayer SEEKCOMPLETE ");
				if (!activity.isTouPing) {
					removeMessages(MSG_WHAT_PLAYER_START);
					sendEmptyMessage(MSG_WHAT_PLAYER_START);
				}
				activity.updateTimeleft();
				break;
			} 
			case MSG_WHAT_PLAYER_PREPARED: {
				DebugLog.d(TAG, "MediaPlayer onPrepared");
				break;
			} 
			case MSG_WHAT_INIT_PLAYER_COMPLETION: {
				DebugLog.d(TAG, "MediaPlayer onCompletion ");
				break;
			} 
			// A new video size means a new stream has started; if the rating dialog is up or
			// touping is active, the video is paused so it does not run behind them.
			case MSG_WHAT_INIT_PLAYER_VIDEOSIZE_CHANGED: {
				DebugLog.d(TAG, "======MSG_WHAT_INIT_PLAYER_VIDEOSIZE_CHANGED=====");
				DebugLog.e(TAG, "how to in it");
                DebugLog.d(TAG, "MSG_WHAT_INIT_PLAYER_VIDEOSIZE_CHANGED mRatingDialog isShowing"+activity.mRatingDialog.isShowing()+"   isTouPing ="+activity.isTouPing);
				if (activity.mRatingDialog.isShowing() || activity.isTouPing) {
					DebugLog.d(TAG, "MSG_WHAT_INIT_PLAYER_VIDEOSIZE_CHANGED player pause");
					activity.pause();
				}
				break;
			}
			case MSG_WHAT_VIDEO_START_PLAY: 
				DebugLog.e(TAG, "why not use startPlay method??");
				activity.startplay();
				break;
			// Switches the button to the pause icon; resume is called only when isPlaying reports
			// true.
			case MSG_WHAT_PLAYER_START: 
				DebugLog.e(TAG, "MSG_WHAT_PLAYER_START "+activity.mRatingDialog.isShowing());
				if(!activity.isTouPing) {
					activity.mPauseBtn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.pause_btn_bg_selector));
					if (activity.isPlaying()) {
						activity.resume();
						DebugLog.e(TAG, "resume");
					}
				}
				break;
			case MSG_WHAT_HINT_TOUPING_VIEW: {
				if (activity.mToupingView != null && activity.mToupingView.getVisibility() != View.GONE) {
					activity.mToupingView.setVisibility(View.GONE);
				} 
				break;
			} 
			case MSG_WHAT_SHOW_TOUPING_VIEW: {
				if (activity.mToupingView != null && activity.mToupingView.getVisibility() != View.VISIBLE) {
				}
				break;
			} 
			// Timeout for a request started by a click: after 10 s without a response, isLoading
			// is cleared so buttons work again.
			case MSG_WHAT_INIT_LOADING_TIME: {
				DebugLog.d(TAG, "MSG_WHAT_INIT_LOADING_TIME ");
				activity.isLoading = false;
				break;
			} 
			// Marks that the loading view has been shown long enough, unless the activity has
			// stopped since the message was posted 1500 ms earlier.
			case MSG_WHAT_INIT_LOADING_SHOW: {
				DebugLog.d(TAG, "=====MSG_WHAT_INIT_LOADING_SHOW===== ");
				if(!activity.isActivityStop){
					activity.isLoadingViewShowTime = true;
				}
				DebugLog.e(TAG, "msg_what_init_loading_show");
				break;
			} 
			case MSG_WHAT_INIT_LOADING: 
				break;
			case MSG_WHAT_INIT_LOADING_HINT: {
				DebugLog.e(TAG, "loading hint");
				break;
			} 
			case MSG_WHAT_UPDATE_LOADING_VIEW: {
				DebugLog.e(TAG, "update loading view");
				break;
			} 
			case MSG_WHAT_GO_BACK: 
				break;
			case MSG_WHAT_REPLAY: {
				Log.e(TAG, "how to get into replay");
				break;
			} 
			case MSG_WHAT_INIT_PLAYER_ERROR: 
				break;
			// Pauses the player, then sends the pause request through the connector carried in
			// msg.obj. That connector's identity decides which screen onDataFetched opens when the
			// server answers.
			case MSG_WHAT_OPEN_MENU: {
				activity.pause();
				if (msg.obj != null) {
					HTTPConnector connector = (HTTPConnector) msg.obj;
					activity.pauseWatch(connector);
				}
				break;
			} 
			// First rendered frame: the loading spinner is hidden, and playback is paused again if
			// the rating dialog or touping is active.
			case MEDIA_INFO_VIDEO_RENDERING_START: {
				DebugLog.d(TAG, "======MEDIA_INFO_VIDEO_RENDERING_START=====");
				activity.dismissDialog();
				DebugLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START mRatingDialog isShowing"+activity.mRatingDialog.isShowing()+"   isTouPing ="+activity.isTouPing);
				if (activity.mRatingDialog.isShowing() || activity.isTouPing) {
					DebugLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START player pause");
					activity.pause();
				}
				break;
			}
			case MSG_WHAT_DISMISS_DIALOG: 
				break;
			// Posted 10 s after the rating dialog opens; if the dialog is still showing, it
			// records an empty rating and dismisses it.
			case MSG_WHAT_DIS_RETING_DIALOG:
				
				 if (activity.mRatingDialog != null && activity.mRatingDialog.isShowing()) {
					 removeMessages(MSG_WHAT_DIS_RETING_DIALOG);
					 DebugLog.e(TAG, "DIS_RETING_DIALOG");
					 activity.mRatingDialog.rate(null);
					 activity.mRatingDialog.dismiss();
				 }
				 break;
			case MSG_WHAT_STOP_PLAYER: 
				 DebugLog.e(TAG, "MSG_WHAT_STOP_PLAYER");
				 activity.stopPlay();
				 break;
			// Moves on to the next content; playNextVideo uses the prefetched URL when one is
			// available.
			case MSG_WHAT_RETING_DIALOG_DIS: 
				DebugLog.e(TAG, "REITING_DIALOG_DIS");
				activity.playNextVideo();
				break;
			case MSG_WHAT_INIT_PLAYER_ONINFO: {
				DebugLog.e(TAG, "how to into this");
				break;
			} 
			// The introduction data arrived: the panel is filled, the 3.2 s clock starts, and the
			// query loop restarts at once so playback stays held for the full duration.
			case MSG_WHAT_CONTENT_INFO_SUCCEED: 
				if (msg.obj != null) {
					activity.dismissDialog();
					ContentInfoResponse infoResponse = (ContentInfoResponse) msg.obj;
					activity.showIntroduceView(infoResponse);
					activity.mContentInfoShowStartTime = System
							.currentTimeMillis();
					removeMessages(MSG_WHAT_CONTENT_INFO_QUERY);
					sendEmptyMessage(MSG_WHAT_CONTENT_INFO_QUERY);
				}
				break;
			// Polls every 100 ms. Example: info arrives at t = 0, the poll at 100 ms pauses the
			// playing video and sets mIsForcePaused, and the first poll at or after 3200 ms
			// resumes playback and hides the panel.
			case MSG_WHAT_CONTENT_INFO_QUERY: {
				if (activity.mPlayer != null) {
					DebugLog.e(TAG, 
							"onTick() mPlayer.isPlaying= " + activity.mPlayer.isPlaying());
					if (activity.isPlaying()) {
						// If the video is playing once the duration has passed, the panel is
						// hidden and polling stops without pausing again.
						if ((activity.mContentInfoShowStartTime > 0)
								&& (System.currentTimeMillis()
										- activity.mContentInfoShowStartTime >= CONTENT_INFO_SHOW_DURATION)) {
							activity.mIntroduceView.setVisibility(View.GONE);
							activity.toggleIntroduceLoadingView(View.GONE);
							break;
						}
						// Before the info arrives (start time 0), or before the duration has
						// passed, the video is paused and marked as force-paused so that only this
						// loop resumes it.
						DebugLog.e(TAG, "pause player");
						activity.pause();
						activity.mIsForcePaused = true;
					}
				}
				if (activity.mContentInfoShowStartTime > 0) {
					long elapsed = System.currentTimeMillis()
							- activity.mContentInfoShowStartTime;
					DebugLog.e(TAG, "Elapsed = " + elapsed);
					// Resumes only a pause this loop caused; if the user paused, mIsForcePaused is
					// false and the loop keeps polling.
					if (elapsed >= CONTENT_INFO_SHOW_DURATION) {
						if ((activity.mPlayer != null) && activity.mIsForcePaused) {
							activity.resume();
							activity.mIntroduceView.setVisibility(View.GONE);
							activity.toggleIntroduceLoadingView(View.GONE);
							break;
						}
					}
				}
				// Keeps exactly one poll queued by removing pending copies before scheduling the
				// next.
				removeMessages(MSG_WHAT_CONTENT_INFO_QUERY);
				sendEmptyMessageDelayed(MSG_WHAT_CONTENT_INFO_QUERY, 100);
				break;
			}
			case MSG_WHAT_INIT_PLAYER_BUFFERING_UPDATE: 
				break;
			// The introduction could not be fetched: the panel and its spinner are hidden,
			// playback resumes, and any pending poll or duplicate failure message is dropped.
			case MSG_WHAT_CONTENT_INFO_FAILURE: 
				activity.dismissDialog();
				activity.mIntroduceView.setVisibility(View.GONE);
				if (activity.mPlayer != null) {
					activity.resume();
				}
				activity.toggleIntroduceLoadingView(View.GONE);
				removeMessages(MSG_WHAT_CONTENT_INFO_QUERY);
				removeMessages(MSG_WHAT_CONTENT_INFO_FAILURE);
				break;
			// Shows the session-almost-over badge and schedules its removal 30000 ms later;
			// mAlmostOverShown keeps the pulse listener from showing it twice.
			case MSG_WHAT_ALMOST_OVER_TIMER_ON:
				activity.mAlmostOverTimer.setVisibility(View.VISIBLE);
				activity.mAlmostOverShown = true;
				DebugLog.e(TAG, "mAlmostOverTimer.setVisibility(View.VISIBLE)");
				removeMessages(MSG_WHAT_ALMOST_OVER_TIMER_OFF);
				sendEmptyMessageDelayed(MSG_WHAT_ALMOST_OVER_TIMER_OFF, 30000);
				break;
			case MSG_WHAT_ALMOST_OVER_TIMER_OFF:
				activity.mAlmostOverTimer.setVisibility(View.GONE);
				removeMessages(MSG_WHAT_ALMOST_OVER_TIMER_OFF);
				break;
			// Any code without its own case hides the touping view and calls quit(true), which
			// posts MSG_WHAT_REPLAY after 1000 ms; that case only logs.
			default: {
				if ((activity != null) && !activity.isFinishing() && (activity.mToupingView != null)) {
					activity.mToupingView.setVisibility(View.GONE);
					activity.quit(true);
				} 
				break;
			}
			}
		}
	}

	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	public static final String MoviePlayerForceMediaSerieKey = "forceMediaSerieKey";
	public static final int MSG_WHAT_MEDIA_INFO_BUFFERING_START = 408;
	/**
	 * Milliseconds subtracted from a saved or server position before seeking, so resumed playback
	 * repeats the last 5 s.
	 */
	private static final int SEEK_OFFSET = 5 * 1000; 

	public static final int MSG_WHAT_INIT_PLAYBACK = 196;
	public static final int MSG_WHAT_MEDIA_INFO_BUFFERING_END = 409;
	public static final int MSG_WHAT_ALMOST_OVER_TIMER_ON = 440;
	public static final int MSG_WHAT_ALMOST_OVER_TIMER_OFF = 441;
	public static final int MSG_WHAT_CONTENT_INFO_SUCCEED = 430;
	public static final int MSG_WHAT_CONTENT_INFO_QUERY = 432;
	public static final int MSG_WHAT_CONTENT_INFO_FAILURE = 431;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.d(TAG, "onCreate");
		getIntentValues();
		initPulseListener();
		initHeartbeatListener();
		mRatingDialog = new RatingDialog(this, R.style.alert_dialog);
		this.mAnimationHelper = new AnimationHelper();
		mOverlayHandler = new Handler();
		mChildOverlayTimer = new Runnable() {
			public void run() {
				if ((MoviePlayerActivity.this.mTouping != null) && (MoviePlayerActivity.this.mTouping.getVisibility() != View.GONE)) {
					MoviePlayerActivity.this.mTouping.setVisibility(View.GONE);
				}
				toggleVideoMenuView(View.GONE);
			}
		};
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer percentage of the music stream. Example: current 7 of maximum 15 gives 700 / 15
		// = 46.
		m_vol = mCurVolume * 100 / mMaxVolume;
		mAnimFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		mAnimFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

	}
	/**
	 * Runs on every onResume, so the layout is inflated again and all listeners are bound again
	 * each time.
	 */
	private void initUI()
	{
		setContentView(R.layout.movie_player_tab_1);
		setupView();
		initListener();
	}

	@SuppressLint("InlinedApi") 
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("InlinedApi")
		public void onReceive(Context context, Intent intent) {
			NetworkInfo netInfo = (NetworkInfo) intent.getExtras().get(
					ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo.State state = netInfo.getState();
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
			DebugLog.d(TAG,
					"chodison network state:" + state + ",mNetState:"
							+ mNetState);
			DebugLog.d(TAG, "chodison network activeNetInfo:" + activeNetInfo);
			DebugLog.d(TAG, "chodison network netInfo:" + netInfo);
			// A reconnect counts only when the previous state was DISCONNECTED, the new one is
			// CONNECTED, and the broadcast is about the active network type.
			if (mNetState == NetworkInfo.State.DISCONNECTED
					&& state == NetworkInfo.State.CONNECTED && activeNetInfo != null
					&& activeNetInfo.getType() == netInfo.getType()) {
				DebugLog.d(TAG, "chodison network is changed!!!activeNetInfo.getType():"+activeNetInfo.getType());
				// Restarts the pulse for the current profile and reattaches the listener, creating
				// it first if it is missing.
				if (mProfile != null) {
					MNJApplication.getPulse().stopPulse();
					if (mProfile != null) {
						MNJApplication.getPulse().startPulse(mProfile);
					}
					if (mPulseListener == null) {
						initPulseListener();
					}
					MNJApplication.getPulse().setPulseListener(mPulseListener);
				}
			}
			// Stored on every broadcast so the next one can detect the DISCONNECTED to CONNECTED
			// transition.
			mNetState = state;
		}
	};

	private void doSomethingOnScreenOn() {
	}

	private void doSomethingOnScreenOff() {
		// mIsPowerOff is reset on the next start of playback; isScreenOFF makes the next onResume
		// send the user to the login screen.
		mIsPowerOff = true;
		isScreenOFF = true;
	}
	private void toggleVideoMenuView(int visiable)
	{
		toggleVideoMenuView(visiable, false);
	}
	/**
	 * With isFade, only the fade animation starts; the listener from initListener sets the views
	 * visible when a fade-in starts and hidden when a fade-out ends. Without it, visibility is
	 * applied at once.
	 */
	private void toggleVideoMenuView(int visiable,boolean isFade)
	{
		if (isFade) {
			if (View.GONE == visiable){
				this.mMenuView.startAnimation(mAnimFadeOut);
			}else if (visiable == View.VISIBLE){
				this.mMenuView.startAnimation(mAnimFadeIn);
			}
		} else {
			// Every menu control gets the same visibility, then the language button is shown for
			// the current language.
			View[] views = { mPauseBtn, openMenu, mTimeLeft, moreCourses, videoSkip,
					mNamedCloud, mUserIconLayout, mDurationLayout, mMenuBarView, mMenuView};
			toggleViewVisible(views, visiable);
			
			showVideoLangView(visiable);
			
			// More courses works only while isSessionOver is true; the alternate background marks
			// it as disabled.
			moreCourses.setEnabled(isSessionOver);
			moreCourses.setFocusable(isSessionOver);
			moreCourses.setBackgroundResource(isSessionOver ? R.drawable.movie_menu_duration_edit_tab_1 : R.drawable.movie_menu_duration_edit_tab_2);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getIntentValues();
		StartControleParental = true;
		isStartControleParental = false;
	}


	private TextView mTimeLeft;
	private View mAlmostOverTimer;
	private TextView mTouping;
	private View openMenu;
	private View moreCourses;
	private View videoSkip;
	private View mNamedCloud;
	private CircularImage mUserIcon;
	private View mMenuView;
	private View mMenuBarView;
	private View mUserIconLayout;
	private View mToupingView;
	private TextView mToupingTv;
	private TextView mPauseBtn;
	private View mDurationLayout;
	private View overlayView;
	private ImageView mLoadingView;
	private PowerManager pManager;
	private View mIntroduceView;
	private View mMenuNav;
	private View mMenuNavBack;
	private View mMenuNavContinue;
	private View mLanguageChi;
	private View mLanguageEng;
	
	private TextView name;
	
	/**
	 * Must run after setContentView, since each findViewById looks in the layout just inflated.
	 */
	private void setupView() {
		this.mPauseBtn = (TextView) findViewById(R.id.pause_btn);
		this.mTimeLeft = (TextView) findViewById(R.id.timeleft);
		this.mAlmostOverTimer = findViewById(R.id.almost_over_timer);
		this.mTouping = (TextView) findViewById(R.id.tuping);
		this.mNamedCloud = findViewById(R.id.named_cloud);
		this.mUserIcon = (CircularImage) findViewById(R.id.player_user_icon);
		this.mUserIconLayout = findViewById(R.id.player_user_icon_layout);
		this.mToupingView = findViewById(R.id.toupingtv_show_view);
		this.mToupingTv = (TextView) findViewById(R.id.touping_view_tx);
		this.mIntroduceView = findViewById(R.id.introduce);
		this.openMenu = findViewById(R.id.imageView2);
		this.mDurationLayout = findViewById(R.id.durationLayout);
		this.moreCourses = findViewById(R.id.more_courses);
		this.videoSkip = findViewById(R.id.videoSkip);
		this.mMenuView = findViewById(R.id.videoMenu);
		this.mMenuBarView = findViewById(R.id.video_menu_bar);
		this.overlayView = findViewById(R.id.videoOverlay);
		this.mLoadingView = (ImageView) findViewById(R.id.player_loading_view);
		this.mTutorialVideoBox = (ImageView) findViewById(R.id.tutorial_video_box);
		this.mMenuNav = findViewById(R.id.menu_nav);
		this.mMenuNavBack = findViewById(R.id.menu_back);
		this.mMenuNavContinue = findViewById(R.id.menu_continue);
		this.mLanguageChi = findViewById(R.id.language_chi);
		this.mLanguageEng = findViewById(R.id.language_eng);
		
		this.name=(TextView) findViewById(R.id.nameCloud);
		
		// The name color follows the profile gender: pink text for FEMALE, blue otherwise.
		if (this.mProfile != null && this.name != null) {
			this.name.setText(this.mProfile.getProfileName());
			int profileGenderColor = this.mProfile.getProfileGender() == Profile.ProfileGender.FEMALE ? R.color.pink_text : R.color.blue_text;
			this.name.setTextColor(getResources().getColor(profileGenderColor));
		}
	}
	private void toggleViewVisible(View[] views,int visiable){
		
		for (View v : views) {
			
			v.setVisibility(visiable);
		}
	}

	/**
	 * With language code 2 only the English button can show; with any other code only the Chinese
	 * one, at the given visibility.
	 */
	private void showVideoLangView(int visiable) {
		if(mVideoLang == 2){
			mLanguageChi.setVisibility(View.INVISIBLE);
			mLanguageEng.setVisibility(visiable);
		}else{
			mLanguageChi.setVisibility(visiable);
			mLanguageEng.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides tutorial and introduction elements; unless touping is active, it shows the menu,
	 * focuses the pause button and schedules the auto-hide.
	 */
	private void showFeatureFilmView() {
		View[] views = { mTutorialVideoBox, mMenuNav, mIntroduceView, mAlmostOverTimer};
		toggleViewVisible(views, View.GONE);
		
        DebugLog.e(TAG, "showFeatureFilmView");
        if (isTouPing) {
        	 mMenuView.setVisibility(View.GONE);
        }else{
        	DebugLog.e(TAG, "showFeatureFilmView fadin");
			this.toggleVideoMenuView(View.VISIBLE);
	        mPauseBtn.requestFocus();
	        mOverlayHandler.removeCallbacks(mChildOverlayTimer);
	        mOverlayHandler.postDelayed(mChildOverlayTimer, MENU_BAR_SHOW_DURATION);
        }
       
        DebugLog.d(TAG, "player showFeatureFilm ");
	}

	/**
	 * Hides the feature-film overlays and shows the tutorial frame and its navigation buttons.
	 */
	private void showTutorialVideoView() {
		View[] views = { mIntroduceView, mMenuView, mAlmostOverTimer, mTouping, mToupingView, mToupingTv };
		toggleViewVisible(views, View.GONE);
		views = new View[]{mTutorialVideoBox, mMenuNav};
		toggleViewVisible(views, View.VISIBLE);
		
		DebugLog.d(TAG, "player showTutorialVideoView ");
		//keep tutorial video centered
		if(mPlayer != null){
			// Sizes the player to the tutorial container minus its margins on each side, so the
			// video sits inside the frame.
			ViewGroup.LayoutParams lp = mPlayer.getLayoutParams();
			lp.width = (int) getResources().getDimension(R.dimen.video_menu_RelativeLayout_width) 
					- (int) getResources().getDimension(R.dimen.video_menu_videoView1_marginLeft)
					- (int) getResources().getDimension(R.dimen.video_menu_videoView1_marginRight);
			lp.height = (int) getResources().getDimension(R.dimen.video_menu_RelativeLayout_height) 
					- (int) getResources().getDimension(R.dimen.video_menu_videoView1_marginTop)
					- (int) getResources().getDimension(R.dimen.video_menu_videoView1_marginBottom);
			mPlayer.setLayoutParams(lp);
		}
		
		//if menu button is shown in tutorial use cases, make sure it gets selected in priority
		if (mMenuNavContinue != null && mMenuNavContinue.getVisibility() == View.VISIBLE) {
			mMenuNavContinue.requestFocus();
		}
	}

	private void setUserIcon() {
		if(mProfile != null)
		{
			if (mProfile.getProfileGender() == Profile.ProfileGender.MALE) 
			{
				mUserIcon.setBackgroundResource(R.drawable.user_icon_selector);
			}else 
			{
				mUserIcon.setBackgroundResource(R.drawable.dora_user_icon_selector);											
			}
		}
	}

	/**
	 * Reads the launch extras into fields. Several status values travel as enum ordinals, so the
	 * enum order in MovieControllerStatus and PlayerControllerStatus must not change.
	 */
	private void getIntentValues() {
		mForceURL = getIntent().getStringExtra(MoviePlayerForceURLKey);
		// A non-empty forced URL replaces mVideoURL; an empty or missing one leaves it as it was.
		if ((mForceURL != null) && (!mForceURL.isEmpty())) {
			mVideoURL = mForceURL;
		}

		this.mNextIntent = null;
		this.mNextIntent = ((Intent) getIntent().getParcelableExtra(MoviePlayerNextIntentKey));
		mVideoPosition = getIntent().getIntExtra(MoviePlayerForceVideoPositionKey, 0);
		DebugLog.e(TAG, "get video position "+mVideoPosition);
		this.mMediaTimeLeft = getIntent().getIntExtra("mediaTimeLeft", 0);
		this.mMediaSerie = MediaSerie.values()[getIntent().getIntExtra("forceMediaSerieKey", 0)];
		// With no status extra, ordinal 3 is used, which is RESUME, so a bare launch resumes the
		// session.
		mMovieControllerStatus = MovieControllerStatus.values()[getIntent().getIntExtra("status", 3)];
		mPlayerControllerStatus = PlayerControllerStatus.values()[getIntent().getIntExtra("player_status", 0)];
		mForceReprise = getIntent().getBooleanExtra("forceReprise", false);
		this.isSessionOver = getIntent().getBooleanExtra("isSessionOver", true);

		mTutorialVideoUrl = getIntent().getStringExtra(VideoMenuUrlKey);
		mTutorialContentId = getIntent().getStringExtra(VideoContentIdKey); 

		mMediaIdentifier = getIntent().getStringExtra("mediaContentId");

		// A class name that cannot be loaded leaves mNextActivityClass null, and startNextActivity
		// then falls back to mNextIntent or finish.
		try {
			mNextActivityClass = null;
			if(getIntent().getStringExtra(VideoMenuNextActivityClassKey)!=null)
				mNextActivityClass = Class.forName(getIntent().getStringExtra(VideoMenuNextActivityClassKey));
			
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		String profileIdentifier = getIntent().getStringExtra("profileId");
		// An unknown profile id falls back to any available profile; a parcelable profile, when
		// present, overrides both.
		if ((profileIdentifier != null) && (profileIdentifier.length() != 0)) {
			this.mProfile = MNJApplication.getUser_2().getProfile(profileIdentifier);
			if (this.mProfile == null) {
				this.mProfile = MNJApplication.getUser_2().getAvailableProfile();
			}
		}
		
		mProfileToClose = MNJApplication.getUser_2().getProfile(getIntent().getStringExtra("profileToCloseKey"));
		mParcelableProfile = ((Profile) getIntent().getParcelableExtra("parcelableProfileKey"));
		if (this.mParcelableProfile != null) {
			this.mProfile = this.mParcelableProfile;
		}
		DebugLog.d(TAG, "player IntentValues  mForceURL = " + mForceURL);
		DebugLog.d(TAG, "player IntentValues  mVideoPosition = "+ mVideoPosition);
		DebugLog.d(TAG, "player IntentValues  mForceReprise = "	+ mForceReprise);
		DebugLog.d(TAG, "player IntentValues  isSessionOver = "	+ isSessionOver);
		Log.d(TAG, "player contentId " + mMediaIdentifier);
	}

	/**
	 * Skips the current feature film. The isLoading guard and a 10 s reset timer keep repeated
	 * presses from sending several close requests.
	 */
	private void doVideoSkip() {
		if (!isLoading) {
			isLoading = true;
			mHandler.removeMessages(MSG_WHAT_INIT_LOADING_TIME);
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING_TIME, 10000);
			switch (this.mPlayerControllerStatus) {
				case FEATURE_FILM: {
					mAlmostOverTimer.setVisibility(View.GONE);
					mIntroduceView.setVisibility(View.GONE);
					toggleIntroduceLoadingView(View.GONE);
					toggleVideoMenuView(View.GONE);
					
					// Drops pending almost-over and introduction messages so they cannot act on
					// the next content.
					mHandler.removeMessages(MSG_WHAT_ALMOST_OVER_TIMER_ON);
					mHandler.removeMessages(MSG_WHAT_CONTENT_INFO_QUERY);
					mHandler.removeMessages(MSG_WHAT_CONTENT_INFO_SUCCEED);
					mHandler.removeMessages(MSG_WHAT_CONTENT_INFO_FAILURE);
					
					// Status NEXT makes a later featureFilmOnResume play the follow-up content;
					// skipCurrent then closes the watch on the server.
					mMovieControllerStatus = MovieControllerStatus.NEXT;
					skipCurrent();
					break;
				}
				default:
					break;
			}
		}
	}

	private void initListener() {
		// One listener serves both fade animations and tells them apart by reference: fade-in
		// shows the controls at its start, fade-out hides them at its end.
		Animation.AnimationListener fadeAnimationListener = new Animation.AnimationListener() {
			final View[] views = { mPauseBtn, openMenu, mTimeLeft, moreCourses, videoSkip, mNamedCloud, mUserIconLayout, mDurationLayout, mMenuBarView };
			@Override
			public void onAnimationEnd(Animation animation) {
				if (animation == mAnimFadeOut){
					for (View v : views) {
						v.setVisibility(View.GONE);
					}
					 mMenuView.setVisibility(View.GONE);
				}
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				if(animation == mAnimFadeIn){
					mMenuView.setVisibility(View.VISIBLE);
					for (View v : views) {
						v.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		mAnimFadeIn.setAnimationListener(fadeAnimationListener);
		mAnimFadeOut.setAnimationListener(fadeAnimationListener);
		// Cancels the auto-hide, hides the menu at once, then skips.
		videoSkip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MNJApplication.getSoundPlayer().playChildClick();
				MoviePlayerActivity.this.mOverlayHandler.removeCallbacks(MoviePlayerActivity.this.mChildOverlayTimer);
				MoviePlayerActivity.this.mMenuView.setVisibility(View.GONE);
				MoviePlayerActivity.this.doVideoSkip();
			}
		});
		// In a feature film, a tap on the video toggles the menu, and showing it restarts the 5 s
		// auto-hide; in a tutorial, it shows the tutorial controls again.
		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				Log.d(TAG, "View id=" + Integer.toHexString(id));
				switch(mPlayerControllerStatus){
				case FEATURE_FILM:
					if(MoviePlayerActivity.this.mMenuView.getVisibility() == View.VISIBLE){
						MoviePlayerActivity.this.toggleVideoMenuView(View.GONE);
						
						MoviePlayerActivity.this.mTouping.setVisibility(View.GONE);
				        mOverlayHandler.removeCallbacks(mChildOverlayTimer);
				
					}else{
						MoviePlayerActivity.this.toggleVideoMenuView(View.VISIBLE);
						
						MoviePlayerActivity.this.mPauseBtn.requestFocus();
				        mOverlayHandler.removeCallbacks(mChildOverlayTimer);
				        mOverlayHandler.postDelayed(mChildOverlayTimer, MENU_BAR_SHOW_DURATION);
					}
					break;
				case TUTORIAL_VIDEO:
					showTutorialVideoView();
					break;
				default:
					break;
			}
		}
	});

		moreCourses.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Saves the position first, so the next screen receives it through
				// setMoviePlayerExtra.
				mVideoPosition = getCurPos();
				MNJApplication.getSoundPlayer().playClick();
				if (NetworkUtil.isOnline(MoviePlayerActivity.this)) {
					// A 10 s reset is always posted. A new request removes it and relies on the
					// response to clear isLoading; a tap while a request is pending keeps it, so a
					// lost response frees the button after 10 s.
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING_TIME, 10000);
					if (!isLoading) {
						isLoading = true;
						mHandler.removeMessages(MSG_WHAT_INIT_LOADING_TIME);
						mIgnoreResume = true;
				         MNJApplication.getContext().setUserPause(true);
				        Message msg = new Message();
				        // Removing queued ones keeps a single pause request per click burst.
				        msg.what = MSG_WHAT_OPEN_MENU;
				        msg.obj = mPauseWatchToMoreCoursesInterface;
				        mHandler.removeMessages(MSG_WHAT_OPEN_MENU);
				        mHandler.sendMessage(msg);
					}
		    	} else {
		    		showError(getResources().getString(R.string.check_connect));
		        }
			}
		});
		// Needs a profile. Without one, autoLogin runs instead of the pause request that would
		// lead to the main menu.
		this.openMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mVideoPosition = getCurPos();
				MNJApplication.getSoundPlayer().playClick();
				if (NetworkUtil.isOnline(MoviePlayerActivity.this)) {
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING_TIME, 10000);
					if (!isLoading && mProfile != null) {
						isLoading = true;
						mHandler.removeMessages(MSG_WHAT_INIT_LOADING_TIME);
						mIgnoreResume = true;
				         MNJApplication.getContext().setUserPause(true);
				        Message msg = new Message();
				        msg.what = MSG_WHAT_OPEN_MENU;
				        msg.obj = mPauseWatchToMenuInterface;
				        mHandler.removeMessages(MSG_WHAT_OPEN_MENU);
				        mHandler.sendMessage(msg);
				        
					} else if (mProfile == null) {
				    	  autoLogin();
					}
				} else {
		    		showError(getResources().getString(R.string.check_connect));
		    	}
			}
		});
		this.gestureDetector = new GestureDetector(this, new MyGestureDetector());
		this.gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return MoviePlayerActivity.this.gestureDetector.onTouchEvent(event);
			}
		};
		// Flings on the video go through MyGestureDetector, which shows the menu bar.
		this.overlayView.setOnTouchListener(this.gestureListener);
		
		// Shared handler for the touping label, name cloud, menu bar, user icon and language
		// buttons, dispatched on the view id.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mVideoPosition = getCurPos();
				MNJApplication.getSoundPlayer().playClick();
				int id = v.getId();
				Log.d(TAG, "View id=" + Integer.toHexString(id));
				switch(v.getId()) {
					case R.id.tuping:
						if (mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM) {
						}
						break;
					case R.id.named_cloud:
					case R.id.video_menu_bar:
						// Touching the name cloud or menu bar while the menu is open restarts the
						// 5 s auto-hide.
						if (MoviePlayerActivity.this.mMenuView.getVisibility() == View.VISIBLE) {
							MoviePlayerActivity.this.mTouping.setVisibility(View.GONE);
					        mOverlayHandler.removeCallbacks(mChildOverlayTimer);
					        mOverlayHandler.postDelayed(mChildOverlayTimer, MENU_BAR_SHOW_DURATION);
					       
						}
						break;
					case R.id.player_user_icon_layout:
						if (NetworkUtil.isOnline(MoviePlayerActivity.this)) {
							mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING_TIME, 10000);
							
							if (!isLoading) {
								isLoading = true;
								mHandler.removeMessages(MSG_WHAT_INIT_LOADING_TIME);
								mIgnoreResume = true;
								MNJApplication.getContext().setUserPause(true);
						        Message msg = new Message();
						        msg.what = MSG_WHAT_OPEN_MENU;
						        msg.obj = mPauseWatchToUserInfoInterface;
						        mHandler.removeMessages(MSG_WHAT_OPEN_MENU);
						        mHandler.sendMessage(msg);
							}
						} else {
							showError(getResources().getString(R.string.check_connect));
						}
						break;	
					// The buttons swap only for subscribers or when the FreeChangeEnglish property
					// is "true", but the switch request is sent either way; the pause response
					// later decides whether the membership screen opens.
					case R.id.language_chi:
						if (MNJApplication.getUser_2().isSubscribed() || "true".equalsIgnoreCase(MNJApplication.PROPS.getProperty("FreeChangeEnglish", "false"))) {
							mLanguageChi.setVisibility(View.INVISIBLE);
							mLanguageEng.setVisibility(View.VISIBLE);
						}
						switchVideoLangMessage();
						break;
					case R.id.language_eng:
						mLanguageChi.setVisibility(View.VISIBLE);
						mLanguageEng.setVisibility(View.INVISIBLE);
						switchVideoLangMessage();
						break;
					default:
						break;
				}
			}
		};
		if (mTouping != null) {
			mTouping.setOnClickListener(listener);
		}
		
		if (this.mUserIconLayout != null) {
			this.mUserIconLayout.setOnClickListener(listener);
		}
		
		if (this.mNamedCloud != null) {
			this.mNamedCloud.setOnClickListener(listener);
		}
		if (this.mMenuBarView != null) {
			this.mMenuBarView.setOnClickListener(listener);
		}
		mLanguageChi.setOnClickListener(listener);
		mLanguageEng.setOnClickListener(listener);
		
		// Toggles playback and tells the server: pausing sends a pause through the connector that
		// opens no screen, and resuming posts a new watch for mMediaIdentifier.
		this.mPauseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MoviePlayerActivity.this.mVideoPosition = MoviePlayerActivity.this.getCurPos();
				if (!MoviePlayerActivity.this.isTouPing) {
					MoviePlayerActivity.this.showVideoMenuBar();
					if (mPlayer != null) {
						if (MoviePlayerActivity.this.isPlaying()) {
							MoviePlayerActivity.this.pause();
							MoviePlayerActivity.this.pauseWatch(mPauseWatchToNOBackInterface);
							MoviePlayerActivity.this.mPauseBtn.setBackgroundDrawable(MoviePlayerActivity.this.getResources().getDrawable(R.drawable.play_btn_bg_selector));
						} else {
							MoviePlayerActivity.this.resume();
							MoviePlayerActivity.this.startNextWatch();
							MoviePlayerActivity.this.mPauseBtn.setBackgroundDrawable(MoviePlayerActivity.this.getResources().getDrawable(R.drawable.pause_btn_bg_selector));
						}
					}
				}
			}
		});
	}

	/**
	 * The feature-film side of onResume: it decides from mMovieControllerStatus whether to start a
	 * session, resume, play the next item or play a chosen item.
	 */
	private void featureFilmOnResume() {
		DebugLog.e(TAG,"Resume fetureFilmOnResume");
		// Gives startSession a fresh budget of three attempts on every resume.
		startSessionNum = 0;
		if (mHandler != null) {
			if (isTouPing) {
				if (mToupingTv != null) {
					mToupingTv.setText(getResources().getString(R.string.is_touping_on_tv));
				}
				mHandler.sendEmptyMessage(MSG_WHAT_SHOW_TOUPING_VIEW);
			} else {
				mHandler.sendEmptyMessage(MSG_WHAT_HINT_TOUPING_VIEW);
			}
		}
		if (mOverlayHandler != null) {
			
			DebugLog.e(TAG,"mOverlayHandler = "+ mOverlayHandler);
			mOverlayHandler.removeCallbacks(mChildOverlayTimer);
			// Restarts the menu auto-hide so the menu shown on resume disappears after 5 s.
			mOverlayHandler.postDelayed(mChildOverlayTimer,MENU_BAR_SHOW_DURATION);
		}
		mHandler.removeMessages(MSG_WHAT_ALMOST_OVER_TIMER_OFF);
		// Runs only for a logged-in user and not while touping, unless the screen went off, which
		// forces a normal resume.
		if (MNJApplication.getUser_2().isLoggedIn() && (!isTouPing || isScreenOFF)) {
			
			if (mVideoURL != null) {
				mVideoURL = Utils.getLangUrl(mVideoURL, MNJApplication.getContext().getVideoLang());
			}
			mIsVisible = true;
			mAlmostOverShown = false;
			if (!mIgnoreResume) {
				// If pulse time has run out (a negative time left) and the episode may not end,
				// the session-over flow starts instead of playback. Fresh starts, CLEAN_START and
				// START, skip this check.
				if ((mMovieControllerStatus != MovieControllerStatus.START)
						&& (mMovieControllerStatus != MovieControllerStatus.CLEAN_START)
						&& (MNJApplication.getPulse().isAlive())
						&& (MNJApplication.getPulse().getTimeLeft() < 0)
						&& (mProfile != null)
						&& (mProfile.getProfileSession() != null)
						&& (!mProfile.getProfileSession().mayEndEpisode())) {
					sessionOver();
				} else {
					if ((mProfile != null) && (mProfile.getProfileSession() != null)) {
						MNJApplication.getPulse().setPulseListener(mPulseListener);
					}
					switch (mMovieControllerStatus) {
					// Runs the parental-control check once per intent and not while another screen
					// is in front. With control on, the check screen opens and its result starts
					// the session; with it off, the session starts at once.
					case CLEAN_START:
						DebugLog.d(TAG,"onResume CLEAN_START");
						if (StartControleParental && !isActivityStop) {
							StartControleParental = false;
							isStartControleParental = true;
							if (MNJApplication.isParentalControlStateOn()) {
								Intent intent = new Intent(this, ControleParentalActivity.class);
								intent.putExtra("controleParentalDismissKey", false);
								startActivityForResult(intent, CLEAN_START_CONTROLE_PARENTAL_CODE);
								 isActivityStop = true;
							} else {
								startSession();
								 mMovieControllerStatus = MovieControllerStatus.CLEAN_START;
							}
						}
						break;
					case START:
						DebugLog.d(TAG,"onResume START");
						startSession();
						break;

					// Resumes the server watch; its response calls createPlayer with the current
					// or forced URL.
					case RESUME:
						Log.d(TAG, "onResume RESUME");
						if (mPulseListener != null) {
							MNJApplication.getPulse().setPulseListener(mPulseListener);
						}
						Log.d(TAG,  "onResume RESUME  mVideoURL = " + mVideoURL);
						updateTimeleft();
						resumeWatch();
						break;
					// Plays the known URL again without any server call.
					case RESUME_NO_FETCH:
						DebugLog.d(TAG,"onResume RESUME_NO_FETCH");
						MNJApplication.getPulse().setPulseListener(mPulseListener);
						createPlayer();
						break;
					case NEXT:
						DebugLog.d(TAG,"onResume NEXT");
						MNJApplication.getPulse().setPulseListener(mPulseListener);
						playNextMedia();
						break;
					// Plays the content chosen elsewhere, given by mediaContentId, rating the
					// previous item as NEXT.
					case PLAY_VOD:
						DebugLog.d(TAG,"onResume PLAY_VOD");
						MNJApplication.getPulse().setPulseListener(mPulseListener);
						updateTimeleft();
						playVodMedia();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Tutorial playback starts from 0, unless the screen went off, in which case the saved
	 * position is kept.
	 */
	private void TutorialVideoOnResume() {
		this.mPlayVideoUrl = mTutorialVideoUrl;
		if (!isScreenOFF) {
			this.mVideoPosition = 0;
		}
		mHandler.removeMessages(MSG_WHAT_VIDEO_START_PLAY);
		mHandler.sendEmptyMessage(MSG_WHAT_VIDEO_START_PLAY);
	}
	private void GuideVideoOnResume() {
		// Playback goes through the same queued start message as the other paths, so startplay
		// always runs on the handler.
		this.mPlayVideoUrl = MNJApplication.getVideoUrl(getResources(), 95);
		DebugLog.e("joh", "get guide video" + mPlayVideoUrl);
		mHandler.removeMessages(MSG_WHAT_VIDEO_START_PLAY);
		mHandler.sendEmptyMessage(MSG_WHAT_VIDEO_START_PLAY);
	}

		/**
		 * Per-resume reset: it clears the play targets and guards, reads the navigation-button
		 * extras, takes a fresh wake lock and reloads the audio language.
		 */
		private void reSetData() {
		VideoPlayNum = 0;
		this.mPlayVideoUrl = null;
		this.mPlayVideoContentId = null;
		if(mHandler != null){
			mHandler.removeMessages(MSG_WHAT_INIT_LOADING_SHOW);
			// The loading view is marked as shown once 1500 ms have passed, if the activity is
			// still running.
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING_SHOW, 1500);
			mHandler.removeMessages(MSG_WHAT_UPDATE_LOADING_VIEW);
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_LOADING_VIEW, 1500);
		}
		mHideBackButton = getIntent().getBooleanExtra("HideBackButton", false);
		mHideContinueButton = getIntent().getBooleanExtra("HideContinueButton", false);
		mUseQuitInsteadOfBack = getIntent().getBooleanExtra("UseQuitNotBack", false);
		mUseQuitInsteadOfContinue = getIntent().getBooleanExtra("UseQuitNotContinue", false);
		setMenuButtons();
		this.isStartNext = false;
		DebugLog.d(TAG, "onResume isScreenOFF = " + isScreenOFF);
		isLoadingViewShowTime = false;
		isActivityStop = false;
		isGetPos = true;
		pManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// Releases a wake lock still held from an earlier cycle before creating a new one, so
		// locks do not pile up; onPause releases the current one.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		// Keeps the screen bright during playback; ON_AFTER_RELEASE leaves it on briefly after the
		// release in onPause.
		mWakeLock = this.pManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				"MoviePlayerActivity");
		mWakeLock.acquire();
		isVideoSkip = false;
		isLoading = false;
		mVideoLang = MNJApplication.getContext().getVideoLang();
	
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		if (this.mProfile != null && this.name != null) {
			this.name.setText(this.mProfile.getProfileName());
			int profileGenderColor = this.mProfile.getProfileGender() == Profile.ProfileGender.FEMALE ? R.color.pink_text : R.color.blue_text;
			this.name.setTextColor(getResources().getColor(profileGenderColor));
			setUserIcon();
		}
		
		// Shows the pre-player guide only the first time, clearing the flag at once, and dismisses
		// it after 5000 ms on a Timer.
		boolean isCreate = Utils.getBooleanSharedPreferences(this, MoviePlayerActivity.ISFIRSTMOVIEPLAYERGUIDE, true);
		if (isCreate) {
			Utils.setBooleanSharedPreferences(this, MoviePlayerActivity.ISFIRSTMOVIEPLAYERGUIDE, false);
			final BeforeMoviePlayerDialog bfpd=new BeforeMoviePlayerDialog(this);
			bfpd.show();
			Timer timer = new Timer();
			TimerTask task = new TimerTask(){
				@Override
				public void run() { 
					bfpd.dismiss();
					}
					};
					timer.schedule(task, 5000);
		   bfpd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					bfpd.dismiss();
				}
			});
		}
		 
		
		Log.i(TAG, "----------"+ScreenUtils.getScreenPixels(this));
		Log.i(TAG, "----------"+ScreenUtils.getDensityDpi(this));
		MNJApplication.getUser_2().setLoggedIn(true);
		// Both receivers and the screen observer are registered on every resume; onPause undoes
		// all three, so the registrations stay balanced.
		startScreenBroadcastReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		// mobile screen lock.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver
				.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
					@Override
					public void onScreenOn() {
						doSomethingOnScreenOn();
					}

					@Override
					public void onScreenOff() {
						doSomethingOnScreenOff();
					}
				});

		// Resuming after the screen went off sends the user to the login screen with the exit flag
		// and finishes this activity.
		if (isScreenOFF == true) {
			Intent intent2 = new Intent(this, LoginActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("Exit me", true);
			startActivity(intent2);
			finish();
			isScreenOFF = false;
		}
		initUI();
		reSetData();
		if (mIsPowerOff || !StartControleParental
				|| mMovieControllerStatus != MovieControllerStatus.CLEAN_START) {
			mIsPowerOff = false;
		}
		// A feature film starts the heartbeat and the session flow; a tutorial initializes the
		// player itself and plays without the heartbeat; any other status only stops the
		// heartbeat.
		switch (mPlayerControllerStatus) {
			case FEATURE_FILM:
				toggleIntroduceLoadingView(View.VISIBLE);
				setUserIcon();	
				startHeartbeat();
				featureFilmOnResume();
				break;
			case TUTORIAL_VIDEO:
				initPlayer(R.id.moviePlayerView);
				showTutorialVideoView();
				stopHeartbeat();
				TutorialVideoOnResume();
				break;
			default: 
				stopHeartbeat();
				break;
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		isGetPos = false;
		mIntroduceView.setVisibility(View.GONE);
		toggleIntroduceLoadingView(View.GONE);
		mHandler.removeMessages(MSG_WHAT_CONTENT_INFO_QUERY);
		mHandler.removeMessages(MSG_WHAT_CONTENT_INFO_SUCCEED);
		mHandler.removeMessages(MSG_WHAT_CONTENT_INFO_FAILURE);
		if (MNJApplication.getUser_2().isLoggedIn()) {
			mIsVisible = false;
			try {
				// The position is saved only while a feature film is actually playing outside a
				// rating dialog; otherwise the earlier saved position stays.
				if (mPlayer != null && isPlaying() && !isTouPing &&
		    			(mRatingDialog == null || !mRatingDialog.isShowing())) {
			    	mVideoPosition = getCurPos();
		    	}
				
				DebugLog.e(TAG, "get video position in pause "+ mVideoPosition);
			} catch (Exception e) {
			}
			mIgnoreResume = false;
			// Whatever status was running, the next onResume takes the RESUME path and reports a
			// resume to the server.
			mMovieControllerStatus = MovieControllerStatus.RESUME;
			// Detaches the pulse listener so session callbacks do not reach a paused screen.
			MNJApplication.getPulse().setPulseListener(null);
		}
		stopPlay();
		DebugLog.d(TAG, "player view onPause dismissDialog ");
		if (mWakeLock !=null) {
			mWakeLock.release();			
		}
		if ((mRatingDialog != null) && (mRatingDialog.isShowing())) {
			mRatingDialog.dismiss();
		}
		stopScreenStateUpdate();
		unregisterReceiver(mReceiver);
		mScreenObserver.stopScreenStateUpdate();
		stopHeartbeat();
		super.onPause();
	}

	@Override
	protected void onStop() {
		isLoadingViewShowTime = false;
		isActivityStop = true;
		stopHeartbeat();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.d(TAG, "player onActivityResult requestCode = "+requestCode+"--resultCode = "+ resultCode);
		switch (requestCode) {
			case CLEAN_START_CONTROLE_PARENTAL_CODE:
				DebugLog.d(TAG, "onActivityResult CLEAN_START_CONTROLE_PARENTAL_CODE");
				if (resultCode == -1) {
					startSession();
					mMovieControllerStatus = MovieControllerStatus.CLEAN_START;
				}
				break;
			case MENU_CONTROLE_PARENTAL_CODE:
				DebugLog.d(TAG, "onActivityResult MENU_CONTROLE_PARENTAL_CODE");
				if (resultCode != -1) {
					mMovieControllerStatus = MovieControllerStatus.RESUME;
				}
				break;
			case EDIT_DURATION_CONTROLE_PARENTAL_CODE:
				DebugLog.d(TAG, "onActivityResult EDIT_DURATION_CONTROLE_PARENTAL_CODE");
				if (resultCode != -1) {
					mMovieControllerStatus = MovieControllerStatus.RESUME;
				}
				break;
			case SESSION_CREATION_ERROR_ALERT_CODE:
				DebugLog.d(TAG, "onActivityResult SESSION_CREATION_ERROR_ALERT_CODE");
				if (resultCode == -1) {
					startSession();
				} else {
				   DebugLog.e("HLBaseActivity", "onActivityResult");
					finish();
				}
				break;
			case ON_KEY_DOWN_BACK_CODE:
				DebugLog.e("HLBaseActivity", "onActivityResult ON_KEY_DOWN_BACK_CODE");
				if (resultCode == -1) {
					finish();
				}
				break;
			case RESTART_CONTROLE_PARENTAL_CODE:
				DebugLog.d(TAG, "onActivityResult RESTART_CONTROLE_PARENTAL_CODE");
				if (resultCode == -1) {
					mMovieControllerStatus = MovieControllerStatus.RESUME;
				}
				break;
			default:
				break;
		}
	}


	/**
	 * The skip flag is set first; the close-watch response then shows the rating dialog.
	 */
	private void skipCurrent() {
		isVideoSkip = true;
		closeWatch(mCloseWatchInterface);
		
	}

	/**
	 * Acts only while the screen is visible and the episode may not end; the pause response then
	 * opens the session-over tutorial.
	 */
	private void sessionOver() {
		if ((mProfile != null) 
				&& (mProfile.getProfileSession() != null) 
				&& (!mProfile.getProfileSession().mayEndEpisode()) 
				&& (mIsVisible)) {
				DebugLog.d(TAG,"sessionOver pauseWatch");
			pauseWatch(this.mPauseWatchToSessionOverInterface);
		}
	}

	/**
	 * POST with X-HTTP-METHOD-OVERRIDE PUT to the profile's resume endpoint. The response leads to
	 * createPlayer, and a failure logs the user out after an alert.
	 */
	private void resumeWatch() {
		DebugLog.d(TAG, "player view resumeWatch");
		if (NetworkUtil.isOnline(this)) {
			List<NameValuePair> headers = new LinkedList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
			headers.add(new BasicNameValuePair("X-HTTP-METHOD-OVERRIDE", "PUT"));
			if (mProfile != null) {
				mResumeWatchInterface.postObjectAtUrl(String.format("%s/watch/%s/resume",
						new Object[] { MNJApplication.webServiceUrl(),
								mProfile.getProfileIdentifier() }), headers,
						null);
			} else {
				autoLogin();
			}
		} else {
			showError(getResources().getString(R.string.check_connect));
		}
	}

	/**
	 * Reports the start of watching mMediaIdentifier; the response calls createPlayer while the
	 * activity is visible.
	 */
	private void startWatch() {

		if (NetworkUtil.isOnline(this)) {
			List<NameValuePair> headers = new LinkedList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
			if (mProfile != null) {
				mStartWatchInterface.postObjectAtUrl(String.format(
						"%s/watch/%s/%s",
						new Object[] { MNJApplication.webServiceUrl(),
								mProfile.getProfileIdentifier(),
								mMediaIdentifier }), headers, null);
			} else {
				autoLogin();
			}
		} else {
			showError(getResources().getString(R.string.check_connect));
		}
	}
	/**
	 * Same request as startWatch but on its own connector; onDataFetched has no branch for it, so
	 * the response only clears isLoading.
	 */
	private void startNextWatch() {

		if (NetworkUtil.isOnline(this)) {
			List<NameValuePair> headers = new LinkedList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
			if (mProfile != null) {
				mStartNextWatchInterface.postObjectAtUrl(String.format(
						"%s/watch/%s/%s",
						new Object[] { MNJApplication.webServiceUrl(),
								mProfile.getProfileIdentifier(),
								mMediaIdentifier }), headers, null);
			} else {
				autoLogin();
			}
		} else {
			showError(getResources().getString(R.string.check_connect));
		}
	}

	/**
	 * Ends the watch with a DELETE override. Without a profile, no request is sent and the rating
	 * dialog opens directly.
	 */
	private void closeWatch(HTTPConnector mConnector) {
		DebugLog.d(TAG, "player view closeWatch");
		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		headers.add(new BasicNameValuePair("X-HTTP-METHOD-OVERRIDE", "DELETE"));
		if (mProfile != null) {
			
			if (NetworkUtil.isOnline(this)) {
				mConnector.postObjectAtUrl(String.format("%s/watch/%s",
						new Object[] { MNJApplication.webServiceUrl(),
								this.mProfile.getProfileIdentifier() }), headers, null);
			} else {
				showError(getResources().getString(R.string.check_connect));
			}
		} else if ((mRatingDialog != null) && (!mRatingDialog.isShowing())) {
			mRatingDialog.init(mHandler, mMediaIdentifier, mMediaSerie,
					mProfile, isSessionOver);
			mRatingDialog.show();
			DebugLog.e(TAG, "close player in closeWatch");
			stopPlay();
			if ((this.isSessionOver) && (this.mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM)) {
				playNextVideo();				
			}
		}
	}

	/**
	 * Sends a pause with a PUT override through the given connector; the connector chosen by the
	 * caller decides the follow-up navigation.
	 */
	private void pauseWatch(HTTPConnector connector) {

		if (NetworkUtil.isOnline(this)) {
			List<NameValuePair> headers = new LinkedList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
			headers.add(new BasicNameValuePair("X-HTTP-METHOD-OVERRIDE", "PUT"));
			if(mProfile != null){
				connector.postObjectAtUrl(String.format(
						"%s/watch/%s/pause",
						new Object[] { MNJApplication.webServiceUrl(),
								mProfile.getProfileIdentifier() }), headers,
						null);
			}
			else{
				autoLogin();
			}
		} else {
			showError(getResources().getString(R.string.check_connect));
		}
	}

	/**
	 * Opens a server session for this profile and device. Its response stores the session and
	 * requests the session status; attempts are capped at three per resume.
	 */
	private void startSession() {
		DebugLog.d(TAG, "player view startSession");
		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		if(mProfile != null){
			if(startSessionNum < 3) {
				startSessionNum ++;
				if (NetworkUtil.isOnline(this)) {
					mSessionInterface.postObjectAtUrl(
							String.format(
									"%s/session/%s/id_device=%s;device_type=%s",
									new Object[] {
											MNJApplication.webServiceUrl(),
											mProfile.getProfileIdentifier(),
											Identifier.getId(),
											MNJApplication.getDeviceType() }),
							headers, null);
				} else {
					showError(getResources().getString(R.string.check_connect));
				}
			} else {
				ToastUtils.showToast(this, getResources().getString(R.string.no_network_connection_toast), false, false);
				
			}
		}
		else{
			autoLogin();
		}
	}

	/**
	 * Applies reprise once: the reprise and force flags are cleared and mPlayBackSet is set, so
	 * repeated prepared events do not apply it again.
	 */
	private void setInitialPlayback() {
		DebugLog.d(TAG, "player view setInitialPlayback");
		if ((!mPlayBackSet) && (mIsReprise) && (mPlayer != null)) {
			if(mProfile != null){
				if (mProfile.getProfileSession() != null) {
				int pt = (int) mProfile.getProfileSession().getViewedDuration() - SEEK_OFFSET;
			}
			}else{
				autoLogin();
			}

			mForceReprise = false;
			mPlayBackSet = true;
			mIsReprise = false;
		} else {
			DebugLog.e(TAG, "player view inital");
		}
	}

	/**
	 * Only feature films report a content id; tutorials get an empty string.
	 */
	private String getContentId() {
		String contentId = "";
		switch (this.mPlayerControllerStatus) {
			case FEATURE_FILM:
				contentId = mPlayVideoContentId;
				break;
			default:
				break;
		}
		return contentId;
	}

	/**
	 * Computes the start position for playVideo. A saved position wins: 12000 ms gives 7000 ms,
	 * and 3000 ms gives -2000, clamped to 0. Otherwise, when reprise is on, the session's viewed
	 * duration less 5000 ms is used. mVideoPosition keeps the reduced value.
	 */
	private int getSeekPos() {
		int pt = 0;
		Log.d(TAG, "getSeekPosVideo " + mVideoPosition);
		switch (this.mPlayerControllerStatus) {
			case FEATURE_FILM:
				if(mVideoPosition > 0) {
					mVideoPosition = mVideoPosition - SEEK_OFFSET;
					pt = mVideoPosition > 0 ? mVideoPosition : 0;
				} else if(mProfile != null && mProfile.getProfileSession() != null && mIsReprise) {
					pt = (int)(mProfile.getProfileSession().getViewedDuration()) - SEEK_OFFSET;
					Log.d(TAG, "getSeekPosFromProfile " + pt);
					this.mIsReprise = false;
					if(pt <= 0) {
						pt = 0;
					}
				}
				break;
			default:
				break;
		}
		return pt;
	}

	private void playCurrentMedia() {
		DebugLog.d(TAG, "player view playCurrentMedia");
		if (mProfile != null) {
			if ((mIsReprise)) {
				// A reprise whose last item is "none" has nothing to continue, so recommendations
				// are fetched instead.
				if(mProfile != null && mProfile.getProfileSession().getLastMediaIdentifier().equals("none"))
				{
					this.mIsReprise = false;
					getRecommendations();
					return;
				}else
					mMediaIdentifier = mProfile.getProfileSession().getLastMediaIdentifier();
			}
		}
		
		mMediaSerie = ContentModel.parseMediaSerieName(mMediaIdentifier);
		if(mProfile != null && mProfile.getProfileSession() != null){
			mProfile.getProfileSession().setLastMediaSerie(mMediaSerie);
		}

		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		 
		String lang ="" ;
		// The media request's language follows the saved language preference: "zh-cn" when it is
		// Chinese, otherwise "en-us".
		boolean isChinese = MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", 0).getBoolean("MNJPreferencesSelectedLanguageIsChineseKey", false);
		if(isChinese) {
			lang = "zh-cn";
		} else {
			lang = "en-us";
		} 
		
		if (NetworkUtil.isOnline(this)) {
			HLPlayerReportModel reportModel = HLPlayerReportModel.getInstance();
			// Starts the timing for the media-address request; the mMediaPlaylistInterface branch
			// of onDataFetched ends it.
			reportModel.startReqUrlTime();
			mMediaPlaylistInterface.getObjectAtUrl(String.format("%s/mobile/medias/%s/language=%s", new Object[] { MNJApplication.webServiceUrl(), mMediaIdentifier, lang}), headers, null);
		} else {
			showError(getResources().getString(R.string.check_connect));
		}
	}

	/**
	 * Plays the prefetched next stream when it differs from the current one; otherwise it falls
	 * back to status NEXT and the full resume flow, which asks the server again.
	 */
	private void playNextVideo() {
		DebugLog.d(TAG, "playNextVideo  mNextVideoUrl = "+ mNextVideoUrl);
		DebugLog.d(TAG, "playNextVideo  mVideoURL = "+ mVideoURL);
		if (mPlayer != null) {
			if ((mNextVideoUrl != null) && (mVideoURL != null) && (!mVideoURL.equals(mNextVideoUrl))) {
				reSetData();
				this.mPlayVideoUrl = mNextVideoUrl;
				this.mVideoURL = mNextVideoUrl;
				this.mNextVideoUrl = null;
				// Prefers mNextMediaIdentifier when it differs from the current id; otherwise it
				// takes the session's next id and clears it, so the same id is not reused.
				if (mProfile.getProfileSession().getNextMediaIdentifier() != null) {
					this.mLastMediaIdentifier = this.mMediaIdentifier;
					if (this.mNextMediaIdentifier != null 
							&& !this.mNextMediaIdentifier.equals(mMediaIdentifier)) {
						this.mMediaIdentifier = this.mNextMediaIdentifier;
						mMediaSerie = ContentModel.parseMediaSerieName(mMediaIdentifier);
					} else {
						this.mMediaIdentifier = mProfile.getProfileSession().getNextMediaIdentifier();
						this.mMediaSerie = ContentModel.parseMediaSerieName(this.mMediaIdentifier);
						mProfile.getProfileSession().setNextMediaIdentifier(null);
					}
				} else {
					this.mLastMediaIdentifier = mMediaIdentifier;
					this.mMediaIdentifier = this.mNextMediaIdentifier;
					this.mMediaSerie = ContentModel.parseMediaSerieName(this.mMediaIdentifier);
				}
				// The new id becomes the reported content id, the server is told about the new
				// watch, and playback is queued.
				this.mPlayVideoContentId = mMediaIdentifier;
				startNextWatch();
				DebugLog.e(TAG,"send message in playNextVideo");
				mHandler.removeMessages(MSG_WHAT_VIDEO_START_PLAY);
				mHandler.sendEmptyMessage(MSG_WHAT_VIDEO_START_PLAY);
				mOverlayHandler.removeCallbacks(mChildOverlayTimer);
	        	mOverlayHandler.postDelayed(mChildOverlayTimer, 5000);
			} else {
				DebugLog.e(TAG,"resume in playNextVideo");
				mNextVideoUrl = null;
				reSetData();
				mMovieControllerStatus = MovieControllerStatus.NEXT;
				featureFilmOnResume();
			}
			
		}
	}
	
	/**
	 * Before switching, it rates the previous session item as NEXT, then records the chosen id as
	 * the last one and fetches its address.
	 */
	private void playVodMedia() {
		DebugLog.d(TAG, "playVodMedia: " + mMediaIdentifier);
		mVideoPosition = 0;
		mIsReprise = false;
		if (mProfile != null &&   mProfile.getProfileSession() != null) {
			String lastMediaId = mProfile.getProfileSession().getLastMediaIdentifier();
			DebugLog.d(TAG, "LastMediaIdentifier=" + lastMediaId);
			if (NetworkUtil.isOnline(this)) {
				if (lastMediaId != null) {
					ContentModel.rating(this.mRatingInterface, mProfile.getProfileIdentifier(), lastMediaId, "NEXT");
				}
			} else {
				showError(getResources().getString(R.string.check_connect));
			}
			mLastMediaIdentifier = mMediaIdentifier;
			mProfile.getProfileSession().setLastMediaIdentifier(mLastMediaIdentifier);
			playCurrentMedia();
		}
	}
	
	/**
	 * Plays the session's queued next id and consumes it; with none queued, it asks for
	 * recommendations.
	 */
	private void playNextMedia() {
		DebugLog.d(TAG, "playNextMedia");
		mVideoPosition = 0;
		mIsReprise = false;
		if ((mProfile != null) && (mProfile.getProfileSession() != null)
				&& (mProfile.getProfileSession().getNextMediaIdentifier() != null)) {
			mLastMediaIdentifier = mMediaIdentifier;
			mMediaIdentifier = mProfile.getProfileSession().getNextMediaIdentifier();
			mMediaSerie = ContentModel.parseMediaSerieName(mMediaIdentifier);
			mProfile.getProfileSession().setNextMediaIdentifier(null);
			playCurrentMedia();
		} else {
			getRecommendations();
		}
	}

	private void getRecommendations() {
		DebugLog.d(TAG, "getRecommendations");
		if (NetworkUtil.isOnline(MoviePlayerActivity.this)) {
			List<NameValuePair> headers = new LinkedList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
			if (mProfile != null) {
				mRecommendationInterface.getObjectAtUrl(String.format(
						"%s/reco/%s/std/%s",
						new Object[] { MNJApplication.webServiceUrl(),
								mProfile.getProfileIdentifier(),
								NUMBER_OF_RECOMMENDATIONS_FETCHED.toString() }),
						headers, null);
			} else {
				autoLogin();
			}
		} else {
			showError(getResources().getString(R.string.check_connect));
		}
	}

	/**
	 * Same request as getRecommendations, on a separate connector, so the answer fills the
	 * next-item slot instead of changing what plays now.
	 */
	private void getNextRecommendations() {
		DebugLog.d(TAG, "getRecommendations");
		if (NetworkUtil.isOnline(MoviePlayerActivity.this)) {
			List<NameValuePair> headers = new LinkedList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
			if (mProfile != null) {
				mNextRecommendationInterface.getObjectAtUrl(String.format(
						"%s/reco/%s/std/%s",
						new Object[] { MNJApplication.webServiceUrl(),
								mProfile.getProfileIdentifier(),
								NUMBER_OF_RECOMMENDATIONS_FETCHED.toString() }),
						headers, null);
			} else {
				autoLogin();
			}
		} else {
			showError(getResources().getString(R.string.check_connect));
		}
	}

	/**
	 * When the backup list yields an id, it plays it right away; otherwise it clears isLoading and
	 * asks the server again after 1000 ms.
	 */
	private void getBackupRecommendation() {
		String temp = getRecommendationMediaIdentifier();
		if (temp != null) {
			mLastMediaIdentifier = mMediaIdentifier;
			mMediaIdentifier = temp;
			mMediaSerie = ContentModel.parseMediaSerieName(mMediaIdentifier);
			if ((mProfile != null) && (mProfile.getProfileSession() != null)) {
				mProfile.getProfileSession().setNextMediaIdentifier(null);
			}
			playCurrentMedia();
		} else{
			isLoading = false;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					getRecommendations();
				}
			}, 1000);
		}
	}

	/**
	 * Reads the bundled backup_playlist.json as a JSON array of ids and returns a random entry. A
	 * missing file, bad JSON or an empty array returns null, since every exception is caught.
	 */
	private String getRecommendationMediaIdentifier() {
		String s = null; 
		try {
			InputStream is = MNJApplication.getContext().getAssets()
					.open("backup_playlist.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();
			String bufferString = new String(buffer);

			JSONArray recommendations = new JSONArray(bufferString);
			Random rnd = new Random();
			s = recommendations.getString(rnd.nextInt(recommendations.length()));

		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * Without a URL, the session is started again to obtain one. With a URL, the language variant
	 * is applied and playback is queued, unless touping is active.
	 */
	private void createPlayer() {
		Log.d(TAG, "createPlayer " + this.mPlayVideoUrl + " " + mPlayer);
		if ((mVideoURL == null) || (mVideoURL.isEmpty())) {
			DebugLog.d(TAG, "createPlayer() mVideoURL = null");
			startSession();
		} else {
			try {
				mVideoURL = Utils.getLangUrl(mVideoURL, MNJApplication.getContext().getVideoLang());
				if (!isTouPing) {
					
					 this.mPlayVideoUrl = mVideoURL;
		             this.mPlayVideoContentId = mMediaIdentifier;
		             DebugLog.d(TAG, "createPlayer() mPlayVideoUrl = " + mPlayVideoUrl+" "+ mMediaIdentifier);
		             mHandler.removeMessages(MSG_WHAT_VIDEO_START_PLAY);
		             mHandler.sendEmptyMessage(MSG_WHAT_VIDEO_START_PLAY); 
				}
			} catch (Exception localException) {
				isLoading = false;
				startSession();
				localException.printStackTrace();
			}
		}
	}

	/**
	 * Reads the account and token from preferences, computes the content id and seek position,
	 * initializes the player and starts playVideo, passing an empty profile id when there is no
	 * profile.
	 */
	private void startplay() {
		DebugLog.e(TAG, "startplay " + mPlayVideoUrl);
		mIsPowerOff = false;
		if (mPlayVideoUrl != null) {
			SharedPreferences pref = MyApp.getContext()
					.getSharedPreferences("Nickelodeon_Android", 0);
			String accountId = pref.getString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey","");
			String ivmallToken = pref.getString("MonNickelodeonJuniorivmallTokenKey", "");
			int audioLang = MNJApplication.getContext().getVideoLang();
			String contentId = getContentId();
			// getSeekPos runs before the player starts and also lowers mVideoPosition by
			// SEEK_OFFSET.
			int seekPos = getSeekPos();
			initPlayer(R.id.moviePlayerView);
			
			if(mProfile != null && mProfile.getProfileIdentifier() != null) {
				playVideo(mPlayVideoUrl,
						  seekPos,
						  contentId,
						  accountId,
						  mProfile.getProfileIdentifier(),
						  audioLang,
						  HLPlayerSelectModel.getInstance().getBaiduPlayerHW());
			} else {
				playVideo(mPlayVideoUrl,
						  seekPos,
						  contentId,
						  accountId,
						  "",
						  audioLang,
						  HLPlayerSelectModel.getInstance().getBaiduPlayerHW());
			}
			

			// Fresh feature-film plays show the introduction panel and hold playback through the
			// query loop; resumed plays skip it and show the loading spinner instead.
			if (mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM) {
				DebugLog.d(TAG, "mMovieControllerStatus=" + mMovieControllerStatus);
				if (mMovieControllerStatus != MovieControllerStatus.RESUME_NO_FETCH
						&& mMovieControllerStatus != MovieControllerStatus.RESUME) {
					mContentInfoShowStartTime = 0;
					mIsForcePaused = false;
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_CONTENT_INFO_QUERY, 100);
					initIntroduceView();
					queryIntroduceVideoInfo(ivmallToken, contentId);
				} else {
					mIntroduceView.setVisibility(View.GONE);
					toggleIntroduceLoadingView(View.GONE);
					create_dialog();
				}
			} else {
				create_dialog();
			}
		}
	}

	private boolean mIsPowerOff = false;

	private void initHeartbeatListener() {

		// When the usage limit is reached, the membership screen opens with the current URL,
		// content id and position, and LoginActivity is set as the fallback; this activity then
		// finishes.
		this.mHeartbeatListener = new Heartbeat.HeartbeatListener() {

			@Override
			public void onReachedLimit() {
				Log.i(TAG, "HeartbeatListener.onReachedLimit()");
				  Intent intent = new Intent(MoviePlayerActivity.this,OpenMembersActivity.class);
				  intent.putExtra("activity", MoviePlayerActivity.class.getName());
	        	  MNJApplication.fallBackActivity = LoginActivity.class.getName();
              	  intent.putExtra("mnj.play.video.URL", mPlayVideoUrl);
              	  intent.putExtra("mnj.play.video.CONTENTID", mPlayVideoContentId);
              	  intent.putExtra("mnj.play.video.POSITION", mVideoPosition);
	        	  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        	  DebugLog.e("HLBaseActivity", "finish start activity for heartbeat");
	        	  startActivity(intent);
	              finish();

			}

			@Override
			public void onHeartbeat() {
				Log.i(TAG, "HeartbeatListener.onHeartbeat()");
			}

		};
	}

	private void initPulseListener() {
		// Reacts to session time only during feature films: it ends or skips the current item,
		// shows the almost-over badge, and refreshes the time-left label.
		this.mPulseListener = new Pulse.PulseListener() {

			@Override
			public void onSessionOver() {
				Log.d(TAG, "go into the Session Over");
				if (mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM)
				{
					DebugLog.d(TAG, "player onSessionOver isSessionOver = "
							+ isSessionOver);

					// When the episode may end, the screen is hidden, there is no session, or
					// sessions are not being counted, nothing is paused; it only skips to the next
					// item while isSessionOver is true. Otherwise the user pause is set and the
					// session-over flow starts.
					if ((mProfile == null)
							|| (mProfile.getProfileSession() == null)
							|| (mProfile.getProfileSession().mayEndEpisode() == true)
							|| (mIsVisible == false) || !isSessionOver) {

						if (isSessionOver) {
							Log.d(TAG, "Session Over and SkipCurrent");
							skipCurrent();
						}
					} else {
						MNJApplication.getContext().setUserPause(true);
						Log.d(TAG, "go into the sessionOver function");
						sessionOver();
						
					}
				}
			}

			@Override
			public void onSessionAlmostOver() {
				if (mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM){
					DebugLog.d(TAG, String.format("player onSessionAlmostOver isSessionOver=%b,mAlmostOverShown=%b",
									isSessionOver, mAlmostOverShown));
					// The badge is requested once per resume, since mAlmostOverShown is reset in
					// featureFilmOnResume and set when the badge shows.
					if ((!mAlmostOverShown) 
							&& (mProfile != null)
							&& (!mProfile.getProfileSession().mayEndEpisode()) 
							&& (isSessionOver)) {
						mHandler.removeMessages(MSG_WHAT_ALMOST_OVER_TIMER_ON);
						mHandler.sendEmptyMessage(MSG_WHAT_ALMOST_OVER_TIMER_ON);
					}
				}
			}

			@Override
			public void onPulseUpdate() {
				if (mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM) {
					DebugLog.d(TAG, "player onPulseUpdate");
					// The label update is posted to the UI thread because it sets view text.
					runOnUiThread(new Runnable() {
	
						@Override
						public void run() {
							updateTimeleft();
						}
					});
				}
			}
		};
	}

	/**
	 * Builds the time-left label. With session counting, the pulse's seconds are turned into
	 * minutes (150 gives 2). Without it, the minutes come from the media: 600000 ms duration at
	 * 150000 ms gives 7. A value of -1 blanks the label.
	 */
	private void updateTimeleft() {
		Log.d(TAG, "player view updateTimeleft isSessionOver = "+ isSessionOver);
		int minuteLeft = -1;
		if (isPlaying()) {
	        mVideoPosition = getCurPos();
	    }
		if (isSessionOver) {
			if (MNJApplication.getPulse().isAlive()) {
				minuteLeft = Math.max(0, (int) (MNJApplication.getPulse()
					.getTimeLeft() / 60f));
			} else{
				// A dead pulse is restarted for the profile, or the user is logged in again when
				// there is no profile.
				if(mProfile != null){
					MNJApplication.getPulse().stopPulse();
					MNJApplication.getPulse().startPulse(mProfile);
				}
				else{
					autoLogin();
				}
			}
		} 
		if (isPlaying()){
			videoDuration = getDur();
		}
		if ((mProfile != null) && !isSessionOver && (mPlayer != null) && videoDuration > 0 && mVideoPosition > 0) {
				DebugLog.e(TAG, "no video duration set");
				if (mMovieControllerStatus == MovieControllerStatus.PLAY_VOD) {
					// For a chosen item, the time left comes from the mediaTimeLeft extra rather
					// than from the player's duration.
					minuteLeft = Math.max(0, (int) ((mMediaTimeLeft - mVideoPosition) / 60000f));
				} else {
					minuteLeft = Math.max(0, (int) ((videoDuration - mVideoPosition) / 60000f));
				}
		} else if (!isSessionOver) {
			minuteLeft = mMediaTimeLeft / 60000;
		} 
		
		Log.d(TAG, "player view updateTimeleft minuteLeft = "+ minuteLeft);
		try {
			if(mTimeLeft  !=  null){
				if (minuteLeft == -1) {
					mTimeLeft.setText("");
				} else if (minuteLeft == 0) {
					mTimeLeft.setText(String.format(
							this.getResources().getString(
									R.string.player_overlay_duree_restante),
							this.getResources().getString(
									R.string.player_overlay_duree_restante_none)));
				} else if (minuteLeft < 100) {
					mTimeLeft.setText(String.format(this.getResources().getString(R.string.player_overlay_duree_restante),
									this.getResources().getQuantityString(R.plurals.player_overlay_duree_restante_value,
													minuteLeft, minuteLeft)));
				} else {
					if(mProfile != null){
						MNJApplication.getPulse().stopPulse();
						MNJApplication.getPulse().startPulse(mProfile);
					}
					else{
						autoLogin();
					}
					mTimeLeft.setText("");
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Puts the remaining time, the session flag, the content id and the current position into the
	 * intent for the next screen. The remaining time is duration minus position, clamped at 0, or
	 * -1 without a player.
	 */
	private void setMoviePlayerExtra(Intent intent) {
		try {
			if ((mPlayer != null) && !isTouPing) {
				this.mMediaTimeLeft = Math.max(0, getDur() - getCurPos());
			} else if (this.isTouPing) {
				DebugLog.e(TAG, "no video duration set");
				this.mMediaTimeLeft = Math.max(0, this.videoDuration - mVideoPosition);
			} else {
				this.mMediaTimeLeft = -1;
			}
		} catch (Exception ex) {
		}
		intent.putExtra("mediaTimeLeft", this.mMediaTimeLeft);
		intent.putExtra("isSessionOver", this.isSessionOver);
		intent.putExtra("mediaContentId", this.mPlayVideoContentId);

		try {
			if ((mPlayer != null) && (isPlaying() && !isTouPing)) {
				mMediaCurrentPosition = getCurPos();
			} else {
				mMediaCurrentPosition = mVideoPosition;
			}
			intent.putExtra("mediaCurrentPosition", mMediaCurrentPosition);
		} catch (Exception exception) {
			DebugLog.e(TAG, exception.getMessage());
		}
	}

	@Override
	public void onDataFetched(HTTPConnector fetcher, byte[] data, HttpResponse response, byte[] cachedData) {
		DebugLog.d(TAG, "player view onDataFetched");
		isLoading = false;
		try {
			String jsonString = "";
			if((data != null) && data.length > 0){
				jsonString = new String(data);
			}
			DebugLog.d(TAG, "player view onDataFetched jsonString = " + jsonString);
			if (fetcher == mSessionInterface) {
				DebugLog.d(TAG, "player view onDataFetched mSessionInterface");
				JSONObject jsonDictionary = new JSONObject(jsonString);
				// Any status other than 403 counts as a session created. 403 opens the error
				// alert, whose result can retry startSession.
				if ((response != null) && (response.getStatusLine() != null) && (response.getStatusLine().getStatusCode() != 403)) {
					SharedPreferences.Editor editor = MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", 0).edit();
					if(mProfile != null){
						editor.putString("MonNickelodeonJuniorLastProfileusedKey", this.mProfile.getProfileIdentifier());
					}
					editor.commit();
					MNJApplication.getPulse().setPulseListener(null);
					ProfileSession session = new ProfileSession();
					if((jsonDictionary != null) 
							&& (jsonDictionary.getJSONObject("session")!= null)
							&&(jsonDictionary.getJSONObject("session").getJSONObject("last_viewed_content")!= null)){
						// org.json getters throw on missing keys, so a session without
						// last_viewed_content ends in the JSONException branch, which shows the
						// session error alert.
						session.setLastMediaIdentifier(jsonDictionary.getJSONObject("session").getJSONObject("last_viewed_content").getString("id_content"));
					}
					session.setLastMediaSerie(ContentModel.parseMediaSerieName(session.getLastMediaIdentifier()));
					// viewed_duration is a clock string parsed in UTC, so getTime gives the
					// duration in ms: "00:12:30" becomes 750000, and getSeekPos later starts at
					// 745000.
					SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
					dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					String dateString = jsonDictionary.getJSONObject("session").getJSONObject("last_viewed_content").optString("viewed_duration");
					if((dateString != null) && !dateString.equals("") && !dateString.equals("none") ){
						
						Date date = dateFormatter.parse(dateString);
						DebugLog.d(TAG,"ViewedDuration Time = "+ date.getTime());
						session.setViewedDuration(date.getTime());
					}
					
					if (mProfile != null) {
						mProfile.setProfileSession(session);
					} else {
						autoLogin();
					}
					List<NameValuePair> headers = new LinkedList<NameValuePair>();
					headers.add(new BasicNameValuePair("Accept", "application/json"));
					if (mProfile != null) {
						if (NetworkUtil.isOnline(this)) {
							// After storing the session, the session status is requested; its
							// branch decides between resuming and fetching recommendations.
							mStatusInterface.getObjectAtUrl(String.format("%s/session/%s",
													new Object[] {MNJApplication.webServiceUrl(),
															mProfile.getProfileIdentifier() }),headers, null);
						}else{
							showError(getResources().getString(R.string.check_connect));
						}
					}
				} else if(!isActivityStop){
					Intent intent = new Intent(this,AlertActivity.class);
					intent.putExtra("AlertMessageKey", getResources().getString(R.string.start_session_error));
					startActivityForResult(intent, SESSION_CREATION_ERROR_ALERT_CODE);
					isActivityStop = true;
				}
				
			} else if (fetcher == mStatusInterface) {
				DebugLog.d(TAG, "player view onDataFetched mStatusInterface");
				JSONObject jsonDictionary = new JSONObject(jsonString);
				// Starting value for the remaining session time; a missing time_left throws
				// instead and the catch closes the profile.
				float timeLeft = 604800.0f;
				if((jsonDictionary != null) 
						&& (jsonDictionary.getJSONObject("session")!= null)
						&&(jsonDictionary.getJSONObject("session").getString("time_left")!= null)){
					timeLeft = Float.valueOf(jsonDictionary.getJSONObject("session").getString("time_left"));
				}
				
				DebugLog.d(TAG, "player mStatusInterface timeLeft = "+ timeLeft);
				
				
				// A negative time closes the profile, and its closed callback starts a new
				// session. Otherwise the pulse restarts and a starting item is chosen.
				if (timeLeft < 0) {
					closeProfile();
				} else {
						MNJApplication.getPulse().stopPulse();
						if (mProfile != null) {
							MNJApplication.getPulse().startPulse(mProfile);
						}
						MNJApplication.getPulse().setPulseListener(mPulseListener);
						
						// A paused or open session, or a forced reprise, continues the last item.
						if (((mProfile != null) && mProfile
										.getProfileSessionStatus() == ProfileSession.SessionStatus.PAUSED) 
								|| (mProfile.getProfileSessionStatus() == ProfileSession.SessionStatus.OPEN)
								|| mForceReprise) {
							this.mIsReprise = true;
							this.mPlayBackSet = false;
							playCurrentMedia();
						} else if ((mProfile != null)
								&& (mProfile.getProfilePreviousSessionEndTime() != null)) {
							// A previous session that ended less than 86400000 ms (one day) ago
							// also continues the last item; older sessions get recommendations.
							if (new Date().getTime()	- mProfile.getProfilePreviousSessionEndTime().getTime() < 86400000) {
								this.mIsReprise = true;
								this.mPlayBackSet = false;
								playCurrentMedia();
							} else {
								getRecommendations();
							}
						} else {
							getRecommendations();
						}
				}
				
			} else if (fetcher == mRecommendationInterface) {
				DebugLog.d(TAG, "player view onDataFetched mRecommendationInterface");
				// A missing response or an HTTP status of 400 or above switches to the backup
				// list.
				if ((response == null) 
						|| (response.getStatusLine() == null)
						|| (response.getStatusLine().getStatusCode() >= 400)) {
					getBackupRecommendation();
					return;
				}
				JSONObject jsonDictionary = new JSONObject(jsonString);
				mediaId = null;
				String nextIdentifier = null;
				if((jsonDictionary != null) 
						&& (jsonDictionary.getJSONObject("reco_list")!= null)
						&&(jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation")!= null)){
					// JSONArray.getJSONObject throws when an index is missing, so fewer than two
					// recommendations end in the JSONException branch, which uses the backup list.
					if(jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation").getJSONObject(0) != null)
						mediaId = jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation").getJSONObject(0).getString("content_id");
					if(jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation").getJSONObject(1) != null)
						nextIdentifier = jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation").getJSONObject(1).getString("content_id");
				}
				
				// Avoids repeating the last series. Example: the last series is A and the list
				// gives an A item first and a B item second, so the B item plays and no next id is
				// kept. When both match the last series, or both are missing, the backup list is
				// used.
				if (((mProfile != null)
						&& (mProfile.getProfileSession() != null)
						&& (mProfile.getProfileSession().getLastMediaSerie() != MediaSerie.UNKNOWN) && (mProfile
						.getProfileSession().getLastMediaSerie() == ContentModel.parseMediaSerieName(mediaId)))
						|| (mediaId == null)) {
					if (((mProfile != null) && (mProfile
							.getProfileSession().getLastMediaSerie() == ContentModel
							.parseMediaSerieName(nextIdentifier)))
							|| (nextIdentifier == null)) {
						getBackupRecommendation();
						return;
					}
					mMediaIdentifier = nextIdentifier;
					mMediaSerie = ContentModel.parseMediaSerieName(mMediaIdentifier);
					if (mProfile != null) {
						mProfile.getProfileSession().setNextMediaIdentifier(null);
					}
				}else{
					mMediaIdentifier = mediaId;
					mMediaSerie = ContentModel.parseMediaSerieName(mMediaIdentifier);
					// When both entries are the same id, no next id is kept, so the same item is
					// not queued twice.
					if((mediaId!=null) && (nextIdentifier!=null) && nextIdentifier.equals(mediaId)){
						nextIdentifier = null;
					}
					if (mProfile != null) {
						mNextMediaIdentifier = nextIdentifier;
						mProfile.getProfileSession().setNextMediaIdentifier(nextIdentifier);
					}
				}

				DebugLog.d(TAG, "mRecommendationInterface -------mMediaIdentifier = " + mMediaIdentifier);
				DebugLog.d(TAG, "mRecommendationInterface -------nextIdentifier = "+ nextIdentifier);
				playCurrentMedia();
			} else if (fetcher == mNextRecommendationInterface) {
				DebugLog.d(TAG, "player view onDataFetched mRecommendationInterface");
				// On an HTTP failure, the next item comes from the backup list, and its address is
				// fetched right away.
				if ((response == null) 
						|| (response.getStatusLine() == null)
						|| (response.getStatusLine().getStatusCode() >= 400)) {
					mediaId = getRecommendationMediaIdentifier();
					if (mProfile != null) {
						mProfile.getProfileSession().setNextMediaIdentifier(null);
					}
					mNextMediaIdentifier = mediaId;
					DebugLog.d(TAG, "mNextRecommendationInterface -------getNextMediaUrl = " + mediaId);
					DebugLog.d(TAG, "mNextRecommendationInterface ------------------------------");
					getNextMediaUrl(mediaId);
					return;
				}
				JSONObject jsonDictionary = new JSONObject(jsonString);
				mediaId = null;
				String nextIdentifier = null;
				if((jsonDictionary != null) 
						&& (jsonDictionary.getJSONObject("reco_list")!= null)
						&&(jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation")!= null)){
					
					if(jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation").getJSONObject(0) != null)
						mediaId = jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation").getJSONObject(0).getString("content_id");
					if(jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation").getJSONObject(1) != null)
						nextIdentifier = jsonDictionary.getJSONObject("reco_list").getJSONArray("recommendation").getJSONObject(1).getString("content_id");
				}
				if (((mProfile != null)
						&& (mProfile.getProfileSession() != null)
						&& (mProfile.getProfileSession().getLastMediaSerie() != MediaSerie.UNKNOWN)
						&& (mProfile.getProfileSession().getLastMediaSerie() == ContentModel.parseMediaSerieName(mediaId)))
						|| (mediaId == null)) {
					if (((mProfile != null) && (mProfile
							.getProfileSession().getLastMediaSerie() == ContentModel.parseMediaSerieName(nextIdentifier)))
							|| (nextIdentifier == null)) {
						mediaId = getRecommendationMediaIdentifier();
					} else {
						mediaId = nextIdentifier;
					}
				}else{
					if(mediaId!=null && nextIdentifier!=null && nextIdentifier.equals(mediaId)){
						nextIdentifier = null;
					}
				}
				if (mProfile != null) {
					mProfile.getProfileSession().setNextMediaIdentifier(null);
				}
				// The chosen next id must not equal the current id or the previous one. The second
				// entry replaces a clash, and a remaining clash clears it so the backup list is
				// used.
				if ((mediaId != null)
						&& (mMediaIdentifier != null)
						&& (mediaId.equals(mMediaIdentifier))) {
					if ((nextIdentifier != null) && (!mediaId.equals(nextIdentifier))) {
						mediaId = nextIdentifier;
					} else
						mediaId = null;
				}
				if ((mediaId != null) && (mLastMediaIdentifier != null)
						&& (mediaId.equals(mLastMediaIdentifier))) {
					if ((nextIdentifier != null) && (!mediaId.equals(nextIdentifier))) {
						mediaId = nextIdentifier;
					} else {
						mediaId = null;
					}
				}
				if ((mediaId != null) 
						&& (mLastMediaIdentifier != null)
						&& (mediaId.equals(mLastMediaIdentifier))) {
					mediaId = null;
				}
				if ((mediaId != null)
						&& (mMediaIdentifier != null)
						&& (mediaId.equals(mMediaIdentifier))) {
					mediaId = null;
				}
				if (mediaId == null) {
					mediaId = getRecommendationMediaIdentifier();
					if (mProfile != null) {
						mProfile.getProfileSession().setNextMediaIdentifier(null);
					}
				}
				DebugLog.d(TAG, "mNextRecommendationInterface ------------------------------");
				DebugLog.d(TAG, "mNextRecommendationInterface -------mLastMediaIdentifier = " + mLastMediaIdentifier);
				DebugLog.d(TAG, "mNextRecommendationInterface -------mMediaIdentifier = " + mMediaIdentifier);
				DebugLog.d(TAG, "mNextRecommendationInterface -------mediaId = " + mediaId);
				DebugLog.d(TAG, "mNextRecommendationInterface ------------------------------");
				// Records the chosen next id and fetches its address for playNextVideo.
				this.mNextMediaIdentifier = mediaId;
				getNextMediaUrl(mediaId);
			} else if (fetcher == mMediaPlaylistInterface) {
				HLPlayerReportModel.getInstance().setReqUrlTime();
				DebugLog.d(TAG, "player view onDataFetched mMediaPlaylistInterface");
				JSONObject jsonDictionary = new JSONObject(jsonString);
				// The switch always gets 4, so the media address is read from media.access and
				// adjusted to the audio language.
				switch(4){
				case 0:{
					if ((jsonDictionary != null) 
							&& (jsonDictionary.getJSONArray("streams") != null)
							&& (jsonDictionary.getJSONArray("streams").getJSONObject(0) != null)) {
						mVideoURL = jsonDictionary.getJSONArray("streams").getJSONObject(0).optString("access");
						
						DebugLog.d(TAG, "mVideoURL = " + mVideoURL);
						mVideoURL = Utils.getLangUrl(mVideoURL,MNJApplication.getContext().getVideoLang());
					}
					
					break;
				}case 1:{
					JSONObject mediaDictionary = jsonDictionary.optJSONObject("media");
					if(mediaDictionary != null){
						if(mediaDictionary != null){
							mVideoURL = mediaDictionary.optString("url");
							mVideoURL = Utils.getLangUrl(mVideoURL,MNJApplication.getContext().getVideoLang());
						}
					}
					break;
				}
				case 2:
				case 3:
				case 4:{
					JSONObject mediaDictionary = jsonDictionary.optJSONObject("media");
					
					if(mediaDictionary != null){
						mVideoURL = mediaDictionary.optString("access");
						mVideoURL = Utils.getLangUrl(mVideoURL,MNJApplication.getContext().getVideoLang());
					}
					break;
				}
				default:
					break;
				}
				
				// With an address, the server is told to resume or start the watch depending on
				// reprise; without one, the backup list picks other content.
				if (mVideoURL != null) {
					if (this.mIsReprise) {
						resumeWatch();
					} else {
						startWatch();
					}
				} else {
					getBackupRecommendation();
				}
			} else if (fetcher == mNextMediaPlaylistInterface) {
				DebugLog.d(TAG, "player view onDataFetched mNextMediaPlaylistInterface");
				JSONObject jsonDictionary = new JSONObject(jsonString);
				JSONObject mediaDictionary = jsonDictionary.optJSONObject("media");
				
				// Stores the next stream address, language adjusted; a response without media
				// leaves mNextVideoUrl null, and playNextVideo then takes the full NEXT path.
				if (mediaDictionary != null) {
					this.mNextVideoUrl = mediaDictionary.optString("access");
					this.mNextVideoUrl = Utils.getLangUrl(mNextVideoUrl,MNJApplication.getContext().getVideoLang());
					DebugLog.d(TAG, "player view onDataFetched mNextVideoUrl = " + mNextVideoUrl);
				}
			} else if (fetcher == mResumeWatchInterface) {
				DebugLog.d(TAG, "player view onDataFetched mResumeWatchInterface");
				DebugLog.d(TAG,"fetcher == mResumeWatchInterface");
				// While resuming with a forced URL, that URL is replayed with reprise on; every
				// other case simply creates the player.
				if (mMovieControllerStatus == MovieControllerStatus.RESUME) {
					if (mForceURL != null) {
						mPlayBackSet = false;
						mIsReprise = true;
						mVideoURL = mForceURL;
						createPlayer();
					} else {
						createPlayer();
					}
				} else {
					createPlayer();
				}
			} else if (fetcher == mStartWatchInterface) {
				DebugLog.d(TAG, "player view onDataFetched mStartWatchInterface");
				// Playback starts only while the screen is visible, so a late answer does not
				// start a hidden player.
				if(mIsVisible)
				{
					DebugLog.d(TAG,"fetcher == mStartWatchInterface");
					createPlayer();
				}
			}else if (fetcher == mCloseWatchInterface) {
				DebugLog.d(TAG, "player view onDataFetched mCloseWatchInterface");
				mVideoPosition = 0;
				// Opens the rating dialog for the item just closed, stops and reinitializes the
				// player, and posts the 10 s dismissal.
				if ((mRatingDialog != null) && (!mRatingDialog.isShowing())) {
					mRatingDialog.init(mHandler, mMediaIdentifier, mMediaSerie,
							mProfile, isSessionOver);
					mRatingDialog.show();
					stopPlay();
					initPlayer(R.id.moviePlayerView);
					mVideoPosition = 0;
					mHandler.removeMessages(MSG_WHAT_DIS_RETING_DIALOG);
					mHandler.sendEmptyMessageDelayed(MSG_WHAT_DIS_RETING_DIALOG, 10000);
					
					DebugLog.d(TAG, "player view onDataFetched mCloseWatchInterface  isSessionOver = "	+ isSessionOver);
					if (this.isSessionOver
							&& (this.mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM)) {	
					}
				}
			} 
			else if (fetcher == mPauseWatchToMoreCoursesInterface) {

				// Once the pause is confirmed, opens the more-courses screen with the token, URL,
				// content id and position, unless another screen was already launched.
				if(!isActivityStop){
					Intent intent = new Intent(getApplicationContext(),
							MoreCoursesActivity.class);
					setMoviePlayerExtra(intent);
					SharedPreferences prefs = MyApp
							.getContext()
							.getSharedPreferences("Nickelodeon_Android", 0);
					String ivmallToken = prefs
							.getString("MonNickelodeonJuniorivmallTokenKey","");
					intent.putExtra("mnj.login.ivmall.TOKEN",
							ivmallToken);
					intent.putExtra("mnj.play.video.URL", mPlayVideoUrl);
					intent.putExtra("mnj.play.video.CONTENTID", mPlayVideoContentId);
					intent.putExtra("mnj.play.video.POSITION", mVideoPosition);
					
					Log.d(TAG,"start activity in mPauseWatchToMoreCoursesInterface");
		    		startActivity(intent);
		    		isActivityStop = true;
				}
			}
			else if (fetcher == mPauseWatchToUserInfoInterface) {
				if(!isActivityStop){
					
					Intent intent = new Intent(getApplicationContext(),
							ProfileEditActivity.class);
					
					intent.putExtra("activity", MoviePlayerActivity.class.getName());
					setMoviePlayerExtra(intent);
					Log.d(TAG,"start activity in mPauseWatchToUserInfoInterface");
		    		startActivity(intent);
		    		isActivityStop = true;
				}
			}
			else if (fetcher == mPauseWatchToMenuInterface) {
				DebugLog.d(TAG, "player view onDataFetched mPauseWatchToMenuInterface mVideoPosition = "+ mVideoPosition);
				if(!isActivityStop){
					Intent intent = new Intent(this,
							ControleParentalActivity.class);
					Intent nextIntent = new Intent(getApplicationContext(),
							MainMenuActivity.class);
					setMoviePlayerExtra(nextIntent);
					intent.putExtra(MoviePlayerNextIntentKey, nextIntent);
					intent.putExtra(
							"controleParentalDismissKey",
							true);
										
					Log.d(TAG, "start activity in mPauseWatchToMenuInterface");
					if (MNJApplication.isParentalControlStateOn()) {
						startActivity(intent);
					} else {
						startActivity(nextIntent);
					}
					isActivityStop = true;
				}
			}
			else if(fetcher == mPauseWatchToLanguageInterface){
				DebugLog.d(TAG, "player view onDataFetched mPauseWatchToLanguageInterface");
				if(this.mProfile != null){
					
					// Switching away from language 1 without a subscription, unless
					// FreeChangeEnglish is "true", opens the membership screen with the playback
					// state; otherwise the language switches in place.
					if (mVideoLang == 1
							&& !MNJApplication.getUser_2().isSubscribed() 
							&& !"true".equalsIgnoreCase(MNJApplication.PROPS
									.getProperty("FreeChangeEnglish", "false")))
					{
						Intent intent = new Intent(this, OpenMembersActivity.class);
						
						MNJApplication.fallBackActivity = MoviePlayerActivity.class.getName();
						
						intent.putExtra("mnj.play.video.URL", mPlayVideoUrl);
						intent.putExtra("mnj.play.video.CONTENTID", mPlayVideoContentId);
						intent.putExtra("mnj.play.video.POSITION", mVideoPosition);
						
						MNJApplication.profileIdentifier = mProfile.getProfileIdentifier();
						intent.putExtra("profileId", this.mProfile.getProfileIdentifier());
						
						startActivity(intent);
					}
					else
					{
						switchVideoLangUpdated();
					}
				}
			}
			else if(fetcher == mPauseWatchToSessionOverInterface){
				DebugLog.d(TAG, "player view onDataFetched mPauseWatchToSessionOverInterface");
				// Relaunches this activity as a tutorial with the session-over video, whose next
				// intent is the session-over screen carrying the series, URL and time left.
				Intent intent = new Intent(MyApp.getContext(), MoviePlayerActivity.class);
				intent.putExtra(VideoMenuUrlKey, MNJApplication.getVideoUrl(getResources(), 19));
				intent.putExtra(VideoContentIdKey, MNJApplication.getVideoContentId(19));
				intent.putExtra("HideBackButton", true);
				
				Intent nextIntent = new Intent(this, SessionOverActivity.class);
				if (this.mMediaSerie != null) {
					nextIntent.putExtra("mediaSerieKey", mMediaSerie.ordinal());
				}
				if (this.mVideoURL != null) {
					nextIntent.putExtra("mediaURLKey", mVideoURL);
				}
				
				setMoviePlayerExtra(nextIntent);
				
				DebugLog.d(TAG, "player view onDataFetched mMediaTimeLeft = "+ this.mMediaTimeLeft);
				stopPlay();
				
				intent.putExtra("player_status", PlayerControllerStatus.TUTORIAL_VIDEO.ordinal());
				intent.putExtra(MoviePlayerNextIntentKey, nextIntent);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Log.d(TAG, "start activity for mPauseWatchToSessionOverInterface");
				startActivity(intent);
				
			}
		} catch (JSONException e) {
			DebugLog.d(TAG, "player view onDataFetched JSONException");
			isLoading = false;
			if(fetcher == mRecommendationInterface){
				getBackupRecommendation();
			} else if(fetcher == mStatusInterface){
				closeProfile();
			} else if (fetcher == mSessionInterface) {
				MNJApplication.getPulse().stopPulse();
	    		if (mSessionAlertDialog == null) {
	        	  	mSessionAlertDialog = new AlertDialog(this);
	    		}
	    		View.OnClickListener mListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						  LoginModel.getInstance().Logout(MoviePlayerActivity.this);
		                  mSessionAlertDialog.dismiss();
		                DebugLog.e("HLBaseActivity", "mSessionInterface");
		                  finish();
					}
				};
				mSessionAlertDialog.init(getResources().getString(R.string.start_session_error),
						mListener, mListener);
	    		mSessionAlertDialog.show();
	    		
			} else if (fetcher == mCloseWatchInterface) {
				mVideoPosition = 0;
				if ((mRatingDialog != null) && (!mRatingDialog.isShowing())) {
					mRatingDialog.init(mHandler, mMediaIdentifier, mMediaSerie,
							mProfile, isSessionOver);
					mRatingDialog.show();
					stopPlay();
					initPlayer(R.id.moviePlayerView);
					if ((this.isSessionOver)
							&& (this.mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM)) {
						playNextVideo();
					}
				}
			} else if (fetcher == mStartWatchInterface) {
				DebugLog.d(TAG, "player view onDataFetched mStartWatchInterface");
				if(mIsVisible)
				{
					DebugLog.d(TAG,"fetcher == mStartWatchInterface");
					createPlayer();
				}
			} 
			
			e.printStackTrace();
		} catch (Exception e) {
			DebugLog.d(TAG, "player view onDataFetched Exception");
			isLoading = false;
			if(fetcher == mRecommendationInterface){
				getBackupRecommendation();
			} else if(fetcher == mStatusInterface){
				closeProfile();
			} else if (fetcher == mCloseWatchInterface) {
				mVideoPosition = 0;
				if ((mRatingDialog != null) && (!mRatingDialog.isShowing())) {
					mRatingDialog.init(mHandler, mMediaIdentifier, mMediaSerie,
							mProfile, isSessionOver);
					mRatingDialog.show();
					stopPlay();
					if ((this.isSessionOver)
							&& (this.mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM)) {
						playNextVideo();
					}
				}
			} else if (fetcher == mSessionInterface) {
				MNJApplication.getPulse().stopPulse();
	    		if (mSessionAlertDialog == null) {
	        	  	mSessionAlertDialog = new AlertDialog(this);
	    		}
	    		View.OnClickListener mListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						  LoginModel.getInstance().Logout(MoviePlayerActivity.this);
		                  mSessionAlertDialog.dismiss();
		                DebugLog.e("HLBaseActivity", "mSessionInterface");
		                  finish();
					}
				};
				mSessionAlertDialog.init(getResources().getString(R.string.start_session_error),
						mListener, mListener);
	    		mSessionAlertDialog.show();
	    		
			} else if (fetcher == mStartWatchInterface) {
				DebugLog.d(TAG, "player view onDataFetched mStartWatchInterface");
				if(mIsVisible)
				{
					DebugLog.d(TAG,"fetcher == mStartWatchInterface");
					createPlayer();
				}
			}
			
			e.printStackTrace();
		}
	}

	/**
	 * Closes the profile on the server; the closed callback removes itself and starts a new
	 * session, which restarts the whole chain.
	 */
	private void closeProfile() {
		if (this.mProfile != null) {
			this.mProfile.setProfileListener(new Profile.ProfileListener() {
				public void onProfileClosed() {
					MoviePlayerActivity.this.mProfile.setProfileListener(null);
						startSession();
						DebugLog.d(TAG,"fetcher == mStatusInterface onProfileClosed");
				}

				public void onProfileDeleted() {
				}

				public void onProfileForceClosed() {
				}

				public void onProfileSaveFailed() {
				}

				public void onProfileSaved() {
				}

				public void onProfileUpdated() {
				}
			});
			this.mProfile.closeProfile();
		}
	}
	
	/**
	 * Failures mirror the exception fallbacks. A failed pause before the menu still navigates, a
	 * failed pause before a language change resumes playback, and a failed resume forces logout.
	 */
	@Override
	public void onFailure(HTTPConnector fetcher) {
		// A failed recommendation uses the backup list, a failed close-watch still shows the
		// rating dialog, a failed status closes the profile, and a failed start-watch still plays
		// while visible.
		DebugLog.d("dlna", "player  http onFailure");
		isLoading = false;
		if(fetcher == mRecommendationInterface){
			DebugLog.d("dlna", "player  http mRecommendationInterface");
			getBackupRecommendation();
		} else if (fetcher == mCloseWatchInterface) {
			mVideoPosition = 0;
			if ((mRatingDialog != null) && (!mRatingDialog.isShowing())) {
				mRatingDialog.init(mHandler, mMediaIdentifier, mMediaSerie,
						mProfile, isSessionOver);
				mRatingDialog.show();
				stopPlay();
				initPlayer(R.id.moviePlayerView);
				if ((this.isSessionOver)
						&& (this.mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM)) {
					playNextVideo();
				}
			}
		} else if (fetcher == mSessionInterface) {
			MNJApplication.getPulse().stopPulse();
    		if (mSessionAlertDialog == null) {
        	  	mSessionAlertDialog = new AlertDialog(this);
    		}
    		View.OnClickListener mListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  LoginModel.getInstance().Logout(MoviePlayerActivity.this);
	                  mSessionAlertDialog.dismiss();
	                DebugLog.e("HLBaseActivity", "failure");
	                  finish();
				}
			};
			mSessionAlertDialog.init(getResources().getString(R.string.start_session_error),
					mListener, mListener);
    		mSessionAlertDialog.show();
    		
		}else if(fetcher == mPauseWatchToLanguageInterface){
			DebugLog.d(TAG, "player view onDataFetched mPauseWatchToLanguageInterface");
			if (mPlayer != null) {
				resume();
			}
		}else if (fetcher == mPauseWatchToMenuInterface) {
			DebugLog.d(TAG, "player view onDataFetched mPauseWatchToMenuInterface");
			Intent intent = new Intent(this,ControleParentalActivity.class);
			Intent nextIntent = new Intent(getApplicationContext(),MainMenuActivity.class);
			intent.putExtra(MoviePlayerNextIntentKey, nextIntent);
			if(!isActivityStop){
				if (MNJApplication.isParentalControlStateOn()) {
					startActivity(intent);
				} else {
					startActivity(nextIntent);
				}
				isActivityStop = true;
			}
			
		} else if(fetcher == mStatusInterface){
			closeProfile();
		} else if (fetcher == mStartWatchInterface) {
			if (mIsVisible) {
				createPlayer();
			}
		} else if (fetcher == mPauseWatchToSessionOverInterface) {
			DebugLog.e(TAG, "where to gointo failer");
		} else if (fetcher == mResumeWatchInterface) {
			MNJApplication.getPulse().stopPulse();
    		if (mSessionAlertDialog == null) {
        	  	mSessionAlertDialog = new AlertDialog(this);
    		}
    		View.OnClickListener mListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					  LoginModel.getInstance().Logout(MoviePlayerActivity.this);
	                  mSessionAlertDialog.dismiss();
	                  finish();
				}
			};
			mSessionAlertDialog.init(getResources().getString(R.string.start_session_error),
					mListener, mListener);
    		mSessionAlertDialog.show();
			
		}
	}
	
	/**
	 * Only for feature films: it shows the menu if hidden and focuses pause, and in both cases
	 * restarts the 5 s auto-hide.
	 */
	private void showVideoMenuBar() {
	    if (PlayerControllerStatus.FEATURE_FILM == mPlayerControllerStatus) {
	     if(this.mMenuView.getVisibility() == View.VISIBLE){
				MoviePlayerActivity.this.mTouping.setVisibility(View.GONE);
				mOverlayHandler.removeCallbacks(mChildOverlayTimer);
				mOverlayHandler.postDelayed(mChildOverlayTimer, MENU_BAR_SHOW_DURATION);
			 }else{
				 MoviePlayerActivity.this.toggleVideoMenuView(View.VISIBLE);
				 MoviePlayerActivity.this.mPauseBtn.requestFocus();
				 mOverlayHandler.removeCallbacks(mChildOverlayTimer);
				 mOverlayHandler.postDelayed(mChildOverlayTimer, MENU_BAR_SHOW_DURATION);
			 }
	    }
	}
	
    @Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	DebugLog.d(TAG,"onKeyLongPress keyCode = "+keyCode);
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			adjustVolume(keyCode == KeyEvent.KEYCODE_DPAD_UP);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurVolume, AudioManager.FLAG_SHOW_UI);
		} else {
			handled = super.onKeyLongPress(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		DebugLog.d(TAG,"onKeyUp keyCode = "+keyCode);
		if ((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
			if ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) == 0) {
		        showVideoMenuBar();
		        if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
		        	mUserIconLayout.requestFocus();
		        else{
		        	openMenu.requestFocus();
		        	if(mLastFocusedView != null){
		        		mLastFocusedView.requestFocus();
		        	}
		        }
			}
		} 
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.d(TAG,"onKeyDown keyCode = "+keyCode);
		if (keyCode == KeyEvent.KEYCODE_MENU 
				|| keyCode == KeyEvent.KEYCODE_ENTER 
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER 
				|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_UP 
				|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if(mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM 
					&& (keyCode == KeyEvent.KEYCODE_ENTER 
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
					&& this.mMenuView.getVisibility() == View.GONE
					&& this.isPlaying()){
				
				this.mPauseBtn.performClick();
				return true;
				
			}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
				// The focused view is remembered unless it is the user icon, so down can return
				// focus there after up moved it away.
				if(getWindow().getCurrentFocus() != mUserIconLayout){
					mLastFocusedView = getWindow().getCurrentFocus();
					DebugLog.d(TAG,"onKeyDown mLastFocusedView = "+mLastFocusedView);
				}
				event.startTracking();
				return true;
				
			}else{
				showVideoMenuBar();
			}
		}
		
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
        		|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            adjustVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP );
            DebugLog.d(TAG,"player m_vol = "+m_vol);
            if(isTouPing) {
            }
        } else if(keyCode == KeyEvent.KEYCODE_HOME) {
        	doHomePressed();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	onBackPressed();
        	return true;
        }
		boolean handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	/**
	 * The step is mMaxVolume / 15 percent, at least 5, for example a maximum of 15 gives 1, raised
	 * to 5. m_vol stays within 0..100 while mCurVolume moves by one step each call, within
	 * 0..mMaxVolume.
	 */
	private void adjustVolume(boolean isVolumeUp) {
	        int tempNum = 10;
            if (!isTouPing) {
                if (m_vol > mMaxVolume) {
                    if (tempNum < 5) {
                    	tempNum = 5;
                    }
                } else {
	            	if (mMaxVolume > 0) {
	            		tempNum = mMaxVolume / 15;
	            	}
	            	if (tempNum < 5) {
	            		tempNum = 5;
	                }
                }
	        }
            if (isVolumeUp) {
                m_vol += tempNum;
                mCurVolume++;
                if (mCurVolume > mMaxVolume) {
                	mCurVolume = mMaxVolume;
                }
                if (m_vol >= 100) {
                	m_vol = 100;
                }
            } else {
                m_vol -= tempNum;
                mCurVolume--;
                if (mCurVolume < 0) {
                	mCurVolume = 0;
                }
                if (m_vol <= 0) {
                	m_vol = 0;
                }
                
            }
	}

	/**
	 * Home only stops playback; the activity itself is not finished here.
	 */
	private void doHomePressed() {
		DebugLog.d(TAG, "mSurfaceViewUtil doHomePressed");
		stopPlay();
	}

	@Override
	public void onBackPressed() {
		DebugLog.e(TAG,"Resume back pressed");
		//Do nothing and go back to the movie if it's the toupingView
		if(!isTouPing) {
			if(mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM){
				 tipsExit();
			}
			else if (mPlayerControllerStatus == PlayerControllerStatus.TUTORIAL_VIDEO) {
				if (mMenuNavBack != null && mMenuNavBack.getVisibility() == View.VISIBLE) {
					goBack(mMenuNavBack);
				}
			}
		}
	}

	private long firstTime = 0;
	/**
	 * The first press shows a hint. A second press within 3000 ms exits to the login screen:
	 * presses at t and t + 2000 exit, while t + 4000 shows the hint again.
	 */
	private void tipsExit()
	{
		long secondtime = System.currentTimeMillis();
		if (secondtime - firstTime > 3000) { 
		    Toast.makeText(MoviePlayerActivity.this, R.string.exit_tips, 0).show();
		    firstTime = System.currentTimeMillis();
		}else{
			firstTime = 0;
			   Intent intent = new Intent(this, LoginActivity.class);
	           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	           intent.putExtra("Exit me", true);
	           startActivity(intent);
	           finish();
	           DebugLog.e("HLBaseActivity", "finish in tipsExit");
		}
	}
	
	/**
	 * With true, posts MSG_WHAT_REPLAY after 1000 ms; that case in the handler only logs.
	 */
	private void quit(boolean seekTo){
        if(seekTo){
        	DebugLog.d(TAG,"quit MSG_WHAT_REPLAY");
        	mHandler.sendEmptyMessageDelayed(MSG_WHAT_REPLAY, 1000);
        }
    }
	


	@Override
	protected void dismissDialog() {
		try {
			DebugLog.d(TAG, "dismissDialog");
			if (mLoadingView != null
					&& mLoadingView.getVisibility() != View.GONE) {
				mLoadingView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void create_dialog() {
		try {
			DebugLog.d(TAG, "======create_dialog======");
			if (mLoadingView != null && mLoadingView.getVisibility() != View.VISIBLE
					&& !isTouPing) {
				mLoadingView.setVisibility(View.VISIBLE);
				Drawable ob = mLoadingView.getBackground();
				AnimationDrawable anim = (AnimationDrawable) ob;
				anim.stop();
	            anim.start();
			}
			if (isTouPing) {
				dismissDialog();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		DebugLog.d("HLMoviePlayerActivity", "onDestroy");
		stopHeartbeat();
		super.onDestroy();
		
	}


	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenObserver mScreenObserver;

	/**
	 * Unregisters the screen receiver registered in onResume; it must stay paired with
	 * startScreenBroadcastReceiver.
	 */
	public void stopScreenStateUpdate() {
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
		}
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		public static final int SCREEN_ON = 0;// "android.intent.action.SCREEN_ON"
		public static final int SCREEN_OFF = 1;// "android.intent.action.SCREEN_OFF"
		public static final int USER_PRESENT = 2;// "android.intent.action.USER_PRESENT"

		public void onReceive(Context context, Intent intent) {
			if (android.content.Intent.ACTION_SCREEN_ON.equals(intent
					.getAction())) {
				DebugLog.d("HLMoviePlayerActivity", "player ACTION_SCREEN_ON");
			} 
			else if (android.content.Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				DebugLog.d("HLMoviePlayerActivity", "player ACTION_SCREEN_OFF");
				// Screen-off sets the flag that sends the user to the login screen on the next
				// onResume.
				isScreenOFF = true;
			} 
			else if (android.content.Intent.ACTION_USER_PRESENT.equals(intent
					.getAction())) {
				DebugLog.d("HLMoviePlayerActivity", "player ACTION_USER_PRESENT");
			}
		}
	}

	/**
	 * The receiver object is created once and reused; only its registration is repeated on every
	 * resume.
	 */
	private void startScreenBroadcastReceiver() {
		if (null == mScreenReceiver) {
			mScreenReceiver = new ScreenBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, filter);
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "onSaveInstanceState " + this.getClass().getName());
		savedInstanceState.putString(MoviePlayerForceURLKey, this.mPlayVideoUrl);
		savedInstanceState.putInt(MoviePlayerForceVideoPositionKey, this.mVideoPosition);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "onRestoreInstanceStaet "+ this.getClass().getName()); 
		super.onRestoreInstanceState(savedInstanceState);
		// The restored URL goes into mForceURL, which getIntentValues does not reset, so a later
		// RESUME response replays it.
		this.mForceURL = savedInstanceState.getString(MoviePlayerForceURLKey);
		this.mVideoPosition = savedInstanceState.getInt(MoviePlayerForceVideoPositionKey);
		DebugLog.e(TAG, "get video position in restore instance "+ this.mVideoPosition);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugLog.d(TAG,"login onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void goBack(View view) {
		super.goBack(view);
	}

	@Override
	protected void goForth(View view) {
		startNextActivity();
	}

	/**
	 * Starts the next screen once per resume. A tutorial-driven next class builds its own intent,
	 * with special cases for rating, session-over and this player. Without a class, the intent's
	 * next intent is used, and without either the activity finishes.
	 */
	protected void startNextActivity() {
		DebugLog.d(TAG, "startNextActivity"+isStartNext);
		if(!isStartNext)
		{
			isStartNext =true;
			if(mNextActivityClass != null){
				DebugLog.d(TAG, "startNextActivity mNextActivityClass = "+mNextActivityClass.toString());			
				if(mNextActivityClass != RatingExtractMenuActivity.class)
				{
					mNextActivityIntent = new Intent(MNJApplication.getContext(), mNextActivityClass); 
				}	
				// This class is replaced by a new launch of the player with a tutorial video, set
				// to START and then to play the feature film.
				if(mNextActivityClass == RatingExtractMenuActivity.class)
				{
					mNextActivityIntent = new Intent(MNJApplication.getContext(), MoviePlayerActivity.class);
					mNextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mNextActivityIntent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.START.ordinal());
					mNextActivityIntent.putExtra(MoviePlayerActivity.VideoMenuUrlKey, MNJApplication.getVideoUrl(MNJApplication.getContext().getResources(), 10));
					mNextActivityIntent.putExtra(MoviePlayerActivity.VideoContentIdKey, MNJApplication.getVideoContentId(10));
					mNextActivityIntent.putExtra(MoviePlayerActivity.VideoMenuNextActivityClassKey, MoviePlayerActivity.class.getName());
					mNextActivityIntent.putExtra("HideBackButton", true);
					mNextActivityIntent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal());
					mNextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				// A next class equal to this player makes the launch start a feature film from the
				// START status.
				if(mNextActivityClass == MoviePlayerActivity.class){
					mMovieControllerStatus = MovieControllerStatus.START;
					mPlayerControllerStatus = PlayerControllerStatus.FEATURE_FILM;
				mNextActivityIntent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.START.ordinal());
				mNextActivityIntent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM.ordinal());
				mNextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				}
				else if(mNextActivityClass == SessionOverActivity.class){
					
					mNextActivityIntent.putExtra("mediaSerieKey", mMediaSerie.ordinal());
					mNextActivityIntent.putExtra("mediaURLKey", mVideoURL);
					mNextActivityIntent.putExtra("mediaTimeLeft", mMediaTimeLeft);
					mNextActivityIntent.putExtra("mediaCurrentPosition", mMediaCurrentPosition);
					mNextActivityIntent.putExtra("mediaContentId", this.mPlayVideoContentId);
					Log.d(TAG, "start NextActivity " + this.mPlayVideoContentId);
				}
				else if(mNextActivityClass == RatingActivity.class)
				{
					mNextActivityIntent.putExtra("ratingTestKey", true);
				}
				
				Log.d(TAG, "start activity in startNextActivity");
				startActivity(mNextActivityIntent);
			} else if(mNextIntent != null){
				Log.d(TAG, "start activity in startNextActivity for nextIntent");
				startActivity(mNextIntent);
			}else{
				DebugLog.e("HLBaseActivity", "finish in startNextActivity");
				finish();
			}
		}	
	}
	
	@Override
	public void startActivity(Intent intent){
		if(this.mProfileToClose != null){
			intent.putExtra("profileToCloseKey", this.mProfileToClose.getProfileIdentifier());
		}
		if(this.mParcelableProfile != null){
			intent.putExtra("parcelableProfileKey", mParcelableProfile);
		}
		
		super.startActivity(intent);
	}

	/**
	 * Prefetches the stream address for a next id that is non-empty and differs from the current
	 * one; any other id asks for next recommendations, which call back here with a chosen id.
	 */
	private void getNextMediaUrl(String mNextMediaIdentifier) {
		mNextVideoUrl = null;
		DebugLog.d(TAG, "getNextMediaUrl mNextMediaIdentifier = "+ mNextMediaIdentifier);
		DebugLog.d(TAG, "player view playCurrentMedia");
		
		if ((mNextMediaIdentifier != null)
				&& (!mNextMediaIdentifier.isEmpty())
				&& ((mNextMediaIdentifier == null)
						|| (mMediaIdentifier == null) || 
						(!mNextMediaIdentifier.equals(mMediaIdentifier)))) {
			List<NameValuePair> headers = new LinkedList<NameValuePair>();
			headers.add(new BasicNameValuePair("Accept", "application/json"));
				 
			String lang ="" ;
			boolean isChinese = MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", 0).getBoolean("MNJPreferencesSelectedLanguageIsChineseKey", false);
			if (isChinese) {
				lang = "zh-cn";
			} else {
				lang = "en-us";
			} 
			if (NetworkUtil.isOnline(this)) {
				mNextMediaPlaylistInterface.getObjectAtUrl(String.format("%s/mobile/medias/%s/language=%s",
						new Object[] { MNJApplication.webServiceUrl(),mNextMediaIdentifier, lang}), headers, null);
			} else {
				showError(getResources().getString(R.string.check_connect));
			}
		} else { 
			getNextRecommendations();
		}
	}
	
	/**
	 * Logs in again without credentials. Once profiles load, it takes the last used profile and
	 * restarts the pulse, or opens profile selection when a profile can be chosen.
	 */
	private void autoLogin(){
		Log.d(TAG,"auto Login");
		MNJApplication.getUser_2().setUserListener(new User.UserListener() {
        	  public void onLoginFailed() {
        	  }
        	  
        	  public void onNoProfilesFound() {
        	  }
        	  
        	  public void onProfilesInitialized() {
        	    if (MNJApplication.getUser_2().isLastProfileAvailable()) {
        	      if(MNJApplication.getUser_2().lastProfile()!=null){
        	      MoviePlayerActivity.this.mProfile = MNJApplication.getUser_2().getProfile(MNJApplication.getUser_2().lastProfile().getProfileIdentifier());
        	      MNJApplication.getPulse().startPulse(MoviePlayerActivity.this.mProfile);
        	      }
        	    } else {
        	      Profile profile = MNJApplication.getUser_2().getAvailableProfile();
        	      
        	      if(profile != null || MNJApplication.getUser_2().isProfileSlotAvailable()) {
        	      if (MNJApplication.getUser_2().isProfileAvailable()) {
        	        Intent intent = new Intent(MoviePlayerActivity.this, ProfileSelectActivity.class);
        	        intent.putExtra("HideBackButton", true);
        	        Log.d(TAG, "start activity in onProfilesInitialized");
        	        startActivity(intent);
        	      }
        	      }
        	    }
        	  }
        	  
        	  public void onProfilesUpdated() {
        	  }
        	});
        	if (NetworkUtil.isOnline(this)) {
        		MNJApplication.getUser_2().login(null, null, null, null);
            }else{
            	showError(getResources().getString(R.string.check_connect));
            }
	}

	@Override
	protected void uiError(int arg1, int arg2){
		
		DebugLog.e(TAG, "play error");
		super.uiError(arg1, arg2);
		if (mPlayer != null) {
			if (mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM) {
				stopPlay();
				mHandler.removeMessages(MSG_WHAT_CONTENT_INFO_SUCCEED);
				mHandler.removeMessages(MSG_WHAT_CONTENT_INFO_QUERY);
				mIntroduceView.setVisibility(View.GONE);
				toggleIntroduceLoadingView(View.GONE);
				doVideoSkip();
			} else if (mPlayerControllerStatus == PlayerControllerStatus.TUTORIAL_VIDEO) {
				startNextActivity();
			}
		}
	}
	
	@Override
	protected void uiCompletion(){
		DebugLog.e(TAG, "complete ");
		if (mPlayer != null) {
			stopHeartbeat();
			if (mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM) {
				doVideoSkip();
			} else if (mPlayerControllerStatus == PlayerControllerStatus.TUTORIAL_VIDEO) {
				startNextActivity();
			}
		}
		super.uiCompletion();
		
	}

	@Override
	public void uiPrepared() {
		DebugLog.e(TAG, "baidu player prepared");
		super.uiPrepared();
		
		if((mMovieControllerStatus == MovieControllerStatus.RESUME_NO_FETCH || mMovieControllerStatus == MovieControllerStatus.RESUME )
				&& mVideoPosition > 0){
			seekTo(mVideoPosition);
			DebugLog.e(TAG, "seek video position "+ mVideoPosition);
		}else if (mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM){
			setInitialPlayback();
		}
		if (!isTouPing) {
			mPauseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_btn_bg_selector));
		}
		if ((isSessionOver)
			&& (this.mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM) 
			) {
			if(mProfile != null 
					&& mProfile.getProfileSession() != null 
					&& mProfile.getProfileSession().getNextMediaIdentifier() != null)
				getNextMediaUrl(mProfile.getProfileSession().getNextMediaIdentifier());
			else
				getNextMediaUrl(null);
		}
		
	}

	@Override
	protected void uiInfo(int arg1, int arg2) {
		if(isTouPing){
			if(isPlaying()){
				pause();
			}
		}else{
			super.uiInfo(arg1, arg2);
		}
	}
	
	/**
	 * Uses the shared Heartbeat instance, rebinding it to this listener and context on every
	 * feature-film resume.
	 */
	private void startHeartbeat() {
		mHeartbeat = Heartbeat.getInstance();
		mHeartbeat.init(mHeartbeatListener, this);
		mHeartbeat.start();
	}
	
	private void stopHeartbeat() {
		if (mHeartbeat != null) {
			mHeartbeat.stop();
		}
	}
	
	/**
	 * ContentModel receives mHandler; the handler's content-info cases read a ContentInfoResponse
	 * from msg.obj.
	 */
	private void queryIntroduceVideoInfo(String token, String contentId) {
		if (NetworkUtil.isOnline(this)) {
			ContentModel contentModel = new ContentModel(this, mHandler);
	        ContentInfoRequest infoRequest = new ContentInfoRequest();
	        infoRequest.setToken(token);
	        infoRequest.setContentId(contentId);
	        contentModel.queryContentInfo(infoRequest);
		} else {
			showError(getResources().getString(R.string.check_connect));
		}
	}
	
	/**
	 * Blanks every field and shows the spinner, so stale text from the previous item never shows
	 * while the new data loads.
	 */
	private void initIntroduceView() {
		TextView[] views = { (TextView)findViewById(R.id.introduce_aim1), 
				(TextView)findViewById(R.id.introduce_aim2), 
				(TextView)findViewById(R.id.introduce_aim3) };
		TextView seriesView = (TextView)findViewById(R.id.introduce_character_name);
		TextView titleView = (TextView)findViewById(R.id.introduce_story_name);
		for (int i = 0; i < views.length; ++i) {
			views[i].setText("");
		}
		seriesView.setText("");
		titleView.setText("");
		toggleIntroduceLoadingView(View.VISIBLE);
		ImageView headView = (ImageView)findViewById(R.id.introduce_head);
		Drawable drawable = null;
		headView.setImageDrawable(drawable);
		mIntroduceView.setVisibility(View.VISIBLE); 
	}
	
	/**
	 * Fills the three aim lines from the first three capacity entries, so the response must hold
	 * at least three, then sets the series, title and thumbnail.
	 */
	private void showIntroduceView(ContentInfoResponse contentInfo) {
		TextView[] views = { (TextView)findViewById(R.id.introduce_aim1), 
				(TextView)findViewById(R.id.introduce_aim2), 
				(TextView)findViewById(R.id.introduce_aim3) };
		TextView seriesView = (TextView)findViewById(R.id.introduce_character_name);
		TextView titleView = (TextView)findViewById(R.id.introduce_story_name);
		List<String> capacities = contentInfo.getCapacity();
		for (int i = 0; i < views.length; ++i) {
			views[i].setText(capacities.get(i));
		}
		seriesView.setText(contentInfo.getSeries());
		titleView.setText(contentInfo.getTitle());
		ImageView headView = (ImageView)findViewById(R.id.introduce_head);
		headView.setImageDrawable(ContentModel.getSeriesThumbImage(getResources(), contentInfo.getSeriesThumb()));
		mIntroduceView.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts or stops the frame animation together with the visibility, so a hidden spinner does
	 * not keep animating.
	 */
	private void toggleIntroduceLoadingView(int visibility) {
		ImageView animView = (ImageView)findViewById(R.id.introduce_loading);
		AnimationDrawable anim = (AnimationDrawable)animView.getDrawable();
		if (visibility == View.VISIBLE) {
			anim.start();
			animView.setVisibility(View.VISIBLE);
		} else {
			anim.stop();
			animView.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server to pause through the language connector, using the same debounce and 10 s
	 * reset as the menu buttons. The pause response decides between the membership screen and the
	 * switch.
	 */
	private void switchVideoLangMessage() {
		if (NetworkUtil.isOnline(MoviePlayerActivity.this)) {
			mHandler.sendEmptyMessageDelayed(MSG_WHAT_INIT_LOADING_TIME, 10000);
			if (!isLoading) {
				isLoading = true;
				mHandler.removeMessages(MSG_WHAT_INIT_LOADING_TIME);
				mIgnoreResume = true;
		        MNJApplication.getContext().setUserPause(true);
		        mVideoPosition = getCurPos();
		        Message msg = new Message();
		        msg.what = MSG_WHAT_OPEN_MENU;
		        msg.obj = mPauseWatchToLanguageInterface;
		        mHandler.removeMessages(MSG_WHAT_OPEN_MENU);
		        mHandler.sendMessage(msg);
		        
			}
    	} else {
    		showError(getResources().getString(R.string.check_connect));
        }
	}
	
	/**
	 * Flips the language between 1 and 2, saves the language preference, stops playback, and
	 * reruns featureFilmOnResume as a RESUME with reprise, so the same item restarts in the new
	 * language near its position.
	 */
	private void switchVideoLangUpdated() {
		int toLang;
		if (mVideoLang == 1) {
			toLang = 2;
		} else {
			toLang = 1;
		}
				
		Log.d(TAG, "switchVideoLang: " + toLang);
		MNJApplication.getContext().setVideoLang(toLang);
		SharedPreferences preferences = MNJApplication.getContext().getSharedPreferences("Nickelodeon_Android", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("MNJPreferencesSelectedLanguageIsChineseKey", (toLang == 1));
		editor.commit();
		stopPlay();
		
    		mMovieControllerStatus = MovieControllerStatus.RESUME;
    		mIgnoreResume = false;
    		mIsReprise = true;
		
		mVideoLang = MNJApplication.getContext().getVideoLang();
		featureFilmOnResume();
	}
	
	/**
	 * Any fling during a feature film without touping shows the menu bar and consumes the gesture.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean resume = false;
			if (!isTouPing && (mPlayerControllerStatus == PlayerControllerStatus.FEATURE_FILM)) {
				showVideoMenuBar();
				resume = true;
		    }
			
			return resume;
		}

	}
	
	/**
	 * Sent between screens as ordinals, with 3 (RESUME) as the default when the extra is missing,
	 * so reordering or inserting values changes which status callers select.
	 */
	public enum MovieControllerStatus
	{
		CLEAN_START,
		START, RESUME_NO_FETCH, RESUME, NEXT, PLAY_VOD;
	}
	
	/**
	 * Also sent as ordinals through the player_status extra, with 0, FEATURE_FILM, as the default.
	 */
	public enum PlayerControllerStatus {
		FEATURE_FILM, TUTORIAL_VIDEO,
		GUIDE_VIDEO;
	}
}
