/*
 * Base for the content-screen tests, adding a wait for images that their loaders hand over after a
 * delay.
 */
package com.garronia.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.garronia.misc.ModuleTest;

import java.time.Duration;

/** The content screens' tests (news, information, galleries, image viewers). */
public abstract class ContentTest extends ModuleTest {

	/**
	 * Waits until the view shows its image. The image loaders hand their pictures over after a
	 * short delay (Volley's ImageLoader 100 ms), so the main looper's clock is moved on too.
	 */
	protected static void idleUntilShown(ImageView image) {
		idleUntil("an image", () -> {
			// Each poll moves the main looper's clock by 50 ms, so a 100 ms hand-over is reached
			// after two polls even when nothing else moves time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return image.getDrawable() != null;
		});
	}
}
