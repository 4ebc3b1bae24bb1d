package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of a QR code order: the pay URL to draw and the trade number to query.
 */
public class AliQrCodePayResponse extends ApiResponse {
	private String mQrCodeURL;
	private String mOutTradeNo;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		mQrCodeURL = optString(json, "mQrCodeURL");
		mOutTradeNo = optString(json, "mOutTradeNo");
	}

	public String getmQrCodeURL() {
		return mQrCodeURL;
	}

	public String getmOutTradeNo() {
		return mOutTradeNo;
	}
}
