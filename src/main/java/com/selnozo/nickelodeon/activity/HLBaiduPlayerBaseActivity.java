/*
 * Base activity for video playback that builds the stream address, drives a player object and
 * keeps a shared playback report up to date. The player calls back on the HLPlayerListener
 * methods, which only post messages to mPlayerHandler; the handler then runs the matching ui* hook
 * on the thread that created it, and subclasses override those hooks. The caller must call
 * initPlayer before playVideo or playTutoVideo, because every playback method does nothing while
 * mPlayer is null. Device data gathered in onCreate (app version, MAC, resolution) is fed into
 * HLPlayerReportModel on each play, and reportRegular then reschedules itself through
 * MSG_WHAT_REPORT.
 */
package com.selnozo.nickelodeon.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import baiduplayer.HLBaiduPlayer;
import baiduplayer.HLBasePlayer;
import baiduplayer.HLMediaPlayer;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.model.CDNModel;
import com.selnozo.nickelodeon.model.HLPlayerReportModel;
import com.selnozo.nickelodeon.proxylib.ProxyServer;
import com.tm.sdk.proxy.Proxy;

import java.util.Arrays;
import java.util.Locale;

import utils.DebugLog;

public class HLBaiduPlayerBaseActivity extends HLBaseActivity implements HLBasePlayer.HLPlayerListener {
	
	private static final String TAG = "HLBaiduPlayerBaseActivity";
	
	/**
	 * Message codes for player callbacks; HLBaiduPlayerHandler routes each to a ui* hook.
	 */
	protected static final int MSG_WHAT_PREPARED = 0;
	protected static final int MSG_WHAT_INFO = 1;
	protected static final int MSG_WHAT_ERROR = 2;
	protected static final int MSG_WHAT_COMPLETION = 3;
	
	protected static final int UI_EVENT_UPDATE_CURRPOSITION = 4;
	protected static final int UI_EVENT_HIDING_CONTROL = 5;
	
	protected static final int MSG_WHAT_REPORT = 301;
	protected static final int MSG_WHAT_PREPARED_LOADING_HINT = 201;
	private static final int PREPARED_LOADING_HINT_DELAY = 202;
	
	/**
	 * Counter kept for subclasses; no method in this class reads or writes it.
	 */
	protected int mReportCnt = 0;
	
	protected static final int LOADING_DELAY = 1000;
	
	protected HLBaiduPlayerHandler mPlayerHandler = null;
	
	protected HLBasePlayer mPlayer = null;
	
	/**
	 * Version name from the package manager, passed into every report reset.
	 */
	private String mAppVersion = "";		// app版本号
	/**
	 * Wi-Fi MAC without colons, lowercased, e.g. "AB:CD:EF:01:02:03" becomes "abcdef010203".
	 */
	private String mMacAddr = "";			// mac地址
	/**
	 * Screen size as widthxheight in pixels, e.g. "1920x1080".
	 */
	private String mResolution = "";		// 分辨率
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MNJApplication.addActivity(this);

		// Created here on the main thread, so the handler's messages run on the UI thread. It
		// holds this activity until onDestroy clears its queue.
		mPlayerHandler = new HLBaiduPlayerHandler(this);
	    
		mAppVersion = null;
		try {
			PackageInfo pInfo = getPackageManager ().getPackageInfo(getPackageName(),0);
			mAppVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.e("-ender", "Can't get app version!");
			e.printStackTrace();
		}
		
		WifiManager wifiMgr=(WifiManager)getSystemService(WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();
		String addr = info.getMacAddress();
		if(addr != null)
		{
			// 格式为AB:CD:EF:GH:IJ:KL的字符串中的冒号删除
			addr = addr.replace(":", "");
		}
		if(addr != null)
		{
			mMacAddr = addr.toLowerCase(Locale.getDefault());
		}
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		// Each %s takes an int pixel value, giving for example "1280x720".
		mResolution = String.format("%sx%s", metric.widthPixels, metric.heightPixels);
	}
	
	@Override
	protected void onDestroy() {
		if(mPlayerHandler != null) {
			// A null token removes every pending message, including the self-rescheduling
			// MSG_WHAT_REPORT loop. Without this the handler would keep calling into the destroyed
			// activity.
			mPlayerHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	/**
	 * 是否用百度播放器的开关
	 * ForceLocalPlayer：false 使用百度播放器
	 *                   其他 使用系统播放器
	 */
	protected void initPlayer(int id) {
		// The property defaults to "false", so the shared player instance is used unless the
		// property is set to another value. Any other value selects a new HLMediaPlayer. stopPlay
		// clears mPlayer, so this must run again before the next play.
		if("false".equalsIgnoreCase(MNJApplication.PROPS.getProperty("ForceLocalPlayer", "false"))) {
			mPlayer = HLBaiduPlayer.getInstance();
		} else {
			mPlayer = new HLMediaPlayer();
		}
		mPlayer.initPlayer(this, id, AK, SK, this);
	}
	
	private static final String AK = "YOUR_BAIDU_AK";
	private static final String SK = "YOUR_BAIDU_SK";
	
	/**
	 * 播放引导视频
	 * @param url 视频地址
	 * @param seekPos 播放位置（毫秒）
	 * @param contentId 视频ID
	 * @param accountId 账号ID
	 * @param profileId 个人信息ID
	 * @param audioLang 语言类型
	 * @param isHw 是否硬件解码
	 */
	protected void playTutoVideo(String url, int seekPos, String contentId, 
			String accountId, String profileId, int audioLang, boolean isHw) {
		if(mPlayer == null) {
			DebugLog.e(TAG, "mPlayer is null!!");
			return;
		}
		
		// Same URL rewriting as playVideo, but without the local proxy step and without recording
		// the CDN in the report.
		String videoSource = changeFileType(changeCDNDomain(url));
		if("true".equalsIgnoreCase(MNJApplication.PROPS.getProperty("AllowWSSDK", "false"))) {
			DebugLog.d(TAG, "allowWSSDK is true, mVideoSource:" + videoSource);
			try {
				// If the SDK throws, the error is logged and the unproxied URL is still played.
				videoSource = Proxy.getProxifiedUrl(videoSource);
			} catch (Exception e) {
				DebugLog.e(TAG, "Proxy.getProxifiedUrl error:" + e.getMessage());
			}
		}
		
		// The player works in whole seconds: 90500 ms becomes 90 and the 500 ms remainder is
		// dropped.
		int seconds = seekPos / 1000;
		mPlayer.startPlay(videoSource, seconds, isHw);
		
		HLPlayerReportModel playerReport = HLPlayerReportModel.getInstance();
		// The report is reset after playback starts, and reportRegular then begins the periodic
		// report cycle for this session.
		playerReport.reset(contentId, accountId, profileId, audioLang, mAppVersion, mMacAddr, mResolution);
		reportRegular();
	}
	
	/**
	 * 播放视频
	 * @param url 视频地址
	 * @param seekPos 播放位置（毫秒）
	 * @param contentId 视频ID
	 * @param accountId 账号ID
	 * @param profileId 个人信息ID
	 * @param audioLang 语言类型
	 * @param isHw 是否硬件解码
	 */
	protected void playVideo(String url, int seekPos, String contentId, 
			String accountId, String profileId, int audioLang, boolean isHw) {
		if(mPlayer == null) {
			DebugLog.e(TAG, "mPlayer is null!!");
			return;
		}
		
		// The order matters. First the host is swapped, then the extension is replaced, and only
		// then is the .mp4 check made for the local proxy, so the check sees the final file type.
		String videoSource = changeSelfProxyUrl(changeFileType(changeCDNDomain(url)));
		if("true".equalsIgnoreCase(MNJApplication.PROPS.getProperty("AllowWSSDK", "false"))) {
			DebugLog.d(TAG, "allowWSSDK is true, mVideoSource:" + videoSource);
			try {
				videoSource = Proxy.getProxifiedUrl(videoSource);
			} catch (Exception e) {
				DebugLog.e(TAG, "Proxy.getProxifiedUrl error:" + e.getMessage());
			}
		}
		int seconds = seekPos / 1000;
		mPlayer.startPlay(videoSource, seconds, isHw);
		
		HLPlayerReportModel playerReport = HLPlayerReportModel.getInstance();
		playerReport.reset(contentId, accountId, profileId, audioLang, mAppVersion, mMacAddr, mResolution);
		// The report records the final, possibly proxied URL rather than the original one.
		playerReport.setCdn(videoSource);
		reportRegular();
	}

	// 替换cdn
	String changeCDNDomain(String url) {
		String newUrl = url;
		String domain = CDNModel.getInstance().getCDNDomain();
		if (domain != null && !domain.equalsIgnoreCase("")) {
			String oldDomain = url.substring(url.indexOf("//") + 2, url.indexOf("/", url.indexOf("//") + 2));
			newUrl = url.replace(oldDomain, domain);
		}
		return newUrl;
	}
	
	// 改变播放格式
	String changeFileType(String url) {
		String newUrl = url;
		String fileType = CDNModel.getInstance().getFileType();
		if (fileType != null && !fileType.equalsIgnoreCase("")) {
			// Everything after the last dot is the old extension. For example, ".../a.m3u8" with
			// fileType "mp4" drops "m3u8" and gives ".../a.mp4".
			String oldType = url.substring(url.lastIndexOf(".") + 1);
			newUrl = url.substring(0, url.length() - oldType.length()) + fileType;
		}
		return newUrl;
	}

	// 开启代理时，非mp4地址转为代理地址
	String changeSelfProxyUrl(String url) {
		String newUrl = url;
		// Null, empty and .mp4 URLs are returned unchanged, whether or not the proxy is enabled.
		if(url == null || "".equals(url) || url.endsWith(".mp4")){
			return url;
		}
		String enAbleProxy =  CDNModel.getInstance().getProxyEnable();
		if("true".equalsIgnoreCase(enAbleProxy)) {
			// The proxy's CDN list is reset to the single configured domain before the URL is
			// mapped, so the proxy fetches from the same host that changeCDNDomain chose.
			String [] newCdns = new String[]{"http://"+CDNModel.getInstance().getCDNDomain()};
			DebugLog.e(TAG, "newCdns:"+ Arrays.toString(newCdns));
			ProxyServer.getInstance().updateCdns(newCdns);
			newUrl = ProxyServer.getProxifiedUrl(url);
			DebugLog.e(TAG, "... " + newUrl);
		}
		return newUrl;
	}

	/**
	 * 停止播放
	 */
	protected void stopPlay() {
		Log.d(TAG, "stop play ");
		if (mPlayer != null) {
			mPlayerHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			mPlayerHandler.removeMessages(UI_EVENT_HIDING_CONTROL);
			mPlayer.stopPlay();
			// Clearing mPlayer makes every later playback call a no-op until initPlayer runs
			// again.
			mPlayer = null;
			if(mPlayerHandler!=null) {
				mPlayerHandler.removeMessages(MSG_WHAT_INFO);
			}

			HLPlayerReportModel playerReport = HLPlayerReportModel.getInstance();
			// Sends one final report for the session before marking it as user-paused.
			// MSG_WHAT_REPORT is not removed here.
			reportOnce();
			playerReport.userPaused();
		}
	}
	
	/**
	 * 获取当前的播放位置（毫秒）
	 * @return 播放位置（毫秒）
	 */
	int getCurPos() {
		// The player reports whole seconds, so a value of 90 is returned as 90000 ms. The result
		// is 0 when no player exists.
		return mPlayer != null ? mPlayer.getCurPos() * 1000 : 0;
	}
	
	/**
	 * 获取时长（毫秒）
	 * @return 时长（毫秒）
	 */
	int getDur() {
		return mPlayer != null ? mPlayer.getDur() * 1000 : 0;
	}
	
	/**
	 * 拖动播放
	 * @param pos 播放位置（毫秒）
	 */
	void seekTo(int pos) {
		if(mPlayer != null) {
			int seconds = pos / 1000;
			mPlayer.seekTo(seconds);
		}
	}

	//暂停播放
	void pause() {
		Log.d(TAG, "pause");
		if (mPlayer != null) {
			mPlayer.pause();
			HLPlayerReportModel playerReport = HLPlayerReportModel.getInstance();
			playerReport.userPaused();
		}
	}
	
	//恢复播放
	void resume() {
		if(mPlayer != null) {
            HLPlayerReportModel playerReport = HLPlayerReportModel.getInstance();
			// The resume is recorded before the player restarts, whereas pause records it after
			// the player stops.
			playerReport.userResumed();
            mPlayer.resume();
		}
	}
	
	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}
	
	/**
	 * 更新位置信息
	 */
	protected void updatePosition() {}
	
	/**
	 * 隐藏控制UI
	 */
	protected void hideControl() {}
	
	/**
	 * Self-scheduling report loop. A delay of -1 ends it and 0 means a report is due now; after
	 * reporting, the next delay is read again. Otherwise MSG_WHAT_REPORT is posted, and the
	 * handler calls back here when it arrives.
	 */
	public void reportRegular() {
        HLPlayerReportModel playerReport = HLPlayerReportModel.getInstance();
        int delayDur = playerReport.getNextReportDur();
        if(delayDur != -1) {
            if(delayDur == 0) {
                playerReport.report();
                delayDur = playerReport.getNextReportDur();
            }
            mPlayerHandler.sendEmptyMessageDelayed(MSG_WHAT_REPORT, delayDur);
        }
	}

	public void reportOnce() {
		HLPlayerReportModel playerReport = HLPlayerReportModel.getInstance();
		playerReport.report();
	}
	
	@Override
	public void onPrepared() {
		// Runs on the player's callback thread, so UI work is posted to the handler while the
		// report is updated directly.
		if(mPlayerHandler != null) {
		    mPlayerHandler.sendEmptyMessage(MSG_WHAT_PREPARED);
		}
		HLPlayerReportModel playerReport = HLPlayerReportModel.getInstance();
		playerReport.prePared();
	}
	
	@Override
	public void onInfo(int what, int extra) {
		//首先清除加载提示的message
		mPlayerHandler.removeMessages(MSG_WHAT_PREPARED_LOADING_HINT);
	    switch(what) { 
	      // Buffering start is posted 1000 ms late. If buffering ends first, the end branch
	      // removes the pending message, so short stalls never show the loading dialog.
	      case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	      {
	    	  if(mPlayerHandler != null) {
	    		  mPlayerHandler.removeMessages(MSG_WHAT_INFO);
	    		  
	    		  Message message = Message.obtain(mPlayerHandler, MSG_WHAT_INFO, what, extra);
			      // 延时发送消息，如果1s后没有播放消息，显示loading动画
			      mPlayerHandler.sendMessageDelayed(message, LOADING_DELAY);
	    	  }
	      }
	      break;
	      case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	      {
	    	  if(mPlayerHandler != null) {
	    		  mPlayerHandler.removeMessages(MSG_WHAT_INFO);
	    		  
	    		  Message message = Message.obtain(mPlayerHandler, MSG_WHAT_INFO, what, extra);
		          // Buffering end is delivered at once, so uiInfo dismisses the dialog and records
		          // the resume.
		          message.sendToTarget();
	    	  }
	      }
	      break;
	    }
	}
	
	@Override
	public void onError(int what, int extra) {
		if(mPlayerHandler != null) {
			mPlayerHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			mPlayerHandler.removeMessages(UI_EVENT_HIDING_CONTROL);
			mPlayerHandler.removeMessages(MSG_WHAT_INFO);
			
			// Pending position, hide and buffering messages are dropped first, so no stale UI
			// update runs after the error hook.
			Message message = Message.obtain(mPlayerHandler, MSG_WHAT_ERROR, what, extra);
			message.sendToTarget();
		}
	}

	@Override
	public void onCompletion() {
		if(mPlayerHandler != null) {
			mPlayerHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			mPlayerHandler.removeMessages(MSG_WHAT_COMPLETION);
			mPlayerHandler.removeMessages(UI_EVENT_HIDING_CONTROL);
			mPlayerHandler.removeMessages(MSG_WHAT_INFO);
			// An earlier, still-pending completion is removed so that uiCompletion runs only once
			// per event.
			mPlayerHandler.sendEmptyMessage(MSG_WHAT_COMPLETION);
		}
	}
	
	/**
	 * @描述: 刚开始播放的消息处理
	 */
	protected void uiPrepared() {
		// Cancels any pending loading-hint message, so the hint cannot fire after playback has
		// started.
		mPlayerHandler.removeMessages(MSG_WHAT_PREPARED_LOADING_HINT);
		dismissDialog();
	}
	
	protected void uiPreparedLoadingHint() {
		dismissDialog();
	}
	
	/**
	 * 
	 * @描述: 播放状态信息处理，BUFFERING:开始、结束
	 */
	protected void uiInfo(int what, int extra) {
		HLPlayerReportModel playerReport = HLPlayerReportModel.getInstance();
		switch(what) {
	    	// Reached only when the delayed start message survived 1000 ms. The report time is
	    	// paused and a loading dialog is shown.
	    	case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	    	{
	    		Log.e(TAG, "onInfo create loading dialog");
	    		playerReport.bufferingPaused();
	    		create_dialog();
	    	}
	    	break;
	    	case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	    	{
	    		Log.e(TAG, "onInfo dismiss loading dialog");
	    		playerReport.bufferingResumed();
	    		dismissDialog();
	    	}
	    	break;
	    }
	}
	
	/**
	 * 
	 * @描述: 播放器内部出错消息处理
	 */
	protected void uiError(int what, int extra) {
		
	}
	
	/**
	 * @描述: 播放完成的消息处理
	 */
	protected void uiCompletion() {
		
	}
	
	/**
	 * Routes each message code to the matching overridable hook on the activity; unknown codes are
	 * ignored.
	 */
	static class HLBaiduPlayerHandler extends Handler {
		private HLBaiduPlayerBaseActivity mActivity;
		
		public HLBaiduPlayerHandler(HLBaiduPlayerBaseActivity activity) {
			mActivity = activity;
		}
		
		@Override
	    public void handleMessage(Message msg) {
			switch(msg.what) {
		        case MSG_WHAT_PREPARED:
		        {
		        	mActivity.uiPrepared();
		        }
		        break;
		        case MSG_WHAT_INFO:
		        {
		        	mActivity.uiInfo(msg.arg1, msg.arg2);
		        }
		        break;
		        case MSG_WHAT_ERROR:
		        {
		        	mActivity.uiError(msg.arg1, msg.arg2);
		        }
		        break;
		        case MSG_WHAT_COMPLETION:
		        {
		        	mActivity.uiCompletion();
		        }
		        break;
		        //隐藏控制UI
		        case UI_EVENT_HIDING_CONTROL:
		        {
		        	mActivity.hideControl();
		        }
		        break;
		        //更新位置信息
		        case UI_EVENT_UPDATE_CURRPOSITION:
		        {
		        	mActivity.updatePosition();
		        }
		        break;
		        case MSG_WHAT_PREPARED_LOADING_HINT:
		        {
		        	mActivity.uiPreparedLoadingHint();
		        }
		        break;
		        case MSG_WHAT_REPORT:
		        {
		        	// Continues the periodic report cycle that reportRegular started.
		        	mActivity.reportRegular();
		        }
		        break;
		        default:
		        	break;
	        }
		}
	}
}
