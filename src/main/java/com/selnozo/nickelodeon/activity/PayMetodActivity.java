/*
 * Lets the user pick a payment method for a VIP purchase and then drives that payment through to
 * confirmation. onCreate reads the price, VIP guid and title from the launching intent and the
 * token from shared preferences, then shows a QR code fragment for the default method. Focus
 * changes, and on non-TV devices radio checks, either swap that fragment or create an order
 * through PaymentModel for in-app payment. PaymentModel reports back to MyHandler as numbered
 * messages. The handler launches the payment app, turns its result into status queries and retries
 * those queries up to a limit; on confirmation it opens PaySucceedActivity and closes this screen.
 */
package com.selnozo.nickelodeon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alipay.android.msp.demo.Result;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.fragment.QrcodePayFregment;
import com.selnozo.nickelodeon.model.PaymentModel;
import com.baidu.mobstat.StatService;
import com.tencent.mm.sdk.modelpay.PayResp;

import entity.AliPayRequest;
import entity.AliPayResponse;
import entity.PayRequest;
import entity.PayStatusRequest;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.NetworkUtil;
import utils.ScreenUtils;
import utils.ToastUtils;

import view.CustomProgressDialog;

public class PayMetodActivity extends FragmentActivity{
    private static final String TAG = "PayMetodActivity";
    /**
     * Created while the activity is constructed on the main thread, so messages posted to it are
     * handled on the UI thread.
     */
    private Handler mHandler = new MyHandler();
    private FragmentManager fragmentManager;
    public static final String QRCODE_NAME = "QrcodeName";
    public static final int REQUEST_CODE_XIAOMI_OAUTH_TOKEN = 10001;
    
    private Double mPrice;
    private String mVipGuid;
    private String mVipTitle;
    private String mToken;
    private boolean mIsMonthPrice;
    
    /**
     * One polling retry counter per channel. Each is reset to 0 when a payment result starts
     * polling and again after polling gives up, so every payment gets a fresh retry budget.
     */
    private final AtomicInteger mAlipayQueryStatusCounter = new AtomicInteger();
    private final AtomicInteger mTenpayQueryStatusCounter = new AtomicInteger();

    private RadioGroup radioGroupTab;
    private RadioButton alipayPay;
    private RadioButton alipayPayQrcode;
    private RadioButton wechatPayQrcode;
    private View menuBack;
    
    private String mAccessToken;
    
    private boolean mIsAccessTokenExpired;

    private long mExpiresAt;

    private String mMacAlgorithm;

    private String mMacKey;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_tab_3);
        fragmentManager = getSupportFragmentManager();
        getIntentValues();
        
        // getIntentValues does not set mToken, so the token comes from the app's private
        // preferences here. It stays null if that key is absent, and the null is then passed into
        // every request built below.
        if (mToken == null || mToken.isEmpty()) {
            mToken = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE).getString("MonNickelodeonJuniorivmallTokenKey", null);
        }
        
        // Picks which statistics event ids are sent later. A price of 30 gives true and the
        // "pf40"/"ps40" ids; a price of 238 gives false and the "pf238"/"ps238" ids. A missing
        // Price extra reads as 0.0 and also gives true.
        mIsMonthPrice = mPrice < 50;
        
        radioGroupTab = (RadioGroup) this.findViewById(R.id.main_radiogroup);
        alipayPay = (RadioButton) this.findViewById(R.id.alipay_pay);
        alipayPayQrcode = (RadioButton) this.findViewById(R.id.alipay_pay_qrcode);
        wechatPayQrcode = (RadioButton) this.findViewById(R.id.wechat_pay_qrcode);
        //default focus
        alipayPayQrcode.requestFocus();
        alipayPayQrcode.setChecked(true);
        // Shows the default method's fragment at once, so the content area is filled before the
        // user moves focus.
        skipToQrcodePayFregment("alipay");
        
        menuBack = findViewById(R.id.menu_back);

        // On non-TV devices the in-app payment button is made visible. On TV that button keeps the
        // visibility the layout gives it, and only the group's weight sum is set, to 2.
        if (!ScreenUtils.isTv(this)) {
            alipayPay.setVisibility(View.VISIBLE);
        } else {
            radioGroupTab.setWeightSum(2);
        }
        setOnListener();
    }

    private void setOnListener() {
        // Gaining focus also selects, so a remote-control D-pad can switch tabs without a click.
        // Each listener checks its button and runs the matching action.
        alipayPay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((RadioButton) v).setChecked(true);
                    PaymentModel paymentModel = new PaymentModel(
                            PayMetodActivity.this, mHandler);
                    PayRequest payRequest = new AliPayRequest();
                    // A new order is requested every time this button gains focus. The model's
                    // answer arrives in MyHandler.
                    createIvmallOrder(payRequest, paymentModel);
                    alipayPay.requestFocus();
                    alipayPay.setChecked(true);
                }
            }
        });

        alipayPayQrcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((RadioButton) v).setChecked(true);
                    skipToQrcodePayFregment("alipay");
                    alipayPayQrcode.requestFocus();
                    alipayPayQrcode.setChecked(true);
                }
            }
        });

        wechatPayQrcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((RadioButton) v).setChecked(true);
                    skipToQrcodePayFregment("wechat");
                    wechatPayQrcode.requestFocus();
                    wechatPayQrcode.setChecked(true);
                }
            }
        });
        
        menuBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PayMetodActivity.this.finish();
            }
        });

        // Check changes trigger actions only on non-TV devices, and only after an online check.
        // When offline, AlertActivity is shown and no fragment or order is touched.
        if (!ScreenUtils.isTv(this)) {
            radioGroupTab
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (!NetworkUtil.isOnline(PayMetodActivity.this)) {
                                showError(getString(R.string.check_connect));
                                return;
                            }
    
                            switch (checkedId) {
                            case R.id.alipay_pay:
                                PaymentModel paymentModel = new PaymentModel(
                                        PayMetodActivity.this, mHandler);
                                PayRequest payRequest = new AliPayRequest();
                                createIvmallOrder(payRequest, paymentModel);
                                break;
                            case R.id.alipay_pay_qrcode:
                                skipToQrcodePayFregment("alipay");
                                break;
                            case R.id.wechat_pay_qrcode:
                                skipToQrcodePayFregment("wechat");
                                break;
                            default:
                                break;
                            }
                        }
                    });
        }
    }
    
    private void getIntentValues() {
        // The launching intent must carry extras. Within them, a missing Price reads as 0.0 and a
        // missing title or guid as null.
        mPrice = getIntent().getExtras().getDouble("Price");
        mVipGuid = getIntent().getExtras().getString("vipGuid");
        mVipTitle = getIntent().getExtras().getString("vipTitle");
    }
    
    /**
     * Each call replaces whatever is in the llllayout container with a new fragment. The method
     * name ("alipay" or "wechat") is passed under QRCODE_NAME, together with the price, title and
     * guid. commitAllowingStateLoss lets this run from focus callbacks even after state has been
     * saved, though the change may then be lost on a restore.
     */
    public void skipToQrcodePayFregment(String pay_method) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        QrcodePayFregment pf = new QrcodePayFregment();
        Bundle bundle = new Bundle();
        bundle.putString(QRCODE_NAME, pay_method);
        bundle.putDouble("Price", mPrice);
        bundle.putString("vipTitle", mVipTitle);
        bundle.putString("vipGuid", mVipGuid);
        pf.setArguments(bundle);
        ft.replace(R.id.llllayout, pf, QrcodePayFregment.TAG);
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Fills the shared order fields (token, price, guid) on the request before handing it to the
     * model.
     */
    private void createIvmallOrder(PayRequest payRequest, PaymentModel paymentModel) {
        payRequest.setToken(mToken);
        payRequest.setPrice(mPrice);
        payRequest.setVipGuid(mVipGuid);
        paymentModel.createIvmallOrder(payRequest);
    }

    /**
     * Errors appear in a separate AlertActivity, which receives the text under "AlertMessageKey".
     */
    protected void showError(String errorStr) {
        Intent intent = new Intent(this, AlertActivity.class);
        intent.putExtra("AlertMessageKey", errorStr);
        startActivity(intent);
    }
    
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler{
        /**
         * This model is built with the handler itself, so replies to the queries and app calls
         * started below come back to this same handler.
         */
        PaymentModel paymentModel = new PaymentModel(PayMetodActivity.this, this);
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 60:
                DebugLog.d(TAG, "MSG_WHAT_ALIPAY");
                AliPayResponse aliPayResponse = (AliPayResponse) msg.obj;
                // When the payment app cannot be launched, only a failure statistics event is
                // recorded. No toast is shown and the dialog is left unchanged.
                boolean isCalledAliPay = paymentModel.callAliPayApp(aliPayResponse);
                if (!isCalledAliPay) {
                    if (mIsMonthPrice) {
                        StatService.onEvent(PayMetodActivity.this, "pf40", "pass", 1);
                    } else {
                        StatService.onEvent(PayMetodActivity.this, "pf238", "pass", 1);
                    }
                }
                break;
                
            case 63:
                DebugLog.d(TAG, "MSG_WHAT_ALIPAY_RQF_PAY");
                String data = (String) msg.obj;
                DebugLog.d(TAG, data);
                // A null result string is ignored: no event, no toast, no query.
                if (data != null) {
                    Result result = new Result(data);
                    // Only the status "9000" counts as success here. Any other status records a
                    // failure event, closes the progress dialog and shows the result's own status
                    // text.
                    if ("9000".equals(result.getResultStatus())) {
                        if (mIsMonthPrice) {
                            StatService.onEvent(PayMetodActivity.this, "ps40", "pass", 1);
                        } else {
                            StatService.onEvent(PayMetodActivity.this, "ps238", "pass", 1);
                        }
                        PayStatusRequest payStatusRequest = new PayStatusRequest();
                        payStatusRequest.setToken(mToken);
                        payStatusRequest.setOutTradeNo(result.getOutTradeNo());
                        payStatusRequest.setTotalFee(result.getTotalFee());
                        // The progress dialog stays up for the whole polling run and is dismissed
                        // only on failure or timeout.
                        CustomProgressDialog.createDialog(PayMetodActivity.this, null, true);
                        // Resetting before the first query gives this payment the full retry
                        // budget that case 62 enforces.
                        mAlipayQueryStatusCounter.set(0);
                        paymentModel.queryPayStatus(payStatusRequest, "alipay");
                    } else {
                        if (mIsMonthPrice) {
                            StatService.onEvent(PayMetodActivity.this, "pf40",
                                    "pass", 1);
                        } else {
                            StatService.onEvent(PayMetodActivity.this,
                                    "pf238", "pass", 1);
                        }
                        CustomProgressDialog.dismissProgressDialog();
                        ToastUtils.showToast(PayMetodActivity.this, result.getResultStatusText(), false, false);
                    }
                }
                break;
                
            case 73:
                DebugLog.d(TAG, "MSG_WHAT_TENPAY_RQF_PAY");
                PayResp resp = (PayResp) msg.obj;
                // An errCode of 0 is treated as success; every other value takes the failure
                // branch and shows resp.errStr.
                if (resp.errCode == 0) {
                    if (mIsMonthPrice) {
                        StatService.onEvent(PayMetodActivity.this, "ps40", "pass", 1);
                    } else {
                        StatService.onEvent(PayMetodActivity.this, "ps238", "pass", 1);
                    }
                    PayStatusRequest payStatusRequest = new PayStatusRequest();
                    payStatusRequest.setToken(mToken);
                    // When extData is null or cannot be parsed, the query still goes out with the
                    // token plus any field set before the exception. getString and getDouble throw
                    // when a key is missing, so a missing total_fee still leaves out_trade_no set.
                    if (resp.extData != null) {
                        try {
                            JSONObject extData = new JSONObject(resp.extData);
                            payStatusRequest.setOutTradeNo(extData.getString("out_trade_no"));
                            payStatusRequest.setTotalFee(extData.getDouble("total_fee"));
                        } catch (JSONException e) {
                        }
                    }
                    CustomProgressDialog.createDialog(PayMetodActivity.this, null, true);
                    mTenpayQueryStatusCounter.set(0);
                    paymentModel.queryPayStatus(payStatusRequest, "tenpay");
                } else {
                    if (mIsMonthPrice) {
                        StatService.onEvent(PayMetodActivity.this, "pf40", "pass", 1);
                    } else {
                        StatService.onEvent(PayMetodActivity.this, "pf238", "pass", 1);
                    }
                    CustomProgressDialog.dismissProgressDialog();
                    ToastUtils.showToast(PayMetodActivity.this, resp.errStr, false, false);
                }
                break;
                
            case 100:
                // Only logged; nothing on screen changes.
                DebugLog.d(TAG, "MSG_WHAT_UPDATE_UI");
                break;
            
            // payment confirmed
            case 41:
            case 51:
            case 61:
            case 71:
                // The price, title and guid are forwarded to the success screen. finish() then
                // removes this screen, so Back does not return to the method picker.
                Intent intent = new Intent(PayMetodActivity.this, PaySucceedActivity.class);
                intent.putExtra("vipTitle", mVipTitle);
                intent.putExtra("vipGuid", mVipGuid);
                intent.putExtra("Price", mPrice);
                startActivity(intent);
                PayMetodActivity.this.finish();
                break;
                
            // alipay query pay status
            case 62:
                // getAndIncrement returns the value before the increment. Starting from 0, the
                // messages that see 0 through 10 resend the query, giving 11 retries. The one that
                // sees 11 gives up, closes the dialog, shows the fixed timeout toast and resets
                // the counter to 0.
                if (mAlipayQueryStatusCounter.getAndIncrement() > 10) {
                    CustomProgressDialog.dismissProgressDialog();
                    ToastUtils.showToast(PayMetodActivity.this, "收到支付成功通知，等待服务器确认超时，请稍后查看个人信息。", false, false);
                    mAlipayQueryStatusCounter.set(0);
                } else {
                    CustomProgressDialog.createDialog(PayMetodActivity.this, null, true);
                    // msg.obj is expected to be the PayStatusRequest to resend. It is passed back
                    // unchanged, so each retry queries the same trade number and fee.
                    PayStatusRequest payStatusRequest = (PayStatusRequest) msg.obj;
                    paymentModel.queryPayStatus(payStatusRequest, "alipay");
                }
                break;
                
            // tenpay query pay status
            case 72:
                // Same retry rule as case 62, counted separately for the tenpay channel: 11
                // resends, then the timeout toast and a reset to 0.
                if (mTenpayQueryStatusCounter.getAndIncrement() > 10) {
                    CustomProgressDialog.dismissProgressDialog();
                    ToastUtils.showToast(PayMetodActivity.this, "收到支付成功通知，等待服务器确认超时，请稍后查看个人信息。", false, false);
                    mTenpayQueryStatusCounter.set(0);
                } else {
                    CustomProgressDialog.createDialog(PayMetodActivity.this, null, true);
                    PayStatusRequest payStatusRequest = (PayStatusRequest) msg.obj;
                    paymentModel.queryPayStatus(payStatusRequest, "tenpay");
                }
                break;
            default:
                break;
            }
        }
    }
}
