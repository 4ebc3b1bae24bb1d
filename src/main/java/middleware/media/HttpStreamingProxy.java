/*
 * Wraps the native HttpStreamingProxy library in static methods, each forwarding to one native
 * function, with the library loaded when the class initializes. postEventFromNative hands (what,
 * arg1, arg2) events to the single process-wide listener and drops them when none is set. Two
 * helpers turn the StreamInfo snapshot into a current quality level and a list of qualities.
 */
package middleware.media;

import java.util.ArrayList;
import java.util.List;

public class HttpStreamingProxy {
	
	private static final String TAG = "HttpStreamingProxyJava";
	
	public interface LocoHttpCallbackListener{
		public void callback(int what,int arg1,int arg2);
	}

	/**
	 * The field is static, so the last listener set applies to all callers. Setting null silences
	 * events.
	 */
	private static LocoHttpCallbackListener mCallbackListener;

	public static void LocoHttpSetCallbackListener(LocoHttpCallbackListener CallbackListener){
		mCallbackListener = CallbackListener;
	}

	private native static int _HttpInit(String drmUrl, int drmType,int port);

	private native static void _HttpDeInit();

	private native static void _HttpSeek(int ms);

	private native static void _HttpStart(String path);

	private native static void _HttpStop();

	private native static int _HttpGetDuration();
	
	private native static int _HttpGetCurPosition();
	
	private native static StreamInfo _HttpGetStreamInfo();
	
	private native static void _HttpSetAdaptiveMode(int mode,int timeout);
	
	private native static PlayStatusInfo _HttpGetPlayStatusInfo();
	
	private native static void _HttpSetInitBitrateType(int bitrate);
	
	private native static void _HttpSetInitResolution(int resolution);

	private static void postEventFromNative(int what,int arg1,int arg2){
		if(mCallbackListener != null){
			mCallbackListener.callback(what, arg1, arg2);
		}
	}

	static {
		// Runs on first use of the class, so the native methods resolve before any wrapper is
		// called. A missing library makes that first use fail.
		System.loadLibrary("HttpStreamingProxy");
	}
	
	public static int LocoHttpInit(String drm_url,int drm_type,int port){		
		return _HttpInit(drm_url, drm_type, port);
	}
	

	public static void LocoHttpDeInit(){
		_HttpDeInit();
	}
		
	public static void LocoHttpSeek(int ms){
		_HttpSeek(ms);
	}
	
	public static void LocoHttpStart(String path){
		_HttpStart(path);
	}
	
	public static void LocoHttpStop(){
		_HttpStop();
	}
	
	public static int LocoHttpGetDuration(){
		return _HttpGetDuration();
	}
	
	public static int LocoHttpGetCurrentPosition(){
		return _HttpGetCurPosition();
	}

	public static int LocoHttpGetCurVideoQualityLevel() {
		StreamInfo mStreamInfo = LocoHttpGetStreamInfo();
		int videoQualityLevel = -1;
		// cur_bandwidth_index is treated as one-based, so 0 or less yields -1. For
		// cur_bandwidth_index 2, cur_index is 1; if bandwidth_index is {0,1,2}, the match at i = 1
		// returns video_quality_Level[1]. No match also returns -1.
		if (mStreamInfo != null && mStreamInfo.cur_bandwidth_index > 0){
			int cur_index = mStreamInfo.cur_bandwidth_index - 1;			
			int i;
			for (i = 0; i < mStreamInfo.bandwidth_count; i++) {
				if(cur_index == mStreamInfo.bandwidth_index[i]) {
					videoQualityLevel = mStreamInfo.video_quality_Level[i];
					break;
				}
			}
		}
		return videoQualityLevel;
	}

	public static List<VideoQuality> LocoHttpGetVideoQuality(){
		int i;
		// Each call fetches a fresh StreamInfo. A null result gives an empty list, and the entries
		// pair bandwidth[i] with video_quality_Level[i] in array order.
		List<VideoQuality> video_qualityList = new ArrayList<VideoQuality>();
		StreamInfo mStreamInfo = LocoHttpGetStreamInfo();	
		if(mStreamInfo != null){			
			for(i = 0; i < mStreamInfo.bandwidth_count; i++){
				video_qualityList.add(new VideoQuality(mStreamInfo.bandwidth[i], mStreamInfo.video_quality_Level[i]));
			}
		}
		return video_qualityList;
	}

	public static StreamInfo LocoHttpGetStreamInfo(){
		return _HttpGetStreamInfo();		
	}
	
	public static void LocoHttpSetAdaptiveMode(int mode,int timeout){
		_HttpSetAdaptiveMode(mode, timeout);		
	}
	
	public static PlayStatusInfo LocoHttpGetPlayStatusInfo(){
		return _HttpGetPlayStatusInfo();
	}
	
	public static void LocoHttpSetInitBitrateType(int bitrate){
		_HttpSetInitBitrateType(bitrate);
	}
	
	public static void LocoHttpSetInitResolution(int resolution){
		_HttpSetInitResolution(resolution);
	}
	
}
