package entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order of a VIP offer (the pay systems' preparePay/qrCodeGen actions). The subclasses name the
 * pay system the order is for.
 */
public class PayRequest extends SignedInRequest {
	private String vipGuid;
	private Double price;

	public PayRequest() {
	}

	public PayRequest(String token, String vipGuid, Double price) {
		super(token);
		this.vipGuid = vipGuid;
		this.price = price;
	}

	public void setVipGuid(String vipGuid) {
		this.vipGuid = vipGuid;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		return super.toJson().put("vipGuid", vipGuid).put("price", price);
	}
}
