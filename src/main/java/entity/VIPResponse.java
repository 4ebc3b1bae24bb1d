package entity;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Answer of the VIP offers: the year and the month offer, each null when not offered.
 */
public class VIPResponse extends ApiResponse {
	private Vip yearVip;
	private Vip monthVip;

	@Override
	public void parse(JSONObject json) throws IOException {
		super.parse(json);
		yearVip = Vip.parse(json.optJSONObject("yearVip"));
		monthVip = Vip.parse(json.optJSONObject("monthVip"));
	}

	public Vip getYearVip() {
		return yearVip;
	}

	public Vip getMonthVip() {
		return monthVip;
	}

	/**
	 * One VIP offer. price is what is paid, listprice the price before discount.
	 */
	public static class Vip {
		public String vipGuid;
		public String vipTitle;
		public String vipDescription;
		public String partnerProductId;
		public Double price;
		public Double listprice;

		public Vip(String vipGuid, String vipTitle, Double price) {
			this(vipGuid, vipTitle, price, null);
		}

		public Vip(String vipGuid, String vipTitle, Double price, String partnerProductId) {
			this.vipGuid = vipGuid;
			this.vipTitle = vipTitle;
			this.price = price;
			this.partnerProductId = partnerProductId;
		}

		static Vip parse(JSONObject json) {
			if (json == null) {
				return null;
			}
			Vip vip = new Vip(optString(json, "vipGuid"), optString(json, "vipTitle"),
					json.optDouble("price"), optString(json, "partnerProductId"));
			vip.vipDescription = optString(json, "vipDescription");
			vip.listprice = json.optDouble("listprice");
			return vip;
		}
	}
}
