package middleware.media;

import android.content.Context;

/**
 * Backend of select levels 1 and 2. Its decoder lived in the native "hls" library, which is not
 * available; this one plays the stream through the platform MediaPlayer.
 */
public class StreamingPlayer extends AndroidMediaPlayer {

	public StreamingPlayer(Context context, int drmType, String drmSer) {
		super(context, drmType, drmSer);
	}

	@Override
	protected String getDecoderName() {
		return "hls";
	}
}
