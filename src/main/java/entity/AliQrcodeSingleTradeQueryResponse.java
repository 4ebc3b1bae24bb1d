package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of a QR code order query: mTradeResult is true once the order is paid.
 */
public class AliQrcodeSingleTradeQueryResponse extends ApiResponse {
	private boolean mTradeResult;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		mTradeResult = json.optBoolean("mTradeResult");
	}

	public boolean ismTradeResult() {
		return mTradeResult;
	}
}
