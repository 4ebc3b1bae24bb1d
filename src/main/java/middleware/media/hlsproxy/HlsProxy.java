package middleware.media.hlsproxy;

import android.os.Build;

import java.util.Properties;
import java.util.Random;

import utils.DebugLog;

public class HlsProxy extends HttpProxy {
	public static final String TAG = HlsProxy.class.getName();

	/**
	 * start replaces this with a random port from 5000 to 64999.
	 */
	int mPort = 5000;
	HlsM3u8 mHls = null;
	/**
	 * Path of the URL returned by start; serveHLS treats any request path this ends with as the
	 * playlist, or in ts mode as the continuous stream.
	 */
	String mUrlM3u8 = "";
	String mUrlRoot = "";
	/**
	 * Only start clears mStop; while it is set every polling loop ends and most paths answer 404.
	 */
	volatile boolean mStop = false;
	/**
	 * Ends the current polling loop, and is cleared again when a new segment fetch takes the lock.
	 */
	volatile boolean mCancel = false;
	public boolean mSendM3u8 = false;
	/**
	 * Count of segment fetches in progress; a playlist request cancels them and waits up to ten
	 * seconds for this to reach zero.
	 */
	int mGetting = 0;
	Object mMutex = new Object();
	/**
	 * Path of the previous segment request, compared with the next one to detect a repeat.
	 */
	String mLastUrl = "";
	boolean mRequest = false;
	/**
	 * Index of the next segment in ts mode; -1 means the seek index must first be read from mHls.
	 */
	int mIndex = -1;
	/**
	 * Bytes returned for empty or non-matching requests; stays null unless captured from the first
	 * segment in whole 188-byte packets, up to mTsHeaderLength.
	 */
	byte[] mTsHeader = null;
	int mTsHeaderLength = 0;

	public HlsProxy() {
	}

	/**
	 * A streamType equal to "ts", ignoring case, selects ts mode; any other value serves an .m3u8
	 * playlist.
	 */
	public HlsProxy(String streamType) {
		mPlayStreamType = streamType;
	}

	public String start(String url) {
		mIndex = -1;
		mTsHeader = null;
		mGetting = 0;
		mStop = false;
		mCancel = false;
		mPort = new Random().nextInt(60000) + 5000;
		mUrlRoot = "http://127.0.0.1:" + mPort;
		mTsHeaderLength = 0;
		// Rounds down to whole 188-byte TS packets, e.g. 1000 becomes 940.
		mTsHeaderLength = mTsHeaderLength - mTsHeaderLength % 188;
		if (mPlayStreamType.equalsIgnoreCase("ts"))
			mUrlM3u8 = "/" + new java.util.Random().nextInt(Integer.MAX_VALUE) + ".ts";
		else {
			mUrlM3u8 = "/" + new java.util.Random().nextInt(Integer.MAX_VALUE) + ".m3u8";
		}

		mHls = new HlsM3u8();
		mHls.init(url);
		boolean ok = super.start(mPort);
		DebugLog.i(TAG, "start(" + mPort + ")=" + ok);
		DebugLog.i(TAG, "--------mUrlRoot + mUrlM3u8---------"+mUrlRoot + mUrlM3u8);
		return mUrlRoot + mUrlM3u8;
	}

	/**
	 * Sets mCancel first, so serveHLS polling loops exit at their next check, then cancels the
	 * loader as well.
	 */
	public void cancel() {
		DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop);
		mCancel = true;
		mHls.cancel();
	}

	@Override
	public void stop() {
		close();
		super.stop();
	}

	/**
	 * Since mStop stays set until the next start, afterwards serveHLS answers 404 to every path
	 * except the empty and root ones.
	 */
	public void close() {
		DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop);
		mStop = true;
		cancel();
	}

	/**
	 * Checks the request in order: an empty path with a null header, the root path, the stopped
	 * state, ts mode, the playlist path, and otherwise a segment fetch. Recursive calls pass a
	 * null header to fetch one segment URL through the last branch without range handling.
	 */
	@Override
	public Response serveHLS(String url, Properties header) {
		Response ret = null;
		DebugLog.i(TAG, "url=" + url + ", mUrlM3u8=" + mUrlM3u8);
		if (isEmpty(url) && header == null) {
			ret = new Response("200 OK", "video/x-ts", mTsHeader);
		} else if (url.equals("/")) {
			ret = new Response("200 OK", "text/plain", "200 OK");
		} 
		else if (mStop) {
			ret = new Response("404 Not Found", "text/plain", "");
		}
		else if (mPlayStreamType.equalsIgnoreCase("ts") && header!=null) {
			
			synchronized (mMutex) 
			{
				// In ts mode any path other than the stream path gets only the header bytes.
				if (!mUrlM3u8.endsWith(url)) {
					DebugLog.i(TAG, "url=" + url + ", mUrlM3u8=" + mUrlM3u8);
					ret = new Response("200 OK", "video/x-ts", mTsHeader);
				} 
				else {
					DebugLog.i(TAG, "mIndex=" + mIndex + ", url=" + url + ", mUrlM3u8=" + mUrlM3u8);
					String m3u8 = null;
					// m3u8 is always null at this point, so this test reduces to !mStop.
					if (!mStop && (m3u8 == null || m3u8.length() < 10)) {
						m3u8 = mHls.getM3u8();
						while (!mCancel && !mStop && (m3u8 == null || m3u8.length() < 10)) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							m3u8 = mHls.getM3u8();
							DebugLog.i(TAG, "m3u8=" + m3u8);
						}
					}
					DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop);
					if (m3u8 != null && m3u8.length() >= 10) {
						String[] m3u8s = m3u8.split("\r\n");
						// On the first request after start or seekTo, mIndex comes from the
						// loader's seek index; a positive index returns only the header with flag
						// 1, so the next request continues from that segment.
						if(mIndex < 0) 
						{
							if (mTsHeader == null && mTsHeaderLength > 0) 
							{
								mIndex = 0;
								url = m3u8s[mIndex * 2 + 4];
								DebugLog.i(TAG, "url=" + url);
								Response first = serveHLS(url, null);
								if (first != null && first.data != null && first.data.length > 188) {
									int olen = first.data.length / 188 * 188;
									olen = Math.min(olen, mTsHeaderLength);
									mTsHeader = new byte[olen];
									System.arraycopy(first.data, 0, mTsHeader, 0, olen);
								}
							}
							DebugLog.i(TAG, "mIndex=" + mIndex + ", url=" + url + ", mUrlM3u8=" + mUrlM3u8);
							
							mIndex = mHls.getSeekIndex();							
							if (mIndex > 0) 
							{
								ret = new Response("200 OK", "video/x-ts", mTsHeader);
								ret.flag = 1;
								DebugLog.i(TAG, "mIndex=" + mIndex + ", url=" + url + ", mUrlM3u8=" + mUrlM3u8);
								return ret;
							}
						}

						if (mIndex * 2 + 4 > m3u8.length()) 
						{
							DebugLog.i(TAG, "mIndex=" + mIndex + ", m3u8s.length=" + m3u8s.length);
							ret = new Response("404 Not Found", "text/plain", "404 Not Found");
						}
						else 
						{
							// An index past the last line throws here and is answered with 404.
							try 
							{
								url = m3u8s[mIndex * 2 + 4];
							} 
							catch (Throwable t) 
							{
								DebugLog.i(TAG, t.getMessage());
								DebugLog.i(TAG, "mIndex=" + mIndex + ", m3u8s.length=" + m3u8s.length);
								ret = new Response("404 Not Found", "text/plain", "404 Not Found");
								return ret;
							}

							DebugLog.i(TAG, "url=" + url);
							// A successful fetch gets flag 2 and advances mIndex, so the next
							// request on the stream path returns the following segment.
							ret = serveHLS(url, null);
							if (ret != null) {
								// A negative seek index from the loader returns the shared empty
								// response instead.
								if (mIndex < 0) {
									DebugLog.i(TAG, "mIndex=" + mIndex + ", url=" + url + ", mUrlM3u8=" + mUrlM3u8);
									ret = HttpProxy.mEmptyResponse;
								} else {
									ret.flag = 2;
									mIndex = mIndex + 1;

									DebugLog.i(TAG, "mIndex=" + mIndex + ", url=" + url + ", mUrlM3u8=" + mUrlM3u8);
								}
							}
						}
					}
					else {
						DebugLog.i(TAG, "m3u8=" + m3u8);
						ret = new Response("404 Not Found", "text/plain", "404 Not Found");
					}
				}
			}
		}
		else if (mUrlM3u8.endsWith(url)) 
		{
			synchronized (mMutex) 
			{
				String m3u8 = null;
				if (!mStop && (m3u8 == null || m3u8.length() < 10)) {
					m3u8 = mHls.getM3u8();
					DebugLog.i(TAG, "m3u8=" + m3u8);
					while (!mCancel && !mStop && (m3u8 == null || m3u8.length() < 10)) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						m3u8 = mHls.getM3u8();
						DebugLog.i(TAG, "m3u8=" + m3u8);
					}
				}
				DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop);
				if (m3u8 != null && m3u8.length() >= 10) {
					int from = 0;
					int to = 0;
					// buf holds the whole playlist unless a Range header narrows it.
					byte[] buf = m3u8.getBytes();
					if (header != null) {
						to = buf.length;
						String range = (String) header.get("Range");
						if (range != null) {
							// For "bytes=100-199" from is 100, and to is 200 on three specific
							// models or 199 otherwise; "bytes=100-" leaves to at the full length.
							// Both ends are then clamped into 0..buf.length with from <= to.
							String range1 = range.split("=")[1];
							String[] prange = range1.split("-");
							from = Integer.parseInt(prange[0]);
							if (Build.MODEL.equalsIgnoreCase("C6833") || Build.MODEL.equalsIgnoreCase("LG-D958")
									|| Build.MODEL.equalsIgnoreCase("D958")) 
							{
								if (prange.length > 1) {
									to = Integer.parseInt(prange[1]) + 1;
								}
								if (to > buf.length) {
									to = buf.length;
								}
							} 
							else {
								if (prange.length > 1) {
									to = Integer.parseInt(prange[1]);
								}
							}
							if (to > buf.length) {
								to = buf.length;
							}
							if (to < 0) {
								to = 0;
							}
							if (from < 0) {
								from = 0;
							}
							if (from > to) {
								from = to;
							}
							buf = new byte[to - from];
							System.arraycopy(m3u8.getBytes(), from, buf, 0, (to - from));
						}
						DebugLog.i(TAG, "from=" + from+", to="+to);
					}
					// Public flag that a playlist has been served; start does not reset it.
					mSendM3u8 = true;

					ret = new Response("200 OK", "application/vnd.apple.mpegurl", buf);
					// Cancels in-flight segment fetches and waits up to ten one-second rounds for
					// mGetting to reach zero before the playlist is returned.
					for (int i = 0; i < 10 && mGetting > 0; i++) 
					{
						cancel();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						DebugLog.i(TAG, "mGetting=" + mGetting);
					}
				}
				else {
					DebugLog.i(TAG, "m3u8=" + m3u8);
					ret = new Response("404 Not Found", "text/plain", "404 Not Found");
				}
			}
		}
		else 
		{
			// This part runs before taking mMutex, so a new request can cancel a fetch that holds
			// the lock: a different URL also cancels the loader, while a repeat of the last URL
			// only sets mCancel.
			DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop + ", mGetting=" + mGetting + ", mLastUrl=" + mLastUrl + ", url=" + url);
			mRequest = mLastUrl.equalsIgnoreCase(url);
			if (mGetting > 0) {
				if (!mRequest) {
					cancel();
				} else {
					mCancel = true;
				}
			}
			mLastUrl = url;
			DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop + ", mGetting=" + mGetting);

			synchronized (mMutex) {
				// Cleared after taking the lock, so a cancel aimed at the previous fetch does not
				// end this one.
				mCancel = false;
				mGetting++;
				DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop + ", mGetting=" + mGetting);
				byte[] ts = null;
				if (!mCancel && !mStop && (ts == null || ts.length < 188)) {
					ts = mHls.getTs(url);
					DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop + ", ts=" + ts);
					while (!mCancel && !mStop && (ts == null || ts.length < 188)) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// mSpeed is set to -1 before each retry of the segment fetch.
						mHls.mSpeed = -1;
						ts = mHls.getTs(url);
						DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop + ", ts=" + ts);
					}
				}
				DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop);
				// A repeat request cancelled this fetch, so only the header bytes are returned.
				if (mCancel && mRequest) {
					mGetting--;
					DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop + ", mGetting=" + mGetting + ", ts=" + ts);
					ret = new Response("200 OK", "video/x-ts", mTsHeader);
				}
				else if (ts != null && ts.length >= 188) 
				{
					DebugLog.i(TAG, "ts.length=" + ts.length);
					// Same header capture as in ts mode; with a positive seek index the header is
					// put in front of this segment.
					if (mIndex < 0 && header != null && mTsHeaderLength > 0) 
					{
						if (mTsHeader == null) 
						{
							mIndex = 0;
							String m3u8 = mHls.mM3u8String;
							if (m3u8 == null || m3u8.length() < 10) 
							{
								DebugLog.i(TAG, "m3u8=" + m3u8);
								ret = new Response("404 Not Found", "text/plain", "404 Not Found");
								return ret;
							}
							
							String[] m3u8s = m3u8.split("\r\n");									
							url = m3u8s[mIndex * 2 + 4];						
							DebugLog.i(TAG, "url=" + url);
							Response first = serveHLS(url, null);
							if (first != null && first.data != null && first.data.length > 188) 
							{
								// A 1000-byte first segment gives 940 bytes, five whole packets,
								// then at most mTsHeaderLength.
								int olen = first.data.length / 188 * 188;
								olen = Math.min(olen, mTsHeaderLength);
								mTsHeader = new byte[olen];
								System.arraycopy(first.data, 0, mTsHeader, 0, olen);
							}
						}
						DebugLog.i(TAG, "mIndex=" + mIndex + ", url=" + url + ", mUrlM3u8=" + mUrlM3u8);
						
						mIndex = mHls.getSeekIndex();
						if (mIndex > 0 && mTsHeader != null) 
						{
							byte[] bufs = new byte[ts.length + mTsHeader.length];
							System.arraycopy(mTsHeader, 0, bufs, 0, mTsHeader.length);
							System.arraycopy(ts, 0, bufs, mTsHeader.length, ts.length);
							ts = bufs;
						}
					}
										
					// On three specific models the answer is 206 with Content-Range, e.g.
					// "bytes=0-" on 5000 bytes gives "bytes 0-4999/5000"; a malformed Range falls
					// back to the whole segment.
					if (Build.MODEL.equalsIgnoreCase("C6833") || Build.MODEL.equalsIgnoreCase("LG-D958")
							|| Build.MODEL.equalsIgnoreCase("D958")) {
						int from = 0;
						int to = 0;
						byte[] buf = ts;
						to = buf.length;
						if (header != null) {
							String range = (String) header.get("Range");
							if (range != null) {
								try {
									String range1 = range.split("=")[1];
									String[] prange = range1.split("-");
									from = Integer.parseInt(prange[0]);
									if (prange.length > 1) {
										to = Integer.parseInt(prange[1]) + 1;
									}
								} catch (RuntimeException e) {
									from = 0;
									to = buf.length;
								}
								if (to > buf.length) {
									to = buf.length;
								}
								if (to < 0) {
									to = 0;
								}
								if (from < 0) {
									from = 0;
								}
								if (from > to) {
									from = to;
								}
								buf = new byte[to - from];
								System.arraycopy(ts, from, buf, 0, (to - from));
							}
							DebugLog.i(TAG, "from=" + from+", to="+to);
						}
						ret = new Response("206 Partial Content", "video/x-ts", buf);
						ret.addHeader("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + ts.length);
					} else {
						ret = new Response("200 OK", "video/x-ts", ts);
					}
					// Each completed fetch lowers mGetting so that waiting playlist requests can
					// go on.
					mGetting--;
					DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop + ", mGetting=" + mGetting + ", ts=" + ts);
				}
				else 
				{
					mGetting--;
					DebugLog.i(TAG, "mCancel=" + mCancel + ", mStop=" + mStop + ", mGetting=" + mGetting + ", ts=" + ts);
				}
			}
		}
		return ret;
	}

	/**
	 * Replaces the stream path with url and resets mIndex, so the next ts-mode request reads the
	 * loader's new seek index.
	 */
	public void seekTo(int ms, String url) {
		mUrlM3u8 = url;
		mHls.seekTo(ms);
		mIndex = -1;
	}

	public int getDuration() {
		return mHls.getDuration();
	}
	
	/**
	 * Null and whitespace-only strings both count as empty.
	 */
	public boolean isEmpty(String str)
	{
		return str == null || str.trim().equals("");
	}
}
