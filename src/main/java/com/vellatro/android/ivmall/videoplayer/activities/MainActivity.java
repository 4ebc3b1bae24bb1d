package com.vellatro.android.ivmall.videoplayer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.vellatro.android.ivmall.videoplayer.IVmallPlayer;
import com.vellatro.android.ivmall.videoplayer.R;
import com.vellatro.android.ivmall.videoplayer.adapters.EpisodeListAdapter;
import com.vellatro.android.ivmall.videoplayer.adapters.MenuPopAdapter;
import com.vellatro.android.ivmall.videoplayer.beans.Video;
import com.vellatro.android.ivmall.videoplayer.helpers.AnimationHelper;
import com.vellatro.android.ivmall.videoplayer.helpers.MediaControllerHelper;
import com.vellatro.android.ivmall.videoplayer.helpers.UIHelper;
import com.vellatro.android.ivmall.videoplayer.utils.Utils;
import com.vellatro.android.ivmall.videoplayer.views.OnScreenHint;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import middleware.dlna.DMC;
import middleware.dlna.RenderList;
import middleware.media.VideoQuality;
import middleware.media.YunPlayer;
import utils.ScreenObserver;
import utils.DebugLog;

/**
 * The activity is its own surface callback, gesture listener and touch listener for the root
 * container, so surface lifecycle and drag gestures arrive here directly and share the fields
 * below.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements SurfaceHolder.Callback, GestureDetector.OnGestureListener,
		View.OnTouchListener {

	/**
	 * Message numbers used on this handler: 1 refreshes progress, 2 is the once-a-second buffering
	 * and speed poll, 3 hides the controller, 4 hides the episode list and 11 hides the seek
	 * readout. onDestroy removes all five.
	 */
	private Handler mHandler = new AvoidLeakHandler(this);

	private UIHelper mUIHelper;
	private AnimationHelper mAnimationHelper;
	private MediaControllerHelper mMediaControllerHelper;
	private YunPlayer mPlayer;
	
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Episode list keyed by index, read from the "ivmp_video_list" extra; null when the intent
	 * carries a single "video_url", and every episode feature checks for that null.
	 */
	private SparseArray<Video> mVideos = null;

	private AudioManager mAudioManager;

	private EpisodeListAdapter mEpisodeApdater;
	private KeyguardManager mKeyguardManager;

	/**
	 * Index into mVideos of the episode now playing; mVieoListSize is the list size captured in
	 * initViews and bounds the auto-advance in onCompletion.
	 */
	private int mCurVideoIndex;
	private int mVieoListSize;

	/**
	 * Duration in milliseconds, refreshed only by setProgress; it stays 0 until the first refresh,
	 * so forward seeks and the gesture clamp do nothing useful before then.
	 */
	private long mDuration;

	private boolean isQualityPopupWindow = false;
	private PopupWindow mMenuPopupWindow = null;
	private View mMenuView;
	private ListView mMenuListView;

	private RenderList[] devices;
	private List<VideoQuality> mVideoQuality;

	/**
	 * Quality level last shown on the quality button, 1 to 4 as set by setVideoDefinition; a menu
	 * pick equal to it is not sent to the player.
	 */
	private int mCurVideoQuality = 0;

	/**
	 * Seek bar state: mSeekIsFromUser records whether the last progress change came from the
	 * finger, and mSeekPosition is the target in milliseconds used by both the seek bar and the
	 * drag gesture.
	 */
	private boolean mSeekIsFromUser;
	private long mForwardPosition;
	private long mBackwardPosition;
	private long mSeekPosition;

	/**
	 * Drag-gesture state, all cleared on ACTION_UP: isOnScroll marks that a seek drag happened,
	 * tempProgress is the target position, tempCurProgressChanged the signed offset from where the
	 * drag began, and tempX/tempY the last point at which a step was applied.
	 */
	private boolean isOnScroll = false;
	private long tempProgress = 0l;
	private long tempCurProgressChanged = 0l;
	private float tempX = 0;
	private float tempY = 0;

	private GestureDetector mygesture;
	// 0:未定义 1:进度, 2:音量
	private int isVolOrVideo = 0;
	
	/**
	 * mIsPausing is the user's pause choice and survives instance state; mIsPlaying is the
	 * intended play state and is set true in startPlay before the player is prepared.
	 */
	private boolean mIsPausing;
	private boolean mIsPlaying;
	/**
	 * Becomes true only in onVideoSizeChanged with a non-zero size, not in onPrepared; every stop
	 * path sets it false, and most controls do nothing while it is false.
	 */
	private boolean mIsPrepared;
	private boolean mSurfaceCreated;

	/**
	 * Set when the last video has finished; it freezes setProgress and gesture seeking, and
	 * onPause uses it to decide whether to load the next video.
	 */
	private boolean mIsCompletion;

	/**
	 * Last network state seen by mReceiver; starting at CONNECTED means the reconnect handling
	 * there only runs after a disconnect has been observed.
	 */
	private NetworkInfo.State mNetState = NetworkInfo.State.CONNECTED;

	/**
	 * From the "ivmp_video_juji" extra; when true, finishing the video may keep the screen open
	 * for a next video instead of closing it.
	 */
	private boolean mStartPlayJuji = false;
	/**
	 * Set when the screen turns off and playback was stopped; onResume uses it to restart playback
	 * through startPlay and then clears it.
	 */
	private boolean mIsPowerOff = false;

	private Dialog mProjectdialog;
	private AlertDialog mErrordialog;
	private AlertDialog m3Gdialog;
	private ScreenObserver mScreenObserver;

	private OnScreenHint mOnScreenHint;

	private String mPlayActionType;

	/**
	 * Becomes true after the player's first buffering-start event; from then on the handler poll
	 * no longer drives the loading view or the traffic-based speed text.
	 */
	private boolean mHasBufferEvent = false;
	/**
	 * Guards against sending a second quality change while one is pending; cleared by startPlay
	 * and by the next non-zero size change.
	 */
	private boolean mVideoQualityChanging = false;
	/**
	 * Set by info event 714; with it, isVideoBuffering treats a stalled position within three
	 * seconds of the end as the end of playback.
	 */
	private boolean mVodBufferIsEnd = false;
	/**
	 * Runs when the asynchronous prepare finishes; it jumps to a stored resume position and then
	 * starts the player.
	 */
	private YunPlayer.OnPreparedListener mPreparedListener = new YunPlayer.OnPreparedListener() {

		public void onPrepared() {
			DebugLog.d("ender", "onPrepared position is " + getPosition());

			// The position is in milliseconds and comes from setPosition (intent start time, saved
			// instance state, onPause or a stop report); live streams skip it and start where the
			// stream is.
			if (getPosition() > 0
					&& !mMediaControllerHelper.getVideoType().equals("live")) {
				// go to breakpoint

				DebugLog.d("ender", "seek to " + getPosition());
				mPlayer.seekTo((int) getPosition());
				// Clearing the stored position after using it means a later prepare of the same or
				// next video starts at the beginning unless something stores a new one.
				setPosition(0);
			}

			mPlayer.start();
		}
	};

	/**
	 * Reacts to player info events by number; returning false leaves them unconsumed.
	 */
	private YunPlayer.OnInfoListener mOnInfoListener = new YunPlayer.OnInfoListener() {

		public boolean onInfo(int what, int extra) {
			switch (what) {
			case 701: // buffering started
				if (!mHasBufferEvent) {
					// Latches the flag so the handler's position-based buffering guess stops
					// overriding the loading view the player now controls.
					mHasBufferEvent = true;
				}
				showLoadingView();
				break;
			case 703: // video quality changed
				// Passing a zero size means that, if the player reports level -1, the size
				// fallback picks level 1: the shorter side 0 is under 480, so the button shows the
				// 480p label.
				setVideoDefinition(0, 0);
				break;
			case 702: // buffering stopped
				hideLoadingView();
				break;
			case 714: // vod buffer reached the end
				mVodBufferIsEnd = true;
				break;
			case 801: // seekable state, extra == 1 means not seekable
				if (extra == 1) {
					// Disabling the seek bar also disables the forward, backward and drag-seek
					// paths, because each of them checks the bar's enabled state before seeking.
					mUIHelper.getProgressBar().setEnabled(false);
				} else {
					mUIHelper.getProgressBar().setEnabled(true);
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	private YunPlayer.OnDownLoadInfoListener mOnDownLoadInfoListener = new YunPlayer.OnDownLoadInfoListener() {

		// The speed argument is divided by 8 before display; for example 16384 becomes 2048, which
		// updateLoadingSpeed(float) shows as "2.00KB/S".
		public void OnDownLoadInfo(int buffer, int speed) {
			updateLoadingSpeed((int) (speed / 8));
		}

	};

	private YunPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new YunPlayer.OnBufferingUpdateListener() {

		public void onBufferingUpdate(int percent) {
			DebugLog.d("ender", "percent=" + percent);
		}

	};

	/**
	 * The first size change with non-zero dimensions is the point at which playback counts as
	 * ready: it sets the ready flags, labels quality, fits the surface and starts the progress
	 * loop.
	 */
	private YunPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new YunPlayer.OnVideoSizeChangedListener() {

		public void onVideoSizeChanged(int width, int height) {
			mMediaControllerHelper.setVideoHeight(width);
			mMediaControllerHelper.setVideoHeight(height);
			// Zero width or height returns before any flag changes, so mIsPrepared stays false and
			// the controls stay inactive until a real size arrives.
			if (width == 0 || height == 0) {
				return;
			}
			mIsPrepared = true;
			mIsCompletion = false;
			mVideoQualityChanging = false;

			setVideoDefinition(width, height);
			
			setScreenLayout(width, height);
			updateVideoProgress();
			setProgress();

			updatePausePlay();

			DebugLog.d("ender", "onVideoSizeChanged mIsPausing = " + mIsPausing);
			// A pause chosen before the restart, for example restored from saved instance state,
			// is re-applied once the video is ready, because onPrepared starts playback
			// regardless.
			if (mIsPausing) {
				mPlayer.pause();
				mIsPlaying = false;
				updatePausePlay();
			}

			// Re-enables the seek bar that startPlay disabled, for anything that is not a live
			// stream.
			if (mMediaControllerHelper.getVideoType() != null
					&& !mMediaControllerHelper.getVideoType().equals("live")
					&& !mUIHelper.getProgressBar().isEnabled()) {
				mUIHelper.getProgressBar().setEnabled(true);
			}

		}

	};

	private YunPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new YunPlayer.OnSeekCompleteListener() {

		public void onSeekComplete() {
			// Restarts the progress refresh one second after a seek, since dragging the seek bar
			// stopped that loop and the seek bar listener does not restart it.
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}

	};

	private YunPlayer.OnCompletionListener mOnCompletionListener = new YunPlayer.OnCompletionListener() {

		// Moves to the next episode when there is one; with 5 videos, index 3 advances to 4, while
		// at index 4 the check 5 <= 4 fails and playback is treated as finished.
		public void onCompletion() {
			if (mVideos != null
					&& mVideos.size() > 1
					&& mCurVideoIndex + 1 <= mVieoListSize - 1) {
				int index = mCurVideoIndex + 1;
				handleEposideJump(index);
			} else {
				DebugLog.d("ender", "Video plays completed!");
				programIsCompletion();
			}

		}
	};

	/**
	 * Maps player error codes to a quit dialog message; the message field is reused across calls
	 * and true is returned so each error counts as handled.
	 */
	private YunPlayer.OnErrorListener mOnErrorListener = new YunPlayer.OnErrorListener() {
		String message;

		public boolean onError(int what, int extra) {
			DebugLog.d("-ender", "----OnErrorListener");
			DebugLog.d("-ender", "onError what=" + what);
			DebugLog.d("-ender", "onError extra=" + extra);
			switch (what) {
			case 101:
				switch (extra) {
				case 1011:
				case 1014:
					// For these extras the text depends on the last network state the receiver
					// saw: a server-connection message while connected, a no-network message
					// otherwise.
					if (mNetState == NetworkInfo.State.CONNECTED) {
						message = getResources().getString(
								R.string.ivmvp_error_dialog_msg_connect_server);
					} else {
						message = getResources().getString(
								R.string.no_network_connection_toast);
					}
					showQuitDialog(message);
					break;
				case 1012:
				case 1013:
					message = getResources().getString(
							R.string.ivmvp_error_dialog_msg_can_not_play);
					showQuitDialog(message);
					break;
				case 1010:
					// Extra 1010 only dismisses and forgets any error dialog on screen; no new
					// dialog is shown.
					if (mErrordialog != null) {
						if (mErrordialog.isShowing()) {
							mErrordialog.dismiss();
						}
						mErrordialog = null;
					}
					break;
				default:
					break;
				}
				break;
			case 102:
				message = getResources().getString(
						R.string.ivmvp_error_dialog_msg_connect_server);
				showQuitDialog(message);
				break;
			case 103:
				message = getResources()
						.getString(
								R.string.ivmvp_error_dialog_msg_unsupport_resolution);
				showQuitDialog(message);
				break;

			default:
				break;
			}
			return true;
		}
	};

	private void doSomethingOnScreenOn() {
		DebugLog.i("chodison", "chodison Screen is on");
	}

	/**
	 * Turning the screen off reports the current position, stops the player and marks mIsPowerOff
	 * so onResume can start playback again from the reported position.
	 */
	private void doSomethingOnScreenOff() {
		DebugLog.i("chodison", "chodison Screen is off");
		if (mPlayer != null) {
			setCompletionAction(1);
			mPlayer.stop();
			mIsPrepared = false;
			mIsPowerOff = true;
		}
	}

	/**
	 * Detaches all eight player callbacks; it runs before stopping at completion, on back and
	 * before switching videos, so the activity's listeners are no longer registered on the player.
	 */
	private void resetPlayerListener() {
		if (mPlayer != null) {
			mPlayer.setOnBufferingUpdateListener(null);
			mPlayer.setOnCompletionListener(null);
			mPlayer.setOnDownLoadInfoListener(null);
			mPlayer.setOnErrorListener(null);
			mPlayer.setOnInfoListener(null);
			mPlayer.setOnPreparedListener(null);
			mPlayer.setOnSeekCompleteListener(null);
			mPlayer.setOnVideoSizeChangedListener(null);
		}
	}

	/**
	 * Tracks connectivity broadcasts; it acts only on a change from DISCONNECTED to CONNECTED
	 * where the broadcast's network is also the active one, and it records the new state in every
	 * case.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("InlinedApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			NetworkInfo netInfo = (NetworkInfo) intent.getExtras().get(
					ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo.State state = netInfo.getState();

			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			DebugLog.d("ender", "chodison network state:" + state + ",mNetState:"
					+ mNetState);
			DebugLog.d("ender", "chodison network activeNetInfo:" + activeNetInfo);
			DebugLog.d("ender", "chodison network netInfo:" + netInfo);

			if (mNetState == NetworkInfo.State.DISCONNECTED
					&& state == NetworkInfo.State.CONNECTED) {
				if (activeNetInfo != null
						&& activeNetInfo.getType() == netInfo.getType()) {
					DebugLog.d("ender",
							"chodison network is changed!!!activeNetInfo.getType():"
									+ activeNetInfo.getType());
					// On Wi-Fi, an open mobile-data dialog is dismissed and playback continues
					// without asking: a not-yet-prepared video is started from scratch, a prepared
					// but paused one is resumed.
					if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
						if (m3Gdialog != null && m3Gdialog.isShowing()) {
							m3Gdialog.dismiss();
							m3Gdialog = null;

							if (mSurfaceHolder != null && !mIsPrepared) {
								mMediaControllerHelper.setDrmType(Uri.parse(
										mMediaControllerHelper.getVideoURL()).getQueryParameter(
										"drmType"));
								startPlay(mMediaControllerHelper.getVideoURL(),
										mSurfaceHolder);
							}

							// Runs after the startPlay branch too, but startPlay leaves
							// mIsPrepared false, so at most one of the two actions happens per
							// broadcast.
							if (mIsPrepared && mPlayer != null
									&& !mPlayer.isPlaying()) {
								mPlayer.start();
							}
						}

					} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						// On mobile data, the confirmation dialog is raised only when none is
						// already visible, so repeated broadcasts do not stack dialogs.
						if (null == m3Gdialog
								|| (m3Gdialog != null && !m3Gdialog.isShowing())) {
							check3GAndPlay();
						}
					}
				}
			}
			mNetState = state;

		}
	};

	/**
	 * Order matters here: the window features are requested before setContentView, the helpers are
	 * created before initViews uses them, and setupHandler starts the buffering poll and the
	 * controller hide timer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.d("ender", "chodison onCreate");
		super.onCreate(savedInstanceState);
		goFullScreenWithouTitleBar();
		setContentView(R.layout.ivmvp_activity_main);

		mUIHelper = new UIHelper(this);
		mAnimationHelper = new AnimationHelper();
		mMediaControllerHelper = new MediaControllerHelper();

		// The popup menu view is inflated once and reused for both the quality list and the device
		// list.
		mMenuView = LayoutInflater.from(this).inflate(
				R.layout.view_objectlisttype_menu, null);
		mMenuListView = (ListView) mMenuView
				.findViewById(R.id.menu_pop_list);
		mygesture = new GestureDetector(this);

		initViews(savedInstanceState);
		setupListeners();
		setupHandler();

		// Records the app's received-byte total as the baseline in Utils for traffic statistics.
		initNetworkStatics();

		mUIHelper.getRootContainer().setOnTouchListener(this);
		// With the container long-clickable, its own touch handling claims the gesture even though
		// onTouch returns false on ACTION_DOWN, so move and up events keep reaching onTouch and
		// the gesture detector.
		mUIHelper.getRootContainer().setLongClickable(true);
		mUIHelper.getRootContainer().setBackgroundColor(
				android.graphics.Color.BLACK);
		mOnScreenHint = OnScreenHint.makeText(this, R.string.player_tishi);

		// Listens for connectivity changes for the lifetime of the activity; onDestroy unregisters
		// it.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);

		// Screen on only logs; screen off stops playback through doSomethingOnScreenOff. The
		// observer is stopped in onDestroy.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				doSomethingOnScreenOn();
			}

			@Override
			public void onScreenOff() {
				doSomethingOnScreenOff();
			}
		});
	}

	/**
	 * One PopupWindow serves both menus: the adapter is swapped by isQualityPopupWindow before
	 * showing, and calling this while the popup is visible closes it instead.
	 */
	private void showPopupWindow() {

		MenuPopAdapter adapter;
		if (isQualityPopupWindow) {
			// The quality adapter receives the current level so it can mark it; the device adapter
			// receives the renderer list from the last refresh.
			adapter = new MenuPopAdapter(this, mVideoQuality, mCurVideoQuality, true);
		} else {
			adapter = new MenuPopAdapter(this, devices, false);
		}
		mMenuListView.setAdapter(adapter);
		if (mMenuPopupWindow == null) {
			mMenuPopupWindow = new PopupWindow(mMenuView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mMenuPopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
		}

		if (mMenuPopupWindow.isShowing()) {
			mMenuPopupWindow.dismiss();// 关闭
		} else {
			int[] location = new int[2];

			// The popup drops below the button that opened it; the quality menu is offset by the
			// button's full height, the device menu by a tenth of its height.
			if (isQualityPopupWindow) {
				mUIHelper.getQualityBtn().getLocationOnScreen(location);
				mMenuPopupWindow
						.showAsDropDown(
								mUIHelper.getQualityBtn(),
								(mMenuPopupWindow.getWidth() - mUIHelper.getQualityBtn()
										.getWidth()) / 2, mUIHelper.getQualityBtn()
										.getHeight());
			} else {
				mUIHelper.getProjectBtn().getLocationOnScreen(location);
				mMenuPopupWindow
						.showAsDropDown(
								mUIHelper.getProjectBtn(),
								(mMenuPopupWindow.getWidth() - mUIHelper.getProjectBtn()
										.getWidth()) / 2, mUIHelper.getProjectBtn()
										.getHeight() / 10);
			}

		}
	}

	/**
	 * Holds the activity weakly so delayed messages do not keep a destroyed activity reachable; a
	 * message that arrives after the activity is gone is dropped.
	 */
	private static class AvoidLeakHandler extends Handler {
		private final WeakReference<MainActivity> mActivity;

		public AvoidLeakHandler(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		public void handleMessage(Message msg) {
			MainActivity activity = mActivity.get();
			if (activity != null) {

				switch (msg.what) {
				// Reschedules only while ready, not dragging, controller visible and playing, so
				// the loop stops by itself and updateVideoProgress must restart it. The delay aims
				// at the next whole second: at position 12345 ms it waits 1000 - 345 = 655 ms.
				case 1:
					if (activity.mIsPrepared && !activity.isDragging()
							&& activity.isShowingController() && activity.isPlaying()) {
						int pos = activity.setProgress();
						sendMessageDelayed(obtainMessage(1),
								1000 - (pos % 1000));
					}
					break;
				// The poll runs every second even before playback is ready; isVideoBuffering also
				// refreshes the speed text, and the loading view is driven from here only until
				// the player sends its own buffering event.
				case 2:
					if (activity.mIsPrepared && activity.mIsPlaying) {
						boolean buffer_flag = activity.isVideoBuffering();
						if (!activity.mHasBufferEvent) {
							if (buffer_flag) {
								activity.showLoadingView();
							} else {
								activity.hideLoadingView();
							}
						}
					}
					// Stored after the speed is worked out, as the total the next poll counts from.
					activity.mMediaControllerHelper.setLastBytes(activity.getCurrentBytesTotal());

					// Removing pending polls before posting the next one keeps exactly one poll
					// queued even if updateLoadingView sent an extra one.
					removeMessages(2);
					sendEmptyMessageDelayed(2, 1000);
					break;
				case 3:
					activity.hideController();
					break;
				case 4:
					activity.hideVideoList();
					break;
				case 11:
					activity.hideProgressTimeView();
					break;
				default:
					break;
				}
			}
		}
	}

	private void setupHandler() {
		updateLoadingView();
		resetTimerForHidingController();
	}

	private void updateLoadingView() {
		mHandler.sendEmptyMessage(2);
	}

	/**
	 * Speed from the app's received-byte counter: the total now minus the total stored at the
	 * previous one-second poll. For example 5000 bytes shows "4KB/S" after integer division by
	 * 1024; zero shows blank when online and "0B/S" when offline.
	 */
	private void updateLoadingSpeed() {
		long mLastRxBytes = mMediaControllerHelper.getLastBytes();
		long bytesPerSecond = getCurrentBytesTotal() - mLastRxBytes;

		if (bytesPerSecond < 1024) {
			if (bytesPerSecond == 0) {
				if (Utils.isOnline(this)) {
					mUIHelper.getLoadingSpeed().setText("");
				} else {
					mUIHelper.getLoadingSpeed().setText("0B/S");
				}
			} else
				mUIHelper.getLoadingSpeed().setText(bytesPerSecond + "B/S");
		} else if (bytesPerSecond > 1024 && bytesPerSecond < 1048576) {
			mUIHelper.getLoadingSpeed().setText((bytesPerSecond / 1024) + "KB/S");
		} else if (bytesPerSecond > 1048576) {
			mUIHelper.getLoadingSpeed().setText(
					(bytesPerSecond / 1024 / 1024) + "MB/S");
		} else {
			mUIHelper.getLoadingSpeed().setText(
					(bytesPerSecond / 1024 / 1024 / 1024) + "GB/S");
		}
	}

	/**
	 * Guesses buffering from the playback position: if it has not moved since the last poll the
	 * video is treated as buffering, otherwise the new position is stored. The handler only uses
	 * the answer while mIsPlaying is true, so a paused video is not shown as loading.
	 */
	private boolean isVideoBuffering() {
		boolean buffering = false;
		int cur_pos, dur;

		if (!mHasBufferEvent) {
			updateLoadingSpeed();
		}

		if (mIsPrepared && mPlayer != null) {
			cur_pos = mPlayer.getCurrentPosition();
			if (mMediaControllerHelper.getLastPostion() == cur_pos) {
				DebugLog.d("chodison", "(chodison) mVodBufferIsEnd:"
						+ mVodBufferIsEnd + ",mIsPlaying:" + mIsPlaying);
				// A stalled position near the end counts as finished once the player has reported
				// the whole stream buffered: with a 60000 ms duration, a position of 57500 gives
				// 57500 + 3000 > 60000 and ends playback.
				if (mVodBufferIsEnd && mIsPlaying && cur_pos > 0) {
					dur = mPlayer.getDuration();
					if (!mIsCompletion && dur > 0
							&& cur_pos + 3000 > dur) {
						DebugLog.d("chodison", "(chodison) isVideoBuffering:programIsCompletion");
						programIsCompletion();
					}
				}

				buffering = true;
			} else {
				mMediaControllerHelper.setLastPostion(cur_pos);
			}
		}

		return buffering;
	}

	/**
	 * Formats a bytes-per-second value with two decimals and B, KB, MB or GB units by dividing by
	 * 1024, 1048576 or 1073741824; a zero speed shows "0B/S" only once the video is ready.
	 */
	private void updateLoadingSpeed(float speed) {
		float bytesPerSecond = speed;

		if (bytesPerSecond < 1024F) {
			if (bytesPerSecond == 0F) {
				if (mIsPrepared) {
					mUIHelper.getLoadingSpeed().setText("0B/S");
				}
			} else
				mUIHelper.getLoadingSpeed().setText(
						String.format("%.02f", bytesPerSecond) + "B/S");
		} else if (bytesPerSecond > 1024F && bytesPerSecond < 1048576F) {
			mUIHelper.getLoadingSpeed().setText(
					String.format("%.02f", bytesPerSecond / 1024F) + "KB/S");
		} else if (bytesPerSecond > 1048576F) {
			mUIHelper.getLoadingSpeed().setText(
					String.format("%.02f", bytesPerSecond / 1048576F) + "MB/S");
		} else {
			mUIHelper.getLoadingSpeed().setText(
					String.format("%.02f", bytesPerSecond / 1073741824F)
							+ "GB/S");
		}
	}

	/**
	 * Reads the intent and saved state into the helpers, creates the player, and sets which
	 * buttons are enabled; it must run before setupListeners and before the surface appears,
	 * because startPlay depends on the URL and the player set here.
	 */
	private void initViews(Bundle savedInstanceState) {
		showLoadingView();

		mPlayActionType = Utils.getPlayActionType();
		mStartPlayJuji = getIntent().getBooleanExtra("ivmp_video_juji", false);

		mVideos = getIntent().getExtras().getSparseParcelableArray("ivmp_video_list");
		if (mVideos != null) {
			mVieoListSize = mVideos.size();
			mCurVideoIndex = getIntent().getIntExtra("video_list_cur_index", 0);

			// With an episode list the URL and title come from the entry at
			// "video_list_cur_index", and the side panel is given a third of the display width.
			mMediaControllerHelper.setVideoURL(mVideos.get(mCurVideoIndex).getUrl());
			mMediaControllerHelper.setVideoTitle(mVideos.get(mCurVideoIndex).getTitle());

			mEpisodeApdater = new EpisodeListAdapter(this, mVideos);
			mUIHelper.getVideoList().setAdapter(mEpisodeApdater);
			mUIHelper.getRighter().getLayoutParams().width = getWindowManager()
					.getDefaultDisplay().getWidth() / 3;
			highlightCurEposide();

		} else {
			mMediaControllerHelper.setVideoURL(getIntent().getStringExtra("video_url"));
			mMediaControllerHelper.setVideoTitle(getIntent().getStringExtra("video_title"));
		}
		String time_to_start = getIntent().getStringExtra(
				"time_to_start_to_play");
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The start position comes from saved instance state first; otherwise from the
		// "time_to_start_to_play" extra, converted to seconds then milliseconds, skipped when it
		// is "00:00:00" or the lock screen is up.
		if (savedInstanceState != null) {
			setPosition((int)savedInstanceState.getLong("video_cur_pos", 0l));
			mIsPausing = savedInstanceState.getBoolean("isPausing");
			DebugLog.d("ender", "savedInstanceState != null mIsPausing = " + mIsPausing);
		} else if (time_to_start != null && !time_to_start.equals("00:00:00")
				&& mKeyguardManager != null && !mKeyguardManager.inKeyguardRestrictedInputMode()) {
			// go to breakpoint
			DebugLog.d("ender", "--------> Time to start positon=" + time_to_start);
			setPosition((int) Utils.timeStringToSeconds(time_to_start) * 1000);
		}

		Utils.setDrmUrl(middleware.media.Utils.getDrmUrl());
		Utils.setDrmType(middleware.media.Utils.getDrmType());
		
		// The player is created with the DRM type and URL read from middleware.media.Utils and
		// published through Utils.setYunPlayer.
		mPlayer = new YunPlayer(this, Utils.getDrmType(), Utils.getDrmUrl());
		if (mPlayer != null) {
			Utils.setYunPlayer(mPlayer);
		}
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The seek bar works in thousandths of the duration; setProgress and onProgressChanged
		// both use this 1000 scale.
		mUIHelper.getProgressBar().setMax(1000);
		updateVolume();

		mUIHelper.getFullscreenBtn().setBackgroundResource(R.drawable.ivmvp_quit_full_scr_btn_selector);

		mMediaControllerHelper.setSinglePlay(getIntent().getBooleanExtra("single_play", false));
		mUIHelper.getTitle().setText(mMediaControllerHelper.getVideoTitle());
		if (mMediaControllerHelper.getVideoURL() != null) {
			Uri video_uri = Uri.parse(mMediaControllerHelper.getVideoURL());
			mMediaControllerHelper.setDrmType(video_uri.getQueryParameter(
					"drmType"));
		}
		if (mMediaControllerHelper.getVideoURL() != null) {
			Uri video_uri = Uri.parse(mMediaControllerHelper.getVideoURL());
			mMediaControllerHelper.setDrmType(video_uri.getQueryParameter(
					"drmType"));
		}
		// The URL's "type" query parameter decides live behaviour, with "unknown" when absent;
		// "extUserId" is kept for the URL sent to a renderer.
		if (mMediaControllerHelper.getVideoURL() != null) {
			Uri video_uri = Uri.parse(mMediaControllerHelper.getVideoURL());
			if (video_uri.getQueryParameter("type") != null) {
				mMediaControllerHelper.setVideoType(
						video_uri.getQueryParameter("type"));
			} else {
				mMediaControllerHelper.setVideoType("unknown");
			}

			mMediaControllerHelper.setExtUsrId(
					video_uri.getQueryParameter("extUserId"));
		}

		if (mMediaControllerHelper.isSinglePlay()) {
			mUIHelper.getmBackward().setEnabled(true);
			mUIHelper.getmForward().setEnabled(true);
			mUIHelper.getVideoListBtn().setEnabled(false);
			mUIHelper.getVideoListBtn().setVisibility(View.GONE);
		} else {
			if (mCurVideoIndex == 0) {
				mUIHelper.getmForward().setEnabled(true);
				mUIHelper.getmBackward().setEnabled(true);
			}

			if (mCurVideoIndex == mVieoListSize - 1) {
				mUIHelper.getmForward().setEnabled(true);
				mUIHelper.getmBackward().setEnabled(true);
			}

			if (mVieoListSize == 1) {
				mUIHelper.getVideoListBtn().setEnabled(false);
			}
		}
		
		// A live stream gets no seeking and no pause button.
		if(mMediaControllerHelper.getVideoType() != null && mMediaControllerHelper.getVideoType().equals("live")){
			mUIHelper.getmBackward().setEnabled(false);
			mUIHelper.getmForward().setEnabled(false);
			mUIHelper.getProgressBar().setEnabled(false);
			mUIHelper.getPlayBtn().setEnabled(false);
		}

	}

	private boolean connectIsMobile() {
		return Utils.isMobile(this);
	}

	/**
	 * Gate before each start of playback: on a mobile connection it asks the user first and starts
	 * only on confirm; otherwise, unless the lock screen is up, it prepares the URL for renderers
	 * and starts playback.
	 */
	private void checkNeedToRedirectAndPlay() {
		
		if (connectIsMobile()) {
			if (m3Gdialog != null) {
				if (m3Gdialog.isShowing()) {
					m3Gdialog.dismiss();
				}
				m3Gdialog = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setMessage(R.string.ivmvp_dialog_wifi_not_available);
			builder.setTitle(R.string.os_version_invalid_title);

			String quit = getResources().getString(
					R.string.ivmvp_error_play_dialog_quit);
			String confirm = getResources().getString(
					R.string.ivmvp_error_play_dialog_enter);
			builder.setPositiveButton(confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mMediaControllerHelper.setDrmType(Uri.parse(
									mMediaControllerHelper.getVideoURL()).getQueryParameter(
									"drmType"));
							// Confirming plays the original URL directly; the renderer URL is not
							// resolved on this path.
							startPlay(mMediaControllerHelper.getVideoURL(), mSurfaceHolder);
						}
					});
			builder.setNegativeButton(quit,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							setResultData(false);

							if (mPlayer != null) {
								setCompletionAction(1);
								mPlayer.stop();
								mIsPrepared = false;
							}
							finish();
						}
					});
			m3Gdialog = builder.create();
			m3Gdialog.show();			
		} else {
			mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (!mKeyguardManager.inKeyguardRestrictedInputMode()) {
				// The renderer URL is cleared first, which keeps the project button inactive until
				// it is known again.
				mMediaControllerHelper.setToDongleURL(null);

				if (mMediaControllerHelper.getVideoURL() != null) {
					mMediaControllerHelper.setDrmType(
							Uri.parse(mMediaControllerHelper.getVideoURL()).getQueryParameter(
									"drmType"));
					// For drmType "loco" the renderer URL is fetched in the background by
					// GetDongleURLTask; for other types the playback URL itself is used.
					if (mMediaControllerHelper.getDrmType() != null
							&& mMediaControllerHelper.getDrmType().equals("loco")) {
						new GetDongleURLTask(mMediaControllerHelper.getVideoURL())
								.execute();
					} else {
						mMediaControllerHelper.setToDongleURL(mMediaControllerHelper.getVideoURL());
					}
				}
				mIsPowerOff = false;
				startPlay(mMediaControllerHelper.getVideoURL(), mSurfaceHolder);
			}
		}
	}

	/**
	 * Shown when the connection turns into mobile data during playback: the video is paused,
	 * confirming resumes it, and quitting reports the position, stops and closes the screen.
	 */
	private void check3GAndPlay() {
		if (m3Gdialog != null) {
			if (m3Gdialog.isShowing()) {
				m3Gdialog.dismiss();
			}
			m3Gdialog = null;
		}

		if (mIsPrepared && mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ivmvp_dialog_wifi_not_available);
		builder.setTitle(R.string.os_version_invalid_title);

		String quit = getResources().getString(R.string.ivmvp_error_play_dialog_quit);
		String confirm = getResources().getString(R.string.ivmvp_error_play_dialog_enter);

		builder.setPositiveButton(confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if (mIsPrepared && mPlayer != null && !mPlayer.isPlaying()) {
							mPlayer.start();
						}

					}
				});
		builder.setNegativeButton(quit,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResultData(false);
						setCompletionAction(1);

						if (mIsPrepared && mPlayer != null) {
							mPlayer.stop();
							mIsPrepared = false;
						}
						finish();
					}
				});
		m3Gdialog = builder.create();
		m3Gdialog.show();

	}

	private void initNetworkStatics() {
		long bytesTotal = getCurrentBytesTotal();
		Utils.setBytesTotalInit(bytesTotal);
		Utils.setBytesTotal(bytesTotal);
	}

	/**
	 * Received bytes for this app's uid from TrafficStats, found through the package's own
	 * application info; the speed readout works from differences between two calls.
	 */
	private long getCurrentBytesTotal() {
		PackageManager pm = getPackageManager();
		PackageInfo packinfo = null;
		try {
			packinfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		long bytesTotal = TrafficStats.getUidRxBytes(packinfo.applicationInfo.uid);
		return bytesTotal;
	}

	/**
	 * requestWindowFeature must run before setContentView, which is why onCreate calls this first;
	 * the keep-screen-on flag stays set for the whole screen.
	 */
	private void goFullScreenWithouTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// keep the screen on while playing
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Flips the window's full-screen flag and swaps the button image, showing the quit-full-screen
	 * image while full screen.
	 */
	private void toggleFullscreen() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mUIHelper.getFullscreenBtn().setBackgroundResource(R.drawable.ivmvp_quit_full_scr_btn_selector);
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mUIHelper.getFullscreenBtn().setBackgroundResource(R.drawable.ivmvp_full_scr_btn_selector);
		}
		getWindow().setAttributes(attrs);
	}

	/**
	 * The result reports the current-time text, the URL and whether playback completed, under
	 * result code 0.
	 */
	private void setResultData(boolean hasCompleted) {
		Intent data = new Intent();
		data.putExtra("video_time_left", "" + mUIHelper.getCurTime().getText());
		data.putExtra("video_url", "" + mMediaControllerHelper.getVideoURL());
		data.putExtra("video_isCompleted", hasCompleted);

		data.putExtras(data);
		setResult(0, data);
	}

	private void setupListeners() {
		mUIHelper.getSurfaceView().getHolder().addCallback(this);
		mUIHelper.getRootContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		// Any scroll state change in the episode list restarts its four-second hide timer.
		mUIHelper.getVideoList().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				resetTimerForHidingEpisodeList();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Jumps 10 s ahead only when that stays within the duration: at 95000 ms of 100000 ms
		// nothing happens. A paused video is resumed after the seek.
		mUIHelper.getmForward().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mUIHelper.getProgressBar().isEnabled() && mPlayer != null
						&& mIsPrepared) {
					mForwardPosition = mPlayer.getCurrentPosition();

					DebugLog.d("ender",
							"chodison seek mForwardPosition:"
									+ (mForwardPosition + 5) + ",md:" + mDuration);

					if ((mForwardPosition + 10000) <= mDuration) {
						mPlayer.seekTo((int) (mForwardPosition + 10000));

						if (!mIsPlaying) {
							mPlayer.start();
							mIsPlaying = true;
							mIsPausing = false;
							updatePausePlay();
						}
					}
				}
			}
		});

		// Jumps 10 s back from the current position and resumes a paused video.
		mUIHelper.getmBackward().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUIHelper.getProgressBar().isEnabled() && mPlayer != null
						&& mIsPrepared) {
					mBackwardPosition = mPlayer.getCurrentPosition();
					mPlayer.seekTo((int) (mBackwardPosition - 10000));

					if (!mIsPlaying) {
						mPlayer.start();
						mIsPlaying = true;
						mIsPausing = false;
						updatePausePlay();
					}
				}
			}
		});

		mUIHelper.getPlayBtn().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIsPrepared) {
					doPauseResume();
					resetTimerForHidingController();
				}
			}
		});

		mUIHelper.getFullscreenBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFullscreen();
				resetTimerForHidingController();
			}
		});

		mUIHelper.getVolumnBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleVolBar();
				resetTimerForHidingController();
			}
		});

		mUIHelper.getBackBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultData(false);

				if (mPlayer != null) {
					setCompletionAction(1);
					mPlayer.stop();
					mIsPrepared = false;
				}

				finish();
			}
		});

		mUIHelper.getProjectBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searches for renderers with the given match string; the device menu opens only
				// when devices were found and a renderer URL has been resolved, and a toast is
				// shown when none were found.
				DMC.DMC_SetMatchName("SMiT-;IVM-;");
				devices = DMC.DMC_Refresh();
				if (devices != null) {
					if (mMediaControllerHelper.getToDongleURL() != null
							&& !mMediaControllerHelper.getToDongleURL().isEmpty()) {
						isQualityPopupWindow = false;
						showPopupWindow();
					}
				} else {
					Toast.makeText(MainActivity.this,
							R.string.ivmvp_project_dialog_device_not_found,
							Toast.LENGTH_SHORT).show();
				}
				resetTimerForHidingController();
			}
		});

		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// When middleware.media.Utils.getPlayerSelectLevel() returns 9, a quality pick
				// only closes the popup.
				if (isQualityPopupWindow && middleware.media.Utils.getPlayerSelectLevel() == 9) {
					mMenuPopupWindow.dismiss();
				} else {
					resetTimerForHidingController();

					if (isQualityPopupWindow) {
						try {
							// A quality change is sent only when prepared, connected, different
							// from the current level, and no change is pending. The pending flag
							// is cleared by the next non-zero size change or by startPlay.
							// Rows exist only for quality codes 0 to 4, as in MenuPopAdapter, so
							// the row is matched against those entries alone.
							int videoQualityLevel = -1;
							for (int i = 0, row = 0; i < mVideoQuality.size(); i++) {
								int quality = mVideoQuality.get(i).getVideoQuality();
								if (quality >= 0 && quality <= 4 && row++ == position) {
									videoQualityLevel = quality;
									break;
								}
							}
							if (mIsPrepared && mNetState == NetworkInfo.State.CONNECTED
									&& videoQualityLevel != mCurVideoQuality &&
									!mVideoQualityChanging){
								mPlayer.setVideoQuality(videoQualityLevel);
								mVideoQualityChanging = true;
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// A device pick reports the current position, hands the device, title,
						// renderer URL, position and episode list to RemoteControllerActivity,
						// then stops local playback and finishes.
						setCompletionAction(1);

						Intent intent = new Intent(MainActivity.this, RemoteControllerActivity.class);
						intent.putExtra("from_player", "yes");
						
						Utils.setCurPlayUrl(mMediaControllerHelper.getVideoURL());
						
						intent.putExtra("device_name", devices[position].getName());
						Utils.setDongleDeviceName(devices[position].getName());
						
						intent.putExtra("device_uuid", devices[position].getUUID());
						intent.putExtra("video_title", mMediaControllerHelper.getVideoTitle());
						Utils.setDonglePlayTitle(mMediaControllerHelper.getVideoTitle());

						intent.putExtra("video_url", mMediaControllerHelper.getToDongleURL());

						DebugLog.d("chodison", "chodison setCurrentPosition:"
								+ mMediaControllerHelper.getPosition());
						intent.putExtra("video_position", mMediaControllerHelper.getPosition());

						Bundle bundle = new Bundle();

						if (mVideos != null) {
							bundle.putSparseParcelableArray("ivmp_video_list", mVideos);
						}

						intent.putExtra("video_list_cur_index", mCurVideoIndex);
						intent.putExtras(bundle);

						startActivityForResult(intent, 1);
								
						mPlayer.stop();
						mIsPrepared = false;
						finish();
					}
					mMenuPopupWindow.dismiss();
				}
			}
		});

		mUIHelper.getQualityBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The quality list is fetched from the player each time; with no list the popup
				// does not open.
				mVideoQuality = mPlayer.getVideoQuality();
				if (mVideoQuality != null) {
					isQualityPopupWindow = true;
					showPopupWindow();
				}
				resetTimerForHidingController();
			}
		});

		mUIHelper.getVideoListBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideos != null) {
					hideController();
					showVideoList();
				}
			}
		});

		// Dragging the seek bar pauses the refresh loop, shows the target time while moving and
		// seeks only when the finger lifts; onSeekComplete later restarts the refresh.
		mUIHelper.getProgressBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar bar) {
						mMediaControllerHelper.setDragging(false);
						if (mSeekIsFromUser && mUIHelper.getProgressBar().isEnabled()
								&& mPlayer != null && mIsPrepared) {

							if (mSeekPosition >= mDuration) {
								// The target is clamped to the duration so a drag to the end never
								// seeks past it.
								mSeekPosition = mDuration;
							}

							mPlayer.seekTo((int) mSeekPosition);
							if (!mIsPlaying) {
								mPlayer.start();
								mIsPlaying = true;
								mIsPausing = false;
								updatePausePlay();
							}
						}
					}

					public void onStartTrackingTouch(SeekBar bar) {
						mMediaControllerHelper.setDragging(true);
						stopUpdateVideoProgress();
					}

					public void onProgressChanged(SeekBar bar, int progress,
							boolean fromuser) {
						if (fromuser && mUIHelper.getProgressBar().isEnabled()) {
							// Converts thousandths to milliseconds: with a 200000 ms duration,
							// progress 250 gives 200000 * 250 / 1000 = 50000 ms.
							mSeekPosition = (mDuration * progress) / (1000);
							mSeekIsFromUser = true;
							if (mUIHelper.getCurTime() != null) {
								mUIHelper.getCurTime().setText(
										Utils.secondsToTimer((int) (mSeekPosition / 1000)));
							}
							resetTimerForHidingController();
						} else {
							mSeekIsFromUser = false;
						}
					}
				});

		// The volume bar's progress is used directly as the music stream volume index, its maximum
		// having been set from the stream maximum in updateVolume; the button shows the mute image
		// at 0.
		mUIHelper.getVolBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						mAudioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, progress, 0);

						if (progress == 0) {
							mUIHelper.getVolumnBtn().setBackgroundResource(R.drawable.ivmvp_vol_btn_mute_selector);
						} else {
							mUIHelper.getVolumnBtn().setBackgroundResource(R.drawable.ivmvp_vol_btn_selector);
						}
					}
				});
	}

	/**
	 * Marks the current episode in the list adapter and scrolls the list to it.
	 */
	private void highlightCurEposide() {
		mEpisodeApdater.setCurEposide(mCurVideoIndex);
		mEpisodeApdater.notifyDataSetChanged();
		mUIHelper.getVideoList().setSelection(mCurVideoIndex);
	}

	/**
	 * Switches to the episode at index: it updates the URL and title, highlights the entry, keeps
	 * the list open for four more seconds and restarts playback through
	 * checkNeedToRedirectAndPlay. Callers are onCompletion and onActivityResult.
	 */
	public void handleEposideJump(int index) {
		mCurVideoIndex = index;

		if (mCurVideoIndex == mVieoListSize - 1) {
			mUIHelper.getmForward().setEnabled(true);
			mUIHelper.getmBackward().setEnabled(true);
		} else {
			mUIHelper.getmForward().setEnabled(true);
			mUIHelper.getmBackward().setEnabled(true);
		}

		if (mCurVideoIndex == 0) {
			mUIHelper.getmForward().setEnabled(true);
			mUIHelper.getmBackward().setEnabled(true);
		} else {
			mUIHelper.getmForward().setEnabled(true);
			mUIHelper.getmBackward().setEnabled(true);
		}

		mMediaControllerHelper.setVideoURL(mVideos.get(mCurVideoIndex).getUrl());
		mMediaControllerHelper.setVideoTitle(mVideos
				.get(mCurVideoIndex).getTitle());

		highlightCurEposide();
		resetTimerForHidingEpisodeList();

		checkNeedToRedirectAndPlay();
		
		mUIHelper.getTitle().setText(mMediaControllerHelper.getVideoTitle());

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Fits the video inside the display while keeping its aspect ratio. A 1280x720 video on a
	 * 1920x1080 screen gives 1920 / 1.778 = 1080, which fits, so it fills 1920x1080; a 640x480
	 * video gives 1440 > 1080, so it becomes 1440x1080.
	 */
	public void setScreenLayout(int width, int height) {
		ViewGroup.LayoutParams lp = mUIHelper.getSurfaceView().getLayoutParams();
		DisplayMetrics disp = getResources().getDisplayMetrics();
		int windowWidth = disp.widthPixels;
		int windowHeight = disp.heightPixels;

		float video_width = width;
		float video_height = height;
		float screen_width = windowWidth;
		float screen_height = windowHeight;
		float rate = video_width / video_height;

		if (screen_width / rate <= screen_height) {
			video_width = screen_width;
			video_height = screen_width / rate;
		} else {
			video_width = screen_height * rate;
			video_height = screen_height;
		}

		lp.height = (int) (video_height);
		lp.width = (int) (video_width);
		mUIHelper.getSurfaceView().setLayoutParams(lp);
		// The surface buffer is fixed to the full display size while the view itself takes the
		// fitted size.
		mUIHelper.getSurfaceView().getHolder().setFixedSize(windowWidth, windowHeight);
	}
	
	/**
	 * Slides the header and footer in only when hidden and restarts the progress loop; in every
	 * case the four-second hide timer starts again.
	 */
	private void showController() {
		if (mUIHelper.getHeader().getVisibility() == View.GONE) {
			updateVideoProgress();
			mUIHelper.getHeader().setVisibility(View.VISIBLE);
			mUIHelper.getFooter().startAnimation(
					mAnimationHelper.getSlideInBottomAnimation());
			mUIHelper.getFooter().setVisibility(View.VISIBLE);
			mUIHelper.getHeader().startAnimation(
					mAnimationHelper.getSlideInTopAnimation());

		}

		resetTimerForHidingController();
	}

	/**
	 * Shows the drag-seek readout, closing the episode list first; the readout hides four seconds
	 * after the last drag step.
	 */
	private void showProgressTimeView() {
		if (mUIHelper.getRighter().getVisibility() == View.VISIBLE) {
			hideVideoList();
		}
		if (mUIHelper.getVideoSeekBarView().getVisibility() == View.GONE) {
			mUIHelper.getVideoSeekBarView().setVisibility(View.VISIBLE);
		}

		resetTimerForHidingProgressTimeView();
	}

	private void resetTimerForHidingProgressTimeView() {
		mHandler.removeMessages(11);
		mHandler.sendEmptyMessageDelayed(11, 4000);
	}

	private void hideProgressTimeView() {
		mUIHelper.getVideoSeekBarView().setVisibility(View.GONE);
	}

	private void showVideoList() {

		if (mUIHelper.getRighter().getVisibility() != View.VISIBLE) {
			mUIHelper.getRighter().startAnimation(
					mAnimationHelper.getSlideInRightAnimation());
			mUIHelper.getVideoList().startAnimation(
					mAnimationHelper.getAlphaInAnimation());
			mUIHelper.getRighter().setVisibility(View.VISIBLE);
			mUIHelper.getVideoList().setVisibility(View.VISIBLE);
		}
		resetTimerForHidingEpisodeList();
	}

	private void hideVideoList() {
		if (mUIHelper.getRighter().getVisibility() == View.VISIBLE) {
			mUIHelper.getRighter().startAnimation(
					mAnimationHelper.getSlideOutRightAnimation());
			mUIHelper.getRighter().setVisibility(View.GONE);
			mUIHelper.getVideoList().startAnimation(
					mAnimationHelper.getAlphaOutAnimation());
			mUIHelper.getVideoList().setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the progress loop; it keeps running only under the conditions checked by message 1.
	 */
	public void updateVideoProgress() {
		mHandler.sendEmptyMessage(1);
	}

	public void stopUpdateVideoProgress() {
		mHandler.removeMessages(1);
	}

	/**
	 * Syncs the volume bar to the music stream's current and maximum volume.
	 */
	public void updateVolume() {
		int mMaxVolume = mAudioManager.getStreamMaxVolume
				(AudioManager.STREAM_MUSIC);
		int mCurVolume = mAudioManager.getStreamVolume
				(AudioManager.STREAM_MUSIC);
		mUIHelper.getVolBar().setMax(mMaxVolume);
		mUIHelper.getVolBar().setProgress(mCurVolume);
	}

	/**
	 * Each call pushes the hide back to four seconds from now, because the pending hide is removed
	 * before a new one is posted.
	 */
	private void resetTimerForHidingController() {
		mHandler.removeMessages(3);
		mHandler.sendEmptyMessageDelayed(3, 4000);
	}

	private void resetTimerForHidingEpisodeList() {
		mHandler.removeMessages(4);
		mHandler.sendEmptyMessageDelayed(4, 4000);
	}
	
	/**
	 * Besides sliding the bars out, hiding stops the progress loop and closes the popup menu and
	 * the volume bar.
	 */
	private void hideController() {
		if (mUIHelper.getHeader().getVisibility() == View.VISIBLE) {
			stopUpdateVideoProgress();
			mUIHelper.getHeader().startAnimation(
					mAnimationHelper.getSlideOutTopAnimation());
			mUIHelper.getHeader().setVisibility(View.GONE);
			mUIHelper.getFooter().startAnimation(
					mAnimationHelper.getSlideOutBottomAnimation());
			mUIHelper.getFooter().setVisibility(View.GONE);
		}

		if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
			mMenuPopupWindow.dismiss();
		}

		if (mUIHelper.getVolBar().getVisibility() == View.VISIBLE) {
			hideVolBar();
		}
	}

	private void toggleVolBar() {
		if (mUIHelper.getVolBar().getVisibility() == View.GONE) {
			showVolBar();
		} else {
			hideVolBar();
		}
	}
	
	private void showVolBar() {
		mUIHelper.getVolBar().startAnimation(
				mAnimationHelper.getAlphaInAnimation());
		mUIHelper.getVolBar().setVisibility(View.VISIBLE);
	}

	private void hideVolBar() {
		mUIHelper.getVolBar().startAnimation(
				mAnimationHelper.getAlphaOutAnimation());
		mUIHelper.getVolBar().setVisibility(View.GONE);
	}

	/**
	 * The rotation is started only when the circle has no animation, so repeated calls from the
	 * poll do not restart it.
	 */
	private void showLoadingView() {
		if (mUIHelper.getMiddler().getVisibility() == View.GONE) {
			mUIHelper.getMiddler().setVisibility(View.VISIBLE);
		}

		if (mUIHelper.getLoadingCircle().getAnimation() == null) {
			mUIHelper.getLoadingCircle().startAnimation(mAnimationHelper.getRotateAnimation());
		}
	}

	private void hideLoadingView() {
		mUIHelper.getLoadingCircle().clearAnimation();
		mUIHelper.getMiddler().setVisibility(View.GONE);
	}

	private void updatePausePlay() {
		if (mUIHelper.getPlayBtn() == null) {
			return;
		}

		if (mIsPlaying) {
			DebugLog.d("ender", "updatePausePlay mIsPlaying=" + mIsPlaying);
			mUIHelper.getPlayBtn().setBackgroundResource(R.drawable.ivmvp_pause_btn_selector);
		} else {
			DebugLog.d("ender", "updatePausePlay mIsPlaying=" + mIsPlaying);
			mUIHelper.getPlayBtn().setBackgroundResource(R.drawable.ivmvp_play_btn_selector);			
		}
	}

	/**
	 * Decides from the player's real state rather than the flags, then restarts the progress loop,
	 * which message 1 had stopped while paused.
	 */
	private void doPauseResume() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mIsPausing = true;
			mIsPlaying = false;
		} else {
			mPlayer.start();
			mIsPausing = false;
			mIsPlaying = true;
		}
		updatePausePlay();
		updateVideoProgress();
	}

	/**
	 * Request 1 is the remote controller screen; its result carries the episode index and a
	 * position in seconds, which is stored in milliseconds before switching episode, unless this
	 * is single play.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				int index = data.getIntExtra("video_list_cur_index", -1);
				int time = data.getIntExtra("ivmvp_video_current_duration", 0);
				setPosition(time * 1000);

				if (index != -1 && !mMediaControllerHelper.isSinglePlay()) {
					handleEposideJump(index);
				}
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Volume keys move the volume by a fifth of the maximum and show the bar: with a maximum of 15
	 * the step is 3, so 13 goes to 16 and is clamped to 15. The menu key is consumed without doing
	 * anything; other keys go to the platform.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		DebugLog.d("ender", "chodison keyCode:" + keyCode);
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {

			if (mUIHelper.getVolBar().getVisibility() == View.GONE) {
				mUIHelper.getVolBar().setVisibility(View.VISIBLE);
			}

			int curVol = mUIHelper.getVolBar().getProgress();
			int maxVol = mUIHelper.getVolBar().getMax();

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				curVol += maxVol / 5;
				if (curVol > maxVol) {
					curVol = maxVol;
				}

				mUIHelper.getVolBar().setProgress(curVol);
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, curVol, 0);
			} else {
				curVol -= maxVol / 5;
				if (curVol < 0) {
					curVol = 0;
				}

				mUIHelper.getVolBar().setProgress(curVol);
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, curVol, 0);
			}
			resetTimerForHidingController();
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// the menu key is consumed without any action
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ivmvp_main, menu);
		return true;
	}

	public boolean isDragging() {
		return mMediaControllerHelper.isDragging();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public boolean isShowingController() {
		return mUIHelper.getHeader().getVisibility() == View.VISIBLE;
	}

	/**
	 * Stores a resume position in milliseconds; onPrepared seeks to it and setCompletionAction may
	 * report it.
	 */
	public void setPosition(int pos) {
		DebugLog.d("ender", "setPosition pos=" + pos);
		mMediaControllerHelper.setPosition(pos);
	}

	public long getPosition() {
		return mMediaControllerHelper.getPosition();
	}

	/**
	 * Labels the quality button and records the level; when the player reports -1, the shorter
	 * side of the video picks the level: under 480 gives 1, under 720 gives 2, under 1080 gives 3,
	 * otherwise 4. For 854x480 the shorter side 480 gives level 2.
	 */
	private void setVideoDefinition(int width, int height) {

		int videoQualityLevel = mPlayer.getCurVideoQualityLevel();

		/* 播放器未给出清晰度时按视频尺寸判断 */
		if (videoQualityLevel == -1) {
			int minSize = 0;

			if (width < height) {
				minSize = width;
			} else {
				minSize = height;
			}

			if (minSize < 480) {
				videoQualityLevel = 1;
			} else if (minSize < 720) {
				videoQualityLevel = 2;
			} else if (minSize < 1080) {
				videoQualityLevel = 3;
			} else if (minSize >= 1080) {
				videoQualityLevel = 4;
			}
		}
		
		// Levels outside 1 to 4 leave both the label and mCurVideoQuality unchanged.
		switch (videoQualityLevel) {
		case 1:
			mUIHelper.getQualityBtn().setText(getResources().getString(R.string.video_definition_480p));
			mCurVideoQuality = 1;
			break;
		case 2:
			mUIHelper.getQualityBtn().setText(getResources().getString(R.string.video_definition_720p));
			mCurVideoQuality = 2;
			break;
		case 3:
			mUIHelper.getQualityBtn().setText(getResources().getString(R.string.video_definition_1080p));
			mCurVideoQuality = 3;
			break;
		case 4:
			mUIHelper.getQualityBtn().setText(getResources().getString(R.string.video_definition_xh));
			mCurVideoQuality = 4;
			break;
		default:
			break;
		}

	}

	// actionType 0: playback finished, 1: playback interrupted (the current position is reported)
	private void setCompletionAction(int actionType) {
		if (mMediaControllerHelper.getVideoType() != null && !mMediaControllerHelper.getVideoType().equals("live")) {
		IVmallPlayer player = null;
		player = IVmallPlayer.getInstance();

		int pos = 0;
		if (actionType == 1) {

			if (mIsPrepared) {
				pos = mPlayer.getCurrentPosition();
				DebugLog.d("chodison", "chodison getCurrentPosition:" + pos + " getDuration:" + mDuration);

				// A position at or past the duration is reported as 0, so a later resume starts
				// from the beginning.
				if (pos >= mDuration) {
					pos = 0;
				}

				setPosition(pos);
			} else {
				pos = (int) getPosition();
			}
		}

		IVmallPlayer.PlayerCompletionListener listener = player.getCompletionListener();
		if (listener != null) {
			listener.callback(actionType, (int) (pos / 1000));
		}
		}
	}

	/**
	 * End of playback: the result is marked completed, 0 is reported, the callbacks are detached
	 * and the player stopped. With mStartPlayJuji and an action type other than "00" and "10" the
	 * screen stays open showing a hint, and onPause may then load the next video; otherwise it
	 * finishes.
	 */
	private void programIsCompletion() {
		mIsCompletion = true;
		setResultData(true);

		mUIHelper.getProgressBar().setEnabled(false);

		setCompletionAction(0);

		resetPlayerListener();

		if (mPlayer != null && mIsPrepared) {
			mPlayer.stop();
			mIsPrepared = false;
		}

		if (mStartPlayJuji) {
			if (!mPlayActionType.equals("00") && !mPlayActionType.equals("10")) {
				mOnScreenHint.show();
			} else {
				finish();
			}
		} else {
			finish();
		}
}

	/**
	 * Attaches all eight callbacks; startPlay calls it after each reset, and resetPlayerListener
	 * undoes it.
	 */
	private void setPlayerListener() {
		if (mPlayer != null) {
			mPlayer.setOnPreparedListener(mPreparedListener);
			mPlayer.setOnInfoListener(mOnInfoListener);
			mPlayer.setOnDownLoadInfoListener(mOnDownLoadInfoListener);
			mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			mPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
			mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			mPlayer.setOnCompletionListener(mOnCompletionListener);
			mPlayer.setOnErrorListener(mOnErrorListener);
		}
	}

	/**
	 * Starts a fresh prepare of url on the surface. It needs both the player and a created
	 * surface, otherwise it only logs; a null or empty URL shows the quit dialog instead. The seek
	 * bar stays disabled until the video size arrives.
	 */
	public void startPlay(String url, SurfaceHolder holder) {
		mUIHelper.getProgressBar().setEnabled(false);

		if (url != null && !url.isEmpty()) {
			try {

				if (mPlayer != null && mSurfaceCreated) {
					// Flags from the previous video are cleared before reset so buffering,
					// quality-change and end-of-buffer state cannot leak into the new one.
					mIsPlaying = true;
					mErrordialog = null;
					mHasBufferEvent = false;
					mVideoQualityChanging = false;
					mVodBufferIsEnd = false;

					mPlayer.reset();
					setPlayerListener();
					
					mPlayer.setDisplay(holder);
					mPlayer.setScreenOnWhilePlaying(true);
					mPlayer.setDataSource(this, Uri.parse(url));
					// The prepare is asynchronous: onPrepared then starts playback and
					// onVideoSizeChanged marks the video ready.
					mPlayer.prepareAsync();

					showController();
					showLoadingView();
				} else if (mSurfaceCreated) {
					DebugLog.d("ender", "startPlay - redirect URL is not ready yet");
				} else {
					DebugLog.d("ender", "startPlay - SurfaceView is not ready yet");
				}
			} catch (IllegalArgumentException e) {
				DebugLog.e("ender", "startPlay - IllegalArgumentException=" + e);
				e.printStackTrace();
			} catch (SecurityException e) {
				DebugLog.e("ender", "startPlay - SecurityException=" + e);
				e.printStackTrace();
			} catch (IllegalStateException e) {
				DebugLog.e("ender", "startPlay - IllegalStateException=" + e);
				e.printStackTrace();
			} catch (IOException e) {
				DebugLog.e("ender", "startPlay - IOException=" + e);
				e.printStackTrace();
			}
		} else {
			DebugLog.e("ender", "startPlay - play url is !" + url);
			String message = getResources().getString(R.string.ivmvp_error_dialog_msg_can_not_play);
			showQuitDialog(message);
		}
	}

	/**
	 * Replaces any error dialog on screen; its single button reports the position, stops the
	 * player and closes the screen.
	 */
	private void showQuitDialog(String message) {
		if (mErrordialog != null) {
			if (mErrordialog.isShowing()) {
				mErrordialog.dismiss();
			}
			mErrordialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setMessage(message);
		builder.setPositiveButton(
				getResources().getString(R.string.ivmvp_error_dialog_quit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResultData(false);
						if (mPlayer != null) {
							setCompletionAction(1);
							mPlayer.stop();
						}
						finish();
					}
				});
		mErrordialog = builder.create();
		mErrordialog.show();
	}

	/**
	 * Copies the player's position and duration onto the seek bar and time labels and returns the
	 * position in milliseconds for message 1's scheduling; it does nothing while dragging or after
	 * completion. At 30000 of 120000 ms the bar is set to 1000 * 30000 / 120000 = 250.
	 */
	public int setProgress() {
		int position = 0;
		long pos = 0;
		if (mPlayer != null && !isDragging() && !mIsCompletion) {
			position = mPlayer.getCurrentPosition();

			mDuration = mPlayer.getDuration();

			if (mUIHelper.getProgressBar() != null && mDuration > 0) {
				pos = 1000L * position / mDuration;
				mUIHelper.getProgressBar().setProgress((int) pos);
			}

			if (mUIHelper.getCurTime() != null) {
				mUIHelper.getCurTime().setText(
						Utils.secondsToTimer(position / 1000));
			}

			if (mUIHelper.getTotalTime() != null) {
				mUIHelper.getTotalTime().setText(
						Utils.secondsToTimer(mDuration / 1000));
			}
		}

		return position;
	}

	/**
	 * Playback starts here, because startPlay needs the surface; the holder is kept for later
	 * restarts.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		DebugLog.d("ender", "surfaceCreated");
		mSurfaceCreated = true;
		mSurfaceHolder = holder;

		checkNeedToRedirectAndPlay();
	}

	/**
	 * With the surface gone, the position is reported and the player stopped; playback begins
	 * again on the next surfaceCreated.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		DebugLog.d("ender", "surfaceDestroyed");
		mSurfaceCreated = false;

		if (mPlayer != null && mIsPrepared) {
			setCompletionAction(1);
			mPlayer.stop();
			mIsPrepared = false;
		}
	}

	/**
	 * Does no background work; it splits switching to the next video across two main-thread steps,
	 * where onPreExecute sets the new URL, type and title and detaches callbacks, and
	 * onPostExecute clears the readouts and starts playback.
	 */
	private class StartPlayNextVideoTask extends AsyncTask<Void, Void, Void> {

		String video_url;
		String video_title;

		public StartPlayNextVideoTask(String video_url, String video_title) {
			this.video_url = video_url;
			this.video_title = video_title;
		}

		@Override
		protected void onPreExecute() {
			mMediaControllerHelper.setVideoURL(video_url);
			mMediaControllerHelper.setVideoTitle(video_title);
			if (video_title != null) {
				mUIHelper.getTitle().setText(video_title);
			}

			resetPlayerListener();

			mIsPrepared = false;

			// The new video starts from the beginning, since onPrepared would otherwise seek to
			// the old video's stored position.
			setPosition(0);

			if (video_url != null) {
				Uri video_uri = Uri.parse(video_url);
				mMediaControllerHelper.setDrmType(video_uri.getQueryParameter("drmType"));
				mMediaControllerHelper.setVideoType(video_uri.getQueryParameter("type") != null ? video_uri.getQueryParameter("type") : "unknown");
				mMediaControllerHelper.setExtUsrId(video_uri.getQueryParameter("extUserId"));
			}
			
			if(mMediaControllerHelper.getVideoType() != null && mMediaControllerHelper.getVideoType().equals("live")){
				hideController();
				mUIHelper.getProgressBar().setEnabled(false);
			}			
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mOnScreenHint.cancel();

			mUIHelper.getCurTime().setText(Utils.secondsToTimer(0L));
			mUIHelper.getTotalTime().setText(Utils.secondsToTimer(0L));
			mUIHelper.getProgressBar().setProgress(0);

			checkNeedToRedirectAndPlay();

			super.onPostExecute(result);
		}

	}

	/**
	 * Stores the position and pauses. After the last video has completed with the
	 * "ivmp_video_juji" extra set, it reads the next URL from Utils: a null URL finishes the
	 * screen, otherwise a different URL is started when the action type is not "00" and the
	 * surface exists.
	 */
	@Override
	protected void onPause() {
		DebugLog.d("ender", "chodison onPause");

		if (mPlayer != null) {
			if (mIsPrepared) {
				setPosition(mPlayer.getCurrentPosition());

				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				}
			}

			if (mIsCompletion) {
				mIsCompletion = false;

				mStartPlayJuji = getIntent().getBooleanExtra("ivmp_video_juji", false);
				if (mStartPlayJuji) {

					String video_url = Utils.getVideoPlayUrl();
					String video_title = Utils.getVideoPlayTitle();
					if (video_url == null) {
						finish();
					} else {
						mPlayActionType = Utils.getPlayActionType();
						DebugLog.d("chodison", "mPlayActionType is " + mPlayActionType);
						if (mPlayActionType != null
								&& !mPlayActionType.equals("00")
								&& mSurfaceHolder != null
								&& mMediaControllerHelper.getVideoURL() != null
								&& !mMediaControllerHelper.getVideoURL().endsWith(video_url)) {
							DebugLog.d("chodison", "StartPlayNextVideoTask");
							new StartPlayNextVideoTask(video_url, video_title).execute();
						}
					}

				}
			}
		}

		super.onPause();
	}

	/**
	 * Saves the resume position in milliseconds and the pause choice; onRestoreInstanceState and
	 * initViews read them back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong("video_cur_pos", getPosition());
		savedInstanceState.putBoolean("isPausing", mIsPausing);
		DebugLog.d("ender", "onSaveInstanceState mIsPausing = " + mIsPausing);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setPosition((int)savedInstanceState.getLong("video_cur_pos", 0l));
		mIsPausing = savedInstanceState.getBoolean("isPausing");
		DebugLog.d("ender", "onRestoreInstanceState mIsPausing = " + mIsPausing);
	}

	/**
	 * Resumes a video that should be playing once the lock screen is gone, and restarts playback
	 * stopped by a screen-off.
	 */
	@Override
	protected void onResume() {
		DebugLog.d("ender", "chodison onResume");
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		if (mIsPrepared && mIsPlaying && mSurfaceCreated && mSurfaceHolder != null &&
				mPlayer != null && !mPlayer.isPlaying() && mKeyguardManager != null
				&& !mKeyguardManager.inKeyguardRestrictedInputMode()) {
			mPlayer.start();
		}

		if (mIsPowerOff && mSurfaceCreated && mSurfaceHolder != null && mPlayer != null) {
			startPlay(mMediaControllerHelper.getVideoURL(), mSurfaceHolder);
			mIsPowerOff = false;
		}

		super.onResume();
	}

	/**
	 * Cancels the hint, detaches callbacks, sets the result and reports the position before
	 * stopping, so the listener receives the position while the player can still give it.
	 */
	@Override
	public void onBackPressed() {
		DebugLog.d("ender", "chodison onBackPressed");

		if (mOnScreenHint != null) {
			mOnScreenHint.cancel();
			mOnScreenHint = null;
		}

		resetPlayerListener();

		setResultData(false);
		if (mPlayer != null) {
			setCompletionAction(1);
			mPlayer.stop();
			mIsPrepared = false;
		}

		super.onBackPressed();
	}

	/**
	 * Releases the player and removes every handler message type so the AvoidLeakHandler loops
	 * stop; the receiver registered in onCreate is unregistered here.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.d("ender", "chodison onDestroy");

		if (mProjectdialog != null) {
			if (mProjectdialog.isShowing()) {
				mProjectdialog.dismiss();
			}
			mProjectdialog = null;
		}

		if (mErrordialog != null) {
			if (mErrordialog.isShowing()) {
				mErrordialog.dismiss();
			}
			mErrordialog = null;
		}

		if (mOnScreenHint != null) {
			mOnScreenHint.cancel();
			mOnScreenHint = null;
		}

		if (mPlayer != null) {
			mPlayer.release();
			mIsPrepared = false;
			mPlayer = null;
		}

		mHandler.removeMessages(1);
		mHandler.removeMessages(3);
		mHandler.removeMessages(4);
		mHandler.removeMessages(11);
		mHandler.removeMessages(2);
		unregisterReceiver(mReceiver);
		mScreenObserver.stopScreenStateUpdate();

		super.onDestroy();
	}

	@Override
	protected void finalize() {
		DebugLog.i("chodison", "mainactivity finalize");
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * ACTION_DOWN marks dragging, which pauses the progress refresh, and records the starting
	 * position; ACTION_UP applies a drag-seek if one happened, resumes playback and clears all
	 * gesture state. Every event is then passed to the gesture detector.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMediaControllerHelper.setDragging(true);
			tempProgress = mPlayer.getCurrentPosition();
			break;
		case MotionEvent.ACTION_UP:

			mMediaControllerHelper.setDragging(false);

			if (isOnScroll) {
				// The seek is applied only when the bar is enabled, the video is ready and the
				// target is within the duration.
				if (mUIHelper.getProgressBar().isEnabled() && mIsPrepared
						&& mSeekPosition <= mDuration) {
					mPlayer.seekTo((int) mSeekPosition);
				}
				isOnScroll = false;

				if (mIsPrepared && !mIsPlaying) {

					mPlayer.start();
					mIsPlaying = true;
					mIsPausing = false;
					updatePausePlay();
				}
			}

			tempProgress = 0l;
			tempCurProgressChanged = 0l;
			tempX = 0;
			tempY = 0;
			isVolOrVideo = 0;

			break;
		default:
			break;
		}

		return mygesture.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * A tap closes the episode list and volume bar and toggles the controller.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		if (mUIHelper.getRighter().getVisibility() == View.VISIBLE) {
			hideVideoList();
		}

		if (mUIHelper.getVolBar().getVisibility() == View.VISIBLE) {
			mUIHelper.getVolBar().setVisibility(View.GONE);
		}

		if (mUIHelper.getHeader().getVisibility() == View.VISIBLE) {
			hideController();
		} else {
			showController();
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Fills the drag readout with the target time and the size of the offset, choosing the forward
	 * or rewind image by the offset's sign.
	 */
	private void updateViewTime() {
		mUIHelper.getProgressTimeView().setText(
				Utils.secondsToTimer(tempProgress / 1000, true));
		mUIHelper.getProgressTimeChangedView().setText(
				Utils.secondsToTimer(Math.abs(tempCurProgressChanged) / 1000, false));
		if (tempCurProgressChanged > 0) {
			mUIHelper.getVideoSpeedImage().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.video_kuaijin_image));
		} else {
			mUIHelper.getVideoSpeedImage().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.video_kuaitui_image));
		}
	}

	/**
	 * Applies one drag step: in volume mode a fifth of the maximum volume, in seek mode one
	 * second. distanceX is the previous point minus the current one, so a leftward move is
	 * positive and rewinds: from 60000 ms, three left steps give 57000 ms and an offset of -3000
	 * ms.
	 */
	private boolean updateSeekBar(float distanceX, float distanceY) {

		if (isVolOrVideo == 2) { // 调音量
			if (mUIHelper.getVolBar().getVisibility() == View.GONE) {
				mUIHelper.getVolBar().setVisibility(View.VISIBLE);
			}

			int curVol = mUIHelper.getVolBar().getProgress();
			int maxVol = mUIHelper.getVolBar().getMax();
			if (distanceY > 0) {
				curVol += maxVol / 5;
				if (curVol > maxVol) {
					curVol = maxVol;
				}

				mUIHelper.getVolBar().setProgress(curVol);
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, curVol, 0);
			} else {
				curVol -= maxVol / 5;
				if (curVol < 0) {
					curVol = 0;
				}

				mUIHelper.getVolBar().setProgress(curVol);
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, curVol, 0);
			}
			resetTimerForHidingController();

		} else if (mPlayer != null && isVolOrVideo == 1 &&
				mUIHelper.getProgressBar().isEnabled() && !mIsCompletion &&
				mSeekPosition <= mDuration) {// 拖动
			if (mUIHelper.getVideoSeekBarView().getVisibility() == View.GONE) {
				showProgressTimeView();
			}
			if (mUIHelper.getVolBar().getVisibility() == View.VISIBLE) {
				mUIHelper.getVolBar().setVisibility(View.GONE);
			}

			if (distanceX > 0) {
				// At zero the target stays put and the offset is not changed, so the readout shows
				// only the movement that was actually applied.
				tempProgress -= 1000;
				if (tempProgress < 0) {
					tempProgress = 0;
				} else {
					tempCurProgressChanged -= 1000;
				}
			}

			if (distanceX < 0) {
				tempProgress += 1000;
				if (tempProgress > mDuration) {
					tempProgress = mDuration;
				} else {
					tempCurProgressChanged += 1000;
				}
			}

			if (tempProgress < 0) {
				tempProgress = 0;
			}
			if (tempProgress > mDuration) {
				tempProgress = mDuration;
			}

			mSeekPosition = tempProgress;

			if (mUIHelper.getProgressBar().isEnabled()) {

				long tempPosition = 0;

				if (mDuration > 0) {
					// The seek bar follows the drag on its 1000 scale without seeking yet; the
					// seek happens on ACTION_UP.
					tempPosition = (1000 * tempProgress) / mDuration;
				}

				mUIHelper.getProgressBar().setProgress((int)tempPosition);

				if (mUIHelper.getCurTime() != null) {
					mUIHelper.getCurTime().setText(
							Utils.secondsToTimer((int)(tempProgress / 1000)));
				}
			}

			isOnScroll = true;
			updateViewTime();
		}

		return false;
	}

	/**
	 * Steps are applied only after the finger moves more than 20 pixels from the last applied
	 * point. The first qualifying move fixes the mode for the whole gesture by its dominant axis,
	 * vertical for volume and horizontal for seeking, and ACTION_UP resets the mode.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// A zero coordinate stands for not yet set, so the anchor starts at the gesture's first
		// point.
		if (tempX == 0) {
			tempX = e1.getX();
		}
		if (tempY == 0) {
			tempY = e1.getY();
		}

		if (Math.abs(tempX - e2.getX()) > 20 || Math.abs(tempY - e2.getY()) > 20) {

			if (isVolOrVideo == 0) {
				if (Math.abs(e1.getX() - e2.getX()) < Math.abs(e1.getY() - e2
						.getY())) {
					isVolOrVideo = 2;
				} else {
					isVolOrVideo = 1;
				}
			}

			if ((isVolOrVideo == 2 && (Math.abs(tempY - e2.getY()) > 20))
					|| (isVolOrVideo == 1 && (Math.abs(tempX - e2.getX()) > 20))) {
				updateSeekBar(distanceX, distanceY);
				tempX = e2.getX();
				tempY = e2.getY();
			}
		}

		return false;
	}

	/**
	 * Fetches the DRM authorisation URL in the background and stores it, with an "extUserId"
	 * parameter appended (empty when unknown), as the URL sent to renderers; a null answer clears
	 * it, which keeps the device menu closed.
	 */
	private class GetDongleURLTask extends AsyncTask<Void, Void, Void> {

		String url;
		String out_url;

		public GetDongleURLTask(String url) {
			this.url = url;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (mPlayer != null) {
				out_url = mPlayer.LocoDRMGetAuthUrl(url);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (out_url != null) {
				if (mMediaControllerHelper.getExtUsrId() != null
						&& !mMediaControllerHelper.getExtUsrId().isEmpty()) {
					mMediaControllerHelper.setToDongleURL(out_url + "&extUserId="
							+ mMediaControllerHelper.getExtUsrId());
				} else {
					mMediaControllerHelper.setToDongleURL(out_url + "&extUserId=");
				}
				DebugLog.e("ender", "ToDongleURL = " + out_url);
			} else {
				DebugLog.e("ender", "ToDongleURL = null!");
				mMediaControllerHelper.setToDongleURL(null);
			}
			super.onPostExecute(result);
		}

	}
}
