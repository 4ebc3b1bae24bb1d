/*
 * Reads the expiry time and title of the VIP granted by a card code.
 */
package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of the activation of a VIP card code.
 */
public class DredgeVipResponse extends ApiResponse {
	private String vipExpiryTime;
	private String vipTitle;

	@Override
	public void parse(JSONObject json) throws IOException {
		// This throws before either field is read when errorCode is missing; afterwards an absent
		// or JSON null key leaves its field null.
		super.parse(json);
		vipExpiryTime = optString(json, "vipExpiryTime");
		vipTitle = optString(json, "vipTitle");
	}

	public String getVipExpiryTime() {
		return vipExpiryTime;
	}

	public String getVipTitle() {
		return vipTitle;
	}
}
