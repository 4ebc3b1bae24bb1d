/*
 * Stand-in for the order record of the Xiaomi TV pay SDK (com.xiaomi.mitv.osspay.sdk.data.PayOrder),
 * which no package registry serves. Only the members the app calls: the customer order id that
 * the app sends to its server to ask whether the order was paid. It carries no paid state.
 */
package com.xiaomi.mitv.osspay.sdk.data;

public class PayOrder {

	private String customerOrderId;

	public PayOrder(String customerOrderId) {
		this.customerOrderId = customerOrderId;
	}

	public String getCustomerOrderId() {
		return customerOrderId;
	}
}
