/*
 * A resume-time login screen fragment: each time it resumes it sets the app-wide video language
 * from a saved flag, restarts the animated image, and then takes one of two paths. If it was built
 * for auto login it calls loginMnj with the stored account id and token; otherwise it fetches the
 * user's info (VIP level and icon) with the stored token. The Continue button checks connectivity
 * and either logs in or routes by profile state to the movie player, an alert, the parental
 * control gate or the profile editor. The userListener registered on the shared user object runs
 * the same routing when login or profile loading finishes, so routing can start from a click or
 * from that callback.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.AboutUsActivity;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.ControleParentalActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.ProfileEditActivity;
import com.selnozo.nickelodeon.model.LoginModel;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import entity.UserInfoResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.NetworkUtil;
import utils.Utils;

import view.CircularImage;
import view.TypegifView;

/**
 * Each user callback and each network reply dismisses the progress dialog before acting, so the
 * dialog opened by getUserInfo or a login never outlives the request.
 */
public class ContinueFragment extends LoginBaseFragment {

    private LinearLayout mLogoMynick2;
    private TextView welcomeTitle3;
    private TextView welcomeTitle4;

    private FrameLayout mFrameLayout;
    private ImageView mAboutUs;
    private View mContinuer;

    private CircularImage mUserIcon;
    private SelnozoTextView mUserInfo;

    private TypegifView mImageGif;

    private Activity mAct;
    /**
     * When true, onResume logs in with the stored credentials instead of calling getUserInfo, and
     * initData skips the sales-info request.
     */
    private boolean mIsAutoLoginMnj = false;
    private View mUserIconLayout;

    private static final String TAG = "ContinueFragment";
    public static final String ProfileIdentifierExtraKey = "profileId";
    public static final String ISFIRSTPROFILEEDIT = "isFirstToProfileEdit";
    public static final String ISFIRSTMOVIEPLAYERGUIDE = "isFirstToMoviePlayerGuide";

    /**
     * Request code for the parental control activity; onActivityResult matches on it to resume
     * profile routing.
     */
    private static final int PROFILE_AVAILABLE_CONTROLE_PARENTAL_CODE = 0;
    private static final int DO_REGISTER_BACK = 1;
    private static final int TO_DREDGE = 2;

    public ContinueFragment() {

    }

    /**
     * Only this constructor turns auto login on; the no-argument constructor leaves the flag
     * false.
     */
    public ContinueFragment(boolean autoLoginMnj) {
        this.mIsAutoLoginMnj = autoLoginMnj;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, and it is used for intents,
        // connectivity checks and error strings in the click handlers.
        mContext = getActivity().getApplicationContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.continue_fragment, container, false);

        // initViews must run first, because initData and setListeners dereference the view fields
        // it assigns.
        initViews(view);
        initData();
        setListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences SharedPreferences = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
        // The default of true means a device with no saved choice is treated as Chinese, so it
        // gets video language 1, and any other saved choice gets 2.
        boolean isChinese = SharedPreferences.getBoolean("MNJPreferencesSelectedLanguageIsChineseKey", true);
        if (!isChinese) {
            MNJApplication.getContext().setVideoLang(2);
        } else {
            MNJApplication.getContext().setVideoLang(1);
        }
        // The animation is restarted here because onStop halts it each time the fragment leaves
        // the screen.
        mImageGif.setStart();

        // Either value is null if it was never saved; both are passed on unchecked to the login or
        // user-info request.
        String userId = SharedPreferences.getString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", null);
        String token = SharedPreferences.getString("MonNickelodeonJuniorivmallTokenKey", null);

        if (mIsAutoLoginMnj) {
            loginMnj(userId, token);
        } else {
            getUserInfo(token, userId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Halts the animation while the fragment is not visible; onResume starts it again.
        mImageGif.setStop();
    }

    void initViews(View v) {
        mLogoMynick2 = (LinearLayout) v.findViewById(R.id.logo_mynick2);

        welcomeTitle3 = (TextView) v.findViewById(R.id.welcomeTitle3);
        welcomeTitle4 = (TextView) v.findViewById(R.id.welcomeTitle4);

        mFrameLayout = (FrameLayout) v.findViewById(R.id.framelayout);
        mUserIconLayout = (View) v.findViewById(R.id.user_icon_layout);
        mUserIcon = (CircularImage) v.findViewById(R.id.user_icon);
        mUserInfo = (SelnozoTextView) v.findViewById(R.id.user_info);
        mImageGif = (TypegifView) v.findViewById(R.id.img_gif);

        mAboutUs = (ImageView) v.findViewById(R.id.about_us);
        mContinuer = (View) v.findViewById(R.id.continuer);

        welcomeTitle3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        welcomeTitle4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // The ad image only opens a dialog once mWebUrl has been filled in.
        mAdImageView = (ImageView) v.findViewById(R.id.continue_ad_layout);

    }

    void initData() {
        mImageGif.setStart();

        // Gives the Continue button initial focus, so key navigation starts there.
        mContinuer.requestFocus();
        // Sales info is fetched only on the manual path; in auto-login mode this screen shows no
        // ad data request.
        if (!mIsAutoLoginMnj)
            getSalesInfo("continue", mSalesInfoHandler);
    }

    void setListeners() {
        mAboutUs.setOnClickListener(listener);
        mContinuer.setOnClickListener(listener);
        mUserIconLayout.setOnClickListener(listener);
        mAdImageView.setOnClickListener(listener);
        // From here on, login and profile results from the shared user object arrive through
        // userListener below.
        MNJApplication.getUser_2().setUserListener(userListener);
    }

    private void initializeProfile() {
        dismissDialog();
        DebugLog.d(TAG, "initializeProfile()");
        // Without this check, building the intent and starting the activity would run on a
        // fragment that is detached and has no activity.
        if (isAdded()) {
            Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
            startActivity(intent);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The click sound plays for every view, before dispatch by id, including ids that fall
            // to the default case.
            MNJApplication.getSoundPlayer().playClick();
            switch (v.getId()) {
                case R.id.user_icon_layout:
                    if (NetworkUtil.isOnline(mContext)) {
                        Intent intent = new Intent(mContext, ProfileEditActivity.class);
                        // The stored profile id and this fragment's class name travel with the
                        // intent, so the editor knows which profile to open and which screen
                        // opened it.
                        String str = Utils.getStringSharedPreferences(getActivity(), ProfileIdentifierExtraKey, null);
                        intent.putExtra(ProfileIdentifierExtraKey, str);
                        intent.putExtra("activity", ContinueFragment.class.getName());
                        startActivity(intent);
                    } else {
                        showError(mContext.getResources().getString(R.string.check_connect));
                    }
                    break;
                case R.id.about_us:
                    Intent intent = new Intent(mContext, AboutUsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.continuer:
                    if (NetworkUtil.isOnline(mContext)) {
                        // If the user is null or not logged in, login starts with null
                        // credentials. A logged-in user with at least one profile goes through
                        // doProfilesInitialized. A null or empty profile list sends them to
                        // profile creation.
                        if (MNJApplication.getUser_2() == null  || !MNJApplication.getUser_2().isLoggedIn()) {
                            DebugLog.d(TAG, "doLogin()" + MNJApplication.getUser_2() + "/" + (MNJApplication.getUser_2() != null && MNJApplication.getUser_2().isLoggedIn()));
                            loginMnj(null, null);
                        } else {
                            if (User.getInstance().getProfiles() != null && User.getInstance().getProfiles().size() > 0) {
                                doProfilesInitialized();
                                DebugLog.d(TAG, "doProfilesInitialized()" + User.getInstance().getProfiles() + User.getInstance().getProfiles().size());
                            } else {
                                initializeProfile();
                                DebugLog.d(TAG, "initializeProfile()" + User.getInstance().getProfiles());
                            }
                        }
                    } else {
                        showError(mContext.getResources().getString(R.string.check_connect));
                    }
                    break;
                case R.id.continue_ad_layout:
                    // A tap on the ad does nothing until a non-empty URL has been loaded.
                    if (!TextUtils.isEmpty(mWebUrl))
                        showDialog(mWebUrl, mTitle);
                    break;
                default:
                    break;
            }
        }
    };

    User.UserListener userListener = new User.UserListener() {

        @Override
        public void onProfilesUpdated() {
            dismissDialog();
        }

        @Override
        public void onProfilesInitialized() {
            Log.d(TAG, "onProfilesIntialized");
            dismissDialog();
            // Profiles are ready after login, so this runs the same routing as pressing Continue
            // while logged in.
            doProfilesInitialized();
        }

        @Override
        public void onNoProfilesFound() {
            dismissDialog();
            initializeProfile();
        }

        @Override
        public void onLoginFailed() {
            dismissDialog();
            // Passes true to the shared failure handling, after the dialog has been closed.
            doLoginFailure(true);
        }
    };

    /**
     * Routes a logged-in user. If the last profile is available it goes straight to the player. If
     * there is no available profile and no free slot, it shows an alert. Otherwise it passes
     * through the parental control gate when that is on, or goes directly to
     * parentalControlProfileAvailable.
     */
    private void doProfilesInitialized() {
        DebugLog.d(TAG, "do profile initialized");
        if (isAdded()) {
            if (MNJApplication.getUser_2().isLastProfileAvailable()) {
                Intent intent = new Intent(mContext, MoviePlayerActivity.class);
                // The status enum is passed as its ordinal int, so the player must map it back by
                // position, and reordering that enum changes what is sent.
                intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.CLEAN_START.ordinal());
                intent.putExtra(ProfileIdentifierExtraKey, MNJApplication.getUser_2().lastProfile().getProfileIdentifier());
                // REORDER_TO_FRONT brings an already-running player to the front instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                Profile profile = MNJApplication.getUser_2().getAvailableProfile();
                if (profile == null && !MNJApplication.getUser_2().isProfileSlotAvailable()) {
                    Intent intent = new Intent(mContext, AlertActivity.class);
                    intent.putExtra("AlertMessageKey", getResources().getString(R.string.login_error_no_profiles_available));
                    startActivity(intent);
                } else {
                    if (MNJApplication.isParentalControlStateOn()) {
                        Intent intent = new Intent(mContext, ControleParentalActivity.class);
                        intent.putExtra("controleParentalDismissKey", false);
                        // The outcome comes back through onActivityResult under this request code.
                        startActivityForResult(intent, PROFILE_AVAILABLE_CONTROLE_PARENTAL_CODE);
                    } else {
                        parentalControlProfileAvailable();
                    }
                }
            }

        }
    }

    /**
     * Runs after the parental gate, or in its place when the gate is off. An available profile
     * opens the player with that profile's id; otherwise the profile editor opens with back
     * navigation flagged as not allowed.
     */
    private void parentalControlProfileAvailable() {
        if (MNJApplication.getUser_2().isProfileAvailable()) {
            Intent intent = new Intent(mContext, MoviePlayerActivity.class);
            intent.putExtra("status", MoviePlayerActivity.MovieControllerStatus.CLEAN_START.ordinal());
            intent.putExtra(ProfileIdentifierExtraKey, MNJApplication.getUser_2().getAvailableProfile().getProfileIdentifier());
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ProfileEditActivity.class);
            intent.putExtra("profileCreationAllowedBackKey", false);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PROFILE_AVAILABLE_CONTROLE_PARENTAL_CODE) {
            // Only RESULT_OK continues into the player or editor; a cancel or any other result
            // leaves the user on this screen.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    parentalControlProfileAvailable();
                    break;
            }
        }
    }

    /**
     * userId is only logged; the request is keyed by the token alone, and the progress dialog
     * stays up until success or failure.
     */
    private void getUserInfo(String token, String userId) {
        DebugLog.d(TAG, "getUserInfo userId = " + userId);
        create_dialog();
        LoginModel.getInstance().getUserInfo(token, new HttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                DebugLog.e(TAG, "getUserInfo Successfully");
                dismissDialog();
                UserInfoResponse mResponse = null;
                try {
                    mResponse = new UserInfoResponse();
                    mResponse.parse(new JSONObject(response));
                    // An error code of "0" marks success. In that case the VIP level is stored
                    // app-wide and the icon URL is processed.
                    if (mResponse.getErrorCode().equals("0")) {
                        MNJApplication.getContext().setVipLevel(mResponse.getIntVipLevel());
                        String userIconUrl = mResponse.getUserImg();
                        DebugLog.d(TAG, "userIconUrl = " + userIconUrl);
                        try {
                            // The icon is stored and loaded only for a non-empty URL, and any
                            // exception while displaying it is logged rather than passed up.
                            if (!TextUtils.isEmpty(userIconUrl)) {
                                MNJApplication.getContext().setUserIconUrl(userIconUrl);
                                mImageLoader.DisplayImage(userIconUrl, getActivity(), mUserIcon, false);

                            }
                        } catch (Exception e) {
                            DebugLog.e(TAG, e.getMessage());
                        }
                        // The URL is saved to preferences even when it is null or empty, replacing
                        // any earlier saved value.
                        Map<String, Object> info = new HashMap<String, Object>();
                        info.put("MonNickelodeonJuniorUserIconUrlKey", userIconUrl);
                        User.savePreferences(info);
                    } else {
                        // A non-zero error code is shown only when a non-empty message came with
                        // it; otherwise it fails silently.
                        if (mResponse.getErrorMessage() != null && !mResponse.getErrorMessage().isEmpty()) {
                            showError(mResponse.getErrorMessage());
                        }
                    }

                } catch (Exception e) {
                    // A JSON parse failure, or any other exception in handling the reply, shows
                    // the generic data error.
                    dismissDialog();
                    showError(mContext.getResources().getString(R.string.get_data_error));
                }
            }

            @Override
            public void onFailure() {
                // A transport failure shows the same generic error as a parse failure.
                dismissDialog();
                showError(mContext.getResources().getString(R.string.get_data_error));
            }
        });
    }
}
