/*
 * Shows the purchase screen for one VIP offer and drives each payment channel from button press to
 * confirmation. A click builds a channel-specific request carrying token, price and VIP id, and
 * hands it to a PaymentModel, except the two QR-code buttons, which forward the offer to
 * QrcodePayActivity. The model and the payment apps report back as numbered messages to MyHandler,
 * which launches the channel app, reacts to its result and polls the order status. The polling
 * uses one counter per channel, and success opens PaySucceedActivity. The channel buttons stay
 * disabled while an order is in flight and are re-enabled on failure or timeout.
 */
package com.selnozo.nickelodeon.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.alipay.android.msp.demo.Result;
import com.aliyun.pay.client.YunOSPayResult;
import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.PaymentModel;
import com.baidu.mobstat.StatService;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

import entity.AliPayRequest;
import entity.AliPayResponse;
import entity.MitvPayRequest;
import entity.MitvPayStatusRequest;
import entity.PayRequest;
import entity.PayResponse;
import entity.PayStatusRequest;
import entity.TenPayRequest;
import entity.TenPayResponse;
import entity.YunPayRequest;
import entity.YunPayResponse;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.NetworkUtil;
import utils.ToastUtils;

import view.CustomProgressDialog;

public class PaymentMethodActivity extends HLBaseActivity{
    private static final String TAG = "PaymentMethodActivity";
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only if it
     * still points at this instance, so a newer screen that replaced it keeps its reference.
     */
    public static PaymentMethodActivity mPaymentMethodActivity;

    /**
     * Extra key telling QrcodePayActivity which channel to render; onClick puts either "alipay" or
     * "wechat" under it.
     */
    public static final String QRCODE_NAME="QrcodeName";
    /**
     * Request code matched in onActivityResult to route the returned bundle to processAuthResult.
     */
    public static final int REQUEST_CODE_XIAOMI_OAUTH_TOKEN = 10001;

    private String mVipGuid;
    private String mVipTitle;
    /**
     * Read from the "Price" extra; getDouble yields 0.0 when the extra is absent, so the later
     * toString and comparison see a value, not null.
     */
    private Double mPrice;
    private boolean mIsMonthPrice;
    private RelativeLayout mMitvpay;
    private RelativeLayout mYunpay;
	private RelativeLayout mAlipay;
    private RelativeLayout mAlipayQrcode;
    private RelativeLayout mWechat;
    private RelativeLayout mWechatQrcode;
    private View mBack;
    private SelnozoTextView mTitle;
    
    /**
     * Sent with every order and status request; filled from shared preferences in onCreate when
     * the launching screen left it empty.
     */
    private String mToken;
    private String mAccessToken; // access token to client.
    private String mMacKey; // encrypt key to client.
    private String mMacAlgorithm; // encrypt alg to client.
    /**
     * Wall-clock milliseconds at auth time plus the raw "expires_in" value, or just the auth time
     * if that value did not parse.
     */
    private long mExpiresAt;
    private String mErrorDescription;
    /**
     * Read in onActivityResult together with mMitvPayResponse to choose between resending a saved
     * response and creating a fresh order.
     */
    private boolean mIsAccessTokenExpired;

    private PayResponse mMitvPayResponse;

    private SelnozoTextView mPayMoney;

    /**
     * Each counter counts status queries for one channel; a result handler resets it to 0 before
     * the first query, and the matching poll case gives up once the old value exceeds 10.
     */
    private final AtomicInteger mMitvpayQueryStatusCounter = new AtomicInteger();
    private final AtomicInteger mYunpayQueryStatusCounter = new AtomicInteger();
    private final AtomicInteger mAlipayQueryStatusCounter = new AtomicInteger();
    private final AtomicInteger mTenpayQueryStatusCounter = new AtomicInteger();

    /**
     * Every PaymentModel in this class posts to this handler, so all channel callbacks are
     * processed on the main thread in MyHandler.handleMessage.
     */
    private Handler mHandler = new MyHandler();

    /** WeChat */
    private IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    /**
     * Receives WeChat callbacks delivered through handleIntent in onCreate and onNewIntent; only
     * pay responses go on to the handler.
     */
    private IWXAPIEventHandler wxEventHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq req) {
            DebugLog.d(TAG, "onPayRequest, openId = " + req.openId);
        }

        @Override
        public void onResp(BaseResp resp) {
            DebugLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);

            // 5: pay-by-WeChat command
            if (resp.getType() == 5) {
                // Shows the raw error code and text to the user before the handler acts on the
                // same response.
                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentMethodActivity.this);
                builder.setTitle("支付提示");
                builder.setMessage("微信支付结果：" + String.valueOf(resp.errCode) + ", " + resp.errStr);
                builder.show();

                // 73: WeChat pay result
                Message msg = mHandler.obtainMessage(73);
                // The handler casts this to PayResp in case 73, so only pay-type responses may be
                // posted here.
                msg.obj = resp;
                mHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (mPaymentMethodActivity == this) {
            mPaymentMethodActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method);
        // Published before the views exist, so code that reaches the static field during the rest
        // of onCreate sees a screen whose fields may still be null.
        mPaymentMethodActivity =this;

        // initView must run first because it assigns mPayMoney, which is written at the end of
        // onCreate, and the listeners the buttons need.
        initView();
        getIntentValues();

        // Null and empty token both fall back to the stored value; if nothing is stored the token
        // stays null and is sent as such.
        if (null == mToken || mToken.isEmpty()) {
            mToken = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE)
                    .getString("MonNickelodeonJuniorivmallTokenKey", null);
        }

        // Picks which analytics event ids are reported: a price of 30.0 gives true and the
        // "pf40"/"ps40" events, while 238.0 gives false and "pf238"/"ps238".
        mIsMonthPrice = (mPrice < 50.0);

        // Lets a WeChat callback that arrived in the launching intent reach wxEventHandler.
        wxApi.handleIntent(getIntent(), wxEventHandler);

        // With mPrice 30.0 the label reads 共需支付：￥30.0元, since Double.toString keeps one decimal.
        mPayMoney.setText("共需支付：￥" + mPrice.toString() + "元");

    }
    
    private void getIntentValues(){
        // getExtras must be non-null here; every value read below comes from the same bundle.
        mPrice = getIntent().getExtras().getDouble("Price");
        mVipGuid = getIntent().getExtras().getString("vipGuid");
        mVipTitle = getIntent().getExtras().getString("vipTitle");

    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps later getIntent calls in sync with the one just
        // handled.
        setIntent(intent);
        wxApi.handleIntent(intent, wxEventHandler);
    }
    
    private void initView() {
        mMitvpay = (RelativeLayout) findViewById(R.id.mitvpay_pay);
        // Each visibility flag comes from MNJApplication.PROPS and defaults to "true", so a
        // missing key shows the button; only a value Boolean.valueOf reads as false hides it.
        if (!Boolean.valueOf(MNJApplication.PROPS.getProperty("AllowMitvpay","true")).booleanValue()) {
            mMitvpay.setVisibility(View.GONE);
        } else {
            mMitvpay.setVisibility(View.VISIBLE);
        }
        mYunpay = (RelativeLayout) findViewById(R.id.yunpay_pay);
        if (!Boolean.valueOf(MNJApplication.PROPS.getProperty("AllowAlipayTV", "true")).booleanValue()) {
            mYunpay.setVisibility(View.GONE);
        } else {
            mYunpay.setVisibility(View.VISIBLE);
        }
        mAlipay = (RelativeLayout) findViewById(R.id.alipay_pay);

        /*始终隐藏公版支付宝*/
        if (!Boolean.valueOf(MNJApplication.PROPS.getProperty("AllowAlipay", "true")).booleanValue()) {
            mAlipay.setVisibility(View.GONE);
        } else {
	        mAlipay.setVisibility(View.GONE);            
        }

        mAlipayQrcode = (RelativeLayout) findViewById(R.id.alipay_pay_qrcode);

        /*始终隐藏公版二维码支付宝*/
        if(!Boolean.valueOf(MNJApplication.PROPS.getProperty("AllowAlipayQrcode", "true")).booleanValue()){
        	mAlipayQrcode.setVisibility(View.GONE);
        }else {
	        mAlipayQrcode.setVisibility(View.GONE);        	
        }

        mWechat = (RelativeLayout) findViewById(R.id.wechat_pay);

        /*始终隐藏公版微信*/
        if (!Boolean.valueOf(MNJApplication.PROPS.getProperty("AllowWechat", "true")).booleanValue()) {
            mWechat.setVisibility(View.GONE);
        } else {
             mWechat.setVisibility(View.GONE);
        }

        mWechatQrcode = (RelativeLayout) findViewById(R.id.wechat_pay_qrcode);
        if(!Boolean.valueOf(MNJApplication.PROPS.getProperty("AllowWechatQrcode", "true")).booleanValue()) {
        	mWechatQrcode.setVisibility(View.GONE);
        }else {
	        mWechatQrcode.setVisibility(View.GONE);        	
        }

        // All buttons share this activity as listener, and onClick dispatches on the view id.
        mMitvpay.setOnClickListener(this);
        mYunpay.setOnClickListener(this);
        mAlipay.setOnClickListener(this);
        mAlipayQrcode.setOnClickListener(this);
        mWechat.setOnClickListener(this);
        mWechatQrcode.setOnClickListener(this);
        mBack = findViewById(R.id.menu_back);
        mBack.setOnClickListener(this);
        // The total-price label filled in onCreate once mPrice is known.
        mPayMoney = (SelnozoTextView) findViewById(R.id.pay_money);

        mTitle = (SelnozoTextView) findViewById(R.id.nameCloud);
        mTitle.setText(R.string.pay);
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so while offline every button, back included, shows the
        // connection error and nothing else happens.
        if (!NetworkUtil.isOnline(PaymentMethodActivity.this)) {
            showError(getString(R.string.check_connect));
            return;
        }
        // A fresh model per click, bound to the same handler as MyHandler's own model, so its
        // replies land in the same switch.
        PaymentModel paymentModel = new PaymentModel(PaymentMethodActivity.this,mHandler);
        PayRequest payRequest;

        switch (v.getId()) {
        case R.id.menu_back:
            finish();
            break;
         case R.id.mitvpay_pay:
            payRequest = new MitvPayRequest();
            // Mi TV goes through the shared helper; the other in-app channels below repeat the
            // same four steps inline.
            createIvmallOrder(payRequest, paymentModel);
            break;
        case R.id.yunpay_pay:
            payRequest = new YunPayRequest();
            payRequest.setToken(mToken);
            payRequest.setPrice(mPrice);
            payRequest.setVipGuid(mVipGuid);
            paymentModel.createIvmallOrder(payRequest);
            // Disabling the visible channel buttons blocks a second order; MyHandler re-enables
            // them on failure, timeout or message 100.
            toggleEnabled(false);
            break;
        case R.id.alipay_pay:
        	payRequest=new AliPayRequest();
            payRequest.setToken(mToken);
            payRequest.setPrice(mPrice);
            payRequest.setVipGuid(mVipGuid);
            paymentModel.createIvmallOrder(payRequest);
            toggleEnabled(false);
        	break;
        case R.id.alipay_pay_qrcode:
        	// QR-code payment leaves this screen's flow entirely: price, title and VIP id are
        	// passed on and no order is created here.
        	Intent alipayIntent=new Intent(this,QrcodePayActivity.class);
        	alipayIntent.putExtra(QRCODE_NAME, "alipay");
        	alipayIntent.putExtra("Price", mPrice);
        	alipayIntent.putExtra("vipTitle", mVipTitle);
            alipayIntent.putExtra("vipGuid", mVipGuid);
        	startActivity(alipayIntent);
        	break;
        case R.id.wechat_pay:
            // Both checks return before any request is built, so no order is created when WeChat
            // is missing or too old.
            if (!wxApi.isWXAppInstalled()) {
                showError(getString(R.string.not_install_wxapp));
                return;
            }

            // minimum WeChat API level that supports payment
            boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
            if (!isPaySupported) {
                showError(getString(R.string.unsupported_pay_wxapp));
                return;
            }
            payRequest = new TenPayRequest();
            payRequest.setToken(mToken);
            payRequest.setPrice(mPrice);
            payRequest.setVipGuid(mVipGuid);
            paymentModel.createIvmallOrder(payRequest);
            toggleEnabled(false);
            break;
        case R.id.wechat_pay_qrcode:
            Intent intent2=new Intent(this,QrcodePayActivity.class);
            intent2.putExtra(QRCODE_NAME, "wechat");
            intent2.putExtra("Price", mPrice);
            intent2.putExtra("vipTitle", mVipTitle);
            intent2.putExtra("vipGuid", mVipGuid);
            startActivity(intent2);
            break;
        default:
            break;
        }
    }

    /**
     * 设置控件是否可用
     *
     * @param enabled 是否可用的标志位
     */
    void toggleEnabled(boolean enabled) {
        // The back view is not in this list, so it stays usable while an order is pending.
        View[] views = { mMitvpay, mYunpay, mAlipay, mAlipayQrcode, mWechat, mWechatQrcode };
        for (View v : views) {
            // Hidden buttons are skipped, leaving their enabled state untouched.
            if (v.getVisibility() == View.VISIBLE)
                v.setEnabled(enabled);
        }
    }

    /**
     * Fills token, price and VIP id from this screen's fields, starts order creation in the model,
     * then locks the channel buttons.
     */
    private void createIvmallOrder(PayRequest payRequest, final PaymentModel paymentModel) {
        payRequest.setToken(mToken);
        payRequest.setPrice(mPrice);
        payRequest.setVipGuid(mVipGuid);
        paymentModel.createIvmallOrder(payRequest);
        toggleEnabled(false);
    }

    // xiaomi auth callback
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result carries no intent, so nothing is processed and no order is
        // created.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Other request codes are ignored after the null check.
        if (REQUEST_CODE_XIAOMI_OAUTH_TOKEN == requestCode) {
            processAuthResult(bundle);
            // mitvpay
            if (mIsAccessTokenExpired && mMitvPayResponse != null) {
                // The flag is cleared before resending so a later auth result does not replay the
                // same saved response.
                mIsAccessTokenExpired = false;
                Message msg = Message.obtain(mHandler, 40);
                msg.obj = mMitvPayResponse;
                mHandler.sendMessage(msg);
            } else {
                // Without a pending saved response, a new Mi TV order is created, now that the
                // auth fields are filled.
                PayRequest payRequest = new MitvPayRequest();
                PaymentModel paymentPaymentModel = new PaymentModel(PaymentMethodActivity.this,mHandler);
                createIvmallOrder(payRequest, paymentPaymentModel);
            }
        }
    }

    private void processAuthResult(Bundle bundle) {
        // These values are read later by MyHandler: the access token and mac key go to the Mi TV
        // app call, and the access token also becomes the status-query session.
        mAccessToken = bundle.getString("access_token");
        String expiresIn = bundle.getString("expires_in");
        // Start from the current time so a parse failure below still leaves a defined value.
        mExpiresAt = System.currentTimeMillis();
        try {
            // Long.valueOf throws on null or non-numeric text; the catch keeps the time set above.
            mExpiresAt += Long.valueOf(expiresIn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMacKey = bundle.getString("mac_key");
        mMacAlgorithm = bundle.getString("mac_algorithm");

        // log only the returned keys, not their (secret) values
        StringBuilder sb = new StringBuilder();
        // Joins key names with ", ", so keys "a" and "b" log as "a, b".
        for (String key : bundle.keySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(key);
        }
        DebugLog.e(TAG, sb.toString());
    }

    /**
     * Inner, non-static handler, so it holds the activity and reads its fields directly.
     */
    @SuppressLint("HandlerLeak")
    class MyHandler extends Handler {

        /**
         * Created with this handler as callback target, so queries started here report back into
         * the same switch.
         */
        PaymentModel paymentModel = new PaymentModel(PaymentMethodActivity.this,this);

        @Override
        public void handleMessage(Message msg) {
            // Message codes come in groups per channel: 40-43 Mi TV, 50-53 YunOS, 60-63 Alipay,
            // 70-73 WeChat, with 41, 51, 61 and 71 shared as success and 100 as a UI toggle.
            switch (msg.what) {
            // mitvpay
            case 40: { // mi tv pay
                DebugLog.d(TAG, "MSG_WHAT_MITVPAY");
                PayResponse miPayResponse = (PayResponse) msg.obj;
                // Only a failed app launch is reported here, as a failure event chosen by
                // mIsMonthPrice; a successful launch waits for message 43.
                boolean isCalledMiPay = paymentModel.callMitvPayApp(miPayResponse, mAccessToken, mMacKey);
                if (!isCalledMiPay) {
                    if (mIsMonthPrice) {
                        StatService.onEvent(PaymentMethodActivity.this, "pf40", "pass", 1);
                    } else {
                        StatService.onEvent(PaymentMethodActivity.this, "pf238", "pass", 1);
                    }
                }
            }
                break;
            case 42: { // mi tv pay status query
                // getAndIncrement returns the old value, so queries run for old values 0 through
                // 10 and the message that sees 11 ends polling with a timeout toast and resets the
                // counter.
                if (mMitvpayQueryStatusCounter.getAndIncrement() > 10) {
                    CustomProgressDialog.dismissProgressDialog();
                    toggleEnabled(true);
                    ToastUtils.showToast(PaymentMethodActivity.this, "收到支付成功通知，等待服务器确认超时，请稍后查看用户信息。", false, false);
                    mMitvpayQueryStatusCounter.set(0);
                } else {
                    // Shows the progress dialog again before each re-query.
                    CustomProgressDialog.createDialog(PaymentMethodActivity.this, null, true);
                    PayStatusRequest payStatusRequest = (PayStatusRequest) msg.obj;
                    paymentModel.queryPayStatus(payStatusRequest, "mitvpay");
                }
            }
                break;
            case 43: { // mi tv pay result

                // The customer order id from the Mi TV pay order becomes the trade number checked
                // on the server, with the OAuth access token as session.
                PayOrder payOrder = (PayOrder) msg.obj;
                MitvPayStatusRequest mitvPayStatusRequest = new MitvPayStatusRequest();
                mitvPayStatusRequest.setToken(mToken);
                mitvPayStatusRequest.setOutTradeNo(payOrder.getCustomerOrderId());
                mitvPayStatusRequest.setAppId("YOUR_MITV_APP_ID");
                mitvPayStatusRequest.setSession(mAccessToken);


                CustomProgressDialog.createDialog(PaymentMethodActivity.this, null, true);
                // Resetting here gives each new payment the full budget of polling rounds.
                mMitvpayQueryStatusCounter.set(0);
                paymentModel.queryPayStatus(mitvPayStatusRequest, "mitvpay");
                break;
            }

            // yunpay
            case 50: {
                // Same launch-failure reporting as case 40, for the YunOS app.
                DebugLog.d(TAG, "MSG_WHAT_YUNPAY");
                YunPayResponse yunPayResponse = (YunPayResponse) msg.obj;
                boolean isCalledYunPay = paymentModel.callYunPayApp(yunPayResponse);
                if (!isCalledYunPay) {
                    if (mIsMonthPrice) {
                        StatService.onEvent(PaymentMethodActivity.this, "pf40", "pass", 1);
                    } else {
                        StatService.onEvent(PaymentMethodActivity.this, "pf238", "pass", 1);
                    }
                }
            }
                break;
            case 52: {
                // Same polling limit as case 42, with its own counter, so channels do not share a
                // budget.
                if (mYunpayQueryStatusCounter.getAndIncrement() > 10) {
                    CustomProgressDialog.dismissProgressDialog();
                    toggleEnabled(true);
                    ToastUtils.showToast(PaymentMethodActivity.this, "收到支付成功通知，等待服务器确认超时，请稍后查看个人信息。", false, false);
                    mYunpayQueryStatusCounter.set(0);
                } else {
                    CustomProgressDialog.createDialog(PaymentMethodActivity.this, null, true);
                    PayStatusRequest payStatusRequest = (PayStatusRequest) msg.obj;
                    paymentModel.queryPayStatus(payStatusRequest, "yunpay");
                }
            }
                break;
            case 53: {
                DebugLog.d(TAG, "MSG_WHAT_YUNPAY_RQF_PAY");
                // Both result and original response are looked up by class name; the response is
                // needed for trade number and fee.
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                YunOSPayResult payResult = (YunOSPayResult) map.get(YunOSPayResult.class.getName());
                YunPayResponse yunPayResponse = (YunPayResponse) map.get(YunPayResponse.class.getName());
                // With no result in the map, the message is dropped and the dialog and button
                // state stay as they were.
                if (payResult != null) {
                    DebugLog.d(TAG, String.format("payResult=%b,feedback=%s,info=%s", payResult.getPayResult(),
                            payResult.getPayFeedback(), payResult.getPayInformation("partner_order_no")));

                    // A success from the app is logged as a success event but still confirmed by
                    // querying the server.
                    if (payResult.getPayResult()) {
                        if (mIsMonthPrice) {
                            StatService.onEvent(PaymentMethodActivity.this, "ps40", "pass", 1);
                        } else {
                            StatService.onEvent(PaymentMethodActivity.this, "ps238", "pass", 1);
                        }

                        // The status query reuses the trade number and fee of the order response,
                        // not values from the app result.
                        PayStatusRequest payStatusRequest = new PayStatusRequest();
                        payStatusRequest.setToken(mToken);
                        payStatusRequest.setOutTradeNo(yunPayResponse.getOutTradeNo());
                        payStatusRequest.setTotalFee(yunPayResponse.getTotalFee());


                        CustomProgressDialog.createDialog(PaymentMethodActivity.this, null, true);
                        mYunpayQueryStatusCounter.set(0);
                        paymentModel.queryPayStatus(payStatusRequest, "yunpay");
                    } else {
                        if (mIsMonthPrice) {
                            StatService.onEvent(PaymentMethodActivity.this, "pf40", "pass", 1);
                        } else {
                            StatService.onEvent(PaymentMethodActivity.this, "pf238", "pass", 1);
                        }

                        // Failure path: close the dialog, unlock the buttons and show the app's
                        // own feedback text.
                        CustomProgressDialog.dismissProgressDialog();
                        toggleEnabled(true);
                        ToastUtils.showToast(PaymentMethodActivity.this, payResult.getPayFeedback(), false, true);
                    }
                }
            }
                break;

            // alipay
            case 60: {
                DebugLog.d(TAG, "MSG_WHAT_ALIPAY");

                // Same launch-failure reporting as the other channels, for the Alipay app.
                AliPayResponse aliPayResponse = (AliPayResponse) msg.obj;
                boolean isCalledAliPay = paymentModel.callAliPayApp(aliPayResponse);
                if (!isCalledAliPay) {
                    if (mIsMonthPrice) {
                        StatService.onEvent(PaymentMethodActivity.this, "pf40", "pass", 1);
                    } else {
                        StatService.onEvent(PaymentMethodActivity.this, "pf238", "pass", 1);
                    }
                }
            }

                break;

            case 63: {
                DebugLog.d(TAG, "MSG_WHAT_ALIPAY_RQF_PAY");
                // A null result string does nothing; otherwise Result parses status, trade number
                // and fee from it.
                String resultInfo = (String) msg.obj;
                DebugLog.d(TAG,resultInfo);
                if (resultInfo != null) {
                    // The trade number and fee for the status query come from this parsed result.
                    Result result = new Result(resultInfo);

                    if ("9000".equals(result.getResultStatus())) { // 订单支付成功
                        if (mIsMonthPrice) {
                            StatService.onEvent(PaymentMethodActivity.this, "ps40", "pass", 1);
                        } else {
                            StatService.onEvent(PaymentMethodActivity.this, "ps238", "pass", 1);
                        }

                        // Trade number and fee are taken from the parsed Alipay result rather than
                        // the order response.
                        PayStatusRequest payStatusRequest = new PayStatusRequest();
                        payStatusRequest.setToken(mToken);
                        payStatusRequest.setOutTradeNo(result.getOutTradeNo());
                        payStatusRequest.setTotalFee(result.getTotalFee());


                        CustomProgressDialog.createDialog(PaymentMethodActivity.this, null, true);
                        mAlipayQueryStatusCounter.set(0);
                        paymentModel.queryPayStatus(payStatusRequest, "alipay");

                    } else { // 订单支付失败
                        // Any status other than the success code counts as failure and shows the
                        // parsed status text.
                        if (mIsMonthPrice) {
                            StatService.onEvent(PaymentMethodActivity.this, "pf40", "pass", 1);
                        } else {
                            StatService.onEvent(PaymentMethodActivity.this, "pf238", "pass", 1);
                        }

                        // Closing the dialog and unlocking the buttons lets the user pick a
                        // channel again.
                        CustomProgressDialog.dismissProgressDialog();
                        toggleEnabled(true);
                        ToastUtils.showToast(PaymentMethodActivity.this, result.getResultStatusText(), false, false);
                    }
                }

            }
                break;
            case 62: {
                // Same eleven-round polling limit as the other channels, using the Alipay counter.
                if (mAlipayQueryStatusCounter.getAndIncrement() > 10) {
                    CustomProgressDialog.dismissProgressDialog();
                    toggleEnabled(true);
                    ToastUtils.showToast(PaymentMethodActivity.this, "收到支付成功通知，等待服务器确认超时，请稍后查看个人信息。", false, false);
                    mAlipayQueryStatusCounter.set(0);
                } else {
                    CustomProgressDialog.createDialog(PaymentMethodActivity.this, null, true);
                    PayStatusRequest payStatusRequest = (PayStatusRequest) msg.obj;

                    paymentModel.queryPayStatus(payStatusRequest, "alipay");
                }
            }
                break;

            // wechat
            case 70: {
                DebugLog.d(TAG, "MSG_WHAT_TENPAY");
                // The shared wxApi is passed so the model launches payment through the same
                // registered instance that receives the callback.
                TenPayResponse tenpayResponse = (TenPayResponse) msg.obj;
                boolean isCalledTenPay = paymentModel.callTenPayApp(tenpayResponse, wxApi);
                if (!isCalledTenPay) {
                    if (mIsMonthPrice) {
                        StatService.onEvent(PaymentMethodActivity.this, "pf40", "pass", 1);
                    } else {
                        StatService.onEvent(PaymentMethodActivity.this, "pf238", "pass", 1);
                    }
                }
            }
                break;
            case 72: {
                // Same polling limit, using the WeChat counter.
                if (mTenpayQueryStatusCounter.getAndIncrement() > 10) {
                    CustomProgressDialog.dismissProgressDialog();
                    toggleEnabled(true);
                    ToastUtils.showToast(PaymentMethodActivity.this, "收到支付成功通知，等待服务器确认超时，请稍后查看个人信息。", false, false);
                    mTenpayQueryStatusCounter.set(0);
                } else {
                    CustomProgressDialog.createDialog(PaymentMethodActivity.this, null, true);
                    PayStatusRequest payStatusRequest = (PayStatusRequest) msg.obj;
                    paymentModel.queryPayStatus(payStatusRequest, "tenpay");
                }
            }
                break;
            case 73: {
                DebugLog.d(TAG, "MSG_WHAT_TENPAY_RQF_PAY");
                // Posted by wxEventHandler; error code 0 is the success branch.
                PayResp resp = (PayResp) msg.obj;
                if (resp.errCode == 0) {
                    if (mIsMonthPrice) {
                        StatService.onEvent(PaymentMethodActivity.this, "ps40", "pass", 1);
                    } else {
                        StatService.onEvent(PaymentMethodActivity.this, "ps238", "pass", 1);
                    }

                    PayStatusRequest payStatusRequest = new PayStatusRequest();
                    payStatusRequest.setToken(mToken);
                    // Trade number and fee come from extData JSON; if it is null or fails to
                    // parse, they stay unset and the query is still sent.
                    if (resp.extData != null) {
                        try {
                            JSONObject json = new JSONObject(resp.extData);
                            payStatusRequest.setOutTradeNo(json.getString("out_trade_no"));
                            payStatusRequest.setTotalFee(json.getDouble("total_fee"));
                        } catch (JSONException e) {

                        }
                    }


                    // Same confirm-by-query step as the other channels, with the counter reset
                    // first.
                    CustomProgressDialog.createDialog(PaymentMethodActivity.this, null, true);
                    mTenpayQueryStatusCounter.set(0);
                    paymentModel.queryPayStatus(payStatusRequest, "tenpay");
                } else {
                    // Failure shows the WeChat error string and unlocks the buttons.
                    if (mIsMonthPrice) {
                        StatService.onEvent(PaymentMethodActivity.this, "pf40", "pass", 1);
                    } else {
                        StatService.onEvent(PaymentMethodActivity.this, "pf238", "pass", 1);
                    }

                    CustomProgressDialog.dismissProgressDialog();
                    toggleEnabled(true);
                    ToastUtils.showToast(PaymentMethodActivity.this, resp.errStr, false, false);
                }
            }
                break;

            // pay status intent to success ui page
            case 41:
            case 51:
            case 61:
            case 71: {
                // All four channels share this exit: the offer details go to the success page and
                // this screen finishes, so back does not return here.
                Intent intent = new Intent(PaymentMethodActivity.this, PaySucceedActivity.class);
                intent.putExtra("vipTitle", mVipTitle);
                 intent.putExtra("vipGuid", mVipGuid);
                 intent.putExtra("Price", mPrice);
                 startActivity(intent);
                 finish();
            }
                break;

            case 100: {
                // msg.obj must be a non-null Boolean; it is unboxed to enable or disable the
                // visible channel buttons.
                DebugLog.d(TAG, "MSG_WHAT_UPDATE_UI");
                toggleEnabled((Boolean) msg.obj);
            }
                break;
            }
        }
    }


}
