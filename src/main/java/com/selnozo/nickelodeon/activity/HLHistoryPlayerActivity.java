/*
 * Plays one video whose address comes from the intent extra "video_url". It builds on a base
 * player activity that supplies initPlayer, playVideo, the position getters and mPlayerHandler.
 * Playback starts in onResume and stops in onPause, which also acquire and release a screen wake
 * lock, and any error or completion closes the screen. A footer with play/pause, a seek bar and
 * time labels appears on a tap or a remote key, and a 5 s timer on mHandler hides it again.
 * Releasing d-pad up or down swaps focus between the back and play buttons and, after a short
 * press, shows the bar; holding the key instead steps the music volume every 100 ms on a second
 * handler until release.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.HLPlayerSelectModel;

import utils.DebugLog;

public class HLHistoryPlayerActivity extends HLBaiduPlayerBaseActivity {

	private static final String TAG = "HLHistoryPlayerActivity";
	private String mVideoUrl = null;
	private PowerManager.WakeLock mWakeLock = null;
	private LinearLayout mController = null;
	private ImageButton mBackButton;
	private ImageButton mPlayButton;
	private TextView mCurTxt, mVideoDurTxt;
	private SeekBar mSeekBar;
	private AudioManager mAudioManager;
	/**
	 * Mirrors whether the footer and back button are visible; updateControlBar is its only writer,
	 * and a tap toggles from it.
	 */
	private boolean barShow = true;
	private Handler mHandler;
	private Runnable mRunnable;
	private final static int CONTROLBAR_SHOW_DURATION = 5000;
	/**
	 * Time of the last ACTION_DOWN; an ACTION_UP less than 400 ms later counts as a tap.
	 */
	private long mTouchTime;
	private Handler mHandler4Vol;
	private Runnable mRunnable4Vol;
	private final static int VOLUME_CHANGE_DURATION = 100;
	/**
	 * Key whose volume loop is running; mRunnable4Vol reads it on every repeat.
	 */
	private int curLongPressKeyCode;
	private boolean isShortPress = false;
	private boolean isLongPressing = false;
	private boolean isVolumeRepeatQueued = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.hl_history_player);
		super.onCreate(savedInstanceState);
		
		initBackButton();
		initPlayPauseButton();
		initCurTxt();
		initVideoDurTxt();
		initSeekBar();
		mController = (LinearLayout) findViewById(R.id.locoplayer_footer);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mHandler = new Handler();
		// Auto-hide action for the footer; callers remove any earlier copy before posting it
		// CONTROLBAR_SHOW_DURATION (5 s) ahead, so only the latest show counts.
		mRunnable = new Runnable() {

			@Override
			public void run() {
				hideControl();
			}
		};

		mHandler4Vol = new Handler();
		// Calls volumeChange with loop true, which posts this same runnable again 100 ms later, so
		// a held key keeps stepping the volume until onKeyUp removes it.
		mRunnable4Vol = new Runnable() {

			@Override
			public void run() {
				volumeChange(curLongPressKeyCode, true);
			}
		};

	}
	
	private void initBackButton() {
		mBackButton = (ImageButton) findViewById(R.id.go_back_btn);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the pending message 5 so it is not delivered while the activity is
				// finishing.
				mPlayerHandler.removeMessages(5);
				finish();
			}
		});
	}
	
	private void initPlayPauseButton() {
		mPlayButton = (ImageButton) findViewById(R.id.play_btn);
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon shows the action the next click will take: pausing sets the play icon,
				// resuming sets the pause icon.
				if(HLHistoryPlayerActivity.this.isPlaying()) {
					mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play_btn_bg_selector));
					pause();
				} else {
					mPlayButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause_btn_bg_selector));
					resume();
				}
				
				// Each click pushes message 5 back to 10 s from now; removing it first keeps only
				// one copy queued.
				mPlayerHandler.removeMessages(5);
				mPlayerHandler.sendEmptyMessageDelayed(5, 10 * 1000);
			}
		});
		// Initial focus for remote navigation; onKeyUp later swaps it with the back button.
		mPlayButton.requestFocus();
	}
	
	private void initCurTxt() {
		mCurTxt = (TextView) findViewById(R.id.video_cur_time);
	}
	
	private void initVideoDurTxt() {
		mVideoDurTxt = (TextView) findViewById(R.id.video_total_time);
	}
	
	private void initSeekBar() {
		mSeekBar = (SeekBar) findViewById(R.id.video_progress);
		SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in the same units as getCurPos, because updatePosition sets max to
				// getDur and progress to the current position.
				int iseekPos = seekBar.getProgress();
				///恢复延时消息
				mPlayerHandler.removeMessages(5);
				mPlayerHandler.sendEmptyMessageDelayed(5, 10 * 1000);
				HLHistoryPlayerActivity.this.seekTo(iseekPos);
				// Re-sends message 4 at once, the message that onStartTrackingTouch removed for
				// the drag and that updatePosition keeps re-queuing.
				mPlayerHandler.sendEmptyMessage(4);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				///取消延时消息
				mPlayerHandler.removeMessages(4);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs both for user drags and for the setProgress call in updatePosition, so the
				// current-time label follows either.
				updateTextViewWithTimeFormat(mCurTxt, progress);
			}
		};
		mSeekBar.setOnSeekBarChangeListener(osbc1);
	}
	
	@Override
    protected void updatePosition() {
        int currPosition = getCurPos();
        int duration = getDur();
        updateTextViewWithTimeFormat(mCurTxt, currPosition);
        updateTextViewWithTimeFormat(mVideoDurTxt, duration);
        // Max is set before progress so the new position is not clamped to a smaller old max.
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(currPosition);
        // Re-queues message 4 200 ms out; uiPrepared and onStopTrackingTouch send the same message
        // at once.
        mPlayerHandler.sendEmptyMessageDelayed(4, 200);
    }
	
	@Override
	protected void hideControl() {
		updateControlBar(false);
	}
	
	/**
	 * The value is divided by 1000 first. For example 3,725,000 gives 3725, then hh 1, mm 2, ss 5
	 * and "01:02:05"; 125,000 gives hh 0 and the short form "02:05".
	 */
	private void updateTextViewWithTimeFormat(TextView view,int second){
		int ms = second/1000;
		int hh = ms/3600;
		int mm = (ms%3600)/60;
		int ss = ms%60;
		String strTemp = null;
		if(0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh,mm,ss);
		}else {
			strTemp = String.format("%02d:%02d", mm,ss);
		}
		view.setText(strTemp);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchTime = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only a press released within 400 ms toggles the bar; longer holds change nothing.
			if (System.currentTimeMillis() - mTouchTime < 400) {
				updateControlBar(!barShow);
				// barShow already holds the new state here, so this branch runs when the tap has
				// just hidden the bar.
				if(!barShow) {
					mPlayerHandler.removeMessages(5);
					mPlayerHandler.sendEmptyMessageDelayed(5, 10 * 1000);
				}
			}
		}
		// Returning true consumes every touch event, including the ACTION_DOWN, which keeps the
		// matching ACTION_UP arriving here.
		return true;
	}

	/**
	 * Shows or hides the footer and back button together. Hiding cancels any pending auto-hide,
	 * but showing schedules nothing, so the key handlers post mRunnable themselves after showing.
	 */
	private void updateControlBar(boolean show) {
		if (show) {
			mController.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.VISIBLE);
		} else {
			mController.setVisibility(View.INVISIBLE);
			mBackButton.setVisibility(View.INVISIBLE);
		}
		barShow = show;
		if (!show) {
			mHandler.removeCallbacks(mRunnable);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Get the power manager service
		PowerManager powerMngr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is created and acquired on each resume and released in onPause, keeping the
		// screen bright during playback; ON_AFTER_RELEASE keeps the screen on a little longer
		// after release.
		mWakeLock = powerMngr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MoviePlayerActivity");
		mWakeLock.acquire();

		// Must run before playVideo, which takes the URL it stores; a missing extra leaves that
		// URL null.
		getMediaInfo();
		// The player is set up and started on every resume, matched by stopPlay in onPause.
		initPlayer(R.id.hl_history_player_bvideoview);
		playVideo(mVideoUrl, 0, "", null, null, 0, HLPlayerSelectModel.getInstance().getBaiduPlayerHW());
		create_dialog();

	}

	@Override
	protected void onPause() {
		stopPlay();
		dismissDialog();
		super.onPause();
		// The null check covers a pause that comes before any onResume has created the lock.
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}
	
	private void getMediaInfo() {
		mVideoUrl = this.getIntent().getStringExtra("video_url");
	}
	
	@Override
	protected void uiPrepared() {
		super.uiPrepared();
		
		// Once playback is prepared, message 4 goes out at once and message 5 is set 10 s out, the
		// same pair the seek bar and play button use.
		mPlayerHandler.sendEmptyMessage(4);
		mPlayerHandler.removeMessages(5);
		mPlayerHandler.sendEmptyMessageDelayed(5, 10 * 1000);
	}

	@Override
	protected void uiError(int what, int extra) {
		super.uiError(what, extra);
		finish();
	}
	
	@Override
	protected void uiCompletion() {
		super.uiCompletion();
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		Log.d(TAG, "onKeyDown, keyCode:" + keyCode);
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Tracking the down event is what lets the framework call onKeyLongPress for these
			// keys.
			msg.startTracking();
			// isShortPress marks a pending short press. isLongPressing is set once the long-press
			// volume loop has run, so later repeats do not count as short.
			if (isLongPressing) {
				isShortPress = false;
			} else {
				isShortPress = true;
				isLongPressing = false;
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			raiseVol();
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			lowerVol();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:;
		case KeyEvent.KEYCODE_DPAD_RIGHT:;
		// Left, right and menu only show the bar and restart the 5 s hide timer; the empty
		// statements after their labels fall through to here.
		case KeyEvent.KEYCODE_MENU: {
			updateControlBar(true);
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, CONTROLBAR_SHOW_DURATION);
			break;
		}
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			// Reuses the play button's click handler, so play/pause, its icon and message 5 behave
			// as they do for a touch.
			mPlayButton.performClick();
            updateControlBar(true);
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, CONTROLBAR_SHOW_DURATION);
			break;
		}
		default:
			// Other keys, including back, go to the base activity.
			ret = super.onKeyDown(keyCode, msg);
		}
		return ret;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			DebugLog.d(TAG, "keyLongPress:" + keyCode);
			// A long press changes volume instead of showing the bar. volumeChange clears
			// isShortPress, so onKeyUp skips the short-press action.
			volumeChange(keyCode, true);
			break;
		default:
			ret = super.onKeyLongPress(keyCode, event);
		}
		return ret;
	}

	/**
	 * Steps the volume once for up or down, and changes nothing for other codes. When loop is true
	 * it also posts mRunnable4Vol to repeat in 100 ms. Its only callers, the long-press handler
	 * and that runnable, both pass true, so the loop ends only through onKeyUp.
	 */
	private void volumeChange(int keyCode, boolean loop) {
		isShortPress = false;
		isLongPressing = true;

		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			raiseVol();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			lowerVol();
		}

		curLongPressKeyCode = keyCode;
		if (loop) {
			// Records that a volume repeat is queued, so onKeyUp knows to cancel it.
			isVolumeRepeatQueued = true;
			mHandler4Vol.postDelayed(mRunnable4Vol, VOLUME_CHANGE_DURATION);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			event.startTracking();
			
			// Every release of up or down, short or long, swaps focus between the back and play
			// buttons; if neither has focus, focus stays where it is.
			if(mBackButton.isFocused()) {
				mPlayButton.requestFocus();
			} else if(mPlayButton.isFocused()) {
				mBackButton.requestFocus();
			}

			if (isShortPress) {
				DebugLog.d(TAG, "keyshortPress:" + keyCode);
				updateControlBar(true);
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, CONTROLBAR_SHOW_DURATION);
			}
			// Flags return to idle, so the next press counts as short until a long press fires.
			isShortPress = true;
			isLongPressing = false;

			if (isVolumeRepeatQueued) {
				isVolumeRepeatQueued = false;
				// Cancels the pending repeat so the volume stops changing on release.
				mHandler4Vol.removeCallbacks(mRunnable4Vol);
			}
			break;

		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}

	private void raiseVol() {
		// Flag 1 is FLAG_SHOW_UI, so each step also shows the system volume panel.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 1);
	}

	private void lowerVol() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 1);
	}
	
}
