/*
 * Checks the two video menu activities, each given a clip in VideoMenuUrlKey and a class name in
 * VideoMenuNextActivityClassKey to start after playback. VideoMenuActivity plays through a
 * VideoView whose completion is fired by hand. With no URL it goes straight to the next screen,
 * passing the profile extra along. VideoMenuActivity1 draws on a SurfaceView, so the test creates
 * it, fires surfaceCreated itself before starting it, then advances the main looper until the next
 * screen starts. The series and time-left extras must pass through unchanged.
 */
package com.selnozo.nickelodeon.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.RatingActivity;
import com.selnozo.nickelodeon.activity.SessionOverActivity;
import com.selnozo.nickelodeon.activity.VideoMenuActivity;
import com.selnozo.nickelodeon.activity.VideoMenuActivity1;
import com.selnozo.nickelodeon.model.MediaSerie;
import com.selnozo.nickelodeon.model.Profile;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** The older video menus: play the clip of "videoUrl", then open "nextActivityClass". */
@RunWith(RobolectricTestRunner.class)
public class VideoMenuTest {

	/**
	 * Used as both the played clip and the expected video URI.
	 */
	private static final String CLIP = "http://cdn1.example/chi/_definst_/local/mnj/encodeFile/0000000000000913/0000000000000913_1000.smil/playlist.m3u8";

	@Before
	public void setUp() {
		TestSupport.start();
	}

	@Test
	public void videoViewMenuPlaysTheClipThenRatesOrGoesOnAtOnceWithoutOne() {
		Intent intent = new Intent(MNJApplication.getContext(), VideoMenuActivity.class)
				.putExtra(VideoMenuActivity.VideoMenuUrlKey, CLIP)
				.putExtra(VideoMenuActivity.VideoMenuNextActivityClassKey, RatingActivity.class.getName());
		VideoMenuActivity menu = Robolectric.buildActivity(VideoMenuActivity.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) menu.findViewById(R.id.videoView1));
		// The menu must load the clip from the extra and start playback during setup.
		assertEquals(CLIP, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Robolectric's VideoView does not play media, so completion is triggered through the
		// registered listener with a null player.
		video.getOnCompletionListener().onCompletion(null);
		Intent rating = shadowOf(menu).getNextStartedActivity();
		assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
		// The rating screen is opened with ratingTestKey set, and the menu finishes itself.
		assertTrue(rating.getBooleanExtra("ratingTestKey", false));
		assertTrue(menu.isFinishing());

		// Without a URL the menu is expected to skip playback and start the next class immediately
		// during setup.
		intent.removeExtra(VideoMenuActivity.VideoMenuUrlKey);
		Profile child = new Profile();
		child.setProfileName("Lea");
		intent.putExtra("parcelableProfileKey", child);
		VideoMenuActivity none = Robolectric.buildActivity(VideoMenuActivity.class, intent).setup().get();
		Intent next = shadowOf(none).getNextStartedActivity();
		assertEquals(RatingActivity.class.getName(), next.getComponent().getClassName());
		// The Parcelable profile must arrive intact at the next screen.
		assertEquals("Lea", ((Profile) next.getParcelableExtra("parcelableProfileKey")).getProfileName());
	}

	@Test
	public void surfaceMenuPlaysTheClipToItsEndThenShowsSessionOver() {
		Intent intent = new Intent(MNJApplication.getContext(), VideoMenuActivity1.class)
				.putExtra(VideoMenuActivity1.VideoMenuUrlKey, CLIP)
				.putExtra(VideoMenuActivity1.VideoMenuNextActivityClassKey, SessionOverActivity.class.getName())
				.putExtra("mediaSerieKey", MediaSerie.values().length - 1).putExtra("mediaTimeLeft", 90000);
		// Only create runs first, so the surface callbacks can be fired before start and resume.
		ActivityController<VideoMenuActivity1> c = Robolectric.buildActivity(VideoMenuActivity1.class, intent).create();
		SurfaceView surface = (SurfaceView) c.get().findViewById(R.id.videoView1);
		// Robolectric creates no real surface, so every registered callback is told the surface
		// exists.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		c.start().resume().visible();
		// Each poll advances the main looper five seconds of fake time; peek leaves the intent in
		// place for getNextStartedActivity below.
		TestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return shadowOf(c.get()).peekNextStartedActivity() != null;
		});
		Intent over = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(SessionOverActivity.class.getName(), over.getComponent().getClassName());
		// The last MediaSerie ordinal and 90000 go in as extras and must come out unchanged.
		assertEquals(MediaSerie.values().length - 1, over.getIntExtra("mediaSerieKey", -1));
		assertEquals(90000, over.getIntExtra("mediaTimeLeft", 0));
	}
}
