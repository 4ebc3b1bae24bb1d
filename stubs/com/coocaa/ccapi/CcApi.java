/*
 * Stand-in for the Coocaa TV pay SDK (com.coocaa.ccapi.CcApi), which no package registry serves.
 * Only the members the app calls. There is no Coocaa pay service on this machine, so every
 * purchase ends unpaid: purchase() answers the callback at once with PAYFAILED and a message
 * saying so.
 */
package com.coocaa.ccapi;

import android.content.Context;

public class CcApi {

	public interface PurchaseCallBack {
		void pBack(int status, String tradeId, String userLevel, String retMsg, double balance, String purcFrom);
	}

	public CcApi(Context context) {
	}

	public void purchase(OrderData order, PurchaseCallBack callBack) {
		if (callBack != null) {
			callBack.pBack(ApiDefData.PAYFAILED, order == null ? null : order.tradeId, null,
					"支付未完成：本机没有酷开支付服务", 0.0, null);
		}
	}
}
