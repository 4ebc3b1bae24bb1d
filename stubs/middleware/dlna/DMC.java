/*
 * Stand-in for the controller part (DMC) of the native DLNA library behind middleware.dlna.
 * Instead of searching the network it simulates one DLNA renderer on this machine: DMC_Refresh
 * lists it (filtered by the names set with DMC_SetMatchName), and the commands drive a small state
 * machine (no media, stopped, playing, paused) whose position runs on with the clock while playing
 * and stops at the end of a simulated media of MEDIA_SECONDS (600 s). Every command answers
 * through the DMC_CallbackListener, later on the main thread, with the action numbers the app
 * expects:
 * 0 refresh (para = renderers found), 1 open url, 2 play, 3 stop, 4 pause, 5 seek (para = seconds),
 * 7 set volume (para = volume), 8 position (para = seconds, total_sec = length, data = HH:MM:SS),
 * 9 transport state (para 0 playing, 1 stopped, 2 paused, 5 no media). errornum is 0, or -1 with
 * the reason in data; the commands return the same code (DMC_GetPosition returns the seconds).
 * setRendererAvailable is for tests only: false hides the renderer, so a refresh finds none; so are
 * url and volume, what the renderer holds.
 */
package middleware.dlna;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

public class DMC {

	public interface DMC_CallbackListener {
		void callback(int action, int errornum, String data, int para, int total_sec);
	}

	private static final String RENDERER_NAME = "IVM-Simulated Renderer";
	private static final String RENDERER_UUID = "uuid:simulated-renderer-0001";
	private static final int MEDIA_SECONDS = 600;
	private static final int ERROR = -1;

	private static final int PLAYING = 0;
	private static final int STOPPED = 1;
	private static final int PAUSED = 2;
	private static final int NO_MEDIA = 5;

	private static DMC_CallbackListener sListener;
	private static boolean sRendererAvailable = true;
	private static String[] sMatchNames = new String[0];
	private static boolean sActive;
	private static String sUrl;
	private static int sState = NO_MEDIA;
	/** Position in ms at sSince; while playing it grows with the clock from sSince. */
	private static long sPositionMs;
	private static long sSince;
	private static int sVolume = 50;

	/** For tests only: shows or hides the simulated renderer and starts it afresh. */
	public static synchronized void setRendererAvailable(boolean available) {
		sRendererAvailable = available;
		sActive = false;
		sUrl = null;
		sState = NO_MEDIA;
		sPositionMs = 0;
		sVolume = 50;
	}

	/** For tests only: the address the renderer opened last (null when it has none). */
	public static synchronized String url() {
		return sUrl;
	}

	/** For tests only: the renderer's volume, 0..100. */
	public static synchronized int volume() {
		return sVolume;
	}

	public static synchronized void setCallbackListener(DMC_CallbackListener listener) {
		sListener = listener;
	}

	public static int DMC_Init() {
		return 0;
	}

	public static synchronized int DMC_SetMatchName(String names) {
		sMatchNames = names == null ? new String[0] : names.split(";");
		return 0;
	}

	public static RenderList[] DMC_Refresh() {
		RenderList[] found = null;
		synchronized (DMC.class) {
			if (visible()) {
				found = new RenderList[] { new RenderList(RENDERER_NAME, RENDERER_UUID) };
			}
		}
		answer(0, null, null, found == null ? 0 : found.length, 0);
		return found;
	}

	public static int DMC_SetActive(String uuid) {
		synchronized (DMC.class) {
			sActive = visible() && RENDERER_UUID.equals(uuid);
			return sActive ? 0 : ERROR;
		}
	}

	public static int DMC_OpenUrl(String url) {
		String error;
		synchronized (DMC.class) {
			error = check(false);
			if (error == null && (url == null || url.isEmpty())) {
				error = "no url";
			}
			if (error == null) {
				sUrl = url;
				sState = STOPPED;
				sPositionMs = 0;
			}
		}
		return answer(1, error, url, 0, 0);
	}

	public static int DMC_Play() {
		String error;
		String url;
		synchronized (DMC.class) {
			url = sUrl;
			error = check(true);
			if (error == null) {
				settle();
				if (sState == STOPPED && sPositionMs >= MEDIA_SECONDS * 1000L) {
					sPositionMs = 0;
				}
				sState = PLAYING;
				sSince = SystemClock.elapsedRealtime();
			}
		}
		return answer(2, error, url, 0, 0);
	}

	public static int DMC_Pause() {
		String error;
		synchronized (DMC.class) {
			error = check(true);
			if (error == null) {
				settle();
				if (sState == PLAYING) {
					sState = PAUSED;
				} else if (sState != PAUSED) {
					error = "not playing";
				}
			}
		}
		return answer(4, error, null, 0, 0);
	}

	public static int DMC_Stop() {
		String error;
		synchronized (DMC.class) {
			error = check(false);
			if (error == null && sUrl != null) {
				sState = STOPPED;
				sPositionMs = 0;
			}
		}
		return answer(3, error, null, 0, 0);
	}

	/** time is "HH:MM:SS"; the target is kept within the media. */
	public static int DMC_Seek(String time) {
		String error;
		int seconds = 0;
		synchronized (DMC.class) {
			error = check(true);
			if (error == null) {
				try {
					for (String part : time.split(":")) {
						seconds = seconds * 60 + Integer.parseInt(part.trim());
					}
					seconds = Math.max(0, Math.min(seconds, MEDIA_SECONDS));
					settle();
					sPositionMs = seconds * 1000L;
					sSince = SystemClock.elapsedRealtime();
				} catch (RuntimeException e) {
					error = "bad time: " + time;
				}
			}
		}
		return answer(5, error, time, seconds, 0);
	}

	public static int DMC_GetPosition() {
		String error;
		int seconds = 0;
		int total = 0;
		synchronized (DMC.class) {
			error = check(true);
			if (error == null) {
				settle();
				seconds = (int) (sPositionMs / 1000);
				total = MEDIA_SECONDS;
			}
		}
		String text = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		int code = answer(8, error, text, seconds, total);
		return code == 0 ? seconds : code;
	}

	public static int DMC_GetTransportInfo() {
		String error;
		int state;
		synchronized (DMC.class) {
			error = check(false);
			settle();
			state = error == null ? sState : NO_MEDIA;
		}
		return answer(9, error, null, state, 0);
	}

	public static int DMC_SetVolume(int volume) {
		String error;
		int now;
		synchronized (DMC.class) {
			error = check(false);
			if (error == null) {
				sVolume = Math.max(0, Math.min(volume, 100));
			}
			now = sVolume;
		}
		return answer(7, error, null, now, 0);
	}

	private static boolean visible() {
		if (!sRendererAvailable) {
			return false;
		}
		boolean filtered = false;
		for (String prefix : sMatchNames) {
			if (!prefix.isEmpty()) {
				filtered = true;
				if (RENDERER_NAME.startsWith(prefix)) {
					return true;
				}
			}
		}
		return !filtered;
	}

	/** The reason a command can't run, or null. */
	private static String check(boolean needMedia) {
		if (!sActive || !sRendererAvailable) {
			return "no active renderer";
		}
		if (needMedia && sUrl == null) {
			return "no media";
		}
		return null;
	}

	/** Moves a playing position on to now; at the end of the media the renderer stops there. */
	private static void settle() {
		if (sState == PLAYING) {
			long now = SystemClock.elapsedRealtime();
			sPositionMs += now - sSince;
			sSince = now;
			if (sPositionMs >= MEDIA_SECONDS * 1000L) {
				sPositionMs = MEDIA_SECONDS * 1000L;
				sState = STOPPED;
			}
		}
	}

	/**
	 * Delivers the answer on the main thread to the listener set at that time, as a native
	 * library answers later from its own thread; the values are those of the call.
	 */
	private static int answer(final int action, final String error, final String data, final int para, final int total) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				DMC_CallbackListener listener;
				synchronized (DMC.class) {
					listener = sListener;
				}
				if (listener != null) {
					listener.callback(action, error == null ? 0 : ERROR, error == null ? data : error, para, total);
				}
			}
		});
		return error == null ? 0 : ERROR;
	}
}
