package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result the Hiveview pay app returns (extra "payPackageResult", JSON): code "N000000" = paid,
 * "E000014" = cancelled. A result that is no JSON leaves every field null.
 */
public class DomyPayResult {
	private String code;
	private String message;
	private String outTradeNo;
	private String orderId;

	public DomyPayResult(String resultJson) {
		try {
			JSONObject json = new JSONObject(resultJson);
			code = ApiResponse.optString(json, "code");
			message = ApiResponse.optString(json, "message");
			outTradeNo = ApiResponse.optString(json, "outTradeNo");
			orderId = ApiResponse.optString(json, "orderId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getOrderId() {
		return orderId;
	}
}
