/*
 * Shows the payment-success screen: it reads a stored token, fetches the user's details and fills
 * in the purchased tier and VIP expiry date, and reveals the confirm button once the server has
 * answered. Pressing confirm either ends the purchase flow or, when no mobile number is known,
 * starts a chain of phone-binding dialogs. Those dialogs receive the shared handler and post
 * numbered messages back to it, and each message updates the activity's dialog fields, countdown
 * or mobile number. payFinish closes the other purchase-flow screens held in static fields and
 * routes to the fallback screen recorded in the application.
 */
package com.selnozo.nickelodeon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import entity.UserInfoRequest;
import entity.UserInfoResponse;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.Utils;

import view.BindMobileDialog;
import view.BindMobileInfoDialog;
import view.BindMobilePasswordDialog;

public class PaySucceedActivity extends HLBaseActivity {
    private final static String TAG = "PaySucceedActivity";
    private SelnozoTextView PayPrice, ExpireTime, Title;
    private View mLayoutPayment, mPayOk;
    private String mMobileNumber,mUsername;
    private String mIvmallToken, mActivityName, mFallbackActivityName;

    private BindMobileDialog mPhoneDialog;
    private BindMobilePasswordDialog mPasswordDialog;
    private BindMobileInfoDialog mInfoDialog;
    /**
     * Holds the activity only through a weak reference, so delayed countdown ticks and the retry
     * runnable do not keep a dead activity reachable; onDestroy also empties its queue.
     */
    private Handler mHandler = new AvoidLeakHandler(this);

    /**
     * Seconds left on the auth-code countdown; it is reset to 120 when the countdown runs out and
     * when message 6 asks for a new code.
     */
    private int mWaitTime = 120;

    private static class AvoidLeakHandler extends Handler {
        private final WeakReference<PaySucceedActivity> mActivity;

        public AvoidLeakHandler(PaySucceedActivity activity) {
            mActivity = new WeakReference<PaySucceedActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each branch below is chosen only by the numeric code, which the activity and the
            // bind dialogs post; a message arriving after the activity is collected is dropped by
            // the null check.
            DebugLog.d(TAG, TAG + " msg.what = " + msg.what);
            PaySucceedActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
            case 7:
                // The phone dialog is created once and reused, but init is called before every
                // show so it always posts to this handler.
                if (activity.mPhoneDialog == null) {
                    activity.mPhoneDialog = new BindMobileDialog(activity,
                            R.style.alert_dialog);
                }
                if (activity.mPhoneDialog != null
                        && !activity.mPhoneDialog.isShowing()) {
                    activity.mPhoneDialog.init(activity.mHandler);
                    activity.mPhoneDialog.show();
                }
                break;
            // Cases 1, 2, 5, 6 and 99 use mPhoneDialog without a null check, so they rely on case
            // 7 having created it first.
            case 1:
                activity.mPhoneDialog.setGetAuthCode(false);
                activity.dismissDialog();
                activity.showError(activity.getResources().getString(
                        R.string.get_auth_code_error));
                break;

            case 2:
                // Starts the countdown by posting the first tick right away; later ticks are
                // rescheduled by case 99 itself.
                sendEmptyMessage(99);
                activity.dismissDialog();
                break;
            case 99:
                // Each tick shows the current value and then decrements it. From 120 the button
                // reads 120, 119 … 1; on the tick that shows 0 the value drops to -1, so the label
                // is replaced at once by the get-code text and code requests are re-enabled.
                activity.mPhoneDialog.setAuthCodeBtnTx(activity.mWaitTime
                        + activity.getResources().getString(
                                R.string.register_wait_time));
                activity.mWaitTime--;
                if (activity.mWaitTime >= 0) {
                    sendEmptyMessageDelayed(99, 1000);
                } else {
                    activity.mWaitTime = 120;
                    activity.mPhoneDialog.setGetAuthCode(false);
                    activity.mPhoneDialog.setAuthCodeBtnTx(activity
                            .getResources()
                            .getString(R.string.get_auth_code_text));
                }
                break;
            case 5:
                activity.showError(activity.getResources().getString(
                        R.string.your_phone_has_registed));
                activity.dismissDialog();
                activity.mPhoneDialog.setGetAuthCode(false);
                break;
            case 8:
                // The number typed in the phone dialog arrives in msg.obj. Storing it here means a
                // later confirm press sees a non-empty number and goes to payFinish instead of
                // restarting the binding flow.
                activity.mMobileNumber = (String) msg.obj;
                if (activity.mPasswordDialog == null) {
                    activity.mPasswordDialog = new BindMobilePasswordDialog(
                            activity, R.style.alert_dialog);
                }
                if (activity.mPasswordDialog != null
                        && !activity.mPasswordDialog.isShowing()) {
                    activity.mPasswordDialog.init(activity.mHandler,
                            activity.mMobileNumber);
                    activity.mPasswordDialog.show();
                }
                break;
            case 6:
                // Resets the countdown before the new request so the next run of ticks starts
                // again from 120.
                activity.mWaitTime = 120;
                activity.mPhoneDialog.getAuthCode();
                break;

            case 9:
                // Closes both input dialogs and hides the payment layout and title, leaving the
                // info dialog as the only content showing the bound username and number.
                Dialog[] showingDialogs = { activity.mPasswordDialog,
                        activity.mPhoneDialog };
                for (Dialog dialog : showingDialogs) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                View[] viewsToHide = {activity.mLayoutPayment, activity.Title};
                for (View v : viewsToHide) {
                    if (v != null) {
                        v.setVisibility(View.INVISIBLE);
                    }
                }
                if (activity.mInfoDialog == null) {
                    activity.mInfoDialog = new BindMobileInfoDialog(activity, R.style.alert_dialog);
                }
                if (activity.mInfoDialog != null && !activity.mInfoDialog.isShowing()) {
                    activity.mInfoDialog.init(activity.mHandler,activity.mUsername,activity.mMobileNumber);
                    activity.mInfoDialog.show();
                }
                break;
            case 10:
                activity.payFinish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before initData, because the request callbacks write to ExpireTime and
        // mPayOk.
        setContentView(R.layout.pay_finish);
        mFallbackActivityName = MNJApplication.fallBackActivity;
        SharedPreferences settings = MyApp.getContext().getSharedPreferences(
                "Nickelodeon_Android",
                android.content.Context.MODE_PRIVATE);
        // The token is null when the key was never stored, and it is passed to the request as is.
        mIvmallToken = settings.getString(
                "MonNickelodeonJuniorivmallTokenKey", null);
        initView();
        getIntentValues();
        initData(mIvmallToken);
    }

    private void getIntentValues() {
        if(this.getIntent().getExtras() != null) {
            mActivityName = this.getIntent().getExtras().getString("activity");
        }
    }
    
    /**
     * Shows a progress dialog and posts the user-detail request; both callbacks dismiss it.
     * Whenever a response arrives, mPayOk becomes visible, whether with the expiry date, the
     * server's error message or a parse error, so the user can always continue once the server
     * answers.
     */
    private void initData(String token) {
        UserInfoRequest userInfoRequest = new UserInfoRequest();
        userInfoRequest.setToken(token);
        create_dialog();
        String url = "http://api.vendor.example/mnj/user/detail.action";
        HttpUtil.SendRequest(url,userInfoRequest.toJsonString(),new HttpResponseHandler() {
            public void onSuccess(String responseString) {
                DebugLog.d(TAG, responseString);
                dismissDialog();
                UserInfoResponse userInfoResponse = new UserInfoResponse();
                try {
                    userInfoResponse.parse(new JSONObject(responseString));
                    // An error code of "0" marks success; any other code shows the server's
                    // message instead.
                    if("0".equals(userInfoResponse.getErrorCode())) {
                        MNJApplication.getContext().setVipLevel(userInfoResponse.getIntVipLevel());
                        mMobileNumber = userInfoResponse.getMobile();
                        mUsername = userInfoResponse.getUsername();
                        String expireTime = userInfoResponse.getVipExpiryTime();
                        if(!TextUtils.isEmpty(expireTime)) {
                            expireTime = Utils.getDateFormat(PaySucceedActivity.this,userInfoResponse.getVipExpiryTime());
                        }
                        // Wraps the expiry date in an orange font tag after the hint text;
                        // Html.fromHtml turns the markup into styled text.
                        String ex = String.format(
                                "%s<font color=\"#e46b01\">%s</font>",
                                getResources().getString(
                                        R.string.expire_hint_1_cn),expireTime);
                        ExpireTime.setText(Html.fromHtml(ex));
                        mPayOk.setVisibility(View.VISIBLE);
                    } else {
                        showError(userInfoResponse.getErrorMessage());
                        mPayOk.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    showError(getResources().getString(R.string.get_user_info_error));
                    mPayOk.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onFailure() {
                dismissDialog();
                // Without this check a failure after destroy would schedule another request
                // against a finished screen.
                if (isDestroyed()) {
                    return;
                }
                // retry the user info request later
                mHandler.postDelayed(mUserInfoRunnable, 5000);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every callback and message stops both the pending countdown ticks and any
        // scheduled retry.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Each retry calls initData again with the same stored token, which also reopens the progress
     * dialog; retries continue every 5 s until a response arrives or the activity is destroyed.
     */
    private final Runnable mUserInfoRunnable = new Runnable() {
        public void run() {
            initData(mIvmallToken);
        }
    };

    private void initView() {
        mLayoutPayment = findViewById(R.id.layout_payment);

        PayPrice = (SelnozoTextView) findViewById(R.id.alipay_pay_hint);
        ExpireTime = (SelnozoTextView) findViewById(R.id.expire_hint);
        Title = (SelnozoTextView) findViewById(R.id.nameCloud);
        Title.setText(R.string.pay_succeed);
        mPayOk = findViewById(R.id.pay_ok);
        mPayOk.setOnClickListener(this);
        // Kept hidden until initData's callback has run, so confirm cannot be pressed before the
        // mobile number is known.
        mPayOk.setVisibility(View.INVISIBLE);

        String viptitle = "";
        if(this.getIntent().getExtras() != null) {
            viptitle = this.getIntent().getExtras().getString("vipTitle");
        }
        // Builds the line as hint one, then the tier name in orange, then hint two.
        String ex = String.format(
                "%s<font color=\"#e46b01\">%s</font>%s",
                getResources().getString(
                        R.string.alipay_pay_hint_1_cn), viptitle,getResources().getString(R.string.alipay_pay_hint_2_cn));

        PayPrice.setText(Html.fromHtml(ex));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pay_ok:
            // An empty number means the account has no phone yet, so the binding flow (message 7)
            // runs before the purchase can finish.
            if (TextUtils.isEmpty(mMobileNumber)) {
                mHandler.sendEmptyMessage(7);            
            } else {
                payFinish();
            }
            break;
        default:
            break;
        }
    }
    
    private void payFinish() {
        // Finishes whichever purchase-flow screens are still held in static fields; entries that
        // are null are skipped.
        Activity[] activitys = {RenewalActivity.mRenewalActivity, PaymentMethodActivity.mPaymentMethodActivity,QrcodePayActivity.qrActivity,MainMenuActivity.centerActivity
                ,OpenMembersActivity.mOpenActivity,KTMActivity.mKtmActivity};
        for (Activity activity : activitys) {
            if (activity != null) {
                activity.finish();
            }
        }
        
        // The fallback name is compared, ignoring case, against fully qualified class names; a
        // name that matches none of them opens nothing, and every path still reaches finish()
        // below.
        if (mFallbackActivityName != null && mFallbackActivityName.isEmpty() == false) {
            
            if (mFallbackActivityName.equalsIgnoreCase(MainMenuActivity.class.getName())) {
                Intent intent = new Intent(this, MainMenuActivity.class);
                startActivity(intent); 
                
            } else if (mFallbackActivityName.equalsIgnoreCase(LoginActivity.class.getName())) {
                goToLogin();
            } else if (mFallbackActivityName.equalsIgnoreCase(ProfileSessionDurationActivity.class.getName())) {
                Intent intent = new Intent(this, ProfileSessionDurationActivity.class);               
    
                // CLEAR_TOP brings an existing instance of the session-duration screen forward and
                // removes the screens above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("activity", PaySucceedActivity.class.getName());
                intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.START.ordinal());
    
                // When a profile is being created, the duration screen gets that profile with back
                // hidden and editing off; otherwise it edits the existing profile found by its
                // identifier.
                if (MNJApplication.newProfile != null) {
                    intent.putExtra("HideBackButton", true);
                    intent.putExtra("isEditingExtraKey", false);
                    intent.putExtra("parcelableProfileKey", MNJApplication.newProfile);
                    
                } else { 
                    intent.putExtra("UseQuitNotBack", true);
                    intent.putExtra("isEditingExtraKey", true);
                    intent.putExtra("profileId", MNJApplication.profileIdentifier);
                }
    
                startActivity(intent);
                
            } else if (mFallbackActivityName.equalsIgnoreCase(HistoryMediaActivity.class.getName())) {
               finish();
            } 
        } else {
            DebugLog.d(TAG, "mFallbackActivityName==" + mFallbackActivityName);
        }
        finish();
    }
    
    private void goToLogin(){
        // Stored credentials are forwarded only when both the username and the password exist,
        // while the auto-login flag is always set.
        Intent localIntent = new Intent(MNJApplication.getContext(), LoginActivity.class);
        SharedPreferences settings = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", android.content.Context.MODE_PRIVATE);
        String mUserName = settings.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
        String mPassword = settings.getString("MonNickelodeonJuniorAuthenticationPasswordKey", null);
        if(mUserName != null && mPassword != null) {
            localIntent.putExtra("user_name", mUserName);
            localIntent.putExtra("pass_word", mPassword);
        }
        // NEW_TASK is set because the intent is built on the application context.
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        localIntent.putExtra("is_auto_login",true);
        startActivity(localIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        switch (keyCode) {
        // Back is consumed, so this screen can be left only through the confirm button.
        case KeyEvent.KEYCODE_BACK:
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

}
