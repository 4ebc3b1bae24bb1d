package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of a QR code order (Alipay singleTradeQuery and WeChat publicPayTradeQuery).
 */
public class AliQrcodeSingleTradeQueryRequest extends SignedInRequest {
	private String mOutTradeNo;

	public void setmOutTradeNo(String mOutTradeNo) {
		this.mOutTradeNo = mOutTradeNo;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		return super.toJson().put("mOutTradeNo", mOutTradeNo);
	}
}
