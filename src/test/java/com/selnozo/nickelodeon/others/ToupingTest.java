/*
 * Tests ToupingModel's casting flow against the DMC simulated renderer, with a main-looper Handler
 * acting as the player screen. The handler records every message code in said. It answers each
 * position request by calling GetDMCPosition back on the model and stores each reported position
 * as a pair in positions. Messages thus loop between model and screen. Renderer availability is
 * static on DMC, so tearDown sets it back to true to keep one test's setting out of the next.
 */
package com.selnozo.nickelodeon.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.model.ToupingModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import middleware.dlna.DMC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Casting (ToupingModel) to the simulated DLNA renderer, with a screen that asks for positions when told to. */
@RunWith(RobolectricTestRunner.class)
public class ToupingTest {

	/**
	 * The URL cast to the renderer; DMC.url() is compared with it, and the recast URL is derived
	 * from it.
	 */
	private static final String URL = "http://cdn1.example/chi/_definst_/local/mnj/encodeFile/0000000000000186/0000000000000186_1000.smil/playlist.m3u8";

	/**
	 * JUnit makes a new instance for each test, so the model and both lists start empty every
	 * time.
	 */
	private final ToupingModel model = new ToupingModel();
	private final List<Integer> said = new ArrayList<Integer>();
	private final List<int[]> positions = new ArrayList<int[]>();
	private final Handler screen = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			said.add(msg.what);
			// Answering a request with GetDMCPosition makes the model send MSG_WHAT_GET_POSITION
			// back to this handler.
			if (msg.what == ToupingModel.MSG_WHAT_REQUEST_POSITION) {
				model.GetDMCPosition();
			} else if (msg.what == ToupingModel.MSG_WHAT_GET_POSITION) {
				// arg1 is kept as the position in milliseconds and arg2 as the length, 600 in the
				// cast below.
				positions.add(new int[] { msg.arg1, msg.arg2 });
			}
		}
	};
	private Activity activity;

	@Before
	public void setUp() {
		TestSupport.start();
		// A plain Activity is enough to host the model's device dialog and toasts.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Restores the static availability flag after each test.
		DMC.setRendererAvailable(true);
	}

	@Test
	public void noRendererGivesTheNoneFoundToast() {
		DMC.setRendererAvailable(false);
		model.seekDevices(activity, URL, null, screen, false);
		String none = activity.getString(R.string.seek_devices_null);
		TestSupport.await(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		// With no renderer found, only the seek_devices_null toast appears and no device dialog is
		// shown.
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void listsTheRendererCastsToItReportsPositionStopsAndRecasts() {
		DMC.setRendererAvailable(true);
		// cast 5 s into the video: below 10 s the renderer starts from zero
		model.setmCurrentPosition(5000);
		// Called with false here and with true below, where the same device dialog is expected to
		// show again.
		model.seekDevices(activity, URL, null, screen, false);
		TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog devices = ShadowDialog.getLatestDialog();
		ListView list = (ListView) devices.findViewById(R.id.device_list);
		// Two rows: the renderer is row 1, and row 0 is the entry that later stops casting.
		assertEquals(2, list.getAdapter().getCount());
		TextView renderer = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_text);
		assertTrue(renderer.getText().toString().startsWith("IVM-"));

		shadowOf(list).performItemClick(1);
		assertFalse(devices.isShowing());
		TestSupport.await(() -> said.contains(ToupingModel.MSG_WHAT_STATUS_PLAYING));
		// STARTED_TOUPING must be the first message, before the playing status.
		assertEquals(ToupingModel.MSG_WHAT_STARTED_TOUPING, (int) said.get(0));
		assertEquals(URL, DMC.url());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.await(() -> positions.size() > 0);
		// Starting at 5 s and below the 10 s limit, the renderer begins at 0; two seconds of
		// looper time gives at least 2000, still under the 5000 requested.
		assertTrue(positions.get(0)[0] >= 2000 && positions.get(0)[0] < 5000);
		assertEquals(600, positions.get(0)[1]);

		// Advancing 600 seconds takes playback past the 600-length clip, so the next poll reports
		// the stopped status.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
		model.GetDMCPosition();
		TestSupport.await(() -> said.contains(ToupingModel.MSG_WHAT_STATUS_STOPPED));

		// Passing true reopens the device list while casting; picking row 0 stops casting and
		// closes it.
		model.seekDevices(activity, URL, null, screen, true);
		assertTrue(devices.isShowing());
		shadowOf(list).performItemClick(0);
		TestSupport.await(() -> said.contains(ToupingModel.MSG_WHAT_STOP_TOUPING));
		assertFalse(devices.isShowing());

		// Swapping 0186 for 0187 gives a different URL, which reStartDmc must send on to the
		// renderer.
		String other = URL.replace("0186", "0187");
		model.reStartDmc(other);
		TestSupport.await(() -> other.equals(DMC.url()));
	}
}
