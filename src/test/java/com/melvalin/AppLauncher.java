package com.melvalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvalin.activities.SplashActivity;
import com.melvalin.util.ImageCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * The app's start in its host, Robolectric: `mvn test -Dtest=AppLauncher`. It starts the API
 * stand-in, then the launcher activity, and does the host's part: it runs the main looper, lets
 * the background downloads end, and starts each activity the app asks for, pausing the one
 * before. It prints what the screen shows and writes target/screenshot.png. With -Dtype=TEXT, the
 * text is typed into the screen's text field first, as a user would. The tests drive the app
 * through the same host calls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	/**
	 * The app's AsyncTasks started and not yet ended. It is counted from the start, because a task
	 * handed to an idle pool thread is not yet active there, so the pool can look idle while a
	 * download is on its way.
	 */
	private static final AtomicInteger pendingTasks = new AtomicInteger();

	/**
	 * Runs the API stand-in around the start and around each test, and counts the app's tasks
	 * through the same serial executor that AsyncTask.execute uses.
	 */
	public static class Api extends ExternalResource {
		private ApiServer server;

		@Override
		protected void before() throws IOException {
			server = ApiServer.start(ApiServer.DEFAULT_PORT);
			ShadowPausedAsyncTask.overrideExecutor(task -> {
				pendingTasks.incrementAndGet();
				AsyncTask.SERIAL_EXECUTOR.execute(() -> {
					try {
						task.run();
					} finally {
						pendingTasks.decrementAndGet();
					}
				});
			});
		}

		/**
		 * Stops the stand-in; a test may call it early.
		 */
		@Override
		public void after() {
			server.stop();
		}
	}

	private static ActivityController<? extends Activity> current;

	@Rule
	public Api api = new Api();

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		String typed = System.getProperty("type");
		EditText field = firstEditText(activity.getWindow().getDecorView());
		if (typed != null && field != null) {
			field.setText(typed);
			activity = run(1000);
		}
		System.out.println("On screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Starts the launcher activity, as in a new process, and runs the app until it settles.
	 */
	public static Activity launch() throws Exception {
		// A new process holds no pictures cached by an earlier run in this JVM.
		ImageCacher.clearImageCache(RuntimeEnvironment.getApplication());
		current = Robolectric.buildActivity(SplashActivity.class).setup();
		return run(3000);
	}

	/**
	 * Runs the app for at least the given time on its clock, and until its background tasks have
	 * ended; each activity it starts is built and the one before it paused.
	 * 
	 * @return the activity on screen
	 */
	public static Activity run(long millis) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + millis;
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			looper.idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				current.pause().stop();
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName(), true,
						AppLauncher.class.getClassLoader()).asSubclass(Activity.class), next).setup();
			} else if (pendingTasks.get() > 0 || !looper.isIdle()) {
				Thread.sleep(5);
			} else if (SystemClock.uptimeMillis() < end) {
				// A millisecond of real time each step lets other threads of the app answer.
				Thread.sleep(1);
				looper.idleFor(Math.min(10, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
			} else {
				break;
			}
		}
		return current == null ? null : current.get();
	}

	/**
	 * Runs the app until the condition holds, for ten seconds at the most.
	 */
	public static Activity runUntil(BooleanSupplier condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			run(10);
		}
		return current == null ? null : current.get();
	}

	public static ActivityController<? extends Activity> current() {
		return current;
	}

	private static EditText firstEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText field = firstEditText(((ViewGroup) view).getChildAt(i));
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
