/*
 * Plays an HLS or HTTP-TS stream through an Android media player, with a local HlsProxy between
 * the stream URL and the player, behind the SimpleYunPlayer interface. prepareAsync starts
 * ParserM3U8Task, which downloads the playlist, turns its variant streams into a list of
 * VideoQuality entries and picks a start address. hlsProxyInitTask then starts an HlsProxy on that
 * address off the main thread and gives the proxy's URL to the internal player's prepareAsync.
 * Player callbacks come back through one listener holder into the base class notify methods. Each
 * constructor starts a key proxy on port 8088 that all instances share through a static field.
 * Quality switching resets the internal player, replaces the HlsProxy and resumes at the saved
 * position on the calling thread.
 */
package middleware.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import middleware.media.hlsproxy.HlsProxy;
import utils.DebugLog;

public class AndroidMediaPlayerHlsProxy extends SimpleYunPlayer {

    /**
     * Levels are matched against VideoQuality.getVideoQuality(). The playlist parser assigns
     * MEDIUM, HIGH or SUPER from bandwidth, and its remap step can shift those.
     */
    public static final int VIDEOQUALITY_AUTO = 0;
    public static final int VIDEOQUALITY_LOW = 1;
    public static final int VIDEOQUALITY_MEDIUM = 2;
    public static final int VIDEOQUALITY_HIGH = 3;
    public static final int VIDEOQUALITY_SUPER = 4;


    /**
     * With HTTP_TS the HlsProxy is built with type "ts" and getDuration asks the proxy; any other
     * value uses "hls".
     */
    public static final int PLAYER_PROTOCOL_IS_HLS = 0;
    public static final int PLAYER_PROTOCOL_IS_HTTP_TS = 1;

    private static final String TAG = AndroidMediaPlayerHlsProxy.class.getName();
    /**
     * Created once in the constructor and never replaced. release and surfaceDestroyed release it,
     * but the field stays non-null.
     */
    private CustomMediaPlayer mInternalMediaPlayer;
    private AndroidMediaPlayerListenerHolder mInternalListenerAdapter;
    private HlsProxy mHlsProxy;

    /**
     * The playlist URL given by the caller. prepareAsync parses it as a URL, and ParserM3U8Task
     * reads its deviceGroup query parameter.
     */
    private String mDataSource;
    /**
     * The URL chosen after parsing and passed to the HlsProxy; null until ParserM3U8Task finishes.
     */
    private String mPlaySource;
    /**
     * Both flags are checked by hlsProxyInitTask.onPostExecute, so a proxy that finishes starting
     * after release or stop is shut down instead of installed.
     */
    private boolean mIsReleased;
    private boolean mStopped;
    /**
     * Initialised with the instance before the constructor body runs, so the constructor can lock
     * on it; it guards construction and setDisplay.
     */
    private Object mInitLock = new Object();

    private SurfaceHolder mSurfaceHolder;

    /**
     * Set only when parsing produced at least one entry; null before that.
     */
    private List<VideoQuality> mVideoQualityList;

    /**
     * Static, so one key proxy is shared by all instances. Each constructor stops and replaces
     * it, and release stops it only while it is the one this instance started.
     */
    private static HttpKeyProxy mKeyProxy;
    /**
     * The key proxy this instance started. release compares it with the static one to learn
     * whether a later instance has replaced it.
     */
    private HttpKeyProxy mOwnKeyProxy;
    /**
     * -1 until parsing sets a level. In mInitVideoQuality, -1 means no start level was requested.
     */
    private int mCurVideoQuality = -1;
    private int mInitVideoQuality = -1;
    /**
     * Static, so the first getMediaInfo call builds the object and every instance returns that one
     * afterwards.
     */
    private static YunMediaInfo sMediaInfo;
    /**
     * Set by the constructor: the protocol decides how this instance builds its HlsProxy and
     * reports duration.
     */
    private int mPlayerProtocolType = 0;
    /**
     * Read only when the surface is destroyed; true keeps the internal player alive at that point.
     */
    private boolean mKeepInBackground;


    /**
     * Builds the internal player and starts the key proxy under mInitLock, then routes all of its
     * callbacks through one listener adapter. Starting the key proxy stops whatever key proxy the
     * static field held, including one started by another instance.
     */
    public AndroidMediaPlayerHlsProxy(Context context, int drmType, String drmSer, int playerProtocolType) {
        synchronized (mInitLock) {
            mInternalMediaPlayer = new CustomMediaPlayer();
            mPlayerProtocolType = playerProtocolType;
            startProxyForDRM();
        }
        mInternalMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mInternalListenerAdapter = new AndroidMediaPlayerListenerHolder(this);
        attachInternalListeners();
    }


    /**
     * Ignored after release. The callback is removed from the old holder first, so destroying an
     * old surface no longer releases the player.
     */
    public void setDisplay(SurfaceHolder sh) {
        synchronized (mInitLock) {
            if (!mIsReleased) {
                if (mSurfaceHolder != null) {
                    mSurfaceHolder.removeCallback(mSurfaceCallback);
                }
                mSurfaceHolder = sh;
                mInternalMediaPlayer.setDisplay(sh);
                if (sh != null) {
                    sh.addCallback(mSurfaceCallback);
                }
            }
        }
    }

    /**
     * Only surfaceDestroyed acts. It releases the internal player unless keep-in-background is
     * set, and does not set mIsReleased, so later calls still reach the released player.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mInternalMediaPlayer != null && !mKeepInBackground) {
                mInternalMediaPlayer.release();
            }
        }
    };

    /**
     * Only stores the path. Nothing is opened until prepareAsync.
     */
    public void setDataSource(String path) throws java.io.IOException,
            IllegalArgumentException, SecurityException,
            IllegalStateException {
        mDataSource = path;
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepare() throws java.io.IOException, IllegalStateException {
        mInternalMediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Cleared so a chain started after a stop is not thrown away in
        // hlsProxyInitTask.onPostExecute.
        mStopped = false;
        try {
            DebugLog.d(TAG, " play_url=" + mDataSource);
            // Starts the chain ParserM3U8Task, then hlsProxyInitTask, then the internal
            // prepareAsync. A malformed URL is logged and reported through the error callback.
            new ParserM3U8Task().execute(new URL(mDataSource));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A playlist URL that does not parse is reported as an unknown error with the
            // malformed extra. No task is started.
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        // Must follow the prepared callback, which only comes at the end of the asynchronous parse
        // and proxy chain.
        mInternalMediaPlayer.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        // Set before anything else so a pending hlsProxyInitTask stops its own proxy instead of
        // installing it. A ParserM3U8Task still running will finish and start that task, which
        // then sees this flag.
        mStopped = true;
        mInternalMediaPlayer.stop();
        if (mHlsProxy != null) {
            mHlsProxy.stop();
            mHlsProxy = null;
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        mInternalMediaPlayer.pause();
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        mInternalMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mInternalMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mInternalMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        // Sample aspect ratio is reported as 1:1, matching the 1, 1 that onVideoSizeChanged passes
        // on.
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    public boolean isPlaying() {
        return mInternalMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        mInternalMediaPlayer.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return mInternalMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // For HTTP-TS the proxy supplies the duration once hlsProxyInitTask has installed it.
        // Before that, and for HLS, the internal player answers.
        if (mHlsProxy != null && mPlayerProtocolType == PLAYER_PROTOCOL_IS_HTTP_TS)
            return mHlsProxy.getDuration();
        else
            return mInternalMediaPlayer.getDuration();
    }

    @Override
    public void release() {
        // Set first so a proxy task finishing during or after release stops its proxy.
        mIsReleased = true;
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(mSurfaceCallback);
        }

        mInternalMediaPlayer.release();
        // Listeners are reset and then re-attached to the internal player, as in reset.
        resetListeners();
        attachInternalListeners();
        if (mHlsProxy != null) {
            mHlsProxy.stop();
            mHlsProxy = null;
        }
        // The shared key proxy is stopped last, after the stream proxy, unless a later player
        // replaced it.
        if (mKeyProxy == mOwnKeyProxy) {
            stopProxyForDRM();
        }
    }

    @Override
    public void reset() {
        // Touches only the internal player. The HlsProxy, the quality list and the current level
        // are kept.
        mInternalMediaPlayer.reset();
        resetListeners();
        attachInternalListeners();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mInternalMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public YunMediaInfo getMediaInfo() {
        // The decoder fields are fixed strings. The levels come from Utils on the first call and
        // are not read again.
        if (sMediaInfo == null) {
            YunMediaInfo module = new YunMediaInfo();
            module.mVideoDecoder = "android(hlsproxy)";
            module.mVideoDecoderImpl = "HW";
            module.mAudioDecoder = "android(hlsproxy)";
            module.mAudioDecoderImpl = "HW";
            module.mPlayLver = Utils.getPlayerSelectLevel();
            module.mPlayStreamingLevel = Utils.getServerStreamingSelectLevel();
            sMediaInfo = module;
        }
        return sMediaInfo;
    }


    @Override
    public void setWakeMode(Context context, int mode) {
        mInternalMediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mInternalMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        // Takes effect at the next surfaceDestroyed call.
        mKeepInBackground = keepInBackground;
    }

    /**
     * The same adapter handles all eight listener kinds. Called by the constructor, reset and
     * release.
     */
    private final void attachInternalListeners() {
        mInternalMediaPlayer.setOnPreparedListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnBufferingUpdateListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnCompletionListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnSeekCompleteListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnVideoSizeChangedListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnErrorListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnInfoListener(mInternalListenerAdapter);
        mInternalMediaPlayer.setOnDownLoadInfoListener(mInternalListenerAdapter);
    }

    @Override
    public List<VideoQuality> getVideoQuality() {
        // Returns the parsed list itself; null until parsing found entries.
        return mVideoQualityList;
    }

    @Override
    public int getCurVideoQualityLevel() {
        // -1 until ParserM3U8Task has finished with at least one entry.
        return mCurVideoQuality;
    }

    @Override
    public void setVideoQuality(int tempQuality) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        // Ignored until a data source and a display are both set. Otherwise it switches on the
        // calling thread, blocking through a synchronous prepare.
        if (mDataSource != null && mSurfaceHolder != null) {
            MPsetVideoQuality(tempQuality);
        }
    }

    @Override
    public void setInitResolution(int initVideoQuality) {
        // Only read in ParserM3U8Task.onPostExecute, so it must be set before parsing finishes to
        // affect the start level.
        mInitVideoQuality = initVideoQuality;
    }

    @Override
    public PlayStatusInfo getPlayStatusInfo() {
        return null;
    }

    /*mp切换清晰度，并从当前位置继续播放*/
    private void MPsetVideoQuality(int curVideoQuality) {
        // The position is taken before reset because reset loses it. Example at 65000 ms switching
        // to HIGH: the entry is found, the player is reset, a new HlsProxy serves its URL, prepare
        // runs, then seekTo(65000) and start.
        if (mInternalMediaPlayer == null || mSurfaceHolder == null) {
            return;
        }
        int cur_time = mInternalMediaPlayer.getCurrentPosition();
        String video_url = null;
        if (mVideoQualityList == null) {
            return;
        }
        // The first entry with the requested level wins. Utils and mCurVideoQuality change here,
        // before the player switches, so they stay changed even if the later steps fail.
        for (int i = 0; i < mVideoQualityList.size(); i++) {
            if (curVideoQuality == mVideoQualityList.get(i).getVideoQuality()) {
                video_url = mVideoQualityList.get(i).getVideoURL();
                Utils.setVideoPlayUrl(mVideoQualityList.get(i).getVideoURL());
                mCurVideoQuality = curVideoQuality;
                break;
            }
        }
        // A level missing from the list leaves playback as it was.
        if (video_url == null) {
            return;
        }
        mInternalMediaPlayer.reset();
        // The old proxy is stopped before a new one of the same protocol type replaces it in
        // mHlsProxy.
        if (mHlsProxy != null) {
            mHlsProxy.stop();
        }
        mHlsProxy = new HlsProxy(mPlayerProtocolType == PLAYER_PROTOCOL_IS_HTTP_TS ? "ts" : "hls");
        video_url = mHlsProxy.start(video_url);
        // After reset the display, the screen-on flag and the data source are all set again on the
        // player.
        mInternalMediaPlayer.setDisplay(mSurfaceHolder);
        mInternalMediaPlayer.setScreenOnWhilePlaying(true);
        try {
            mInternalMediaPlayer.setDataSource(video_url);
        } catch (IOException e) {
            e.printStackTrace();
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }

        try {
            // Synchronous prepare. An IOException here or in setDataSource is reported as an IO
            // error and playback stays stopped, with the new proxy left in mHlsProxy.
            mInternalMediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            notifyOnError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        mInternalMediaPlayer.seekTo(cur_time);
        mInternalMediaPlayer.start();
    }

    /**
     * Returns null when the Uri is null or has no such query parameter.
     */
    private String getQueryString(Uri url_string, String key) {
        String ret = null;

        if (url_string != null) {
            ret = url_string.getQueryParameter(key);
        }
        return ret;
    }

    private void doPreparePlay(String play_url) {
        // Records the chosen URL for getPlaySource before the proxy task starts on it.
        mPlaySource = play_url;

        new hlsProxyInitTask().execute(play_url);
    }

    /**
     * Every callback returns early, with false for onInfo and onError, once the weakly held player
     * is gone. Otherwise it forwards to the outer instance's notify methods.
     */
    private class AndroidMediaPlayerListenerHolder implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, CustomMediaPlayer.OnDownLoadInfoListener {

        public WeakReference<AndroidMediaPlayerHlsProxy> mWeakMediaPlayer;

        public AndroidMediaPlayerListenerHolder(AndroidMediaPlayerHlsProxy mp) {
            mWeakMediaPlayer = new WeakReference<AndroidMediaPlayerHlsProxy>(mp);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayerHlsProxy self = mWeakMediaPlayer.get();
            if (self == null) {
                return false;
            }
            return notifyOnInfo(what, extra);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AndroidMediaPlayerHlsProxy self = mWeakMediaPlayer.get();
            if (self == null) {
                return false;
            }

            return notifyOnError(what, extra);
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            AndroidMediaPlayerHlsProxy self = mWeakMediaPlayer.get();
            if (self == null) {
                return;
            }
            // The sample aspect ratio is always passed as 1, 1.
            notifyOnVideoSizeChanged(width, height, 1, 1);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            AndroidMediaPlayerHlsProxy self = mWeakMediaPlayer.get();
            if (self == null) {
                return;
            }
            notifyOnSeekComplete();
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            AndroidMediaPlayerHlsProxy self = mWeakMediaPlayer.get();
            if (self == null) {
                return;
            }
            notifyOnBufferingUpdate(percent);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            AndroidMediaPlayerHlsProxy self = mWeakMediaPlayer.get();
            if (self == null) {
                return;
            }
            notifyOnCompletion();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            AndroidMediaPlayerHlsProxy self = mWeakMediaPlayer.get();
            if (self == null) {
                return;
            }
            notifyOnPrepared();
        }

        @Override
        public void OnDownLoadInfo(CustomMediaPlayer mp, int buffer, int speed) {
            AndroidMediaPlayerHlsProxy self = mWeakMediaPlayer.get();
            if (self == null) {
                return;
            }
            notifyDownLoadInfo(buffer, speed);
        }
    }

    private class hlsProxyInitTask extends AsyncTask<String, Void, String> {
        /**
         * Held from doInBackground until onPostExecute either installs it as mHlsProxy or stops
         * it.
         */
        private HlsProxy mTaskProxy;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url_string) {
            String mPlayStreamType = "hls";
            if (mPlayerProtocolType == PLAYER_PROTOCOL_IS_HTTP_TS) {
                mPlayStreamType = "ts";
            }
            // Runs off the main thread. The proxy type follows this player's protocol: "ts" for
            // HTTP-TS, "hls" otherwise.
            mTaskProxy = new HlsProxy(mPlayStreamType);
            String mLastUrl = mTaskProxy.start(url_string[0]);
            return mLastUrl;
        }

        @Override
        protected void onPostExecute(String goalUrl) {
            DebugLog.d(TAG, "onPostExecute setVideoPath goalUrl=" + goalUrl);
            // Released or stopped while the proxy was starting: the proxy is stopped so it does
            // not outlive the player, and the internal player is left alone.
            if (mIsReleased || mStopped) {
                mTaskProxy.stop();
                return;
            }
            // Installed only here, on the main thread. From now on getDuration for HTTP-TS reads
            // from it.
            mHlsProxy = mTaskProxy;
            // Failures here are only printed to the log.
            try {
                mInternalMediaPlayer.setDataSource(goalUrl);
                mInternalMediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载并解析m3u8，得到各码率对应的清晰度和地址
     */
    private class ParserM3U8Task extends AsyncTask<URL, Void, String> {
        /**
         * Kept as a field so the finally block can disconnect it whatever happened.
         */
        HttpURLConnection urlConnection = null;
        /**
         * Gets one entry for each line that directly follows an EXT-X-STREAM-INF tag.
         */
        List<VideoQuality> video_qualityList = new ArrayList<>();
        /**
         * Read in the constructor, on the thread that called prepareAsync. It picks the sort order
         * and the level remap.
         */
        String deviceGroup = null;

        public ParserM3U8Task() {
            deviceGroup = getQueryString(Uri.parse(mDataSource), "deviceGroup");
        }

        @SuppressLint("UseSparseArrays")
        @Override
        protected String doInBackground(URL... url) {
            DataInputStream dis;
            // Defaults to the playlist URL itself, so a playlist with no variants, or a failed
            // download, plays that URL.
            String goalAddr = url[0].toString();
            try {
                DebugLog.i("m3u8parser", "ready download m3u8 file url=" + url[0]);
                urlConnection = (HttpURLConnection) url[0].openConnection();
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(20000);
                String line;
                dis = new DataInputStream(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
                // Keyed by line index, and every line read gets a key: 1 for a STREAM-INF line
                // that raised the running maximum bandwidth, -1 for all others. The next line
                // becomes goalAddr only after a 1. Example: BANDWIDTH=500000 then low, 1500000
                // then mid, 1000000 then x gives goalAddr mid. Ties keep the first variant.
                Map<Integer, Integer> haveDateList = new HashMap<>();
                int loopTimes = 0;
                int mBandwidth = 0;
                int lastBandwidth = 0;
                while ((line = br.readLine()) != null) {
                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        int bandwidth = 0;
                        String temp_bandwidth;
                        // The offset 10 skips "BANDWIDTH=". The value runs to the next comma, or to
                        // the end of the line when BANDWIDTH is the last attribute:
                        // "PROGRAM-ID=1,BANDWIDTH=500000,RESOLUTION=640x360" yields "500000". A
                        // non-numeric value throws and ends parsing with the address found so far.
                        int douPos = line.lastIndexOf(",");
                        if (douPos < line.indexOf("BANDWIDTH"))
                            temp_bandwidth = line.substring(line.indexOf("BANDWIDTH") + 10, line.length());
                        else
                            temp_bandwidth = line.substring(line.indexOf("BANDWIDTH") + 10, line.indexOf(",", line.indexOf("BANDWIDTH")));
                        bandwidth = Integer.parseInt(temp_bandwidth);

                        if (mBandwidth < bandwidth) {
                            mBandwidth = bandwidth;
                            haveDateList.put(loopTimes, 1);
                        } else
                            haveDateList.put(loopTimes, -1);

                        // Carries the tag's bandwidth to the following line only. It is zeroed
                        // after every other line.
                        lastBandwidth = bandwidth;
                        loopTimes++;
                        continue;
                    } else {
                        if (loopTimes != 0) {
                            if (haveDateList.get(loopTimes - 1) != -1) {
                                goalAddr = line.trim();
                                if (goalAddr.indexOf("http://") == -1 && goalAddr.indexOf("https://") == -1) {
                                    String beforeUrl = url[0].toString().substring(0, url[0].toString().lastIndexOf("/") + 1);
                                    goalAddr = beforeUrl + goalAddr;
                                }
                            }

                            if (lastBandwidth != 0) {
                                String currentAddr = line.trim();
                                if (currentAddr.indexOf("http://") == -1 && currentAddr.indexOf("https://") == -1) {
                                    String beforeUrl = url[0].toString().substring(0, url[0].toString().lastIndexOf("/") + 1);
                                    currentAddr = beforeUrl + currentAddr;
                                }

                                // Below 800000 is MEDIUM, 800000 to 1799999 is HIGH, and 1800000
                                // or more is SUPER. For example 500000, 1500000 and 2000000 map to
                                // MEDIUM, HIGH and SUPER.
                                int video_level = 0;
                                if (lastBandwidth < 800000) {
                                    video_level = VIDEOQUALITY_MEDIUM;
                                } else if (lastBandwidth < 1800000) {
                                    video_level = VIDEOQUALITY_HIGH;
                                } else {     // 超清
                                    video_level = VIDEOQUALITY_SUPER;
                                }
                                video_qualityList.add(new VideoQuality(lastBandwidth, video_level, currentAddr));
                            }
                            // Marks the URI line -1 so the line after it is never taken as the
                            // best variant's address.
                            haveDateList.put(loopTimes, -1);
                        } else {

                            haveDateList.put(loopTimes, -1);
                        }

                        lastBandwidth = 0;
                        loopTimes++;
                    }
                }

                /** 对集合内数据，按照BANDWIDTH大小进行排序：机顶盒从小到大，其他从大到小 **/
                Collections.sort(video_qualityList, new Comparator<VideoQuality>() {

                    @Override
                    public int compare(VideoQuality v0, VideoQuality v1) {
                        // Ascending when deviceGroup is "TV(STB)" with device group type 1, or
                        // when the type is 4. Both cases need a deviceGroup parameter. Otherwise
                        // descending, so index 0 always holds the highest bandwidth in the
                        // descending branch.
                        int e0 = v0.getBandwidth();
                        int e1 = v1.getBandwidth();
                        if (deviceGroup != null && ((deviceGroup.equals("TV(STB)") && (Utils.getDeviceGroupType() == 1)) || Utils.getDeviceGroupType() == 4)) {
                            if (e0 > e1) {
                                return 1;//正序
                            } else if (e0 < e1) {
                                return -1;//倒序
                            } else {
                                return 0;  //相等
                            }
                        } else {
                            if (e0 < e1) {
                                return 1;//正序
                            } else if (e0 > e1) {
                                return -1;//倒序
                            } else {
                                return 0;  //相等
                            }
                        }
                    }

                });

                /** 客户端自适应码率转换，码率不一的时候，码率和清晰度的对应关系 **/
                DebugLog.i("m3u8parser", "get goalAddr is=" + goalAddr);
                // Ascending branch: with three or more entries the first three become MEDIUM, HIGH
                // and SUPER whatever their bandwidth, and later entries keep their levels. With
                // two entries of equal level, two SUPER entries make index 0 HIGH; otherwise index
                // 1 moves up one, so MEDIUM and MEDIUM becomes MEDIUM and HIGH.
                if (deviceGroup != null && ((deviceGroup.equals("TV(STB)") && (Utils.getDeviceGroupType() == 1)) || Utils.getDeviceGroupType() == 4)) {
                    if (video_qualityList.size() >= 3) {
                        video_qualityList.get(0).setVideoQuality(VIDEOQUALITY_MEDIUM);
                        video_qualityList.get(1).setVideoQuality(VIDEOQUALITY_HIGH);
                        video_qualityList.get(2).setVideoQuality(VIDEOQUALITY_SUPER);
                    } else if (video_qualityList.size() == 2 && video_qualityList.get(0).getVideoQuality() == video_qualityList.get(1).getVideoQuality()) {
                        if (video_qualityList.get(0).getVideoQuality() == VIDEOQUALITY_SUPER) {
                            video_qualityList.get(0).setVideoQuality(VIDEOQUALITY_HIGH);
                        } else {
                            int level = video_qualityList.get(1).getVideoQuality();
                            video_qualityList.get(1).setVideoQuality(level + 1);
                        }
                    }
                } else {
                    // Descending branch: the three highest become SUPER, HIGH and MEDIUM. With two
                    // equal levels, two SUPER entries make index 1 HIGH; otherwise index 0 moves
                    // up one, so HIGH and HIGH becomes SUPER and HIGH.
                    if (video_qualityList.size() >= 3) {
                        video_qualityList.get(0).setVideoQuality(VIDEOQUALITY_SUPER);
                        video_qualityList.get(1).setVideoQuality(VIDEOQUALITY_HIGH);
                        video_qualityList.get(2).setVideoQuality(VIDEOQUALITY_MEDIUM);
                    } else if (video_qualityList.size() == 2 && video_qualityList.get(0).getVideoQuality() == video_qualityList.get(1).getVideoQuality()) {
                        if (video_qualityList.get(0).getVideoQuality() == VIDEOQUALITY_SUPER) {
                            video_qualityList.get(1).setVideoQuality(VIDEOQUALITY_HIGH);
                        } else {
                            int level = video_qualityList.get(0).getVideoQuality();
                            video_qualityList.get(0).setVideoQuality(level + 1);
                        }
                    }
                }

                for (int i = 0; i < video_qualityList.size(); i++) {
                    DebugLog.i("m3u8parser", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!video_qualityList i=" + i + " ,videoUrl=" + video_qualityList.get(i).getVideoURL()
                            + " ,Bandwidth=" + video_qualityList.get(i).getBandwidth() + " ,VideoQuality=" + video_qualityList.get(i).getVideoQuality());
                }

            } catch (UnknownHostException e) {
                // Failures are only logged. goalAddr and the list keep what was gathered, an
                // exception also skips the sort and remap, and onPostExecute still starts
                // playback.
                DebugLog.i("m3u8parser", "DNS is not set!");
            } catch (SocketTimeoutException e) {
                DebugLog.i("m3u8parser", "Time out!");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return goalAddr;
        }

        @Override
        protected void onPostExecute(String goalUrl) {
            DebugLog.i("m3u8parser", "finish parser!!!!!!!,goal m3u8 file url=" + goalUrl + ",number:" + video_qualityList.size());

            // With no entries the previous list and level stay, which is null and -1 on a first
            // run.
            String cur_playUrl = goalUrl;
            if (video_qualityList.size() > 0) {
                mVideoQualityList = video_qualityList;
                DebugLog.i("m3u8parser", "finish parser!!!!!!!,goal m3u8 file url=" + goalUrl + ",number:" + mVideoQualityList.size());
                // The default level comes from the last entry after sorting: the lowest bandwidth
                // in the descending branch and the highest in the ascending one.
                mCurVideoQuality = video_qualityList.get(video_qualityList.size() - 1).getVideoQuality();
            }

            // A requested starting level, when present in the list, sets the URL reported to
            // Utils, mCurVideoQuality and the URL that playback below starts from.
            if (mInitVideoQuality != -1 && mVideoQualityList != null) {
                for (int i = 0; i < mVideoQualityList.size(); i++) {
                    if (mInitVideoQuality == mVideoQualityList.get(i).getVideoQuality()) {
                        cur_playUrl = mVideoQualityList.get(i).getVideoURL();
                        mCurVideoQuality = mInitVideoQuality;
                        break;
                    }
                }
            }

            // Utils gets the final URL before the proxy task starts on it.
            Utils.setVideoPlayUrl(cur_playUrl);
            doPreparePlay(cur_playUrl);
        }
    }

    /**
     * Stops whatever the static field holds, starts a new key proxy on port 8088 and records it as
     * this instance's own. A failed startProxy is only logged, and the field still points at that
     * proxy.
     */
    private void startProxyForDRM() {
        stopProxyForDRM();
        mKeyProxy = new HttpKeyProxy(8088);
        mOwnKeyProxy = mKeyProxy;
        try {
            mKeyProxy.startProxy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears only the static field. mOwnKeyProxy keeps its reference, so a second release finds
     * them different and does nothing.
     */
    private void stopProxyForDRM() {
        if (mKeyProxy != null) {
            mKeyProxy.stopProxy();
            mKeyProxy = null;
        }
    }

    @Override
    public String getPlaySource() {
        // null until ParserM3U8Task has finished and doPreparePlay has run.
        return mPlaySource;
    }
}
