package middleware.media;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public interface IYunPlayer {
	
	/** 
	 * <p>set display screen</p>
     */ 	
	public void setDisplay(SurfaceHolder sh);	
	/** 
	 * <p>release player</p>
     */ 	
	public void release();
	/** 
	 * <p>set default audio stream type</p>
     */ 
	public void setAudioStreamType(int streamtype);
	/** 
	 * <p>set screen on while playing<p>
     */ 
	public void setScreenOnWhilePlaying(boolean screenOn);
	/** 
	 * <p>get video width</p>
     */ 
	public int getVideoWidth();
	/** 
	 * <p>get video height</p>
     */ 
	public int getVideoHeight();
	/** 
	 * <p>is playing or not</p>
     */ 
	public boolean isPlaying();
	/** 
	 * <p>get playing postion</p>
     */ 
	public int getCurrentPosition();
	/** 
	 * <p>get video duration</p>
     */ 
	public int getDuration();
	/** 
	 * <p>seek operate</p>
     */ 
	public void seekTo(int msec) throws IllegalStateException;
	/** 
	 * <p>set data source, the parameter is the URL of m3u8</p>
     */ 
	public void setDataSource(String url) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
	/** 
	 * <p>player prepare for playing</p>
     */ 
	public void prepare() throws IOException, IllegalStateException;
	/** 
	 * <p>asynchronous prepare for playing</p>
     */ 
	public void prepareAsync() throws IllegalStateException;
	/** 
	 * <p>start playing</p>
     */ 
	public void start() throws IllegalStateException;
	/** 
	 * <p>stop playing</p>
     */ 
	public void stop() throws IllegalStateException;
	/** 
	 * <p>pause playing</p>
     */ 
	public void pause() throws IllegalStateException;
	/** 
	 * <p>set volume</p>
     */ 
	public void setVolume(float leftVolume, float rightVolume);	
	/** 
	 * <p>set wake mode</p>
     */ 
	@Deprecated
	public void setWakeMode(Context context, int mode);
	/** 
	 * <p>reset player</p>
     */ 
	public void reset();
	/** 
	 * <p>get data source</p>
     */ 
	public String getDataSource();
	/** 
	 * <p>get play source</p>
     */ 	
	public String getPlaySource();
	/** 
	 * <p>keep playing in background or not</p>
     */ 	
	public void setKeepInBackground(boolean keepInBackground);

	/** 
	 * <p>undefined player error</p>
     */ 
	public int MEDIA_ERROR_UNKNOWN = 1;
	
	public int MEDIA_ERROR_IO = -1004;
	public int MEDIA_ERROR_MALFORMED = -1007;
	public int MEDIA_ERROR_UNSUPPORTED = -1010;
	public int MEDIA_ERROR_TIMED_OUT = -110;
	/** 
	 * <p>server died</p>
     */ 
	public int MEDIA_ERROR_SERVER_DIED = 100;
	/** 
	 * <p>stream server error</p>
     */ 
	public int MEDIA_ERROR_STREAM_SERVER_ERR = 101;
	/** 
	 * <p>DRM server error</p>
     */ 
	public int MEDIA_ERROR_DRM_SERVER_ERR = 102;
	/** 
	 * <p>not support resolution error</p>
     */ 
	public int MEDIA_ERROR_NOT_SUPPORT_RESOUTION_ERR = 103;
	
	public int MEDIA_ERROR_STREAM_SERVER_ERR_NET_OK = 1010;
	public int MEDIA_ERROR_STREAM_SERVER_ERR_M3U8 = 1011;
	public int MEDIA_ERROR_STREAM_SERVER_ERR_NO_SEGMENT_SOURCE = 1012;
	public int MEDIA_ERROR_STREAM_SERVER_ERR_NOT_TS = 1013;
	public int MEDIA_ERROR_STREAM_SERVER_ERR_DL_TS = 1014;
	
	public int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	
	public int MEDIA_INFO_UNKNOWN = 1;
	public int MEDIA_INFO_STARTED_AS_NEXT = 2;
	public int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	public int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	public int MEDIA_INFO_BUFFERING_START = 701;
	public int MEDIA_INFO_BUFFERING_END = 702;
	public int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
	public int MEDIA_INFO_BAD_INTERLEAVING = 800;
	public int MEDIA_INFO_NOT_SEEKABLE = 801;
	public int MEDIA_INFO_METADATA_UPDATE = 802;
	public int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
	
	public int MEDIA_INFO_BUFFER_DATA_END = 714;
	public int MEDIA_INFO_DL_SPEED_BAD = 715;
	public int MEDIA_INFO_DL_SPEED_GOOD = 716;
	
	
	public int DRM_TYPE_IS_LOCODRM = 1;

	public void setOnBufferingUpdateListener(
			OnYunBufferingUpdateListener listener);

	public void setOnCompletionListener(OnYunCompletionListener listener);

	public void setOnErrorListener(OnYunErrorListener listener);

	public void setOnPreparedListener(OnYunPreparedListener listener);

	public void setOnSeekCompleteListener(OnYunSeekCompleteListener listener);

	public void setOnVideoSizeChangedListener(
			OnYunVideoSizeChangedListener listener);

	public void setOnDownLoadInfoListener(OnYunDownLoadInfoListener listener);

	interface OnYunBufferingUpdateListener {
		void onBufferingUpdate(IYunPlayer player, int percent);
	}

	interface OnYunCompletionListener {
		void onCompletion(IYunPlayer player);
	}

	interface OnYunErrorListener {
		boolean onError(IYunPlayer player, int what, int extra);
	}

	interface OnYunPreparedListener {
		void onPrepared(IYunPlayer player);
	}

	interface OnYunSeekCompleteListener {
		void onSeekComplete(IYunPlayer player);

	}

	interface OnYunVideoSizeChangedListener {
		void onVideoSizeChanged(IYunPlayer player, int width, int height,
                                int sarNum, int sarDen);
	}

	interface OnYunInfoListener {
		boolean onInfo(IYunPlayer player, int what, int extra);
	}

	interface OnYunDownLoadInfoListener {
		void OnDownLoadInfo(IYunPlayer player, int arg1, int arg2);
	}

	int getVideoSarDen();

	int getVideoSarNum();
	/*
	 * get HLS video quality used for downloading
	 */
	public int getCurVideoQualityLevel();

	/*
	 * get binding HLS media quality
	 */
	public List<VideoQuality> getVideoQuality();
	
	/*
	 *  set HLS media auto/manual bitrate switch
	 */
	public void setVideoQuality(int bitrate) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;

	public void setOnInfoListener(OnYunInfoListener listener);
	
	public YunMediaInfo getMediaInfo();
	
	public PlayStatusInfo getPlayStatusInfo();	
	
	public void setInitResolution(int resolution);
	
}
