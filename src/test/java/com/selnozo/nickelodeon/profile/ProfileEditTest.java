/*
 * Drives ProfileEditActivity through its info and ability tabs. It checks what reaches the server
 * through TestSupport.serverProfile and which MoviePlayerActivity intent follows. open builds the
 * screen from the given extras and idles the main looper, and tab switches tabs the same way. type
 * fills the name and the short year, month and day fields, and rate clicks a dot in one row of the
 * ability list. Profiles made with Fixture.addProfile already exist on the server before the
 * screen opens, so editing, counting and the refusal of a fourth profile are checked against them.
 */
package com.selnozo.nickelodeon.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.EndOfServiceActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity.MovieControllerStatus;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity.PlayerControllerStatus;
import com.selnozo.nickelodeon.activity.ProfileEditActivity;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ProfileEditActivity with its tabs ProfileEditFregment and ProfileProgramDetailFregment. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	@Before
	public void setUp() {
		// Each test signs in itself where it needs an account, so setUp only calls
		// TestSupport.start.
		TestSupport.start();
	}

	/** Continue with no profile opens the editor; the abilities, then name, birth date and gender are saved. */
	@Test
	public void createsTheFirstProfileWithWhatTheUserSet() throws Exception {
		TestSupport.signedIn();
		// Opened with profileCreationAllowedBackKey false and no profileId, the screen starts a
		// new profile.
		ProfileEditActivity activity = open(new Intent().putExtra("profileCreationAllowedBackKey", false));
		tab(activity, R.id.baby_ability);
		// Row 2 with dot3 is saved as preferences.count 3. In the edit test, row 1 with dot2 gives
		// memorize 2, so the dot number is the stored value.
		rate(activity, 2, R.id.dot3);
		tab(activity, R.id.baby_info);
		type(activity, "Mia", "19", "03", "05");
		activity.findViewById(R.id.girl).performClick();
		activity.findViewById(R.id.menu_continue_of_profileedit).performClick();

		Intent player = TestSupport.next(activity, MoviePlayerActivity.class);
		assertEquals(MovieControllerStatus.CLEAN_START.ordinal(), player.getIntExtra("status", -1));
		JSONObject saved = TestSupport.serverProfile(player.getStringExtra("profileId"));
		assertEquals("Mia", saved.getString("firstname"));
		// The typed year 19 is saved with a 20 prefix, and month and day keep their two digits.
		assertEquals("2019-03-05", saved.getString("birthdate"));
		assertEquals("F", saved.getString("gender"));
		assertEquals("3", saved.getJSONObject("preferences").getString("count"));
		// Row 1 was not rated here, so memorize keeps the value 1 it had before.
		assertEquals("1", saved.getJSONObject("preferences").getString("memorize"));
		// No session length is set in this flow, and the new profile is saved with 00:30:00.
		assertEquals("00:30:00", saved.getJSONObject("configuration").getString("sessionTime"));
	}

	/** A one-digit year is 200x; a second tap on continue while the first save runs makes no second profile. */
	@Test
	public void savesAOneDigitYearOnceWhateverTheTaps() throws Exception {
		TestSupport.signedIn();
		ProfileEditActivity activity = open(new Intent().putExtra("profileCreationAllowedBackKey", false));
		type(activity, "Mia", "9", "03", "05");
		View save = activity.findViewById(R.id.menu_continue_of_profileedit);
		save.performClick();
		// Nothing idles the looper between the clicks, so the second one arrives while the first
		// save is still under way.
		save.performClick();

		Intent player = TestSupport.next(activity, MoviePlayerActivity.class);
		assertEquals("2009-03-05", TestSupport.serverProfile(player.getStringExtra("profileId")).getString("birthdate"));
		// Two seconds of clock let any save queued by the second click run before the list is
		// read, so a count of 1 shows that it made no second profile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Fixture.refresh();
		assertEquals(1, User.getInstance().getProfiles().size());
	}

	/** From the player's user icon: the new name and rating reach the server, the session length stays, the video resumes. */
	@Test
	public void editsAProfileAndGoesBackToTheVideo() throws Exception {
		TestSupport.signedIn();
		// 45 * 60 = 2700 seconds, which the server still shows as 00:45:00 after the edit, so the
		// editor keeps the session length.
		Profile leo = Fixture.addProfile("Leo", 45 * 60);
		ProfileEditActivity activity = open(new Intent().putExtra("activity", MoviePlayerActivity.class.getName())
				.putExtra("profileId", leo.getProfileIdentifier()).putExtra("mediaTimeLeft", 60000)
				.putExtra("isSessionOver", false).putExtra("mediaContentId", "BlueHarbour_E02")
				.putExtra("mediaCurrentPosition", 12000));
		// The name field is read only after the profile's program details have loaded.
		TestSupport.await(() -> leo.getProfileProgramDetailed() != null);
		EditText name = (EditText) activity.findViewById(R.id.cellText);
		assertEquals("Leo", name.getText().toString());
		name.setText("Leon");
		tab(activity, R.id.baby_ability);
		rate(activity, 1, R.id.dot2);
		activity.findViewById(R.id.menu_continue_of_profileedit).performClick();

		Intent player = TestSupport.next(activity, MoviePlayerActivity.class);
		assertEquals(MovieControllerStatus.START.ordinal(), player.getIntExtra("status", -1));
		assertEquals(PlayerControllerStatus.FEATURE_FILM.ordinal(), player.getIntExtra("player_status", -1));
		assertEquals(leo.getProfileIdentifier(), player.getStringExtra("profileId"));
		// The position 12000 passed in comes back as forceVideoPositionKey, and the time left and
		// content id are passed through unchanged.
		assertEquals(12000, player.getIntExtra("forceVideoPositionKey", 0));
		assertEquals(60000, player.getIntExtra("mediaTimeLeft", 0));
		assertEquals("BlueHarbour_E02", player.getStringExtra("mediaContentId"));
		JSONObject saved = TestSupport.serverProfile(leo.getProfileIdentifier());
		assertEquals("Leon", saved.getString("firstname"));
		assertEquals("2", saved.getJSONObject("preferences").getString("memorize"));
		assertEquals("00:45:00", saved.getJSONObject("configuration").getString("sessionTime"));
	}

	/** An impossible or future birth date shows its alert; a fourth profile is refused by the server. */
	@Test
	public void refusesABadDateAndAFourthProfile() throws Exception {
		TestSupport.signedIn();
		Profile ana = Fixture.addProfile("Ana", 1800);
		ProfileEditActivity activity = open(new Intent().putExtra("profileId", ana.getProfileIdentifier()));
		// Month 13 is impossible; switching to the ability tab checks the date and shows the
		// alert.
		type(activity, "Ana", "18", "13", "05");
		tab(activity, R.id.baby_ability);
		Fixture.alert(activity, "请输入正确的生日");
		tab(activity, R.id.baby_info);
		// By the same prefix rule as 9 becoming 2009, 99 becomes 2099, which is later than today.
		type(activity, "Ana", "99", "01", "01");
		tab(activity, R.id.baby_ability);
		Fixture.alert(activity, "生日不能晚于今天");

		Fixture.addProfile("Bob", 1800);
		Fixture.addProfile("Cat", 1800);
		// Opened without a profileId, the editor starts a new profile, the fourth after Ana, Bob
		// and Cat.
		ProfileEditActivity fourth = Robolectric.buildActivity(ProfileEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class).putExtra("is_dredge", false))
				.setup().get();
		fourth.findViewById(R.id.menu_continue_of_profileedit).performClick();
		// The server refuses it, the alert shows profile_creation_failed, and the refreshed list
		// still holds three.
		Fixture.alert(fourth, R.string.profile_creation_failed);
		Fixture.refresh();
		assertEquals(3, User.getInstance().getProfiles().size());
	}

	private static ProfileEditActivity open(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class).putExtras(extras);
		ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
		// Idling runs what the screen posted while starting, before the test reads or clicks its
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void tab(ProfileEditActivity activity, int tab) {
		activity.findViewById(tab).performClick();
		// A tab click swaps the shown fragment through posted work, so the looper is idled before
		// the new tab's views are used.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(ProfileEditActivity activity, String name, String yy, String mm, String dd) {
		((EditText) activity.findViewById(R.id.cellText)).setText(name);
		((EditText) activity.findViewById(R.id.yearValue)).setText(yy);
		((EditText) activity.findViewById(R.id.monthValue)).setText(mm);
		((EditText) activity.findViewById(R.id.dayValue)).setText(dd);
	}

	/** Clicks a dot of one ability's row on tab 2 and checks the row shows it. */
	private static void rate(ProfileEditActivity activity, int row, int dot) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// getView builds the row straight from the adapter, so the click and the selection check
		// act on that same row view, not on a child of the list.
		View cell = list.getAdapter().getView(row, null, list);
		cell.findViewById(dot).performClick();
		assertTrue(cell.findViewById(dot).isSelected());
	}
}
