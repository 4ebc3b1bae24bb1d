/*
 * Fetches content data from the web service and maps series display names to local artwork and
 * enum values. The two query methods send a request's JSON through HttpUtil and report only
 * through the Handler given to the constructor. An errorCode of "0" sends a message carrying the
 * parsed response; any other code, or a transport failure, sends an empty failure message. The
 * static helpers test substrings of a name in a fixed order, and rating posts a URL-encoded XML
 * body through a caller-supplied HTTPConnector.
 */
package com.selnozo.nickelodeon.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnozo.library.HTTPConnector;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import entity.ContentInfoRequest;
import entity.ContentInfoResponse;
import entity.SeriesContentListRequest;
import entity.SeriesContentListResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;

public class ContentModel {
    private static final String TAG = "ContentModel";
    private Context mContext;
    private Handler mHandler;

    /**
     * Keyed by short tags that only getSeriesThumbImage looks up. The static block fills it once,
     * when the class loads.
     */
    private static Map<String, Integer> mSeriesThumbMap = new HashMap<String, Integer>();
    static {
        mSeriesThumbMap.put("wonder", R.drawable.history_wonder_tab_1);
        mSeriesThumbMap.put("bill", R.drawable.history_bill_tab_1);
        mSeriesThumbMap.put("bleue", R.drawable.history_bleue_tab_1);
        mSeriesThumbMap.put("bubble", R.drawable.history_bubble_tab_1);
        mSeriesThumbMap.put("claude", R.drawable.history_claude_tab_1);
        mSeriesThumbMap.put("diego", R.drawable.history_diego_tab_1);
        mSeriesThumbMap.put("dora", R.drawable.history_dora_tab_1);
        mSeriesThumbMap.put("melo", R.drawable.history_melo_tab_1);
        mSeriesThumbMap.put("ni_hao", R.drawable.history_ni_hao_tab_1);
        mSeriesThumbMap.put("poco", R.drawable.history_poco_tab_1);
        mSeriesThumbMap.put("umi", R.drawable.history_umi_tab_1);
    }

    /**
     * Every result from the query methods arrives as a message on this handler.
     */
    public ContentModel(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void queryContentInfo(ContentInfoRequest contentInfoRequest) {
        String requestUrl = "http://api.kidstv.example/mnj/content/info.action";
        String content = contentInfoRequest.toJsonString();
        HttpUtil.SendRequest(requestUrl, content, new HttpResponseHandler() {

            @Override
            public void onFailure() {
                // Failure uses what=431 and carries no payload.
                mHandler.sendEmptyMessage(431);
            }

            @Override
            public void onSuccess(String response) {
                ContentInfoResponse infoResponse = new ContentInfoResponse().fromJsonString(response);

                // "0".equals(...) is null-safe, so a missing errorCode counts as failure.
                if ("0".equals(infoResponse.getErrorCode())) {
                    // Removes any pending 430 message first, so a result that has not been handled
                    // yet is dropped and only the newest one is delivered.
                    mHandler.removeMessages(430);
                    Message msg = mHandler.obtainMessage(430);
                    msg.obj = infoResponse;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(431);
                }

            }
        });
    }

    public void querySeriesContentList(SeriesContentListRequest seriesRequest) {
        final String requestUrl = "http://api.kidstv.example/mnj/content/seriesContentList.action";
        final String content = seriesRequest.toJsonString();

        HttpUtil.SendRequest(requestUrl, content, new HttpResponseHandler() {

            @Override
            public void onFailure() {
                // Transport failure and error codes other than "0" both send an empty what=452.
                mHandler.sendEmptyMessage(452);
            }

            @Override
            public void onSuccess(String response) {
                SeriesContentListResponse seriesResponse = new SeriesContentListResponse().fromJsonString(response);

                if ("0".equals(seriesResponse.getErrorCode())) {
                    mHandler.removeMessages(451);
                    Message msg = mHandler.obtainMessage(451);
                    // Copies the request's guid onto the response so the receiver can tell which
                    // series the list belongs to. When the guid is null, the response keeps its
                    // own value.
                    if (seriesRequest.getGuid() != null) {
                        seriesResponse.setSeriesGuid(seriesRequest.getGuid());
                    }
                    msg.obj = seriesResponse;
                    mHandler.sendMessage(msg);
                } else {
                    Log.e(TAG, String.format("error code=%s, message=%s", seriesResponse.getErrorCode(),
                            seriesResponse.getErrorMessage()));
                    mHandler.sendEmptyMessage(452);
                }
            }
        });
    }

    /**
     * The Team/Umizoomi test runs first, so "Team Umizoomi" and any name containing either word
     * map to umi. After that the first match wins: a name containing both "Dora" and "Diego" gets
     * dora. Matching is case-sensitive, so "dora" matches nothing. Returns null when no branch
     * matches, and a null name throws NullPointerException.
     */
    public static Drawable getSeriesThumbImage(Resources res, String series_name) {
        Integer resId = null;
        if ((!series_name.contains("Team")) && (!series_name.contains("Umizoomi"))) {
            if ((series_name.contains("Bill"))) {
                resId = mSeriesThumbMap.get("bill");
            } else if ((series_name.contains("Melodilous")) || (series_name.contains("Mélodilous"))) {
                resId = mSeriesThumbMap.get("melo");
            } else if ((series_name.contains("Bleue")) || (series_name.contains("Blue"))) {
                resId = mSeriesThumbMap.get("bleue");
            } else if ((series_name.contains("Bubulle")) || (series_name.contains("Bubble"))) {
                resId = mSeriesThumbMap.get("bubble");
            } else if ((series_name.contains("Claude"))) {
                resId = mSeriesThumbMap.get("claude");
            } else if ((series_name.contains("Wonder"))) {
                resId = mSeriesThumbMap.get("wonder");
            } else if ((series_name.contains("Dora"))) {
                resId = mSeriesThumbMap.get("dora");
            } else if ((series_name.contains("Hao"))) {
                resId = mSeriesThumbMap.get("ni_hao");
            } else if ((series_name.contains("Poco"))) {
                resId = mSeriesThumbMap.get("poco");
            } else if ((series_name.contains("Diego"))) {
                resId = mSeriesThumbMap.get("diego");
            }
        } else {
            resId = mSeriesThumbMap.get("umi");
        }

        if (resId != null) {
            return res.getDrawable(resId);
        } else {
            return null;
        }
    }

    /**
     * Uses the same test order as getSeriesThumbImage, and the two must stay in step. A name
     * containing both "Bill" and "Blue" gives BILL. Returns UNKNOWN instead of null when nothing
     * matches.
     */
    public static MediaSerie parseMediaSerieName(String serie_name) {

        if ((!serie_name.contains("Team")) && (!serie_name.contains("Umizoomi"))) {
            if ((serie_name.contains("Bill"))) {
                return MediaSerie.BILL;
            } else if ((serie_name.contains("Melodilous")) || (serie_name.contains("Mélodilous"))) {
                return MediaSerie.MELO;
            } else if ((serie_name.contains("Bleue")) || (serie_name.contains("Blue"))) {
                return MediaSerie.BLEUE;
            } else if ((serie_name.contains("Bubulle")) || (serie_name.contains("Bubble"))) {
                return MediaSerie.BUBULLE;
            } else if ((serie_name.contains("Claude"))) {
                return MediaSerie.CLAUDE;
            } else if ((serie_name.contains("Wonder"))) {
                return MediaSerie.WONDER;
            } else if ((serie_name.contains("Dora"))) {
                return MediaSerie.DORA;
            } else if ((serie_name.contains("Hao"))) {
                return MediaSerie.NIHAO;
            } else if ((serie_name.contains("Poco"))) {
                return MediaSerie.POCO;
            } else if ((serie_name.contains("Diego"))) {
                return MediaSerie.DIEGO;
            }
        } else {
            return MediaSerie.UMI;
        }

        return MediaSerie.UNKNOWN;
    }

    public static void rating(HTTPConnector ratingInterface, String guid, String episodeId, String value) {
        // Throws before any request unless value occurs within the string "NEXT/LIKE/DISLIKE". So
        // "LIKE" passes and "LOVE" throws.
        if ("NEXT/LIKE/DISLIKE".indexOf(value) < 0) {
            throw new IllegalArgumentException("Must be one of NEXT/LIKE/DISLIKE.");
        }
        // Builds three child elements inside <rating>. The same guid appears in the body and in
        // the URL path.
        String xmlData = "<rating>" + StringXMLBuilder.xmlRepresentation("UID_profile", guid)
                + StringXMLBuilder.xmlRepresentation("UID_content", episodeId)
                + StringXMLBuilder.xmlRepresentation("rating_value", value) + "</rating>";
        try {
            // If encoding throws, xmlData keeps the raw XML and is sent unencoded.
            xmlData = URLEncoder.encode(xmlData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String postdata = "xmldata=" + xmlData;
        DebugLog.d(TAG, postdata);
        // Posts the form body to <webServiceUrl>/rating/<guid>, passing null for the connector's
        // other two parameters.
        ratingInterface.postObjectAtUrl(String.format("%s/rating/%s", MNJApplication.webServiceUrl(), guid), null, null, postdata);
    }
}
