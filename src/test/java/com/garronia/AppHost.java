/*
 * Follows the app from the launcher through every screen that starts another one, printing each
 * screen's class and visible texts. It ends when no new activity starts within ten seconds.
 */
package com.garronia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garronia.single_theme.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host here: starts the replacement backend, launches the launcher (SplashActivity)
 * under Robolectric, and follows each screen that it opens, printing what the screen shows. Not
 * a test: run it with the README's start command.
 */
public class AppHost extends AppTest {

	@Test
	public void run() {
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		while (screen != null) {
			System.out.println("== " + screen.getClass().getName() + "\n" + texts(screen));
			Intent next = null;
			// Polls for up to 10000 ms, idling the looper for 100 ms between checks;
			// getNextStartedActivity removes the intent it returns.
			for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; idleFor(100))
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A null result ends the loop, so a screen that starts nothing is the last one
			// printed.
			screen = next == null ? null : open(next);
		}
	}
}
