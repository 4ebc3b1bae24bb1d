/*
 * Shows a full-screen campaign text and waits for the user to dismiss it. A Fragment gets no touch
 * or key events of its own, so the host activity must forward them to onTouchEvent, onKeyDown and
 * onBackPressed. Each of these paths goes into leave, which hands control back to LoginActivity
 * only once.
 */
package com.selnozo.nickelodeon.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.LoginActivity;

/**
 * Campaign page (Mother's Day) shown between the splash and the next screen during the campaign.
 * A touch, the OK key or Back leaves it for the screen the splash chose: Continue when
 * showDirect, else the front page.
 */
public class ActionFragment extends BaseFragment {
    public static final String TAG = "ActionFragment";

    private boolean mShowDirect;
    private boolean mAutoLogin;
    /**
     * Set by the first leave, so a second touch or key press cannot navigate twice.
     */
    private boolean mLeft = false;

    /**
     * Used when the system recreates the fragment; both flags are then false, so leaving goes to
     * the front page.
     */
    public ActionFragment() {
    }

    public ActionFragment(boolean showDirect, boolean autoLogin) {
        mShowDirect = showDirect;
        mAutoLogin = autoLogin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(32);
        view.setText(R.string.action_mother_day);
        return view;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch leaves; down and move events return false and are not
        // consumed.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            leave();
            return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            leave();
            return true;
        }
        return false;
    }

    public void onBackPressed() {
        leave();
    }

    private void leave() {
        // Outside a LoginActivity, or when detached and getActivity returns null, nothing happens
        // and mLeft stays false.
        if (mLeft || !(getActivity() instanceof LoginActivity)) {
            return;
        }
        mLeft = true;
        LoginActivity activity = (LoginActivity) getActivity();
        if (mShowDirect) {
            activity.hideLaunchAndGoContinue(mAutoLogin);
        } else {
            activity.hideLaunchAndGoFrontpage();
        }
    }
}
