/*
 * Runs the main watch against the stub server, starting from the intent ProfileSelectActivity
 * sends. It checks the first recommended clip, pause and resume as the server's session status,
 * skipping with a rating that leads to the next clip and a stat, the bundled backup list when
 * recommendations fail, a failed close-watch, the language switch for non-VIP and free cases, and
 * the screens the player opens while pausing the watch. url and introShown are also used by the
 * other watch tests. tearDown resets the stub's down switch, the pulse and the FreeChangeEnglish
 * flag in the static PROPS.
 */
package com.selnozo.nickelodeon.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.MainMenuActivity;
import com.selnozo.nickelodeon.activity.MoreCoursesActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.OpenMembersActivity;
import com.selnozo.nickelodeon.activity.ProfileEditActivity;
import com.selnozo.nickelodeon.model.Profile;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import view.RatingDialog;

/** Watching, from the intent ProfileSelectActivity sends, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

	@After
	public void tearDown() {
		MNJApplication.getPulse().stopPulse();
		System.clearProperty("stubserver.down");
		MNJApplication.PROPS.setProperty("FreeChangeEnglish", "false");
	}

	static String url(String contentId, String lang) {
		// The stub CDN's layout: language, then media, then the clip id, then playlist.m3u8;
		// ProxyTest swaps the last part for a segment name.
		return "http://cdn.example/" + lang + "/media/" + contentId + "/playlist.m3u8";
	}

	/** Waits until the intro card has shown the clip's title and gone again. */
	static void introShown(MoviePlayerActivity player, String title) {
		TextView story = (TextView) player.findViewById(R.id.introduce_story_name);
		// First waits for the intro card to show the title, then for the card to be gone with the
		// video playing.
		TestSupport.run(() -> title.equals(story.getText().toString()));
		TestSupport.run(() -> player.findViewById(R.id.introduce).getVisibility() == View.GONE && player.isPlaying());
	}

	@Test
	public void playsTheRecommendationPausesResumesAndRatesThenPlaysTheNextClip() throws Exception {
		Profile profile = Player.signedIn("00:30:00");
		ActivityController<MoviePlayerActivity> c = Player.play(Player.fromProfileSelect(profile));
		MoviePlayerActivity player = c.get();
		// The wake lock from the start is kept to check that it is released later.
		PowerManager.WakeLock firstLock = ShadowPowerManager.getLatestWakeLock();
		assertEquals("open", Player.status(profile));
		assertEquals("BubbleStreet_E01", Player.content(profile));
		assertTrue(Player.playing(url("BubbleStreet_E01", "chi")));
		introShown(player, "The Big Splash");

		player.findViewById(R.id.pause_btn).performClick();
		assertFalse(player.isPlaying());
		// The click pauses at once, while the server's status changes later, hence the wait.
		TestSupport.run(() -> "paused".equals(Player.status(profile)));
		player.findViewById(R.id.pause_btn).performClick();
		assertTrue(player.isPlaying());
		TestSupport.run(() -> "open".equals(Player.status(profile)));

		player.findViewById(R.id.videoSkip).performClick();
		// Skipping opens the rating dialog, and its OK starts the next recommended clip.
		TestSupport.run(() -> ShadowDialog.getLatestDialog() instanceof RatingDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog rating = ShadowDialog.getLatestDialog();
		rating.findViewById(R.id.dialog_ok).performClick();
		TestSupport.run(() -> Player.playing(url("WonderGarden_E01", "chi")));
		TestSupport.run(() -> "WonderGarden_E01".equals(Player.content(profile)));
		introShown(player, "Seeds That Sing");
		// The stats list records the skipped clip with its tags and the like from the dialog.
		JSONObject stats = TestSupport.post(TestSupport.WS + "/stat/" + profile.getProfileIdentifier() + "/10/10/zh", null);
		assertTrue(stats.getJSONObject("stats").getJSONArray("item").toString().contains("The Big Splash|count,friendship,explore|like"));

		PowerManager.WakeLock lastLock = ShadowPowerManager.getLatestWakeLock();
		c.pause();
		// Pausing the activity must release both the first wake lock and the latest one.
		assertFalse(firstLock.isHeld());
		assertFalse(lastLock.isHeld());
	}

	@Test
	public void playsFromTheBundledBackupPlaylistWhenRecommendationsFail() throws Exception {
		// With the recommendation service down, the clip comes from the four ids of the bundled
		// list.
		System.setProperty("stubserver.down", "reco");
		Profile profile = Player.signedIn("00:30:00");
		Player.play(Player.fromProfileSelect(profile));
		String id = Player.content(profile);
		assertTrue(id, Arrays.asList("BubbleStreet_E01", "WonderGarden_E01", "BlueHarbour_E01", "PocoFriends_E01").contains(id));
		assertTrue(Player.playing(url(id, "chi")));
	}

	@Test
	public void playsTheNextClipAfterAFailedCloseWatch() throws Exception {
		Profile profile = Player.signedIn("00:30:00");
		MoviePlayerActivity player = Player.play(Player.fromProfileSelect(profile)).get();
		introShown(player, "The Big Splash");
		// The web-service token expires: the close-watch answers 401.
		TestSupport.prefs().edit().putString("MonNickelodeonJuniorCanalAuthenticationTokenKey", "expired").commit();
		// Skipping still moves to the next clip despite the 401.
		player.findViewById(R.id.videoSkip).performClick();
		TestSupport.run(() -> Player.playing(url("WonderGarden_E01", "chi")) && player.isPlaying());
	}

	@Test
	public void languageSwitchOpensTheUpsellForNonVipAndSwitchesWhenFree() throws Exception {
		Profile profile = Player.signedIn("00:30:00");
		MoviePlayerActivity player = Player.play(Player.fromProfileSelect(profile)).get();
		introShown(player, "The Big Splash");

		// With FreeChangeEnglish false and VIP 0, the switch opens the upsell, pauses the session
		// and keeps language 1.
		player.findViewById(R.id.language_chi).performClick();
		Intent upsell = Player.next(player, OpenMembersActivity.class);
		assertEquals("BubbleStreet_E01", upsell.getStringExtra("mnj.play.video.CONTENTID"));
		assertEquals(profile.getProfileIdentifier(), upsell.getStringExtra("profileId"));
		assertEquals(MoviePlayerActivity.class.getName(), MNJApplication.fallBackActivity);
		assertEquals("paused", Player.status(profile));
		assertEquals(1, MNJApplication.getContext().getVideoLang());

		MNJApplication.PROPS.setProperty("FreeChangeEnglish", "true");
		// Once English is free, the same click plays the English URL, sets language 2 and stores
		// that Chinese is not selected.
		player.findViewById(R.id.language_chi).performClick();
		TestSupport.run(() -> Player.playing(url("BubbleStreet_E01", "eng")) && player.isPlaying());
		assertEquals(2, MNJApplication.getContext().getVideoLang());
		assertFalse(TestSupport.prefs().getBoolean("MNJPreferencesSelectedLanguageIsChineseKey", true));
		assertEquals(View.VISIBLE, player.findViewById(R.id.language_eng).getVisibility());
		assertEquals("open", Player.status(profile));
	}

	@Test
	public void userIconMoreCoursesAndMenuPauseTheWatchAndOpenTheirScreens() throws Exception {
		Profile profile = Player.signedIn("00:30:00");
		ActivityController<MoviePlayerActivity> c = Player.play(Player.fromProfileSelect(profile));
		MoviePlayerActivity player = c.get();
		introShown(player, "The Big Splash");

		// The user icon opens profile editing for this profile and pauses the session.
		player.findViewById(R.id.player_user_icon_layout).performClick();
		Intent edit = Player.next(player, ProfileEditActivity.class);
		assertEquals(profile.getProfileIdentifier(), edit.getStringExtra("profileId"));
		assertEquals("paused", Player.status(profile));
		back(c, profile);

		player.findViewById(R.id.more_courses).performClick();
		Intent more = Player.next(player, MoreCoursesActivity.class);
		assertEquals("BubbleStreet_E01", more.getStringExtra("mnj.play.video.CONTENTID"));
		// MoreCoursesActivity gets the ivmall token stored in the preferences.
		assertEquals(TestSupport.prefs().getString("MonNickelodeonJuniorivmallTokenKey", null), more.getStringExtra("mnj.login.ivmall.TOKEN"));
		assertEquals("paused", Player.status(profile));
		back(c, profile);

		player.findViewById(R.id.imageView2).performClick();
		Intent menu = Player.next(player, MainMenuActivity.class);
		assertEquals("BubbleStreet_E01", menu.getStringExtra("mediaContentId"));
		// The menu is told that the session is over, with the paused clip's id.
		assertTrue(menu.getBooleanExtra("isSessionOver", false));
		assertEquals("paused", Player.status(profile));
	}

	/** The opened screen closes: the player comes back and resumes the watch. */
	private static void back(ActivityController<MoviePlayerActivity> c, Profile profile) {
		// Pausing and resuming the controller stands for the opened screen closing; the wait
		// requires playing and an open session.
		c.pause().resume();
		TestSupport.run(() -> c.get().isPlaying() && "open".equals(Player.status(profile)));
	}
}
