/*
 * Remote-control screen that drives playback of a video on a DLNA renderer through the static DMC
 * calls and mirrors the renderer's state in the UI. On creation it reads the launch extras, fills
 * the views, optionally opens and plays the URL on the chosen device, and starts two
 * self-repeating handler loops: position polling every second and transport-state polling every
 * minute. Renderer replies reach the registered DMC callback, which stores position data and posts
 * messages to mHandler for every UI change. Screen-off, the Home key and network loss stop both
 * loops; onResume or a reconnect starts them again.
 */
package com.vellatro.android.ivmall.videoplayer.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellatro.android.ivmall.videoplayer.IVmallPlayer;
import com.vellatro.android.ivmall.videoplayer.beans.Video;
import com.vellatro.android.ivmall.videoplayer.utils.Utils;
import com.vellatro.android.ivmall.videoplayer.views.AlwaysScrollTextView;

import java.util.Locale;

import middleware.dlna.DMC;
import utils.ScreenObserver;
import utils.DebugLog;

public class RemoteControllerActivity extends Activity {
	private SeekBar mProgressBar;
	private ImageButton mPlayBtn;
	private ImageButton mPreviousBtn;
	private ImageButton mNextBtn;
	private ImageButton mQuitBtn;
	private ImageButton mHomeBtn;
	private ImageButton mVolIncreaseBtn;
	private ImageButton mVolDecreaseBtn;
	private TextView mCurTime, mTotalTime;
	private AlwaysScrollTextView mTitle;
	private TextView mStatus;
	/**
	 * Renderer's paused state as last reported by a transport-info reply; the centre button sends
	 * Play when true and Pause otherwise.
	 */
	private boolean mIsPausing;
	private String mVideoTitle;
	private String mDeviceName;
	private String mDeviceUUID;
	private String mVideoURL;
	/**
	 * Duration and position in seconds from the latest position reply; the seek bar and quit()
	 * both read them.
	 */
	private int mVideo_Duration = 0;
	private int mVideo_CurPos = 0;
	private int mCurIndex, mSize;
	/**
	 * Start offset in milliseconds from the launching screen; it is applied once, on the first
	 * position reply with a nonzero position, and then cleared to 0.
	 */
	private long mVideo_init_position;
	private SparseArray<Video> mVideos;

	/**
	 * When false, no URL is opened on the renderer, so the screen only controls playback that is
	 * already running.
	 */
	private boolean mfromplayer = true;

	private static final int MSG_WHAT_GET_POSITION = 1;
	private static final int MSG_WHAT_STATUS_PLAYING = 2;
	private static final int MSG_WHAT_STATUS_STOPPED = 3;
	private static final int MSG_WHAT_STATUS_PAUSED = 4;
	private static final int MSG_WHAT_SEND_SEEK_REQUEST = 5;
	private static final int MSG_WHAT_SEND_REQUEST_FOR_POSITION = 0;
	private static final int MSG_WHAT_SEND_REQUEST_FOR_TRANSPORT = 6;

	/**
	 * Starts as CONNECTED, so polling is restarted only after a DISCONNECTED state has been seen
	 * first.
	 */
	private NetworkInfo.State mNetState = NetworkInfo.State.CONNECTED;
	private AudioManager mAudioManager;
	private int mMaxVolume;
	private int mCurVolume;
	/**
	 * Volume as a percentage of the local music stream, used as the level sent to the renderer;
	 * e.g. stream 7 of max 15 gives 7*100/15 = 46.
	 */
	private int m_vol;
	/**
	 * Set on screen-off or the Home key after both polling loops were stopped, so onResume knows
	 * to restart them.
	 */
	private boolean mIsPowerOrHome=false;
    private  ScreenObserver mScreenObserver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ivmvp_remote_controller);

		// Order matters: the views read the extras, and setupDMC needs the device UUID and URL.
		retrieveInentArgs();
		setupViews();
		initViews();
		setupDMC();
		setupListeners();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		m_vol = (mCurVolume * 100 )/mMaxVolume;
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Watches connectivity so polling can be paused while offline and resumed on reconnect.
		registerReceiver(mReceiver, filter);
		mScreenObserver=new ScreenObserver(this);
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

		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homePressReceiver, homeFilter);

	}
	private void doSomethingOnScreenOn() {
		DebugLog.i("kestrel", "kestrel RC Screen is on");
	}

	private void doSomethingOnScreenOff() {
		DebugLog.i("kestrel", "kestrel RC Screen is off");
		// Stops both polling loops while the screen is off; onResume restarts them because of the
		// flag set below.
		stopRefreshPosition();
		stopRefreshTranport();
		mIsPowerOrHome = true;

	}
	private void retrieveInentArgs() {
		mIsPowerOrHome = false;
		// Requires the launching intent to carry a from_player extra; any value other than "yes"
		// selects control-only mode.
		if(getIntent().getStringExtra("from_player").equals("yes")){
			mfromplayer = true;
		}else{
			mfromplayer = false;
		}
		mVideoTitle = getIntent().getStringExtra("video_title");
		mDeviceName = getIntent().getStringExtra("device_name");
		if(mfromplayer){
			mVideoURL = getIntent().getStringExtra("video_url");
			mDeviceUUID = getIntent().getStringExtra("device_uuid");
			mVideo_init_position = getIntent().getLongExtra("video_position", 0);
			DebugLog.d("dlna", "kestrel_dmc mVideo_init_position:"+mVideo_init_position);
			// The list and index are read only in player mode; with no list, mSize and mCurIndex
			// stay 0 and initViews disables both skip buttons.
			mVideos = getIntent().getExtras().getSparseParcelableArray("ivmp_video_list");
			if (mVideos != null) {
				mCurIndex = getIntent().getIntExtra("video_list_cur_index", 0);
				mSize = mVideos.size();
			}
		}
	}

	private void setupViews() {
		mProgressBar = (SeekBar) findViewById(R.id.rc_video_progress);
		mQuitBtn = (ImageButton) findViewById(R.id.rc_close);
		mHomeBtn = (ImageButton) findViewById(R.id.rc_home);
		mVolIncreaseBtn = (ImageButton) findViewById(R.id.rc_pad_mid_up);
		mVolDecreaseBtn = (ImageButton) findViewById(R.id.rc_pad_mid_bottom);
		mNextBtn = (ImageButton) findViewById(R.id.rc_pad_right_mid);
		mPreviousBtn = (ImageButton) findViewById(R.id.rc_pad_left_mid);
		mPlayBtn = (ImageButton) findViewById(R.id.rc_pad_mid_mid);
		mCurTime = (TextView) findViewById(R.id.rc_video_cur_time);
		mTotalTime = (TextView) findViewById(R.id.rc_video_total_time);
		mTitle = (AlwaysScrollTextView) findViewById(R.id.rc_title);
		mStatus = (TextView) findViewById(R.id.rc_playing_status);
	}

	private void initViews() {
		mTitle.setText("\"" + mVideoTitle + "\"");
		// Gives the marquee title 65% of the display width, e.g. 702 px on a 1080 px wide display;
		// setSelected(true) below starts its scrolling.
		mTitle.getLayoutParams().width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.65);
		mTitle.setSelected(true);
		mStatus.setText(String.format(getResources().getString(R.string.ivmvp_rc_playing_status_connecting), mDeviceName));

		if (mVideos == null) {
			mPreviousBtn.setEnabled(false);
			mNextBtn.setEnabled(false);
		}
		DebugLog.d("wren", "mSize=" + mSize);
		DebugLog.d("wren", "mCurIndex=" + mCurIndex);
		// Disables skip buttons at the list ends: one item disables both, index 0 disables
		// Previous, and the last index disables Next.
		if(null != mVideos){
			if (mSize == 1) {
				mPreviousBtn.setEnabled(false);
				mNextBtn.setEnabled(false);
			} else if (mCurIndex == 0) {
				mPreviousBtn.setEnabled(false);
			} else if (mCurIndex == mSize - 1) {
				mNextBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Only URLs whose drmType query parameter equals "loco" need an authorised URL fetched before
	 * they are sent to the renderer.
	 */
	private boolean needToGetAuthURL(String url) {
		Uri uri = Uri.parse(url);
		String drmType = uri.getQueryParameter("drmType");
		if (drmType != null && drmType.equals("loco")) {
			return true;
		}
		return false;
	}
	private void setupListeners() {
		mQuitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// quit() stops the renderer and restarts local playback before this screen closes.
				quit();
				finish();
			}
		});
		mHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Unlike quit, Home leaves the renderer playing: it reports 1 to the dongle
			    // listener and only detaches the DMC callback.
			    if(null != Utils.getPlayerDongleIsPlayingListener())
                    Utils.getPlayerDongleIsPlayingListener().callback(1);
				DMC.setCallbackListener(null);
				finish();
			}
		});
		mPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsPausing) {
					DMC.DMC_Play();
					DebugLog.d("wren", "sending play");
				} else {
					DMC.DMC_Pause();
					DebugLog.d("wren", "sending pause");
				}
			}
		});
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int seekPosition;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A drop within the last 20 seconds seeks 20 seconds earlier: duration 600 and
				// drop at 590 gives diff 10, so the seek goes to 570; a drop past the duration
				// makes diff negative and seeks as chosen.
				int diff = mVideo_Duration - seekPosition;
				if (diff >= 0 && diff < 20) {
					DMC.DMC_Seek(Utils.secondsToTimer(seekPosition - 20));
				} else {
					DMC.DMC_Seek(Utils.secondsToTimer(seekPosition));
				}
				mHandler.sendEmptyMessage(MSG_WHAT_STATUS_PLAYING);
				if (mIsPausing) {
					DMC.DMC_Play();
				}
				// Polling was stopped when the drag began so replies would not move the thumb
				// under the finger; it resumes after 3 seconds to give the renderer time to seek.
				startRefreshPosition(3000);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				stopRefreshPosition();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					// Only user drags update the target; progress set by position replies is
					// ignored here.
					seekPosition = progress;
				}
			}
		});


		mVolIncreaseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(m_vol >=100)
				{
					DMC.DMC_SetVolume(100);
				}
				else
				{
					// The value sent is 10 above the stored level, capped at 100, and the stored
					// level then ends 1 above the value sent. From 50, this sends 60 and stores 61.
					// At 100 or more, only 100 is resent and the level is left as is.
					DMC.DMC_SetVolume(m_vol = Math.min(m_vol + 10, 100));
					m_vol +=1;
				}

			}
		});
		mVolDecreaseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(m_vol <=0)
				{
					DMC.DMC_SetVolume(0);
				}
				else
				{
					// Mirror of the increase path: from 50 this sends 40 and stores 39; at 0 or
					// below only 0 is resent.
					DMC.DMC_SetVolume(m_vol = Math.max(m_vol - 10, 0));
					m_vol -=1;
				}
			}
		});
		mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disables Next when the index about to be shown is the last one; e.g. with 3
				// items, clicking at index 1 disables it and moves to index 2.
				if (mCurIndex + 1 == mSize - 1) {
					mNextBtn.setEnabled(false);
				}
				mPreviousBtn.setEnabled(true);
				mTitle.setText("\"" + mVideos.get(++mCurIndex).getTitle() + "\"");
				// DRM URLs go through the background task, which opens and plays the authorised
				// URL once it arrives; others are opened and played at once.
				if (needToGetAuthURL(mVideos.get(mCurIndex).getUrl())) {
					getAuthUrlAndPlay();
				} else {
					DMC.DMC_OpenUrl(mVideos.get(mCurIndex).getUrl());
					DMC.DMC_Play();
				}
                // Updates the activity result with the new index so the receiver of the result
                // sees the current item.
                setCurPosition();
			}
		});
		mPreviousBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disables Previous when the index about to be shown is 0.
				if (mCurIndex - 1 == 0) {
					mPreviousBtn.setEnabled(false);
				}
				mNextBtn.setEnabled(true);
				mTitle.setText("\"" + mVideos.get(--mCurIndex).getTitle() + "\"");
				if (needToGetAuthURL(mVideos.get(mCurIndex).getUrl())) {
					getAuthUrlAndPlay();
				} else {
					DMC.DMC_OpenUrl(mVideos.get(mCurIndex).getUrl());
					DMC.DMC_Play();
				}
                setCurPosition();
			}
		});
	}
	private void getAuthUrlAndPlay() {
		// Uses the URL of the item already selected by the skip handler that calls this.
		new GetDongleURLTask(mVideos.get(mCurIndex).getUrl()).execute();
	}

	private void startRefreshPosition(int delayTimeMs) {
		DebugLog.d("kestrel", "kestrel RC startRefreshPosition " +  delayTimeMs);
		// Kicks off the position loop; each MSG_WHAT_SEND_REQUEST_FOR_POSITION message re-posts
		// itself one second later until removed.
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_SEND_REQUEST_FOR_POSITION, delayTimeMs);
	}

	private void stopRefreshPosition() {
		DebugLog.d("kestrel", "kestrel RC stopRefreshPosition");
		// removeMessages drops only queued messages, which is enough to end the loop because each
		// run re-posts the next one.
		mHandler.removeMessages(MSG_WHAT_SEND_REQUEST_FOR_POSITION);
	}

	private void startRefreshTranport(int delayTimeMs) {
		DebugLog.d("kestrel", "kestrel RC startRefreshTranport " + delayTimeMs);
		// The transport loop works the same way but re-posts itself every 60 seconds.
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_SEND_REQUEST_FOR_TRANSPORT, delayTimeMs);
	}

	private void stopRefreshTranport() {
		DebugLog.d("kestrel", "kestrel RC stopRefreshTranport");
		mHandler.removeMessages(MSG_WHAT_SEND_REQUEST_FOR_TRANSPORT);
	}

	private void setupDMC() {
		DebugLog.d("kestrel", "kestrel RC setupDMC");
		// The first position request goes out one second after the URL is opened and played.
		startRefreshPosition(1000);
		if(mfromplayer){
			DMC.DMC_SetActive(mDeviceUUID);
			DMC.DMC_OpenUrl(mVideoURL);
			DMC.DMC_Play();
			DebugLog.d("wren", "play: " + mVideoURL);
		}
		startRefreshTranport(1000);
		DMC.setCallbackListener(new DMC.DMC_CallbackListener() {

			@Override
			public void callback(int status, int errorcode, String RequestType, int para1, int totalTime) {
				switch (status) {
				case 0:
					DebugLog.d("dlna", "REFRESH");
					break;
				case 1:
					DebugLog.d("dlna", "OPNEURL");
					break;
				case 2:
					DebugLog.d("dlna", "PLAY");
					break;
				case 3:
					DebugLog.d("dlna", "STOP");
					break;
				case 4:
					DebugLog.d("dlna", "PAUSE");
					break;
				case 5:
					DebugLog.d("dlna", "SEEK");
					break;
				case 6:
					DebugLog.d("dlna", "GETVOLUME");
					break;
				case 7:
					DebugLog.d("dlna", "SETVOLUME");
					break;
				case 8:
					// Position reply: para1 is the current position and totalTime the duration,
					// both used as seconds by the seek bar and timers.
					DebugLog.d("dlna", "GETPOSITON");
					DebugLog.d("dlna", "para=" + para1);
					DebugLog.d("dlna", "totalTime=" + totalTime);

					Message msg = new Message();
					msg.what = MSG_WHAT_GET_POSITION;
					msg.arg1 = para1;
					msg.arg2 = totalTime;
					// Stored here as well as posted, so quit() and setCurPosition() have the
					// latest position without waiting for the handler.
					mVideo_CurPos = para1;
					mVideo_Duration = totalTime;
					// Refreshes the activity result on every position reply so the caller gets a
					// recent position even if the screen closes abruptly.
					setCurPosition();
					mHandler.sendMessage(msg);
					break;
				case 9:
					DebugLog.d("dlna", "GETTRANSPORTINFO");
					// para1 carries the renderer's transport state
					switch (para1) {
					case 0:
						DebugLog.d("dlna", "kestrel_dmc PLAYING");
						mIsPausing = false;
						mHandler.sendEmptyMessage(MSG_WHAT_STATUS_PLAYING);
						break;
					case 1:
						DebugLog.d("dlna", "STOPPED");
						mHandler.sendEmptyMessage(MSG_WHAT_STATUS_STOPPED);
                        if(null != Utils.getPlayerDongleIsPlayingListener()) {
                            Utils.getPlayerDongleIsPlayingListener().callback(0);
                        }
						break;
					case 2:
						DebugLog.d("dlna", "PAUSED");
						mIsPausing = true;
						mHandler.sendEmptyMessage(MSG_WHAT_STATUS_PAUSED);
						break;
					case 4:
						DebugLog.d("dlna", "TRANSITIONING");
						mIsPausing = false;
						mHandler.sendEmptyMessage(MSG_WHAT_STATUS_PLAYING);
						break;
					case 3:
						DebugLog.d("dlna", "RECORDING");
						break;
					case 5:
						DebugLog.d("dlna", "NO_MEDIA");
						break;
					default:
						DebugLog.d("dlna", "UNKNOWN");
						break;
					}
					break;
				default:
					DebugLog.d("dlna", "UNKNOWN");
					break;
				}
			}
		});
	}

	/**
	 * Runs all UI updates for renderer replies and drives both polling loops by re-posting its own
	 * request messages.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_GET_POSITION:
				mTotalTime.setText(Utils.secondsToTimer(msg.arg2));
				mCurTime.setText(Utils.secondsToTimer(msg.arg1));
				mProgressBar.setMax(msg.arg2);
				mProgressBar.setProgress(msg.arg1);
				// Applies the start offset once, on the first reply with a nonzero position, so
				// the seek reaches a renderer that is already playing; offsets under 10000 ms are
				// dropped without seeking.
				if (msg.arg1 > 0 && mVideo_init_position > 0) {
					DebugLog.d("dlna", "kestrel_dmc mVideo_init_position:"+mVideo_init_position);
					if(mVideo_init_position >= 10000){
						// Converts milliseconds to seconds before formatting; e.g. 125000 ms
						// becomes 125 seconds.
						DMC.DMC_Seek(Utils.secondsToTimer(mVideo_init_position / 1000));
					}
					mVideo_init_position = 0;
				}
				break;
			case MSG_WHAT_STATUS_PLAYING:
				DebugLog.d("dlna", "kestrel_dmc PLAYING 2");
				mPlayBtn.setBackgroundResource(R.drawable.ivmvp_rc_pause_btn_selector);
				mStatus.setText(String.format(getResources().getString(R.string.ivmvp_rc_playing_status_playing), mDeviceName));
				break;
			case MSG_WHAT_STATUS_STOPPED:
				DebugLog.d("wren", "Dongle player quits!");
				break;
			case MSG_WHAT_STATUS_PAUSED:
				mPlayBtn.setBackgroundResource(R.drawable.ivmvp_rc_play_btn_selector);
				break;
			case MSG_WHAT_SEND_SEEK_REQUEST:
				DebugLog.d("wren", "kestrel_dmc Sending seek = " + Utils.secondsToTimer(mVideo_init_position / 1000));
				// Sends the stored start offset as a seek and clears it, so it cannot be applied
				// twice.
				DMC.DMC_Seek(Utils.secondsToTimer(mVideo_init_position / 1000));
				mVideo_init_position = 0;
				mHandler.removeMessages(MSG_WHAT_SEND_SEEK_REQUEST);
				break;
			case MSG_WHAT_SEND_REQUEST_FOR_POSITION:
				DMC.DMC_GetPosition();
				sendEmptyMessageDelayed(MSG_WHAT_SEND_REQUEST_FOR_POSITION, 1000);
				break;
			case MSG_WHAT_SEND_REQUEST_FOR_TRANSPORT:
				DMC.DMC_GetTransportInfo();
				sendEmptyMessageDelayed(MSG_WHAT_SEND_REQUEST_FOR_TRANSPORT, 1000 * 60);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (m_vol >= 100) {
					DMC.DMC_SetVolume(100);
				} else {
					DMC.DMC_SetVolume(m_vol = Math.min(m_vol + 10, 100));
					m_vol += 1;
				}
			} else {
					if (m_vol <= 0) {
					DMC.DMC_SetVolume(0);
				} else {
					DMC.DMC_SetVolume(m_vol = Math.max(m_vol - 10, 0));
					m_vol -= 1;
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Formats seconds as zero-padded hh:mm:ss; e.g. 3725 gives 01:02:05.
	 */
	private static String secondsToTimer(long seconds) {
		int hours = (int) (seconds / 3600);
		int minutes = (int) ((seconds % 3600) / 60);
		int secs = (int) ((seconds % 3600) % 60);

		String time_string = String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, secs);

		return time_string;
	}

	private void quit() {
		// Detaches the callback before stopping, so the renderer is stopped with no listener left
		// registered.
		DMC.setCallbackListener(null);
		DMC.DMC_Stop();
		Utils.setDongleDeviceName(null);
		Utils.setDonglePlayTitle(null);
        if(null != Utils.getPlayerDongleIsPlayingListener())
            Utils.getPlayerDongleIsPlayingListener().callback(0);
		// Hands playback back to the local player at the renderer's last reported position,
		// formatted as hh:mm:ss.
		IVmallPlayer.getInstance().startPlay(this, mVideoTitle, Utils.getCurPlayUrl(), secondsToTimer(mVideo_CurPos));
	}

	/**
	 * Publishes the last reported position and current list index as the activity result.
	 */
	private void setCurPosition() {
		Intent intent=new Intent();
		intent.putExtra("ivmvp_video_current_duration", mVideo_CurPos);
		intent.putExtra("video_list_cur_index", mCurIndex);
		setResult(RESULT_OK,intent);
    }

	@Override
	protected void onResume() {
		DebugLog.d("kestrel", "kestrel RC onResume");
		// Restarts both loops at once only if they were stopped by screen-off or Home; a plain
		// resume leaves the running loops alone.
		if(mIsPowerOrHome){
			startRefreshPosition(0);
			startRefreshTranport(0);
			mIsPowerOrHome = false;
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		DebugLog.d("kestrel", "kestrel RC onRestart");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		DebugLog.d("kestrel", "kestrel RC onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		DebugLog.d("kestrel", "kestrel RC onStop");
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		quit();
		// quit() and finish() run before super, so the renderer is stopped and local playback
		// restarted before the default back handling.
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clears every message kind so no delayed poll or UI update runs after the activity is
		// destroyed.
		mHandler.removeMessages(MSG_WHAT_SEND_REQUEST_FOR_POSITION);
		mHandler.removeMessages(MSG_WHAT_GET_POSITION);
		mHandler.removeMessages(MSG_WHAT_STATUS_PLAYING);
		mHandler.removeMessages(MSG_WHAT_STATUS_STOPPED);
		mHandler.removeMessages(MSG_WHAT_STATUS_PAUSED);
		mHandler.removeMessages(MSG_WHAT_SEND_SEEK_REQUEST);
		mHandler.removeMessages(MSG_WHAT_SEND_REQUEST_FOR_TRANSPORT);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mScreenObserver.stopScreenStateUpdate();
		if(homePressReceiver != null){
			try{
				// The unregister is guarded so a failure is only logged and super.onDestroy()
				// still runs.
				unregisterReceiver(homePressReceiver);
			}catch(Exception e){
				DebugLog.e("kestrel", "unregisterReceiver homePressReceiver failure :"+e.getCause());
			}
		}
		super.onDestroy();
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@SuppressLint("InlinedApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo.State state = networkInfo.getState();
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			DebugLog.d("wren", "kestrel network state:" + state + ",mNetState:" + mNetState);
			DebugLog.d("wren", "kestrel network activeNetInfo:" + activeNetInfo);
			DebugLog.d("wren", "kestrel network netInfo:" + networkInfo);
			// Restarts polling immediately only on a DISCONNECTED to CONNECTED transition where
			// the broadcast's network type matches the active network.
			if ((mNetState == NetworkInfo.State.DISCONNECTED && state == NetworkInfo.State.CONNECTED)) {
				if (activeNetInfo != null && activeNetInfo.getType() == networkInfo.getType()) {
					DebugLog.d("wren", "kestrel network is changed!!!activeNetInfo.getType():"+activeNetInfo.getType());
                    startRefreshPosition(0);
                    startRefreshTranport(0);
					
				}
			}
			mNetState = state;
			// Any disconnect stops both loops until a matching reconnect is seen.
			if (mNetState == NetworkInfo.State.DISCONNECTED) {
                stopRefreshPosition();
                stopRefreshTranport();
				
			} 
		}
	};

	/**
	 * Fetches an authorised URL for a DRM item off the UI thread, then opens and plays it on the
	 * renderer.
	 */
	private class GetDongleURLTask extends AsyncTask<Void, Void, Void> {
		String url;
		String out_url;

		public GetDongleURLTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			mStatus.setText(getResources().getString(R.string.ivmvp_rc_playing_status_getting_url));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits one second before asking the player for the authorised URL; if the player
				// is absent, out_url stays null.
				Thread.sleep(1000);
			    if(Utils.getYunPlayer() != null) {
			    	out_url = Utils.getYunPlayer().LocoDRMGetAuthUrl(url);
			    }
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// With no authorised URL nothing is sent to the renderer, and the status text stays on
			// the getting-URL message.
			if (out_url == null) {
				super.onPostExecute(result);
				return;
			}
			Uri uri = Uri.parse(url);
			String extUsrId = uri.getQueryParameter("extUserId");
			String finalUrl;
			// Carries the extUserId query value from the original URL onto the authorised URL,
			// appending an empty parameter when there is none.
			if (extUsrId != null && !extUsrId.isEmpty()) {
				finalUrl = out_url + "&extUserId=" + extUsrId;
			} else {
				finalUrl = out_url + "&extUserId=";
			}
			DebugLog.d("wren", "ToDongleURL = " + finalUrl);
			DMC.DMC_OpenUrl(finalUrl);
			DMC.DMC_Play();
			super.onPostExecute(result);
		}
	}
	private final  BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					// Only the "homekey" reason counts as Home; other system-dialog closes leave
					// polling running.
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						DebugLog.i("kestrel", "kestrel RC press HOME key");
						stopRefreshPosition();
	                    stopRefreshTranport();
						mIsPowerOrHome = true;
					}
				}
			}
		}
	};
}
