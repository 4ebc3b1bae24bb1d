/*
 * Exercises the model classes RegisterModel, User, Profile, Pulse and ContentModel, and
 * HTTPConnector, against StubServer, which starts once before the tests. Models report in one of
 * two ways: through a Handler, whose messages Messages queues and matches by their what code, or
 * through listener callbacks, which Events records as names checked in arrival order. Fetch
 * captures one raw HTTPConnector response with its status. The helpers at the bottom chain these
 * into common steps: registering by mobile, password and device logins, signing a User in with
 * stored credentials, and saving a new profile. Every wait uses WAIT as its limit.
 */
package com.selnozo.nickelodeon.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selnozo.library.HTTPConnector;
import com.selnozo.library.HTTPConnectorListener;
import com.selnozo.library.Identifier;
import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.TestSupport;

import entity.AutoRegResponse;
import entity.ContentInfoResponse;
import entity.LoginResponse;
import entity.SeriesContentListRequest;
import entity.SeriesContentListResponse;
import entity.ContentInfoRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The model classes against the stand-in server (stubs/server), started in this JVM and reached
 * through stubs/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

	/**
	 * Supplies device name suffixes in the range 0 to 999999.
	 */
	private static final Random RANDOM = new Random();
	/** How long an answer of the stand-in server may take. */
	private static final long WAIT = 15000;

	/**
	 * Runs once for the class, and the server then serves every test here.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Test
	public void registersWithTheSmsCodeOnly() throws Exception {
		String mobile = TestSupport.mobile();
		Messages m = new Messages();
		RegisterModel.getInstance().isMobileRegistered(mobile, m.handler);
		// Unknown mobiles get message 6 here; after registration the same call gives 5, and
		// getAuthCode answers with 2.
		m.next(6);
		RegisterModel.getInstance().getAuthCode(mobile, m.handler);
		m.next(2);
		// A wrong SMS code gives message 3 with errorCode 307, while the code the stub issued for
		// this mobile gives message 4 with a token.
		RegisterModel.getInstance().doRegister(mobile, "secret1", "wrong", null, "model", "", m.handler);
		assertEquals("307", ((LoginResponse) m.next(3)).getErrorCode());
		RegisterModel.getInstance().doRegister(mobile, "secret1", StubServer.smsCode(mobile), null, "model", "", m.handler);
		assertFalse(((LoginResponse) m.next(4)).getToken().isEmpty());
		RegisterModel.getInstance().isMobileRegistered(mobile, m.handler);
		m.next(5);
	}

	@Test
	public void logsInWithTheRightPasswordOnly() throws Exception {
		String mobile = register("secret1");
		// A wrong password gives 306 and an unknown mobile gives 102. Success gives 0, VIP level 0
		// and the stub's CDN domain.
		assertEquals("306", login(mobile, "secret2").getErrorCode());
		assertEquals("102", login(TestSupport.mobile(), "secret1").getErrorCode());
		LoginResponse ok = login(mobile, "secret1");
		assertEquals("0", ok.getErrorCode());
		assertEquals(0, ok.getIntVipLevel());
		assertEquals("cdn.example", ok.getCDNDomain());
	}

	@Test
	public void autoRegistersADeviceOnce() throws Exception {
		String device = "device-" + RANDOM.nextInt(1000000);
		AutoRegResponse first = autoRegister(device);
		AutoRegResponse again = autoRegister(device);
		assertEquals("0", first.getErrorCode());
		assertEquals(first.getAccountId(), again.getAccountId());
		// Registering the same device again returns the same account, with password 000000 and a
		// new token.
		assertEquals("000000", again.getPassWord());
		assertFalse(first.getToken().equals(again.getToken()));
	}

	@Test
	public void webServiceLoginAndProfiles() throws Exception {
		Events events = new Events();
		User user = User.getInstance();
		user.setUserListener(events);
		// An account id paired with a token the server does not know makes login report
		// loginFailed instead of a profile event.
		TestSupport.prefs().edit().putString("MonNickelodeonJuniorCanalAuthenticationAccountIDKey", "10001")
				.putString("MonNickelodeonJuniorivmallTokenKey", "no-such-token").commit();
		// With null arguments, the outcome depends on the stored preferences: the bad token here
		// fails, while the account stored by signIn succeeds.
		user.login(null, null, null, null);
		events.next("loginFailed");

		AutoRegResponse account = signIn(user, events);
		// A new device account has no profiles yet, so its login ends with noProfiles.
		events.next("noProfiles");
		assertEquals(account.getAccountId(), user.getUserId());

		Profile profile = newProfile("Lea", events);
		// The profile list is checked only after an explicit updateProfiles and its
		// profilesUpdated event, both here and after each change below.
		user.updateProfiles();
		events.next("profilesUpdated");
		assertEquals(1, user.getProfiles().size());
		assertEquals("Lea", user.getProfiles().get(0).getProfileName());
		assertTrue(user.getProfiles().get(0).isAvailable());

		// Renaming and calling updateProfile sends the change to the server, which confirms it
		// with the updated event.
		profile.setProfileName("Lena");
		profile.updateProfile();
		events.next("updated");
		user.updateProfiles();
		events.next("profilesUpdated");
		assertEquals("Lena", user.getProfile(profile.getProfileIdentifier()).getProfileName());

		profile.deleteProfile();
		events.next("deleted");
		user.updateProfiles();
		events.next("profilesUpdated");
		assertEquals(0, user.getProfiles().size());
	}

	@Test
	public void sessionOpensOnOneDevicePulsesAndCloses() throws Exception {
		Events events = new Events();
		User user = User.getInstance();
		user.setUserListener(events);
		signIn(user, events);
		events.next("noProfiles");
		Profile profile = newProfile("Tom", events);
		String session = MNJApplication.webServiceUrl() + "/session/" + profile.getProfileIdentifier();

		Fetch open = new Fetch();
		// Parameters go in the path as key=value pairs separated by ';', with a null body; the
		// answer names this device as the session holder.
		open.connector.postObjectAtUrl(session + "/id_device=" + Identifier.getId() + ";device_type=tv", null);
		assertEquals(200, open.status());
		assertEquals(Identifier.getId(), open.json().getJSONObject("session").getString("id_device"));

		MNJApplication.getPulse().setPulseListener(events);
		// One pulse event is enough before stopping.
		MNJApplication.getPulse().startPulse(profile);
		events.next("pulse");
		MNJApplication.getPulse().stopPulse();
		// Time left matches the session duration of 1200 set by newProfile, to within 1.
		assertEquals(1200f, MNJApplication.getPulse().getTimeLeft(), 1f);

		Fetch other = new Fetch();
		other.connector.postObjectAtUrl(session + "/id_device=other-device;device_type=tv", null);
		// While this device holds the session, another device is refused with 403.
		assertEquals(403, other.status());

		// closeProfile ends the session, after which the other device is accepted with 200.
		profile.closeProfile();
		events.next("closed");
		Fetch again = new Fetch();
		again.connector.postObjectAtUrl(session + "/id_device=other-device;device_type=tv", null);
		assertEquals(200, again.status());
	}

	@Test
	public void contentInfoAndSeriesList() throws Exception {
		Messages m = new Messages();
		ContentModel model = new ContentModel(MNJApplication.getContext(), m.handler);
		ContentInfoRequest info = new ContentInfoRequest();
		info.setContentId("BlueHarbour_E02");
		model.queryContentInfo(info);
		// Message 430 carries the episode info, including 3 capacity entries; an unknown id
		// answers with 431 instead.
		ContentInfoResponse episode = (ContentInfoResponse) m.next(430);
		assertEquals("Hello Seagull", episode.getTitle());
		assertEquals(3, episode.getCapacity().size());
		info.setContentId("NoSuchEpisode");
		model.queryContentInfo(info);
		m.next(431);

		SeriesContentListRequest series = new SeriesContentListRequest(null);
		series.setGuid("series-poco");
		model.querySeriesContentList(series);
		// Message 451 carries the series and its three episodes, the first being PocoFriends_E01;
		// an unknown guid answers with 452.
		SeriesContentListResponse list = (SeriesContentListResponse) m.next(451);
		assertEquals("series-poco", list.getSeriesGuid());
		assertEquals(3, list.getEpisodeList().size());
		assertEquals("PocoFriends_E01", list.getEpisodeList().get(0).contentId);
		series.setGuid("no-such-series");
		model.querySeriesContentList(series);
		m.next(452);
	}

	// ------------------------------------------------------------------------------------------

	/** A new account registered by mobile with the SMS code; returns its mobile. */
	private static String register(String password) throws Exception {
		String mobile = TestSupport.mobile();
		Messages m = new Messages();
		RegisterModel.getInstance().getAuthCode(mobile, m.handler);
		m.next(2);
		// Uses the code the stub issued for this mobile after getAuthCode. Message 4 confirms the
		// registration.
		RegisterModel.getInstance().doRegister(mobile, password, StubServer.smsCode(mobile), null, "model", "", m.handler);
		m.next(4);
		return mobile;
	}

	private static LoginResponse login(String mobile, String password) throws Exception {
		LoginResponse response = new LoginResponse();
		// loginIvmall reports to a handler. TestSupport.answer supplies one and returns the answer
		// within WAIT as JSON text, which is parsed as the app would parse it.
		response.parse(new JSONObject(TestSupport.answer(h -> User.loginIvmall(mobile, password, h), WAIT)));
		return response;
	}

	private static AutoRegResponse autoRegister(String device) throws Exception {
		AutoRegResponse response = new AutoRegResponse();
		response.parse(new JSONObject(TestSupport.answer(h -> User.autoRegist(device, h), WAIT)));
		return response;
	}

	/** A new device account, stored as a login stores it, then logged in to the web service. */
	private static AutoRegResponse signIn(User user, Events events) throws Exception {
		AutoRegResponse account = autoRegister("device-" + UUID.randomUUID());
		// The account is stored the way a login stores it, so the argument-less user.login below
		// finds it. The login's events are left for the caller to read.
		TestSupport.store(account.getAccountId(), account.getUserName(), account.getPassWord(), account.getToken());
		user.login(null, null, null, null);
		return account;
	}

	private static Profile newProfile(String name, Events events) throws Exception {
		Profile profile = new Profile();
		profile.setProfileName(name);
		// These values fill a complete profile; the same 1200 duration is what the pulse test
		// later reads back as time left.
		profile.setProfileBirthdate(5);
		profile.setProfileGender(Profile.ProfileGender.FEMALE);
		profile.setProfileProgramStereotype(1);
		profile.setProfileSessionDuration(1200);
		Map<String, String> program = new HashMap<String, String>();
		program.put("count", "3");
		profile.setProfileProgramDetailed(program);
		profile.setProfileListener(events);
		// saveProfile gets the identifier from the server, so it is read only after the saved
		// event.
		profile.saveProfile();
		events.next("saved");
		assertNotNull(profile.getProfileIdentifier());
		return profile;
	}

	/** The messages a model sends to its Handler. */
	private static class Messages {
		/**
		 * handleMessage fills this list on the main looper, and next drains it in arrival order.
		 */
		final List<Message> received = new ArrayList<Message>();
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the looper recycles the Message passed in once
				// handleMessage returns.
				received.add(Message.obtain(msg));
			}
		};

		Object next(int what) throws InterruptedException {
			// Waits up to WAIT for any message, then requires the oldest one to have the expected
			// code and returns its payload.
			TestSupport.await(() -> !received.isEmpty(), WAIT);
			Message msg = received.remove(0);
			assertEquals(what, msg.what);
			return msg.obj;
		}
	}

	/** One HTTPConnector request with its status. */
	private static class Fetch implements HTTPConnectorListener {
		/**
		 * The connector reports back to this object, which keeps the body and the response.
		 */
		final HTTPConnector connector = new HTTPConnector(this);
		HttpResponse response;
		byte[] data;
		boolean failed;

		public void onDataFetched(HTTPConnector c, byte[] data, HttpResponse response, byte[] cached) {
			this.data = data;
			this.response = response;
		}

		public void onFailure(HTTPConnector c) {
			failed = true;
		}

		int status() throws InterruptedException {
			// Either callback ends the wait, and a failure fails the test before the status is
			// read.
			TestSupport.await(() -> response != null || failed, WAIT);
			assertFalse("request failed", failed);
			return response.getStatusLine().getStatusCode();
		}

		/**
		 * Decodes the body as UTF-8 JSON; it should be called after status(), once the data has
		 * arrived.
		 */
		JSONObject json() throws Exception {
			return new JSONObject(new String(data, "UTF-8"));
		}
	}

	/** The callbacks of User, Profile and Pulse, in order. */
	private static class Events implements User.UserListener, Profile.ProfileListener, Pulse.PulseListener {
		/**
		 * Names of the callbacks in the order they arrived; next removes them from the front.
		 */
		final List<String> received = new ArrayList<String>();

		void next(String expected) throws InterruptedException {
			// Fails unless the oldest event is the expected one, so every event must be consumed
			// in order, including ones a test does not care about.
			TestSupport.await(() -> !received.isEmpty(), WAIT);
			assertEquals(expected, received.remove(0));
		}

		public void onNoProfilesFound() {
			received.add("noProfiles");
		}

		public void onProfilesInitialized() {
			received.add("profilesInitialized");
		}

		public void onProfilesUpdated() {
			received.add("profilesUpdated");
		}

		public void onLoginFailed() {
			received.add("loginFailed");
		}

		public void onProfileSaved() {
			received.add("saved");
		}

		public void onProfileSaveFailed() {
			received.add("saveFailed");
		}

		public void onProfileUpdated() {
			received.add("updated");
		}

		public void onProfileClosed() {
			received.add("closed");
		}

		public void onProfileForceClosed() {
			received.add("forceClosed");
		}

		public void onProfileDeleted() {
			received.add("deleted");
		}

		public void onPulseUpdate() {
			received.add("pulse");
		}

		public void onSessionAlmostOver() {
			received.add("almostOver");
		}

		public void onSessionOver() {
			received.add("over");
		}
	}
}
