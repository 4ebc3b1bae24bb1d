package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of the fast registration of a device: a login answer plus the user name, password and
 * mobile of the account.
 */
public class AutoRegResponse extends LoginResponse {
	private String userName;
	private String passWord;
	private String mobile;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		userName = optString(json, "userName");
		passWord = optString(json, "passWord");
		mobile = optString(json, "mobile");
	}

	public String getUserName() {
		return userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getMobile() {
		return mobile;
	}
}
