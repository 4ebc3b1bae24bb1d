/*
 * Handles the shared login flow for login screens: loginIvmall sends the credentials through
 * User.loginIvmall and parses the JSON reply into a LoginResponse. On success it marks the user as
 * logged in, stores the VIP level, initialises the CDN model (starting the local proxy when
 * enabled), saves the credentials and token, and then notifies the listener. On a failure or an
 * unreadable reply, doLoginFailure removes the saved password and token, and an error message is
 * shown. mLoginState moves from LOGIN_PROCESSING to LOGIN_SUCCESS or LOGIN_FAILED and is shared
 * with subclasses, which also supply mOnLoginFragmentListener.
 */
package com.selnozo.nickelodeon.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.RenewalActivity;
import com.selnozo.nickelodeon.model.CDNModel;
import com.selnozo.nickelodeon.model.User;
import com.selnozo.nickelodeon.proxylib.ProxyServer;

import entity.LoginResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;

public class LoginBaseFragment extends BaseFragment {
    public static final int ERROR_CODE_PASSWORD_INCORRECT = 306;

    public static final int LAUNCH_HIDE_DELAY = 2000;
    public static final int MSG_WHAT_LAUNCH_HIDE = 1001;
    private static final String TAG = "LoginBaseFragment";

    protected OnLoginFragmentListener mOnLoginFragmentListener;

    /**
     * Starts as LOGIN_PROCESSING and is only moved to SUCCESS or FAILED by the login callbacks and
     * doLoginFailure below.
     */
    protected LoginIvmallState mLoginState = LoginIvmallState.LOGIN_PROCESSING;
    /**
     * Holds the numeric form of the last server error code parsed in loginIvmall; it stays 0 until
     * a reply has been parsed.
     */
    protected int mLoginErrorCode = 0;
    public static final int ERROR_CODE_MOBILE_NOT_EXIST = 102;
    public static final int ERROR_CODE_LOGINNAME_NOT_EXIST = 115;

    public enum LoginIvmallState {
        LOGIN_PROCESSING, LOGIN_SUCCESS, LOGIN_FAILED
    }

    /**
     * Opens the progress dialog and hands the user name and token to the application's user
     * object, passing null for its last two arguments; nothing here dismisses the dialog.
     */
    protected void loginMnj(String userName, String token) {
        create_dialog();
        MNJApplication.getUser_2().login(userName, token, null, null);
    }

    public interface OnLoginFragmentListener {
        void onMenuBackPressed();

        void onLoginIvmallSuccess(boolean tokenValid);

        void onLoginIvmallFailed();
    }

    protected void loginIvmall(final String username, final String password) {
        DebugLog.d(TAG, "loginIvmall " + "username = "
            + username);

        create_dialog();
        // Both callbacks dismiss the progress dialog opened just above, so each path through them
        // ends with the dialog closed.
        User.loginIvmall(username, password, new HttpResponseHandler() {
            @Override
            public void onSuccess(String responseData) {
                Log.d("loginIvmall onSuccess: ", responseData);

                dismissDialog();
                try {
                    LoginResponse mResponseData = new LoginResponse();

                    JSONObject jsonObj = new JSONObject(responseData);

                    mResponseData.parse(jsonObj);

                    // A non-numeric code makes Integer.valueOf throw, and the catch below then
                    // treats the reply as a failed login with the retry message.
                    mLoginErrorCode = Integer.valueOf(mResponseData.getErrorCode());
                    // Only the exact string "0" counts as success; for example "306" sets
                    // mLoginErrorCode to 306 and takes the else-branch.
                    if (mResponseData.getErrorCode().equals("0")) {
                        String accountId = mResponseData.getAccountId();
                        String token = mResponseData.getToken();
                        // A success reply that lacks the account id or the token is turned into an
                        // exception, so it takes the same catch path as malformed JSON.
                        if (accountId == null || token == null) {
                            mLoginState = LoginIvmallState.LOGIN_FAILED;
                            throw new JSONException("accountId or token were unaccounted for");
                        }
                        MNJApplication.getUser_2().setLoggedInIvmall(true);

                        // vipLevel
                        MNJApplication.getContext().setVipLevel(mResponseData.getIntVipLevel());

                        // These keys match the ones that doLoginFailure removes (password and
                        // token) and the one that LoginFragment.initData reads back (user name).
                        Map<String, Object> info = new HashMap<>();
                        info.put("MonNickelodeonJuniorCanalAuthenticationAccountIDKey",
                            accountId);
                        info.put("MonNickelodeonJuniorAuthenticationUsernameKey", username);
                        info.put("MonNickelodeonJuniorAuthenticationPasswordKey", password);
                        info.put("MonNickelodeonJuniorivmallTokenKey", token);

                        // CDN信息
                        CDNModel cdn = CDNModel.getInstance();
                        // The proxy flag is only checked after the CDN model has been initialised
                        // from this response.
                        cdn.initWithLoginResponse(mResponseData);
                        if ("true".equalsIgnoreCase(CDNModel.getInstance().getProxyEnable())) {
                            ProxyServer proxyServer = ProxyServer.getInstance();
                            proxyServer.updateCdns(new String[] {"http://cdn.example"});
                            try {
                                // The isAlive check keeps a running proxy from being started a
                                // second time on a repeated login. An IOException is only printed,
                                // so the login still completes without the proxy.
                                if (!proxyServer.isAlive()) {
                                    proxyServer.start();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        User.savePreferences(info);

                        // The state is set before the listener is called, so the callback already
                        // sees LOGIN_SUCCESS.
                        mLoginState = LoginIvmallState.LOGIN_SUCCESS;

                        if (mOnLoginFragmentListener != null) {
                            mOnLoginFragmentListener.onLoginIvmallSuccess(true);
                        }
                    } else {
                        // Passes false so that showLoginError's alert is not opened; the inline
                        // message below is shown in its place.
                        doLoginFailure(false);
                        if (mContext != null) {
                            showError(mContext.getResources().getString(
                                R.string.login_error_0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    doLoginFailure(false);
                    if (mContext != null) {
                        showError(mContext.getResources().getString(
                            R.string.login_failed_retry));
                    }
                }
            }

            @Override
            public void onFailure() {
                // Unlike the parse-failure path, a network failure leaves the saved password and
                // token in place.
                mLoginState = LoginIvmallState.LOGIN_FAILED;
                dismissDialog();
                if (mContext != null) {
                    showError(mContext.getResources().getString(
                        R.string.login_failed_check_net));
                }
            }
        });
    }

    // 登录失败处理
    protected void doLoginFailure(boolean showError) {
        mLoginState = LoginIvmallState.LOGIN_FAILED;
        dismissDialog();
        // isAdded guards the resource lookup and the startActivity calls in showLoginError, which
        // need the fragment to be attached.
        if (showError && isAdded()) {
            showLoginError();
        }
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences(
            "Nickelodeon_Android", Context.MODE_PRIVATE);
        SharedPreferences.Editor user_ed = preferences.edit();
        // 删除保存的密码和token
        user_ed.remove("MonNickelodeonJuniorAuthenticationPasswordKey");
        user_ed.remove("MonNickelodeonJuniorivmallTokenKey");
        // commit writes synchronously, so the keys are gone before this method returns. The user
        // name key is kept so the login form can prefill it.
        user_ed.commit();
    }

    // 登录失败显示提示
    protected void showLoginError() {
        final int messageIdentifier;
        // The code comes from the application's user object, not from mLoginErrorCode, so it
        // reflects the login made through loginMnj.
        final int errCode = MNJApplication.getUser_2().getErrorCode();
        // The intent is built before the switch but is not used in the -4 case, which returns
        // early.
        Intent intent = new Intent(mContext, AlertActivity.class);

        switch (errCode) {
        case -7:
            messageIdentifier = R.string.login_error_7;
            break;

        case -6:
            messageIdentifier = R.string.login_error_6;
            break;

        case -5:
            messageIdentifier = R.string.login_error_5;
            break;

        // 打开续订页面
        case -4:
            Intent renewalIntent = new Intent(mContext, RenewalActivity.class);
            startActivity(renewalIntent);
            // Returning here skips the alert, so an expired subscription opens only the renewal
            // screen.
            return;

        case -3:
            messageIdentifier = R.string.login_error_3;
            break;

        case -2:
            messageIdentifier = R.string.login_error_2;
            break;

        case -1:
            messageIdentifier = R.string.login_error_1;
            break;

        case 0:
            messageIdentifier = R.string.login_error_0;
            break;

        // Any other code, such as 306 or -8, falls back to the generic message.
        default:
            messageIdentifier = R.string.login_error_def;
            break;
        }
        intent.putExtra("AlertMessageKey", getResources().getString(messageIdentifier));
        startActivity(intent);
    }
}
