/*
 * Wraps one of several IYunPlayer engines behind a MediaPlayer-style API and adds playback-quality
 * reporting on top of it. The constructor picks the engine from Utils.getPlayerSelectLevel and,
 * when a crash flag is stored, sends a one-time crash report. Callers go through setDataSource,
 * prepareAsync and start, then pause, seekTo or setVideoQuality, and finally stop and release.
 * setDataSource derives the reporting endpoint, and prepareAsync starts a self-reposting Handler
 * task that builds and sends a ReportingBean. Flags and millisecond timestamps live on the
 * instance, while accumulated seconds and counts are stored through Utils setters that the
 * listener wrappers, the public controls and generateReport all read and update.
 */
package middleware.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import middleware.media.helper.BuildHelper;
import middleware.media.helper.CpuInfo;
import utils.DebugLog;
import middleware.media.report.ReportingBean;
import middleware.media.report.ReportingLogic;

/**
 * Each instance owns the one engine chosen at construction. Every listener setter registers a
 * wrapper on that engine, and the wrapper updates the reporting state before forwarding to the
 * caller's listener.
 */
public class YunPlayer {
	
    private static final String TAG = YunPlayer.class.getName();
    /**
     * The values 1 to 3, 700 to 702 and 800 to 900 match the info codes of
     * android.media.MediaPlayer. In this class, only rendering start, buffering start and
     * buffering end are inspected, in the onInfo wrapper.
     */
    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR = 101;
    public static final int MEDIA_ERROR_DRM_SERVER_ERR = 102;
    public static final int MEDIA_ERROR_NOT_SUPPORT_RESOUTION_ERR = 103;
    public static final int MEDIA_INFO_BUFFER_DATA_END = 714;
    public static final int MEDIA_INFO_DL_SPEED_BAD = 715;//下载速度不好
    public static final int MEDIA_INFO_DL_SPEED_GOOD = 716;//下载速度好

    public static final int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
    public static final int DRM_TYPE_IS_LOCODRM = 1;
    /**
     * Quality levels passed to the engine. setVideoQuality counts level 0 as an automatic switch
     * and any other level as a manual one, and setDataSource clamps stored levels to
     * VIDEOQUALITY_HIGH for device group 1 on level 9.
     */
    public static final int VIDEOQUALITY_AUTO = 0;

    public static final int VIDEOQUALITY_LOW = 1;
    public static final int VIDEOQUALITY_MEDIUM = 2;
    public static final int VIDEOQUALITY_HIGH = 3;
    public static final int VIDEOQUALITY_SUPER = 4;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_NET_OK = 1010;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_M3U8 = 1011;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_NO_SEGMENT_SOURCE = 1012;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_NOT_TS = 1013;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_DL_TS = 1014;
    public static boolean mIsMediaplayer = false;
    public static boolean mEnableHttpSer = false;
    /**
     * Static, so the most recent source set by any YunPlayer instance is the one used for query
     * lookups and report gating in every instance.
     */
    private static Uri mVideoURI = null;
    private Context mContext;
    /**
     * Set by a fresh start() and cleared by the next BUFFERING_END. While it is set, buffering
     * time counts as start latency and does not add to the buffering pause count.
     */
    private boolean mStartLatency = false;// 启动延迟
    /**
     * Set by a fresh start() and not cleared in this class. seekTo uses it to tell whether a seek
     * happened before the first start.
     */
    private boolean mTimeStartFlag = false;// 计时启动标识
    /**
     * Armed by a fresh start() and cleared by whichever comes first, a rendering-start info or a
     * non-zero video size. This sends reportStatus(1) at most once per fresh start.
     */
    private boolean mStartFlag = false;// 真实启动标识
    private boolean mUserPauseFlag = false;// 用户暂停标识
    private boolean mSeekFlag = false;// seek标识
    /**
     * Set by a seekTo that happens before any start(). On player level 9, generateReport consumes
     * it to move early buffering into start latency.
     */
    private boolean mTimeSeekFlag = false;
    private boolean mBufferFlag = false;// 缓冲暂停标识
    private boolean mSwitchingFlag = false;// 切换标识
    /**
     * Position in the report back-off schedule, from 0 to 4. resetPara sets it back to 0 so the
     * next source starts with short intervals again.
     */
    private int mInitcount = 0;//报告初始化标记
    /**
     * Despite the name, this holds the wall-clock milliseconds of the last fresh start(). Total
     * time and start latency are computed as now minus this value, divided by 1000.
     */
    private long mTotalTime = 0;// 播放总时间：从调用start开始到playComplete或者异常停止调用stop为止
    private long mUserPauseTime = 0;// 从用户点击暂停到播放再次开始
    /**
     * Milliseconds at BUFFERING_START. A value above 0 together with mBufferFlag tells
     * generateReport that a stall is in progress.
     */
    private long mBufferingStartTime = 0;// 从媒体服务器异常开始到恢复
    private long mBufferingEndTime = 0;
    /**
     * Start of the buffering slice not yet added to any accumulator. Each periodic report moves it
     * to now after adding the elapsed slice, so BUFFERING_END adds only the remainder.
     */
    private long mPreTime = 0;// 上一次缓冲时间点
    /**
     * Static, so stop() or setDataSource on any instance clears it for all instances. A null value
     * stops the report task from reposting.
     */
    private static ReportingLogic mReportingLogic=null;
    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnInfoListener mOnInfoListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnDownLoadInfoListener onDownLoadInfoListener;
    private SurfaceHolder mSurfaceHolder;

    private ReportingBean mReportingBean;

    /**
     * The op query value, captured when generateReport creates a new bean and reused on every
     * refresh.
     */
    private String mOperator;
    private String cdnDomain;
    /**
     * Set by completion and by stop(), and cleared by a fresh start(). While it is true, report
     * refreshes skip querying the engine for byte counts, bitrate and CDN domain.
     */
    private Boolean mPlayerIsStop = false;
    /**
     * Becomes true on the first rendered frame or the first non-zero video size, not on
     * onPrepared. stop, seekTo and reset use it as their gate.
     */
    private Boolean mIsPrepared = false;
    /**
     * Chosen once in the constructor and never replaced. Every playback call is forwarded to it.
     */
    private IYunPlayer mYunPlayer = null;


    public YunPlayer(Context context, int drmType, String drmSer) {
        mContext = context;

        // The Context is handed to Utils before the Utils lookups that follow and before the
        // engine is built.
        Utils.setContext(mContext);
        PlayerUtils.reportCpuInfo();
        // Engine by level: 1 or 2 gives StreamingPlayer, 4 gives AndroidMediaPlayer on device
        // group 4 and AndroidMediaPlayerKeyProxy otherwise, 5 and 6 give
        // AndroidMediaPlayerHlsProxy with flag 1 or 0, and any other level, including 9, gives
        // StreamingPlayerSoft.
        if (Utils.getPlayerSelectLevel() == 1 ||
            (Utils.getPlayerSelectLevel() == 2))
        {
            mYunPlayer = new StreamingPlayer(context, drmType, drmSer);
        }
        else if(Utils.getPlayerSelectLevel() == 4)
        {
        	if(Utils.getDeviceGroupType() == 4){
        		mYunPlayer = new AndroidMediaPlayer(context, drmType, drmSer);
        	}
        	else
        		mYunPlayer = new AndroidMediaPlayerKeyProxy(context, drmType, drmSer);
        }
        else if(Utils.getPlayerSelectLevel() == 5)
        {
            mYunPlayer = new AndroidMediaPlayerHlsProxy(context, drmType, drmSer, 1);
        }
        else if(Utils.getPlayerSelectLevel() == 6)
        {
            mYunPlayer = new AndroidMediaPlayerHlsProxy(context, drmType, drmSer, 0);
        }
        else
        {
            mYunPlayer = new StreamingPlayerSoft(context, drmType, drmSer);
        }
        // Runs after the engine exists, so a stored crash flag is reported and cleared once per
        // construction at most.
        initReportData();
        
    }
    
    /**
     * Sets the reporting endpoint from the already rewritten play URL. An endpoint is set only
     * when the URL has an op query and its host part contains locostream, or when the device
     * group-4 rule below matches; otherwise reporting is turned off by a null endpoint.
     */
    private void setReportingOperator(String url) {
        int idx = -1;
        String operator = null;
        String reportSting;
        String reportingURL;
        if(url != null && !url.isEmpty()) {
            idx = url.indexOf("http://");
            // Drops the scheme so the first slash found below marks the end of the host part.
            reportSting = url.startsWith("https://") ? url.substring(8) : url.substring(idx + 7);
            operator = Uri.parse(url).getQueryParameter("op");
            // The endpoint host is the op value, then the literal report, then the text from
            // locostream up to the first slash, joined with dots.
            if (operator != null && reportSting.indexOf("locostream") != -1) {
                int idx1 = reportSting.indexOf("locostream");
                int idx2 = reportSting.indexOf("/");
                String serversr = reportSting.substring(idx1, idx2);
                reportingURL = "http://" + operator + ".report." + serversr;
                setReportingUrl(reportingURL);
            }
            else if( Utils.getDeviceGroupType() == 4 && url != null && url.indexOf("mnj") != -1){
            	setReportingUrl("http://report.mnj.example");
            }
            else {
                // A null endpoint makes sendmReporting schedule nothing and makes stop() skip the
                // final report.
                setReportingUrl(null);
            }
        }else {
            setReportingUrl(null);
        }
    }

    /**
     * Sends a crash report left pending by an earlier run. It acts only when select_level is
     * positive, crashreport equals 1 and crash is non-zero.
     */
    private void initReportData() {
        int level_value = PlayerUtils.getIntvalue("select_level");
        if(level_value > 0 && PlayerUtils.getIntvalue("crashreport") == 1 && PlayerUtils.getIntvalue("crash") != 0){
            int code = 0;
            int crash_value = PlayerUtils.getIntvalue("crash");
            int crash_level_value = PlayerUtils.getIntvalue("crash_select_level");

            // Crash code from crash_select_level and crash: for levels 1, 2 and 9 the code is the
            // level times ten plus crash, for example level 2 with crash 2 gives 22. Levels 4, 5
            // and 6 give 400, 500 and 600 whatever crash is, and any other combination leaves the
            // code at 0.
            if (crash_level_value == 1) {
                if (crash_value == 1) {
                    code = 11;
                } else if (crash_value == 2) {
                    code = 12;
                }
            } else if (crash_level_value == 2) {
                if (crash_value == 1) {
                    code = 21;
                } else if (crash_value == 2) {
                    code = 22;
                }
            } else if (crash_level_value == 4) {
                code = 400;
            } else if (crash_level_value == 5) {
                code = 500;
            } else if (crash_level_value == 6) {
                code = 600;
            } else if (crash_level_value == 9) {
                if (crash_value == 1) {
                    code = 91;
                } else if (crash_value == 2) {
                    code = 92;
                }
            }

            // Raw CPU info goes into the XML body, and the implementer and part texts go into the
            // report name.
            CpuInfo mCpuInfo = CpuInfo.parseCpuInfo();
            String sReport = "<!-- Copyright mobileinfo.example -->\n"
                    + "<info>" + "\n" + "<model>" + android.os.Build.MODEL
                    + "</model>\n" + "<manufacturer>"
                    + android.os.Build.MANUFACTURER + "</manufacturer>\n"
                    + "<build_version>" + android.os.Build.VERSION.SDK_INT
                    + "</build_version>\n" + "<crash_code>" + code
                    + "</crash_code>\n" + "<CPU_info>"
                    + mCpuInfo.mRawCpuInfo + "</CPU_info>\n" + "</info>";

            String sName = "crash_" + android.os.Build.MODEL + "("
                    + android.os.Build.MANUFACTURER + ")"
                    + android.os.Build.VERSION.SDK_INT
                    + mCpuInfo.getCpuImplementerText() + "("
                    + mCpuInfo.getCpuPartText() + ")";

            // Two sends in separate try blocks, type 200 with the device string and the select
            // level, then type 100 with the XML body and name. A failure in the first does not
            // skip the second.
            try {
                PlayerUtils
                        .httpGetReport(
                                200,
                                android.os.Build.MODEL
                                        + "("
                                        + android.os.Build.MANUFACTURER
                                        + ")"
                                        + android.os.Build.VERSION.SDK_INT
                                        + mCpuInfo.getCpuImplementerText()
                                        + "("
                                        + mCpuInfo.getCpuPartText() + ")",
                                level_value + "");
            } catch (Exception E) {
                E.printStackTrace();
            }

            try {
                PlayerUtils.httpGetReport(
                        100, sReport, sName);
            } catch (Exception E) {
                E.printStackTrace();
            }

            // The flags are cleared even when a send threw, so a crash is reported at most once.
            PlayerUtils.setIntvalue("crashreport", 0);
            PlayerUtils.setIntvalue("crash", 0);
            if(PlayerUtils.getIntvalue("hasReport") != 0){
                PlayerUtils.setIntvalue("hasReport", 0);
            }
        }        
    }

    /**
     * Takes the DRM type and DRM server from Utils.
     */
    public YunPlayer(Context context) {
        this(context, Utils.getDrmType(), Utils.getDrmUrl());
    }


    /**
     * setDataSource overwrites this value and stop() clears it, so a custom endpoint affects
     * periodic reporting only when set after setDataSource and before prepareAsync.
     */
    public void setReportingUrl(String url) {
        Utils.setReportingURL(url);
    }

    /**
     * Interface definition for a callback to be invoked when the media
     * source is ready for playback.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         */
        void onPrepared();
    }

    /**
     * Register a callback to be invoked when the media file
     * is loaded and ready to go.
     *
     * @param listener the callback that will be run
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        // The wrapper reads the field at callback time, so passing null keeps the engine listener
        // registered but drops the events.
        mOnPreparedListener = listener;
        mYunPlayer.setOnPreparedListener(new IYunPlayer.OnYunPreparedListener() {
            @Override
            public void onPrepared(IYunPlayer mp) {
                if(mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared();
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked to indicate the buffering status
     * of a media resource being streamed over the network.
     */
    public interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream received through
         * progressive HTTP download. The received buffering percentage
         * indicates how much of the content has been buffered or played.
         * For example a buffering update of 80 percent when half the content
         * has already been played indicates that the next 30 percent of the
         * content to play has been buffered.
         *
         * @param percent the percentage (0-100) of the content
         *                that has been buffered or played thus far
         */
        void onBufferingUpdate(int percent);
    }

    /**
     * The first argument receives the engine's buffer value, even though it is named time here.
     */
    public interface OnDownLoadInfoListener {
        void OnDownLoadInfo(int time, int speed);
    }

    /**
     * Register a callback to be invoked to communicate the buffer and
     * download speed information.
     *
     * @param listener the callback that will be run
     */

    public void setOnDownLoadInfoListener(OnDownLoadInfoListener listener) {
        onDownLoadInfoListener = listener;
        mYunPlayer.setOnDownLoadInfoListener(new IYunPlayer.OnYunDownLoadInfoListener() {
            @Override
            public void OnDownLoadInfo(IYunPlayer mp, int buffer, int speed) {
                if(onDownLoadInfoListener != null)
                    onDownLoadInfoListener.OnDownLoadInfo(buffer, speed);
            }
        });
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
        mYunPlayer.setOnBufferingUpdateListener(new IYunPlayer.OnYunBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IYunPlayer mp, int percent) {
                if(mOnBufferingUpdateListener != null)
                    mOnBufferingUpdateListener.onBufferingUpdate(percent);
            }
        });
    }


    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     */
    public interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param what the type of info or warning.
         * <ul>
         * <li>{@link #MEDIA_INFO_UNKNOWN}
         * <li>{@link #MEDIA_INFO_VIDEO_TRACK_LAGGING}
         * <li>{@link #MEDIA_INFO_VIDEO_RENDERING_START}
         * <li>{@link #MEDIA_INFO_BUFFERING_START}
         * <li>{@link #MEDIA_INFO_BUFFERING_END}
         * <li>{@link #MEDIA_INFO_NETWORK_BANDWIDTH}
         * <li>{@link #MEDIA_INFO_BAD_INTERLEAVING}
         * <li>{@link #MEDIA_INFO_NOT_SEEKABLE}
         * <li>{@link #MEDIA_INFO_METADATA_UPDATE}
         * </ul>
         *
         * @param extra an extra code, specific to the info. Typically
         * implementation dependant.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(int what, int extra);
    }

    /**
     * Register a callback to be invoked to communicate some info and/or warning
     * about the media or its playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
        // The wrapper does real-start detection and buffering-time accounting before forwarding to
        // the caller's listener.
        mYunPlayer.setOnInfoListener(new IYunPlayer.OnYunInfoListener() {
            @Override
            public boolean onInfo(IYunPlayer mp, int what, int extra) {
                // 真实启动
                if(what == MEDIA_INFO_VIDEO_RENDERING_START && mStartFlag) {
                    PlayerUtils.reportStatus(1);
                    mStartFlag = false;
                    mIsPrepared = true;
                    DebugLog.d(TAG, "info MEDIA_INFO_VIDEO_RENDERING_START");
                }
                // Stalls are timed only once a report bean exists, which is after the first report
                // task run. Events before that still reach the listener.
                if(mReportingBean != null) {
                    // 媒体异常，需要缓冲
                    if(what == MEDIA_INFO_BUFFERING_START && !mBufferFlag) {
                        mBufferFlag = true;
                        mBufferingStartTime = Calendar.getInstance().getTimeInMillis();
                        mPreTime = mBufferingStartTime;
                        // 缓冲暂停次数
                        if(mStartLatency == false) {
                            if (!mSeekFlag && !mSwitchingFlag) {// Seek产生的暂停和本身的缓冲暂停去掉
                                int preBufferPauseCount = Utils.getBufferingPausesCount();
                                Utils.setBufferingPausesCount(preBufferPauseCount + 1);
                            }
                        }
                    }
                    // Closes the stall and adds its last slice to exactly one bucket, chosen in
                    // priority order: start latency, then seek, then switch, then plain buffering.
                    if(what == MEDIA_INFO_BUFFERING_END && mBufferFlag)  {
                        mBufferingEndTime = Calendar.getInstance().getTimeInMillis();
                        mBufferFlag = false;
                        if(mStartLatency) {
                            // 启动延迟
                            mStartLatency = false;
                            // Start latency is whole seconds from the fresh start(). For example,
                            // start at 1,000 ms and buffering end at 4,800 ms gives 3.
                            Utils.setStartLatency((int) ((Calendar.getInstance().getTimeInMillis() - mTotalTime) / 1000));
                        } else if(mSeekFlag) {
                            // seek
                            int previousSeekPauseTime = Utils.getSeekPauseTime();
                            mSeekFlag = false;
                            DebugLog.d(TAG,"report seek previousSeekPauseTime=" + previousSeekPauseTime
                                    + "cha:" + (mBufferingEndTime - mBufferingStartTime));
                            // Uses mPreTime rather than the stall start because periodic reports
                            // already added earlier slices. For example, a stall from 10 s to 17 s
                            // with a report at 14 s adds 4 then 3.
                            Utils.setSeekPauseTime((int) ((mBufferingEndTime - mPreTime) / 1000)
                                    + previousSeekPauseTime);
                        } else if(mSwitchingFlag) {
                            // 切换
                            int previousSwitchingTime = Utils.getSwitchingPauseTime();
                            DebugLog.d(TAG, "report seek previousSeekPauseTime=" + previousSwitchingTime
                                    + "cha:" + (mBufferingEndTime - mBufferingStartTime));
                            mSwitchingFlag = false;
                            Utils.setSwitchingPauseTime((int) ((mBufferingEndTime - mPreTime) / 1000)
                                    + previousSwitchingTime);
                        } else {
                            int previousBufferingPauseTime = Utils.getBufferingPauseTime();
                            Utils.setBufferingPauseTime((int) ((mBufferingEndTime - mPreTime) / 1000)
                                    + previousBufferingPauseTime);
                        }
                        // Zeroing these lets generateReport see that no stall is open.
                        mBufferingStartTime = 0;
                        mBufferingEndTime = 0;
                        mPreTime = 0;
                    }
                }
                // Returns false when no caller listener is set.
                return mOnInfoListener != null ? mOnInfoListener.onInfo(what, extra) : false;
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked indicating
     * the completion of a seek operation.
     */
    public interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         */
        void onSeekComplete();
    }

    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     *
     * @param listener the callback that will be run
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        mYunPlayer.setOnSeekCompleteListener(new IYunPlayer.OnYunSeekCompleteListener() {
            @Override
            public void onSeekComplete(IYunPlayer mp) {
                if(mOnSeekCompleteListener != null)
                    mOnSeekCompleteListener.onSeekComplete();
            }
        });
    }

    /**
     * Interface definition of a callback to be invoked when the
     * video size is known or updated.
     */
    public interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         *
         * @param width the width of the video
         * @param height the height of the video
         */
        void onVideoSizeChanged(int width, int height);
    }

    /**
     * Register a callback to be invoked when the video size is
     * known or updated.
     *
     * @param listener the callback that will be run
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
        mYunPlayer.setOnVideoSizeChangedListener(new IYunPlayer.OnYunVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IYunPlayer mp, int width, int height, int sar_num, int sar_den) {
                // The caller gets only width and height. The sample aspect ratio from the engine
                // is dropped.
                if(mOnVideoSizeChangedListener != null)
                    mOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
                // Second trigger for real start, for engines that report a video size before or
                // instead of a rendering-start info.
                if(mStartFlag && (width > 0) && (height > 0)) {// 真实启动
                    PlayerUtils.reportStatus(1);
                    mStartFlag = false;
                    mIsPrepared = true;
                }
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked when playback of
     * a media source has completed.
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached
         * during playback.
         *
         */
        void onCompletion();
    }

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
        mYunPlayer.setOnCompletionListener(new IYunPlayer.OnYunCompletionListener() {
            public void onCompletion(IYunPlayer mp) {
                // Snapshots the engine's final byte counts, bitrate and CDN into Utils, and only
                // if playback had really started.
                if(mIsPrepared) {
                    PlayStatusInfo sInfo = getPlayStatusInfo();
                    if(sInfo != null) {
                        Utils.setBytesTotal(sInfo.bytesTotal);
                        Utils.setBytesPayload(sInfo.bytesPayload);
                        Utils.setBytesValid(sInfo.bytesValid);
                        Utils.setSegmentsSkipped(sInfo.segmentsSkipped);
                        Utils.setBitrate(sInfo.cur_bitrate);
                        // An empty CDN domain from the engine keeps the value already stored.
                        if(!sInfo.cdnDomain.isEmpty()) {
                            Utils.setCdnDomain(sInfo.cdnDomain);
                            DebugLog.i(TAG,"cdnDomain=" + sInfo.cdnDomain);
                        }
                    }
                    else {
                        // Without engine status info, the CDN comes from the cdn query of the
                        // source URI, which may be null.
                        cdnDomain = getQueryString(mVideoURI, "cdn");
                        Utils.setCdnDomain(cdnDomain);
                        DebugLog.i(TAG,"cdnDomain=" + cdnDomain);
                    }
                    // Marks the stop so later report refreshes keep these final numbers and do not
                    // query the finished engine.
                    mPlayerIsStop = true;
                }
                if(mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion();
            }
        });
    }

    /**
     * Interface definition of a callback to be invoked when an error
     * has happened during playback.
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param what the type of error that has occurred
         * @param extra an extra code, specific to the error. Typically
         * implementation dependant.
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(int what, int extra);
    }

    /**
     * Register a callback to be invoked when an error has happened
     * during an asynchronous operation.
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
        mYunPlayer.setOnErrorListener(new IYunPlayer.OnYunErrorListener() {
            public boolean onError(IYunPlayer mp, int what, int extra) {
                // With no caller listener, the error is returned as handled, which is true.
                return (mOnErrorListener != null)?mOnErrorListener.onError(what, extra):true;
            }
        });
    }
    private Runnable mReportRunnable;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the player must be
     * built on a Looper thread, and report runs happen on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept apart from mUserPauseFlag. It is forwarded to the reporting logic and does not affect
     * the pause timing.
     */
    private boolean isUserPause = false;

    /**
     * Starts the periodic report chain. It requires a source URI and a non-empty reporting
     * endpoint, which is why setDataSource must precede prepareAsync.
     */
    private void sendmReporting() {
        DebugLog.i(TAG, "----0-report--sendmReporting--------");
        if (mVideoURI != null) {
            if (Utils.getReportingURL() != null
                    && !Utils.getReportingURL().isEmpty()) {
                mReportingLogic = ReportingLogic.getInstance();
                DebugLog.i(TAG, "----1-report--sendmReporting--------");
                // The runnable reposts itself. With the delays below, reports run at 0, 20, 60,
                // 140 and 300 seconds after prepareAsync, and then every 300 seconds until stop()
                // or release() removes the callback.
                mReportRunnable = new Runnable() {
                    public void run() {
                        DebugLog.i(TAG, "----report---sendmReporting---mInitcount is " + mInitcount);
                        // After stop() or setDataSource nulls the logic, a pending run sends
                        // nothing and does not repost, which ends the chain.
                        if (mReportingLogic != null) {
                            // Device group 4 builds and sends the MNJ bean layout. Other groups
                            // use the standard layout.
                            if( Utils.getDeviceGroupType() == 4 ) {
                            	generateReport4MNJ();
                                mReportingLogic.report4MNJ(mReportingBean);
                            }else {
                                generateReport();
                                mReportingLogic.report(mReportingBean);
                            }
                            // report interval doubles for the first rounds, then stays at 5 minutes
                            if (mInitcount <= 3) {
                                // The counter advances only while it is 3 or below, so after four
                                // reposts it stays at 4 and the last branch repeats.
                                if (mInitcount == 0) {
                                    mHandler.postDelayed(this, 20000);
                                    mInitcount++;
                                } else if (mInitcount == 1) {
                                    mHandler.postDelayed(this, 40000);
                                    mInitcount++;
                                } else if (mInitcount == 2) {
                                    mHandler.postDelayed(this, 80000);
                                    mInitcount++;
                                } else if (mInitcount == 3) {
                                    mHandler.postDelayed(this, 160000);
                                    mInitcount++;
                                }
                            } else {
                                mHandler.postDelayed(this, 300000);
                            }
                        }
                    }
                };
                // The immediate first run finds no bean, so it creates one with zero metrics,
                // resets the Utils counters and sends that baseline.
                mHandler.post(mReportRunnable);

            }
        }
    }

    /**
     * Makes a random UUID when none is stored and reuses it after that, so each bean keeps one
     * session until generateReport clears it.
     */
    private String getSession() {
        if (Utils.getSession() == null) {
            Utils.setSession(UUID.randomUUID().toString());
        }
        return Utils.getSession();
    }

    /**
     * Returns null when no source is set or the query parameter is absent.
     */
    private String getQueryString(Uri url_string, String param) {
        return (url_string != null)?url_string.getQueryParameter(param):null;
    }

    /**
     * Works in two phases. With no bean it starts a session with zeroed metrics, and with a bean
     * it refreshes every field from the live timing state and the Utils accumulators.
     */
    protected void generateReport() {
        if (mReportingBean == null) {
            DebugLog.i(TAG, "-----generateReport----");

            mOperator = getQueryString(mVideoURI, "op");
            // Clearing the stored session first makes getSession mint a new UUID for this bean.
            Utils.setSession(null);
            Utils.setDeviceGroup(getQueryString(mVideoURI, "deviceGroup"));
            // All metric fields start as the string 0. The refresh branch fills them on later
            // runs.
            mReportingBean = new ReportingBean(
                    getSession(),
                    getQueryString(mVideoURI, "resourceId"),
                    Utils.getSerialNum(),
                    Utils.getDeviceGroup(),
                    Build.MODEL,
                    "Android " + Build.VERSION.RELEASE,
                    Utils.getAppVersion(),
                    Utils.getResolution(), mOperator, Utils.getDrmId(),
                    getQueryString(mVideoURI, "drmType"), "4.0", "0", "0",
                    "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                    "0", "0", "0", "0", "0", "0", "0", "0", "0", "0",
                    Utils.getMacAddr(),
                    Build.BRAND,
                    Build.MANUFACTURER,
                    Build.MANUFACTURER,
                    getQueryString(mVideoURI, "extUserId"), null);
            // Zeroes the accumulators, so time and counts before the first report run are
            // discarded. That includes pauses or seeks made before the bean existed.
            Utils.setTotalTime(0);
            Utils.setPlayTime(0);
            Utils.setStartLatency(0);
            Utils.setUserPauseTime(0);
            Utils.setBufferingPauseTime(0);
            Utils.setSeekPauseTime(0);
            Utils.setSeekForwardCount(0);
            Utils.setSeekBackwardCount(0);
            Utils.setUserPausesCount(0);
            Utils.setBufferingPausesCount(0);
            Utils.setSwitchingManualCount(0);
            Utils.setSwitchingAutoCount(0);
            Utils.setSwitchingPauseTime(0);
            Utils.setBitrate(0);
            Utils.setBytesTotal(0);
            Utils.setBytesPayload(0);
            Utils.setBytesValid(0);
            Utils.setBytesServer(0);
            Utils.setBytesP2P(0);
            Utils.setBytesDuplicated(0);
            Utils.setBytesCache(0);
            Utils.setSegmentsSkipped(0);
            Utils.setCdnDomain(null);

        } else {
            // Live engine stats are pulled only while playback has not stopped. After a stop or
            // completion, the stored snapshot is reused.
            if(!mPlayerIsStop) {
                PlayStatusInfo sInfo = getPlayStatusInfo();
                if(sInfo != null) {
                    Utils.setBytesTotal(sInfo.bytesTotal);
                    Utils.setBytesPayload(sInfo.bytesPayload);
                    Utils.setBytesValid(sInfo.bytesValid);
                    Utils.setSegmentsSkipped(sInfo.segmentsSkipped);
                    Utils.setBitrate(sInfo.cur_bitrate);
                    if(!sInfo.cdnDomain.isEmpty()) {
                        Utils.setCdnDomain(sInfo.cdnDomain);
                        DebugLog.i(TAG,"cdnDomain=" + sInfo.cdnDomain);
                    }
                }
                else {
                    cdnDomain = getQueryString(mVideoURI, "cdn");
                    Utils.setCdnDomain(cdnDomain);
                    DebugLog.i(TAG,"cdnDomain=" + cdnDomain);
                }
            }
            mReportingBean.setSession(getSession());
            mReportingBean.setResourceId(getQueryString(mVideoURI, "resourceId"));
            mReportingBean.setSerial(Utils.getSerialNum());
            mReportingBean.setDeviceGroup(Utils.getDeviceGroup());
            mReportingBean.setModel(Build.MODEL);
            mReportingBean.setOsVersion("Android " + Build.VERSION.RELEASE);
            mReportingBean.setAppVersion(Utils.getAppVersion());
            mReportingBean.setResolution(Utils.getResolution());
            mReportingBean.setOperator(mOperator);
            mReportingBean.setDeviceDRMId(Utils.getDrmId());
            mReportingBean.setDRMType(getQueryString(mVideoURI, "drmType"));
            mReportingBean.setVersion("4.0");
            // Each pause metric is either the stored total or, for the one in progress, the stored
            // total plus the open slice, and it is written back below.
            int userpauseTime = 0;
            int startLatency = 0;
            int seekPauseTime = 0;
            int switchingPauseTime = 0;
            int bufferingPauseTime = 0;
            // An open user pause adds its elapsed part and moves the pause mark to now, so start()
            // later adds only what follows.
            if (mUserPauseFlag && (mUserPauseTime > 0)) {
                // 用户暂停计时到现在
                if (mStartLatency) {
                }else{
                    startLatency = Utils.getStartLatency();
                }
                // For example, a stored 5 s, a pause at 100,000 ms and a report at 108,400 ms
                // gives 13 s. The pause mark then moves to 108,400.
                userpauseTime = Utils.getUserPauseTime()
                        + (int) ((Calendar.getInstance().getTimeInMillis() - mUserPauseTime) / 1000);
                mUserPauseTime = Calendar.getInstance().getTimeInMillis();
                startLatency = Utils.getStartLatency();
                seekPauseTime = Utils.getSeekPauseTime();
                switchingPauseTime = Utils.getSwitchingPauseTime();
                bufferingPauseTime = Utils.getBufferingPauseTime();
            } else if (mBufferFlag && (mBufferingStartTime > 0)) {
                // 缓冲暂停也可能出现在启动延迟\seek异常\手动切换过程中，需要分情况计算缓冲暂停时间
                if (mStartLatency) {
                }else{
                    startLatency = Utils.getStartLatency();
                }
                // 缓冲暂停计时到现在
                if (mStartLatency) {
                    // During start latency, a stall reports the latency as whole seconds since
                    // start. It is finalized at BUFFERING_END.
                    startLatency = (int) ((Calendar.getInstance().getTimeInMillis() - mTotalTime) / 1000);
                    userpauseTime = Utils.getUserPauseTime();
                    seekPauseTime = Utils.getSeekPauseTime();
                    switchingPauseTime = Utils.getSwitchingPauseTime();
                    bufferingPauseTime = Utils.getBufferingPauseTime();
                    // 没启动，不是seek、不是选最佳别算缓冲
                } else if (mSeekFlag) {
                    // A seek stall adds the slice since mPreTime, then moves mPreTime so the same
                    // seconds are not added twice.
                    seekPauseTime = Utils.getSeekPauseTime()
                            + (int) ((Calendar.getInstance().getTimeInMillis() - mPreTime) / 1000);
                    mPreTime = Calendar.getInstance().getTimeInMillis();
                    startLatency = Utils.getStartLatency();
                    userpauseTime = Utils.getUserPauseTime();
                    switchingPauseTime = Utils.getSwitchingPauseTime();
                    bufferingPauseTime = Utils.getBufferingPauseTime();
                } else if (mSwitchingFlag) {
                    switchingPauseTime = Utils.getSwitchingPauseTime()
                            + (int) ((Calendar.getInstance().getTimeInMillis() - mPreTime) / 1000);
                    mPreTime = Calendar.getInstance().getTimeInMillis();
                    startLatency = Utils.getStartLatency();
                    userpauseTime = Utils.getUserPauseTime();
                    seekPauseTime = Utils.getSeekPauseTime();
                    bufferingPauseTime = Utils.getBufferingPauseTime();
                } else {
                    // A plain stall uses the same slice-and-advance step on the buffering bucket.
                    // Each slice drops its fractional second.
                    bufferingPauseTime = Utils.getBufferingPauseTime()
                            + (int) ((Calendar.getInstance().getTimeInMillis() - mPreTime) / 1000);
                    mPreTime = Calendar.getInstance().getTimeInMillis();
                    startLatency = Utils.getStartLatency();
                    userpauseTime = Utils.getUserPauseTime();
                    seekPauseTime = Utils.getSeekPauseTime();
                    switchingPauseTime = Utils.getSwitchingPauseTime();
                }
            } else {// 无暂停发生
                // With nothing open, every metric is the stored total as it is.
                startLatency = Utils.getStartLatency();
                userpauseTime = Utils.getUserPauseTime();
                seekPauseTime = Utils.getSeekPauseTime();
                switchingPauseTime = Utils.getSwitchingPauseTime();
                bufferingPauseTime = Utils.getBufferingPauseTime();
            }

            // Whole seconds since the last fresh start(). For example, 125,900 ms elapsed gives
            // 125.
            int totalTime = (int) ((Calendar.getInstance().getTimeInMillis() - mTotalTime) / 1000);
            mReportingBean.setTotalTime(String.valueOf(totalTime));
            Utils.setTotalTime(totalTime);

            // On level 9, after a seek made before start, up to two buffering pauses are treated
            // as start-up. A count of 1 or 2 moves the buffering seconds into start latency and
            // zeroes the count, and a count of 3 drops to 1. The flag is consumed either way.
            if(Utils.getPlayerSelectLevel() == 9 && mTimeSeekFlag == true) {
                mTimeSeekFlag = false;
                if(Utils.getBufferingPausesCount() > 0) {
                    if(Utils.getBufferingPausesCount() <= 2) {   //(个)
                        startLatency = bufferingPauseTime;
                        bufferingPauseTime = 0;
                        Utils.setBufferingPausesCount(0);
                    }
                    else {
                        Utils.setBufferingPausesCount(Utils.getBufferingPausesCount() - 2);
                    }
                }
            }

            // Writing the totals back to Utils, with the marks moved to now, keeps the next report
            // and the BUFFERING_END handler from counting the same interval twice.
            mReportingBean.setStartLatency(String.valueOf(startLatency));
            Utils.setStartLatency(startLatency);
            mReportingBean.setUserPauseTime(String.valueOf(userpauseTime));
            Utils.setUserPauseTime(userpauseTime);
            mReportingBean
                    .setBufferingPauseTime(String.valueOf(bufferingPauseTime));
            Utils.setBufferingPauseTime(bufferingPauseTime);
            mReportingBean.setSeekPauseTime(String.valueOf(seekPauseTime));
            Utils.setSeekPauseTime(seekPauseTime);
            int playTime = (int) (Utils.getPlayTime());
            mReportingBean.setPlayTime(String.valueOf(playTime));
            Utils.setPlayTime(playTime);
            mReportingBean.setBufferingPauses(String.valueOf(Utils
                    .getBufferingPausesCount()));
            mReportingBean.setSeekForward(String.valueOf(Utils
                    .getSeekForwardCount()));
            mReportingBean.setSeekBackward(String.valueOf(Utils
                    .getSeekBackwardCount()));
            mReportingBean.setUserPauses(String.valueOf(Utils
                    .getUserPausesCount()));
            mReportingBean.setSwitchingAuto(String.valueOf(Utils
                    .getSwitchingAutoCount()));
            mReportingBean.setSwitchingManual(String.valueOf(Utils
                    .getSwitchingManualCount()));
            mReportingBean.setSwitchingPauseTime(String
                    .valueOf(switchingPauseTime));
            // Bitrate and byte counts come from Utils, which the engine snapshot above or a
            // completion event last filled.
            mReportingBean.setBitrate(String.valueOf(Utils.getBitrate()));
            mReportingBean.setBytesTotal(String.valueOf(Utils.getBytesTotal()));
            mReportingBean.setBytesPayload(String.valueOf(Utils
                    .getBytesPayload()));
            mReportingBean.setBytesValid(String.valueOf(Utils.getBytesValid()));
            mReportingBean.setMacAddr(Utils.getMacAddr());
            mReportingBean.setBrand(Build.BRAND);
            mReportingBean.setVendor(Build.MANUFACTURER);
            mReportingBean.setManufacturer(Build.MANUFACTURER);
            mReportingBean.setExtUserId(getQueryString(mVideoURI, "extUserId"));
            mReportingBean.setCdnDomain(Utils.getCdnDomain());
        }
    }
    
    /**
     * Tells a resume from a fresh start by mUserPauseFlag. Only a fresh start resets the start
     * timestamp and the real-start detection.
     */
    public void start() {
        long mPlayTime = Calendar.getInstance().getTimeInMillis();
        DebugLog.d(TAG, "report start mUserPauseFlag=" + mUserPauseFlag
                + " mIsPrepared: " + mIsPrepared);
        if (mUserPauseFlag) {// 用户暂停
            mUserPauseFlag = false;
            int previousUserPauseTime = Utils.getUserPauseTime();
            // For example, a pause at 100,000 ms and a resume at 107,500 ms adds 7 s to the stored
            // user pause time.
            Utils.setUserPauseTime((int) ((mPlayTime - mUserPauseTime) / 1000) + previousUserPauseTime);
            mUserPauseTime = 0;
        } else  {
            // Also clears mPlayerIsStop, so report refreshes go back to reading live engine stats.
            mTotalTime = Calendar.getInstance().getTimeInMillis();
            mTimeStartFlag = true;
            mStartFlag = true;
            mStartLatency = true;
            mPlayerIsStop = false;
        }
        mYunPlayer.start();
    }

    /**
     * Order matters here. The final report must be built before resetPara, because resetPara
     * clears mVideoURI, which the query lookups in generateReport need.
     */
    public void stop() {
        if (mIsPrepared) {
            DebugLog.d(TAG, "chodison PlayerUtils.reportStatus");
            // Saves the current quality level so the next setDataSource can start from it.
            PlayerUtils.setIntvalue("pre_resolution", getCurVideoQualityLevel());
            PlayerUtils.reportStatus(0);
        }
        if (mReportingBean != null) {
            //如果mReportingLogic!=null表示至少执行了一个分支report（）
            if (mVideoURI!=null&&Utils.getReportingURL() != null
                    && !Utils.getReportingURL().isEmpty() && mReportingLogic!=null){
                //生成最新的reportingBean
                if( Utils.getDeviceGroupType() == 4 ) {
                    generateReport4MNJ();
                    mReportingLogic.report4MNJ(mReportingBean);
                }else {
                    generateReport();
                    mReportingLogic.report(mReportingBean);
                }

            }
            // Stops the report chain and drops the bean, so the next source begins a new session.
            mHandler.removeCallbacks(mReportRunnable);
            mReportingBean=null;
            mReportingLogic=null;
        }
        Utils.setReportingURL(null);
        resetPara();
        // Level 5 engines are not stopped here. Other engines are stopped only if playback had
        // really started.
        if (mIsPrepared && Utils.getPlayerSelectLevel() != 5) {
            mYunPlayer.stop();
        }
        mPlayerIsStop = true;
        mIsPrepared = false;
    }

    /**
     * Starts a user-pause interval and counts it. A second pause() before start() counts again and
     * restarts the interval from the later moment.
     */
    public void pause() {
        mUserPauseFlag = true;
        mUserPauseTime = Calendar.getInstance().getTimeInMillis();
        int previousUserPauseCount = Utils.getUserPausesCount();
        DebugLog.d(TAG, "previousUserPauseCount=" + previousUserPauseCount);
        Utils.setUserPausesCount(++previousUserPauseCount);
        DebugLog.i(TAG,"test value:mTotalTime" + mTotalTime);
        mYunPlayer.pause();
    }

    /**
     * Direction is counted only after real start, and the seek flag makes the next stall count as
     * seek time.
     */
    public void seekTo(int msec) {
        if (mIsPrepared) {
            DebugLog.d(TAG,"report seekto msec=" + msec);
            int cur_time = getCurrentPosition();
            int backwardCount = Utils.getSeekBackwardCount();
            int forwardCount = Utils.getSeekForwardCount();
            // A target equal to the current position counts as a backward seek.
            if (msec <= cur_time) {
                // 用户输入:快退计数
                backwardCount++;
                DebugLog.d(TAG,"report seekto backwardCount=" + backwardCount);
                Utils.setSeekBackwardCount(backwardCount);
            }else{
                // 用户输入:快进计数
                forwardCount++;
                DebugLog.d(TAG,"report seekto forwardCount=" + forwardCount);
                Utils.setSeekForwardCount(forwardCount);
            }
            mSeekFlag = true;
        }
        // A seek before any start() is remembered for the level-9 start-latency adjustment in
        // generateReport.
        if(mTimeStartFlag == false) {
            mTimeSeekFlag = true;
        }

        mYunPlayer.seekTo(msec);
    }

    public int getDuration() {
        return mYunPlayer.getDuration();
    }

    /**
     * Counts the switch and flags the next stall as switch time before forwarding the level to the
     * engine.
     */
    public void setVideoQuality(int tempQuality) throws IllegalArgumentException,
        SecurityException,
        IllegalStateException,
        IOException {
        // Without both a source and a display holder, the request is silently ignored and the
        // engine is not told.
        if (mVideoURI != null && mSurfaceHolder != null) {
            if(tempQuality == VIDEOQUALITY_AUTO) {
                // 自动切换
                int switchautocount = Utils.getSwitchingAutoCount();
                Utils.setSwitchingAutoCount(switchautocount + 1);
            }else{
                // 手动切换
                int switchManualcount = Utils.getSwitchingManualCount();
                Utils.setSwitchingManualCount(switchManualcount + 1);
            }            
            mSwitchingFlag = true;
            mYunPlayer.setVideoQuality(tempQuality);
        }
    }

    public List<VideoQuality> getVideoQuality() {
        return mYunPlayer.getVideoQuality();
    }

    public boolean isPlaying() {
        return mYunPlayer.isPlaying();
    }

    public int getCurVideoQualityLevel() {
        return mYunPlayer.getCurVideoQualityLevel();
    }

    /**
     * Level 5 engines and engines that never rendered are not reset.
     */
    public void reset() {
        if(mIsPrepared && Utils.getPlayerSelectLevel() != 5) {
            mYunPlayer.reset();
        }
    }

    /**
     * The holder is kept because setVideoQuality requires one.
     */
    public void setDisplay(SurfaceHolder holder) {
        
        mSurfaceHolder = holder;
        mYunPlayer.setDisplay(holder);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        
        mYunPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * The engine prepares first, then the report chain starts. Its first run happens on the
     * Handler thread at the next chance.
     */
    public void prepareAsync() {
        mYunPlayer.prepareAsync();
        sendmReporting();
    }

    /**
     * Variant of setDataSource that differs only in the CPU thresholds for device group 4 on level
     * 9.
     */
    public void setDataSource_1(Context context, Uri uri)
            throws IllegalArgumentException,
            SecurityException,
            IllegalStateException,
            IOException {
        String url = uri.toString();
        // HTTP or HTTPS URLs may be rewritten. File URLs get a local playlist name appended, and
        // any other scheme passes through unchanged.
        if(url.startsWith("http://") || url.startsWith("https://")) {
            if(Uri.parse(url).getQueryParameter("drmType") != null
                    && Uri.parse(url).getQueryParameter("drmType").equals("loco")) {
            	// drmType was found as a query parameter, so the URL already has a query and the
            	// extra parameter is joined with an ampersand.
            	url += "&redirect=m3u8";
            }
            if(Utils.getServerStreamingSelectLevel() == 2) {
                url = url.replaceAll("play.stream.example", "playlms.stream.example");
            }
        }
        else if(url.startsWith("file://")) {
            // local m3u8 play url
            url += "/local.m3u8";
        }
        // The original URI is kept for report query lookups, while the engine and the endpoint
        // rule get the rewritten URL.
        mVideoURI = uri;
        setReportingOperator(url);
        // -1 from this lookup is treated as no saved quality, and stop() is what saves it.
        int resolution = PlayerUtils.getIntvalue_1("pre_resolution");
        if(Utils.getDeviceGroupType() == 1) {
            if(Utils.getPlayerSelectLevel() == 9) {
                if(resolution == -1) {
                    setInitResolution(3);
                }
                else {
                    // For example, a saved SUPER level of 4 is clamped to HIGH, 3.
                    if(resolution > VIDEOQUALITY_HIGH) {
                        resolution = VIDEOQUALITY_HIGH;
                    }
                    setInitResolution(resolution);
                }
            }
            else if(resolution != -1) {
                setInitResolution(resolution);
            }
        }
        else if(Utils.getDeviceGroupType() == 4){
            // Picks the starting quality from the hardware: fewer than 2 cores gives MEDIUM, 2 or
            // 3 cores give MEDIUM below 1,500,000 and HIGH otherwise, and 4 or more give HIGH
            // below 1,600,000 and SUPER otherwise.
            if(Utils.getPlayerSelectLevel() == 9) {
                // initial video quality from cpu cores and frequency
                if(BuildHelper.getNumCores() < 2) {
                    setInitResolution(2);
                } else if(BuildHelper.getNumCores() < 4){
                    if(BuildHelper.getCpuFrequence() < 1500000){
                        setInitResolution(VIDEOQUALITY_MEDIUM);
                    }else{
                        setInitResolution(VIDEOQUALITY_HIGH);
                    }
                } else {
                    if(BuildHelper.getCpuFrequence() < 1600000){
                        setInitResolution(VIDEOQUALITY_HIGH);
                    }else{
                        setInitResolution(VIDEOQUALITY_SUPER);
                    }
                }
            }
        }
    	mYunPlayer.setDataSource(url);
        // Nulling both ends any pending report chain at its next run and makes the next report
        // start a new session.
        mReportingBean=null;
        mReportingLogic=null;
    }

    /**
     * Rewrites the URL, sets the reporting endpoint, picks a starting quality and hands the URL to
     * the engine.
     */
    public void setDataSource(Context context, Uri uri)
            throws IllegalArgumentException,
            SecurityException,
            IllegalStateException,
            IOException {
        String url = uri.toString();    
        if(url.startsWith("http://") || url.startsWith("https://")) {
            if(Uri.parse(url).getQueryParameter("drmType") != null
                    && Uri.parse(url).getQueryParameter("drmType").equals("loco")) {
            	url += "&redirect=m3u8";
            }
            if(Utils.getServerStreamingSelectLevel() == 2) {
                url = url.replaceAll("play.stream.example", "playlms.stream.example");
            }
        }
        else if(url.startsWith("file://")) {
            // local m3u8 play url
            url += "/local.m3u8";
        }
        mVideoURI = uri;
        setReportingOperator(url);
        int resolution = PlayerUtils.getIntvalue_1("pre_resolution");
        if(Utils.getDeviceGroupType() == 1) {
            if(Utils.getPlayerSelectLevel() == 9) {
                if(resolution == -1) {
                    setInitResolution(3);
                }
                else {
                    if(resolution > 3) {
                        resolution = 3;
                    }
                    setInitResolution(resolution);
                }
            }
            else if(resolution != -1) {
                setInitResolution(resolution);
            }
        }
        else if(Utils.getDeviceGroupType() == 4){
            // Same core-count split as setDataSource_1, but 2 or more cores give HIGH or SUPER.
            // For example, 4 cores at 1,200,000 give SUPER here and HIGH in setDataSource_1.
            if(Utils.getPlayerSelectLevel() == 9) {
                // initial video quality from cpu cores and frequency
                if(BuildHelper.getNumCores() < 2) {
                    setInitResolution(2);
                } else if(BuildHelper.getNumCores() < 4){
                    if(BuildHelper.getCpuFrequence() < 1500000){
                        setInitResolution(3);
                    }else{
                        setInitResolution(4);
                    }
                } else {
                    if(BuildHelper.getCpuFrequence() < 1000000){
                        setInitResolution(3);
                    }else{
                        setInitResolution(4);
                    }
                }
            }
        }

        mYunPlayer.setDataSource(url);
        mReportingBean=null;
        mReportingLogic=null;
    }

    public void setInitResolution(int initVideoQuality){
        mYunPlayer.setInitResolution(initVideoQuality);
    }

    public int getCurrentPosition() {
        return mYunPlayer.getCurrentPosition();
    }    

    /**
     * Clears per-source timing state. The Utils accumulators are left as they are until the next
     * generateReport creates a bean and zeroes them.
     */
    private void resetPara() {
        mInitcount=0;//报告初始化标记
        // 恢复参数
        mStartFlag = false;
        mTotalTime = 0;
        mUserPauseFlag = false;
        mUserPauseTime = 0;
        mSeekFlag = false;
        mBufferFlag = false;
        mBufferingStartTime = 0;
        mBufferingEndTime = 0;
        mSwitchingFlag = false;
        // Clearing the static URI keeps prepareAsync from reporting until a new source is set.
        mVideoURI = null;
        mPreTime = 0;// 上一次缓冲时间点
        mTimeSeekFlag = false;
    	mTimeSeekFlag = false;
    }

    /**
     * Only cancels the report task. The final report is sent by stop(), so stop() should come
     * first.
     */
    public void release() {
        mHandler.removeCallbacks(mReportRunnable);
        mYunPlayer.release();
    }

    public PlayStatusInfo getPlayStatusInfo() {
        return mYunPlayer.getPlayStatusInfo();
    }

    public String LocoDRMGetAuthUrl(String play_url) {
        return PlayerUtils.LocoDRMGetAuthUrl(play_url);
    }

// variable for MNJ
    private String contentId;
    /**
     * These identifiers are read only when generateReport4MNJ creates a bean, so they must be set
     * before the first report run of a source to appear in it.
     */
    private String accountId;
    private String profileId;
    
    private String audioLang;
    public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getAudioLang() {
		return audioLang;
	}

	public void setAudioLang(String audioLang) {
		this.audioLang = audioLang;
	}

	public boolean isUserPause() {
		return isUserPause;
	}

	/**
	 * The flag is forwarded to the reporting logic only if a report chain is active.
	 */
	public void setUserPause(boolean isUserPause) {
		this.isUserPause = isUserPause;
		if (mReportingLogic != null) {
			mReportingLogic.setUserPause(isUserPause);
		}
	}
	
	/**
	 * Same two-phase flow as generateReport, but the new bean is built from the MNJ identifiers
	 * and mOperator is not assigned here, so refreshes send its current value.
	 */
	protected void generateReport4MNJ() {
		if (mReportingBean == null) {
			DebugLog.i(TAG, "-----generateReport----");
			Utils.setSession(null);
			Utils.setDeviceGroup(getQueryString(mVideoURI, "deviceGroup"));
			// The bean is built from the session, the MNJ ids, device and app data, and zeroed
			// metrics.
			mReportingBean = new ReportingBean(
					getSession(),
					contentId,
					accountId,
					profileId,
					audioLang,
					Build.MODEL,
					"Android " + Build.VERSION.RELEASE,
					Utils.getAppVersion(),
					Utils.getResolution(), 
					"4.0", 
					"0", "0", "0", "0", "0", "0", "0", "0",
					"0", "0", "0", "0", "0", "0", "0", "0",
					"0", "0", "0", "0", "0", "0",
					Utils.getMacAddr(),
					Build.BRAND,
					Build.MANUFACTURER,
					Build.MANUFACTURER);
			Utils.setTotalTime(0);
			Utils.setPlayTime(0);
			Utils.setStartLatency(0);
			Utils.setUserPauseTime(0);
			Utils.setBufferingPauseTime(0);
			Utils.setSeekPauseTime(0);
			Utils.setSeekForwardCount(0);
			Utils.setSeekBackwardCount(0);
			Utils.setUserPausesCount(0);
			Utils.setBufferingPausesCount(0);
			Utils.setSwitchingManualCount(0);
			Utils.setSwitchingAutoCount(0);
			Utils.setSwitchingPauseTime(0);
			Utils.setBitrate(0);
			Utils.setBytesTotal(0);
			Utils.setBytesPayload(0);
			Utils.setBytesValid(0);
			Utils.setBytesServer(0);
			Utils.setBytesP2P(0);
			Utils.setBytesDuplicated(0);
			Utils.setBytesCache(0);
			Utils.setSegmentsSkipped(0);
			Utils.setCdnDomain(null);
		} else {
			if(!mPlayerIsStop) {
				PlayStatusInfo sInfo = getPlayStatusInfo();
                if(sInfo != null) {
                    Utils.setBytesTotal(sInfo.bytesTotal);
                    Utils.setBytesPayload(sInfo.bytesPayload);
                    Utils.setBytesValid(sInfo.bytesValid);
                    Utils.setSegmentsSkipped(sInfo.segmentsSkipped);
                    Utils.setBitrate(sInfo.cur_bitrate);
                    if(!sInfo.cdnDomain.isEmpty()) {
                        Utils.setCdnDomain(sInfo.cdnDomain);
                        DebugLog.i(TAG,"cdnDomain=" + sInfo.cdnDomain);
                    }
                }
                else {
                    cdnDomain = getQueryString(mVideoURI, "cdn");
                    Utils.setCdnDomain(cdnDomain);
                    DebugLog.i(TAG,"cdnDomain=" + cdnDomain);
                }
			}
			
			// The refresh also fills the resource, serial, DRM and operator fields that the MNJ
			// constructor did not take.
			mReportingBean.setSession(getSession());
			mReportingBean.setResourceId(getQueryString(mVideoURI, "resourceId"));
			mReportingBean.setSerial(Utils.getSerialNum());
			mReportingBean.setDeviceGroup(Utils.getDeviceGroup());
			mReportingBean.setModel(Build.MODEL);
			mReportingBean.setOsVersion("Android " + Build.VERSION.RELEASE);
			mReportingBean.setAppVersion(Utils.getAppVersion());
			mReportingBean.setResolution(Utils.getResolution());
			mReportingBean.setOperator(mOperator);
			mReportingBean.setDeviceDRMId(Utils.getDrmId());
			mReportingBean.setDRMType(getQueryString(mVideoURI, "drmType"));
			mReportingBean.setVersion("4.0");
			
			int userpauseTime = 0;
			int startLatency = 0;
			int seekPauseTime = 0;
			int switchingPauseTime = 0;
			int bufferingPauseTime = 0;
			// The pause accounting matches generateReport, including moving the pause and slice
			// marks to now after each addition.
			if (mUserPauseFlag && (mUserPauseTime > 0)) {
				// 记录用户暂停时间
				if (mStartLatency) {
				}else{
					startLatency = Utils.getStartLatency();
				}
				userpauseTime = Utils.getUserPauseTime()
						+ (int) ((Calendar.getInstance().getTimeInMillis() - mUserPauseTime) / 1000);
				mUserPauseTime = Calendar.getInstance().getTimeInMillis();
				startLatency = Utils.getStartLatency();
				seekPauseTime = Utils.getSeekPauseTime();
				switchingPauseTime = Utils.getSwitchingPauseTime();
				bufferingPauseTime = Utils.getBufferingPauseTime();
			} else if (mBufferFlag && (mBufferingStartTime > 0)) {
				// 缓冲暂停
				if (mStartLatency) {
				}else{
					startLatency = Utils.getStartLatency();
				}
				
				if (mStartLatency) {
					startLatency = (int) ((Calendar.getInstance().getTimeInMillis() - mTotalTime) / 1000);
					userpauseTime = Utils.getUserPauseTime();
					seekPauseTime = Utils.getSeekPauseTime();
					switchingPauseTime = Utils.getSwitchingPauseTime();
					bufferingPauseTime = Utils.getBufferingPauseTime();
				} else if (mSeekFlag) {
					seekPauseTime = Utils.getSeekPauseTime()
							+ (int) ((Calendar.getInstance().getTimeInMillis() - mPreTime) / 1000);
					mPreTime = Calendar.getInstance().getTimeInMillis();
					startLatency = Utils.getStartLatency();
					userpauseTime = Utils.getUserPauseTime();
					switchingPauseTime = Utils.getSwitchingPauseTime();
					bufferingPauseTime = Utils.getBufferingPauseTime();
				} else if (mSwitchingFlag) {
					switchingPauseTime = Utils.getSwitchingPauseTime()
							+ (int) ((Calendar.getInstance().getTimeInMillis() - mPreTime) / 1000);
					mPreTime = Calendar.getInstance().getTimeInMillis();
					startLatency = Utils.getStartLatency();
					userpauseTime = Utils.getUserPauseTime();
					seekPauseTime = Utils.getSeekPauseTime();
					bufferingPauseTime = Utils.getBufferingPauseTime();
				} else {
					bufferingPauseTime = Utils.getBufferingPauseTime()
							+ (int) ((Calendar.getInstance().getTimeInMillis() - mPreTime) / 1000);
					mPreTime = Calendar.getInstance().getTimeInMillis();
					startLatency = Utils.getStartLatency();
					userpauseTime = Utils.getUserPauseTime();
					seekPauseTime = Utils.getSeekPauseTime();
					switchingPauseTime = Utils.getSwitchingPauseTime();
				}
			} else {// 无暂停发生
				startLatency = Utils.getStartLatency();
				userpauseTime = Utils.getUserPauseTime();
				seekPauseTime = Utils.getSeekPauseTime();
				switchingPauseTime = Utils.getSwitchingPauseTime();
				bufferingPauseTime = Utils.getBufferingPauseTime();
			}

			int totalTime = (int) ((Calendar.getInstance().getTimeInMillis() - mTotalTime) / 1000);
			mReportingBean.setTotalTime(String.valueOf(totalTime));
			Utils.setTotalTime(totalTime);
			
			// The same level-9 rule moves up to two early buffering pauses into start latency
			// after a seek made before start.
			if(Utils.getPlayerSelectLevel() == 9 && mTimeSeekFlag == true) {
				mTimeSeekFlag = false;
				if(Utils.getBufferingPausesCount() > 0) {
					if(Utils.getBufferingPausesCount() <= 2) {   //(个)
						startLatency = bufferingPauseTime;
						bufferingPauseTime = 0;
						Utils.setBufferingPausesCount(0);
					}
					else {
						Utils.setBufferingPausesCount(Utils.getBufferingPausesCount() - 2);
					}
				}
			}

			mReportingBean.setStartLatency(String.valueOf(startLatency));
			Utils.setStartLatency(startLatency);
			mReportingBean.setUserPauseTime(String.valueOf(userpauseTime));
			Utils.setUserPauseTime(userpauseTime);
			mReportingBean
					.setBufferingPauseTime(String.valueOf(bufferingPauseTime));
			Utils.setBufferingPauseTime(bufferingPauseTime);
			mReportingBean.setSeekPauseTime(String.valueOf(seekPauseTime));
			Utils.setSeekPauseTime(seekPauseTime);
			int playTime = (int) (Utils.getPlayTime());
			mReportingBean.setPlayTime(String.valueOf(playTime));
			Utils.setPlayTime(playTime);
			mReportingBean.setBufferingPauses(String.valueOf(Utils
					.getBufferingPausesCount()));
			mReportingBean.setSeekForward(String.valueOf(Utils
					.getSeekForwardCount()));
			mReportingBean.setSeekBackward(String.valueOf(Utils
					.getSeekBackwardCount()));
			mReportingBean.setUserPauses(String.valueOf(Utils
					.getUserPausesCount()));
			mReportingBean.setSwitchingAuto(String.valueOf(Utils
					.getSwitchingAutoCount()));
			mReportingBean.setSwitchingManual(String.valueOf(Utils
					.getSwitchingManualCount()));
			mReportingBean.setSwitchingPauseTime(String
					.valueOf(switchingPauseTime));
			mReportingBean.setBitrate(String.valueOf(Utils.getBitrate()));
			mReportingBean.setBytesTotal(String.valueOf(Utils.getBytesTotal()));
			mReportingBean.setBytesPayload(String.valueOf(Utils
					.getBytesPayload()));
			mReportingBean.setBytesValid(String.valueOf(Utils.getBytesValid()));
			// Unlike generateReport, the CDN domain is set before the device fields, but the
			// values sent are the same.
			mReportingBean.setCdnDomain(Utils.getCdnDomain());
			mReportingBean.setMacAddr(Utils.getMacAddr());
			mReportingBean.setBrand(Build.BRAND);
			mReportingBean.setVendor(Build.MANUFACTURER);
			mReportingBean.setManufacturer(Build.MANUFACTURER);
		}
	}
}
