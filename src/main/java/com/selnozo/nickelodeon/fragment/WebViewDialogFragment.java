/*
 * Shows a web page inside a dialog with no title bar. newInstance stores the URL and title as
 * fragment arguments, onCreateView inflates the layout and wires the buttons, and the first
 * onResume reads those arguments, configures the WebView and loads the page. Links in the page
 * load in the same WebView, except URLs with the scheme tested in shouldOverrideUrlLoading, which
 * go to an external activity if one can handle them. A shared progress dialog is opened at each
 * page start and closed at each page finish, and the back and close buttons both dismiss the
 * dialog.
 */
package com.selnozo.nickelodeon.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import java.util.List;

import utils.DebugLog;

import view.CustomProgressDialog;

public class WebViewDialogFragment extends DialogFragment {
    private static final String TAG = "WebViewDialogFragment";

    public static final String ARGUMENT_URL = "url";
    public static final String ARGUMENT_TITLE = "title";

    private WebView mWebView;
    private TextView mWebviewTitle;
    private TextView mBackButton;
    private ImageButton mAdCloseButton;
    private String mTitle;
    private String mWebUrl;
    /**
     * Shared by the back and close buttons; both play the click sound and then dismiss.
     * onPageStarted attaches it to the back button again on each page load.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MNJApplication.getSoundPlayer().playClick();
            switch (v.getId()) {
            case R.id.menu_back:
            case R.id.ad_close:
                dismiss();
                break;
            }
        }
    };

    /**
     * Putting the URL and title in the arguments Bundle lets onResume read them back even after
     * the framework recreates the fragment.
     */
    static WebViewDialogFragment newInstance(String webUrl, String title) {
        WebViewDialogFragment df = new WebViewDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARGUMENT_URL, webUrl);
        args.putString(ARGUMENT_TITLE, title);
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag goes on the hosting activity's window, not the dialog's, and only from API 11
        // upward.
        if (Build.VERSION.SDK_INT >= 11) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Called on the dialog from super before any content is set, since the window feature has
        // to be requested before that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ad_webview, container, false);
        // findViews must run first because setListeners dereferences the fields it assigns.
        findViews(v);
        setListeners();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The arguments are read again on every resume, but the page loads only while the WebView
        // has no URL. A later resume therefore keeps the current page and its history.
        mWebUrl = getArguments().getString(ARGUMENT_URL);
        mTitle = getArguments().getString(ARGUMENT_TITLE);
        if (mWebView.getUrl() == null) {
            loadWebPage(mWebUrl, mTitle);
        }
    }

    void findViews(View v) {
        mWebView = (WebView) v.findViewById(R.id.ad_webView);
        mWebviewTitle = (TextView) v.findViewById(R.id.ad_webview_title);
        mBackButton = (TextView) v.findViewById(R.id.menu_back);
        mAdCloseButton = (ImageButton) v.findViewById(R.id.ad_close);
    }

    void setListeners() {
        mBackButton.setOnClickListener(listener);
        mAdCloseButton.setOnClickListener(listener);

        // Returning true consumes the key. Back with history is consumed on both down and up, but
        // goBack runs only on down, so one press steps back once. Back with no history returns
        // false, so the dialog handles it itself. DPAD_LEFT on key-up moves focus to the back
        // button unless that button already has it.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean status = true;
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        mWebView.goBack();
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_UP && mBackButton != null
                        && !mBackButton.isFocused()) {
                    mBackButton.requestFocus();
                } else {
                    status = false;
                }

                return status;
            }
        });
    }

    @SuppressWarnings("deprecation")
    void loadWebPage(String url, String title) {
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.enableSmoothTransition();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Forces a software layer for this view, even though onCreate turned on hardware
        // acceleration for the window.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // A background alpha of 0 together with color 0 makes the WebView transparent, so the
        // dialog layout shows through it.
        mWebView.getBackground().setAlpha(0);
        mWebView.setBackgroundColor(0);// Color.TRANSPARENT
        mWebView.requestFocusFromTouch();

        mWebviewTitle.setText(title);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CustomProgressDialog.dismissProgressDialog();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Opens one progress dialog per page start. onPageFinished above closes it.
                CustomProgressDialog.createDialog(getActivity(), null, true);
                mBackButton.requestFocus();
                mBackButton.setOnClickListener(listener);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.d(TAG, url);
                if (url != null && url.startsWith("tvtaobao://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        // The intent starts only while the fragment is attached and at least one
                        // activity resolves. Any exception is caught, so the current page stays as
                        // it is.
                        if (isAdded() && canViewTvtaobao(intent)) {
                            startActivity(intent);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    view.loadUrl(url);
                }
                return true;

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        mWebView.loadUrl(url);
        mWebView.requestFocus();
    }

    /**
     * Returns true when queryIntentActivities, called with no flags, finds at least one matching
     * activity.
     */
    public boolean canViewTvtaobao(Intent intent) {
        PackageManager pkg = getActivity().getPackageManager();
        List<ResolveInfo> list = pkg.queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
