package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of a Hiveview (Domy) order: adds the order id the Hiveview pay app returned.
 */
public class DomyPayStatusRequest extends PayStatusRequest {
	private String partnerOrderId;

	public void setPartnerOrderId(String partnerOrderId) {
		this.partnerOrderId = partnerOrderId;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		return super.toJson().put("partnerOrderId", partnerOrderId);
	}
}
