/*
 * Shows and edits the signed-in account's profile: name, phone, password, VIP expiry, avatar, the
 * parental-control switch, and a QR code with the nickname bound to it. onCreate reads the launch
 * extras, fills views from the shared-preferences cache in initUserInfo, and loads or requests the
 * QR bitmap. Each onResume then fetches fresh user info through LoginModel and starts the
 * queryBindMM polling loop on the main handler; pause, stop, destroy and the recharge button
 * cancel that loop. The change dialogs report back through AvoidLeakHandler message codes, and
 * both those messages and dialog dismissal trigger another getUserInfo refresh. Back navigation
 * returns either to the movie player with its saved playback extras or to login.
 */
package com.selnozo.nickelodeon.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.LoginModel;
import com.fedorvlasov.lazylist.ImageLoader;
import com.google.zxing.WriterException;

import entity.QrCodeBindAccountReponse;
import entity.QrCodeResponse;
import entity.UserInfoResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.QrCodeUtil;
import utils.Utils;

import view.ChangePasswordDialog;
import view.ChangePhoneDialog;
import view.ChangeUsernameDialog;

/**
 * 修改用户信息页面
 */
public class UserCenterInfoActivity extends HLBaseActivity {
    private static final String TAG = "UserCenterInfoActivity";
    /**
     * Request code for ControleParentalActivity; onActivityResult matches on it to learn whether
     * parental control may be switched off.
     */
    private static final int CLOSE_AVAILABLE_CONTROLE_PARENTAL_CODE = 1;

    private SelnozoTextView mNameCloud;

    private SelnozoTextView mUserName;
    private SelnozoTextView mUserPhone;
    private SelnozoTextView mVipTime;
    private SelnozoTextView mVipTv;
    private SelnozoTextView mPasswordTv;
    private ImageView mUserIcon;
    private ImageView mQr_Code, mQr_Code_large;
    private SelnozoTextView micro_letter_account;

    private TextView mRechargeBtn;
    private SelnozoTextView mContinueBtn;
    private SelnozoTextView mChangeUsernameBtn;
    private SelnozoTextView mChangePhoneBtn;
    private SelnozoTextView mChangePasswordBtn;
    private View mControlOnBtn, mControlOffBtn;
    private FrameLayout mControlFrame;

    /**
     * Read from the "FirstModifiedTime" extra in onCreate only. initUserInfo shows the cached
     * username only when this extra is present but empty.
     */
    private String mFirstModifiedTime;
    /**
     * Class name of the launching activity. RegisterActivity or NoAccountActivity switch the
     * header text, and MoviePlayerActivity makes back navigation return to the player.
     */
    private String mActivityName;

    private String phone;
    private View mBackBtn;

    private ChangeUsernameDialog mUsernameDialog;
    private ChangePhoneDialog mPhoneDialog;
    private ChangePasswordDialog mPasswordDialog;

    private SharedPreferences preferences;

    /**
     * Passed to every change dialog through init; the dialogs post result and countdown codes to
     * it, and AvoidLeakHandler.handleMessage dispatches them.
     */
    private final Handler mHandler = new AvoidLeakHandler(this);

    private ImageLoader mImageLoader;

    /**
     * From the "is_dredge" extra; while true, onPause sets result code 2 with dredge_result
     * attached.
     */
    private boolean isDredge = false;
    /**
     * True after registration: it hides the back button, shows continue, makes Back log in
     * automatically, and lets getUserInfo update the password view.
     */
    private boolean isRegistSuc = false;
    private boolean dredge_result = false;
    private View mTopLayout;
    /**
     * Loaded from preferences in initUserInfo; like isRegistSuc, it lets getUserInfo overwrite the
     * password view.
     */
    private boolean isAutoRegist = false;
    /**
     * Result of Utils.isBeforeTime on the server's first-modified and current times; when true,
     * the change-username button is hidden.
     */
    private boolean isBeforeTime;

    /**
     * Seconds left in the auth-code countdown driven by message 99; reset to 120 when it runs out
     * or when message 6 arrives.
     */
    private int waitTime = 120;
    private SelnozoTextView passwordCheck;
    private String mPlayVideoContentId;
    /**
     * Playback position and remaining time are handed back to MoviePlayerActivity by goToBack; the
     * time left is sent only when isSessionOver is false.
     */
    private int mMediaCurrentPosition;
    private int mMediaTimeLeft;
    private boolean isSessionOver = true;

    /**
     * Static handle to the live instance. onDestroy clears it only if it still points here, so
     * destroying an older instance never wipes a newer one's reference.
     */
    public static UserCenterInfoActivity centerActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be inflated before findViewById binds the fields, and binding must happen
        // before initUserInfo and initListener, which dereference those views.
        setContentView(R.layout.user_center_info);
        centerActivity = this;
        findViewById();
        mImageLoader = new ImageLoader(this);

        mActivityName = getIntent().getStringExtra("activity");
        isDredge = getIntent().getBooleanExtra("is_dredge",false);
        isRegistSuc = getIntent().getBooleanExtra("is_regist_succes",false);
        mFirstModifiedTime = getIntent().getStringExtra("FirstModifiedTime");
        phone = getIntent().getStringExtra("phone_number");
        mMediaCurrentPosition = getIntent().getIntExtra("mediaCurrentPosition", 0);
        mMediaTimeLeft = getIntent().getIntExtra("mediaTimeLeft", 0);
        isSessionOver = getIntent().getBooleanExtra("isSessionOver", true);
        mPlayVideoContentId = getIntent().getStringExtra("mediaContentId");

        // Default header text; only a launch from RegisterActivity or NoAccountActivity replaces
        // it with the registration-success text.
        String userInfoText = getResources().getString(R.string.user_info);
        if (mActivityName != null && !mActivityName.isEmpty()) {
            if (mActivityName.equals(RegisterActivity.class.getName()) || mActivityName.equals(NoAccountActivity.class.getName())) {
                userInfoText = getResources().getString(R.string.register_success_info);
            }
        }else{
            // A missing "activity" extra only logs; the page still opens with the default header
            // and back behaviour.
            DebugLog.e(TAG,"检查跳转到UserCenterInfoActivity的类 参数忘了传");
        }
        mNameCloud.setText(userInfoText);

        // Fills views from the local cache first, so the page shows data before the network
        // refresh started in onResume returns.
        initUserInfo();
        initListener();

        // Runs only on creation; a cached QR image is reused until its expiry, see setQrCode.
        setQrCode();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the binding poll at once. queryBindMM reposts the runnable after 20 s on success
        // or 5 s on failure, and stoptimer on pause ends the loop until the next resume.
        handler.post(runnable);

        // Runs on every resume, including returns from RenewalActivity, so VIP expiry and other
        // fields reflect changes made elsewhere.
        getUserInfo();

    }
    @Override
    protected void onPause() {
        // Sets result code 2 with the dredge_result extra each time the page pauses while isDredge
        // is set.
        if(isDredge){
            Intent intent = new Intent();
            intent.putExtra("dredge_result",dredge_result);
            setResult(2,intent);
        }
        super.onPause();
        // Cancels queued binding polls so none run while the page is hidden.
        stoptimer();

    }


    @Override
    protected void onStop() {
        super.onStop();
        stoptimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when the static still refers to this instance.
        if (centerActivity == this) {
            centerActivity = null;
        }
        stoptimer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. Fields are refreshed here, but
        // views are not rebuilt and FirstModifiedTime is not re-read; the onResume that follows
        // reloads the data through getUserInfo.
        setIntent(intent);
        isDredge = getIntent().getBooleanExtra("is_dredge", false);
        isRegistSuc = getIntent().getBooleanExtra("is_regist_succes", false);
        mActivityName = getIntent().getStringExtra("activity");
        phone = getIntent().getStringExtra("phone_number");
        mMediaCurrentPosition = getIntent().getIntExtra("mediaCurrentPosition", 0);
        mMediaTimeLeft = getIntent().getIntExtra("mediaTimeLeft", 0);
        isSessionOver = getIntent().getBooleanExtra("isSessionOver", true);
        mPlayVideoContentId = getIntent().getStringExtra("mediaContentId");
    }

    @Override
    public void onBackPressed() {
        // After registration, Back logs in with the cached credentials; from the player, it
        // resumes playback. In every case super then finishes this page.
        if(isRegistSuc){
            goToLogin(true);
        }else if (MoviePlayerActivity.class.getName().equals(mActivityName)) {
            goToBack();
        }

        super.onBackPressed();

    }


    @Override
    public void onClick(View v) {
        // Used as the click handler of mTopLayout: tapping the page background collapses the large
        // QR image back to the small one and refocuses it.
        v.getId();
        mQr_Code.requestFocus();
        mQr_Code_large.setVisibility(View.GONE);
        mQr_Code.setVisibility(View.VISIBLE);
    }

    private void initUserInfo(){
        // Sets the parental-control button visibility from the saved application state before any
        // other views are filled.
        showParentalControlView();

        // Registration success swaps the back button for the continue button; otherwise back is
        // visible and continue is hidden. The visibility checks only avoid redundant set calls.
        if(isRegistSuc){
            if(mBackBtn != null && mBackBtn.getVisibility() != View.INVISIBLE){
                mBackBtn.setVisibility(View.INVISIBLE);
            }
            if(mContinueBtn != null && mContinueBtn.getVisibility() != View.VISIBLE){
                mContinueBtn.setVisibility(View.VISIBLE);
            }
        }else{
            if(mBackBtn != null && mBackBtn.getVisibility() != View.VISIBLE){
                mBackBtn.setVisibility(View.VISIBLE);
            }
            if(mContinueBtn != null && mContinueBtn.getVisibility() != View.INVISIBLE){
                mContinueBtn.setVisibility(View.INVISIBLE);
            }
        }
        preferences = MyApp
                .getContext().getSharedPreferences(
                        "Nickelodeon_Android",Context.MODE_PRIVATE);
        String mUserNameStr = preferences.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
        if (mUserNameStr != null && !mUserNameStr.isEmpty()) {
            // The cached username is shown only when the extra is non-null and empty; a null or
            // non-empty extra shows R.string.is_no instead. Nothing is set when the cache has no
            // name.
            if(mFirstModifiedTime != null && mFirstModifiedTime.isEmpty()){
                mUserName.setText(mUserNameStr);
            }else{
                mUserName.setText(R.string.is_no);
            }
        }
        isAutoRegist = preferences.getBoolean("MonNickelodeonJuniorIsAutoRegistKey", false);
        // A known phone number is displayed, and the change-phone button is hidden so the number
        // cannot be replaced from here.
        if(phone != null && !phone.isEmpty()){
            mUserPhone.setText(phone);
            mChangePhoneBtn.setVisibility(View.INVISIBLE);
        }else{
            mChangePhoneBtn.setVisibility(View.VISIBLE);
        }
        String password = preferences.getString("MonNickelodeonJuniorAuthenticationPasswordKey", null);
        if(password != null && !password.isEmpty()){
            // When the stored password equals this literal, it is shown as-is and passwordCheck
            // becomes visible. Any other value shows the masked R.string.password_code text and
            // hides passwordCheck.
            if ("000000".equals(password)) {
                mPasswordTv.setText("000000");
                passwordCheck.setVisibility(View.VISIBLE);
            }else{
                mPasswordTv.setText(R.string.password_code);
                passwordCheck.setVisibility(View.INVISIBLE);
            }
        }
        String time = preferences.getString("MonNickelodeonJuniorVipExpiryTimeKey",null);
        if(time != null && !time.isEmpty()){
            // The raw expiry string is converted for display by Utils.getDateFormat using this
            // context.
            String timeStr = Utils.getDateFormat(this,time);
            mVipTime.setText(timeStr);
        }
        String userIconUrl = preferences.getString("MonNickelodeonJuniorUserIconUrlKey", null);
        if (userIconUrl != null && !userIconUrl.isEmpty()) {
            // Any loader exception is swallowed, so a bad URL leaves the current avatar unchanged.
            try{
                if (mImageLoader == null) {
                    mImageLoader = new ImageLoader(this);
                }
                mImageLoader.DisplayImage(userIconUrl, this,mUserIcon,false);
            }catch(Exception e){
            }
        }
    }

    private void showParentalControlView() {
        // Both buttons are hidden first, then exactly one is shown according to
        // MNJApplication.isParentalControlStateOn.
        mControlOnBtn.setVisibility(View.INVISIBLE);
        mControlOffBtn.setVisibility(View.INVISIBLE);
        if (MNJApplication.isParentalControlStateOn()) {
            mControlOnBtn.setVisibility(View.VISIBLE);
            mControlOffBtn.setVisibility(View.INVISIBLE);
        } else {
            mControlOnBtn.setVisibility(View.INVISIBLE);
            mControlOffBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created when the activity is constructed, so its posts run on that thread's looper. It only
     * carries the binding poll; dialog messages go to mHandler.
     */
    Handler handler = new Handler();
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            queryBindMM();
        }
    };
    /**
     * Removes only runs that are still queued; a queryBindMM request already sent can post the
     * runnable again from its response callback.
     */
    public void stoptimer(){
        handler.removeCallbacks(runnable);
    }

    private void findViewById() {
        mNameCloud = (SelnozoTextView) findViewById(R.id.nameCloud);
        mUserName = (SelnozoTextView) findViewById(R.id.user_name);
        mUserPhone = (SelnozoTextView) findViewById(R.id.user_phone_no);
        mVipTime = (SelnozoTextView) findViewById(R.id.user_vip_time);
        mVipTv = (SelnozoTextView) findViewById(R.id.vip_time);
        mChangeUsernameBtn = (SelnozoTextView) findViewById(R.id.change_username);
        mChangePhoneBtn = (SelnozoTextView) findViewById(R.id.change_phone);
        mChangePasswordBtn = (SelnozoTextView) findViewById(R.id.change_password);
        passwordCheck= (SelnozoTextView) findViewById(R.id.password_check);
        mBackBtn = findViewById(R.id.menu_back);
        // Gives the back button the initial focus for key navigation.
        mBackBtn.requestFocus();

        mPasswordTv = (SelnozoTextView) findViewById(R.id.password_tx);
        mRechargeBtn = (TextView) findViewById(R.id.recharge_btn);

        mUserIcon = (ImageView) findViewById(R.id.user_icon);
        mQr_Code = (ImageView) findViewById(R.id.Qr_code);
        mQr_Code_large = (ImageView) findViewById(R.id.Qr_code_large);
        micro_letter_account = (SelnozoTextView) findViewById(R.id.micro_letter_account);

        mContinueBtn = (SelnozoTextView) findViewById(R.id.continue_btn);

        mTopLayout = findViewById(R.id.topLayout);

        mControlOnBtn = findViewById(R.id.parent_control_on_btn);
        mControlOffBtn = findViewById(R.id.parent_control_off_btn);
        mControlFrame = (FrameLayout) findViewById(R.id.parent_control_frame);

        // With focus, the frame shows the focused drawable of whichever switch button is visible.
        // Losing focus resets both buttons to their normal drawables.
        mControlFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mControlOnBtn.getVisibility() == View.VISIBLE) {
                        mControlOnBtn.setBackgroundResource(R.drawable.on_focus);
                    } else if (mControlOffBtn.getVisibility() == View.VISIBLE) {
                        mControlOffBtn.setBackgroundResource(R.drawable.off_focus);
                    }
                } else {
                    mControlOnBtn.setBackgroundResource(R.drawable.on);
                    mControlOffBtn.setBackgroundResource(R.drawable.off);
                }

            }
        });

    }

    /**
     * Only true starts LoginActivity; with false, nothing happens. Both cached credentials are
     * attached only when both exist, so the login screen gets either a full pair or none.
     */
    private void goToLogin(boolean isAutoLogin) {
        if (isAutoLogin) {
            Intent intent = new Intent(MNJApplication.getContext(), LoginActivity.class);
            SharedPreferences preferences = MyApp
                    .getContext().getSharedPreferences(
                            "Nickelodeon_Android",Context.MODE_PRIVATE);
            String mUserName = preferences.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
            String mPassword = preferences.getString("MonNickelodeonJuniorAuthenticationPasswordKey", null);
            if (mUserName != null && mPassword != null) {
                intent.putExtra("user_name", mUserName);
                intent.putExtra("pass_word", mPassword);
            }
            // NEW_TASK with CLEAR_TOP removes activities above an existing LoginActivity in its
            // task before it is shown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("is_auto_login", isAutoLogin);
            startActivity(intent);
        }
    }

    private void goToBack() {
        Intent intent = new Intent(this, MoviePlayerActivity.class);
        // Status values are passed as enum ordinals; the player must decode them with the same
        // enum order.
        intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.RESUME.ordinal());
        intent.putExtra("player_status", MoviePlayerActivity.PlayerControllerStatus.FEATURE_FILM.ordinal());
        intent.putExtra("isSessionOver", isSessionOver);

        // Time left is sent only for an unfinished session; the forced position is always sent.
        if (!isSessionOver) {
            intent.putExtra("mediaTimeLeft", mMediaTimeLeft);
        }
        intent.putExtra("forceVideoPositionKey", mMediaCurrentPosition);
        // REORDER_TO_FRONT brings an existing player instance forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("mediaContentId", mPlayVideoContentId);
        startActivity(intent);
    }

    public void getUserInfo() {
        // Opens the progress dialog; dismissDialog closes it after a non-empty response is
        // applied, after an empty response, and on failure.
        create_dialog();
        LoginModel.getInstance().getUserInfo(null, new HttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // An empty response changes no view and only closes the dialog.
                if (response != null && !response.isEmpty()) {
                    UserInfoResponse mResponse = new UserInfoResponse();
                    try {
                        mResponse.parse(new JSONObject(response));
                    } catch (IOException e) {
                        showError(getResources().getString(R.string.get_user_info_error));
                        e.printStackTrace();
                        return;
                    } catch (JSONException e) {
                        showError(getResources().getString(R.string.get_user_info_error));
                        e.printStackTrace();
                        return;
                    }
                    // A missing username from the server shows R.string.is_no, overriding the
                    // cached name from initUserInfo.
                    if (mResponse.getUsername() != null && !mResponse.getUsername().isEmpty()) {
                            mUserName.setText(mResponse.getUsername());
                    } else {
                        mUserName.setText(getResources().getString(R.string.is_no));
                    }

                    // The phone view keeps its old text when the server has no number; only the
                    // change button reappears.
                    if (mResponse.getMobile() != null && !mResponse.getMobile().isEmpty()) {
                        mUserPhone.setText(mResponse.getMobile());
                        mChangePhoneBtn.setVisibility(View.INVISIBLE);
                    } else {
                        mChangePhoneBtn.setVisibility(View.VISIBLE);
                    }
                    if (mResponse.getPassword() != null && !mResponse.getPassword().isEmpty()) {
                        // The server password replaces the display only after registration or
                        // auto-registration; other accounts keep the masked text from the cache.
                        if(isRegistSuc || isAutoRegist){
                            if ("000000".equals(mResponse.getPassword())) {
                                mPasswordTv.setText("000000");
                                passwordCheck.setVisibility(View.VISIBLE);
                            }else{
                                mPasswordTv.setText(R.string.password_code);
                                passwordCheck.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // When renewal is flagged as the string "true", focus moves to the recharge
                    // button.
                    if (mResponse.getVipRenew() != null && mResponse.getVipRenew().equals("true")) {
                        mRechargeBtn.requestFocus();
                    }

                    if (mResponse.getVipExpiryTime() != null && !mResponse.getVipExpiryTime().isEmpty()) {
                        String time = Utils.getDateFormat(UserCenterInfoActivity.this,mResponse.getVipExpiryTime());
                        mVipTime.setText(time);
                    }

                    if (mResponse.getUserImg() != null && !mResponse.getUserImg().isEmpty()) {
                        try{
                            if (mImageLoader == null) {
                                mImageLoader = new ImageLoader(UserCenterInfoActivity.this);
                            }
                            DebugLog.d(TAG, mResponse.getUserImg());
                            mImageLoader.DisplayImage(mResponse.getUserImg(), UserCenterInfoActivity.this, mUserIcon,false);
                        }catch(Exception e){
                        }
                    }

                    // Both times are needed. When Utils.isBeforeTime returns true, the
                    // change-username button is hidden; nothing here makes it visible again.
                    if(mResponse.getCurrentTime() != null && !mResponse.getCurrentTime().isEmpty()
                            && mResponse.getFirstModifiedTime() != null && !mResponse.getFirstModifiedTime().isEmpty()){
                        isBeforeTime = Utils.isBeforeTime(mResponse.getFirstModifiedTime(),mResponse.getCurrentTime());
                        if(isBeforeTime){
                            if(mChangeUsernameBtn != null && mChangeUsernameBtn.getVisibility() != View.INVISIBLE){
                                mChangeUsernameBtn.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
                dismissDialog();

            }

            @Override
            public void onFailure() {
                // The dialog is closed before the error is shown.
                dismissDialog();
                showError(getResources().getString(R.string.get_user_info_error));
            }

        });

    }

    private void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 根据 View 的 ID 来分辨点击事件
                MNJApplication.getSoundPlayer().playClick();
                // One listener serves every navigation button; it dispatches on the clicked view's
                // id after playing the click sound.
                switch (v.getId()) {
                case R.id.menu_back:
                    if (MoviePlayerActivity.class.getName().equals(mActivityName)) {
                        goToBack();
                    } else {
                        // goToLogin(false) starts nothing, so this branch only finishes the page.
                        goToLogin(false);
                    }
                    finish();
                    break;
                case R.id.recharge_btn:
                    Intent intent = new Intent(UserCenterInfoActivity.this, RenewalActivity.class);
                    // Records this page as the fallback target before opening renewal. Polling
                    // stops while away and restarts on the next onResume.
                    MNJApplication.fallBackActivity = UserCenterInfoActivity.class.getName();
                    startActivity(intent);
                    stoptimer();
                    break;

                // The small and large QR views toggle each other; exactly one is visible, and it
                // takes focus.
                case R.id.Qr_code:
                    mQr_Code.setVisibility(View.GONE);
                    mQr_Code_large.setVisibility(View.VISIBLE);
                    mQr_Code_large.requestFocus();
                    break;

                case R.id.parent_control_frame:
                    // Turning control off requires the ControleParentalActivity result and is
                    // completed in onActivityResult. Turning it on is immediate: buttons swap and
                    // the ON state is saved.
                    if (mControlOnBtn.getVisibility() == View.VISIBLE) {
                        Intent newIntent = new Intent(UserCenterInfoActivity.this, ControleParentalActivity.class);
                        newIntent.putExtra("controleParentalDismissKey", true);
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(newIntent, CLOSE_AVAILABLE_CONTROLE_PARENTAL_CODE);
                    } else {
                        mControlOffBtn.setVisibility(View.INVISIBLE);
                        mControlOnBtn.setVisibility(View.VISIBLE);
                        MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.ON);
                    }
                    break;
                case R.id.continue_btn:
                    // Continue logs in with the cached credentials after registration, then closes
                    // this page.
                    goToLogin(true);
                    finish();
                    break;
                case R.id.Qr_code_large:
                    mQr_Code_large.setVisibility(View.GONE);
                    mQr_Code.setVisibility(View.VISIBLE);
                    mQr_Code.requestFocus();
                    break;
                }
            }
        };

        mBackBtn.setOnClickListener(listener);
        mRechargeBtn.setOnClickListener(listener);
        mContinueBtn.setOnClickListener(listener);
        mQr_Code.setOnClickListener(listener);
        mQr_Code_large.setOnClickListener(listener);
        // The top layout uses the activity's own onClick, which only collapses the large QR image.
        mTopLayout.setOnClickListener(this);
        mControlFrame.setOnClickListener(listener);

        View.OnClickListener listener1 = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 根据 View 的 ID 来分辨点击事件
                MNJApplication.getSoundPlayer().playClick();
                // Dialogs are created lazily and reused. Each is re-initialised with mHandler and
                // the current view text before it is shown, and is skipped when it is already
                // showing.
                switch (v.getId()) {
                case R.id.change_username:
                        if (mUsernameDialog == null) {
                            mUsernameDialog = new ChangeUsernameDialog(UserCenterInfoActivity.this, R.style.alert_dialog);
                        }

                        if (mUsernameDialog != null && !mUsernameDialog.isShowing()) {
                            mUsernameDialog.init(mHandler, mUserName.getText().toString());
                            mUsernameDialog.setOnDismissListener(myDialogDismissListener);
                            mUsernameDialog.show();
                        }
                    break;

                case R.id.change_phone:
                    if (mPhoneDialog == null) {
                        mPhoneDialog = new ChangePhoneDialog(UserCenterInfoActivity.this, R.style.alert_dialog);
                    }

                    if (mPhoneDialog != null && !mPhoneDialog.isShowing()) {
                        mPhoneDialog.init(mHandler, mUserPhone.getText().toString(),false);
                        mPhoneDialog.setOnDismissListener(myDialogDismissListener);
                        mPhoneDialog.show();
                    }
                    break;

                case R.id.change_password:
                    // Without a phone number on screen, the password button opens the phone dialog
                    // with its flag set to true instead of the password dialog.
                    if(TextUtils.isEmpty(mUserPhone.getText().toString())){

                            if (mPhoneDialog == null) {
                                mPhoneDialog = new ChangePhoneDialog(UserCenterInfoActivity.this, R.style.alert_dialog);
                            }

                            if (mPhoneDialog != null && !mPhoneDialog.isShowing()) {
                                mPhoneDialog.init(mHandler, mUserPhone.getText().toString(),true);
                                mPhoneDialog.setOnDismissListener(myDialogDismissListener);
                                mPhoneDialog.show();
                            }
                    }else{
                        if (mPasswordDialog == null) {
                            mPasswordDialog = new ChangePasswordDialog(UserCenterInfoActivity.this, R.style.alert_dialog);
                        }
                        if (mPasswordDialog != null && !mPasswordDialog.isShowing()) {
                            // The password dialog gets no current value, unlike the name and phone
                            // dialogs.
                            mPasswordDialog.init(mHandler, null);
                            mPasswordDialog.setOnDismissListener(myDialogDismissListener);
                            mPasswordDialog.show();
                        }
                    }
                    break;
                }
            }
        };

        mChangeUsernameBtn.setOnClickListener(listener1);
        mChangePhoneBtn.setOnClickListener(listener1);
        mChangePasswordBtn.setOnClickListener(listener1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the parental-control request code is handled; other codes fall through.
        switch(requestCode) {
        case CLOSE_AVAILABLE_CONTROLE_PARENTAL_CODE:
            if (resultCode == RESULT_OK) {
                // The switch turns off only if saving the OFF state reports success; a failed save
                // leaves the buttons unchanged.
                boolean success = MNJApplication.saveParentalControlState(MNJApplication.ParentalControlState.OFF);
                if (success) {
                    mControlOnBtn.setVisibility(View.INVISIBLE);
                    mControlOffBtn.setVisibility(View.VISIBLE);
                }
            } else {
                // A cancelled or failed check leaves control on and shows the ON button again.
                mControlOnBtn.setVisibility(View.VISIBLE);
                mControlOffBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shared by all three dialogs; any dismissal refetches user info so the page shows server
     * values.
     */
    private DialogInterface.OnDismissListener myDialogDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            getUserInfo();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("ResourceAsColor")
    private static class AvoidLeakHandler extends Handler {
        private final WeakReference<UserCenterInfoActivity> mActivity;
        public AvoidLeakHandler(UserCenterInfoActivity activity) {
            mActivity = new WeakReference<UserCenterInfoActivity>(activity);
        }
        @SuppressLint("ResourceAsColor")
        @Override
        public void handleMessage(Message msg) {
            DebugLog.d(TAG, "handleMessage msg.what = " + msg.what);
            UserCenterInfoActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // Code 1 means the auth-code request failed: it re-enables the dialog's
                    // get-code button and shows the error.
                    case 1:
                        // 获取验证码失败
                        activity.mPhoneDialog.setGetAuthCode(false);
                        activity.dismissDialog();
                        activity.showError(activity.getResources().getString(R.string.get_auth_code_error));
                        break;

                    // Code 2 starts the countdown by posting 99 at once, using whatever waitTime
                    // currently holds.
                    case 2:
                        // 启动验证码倒计时
                        sendEmptyMessage(99);
                        activity.dismissDialog();
                        break;
                    case 6:
                        // Code 6 restarts the counter at 120 before asking the phone dialog for a
                        // new code.
                        activity.waitTime = 120;
                        activity.mPhoneDialog.getAuthCode();
                        break;
                    case 99:
                        // 倒计时，每秒刷新一次按钮文字
                        if (MNJApplication.locale.getLanguage().equals("en")) {
                            String str = MNJApplication.getContext().getResources().getString(R.string.register_wait_time);
                            activity.mPhoneDialog.setAuthCodeBtnTx(String.format(str, activity.waitTime));
                        } else {
                            activity.mPhoneDialog.setAuthCodeBtnTx(activity.waitTime +
                                    activity.getResources().getString(R.string.register_wait_time));
                        }

                        // Tick trace: starting at 120, the label shows 120, 119 … 0, one per
                        // second. After showing 0 the counter drops to -1, the loop stops,
                        // waitTime returns to 120, and the button text and enabled state are
                        // restored.
                        activity.waitTime--;
                        if (activity.waitTime >= 0) {
                            sendEmptyMessageDelayed(99, 1000);
                        } else {
                            activity.waitTime = 120;
                            activity.mPhoneDialog.setGetAuthCode(false);
                            activity.mPhoneDialog.setAuthCodeBtnTx(activity.getResources().
                                    getString(R.string.get_auth_code_text));
                        }

                        break;
                    case 5:
                        // Code 5 shows the already-registered phone error and re-enables the
                        // get-code button.
                        activity.showError(activity.getResources().getString(R.string.your_phone_has_registed));
                        activity.dismissDialog();
                        activity.mPhoneDialog.setGetAuthCode(false);
                        break;
                    case 404:
                        // 用户名修改成功
                        if (activity.mChangeUsernameBtn != null && activity.mChangeUsernameBtn.getVisibility() != View.INVISIBLE) {
                            activity.mChangeUsernameBtn.setVisibility(View.INVISIBLE);
                        }
                        if(msg.obj != null){
                            String username = (String)msg.obj;
                            if(username != null && !username.isEmpty()){
                                activity.mUserName.setText(username);
                            }
                        }
                        activity.getUserInfo();
                        break;
                    // Code 400 only hides the change-username button.
                    case 400:
                        if (activity.mChangeUsernameBtn != null && activity.mChangeUsernameBtn.getVisibility() != View.INVISIBLE) {
                            activity.mChangeUsernameBtn.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 405:
                        // 手机号
                        if (activity.mChangePhoneBtn != null && activity.mChangePhoneBtn.getVisibility() != View.INVISIBLE) {
                            activity.mChangePhoneBtn.setVisibility(View.VISIBLE);
                        }
                        if(msg.obj != null){
                            String userPhone = (String)msg.obj;
                            if(userPhone != null && !userPhone.isEmpty()){
                                activity.mUserPhone.setText(userPhone);
                            }
                        }
                        activity.getUserInfo();
                        break;
                    case 406:
                        //账号密码
                        if(msg.obj != null){
                            String newPassword = (String) msg.obj;
                            if ("000000".equals(newPassword)) {
                                activity.mPasswordTv.setText("000000");
                                activity.passwordCheck.setVisibility(View.VISIBLE);
                            }else{
                                activity.mPasswordTv.setText(R.string.password_code);
                                activity.passwordCheck.setVisibility(View.INVISIBLE);
                            }
                        }
                        activity.getUserInfo();
                        break;
                }
            }
        }
    }

    @Override
    public void initHomeReceiver() {

    }

    private void setQrCode() {
        Long currentTime;
        Long expire_seconds;
        // Example: with expire_seconds 300, the limit is 300000 ms. If qrStartTime is null,
        // startTime stays 0, the elapsed time is the whole clock value, and a new code is
        // requested.
        if (MNJApplication.expire_seconds != null && MNJApplication.expire_seconds > 0) {
            currentTime = System.currentTimeMillis();
            expire_seconds = MNJApplication.expire_seconds * 1000;
            Long startTime = 0l;
            if (MNJApplication.qrStartTime != null) {
                startTime = MNJApplication.qrStartTime;
            }
            if (currentTime - startTime >= expire_seconds) {
                getQrCode();
            } else {
                // Within the expiry window, the saved file is reused; if it cannot be decoded, a
                // new code is requested.
                Bitmap qrBitmap = BitmapFactory.decodeFile(QrCodeUtil.qrDir + QrCodeUtil.qrFileName);
                if (qrBitmap != null) {
                    mQr_Code.setImageBitmap(qrBitmap);
                    mQr_Code_large.setImageBitmap(qrBitmap);
                } else {
                    getQrCode();
                }
            }
        } else {
            getQrCode();
        }
    }

    @SuppressWarnings("deprecation")
    private void getQrCode() {
        JSONObject jsonParams = new JSONObject();
        // The request body always has client=android and adds the cached token only when it is
        // non-empty.
        try {
            // client			Y	android
            jsonParams.put("client", "android");

            SharedPreferences preferences = MyApp
				.getContext().getSharedPreferences(
						"Nickelodeon_Android",Context.MODE_PRIVATE);
            String token = preferences.getString(
				"MonNickelodeonJuniorivmallTokenKey", null);
            if(token != null && !token.isEmpty()){
                jsonParams.put("token", token);
            }

            String url = "http://api.videoportal.example/mnj/user/qrCodeGen.action";
            HttpUtil.SendRequest(url, jsonParams.toString(), new HttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    if(response != null && !response.isEmpty()){
                        DebugLog.e(TAG, response);
                        QrCodeResponse codeResponse = new QrCodeResponse();
                        try {
                            codeResponse.parse(new JSONObject(response));
                            // On error code "0", the start time and expiry are recorded for
                            // setQrCode's next check, then the returned URL is rendered as a
                            // 200×200 bitmap with the logo drawable passed in.
                            if (codeResponse != null && codeResponse.getErrorCode().equals("0")) {
                                //成功
                                MNJApplication.qrStartTime = System.currentTimeMillis();
                                MNJApplication.expire_seconds = codeResponse.getExpire_seconds();
                                try {
                                    // The URL's bytes in the platform default charset are read
                                    // back as ISO-8859-1 characters before encoding.
                                    Bitmap bitmap = QrCodeUtil.encode(new String(codeResponse.getUrl().getBytes(), "ISO-8859-1"), 200, 200, BitmapFactory.decodeResource(getResources(), R.drawable.ivmall_logo));
                                    mQr_Code.setImageBitmap(bitmap);
                                    mQr_Code_large.setImageBitmap(bitmap);
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                //显示默认的错误二维码
                                if (codeResponse != null && codeResponse.getErrorMessage() != null && !codeResponse.getErrorMessage().isEmpty()) {
                                    DebugLog.e(TAG, codeResponse.getErrorMessage());
                                }
                                defaultQrCode();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure() {

                    // A network failure also falls back to defaultQrCode.
                    defaultQrCode();

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the binding state with client and token. On error code "0", it shows the bound
     * nickname and reposts itself in 20 s. On network failure, it retries in 5 s. A non-zero code
     * or parse error posts nothing, which ends the loop until the next onResume.
     */
    private void queryBindMM() {
        JSONObject jsonParams = new JSONObject();
        try {
            //client			Y	android
            jsonParams.put("client", "android");

            SharedPreferences preferences = MyApp
                    .getContext().getSharedPreferences(
                            "Nickelodeon_Android",Context.MODE_PRIVATE);
            String token = preferences.getString(
					"MonNickelodeonJuniorivmallTokenKey", null);
            if(token != null && !token.isEmpty()){
                jsonParams.put("token", token);
            }

            String url = "http://api.videoportal.example/mnj/user/queryBindMM.action";
            HttpUtil.SendRequest(url, jsonParams.toString(), new HttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    if(response != null && !response.isEmpty()){
                        DebugLog.e(TAG, response);
                        QrCodeBindAccountReponse accountReponse = new QrCodeBindAccountReponse();
                        try {
                            accountReponse.parse(new JSONObject(response));
                            if (accountReponse != null && accountReponse.getErrorCode().equals("0")) {
                                //成功
                                micro_letter_account.setText(accountReponse.getNickname());
                                // Removing first keeps at most one queued run, even if an earlier
                                // one was still pending.
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 20000L);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 5000L);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void defaultQrCode() {
        // Prefers the QR image saved at QrCodeUtil's path. If it cannot be decoded, only the small
        // view gets the bundled drawable; the large view keeps its previous image.
        Bitmap qrBitmap = BitmapFactory.decodeFile(QrCodeUtil.qrDir + QrCodeUtil.qrFileName);
        if (qrBitmap != null) {
            mQr_Code.setImageBitmap(qrBitmap);
            mQr_Code_large.setImageBitmap(qrBitmap);
        } else {
            mQr_Code.setImageResource(R.drawable.ewm);
        }
    }
}
