package com.melvalin.anim;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * A frame animation played once, that runs a callback when its last frame's time is up.
 */
public class CustomAnimationDrawable extends AnimationDrawable {

	private Handler mHandler = new Handler();
	private Runnable mOnFinishCallback;

	public CustomAnimationDrawable() {
		setOneShot(true);
	}

	public void setOnFinishCallback(Runnable callback) {
		mOnFinishCallback = callback;
	}

	@Override
	public void start() {
		super.start();
		if (mOnFinishCallback != null) {
			long totalDuration = 0;
			for (int i = 0; i < getNumberOfFrames(); i++) {
				totalDuration += getDuration(i);
			}
			mHandler.postDelayed(mOnFinishCallback, totalDuration);
		}
	}
}
