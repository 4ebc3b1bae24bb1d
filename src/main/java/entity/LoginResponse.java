/*
 * Reads the account, token, VIP level and expiry, and the network and CDN settings of a login or
 * register answer; AutoRegResponse extends it with the account credentials.
 */
package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of login and register: the account, its token and VIP state, and the CDN settings
 * the player uses.
 */
public class LoginResponse extends ApiResponse {
	private String accountId;
	private String token;
	/**
	 * optInt yields 0 when vipLevel is absent or not numeric, so 0 also stands for a missing
	 * level.
	 */
	private int vipLevel;
	private String vipExpiryTime;
	private String CDNDomain;
	private String CDNLockdown;
	private String IP;
	private String city;
	private String ISP;
	private String fileType;
	private String proxyEnable;

	@Override
	public void parse(JSONObject json) throws IOException {
		// This throws when errorCode is missing, so no field below is read for a body that is no
		// API answer.
		super.parse(json);
		accountId = optString(json, "accountId");
		token = optString(json, "token");
		vipLevel = json.optInt("vipLevel");
		vipExpiryTime = optString(json, "vipExpiryTime");
		// These settings are kept as the strings the answer sends; an absent or JSON null key
		// gives null.
		CDNDomain = optString(json, "CDNDomain");
		CDNLockdown = optString(json, "CDNLockdown");
		IP = optString(json, "IP");
		city = optString(json, "city");
		ISP = optString(json, "ISP");
		fileType = optString(json, "fileType");
		proxyEnable = optString(json, "proxyEnable");
	}

	public String getAccountId() {
		return accountId;
	}

	public String getToken() {
		return token;
	}

	public int getIntVipLevel() {
		return vipLevel;
	}

	public String getVipExpiryTime() {
		return vipExpiryTime;
	}

	public String getCDNDomain() {
		return CDNDomain;
	}

	public String getCDNLockdown() {
		return CDNLockdown;
	}

	public String getIP() {
		return IP;
	}

	public String getCity() {
		return city;
	}

	public String getISP() {
		return ISP;
	}

	public String getFileType() {
		return fileType;
	}

	public String getProxyEnable() {
		return proxyEnable;
	}
}
