package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of a Hiveview (Domy) order: what the Hiveview pay app is started with.
 */
public class DomyPayResponse extends PayResponse {
	private String productSerial;
	private String appendAttr;
	private String signToken;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		productSerial = optString(json, "productSerial");
		appendAttr = optString(json, "appendAttr");
		signToken = optString(json, "signToken");
	}

	public String getProductSerial() {
		return productSerial;
	}

	public String getAppendAttr() {
		return appendAttr;
	}

	public String getSignToken() {
		return signToken;
	}
}
