/*
 * Keeps process-wide player state in static fields: DRM settings, session and reporting URL,
 * playback counters, network byte totals and device details. These are read and written through
 * plain static accessors with no locking. getDeviceInfo is the only place that fills the device
 * fields. It asks PlayerUtils for a DRM id and, once one exists, derives serial number, MAC
 * substring, app version, resolution and model from it, then caches the resulting DeviceInfo for
 * the life of the process. The remaining static helpers query connectivity, classify screen height
 * and format a second count as a timer string.
 */
package middleware.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;

public class Utils {
    public static final String REPORT_API_VERSION = "4.0";
    public static final int HTTP_STREAMING_SOCKET_PORT = 8098;
    public static final int HTTP_KEY_SOCKET_PORT = 8088;
    public static final String DRM_TYPE = "loco";

    
    /**
     * Returned by getContext; the helpers further down take their Context as a parameter instead
     * of reading this field.
     */
    private static Context mContext = null;

    private static int bitrate = 0;
    private static String session;
    private static String reportingURL;
    private static String videoPlayUrl;
	/**
	 * Zero marks this level as unset, which makes getPlayerSelectLevel fall back to the value
	 * stored in PlayerUtils.
	 */
	private static int playerSelectLevel=0;
	private static int ServerStreamingSelectLevel=0;
	private static int deviceGroupType=0;
    /**
     * Default used until setDrmUrl runs; YunPlayerPrepare.init replaces it with its server_url
     * once a non-empty DRM id is known.
     */
    private static String drmUrl = "media-server.example";

    /**
     * Default DRM type; init overwrites it with the caller's drmType at the same moment it stores
     * the URL and id.
     */
    private static int drmType = 1;

    private static boolean keyError;
    /**
     * Set true by YunPlayerPrepare.loadLibrariesOnce after both native libraries have loaded; init
     * checks it before it asks for a device id.
     */
    private static boolean UtilsLibraryLoaded = false;
    
    // Counters
    private static int totalTime = 0;
    /**
     * Holds the last result of getPlayTime, which recomputes it on every call, so a value from
     * setPlayTime lasts only until the next read.
     */
    private static int playTime = 0;
    /**
     * Every counter here is replaced wholesale by its setter; nothing in this class adds to it or
     * resets it, so callers keep the running sums and must clear them between sessions.
     */
    private static int startLatency = 0;
    private static int userPauseTime = 0;
    private static int bufferingPauseTime = 0;
    private static int seekPauseTime = 0;
    private static int seekForwardCount = 0;
    private static int seekBackwardCount = 0;
    private static int userPausesCount = 0;
    private static int bufferingPausesCount = 0;
    private static int switchingManualCount = 0;
    private static int switchingAutoCount = 0;
    private static int switchingPauseTime = 0;

    // Network statics
    private static long bytesTotal = 0;
    /**
     * Like the counters, each byte total is overwritten by its setter rather than accumulated
     * here.
     */
    private static long bytesPayload = 0;
    private static long bytesValid = 0;
    private static long bytesServer = 0;
    private static long bytesP2P = 0;
    private static long segmentsSkipped = 0;
    private static long bytesDuplicated = 0;
    private static long bytesCache = 0;
    
    private static String resolution;
    private static String appVersion;
    private static String drmId;
    /**
     * Has no setter; only getDeviceInfo fills it, from characters 8 to 19 of the DRM id, so it
     * stays null until a device id has been found.
     */
    private static String macAddr;
    private static String serialNum;
    private static String brand;
    private static String manufaturer;
    private static String cdnDomain;
    /**
     * Also written only by getDeviceInfo, from Build.MODEL, so getModel returns null before a
     * device id exists.
     */
    private static String model;
    private static String deviceGroup;
    
    
    public static String getVideoPlayUrl() {
		return videoPlayUrl;
	}

	public static void setVideoPlayUrl(String videoPlayUrl) {
		Utils.videoPlayUrl = videoPlayUrl;
	}
  
    public static int getPlayerSelectLevel() {
		// Any non-zero stored level wins, negatives included. For zero, the integer kept in
		// PlayerUtils under select_level_tmp is returned. For example, a stored 0 with 3 saved
		// there gives 3, and a stored 2 gives 2.
		return playerSelectLevel==0?PlayerUtils.getIntvalue("select_level_tmp"):playerSelectLevel;
	}

	public static void setPlayerSelectLevel(int playerSelectLevel) {
		Utils.playerSelectLevel = playerSelectLevel;
	}

	
	public static int getServerStreamingSelectLevel() {
		return ServerStreamingSelectLevel;
	}

	public static void setServerStreamingSelectLevel(int ServerStreamingSelectLevel) {
		Utils.ServerStreamingSelectLevel = ServerStreamingSelectLevel;
	}

	public static int getDeviceGroupType() {
		return deviceGroupType;
	}

	public static void setDeviceGroupType(int deviceGroupType) {
		Utils.deviceGroupType = deviceGroupType;
	}

	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context mContext) {
		Utils.mContext = mContext;
	}

    public static int getDrmType() {
        return drmType;
    }

    public static void setDrmType(int drmType) {
        Utils.drmType = drmType;
    }

    public static String getDrmUrl() {
        return drmUrl;
    }

    public static void setDrmUrl(String drmUrl) {
        Utils.drmUrl = drmUrl;
    }
    
	public static boolean isUtilsLibraryLoaded() {
		return UtilsLibraryLoaded;
	}

	public static void setUtilsLibraryLoaded(boolean canLoadUtilsLibrary) {
		UtilsLibraryLoaded = canLoadUtilsLibrary;
	}


    public static boolean isKeyError() {
        return keyError;
    }

    public static void setKeyError(boolean keyError) {
        Utils.keyError = keyError;
    }

    public static String getSession() {
        return session;
    }
    
    public static void setSession(String session) {
        Utils.session = session;
    }
    
    public static String getReportingURL() {
        return reportingURL;
    }

    public static void setReportingURL(String reportURL) {
        reportingURL = reportURL;
    }

    public static int getTotalTime() {
        return totalTime;
    }
    
    public static void setTotalTime(int totalTime) {
        Utils.totalTime = totalTime;
    }
    
    public static int getPlayTime() {
        // Play time is derived rather than tracked: the total minus start latency and every kind
        // of pause. For example, total 100, latency 5, user pauses 20, buffering 10, seek 3 and
        // switching 2 give 60. It goes negative if the parts exceed the total.
        playTime = totalTime - startLatency - userPauseTime - bufferingPauseTime - seekPauseTime - switchingPauseTime;
        return playTime;
    }
    
    public static void setPlayTime(int playTime) {
        Utils.playTime = playTime;
    }
    
    public static int getStartLatency() {
        return startLatency;
    }
    
    public static void setStartLatency(int startLatency) {
        Utils.startLatency = startLatency;
    }

    public static int getUserPauseTime() {
        return userPauseTime;
    }
    
    public static void setUserPauseTime(int userPauseTime) {
        Utils.userPauseTime = userPauseTime;
    }
    
    public static int getBufferingPauseTime() {
        return bufferingPauseTime;
    }
    
    public static void setBufferingPauseTime(int bufferingPauseTime) {
        Utils.bufferingPauseTime = bufferingPauseTime;
    }

    public static int getSeekPauseTime() {
        return seekPauseTime;
    }
    
    public static void setSeekPauseTime(int seekPauseTime) {
        Utils.seekPauseTime = seekPauseTime;
    }
    
    public static int getSeekForwardCount() {
        return seekForwardCount;
    }
    
    public static void setSeekForwardCount(int seekForwardCount) {
        Utils.seekForwardCount = seekForwardCount;
    }
    
    public static int getSeekBackwardCount() {
        return seekBackwardCount;
    }
    
    public static void setSeekBackwardCount(int seekBackwardCount) {
        Utils.seekBackwardCount = seekBackwardCount;
    }
    
    public static int getUserPausesCount() {
        return userPausesCount;
    }
    
    public static void setUserPausesCount(int userPausesCount) {
        Utils.userPausesCount = userPausesCount;
    }
    
    public static int getBufferingPausesCount() {
        return bufferingPausesCount;
    }
    
    public static void setBufferingPausesCount(int bufferingPausesCount) {
        Utils.bufferingPausesCount = bufferingPausesCount;
    }
    
    public static int getSwitchingManualCount() {
        return switchingManualCount;
    }

    public static void setSwitchingManualCount(int switchingManualCount) {
        Utils.switchingManualCount = switchingManualCount;
    }

    public static int getSwitchingAutoCount() {
        return switchingAutoCount;
    }
    
    public static void setSwitchingAutoCount(int switchingAutoCount) {
        Utils.switchingAutoCount = switchingAutoCount;
    }

    public static int getSwitchingPauseTime() {
        return switchingPauseTime;
    }
    
    public static void setSwitchingPauseTime(int switchingPauseTime) {
        Utils.switchingPauseTime = switchingPauseTime;
    }
    
    public static int getBitrate() {
        return bitrate;
    }
   
    public static void setBitrate(int bitrate) {
        Utils.bitrate = bitrate;
    }

    public static long getBytesTotal() {
        return bytesTotal;
    }
    
    public static void setBytesTotal(long bytesTotal) {
        Utils.bytesTotal = bytesTotal;
    }
    
    public static long getBytesPayload() {
        return bytesPayload;
    }
   
    public static void setBytesPayload(long bytesPayload) {
        Utils.bytesPayload = bytesPayload;
    }
    
    public static long getBytesValid() {
        return bytesValid;
    }
    
    public static void setBytesValid(long bytesValid) {
        Utils.bytesValid = bytesValid;
    }
    
    public static long getBytesServer() {
        return bytesServer;
    }
    
    public static void setBytesServer(long bytesServer) {
        Utils.bytesServer = bytesServer;
    }

    public static long getBytesP2P() {
        return bytesP2P;
    }
    
    public static void setBytesP2P(long bytesP2P) {
        Utils.bytesP2P = bytesP2P;
    }

    public static long getSegmentsSkipped() {
        return segmentsSkipped;
    }
    
    public static void setSegmentsSkipped(long segmentsSkipped) {
        Utils.segmentsSkipped = segmentsSkipped;
    }

    public static long getBytesDuplicated() {
        return bytesDuplicated;
    }
    
    public static void setBytesDuplicated(long bytesDuplicated) {
        Utils.bytesDuplicated = bytesDuplicated;
    }
    
    public static long getBytesCache() {
        return bytesCache;
    }
    
    public static void setBytesCache(long bytesCache) {
        Utils.bytesCache = bytesCache;
    }

    /**
     * Returns the id stored by setDrmId, which YunPlayerPrepare sets only after a non-empty id is
     * found. The private overload below queries PlayerUtils instead.
     */
    public static String getDrmId() {
        return drmId;
    }
    
    public static void setDrmId(String drmId) {
        Utils.drmId = drmId;
    }
    
    public static String getResolution() {
        return resolution;
    }
    
    public static void setResolution(String resolution) {
        Utils.resolution = resolution;
    }
    
    public static String getAppVersion() {
        return appVersion;
    }
    
    public static void setAppVersion(String appVersion) {
        Utils.appVersion = appVersion;
    }

    /**
     * getDeviceInfo sets this to the DRM id itself.
     */
    public static String getSerialNum() {
        return serialNum;
    }
    
    public static void setSerialNum(String serialNum) {
        Utils.serialNum = serialNum;
    }

    public static String getBrand() {
		return brand;
	}

	public static void setBrand(String brand) {
		Utils.brand = brand;
	}

	public static String getManufaturer() {
		return manufaturer;
	}

	public static void setManufaturer(String manufaturer) {
		Utils.manufaturer = manufaturer;
	}

	public static String getCdnDomain() {
		return cdnDomain;
	}
	
	public static void setCdnDomain(String cdnDomain) {
		Utils.cdnDomain = cdnDomain;
	}

    public static String getModel() {
		return model;
	}

	public static String getMacAddr() {
        return macAddr;
    }
    
    public static String getDeviceGroup() {
    	// A null or empty group falls back to "Mobile", so this never returns null or an empty
    	// string.
    	return deviceGroup==null||deviceGroup.isEmpty()?"Mobile":deviceGroup;
    }
    
    public static void setDeviceGroup(String _deviceGroup) {
    	deviceGroup = _deviceGroup;
    }
    
    /**
     * Returns null while PlayerUtils has no DeviceInfo for this type; getDeviceInfo relies on that
     * null to skip building and try again on a later call.
     */
    private static String getDrmId(int drm_int_type, Context context) {
        String drmId = null;
        DeviceInfo dm = PlayerUtils.getDeviceInfo(drm_int_type,context);
        if (dm != null) {
            drmId = PlayerUtils.getDeviceInfo(drm_int_type, context).drm_id;
        }
        return drmId;
    }
    
    /**
     * Returns the calling package's versionName, or null when the package manager cannot find the
     * package; that failure is only logged.
     */
    private static String getAppVersion(Context context) {
        String versionName = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
           Log.e("-ender","Can't get app version!");
            e.printStackTrace();
        } 
        return versionName;
    }

    /**
     * Returns a three-element array in the fixed order height, width, densityDpi, taken from the
     * default display's metrics; getDeviceInfo unpacks it by index.
     */
    private static int[] getScreenResolution(Context context) {
    	int[] ressolution = new int[3];
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        
        ressolution[0] = dm.heightPixels;
        ressolution[1] = dm.widthPixels;
        ressolution[2] = dm.densityDpi;
      
        return ressolution;
    }

    /**
     * Cache for getDeviceInfo. Once it is non-null it is returned as is, so later drm_int_type and
     * context arguments have no effect.
     */
    private static DeviceInfo deviceInfo;
    public static DeviceInfo getDeviceInfo(int drm_int_type,Context context) {	
    	if(deviceInfo == null){
	        String drmId = Utils.getDrmId(drm_int_type, context);
	
	        // A null id leaves the cache empty and makes this call return null, so the next call
	        // tries again; YunPlayerPrepare's background task polls on exactly this.
	        if (drmId != null) { 
	            String model = Build.MODEL;
	            String version = Build.VERSION.RELEASE;
	            String cpuType = Build.CPU_ABI;
	            String appVersion = Utils.getAppVersion(context);
	            int[] ressolution = getScreenResolution(context);
	            
	            int height_pixels = ressolution[0];
	            int width_pixels = ressolution[1];
	            int densityDpi = ressolution[2];
	            
	            // Runs before the constructor call so that the serialNum field passed to it
	            // already equals drmId.
	            Utils.setSerialNum(drmId);
	            // Requires drmId to have at least 20 characters, otherwise substring throws
	            // StringIndexOutOfBoundsException. With a 32-character id it keeps characters 8
	            // through 19, twelve in all.
	            macAddr = drmId.substring(8, 20); // HWAddress
	            Utils.setAppVersion(appVersion);
	            // Stored as height_width; for example, a display 1920 pixels tall and 1080 wide
	            // gives "1920_1080".
	            Utils.setResolution(height_pixels+"_"+width_pixels);
	            Utils.model = model;
	            deviceInfo = new DeviceInfo(drmId,serialNum,macAddr,model,version,cpuType,height_pixels,width_pixels,densityDpi,appVersion);
	        }
    	}
        return deviceInfo;
    }
    
    public static boolean isOnline(Context context) {
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; with no active
        // network this is false.
        if(ni != null && ni.isConnected())
        	return true;
        return false;
    }
    
    public static boolean isWifi(Context context) {
    	boolean isWifi = true;
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Checks only the active network's type, not whether it is connected. With no active
        // network the result is false, so the initial true is always replaced.
        if(ni != null){
        	int type = cm.getActiveNetworkInfo().getType();
        	if(type == ConnectivityManager.TYPE_WIFI){
        		isWifi = true;
        	}else{
        		isWifi = false;
        		
        	}
        }else{
        	isWifi=false;
        }
        return isWifi;
    }
    
    public static boolean isMobile(Context context) {
    	boolean isMobile = false;
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if(ni != null){
        	int type = ni.getType();
			// Only TYPE_MOBILE counts; any other active type, or no active network, leaves the
			// result false.
			if(type==ConnectivityManager.TYPE_MOBILE)
				isMobile = true;
        }
        return isMobile;
    }
    
    public static boolean isHighResolution(Context context){
    	boolean isHighResolution=false;
    	// The context must be an Activity, because it is cast to one to reach its WindowManager;
    	// any other Context throws ClassCastException.
    	DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A height of 1080 or more counts as high. isLowResolution uses 552 or less, so heights in
        // between, such as 720, are neither high nor low.
        if(metrics.heightPixels>=1080)
        	isHighResolution=true;
        return isHighResolution;
    }
    
    public static boolean isLowResolution(Context context){
    	boolean isLowResolution=false;
    	DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Same Activity cast as isHighResolution; a height of exactly 552 still counts as low.
        if(metrics.heightPixels<=552)
        	isLowResolution=true;
        return isLowResolution;
    }

    /**
     * Splits seconds into zero-padded hours, minutes and seconds; for example, 3725 gives
     * 01:02:05. Hours are not capped, so 360000 gives 100:00:00.
     */
    public static String secondsToTimer(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = (totalSeconds % 3600) % 60;
        return String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
    }

}
