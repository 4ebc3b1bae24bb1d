/*
 * Handles payment for an order through an external pay manager, building on PaymentModel. Order
 * creation and status queries go through the base class with fixed endpoints and the numeric codes
 * passed to it. callHuanPayApp builds the pay string and hands it to the manager. The result comes
 * back on the callback and is posted to mHandler as message 23, carrying a HuanPayResult with the
 * trade number, status and message. If the pay call throws, the progress dialog is dismissed, the
 * UI is refreshed, the error is shown in a toast and false is returned.
 */
package com.selnozo.nickelodeon.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import entity.HuanPayResult;
import entity.PayRequest;
import entity.PayResponse;
import entity.PayStatusRequest;

import tv.huan.sdk.pay2.jar.HuanCallback;
import tv.huan.sdk.pay2.jar.HuanPayManager;

import utils.DebugLog;
import utils.ToastUtils;

import view.CustomProgressDialog;

public class HuanPaymentModel extends PaymentModel {
	private static final String TAG = "HuanPaymentModel";
	private HuanPayManager mHuanPayManager;

	public HuanPaymentModel() {
	}

	/**
	 * A pay manager is obtained only when the context is an Activity; otherwise mHuanPayManager
	 * stays null.
	 */
	public HuanPaymentModel(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		if (mContext instanceof Activity) {
			mHuanPayManager = HuanPayManager.getInstance((Activity) mContext,
					mHandler);
		}
	}

	/**
	 * Lets the caller supply the pay manager directly instead of obtaining it from an Activity.
	 */
	public HuanPaymentModel(Context context, Handler handler,
			HuanPayManager huanPayManager) {
		this.mContext = context;
		this.mHandler = handler;
		this.mHuanPayManager = huanPayManager;
	}

	@Override
	public void createIvmallOrder(PayRequest payRequest) {
		String url = "http://api.example/huan/preparePay.action";
		createIvmallOrder(payRequest, url, 20);
	}
	
	public void queryPayStatus(PayStatusRequest payStatusRequest) {
		String url = "http://api.example/huan/singleTradeQuery.action";
		queryPayStatus(payStatusRequest, url, 21, 22);
	}

	public boolean callHuanPayApp(PayResponse payResponse) {
		boolean isFinished = true;
		// Kept final so that the callback can read the trade number once payment ends.
		final PayResponse mPayResponse = payResponse;
		String pay = buildPayParameter(mPayResponse);
		DebugLog.d(TAG, pay);

		try {
			mHuanPayManager.pay(pay, new HuanCallback() {
				@Override
				public void callback(int status, String msg) {
					// Message.obtain sets mHandler as the target with what = 23, so the result is
					// handled on that handler's thread.
					Message message = Message.obtain(mHandler, 23);
					message.obj = new HuanPayResult(mPayResponse
							.getOutTradeNo(), status, msg);
					mHandler.sendMessage(message);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			CustomProgressDialog.dismissProgressDialog();
			notifyUpdateUI(true);
			ToastUtils.showToast(mContext, e.getMessage(), false, false);
			isFinished = false;
		}

		return isFinished;
	}

	private String buildPayParameter(PayResponse payResponse) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("appSerialNo=").append(
				payResponse.getOutTradeNo());
		stringBuilder.append("&appPayKey=").append("YOUR_APP_PAY_KEY");
        String productName = payResponse.getSubject();
        stringBuilder.append("&productName=").append(productName);
		stringBuilder.append("&productCount=1");
		// Converts the fee to cents, truncating toward zero: 12.5 becomes 1250.
		int totalCent = (int) (payResponse.getTotalFee() * 100.0);
		stringBuilder.append("&productPrice=").append(totalCent);
		stringBuilder.append("&orderType=rmb");
		String callbackStr = payResponse.getCallback();
		stringBuilder.append("&noticeUrl=").append(callbackStr);
		return stringBuilder.toString();
	}

}
