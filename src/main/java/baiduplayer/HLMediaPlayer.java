/*
 * Adapts android.media.MediaPlayer to the HLBasePlayer calls. initPlayer finds or adds a
 * SurfaceView and keeps its holder, startPlay builds a fresh MediaPlayer and prepares it
 * asynchronously, and onPrepared seeks to the start second and starts playback. The mPrepared flag
 * is set in onPrepared and cleared by stopPlay, and it gates every position and control call:
 * before preparation these return 0 or false, or do nothing. The surface callbacks attach and
 * detach the display as the surface comes and goes, and each player event is passed on to the
 * listener given to initPlayer.
 */
package baiduplayer;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import utils.DebugLog;

/**
 * The player of the system (android.media.MediaPlayer), drawn in the view given to initPlayer: a
 * SurfaceView, or a layout into which it puts one.
 */
public class HLMediaPlayer extends HLBasePlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		SurfaceHolder.Callback {
	private static final String TAG = "HLMediaPlayer";

	private MediaPlayer mMediaPlayer;
	private View mVideoView;
	private SurfaceHolder mHolder;
	private HLPlayerListener mListener;
	/**
	 * Second at which onPrepared starts playback; 0 or less plays from the beginning.
	 */
	private int mStartSeconds;
	private boolean mPrepared;

	public HLMediaPlayer() {
	}

	@Override
	public void initPlayer(Activity activity, int videoViewId, String ak, String sk, HLPlayerListener listener) {
		// Releases the player of any earlier screen before the view and listener are rebound.
		stopPlay();
		mListener = listener;
		mVideoView = activity.findViewById(videoViewId);
		SurfaceView surfaceView = null;
		if (mVideoView instanceof SurfaceView) {
			surfaceView = (SurfaceView) mVideoView;
		} else if (mVideoView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) mVideoView;
			if (group.getChildCount() > 0 && group.getChildAt(0) instanceof SurfaceView) {
				surfaceView = (SurfaceView) group.getChildAt(0);
			} else {
				// When the layout has no SurfaceView as its first child, a new one is put first in
				// the layout and fills it.
				surfaceView = new SurfaceView(activity);
				group.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		mHolder = null;
		if (surfaceView != null) {
			surfaceView.getHolder().addCallback(this);
			// A surface that already exists can be used at once; otherwise mHolder stays null
			// until surfaceCreated supplies it.
			if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
				mHolder = surfaceView.getHolder();
			}
		}
	}

	@Override
	public void startPlay(String url, int startSeconds, boolean hwDecode) {
		// Each call releases the previous player, so only one MediaPlayer of this instance is live
		// at a time.
		stopPlay();
		mStartSeconds = startSeconds;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		try {
			mMediaPlayer.setDataSource(url);
			// Without a surface yet, surfaceCreated sets the display later.
			if (mHolder != null) {
				mMediaPlayer.setDisplay(mHolder);
			}
			// Returns at once; playback only starts in onPrepared.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			DebugLog.e(TAG, "cannot play " + url + ": " + e);
			stopPlay();
			if (mListener != null) {
				mListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	@Override
	public void stopPlay() {
		mPrepared = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public int getCurPos() {
		// Milliseconds are truncated to whole seconds, so 65 999 ms gives 65.
		return mPrepared ? mMediaPlayer.getCurrentPosition() / 1000 : 0;
	}

	@Override
	public int getDur() {
		return mPrepared ? mMediaPlayer.getDuration() / 1000 : 0;
	}

	@Override
	public void seekTo(int seconds) {
		if (mPrepared) {
			// Seconds are turned into milliseconds, so 90 becomes 90 000.
			mMediaPlayer.seekTo(seconds * 1000);
		}
	}

	@Override
	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public void resume() {
		if (mPrepared && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return mVideoView != null ? mVideoView.getLayoutParams() : null;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (mVideoView != null) {
			mVideoView.setLayoutParams(params);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		// The seek comes before start so playback begins at the saved second; for example 30 seeks
		// to 30 000 ms.
		if (mStartSeconds > 0) {
			mp.seekTo(mStartSeconds * 1000);
		}
		mp.start();
		if (mListener != null) {
			mListener.onPrepared();
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mListener != null) {
			mListener.onInfo(what, extra);
		}
		// True marks the info as handled.
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DebugLog.e(TAG, "error " + what + "/" + extra);
		// The failed player is released, so later calls see mPrepared false.
		stopPlay();
		if (mListener != null) {
			mListener.onError(what, extra);
		}
		// Returning true stops MediaPlayer from also calling onCompletion for this error.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null) {
			mListener.onCompletion();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A callback from another SurfaceView, such as one bound by an earlier initPlayer, must
		// not clear the current holder.
		if (holder != mHolder) {
			return;
		}
		mHolder = null;
		if (mMediaPlayer != null) {
			// The player must stop drawing into a surface that is being destroyed; surfaceCreated
			// attaches the next one.
			mMediaPlayer.setDisplay(null);
		}
	}
}
