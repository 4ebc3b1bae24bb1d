package middleware.media.hlsproxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import utils.DebugLog;
import utils.HttpUtil;

/**
 * Loads a remote HLS playlist and rewrites it for HlsProxy: four header lines, then one
 * "#EXTINF" line and one local path "/<index>.ts" per segment, lines ended by "\r\n". getTs
 * fetches the remote segment behind such a path.
 */
public class HlsM3u8 {
	private static final String TAG = HlsM3u8.class.getName();

	/** Bytes per second of the last segment download, -1 when unknown. */
	public int mSpeed = -1;
	/** The rewritten playlist, null until it is loaded. */
	public volatile String mM3u8String = null;

	private List<String> mSegments = new ArrayList<String>();
	private List<Integer> mDurations = new ArrayList<Integer>();
	private int mDuration = 0;
	private int mSeekIndex = 0;
	private volatile HttpURLConnection mConnection;

	/**
	 * Starts loading the playlist in the background; getM3u8 stays null until it is done.
	 */
	public void init(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					load(url);
				} catch (IOException e) {
					DebugLog.e(TAG, "m3u8 load failed: " + e);
				}
			}
		}).start();
	}

	private void load(String url) throws IOException {
		URL base = new URL(url);
		String[] lines = new String(download(base), "UTF-8").split("\r?\n");
		// A master playlist: follow its first variant.
		for (int i = 0; i < lines.length - 1; i++) {
			if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
				load(new URL(base, lines[i + 1].trim()).toString());
				return;
			}
		}
		String key = "#EXT-X-VERSION:3";
		int target = 1;
		int duration = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.startsWith("#EXT-X-KEY")) {
				key = line;
			} else if (line.startsWith("#EXTINF:") && i + 1 < lines.length) {
				String d = line.substring(8);
				int ms = (int) (Float.parseFloat(d.indexOf(',') < 0 ? d : d.substring(0, d.indexOf(','))) * 1000);
				mDurations.add(ms);
				mSegments.add(new URL(base, lines[i + 1].trim()).toString());
				duration += ms;
				target = Math.max(target, (ms + 999) / 1000);
			}
		}
		StringBuilder sb = new StringBuilder("#EXTM3U\r\n#EXT-X-TARGETDURATION:" + target
				+ "\r\n#EXT-X-MEDIA-SEQUENCE:0\r\n" + key + "\r\n");
		for (int i = 0; i < mSegments.size(); i++) {
			sb.append("#EXTINF:").append(mDurations.get(i) / 1000f).append(",\r\n/").append(i).append(".ts\r\n");
		}
		sb.append("#EXT-X-ENDLIST\r\n");
		mDuration = duration;
		mM3u8String = sb.toString();
	}

	private byte[] download(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		mConnection = conn;
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			return HttpUtil.read(conn.getInputStream());
		} finally {
			conn.disconnect();
			mConnection = null;
		}
	}

	public String getM3u8() {
		return mM3u8String;
	}

	/**
	 * The segment behind a local path "/<index>.ts", or null when there is none or the download
	 * failed or was cancelled.
	 */
	public byte[] getTs(String url) {
		try {
			if (mM3u8String == null)
				return null;
			String name = url.substring(url.lastIndexOf('/') + 1);
			int index = Integer.parseInt(name.substring(0, name.indexOf('.')));
			long start = System.currentTimeMillis();
			byte[] ts = download(new URL(mSegments.get(index)));
			mSpeed = (int) (ts.length * 1000L / Math.max(1, System.currentTimeMillis() - start));
			return ts;
		} catch (Exception e) {
			DebugLog.e(TAG, "getTs(" + url + "): " + e);
			return null;
		}
	}

	/**
	 * Breaks off the download in progress; later requests load again.
	 */
	public void cancel() {
		HttpURLConnection conn = mConnection;
		if (conn != null)
			conn.disconnect();
	}

	/**
	 * Remembers the segment that holds the position ms.
	 */
	public void seekTo(int ms) {
		int start = 0;
		mSeekIndex = 0;
		for (int i = 0; i < mDurations.size(); i++) {
			if (ms < start + mDurations.get(i)) {
				mSeekIndex = i;
				return;
			}
			start += mDurations.get(i);
		}
	}

	public int getSeekIndex() {
		return mSeekIndex;
	}

	public int getDuration() {
		return mDuration;
	}
}
