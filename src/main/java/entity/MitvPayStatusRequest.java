package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of a Mi TV order: adds the Mi app id and the Mi access token as session.
 */
public class MitvPayStatusRequest extends PayStatusRequest {
	private String appId;
	private String session;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setSession(String session) {
		this.session = session;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		return super.toJson().put("appId", appId).put("session", session);
	}
}
