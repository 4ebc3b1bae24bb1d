package entity;

/**
 * Result of the Huan pay callback for an order: state 1 = paid.
 */
public class HuanPayResult {
	private String outTradeNo;
	private int state;
	private String message;

	public HuanPayResult(String outTradeNo, int state, String message) {
		this.outTradeNo = outTradeNo;
		this.state = state;
		this.message = message;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public int getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}
}
