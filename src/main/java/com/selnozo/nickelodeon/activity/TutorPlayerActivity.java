/*
 * Plays the intro tutorial video full screen and closes when it finishes, fails, or the back
 * button is tapped. The player is set up and started in onResume and stopped in onPause, so each
 * return to the screen plays from position 0. When the HiveviewTuto property is "true", the URL is
 * first moved to another host and switched to an mp4 extension.
 */
package com.selnozo.nickelodeon.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selnozo.library.SelnozoTextView;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.model.HLPlayerSelectModel;

public class TutorPlayerActivity extends HLBaiduPlayerBaseActivity {

    private static final String TAG = "TutorPlayerActivity";
    private SelnozoTextView mBackBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_player_tab_1);
        initBackButton();
    }

    private void initBackButton() {
        mBackBtn = (SelnozoTextView) findViewById(R.id.menu_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorPlayerActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initPlayer(R.id.moviePlayerViewTuto); 
        String videoUrl = getString(R.string.intro);

        // The property defaults to "false" and is compared case-insensitively, so "TRUE" also
        // enables the rewrite.
        if ("true".equalsIgnoreCase(MNJApplication.PROPS.getProperty("HiveviewTuto", "false"))) {
            videoUrl = changeCdnTo(videoUrl, "mnj.cdn.media-service.example");
            videoUrl = changeTypeTo(videoUrl, "mp4");
        }

        Log.i(TAG, "Tuto video url is: " + videoUrl);
        playTutoVideo(videoUrl, 0, "", null, null, 0, HLPlayerSelectModel.getInstance().getBaiduPlayerHW());
    }
    
    @Override
    protected void onPause() {
        stopPlay(); 
        super.onPause();
    }
    
    private String changeCdnTo(String url, String cdn) {
        String changedUrl = url;
        if (changedUrl != null && !"".equals(changedUrl)) {
            String urlProtocol = changedUrl.substring(0, changedUrl.indexOf("://")+3);
            String urlRemain = changedUrl.substring(urlProtocol.length());
            String urlHost = urlRemain.substring(0, urlRemain.indexOf("/"));
            String urlRest = urlRemain.substring(urlHost.length());
            changedUrl = urlProtocol + cdn + urlRest;
        }

        return changedUrl;
    }

    /**
     * Replaces everything after the last dot, so "intro.m3u8" becomes "intro.mp4". A URL already
     * ending in the type is unchanged, and one with no dot is replaced entirely by the type.
     */
    private String changeTypeTo(String url, String type) {
        String changedUrl = url;
        if (changedUrl != null && !"".equals(changedUrl)) {
            if (!changedUrl.endsWith(type)) {
                changedUrl = changedUrl.substring(0, changedUrl.lastIndexOf(".") + 1) + type;
            }
        }

        return changedUrl;
    }

    /**
     * After the base class handles the error, the screen closes instead of staying on a stalled
     * player.
     */
    @Override
    protected void uiError(int error, int cdsErrorParam) {
        super.uiError(error, cdsErrorParam);
        this.finish();
    }

    @Override
    protected void uiCompletion() {
        super.uiCompletion();
        this.finish();
    }
}
