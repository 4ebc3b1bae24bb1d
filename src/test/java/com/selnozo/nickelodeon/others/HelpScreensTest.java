/*
 * Clicks through the help screens and checks which activity each control starts, using the
 * shadow's next started intent as the result. The menu test walks three buttons against a parallel
 * array of expected screens. It then hosts HelpFregment in a bare FragmentActivity to check that
 * its third button reaches the same contact alert. The other test checks the extras a FAQ row
 * hands to the detail screen and those the video screen hands to the player.
 */
package com.selnozo.nickelodeon.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity1;
import com.selnozo.nickelodeon.activity.HelpActivity;
import com.selnozo.nickelodeon.activity.HelpFaqActivity;
import com.selnozo.nickelodeon.activity.HelpFaqDetailActivity;
import com.selnozo.nickelodeon.activity.HelpVideoActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.fragment.HelpFregment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The help screens of the older version: help menu (activity and fragment), FAQ list, help videos. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	@Test
	public void helpMenuOpensFaqVideosAndContact() {
		ActivityController<HelpActivity> c = Robolectric.buildActivity(HelpActivity.class).setup();
		// Index i of buttons must match index i of screens; adding an entry means adding it to
		// both arrays and raising the loop bound of 3.
		int[] buttons = { R.id.menuButton1, R.id.menuButton2, R.id.menuButton3 };
		Class<?>[] screens = { HelpFaqActivity.class, HelpVideoActivity.class, AlertActivity1.class };
		for (int i = 0; i < 3; i++) {
			c.get().findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
			// Returns the activity to the resumed state before the next button is clicked.
			c.pause().resume();
		}

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HelpFregment help = new HelpFregment();
		// commitNow attaches the fragment synchronously, so getView is non-null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, help).commitNow();
		help.getView().findViewById(R.id.menuButton3).performClick();
		// A fragment starts activities through its host, so the intent is read from the host's
		// shadow.
		assertEquals(AlertActivity1.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void faqRowOpensItsAnswerAndHelpVideoPlaysTheTutorial() {
		HelpFaqActivity faq = Robolectric.buildActivity(HelpFaqActivity.class).setup().get();
		ListView list = (ListView) faq.findViewById(R.id.listView1);
		// More than one row is required so that row 1, clicked next, exists.
		assertTrue(list.getAdapter().getCount() > 1);
		shadowOf(list).performItemClick(1);
		Intent answer = shadowOf(faq).getNextStartedActivity();
		assertEquals(HelpFaqDetailActivity.class.getName(), answer.getComponent().getClassName());
		assertNotNull(answer.getStringExtra("title"));
		// The answer is passed as HTML, so it starts with a paragraph tag.
		assertTrue(answer.getStringExtra("answer").startsWith("<p>"));

		HelpVideoActivity videos = Robolectric.buildActivity(HelpVideoActivity.class).setup().get();
		videos.findViewById(R.id.menuButton3).performClick();
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(MoviePlayerActivity.class.getName(), play.getComponent().getClassName());
		// The URL must equal what MNJApplication.getVideoUrl gives for 15, and the status goes as
		// the TUTORIAL_VIDEO ordinal in an int extra.
		assertEquals(MNJApplication.getVideoUrl(videos.getResources(), 15), play.getStringExtra("videoUrl"));
		assertEquals(MoviePlayerActivity.PlayerControllerStatus.TUTORIAL_VIDEO.ordinal(), play.getIntExtra("player_status", -1));
	}
}
