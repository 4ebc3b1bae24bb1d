/*
 * Chooses between software and hardware decoding for the player, and keeps the choice in the app's
 * shared preferences. The constructor loads the stored value, with software as the default.
 * requestSelectModel sends a hardware-info GET: any success switches to hardware, any failure to
 * software, and a changed value is written back. Callers read the current value through
 * getPlayerModel or getBaiduPlayerHW, so a result only affects later reads.
 */
package com.selnozo.nickelodeon.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnozo.library.MyApp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import entity.HLHardwareInfoRequest;

import org.apache.http.Header;

import utils.DebugLog;

public class HLPlayerSelectModel {

	protected static final String TAG = "HLPlayerSelectModel";

	public static HLPlayerSelectModel mInstance = null;

	private static final String PlayerSelected = "PlayerSelected";
	private static final String BAIDU_SOFT = "BaiduSoft";
	private static final String BAIDU_HARD = "BaiduHard";

	/**
	 * Timeout in millis, passed to AsyncHttpClient.setTimeout.
	 */
	private static final int REQ_TIMEOUT = 3 * 1000;

	// 百度播放器类型 "BaiduSoft" - 软解 "BaiduHard" - 硬解
	private String mPlayerSelected = BAIDU_SOFT;

	private HLPlayerSelectModel() {
		Context context = MyApp.getContext();
		SharedPreferences pref = context.getSharedPreferences(
				"Nickelodeon_Android", Context.MODE_PRIVATE);
		// Uses software decoding when nothing has been stored yet.
		mPlayerSelected = pref.getString(PlayerSelected, BAIDU_SOFT);
	}

	public static HLPlayerSelectModel getInstance() {
		if (mInstance == null) {
			mInstance = new HLPlayerSelectModel();
		}
		return mInstance;
	}

	// 请求播放器模式
	public void requestSelectModel(Context context) {
		HLHardwareInfoRequest mHwReq = HLHardwareInfoRequest
				.getInstance(context);
		String url = mHwReq.toUrl();
		AsyncHttpClient curChannelClient = new AsyncHttpClient();
		curChannelClient.setTimeout(REQ_TIMEOUT);
		curChannelClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				DebugLog.e(TAG, "get player model " + mPlayerSelected);
				// On failure it falls back to software, and writes only if the value actually
				// changes.
				if(mPlayerSelected.equalsIgnoreCase(BAIDU_HARD)){
					mPlayerSelected = BAIDU_SOFT;
					saveToPref();
				}
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				DebugLog.e(TAG, "get player model " + mPlayerSelected);
				// The status and body are not inspected; any success callback selects hardware
				// decoding.
				if(mPlayerSelected.equalsIgnoreCase(BAIDU_SOFT)){
					mPlayerSelected = BAIDU_HARD;
					saveToPref();
				}
			}

			private void saveToPref(){
				Context context = MyApp.getContext();
				SharedPreferences pref = context.getSharedPreferences(
						"Nickelodeon_Android", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PlayerSelected, mPlayerSelected);
				// commit writes to disk before returning, so the choice holds after a restart.
				editor.commit();
			}
		});
	}

	// "BaiduSoft" - 软解 "BaiduHard" - 硬解
	public String getPlayerModel() {
		return mPlayerSelected;
	}

	// 返回是否硬解
	public boolean getBaiduPlayerHW() {
		// Any value other than "BaiduSoft" (compared ignoring case), including an unexpected
		// stored string, counts as hardware.
		if (mPlayerSelected.equalsIgnoreCase(BAIDU_SOFT)) {
			return false;
		} else {
			return true;
		}
	}

}
