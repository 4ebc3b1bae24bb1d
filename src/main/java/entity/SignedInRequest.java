package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON API requests: the account token. Subclasses add their fields in toJson().
 * Fields left null are not sent.
 */
public class SignedInRequest {
	protected String token;

	public SignedInRequest() {
	}

	public SignedInRequest(String token) {
		this.token = token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	protected JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("token", token);
		return json;
	}

	public String toJsonString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "{}";
		}
	}
}
