/*
 * A landing screen with fast-register, login and tutorial-video buttons, plus an ad image and an
 * about-us link. On creation it picks which button gets focus from whether login credentials are
 * saved, and requests sales info for the ad. Each of the three main buttons forwards to the host's
 * FrontpageFragmentListener. When the tap came from a key press rather than touch, it also records
 * a SAVE_TV flag in preferences.
 */
package com.selnozo.nickelodeon.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.AboutUsActivity;

import utils.Utils;

public class FrontpageFragment extends BaseFragment {

    SelnozoTextView mFastRegBtn;
    SelnozoTextView mLoginBtn;
    SelnozoTextView mWatchBtn;

    /**
     * Set only by the one-argument constructor; if it stays null, the three main buttons do
     * nothing.
     */
    FrontpageFragmentListener mListener;

    private ImageView mAboutUs;

    public FrontpageFragment() {

    }

    public FrontpageFragment(FrontpageFragmentListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frontpage_fragment, container, false);

        initViews(view);
        initData();
        setListeners();

        return view;
    }

    void initViews(View v) {
        mFastRegBtn = (SelnozoTextView) v.findViewById(R.id.button_fastregister);
        mLoginBtn = (SelnozoTextView) v.findViewById(R.id.button_login);
        mWatchBtn = (SelnozoTextView) v.findViewById(R.id.button_tutor_video);
        mAdImageView = (ImageView) v.findViewById(R.id.frontpage_ad_layout);
        mAboutUs = (ImageView) v.findViewById(R.id.about_us);

    }

    void initData() {
         SharedPreferences mSp = MyApp.getContext().getSharedPreferences("Nickelodeon_Android", Context.MODE_PRIVATE);
         String username = mSp.getString("MonNickelodeonJuniorAuthenticationUsernameKey", null);
         String password = mSp.getString("MonNickelodeonJuniorAuthenticationPasswordKey", null);

         // The watch button gets focus only when both values are empty; for example, a saved
         // username with an empty password still focuses login.
         if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
             mWatchBtn.requestFocus();
         } else {
             mLoginBtn.requestFocus();
         }
        
         // The ad image stays inert until mWebUrl is set from this request.
         getSalesInfo("frontpage", mSalesInfoHandler);
    }

    void setListeners() {
        mFastRegBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The SAVE_TV flag is written only when a listener exists to handle the press.
                if (mListener != null) {
                    mListener.fastReg();
                    // Not being in touch mode means the click came from keys or a D-pad, so the
                    // flag is set to true; this code never clears it.
                    if (!mFastRegBtn.isInTouchMode()) {
                        Utils.setBooleanSharedPreferences(getActivity(), "SAVE_TV", true);
                    }
                }
            }
        });

        mLoginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.login();
                    if (!mLoginBtn.isInTouchMode()) {
                        Utils.setBooleanSharedPreferences(getActivity(), "SAVE_TV", true);
                    }
                }
            }
        });

        mWatchBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.watch();
                    if (!mWatchBtn.isInTouchMode()) {
                        Utils.setBooleanSharedPreferences(getActivity(), "SAVE_TV", true);
                    }
                }
            }
        });

        mAdImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MNJApplication.getSoundPlayer().playClick();
                // The sound plays on every tap, but the dialog opens only once an ad URL has been
                // loaded.
                if (!TextUtils.isEmpty(mWebUrl))
                    showDialog(mWebUrl, mTitle);
            }
        });
        
        mAboutUs.setOnClickListener(new OnClickListener() {
            // The intent field is replaced with a fresh intent on each click.
            Intent intent = null;

            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, AboutUsActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Implemented by the host so it can switch screens; each method matches one of the three main
     * buttons.
     */
    public interface FrontpageFragmentListener {
        public void fastReg();

        public void login();

        public void watch();
    }
}
