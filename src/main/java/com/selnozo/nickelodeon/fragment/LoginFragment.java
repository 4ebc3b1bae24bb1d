/*
 * Shows the login screen and turns the user's taps into actions: it fills in a saved user name,
 * manages focus and the password hint, and checks the form before calling the inherited
 * loginIvmall. onCreate captures the application context, and onCreateView then runs initViews,
 * initData and setListeners in that order, because the later two use the views found by the first.
 * A single click listener routes each control by view id to login, registration, password
 * recovery, the terms page, the about page, keyboard hiding or the back callback. Back-button and
 * login results reach the host only when the listener constructor was used.
 */
package com.selnozo.nickelodeon.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.AboutUsActivity;
import com.selnozo.nickelodeon.activity.CGUActivity;
import com.selnozo.nickelodeon.activity.RecoveryPasswordActivity;
import com.selnozo.nickelodeon.activity.RegisterActivity;

import utils.NetworkUtil;

public class LoginFragment extends LoginBaseFragment {
    private static final String TAG = LoginFragment.class.getSimpleName();

    private LinearLayout mLogoMynick;
    private EditText mUserNameEt;
    private EditText mPassWordEt;
    private View mBackGround;
    private SelnozoTextView mLoginBtn;
    private TextView mGoRegisterBtn, mRecoveryBtn;
    private View mLoginForm, mAgreementBtn, mMenuBackBtn;
    private ImageView mAboutUs;
    private TextView welcomeTitle;
    private TextView welcomeTitle2;

    /**
     * With this constructor mOnLoginFragmentListener stays null, so the null checks in the base
     * class and below skip the host callbacks.
     */
    public LoginFragment() {}

    public LoginFragment(OnLoginFragmentListener onLoginFragmentListener) {
        mOnLoginFragmentListener = onLoginFragmentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is kept in mContext and used for the network checks, the system
        // service lookup, the intents and the resource lookups in the click handler and the base
        // class.
        mContext = getActivity().getApplicationContext();
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_fragment, container, false);
        initViews(v);
        initData();
        setListeners();
        return v;
    }

    void initViews(View v) {
        mLogoMynick = (LinearLayout) v.findViewById(R.id.logo_mynick);
        mLoginForm = v.findViewById(R.id.login_form);
        mUserNameEt = (EditText) v.findViewById(R.id.userNameTxt);
        mPassWordEt = (EditText) v.findViewById(R.id.userPwdTxt);
        mBackGround = v.findViewById(R.id.background);
        mLoginBtn = (SelnozoTextView) v.findViewById(R.id.loginBtn);
        mGoRegisterBtn = (TextView) v.findViewById(R.id.regBtn);
        mRecoveryBtn = (TextView) v.findViewById(R.id.recoveryBtn);
        mAgreementBtn = v.findViewById(R.id.agreement_btn);
        // The view is cast to SelnozoTextView but stored as a plain View, since it only needs a
        // click listener.
        mMenuBackBtn = (SelnozoTextView) v.findViewById(R.id.menu_back);
        welcomeTitle = (TextView) v.findViewById(R.id.welcomeTitle);
        welcomeTitle2 = (TextView) v.findViewById(R.id.welcomeTitle2);
        welcomeTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        welcomeTitle2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mAboutUs = (ImageView) v.findViewById(R.id.about_us);
    }

    void initData() {
        SharedPreferences user_share = MyApp.getContext().getSharedPreferences(
                "Nickelodeon_Android", Context.MODE_PRIVATE);
        String name = user_share.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
        // The saved name is applied only when the field is empty, so text already in the field is
        // not overwritten.
        if (null != name && TextUtils.isEmpty(mUserNameEt.getText().toString())) {
            mUserNameEt.setText(name);
        }

        // set focus on password textEdit if user name has been filled out
        // otherwise set focus on user name
        if (!TextUtils.isEmpty(mUserNameEt.getText().toString())
                && TextUtils.isEmpty(mPassWordEt.getText().toString())) {
            mPassWordEt.requestFocus();
        } else {
            mUserNameEt.requestFocus();
        }

        mPassWordEt.setTransformationMethod(new PasswordTransformationMethod());

        mPassWordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The hint text is read once, when the listener is created, and is reused on every
            // focus change.
            final String passwordHint = getResources().getString(R.string.login_pwd_hint);

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = mPassWordEt.getText().toString();
                // The hint is cleared while the empty field has focus and restored when focus
                // leaves; a non-empty password leaves the hint as it is.
                if (null == password || true == password.isEmpty()) {
                    String strHint = hasFocus ? "" : passwordHint;
                    mPassWordEt.setHint(strHint);
                }
            }
        });
    }

    void setListeners() {
        mBackGround.setOnClickListener(listener);
        mAgreementBtn.setOnClickListener(listener);
        mGoRegisterBtn.setOnClickListener(listener);
        mRecoveryBtn.setOnClickListener(listener);
        mLoginBtn.setOnClickListener(listener);
        mAboutUs.setOnClickListener(listener);
        mMenuBackBtn.setOnClickListener(listener);
    }

    /**
     * These hold the last values read by the click handler; the recovery branch also overwrites
     * username.
     */
    private String username;
    private String password;
    /**
     * Created with the fragment instance, so it already exists when setListeners attaches it in
     * onCreateView.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click sound plays for every routed view, including taps on the background.
            MNJApplication.getSoundPlayer().playClick();
            Intent intent;
            switch (v.getId()) {

                //mLoginBtn 登录按钮
                case R.id.loginBtn:
                    // The network check comes before the field checks, so an offline user sees
                    // only the connection message.
                    if (NetworkUtil.isOnline(mContext)) {

                        username = mUserNameEt.getText().toString();
                        password = mPassWordEt.getText().toString();

                        // The checks run in order and stop at the first failure: for example
                        // "12345" passes the empty checks and gets the too-short message, while
                        // "123456" reaches loginIvmall.
                        if (null == username || username.isEmpty()) {
                            showError(getResources().getString(R.string.login_username_null));
                            mUserNameEt.requestFocus();
                        } else if (null == password || password.isEmpty()) {
                            showError(getResources().getString(R.string.login_password_null));
                            mPassWordEt.requestFocus();
                        } else if (password.length() < 6) {
                            showError(getResources().getString(R.string.login_password_short));
                            mPassWordEt.requestFocus();
                        } else {
                            loginIvmall(username, password);
                        }

                    } else {
                        showError(mContext.getResources().getString(R.string.check_connect));
                    }
                    break;

                //mGoRegisterBtn 没有账号? 立即注册
                case R.id.regBtn:
                    if (NetworkUtil.isOnline(mContext)) {
                        intent = new Intent(mContext, RegisterActivity.class);
                        startActivity(intent);
                    } else {
                        showError(mContext.getResources().getString(
                                R.string.check_connect));
                    }
                    break;

                //mMenuBackBtn 返回按钮
                case R.id.menu_back:
                    if (mOnLoginFragmentListener != null) {
                        mOnLoginFragmentListener.onMenuBackPressed();
                    }
                    break;

                //mBackGround 空白区域 点击后使输入法消失
                case R.id.background:
                    InputMethodManager imm =  (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The user name field's window token is used; both fields are in the same
                    // window, so this hides the keyboard whichever field has focus.
                    imm.hideSoftInputFromWindow(mUserNameEt.getWindowToken(),0);//隐藏键盘
                    break;

                //mRecoveryBtn  重置密码
                case R.id.recoveryBtn:
                    if (NetworkUtil.isOnline(mContext)) {
                        intent = new Intent(mContext, RecoveryPasswordActivity.class);
                        username = mUserNameEt.getText().toString();
                        // The isEmpty test is needed because TextUtils.isDigitsOnly returns true
                        // for an empty string. A name such as "0612345678" is passed on as the
                        // mobile number, while "bob" is not.
                        if (!TextUtils.isEmpty(username) && TextUtils.isDigitsOnly(username)) {
                            intent.putExtra("mnj.extra.mobile.number", username);
                        }
                        startActivity(intent);
                    } else {
                        showError(mContext.getResources().getString(
                                R.string.check_connect));
                    }
                    break;

                //mAgreementBtn 打开用户协议 CGUActivity
                case R.id.agreement_btn:
                    intent = new Intent(mContext, CGUActivity.class);
                    intent.putExtra("title", getResources()
                            .getString(R.string.login_agreement_title));
                    // When online, the terms URL comes from a string resource; when offline, the
                    // bundled asset page is used, so the screen always has something to load.
                    if (NetworkUtil.isOnline(mContext)) {
                        intent.putExtra("web_url", getResources().getString(
                                R.string.mnj_user_terms_htm));
                    } else {
                        intent.putExtra("web_url",
                                "file:///android_asset/EULA.htm");
                    }
                    startActivity(intent);
                    break;

                //mAboutUs 关于我们
                case R.id.about_us:
                    // Unlike registration and recovery, this screen opens without a network check.
                    Intent aboutUsIntent = new Intent(mContext, AboutUsActivity.class);
                    startActivity(aboutUsIntent);
                    break;
            }
        }
    };
}
