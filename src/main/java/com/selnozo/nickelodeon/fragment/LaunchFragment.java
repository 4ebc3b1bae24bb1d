/*
 * Splash screen that, on each resume, plays a login sound after half a second and tries to log in
 * automatically with a username and password stored in shared preferences. Two seconds in, a
 * handler message calls hide. hide schedules itself again every second while mLoginState stays
 * LOGIN_PROCESSING, then routes through the listener: success continues, error code 306 goes to
 * login, and any other failure goes to the front page. Pausing removes all pending messages and
 * runnables, so nothing fires while the screen is hidden.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import utils.NetworkUtil;
import utils.Utils;

public class LaunchFragment extends LoginBaseFragment {

    /**
     * Implemented by the host; hide calls one of these once the login outcome is known.
     */
    public interface LaunchFragmentListener {
        public void goFrontpage();

        public void goContinue(boolean goToAccount);

        public void goLogin();

    }

    /**
     * Has to be non-null by the time hide sees a finished login state; the no-argument constructor
     * leaves it unset.
     */
    LaunchFragmentListener mListener;
    private TextView mVersionsText;

    public LaunchFragment() {

    }

    public LaunchFragment(LaunchFragmentListener listener) {
        mListener = listener;
    }

    LaunchHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        mHandler = new LaunchHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             final @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.launch_fragment, container, false);

        mVersionsText = (TextView) view.findViewById(R.id.versions_text);
        mVersionsText.setText(Utils.getVersion(getActivity().getBaseContext()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Message 1001 carries this fragment as obj, so the static handler can call hide on it.
        Message msg = mHandler.obtainMessage(1001, this);
        mHandler.sendMessageDelayed(msg, 2000);

        Runnable welcomeRunnable = new Runnable() {

            @Override
            public void run() {
                MNJApplication.getSoundPlayer().playLogin();

            }
        };
        mHandler.postDelayed(welcomeRunnable, 500);

        SharedPreferences prefs = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Activity.MODE_PRIVATE);

        String username = prefs.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
        String password = prefs.getString("MonNickelodeonJuniorAuthenticationPasswordKey", null);

        // Set before any branch, so a hide check that runs early waits for the outcome instead of
        // routing.
        mLoginState = LoginIvmallState.LOGIN_PROCESSING;

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            if (NetworkUtil.isOnline(getActivity())) {
                loginIvmall(username, password);
            } else {
                // Offline with saved credentials counts as a failure and shows a connection error;
                // the error code is not set on this path.
                mLoginState = LoginIvmallState.LOGIN_FAILED;
                showError(getActivity().getResources().getString(R.string.check_connect));
            }
        } else {
            mLoginState = LoginIvmallState.LOGIN_FAILED;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops both the pending hide check and the sound runnable; the next onResume schedules
        // them again from scratch.
        mHandler.removeCallbacksAndMessages(null);
    }

    void hide() {
        if (mLoginState == LoginIvmallState.LOGIN_PROCESSING) {
            // login still running, check again later
            Message msg = mHandler.obtainMessage(1001, this);
            mHandler.sendMessageDelayed(msg, 1000);
        } else if (mLoginState == LoginIvmallState.LOGIN_SUCCESS) {
            mListener.goContinue(false);
        } else if (mLoginState == LoginIvmallState.LOGIN_FAILED) {
            // Only code 306 sends the user to the login screen; every other failure code goes to
            // the front page.
            if (mLoginErrorCode == 306) {
                mListener.goLogin();
            } else {
                mListener.goFrontpage();
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to a fragment; the fragment travels in each
     * message's obj instead.
     */
    static class LaunchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            LaunchFragment launch = (LaunchFragment) msg.obj;
            switch (msg.what) {
                case 1001:
                    launch.hide();
                    break;
            }
        }
    }
}
