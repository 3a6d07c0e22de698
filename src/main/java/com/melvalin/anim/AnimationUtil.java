/*
 * Starts the app's fade-in animation on a view, with an optional listener.
 */
package com.melvalin.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melvalin.R;

public class AnimationUtil {

	/**
	 * @param listener hears the animation; may be null
	 */
	public static void runFadeInAnimationOn(Context ctx, View view, Animation.AnimationListener listener) {
		// Loads a new Animation on each call, so each view gets its own listener.
		Animation fadeIn = AnimationUtils.loadAnimation(ctx, R.anim.fade_in);
		fadeIn.setAnimationListener(listener);
		view.startAnimation(fadeIn);
	}
}
