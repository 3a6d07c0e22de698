/*
 * Tests the product screen reached from dealer 12's Tractors list: cached pictures, the
 * description and its links, the product bar, and the video, 360 and More tabs. openProduct clicks
 * through the left menu and then the right list using MainScreenTest's helpers, productBar and
 * labels read the ProductButtons in bar order, and picsShown counts the views in the pager's first
 * child.
 */
package com.melvalin.activities;

import static com.melvalin.activities.MainScreenTest.clickLeftNav;
import static com.melvalin.activities.MainScreenTest.dialogMessage;
import static com.melvalin.activities.MainScreenTest.launchWith;
import static com.melvalin.activities.MainScreenTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.melvalin.AppLauncher;
import com.melvalin.R;
import com.melvalin.menu.ProductButton;
import com.melvalin.menu.UserAgent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	@Rule
	public AppLauncher.Api api = new AppLauncher.Api();

	private static Activity openProduct(int position) throws Exception {
		Activity activity = clickLeftNav(launchWith("12", "HARV12"), "Tractors");
		((ListView) activity.findViewById(R.id.right_nav_id)).performItemClick(null, position, 0);
		// Position 0 is product 501, which has pictures, a video, a 360 view and a link; the
		// product at position 1 has none of the last three.
		return AppLauncher.run(100);
	}

	private static List<ProductButton> productBar(Activity activity) {
		ViewGroup bar = activity.findViewById(R.id.bottom_product_nav_id);
		List<ProductButton> buttons = new ArrayList<ProductButton>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			buttons.add((ProductButton) bar.getChildAt(i));
		}
		return buttons;
	}

	private static List<String> labels(List<ProductButton> buttons) {
		List<String> labels = new ArrayList<String>();
		for (ProductButton button : buttons) {
			labels.add(button.getLabel());
		}
		return labels;
	}

	private static int picsShown(Activity activity) {
		ViewGroup pager = activity.findViewById(R.id.horizontal_pager);
		return ((ViewGroup) pager.getChildAt(0)).getChildCount();
	}

	@Test
	public void productShowsItsCachedPicturesDescriptionAndBar() throws Exception {
		Activity activity = openProduct(0);

		// Three pictures are shown, and each one is also written to the private pics folder, where
		// the second picture of 501 becomes 501_2.jpg.
		assertEquals(3, picsShown(activity));
		File cache = activity.getDir("pics", Context.MODE_PRIVATE);
		assertTrue(new File(cache, "501_2.jpg").exists());
		WebView description = activity.findViewById(R.id.product_description_webview);
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Quiet 25 hp diesel"));
		// The description panel shows first, and btn_close switches the animator away from it.
		assertEquals(R.id.product_description, shown(activity, R.id.product_description_animator_id));
		assertEquals(List.of("Menu", "Pics", "Video", "360", "More"), labels(productBar(activity)));

		activity.findViewById(R.id.btn_close).performClick();
		assertTrue(shown(activity, R.id.product_description_animator_id) != R.id.product_description);

		// the second visit reads the pictures from the cache
		api.after();
		// With the API ended and old dialogs cleared, showing the pictures again with the Pics
		// button at index 1 must still give three views and no error, because they are read from
		// disk.
		ShadowAlertDialog.reset();
		productBar(activity).get(1).performClick();
		AppLauncher.run(100);
		assertEquals(3, picsShown(activity));
		assertNull(dialogMessage());
	}

	@Test
	public void descriptionLinksGoToTheDialerMailOrBrowser() throws Exception {
		Activity activity = openProduct(0);
		WebView description = activity.findViewById(R.id.product_description_webview);

		// The description's WebViewClient claims each link kind, tel:, mailto: and web, rather
		// than loading it in the description view.
		for (String url : new String[] { "tel:5550142", "mailto:sales@harvest.example", "http://localhost:8088/pages/about.html" }) {
			assertTrue(shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, url));
		}
		// Of the three intents started, the checks find a view intent, a chooser, and one carrying
		// the tel: number.
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("tel:5550142", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aProductWithoutVideo360OrLinkHasOnlyMenuAndPics() throws Exception {
		// The product at position 1 lacks a video, a 360 view and a link, so only the Menu and
		// Pics buttons are added.
		assertEquals(List.of("Menu", "Pics"), labels(productBar(openProduct(1))));
	}

	@Test
	public void aFailedPictureDownloadShowsItsError() throws Exception {
		Activity activity = clickLeftNav(launchWith("12", "HARV12"), "Tractors");
		// Ending the API after the product list has loaded makes the picture download fail when
		// the product opens.
		api.after();
		((ListView) activity.findViewById(R.id.right_nav_id)).performItemClick(null, 0, 0);
		AppLauncher.run(100);

		assertEquals(activity.getString(R.string.error_loading_product_pics), dialogMessage());
	}

	@Test
	public void videoThreeSixtyAndMoreTabs() throws Exception {
		Activity activity = openProduct(0);
		List<ProductButton> bar = productBar(activity);

		bar.get(2).performClick();
		VideoView video = activity.findViewById(R.id.video_view_id);
		// The video and 360 URLs are built from the product id, here 501, and the More tab loads
		// the product's link with the desktop user agent.
		assertEquals("http://localhost:8088/assets/501_video.mp4", shadowOf(video).getVideoURIString());

		bar.get(3).performClick();
		WebView web360 = activity.findViewById(R.id.web_360_view_id);
		assertEquals("http://localhost:8088/includes/product360.asp?id=501", shadowOf(web360).getLastLoadedUrl());

		bar.get(4).performClick();
		WebView web = activity.findViewById(R.id.web_view_id);
		assertEquals("http://localhost:8088/pages/compact.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(UserAgent.DESKTOP.toString(), web.getSettings().getUserAgentString());
	}
}
