/*
 * Client for the dealer catalogue server: each public fetch builds a URL from the configured
 * apiRoot, string resources and query parameters, reads the response through WebService and hands
 * it to ResponseParser. Images are fetched as streams instead and decoded into Drawables. Failures
 * are wrapped in MelvaLinException with a localized message, except for notifications, which only
 * log and return null. apiRoot and webService are static, while getInstance caches a single
 * instance for reuse.
 */
package com.melvalin.webservice;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvalin.R;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Dealer;
import com.melvalin.dealer.Product;
import com.melvalin.notification.Notification;
import com.melvalin.notification.NotificationProvider;
import com.melvalin.util.MelvaLinException;
import com.melvalin.util.ErrorUtil;
import com.melvalin.util.IOUtils;
import com.melvalin.util.Logger;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MelvaLinService implements NotificationProvider {
	private static final String TAG = MelvaLinService.class.getSimpleName();
	
	/**
	 * Static, so each construction through create() replaces the root and the WebService seen by
	 * every instance, including the cached one.
	 */
	private static String apiRoot;
	private static WebService webService;
	
	private static MelvaLinService instance = null;
	private ResponseParser parser;
	
	private MelvaLinService(Context ctx) {
		apiRoot = ctx.getString(R.string.apiRoot);
		parser = ResponseParser.create();
		webService = WebService.create(ctx);
		
	}
	public static MelvaLinService create(Context context) {
		return new MelvaLinService(context);
	}
	
	/**
	 * Lazily builds one shared instance from the first caller's context; contexts passed on later
	 * calls are ignored.
	 */
	public static MelvaLinService getInstance(Context context) {
		if (instance == null)
			instance = create(context);
		return instance;
	}	
	
	/**
	 * Loads the list of dealers from the server and returns it sorted.
	 * 
	 * @param context
	 * @return
	 * @throws MelvaLinException
	 */
	public List<Dealer> getDealers(Context context) throws MelvaLinException {
		List<Dealer> dealers;
		
		try {
			String dealersUrl = getDealersUrl(context);
			String dealersResponseData = webService.getResponseData(dealersUrl);
			dealers = parser.parseDealers(context, webService, dealersResponseData);
			// Sorts the parsed list in place by Dealer's natural ordering; fetch, parse and sort
			// failures all end in the catch below.
			Collections.sort(dealers);
		}
		catch(Exception ex) {
			// The caught exception is kept as the cause, while the message comes from a localized
			// string resource; the other fetch methods follow the same pattern.
			String errorMessage = context.getString(R.string.error_loading_dealers); 
			throw new MelvaLinException(errorMessage, ex);			
		}
		
		return dealers;
	}

	
	/**
	 * Fetches one dealer's key text; a null dealer makes the URL builder throw, which lands in
	 * this method's catch.
	 */
	public String getDealerApiKey(Context context, Dealer dealer) throws MelvaLinException {
		String apiKey;
		try {
			String apiKeyUrl = getDealerApiKeyUrl(context, dealer);
			String apiKeyResponseData = webService.getResponseData(apiKeyUrl);
			apiKey = parser.parseFlurryApiKey(context, webService, apiKeyResponseData);
		}
		catch (Exception exception) {
			String errorMessage = context.getString(R.string.error_loading_flurry_api_key);
			throw new MelvaLinException(errorMessage, exception);
		}
		return apiKey;
	}
	
	/**
	 * Unlike the text endpoints, the background is read as a stream and decoded by getImage, whose
	 * own MelvaLinException is wrapped a second time here.
	 */
	public Drawable getBackground(Context context, Dealer dealer) throws MelvaLinException {
		Drawable background = null;
		try {
			String backgroundUrl = getBackgroundUrl(context, dealer);
			background = getImage(context, backgroundUrl);
		}
		catch(Exception ex) {
			String errorMessage = context.getString(R.string.error_loading_background); 
			throw new MelvaLinException(errorMessage, ex);
		}
		
		return background;
	}
	
	public Category[] getCategories(Context context, Dealer dealer) throws MelvaLinException {
		try {	
			String categoriesUrl = getCategoriesUrl(context, dealer);
			String categoriesResponseData = webService.getResponseData(categoriesUrl);
			return parser.parseCategories(context, webService, categoriesResponseData);
		}
		catch(Exception ex) {
			String errorMessage = context.getString(R.string.error_loading_categories);
			throw new MelvaLinException(errorMessage, ex);
		}
	}
	
	/**
	 * categoryId is sent as the template_compid parameter, so it must be an id the category
	 * listing returned.
	 */
	public Product[] getProducts(Context context, Dealer dealer, int categoryId) throws MelvaLinException {
		try {
			String productsUrl = getProductsUrl(context, dealer, categoryId);
			String productsResponseData = webService.getResponseData(productsUrl);
			return parser.parseProducts(context, webService, productsResponseData);
		} catch (Exception ex) {
			String errorMessage = context.getString(R.string.error_loading_products);
			throw new MelvaLinException(errorMessage, ex);
		}
	}
	
	/**
	 * Failures here are only logged: the caller gets null instead of an exception and must check
	 * for it.
	 */
	@Override
	public Collection<Notification> getNotifications(Context context, Dealer dealer) {
		Collection<Notification> notifications = null;
		try {	
			String notificationsUrl = getNotificationsUrl(context, dealer);
			String notificationsResponseData = webService.getResponseData(notificationsUrl);
			notifications = parser.parseNotifications(context, webService, notificationsResponseData);
		}
		catch(Exception ex) {
			String errorMessage = "Error loading notifications: " + ex.getLocalizedMessage();
			Logger.logError(TAG, errorMessage);
		}
		
		return notifications;
	}
	
	private Drawable getImage(Context context, String url) throws MelvaLinException {
		Drawable image = null;
		// The stream is opened before the try, so a failure while opening skips the logging and
		// reporting in the catch below.
		InputStream urlStream = webService.getResponseStream(url);
		
		try {
			image = Drawable.createFromStream(urlStream, "src");
			// Closed once decoding finishes, and again through IOUtils.close in finally, which
			// also covers the failure path.
			urlStream.close();
		} catch (Exception ex) {
			String errorMessage1 = context.getResources().getString(R.string.error_creating_image_from_url);
			// The failure is logged and reported under one message, then rethrown under a second,
			// more general one.
			ErrorUtil.logAndReportException(TAG, errorMessage1, ex);
			String errorMessage2 = context.getString(R.string.error_loading_image);
			throw new MelvaLinException(errorMessage2, ex);
		} finally {
			IOUtils.close(urlStream);
		}
		
		return image;
	}
	
	/**
	 * Any single image failure aborts the whole gallery; a gallery count of 0 yields an empty
	 * array without any requests.
	 */
	public Drawable[] getPics(Context context, Product product) throws MelvaLinException {
		try {
			int galleryCount = product.getGalleryCount();
			Drawable[] pics = new Drawable[galleryCount];
			for (int i = 0; i < galleryCount; ++i) {
				// Gallery items are numbered from 1 in the URL but stored from 0: with a count of
				// 3, items 1, 2 and 3 land in pics[0], pics[1] and pics[2].
				String productImageUrl = getProductImageUrl(context, product, i + 1);
				pics[i] = getImage(context, productImageUrl);
			}
			return pics;
		} catch (Exception ex) {
			String errorMessage = context.getString(R.string.error_loading_product_pics);
			throw new MelvaLinException(errorMessage, ex);
		}
	}
	
	/**
	 * Joins name and value with '=' exactly as given, with no escaping, so values go into the
	 * query unchanged.
	 */
	private String getParameterString(String name, String value) {
		return name + "=" + value;
	}
	
	/**
	 * Produces apiRoot, then the flashDataPath resource, then "?mode=get_all_accounts"; public so
	 * callers can read the URL directly.
	 */
	public String getDealersUrl(Context ctx) {
		return apiRoot + ctx.getString(R.string.flashDataPath) + "?" +
				getParameterString("mode", "get_all_accounts");
	}
	
	private String getDealerApiKeyUrl(Context ctx, Dealer dealer) {
		// Fails fast here, and getDealerApiKey's catch wraps this into a MelvaLinException.
		if (dealer == null)
			throw new IllegalArgumentException("dealer=null");
		
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(apiRoot);
		uriBuilder.append(ctx.getString(R.string.flashDataPath));
		uriBuilder.append("?");
		uriBuilder.append(getParameterString("mode", "get_flurry_code1"));
		uriBuilder.append("&").append(getParameterString("id", dealer.getId()));
		uriBuilder.append("&").append(getParameterString("code", dealer.getCode()));

		return uriBuilder.toString();
	}
	
	private String getBackgroundUrl(Context ctx, Dealer dealer) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(apiRoot);
		uriBuilder.append(ctx.getString(R.string.assetPath));
		// The dealer id sits between the asset path and the background resource suffix, e.g. root
		// + assetPath + "/7" + background.
		uriBuilder.append("/").append(dealer.getId()).append(ctx.getString(R.string.background));
		
		return uriBuilder.toString();
	}
	
	private String getProductImageUrl(Context ctx, Product product, int itemId) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(apiRoot);
		uriBuilder.append(ctx.getString(R.string.assetPath));
		uriBuilder.append("/").append(product.getId());
		uriBuilder.append(ctx.getString(R.string.gallery));
		// For product id 42 and item 2 the tail is "/42" + gallery + "/42_2.jpg".
		uriBuilder.append("/").append(product.getId()).append("_").append(Integer.toString(itemId)).append(".jpg");
		
		return uriBuilder.toString(); 
	}
	
	/**
	 * Public and outside any try, so a null product fails with the raw exception rather than a
	 * MelvaLinException.
	 */
	public String getProduct360Url(Context ctx, Product product) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(apiRoot);
		uriBuilder.append(ctx.getString(R.string.product360Path));
		uriBuilder.append("?id=").append(product.getId());
		
		return uriBuilder.toString();
	}
	
	public String getProductVideoUrl(Context ctx, Product product) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(apiRoot);
		uriBuilder.append(ctx.getString(R.string.assetPath));
		// The video path is the asset path, the product id and the video suffix resource, with no
		// query string.
		uriBuilder.append("/").append(product.getId()).append(ctx.getString(R.string.product_video_suffix));
		
		return uriBuilder.toString();
		
	}
	
	private String getCategoriesUrl(Context ctx, Dealer dealer) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(apiRoot);
		uriBuilder.append(ctx.getString(R.string.flashDataPath));
		uriBuilder.append("?");
		uriBuilder.append(getParameterString("id", dealer.getId()));
		uriBuilder.append("&").append(getParameterString("code", dealer.getCode()));
		// Same id and code parameters as the notifications URL; only the mode value differs.
		uriBuilder.append("&").append(getParameterString("mode", "get_template_list_iphone"));

		return uriBuilder.toString();		
	}
	
	private String getProductsUrl(Context ctx, Dealer dealer, int categoryId) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(apiRoot);
		uriBuilder.append(ctx.getString(R.string.flashDataPath));
		uriBuilder.append("?");
		uriBuilder.append(getParameterString("id", dealer.getId()));
		uriBuilder.append("&").append(getParameterString("code", dealer.getCode()));
		uriBuilder.append("&").append(getParameterString("mode", "get_display_data_iphone"));
		// The category id is turned into text with Integer.toString, so negative ids keep their
		// minus sign.
		uriBuilder.append("&").append(getParameterString("template_compid", Integer.toString(categoryId)));

		return uriBuilder.toString();		
	}
	
	private String getNotificationsUrl(Context ctx, Dealer dealer) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(apiRoot);
		uriBuilder.append(ctx.getString(R.string.flashDataPath));
		uriBuilder.append("?");
		uriBuilder.append(getParameterString("id", dealer.getId()));
		uriBuilder.append("&").append(getParameterString("code", dealer.getCode()));
		// Any failure here, including a null dealer, surfaces only as the null return from
		// getNotifications.
		uriBuilder.append("&").append(getParameterString("mode", "get_notifications"));

		return uriBuilder.toString();		
	}	
}
