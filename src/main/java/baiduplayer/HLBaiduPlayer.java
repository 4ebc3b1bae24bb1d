package baiduplayer;

/**
 * The player the app plays with unless ForceLocalPlayer is set. It stood for the Baidu player
 * SDK, which can't be had; it plays through the system player like HLMediaPlayer, and the SDK's
 * keys (ak, sk) are not needed. One instance serves every screen.
 */
public class HLBaiduPlayer extends HLMediaPlayer {

	private static HLBaiduPlayer sInstance;

	public static synchronized HLBaiduPlayer getInstance() {
		if (sInstance == null) {
			sInstance = new HLBaiduPlayer();
		}
		return sInstance;
	}

	private HLBaiduPlayer() {
	}
}
