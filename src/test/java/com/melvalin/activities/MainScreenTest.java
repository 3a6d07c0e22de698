/*
 * Tests MainActivity once a dealer is saved: the background, the left menu of categories, the
 * one-time message, download errors, the action each category kind performs, the bottom bar and
 * the back key. launchWith stores a Dealer through the dealer service before AppLauncher.launch,
 * so the app goes straight to the main screen for that id and code. clickLeftNav, dialogMessage,
 * shown and launchWith are also used by ProductTest and NotificationTest. Views inside a
 * ViewAnimator are recognised by the id of the child it currently displays.
 */
package com.melvalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.melvalin.AppLauncher;
import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.dealer.Dealer;
import com.melvalin.menu.CategoryButton;
import com.melvalin.menu.UserAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public AppLauncher.Api api = new AppLauncher.Api();

	public static Activity launchWith(String id, String code) throws Exception {
		// The name is only built from the id; the local API checks the code against the id, which
		// is how the wrong-code test makes the menu request fail.
		BaseApplication.getDealerService().setAppDealer(RuntimeEnvironment.getApplication(), new Dealer(id, code, "Dealer " + id));
		return AppLauncher.launch();
	}

	static Activity clickLeftNav(Activity activity, String name) throws Exception {
		ListView leftNav = activity.findViewById(R.id.left_nav_id);
		for (int i = 0; i < leftNav.getAdapter().getCount(); i++) {
			// The loop does not stop at the first match, so a label found twice would be clicked
			// twice; run(100) then gives the activity the caller continues with.
			if (((CategoryButton) leftNav.getAdapter().getItem(i)).getLabel().equals(name)) {
				leftNav.performItemClick(null, i, 0);
			}
		}
		return AppLauncher.run(100);
	}

	static List<CategoryButton> bottomButtons(Activity activity) {
		ViewGroup bar = activity.findViewById(R.id.bottom_category_nav_id);
		List<CategoryButton> buttons = new ArrayList<CategoryButton>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Each child of the bottom bar is cast to CategoryButton, so any other view type there
			// would throw.
			buttons.add((CategoryButton) bar.getChildAt(i));
		}
		return buttons;
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null both when no alert exists and when the latest one is closed, so a test can
		// assert that no dialog is up.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	static int shown(Activity activity, int animatorId) {
		return ((ViewAnimator) activity.findViewById(animatorId)).getCurrentView().getId();
	}

	@Test
	public void mainScreenShowsBackgroundMenuAndOneTimeMessage() throws Exception {
		Activity activity = launchWith("12", "HARV12");

		assertTrue(activity instanceof MainActivity);
		ViewGroup pics = activity.findViewById(R.id.horizontal_pager);
		// The pager's first child holds exactly one view, which is the single background picture.
		assertEquals(1, ((ViewGroup) pics.getChildAt(0)).getChildCount());
		assertEquals(R.id.left_nav_id, shown(activity, R.id.left_nav_view_animator_id));
		ListView leftNav = activity.findViewById(R.id.left_nav_id);
		// Dealer 12 has eight categories, and the first one is labelled Tractors and has an icon.
		assertEquals(8, leftNav.getAdapter().getCount());
		CategoryButton first = (CategoryButton) leftNav.getAdapter().getItem(0);
		assertEquals("Tractors", first.getLabel());
		assertNotNull(first.getIcon());
		assertEquals(activity.getString(R.string.one_time_message_text), dialogMessage());

		// Clearing the recorded dialogs and launching the same dealer again shows that the
		// one-time message is not repeated within the same app data.
		ShadowAlertDialog.reset();
		assertTrue(launchWith("12", "HARV12") instanceof MainActivity);
		assertEquals(null, dialogMessage());
	}

	@Test
	public void failedDownloadsShowAnErrorWhoseOkClosesTheApp() throws Exception {
		// Dealer 99 has no record, so the background request fails first and its error is the one
		// shown.
		Activity unknownDealer = launchWith("99", "X");
		assertEquals(unknownDealer.getString(R.string.error_loading_background), dialogMessage());

		// With id 12 the background loads, but the wrong code makes the menu request fail, and
		// pressing OK on that error finishes the activity.
		Activity wrongCode = launchWith("12", "WRONG");
		assertEquals(wrongCode.getString(R.string.error_loading_menu), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppLauncher.run(0);
		assertTrue(wrongCode.isFinishing());
	}

	@Test
	public void productCategoryListsItsProducts() throws Exception {
		Activity activity = clickLeftNav(launchWith("12", "HARV12"), "Tractors");

		assertEquals(R.id.right_nav_id, shown(activity, R.id.right_nav_view_animator_id));
		// Tractors is a product category: its two products fill the right panel, which the right
		// animator now displays.
		assertEquals(2, ((ListView) activity.findViewById(R.id.right_nav_id)).getAdapter().getCount());
	}

	@Test
	public void hyperlinkCategoryLoadsItsPageWithItsUserAgentAndShowsTheBottomBar() throws Exception {
		Activity activity = clickLeftNav(launchWith("12", "HARV12"), "Service hours");

		WebView webView = activity.findViewById(R.id.web_view_id);
		// The page link is loaded with the desktop user agent the category asks for, and its
		// navigation setting brings up the bottom bar with four buttons.
		assertEquals("http://localhost:8088/pages/hours.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(UserAgent.DESKTOP.toString(), webView.getSettings().getUserAgentString());
		assertEquals(R.id.bottom_category_nav_container_id, shown(activity, R.id.bottom_nav_view_animator_id));
		assertEquals(4, bottomButtons(activity).size());
	}

	@Test
	public void phoneCategoryAsksThenCalls() throws Exception {
		Activity activity = clickLeftNav(launchWith("12", "HARV12"), "Call sales");

		// The prompt puts the category label into a fixed sentence, so the label Call sales gives
		// the doubled word seen here; confirming starts ACTION_CALL with a tel: URI of the same
		// number.
		assertEquals("Call Call sales at 555-0142?", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppLauncher.run(0);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0142", call.getDataString());
	}

	@Test
	public void menuCategoryOnTheBottomBarShowsTheMenuAndHidesTheBar() throws Exception {
		Activity activity = clickLeftNav(launchWith("12", "HARV12"), "Directions");
		// Directions replaces the menu in the left panel; the fourth bottom button, at index 3, is
		// a menu category that brings back the menu and swaps the bar for the empty container.
		assertFalse(shown(activity, R.id.left_nav_view_animator_id) == R.id.left_nav_id);

		bottomButtons(activity).get(3).performClick();
		AppLauncher.run(100);
		assertEquals(R.id.left_nav_id, shown(activity, R.id.left_nav_view_animator_id));
		assertEquals(R.id.bottom_empty_nav_container_id, shown(activity, R.id.bottom_nav_view_animator_id));
	}

	@Test
	public void aCategoryWithIdZeroKeepsTheActiveCategory() throws Exception {
		// About us, opened after Mowers, has id 0, so the bottom bar keeps Mowers first and
		// selected.
		Activity activity = clickLeftNav(clickLeftNav(launchWith("12", "HARV12"), "Mowers"), "About us");

		List<CategoryButton> buttons = bottomButtons(activity);
		assertEquals("Mowers", buttons.get(0).getLabel());
		assertTrue(buttons.get(0).isSelected());
	}

	@Test
	public void moreBottomCategoriesThanSlotsShowAnError() throws Exception {
		// Dealer 44's Rentals category asks for more bottom entries than the bar has slots, so the
		// menu error is shown and no buttons are added.
		Activity activity = clickLeftNav(launchWith("44", "BRK44"), "Rentals");

		assertEquals(activity.getString(R.string.error_loading_menu), dialogMessage());
		assertEquals(0, bottomButtons(activity).size());
	}

	@Test
	public void backKey() throws Exception {
		// The back key behaves three ways: on dealer 99's failed start it finishes at once, in the
		// menu it asks for confirmation first, and elsewhere it returns to the menu and the empty
		// bar without finishing.
		Activity starting = launchWith("99", "X");
		starting.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(starting.isFinishing());

		Activity inMenu = launchWith("12", "HARV12");
		// Dialogs from the launch are cleared so that dialogMessage reads the prompt the back key
		// opens.
		ShadowAlertDialog.reset();
		inMenu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(inMenu.getString(R.string.quit_confirmation), dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppLauncher.run(0);
		assertTrue(inMenu.isFinishing());

		Activity outsideMenu = clickLeftNav(launchWith("12", "HARV12"), "Directions");
		outsideMenu.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(R.id.left_nav_id, shown(outsideMenu, R.id.left_nav_view_animator_id));
		assertEquals(R.id.bottom_empty_nav_container_id, shown(outsideMenu, R.id.bottom_nav_view_animator_id));
		assertFalse(outsideMenu.isFinishing());
	}

	@Test
	public void analyticsSessionUsesTheDealersKeyAndClicksLogEvents() throws Exception {
		Activity select = AppLauncher.launch();
		// Before any dealer is picked, the session starts with the app-wide key; after picking
		// position 2, which is dealer 12, the session uses that dealer's key and a category click
		// logs its name.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(0).msg.endsWith("key APP-ANALYTICS-KEY"));

		((ListView) select.findViewById(R.id.dealer_list)).performItemClick(null, 2, 0);
		clickLeftNav(AppLauncher.run(100), "Tractors");

		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			logged.add(item.msg);
		}
		// Passing the logged lines as the assertion message shows what was actually logged when
		// the check fails.
		assertTrue(logged.toString(), logged.contains("session started, key KEY-HARVEST-12"));
		assertTrue(logged.toString(), logged.contains("event Category clicked {name=Tractors}"));
	}
}
