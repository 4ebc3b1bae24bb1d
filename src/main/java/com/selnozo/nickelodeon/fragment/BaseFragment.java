package com.selnozo.nickelodeon.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fedorvlasov.lazylist.ImageLoader;
import com.selnozo.library.MyApp;
import com.selnozo.nickelodeon.activity.AlertActivity;

import entity.SalesInfoRequest;
import entity.SalesInfoResponse;

import org.json.JSONObject;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;
import utils.Utils;

import view.CustomProgressDialog;

/**
 * Base of the start screens' fragments: the progress dialog, the error screen, the image loader
 * and the sales banner (mAdImageView), whose page opens in a WebViewDialogFragment.
 */
public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    protected Context mContext;
    protected ImageLoader mImageLoader;

    protected ImageView mAdImageView;
    protected String mWebUrl;
    protected String mTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(activity);
        }
    }

    protected void create_dialog() {
        CustomProgressDialog.createDialog(getActivity(), null, true);
    }

    protected void dismissDialog() {
        CustomProgressDialog.dismissProgressDialog();
    }

    /**
     * Opens AlertActivity with the message. Answers of the server may come after the fragment was
     * detached; the message then starts from the application context.
     */
    protected void showError(String message) {
        Context context = getActivity() != null ? getActivity() : mContext;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AlertActivity.class);
        intent.putExtra("AlertMessageKey", message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected void showDialog(String url, String title) {
        if (isAdded()) {
            WebViewDialogFragment.newInstance(url, title).show(getFragmentManager(), "WebViewDialogFragment");
        }
    }

    /**
     * Asks the server for the sales banner of the screen at location ("frontpage", "continue").
     */
    protected void getSalesInfo(String location, HttpResponseHandler handler) {
        SalesInfoRequest request = new SalesInfoRequest();
        request.setToken(Utils.getStringSharedPreferences(MyApp.getContext(), "MonNickelodeonJuniorivmallTokenKey", null));
        request.setLocation(location);
        HttpUtil.SendRequest("http://api.mnj-service.example/mnj/buy/salesInfo.action", request.toJsonString(), handler);
    }

    /**
     * Shows the banner image in mAdImageView and keeps the page it opens in mWebUrl. Without an
     * answer the banner keeps its own image and opens nothing.
     */
    protected HttpResponseHandler mSalesInfoHandler = new HttpResponseHandler() {

        @Override
        public void onSuccess(String response) {
            SalesInfoResponse salesInfo = new SalesInfoResponse();
            try {
                salesInfo.parse(new JSONObject(response));
            } catch (Exception e) {
                DebugLog.e(TAG, "sales info: " + e.getMessage());
                return;
            }
            if ("0".equals(salesInfo.getErrorCode())) {
                if (!TextUtils.isEmpty(salesInfo.getmImage()) && mAdImageView != null && isAdded()) {
                    mImageLoader.DisplayImage(salesInfo.getmImage(), getActivity(), mAdImageView, true);
                }
                mWebUrl = salesInfo.getmUrl();
            }
        }

        @Override
        public void onFailure() {
            DebugLog.e(TAG, "sales info request failed");
        }
    };
}
