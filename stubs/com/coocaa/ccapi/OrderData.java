/*
 * Stand-in for the order of the Coocaa TV pay SDK (com.coocaa.ccapi.OrderData), which no package
 * registry serves. Only the setters the app calls (in the SDK's spelling) and toString, which
 * the app logs.
 */
package com.coocaa.ccapi;

public class OrderData {

	String appcode;
	String productName;
	String productType;
	String specialType;
	String tradeId;
	double amount;

	public void setappcode(String appcode) {
		this.appcode = appcode;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setSpecialType(String specialType) {
		this.specialType = specialType;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public void setamount(double amount) {
		this.amount = amount;
	}

	@Override
	public String toString() {
		return "OrderData{appcode=" + appcode + ", productName=" + productName + ", productType="
				+ productType + ", specialType=" + specialType + ", tradeId=" + tradeId + ", amount="
				+ amount + "}";
	}
}
