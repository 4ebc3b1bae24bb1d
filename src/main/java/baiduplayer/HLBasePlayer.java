package baiduplayer;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A video player drawn in a view of the activity. Positions are whole seconds.
 */
public abstract class HLBasePlayer {

	/**
	 * Events of the player; they may come on any thread.
	 */
	public interface HLPlayerListener {
		public void onPrepared();

		/** what: MediaPlayer.MEDIA_INFO_BUFFERING_START, _END and the other infos. */
		public void onInfo(int what, int extra);

		public void onError(int what, int extra);

		public void onCompletion();
	}

	/**
	 * Binds the player to the view videoViewId of the activity. ak and sk are the keys of the
	 * player SDK, if it needs any.
	 */
	public abstract void initPlayer(Activity activity, int videoViewId, String ak, String sk,
			HLPlayerListener listener);

	/** Plays url from startSeconds on; hwDecode asks for the hardware decoder. */
	public abstract void startPlay(String url, int startSeconds, boolean hwDecode);

	public abstract void stopPlay();

	public abstract int getCurPos();

	public abstract int getDur();

	public abstract void seekTo(int seconds);

	public abstract void pause();

	public abstract void resume();

	public abstract boolean isPlaying();

	/** Layout of the player's view. */
	public abstract ViewGroup.LayoutParams getLayoutParams();

	public abstract void setLayoutParams(ViewGroup.LayoutParams params);
}
