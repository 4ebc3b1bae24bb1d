package middleware.media;

import android.content.Context;

/**
 * Default backend (select levels 0, 3, 9 and any other). Its software decoder lived in the native
 * "hls" library, which is not available; this one plays the stream through the platform
 * MediaPlayer.
 */
public class StreamingPlayerSoft extends AndroidMediaPlayer {

	public StreamingPlayerSoft(Context context, int drmType, String drmSer) {
		super(context, drmType, drmSer);
	}

	@Override
	protected String getDecoderName() {
		return "hls(soft)";
	}
}
