/*
 * Starts the app as the launcher does and follows the splash to the screen it picks. With no
 * stored account it goes to the front page, with a stored account that logs in it goes to
 * Continue, and with a refused stored password it goes to the login form.
 */
package com.selnozo.nickelodeon.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.AlertActivity;
import com.selnozo.nickelodeon.activity.LoginActivity;
import com.selnozo.nickelodeon.fragment.ContinueFragment;
import com.selnozo.nickelodeon.fragment.FrontpageFragment;
import com.selnozo.nickelodeon.fragment.LoginFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app starts from LoginActivity (splash), then goes to the front page, Continue or the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		App.fresh();
	}

	@Test
	public void splashShowsTheVersionPlaysTheSoundAndGoesToTheFrontPage() {
		// The package's launch intent must resolve to LoginActivity, and the activity is built
		// from that same intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.versions_text)).getText().toString());
		// Half a second of looper time lets the splash ask for its sound. The SoundPool is read
		// from the sound player's mSoundPool field, and reporting the login sound as loaded makes
		// it play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		SoundPool sounds = ReflectionHelpers.getField(MNJApplication.getSoundPlayer(), "mSoundPool");
		shadowOf(sounds).notifyResourceLoaded(R.raw.login, true);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.login));

		// The splash then moves to the front page on its own.
		App.awaitScreen(activity, FrontpageFragment.class);
	}

	@Test
	public void storedAccountLogsInAndReachesContinue() throws Exception {
		TestSupport.stored();
		App.start(ContinueFragment.class);
		// Reaching Continue comes with isLoggedInIvmall set.
		assertTrue(MNJApplication.getUser_2().isLoggedInIvmall());
	}

	@Test
	public void wrongStoredPasswordLeadsToTheLoginForm() throws Exception {
		JSONObject account = TestSupport.stored();
		// The stored password no longer matches, so the automatic login at start fails.
		TestSupport.prefs().edit().putString("MonNickelodeonJuniorAuthenticationPasswordKey", "changed1").commit();

		LoginActivity activity = App.start(LoginFragment.class);
		Intent alert = App.started(AlertActivity.class);
		// The alert shows login_error_0, the form keeps the stored user name, and the stored
		// password and token are removed.
		assertEquals(activity.getString(R.string.login_error_0), alert.getStringExtra("AlertMessageKey"));
		assertEquals(account.getString("userName"), ((TextView) activity.findViewById(R.id.userNameTxt)).getText().toString());
		assertNull(TestSupport.prefs().getString("MonNickelodeonJuniorAuthenticationPasswordKey", null));
		assertNull(TestSupport.prefs().getString("MonNickelodeonJuniorivmallTokenKey", null));

		// the account id stays without its token: the web-service login is refused, not a crash
		TestSupport.login();
		assertEquals(-3, MNJApplication.getUser_2().getErrorCode());
	}
}
