package com.selnozo.nickelodeon.start;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;
import com.selnozo.nickelodeon.TestSupport;
import com.selnozo.nickelodeon.activity.LoginActivity;

import org.robolectric.Robolectric;

/** The start tests' steps: the app started as Android starts it, and its screens. */
final class App {

	private App() {
	}

	/** The test's app is a new process: the server runs, and User (kept by Robolectric between tests) is signed out. */
	static void fresh() {
		TestSupport.start();
		MNJApplication.getUser_2().setLoggedIn(false);
		MNJApplication.getUser_2().setLoggedInIvmall(false);
	}

	/** Starts the app as Android does (launcher LoginActivity) and waits past the splash for the screen next. */
	static LoginActivity start(Class<?> next) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		awaitScreen(activity, next);
		return activity;
	}

	static Fragment shown(LoginActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
	}

	/** Lets time run on the main looper (the splash checks the login every second) until the screen next shows. */
	static void awaitScreen(LoginActivity activity, Class<?> next) {
		TestSupport.run(() -> next.isInstance(shown(activity)));
	}

	/** Waits until the app starts the activity cls, and gives its intent (others started meanwhile are passed). */
	static Intent started(Class<?> cls) {
		Intent[] found = new Intent[1];
		TestSupport.await(() -> (found[0] = TestSupport.nextStarted(cls)) != null);
		return found[0];
	}
}
