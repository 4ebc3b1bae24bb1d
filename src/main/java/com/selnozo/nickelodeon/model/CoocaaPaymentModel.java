/*
 * Extends PaymentModel for a TV payment SDK. It creates orders and queries their status through
 * the inherited request helpers, passing this class's endpoints and message codes. It then hands a
 * server-prepared order to the SDK's CcApi purchase flow. The SDK reports back in a callback,
 * which is wrapped in a CoocaaPayResult and posted to the Handler two seconds later.
 */
package com.selnozo.nickelodeon.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.coocaa.ccapi.ApiDefData;
import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;

import entity.CoocaaPayResult;
import entity.PayRequest;
import entity.PayResponse;
import entity.PayStatusRequest;

import utils.DebugLog;
import utils.ToastUtils;

import view.CustomProgressDialog;

public class CoocaaPaymentModel extends PaymentModel {
    private static final String TAG = "CoocaaPaymentModel";
    private CcApi ccApi;

    public CoocaaPaymentModel() {

    }

    /**
     * Only this constructor sets the context and handler and creates ccApi, which callCoocaaPayApp
     * needs.
     */
    public CoocaaPaymentModel(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        ccApi = new CcApi(context);
    }

    @Override
    public void createIvmallOrder(PayRequest payRequest) {
        String actionSuffix = "/coocaa/preparePay.action";
        int requestMsg = 10;
        // Delegates to the inherited overload, passing the full endpoint URL and message code 10.
        createIvmallOrder(payRequest, "http://api.kidstv.example" + actionSuffix, requestMsg);
    }

    public void queryPayStatus(PayStatusRequest payStatusRequest) {
        String actionSuffix = "/coocaa/singleTradeQuery.action";
        // The inherited helper receives two message codes, 11 and 12.
        queryPayStatus(payStatusRequest, "http://api.kidstv.example" + actionSuffix, 11, 12);
    }

    /**
     * Returns true as soon as purchase starts without throwing; the payment result arrives later
     * as message 13. If purchase throws, it closes the progress dialog, calls
     * notifyUpdateUI(true), shows the exception message as a toast and returns false.
     */
    public boolean callCoocaaPayApp(PayResponse payResponse) {
        boolean success = true;
        OrderData order = buildPayOrder(payResponse);
        DebugLog.d(TAG, order.toString());
        try {
            CcApi.PurchaseCallBack pb = new CcApi.PurchaseCallBack() {

                @Override
                public void pBack(int status, String tradeId, String userLevel, String retMsg, double balance, String purcFrom) {
                    String ss = null;
                    // The status is compared with the SDK's success and failure constants, and any
                    // other value gets the third label. The label is used only in the debug log.
                    if (ApiDefData.PAYSUCCESS == status) {
                        ss = "成功";
                    } else if (ApiDefData.PAYFAILED == status) {
                        ss = "失败";
                    } else {
                        ss = "异常";
                    }
                    String result = String
                            .format("支付：%s%n订单号：%s%n返回信息：%s%n用户等级：%s%n账户余额：%s%n支付方式：%s%n", ss, tradeId, retMsg, userLevel,
                                    balance, purcFrom);
                    DebugLog.d(TAG, result);
                    Message msg = Message.obtain(mHandler, 13);
                    msg.obj = new CoocaaPayResult(status, tradeId, userLevel, retMsg, balance, purcFrom);
                    // Delivery is delayed by 2000 ms after the callback fires.
                    mHandler.sendMessageDelayed(msg, 2000);
                }
            };

            ccApi.purchase(order, pb);
        } catch (Exception e) {
            e.printStackTrace();
            CustomProgressDialog.dismissProgressDialog();
            notifyUpdateUI(true);
            ToastUtils.showToast(mContext, e.getMessage(), false, false);
            success = false;
        }
        return success;

    }

    /**
     * Copies the subject, outTradeNo and totalFee from PayResponse. The app code, product type and
     * special type are fixed values.
     */
    private OrderData buildPayOrder(PayResponse response) {
        OrderData order = new OrderData();
        order.setappcode("COOCAA_APP_CODE");
        order.setProductName(response.getSubject());
        order.setProductType("虚拟");
        order.setSpecialType("0");
        order.setTradeId(response.getOutTradeNo());
        order.setamount(response.getTotalFee());
        return order;
    }

}
