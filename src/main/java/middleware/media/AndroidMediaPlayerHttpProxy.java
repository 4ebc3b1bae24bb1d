/*
 * Plays a stream through a local HTTP proxy. setDataSource starts the native proxy on the caller's
 * URL and points an Android MediaPlayer at the proxy's loopback address, so the player only ever
 * reads that local URL. Control calls go to the internal player, while position, duration,
 * seeking, quality lists and status come from the proxy. Player events pass through a listener
 * holder into the inherited notify methods. A quality switch tears down and rebuilds both player
 * and proxy, then seeks back to the saved position; release and a destroyed surface also release
 * the internal player.
 */
package middleware.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import utils.DebugLog;

public class AndroidMediaPlayerHttpProxy extends SimpleYunPlayer
{
	private static final String TAG = AndroidMediaPlayerHttpProxy.class.getName();
	/**
	 * Quality levels. With AUTO, HttpMPsetVideoQuality finds no stream match and changes nothing;
	 * the other values are compared with the proxy's video_quality_Level entries.
	 */
	public static final int VIDEOQUALITY_AUTO = 0;
	public static final int VIDEOQUALITY_LOW = 1;
	public static final int VIDEOQUALITY_MEDIUM = 2;
	public static final int VIDEOQUALITY_HIGH = 3;
	public static final int VIDEOQUALITY_SUPER = 4;
	
	
	/**
	 * Static, so one media description is shared by every instance and built on the first
	 * getMediaInfo call.
	 */
	private static YunMediaInfo sMediaInfo;
	/**
	 * The caller's URL, not the loopback one the internal player reads; it is reused when a
	 * quality switch restarts the proxy.
	 */
	private String mDataSource;
	private CustomMediaPlayer mInternalMediaPlayer;
	private AndroidMediaPlayerListenerHolder mInternalListenerAdapter;
	/**
	 * Set by release; after that, setDisplay ignores new holders.
	 */
	private boolean mIsReleased;
	/**
	 * When true, a destroyed surface does not release the internal player.
	 */
	private boolean mKeepInBackground;
	private Object mInitLock= new Object();
	
	/**
	 * The internal player is created before the listener holder and attachInternalListeners, which
	 * registers on it. The port 8098 given to the proxy must match the port in the loopback URLs
	 * of setDataSource and HttpMPsetVideoQuality.
	 */
	public AndroidMediaPlayerHttpProxy(Context context, int idrm_type, String androiddatabasePath)
	{
		synchronized(mInitLock)
		{
			mInternalMediaPlayer = new CustomMediaPlayer();
			HttpStreamingProxy.LocoHttpInit(androiddatabasePath, idrm_type, 8098);
		}
		mInternalMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mInternalListenerAdapter = new AndroidMediaPlayerListenerHolder(this);
		
		attachInternalListeners();
	}

	/**
	 * Moves the surface callback from the old holder to the new one, so only the current surface's
	 * destruction can release the player; a null holder detaches both the display and the
	 * callback.
	 */
	@Override
	public void setDisplay(SurfaceHolder sh) 
	{
		synchronized(mInitLock)
		{
			if(!mIsReleased)
			{
				if(mSurfaceHolder != null)
					mSurfaceHolder.removeCallback(mSurfaceCallback);
				mSurfaceHolder= sh;
				mInternalMediaPlayer.setDisplay(sh);
				if(sh != null)
					sh.addCallback(mSurfaceCallback);				
			}
		}
	}
	
	private SurfaceHolder mSurfaceHolder;
	private SurfaceHolder.Callback mSurfaceCallback= new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder,
				int format, int width, int height)
		{			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{	
			// Releases only the internal player, and not when setKeepInBackground asked to keep
			// playing without a surface.
			if(mInternalMediaPlayer != null && !mKeepInBackground)
				mInternalMediaPlayer.release();
		}
	};
	
	@Override
	public void setDataSource(String path)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException 
	{
		// Order matters: the proxy is started on the real URL before the player is handed the
		// loopback address it serves.
		mDataSource = path;
		DebugLog.d(TAG, "LocoHttpStart!!!!!");
		HttpStreamingProxy.LocoHttpSetInitBitrateType(1);
		HttpStreamingProxy.LocoHttpStart(mDataSource);
		String source_url = "http://127.0.0.1:8098/1.ts";
		mInternalMediaPlayer.setDataSource(source_url);
	}
	
	@Override
	public String getDataSource(){
		return mDataSource;
	}

	@Override
	public void prepare() throws IOException, IllegalStateException 
	{
		mInternalMediaPlayer.prepare();
	}

	@Override
	public void prepareAsync() throws IllegalStateException 
	{
		mInternalMediaPlayer.prepareAsync();
	}

	@Override
	public void start() throws IllegalStateException 
	{
		mInternalMediaPlayer.start();
	}

	@Override
	public void stop() throws IllegalStateException 
	{
		mInternalMediaPlayer.stop();
		
		// The player is stopped before the proxy it reads from.
		HttpStreamingProxy.LocoHttpStop();
	}

	@Override
	public void pause() throws IllegalStateException 
	{
		mInternalMediaPlayer.pause();
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) 
	{
		mInternalMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public int getVideoWidth() 
	{
		return mInternalMediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() 
	{
		return mInternalMediaPlayer.getVideoHeight();
	}
	
	@Override
	public int getVideoSarNum() 
	{
		// Square pixels are reported; onVideoSizeChanged also passes 1 and 1.
		return 1;
	}
	
	@Override
	public int getVideoSarDen() 
	{
		return 1;
	}

	@Override
	public boolean isPlaying() 
	{
		return mInternalMediaPlayer.isPlaying();
	}

	@Override
	public void seekTo(int msec) throws IllegalStateException 
	{
		// the proxy seeks in the stream; the local player restarts at the beginning of the proxied stream
		HttpStreamingProxy.LocoHttpSeek(msec);
		mInternalMediaPlayer.seekTo(0);
	}

	@Override
	public int getCurrentPosition() 
	{
		// Taken from the proxy because after seekTo the local player restarts at zero, so its own
		// clock would not match the stream position.
		return HttpStreamingProxy.LocoHttpGetCurrentPosition();
	}

	@Override
	public int getDuration() 
	{
		return HttpStreamingProxy.LocoHttpGetDuration();
	}

	@Override
	public void release() 
	{
		// Marks the instance so later setDisplay calls do nothing.
		mIsReleased= true;
		if(mSurfaceHolder != null)
			mSurfaceHolder.removeCallback(mSurfaceCallback);
		mInternalMediaPlayer.release();
		HttpStreamingProxy.LocoHttpStop();
		// The inherited listeners are reset, and then the internal holder is attached again so the
		// internal player still reports through it.
		resetListeners();
		attachInternalListeners();
	}

	@Override
	public void reset() 
	{
		mInternalMediaPlayer.reset();
		resetListeners();
		attachInternalListeners();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) 
	{
		mInternalMediaPlayer.setVolume(leftVolume, rightVolume);
	}

	@Override
	public YunMediaInfo getMediaInfo()
	{
		// Built once; later calls return the same object, so the Utils levels are the ones read on
		// the first call.
		if (sMediaInfo == null)
		{
			YunMediaInfo mInfo = new YunMediaInfo();
			mInfo.mVideoDecoder= "android";
			mInfo.mVideoDecoderImpl= "HW";
			mInfo.mAudioDecoder= "android";
			mInfo.mAudioDecoderImpl= "HW";
			mInfo.mPlayLver = Utils.getPlayerSelectLevel();
			mInfo.mPlayStreamingLevel = Utils.getServerStreamingSelectLevel();
			sMediaInfo = mInfo;
		}
		return sMediaInfo;
	}

	@Override
	public void setWakeMode(Context context, int mode) 
	{
		mInternalMediaPlayer.setWakeMode(context, mode);
	}

	@Override
	public void setAudioStreamType(int streamtype) 
	{
		mInternalMediaPlayer.setAudioStreamType(streamtype);
	}

	@Override
	public void setKeepInBackground(boolean keepInBackground) 
	{
		mKeepInBackground= keepInBackground;
	}

	private final void attachInternalListeners()
	{
		mInternalMediaPlayer.setOnPreparedListener(mInternalListenerAdapter);
		mInternalMediaPlayer.setOnBufferingUpdateListener(mInternalListenerAdapter);
		mInternalMediaPlayer.setOnCompletionListener(mInternalListenerAdapter);
		mInternalMediaPlayer.setOnSeekCompleteListener(mInternalListenerAdapter);
		mInternalMediaPlayer.setOnVideoSizeChangedListener(mInternalListenerAdapter);
		mInternalMediaPlayer.setOnErrorListener(mInternalListenerAdapter);
		mInternalMediaPlayer.setOnInfoListener(mInternalListenerAdapter);
		mInternalMediaPlayer.setOnDownLoadInfoListener(mInternalListenerAdapter);
	}

	@Override
	public List<VideoQuality> getVideoQuality() {
		return  HttpStreamingProxy.LocoHttpGetVideoQuality();
	}
	
	@Override
	public int getCurVideoQualityLevel() {
		return  HttpStreamingProxy.LocoHttpGetCurVideoQualityLevel();
	}
	
	@Override
	public void setVideoQuality(int tempQuality) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		// Quality changes only when a source has been set and a surface is attached, since the
		// rebuild needs both.
		if(this.mDataSource != null && this.mSurfaceHolder != null)
			HttpMPsetVideoQuality(tempQuality);
	}
	
	@Override
	public void setInitResolution(int initVideoQuality) {
		HttpStreamingProxy.LocoHttpSetInitResolution(initVideoQuality);
	}

	@Override
	public PlayStatusInfo getPlayStatusInfo() {
		return  HttpStreamingProxy.LocoHttpGetPlayStatusInfo();
	}

	/**
	 * Switches to a fixed quality by restarting playback. With curVideoQuality 3 and stream levels
	 * 1, 2, 3, the loop matches i = 2, takes that entry's bandwidth_index and sets adap_mode to 1.
	 * AUTO, or a level with no match, leaves exist_bitrate false and nothing is changed.
	 */
	private void HttpMPsetVideoQuality(int curVideoQuality)
	{
		if(mInternalMediaPlayer == null || mSurfaceHolder == null)
			return;
		
		int adap_mode = 0;
		int bandwidth_index = 0;
		int cur_time = 0;
		Boolean exist_bitrate = false;
		
		//save the current position
		cur_time = getCurrentPosition();
		
		/*for a fixed quality, look up the stream whose quality level matches*/
		if(curVideoQuality != VIDEOQUALITY_AUTO)
		{
			adap_mode = 1;

			StreamInfo Sinfo = HttpStreamingProxy.LocoHttpGetStreamInfo();
			
			for(int i =0; i < Sinfo.bandwidth_count; i++)
			{	
				DebugLog.d(TAG, "stream_info.video_quality_Level is " + Sinfo.video_quality_Level[i]);
				if(Sinfo.video_quality_Level[i] == curVideoQuality)
				{
					bandwidth_index = Sinfo.bandwidth_index[i];
					exist_bitrate = true;
					break;
				}
			}
		}
		
		// The position is saved before the proxy is stopped and restarted, and the seek after
		// prepare restores it.
		if(exist_bitrate)
		{
			//stop the player and reset it
			mInternalMediaPlayer.stop();
			HttpStreamingProxy.LocoHttpStop();
			// reset returns the player to the idle state that setDataSource requires; the display
			// and screen flag are then set on it again.
			mInternalMediaPlayer.reset();
			
			//reinit the player
			mInternalMediaPlayer.setDisplay(mSurfaceHolder);
			mInternalMediaPlayer.setScreenOnWhilePlaying(true);
			
			try {
				//set the download mode: "adap_mode = 0" is auto mode, otherwise bandwidth_index selects the stream
				HttpStreamingProxy.LocoHttpSetAdaptiveMode(adap_mode, bandwidth_index);
				HttpStreamingProxy.LocoHttpStart(mDataSource);
				String source_url = "http://127.0.0.1:8098/1.ts";
				mInternalMediaPlayer.setDataSource(source_url);		
			} catch (IOException e){
				// A failure is printed and the switch ends here.
				e.printStackTrace();
				return;
			}
			
			try{
				mInternalMediaPlayer.prepare();
			} catch (IOException e){
				e.printStackTrace();
				// On a failed prepare, the player is left reset and not playing.
				return;
			}
			
			//resume the position and start playing.
			mInternalMediaPlayer.seekTo(cur_time);
			// The seek to the saved time goes to the internal player directly, not through the
			// proxy seek that seekTo uses.
			mInternalMediaPlayer.start();
		}

	}

	@Override
	public String getPlaySource() {
		return mDataSource;
	}
	
	/***************************************************************
	 * 															   *
	 *				   AndroidMediaPlayer Listener Stub			   * 
	 * 															   *
	 **************************************************************/
	private class AndroidMediaPlayerListenerHolder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
			MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, CustomMediaPlayer.OnDownLoadInfoListener
	{
		
		/**
		 * Each callback reads this reference and, if the proxy is still reachable, forwards the
		 * event to the matching inherited notify method; onInfo and onError return false when it
		 * is gone.
		 */
		public WeakReference<AndroidMediaPlayerHttpProxy> mWeakMediaPlayer;

		public AndroidMediaPlayerListenerHolder(AndroidMediaPlayerHttpProxy mp)
		{
			mWeakMediaPlayer = new WeakReference<AndroidMediaPlayerHttpProxy>(mp);
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra)
		{
			AndroidMediaPlayerHttpProxy self = mWeakMediaPlayer.get();
			return (self == null) ? false : notifyOnInfo(what, extra);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			AndroidMediaPlayerHttpProxy self = mWeakMediaPlayer.get();
			return (self == null) ? false : notifyOnError(what, extra);
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
		{
			AndroidMediaPlayerHttpProxy self = mWeakMediaPlayer.get();
			if (self != null)
				notifyOnVideoSizeChanged(width, height, 1, 1);
		}

		@Override
		public void onSeekComplete(MediaPlayer mp)
		{
			AndroidMediaPlayerHttpProxy self = mWeakMediaPlayer.get();
			if (self != null)
				notifyOnSeekComplete();
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			AndroidMediaPlayerHttpProxy self = mWeakMediaPlayer.get();
			if (self != null)
				notifyOnBufferingUpdate(percent);
		}

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			AndroidMediaPlayerHttpProxy self = mWeakMediaPlayer.get();
			if (self != null)
				notifyOnCompletion();
		}

		@Override
		public void onPrepared(MediaPlayer mp)
		{			
			AndroidMediaPlayerHttpProxy self = mWeakMediaPlayer.get();
			if (self != null)
				notifyOnPrepared();
		}

		@Override
		public void OnDownLoadInfo(CustomMediaPlayer mp,int buffer,
				int speed) {
			AndroidMediaPlayerHttpProxy self = mWeakMediaPlayer.get();
			if (self != null)
				notifyDownLoadInfo(buffer,speed);
		}
		
	}
}
