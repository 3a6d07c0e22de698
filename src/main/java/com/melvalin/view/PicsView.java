/*
 * Shows a row of full-width pictures that the user pages through horizontally. setPics wraps each
 * Drawable in a center-cropped ImageView inside a horizontal LinearLayout, then installs a touch
 * listener that offers every event to a GestureDetector first. A fast horizontal fling steps the
 * active index by one; any other release or cancel snaps to the nearest picture. Both paths share
 * mActivePic and scroll to index times the view's measured width.
 */
package com.melvalin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvalin.util.Logger;

import java.util.ArrayList;

public class PicsView extends HorizontalScrollView {
	private static final String LOG_TAG = PicsView.class.getName();
	
	/**
	 * Assigned only at the end of setPics with a non-null list; the touch listener reads it and
	 * nothing else sets it.
	 */
	private GestureDetector mGestureDetector;
	private ArrayList<Drawable> mPics = null;
	private int mActivePic = 0;
	
	public PicsView(Context context) {
		super(context);
		reset();
	}
	
	public PicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reset();
	}
	
	public PicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		reset();
	}
		
	/**
	 * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it; slower
	 * flings fall through to the snap on release.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	
	/**
	 * Copies the array into a list and delegates; the list overload repeats this reset().
	 */
	public void setPics(WindowManager windowManager, Drawable[] pics, OnClickListener backgroundListener) {
		reset();
		ArrayList<Drawable> picsList = new ArrayList<Drawable>();
		for (int i = 0, count = pics.length; i < count; ++i)
			picsList.add(pics[i]);
		setPics(windowManager, picsList, backgroundListener);
	}
	
	public void setPics(WindowManager windowManager, ArrayList<Drawable> pics, OnClickListener backgroundListener) {
		reset();

		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);

		Display display = windowManager.getDefaultDisplay();
		// Each picture is made one display width wide, so one picture fills the viewport when the
		// view spans the screen.
		int width = display.getWidth();

		final LinearLayout internalWrapper;
		// With a null list no views or touch listener are added, so the view keeps its default
		// scrolling.
		if (pics != null) {
			internalWrapper = new LinearLayout(getContext());
			internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
			internalWrapper.setLayoutParams(new LayoutParams(width, LayoutParams.FILL_PARENT));

			addView(internalWrapper);
			
			mPics = pics;

			for (int i = 0; i < pics.size(); ++i) {
				ImageView pic = new ImageView(getContext());
				pic.setLayoutParams(new LayoutParams(width, LayoutParams.FILL_PARENT));
				pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pic.setImageDrawable(pics.get(i));
				pic.setOnClickListener(backgroundListener);
				internalWrapper.addView(pic);
			}

			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A handled fling has already started its own smooth scroll, so the event is
					// consumed without snapping.
					if (mGestureDetector.onTouchEvent(event)) {
						
					}
					else {
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							// snap to the picture nearest to the current scroll position
							int scrollX = getScrollX();
							int picWidth = v.getMeasuredWidth();
							// Adding half a width before dividing rounds to the nearest picture:
							// with width 480, scrollX 700 gives 940 / 480 = 1 (scroll to 480),
							// while scrollX 730 gives 970 / 480 = 2 (scroll to 960).
							mActivePic = ((scrollX + (picWidth / 2)) / picWidth);
							int scrollTo = mActivePic * picWidth;
							smoothScrollTo(scrollTo, 0);
							return true;
						}
						else {
							// Downs and moves pass through to the scroll view's own handling, so
							// dragging still scrolls freely.
							return false;
						}
					}
					return true;
				}
			});
			
			mGestureDetector = new GestureDetector(new FlingListener());
		}
	}
	
	/**
	 * Only rewinds the active index; views added earlier stay in place.
	 */
	public void reset() {
		mActivePic = 0;
	}
	
	class FlingListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				Logger.logDebug(LOG_TAG, "velocityX: " + velocityX + ", velocityY: " + velocityY);
				// A negative velocity (finger moving left) advances, clamped at the last index; a
				// positive one goes back, clamped at 0.
				if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int picWidth;
					if (velocityX < 0) {
						picWidth = getMeasuredWidth();
						mActivePic = (mActivePic < (mPics.size() - 1)) ? mActivePic + 1 : mPics.size() - 1;
						smoothScrollTo(mActivePic * picWidth, 0);
						return true;
					} 
					else if (velocityX > 0) {
						picWidth = getMeasuredWidth();
						mActivePic = (mActivePic > 0) ? mActivePic - 1 : 0;
						smoothScrollTo(mActivePic * picWidth, 0);
						return true;
					}
				}
			} catch (Exception e) {
				// Any exception is logged and the method returns false, which lets the release
				// snap run instead.
				Log.e("Fling", "There was an error processing the Fling event:" + e);
			}
			return false;
		}
	}
}
