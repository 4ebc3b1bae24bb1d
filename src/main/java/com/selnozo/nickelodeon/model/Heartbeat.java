/*
 * Sends a periodic signed-in heartbeat while a movie plays for a user who is not subscribed, and
 * stops when the server reports the limit. start runs a daemon thread that sleeps 60 s between
 * checks and exits on stop, on interrupt or once the user is subscribed. It sends only while the
 * activity is playing and no request is pending. The singleton is its own response handler: every
 * response clears the pending flag, and error code "402" stops the loop and notifies the listener.
 * init must come before the first send, because sendHeartbeat calls the listener without a null
 * check.
 */
package com.selnozo.nickelodeon.model;

import android.util.Log;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;

import entity.ApiResponse;
import entity.SignedInRequest;

import utils.DebugLog;
import utils.HttpResponseHandler;
import utils.HttpUtil;

public class Heartbeat implements HttpResponseHandler {
    public static final String TAG = "Heartbeat";
    private static Heartbeat instance;
    public static final String HEARTBEAT_URL = "http://api.example/mnj/user/heartbeat.action";
    /**
     * Interval in millis between loop checks.
     */
    public static final int HEARTBEAT_INTERVAL = 60 * 1000;
    /**
     * Checked by the thread before and after each sleep, so stop takes effect within one interval.
     */
    private boolean mStopHeartbeat;
    /**
     * Set before each request and cleared by either callback, so requests never overlap.
     */
    private boolean mHeartbeating;
    public static final String ERRORCODE_REACHED_LIMIT = "402";

    private Thread mHeartbeatThread;
    private HeartbeatListener mHeartbeatListener;
    private String mToken;
    private HttpResponseHandler mHeartbeatHandler;
    private SignedInRequest apiRequest;
    private MoviePlayerActivity mMoviePlayerActivity;

    private Heartbeat() {
        mHeartbeatHandler = this;
    }

    public static Heartbeat getInstance() {
        if (instance == null) {
            instance = new Heartbeat();
        }
        return instance;
    }

    public void init(HeartbeatListener heartbeatListener, MoviePlayerActivity moviePlayerActivity) {
        mHeartbeatListener = heartbeatListener;
        mMoviePlayerActivity = moviePlayerActivity;
    }

    public synchronized void start() {
        mStopHeartbeat = false;

        if (mHeartbeatThread != null) {
            Log.d(TAG, "mHeartbeatThread.getState()=" + mHeartbeatThread.getState());
        }

        // A terminated thread cannot be restarted, so a new one is made; a live thread is kept,
        // and clearing mStopHeartbeat lets a stop followed quickly by start keep the same loop.
        if (mHeartbeatThread == null || mHeartbeatThread.getState() == Thread.State.TERMINATED) {
            mHeartbeatThread = new HeartbeatThread();
        }

        // Only a NEW thread is started, so repeated start calls do not throw
        // IllegalThreadStateException.
        if (mHeartbeatThread.getState() == Thread.State.NEW) {
            mHeartbeatThread.setDaemon(true);
            mHeartbeatThread.start();
        }
    }

    public synchronized void stop() {
        mStopHeartbeat = true;
    }

    private void sendHeartbeat() {
        mHeartbeating = true;
        mHeartbeatListener.onHeartbeat();

        // The token is read fresh for each heartbeat and may be null if none is stored.
        mToken = MNJApplication.getContext()
            .getSharedPreferences("Nickelodeon_Android",
                android.content.Context.MODE_PRIVATE)
                .getString("MonNickelodeonJuniorivmallTokenKey", null);
        Log.d(TAG, "token present=" + (mToken != null));

        apiRequest = new SignedInRequest();
        apiRequest.setToken(mToken);
        String request = apiRequest.toJsonString();
        HttpUtil.SendRequest(HEARTBEAT_URL, request, mHeartbeatHandler);
    }

    public interface HeartbeatListener {
        public void onHeartbeat();
        public void onReachedLimit();
    }

    private class HeartbeatThread extends Thread {

        public void run() {
            while (true) {
                Log.d(TAG, String.format("mStopHeartbeat=%b, isPlaying=%b, isSubscribed=%b",
                        mStopHeartbeat,
                        mMoviePlayerActivity != null && mMoviePlayerActivity.isPlaying(),
                        MNJApplication.getUser_2().isSubscribed()));

                // Checked before sleeping, so a user who is already subscribed never sends a
                // heartbeat.
                if (mStopHeartbeat || MNJApplication.getUser_2().isSubscribed()) {
                    break;
                }

                try {
                    Thread.sleep(HEARTBEAT_INTERVAL);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop through the check that follows.
                    mStopHeartbeat = true;
                    e.printStackTrace();
                }
                
                if (mStopHeartbeat || MNJApplication.getUser_2().isSubscribed()) {
                    break;
                }

                // Sends only while the movie is playing; a paused player just waits for the next
                // interval.
                if (mMoviePlayerActivity != null && mMoviePlayerActivity.isPlaying()
                    && !mHeartbeating) {

                    sendHeartbeat();
                }
            }
        }
    }

    @Override
    public void onSuccess(String content) {
        Log.i(TAG, "Heartbeat onSuccess()");
        ApiResponse response = new ApiResponse().fromJsonString(content);
        String code = response.getErrorCode();
        // Error code "402" ends the loop, and the listener is told only if the user is still not
        // subscribed.
        if (ERRORCODE_REACHED_LIMIT.equals(code)) {
            stop();
            if (!MNJApplication.getUser_2().isSubscribed()) {
                mHeartbeatListener.onReachedLimit();
            }
        }

        mHeartbeating = false;
    }

    @Override
    public void onFailure() {
        DebugLog.e(TAG, "Heartbeat onFailure()");
        mHeartbeating = false;
    }
}
