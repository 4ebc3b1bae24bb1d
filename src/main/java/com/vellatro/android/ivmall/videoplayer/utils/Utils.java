/*
 * Keeps player-wide values in static fields behind plain getters and setters. A value set by one
 * screen stays visible to all others until it is overwritten or the process ends. Fields start as
 * null or 0, and nothing locks them. Model, device group and network checks pass straight to
 * middleware.media.Utils. The helpers at the end turn seconds into clock text and back, and rotate
 * bitmaps.
 */
package com.vellatro.android.ivmall.videoplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.vellatro.android.ivmall.videoplayer.IVmallPlayer;

import java.util.Locale;

import middleware.media.YunPlayer;

/**
 * State the player screens share: DRM and device values copied from the engine at init, the
 * episode being played for the host, the DLNA dongle in use and the current YunPlayer.
 */
public class Utils {

	private static IVmallPlayer.PlayerDongleIsPlayingListener sDongleListener;
	private static String sDrmUrl;
	/**
	 * 0 until setDrmType is called.
	 */
	private static int sDrmType;
	private static String sDrmId;
	private static String sSerialNum;
	private static String sMacAddr;
	private static String sAppVersion;
	private static String sPlayActionType;
	private static String sVideoPlayTitle;
	private static String sVideoPlayUrl;
	private static String sCurPlayUrl;
	private static String sDongleDeviceName;
	private static String sDonglePlayTitle;
	/**
	 * As a static field, the player stays reachable until it is set to null.
	 */
	private static YunPlayer sYunPlayer;
	private static long sBytesTotalInit;
	private static long sBytesTotal;

	public static IVmallPlayer.PlayerDongleIsPlayingListener getPlayerDongleIsPlayingListener() {
		return sDongleListener;
	}

	public static void setPlayerDongleIsPlayingListener(IVmallPlayer.PlayerDongleIsPlayingListener listener) {
		sDongleListener = listener;
	}

	public static String getDrmUrl() {
		return sDrmUrl;
	}

	public static void setDrmUrl(String drmUrl) {
		sDrmUrl = drmUrl;
	}

	public static int getDrmType() {
		return sDrmType;
	}

	public static void setDrmType(int drmType) {
		sDrmType = drmType;
	}

	public static String getDrmId() {
		return sDrmId;
	}

	public static void setDrmId(String drmId) {
		sDrmId = drmId;
	}

	public static String getSerialNum() {
		return sSerialNum;
	}

	public static void setSerialNum(String serialNum) {
		sSerialNum = serialNum;
	}

	public static String getMacAddr() {
		return sMacAddr;
	}

	public static void setMacAddr(String macAddr) {
		sMacAddr = macAddr;
	}

	public static String getAppVersion() {
		return sAppVersion;
	}

	public static void setAppVersion(String appVersion) {
		sAppVersion = appVersion;
	}

	/** Model and device group are the engine's. */
	public static String getModel() {
		return middleware.media.Utils.getModel();
	}

	public static String getDeviceGroup() {
		return middleware.media.Utils.getDeviceGroup();
	}

	public static String getPlayActionType() {
		return sPlayActionType;
	}

	public static void setPlayActionType(String playActionType) {
		sPlayActionType = playActionType;
	}

	public static String getVideoPlayTitle() {
		return sVideoPlayTitle;
	}

	public static void setVideoPlayTitle(String videoPlayTitle) {
		sVideoPlayTitle = videoPlayTitle;
	}

	public static String getVideoPlayUrl() {
		return sVideoPlayUrl;
	}

	public static void setVideoPlayUrl(String videoPlayUrl) {
		sVideoPlayUrl = videoPlayUrl;
	}

	public static String getCurPlayUrl() {
		return sCurPlayUrl;
	}

	public static void setCurPlayUrl(String curPlayUrl) {
		sCurPlayUrl = curPlayUrl;
	}

	public static String getDongleDeviceName() {
		return sDongleDeviceName;
	}

	public static void setDongleDeviceName(String dongleDeviceName) {
		sDongleDeviceName = dongleDeviceName;
	}

	public static String getDonglePlayTitle() {
		return sDonglePlayTitle;
	}

	public static void setDonglePlayTitle(String donglePlayTitle) {
		sDonglePlayTitle = donglePlayTitle;
	}

	public static YunPlayer getYunPlayer() {
		return sYunPlayer;
	}

	public static void setYunPlayer(YunPlayer yunPlayer) {
		sYunPlayer = yunPlayer;
	}

	/** Received bytes of the app when the player screen opened, and the latest count. */
	public static void setBytesTotalInit(long bytesTotalInit) {
		sBytesTotalInit = bytesTotalInit;
	}

	public static void setBytesTotal(long bytesTotal) {
		sBytesTotal = bytesTotal;
	}

	/** Network state is the engine's. */
	public static boolean isOnline(Context context) {
		return middleware.media.Utils.isOnline(context);
	}

	public static boolean isMobile(Context context) {
		return middleware.media.Utils.isMobile(context);
	}

	/** 3725 gives "01:02:05". */
	public static String secondsToTimer(long seconds) {
		// Uses integer division and does not cap the hours, so 90000 gives "25:00:00".
		return String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", seconds / 3600, (seconds % 3600) / 60,
				seconds % 60);
	}

	/**
	 * The seek overlay: the target time in full, the change as minutes and seconds once it is
	 * under an hour. 65 gives "00:01:05" with hours, "01:05" without.
	 */
	public static String secondsToTimer(long seconds, boolean withHours) {
		// From an hour up the full form is used, so minutes never run past 59: 3700 gives
		// "01:01:40" even without hours.
		if (withHours || seconds >= 3600)
			return secondsToTimer(seconds);
		return String.format(Locale.getDefault(), "%1$02d:%2$02d", seconds / 60, seconds % 60);
	}

	/** "01:02:05" gives 3725; anything unreadable gives 0. */
	public static long timeStringToSeconds(String time) {
		long seconds = 0;
		try {
			// Each part multiplies the total so far by 60, so "01:05" gives 65 and "90" gives 90.
			// An empty string splits to one empty part, which fails to parse and gives 0.
			for (String part : time.split(":")) {
				seconds = seconds * 60 + Long.parseLong(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}

	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// createBitmap fits the turned picture into a new bounding box, so 90 degrees turns a
		// 400x300 bitmap into 300x400; the filter smooths the result.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}
