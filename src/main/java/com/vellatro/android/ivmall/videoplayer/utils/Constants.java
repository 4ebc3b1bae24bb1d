/*
 * Collects the video player's shared constants in one place: intent and bundle keys, handler
 * message codes, media error codes, playback state strings, and timing and port values. Every
 * field is a public static final String or primitive, so the compiler copies each value into the
 * classes that use it, and after a change every one of those classes must be recompiled.
 */
package com.vellatro.android.ivmall.videoplayer.utils;

public class Constants {

    public static final String PROJECT_NAME = "SMITADMB";
    public static final String REPORT_API_VERSION = "2.0";
    public static final String PLAYER_API_VERSION = "1.9";
    public static final String PROTOCOL = "hls0";
    public static final String OPERATOR = "epl";
    public static final String SALT = "REPORT_SALT_PLACEHOLDER";
    public static final String DEVICE_GROUP_MOBILE = "Mobile";
    public static final String DEVICE_GROUP_TABLET = "Tablet";
    public static final String LOCALE_HK = "HK";

    public static final String VIDEO_REFERER = "http://video.example/";

    /**
     * Sender and receiver must use the same key string. The prefixes vary between ivmp_, ivmvp_
     * and none, so reuse these constants rather than retyping the text.
     */
    public static final String BUNDLE_KEY_VIDEO_LIST = "ivmp_video_list";
    public static final String INTENT_STRING_VIDEO_PLAY_JUJI = "ivmp_video_juji";
    public static final String INTENT_ARG_VIDEO_CURRENT_DURATION = "ivmvp_video_current_duration";
    public static final String INTENT_ARGS_VIDEO_TITLE = "video_title";
    public static final String INTENT_ARGS_VIDEO_URL = "video_url";
    public static final String INTENT_ARGS_VIDEO_POSITION = "video_position";
    public static final String INTENT_ARGS_TIME_TO_START = "time_to_start_to_play";
    public static final String INTENT_ARGS_SINGLE_PLAY = "single_play";

    public static final String INTENT_STRING_VIDEO_URL = "ivmvp_video_url";
    public static final String INTENT_STRING_VIDEO_PLAY_ACTION_TYPE = "play_action_type";

    public static final String BUNDLE_KEY_PICTURE_LIST = "ivmp_picture_list";

    public static final String INTENT_ARGS_VIDEO_LIST_INDEX = "video_list_cur_index";
    public static final String INTENT_ARGS_PICTURE_LIST_INDEX = "picture_list_cur_index";

    public static final long VIDEO_PROGRESS_MAX_VALUE = 1000L;

    /**
     * Each message code must be distinct among the messages one handler receives. 0x0b is 11, so 5
     * to 10 are unused.
     */
    public static final int MSG_WHAT_UPDATE_VIDEO_PROGRESS = 0x01;
    public static final int MSG_WHAT_UPDATE_LOADING_VIEW = 0x02;
    public static final int MSG_WHAT_HIDE_CONTROLLER = 0x03;
    public static final int MSG_WHAT_HIDE_EPISODE_LIST = 0x04;
    public static final int MSG_WHAT_HIDE_PROGRESS_TIMEVIEW = 0x0b;
    /**
     * 4 * 1000 gives 4000.
     */
    public static final int UI_DELAY_TIME = 4 * 1000;

    public static final String INTENT_ARGS_FROM_PLAYER = "from_player";
    public static final String INTENT_ARGS_DEVICE_UUID = "device_uuid";
    public static final String INTENT_ARGS_DEVICE_NAME = "device_name";

    public static final int INTENT_ARG_REQUEST_CODE_DLNA = 1;

    /**
     * The four-digit codes below begin with the digits of MEDIA_ERROR_STREAM_SERVER_ERR. Integer
     * division by 10 turns each of 1010 to 1014 into 101.
     */
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR = 101;
    public static final int MEDIA_ERROR_DRM_SERVER_ERR = 102;
    public static final int MEDIA_ERROR_NOT_SUPPORT_RESOUTION_ERR = 103;

    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_NET_OK = 1010;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_M3U8 = 1011;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_NO_SEGMENT_SOURCE = 1012;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_NOT_TS = 1013;
    public static final int MEDIA_ERROR_STREAM_SERVER_ERR_DL_TS = 1014;

    /**
     * Magic Strings
     */
    public static final String DLNA_STATE_PAUSED = "PAUSED_PLAYBACK";
    /**
     * Any match against these state strings must use exactly the spelling, case and underscores
     * shown.
     */
    public static final String DLNA_STATE_PLAYING = "PLAYING";
    public static final String DLNA_STATE_STOPPED = "STOPPED";

    public static final String DRM_TYPE = "loco";
    public static final String FILENAME = "uri.m3u8";

    /**
     * DRM Server
     */
    public static final int DRM_RETRY_TIMES = 5;

    /**
     * local http Server
     */
    public static final int HTTP_SOCKET_PORT = 8088;

    /**
     * DMC framework
     */
    public static final int DMC_REFRESH_TIME = 1 * 1000;
    /**
     * 60 * 1000 gives 60000, which is sixty times DMC_REFRESH_TIME.
     */
    public static final int DLNA_CONNECTION_TIME_OUT = 60 * 1000;

}
