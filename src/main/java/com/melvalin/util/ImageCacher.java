package com.melvalin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melvalin.R;
import com.melvalin.dealer.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Saves downloaded images to the internal storage of the device and loads,
 * checks and clears them.
 */
public class ImageCacher extends BroadcastReceiver {

	private static final String LOG_TAG = ImageCacher.class.getName();
	/**
	 * Both fields are static and shared by all instances. cachedProducts lives only in memory, so
	 * picsCached returns false after a process restart even when files remain on disk.
	 */
	private static Set<Integer> cachedProducts = new HashSet<Integer>();
	private static File cacheDir;

	public ImageCacher(Context ctx) {
		// Each construction resets the shared directory. getDir creates it when absent.
		cacheDir = ctx.getDir("pics", 0);
	}

	/**
	 * Caches the gallery images of a product. Images are cached in a file in the
	 * app's internal storage with the filename: "productId_index.jpg"
	 * 
	 * @param ctx A context used to look up error messages
	 * @param productId The id of the product whose images are being cached
	 * @param images The images to cache
	 * 
	 * @return Boolean indicating if any images were cached.
	 */
	public boolean cache(Context ctx, int productId, Drawable images[]) throws MelvaLinException {

		boolean success = false;
		Logger.logDebug(LOG_TAG, "Caching images from cache for product id " + productId);

		if (images != null && images.length > 0) {

			// Stops at the first failure by throwing. Images already written stay on disk.
			for (int i = 0, l = images.length; i < l; i++) {

				Drawable img = images[i];
				String filepath = getImageFilepath(productId, i);

				FileOutputStream out = null;

				try {

					// A drawable that is not a BitmapDrawable fails this cast and is rethrown as
					// MelvaLinException.
					Bitmap bitmap = ((BitmapDrawable) img).getBitmap();
					out = new FileOutputStream(filepath);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

				} catch (Exception e) {
					String msg = ctx.getString(R.string.error_caching_images);
					throw new MelvaLinException(msg, e);

				} finally {

					try {
						if (out != null) {
							out.close();
						}

					} catch (Exception e) {
						String msg = ctx.getString(R.string.error_caching_images);
						throw new MelvaLinException(msg, e);
					}

				}
			}

			// The product counts as cached once all its images are written.
			cachedProducts.add(productId);
			success = true;
		}

		return success;
	}

	public boolean cache(Context ctx, int productId, Drawable image, String label) throws MelvaLinException {

		boolean success = false;
		Logger.logDebug(LOG_TAG, "Caching images from cache for product id " + productId);

		if (image != null) {

			String filepath = getImageFilepath(productId, label);

			FileOutputStream out = null;

			try {

				Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
				out = new FileOutputStream(filepath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			} catch (Exception e) {
				String msg = ctx.getString(R.string.error_caching_image);
				throw new MelvaLinException(msg, e);

			} finally {

				try {
					if (out != null) {
						out.close();
					}

				} catch (Exception e) {
					String msg = ctx.getString(R.string.error_caching_image);
					throw new MelvaLinException(msg, e);
				}

			}

			success = true;
		}

		return success;
	}

	/**
	 * Product 12, index 0 maps to <cacheDir>/12_0.jpg.
	 */
	private String getImageFilepath(int product_id, int index) {
		String filepath = cacheDir.getAbsolutePath();
		return filepath + "/" + product_id + "_" + index + ".jpg";
	}

	private String getImageFilepath(int product_id, String label) {
		String filepath = cacheDir.getAbsolutePath();
		return filepath + "/" + product_id + "_" + label + ".jpg";
	}

	/**
	 * Load a labelled product image from the cache.
	 * 
	 * @return The image, or null if it is not cached
	 */
	public Drawable load(Context ctx, int product_id, String label) {
		Logger.logDebug(LOG_TAG, "Loading icon from cache for product ID " + product_id);
		Drawable icon = null;

		String filepath = getImageFilepath(product_id, label);
		File f = new File(filepath);

		if (f.exists()) {
			Resources res = ctx.getResources();
			icon = new BitmapDrawable(res, filepath);
		}

		return icon;
	}

	/**
	 * Load all product images from the cache for a given product.
	 * 
	 * @return The images, or null if any of them is not cached
	 */
	public Drawable[] load(Context ctx, Product p) {
		Logger.logDebug(LOG_TAG, "Loading images from cache for product " + p.getName());
		int imgCount = p.getGalleryCount();
		Drawable[] images = new Drawable[imgCount];
		int product_id = p.getId();

		for (int i = 0; i < imgCount; i++) {

			String filepath = getImageFilepath(product_id, i);
			File f = new File(filepath);

			if (f.exists()) {
				Resources res = ctx.getResources();
				images[i] = new BitmapDrawable(res, filepath);

			} else {
				images = null;
				break;
			}
		}

		return images;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast delivered to this receiver wipes the whole cache.
		clearImageCache(context);
	}

	/**
	 * Clears all cached images
	 */
	public static void clearImageCache(Context context) {

		try {

			if (cacheDir != null && cacheDir.isDirectory()) {
				deleteDir(context, cacheDir);
				cacheDir.mkdir();
			}

			cachedProducts.clear();

		} catch (Exception e) {
			Logger.logException(LOG_TAG, context.getString(R.string.error_clearing_cache), e);
		}
	}

	/**
	 * Recursively deletes a directory and its contents
	 * 
	 * @param ctx A context (unused)
	 * @param dir The directory to be deleted
	 * @return True if deletion was successful
	 */
	public static boolean deleteDir(Context ctx, File dir) {

		// Deletes children depth-first and returns false at the first child that fails. The
		// directory itself is deleted last, and a plain file is simply deleted.
		if (dir != null && dir.isDirectory()) {

			// Deletes subdirectories and their contents
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(ctx, new File(dir, children[i]));

				if (!success)
					return false;
			}
		}

		return dir.delete();
	}

	/**
	 * Checks if a given product's images have been cached
	 * 
	 * @param productId The id of the product
	 * @return Boolean indicating if the product's images have been cached
	 */
	public boolean picsCached(int productId) {
		return cachedProducts.contains(productId);
	}
}
