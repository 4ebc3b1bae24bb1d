package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order of a VIP offer paid through the Hiveview (Domy) pay: adds the partner's product serial.
 */
public class DomyPayRequest extends PayRequest {
	private String productSerial;

	public void setProductSerial(String productSerial) {
		this.productSerial = productSerial;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		return super.toJson().put("productSerial", productSerial);
	}
}
