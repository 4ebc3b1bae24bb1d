package middleware.media;

import android.content.Context;

import java.io.IOException;

/**
 * MediaPlayer backend of select level 4 outside device group 4: the stream's AES keys are
 * fetched from the local key server on 127.0.0.1:8088, which gets them from the DRM library.
 */
public class AndroidMediaPlayerKeyProxy extends AndroidMediaPlayer {

	private HttpKeyProxy mKeyProxy;

	public AndroidMediaPlayerKeyProxy(Context context, int drmType, String drmSer) {
		super(context, drmType, drmSer);
		mKeyProxy = new HttpKeyProxy(Utils.HTTP_KEY_SOCKET_PORT);
		try {
			mKeyProxy.startProxy();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		super.release();
		mKeyProxy.stopProxy();
	}

	@Override
	protected String getDecoderName() {
		return "android(keyproxy)";
	}
}
