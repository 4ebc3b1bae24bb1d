package com.vellatro.android.ivmall.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import com.vellatro.android.ivmall.videoplayer.activities.ImageDetailActivity;
import com.vellatro.android.ivmall.videoplayer.activities.MainActivity;
import com.vellatro.android.ivmall.videoplayer.activities.R;
import com.vellatro.android.ivmall.videoplayer.activities.RemoteControllerActivity;
import com.vellatro.android.ivmall.videoplayer.beans.DeviceInfo;
import com.vellatro.android.ivmall.videoplayer.beans.Picture;
import com.vellatro.android.ivmall.videoplayer.beans.Video;

import java.util.Locale;

import middleware.dlna.DMC;
import middleware.dlna.DMS;
import middleware.media.Utils;
import middleware.media.YunPlayerPrepare;
import utils.DebugLog;

public class IVmallPlayer {
    public static final int IVM_PLAYER_INIT_SUCCESS = 0;
    public static final int IVM_PLAYER_INIT_FAILED = 1;
    
    public static final int IVM_PLAYER_COMPLETION_AUTO = 0;
    public static final int IVM_PLAYER_COMPLETION_EXIT = 1;
    public static final int IVM_PLAYER_COMPLETION_PRE = 2;
    public static final int IVM_PLAYER_COMPLETION_NEXT = 3;
    public static final int IVM_PLAYER_COMPLETION_ERR = 255;
    
    /**
     * Read as two flags: the first character marks that a previous item exists and the second that
     * a next one does, so "01" is a multi-item play with no previous item.
     */
    public static final String IVM_PLAYER_ACTION_IS_SINGLE = "00";
    public static final String IVM_PLAYER_ACTION_IS_MULTI = "11";
    public static final String IVM_PLAYER_ACTION_IS_MULTI_NO_PRE = "01";
    public static final String IVM_PLAYER_ACTION_IS_MULTI_NO_NEXT = "10";
    
    public interface PlayerCompletionListener {
        void callback(int actionType, int errorCode);
    }
    public static interface PlayerInitCompletionListener {
        void callback(int actionType, int errorCode);
    }
    
    public static interface  PlayerDongleIsPlayingListener{
    	void  callback(int status);
    }
    
    /**
     * Created on the first getInstance call; the listener and device info fields below are static,
     * so every caller shares them.
     */
    private static IVmallPlayer instance = null;
    
    /**
     * Overwritten by each call to the timed startPlay, including with null, so only the latest
     * caller's listener is kept.
     */
    private static PlayerCompletionListener mListener = null;
    
    /**
     * Filled once by getDeviceInfo and never rebuilt, so later changes to the Utils values are not
     * reflected.
     */
    private static DeviceInfo mDeviceInfo;
    
    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized IVmallPlayer getInstance() {
        if (instance == null) {
            instance = new IVmallPlayer();
        }
        return instance;
    }
    
    /**
     * The listener is kept in the app's Utils, where startDMCPlay reads it and calls it with 0
     * when no dongle playback is known.
     */
    public  void setDongleIsPlayingListener(PlayerDongleIsPlayingListener listener){
		com.vellatro.android.ivmall.videoplayer.utils.Utils.setPlayerDongleIsPlayingListener(listener);
	}
    
    /**
     * With a null drm_url nothing happens: the listener is never called and neither DMC nor DMS is
     * initialized.
     */
    public void init(Context context, String drm_url, final PlayerInitCompletionListener listener) {
        if (drm_url != null) {
        	String drm_url_correction;
        	String http_str = "http://";
        	
        	if (drm_url.startsWith(http_str)) {
        		drm_url_correction = drm_url.substring(http_str.length());
        	} else {
        		drm_url_correction = drm_url;
        	}
        	
            YunPlayerPrepare.init(context, 1, drm_url_correction, 4, new YunPlayerPrepare.InitCompletionListener() {
                @Override
                public void callback(int actionType, int errorCode) {
                	 DebugLog.d("chodison", "chodison actionType is "+actionType+" errorCode is "+errorCode);
                    // DRM and device values are copied into the app's Utils only on success. The
                    // caller's listener gets (1, 0) on success and (1, errorCode) on failure.
                    if (errorCode == 0) {
                        com.vellatro.android.ivmall.videoplayer.utils.Utils.setDrmUrl(Utils.getDrmUrl());
                        com.vellatro.android.ivmall.videoplayer.utils.Utils.setDrmType(Utils.getDrmType());
                        com.vellatro.android.ivmall.videoplayer.utils.Utils.setDrmId(Utils.getDrmId());
                        com.vellatro.android.ivmall.videoplayer.utils.Utils.setSerialNum(Utils.getSerialNum());
                        com.vellatro.android.ivmall.videoplayer.utils.Utils.setMacAddr(Utils.getMacAddr());
                        com.vellatro.android.ivmall.videoplayer.utils.Utils.setAppVersion(Utils.getAppVersion());
                        
                        if (listener != null) {
                        	listener.callback(1, 0);
                        }
                    } else if (listener != null) {
                    	listener.callback(1, errorCode);
                    }
                }
            });            
            
            // These run as soon as YunPlayerPrepare.init returns, whatever result its callback
            // reports.
            DMC.DMC_Init();
            DMS.DMS_Init();
        }
    }
    
    public void cleanup() {   
    }
    
    public static DeviceInfo getDeviceInfo() {
    	if (mDeviceInfo == null) {

    		// Reads whatever Utils holds at the first call; if that comes before init succeeds,
    		// the unset values are cached for good.
    		mDeviceInfo = new DeviceInfo(com.vellatro.android.ivmall.videoplayer.utils.Utils.getDrmId(),
    				com.vellatro.android.ivmall.videoplayer.utils.Utils.getSerialNum(),
    				com.vellatro.android.ivmall.videoplayer.utils.Utils.getModel(),
    				com.vellatro.android.ivmall.videoplayer.utils.Utils.getMacAddr(),
    				Build.VERSION.RELEASE,
    				com.vellatro.android.ivmall.videoplayer.utils.Utils.getAppVersion(),
                    "hls0",
                    com.vellatro.android.ivmall.videoplayer.utils.Utils.getDeviceGroup(),
                    "loco",
                    "2.0");
    	}

    	return mDeviceInfo;
    }
        
    /**
     * time_to_start is passed on as given and only when non-null; a context that is not an
     * Activity makes the cast below throw ClassCastException.
     */
    public void startPlay(Context context, String video_title, String video_url, String time_to_start) {
        if (Build.VERSION.SDK_INT >= 9) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("video_title", video_title);
            intent.putExtra("video_url", video_url);
            intent.putExtra("single_play", true);
            if (time_to_start != null){ 
            	intent.putExtra("time_to_start_to_play", time_to_start);
            }
            ((Activity) context).startActivityForResult(intent, 11);
        } else {
            showQuitDialog(context);
        }
    }
    
    /**
     * Example: 3725 seconds is 1 hour (3725 / 3600) with 125 left over, then 2 minutes with 5 left
     * over, giving "01:02:05".
     */
    private static String secondsToTimer(long totalSeconds)
    {
        final int SECONDS_IN_MINUTE = 60;

        final int SECONDS_IN_HOUR = 60 * SECONDS_IN_MINUTE;

        int hours = (int) (totalSeconds / SECONDS_IN_HOUR);
        totalSeconds = totalSeconds % SECONDS_IN_HOUR;

        int minutes = (int) (totalSeconds / SECONDS_IN_MINUTE);
        totalSeconds = totalSeconds % SECONDS_IN_MINUTE;

        int seconds = (int) (totalSeconds);
        // %02d pads to two digits but does not cut, so 100 hours prints as "100". The default
        // locale also chooses the digit characters Formatter uses.
        String time_string = String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
        return time_string;
    }
    
    /**
     * Besides the intent extras, the title, URL and action type are saved in the app's Utils. The
     * start offset in seconds is sent as an HH:MM:SS string under the same extra key the first
     * overload uses.
     */
    public void startPlay(Context context, String video_title, String video_url, int time_to_start, String play_action_type, PlayerCompletionListener listener) {
        if (Build.VERSION.SDK_INT >= 9) {
            mListener = listener;
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("ivmp_video_juji", true);
            // A null action type adds no extra and leaves the value saved earlier in Utils as it
            // was.
            if (play_action_type != null) {
            	intent.putExtra("play_action_type", play_action_type);
            	//保存操作标记
            	com.vellatro.android.ivmall.videoplayer.utils.Utils.setPlayActionType(play_action_type);
            }
            DebugLog.d("chodison", "(chodison) play:"+video_url+"title:"+video_title+"start_time:"+time_to_start);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            
            intent.putExtra("video_title", video_title);
            //保存视频播放标题
            com.vellatro.android.ivmall.videoplayer.utils.Utils.setVideoPlayTitle(video_title);
            intent.putExtra("video_url", video_url);
            //保存目前的播放链接
            com.vellatro.android.ivmall.videoplayer.utils.Utils.setVideoPlayUrl(video_url);
            intent.putExtra("single_play", true);
            // secondsToTimer takes a long, so the int widens; a negative offset yields negative
            // fields such as "00:-01:-05".
            intent.putExtra("time_to_start_to_play", secondsToTimer(time_to_start));
            ((Activity) context).startActivityForResult(intent, 11);
        } else {
            showQuitDialog(context);
        }
    }
    
    public PlayerCompletionListener getCompletionListener() {
        return mListener;
    }
    
    /**
     * Unlike the single-video overloads, this sets no single_play or title extras. MainActivity
     * receives the list under "ivmp_video_list", and curIndex is not checked against the list's
     * keys.
     */
    public void startPlay(Context context, SparseArray<Video> videoList, int curIndex) {
        if (Build.VERSION.SDK_INT >= 9) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("video_list_cur_index", curIndex);
            Bundle data = new Bundle();
            data.putSparseParcelableArray("ivmp_video_list", videoList);
            intent.putExtras(data);
            ((Activity) context).startActivityForResult(intent, 11);
        } else {
            showQuitDialog(context);
        }
    }
    
    /*
     * curIndex: Corresponding to pictureList's current item
     * */
    public void playPictures(Context context, SparseArray<Picture> pictureList, int curIndex) {
        // This path has no SDK version check. Request code 12 lets the caller tell picture results
        // apart from the video screens, which use 11.
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("picture_list_cur_index", curIndex);
        Bundle data = new Bundle();
        data.putSparseParcelableArray("ivmp_picture_list", pictureList);
        intent.putExtras(data);
        ((Activity) context).startActivityForResult(intent, 12);
    }
    
	private void showQuitDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String confirm = context.getString(android.R.string.ok);
		builder.setMessage(R.string.os_version_invalid_message);
		builder.setTitle(R.string.os_version_invalid_title);
		// Not cancelable, so the dialog can only close through OK, which also finishes the calling
		// activity.
		builder.setCancelable(false);

		builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((Activity) context).finish();
			}
			
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Opens the remote controller screen only when Utils has both a dongle device name and a play
	 * title; "from_player" is set to "no" on this path.
	 */
	public void startDMCPlay(Context context){
		if (Build.VERSION.SDK_INT >= 9) {
            Intent intent = new Intent(context, RemoteControllerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            
            String devicename=com.vellatro.android.ivmall.videoplayer.utils.Utils.getDongleDeviceName();
            String title=com.vellatro.android.ivmall.videoplayer.utils.Utils.getDonglePlayTitle();
            
            if (devicename!=null&&title!=null) {
            	intent.putExtra("device_name", devicename);
            	intent.putExtra("video_title", title);
            	intent.putExtra("from_player", "no");
            	 ((Activity) context).startActivityForResult(intent, 11);
			}
            else{
            	// When either value is missing, the dongle listener set through
            	// setDongleIsPlayingListener, if any, gets status 0 and a short toast is shown,
            	// and no activity starts.
            	if (com.vellatro.android.ivmall.videoplayer.utils.Utils.getPlayerDongleIsPlayingListener() != null) {
            		com.vellatro.android.ivmall.videoplayer.utils.Utils.getPlayerDongleIsPlayingListener().callback(0);
                }
            	Toast.makeText(context, "dongle is stopepd!", Toast.LENGTH_SHORT).show();
            }
           
        } else {
            showQuitDialog(context);
        }
	}
}
