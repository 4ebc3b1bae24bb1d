package entity;

/**
 * Result of the Coocaa purchase callback: status 0 = paid, tradeId = the order's trade number.
 * The user level, balance and pay channel of the callback are not kept.
 */
public class CoocaaPayResult {
	private int resultStatus;
	private String tradeId;
	private String resultMsg;

	public CoocaaPayResult(int resultStatus, String tradeId, String userLevel, String resultMsg,
			double balance, String purchaseFrom) {
		this.resultStatus = resultStatus;
		this.tradeId = tradeId;
		this.resultMsg = resultMsg;
	}

	public int getResultStatus() {
		return resultStatus;
	}

	public String getTradeId() {
		return tradeId;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
