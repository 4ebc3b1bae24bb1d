/*
 * Reads the account's profile, VIP level, renewal, and time fields from the detail answer, after
 * the base class has checked and read errorCode.
 */
package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of the account details (…/mnj/user/detail.action).
 */
public class UserInfoResponse extends ApiResponse {
	private int vipLevel;
	private String userImg;
	private String username;
	private String nickname;
	private String mobile;
	private String password;
	private String vipRenew;
	private String vipExpiryTime;
	private String currentTime;
	private String firstModifiedTime;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		// optInt gives 0 when vipLevel is absent or not numeric, so a missing level reads as 0.
		vipLevel = json.optInt("vipLevel");
		// Every String field is null when its key is absent or JSON null; the times stay the
		// strings the server sent, unparsed.
		userImg = optString(json, "userImg");
		username = optString(json, "username");
		nickname = optString(json, "nickname");
		mobile = optString(json, "mobile");
		password = optString(json, "password");
		vipRenew = optString(json, "vipRenew");
		vipExpiryTime = optString(json, "vipExpiryTime");
		currentTime = optString(json, "currentTime");
		firstModifiedTime = optString(json, "firstModifiedTime");
	}

	public int getIntVipLevel() {
		return vipLevel;
	}

	public String getUserImg() {
		return userImg;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	public String getVipRenew() {
		return vipRenew;
	}

	public String getVipExpiryTime() {
		return vipExpiryTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public String getFirstModifiedTime() {
		return firstModifiedTime;
	}
}
