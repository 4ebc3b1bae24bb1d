package com.selnozo.nickelodeon.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.msp.demo.AlipayClient;
import com.aliyun.pay.client.YunOSPayClient;
import com.aliyun.pay.client.YunOSPayResult;
import com.selnozo.nickelodeon.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import entity.AliPayRequest;
import entity.AliPayResponse;
import entity.DomyPayRequest;
import entity.DomyPayResponse;
import entity.MitvPayRequest;
import entity.PayRequest;
import entity.PayResponse;
import entity.PayStatusRequest;
import entity.TenPayRequest;
import entity.TenPayResponse;
import entity.YunPayRequest;
import entity.YunPayResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.ToastUtils;

import view.CustomProgressDialog;

/**
 * Orders a VIP offer from the server, hands the order to the pay system and asks the server
 * whether it was paid. Every result goes to the handler as a message; per pay system with base N
 * (30 Hiveview, 40 Mi TV, 50 YunOS, 60 Alipay, 70 WeChat): N = order made (obj: its answer),
 * N+1 = the server confirmed the payment (obj: the VIP title), N+2 = not confirmed yet (obj: the
 * query, to ask again), N+3 = answer of the pay system; 100 (obj: Boolean) enables or disables
 * the pay buttons. Only the server's answer makes an order paid.
 */
public class PaymentModel {
	private static final String TAG = "PaymentModel";
	private static final String API = "http://api.example";
	/** Pause before a query that was not confirmed is handed back to be asked again. */
	private static final int QUERY_RETRY_DELAY = 3000;

	protected Context mContext;
	protected Handler mHandler;

	public PaymentModel() {
	}

	public PaymentModel(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void createIvmallOrder(PayRequest payRequest) {
		if (payRequest instanceof DomyPayRequest) {
			createIvmallOrder(payRequest, API + "/domypay/preparePay.action", 30);
		} else if (payRequest instanceof MitvPayRequest) {
			createIvmallOrder(payRequest, API + "/mitvpay/preparePay.action", 40);
		} else if (payRequest instanceof YunPayRequest) {
			createIvmallOrder(payRequest, API + "/yunpay/preparePay.action", 50);
		} else if (payRequest instanceof AliPayRequest) {
			createIvmallOrder(payRequest, API + "/alipay/preparePay.action", 60);
		} else if (payRequest instanceof TenPayRequest) {
			createIvmallOrder(payRequest, API + "/tenpay/preparePay.action", 70);
		}
	}

	/**
	 * Posts msgWhat with the order's answer, typed after the request (PayResponse for the pay
	 * systems that need no more).
	 */
	protected void createIvmallOrder(final PayRequest payRequest, String url, final int msgWhat) {
		CustomProgressDialog.createDialog(mContext, null, true);
		HttpUtil.SendRequest(url, payRequest.toJsonString(), new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				PayResponse response = payRequest instanceof DomyPayRequest ? new DomyPayResponse()
						: payRequest instanceof YunPayRequest ? new YunPayResponse()
						: payRequest instanceof AliPayRequest ? new AliPayResponse()
						: payRequest instanceof TenPayRequest ? new TenPayResponse()
						: new PayResponse();
				response.fromJsonString(content);
				if ("0".equals(response.getErrorCode())) {
					Message.obtain(mHandler, msgWhat, response).sendToTarget();
				} else {
					failed(response.getErrorMessage() != null ? response.getErrorMessage()
							: mContext.getString(R.string.pay_order_failed));
				}
			}

			@Override
			public void onFailure() {
				failed(mContext.getString(R.string.pay_order_failed));
			}
		});
	}

	public void queryPayStatus(PayStatusRequest payStatusRequest, String payType) {
		int base = "domypay".equals(payType) ? 30 : "mitvpay".equals(payType) ? 40
				: "yunpay".equals(payType) ? 50 : "alipay".equals(payType) ? 60 : 70;
		queryPayStatus(payStatusRequest, API + "/" + payType + "/singleTradeQuery.action", base + 1, base + 2);
	}

	/**
	 * Posts successWhat with the VIP title when the server says the order is paid
	 * (errorCode "0" and tradeResult true), else failWhat with the query after a pause.
	 */
	protected void queryPayStatus(final PayStatusRequest payStatusRequest, String url, final int successWhat,
			final int failWhat) {
		HttpUtil.SendRequest(url, payStatusRequest.toJsonString(), new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject json = new JSONObject(content);
					if ("0".equals(json.optString("errorCode")) && json.optBoolean("tradeResult")) {
						CustomProgressDialog.dismissProgressDialog();
						Message.obtain(mHandler, successWhat, json.optString("vipTitle")).sendToTarget();
						return;
					}
				} catch (JSONException e) {
					DebugLog.e(TAG, "pay status: " + e.getMessage());
				}
				onFailure();
			}

			@Override
			public void onFailure() {
				mHandler.sendMessageDelayed(Message.obtain(mHandler, failWhat, payStatusRequest), QUERY_RETRY_DELAY);
			}
		});
	}

	protected void notifyUpdateUI(boolean enabled) {
		Message.obtain(mHandler, 100, Boolean.valueOf(enabled)).sendToTarget();
	}

	private void failed(String message) {
		CustomProgressDialog.dismissProgressDialog();
		notifyUpdateUI(true);
		ToastUtils.showToast(mContext, message, false, false);
	}

	/**
	 * Hands the order to the Alipay client; its answer (63) is the result string that the app
	 * reads with Result.
	 */
	public boolean callAliPayApp(AliPayResponse aliPayResponse) {
		Message.obtain(mHandler, 63, AlipayClient.pay(aliPayResponse.getOutTradeNo(), aliPayResponse.getTotalFee()))
				.sendToTarget();
		return true;
	}

	/**
	 * Hands the order to the Mi TV pay; the order it gives back (43) is then asked about on the
	 * server.
	 */
	public boolean callMitvPayApp(PayResponse payResponse, String accessToken, String macKey) {
		PayOrder order = ThirdPayProxy.instance(mContext).pay(payResponse.getOutTradeNo(), payResponse.getTotalFee(),
				accessToken, macKey);
		Message.obtain(mHandler, 43, order).sendToTarget();
		return true;
	}

	/**
	 * Hands the order to the YunOS pay; its result goes with the order to the handler (53).
	 */
	public boolean callYunPayApp(YunPayResponse yunPayResponse) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(YunOSPayResult.class.getName(),
				YunOSPayClient.pay(yunPayResponse.getOutTradeNo(), yunPayResponse.getTotalFee()));
		result.put(YunPayResponse.class.getName(), yunPayResponse);
		Message.obtain(mHandler, 53, result).sendToTarget();
		return true;
	}

	/**
	 * Sends the order to the WeChat app; its answer comes back through the activity's WeChat
	 * handler. extData carries the trade number and fee for the status query.
	 */
	public boolean callTenPayApp(TenPayResponse tenPayResponse, IWXAPI wxApi) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.prepayId = tenPayResponse.getOutTradeNo();
		try {
			req.extData = new JSONObject().put("out_trade_no", tenPayResponse.getOutTradeNo())
					.put("total_fee", tenPayResponse.getTotalFee()).toString();
		} catch (JSONException e) {
			DebugLog.e(TAG, e.getMessage());
		}
		if (!wxApi.sendReq(req)) {
			failed(mContext.getString(R.string.pay_app_unavailable));
			return false;
		}
		return true;
	}
}
