package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of an order (preparePay): the trade number, the subject and amount to show in the pay
 * system, and the URL the pay system notifies. The subclasses are the answers of the pay systems
 * that need more.
 */
public class PayResponse extends ApiResponse {
	private String outTradeNo;
	private String subject;
	private double totalFee;
	private String callback;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		outTradeNo = optString(json, "outTradeNo");
		subject = optString(json, "subject");
		totalFee = json.optDouble("totalFee", 0);
		callback = optString(json, "callback");
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getSubject() {
		return subject;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public String getCallback() {
		return callback;
	}
}
