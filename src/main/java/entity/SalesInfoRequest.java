package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request of the sales banner of a screen (…/mnj/buy/salesInfo.action), e.g. location "vipList".
 */
public class SalesInfoRequest extends SignedInRequest {
	private String location;

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		return super.toJson().put("location", location);
	}
}
