/*
 * Holds the process-wide state of the app as static fields and lazily created singletons, most of
 * them filled in onCreate: the settings read from assets/mnj.properties, the locale, language and
 * version, the web-service cookies, and the list of open activities that exit finishes together.
 * Tutorial and help videos are looked up by index in a fixed table of content ids, from which
 * getVideoUrl builds a playlist address. The parental-control choice is stored as the name of a
 * ParentalControlState. A few per-session values live as instance fields, reached through
 * getContext.
 */
package com.selnozo.nickelodeon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.SparseArray;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.model.MediaSerie;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.Pulse;
import com.selnozo.nickelodeon.model.SoundPlayer;
import com.selnozo.nickelodeon.model.User;

import entity.SeriesContentListResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

import utils.DebugLog;
import utils.ExpirableCache;
import utils.Utils;

/**
 * The application: its settings (assets/mnj.properties), the shared models (user, pulse, sounds),
 * the web-service cookies, the open activities and the state shared between screens.
 */
public class MNJApplication extends MyApp {

	private static final String TAG = "MNJApplication";
	private static final String SETTINGS_FILE = "mnj.properties";
	private static final String PREFS = "Nickelodeon_Android";
	private static final String PARENTAL_CONTROL_KEY = "MonNickelodeonJuniorParentalControlStateKey";
	/**
	 * Ten minutes, or 600 000 ms, used for both series caches.
	 */
	private static final long SERIES_CACHE_MILLIS = 10 * 60 * 1000;

	public enum ParentalControlState {
		ON, OFF
	}

	/**
	 * Empty until onCreate loads the settings file, so lookups made before that, or made when the
	 * file is missing, return null.
	 */
	public static Properties PROPS = new Properties();
	public static Context AppContext;
	/**
	 * Holds the default locale until onCreate replaces it with the locale of the resources'
	 * configuration.
	 */
	public static Locale locale = Locale.getDefault();
	public static String Lang;
	public static String appVersion;

	public static String fallBackActivity;
	public static String profileIdentifier;
	public static Profile newProfile;
	public static JSONObject mStats;
	public static Long expire_seconds;
	public static Long qrStartTime;

	public static ExpirableCache<String, SeriesContentListResponse> GUID_SERIES_CACHE =
			new ExpirableCache<String, SeriesContentListResponse>(SERIES_CACHE_MILLIS);
	public static ExpirableCache<MediaSerie, SeriesContentListResponse> SERIES_CACHE =
			new ExpirableCache<MediaSerie, SeriesContentListResponse>(SERIES_CACHE_MILLIS);

	// Tutorial and help videos by the index the screens ask for: their content ids.
	private static final SparseArray<String> VIDEO_CONTENT_IDS = new SparseArray<String>();
	static {
		// Only these indexes have a video; for any other index getVideoContentId and getVideoUrl
		// return null.
		int[] indexes = { 0, 1, 8, 10, 13, 14, 15, 16, 19, 95 };
		for (int index : indexes) {
			// Each id is 900 plus the index, zero-padded to 16 digits, so index 8 gives
			// "0000000000000908"; Locale.US keeps the digits ASCII whatever the device language.
			VIDEO_CONTENT_IDS.put(index, String.format(Locale.US, "%016d", 900 + index));
		}
	}

	private static SoundPlayer sSoundPlayer;
	private static Pulse sPulse;
	/**
	 * getCookies returns this very list, so callers read and change it directly.
	 */
	private static List<Cookie> sCookies = new ArrayList<Cookie>();
	private static List<Activity> sActivities = new LinkedList<Activity>();

	private int mVipLevel;
	/**
	 * Starts at 1.
	 */
	private int mVideoLang = 1;
	private String mDeviceDRMId;
	private String mPromoter;
	private String mUserIconUrl;
	private boolean mUserPause;

	@Override
	public void onCreate() {
		// Runs first so that MyApp's instance, and with it getContext, is set before anything
		// below uses it.
		super.onCreate();
		AppContext = this;
		try {
			InputStream in = getAssets().open(SETTINGS_FILE);
			PROPS.load(in);
			in.close();
		} catch (IOException e) {
			// A missing or unreadable file is only logged, and the app runs with empty settings.
			DebugLog.e(TAG, "no settings file " + SETTINGS_FILE + ": " + e.getMessage());
		}
		locale = getResources().getConfiguration().locale;
		Lang = locale.getLanguage();
		appVersion = Utils.getVersion(this);
	}

	public static MNJApplication getContext() {
		// Returns null until MyApp.onCreate has run.
		return (MNJApplication) MyApp.getContext();
	}

	public static String webServiceUrl() {
		return PROPS.getProperty("WebServiceUrl");
	}

	public static String authentURL() {
		return PROPS.getProperty("AuthentURL");
	}

	public static String authentPartnerOrigin() {
		return "MNJ";
	}

	public static String getApplicationId() {
		return "mnj_android";
	}

	public static String getDeviceType() {
		return "android_tv";
	}

	public static User getUser_2() {
		return User.getInstance();
	}

	/**
	 * Created on the first call and shared afterwards; synchronized so that two threads cannot
	 * create two instances.
	 */
	public static synchronized Pulse getPulse() {
		if (sPulse == null) {
			sPulse = new Pulse();
		}
		return sPulse;
	}

	public static synchronized SoundPlayer getSoundPlayer() {
		if (sSoundPlayer == null) {
			sSoundPlayer = new SoundPlayer();
		}
		return sSoundPlayer;
	}

	public static List<Cookie> getCookies() {
		return sCookies;
	}

	public static void removeCookies() {
		sCookies.clear();
	}

	public static void addActivity(Activity activity) {
		sActivities.add(activity);
	}

	/**
	 * Closes every activity added since the start, and forgets them.
	 */
	public static void exit() {
		// Activities that are already finishing are skipped so that finish is not asked twice.
		for (Activity activity : sActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references so the closed activities are not held.
		sActivities.clear();
	}

	/**
	 * Playlist of the tutorial or help video at this index, or null when there is none.
	 */
	public static String getVideoUrl(Resources res, int index) {
		String contentId = getVideoContentId(index);
		if (contentId == null) {
			return null;
		}
		// The content id fills both placeholders of the playlist path.
		return String.format("http://cdn1.example/chi/_definst_/local/mnj/encodeFile/%s/%s_1000.smil/playlist.m3u8",
				contentId, contentId);
	}

	public static String getVideoContentId(int index) {
		return VIDEO_CONTENT_IDS.get(index);
	}

	public static boolean isParentalControlStateOn() {
		// Any stored value other than "ON", or no stored value at all, counts as off.
		return ParentalControlState.ON.name().equals(
				Utils.getStringSharedPreferences(getContext(), PARENTAL_CONTROL_KEY, ParentalControlState.OFF.name()));
	}

	public static boolean saveParentalControlState(ParentalControlState state) {
		SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		return prefs.edit().putString(PARENTAL_CONTROL_KEY, state.name()).commit();
	}

	public int getVipLevel() {
		return mVipLevel;
	}

	public void setVipLevel(int vipLevel) {
		mVipLevel = vipLevel;
	}

	/**
	 * 1 = Chinese, 2 = English.
	 */
	public int getVideoLang() {
		return mVideoLang;
	}

	public void setVideoLang(int videoLang) {
		mVideoLang = videoLang;
	}

	public String getDeviceDRMId() {
		return mDeviceDRMId;
	}

	public void setDeviceDRMId(String deviceDRMId) {
		mDeviceDRMId = deviceDRMId;
	}

	public String getPromoter() {
		return mPromoter;
	}

	public void setPromoter(String promoter) {
		mPromoter = promoter;
	}

	public String getUserIconUrl() {
		return mUserIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		mUserIconUrl = userIconUrl;
	}

	public void setUserPause(boolean userPause) {
		mUserPause = userPause;
	}
}
