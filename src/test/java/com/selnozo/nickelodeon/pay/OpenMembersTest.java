/*
 * Opens OpenMembersActivity with an "activity" extra naming the screen that launched it, then
 * checks the recharge button and the back view for that origin. When the origin is
 * MoviePlayerActivity, the back view carries the next_meet_des text and the hardware back key is
 * consumed without closing the screen. Clicking back then also finishes another upsell screen
 * opened earlier. From HistoryMediaActivity, clicking back finishes only the screen that was
 * clicked.
 */
package com.selnozo.nickelodeon.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.activity.HistoryMediaActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.OpenMembersActivity;
import com.selnozo.nickelodeon.activity.RenewalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The membership upsell, as the player (free time used up) and the other screens open it. */
@RunWith(RobolectricTestRunner.class)
public class OpenMembersTest {

	private static OpenMembersActivity open(Class<?> from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpenMembersActivity.class);
		// Only the class name goes into the extra, the form in which the launching screens pass
		// it.
		intent.putExtra("activity", from.getName());
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are ready before the test clicks.
		return Robolectric.buildActivity(OpenMembersActivity.class, intent).setup().get();
	}

	@Test
	public void rechargeOpensTheOffersAndBackQuitsTheAppFromThePlayer() {
		OpenMembersActivity other = open(HistoryMediaActivity.class);
		OpenMembersActivity upsell = open(MoviePlayerActivity.class);
		TextView back = (TextView) upsell.findViewById(R.id.back);
		assertEquals(upsell.getString(R.string.next_meet_des), back.getText().toString());

		upsell.findViewById(R.id.new_recharge).performClick();
		assertEquals(RenewalActivity.class.getName(), shadowOf(upsell).getNextStartedActivity().getComponent().getClassName());
		// onKeyDown returns true, so the key is consumed, and the next assert shows the screen
		// stays open; only the back view closes it.
		assertTrue(upsell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(upsell.isFinishing());

		back.performClick();
		assertTrue(upsell.isFinishing());
		// other was opened from HistoryMediaActivity, yet it finishes too, so leaving from the
		// player closes more than the screen that was clicked.
		assertTrue(other.isFinishing());
	}

	@Test
	public void backReturnsToTheOtherScreens() {
		OpenMembersActivity upsell = open(HistoryMediaActivity.class);
		OpenMembersActivity other = open(HistoryMediaActivity.class);
		upsell.findViewById(R.id.back).performClick();
		assertTrue(upsell.isFinishing());
		// With two screens from the same non-player origin, back closes only the one clicked.
		assertFalse(other.isFinishing());
	}
}
