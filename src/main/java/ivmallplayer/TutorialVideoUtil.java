package ivmallplayer;

import android.view.SurfaceHolder;

import com.selnozo.nickelodeon.model.Profile;
import com.vellatro.android.ivmall.videoplayer.helpers.MediaControllerHelper;

/**
 * Plays the tutorial and help videos of the video menu screens, and tells them how far loading
 * has come.
 */
public class TutorialVideoUtil extends SurfaceViewUtil {

	/**
	 * Plays url from position (ms) on; playMode "single" plays it once. The tutorial player shows
	 * no title and needs no profile.
	 */
	public void StartPlay(String url, String title, int position, String playMode, Profile profile) {
		mMediaControllerHelper.setVideoTitle(title);
		mMediaControllerHelper.setSinglePlay("single".equals(playMode));
		play(url, position);
	}

	/** Null until the surface exists. */
	public SurfaceHolder getmSurfaceHolder() {
		return mSurfaceHolder;
	}

	public MediaControllerHelper getmMediaControllerHelper() {
		return mMediaControllerHelper;
	}

	public boolean ismIsPrepared() {
		return mIsPrepared;
	}

	/** From StartPlay until the first frame is drawn. */
	public boolean isLoadingStart() {
		return mIsLoadingStart;
	}

	public boolean isRenderingStart() {
		return mIsRenderingStart;
	}

	public void setRenderingStart(boolean renderingStart) {
		mIsRenderingStart = renderingStart;
	}

	public boolean isVideoBuffering() {
		return mIsVideoBuffering;
	}
}
