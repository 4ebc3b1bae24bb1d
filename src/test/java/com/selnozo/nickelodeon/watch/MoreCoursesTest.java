/*
 * Drives MoreCoursesActivity from the extras the player sends when it pauses a watch, then checks
 * the series carousel, the episode list, the upsell for a non-VIP pick and closing. The helpers
 * shown, pick and swipe act only on the rows the RecyclerViews have laid out. After each series
 * change the test waits in TestSupport.run for an expected episode title instead of asserting at
 * once.
 */
package com.selnozo.nickelodeon.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MoreCoursesActivity;
import com.selnozo.nickelodeon.activity.OpenMembersActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** More courses, opened as the player opens it (its pause-watch answer). */
@RunWith(RobolectricTestRunner.class)
public class MoreCoursesTest {

	/** The texts of a view id in the carousel's shown items. */
	private static List<String> shown(RecyclerView list, int id) {
		List<String> texts = new ArrayList<String>();
		// getChildCount counts only the laid-out rows, not the adapter's items, so a title
		// scrolled off screen is not in the list.
		for (int i = 0; i < list.getChildCount(); i++) {
			// findViewById returns null when a row has no view with this id, so such a row would
			// end the test with a NullPointerException.
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	@Test
	public void showsTheSeriesAndEpisodesSwitchesSeriesAndOffersTheUpsellForAnEpisode() {
		TestSupport.start();
		// VIP level 0 makes picking an episode open OpenMembersActivity rather than play it.
		MNJApplication.getContext().setVipLevel(0);
		Intent intent = new Intent(MNJApplication.getContext(), MoreCoursesActivity.class).putExtra("profileId", "7")
				.putExtra("mnj.login.ivmall.TOKEN", "").putExtra("mnj.play.video.CONTENTID", "WonderGarden_E02")
				.putExtra("mnj.play.video.URL", WatchTest.url("WonderGarden_E02", "chi")).putExtra("mnj.play.video.POSITION", 12000)
				.putExtra("mediaTimeLeft", 300000).putExtra("isSessionOver", true).putExtra("mediaContentId", "WonderGarden_E02");
		MoreCoursesActivity screen = Robolectric.buildActivity(MoreCoursesActivity.class, intent).setup().get();
		RecyclerView series = (RecyclerView) screen.findViewById(R.id.seriesRecyclerView);
		RecyclerView episodes = (RecyclerView) screen.findViewById(R.id.recyclerView);
		// The first wait is for the starting series' episodes to fill the list.
		TestSupport.run(() -> shown(episodes, R.id.content_title).contains("The Sleepy Sunflower"));
		assertTrue(shown(series, R.id.series_title).contains("Wonder Garden"));
		assertTrue(shown(episodes, R.id.content_aim1).contains("Sciences"));

		// series_up changes the series, and the episode list then has to show Counting Boats.
		screen.findViewById(R.id.series_up).performClick();
		TestSupport.run(() -> shown(episodes, R.id.content_title).contains("Counting Boats"));
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.series_down)); // the D-pad moved the focus there
		screen.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		TestSupport.run(() -> shown(episodes, R.id.content_title).contains("Seeds That Sing"));
		// Seeds That Sing is WonderGarden_E01, the id the upsell must carry, not the
		// WonderGarden_E02 of the incoming intent.
		pick(episodes, "Seeds That Sing");
		Intent upsell = Player.next(screen, OpenMembersActivity.class);
		assertEquals("WonderGarden_E01", upsell.getStringExtra("mnj.play.video.CONTENTID"));
		assertEquals("7", upsell.getStringExtra("profileId"));
		// The upsell start has to leave fallBackActivity naming this screen.
		assertEquals(MoreCoursesActivity.class.getName(), MNJApplication.fallBackActivity);

		// A drag from y 400 up to y 100 on the series carousel; afterwards the list must no longer
		// hold Seeds That Sing.
		swipe(series, 400, 100);
		TestSupport.run(() -> !shown(episodes, R.id.content_title).contains("Seeds That Sing"));
		screen.findViewById(R.id.series_close).performClick();
		assertTrue(screen.isFinishing());
	}

	/**
	 * Clicks every shown row with this title: with duplicates each one is clicked, and with no
	 * match nothing is.
	 */
	private static void pick(RecyclerView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.content_title)).getText().toString())) {
				list.getChildAt(i).performClick();
			}
		}
	}

	/**
	 * Sends a down event, ten moves at 10 ms steps, then an up event at 110 ms, all at x 100. For
	 * 400 to 100 the moves go 370, 340, and so on to 100, since each step adds (100 - 400) * i /
	 * 10 = -30 * i.
	 */
	private static void swipe(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
