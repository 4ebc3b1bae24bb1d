/*
 * Loads the native libraries once and then obtains a DRM device id through Utils.getDeviceInfo. If
 * the id is available at once, init stores the DRM URL, type and id, reports CPU info, initialises
 * DRM and calls the listener with success. Otherwise a background task turns Wi-Fi on and polls
 * for the id every 50 ms, then restores Wi-Fi and repeats those steps on the main thread. The
 * listener gets failure when the library flag in Utils is false.
 */
package middleware.media;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import utils.DebugLog;

public class YunPlayerPrepare {

    private static final String TAG = YunPlayerPrepare.class.getName();
    /**
     * Default loader used by init; it hands the name straight to System.loadLibrary.
     */
    private static YunLibLoader sLocalLibLoader = new YunLibLoader() {

        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };

    /**
     * Set only after both libraries have loaded, so a loadLibrary that throws leaves it false and
     * the next call retries both.
     */
    private static volatile boolean mIsLibLoaded = false;

    /**
     * 设备类型，主要分为手机，pad和电视设备
     */
    public static final int DEVICE_IS_MOBILE = 0;
    public static final int DEVICE_IS_MNJ = 4;
    public static final int DEVICE_IS_TV = 1;
    public static final int DEVICE_IS_TABLE = 2;
    public static final int DEVICE_IS_STB = 3;

    public interface InitCompletionListener {

        /**
         * The calls shown always pass 1 first; the second argument is 0 on success and -1 on
         * failure.
         */
        void callback(int msg1, int msg2);
    }

    /**
     * Synchronized on the class, so concurrent first callers load each library only once. An error
     * from the first library stops the second from loading and propagates out to the caller, and
     * out of init.
     */
    public synchronized static void loadLibrariesOnce(YunLibLoader libLoader) {
        if (!mIsLibLoaded) {
            libLoader.loadLibrary("hls");
            libLoader.loadLibrary("PlayerUtils");

            Utils.setUtilsLibraryLoaded(true);

            mIsLibLoaded = true;
        }
    }

    public static void init(Context context, int drmType, final String server_url, int deviceGroupType,
            InitCompletionListener completionListener)
    {
        // call once loadLibrariesOnce method,if have began load one time ,this
        // method would not do anything.
        loadLibrariesOnce(sLocalLibLoader);

        // loadLibrariesOnce sets this flag whenever it returns normally, so this branch runs only
        // if the flag was later cleared through Utils.setUtilsLibraryLoaded(false).
        if (!Utils.isUtilsLibraryLoaded()) {
            // library load failed, report error(-1) to callback immediately
            if (completionListener != null)
                completionListener.callback(1, -1);
            DebugLog.e(TAG, "Not loading library!!!!");
        } else {
            Utils.setDeviceGroupType(deviceGroupType);

            String drmId = null;

            // Returns the cached DeviceInfo if there is one; otherwise it tries to build it now
            // and returns null while no DRM id is available.
            DeviceInfo dm = Utils.getDeviceInfo(drmType, context);
            if (dm != null) {
                drmId = dm.drm_id;
            }

            if (drmId != null && !drmId.isEmpty()) {
                DebugLog.d(TAG, "devuser drmId = " + drmId);
                Utils.setDrmUrl(server_url);
                Utils.setDrmType(drmType);
                Utils.setDrmId(drmId);
                // The CPU report and DRM initialisation run only when a listener is given; without
                // one, the id is still stored. On this path LocoDRMInit runs before the callback.
                if (completionListener != null) {
                    PlayerUtils.reportCpuInfo();
                    PlayerUtils.LocoDRMInit(server_url, 1);
                    completionListener.callback(1, 0); // success
                }
            } else {
                DebugLog.d(TAG, "devuser get drmId failed");
                // AsyncTask must be created and executed on the main thread, so init must be
                // called there whenever this path can be reached.
                GetDrmIdTask devl = new GetDrmIdTask(context, drmType,
                        server_url, completionListener);
                devl.execute();
            }
        }
    }

    private static class GetDrmIdTask extends AsyncTask<Void, Void, Void> {

        String server_url;
        Context mContext;
        int drmType;
        WifiManager wifiManager;
        String drmId = null;
        boolean wifiWasEnabled;
        InitCompletionListener listener;

        public GetDrmIdTask(Context context, int drmType,String server_url,
                InitCompletionListener completionListener) {
            this.server_url = server_url;
            this.mContext = context;
            this.drmType = drmType;
            this.listener = completionListener;
        }

        @Override
        protected void onPreExecute() {
            // Wi-Fi is turned on before polling and, if it was off before, turned off again once
            // an id is found. This runs on the thread that called execute, before doInBackground,
            // and needs permission to change Wi-Fi state.
            wifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            wifiWasEnabled = wifiManager.isWifiEnabled();
            wifiManager.setWifiEnabled(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Polls every 50 ms with no limit. An interrupt is only logged and the loop continues,
            // so the task ends only once a non-empty id appears.
            while (true) {
                DeviceInfo dm = Utils.getDeviceInfo(drmType, mContext);
                if (dm != null) {
                    drmId = Utils.getDeviceInfo(drmType, mContext).drm_id;
                }
                if (drmId != null && !drmId.isEmpty()) {
                    DebugLog.d(TAG, "success get device id");
                    if (!wifiWasEnabled) {
                        wifiManager.setWifiEnabled(false);
                    }
                    break;
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    DebugLog.d(TAG, "InterruptedException");
                    e.printStackTrace();
                }
                DebugLog.d(TAG, "retry to get device id");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (drmId != null && !drmId.isEmpty()) {
                Utils.setDrmUrl(server_url);
                Utils.setDrmType(drmType);
                Utils.setDrmId(drmId);
                DebugLog.d(TAG, "devuser drmId = " + drmId);
                if (listener != null) {
                    PlayerUtils.reportCpuInfo();
                    // Unlike init's immediate path, the listener is called here before LocoDRMInit
                    // runs.
                    listener.callback(1, 0); // success
                    PlayerUtils.LocoDRMInit(server_url, 1);
                }
            } else {
                if (listener != null)
                    listener.callback(1, -1);
            }
            super.onPostExecute(result);
        }
    }
}
