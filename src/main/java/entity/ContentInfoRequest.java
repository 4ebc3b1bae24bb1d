/*
 * Sends the token plus the contentId of the episode whose card is wanted.
 */
package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of one episode's introduction card (…/mnj/content/info.action).
 */
public class ContentInfoRequest extends SignedInRequest {
	private String contentId;

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		// A null contentId is left out of the JSON.
		return super.toJson().put("contentId", contentId);
	}
}
