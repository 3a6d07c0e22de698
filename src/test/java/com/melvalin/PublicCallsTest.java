/*
 * Calls public helpers directly, without opening a screen: cache pruning by file age, the picture
 * cache, read-notification bookkeeping and the dealer service that ServiceFactory builds. Each
 * test works on the Robolectric application held in app, so files and preferences land in that
 * application's storage, and Robolectric gives each test a fresh application.
 */
package com.melvalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melvalin.activities.MainActivity;
import com.melvalin.dealer.Dealer;
import com.melvalin.dealer.Product;
import com.melvalin.notification.NotificationManager;
import com.melvalin.service.DealerService;
import com.melvalin.service.ServiceFactory;
import com.melvalin.util.ImageCacher;
import com.melvalin.util.MelvaLinException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	private Application app = RuntimeEnvironment.getApplication();

	@Test
	public void clearCacheDeletesOnlyFilesOlderThanTheGivenDays() throws Exception {
		File folder = new File(app.getCacheDir(), "pages");
		folder.mkdirs();
		File old = new File(folder, "old.html");
		File recent = new File(folder, "recent.html");
		old.createNewFile();
		recent.createNewFile();
		// Backdating by three days (3 × 86,400,000 ms = 259,200,000 ms) puts old beyond the
		// two-day limit passed below, while recent keeps its creation time and so survives.
		old.setLastModified(System.currentTimeMillis() - 3 * 86400000L);

		MainActivity.clearCache(app, 2);

		assertFalse(old.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void imageCacherCachesLoadsAndClearsPictures() throws Exception {
		Drawable pic = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
		// Only the id 77 matters for the lookups below; load is expected to give back two
		// pictures, as many as are cached under 77.
		Product product = new Product(77, "Trailer", null, 2, null, null, false, false, null);
		ImageCacher cacher = new ImageCacher(app);

		// cache returns true on success; the array form stores a product's pictures, while the
		// form with a name stores one extra picture such as the icon.
		assertTrue(cacher.cache(app, 77, new Drawable[] { pic, pic }));
		assertTrue(cacher.picsCached(77));
		assertEquals(2, cacher.load(app, product).length);
		assertTrue(cacher.cache(app, 77, pic, "icon"));
		assertNotNull(cacher.load(app, 77, "icon"));

		// clearImageCache is static and works on the app's storage, so the cacher made earlier
		// afterwards reports 77 as not cached.
		ImageCacher.clearImageCache(app);
		assertFalse(cacher.picsCached(77));
		assertTrue(cacher.cache(app, 78, new Drawable[] { pic }));
		// Only 78 was cached again after the clear, so a fresh cacher finds nothing for product 77
		// and load gives null rather than an empty array.
		assertNull(new ImageCacher(app).load(app, product));
	}

	@Test
	public void aPictureThatFailsLeavesTheProductUncached() {
		Drawable pic = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
		ImageCacher cacher = new ImageCacher(app);

		// The null second drawable makes cache throw, and the next check shows that the first
		// picture, stored before the failure, does not leave 79 counted as cached.
		assertThrows(MelvaLinException.class, () -> cacher.cache(app, 79, new Drawable[] { pic, null }));
		assertFalse(cacher.picsCached(79));
	}

	@Test
	public void notificationManagerKeepsReadIdsInPreferences() {
		// The lambda returns null for any context and dealer, and no dealer is given, yet
		// checkForNewNotifications must still return an empty array rather than null.
		NotificationManager manager = new NotificationManager(app, (context, dealer) -> null, null);
		assertEquals(0, manager.checkForNewNotifications().length);

		// setReadNotifications sets the stored list and markRead appends the notification's id, so
		// the ids read back as 3, 7 and then 9.
		manager.setReadNotifications(new int[] { 3, 7 });
		manager.markRead(new com.melvalin.notification.Notification(9, "Open day"));
		assertArrayEquals(new int[] { 3, 7, 9 }, manager.getReadNotifications());
		assertTrue(manager.isRead(7));
		assertFalse(manager.isRead(8));
	}

	@Test
	public void serviceFactoryMakesTheTestOrProductionDealerService() {
		// TEST mode gives a service whose app dealer is already the one named by the dealerId
		// resource, while PRODUCTION has none until setAppDealer stores one.
		DealerService test = new ServiceFactory(app, ServiceFactory.TEST).createDealerService();
		assertEquals(app.getString(R.string.dealerId), test.getAppDealer(app).getId());

		DealerService production = new ServiceFactory(app, ServiceFactory.PRODUCTION).createDealerService();
		assertNull(production.getAppDealer(app));
		Dealer dealer = new Dealer("31", "ALP31", "Alpine Motors");
		dealer.setFlurryApiKey("KEY-ALPINE-31");
		// The saved dealer keeps its key, which is read back through a second getAppDealer call.
		production.setAppDealer(app, dealer);
		assertEquals("KEY-ALPINE-31", production.getAppDealer(app).getFlurryApiKey());
	}
}
