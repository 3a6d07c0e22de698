/*
 * Shows a frame animation at launch, or goes straight to the main screen when the stored
 * SHOW_SPLASH preference is false. onCreate may first clear preferences when a resource flag says
 * so. It then posts Starter to the animation view, and Starter builds the frames, from a custom
 * drawable when one exists, and starts playback. When playback ends, OnFinishHandler hides the
 * view and messages handler, which opens the main activity and finishes this one.
 */
package com.melvalin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvalin.AppConstants;
import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.anim.CustomAnimationDrawable;

public class SplashActivity extends Activity{
	/**
	 * Set by Starter and cleared in startMainActivity; the inner runnables read and write these
	 * activity fields directly.
	 */
	CustomAnimationDrawable animation;
	Drawable[] animationFrames;
	ImageView splashAnimationView;

	/**
	 * OnFinishHandler sends SPLASH_ANIMATION_COMPLETE here, so navigation to the main activity is
	 * always routed through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case AppConstants.SPLASH_ANIMATION_COMPLETE:
				startMainActivity();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		setContentView(R.layout.splash);

		// The flag comes from a boolean resource. Clearing happens before the SHOW_SPLASH read
		// below, so that read sees the preferences after any clearing.
		boolean clearPreferences = getResources().getBoolean(R.bool.clearPreferences);
		if (clearPreferences){
			BaseApplication.clearPreferences(this);
		}
		
		splashAnimationView = (ImageView) findViewById(R.id.splash_animation_view);

		SharedPreferences preferences = getSharedPreferences(AppConstants.PREFERENCES, Context.MODE_PRIVATE);
		// A missing key defaults to true, so the splash plays unless false has been stored.
		boolean showSplash = preferences.getBoolean(AppConstants.SHOW_SPLASH, true);

		if (showSplash) {
			splashAnimationView.setVisibility(View.VISIBLE);
			splashAnimationView.bringToFront();
			// Posting defers frame setup to the view's message queue, so it runs after onCreate
			// returns and once the view is attached.
			splashAnimationView.post(new Starter());
		} else {
			startMainActivity();
		}
	}

	private void startMainActivity() {
		// Uses the application context and the overridable getMainActivityClass, so a subclass can
		// change the destination.
		final Intent mainActivity = new Intent(getApplicationContext(), getMainActivityClass());
		startActivity(mainActivity);
		// References are dropped before finish, so the finishing activity no longer holds the
		// animation and its frames.
		splashAnimationView = null;
		animation = null;
		finish();
	}

	protected Class<?> getMainActivityClass() {
		return MainActivity.class;
	}

	class OnFinishHandler implements Runnable {
		@Override
		public void run() {
			// Hiding the view first keeps the last frame from staying on screen while the message
			// waits in handler's queue.
			splashAnimationView.setVisibility(View.INVISIBLE);
			handler.sendEmptyMessage(AppConstants.SPLASH_ANIMATION_COMPLETE);
		}
	}

	class Starter implements Runnable {

		@Override
		public void run() {
			// The animation object
			animation = new CustomAnimationDrawable();

			Resources res = getResources();
			String packageName = getPackageName();
			
			// getIdentifier returns 0 when the package has no drawable of that name, which selects
			// the built-in frames below.
			int customSplashDrawableId = res.getIdentifier("custom_splash_image", "drawable", packageName);
			
			if (customSplashDrawableId != 0) {
				int customSplashDuration = res.getInteger(R.integer.custom_splash_duration);
				
				// The same image is added twice: a 10-unit first frame, then the configured
				// duration. For example, a duration of 3000 gives 3010 in total before the finish
				// callback.
				animation.addFrame(res.getDrawable(customSplashDrawableId), 10);
				animation.addFrame(res.getDrawable(customSplashDrawableId), customSplashDuration);
			} else {
				// The built-in sequence runs splash_6 up to splash_18 at 50 each (13 frames, 650),
				// holds splash_19 for 1250, then steps back down to splash_10 (9 frames, 450), for
				// 2350 in total.
				animation.addFrame(res.getDrawable(R.drawable.splash_6), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_7), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_8), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_9), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_10), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_11), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_12), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_13), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_14), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_15), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_16), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_17), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_18), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_19), 1250);
				animation.addFrame(res.getDrawable(R.drawable.splash_18), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_17), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_16), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_15), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_14), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_13), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_12), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_11), 50);
				animation.addFrame(res.getDrawable(R.drawable.splash_10), 50);
			}
			
			// Move on to the main activity once the animation finishes
			animation.setOnFinishCallback(new OnFinishHandler());

			//The view to animate frame by frame
			splashAnimationView.setBackgroundDrawable(animation);
			// Playback starts only after the drawable is set as the view's background, since the
			// view must host it to draw the frames.
			animation.start();
		}

	}
}
