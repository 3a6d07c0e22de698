/*
 * Tests SplashActivity timing by advancing the main looper: the animation has 23 frames, nothing
 * is started at 2,300 ms, and by 2,400 ms MainActivity has been started and the splash is
 * finishing. When the showSplash preference is false, create alone starts MainActivity.
 */
package com.melvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvalin.R;
import com.melvalin.anim.CustomAnimationDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashPlaysItsFramesThenOpensMainActivity() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// At 2,300 ms no activity has been started yet; the extra 100 ms below, 2,400 ms in total,
		// is when the hand-off is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));

		CustomAnimationDrawable animation = (CustomAnimationDrawable) splash.findViewById(R.id.splash_animation_view).getBackground();
		assertEquals(23, animation.getNumberOfFrames());
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutSplashMainActivityOpensAtOnce() {
		// The preference file and key are written by their literal names, so this test depends on
		// the app reading those same names.
		RuntimeEnvironment.getApplication().getSharedPreferences("MelvaLinPreferences", Context.MODE_PRIVATE).edit()
				.putBoolean("showSplash", false).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
