/*
 * Drives the dealer picker that opens on first run, before any dealer is saved: the sorted list,
 * filtering by typed text, picking a dealer, and failures of the API calls. AppLauncher.launch
 * returns the screen the app opens, runUntil waits for a condition and run returns the activity
 * the test goes on with. Calling api.after() inside a test ends the rule's resource early, so the
 * later API requests fail, and the failure tests depend on that. names reads the list adapter
 * rather than the drawn rows.
 */
package com.melvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvalin.AppLauncher;
import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.dealer.Dealer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DealerSelectTest {

	@Rule
	public AppLauncher.Api api = new AppLauncher.Api();

	@Test
	public void firstRunListsTheDealersByName() throws Exception {
		Activity activity = AppLauncher.launch();

		assertTrue(activity instanceof DealerSelectActivity);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_box).getVisibility());
		// Four dealers in all, ordered by name.
		assertEquals(List.of("Alpine Motors", "Brookside Cycles", "Harvest Tractors", "Zephyr Marine"), names(activity));
	}

	@Test
	public void typingShowsTheMatchingDealers() throws Exception {
		Activity activity = AppLauncher.launch();
		((EditText) activity.findViewById(R.id.enter_dealer_name)).setText("har");
		// The filtered list is not ready as soon as setText returns, so the test waits until the
		// adapter holds one entry before it checks any views.
		AppLauncher.runUntil(() -> names(activity).size() == 1);

		// While a search shows matches, the prompt image and the logo are hidden and the list is
		// shown.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_your_dealer_here_image).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.my_dealer_logo).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dealer_list).getVisibility());
		assertEquals(List.of("Harvest Tractors"), names(activity));
	}

	@Test
	public void aPauseWhileTheDealersLoadStillListsThem() throws Exception {
		// Holding AsyncTask work in a paused executor lets the activity pause and resume before
		// the dealer download runs; runAll then finishes the download, and the list must still
		// fill and the progress view hide.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Activity activity = Robolectric.buildActivity(DealerSelectActivity.class).setup().pause().resume().get();
		tasks.runAll();
		AppLauncher.run(0);

		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(4, names(activity).size());
	}

	@Test
	public void pickingADealerSavesItWithItsKeyAndOpensMainActivity() throws Exception {
		Activity activity = AppLauncher.launch();
		((EditText) activity.findViewById(R.id.enter_dealer_name)).setText("har");
		AppLauncher.runUntil(() -> names(activity).size() == 1);
		ListView list = activity.findViewById(R.id.dealer_list);
		// Position 0 is the only match for the typed text, which is dealer 12.
		list.performItemClick(null, 0, 0);

		assertTrue(AppLauncher.run(100) instanceof MainActivity);
		Dealer dealer = BaseApplication.getDealerService().getAppDealer(RuntimeEnvironment.getApplication());
		// Id and code come from the picked list entry, while the key comes from a separate request
		// made after the pick.
		assertEquals("12", dealer.getId());
		assertEquals("HARV12", dealer.getCode());
		assertEquals("KEY-HARVEST-12", dealer.getFlurryApiKey());
	}

	@Test
	public void aFailedKeyCallStillSavesTheDealer() throws Exception {
		Activity activity = AppLauncher.launch();
		// Ending the API after the list has loaded makes only the key request fail; position 3 is
		// the last of the four sorted names.
		api.after();
		((ListView) activity.findViewById(R.id.dealer_list)).performItemClick(null, 3, 0);

		assertTrue(AppLauncher.run(100) instanceof MainActivity);
		Dealer dealer = BaseApplication.getDealerService().getAppDealer(RuntimeEnvironment.getApplication());
		assertEquals("Zephyr Marine", dealer.getName());
		// The dealer is saved and MainActivity opens anyway, with a null key.
		assertNull(dealer.getFlurryApiKey());
	}

	@Test
	public void anApiFailureShowsTheErrorWhoseOkClosesTheScreen() throws Exception {
		// Ending the API before launch makes the dealer list request itself fail.
		api.after();
		Activity activity = AppLauncher.launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.error_loading_dealers), shadowOf(dialog).getMessage());
		// After the neutral button is pressed, run(0) lets its handler take effect, and the picker
		// is then finishing.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppLauncher.run(0);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Every adapter item is cast to Dealer, so any other item type would throw here.
	 */
	static List<String> names(Activity activity) {
		ListView list = activity.findViewById(R.id.dealer_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Dealer) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
