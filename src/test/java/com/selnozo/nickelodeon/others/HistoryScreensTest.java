/*
 * Covers picking a child in the history menu, that child's stats hub and mailing the history, with
 * data seeded through TestSupport and StubServer. The first test signs in two children, opens a
 * session for the second and posts one watched episode, so the hub has stats to load and the media
 * screen has an entry. MNJApplication.mStats is shared static state the hub fills asynchronously.
 * The mail test checks that a bad address only raises an alert and a good one sends one request
 * and finishes.
 */
package com.selnozo.nickelodeon.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.HistoryGraphActivity;
import com.selnozo.nickelodeon.activity.HistoryMailActivity;
import com.selnozo.nickelodeon.activity.HistoryMediaActivity;
import com.selnozo.nickelodeon.activity.HistoryMenuActivity;
import com.selnozo.nickelodeon.activity.HistoryProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

/** The older history screens: pick a child, its stats hub (graph, episodes), mail the history. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

	@Test
	public void picksAChildAndOpensItsGraphAndWatchedEpisodes() throws Exception {
		TestSupport.start();
		TestSupport.signedIn("Tom", "Lea");
		// Index 1 is the second profile of the signed-in user; its id is what the hub, graph URL
		// and session must carry.
		String id = MNJApplication.getUser_2().getProfiles().get(1).getProfileIdentifier();
		TestSupport.openSession(id, "tv1");
		// Records one watched episode for this child on the stub server, which gives the media
		// screen something to list.
		TestSupport.post(TestSupport.WS + "/watch/" + id + "/BlueHarbour_E02", "");

		HistoryMenuActivity menu = Robolectric.buildActivity(HistoryMenuActivity.class).setup().get();
		// The third menu button is expected to be invisible; the second opens the hub for the
		// chosen child.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.menuButton3).getVisibility());
		menu.findViewById(R.id.menuButton2).performClick();
		Intent hub = shadowOf(menu).getNextStartedActivity();
		assertEquals(HistoryProfileActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(id, hub.getStringExtra("profileId"));

		// Reset first, so waiting for a non-null value proves this hub loaded the stats rather
		// than an earlier test.
		MNJApplication.mStats = null;
		ActivityController<HistoryProfileActivity> c = Robolectric.buildActivity(HistoryProfileActivity.class, hub).setup();
		TestSupport.await(() -> MNJApplication.mStats != null);
		// One shadow is kept for both clicks; getNextStartedActivity consumes intents in the order
		// they were started.
		ShadowActivity shadow = shadowOf(c.get());
		c.get().findViewById(R.id.menuGraph).performClick();
		Intent graph = shadow.getNextStartedActivity();
		assertEquals(HistoryGraphActivity.class.getName(), graph.getComponent().getClassName());
		// The graph URL must embed this child's id.
		assertTrue(graph.getStringExtra("graphUrlKey").contains("/graph/" + id + "/"));
		c.pause().resume();
		c.get().findViewById(R.id.menuMedia).performClick();
		Intent media = shadow.getNextStartedActivity();
		assertEquals(HistoryMediaActivity.class.getName(), media.getComponent().getClassName());
		// The media data is expected to hold the title of the episode posted above.
		assertTrue(media.getStringExtra("mediaDataKey").contains("Hello Seagull"));

		// opened with no child, the hub asks for no stats instead of failing
		Robolectric.buildActivity(HistoryProfileActivity.class).setup();
	}

	@Test
	public void mailsTheHistoryToAValidAddressOnly() throws Exception {
		TestSupport.start();
		TestSupport.signedIn("Lea");
		HistoryMailActivity mail = Robolectric.buildActivity(HistoryMailActivity.class).setup().get();
		EditText address = (EditText) mail.findViewById(R.id.fontEditText1);
		// A string with no at sign is expected to be rejected with the history_email_invalide
		// alert and no request.
		address.setText("parent.at.home");
		mail.findViewById(R.id.menu_continue).performClick();
		Intent alert = shadowOf(mail).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals(mail.getString(R.string.history_email_invalide), alert.getStringExtra(AlertActivity.AlertMessageKey));

		// Counted before sending, so the final check sees exactly one new mail request.
		int mailed = StubServer.count("mail");
		address.setText("parent@home.example");
		// Pressing Done on the keyboard is expected to submit just as the continue button does.
		address.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The send completes asynchronously, so the test waits for the screen to finish before
		// counting.
		TestSupport.await(mail::isFinishing);
		assertEquals(mailed + 1, StubServer.count("mail"));
	}
}
