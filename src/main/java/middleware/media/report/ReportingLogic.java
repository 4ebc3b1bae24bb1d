/*
 * Builds playback-statistics report URLs from a ReportingBean and sends each one on an AsyncTask
 * background thread, logging only the response code and message. There are two URL builders. The
 * general one sends device, DRM, operator and CDN fields. The MNJ variant sends content, account,
 * profile and audio-language fields instead. Both use the "/report/" path, appended to the base
 * from Utils.getReportingURL(). The shared instance holds the isUserPause flag, and report4MNJ
 * consumes it, so setUserPause(true) must come before the report4MNJ call it should suppress. A
 * URL that fails to build comes back null, and then nothing is sent.
 */
package middleware.media.report;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import middleware.media.Utils;
import middleware.media.http.HttpGet;
import middleware.media.http.HttpRequest;
import utils.DebugLog;

public class ReportingLogic {
    /**
     * Created lazily in getInstance and only touched there, under the class lock.
     */
    private static ReportingLogic instance = null;
    /**
     * When true, the next report4MNJ call sends nothing and resets this to false; report() never
     * reads it.
     */
    private boolean isUserPause = false;
    
    /**
     * Synchronized so two threads racing on the first call cannot create two instances; every
     * later call returns the same object.
     */
    public static synchronized ReportingLogic getInstance() {
        if (instance == null) {
            instance = new ReportingLogic();
        }
        
        return instance;
    }
    
    /**
     * Returns at once; the URL is built on the caller's thread and the request runs on a
     * background task. A null URL means nothing is sent and the caller is not told.
     */
    public void report(ReportingBean reportingBean) {
        URL url = getReportingURL(reportingBean);
        
        if (url != null) {
            DebugLog.d("mediareport", "---------->Reporting...");
            // A new task is needed on each call because an AsyncTask instance can be executed only
            // once.
            new ReportTask().execute(url);
        }
    }
    
    /**
     * Copies every listed bean field into a query parameter whose key is shown beside it. A null
     * bean fails with NullPointerException at the first getter.
     */
    private URL getReportingURL(ReportingBean reportingBean) {
        URL url = null;
        
        String session = reportingBean.getSession();
        String rsrcId = reportingBean.getResourceId();
        String serial = reportingBean.getSerial();
        String devGrpId = reportingBean.getDeviceGroup();
        String model = reportingBean.getModel();
        String osVer = reportingBean.getOsVersion();
        String appVer = reportingBean.getAppVersion();
        String resol = reportingBean.getResolution();
        String oper = reportingBean.getOperator();
        String devId = reportingBean.getDeviceDRMId ();
        String drmType = reportingBean.getDRMType();
        String version = reportingBean.getVersion();
        String totalTime = reportingBean.getTotalTime();
        String playTime = reportingBean.getPlayTime();
        String startLatency = reportingBean.getStartLatency();
        String userPauseTime = reportingBean.getUserPauseTime();
        String bufferingPauseTime = reportingBean.getBufferingPauseTime();
        String seekPauseTime = reportingBean.getSeekPauseTime();
        String seekForward = reportingBean.getSeekForward();
        String seekBackward = reportingBean.getSeekBackward();
        String userPauses = reportingBean.getUserPauses();
        String bufferingPauses = reportingBean.getBufferingPauses();
        String switchingManual = reportingBean.getSwitchingManual();
        String switchingAuto = reportingBean.getSwitchingAuto();
        String switchingPauseTime = reportingBean.getSwitchingPauseTime();
        String bitrate = reportingBean.getBitrate();
        String bytesTotal = reportingBean.getBytesTotal();
        String bytesPayload = reportingBean.getBytesPayload();
        String bytesValid = reportingBean.getBytesValid();
        String bytesServer = reportingBean.getBytesServer();
        String bytesP2P = reportingBean.getBytesP2P();
        String bytesDuplicated = reportingBean.getBytesDuplicated();
        String bytesCache = reportingBean.getBytesCache();
        String segmentsSkipped = reportingBean.getSegmentsSkipped();
        String macAddr = reportingBean.getMacAddr();
        String brand = reportingBean.getBrand();
        String vendor = reportingBean.getVendor();
        String manufacturer = reportingBean.getManufacturer();
        String extUserId = reportingBean.getExtUserId();
        String cdn = reportingBean.getCdnDomain();
        
        // make parameter map
        ParameterMap params = new ParameterMap()
            .add("session", session)
            .add("resourceId", rsrcId)
            .add("serial", serial)
            .add("deviceGroup", devGrpId)
            .add("model", model)
            .add("osVersion", osVer)
            .add("appVersion", appVer)
            .add("resolution", resol)
            .add("operator", oper)
            .add("deviceDRMId", devId)
            .add("DRMType", drmType)
            .add("version", version)
            .add("totalTime", totalTime)
            .add("playTime", playTime)
            .add("startLatency", startLatency)
            .add("userPauseTime", userPauseTime)
            .add("bufferingPauseTime", bufferingPauseTime)
            .add("seekPauseTime", seekPauseTime)
            .add("seekForward", seekForward)
            .add("seekBackward", seekBackward)
            .add("userPauses", userPauses)
            .add("bufferingPauses", bufferingPauses)
            .add("switchingManual", switchingManual)
            .add("switchingAuto", switchingAuto)
            .add("switchingPauseTime", switchingPauseTime)
            .add("bitrate", bitrate)
            .add("bytesTotal", bytesTotal)
            .add("bytesPayload", bytesPayload)
            .add("bytesValid", bytesValid)
            .add("bytesServer", bytesServer)
            .add("bytesP2P", bytesP2P)
            .add("bytesDuplicated", bytesDuplicated)
            .add("bytesCache", bytesCache)
            .add("segmentsSkipped", segmentsSkipped)
            .add("macAddr", macAddr)
            .add("brand", brand)
            .add("vendor", vendor)
            .add("manufacturer", manufacturer)
            .add("extUserId", extUserId)
            .add("cdn", cdn);
        
        // The full address is the base from Utils.getReportingURL() followed directly by whatever
        // req.getPath() yields for "/report/" and the parameter map, with no separator added
        // between them.
        HttpRequest req = new HttpGet("/report/", params);
        try {
            String reqUrl = Utils.getReportingURL() + req.getPath();
            DebugLog.d("mediareport", "report url = " + reqUrl);
            // new URL throws MalformedURLException when the string has no known protocol; the
            // trace is printed, url stays null, and the caller then skips sending.
            url = new URL(reqUrl);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        
        return url;
    }
    
    public boolean isUserPause() {
        return isUserPause;
    }
    
    /**
     * Set true just before the report4MNJ call that a user pause would trigger, so that one call
     * is swallowed.
     */
    public void setUserPause(boolean isUserPause) {
        this.isUserPause = isUserPause;
    }
    
    /**
     * Example trace: after setUserPause(true), report4MNJ(a) sends nothing and clears the flag,
     * and a following report4MNJ(b) sends b. So one setUserPause(true) suppresses only one call.
     */
    public void report4MNJ(ReportingBean reportingBean) {
        
        // The flag is checked before the URL is built, so a suppressed call never reads the bean.
        if (isUserPause == false) {
            URL url = getReportingURL4MNJ(reportingBean);
            
            if (url != null) {
                DebugLog.d("mediareport", "---------->Reporting4MNJ...");
                new ReportTask().execute(url);
            }
        } else {
            // do not send a report because this call is from user pause.
            isUserPause = false;
        }
    }
    
    /**
     * Same steps as getReportingURL, but it drops resourceId, serial, deviceGroup, operator, the
     * DRM fields, extUserId and cdn. In their place it adds contentId, accountId, profileId and
     * audioLang.
     */
    private URL getReportingURL4MNJ(ReportingBean reportingBean) {
        URL url = null;
        
        String session = reportingBean.getSession();
        String contentId = reportingBean.getContentId();
        String accountId = reportingBean.getAccountId();
        String profileId = reportingBean.getProfileId();
        // Sent under the key "audioLang".
        String audio_lang = reportingBean.getAudioLang();
        
        String model = reportingBean.getModel();
        String osVer = reportingBean.getOsVersion();
        String appVer = reportingBean.getAppVersion();
        String resol = reportingBean.getResolution();
        
        String version = reportingBean.getVersion();        
        String totalTime = reportingBean.getTotalTime();
        String playTime = reportingBean.getPlayTime();
        String startLatency = reportingBean.getStartLatency();
        String userPauseTime = reportingBean.getUserPauseTime();
        String bufferingPauseTime = reportingBean.getBufferingPauseTime();
        String seekPauseTime = reportingBean.getSeekPauseTime();
        String seekForward = reportingBean.getSeekForward();
        String seekBackward = reportingBean.getSeekBackward();
        String userPauses = reportingBean.getUserPauses();
        String bufferingPauses = reportingBean.getBufferingPauses();
        String switchingManual = reportingBean.getSwitchingManual();
        String switchingAuto = reportingBean.getSwitchingAuto();
        String switchingPauseTime = reportingBean.getSwitchingPauseTime();
        String bitrate = reportingBean.getBitrate();
        String bytesTotal = reportingBean.getBytesTotal();
        String bytesPayload = reportingBean.getBytesPayload();
        String bytesValid = reportingBean.getBytesValid();
        String bytesServer = reportingBean.getBytesServer();
        String bytesP2P = reportingBean.getBytesP2P();
        String bytesDuplicated = reportingBean.getBytesDuplicated();
        String bytesCache = reportingBean.getBytesCache();
        String segmentsSkipped = reportingBean.getSegmentsSkipped();
        String macAddr = reportingBean.getMacAddr();
        String brand = reportingBean.getBrand();
        String vendor = reportingBean.getVendor();
        String manufacturer = reportingBean.getManufacturer();        
        
        // make parameter map
        ParameterMap params = new ParameterMap()
            .add("session", session)
            .add("contentId", contentId)
            .add("accountId", accountId)
            .add("profileId", profileId)
            .add("audioLang", audio_lang)
            .add("model", model)
            .add("osVersion", osVer)
            .add("appVersion", appVer)
            .add("resolution", resol)
            .add("version", version)
            .add("totalTime", totalTime)
            .add("playTime", playTime)
            .add("startLatency", startLatency)
            .add("userPauseTime", userPauseTime)
            .add("bufferingPauseTime", bufferingPauseTime)
            .add("seekPauseTime", seekPauseTime)
            .add("seekForward", seekForward)
            .add("seekBackward", seekBackward)
            .add("userPauses", userPauses)
            .add("bufferingPauses", bufferingPauses)
            .add("switchingManual", switchingManual)
            .add("switchingAuto", switchingAuto)
            .add("switchingPauseTime", switchingPauseTime)
            .add("bitrate", bitrate)
            .add("bytesTotal", bytesTotal)
            .add("bytesPayload", bytesPayload)
            .add("bytesValid", bytesValid)
            .add("bytesServer", bytesServer)
            .add("bytesP2P", bytesP2P)
            .add("bytesDuplicated", bytesDuplicated)
            .add("bytesCache", bytesCache)
            .add("segmentsSkipped", segmentsSkipped)
            .add("macAddr", macAddr)
            .add("brand", brand)
            .add("vendor", vendor)
            .add("manufacturer", manufacturer);
        
        HttpRequest req = new HttpGet("/report/", params);
        try {
            String reqUrl = Utils.getReportingURL() + req.getPath();
            // The "mnj" prefix in this log line tells the two report kinds apart in the debug
            // output, since both use the same path.
            DebugLog.d("mediareport", "mnj report url = " + reqUrl);
            url = new URL(reqUrl);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        
        return url;
    }

    /**
     * Inner (non-static) class, so each task keeps a reference to the ReportingLogic instance.
     * Only urls[0] is used; both callers pass exactly one URL.
     */
    private class ReportTask extends AsyncTask<URL, Void, Void> {
        /**
         * Held as a field rather than a local so the finally block can disconnect whatever
         * connection was opened.
         */
        HttpURLConnection urlConnection = null;
        
        @Override
        protected Void doInBackground(URL... urls) {
            
            try {                
                // openConnection does not contact the server; getResponseCode on the next line
                // sends the request and reads the status. The cast requires the reporting base URL
                // to use http or https.
                urlConnection = (HttpURLConnection) urls[0].openConnection();
                DebugLog.d("mediareport", "ResponseCode=" + urlConnection.getResponseCode());
                DebugLog.d("mediareport", "ResponseMessage=" + urlConnection.getResponseMessage());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success and on failure alike, releasing the connection once the status
                // has been read or the attempt has failed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            
            // The task's result type is Void, so nothing is handed on to onPostExecute.
            return null;
        }
        
        /**
         * Runs on the main thread after doInBackground; it is empty, so the caller gets no
         * completion notice.
         */
        @Override
        protected void onPostExecute(Void result){
            
        }
        
    }
        
}
