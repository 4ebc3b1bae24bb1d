/*
 * Holds one listener per event kind. A setter replaces the previous listener, and null clears it.
 * Subclasses call the protected notify methods when their engine reports an event, and each method
 * checks for a listener first, so an event with none is dropped. resetListeners clears them all;
 * AndroidMediaPlayer.release calls it.
 */
package middleware.media;

/**
 * Base of the Java backends: keeps the IYunPlayer listeners and hands each event to them with
 * this player as the source. Subclasses implement playback itself.
 */
public abstract class SimpleYunPlayer implements IYunPlayer {

	/**
	 * One slot per event, not a list: a second registration replaces the first.
	 */
	private OnYunBufferingUpdateListener mOnBufferingUpdateListener;
	private OnYunCompletionListener mOnCompletionListener;
	private OnYunErrorListener mOnErrorListener;
	private OnYunPreparedListener mOnPreparedListener;
	private OnYunSeekCompleteListener mOnSeekCompleteListener;
	private OnYunVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnYunDownLoadInfoListener mOnDownLoadInfoListener;
	private OnYunInfoListener mOnInfoListener;

	@Override
	public void setOnBufferingUpdateListener(OnYunBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnYunCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnYunErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnYunPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnYunSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnYunVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnDownLoadInfoListener(OnYunDownLoadInfoListener listener) {
		mOnDownLoadInfoListener = listener;
	}

	@Override
	public void setOnInfoListener(OnYunInfoListener listener) {
		mOnInfoListener = listener;
	}

	/**
	 * After this every notify method does nothing, so a released player no longer calls back.
	 */
	protected void resetListeners() {
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnPreparedListener = null;
		mOnSeekCompleteListener = null;
		mOnVideoSizeChangedListener = null;
		mOnDownLoadInfoListener = null;
		mOnInfoListener = null;
	}

	/**
	 * Passes this wrapper, not the engine, so listeners can call IYunPlayer methods on the source.
	 */
	protected void notifyOnPrepared() {
		if (mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(this);
	}

	protected void notifyOnCompletion() {
		if (mOnCompletionListener != null)
			mOnCompletionListener.onCompletion(this);
	}

	protected void notifyOnBufferingUpdate(int percent) {
		if (mOnBufferingUpdateListener != null)
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
	}

	protected void notifyOnSeekComplete() {
		if (mOnSeekCompleteListener != null)
			mOnSeekCompleteListener.onSeekComplete(this);
	}

	/**
	 * sarNum and sarDen go out as given; AndroidMediaPlayer always sends 1 and 1.
	 */
	protected void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
		if (mOnVideoSizeChangedListener != null)
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
	}

	protected boolean notifyOnError(int what, int extra) {
		// False without a listener, and the short-circuit skips the call; the result goes back to
		// the engine as "handled".
		return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
	}

	protected boolean notifyOnInfo(int what, int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
	}

	protected void notifyDownLoadInfo(int buffer, int speed) {
		// The listener method is named OnDownLoadInfo, with a capital O.
		if (mOnDownLoadInfoListener != null)
			mOnDownLoadInfoListener.OnDownLoadInfo(this, buffer, speed);
	}
}
