/*
 * Drives the profile screens under Robolectric one activity at a time: each screen is built from
 * the extras of the intent its predecessor started, fetched with TestSupport.next, so the profile
 * being built travels as intent extras rather than through a real back stack. Outcomes are checked
 * on the screens and in the server's copy of each profile via TestSupport.serverProfile. Tests
 * that need an account call signedIn, add profiles through Fixture and open a session under
 * Identifier.getId() before the first screen.
 */
package com.selnozo.nickelodeon.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnozo.library.Identifier;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity.MovieControllerStatus;
import com.selnozo.nickelodeon.activity.MoviePlayerActivity.PlayerControllerStatus;
import com.selnozo.nickelodeon.activity.ProfileAgeGenderActivity;
import com.selnozo.nickelodeon.activity.ProfileBirthdayActivity;
import com.selnozo.nickelodeon.activity.ProfileBirthdayActivity2;
import com.selnozo.nickelodeon.activity.ProfileEditActivity;
import com.selnozo.nickelodeon.activity.ProfileMenuActivity;
import com.selnozo.nickelodeon.activity.ProfileNameActivity;
import com.selnozo.nickelodeon.activity.ProfileProgramActivity;
import com.selnozo.nickelodeon.activity.ProfileProgramDetailActivity;
import com.selnozo.nickelodeon.activity.ProfileSessionDurationActivity;
import com.selnozo.nickelodeon.model.Profile;
import com.selnozo.nickelodeon.model.User;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** ProfileMenuActivity and the step-by-step screens on ProfileCreationActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFlowTest {

	@Before
	public void setUp() {
		TestSupport.start();
	}

	/** Menu create, then name (remote), birthday (arrows), gender, tutorial, custom program and its dots; the profile is saved. */
	@Test
	public void createsAProfileStepByStep() throws Exception {
		TestSupport.signedIn();
		// Ann's session is opened here so the end of the test can show that creating Zoe closed
		// it.
		Profile ann = Fixture.addProfile("Ann", 1800);
		TestSupport.openSession(ann.getProfileIdentifier(), Identifier.getId());
		ProfileMenuActivity menu = start(ProfileMenuActivity.class,
				new Intent().putExtra("profileId", ann.getProfileIdentifier())).get();
		menu.findViewById(R.id.menuButton3).performClick();

		ProfileNameActivity name = start(ProfileNameActivity.class, TestSupport.next(menu, ProfileNameActivity.class)).get();
		((EditText) name.findViewById(R.id.fontEditText1)).setText(" Zoe ");
		// The name has a space on each side yet is saved as Zoe. A D-pad down event reaches the
		// activity before Continue, as it would from a remote.
		name.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		name.findViewById(R.id.menu_continue).performClick();

		ProfileBirthdayActivity2 birthday = start(ProfileBirthdayActivity2.class,
				TestSupport.next(name, ProfileBirthdayActivity2.class)).get();
		// Eight year steps up, then one month step down and one day step down, end on the date the
		// server must hold: 2018-12-31.
		for (int i = 0; i < 8; i++) {
			birthday.findViewById(R.id.yearUpArrow).performClick();
		}
		birthday.findViewById(R.id.monthDownArrow).performClick();
		birthday.findViewById(R.id.dayDownArrow).performClick();
		assertEquals("31", ((TextView) birthday.findViewById(R.id.dayValue)).getText().toString());
		birthday.findViewById(R.id.menu_continue).performClick();

		ProfileAgeGenderActivity gender = start(ProfileAgeGenderActivity.class,
				TestSupport.next(birthday, ProfileAgeGenderActivity.class)).get();
		gender.findViewById(R.id.genderGirl).performClick();
		gender.findViewById(R.id.menu_continue).performClick();
		// Gender leads to the player for the tutorial, which names the screen to open after it in
		// nextActivityClass.
		Intent tutorial = TestSupport.next(gender, MoviePlayerActivity.class);
		assertEquals(ProfileProgramActivity.class.getName(), tutorial.getStringExtra("nextActivityClass"));

		// The tutorial's startNextActivity hands on the profile being built and the one to close.
		Intent afterTutorial = new Intent().putExtra("parcelableProfileKey", (Profile) tutorial.getParcelableExtra("parcelableProfileKey"))
				.putExtra("profileToCloseKey", tutorial.getStringExtra("profileToCloseKey"));
		ProfileProgramActivity program = start(ProfileProgramActivity.class, afterTutorial).get();
		program.findViewById(R.id.menuButton1).performClick();

		ProfileProgramDetailActivity detail = start(ProfileProgramDetailActivity.class,
				TestSupport.next(program, ProfileProgramDetailActivity.class)).get();
		ListView list = (ListView) detail.findViewById(R.id.listView1);
		// getView gets a null convertView, so each call builds a fresh row. dot2 is held in a
		// variable so that both clicks and the check act on one view, and two clicks leave it
		// unselected.
		list.getAdapter().getView(2, null, list).findViewById(R.id.dot3).performClick();
		View dot2 = list.getAdapter().getView(1, null, list).findViewById(R.id.dot2);
		dot2.performClick();
		dot2.performClick();
		assertFalse(dot2.isSelected());
		detail.findViewById(R.id.menu_continue).performClick();

		// The -1 defaults make a missing extra fail instead of reading as a status.
		Intent player = TestSupport.next(detail, MoviePlayerActivity.class);
		assertEquals(MovieControllerStatus.CLEAN_START.ordinal(), player.getIntExtra("status", -1));
		assertEquals(PlayerControllerStatus.TUTORIAL_VIDEO.ordinal(), player.getIntExtra("player_status", -1));
		// The player's profileId names the new profile on the server, which holds the trimmed
		// name, the arrows' date, girl as F, and the program and session settings this flow left.
		JSONObject zoe = TestSupport.serverProfile(player.getStringExtra("profileId"));
		assertEquals("Zoe", zoe.getString("firstname"));
		assertEquals("2018-12-31", zoe.getString("birthdate"));
		assertEquals("F", zoe.getString("gender"));
		assertEquals(0, zoe.getInt("id_stereotype"));
		assertEquals("3", zoe.getJSONObject("preferences").getString("count"));
		assertEquals("1", zoe.getJSONObject("preferences").getString("memorize"));
		assertEquals("00:30:00", zoe.getJSONObject("configuration").getString("sessionTime"));
		assertEquals("none", TestSupport.serverProfile(ann.getProfileIdentifier()).getString("session_status"));
	}

	/** An empty name, an impossible date and a future date each show their alert. */
	@Test
	public void refusesAnEmptyNameAndABadDate() {
		ActivityController<ProfileNameActivity> controller = start(ProfileNameActivity.class, new Intent());
		ProfileNameActivity name = controller.get();
		((EditText) name.findViewById(R.id.fontEditText1)).setText("  ");
		name.findViewById(R.id.menu_continue).performClick();
		Fixture.alert(name, R.string.profile_name_missing);
		// Pausing and resuming brings the name screen back to the front, as after the alert
		// closes.
		controller.pause().resume();
		((EditText) name.findViewById(R.id.fontEditText1)).setText("Zoe");
		name.findViewById(R.id.menu_continue).performClick();

		ProfileBirthdayActivity birthday = start(ProfileBirthdayActivity.class,
				TestSupport.next(name, ProfileBirthdayActivity.class)).get();
		// April 31 does not exist: the alert shows and the day field is emptied.
		date(birthday, "18", "4", "31");
		Fixture.alert(birthday, "请输入正确的生日");
		assertEquals("", ((EditText) birthday.findViewById(R.id.dayValue)).getText().toString());
		// A year of 99 is refused as later than today.
		date(birthday, "99", "01", "01");
		Fixture.alert(birthday, "生日不能晚于今天");
		date(birthday, "18", "4", "30");
		Intent next = TestSupport.next(birthday, ProfileAgeGenderActivity.class);
		assertEquals("Zoe", ((Profile) next.getParcelableExtra("parcelableProfileKey")).getProfileName());
	}

	/** Edit opens the editor; create with three profiles shows no slot; delete closes the session and deletes the profile. */
	@Test
	public void menuEditsRefusesAFourthAndDeletes() throws Exception {
		TestSupport.signedIn();
		// Three profiles leave no slot, so the create button shows an alert instead of the name
		// screen.
		Profile ann = Fixture.addProfile("Ann", 1800);
		Fixture.addProfile("Ben", 1800);
		Fixture.addProfile("Cid", 1800);
		TestSupport.openSession(ann.getProfileIdentifier(), Identifier.getId());
		ActivityController<ProfileMenuActivity> controller = start(ProfileMenuActivity.class,
				new Intent().putExtra("profileId", ann.getProfileIdentifier()));
		ProfileMenuActivity menu = controller.get();
		menu.findViewById(R.id.menuButton1).performClick();
		assertEquals(ann.getProfileIdentifier(), TestSupport.next(menu, ProfileEditActivity.class).getStringExtra("profileId"));
		controller.pause().resume();

		menu.findViewById(R.id.menuButton3).performClick();
		Fixture.alert(menu, R.string.profile_no_slot_available_for_creation);
		// An OK result from the alert is delivered to the menu, as closing the alert would.
		shadowOf(menu).receiveResult(new Intent(menu, AlertActivity.class), Activity.RESULT_OK, new Intent());

		// Delete first asks for confirmation naming the profile; the OK result goes on with the
		// deletion.
		menu.findViewById(R.id.menuButton4).performClick();
		Intent confirm = TestSupport.next(menu, AlertActivity.class);
		assertTrue(confirm.getStringExtra("AlertMessageKey").contains("Ann"));
		shadowOf(menu).receiveResult(confirm, Activity.RESULT_OK, new Intent());
		// The deletion ends later, so the test polls until the delete button hides. After that,
		// Ann is gone from the server, two profiles remain, and the edit and back buttons are
		// hidden too.
		TestSupport.await(() -> menu.findViewById(R.id.menuButton4).getVisibility() == View.INVISIBLE);
		assertNull(TestSupport.serverProfile(ann.getProfileIdentifier()));
		assertEquals(2, User.getInstance().getProfiles().size());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.menuButton1).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.menu_back).getVisibility());
	}

	/** From the player's menu behind the parental gate: a longer session reaches the server and the video resumes. */
	@Test
	public void sessionDurationReachesTheServer() throws Exception {
		TestSupport.signedIn();
		Profile ann = Fixture.addProfile("Ann", 1800);
		TestSupport.openSession(ann.getProfileIdentifier(), Identifier.getId());
		// Opened as from the player's menu: START status, editing mode, quit instead of back, and
		// Ann's id.
		ProfileSessionDurationActivity duration = start(ProfileSessionDurationActivity.class, new Intent()
				.putExtra("status", MovieControllerStatus.START.ordinal()).putExtra("isEditingExtraKey", true)
				.putExtra("UseQuitNotBack", true).putExtra("profileId", ann.getProfileIdentifier())).get();
		// One up step reads 35 on screen and is saved as 00:35:00.
		duration.findViewById(R.id.upArrow).performClick();
		assertEquals("35", ((TextView) duration.findViewById(R.id.sessionDuration)).getText().toString());
		duration.findViewById(R.id.menu_continue).performClick();

		// Continue goes back to the player for Ann with forceReprise set, and closes her session
		// on the server.
		Intent player = TestSupport.next(duration, MoviePlayerActivity.class);
		assertEquals(ann.getProfileIdentifier(), player.getStringExtra("profileId"));
		assertTrue(player.getBooleanExtra("forceReprise", false));
		JSONObject saved = TestSupport.serverProfile(ann.getProfileIdentifier());
		assertEquals("00:35:00", saved.getJSONObject("configuration").getString("sessionTime"));
		assertEquals("none", saved.getString("session_status"));
	}

	/**
	 * Copies only the extras of the given intent onto an explicit intent for screen, so an intent
	 * another screen started can be passed whole; setup() brings the activity to resumed with its
	 * views ready.
	 */
	private static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static void date(ProfileBirthdayActivity birthday, String yy, String mm, String dd) {
		((EditText) birthday.findViewById(R.id.yearValue)).setText(yy);
		((EditText) birthday.findViewById(R.id.monthValue)).setText(mm);
		((EditText) birthday.findViewById(R.id.dayValue)).setText(dd);
		birthday.findViewById(R.id.menu_continue).performClick();
		// Runs main-looper tasks due in the next three seconds, so delayed work from Continue has
		// happened before the caller checks.
		shadowOf(birthday.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
