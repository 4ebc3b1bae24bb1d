/*
 * Manages the signed-in account: it sends the login requests, keeps the account ID and token in
 * the app's private shared preferences, and loads the account's profile list. Each kind of request
 * goes through its own HTTPConnector. The replies arrive in onDataFetched or onFailure, which tell
 * the requests apart by fetcher identity and report to the UserListener and, when one is set, the
 * relogin listener. A successful login stores the credentials and then, unless a relogin listener
 * is set, starts the profile fetch, which needs the account ID from that login. Static helpers
 * send JSON login and auto-registration requests through HttpUtil and write arbitrary preference
 * values.
 */
package com.selnozo.nickelodeon.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.library.Identifier;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;

public class User implements HTTPConnectorListener {

	/**
	 * Login and profile outcomes. They are called from the fetcher callbacks, or directly from the
	 * login methods when there is nothing to send.
	 */
	public interface UserListener {
		public void onNoProfilesFound();

		public void onProfilesInitialized();

		public void onProfilesUpdated();

		public void onLoginFailed();
	}

	private static final String TAG = User.class.getSimpleName();
	/**
	 * Created on the first call to getInstance. The constructor is also public, so other instances
	 * can exist.
	 */
	private static User instance;

	private String mUserId;
	/**
	 * Static, so every User instance shares one list. Each profile response clears this list and
	 * refills it.
	 */
	private static List<Profile> mProfiles = new LinkedList<Profile>();
	private UserListener mUserListener;
	/**
	 * Holds the Status value parsed from the authentication reply (0 when that reply has no
	 * Status), -3 after a login network failure, or -4 when the login reply lacks account data.
	 */
	private int mErrorCode;
	private boolean mIsLoggedIn = false;
	private boolean mIsLoggedInIvmall = false;

	private HTTPConnector mAuthentFetcher;
	private HTTPConnector mLoginFetcher;
	private HTTPConnector mMtvLoginFetcher;
	private HTTPConnector mProfilesInitFetcher;
	private HTTPConnector mProfilesUpdateFetcher;
	/**
	 * When set, this listener is also told about login failures, and after a successful login it
	 * gets onProfilesUpdated in place of a profile fetch.
	 */
	private UserListener mReloginListener;

	public static User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	public User() {
		// The callbacks compare the fetcher against these fields, so each request type must keep
		// its own connector for its reply to reach the right branch.
		mAuthentFetcher = new HTTPConnector(this, false);
		mLoginFetcher = new HTTPConnector(this, false);
		mMtvLoginFetcher = new HTTPConnector(this, false);
		mProfilesInitFetcher = new HTTPConnector(this);
		mProfilesUpdateFetcher = new HTTPConnector(this);
	}

	public String getUserId() {
		return mUserId;
	}

	public void setLoggedIn(boolean log) {
		mIsLoggedIn = log;
	}

	public boolean isLoggedIn() {
		return mIsLoggedIn;
	}

	// ivmall login
	public void setLoggedInIvmall(boolean logged) {
		this.mIsLoggedInIvmall = logged;
	}

	public boolean isLoggedInIvmall() {
		return mIsLoggedInIvmall;
	}

	public boolean isSubscribed() {
		// Subscribed only when the VIP level is exactly 1.
		return (1 == MNJApplication.getContext().getVipLevel());
	}

	public void setUserListener(UserListener listener) {
		this.mUserListener = listener;
	}

	public void setReloginListener(UserListener listener) {
		this.mReloginListener = listener;
	}

	public void login(String account_id, String token, String username, String password) {
		SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
		// Null arguments fall back to the stored account ID and token. A missing token defaults to
		// an empty string, but a missing account ID stays null.
		if (account_id == null){
			account_id =  settings.getString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", null);
		}
		if (token == null){
			token =  settings.getString("MonNickelodeonJuniorivmallTokenKey", "");
		}
		// With no account ID, nothing is sent and both listeners are told the login failed.
		// mUserListener is called without a null check, so it must be set first.
		if(account_id== null ||account_id.isEmpty()){
			Log.d("continuer","no accountId");
			mUserListener.onLoginFailed();
			if(mReloginListener!=null){
				mReloginListener.onLoginFailed();
			}
			return;
		}else{
		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		headers.add(new BasicNameValuePair("Accept-Encoding", "gzip"));
		headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"));
		
    	try {
			// Re-decodes the token's default-charset bytes as UTF-8. If that throws, the token
			// stays as it was.
			token = new String(token.getBytes(),"utf-8" );
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	// The account ID is passed both as account_id and as the password argument, so the
    	// password element carries the account ID.
    	String xml = xmlLogin(token, MNJApplication.getApplicationId(), account_id, account_id);
    	try {
			// The Content-Type is form-urlencoded, so the XML is URL-encoded and sent as the
			// xmldata field. If encoding throws, the raw XML is sent instead.
			xml=URLEncoder.encode(xml,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	xml = "xmldata="+xml;
		mLoginFetcher.postObjectAtUrl(MNJApplication.webServiceUrl()
				+ "/mobile/login", headers, null, xml);
		}
	}
	public void autoLogin(){
		SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
		String account_id =  settings.getString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", null);
		String token =  settings.getString("MonNickelodeonJuniorivmallTokenKey", "");
		// Same flow as login, except the account ID and token always come from preferences. An
		// empty or missing account ID fails both listeners without a request.
		if(account_id== null ||account_id.isEmpty()){
			mUserListener.onLoginFailed();
			if(mReloginListener!=null){
				mReloginListener.onLoginFailed();
			}
			return;
		}else{
		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		headers.add(new BasicNameValuePair("Accept-Encoding", "gzip"));
		headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"));
		
    	try {
			token = new String(token.getBytes(),"utf-8" );
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    	String xml = xmlLogin(token, MNJApplication.getApplicationId(), account_id, account_id);
    	try {
			xml=URLEncoder.encode(xml,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	xml = "xmldata="+xml;
		mLoginFetcher.postObjectAtUrl(MNJApplication.webServiceUrl()
				+ "/mobile/login", headers, null, xml);
		}
	}
	/**
	 * Builds the login body, whose elements always come in this order. The tokenType element
	 * carries the literal text null.
	 */
	private String xmlLogin(String token, String app_id, String account_id, String password){
		String returnValue="";
		returnValue = returnValue + "<login>";
		returnValue = returnValue + StringXMLBuilder.xmlRepresentation("tokenType", "null");
		returnValue = returnValue + StringXMLBuilder.xmlRepresentation("token", token);
		returnValue = returnValue + StringXMLBuilder.xmlRepresentation("app_id", app_id);
		returnValue = returnValue + StringXMLBuilder.xmlRepresentation("account_id", account_id);
		returnValue = returnValue + StringXMLBuilder.xmlRepresentation("password", password);
		returnValue = returnValue + "</login>";
		
		return returnValue;
	}

	public void loginToCanal(String username, String password) {
		// Null or empty credentials fail at once. Only mUserListener is told; the relogin listener
		// is not.
		if(username==null||username.equals("")||password==null||password.equals("")){
			mUserListener.onLoginFailed();
		}else{
		//create preformatingString
		String xmlscriptinfos = StringXMLBuilder.xmlRepresentation("ScriptInfo", "OTT_AUTH.Authentication");
		String xmlindatacontent = StringXMLBuilder.xmlRepresentation("Login", username);
		xmlindatacontent = xmlindatacontent + StringXMLBuilder.xmlRepresentation("Password", password);
		// The same device identifier fills both UserKeyId and DeviceKeyId.
		xmlindatacontent = xmlindatacontent + StringXMLBuilder.xmlRepresentation("UserKeyId", Identifier.getId());
		xmlindatacontent = xmlindatacontent + StringXMLBuilder.xmlRepresentation("DeviceKeyId", Identifier.getId());
		xmlindatacontent = xmlindatacontent + StringXMLBuilder.xmlRepresentation("TokenVersion", "1");
		xmlindatacontent = xmlindatacontent + StringXMLBuilder.xmlRepresentation("PartnerOrigin", MNJApplication.authentPartnerOrigin());
		String xmlindatas = StringXMLBuilder.xmlRepresentation("InDatas", xmlindatacontent);
		// RestCallMethod wraps the ScriptInfo element followed by the InDatas element.
		String xmlbody = StringXMLBuilder.xmlRepresentation("RestCallMethod", xmlscriptinfos+xmlindatas);
		
		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		headers.add(new BasicNameValuePair("Content-type", "application/xml"));
		
		// The reply is handled by the mAuthentFetcher branch of onDataFetched.
		mAuthentFetcher.postObjectAtUrl(MNJApplication.authentURL(), headers, null, xmlbody);}
	}

	public void loginToMTV() {
		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));
		headers.add(new BasicNameValuePair("Accept-Encoding", "gzip"));
		headers.add(new BasicNameValuePair("Content-Type", "application/x-www-form-urlencoded"));
		SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
		// Reads the token stored from the authentication reply. If no token is stored, both
		// listeners get onLoginFailed.
		String token = settings.getString("MonNickelodeonJuniorCanalAuthenticationTokenKey", null);
		if(token!=null){
		// The token type and account_id are fixed literals. The request goes through
		// mLoginFetcher, so its reply takes the same path as login.
		String xml = String.format("<login><tokenType>%s</tokenType><token>%s</token><app_id>%s</app_id><account_id>abc</account_id></login>", "CPLUS", token, MNJApplication.getApplicationId());
		try {
			xml = URLEncoder.encode(xml, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String data = "xmldata=" + xml;
		mLoginFetcher.postObjectAtUrl(MNJApplication.webServiceUrl()
				+ "/mobile/login", headers, null, data);
		}else{
			mUserListener.onLoginFailed();
			if(mReloginListener!=null){
				mReloginListener.onLoginFailed();
			}
		}
	}

	public void initProfiles() {
		fetchProfiles(mProfilesInitFetcher);
	}

	public void updateProfiles() {
		fetchProfiles(mProfilesUpdateFetcher);
	}

	/**
	 * True only when the stored last-profile ID matches a profile in the list that is also
	 * available. It is false when nothing is stored or the list is empty.
	 */
	public boolean isLastProfileAvailable() {
		boolean available = false;
		SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
		String lastUsedProfile = settings.getString("MonNickelodeonJuniorLastProfileusedKey", null);
		if (lastUsedProfile != null) {
			for (Profile profile : mProfiles) {
				if (profile.getProfileIdentifier().equals(lastUsedProfile) && profile.isAvailable()) {
					available = true;
					break;
				}
			}
		}
		return available;
	}

	/**
	 * Unlike isLastProfileAvailable, this returns the matching profile whether or not it is
	 * available.
	 */
	public Profile lastProfile(){
		
		SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
		String lastUsedProfile = settings.getString("MonNickelodeonJuniorLastProfileusedKey", null);
		if(mProfiles!=null&&lastUsedProfile!=null){
			for(Profile profile:mProfiles){
				if(profile.getProfileIdentifier().equals(lastUsedProfile)){
							return profile;
						}
					}
				}
			return null;
	}
	
	public Profile getAvailableProfile() {
		if (mProfiles != null) {
			// Returns the first available profile in list order, i.e. the order of the server's
			// profile array.
			for (Profile current : mProfiles) {
				if (current.isAvailable()) {
					return current;
				}
			}
		}
		return null;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public List<Profile> getProfiles() {
		return mProfiles;
	}

	public void setProfile(Profile profile) {
		// Adds the profile only when the list is empty, so it can seed a first profile; otherwise
		// the call does nothing.
		if (mProfiles != null && mProfiles.size() == 0)
			mProfiles.add(profile);
	}

	public Profile getProfile(String identifier) {
		if (mProfiles != null) {
			for (Profile profile : mProfiles) {
				if (profile.getProfileIdentifier().equals(identifier)) {
					return profile;
				}
			}
		}
		return null;
	}

	public boolean isProfileAvailable() {
		if (mProfiles != null) {
			for (Profile profile : mProfiles) {
				if (profile.isAvailable()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isProfileSlotAvailable() {
		// Allows at most three profiles: true for sizes 0, 1 and 2.
		return (mProfiles != null && mProfiles.size() < 3);
	}

	private void fetchProfiles(HTTPConnector fetcher) {

		List<NameValuePair> headers = new LinkedList<NameValuePair>();
		headers.add(new BasicNameValuePair("Accept", "application/json"));

		// Example: base URL plus /accounts/42/profiles for account 42. mUserId is set only by
		// extractAccountId, so this must run after a successful login.
		fetcher.getObjectAtUrl(String.format("%s/accounts/%s/profiles",
				MNJApplication.webServiceUrl(),
				mUserId), headers, null);
	}

	private void extractAccountId(JSONObject dictionary) throws JSONException {
		
		// Cleared first, so a reply without account data leaves no earlier ID behind.
		this.mUserId = null;
		String token = null;
		
		// A missing account object yields null here and ends in the JSONException below. getString
		// throws if accountId or token is missing.
		JSONObject accountDictionary = dictionary.optJSONObject("account");
		if (accountDictionary != null) {
			this.mUserId = accountDictionary.getString("accountId");
			token = accountDictionary.getString("token");
		}
		if(this.mUserId!=null && token!=null){
			SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("MonNickelodeonJuniorCanalAuthenticationTokenKey", token);
			editor.putString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", this.mUserId);
			editor.commit();
			// With a relogin listener set, the profile fetch is skipped and that listener is told
			// directly.
			if(mReloginListener!=null){
				mReloginListener.onProfilesUpdated();
			}else{
			initProfiles();}
		} else {
			throw new JSONException("accountId or token were unaccounted for");
		}
		
	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes as 32 uppercase hex characters, or an empty string
	 * if the digest or encoding is unavailable.
	 */
	public static String md5Hash(String toHash) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(toHash.getBytes("UTF-8"));
	        byte[] messageDigest = digest.digest();
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            // The mask turns the signed byte into 0 to 255. The high nibble is written first,
	            // then the low one; for example 0xAF gives af, which becomes AF after the final
	            // uppercasing.
	            int value = messageDigest[i] & 0xFF;
	            hexString.append("0123456789abcdef".charAt(value >>> 4)).append("0123456789abcdef".charAt(value & 0xF));
	        }
	        return hexString.toString().toUpperCase(Locale.US);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}  catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return "";
    }

	@Override
	public void onDataFetched(HTTPConnector fetcher, byte[] data,
			HttpResponse response, byte[] cachedData) {

		// Decodes the body with the platform default charset.
		String result = new String(data);
		if (fetcher == mAuthentFetcher) {
			String authTokenTagOpen = "<AuthToken>";
			String authTokenTakClosed = "</AuthToken>";
			// indexOf returns -1 when the tag is absent, making the start length minus 1. With the
			// 11-character open tag that gives 10, which fails the check below; a tag at index 0
			// gives 11, which passes.
			int tokenIndexStart = result.indexOf(authTokenTagOpen)
					+ authTokenTagOpen.length();
			int tokenIndexEnd = result.indexOf(authTokenTakClosed);;

			
			if (tokenIndexStart >= authTokenTagOpen.length()
					&& tokenIndexEnd > -1) {
				String authToken = result.substring(tokenIndexStart,
						tokenIndexEnd);
				SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(
						"MonNickelodeonJuniorCanalAuthenticationTokenKey", authToken);
				editor.commit();		
				// Once the token is stored, a second login posts it to the web service.
				loginToMTV();
			} else {
				String statusTagOpen = "<Status>";
				String statusTagClosed = "</Status>";
				int errorCodeIndexStart = result.indexOf(statusTagOpen)
						+ statusTagOpen.length();
				int errorCodeIndexEnd = result.indexOf(statusTagClosed);
				// Reset so that a reply with no Status tag reports 0.
				this.mErrorCode = 0;
				if (errorCodeIndexStart >= statusTagOpen.length()
						&& errorCodeIndexEnd > -1) {

					// The text between the Status tags must be a plain integer for
					// Integer.valueOf.
					this.mErrorCode = Integer.valueOf(result.substring(errorCodeIndexStart, errorCodeIndexEnd));

				}
				mUserListener.onLoginFailed();
			}

		} else if (fetcher == mLoginFetcher || fetcher == mMtvLoginFetcher) {
			try {
				JSONObject dictionary = new JSONObject(result);
				// Success continues in extractAccountId. Any JSON or missing-field error lands in
				// the catch below.
				extractAccountId(dictionary);
			} catch (JSONException e) {
				this.mErrorCode = -4;
				mUserListener.onLoginFailed();
				if(mReloginListener!=null){
					mReloginListener.onLoginFailed();
				}
				
				e.printStackTrace();
			}

		} else if (fetcher == mProfilesInitFetcher
				|| fetcher == mProfilesUpdateFetcher) {
			try {
				DebugLog.d(TAG, "user result = " + result);

				// Marked logged in as soon as a profile reply arrives, before it is parsed.
				mIsLoggedIn = true;
				
				DebugLog.d(TAG, mIsLoggedIn + "/");

				JSONObject dictionary = new JSONObject(result);

				if (mProfiles != null) {
					// The list is cleared before parsing, so a parse error partway through leaves
					// only the profiles read so far.
					mProfiles.clear();
				}

				for (int i = 0; i < dictionary.getJSONObject("profile_list")
						.getJSONArray("profile").length(); i++) {

					JSONObject profileDictionary = dictionary.getJSONObject(
							"profile_list").getJSONArray("profile")
							.getJSONObject(i);
					if (mProfiles != null) {
						mProfiles.add(new Profile(profileDictionary));
					}
				}
				if (mUserListener != null) {
					// The init fetch reports either profiles found or none found. The update fetch
					// always reports updated.
					if (fetcher == mProfilesInitFetcher) {
						if (mProfiles != null && mProfiles.size() > 0) {
							mUserListener.onProfilesInitialized();
						} else {
							mUserListener.onNoProfilesFound();
						}
					} else {
						mUserListener.onProfilesUpdated();
					}
				}
			} catch (JSONException e) {
				if (mUserListener != null) {
					if (fetcher == mProfilesInitFetcher) {
						// On a parse error the init fetch reports no profiles, while the update
						// fetch still reports updated.
						mUserListener.onNoProfilesFound();
					} else {
						mUserListener.onProfilesUpdated();
					}
				}
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onFailure(HTTPConnector fetcher) {
		if (fetcher == mMtvLoginFetcher || fetcher == mLoginFetcher) {
			// After a login network failure, the stored username, password and token are removed.
			// The account ID is kept, so a later login can still fall back to it.
			SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("MonNickelodeonJuniorAuthenticationUsernameKey");
			editor.remove("MonNickelodeonJuniorAuthenticationPasswordKey");
			editor.remove("MonNickelodeonJuniorCanalAuthenticationTokenKey");
			editor.commit();
			if (mUserListener != null) {
				// The error code is set to -3 only when mUserListener is present.
				this.mErrorCode = -3;
				mUserListener.onLoginFailed();
			}
			if(mReloginListener!=null){
				mReloginListener.onLoginFailed();
			}
		} else if (fetcher == mProfilesInitFetcher
				|| fetcher == mProfilesUpdateFetcher) {
			if (mUserListener != null) {
				if (fetcher == mProfilesInitFetcher) {
					mUserListener.onNoProfilesFound();
				} else {
					mUserListener.onProfilesUpdated();
				}
			}
		}
	}
	
	
	
	
	/*
	 * ivmall login with url
	 */
	
	public static void loginIvmall(String nameStr, String pwStr , HttpResponseHandler callback) {
		SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
		// Null or empty arguments fall back to the stored username and password.
		if(nameStr == null || nameStr.isEmpty()){
			nameStr =  settings.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
		}
		if(pwStr == null || pwStr.isEmpty()){
			pwStr =  settings.getString("MonNickelodeonJuniorAuthenticationPasswordKey", null);
		}
		// If either value is still missing, the callback fails and no request is sent.
		if(nameStr == null || pwStr == null) {
			callback.onFailure();
			return;
		}
		
		String url = "https://api.service.example/mnj/user/login.action";
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("mobile", nameStr);
			jsonParams.put("password", pwStr);
			jsonParams.put("promoter",  MNJApplication.getContext().getPromoter());
			jsonParams.put("publishId", "mnj");
			jsonParams.put("client", "android");
			jsonParams.put("appVersion", MNJApplication.appVersion);
			jsonParams.put("lang", MNJApplication.Lang);
			
			// The login type is derived from the name by LoginModel.
			String loginModel = LoginModel.getLoginModel(nameStr);
			jsonParams.put("type", loginModel);
			
			DebugLog.d(TAG, "appVersion = " + MNJApplication.appVersion);
		} catch (JSONException e) {
			callback.onFailure();
			e.printStackTrace();
		}
		
		// The parameters are sent as a JSON string, and the outcome is reported through the
		// callback.
		HttpUtil.SendRequest(url, jsonParams.toString(), callback);
	}

	// 免注册登录接口.
	public static void autoRegist(String deviceDRMId, HttpResponseHandler callback) {
		
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("promoter", MNJApplication.getContext().getPromoter());
			jsonParams.put("publishId", "mnj");
			jsonParams.put("client", "android");
			jsonParams.put("appVersion", MNJApplication.appVersion);
			jsonParams.put("lang", MNJApplication.Lang);
			// The device ID field is left out when null. The device model always comes from
			// Build.MODEL.
			if (deviceDRMId != null) {
				jsonParams.put("deviceDRMId", deviceDRMId);
			}
			jsonParams.put("deviceModel", Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "https://api.service.example/mnj/user/autoRegister.action";
		
		HttpUtil.SendRequest(url, jsonParams.toString(), callback);
	}
	
	/**
	 * Writes every String, Boolean, Integer or Long value in the map under its key, in a single
	 * commit.
	 */
	public static boolean savePreferences(Map<String, Object> map){
		SharedPreferences settings = MyApp.getContext().getSharedPreferences(
				"Nickelodeon_Android",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		Iterator<String> iter = map.keySet().iterator();
		while(iter.hasNext()){
			String key = iter.next();
			Object object = map.get(key);
			// Values of any other type, including null, are skipped without notice.
			if (object instanceof String) {
				editor.putString(key, object.toString());
			}else if (object instanceof Boolean){
				editor.putBoolean(key, Boolean.valueOf(object.toString()));
			}else if (object instanceof Integer){
				editor.putInt(key, Integer.valueOf(object.toString()));
			}else if(object instanceof Long){
				editor.putLong(key, Long.valueOf(object.toString()));
			}
		}
		
		
		// commit writes synchronously and returns whether the values were saved.
		return editor.commit();
	}

}
