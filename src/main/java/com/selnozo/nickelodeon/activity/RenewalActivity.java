/*
 * Lets the user buy a yearly or monthly membership. On creation it loads the two price offers and
 * an optional promotional gift from the service, retrying every five seconds after a network
 * failure. It then sends a purchase down the first payment route that the application properties
 * switch on. The domy, huan and coocaa routes create an order through a payment model and report
 * back as numbered messages to MyHandler. MyHandler launches the payment app, polls the payment
 * status with a bounded retry counter, and opens the success screen or re-enables the buttons. The
 * other routes hand the price, guid and title to a separate payment activity as intent extras.
 */
package com.selnozo.nickelodeon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.CoocaaPaymentModel;
import com.selnozo.nickelodeon.model.HuanPaymentModel;
import com.selnozo.nickelodeon.model.PaymentModel;
import com.baidu.mobstat.StatService;
import com.fedorvlasov.lazylist.ImageLoader;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import entity.CoocaaPayResult;
import entity.DomyPayRequest;
import entity.DomyPayResponse;
import entity.DomyPayResult;
import entity.DomyPayStatusRequest;
import entity.HuanPayResult;
import entity.PayRequest;
import entity.PayResponse;
import entity.PayStatusRequest;
import entity.SalesInfoRequest;
import entity.SalesInfoResponse;
import entity.VIPRequest;
import entity.VIPResponse;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import tv.huan.sdk.pay2.jar.HuanPayManager;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.ToastUtils;

import view.CustomProgressDialog;

public class RenewalActivity extends HLBaseActivity {
    private static final String TAG = "RenewalActivity";

    private ImageView mCloseWebView;

    private LinearLayout mLinearFrame;

    private RelativeLayout mRelativeFrame;

    private WebView mWeb;

    private String mWebUrl;

    private SelnozoTextView mTitleCloud;

    public static final String RENEWAL_PRCIE = "Price";

    public static final String RENEWAL_VIPGUID = "vipGuid";

    public static final String RENEWAL_VIPTITLE = "vipTitle";

    private String mIvmallToken;

    // 划纳支付
    private boolean mIsHuanCallbackCalled;

    /**
     * Set by message 20 to whether the huan payment app could be launched; onResume compares it
     * with the callback flag to detect a cancelled payment.
     */
    private boolean mIsHuanPayAppCalled;

    /**
     * Static handle to the live instance; onDestroy clears it only when it still points to this
     * instance, so a newer instance keeps its own reference.
     */
    public static RenewalActivity mRenewalActivity;

    private static final int MONTH_RES_ID = R.drawable.btn_pay_30_selector;

    private static final int DISCOUNT_MONTH_RES_ID = R.drawable.btn_pay_30discount_selector;

    private static final int YEAR_RES_ID = R.drawable.btn_pay_365_selector;

    private static final int DISCOUNT_YEAR_RES_ID = R.drawable.btn_pay_365discount_selector;

    private ImageLoader mImageLoader;

    private RelativeLayout Pay365;

    private RelativeLayout Pay30;

    private RelativeLayout KTM;

    private TextView mktmDesc;

    private TextView mktmText;

    private View Back;

    private ImageView Gift;

    /**
     * Both prices for each plan start at 0.0 and are overwritten only when setYearVipData or
     * setMonthVipData runs.
     */
    private Double mYearPrice = 0.0;

    private Double mMonthPrice = 0.0;

    private Double mListYearPrice = 0.0;

    private Double mListMonthPrice = 0.0;

    private String mYearVipGuid;

    private String mMonthVipGuid;

    private String mYearVipTitle;

    private String mMonthVipTitle;

    private String mYearPartnerProductId; // 点乐

    private String mMonthPartnerProductId; // 点乐

    private PaymentModel mPaymentModel;

    private HuanPaymentModel mHuanPaymentModel;

    private CoocaaPaymentModel mCoocaaPaymentModel;

    /**
     * All payment models and the retry runnables post through this handler, so the whole payment
     * flow runs on the main thread.
     */
    private Handler mHandler = new MyHandler(this);

    private VIPResponse.Vip mYearVip;

    private VIPResponse.Vip mMonthVip;

    /**
     * The plan chosen on the last click. Success messages 31, 21 and 11 read its guid, price and
     * title to fill the success screen.
     */
    private VIPResponse.Vip mPayVip;

    /**
     * Gates the pay buttons: clicks before a successful vip list response are ignored.
     */
    private boolean priceDataLoaded;

    /**
     * Chooses which statistics event names are recorded: the month set when true, the year set
     * when false.
     */
    private boolean mIsMonthPrice;

    private SelnozoTextView mYearOriginalPrice;

    private SelnozoTextView mYearPresentPrice;

    private SelnozoTextView mYearPriceDes;

    private SelnozoTextView mMonthOriginalPrice;

    private SelnozoTextView mMonthPresentPrice;

    private SelnozoTextView mMonthPriceDes;

    /**
     * Static, so it outlives this instance; onDestroy releases it when set.
     */
    private static HuanPayManager mHuanPayManager;

    /**
     * Counts consecutive failed status queries. It is reset to 0 before the first query of each
     * payment and again after a timeout.
     */
    private final AtomicInteger mPayQueryStatusCounter = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Payment models are created only for routes whose property is enabled.
        // mCoocaaPaymentModel stays null otherwise, which is fine because coocaaPay is only
        // reached when allowCoocaaPay is true.
        setContentView(R.layout.pay);
        // 初始化图片下载类
        mImageLoader = new ImageLoader(this);
        mRenewalActivity = this;

        if (allowHiveviewPay()) {
            mPaymentModel = new PaymentModel(this, mHandler);
        }

        if (allowHuanPay()) {
            // 初始化划纳支付管理类
            mHuanPayManager = HuanPayManager.getInstance(this, mHandler);
            mHuanPaymentModel = new HuanPaymentModel(this, mHandler, mHuanPayManager);
        }

        if (allowCoocaaPay()) {
            mCoocaaPaymentModel = new CoocaaPaymentModel(this, mHandler);
        }

        // Token is null when it was never stored; it is sent as-is in every request below.
        mIvmallToken = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", 0)
                .getString("MonNickelodeonJuniorivmallTokenKey", null);
        // initView must run first because the network callbacks of initData and initGift write
        // straight into the views it looks up.
        initView();
        initData(mIvmallToken);
        initGift(mIvmallToken);
    }

    /**
     * Fetches the promotion for the "vipList" location. A non-empty image is shown in the gift
     * view, and a non-empty URL makes the gift clickable so it can open in the web view.
     */
    private void initGift(String Token) {
        SalesInfoRequest salesInfoRequest = new SalesInfoRequest();

        salesInfoRequest.setToken(Token);
        salesInfoRequest.setLocation("vipList");
        // The dialog is dismissed in both callbacks, so each request shows exactly one dialog
        // cycle.
        create_dialog();

        String url = "http://api.mnj-service.example/mnj/buy/salesInfo.action";

        HttpUtil.SendRequest(url, salesInfoRequest.toJsonString(), new HttpResponseHandler() {

            @Override
            public void onSuccess(String result) {
                dismissDialog();
                SalesInfoResponse salesInfoResponse = new SalesInfoResponse();

                try {
                    salesInfoResponse.parse(new JSONObject(result));
                    // Only error code "0" is treated as success; any other code leaves the gift
                    // view in its layout state without a message.
                    if ("0".equals(salesInfoResponse.getErrorCode())) {
                        String Image = salesInfoResponse.getmImage();
                        DebugLog.d(TAG, Image);
                        if (!TextUtils.isEmpty(Image)) {
                            // Image load errors are swallowed so a bad image cannot stop the URL
                            // handling below.
                            try {
                                if (mImageLoader == null) {
                                    mImageLoader = new ImageLoader(RenewalActivity.this);
                                }
                                mImageLoader.DisplayImage(Image, RenewalActivity.this, Gift, true);

                            } catch (Exception e) {
                            }
                        }

                        String Url = salesInfoResponse.getmUrl();
                        if (!TextUtils.isEmpty(Url)) {
                            // Stored for the gift click handler and setWebView; an empty URL
                            // leaves the gift unfocusable so the remote cannot land on it.
                            mWebUrl = Url;
                            Gift.setFocusable(true);
                            Gift.setClickable(true);
                        } else {
                            Gift.setFocusable(false);
                            Gift.setClickable(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(getResources().getString(R.string.get_user_info_error));
                }
            }

            @Override
            public void onFailure() {
                dismissDialog();
                // Retries the same request after 5000 ms; a failure again reschedules it, so
                // retries continue until success or until onDestroy removes the callbacks.
                mHandler.postDelayed(mGiftRunnable, 5000);

            }

        });

    }

    /**
     * Runnable wrappers let the failure handlers reschedule a request, and let onDestroy cancel
     * that request through removeCallbacksAndMessages.
     */
    private final Runnable mVipRunnable = new Runnable() {

        public void run() {
            initData(mIvmallToken);
        }

    };

    private final Runnable mGiftRunnable = new Runnable() {

        public void run() {
            initGift(mIvmallToken);
        }

    };

    /**
     * Loads the year and month offers. A plan missing from the response is hidden with INVISIBLE,
     * which keeps its space in the layout, and toggleEnabled then skips it.
     */
    private void initData(String Token) {
        VIPRequest vipRequest = new VIPRequest(Token);

        create_dialog();

        String url = "http://api.mnj-service.example/mnj/buy/vipList.action";

        HttpUtil.SendRequest(url, vipRequest.toJsonString(), new HttpResponseHandler() {

            @Override
            public void onSuccess(String result) {
                dismissDialog();
                VIPResponse vipResponse = new VIPResponse();

                try {
                    vipResponse.fromJsonString(result);
                    if ("0".equals(vipResponse.getErrorCode())) {
                        mYearVip = vipResponse.getYearVip();
                        if (mYearVip != null) {
                            setYearVipData(mYearVip);
                        } else {
                            Pay365.setVisibility(View.INVISIBLE);
                        }

                        mMonthVip = vipResponse.getMonthVip();
                        if (mMonthVip != null) {
                            setMonthVipData(mMonthVip);
                        } else {
                            Pay30.setVisibility(View.INVISIBLE);
                        }

                        // Set even when both plans are missing; the click handlers also check
                        // mYearVip and mMonthVip, so a missing plan still cannot be bought.
                        priceDataLoaded = true;
                    } else {
                        // On a non-zero code priceDataLoaded stays false, so pay clicks stay
                        // ignored; unlike a network failure, no retry is scheduled.
                        final String errorMessage = vipResponse.getErrorMessage();
                        showError(errorMessage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showError(getResources().getString(R.string.get_user_info_error));
                }
            }

            @Override
            public void onFailure() {
                dismissDialog();
                mHandler.postDelayed(mVipRunnable, 5000);

            }

        });

    }

    /**
     * Shows the list price struck through and the plan title, and copies the offer into fields
     * that the click handler uses to build the purchase.
     */
    private void setYearVipData(VIPResponse.Vip yearVip) {
        mYearOriginalPrice.setText("￥" + yearVip.listprice);
        mYearOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        mYearPresentPrice.setText(yearVip.vipTitle);
        mYearPresentPrice.setVisibility(View.VISIBLE);
        mYearPriceDes.setText(yearVip.vipDescription);
        mYearPriceDes.setVisibility(View.VISIBLE);

        mYearPrice = yearVip.price;
        mListYearPrice = yearVip.listprice;
        mYearVipGuid = yearVip.vipGuid;
        mYearVipTitle = yearVip.vipTitle;
        mYearPartnerProductId = yearVip.partnerProductId;

        Pay365.setEnabled(true);

        // Equal prices mean no discount: for example price 198.0 and list price 198.0 give 0,
        // which hides the struck price and uses the plain background. A price of 168.0 gives a
        // non-zero result, which shows the struck ¥198.0 and the discount background.
        int compare = Double.compare(mYearPrice, mListYearPrice);
        if (compare == 0) {
            mYearOriginalPrice.setVisibility(View.INVISIBLE);
            Pay365.setBackgroundResource(YEAR_RES_ID);
        } else {
            mYearOriginalPrice.setVisibility(View.VISIBLE);
            Pay365.setBackgroundResource(DISCOUNT_YEAR_RES_ID);
        }
    }

    /**
     * Month counterpart of setYearVipData with the same equal-price rule for the plain versus
     * discount background.
     */
    private void setMonthVipData(VIPResponse.Vip monthVip) {
        mMonthOriginalPrice.setText("￥" + monthVip.listprice);
        mMonthOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        mMonthPresentPrice.setText(monthVip.vipTitle);
        mMonthPresentPrice.setVisibility(View.VISIBLE);
        mMonthPriceDes.setText(monthVip.vipDescription);
        mMonthPriceDes.setVisibility(View.VISIBLE);

        mMonthPrice = monthVip.price;
        mListMonthPrice = monthVip.listprice;
        mMonthVipGuid = monthVip.vipGuid;
        mMonthVipTitle = monthVip.vipTitle;
        mMonthPartnerProductId = monthVip.partnerProductId;

        Pay30.setEnabled(true);

        int compare = Double.compare(mMonthPrice, mListMonthPrice);

        if (compare == 0) {
            mMonthOriginalPrice.setVisibility(View.INVISIBLE);
            Pay30.setBackgroundResource(MONTH_RES_ID);
        } else {
            mMonthOriginalPrice.setVisibility(View.VISIBLE);
            Pay30.setBackgroundResource(DISCOUNT_MONTH_RES_ID);
        }
    }

    /**
     * Binds the views and routes every clickable one to this activity's onClick, which dispatches
     * by view id.
     */
    private void initView() {
        Pay365 = (RelativeLayout) super.findViewById(R.id.pay_365_rl);
        Pay30 = (RelativeLayout) super.findViewById(R.id.rl_30);
        KTM = (RelativeLayout) super.findViewById(R.id.ktm_rl);
        mktmText = (TextView) super.findViewById(R.id.ktm_text);
        mktmDesc = (TextView) super.findViewById(R.id.ktm_des);
        Gift = (ImageView) super.findViewById(R.id.gift_img);
        Back = (View) super.findViewById(R.id.menu_back);
        Pay365.setOnClickListener(this);
        Pay30.setOnClickListener(this);
        KTM.setOnClickListener(this);
        Gift.setOnClickListener(this);
        Back.setOnClickListener(this);
        mYearOriginalPrice = (SelnozoTextView) super.findViewById(R.id.price_365);
        mYearPresentPrice = (SelnozoTextView) super.findViewById(R.id.price_year);
        mYearPriceDes = (SelnozoTextView) super.findViewById(R.id.price_365_des);
        mMonthPriceDes = (SelnozoTextView) super.findViewById(R.id.price_30_des);
        mMonthOriginalPrice = (SelnozoTextView) super.findViewById(R.id.price_30);
        mMonthPresentPrice = (SelnozoTextView) super.findViewById(R.id.price_month);

        mLinearFrame = (LinearLayout) super.findViewById(R.id.pay_ll);
        mRelativeFrame = (RelativeLayout) super.findViewById(R.id.webview_parent);
        mWeb = (WebView) super.findViewById(R.id.webview);

        mCloseWebView = (ImageView) super.findViewById(R.id.close);
        mCloseWebView.setOnClickListener(this);

        mTitleCloud = (SelnozoTextView) super.findViewById(R.id.nameCloud);
        mTitleCloud.setText(R.string.dredge_btn_text);

        // The KTM entry is enabled only when the property is "true", in any case. When it is off,
        // its background is swapped and both labels are greyed so it looks inactive.
        boolean allowKtm = "true".equalsIgnoreCase(MNJApplication.PROPS.getProperty("AllowKTM", "false"));
        KTM.setEnabled(allowKtm);
        KTM.setFocusable(allowKtm);
        KTM.setBackgroundResource(allowKtm ? R.drawable.btn_ktm_selector : R.drawable.btn_ktm_disabled);
        if (!allowKtm) {
            int color = Color.parseColor("#c0c0c0");
            mktmText.setTextColor(color);
            mktmDesc.setTextColor(color);
        }
    }

    /**
     * Used to lock the buttons while a payment is in progress. Only VISIBLE views change, so a
     * plan hidden for lack of data is left alone.
     */
    void toggleEnabled(boolean enabled) {
        View[] childViews = new View[] { Pay365, Pay30, KTM, Gift };
        for (View view : childViews) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * A missing key counts as "false"; only the text "true", in any letter case, enables a route.
     */
    boolean allowPay(String payTypeKey) {
        return "true".equalsIgnoreCase(MNJApplication.PROPS.getProperty(payTypeKey, "false"));
    }

    boolean allowHiveviewPay() {
        return allowPay("AllowHiveviewpay");
    }

    boolean allowHuanPay() {
        return allowPay("AllowHuanpay");
    }

    boolean allowCoocaaPay() {
        return allowPay("AllowCoocaapay");
    }

    boolean allowMitvpay() {
        return allowPay("AllowMitvpay");
    }

    boolean allowAlipayTV() {
        return allowPay("AllowAlipayTV");
    }

    @Override
    public void onClick(View v) {
        /** 支付方式 */
        boolean isSupport = ThirdPayProxy.instance(MNJApplication.AppContext).isSupportFeature();
        switch (v.getId()) {
        // While the web view panel is open, the back menu closes it and restores the price list
        // instead of leaving the screen.
        case R.id.menu_back:
            if (mRelativeFrame != null && mRelativeFrame.getVisibility() == View.VISIBLE) {
                if (mLinearFrame != null && mLinearFrame.getVisibility() != View.VISIBLE) {
                    mLinearFrame.setVisibility(View.VISIBLE);
                }
                if (mRelativeFrame != null && mRelativeFrame.getVisibility() != View.GONE) {
                    mRelativeFrame.setVisibility(View.GONE);
                }
                if (null != mCloseWebView) {
                    mCloseWebView.setVisibility(View.GONE);
                }

            } else {
                finish();
            }
            break;
        case R.id.pay_365_rl:
            // Route order is fixed: hiveview, then huan, then coocaa, then MiTV when the proxy
            // supports it, then AlipayTV, and finally the fallback payment screen. Only the first
            // enabled route runs.
            if (priceDataLoaded && mYearVip != null) {
                Pay365.requestFocus();
                mIsMonthPrice = false;
                if (allowHiveviewPay()) {
                    // 点乐
                    mPayVip = new VIPResponse.Vip(mYearVipGuid, mYearVipTitle, mYearPrice, mYearPartnerProductId);
                    domyPay(mPayVip);

                } else if (allowHuanPay()) {
                    // 划纳支付
                    mPayVip = new VIPResponse.Vip(mYearVipGuid, mYearVipTitle, mYearPrice);
                    huanPay(mPayVip);

                } else if (allowCoocaaPay()) {
                    // 酷开支付
                    mPayVip = new VIPResponse.Vip(mYearVipGuid, mYearVipTitle, mYearPrice);
                    coocaaPay(mPayVip);

                } else if (allowMitvpay() && isSupport) {
                    // MiTV支付
                    Intent i = new Intent(this, PaymentMethodActivity.class);
                    i.putExtra(RENEWAL_PRCIE, mYearPrice);
                    i.putExtra(RENEWAL_VIPGUID, mYearVipGuid);
                    i.putExtra(RENEWAL_VIPTITLE, mYearVipTitle);
                    startActivity(i);

                } else if (allowAlipayTV()) {
                    // 支付宝TV支付
                    Intent i = new Intent(this, PaymentMethodActivity.class);
                    i.putExtra(RENEWAL_PRCIE, mYearPrice);
                    i.putExtra(RENEWAL_VIPGUID, mYearVipGuid);
                    i.putExtra(RENEWAL_VIPTITLE, mYearVipTitle);
                    startActivity(i);

                } else {
                    // 支付宝客户端支付
                    Intent i = new Intent(this, PayMetodActivity.class);
                    i.putExtra(RENEWAL_PRCIE, mYearPrice);
                    i.putExtra(RENEWAL_VIPGUID, mYearVipGuid);
                    i.putExtra(RENEWAL_VIPTITLE, mYearVipTitle);
                    startActivity(i);
                }
            }
            break;
        case R.id.rl_30:
            // Mirrors the year branch with the month fields; mIsMonthPrice set to true selects the
            // month statistics events later.
            if (priceDataLoaded && mMonthVip != null) {
                Pay30.requestFocus();
                mIsMonthPrice = true;
                if (allowHiveviewPay()) {
                    // 点乐
                    mPayVip = new VIPResponse.Vip(mMonthVipGuid, mMonthVipTitle, mMonthPrice, mMonthPartnerProductId);
                    domyPay(mPayVip);

                } else if (allowHuanPay()) {
                    // 划纳支付
                    mPayVip = new VIPResponse.Vip(mMonthVipGuid, mMonthVipTitle, mMonthPrice);
                    huanPay(mPayVip);

                } else if (allowCoocaaPay()) {
                    // 酷开支付
                    mPayVip = new VIPResponse.Vip(mMonthVipGuid, mMonthVipTitle, mMonthPrice);
                    coocaaPay(mPayVip);

                } else if (allowMitvpay() && isSupport) {
                    // MiTV支付
                    Intent i = new Intent(this, PaymentMethodActivity.class);
                    i.putExtra(RENEWAL_PRCIE, mMonthPrice);
                    i.putExtra(RENEWAL_VIPGUID, mMonthVipGuid);
                    i.putExtra(RENEWAL_VIPTITLE, mMonthVipTitle);
                    startActivity(i);

                } else if (allowAlipayTV()) {
                    // 支付宝TV支付
                    Intent i = new Intent(this, PaymentMethodActivity.class);
                    i.putExtra(RENEWAL_PRCIE, mMonthPrice);
                    i.putExtra(RENEWAL_VIPGUID, mMonthVipGuid);
                    i.putExtra(RENEWAL_VIPTITLE, mMonthVipTitle);
                    startActivity(i);

                } else {
                    // 支付宝客户端支付
                    Intent i = new Intent(this, PayMetodActivity.class);
                    i.putExtra(RENEWAL_PRCIE, mMonthPrice);
                    i.putExtra(RENEWAL_VIPGUID, mMonthVipGuid);
                    i.putExtra(RENEWAL_VIPTITLE, mMonthVipTitle);
                    startActivity(i);
                }
            }

            break;
        case R.id.ktm_rl:
            KTM.requestFocus();
            Intent i = new Intent(this, KTMActivity.class);
            startActivity(i);
            break;
        case R.id.gift_img:
            // The gift opens only after initGift stored a URL; it hides the price list, shows the
            // web panel and close button, and loads the page.
            if (!TextUtils.isEmpty(mWebUrl)) {
                if (mLinearFrame != null && mLinearFrame.getVisibility() != View.GONE) {
                    mLinearFrame.setVisibility(View.GONE);
                }
                if (mRelativeFrame != null && mRelativeFrame.getVisibility() != View.VISIBLE) {
                    mRelativeFrame.setVisibility(View.VISIBLE);
                }
                if (null != mCloseWebView) {
                    mCloseWebView.setVisibility(View.VISIBLE);
                }
                setWebView();
                // Focus moves to the back menu so the remote's back control can close the panel.
                Back.requestFocus();
            }
            break;

        // Same restore as the back menu while the panel is open: price list shown, web panel and
        // close button hidden.
        case R.id.close:
            if (mLinearFrame != null && mLinearFrame.getVisibility() != View.VISIBLE) {
                mLinearFrame.setVisibility(View.VISIBLE);
            }
            if (mRelativeFrame != null && mRelativeFrame.getVisibility() != View.GONE) {
                mRelativeFrame.setVisibility(View.GONE);
            }
            if (null != mCloseWebView) {
                mCloseWebView.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    private void setWebView() {
        // JavaScript is on, and cached content is used whenever it exists, even if stale, before
        // the network is tried.
        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Software layer plus a fully transparent background let the layout behind show through
        // the page.
        mWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWeb.getBackground().setAlpha(0);
        mWeb.setBackgroundColor(0);
        mWeb.requestFocusFromTouch();
        mWeb.loadUrl(mWebUrl);
        mWeb.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with create_dialog in onPageStarted, so a progress dialog covers each page
                // load.
                dismissDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                create_dialog();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigated link inside this WebView instead of handing it to another
                // app.
                mWeb.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history only while the panel is visible and history exists;
        // otherwise the default key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()
                && mRelativeFrame != null && mRelativeFrame.getVisibility() == View.VISIBLE) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        try {

            myFileURL = new URL(url);
            // 获得连接

            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            // 设置超时时间为6000毫秒
            conn.setConnectTimeout(6000);

            conn.setUseCaches(false);
            // 连接设置获得数据流
            InputStream is = conn.getInputStream();
            // 解释获得的数据
            bitmap = BitmapFactory.decodeStream(is);
            // 关闭数据流
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 点乐支付
     * 
     * @param vip
     * */
    private void domyPay(VIPResponse.Vip vip) {
        // Creates the order; the result comes back as message 30 and later messages. The buttons
        // stay disabled until a handler branch re-enables them.
        DomyPayRequest payRequest = new DomyPayRequest();

        PaymentModel paymentModel = new PaymentModel(this, mHandler);

        payRequest.setToken(mIvmallToken);
        payRequest.setPrice(vip.price);
        payRequest.setVipGuid(vip.vipGuid);
        payRequest.setProductSerial(vip.partnerProductId);
        paymentModel.createIvmallOrder(payRequest);

        toggleEnabled(false);
    }

    /**
     * 划纳支付
     * 
     * @param vip
     * */
    private void huanPay(VIPResponse.Vip vip) {
        // Builds a plain PayRequest without a product serial; the huan model answers through the
        // shared handler.
        PayRequest payRequest = new PayRequest(mIvmallToken, vip.vipGuid, vip.price);
        PaymentModel paymentModel = new HuanPaymentModel(this, mHandler);
        paymentModel.createIvmallOrder(payRequest);

        toggleEnabled(false);
    }

    /**
     * 酷开支付
     * 
     * @param vip
     * */
    private void coocaaPay(VIPResponse.Vip vip) {
        // Uses the model created in onCreate, which exists because this method is only reached
        // when allowCoocaaPay is true.
        PayRequest payRequest = new PayRequest(mIvmallToken, vip.vipGuid, vip.price);
        mCoocaaPaymentModel.createIvmallOrder(payRequest);

        toggleEnabled(false);
    }

    /**
     * Holds the activity weakly so queued or delayed messages do not keep a finished activity
     * alive; once it is gone, messages are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<RenewalActivity> mActivity;

        public MyHandler(RenewalActivity activity) {
            mActivity = new WeakReference<RenewalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final RenewalActivity activity = mActivity.get();
            if (activity != null) {
                // A fresh PaymentModel is built for each message and used only by the domy status
                // queries below.
                PaymentModel paymentModel = new PaymentModel(activity, activity.mHandler);

                switch (msg.what) {
                /** 更新Button状态 */
                case 100:
                    DebugLog.d(TAG, "MSG_WHAT_UPDATE_UI");
                    // msg.obj carries the Boolean enable state for toggleEnabled.
                    activity.toggleEnabled((Boolean) msg.obj);
                    break;

                /** 点乐支付 */
                case 30:
                    DebugLog.d(TAG, "MSG_WHAT_DOMYPAY");
                    DomyPayResponse payResponse = (DomyPayResponse) msg.obj;
                    // Launches the external payment package through an implicit intent; request
                    // code 1001 ties its reply to onActivityResult.
                    Intent intent = new Intent();
                    intent.setAction("com.hiveview.pay.package");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.putExtra("productSerial", payResponse.getProductSerial());
                    intent.putExtra("appendAttr", payResponse.getAppendAttr());
                    intent.putExtra("token", payResponse.getSignToken());
                    DebugLog.i(TAG, String.format("Domy pay productSerial=%s,appendAttr=%s",
                            payResponse.getProductSerial(),
                            payResponse.getAppendAttr()));
                    try {
                        activity.startActivityForResult(intent, 1001);
                    } catch (Exception e) {
                        StatService.onEvent(activity, "PayOldVersion", "pass", 1);
                        if (activity.mIsMonthPrice) {
                            StatService.onEvent(activity, "pf40", "pass", 1);
                        } else {
                            StatService.onEvent(activity, "pf238", "pass", 1);
                        }
                        ToastUtils.showToast(activity,
                                activity.getResources().getString(R.string.get_data_error),
                                false, true);
                    }
                    break;
                case 33:
                    DebugLog.d(TAG, "MSG_WHAT_DOMYPAY_RQF_PAY");
                    DomyPayResult payResult = (DomyPayResult) msg.obj;
                    // Only code "N000000" counts as paid. The status poll then starts with the
                    // counter at 0, and any other code re-enables the buttons and shows the
                    // provider's message.
                    if ("N000000".equals(payResult.getCode())) {
                        if (activity.mIsMonthPrice) {
                            StatService.onEvent(activity, "ps40", "pass", 1);
                        } else {
                            StatService.onEvent(activity, "ps238", "pass", 1);
                        }
                        DomyPayStatusRequest payStatusRequest = new DomyPayStatusRequest();
                        payStatusRequest.setToken(activity.mIvmallToken);
                        payStatusRequest.setOutTradeNo(payResult.getOutTradeNo());
                        payStatusRequest.setPartnerOrderId(payResult.getOrderId());
                        CustomProgressDialog.createDialog(activity, null, true);
                        activity.mPayQueryStatusCounter.set(0);
                        paymentModel.queryPayStatus(payStatusRequest, "domypay");
                    } else {
                        if (activity.mIsMonthPrice) {
                            StatService.onEvent(activity, "pf40", "pass", 1);
                        } else {
                            StatService.onEvent(activity, "pf238", "pass", 1);
                        }
                        CustomProgressDialog.dismissProgressDialog();
                        activity.toggleEnabled(true);
                        ToastUtils.showToast(activity, payResult.getMessage(), false, false);
                    }
                    break;
                case 31:
                    DebugLog.d(TAG, "MSG_WHAT_DOMYPAY_SUCCEED");
                    Intent intent2PaySucceed = new Intent(activity, PaySucceedActivity.class);
                    // Here the title comes from msg.obj, while guid and price come from mPayVip
                    // set at click time.
                    intent2PaySucceed.putExtra(RENEWAL_VIPTITLE, (String) msg.obj);
                    intent2PaySucceed.putExtra(RENEWAL_VIPGUID, activity.mPayVip.vipGuid);
                    intent2PaySucceed.putExtra(RENEWAL_PRCIE, activity.mPayVip.price);
                    activity.startActivity(intent2PaySucceed);
                    activity.finish();
                    break;
                case 32:
                    DebugLog.d(TAG, "MSG_WHAT_DOMYPAY_FAILURE");
                    // getAndIncrement returns the old count. Failures 1 to 11 see 0 to 10 and
                    // query again, and the 12th failure sees 11 and gives up with a timeout toast.
                    // That allows twelve status queries in all for one payment.
                    if (activity.mPayQueryStatusCounter.getAndIncrement() > 10) {
                        CustomProgressDialog.dismissProgressDialog();
                        activity.toggleEnabled(true);
                        ToastUtils.showToast(
                                activity,
                                activity.getResources().getString(
                                        R.string.timeout_confirmed_payment), false,
                                false);
                        activity.mPayQueryStatusCounter.set(0);
                    } else {
                        CustomProgressDialog.createDialog(activity, null, true);
                        // The failure message carries the previous status request, so the retry
                        // re-sends the same order identifiers.
                        PayStatusRequest domyPayStatusRequest = (DomyPayStatusRequest) msg.obj;
                        paymentModel.queryPayStatus(domyPayStatusRequest,
                                "domypay");
                    }
                    break;

                /** 划纳支付 */
                case 20:
                    DebugLog.d(TAG, "MSG_WHAT_HUANPAY");
                    PayResponse payResponse_HuanPay = (PayResponse) msg.obj;
                    // Cleared before launching the payment app so onResume can tell whether
                    // message 23 arrived before the user came back.
                    activity.mIsHuanCallbackCalled = false;
                    activity.mIsHuanPayAppCalled = activity.mHuanPaymentModel.callHuanPayApp(payResponse_HuanPay);
                    if (!activity.mIsHuanPayAppCalled) {
                        if (activity.mIsMonthPrice) {
                            StatService.onEvent(activity, "pf40", "pass", 1);
                        } else {
                            StatService.onEvent(activity, "pf238", "pass", 1);
                        }
                    }
                    break;
                case 23:
                    DebugLog.d(TAG, "MSG_WHAT_HUANPAY_RQF_PAY");
                    HuanPayResult huanPayResult = (HuanPayResult) msg.obj;
                    activity.mIsHuanCallbackCalled = true;
                    // State 1 is the only success value; on success a status poll starts through
                    // the huan model, and on failure the buttons come back with the provider's
                    // message.
                    if (1 == huanPayResult.getState()) {
                        if (activity.mIsMonthPrice) {
                            StatService.onEvent(activity, "ps40", "pass", 1);
                        } else {
                            StatService.onEvent(activity, "ps238", "pass", 1);
                        }
                        PayStatusRequest payStatusRequest_HuanPay = new PayStatusRequest();
                        payStatusRequest_HuanPay.setToken(activity.mIvmallToken);
                        payStatusRequest_HuanPay
                                .setOutTradeNo(huanPayResult
                                        .getOutTradeNo());
                        CustomProgressDialog.createDialog(activity, null, true);
                        activity.mPayQueryStatusCounter.set(0);
                        activity.mHuanPaymentModel
                                .queryPayStatus(payStatusRequest_HuanPay);

                    } else {
                        if (activity.mIsMonthPrice) {
                            StatService.onEvent(activity, "pf40", "pass", 1);
                        } else {
                            StatService.onEvent(activity, "pf238", "pass", 1);
                        }
                        CustomProgressDialog.dismissProgressDialog();
                        activity.toggleEnabled(true);
                        ToastUtils.showToast(
                                activity,
                                huanPayResult.getMessage(), false, false);
                    }
                    break;
                case 22:
                    DebugLog.d(TAG, "MSG_WHAT_HUANPAY_FAILURE");
                    // Same bound as the domy poll: the twelfth consecutive failure stops polling
                    // and resets the counter.
                    if (activity.mPayQueryStatusCounter.getAndIncrement() > 10) {
                        CustomProgressDialog.dismissProgressDialog();
                        activity.toggleEnabled(true);
                        ToastUtils.showToast(
                                activity,
                                activity.getResources().getString(
                                        R.string.timeout_confirmed_payment), false,
                                false);
                        activity.mPayQueryStatusCounter.set(0);
                    } else {
                        CustomProgressDialog.createDialog(activity, null, true);
                        PayStatusRequest huanStatusQueryRequest = (PayStatusRequest) msg.obj;
                        activity.mHuanPaymentModel
                                .queryPayStatus(huanStatusQueryRequest);
                    }
                    break;
                /** 划纳支付、酷开支付成功 */
                case 11:
                // Both huan and coocaa success land here; unlike message 31, the title is taken
                // from mPayVip.
                case 21:
                    DebugLog.d(TAG, "MSG_WHAT_HUANPAY_SUCCEED");
                    Intent intent2HuanPaySucceed = new Intent(activity, PaySucceedActivity.class);
                    intent2HuanPaySucceed.putExtra(RENEWAL_VIPTITLE, activity.mPayVip.vipTitle);
                    intent2HuanPaySucceed.putExtra(RENEWAL_VIPGUID, activity.mPayVip.vipGuid);
                    intent2HuanPaySucceed.putExtra(RENEWAL_PRCIE, activity.mPayVip.price);
                    activity.startActivity(intent2HuanPaySucceed);
                    activity.finish();
                    break;

                /** 酷开支付 */
                case 10:
                    DebugLog.d(TAG, "MSG_WHAT_COOCAAPAY");
                    PayResponse payResponse_CoocaaPay = (PayResponse) msg.obj;
                    // No flag is kept for this route, so onResume does not treat a return from the
                    // coocaa app as a cancellation.
                    boolean isCalled = activity.mCoocaaPaymentModel.callCoocaaPayApp(payResponse_CoocaaPay);
                    if (!isCalled) {
                        if (activity.mIsMonthPrice) {
                            StatService.onEvent(activity, "pf40", "pass", 1);
                        } else {
                            StatService.onEvent(activity, "pf238", "pass", 1);
                        }
                    }
                    break;
                case 13:
                    DebugLog.d(TAG, "MSG_WHAT_COOCAAPAY_RQF_PAY");
                    CoocaaPayResult coocaaPayResult = (CoocaaPayResult) msg.obj;
                    // A result status of 0 is the only success value; the trade id becomes the
                    // out-trade number of the status query.
                    if (0 == coocaaPayResult.getResultStatus()) {
                        if (activity.mIsMonthPrice) {
                            StatService.onEvent(activity, "ps40", "pass", 1);
                        } else {
                            StatService.onEvent(activity, "ps238", "pass", 1);
                        }
                        PayStatusRequest payStatusRequest_CoocaaPay = new PayStatusRequest();
                        payStatusRequest_CoocaaPay.setToken(activity.mIvmallToken);
                        payStatusRequest_CoocaaPay.setOutTradeNo(coocaaPayResult.getTradeId());
                        CustomProgressDialog.createDialog(activity, null, true);
                        activity.mPayQueryStatusCounter.set(0);
                        activity.mCoocaaPaymentModel.queryPayStatus(payStatusRequest_CoocaaPay);

                    } else {
                        if (activity.mIsMonthPrice) {
                            StatService.onEvent(activity, "pf40", "pass", 1);
                        } else {
                            StatService.onEvent(activity, "pf238", "pass", 1);
                        }
                        CustomProgressDialog.dismissProgressDialog();
                        activity.toggleEnabled(true);
                        ToastUtils.showToast(activity, coocaaPayResult.getResultMsg(),
                                false, false);
                    }
                    break;
                case 12:
                    DebugLog.d(TAG, "MSG_WHAT_COOCAAPAY_FAILURE");
                    // Same bound as the other polls: the twelfth consecutive failure stops polling
                    // and re-enables the buttons.
                    if (activity.mPayQueryStatusCounter.getAndIncrement() > 10) {
                        CustomProgressDialog.dismissProgressDialog();
                        activity.toggleEnabled(true);
                        ToastUtils.showToast(
                                activity,
                                activity.getResources().getString(
                                        R.string.timeout_confirmed_payment), false,
                                false);
                        activity.mPayQueryStatusCounter.set(0);
                    } else {
                        CustomProgressDialog.createDialog(activity, null, true);
                        PayStatusRequest coocaaStatusQueryRequest = (PayStatusRequest) msg.obj;
                        activity.mCoocaaPaymentModel.queryPayStatus(coocaaStatusQueryRequest);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only replies to the domy launch with request code 1001 and non-null data are handled; a
        // missing result extra is ignored.
        if (requestCode == 1001 && data != null) {
            String resultJsonStr = data.getStringExtra("payPackageResult");
            DebugLog.d(TAG, "Domy payPackageResult = " + resultJsonStr);
            if (resultJsonStr != null) {
                DomyPayResult payResult = new DomyPayResult(resultJsonStr);
                // Code "E000014" is handled here directly, with a toast and re-enabled buttons and
                // no status query. Every other code goes through message 33, which decides between
                // success and failure.
                if ("E000014".equals(payResult.getCode())) {
                    ToastUtils.showToast(RenewalActivity.this, payResult.getMessage(), false, false);
                    toggleEnabled(true);
                } else {
                    Message msg = Message.obtain(mHandler, 33);
                    msg.obj = payResult;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 已调起划纳支付但尚未收到其回调时回到本界面，视为用户取消支付：恢复按钮并提示
     */
    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.d(TAG, "onResume()");
        // Only checked when the huan route is enabled; mIsHuanPayAppCalled is cleared first so the
        // cancel toast appears once per launch.
        if (allowHuanPay()) {
            if (mIsHuanPayAppCalled && !mIsHuanCallbackCalled) {
                mIsHuanPayAppCalled = false;
                toggleEnabled(true);
                ToastUtils.showToast(this, getResources().getString(R.string.user_cancel_pay),
                        false, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRenewalActivity == this) {
            mRenewalActivity = null;
        }
        // Removes pending retry runnables and queued messages so no request or handler branch runs
        // against a destroyed screen.
        mHandler.removeCallbacksAndMessages(null);
        if (mHuanPayManager != null) {
            mHuanPayManager.destory();
        }
    }
}
