/*
 * Drives one platform MediaPlayer that draws into a SurfaceView and reports progress as empty
 * messages on the screen's handler. The setup order is initSurfaceViewUtil, then addHolderCallback
 * so that surfaceCreated stores the holder, then initPlayer to make a player with this object as
 * every listener, then play. The callbacks set the flags that the getters read. onPrepared either
 * seeks to the start position or sends 400, and a seek ends in 401.
 */
package ivmallplayer;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vellatro.android.ivmall.videoplayer.helpers.MediaControllerHelper;

import utils.DebugLog;

/**
 * Plays a video into a SurfaceView with the system player and tells the screen through its
 * handler: 400 prepared (the screen then calls start()), 401 seek done, 402 completed, 408 show
 * and 413 hide the loading view.
 */
public class SurfaceViewUtil implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnErrorListener {
	private static final String TAG = "SurfaceViewUtil";

	protected Activity mActivity;
	protected SurfaceView mSurfaceView;
	protected SurfaceHolder mSurfaceHolder;
	protected Handler mHandler;
	protected MediaPlayer mMediaPlayer;
	protected MediaControllerHelper mMediaControllerHelper;

	/**
	 * True from onPrepared until play or release; start, getCurrentPosition and isplaying check it
	 * so that the player is not queried before it is prepared.
	 */
	protected boolean mIsPrepared;
	/**
	 * Set by play and cleared by the first frame, by an error or by a failed setup, in step with
	 * the 408 and 413 messages.
	 */
	protected boolean mIsLoadingStart;
	protected boolean mIsRenderingStart;
	protected boolean mIsVideoBuffering;

	public void initSurfaceViewUtil(Activity activity, SurfaceView surfaceView, Handler handler) {
		mActivity = activity;
		mSurfaceView = surfaceView;
		mHandler = handler;
		mMediaControllerHelper = new MediaControllerHelper();
	}

	public void addHolderCallback() {
		mSurfaceView.getHolder().addCallback(this);
	}

	/** A new player, in place of the one before. */
	public void initPlayer() {
		// Frees the previous player and clears mIsPrepared, so the old player stops calling back
		// into this object.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	/** Plays url from position (ms) on; the screen starts it on 400 or 401. */
	protected void play(String url, int position) {
		// Resets the flags for the new url so the getters do not report on the previous video.
		mIsPrepared = false;
		mIsLoadingStart = true;
		mIsRenderingStart = false;
		mMediaControllerHelper.setVideoURL(url);
		// Kept for onPrepared, which decides from it whether to seek first.
		mMediaControllerHelper.setPosition(position);
		mHandler.sendEmptyMessage(408);
		try {
			// mSurfaceHolder is still null if the surface does not exist yet; surfaceCreated
			// attaches it once it does.
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setDataSource(url);
			// Returns at once; onPrepared follows once the stream is ready.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			DebugLog.e(TAG, "cannot play " + url + ": " + e);
			mIsLoadingStart = false;
			// Hides the loading view that 408 showed, so a failed setup does not leave it on
			// screen.
			mHandler.sendEmptyMessage(413);
		}
	}

	public void start() {
		// The isPlaying check makes a second 400 or 401 harmless.
		if (mIsPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	/** Position in ms. */
	public int getCurrentPosition() {
		return mIsPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public boolean isplaying() {
		return mIsPrepared && mMediaPlayer.isPlaying();
	}

	public void release() {
		mIsPrepared = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsPrepared = true;
		// With position 30000 the player seeks and onSeekComplete sends 401; with 0 it sends 400
		// at once.
		if (mMediaControllerHelper.getPosition() > 0) {
			mp.seekTo((int) mMediaControllerHelper.getPosition());
		} else {
			mHandler.sendEmptyMessage(400);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		mHandler.sendEmptyMessage(401);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mHandler.sendEmptyMessage(402);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			mIsLoadingStart = false;
			mIsRenderingStart = true;
			mHandler.sendEmptyMessage(413);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			mIsVideoBuffering = true;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			mIsVideoBuffering = false;
		}
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DebugLog.e(TAG, "error " + what + "/" + extra);
		mIsLoadingStart = false;
		mHandler.sendEmptyMessage(413);
		// Returning true marks the error handled, so the platform does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			// A player made before the surface existed gets its display here.
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		// After this the player is gone; initPlayer must run again before the next play.
		release();
	}
}
