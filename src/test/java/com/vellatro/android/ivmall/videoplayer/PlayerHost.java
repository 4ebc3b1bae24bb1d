/*
 * Sets up what each player test needs before it runs, and closes its screens after. startHost
 * installs Robolectric media hooks so every created MediaPlayer lands in media and each prepared
 * source reports a 1280x720 size, makes Wi-Fi the active network, builds a plain host activity and
 * waits for init's callback. Screens are opened from the intents the host or another screen
 * started, through next and open, and kept in screens so closeScreens and controllerOf can reach
 * them. The remaining helpers step the main looper clock, wait for playback and check the data
 * source.
 */
package com.vellatro.android.ivmall.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnozo.nickelodeon.TestSupport;
import com.vellatro.android.ivmall.videoplayer.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the player library's tests share: a hosting activity on Wi-Fi that has called
 * IVmallPlayer.init, the screens it starts, and the MediaPlayer made last (the decoder is
 * Robolectric's: 60 s of 1280x720 video).
 */
abstract class PlayerHost {

	/**
	 * Base address for the episode playlists; VIDEO is the first episode's playlist under it.
	 */
	static final String MEDIA = "http://mnj.cdn.media-service.example/eng/media/";
	static final String VIDEO = MEDIA + "BubbleStreet_E01/playlist.m3u8";

	/**
	 * The activity that calls IVmallPlayer; screens are started from it or from another screen.
	 */
	Activity host;
	/**
	 * Reassigned by the create listener each time a MediaPlayer is made, so it is the most recent
	 * one, and null before the first.
	 */
	MediaPlayer media;
	/**
	 * Controllers of the screens opened through open, in the order opened.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startHost() {
		TestSupport.start();
		// As a decoder does, the player tells the video size once its source is prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The event goes to media, not to a player handed in, so it relies on the create
			// listener having set media before the source is set; the listener is read by
			// reflection from the player's private field.
			shadowOf(media).postEventDelayed((mp, shadow) -> ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers
					.getField(mp, "mOnVideoSizeChangedListener")).onVideoSizeChanged(mp, 1280, 720), 11);
			// A 60000 ms duration and a 10 ms preparation delay, so the size event posted at 11 ms
			// comes just after preparation.
			return new ShadowMediaPlayer.MediaInfo(60000, 10);
		});
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> media = mp);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// setup takes the host through create, start and resume, so it can start screens for a
		// result.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] ready = new boolean[1];
		IVmallPlayer.getInstance().init(host, "http://media-server.example/drm", (type, error) -> ready[0] = true);
		// Blocks until init has answered, so every test starts with the library set up.
		TestSupport.run(() -> ready[0]);
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> screen : screens) {
			// Screens are paused, stopped and destroyed in the order they were opened.
			screen.pause().stop().destroy();
		}
	}

	static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the given type connected as the active network; tests pass TYPE_WIFI or
		// TYPE_MOBILE.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	static void idle(int seconds) {
		// Moves the main looper's clock forward and runs every task due in that time, so timers
		// and playback move in test time rather than real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The screen the activity started last for a result, checked to be of the class given. */
	static Intent next(Activity from, Class<?> screen) {
		// Each call takes the next intent off the shadow's queue, so two calls see two different
		// starts.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	<T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	ActivityController<?> controllerOf(Activity screen) {
		for (ActivityController<?> controller : screens) {
			if (controller.get() == screen) {
				return controller;
			}
		}
		// Only screens opened through open can be found.
		throw new IllegalArgumentException("not opened here: " + screen);
	}

	/** Opens the player screen from the host's intent and makes its surface. */
	MainActivity startPlayer() {
		MainActivity player = open(MainActivity.class, next(host, MainActivity.class));
		SurfaceView surface = (SurfaceView) player.findViewById(R.id.video_surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The fake holder fires nothing by itself, so surfaceCreated is called by hand on a copy
		// of its callbacks, which keeps the loop intact if a callback changes the holder's list.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return player;
	}

	/** Opens the player screen and waits for the video. */
	MainActivity openPlayer() {
		MainActivity player = startPlayer();
		awaitPlaying();
		return player;
	}

	void awaitPlaying() {
		// Waits until a player exists and really plays, then one more second so the position has
		// moved.
		TestSupport.run(() -> media != null && shadowOf(media).isReallyPlaying());
		idle(1);
	}

	int position() {
		return media.getCurrentPosition();
	}

	void assertPlays(String url) {
		// Both sides go through DataSource, so the URL is compared in the form the shadow stores
		// it.
		assertEquals(DataSource.toDataSource(url), shadowOf(media).getDataSource());
	}
}
