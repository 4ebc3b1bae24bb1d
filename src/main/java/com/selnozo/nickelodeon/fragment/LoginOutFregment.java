package com.selnozo.nickelodeon.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;

/**
 * Logout tab of the main menu: says what the logout button does. The logout itself is the tab's
 * click (MainMenuActivity.skipToLogin).
 */
public class LoginOutFregment extends Fragment {

    public static final String TAG = LoginOutFregment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(28);
        view.setText(R.string.logout_hint);
        return view;
    }
}
