package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of the state of an order (the pay systems' trade query actions).
 */
public class PayStatusRequest extends SignedInRequest {
	private String outTradeNo;
	private Double totalFee;

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setTotalFee(double totalFee) {
		this.totalFee = totalFee;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		return super.toJson().put("outTradeNo", outTradeNo).put("totalFee", totalFee);
	}
}
