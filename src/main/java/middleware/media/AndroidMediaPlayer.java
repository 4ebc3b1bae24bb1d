/*
 * Adapts a CustomMediaPlayer to IYunPlayer. Most calls are forwarded one to one, and a private
 * listener object turns each player event into a notify call of the base class, so IYunPlayer
 * listeners see this wrapper as the source. The wrapper also watches the SurfaceHolder it is given
 * and releases the inner player when that surface is destroyed, unless setKeepInBackground(true)
 * was called. Some answers are fixed: sample aspect 1:1, quality level -1, no quality list and no
 * status info.
 */
package middleware.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Backend that hands the play URL straight to the platform MediaPlayer (select level 4). One
 * stream, so it has no quality list and no level of its own.
 */
public class AndroidMediaPlayer extends SimpleYunPlayer {

	/**
	 * Made once in the constructor; no method here makes a new one after release frees it.
	 */
	private CustomMediaPlayer mInternalMediaPlayer;
	/**
	 * The last url passed to setDataSource, returned by both getDataSource and getPlaySource.
	 */
	private String mDataSource;
	private boolean mKeepInBackground;
	/**
	 * Built on the first getMediaInfo call and reused after that.
	 */
	private YunMediaInfo mMediaInfo;
	/**
	 * The holder and callback registered by setDisplay, kept so that detachSurfaceCallback can
	 * remove the callback.
	 */
	private SurfaceHolder mSurfaceHolder;
	private SurfaceHolder.Callback mSurfaceCallback;

	public AndroidMediaPlayer(Context context, int drmType, String drmSer) {
		mInternalMediaPlayer = new CustomMediaPlayer();
		mInternalMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A single ListenerHolder receives every kind of event.
		attachInternalListeners();
	}

	private void attachInternalListeners() {
		ListenerHolder holder = new ListenerHolder();
		mInternalMediaPlayer.setOnPreparedListener(holder);
		mInternalMediaPlayer.setOnCompletionListener(holder);
		mInternalMediaPlayer.setOnBufferingUpdateListener(holder);
		mInternalMediaPlayer.setOnSeekCompleteListener(holder);
		mInternalMediaPlayer.setOnVideoSizeChangedListener(holder);
		mInternalMediaPlayer.setOnErrorListener(holder);
		mInternalMediaPlayer.setOnInfoListener(holder);
		mInternalMediaPlayer.setOnDownLoadInfoListener(holder);
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		mInternalMediaPlayer.setDisplay(sh);
		// Drops the callback on any earlier holder, so at most one is registered; a null holder
		// only detaches.
		detachSurfaceCallback();
		if (sh != null) {
			mSurfaceCallback = new SurfaceHolder.Callback() {
				public void surfaceCreated(SurfaceHolder holder) {
				}

				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				}

				public void surfaceDestroyed(SurfaceHolder holder) {
					// Without a surface the video stops, unless the caller keeps it playing.
					if (!mKeepInBackground)
						mInternalMediaPlayer.release();
				}
			};
			sh.addCallback(mSurfaceCallback);
			mSurfaceHolder = sh;
		}
	}

	@Override
	public void release() {
		// Order: free the player, then clear the listeners so no late event reaches them, then
		// remove the surface callback so surfaceDestroyed cannot release a second time.
		mInternalMediaPlayer.release();
		resetListeners();
		detachSurfaceCallback();
	}

	private void detachSurfaceCallback() {
		if (mSurfaceHolder != null && mSurfaceCallback != null) {
			mSurfaceHolder.removeCallback(mSurfaceCallback);
		}
		// Cleared in every case, even when only one of the two was set.
		mSurfaceHolder = null;
		mSurfaceCallback = null;
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		mInternalMediaPlayer.setAudioStreamType(streamtype);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		mInternalMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public int getVideoWidth() {
		return mInternalMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mInternalMediaPlayer.getVideoHeight();
	}

	@Override
	public int getVideoSarNum() {
		// The platform player reports no sample aspect ratio, so 1/1 (square pixels) is given;
		// onVideoSizeChanged passes the same values.
		return 1;
	}

	@Override
	public int getVideoSarDen() {
		return 1;
	}

	@Override
	public boolean isPlaying() {
		return mInternalMediaPlayer.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		return mInternalMediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mInternalMediaPlayer.getDuration();
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		mInternalMediaPlayer.seekTo(msec);
	}

	@Override
	public void setDataSource(String url) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		mDataSource = url;
		// YunPlayer resets only a started backend, so a new source may follow stop() or an error:
		// back to the idle state first.
		mInternalMediaPlayer.reset();
		mInternalMediaPlayer.setDataSource(url);
	}

	@Override
	public String getDataSource() {
		return mDataSource;
	}

	@Override
	public String getPlaySource() {
		return mDataSource;
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		mInternalMediaPlayer.prepare();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		mInternalMediaPlayer.prepareAsync();
	}

	@Override
	public void start() throws IllegalStateException {
		mInternalMediaPlayer.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		mInternalMediaPlayer.stop();
	}

	@Override
	public void pause() throws IllegalStateException {
		mInternalMediaPlayer.pause();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		mInternalMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	@Override
	public void setWakeMode(Context context, int mode) {
		mInternalMediaPlayer.setWakeMode(context, mode);
	}

	@Override
	public void reset() {
		mInternalMediaPlayer.reset();
	}

	@Override
	public void setKeepInBackground(boolean keepInBackground) {
		mKeepInBackground = keepInBackground;
	}

	/**
	 * -1: the stream carries no level, so callers judge the quality by the video size.
	 */
	@Override
	public int getCurVideoQualityLevel() {
		return -1;
	}

	@Override
	public List<VideoQuality> getVideoQuality() {
		// Null rather than an empty list; callers must check for null.
		return null;
	}

	/**
	 * A single stream has no other quality to switch to, so the request is dropped.
	 */
	@Override
	public void setVideoQuality(int bitrate) {
	}

	@Override
	public void setInitResolution(int resolution) {
	}

	@Override
	public YunMediaInfo getMediaInfo() {
		// Filled once, so later changes to the select levels in Utils do not show in a cached
		// result.
		if (mMediaInfo == null) {
			mMediaInfo = new YunMediaInfo();
			mMediaInfo.mVideoDecoder = getDecoderName();
			// Both decoders are reported as hardware, since the platform player does the decoding.
			mMediaInfo.mVideoDecoderImpl = "HW";
			mMediaInfo.mAudioDecoder = getDecoderName();
			mMediaInfo.mAudioDecoderImpl = "HW";
			mMediaInfo.mPlayLver = Utils.getPlayerSelectLevel();
			mMediaInfo.mPlayStreamingLevel = Utils.getServerStreamingSelectLevel();
		}
		return mMediaInfo;
	}

	/**
	 * Subclasses override this to name themselves in the media info; it is read only when
	 * mMediaInfo is first built.
	 */
	protected String getDecoderName() {
		return "android";
	}

	@Override
	public PlayStatusInfo getPlayStatusInfo() {
		return null;
	}

	private class ListenerHolder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
			MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
			CustomMediaPlayer.OnDownLoadInfoListener {

		public void onPrepared(MediaPlayer mp) {
			notifyOnPrepared();
		}

		public void onCompletion(MediaPlayer mp) {
			notifyOnCompletion();
		}

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			notifyOnBufferingUpdate(percent);
		}

		public void onSeekComplete(MediaPlayer mp) {
			notifyOnSeekComplete();
		}

		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// Passes 1,1 as the sample aspect, matching getVideoSarNum and getVideoSarDen.
			notifyOnVideoSizeChanged(width, height, 1, 1);
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			// The IYunPlayer listener's answer goes back to the platform; with no listener it is
			// false, and the platform then calls onCompletion.
			return notifyOnError(what, extra);
		}

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			// False when no info listener is set.
			return notifyOnInfo(what, extra);
		}

		public void OnDownLoadInfo(CustomMediaPlayer mp, int buffer, int speed) {
			// Buffer and speed are passed on unchanged.
			notifyDownLoadInfo(buffer, speed);
		}
	}
}
