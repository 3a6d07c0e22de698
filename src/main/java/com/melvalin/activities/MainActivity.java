/*
 * Runs the app's single full-screen catalog screen for the selected dealer. It loads the dealer's
 * background image, then its categories, and from them builds a left category list, a right
 * product list and a bottom bar that switches between category buttons, product buttons and an
 * empty slot. Background AsyncTasks fetch data through the service and post messages to the
 * handler, which runs the next UI step on the main thread. Categories are requested only after the
 * background has arrived. Content appears in a picture pager, a general web view, a 360 web view
 * or a video view. Shared flags such as inMenuMode, lastView, productViewEnabled and
 * loadProductPicsView record the current state and steer touches, back presses and late task
 * results.
 */
package com.melvalin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewAnimator;

import com.melvalin.AppConstants;
import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.analytics.FlurryEvents;
import com.melvalin.anim.AnimationUtil;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Dealer;
import com.melvalin.dealer.Product;
import com.melvalin.menu.ButtonFactory;
import com.melvalin.menu.CategoryAction;
import com.melvalin.menu.CategoryButton;
import com.melvalin.menu.ProductAction;
import com.melvalin.menu.ProductButton;
import com.melvalin.menu.UserAgent;
import com.melvalin.notification.NotificationPollAlarmScheduler;
import com.melvalin.notification.NotificationUtil;
import com.melvalin.util.MelvaLinException;
import com.melvalin.util.ImageCacher;
import com.melvalin.util.Logger;
import com.melvalin.view.PicsView;
import com.melvalin.webservice.MelvaLinService;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the item-click listener of both list views, and onItemClick tells the two lists
 * apart by the parent's id.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final String BLANK = "about:blank";

	/**
	 * Each handler code aliases an AppConstants value. Because they are used as case labels in
	 * handleMessage, they must be compile-time constants and all distinct, or the switch would not
	 * compile.
	 */
	private static final int HANDLER_SHOW_MENU_AND_BACKGROUND = AppConstants.CATEGORIES_LOADED;
	private static final int HANDLER_BUILD_RIGHT_NAV = AppConstants.PRODUCTS_DOWNLOADED;
	private static final int HANDLER_SHOW_BACKGROUND = AppConstants.BACKGROUND_IMAGE_DOWNLOADED;
	private static final int HANDLER_SHOW_PICS = AppConstants.PRODUCT_PICS_DOWNLOADED;
	private static final int HANDLER_SHOW_ERROR_SHOWING_MENU = AppConstants.MELVALIN_EXCEPTION;
	private static final int HANDLER_EXECUTE_CATEGORY_ACTION = AppConstants.EXECUTE_CATEGORY_ACTION;
	private static final int HANDLER_BUILD_PRODUCT_VIEW = AppConstants.SHOW_PRODUCT_VIEW;
	private static final int HANDLER_SHOW_ERROR_DOWNLOADING_BACKGROUND = AppConstants.ERROR_DOWNLOADING_BACKGROUND;
	private static final int HANDLER_SHOW_ERROR_DOWNLOADING_MENU = AppConstants.ERROR_DOWNLOADING_CATEGORIES;
	private static final int HANDLER_SHOW_ERROR_DOWNLOADING_PRODUCTS = AppConstants.ERROR_DOWNLOADING_PRODUCTS;
	private static final int HANDLER_SHOW_ERROR_DOWNLOADING_PRODUCT_PICS = AppConstants.ERROR_DOWNLOADING_PRODUCT_PICS;

    /**
     * Kept so anonymous dialog listeners can reach the activity, since inside them this refers to
     * the listener.
     */
    final Activity activity = this;
    /**
     * Built on the main thread in the field initializer, so handleMessage runs on the UI thread.
     * Task results and list clicks are routed through here before views change. Messages carry a
     * list position or category id in arg1 and a MelvaLinException in obj.
     */
    private Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    			// Last startup step: the categories are in, so the left menu is shown and the
    			// spinner removed, then the version message and any notification page follow. Only
    			// after appInitialized is set does back ask for confirmation instead of closing
    			// straight away.
    			case HANDLER_SHOW_MENU_AND_BACKGROUND:
    				showLeftNav();
    				dismissProgressDialog();
    				showOneTimeMessage();
    				showNotification();
    				appInitialized = true;
    				break;
    			case HANDLER_BUILD_RIGHT_NAV:
    				showRightNav(msg.arg1);
    				break;
    			// The category download starts only after this message arrives, which keeps the
    			// startup chain in order: background first, then categories.
    			case HANDLER_SHOW_BACKGROUND:
    				showBackgroundImage();
    				loadCategories();
    				break;
    			case HANDLER_SHOW_PICS:
    				showProductPics();
    				break;
    			// Raised when the bottom category buttons cannot be built; closeApp is false, so
    			// the activity stays open.
    			case HANDLER_SHOW_ERROR_SHOWING_MENU: {
    				MelvaLinException exception = (MelvaLinException) msg.obj;
    				dismissProgressDialog();
    				showErrorDialog(exception, null, false);
    				break;
    			}
    			// arg1 is a left-list position and is used as an index into leftNavCategories.
    			// This relies on list positions matching that array, as onItemClick also assumes.
    			case HANDLER_EXECUTE_CATEGORY_ACTION:
    				executeCategoryAction(leftNavCategories[msg.arg1]);
    				break;
    			// arg1 is a right-list position and indexes the product array cached for the
    			// active category, the same array buildRightNav built the list from.
    			case HANDLER_BUILD_PRODUCT_VIEW:
    				showProductView(products.get(activeCategoryId)[msg.arg1], true);
    				break;
    			// Without a background the chain stops before categories load, and without
    			// categories there is no menu. So both of these errors finish the activity when OK
    			// is pressed.
    			case HANDLER_SHOW_ERROR_DOWNLOADING_BACKGROUND: {
    				MelvaLinException exception = (MelvaLinException) msg.obj;
    				dismissProgressDialog();
    				showErrorDialog(exception, null, true);
    				break;
    			}
    			case HANDLER_SHOW_ERROR_DOWNLOADING_MENU: {
    				MelvaLinException exception = (MelvaLinException) msg.obj;
    				String message = getString(R.string.error_loading_menu);
    				dismissProgressDialog();
    				showErrorDialog(exception, message, true);
    				break;
    			}
    			// Product and picture download errors leave the activity open.
    			case HANDLER_SHOW_ERROR_DOWNLOADING_PRODUCTS: {
    				MelvaLinException exception = (MelvaLinException) msg.obj;
    				String productLoadErrorMessage = getString(R.string.error_loading_products);
    				dismissProgressDialog();
    				showErrorDialog(exception, productLoadErrorMessage, false);
    				break;
    			}
    			case HANDLER_SHOW_ERROR_DOWNLOADING_PRODUCT_PICS: {
    				MelvaLinException productPicsError = (MelvaLinException) msg.obj;
    				dismissProgressDialog();
    				String productPicsErrorMessage = getString(R.string.error_loading_product_pics);
    				showErrorDialog(productPicsError, productPicsErrorMessage, false);
    				break;
    			}
    			default:
    				break;
    		}
    	}
    };
    /**
     * Each nav animator gets a blank placeholder inserted at index 0 in initializeViews. The code
     * moves between that placeholder and the list with showNext and showPrevious.
     */
    private ViewAnimator leftNavView;
    private ViewAnimator rightNavView;
    /**
     * Switches among the empty, category and product containers. The code steps showNext from
     * empty to category, category to product, and product back to empty.
     */
    private ViewAnimator bottomNavView;
    private ViewAnimator productDescriptionView;
    private ListView leftNav;
    private ListView rightNav;
    private LeftNavAdapter leftNavAdapter;
    private RightNavAdapter rightNavAdapter;
    private RelativeLayout bottomEmptyNavContainer;
    private RelativeLayout bottomCategoryNavContainer;
    private RelativeLayout bottomProductNavContainer;
    private LinearLayout bottomCategoryNav;
    /**
     * The subset of leftNavCategories whose nav bar is BOTTOMNAV, kept in the same order; filled
     * in DownloadCategoriesTask.
     */
    private Category[] bottomNavCategories;
    private Category[] leftNavCategories;
    private LinearLayout bottomProductNav;
    private View dialog;
    private PicsView picsView;
    private RelativeLayout productDescriptionWrapper;
    public Drawable[] images;
    public Context context;
	private WebView webView;
	private WebView web360View;
	private VideoView videoView;
	private FrameLayout videoFrame;
    /**
     * Set once the left list's adapter exists, so showLeftNav builds the list on first use only.
     */
    private boolean leftNavBuilt = false;
    
    
    private Dealer dealer;
	private MelvaLinService melvaLinService;
	private AsyncTask<Dealer, Void, Category[]> downloadCategoriesTask;
	private AsyncTask<Integer, Void, Product[]> downloadProductsTask;
	private AsyncTask<Void, Void, Void> downloadProductPicsTask;
	/**
	 * Product arrays cached by category id. The map is created on the first download and entries
	 * are only ever added, so revisiting a category reuses its array without another request.
	 */
	private Map<Integer, Product[]> products;
	/**
	 * The category whose products the right list shows. It also decides which bottom category
	 * button is drawn selected.
	 */
	private int activeCategoryId;
	public AdapterView.OnItemClickListener onItemClickListener;
	private AsyncTask<Dealer, Void, Drawable> downloadBackgroundImageTask;
	private Drawable backgroundImage;
	private int rightNavLastPosition = 0;
    private WebView productDescriptionWebView;
	/**
	 * True while the product view owns the screen. When it is false and a product is active, a
	 * background tap or video tap restores the product view instead of acting on the content.
	 */
	protected boolean productViewEnabled = false;
	/**
	 * Other navigation steps clear this flag, so a picture download that finishes after the user
	 * has moved on does not bring the pictures back.
	 */
	private boolean loadProductPicsView;
	private View.OnClickListener backgroundListener;
	private RelativeLayout rootView;


	Thread showProductPicsThread;


	boolean productPicsHowtoShown = false;
	boolean productVideoHowtoShown = false;
	boolean product360HowtoShown = false;
	/**
	 * True while the left or right list is out. In that state a touch on either web view closes
	 * the menu, and back asks whether to quit.
	 */
	boolean inMenuMode = false;
	
	/**
	 * Tells which bottom bar comes back when a menu is closed: product buttons or category
	 * buttons.
	 */
	public enum LastView {
		PRODUCT,
		MENU
	}
	
	protected LastView lastView = LastView.MENU;
	private Product activeProduct;
	protected boolean appInitialized = false;
	private String userAgent = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	this.getWindow().setWindowAnimations(android.R.style.Animation_Toast);
        setContentView(R.layout.main);
        
        initializeViews();
        
	    dealer = BaseApplication.getDealerService().getAppDealer(this);
	    
	    // A throwaway WebView supplies the platform's default user agent string, which is handed
	    // to UserAgent.initialize before any page loads.
	    WebView tempWebView = new WebView(this);
	    String userAgentString = tempWebView.getSettings().getUserAgentString();
	    UserAgent.initialize(userAgentString);
	    
	    if (dealer == null) {
	    	// no dealer selected yet.  Switch to the initial activity,
	    	// where the user will select the dealer.
	        Intent dealerSelect = new Intent(getApplicationContext(), DealerSelectActivity.class);
	        // Starting the selection screen pauses this activity, and onPause then calls finish on
	        // it.
	        startActivity(dealerSelect);
	    }
	    else {
	    	// The service is created only on this branch. The tasks and URL helpers below all use
	    	// it, so they depend on a dealer having been found.
	    	melvaLinService = MelvaLinService.create(this);
	    	showProgressDialog();

	    	// the categories are loaded once the background is shown
	    	loadBackgroundImage();
	        
	        // Notification polling is scheduled only when the resource flag enables it.
	        boolean notificationsEnabled = getResources().getBoolean(R.bool.notifications_enabled);
			if (notificationsEnabled) {
		    	NotificationPollAlarmScheduler scheduler = new NotificationPollAlarmScheduler();
		    	scheduler.schedulePolls(this);
			}
	    }
        
    }

    /**
     * Looks up the views from the main layout and wires their listeners. It must run before any
     * handler message, because the show and hide methods read these fields.
     */
    private void initializeViews() {
    	onItemClickListener = this;
    	context = this;

    	rootView = (RelativeLayout) findViewById(R.id.main);
	    dialog = findViewById(R.id.progress);
	    picsView = (PicsView) findViewById(R.id.horizontal_pager);

	    leftNavView = (ViewAnimator) findViewById(R.id.left_nav_view_animator_id);
    	// The blank placeholder at index 0 is displayed first, so the list stays hidden until
    	// showLeftNav steps forward to it.
    	leftNavView.addView(new View(context), 0);
    	leftNavView.setDisplayedChild(0);
    	leftNav = (ListView) findViewById(R.id.left_nav_id);
	    leftNav.setVisibility(View.GONE);
	    
	    rightNavView = (ViewAnimator) findViewById(R.id.right_nav_view_animator_id);
	    rightNavView.addView(new View(context), 0);
	    rightNavView.setDisplayedChild(0);
	    rightNav = (ListView) findViewById(R.id.right_nav_id);
	    rightNav.setVisibility(View.GONE);
	    
	    bottomNavView = (ViewAnimator) findViewById(R.id.bottom_nav_view_animator_id);
	    bottomEmptyNavContainer = (RelativeLayout) findViewById(R.id.bottom_empty_nav_container_id);
	    bottomCategoryNavContainer = (RelativeLayout) findViewById(R.id.bottom_category_nav_container_id);
	    bottomProductNavContainer = (RelativeLayout) findViewById(R.id.bottom_product_nav_container_id);
	    bottomCategoryNav = (LinearLayout) findViewById(R.id.bottom_category_nav_id);
	    bottomProductNav  = (LinearLayout) findViewById(R.id.bottom_product_nav_id);

		productDescriptionView = (ViewAnimator) findViewById(R.id.product_description_animator_id);
		productDescriptionWrapper = (RelativeLayout) findViewById(R.id.product_description);

	    backgroundListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// want to make sure the product view is enabled, first of all
				if (!productViewEnabled && activeProduct != null) {
					restoreProductView();
				}
			}
		};

		initializePrimaryWebView();
		
	    webView.setVisibility(View.GONE);
        web360View = (WebView) findViewById(R.id.web_360_view_id);
        web360View.setVisibility(View.GONE);
	    web360View.getSettings().setJavaScriptEnabled(true);
	    // The 360 view hides the spinner only once progress passes 99. It skips about:blank, so
	    // clearing the view does not touch the dialog.
	    web360View.setWebChromeClient(new WebChromeClient() {
	    	@Override
        	public void onProgressChanged(WebView view, int progress) {
	        	if ((view != null) && (view.getUrl() != null) && !view.getUrl().equals(BLANK)) {
	        		if (progress > 99) {
	        			dismissProgressDialog();
	        			view.requestFocus();
	        		}
	        	}
	        }
	    });
	    // A touch while a menu is out closes both lists and restores the bottom bar for the last
	    // view, with the 360 button selected for products. Returning false lets the web view still
	    // handle the touch.
	    web360View.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	if (inMenuMode) {
	        		hideLeftNav();
	        		hideRightNav();
        			if (lastView == LastView.PRODUCT) {
       					showBottomProductNav(activeProduct, ProductAction.Type.SHOW_360);
        			}
        			else {
        				showBottomCategoriesNav(activeCategoryId);
        			}
    			inMenuMode = false;
	        	}
	        	return false;
	        }
	    });

	    videoFrame = (FrameLayout) findViewById(R.id.frame_layout_id);
	    
	    videoView = (VideoView) findViewById(R.id.video_view_id);
    }

	/**
	 * Sets up the general web view used for category links, notification pages and product pages.
	 */
	private void initializePrimaryWebView() {
		webView = (WebView) findViewById(R.id.web_view_id);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setPluginsEnabled(true);

	    webView.setWebChromeClient(new WebChromeClient() {
	        public void onProgressChanged(WebView view, int progress) {
	        	if ((view != null) && (view.getUrl() != null) && !view.getUrl().equals(BLANK)) {
	        		// Progress of 85 or below shows the spinner and anything higher hides it, so a
	        		// page that reports early progress shows the dialog again.
	        		if (progress <= 85) {
	        			showProgressDialog();
	        		}
	        		else {
	    	            dismissProgressDialog();
	    	            view.requestFocus();
	        		}
	        	}
	        }
	    });
	    
	    // links followed inside the web view are loaded through loadUrl,
	    // which applies the default mobile user agent
	    webView.setWebViewClient(new WebViewClient() {
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		loadUrl(view, url);
	    		return false;	            
	    	}
	    });
	    
	    webView.getSettings().setUseWideViewPort(true);   
		webView.getSettings().setLoadWithOverviewMode(true);
	    webView.getSettings().setSupportZoom(true);	      	    
	    // With the application cache off and LOAD_NO_CACHE set, each load is fetched from the
	    // network.
	    webView.getSettings().setAppCacheEnabled(false);
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Same menu-closing rule as the 360 view, but a product view comes back with the SHOW_MORE
        // button selected.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
	        	if (inMenuMode) {
	        		hideLeftNav();
	        		hideRightNav();
        			if (lastView == LastView.PRODUCT) {
        				showBottomProductNav(activeProduct, ProductAction.Type.SHOW_MORE);
        			}
        			else {
        				showBottomCategoriesNav(activeCategoryId);
        			}
        			
        			inMenuMode = false;
	        	}
	        	return false;
            }
        });
	}

	/**
	 * Loads the page with the default mobile user agent.
	 */
	protected void loadUrl(WebView view, String url) {
		loadUrl(view, url, null);
	}
	
	/**
	 * Sets the user agent on the view before every load, so one WebView can switch agents from
	 * page to page; null means UserAgent.MOBILE. Each URL is also logged as an analytics event.
	 */
	protected void loadUrl(WebView view, String url, UserAgent userAgent) {
		// default to mobile user agent
		Logger.logDebug(TAG, "url: " + url);
		Logger.logDebug(TAG, "user-agent: " + userAgent);
		
		String newUserAgentString = UserAgent.MOBILE.toString();

		if (userAgent != null) {
			newUserAgentString = userAgent.toString();
		}
		
    	view.getSettings().setUserAgentString(newUserAgentString);
        FlurryEvents.logWebViewUrlLoad(url);
        Logger.logDebug(TAG, "User agent on load: " + view.getSettings().getUserAgentString());
    	view.loadUrl(url);

	}
    /*
     * Recursively deletes the files in `dir` older than numDays days
     */
    static int clearCacheFolder(final File dir, final int numDays) {
        	int deletedFiles = 0;
            if (dir!= null && dir.isDirectory()) {
                try {
                    for (File child:dir.listFiles()) {
                    	if (child.isDirectory()) {
                    		// Subfolders are pruned first. A folder whose contents were all
                    		// removed can then be deleted itself, since File.delete removes only
                    		// empty directories.
                    		deletedFiles += clearCacheFolder(child, numDays);
                    	}
                    	// The cutoff is now minus numDays days in milliseconds. For example,
                    	// numDays 3 gives now − 259,200,000 ms, and numDays 0 makes the cutoff the
                    	// current time.
                    	if (child.lastModified() < new Date().getTime() - numDays * 86400000L) {
                        	if (child.delete()) {
                        		deletedFiles++;
                        	}
                    	}
                    }
                    // Any exception, such as a null listing, is caught below, and the count
                    // reached so far is returned.
                    return deletedFiles;
                } catch(Exception e) {
                    Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
                }
            }
            return deletedFiles;
    }
    
    /*
     * Delete the files older than numDays days from the application cache
     * 0 means all files.
     */
    public static void clearCache(final Context context, final int numDays) {
    	// Works on context.getCacheDir() only; the logged count includes removed directories.
    	Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", numDays));
    	int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
    	Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }
    
    /**
     * The analytics session starts here and ends in onPause. Any failure is only logged, so a
     * missing key does not stop the screen from starting.
     */
    @Override
	protected void onStart()
	{
		super.onStart();
		try {
			final String appKey = FlurryEvents.getAppKey(this);
			FlurryAgent.onStartSession(this, appKey);
			FlurryEvents.initialize(this);
		}
		catch (Exception e) {
			Log.e(TAG, getResources().getString(R.string.flurry_agent_launch_failed));
		}
	}
    
    /**
     * Cancels running downloads, clears the image cache and finishes, so leaving this screen ends
     * it. A task cancelled here gets onCancelled instead of onPostExecute, so it posts no handler
     * message.
     */
    @Override
    protected void onPause() {
    	FlurryAgent.onEndSession(this);
    	AsyncTask[] tasks = {downloadBackgroundImageTask, downloadCategoriesTask, downloadProductsTask, downloadProductPicsTask};
    	for (AsyncTask task: tasks) {
    		if (task != null) {
    			task.cancel(true);
    		}
    	}
    	// Clear image cache
    	ImageCacher.clearImageCache(this.context);
    	finish();
    	super.onPause();
    }
    
    /**
     * Starts the startup chain; the result comes back as a handler message.
     */
    private void loadBackgroundImage() {
    	downloadBackgroundImageTask = new DownloadBackgroundImageTask();
    	downloadBackgroundImageTask.execute(dealer);
    }

    
    /**
     * A launch from a notification carries its id in the intent extras, and -1 is the default when
     * there is none. Only ids of zero or more open the notification's page in the menu web view
     * with the mobile agent.
     */
    protected void showNotification() {
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		int notificationId = extras.getInt(AppConstants.EXTRA_NOTIFICATION_ID, -1);
    		if (notificationId >= 0) {
    			FlurryEvents.logAppLaunchedViaNotification();
    			String notificationUrl = NotificationUtil.getNotificationUrl(notificationId);
    			showMenuWebView(notificationUrl, UserAgent.MOBILE);
    		}
    	}
    }
    
    
    protected void showOneTimeMessage() {
    	// one time message; shows up only when a new version is installed
    	boolean showOneTimeMessage = getResources().getBoolean(R.bool.enable_one_time_message);

    	if (showOneTimeMessage) {
        	Context appContext = getApplicationContext();
        	SharedPreferences prefs = appContext.getSharedPreferences(
        			AppConstants.PREFERENCES, Context.MODE_PRIVATE);
        	// If the package lookup fails, versionCode stays 0. That is never greater than the
        	// stored value, so no message appears.
        	int versionCode = 0;
        	try {
        		String packageName = appContext.getPackageName();
        		PackageInfo info = appContext.getPackageManager()
        				.getPackageInfo(packageName, 0);
        		versionCode = info.versionCode;
        	} catch (PackageManager.NameNotFoundException e1) {
        		
        	}

        	int versionAtLastRun = prefs.getInt("versionAtLastRun", 0);

        	// Example: a stored 0 and an installed version 12 show the dialog and store 12. The
        	// next launch compares 12 > 12 and shows nothing.
        	if (versionCode > versionAtLastRun) {

        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle(getString(R.string.one_time_message_title));
        		builder.setMessage(getString(R.string.one_time_message_text));
        		builder.setNeutralButton(getString(R.string.one_time_message_button_label), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        			}
        		});
        		builder.create().show();

        		SharedPreferences.Editor edit = prefs.edit();
        		edit.putInt("versionAtLastRun", versionCode);
        		edit.commit();
        	}
    	}
    }

	/**
	 * Shows the dealer background as a one-item picture pager that carries the restore listener.
	 * With no image nothing changes here, but the caller still starts the category download.
	 */
	private void showBackgroundImage() {
    	//Show background image
        if (backgroundImage != null) {
        	picsView.removeAllViews();

        	ArrayList<Drawable> background = new ArrayList<Drawable>();
        	background.add(backgroundImage);
        	picsView.setPics(this.getWindowManager(), background, backgroundListener);
        	picsView.setVisibility(View.VISIBLE);
        	
        	AnimationUtil.runFadeInAnimationOn(this, picsView, null);
        	picsView.refreshDrawableState();
        }
	}
	
	
    
    /**
     * Fills the pager with one black, full-size image carrying the restore listener, used as the
     * backdrop while product pictures load.
     */
    private void showEmptyBackground() {
    	picsView.removeAllViews();
    	
    	ImageView background = new ImageView(getApplicationContext());
    	background.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	background.setBackgroundColor(Color.BLACK);    
        background.setVisibility(View.VISIBLE);
        background.setOnClickListener(backgroundListener);

    	picsView.addView(background);
    	
    	picsView.setVisibility(View.VISIBLE);
    	
    	AnimationUtil.runFadeInAnimationOn(this, picsView, null);
    	picsView.refreshDrawableState();
    }
    
    /**
     * The result reaches the handler as HANDLER_SHOW_MENU_AND_BACKGROUND or as a menu error.
     */
    private void loadCategories() {
    	downloadCategoriesTask = new DownloadCategoriesTask().execute(dealer);
    }
    

    /**
     * Playback is stopped as well as hidden, so sound does not continue behind other content.
     */
    private void hideVideoView() {
    	videoView.stopPlayback();
    	videoView.setVisibility(View.GONE);
    	videoFrame.setVisibility(View.GONE);
    }
    
    /**
     * Fetches the background off the main thread. A MelvaLinException is kept in a field and
     * reported from onPostExecute, which runs on the main thread.
     */
    private class DownloadBackgroundImageTask extends AsyncTask<Dealer, Void, Drawable> {

    	MelvaLinException exception = null;

		@Override
		protected Drawable doInBackground(Dealer... dealers) {
			try {
				// Reads the activity's dealer field and writes backgroundImage directly;
				// onPostExecute then assigns the same value again.
				backgroundImage = melvaLinService.getBackground(context, dealer);
			} catch (MelvaLinException e) {
				exception = e;
			}
			return backgroundImage;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Drawable result) {
			if (exception != null) {
				handler.sendMessage(Message.obtain(handler, HANDLER_SHOW_ERROR_DOWNLOADING_BACKGROUND, exception));
			} else {
				backgroundImage = result;
				handler.sendEmptyMessage(HANDLER_SHOW_BACKGROUND);
			}
			// Clearing the field marks the task as finished.
			downloadBackgroundImageTask = null;
		}
    }
    
    /**
     * categoryId is kept on the task so that onPostExecute files the result under the category
     * that was requested, even if activeCategoryId has changed since.
     */
    private class DownloadProductsTask extends AsyncTask<Integer, Void, Product[]> {

    	int categoryId = 0;

    	MelvaLinException exception = null;

		@Override
		protected Product[] doInBackground(Integer... categoryIds) {
			categoryId = categoryIds[0];

			Product[] products = null;
	        try {
	            products = melvaLinService.getProducts(context, dealer, categoryId);
	        } catch (MelvaLinException e) {
	            exception = e;
	        } 
	        return products;
		}

		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Product[] result) {
	        if (exception != null) {
	            handler.sendMessage(Message.obtain(handler, HANDLER_SHOW_ERROR_DOWNLOADING_PRODUCTS, exception));
	            
	        } else {
	        	if (MainActivity.this.products == null) {
	        		MainActivity.this.products = new HashMap<Integer, Product[]>();
	        	}
	        	// The array is stored even for a category that is no longer active. showRightNav
	        	// then displays it only if that category is still the active one.
	        	MainActivity.this.products.put(categoryId, result);
	            handler.sendMessage(Message.obtain(handler, HANDLER_BUILD_RIGHT_NAV, categoryId, 0));
	        }
	        
	        downloadProductsTask = null;
		}
    }
    
    /**
     * product is captured when the task is created. The pictures therefore go to that product even
     * if the user picks another one before the download ends.
     */
    private class DownloadProductPicsTask extends AsyncTask<Void, Void, Void> {

    	int categoryId = 0;

    	Product product = activeProduct;

    	MelvaLinException exception = null;

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				Drawable[] pics = melvaLinService.getPics(context, product);
				// The pictures are stored on the product itself, and the HANDLER_SHOW_PICS step
				// calls showProductPics again to read them from there.
				product.setPics(context, pics);
			}
			catch (MelvaLinException e) {
				exception = e;
			}
		    return null;
		}

		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the user has left the pictures view, both the result and any error are dropped
			// without a message.
			if (loadProductPicsView) {
		        if (exception != null) {
		            handler.sendMessage(Message.obtain(handler, HANDLER_SHOW_ERROR_DOWNLOADING_PRODUCT_PICS, exception));
		        } else {
		            handler.sendEmptyMessage(HANDLER_SHOW_PICS);
		        }
			}
	        downloadProductPicsTask = null;
		}
    }
    
    private class DownloadCategoriesTask extends AsyncTask<Dealer, Void, Category[]>{
    	
    	MelvaLinException exception = null;

    	@Override
    	protected Category[] doInBackground(Dealer... dealer) {
    		Category[] categories = null;
	        try {
	            categories = melvaLinService.getCategories(context, dealer[0]);
	        } catch (MelvaLinException e) {
	            exception = e;
	        } 
	        return categories;
    	}
    	
    	protected void onProgressUpdate(Integer... progress) {
    	}
    	
    	@Override
    	protected void onPostExecute(Category[] result) {
	        if (exception == null) {
	        	// Every category feeds the left list. Those whose nav bar is BOTTOMNAV are also
	        	// copied, in order, into the bottom bar array.
	        	MainActivity.this.leftNavCategories = result;
	        	
	        	List<Category> bottomNavCategoryList = new ArrayList<Category>();
	        	for (Category category: leftNavCategories) {
	        		if (category.getNavBar() == CategoryButton.NavBar.BOTTOMNAV) {
	        			bottomNavCategoryList.add(category);
	        		}
	        	}
	        	MainActivity.this.bottomNavCategories = bottomNavCategoryList.toArray(new Category[0]);
	        	handler.sendEmptyMessage(HANDLER_SHOW_MENU_AND_BACKGROUND);
	        	
	        } else {
	        	// Menu download errors are logged before the error dialog that closes the
	        	// activity.
	        	Logger.logException(TAG, "Error downloading categories", exception);
	            handler.sendMessage(Message.obtain(handler, HANDLER_SHOW_ERROR_DOWNLOADING_MENU, exception));
	        }
	        downloadCategoriesTask = null;
    		
    	}
    }
    
    
    
    
    /**
     * Full entry into a product: closes both lists, shows the product bar with pictures selected,
     * loads the pictures and optionally the description, then marks the product view as current.
     */
    private void showProductView(Product product, boolean showDescription) {
    	hideLeftNav();
    	hideRightNav();
    	showBottomProductNav(product, ProductAction.Type.SHOW_PICS);
    	showProductPics();
    	if (showDescription) {
            showProductDescription();
    	}
    	lastView = LastView.PRODUCT;
    	productViewEnabled = true;
    }
    
    /**
     * Returns to the product view without reloading anything. Only the lists close and the
     * existing product bar comes back.
     */
    private void restoreProductView() {
    	hideLeftNav();
    	hideRightNav();
    	restoreBottomProductNav();
    	lastView = LastView.PRODUCT;
    	productViewEnabled = true;
    }

    /**
     * Builds the list on first use, then steps the animator forward from the placeholder.
     * showMainMenu relies on this to reopen the menu.
     */
    private void showLeftNav() {
    	if (!leftNavBuilt) {
    		buildLeftNav(leftNavCategories);
    		leftNavView.showNext();
    	}
    	else {
    		leftNavView.showNext();
    	}
    	inMenuMode = true;
    }
    
    /**
     * Does nothing when categories are missing and leaves leftNavBuilt false, so a later call
     * tries again.
     */
    private void buildLeftNav(Category[] categories) {
    	if (leftNavCategories != null) {
			ButtonFactory buttonFactory = new ButtonFactory();
			CategoryButton[] buttons = buttonFactory.getLeftNavButtons(this, categories);
	        leftNav.setVisibility(View.VISIBLE);
	        leftNavAdapter = new LeftNavAdapter(this.context, buttons);
	        leftNav.setAdapter(leftNavAdapter);
	        leftNav.setOnItemClickListener(onItemClickListener);
	        leftNavBuilt = true;
    	}
    }

	/**
	 * Rebuilds the category bar on every call, marks the button for activeCategoryId as selected
	 * and steps the bottom animator to the category container. On a factory error it posts the
	 * error, leaves the bar empty and still shows the container.
	 */
	private void showBottomCategoriesNav(int activeCategoryId) {
		this.loadProductPicsView = false;
		this.lastView = LastView.MENU;
		if (bottomNavCategories != null) {
			ButtonFactory buttonFactory = new ButtonFactory();
			CategoryButton[] buttons = null;
			try {
				buttons = buttonFactory.getBottomCategoriesNavButtons(this, bottomNavCategories);
			} catch (MelvaLinException e) {
	            handler.sendMessage(Message.obtain(handler, HANDLER_SHOW_ERROR_SHOWING_MENU, e));
			}
			bottomCategoryNav.removeAllViewsInLayout();
			if (buttons != null) {
				// Example: with activeCategoryId 5, only the button whose category id is 5 gets
				// the selected background.
				for (final CategoryButton button: buttons) {
					if (button.getCategory().getId() == activeCategoryId) {
						button.setIsSelected(true);
					}
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							loadProductPicsView = false;
							if (webView != null) {
								webView.stopLoading();
							}
							CategoryButton bottomNavButton = (CategoryButton) v;
							formatBottomNavButton(bottomNavButton);
							// select the corresponding left nav button
							int leftNavPosition = leftNavAdapter.getPosition(bottomNavButton);
							// The left list is matched by category id rather than position,
							// because the bottom bar holds only some categories. A result of -1
							// means the category has no left entry, so no left row is selected.
							if (leftNavPosition >= 0) {
								CategoryButton leftNavButton = (CategoryButton) leftNavAdapter.getItem(leftNavPosition);
								leftNavButton.setIsSelected(true);
								deselectAllButOne(leftNavAdapter, leftNavPosition);
								leftNavAdapter.notifyDataSetChanged();
							}
		
							executeCategoryAction(button.getCategory());
						}

						
					});
					formatBottomNavButton(button);
					bottomCategoryNav.addView(button);
				}
			}
			// One step in either case: empty to category goes forward, product to category goes
			// back.
			if (bottomNavView.getCurrentView() == bottomEmptyNavContainer) {
				bottomNavView.showNext();
				}
				else if (bottomNavView.getCurrentView() == bottomProductNavContainer) {
					bottomNavView.showPrevious();
				}   		
		}
	}

     
    /**
     * Clears the selected flag on every button except the given one, compared by reference.
     */
    protected void deselectAllButOne(CategoryButton[] buttons, CategoryButton selectedButton) {
    		for (CategoryButton tmpButton: buttons) {
    			if (tmpButton != selectedButton) {
    				tmpButton.setIsSelected(false);
    			}
    		}
		
	}

	/**
	 * Shows a page in the general web view from the menu. It hides other content and both lists
	 * and shows the category bar, so back then returns to the main menu.
	 */
	protected void showMenuWebView(String url, UserAgent userAgent) {
		if (webView != null) {
			
			webView.clearView();

			hideProduct360WebView();	       

	        hidePics();
	    	
			hideLeftNav();
			hideRightNav();

			showBottomCategoriesNav(activeCategoryId);
			
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setJavaScriptEnabled(true);            

	        loadUrl(webView, url, userAgent);
		}
	}
	
    public WebView getMenuWebView() {
    	return webView;
    }

    /**
     * Like showMenuWebView but for product pages: it also stops video, and it leaves the bottom
     * bar alone so the product buttons stay.
     */
    protected void showProductWebView(String url, UserAgent userAgent) {
    	if (webView != null) {
    		webView.clearView();

    		hideProduct360WebView();
    		
    		hidePics();	
    		
    		hideVideoView();
	        
    		webView.setVisibility(View.VISIBLE);
    		webView.getSettings().setJavaScriptEnabled(true);
    		    		    		
	        loadUrl(webView, url, userAgent);
    	}
    }
	
    
    
    /**
     * The 360 view gets a white root background. It loads without loadUrl, so neither the user
     * agent setting nor the analytics log applied there is used.
     */
    protected void showProduct360WebView(String url) {
    	if (web360View != null) {
    		rootView.setBackgroundColor(Color.WHITE);

    		web360View.clearView();

    		hideWebView();    		

    		hidePics();
    		
    		hideVideoView();
	        
	    	web360View.setVisibility(View.VISIBLE);
    		web360View.getSettings().setJavaScriptEnabled(true);
    		
	        web360View.loadUrl(url);
    	}
    }

	/**
	 * Asks before dialing. The call and its analytics event happen only when the call button is
	 * pressed.
	 */
	protected void callPrompt(final String description, final String number) {
		AlertDialog.Builder promptToCall = new AlertDialog.Builder(this);
		promptToCall.setMessage("Call " + description + " at " + number + "?");
		promptToCall.setNeutralButton(getString(R.string.call_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FlurryEvents.logPhoneCall(description, number);
				call(number);
			}
		});

		promptToCall.setNegativeButton(getString(R.string.cancel_call_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
			
		promptToCall.show();
		
	}
	
	/**
	 * ACTION_CALL dials straight away with a tel: URI. If no app can handle it, a short toast
	 * reports the failure.
	 */
	protected void call(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		}
		catch (ActivityNotFoundException e) {
		    Toast.makeText(context, getResources().getString(R.string.error_call_failed), Toast.LENGTH_SHORT).show();
		}
	}
    
	/**
	 * Chooses the background from the button's slot. ZERO always gets the plain first shape, ONE
	 * to THREE get the middle shape and FOUR the last shape, each with a selected variant. Any
	 * other slot leaves the background null. Every button gets equal weight, so the bar splits
	 * evenly.
	 */
	private void formatBottomNavButton(CategoryButton button) {
		Drawable buttonBackground = null;

    	switch (button.getBottomNavPosition()) {
    	case ZERO:
    		buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_first);
    		break;
    	case ONE:
    	case TWO:
    	case THREE:
    		if (button.isSelected()) {
    			buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_middle_selected);
    		}
    		else {
    			buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_middle);
    		}
    		break;
    	case FOUR:
    		if (button.isSelected()) {
    			buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_last_selected);
    		}
    		else {
    			buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_last);
    		}
    		break;
    	default:
    		break;
    	}

    	button.setTextColor(getResources().getColor(R.color.white));
		button.setTextSize(16f);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setBackgroundDrawable(buttonBackground);
		button.setSingleLine();
		button.setEllipsize(TextUtils.TruncateAt.END);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

		button.setLayoutParams(params);
	}
	
    /**
     * Same styling, but chosen by index: index 0 gets the first shape, the last index the last
     * shape, and the rest the middle shape. Example with three buttons: 0 first, 1 middle, 2 last.
     * A single button is index 0 and gets the first shape.
     */
    private void formatBottomNavButtons(ProductButton[] buttons) {
    	Drawable buttonBackground = null;
    	int count = buttons.length;

		for (int i = 0; i < count; i++) {    	
			ProductButton button = buttons[i];
	    	if (i == 0) {
	    		buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_first);
	    	}
	    	else if (i == count-1) {
	    		if (button.isSelected()) {
	    			buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_last_selected);
	    		}
	    		else {
	    			buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_last);
	    		}
	    	}
	    	else {
	    		if (button.isSelected()) {
	    			buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_middle_selected);
	    		}
	    		else {
	    			buttonBackground = getResources().getDrawable(R.drawable.bottom_nav_button_middle);
	    		}
	    	}
	    	
	    	button.setTextColor(getResources().getColor(R.color.white));
			button.setTextSize(16f);
			button.setTypeface(Typeface.DEFAULT_BOLD);
			button.setSingleLine();
			button.setEllipsize(TextUtils.TruncateAt.END);
			button.setBackgroundDrawable(buttonBackground);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			        ViewGroup.LayoutParams.FILL_PARENT,
			        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

			button.setLayoutParams(params);
    	}
    }
	
	/**
	 * Rebuilds the product bar for the product, marks the button whose action matches mode as
	 * selected, and steps the bottom animator to the product container.
	 */
	private void showBottomProductNav(final Product product, ProductAction.Type mode) {
		ButtonFactory buttonFactory = new ButtonFactory();
		final ProductButton[] buttons = buttonFactory.getBottomNavButtons(this, product);
		lastView = LastView.PRODUCT;
		bottomProductNav = (LinearLayout) findViewById(R.id.bottom_product_nav_id);
		bottomProductNav.removeAllViewsInLayout();
	    if (buttons != null) {
    		for (final ProductButton button: buttons) {
    			button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						loadProductPicsView = false;
						if (webView != null) {
							webView.stopLoading();
						}
						if (web360View != null) {
							web360View.stopLoading();
						}
						ProductButton button = (ProductButton) v;
		    			ProductAction action = button.getProductAction();
		    			// The menu button does not take the selection, so the content button stays
		    			// highlighted for when the product bar comes back.
		    			if (action.getType() != ProductAction.Type.SHOW_MENU) {
			    			updateSelectedState(buttons, button);
		    			}
		    			
		    			hideProductDescription();
		    			
						switch (action.getType()) {
		    				case SHOW_MENU: 
			    				showMainMenu(true);
		    					break;
		        			case SHOW_PICS: 
		        				loadProductPicsView = true;
			    				showProductPics();
        						break;
		        			case SHOW_VIDEO: 
			    				showProductVideo();
        						break;
		        			case SHOW_360: 
			    				showProduct360();
        						break;
		        			case SHOW_MORE: 
			    				showProductMore();
        						break;
		        			default:
		        				break;
						}
					}

					// Selects only the tapped button and restyles the whole bar so the highlight
					// moves to it.
					private void updateSelectedState(final ProductButton[] buttons, ProductButton button) {
						for (ProductButton tmpButton: buttons) {
							if (tmpButton == button) {
								tmpButton.setIsSelected(true);
							}
							else {
								tmpButton.setIsSelected(false);
							}
						}
						formatBottomNavButtons(buttons);
					}
    			});
    			if (button.getProductAction().getType() == mode) {
    				button.setIsSelected(true);
    			}
    			// Restyles the whole array on each pass, so after the last pass every added button
    			// has its final background.
    			formatBottomNavButtons(buttons);
    			bottomProductNav.addView(button);
    		}
	    }
	    
	    // Empty to product is one step back, and category to product is one step forward.
	    if (bottomNavView.getCurrentView() == bottomEmptyNavContainer) {
	    	bottomNavView.showPrevious();
	    }
	    else if (bottomNavView.getCurrentView() == bottomCategoryNavContainer) {
	    	bottomNavView.showNext();
	    }
    }

    /**
     * Opens the product's action target in the general web view with the product's own user agent.
     */
    protected void showProductMore() {
    	this.loadProductPicsView = false;
        FlurryEvents.logProductMoreClicked(activeProduct);
        showProductWebView(activeProduct.getAction().toString(), activeProduct.getUserAgent());
	}

    /**
     * The spinner stays up until the 360 page reports full progress.
     */
    protected void showProduct360() {
        showProgressDialog();
        this.loadProductPicsView = false;
        FlurryEvents.logProduct360Clicked(activeProduct);
        String url = melvaLinService.getProduct360Url(context, activeProduct);
        showProduct360WebView(url);
	}


	/**
	 * Shows products only for the active category. With cached products it rebuilds and shows the
	 * list; otherwise it starts a download whose result calls this method again with the same id.
	 * Example: choosing category 7 downloads first, and the message for 7 then finds the array and
	 * shows it. If 9 was chosen meanwhile, 7's result is stored but not shown.
	 */
	private void showRightNav(int categoryId)  {
    	// check to see if we've built this nav before (in order to cache its results)
    	if (categoryId == activeCategoryId) {
    		if ((products != null) && (products.get(categoryId) != null)) {
    			buildRightNav(categoryId);
				// When the list is already displayed, this extra step leaves it, so the following
				// showNext ends on the list again.
				if (rightNavView.getCurrentView() == rightNav) {
					rightNavView.showNext();
				}
    			
    			rightNavView.showNext();
    			inMenuMode = true;
    		}
    		else {
    			showProgressDialog();
    			// kick the task that downloads the products
    			downloadProductsTask = new DownloadProductsTask().execute(categoryId);
    		}
    	}
    }

    
    /**
     * Reopens the product list as it was, without rebuilding it.
     */
    protected void restoreRightNav() {
		rightNavView.showNext();
		inMenuMode = true;
    }

    /**
     * bringToFront puts the spinner above the other children of its parent before it is shown.
     */
    public void showProgressDialog() {
    	dialog.bringToFront();
        dialog.setVisibility(View.VISIBLE);

    }


    protected void dismissProgressDialog() {
    	if (dialog != null) {
	        dialog.setVisibility(View.GONE);
    	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	
    	// Any list click discards a pending pictures result.
    	loadProductPicsView = false;
        // decide which nav got us here
        if (parent.getId() == R.id.left_nav_id) {
        	if (webView != null) {
        		webView.stopLoading();
        	}
        	Category categoryClicked = leftNavCategories[position];
        	CategoryButton button = (CategoryButton) leftNavAdapter.getItem(position);
    		button.setIsSelected(true);
    		deselectAllButOne(leftNavAdapter, position);
    		leftNavAdapter.notifyDataSetChanged();
        	FlurryEvents.logCategoryClicked(categoryClicked);
        	// The category action runs in a later handler step, after this click has updated and
        	// redrawn the selection.
        	handler.sendMessage(Message.obtain(handler, HANDLER_EXECUTE_CATEGORY_ACTION, position, 0));
        }
        else if (parent.getId() == R.id.right_nav_id) {
        	if (webView != null) {
        		webView.stopLoading();
        	}
        	// Tapping the product already on screen (the same reference) only closes the lists and
        	// restores its bar. Any other product starts a full product view.
        	if (productViewEnabled && (activeProduct == products.get(activeCategoryId)[position])) {
            	hideLeftNav();
            	hideRightNav();
            	restoreBottomProductNav();
            	productViewEnabled = true;
        	}
        	else {
    	        activeProduct = products.get(activeCategoryId)[position];
	            ProductButton button = (ProductButton) rightNavAdapter.getItem(position);
	    		button.setIsSelected(true);
    			rightNavLastPosition = position;
	            
	    		deselectAllButOne(rightNavAdapter, position);
	    		rightNavAdapter.notifyDataSetChanged();
	    		FlurryEvents.logProductClicked(activeProduct);
	    		handler.sendMessage(Message.obtain(handler, HANDLER_BUILD_PRODUCT_VIEW, position, 0));
        	}
        }
    }
    
    /**
     * Steps to the product container without rebuilding its buttons, so the selection the user
     * left is kept.
     */
    private void restoreBottomProductNav() {
    	if (bottomNavView != null) {
	    	if (bottomNavView.getCurrentView() == bottomEmptyNavContainer) {
	    		bottomNavView.showPrevious();
	    	}
	    	else if (bottomNavView.getCurrentView() == bottomCategoryNavContainer) {
	    		bottomNavView.showNext();
	    	}
    	}
    }


    /**
     * Clears the selected flag on every row except position; the callers then call
     * notifyDataSetChanged to redraw.
     */
    private void deselectAllButOne(LeftNavAdapter leftNavAdapter, int position) {
    	int count = leftNavAdapter.getCount();
    	for (int i = 0; i < count; i++) {
    		if (i != position) {
    			((CategoryButton) leftNavAdapter.getItem(i)).setIsSelected(false);
    		}
    	}
    }
    
    private void deselectAllButOne(RightNavAdapter rightNavAdapter, int position) {
    	int count = rightNavAdapter.getCount();
    	for (int i = 0; i < count; i++) {
    		if (i != position) {
    			((ProductButton) rightNavAdapter.getItem(i)).setIsSelected(false);
    		}
    	}
    }
    
    /**
     * Message order of preference: the explicit message, then the exception's message, then an
     * empty string. With closeApp true, OK finishes the activity.
     */
    protected void showErrorDialog(final MelvaLinException exception, final String message, final boolean closeApp) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.error_title));
        String msg;
        if (message != null) {
        	msg = message;
        }
        else if (exception != null) {
        	msg = exception.getMessage();
        }
        else {
        	msg = "";
        }
        alert.setMessage(msg);
        alert.setNeutralButton(getString(R.string.ok_button_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (closeApp) {
            		activity.finish();
            	}
            }
        });
        alert.show();
    }

    /**
     * Dispatches on the category's action type. An id of 0 leaves activeCategoryId unchanged, so
     * for a PRODUCT category with id 0, showRightNav goes ahead only if the active id was already
     * 0.
     */
    private void executeCategoryAction(Category category) {
    	this.loadProductPicsView = false;
    	if (category != null) {
    		if (category.getId() != 0) {
    			activeCategoryId = category.getId();
    		}
    		CategoryAction action = category.getAction();
    		if (webView != null) {
    			webView.stopLoading();
    		}
    		
    		if (action != null) {
    			switch (action.getType()) {
        			case PRODUCT: 
        				if (rightNavView != null) {
        					showRightNav(category.getId());
        				}
        				break;
        			case HYPERLINK:
        				showMenuWebView(category.getAction().getTarget(), category.getAction().getUserAgent());
        				break;
        			case PHONE:
        				callPrompt(category.getName(), category.getAction().getTarget());
        				break;
        			// MENU shows the left list and clears the bottom bar.
        			case MENU:
        				showLeftNav();
        				hideBottomNav();
        				break;
        			default:
        				break;
        		}
    		}
    	}
    }

	/**
	 * Turns clickability and the enabled state on or off together.
	 */
	protected void setEnabled(View nav, boolean enabled) {
    	nav.setClickable(enabled);
    	nav.setEnabled(enabled);
    }

    /**
     * Acts only when the list is displayed, so a second call changes nothing.
     */
    private void hideLeftNav() {
   		if (leftNavView.getCurrentView() == leftNav) {
   			leftNavView.showPrevious();
   			inMenuMode = false;
   		}
   	}
    
    

    /**
     * Builds the list from the cached products for the category, passing activeProduct to the
     * factory. It also hides the spinner and records the category as active.
     */
    private void buildRightNav(int categoryId) {
    	ButtonFactory buttonFactory = new ButtonFactory();
		ProductButton[] buttons  = buttonFactory.getRightNavButtons(this, products.get(categoryId), activeProduct);
    	rightNav = (ListView) findViewById(R.id.right_nav_id);
    	rightNavAdapter = new RightNavAdapter(this.context, buttons);
    	rightNav.setAdapter(rightNavAdapter);
    	rightNav.setOnItemClickListener(this);
    	rightNav.setVisibility(View.VISIBLE);
    	dismissProgressDialog();
    	activeCategoryId = categoryId;

    }
    
    private void hideRightNav() {
   		if (rightNavView.getCurrentView() == rightNav) {
   			rightNavView.showPrevious();
   			inMenuMode = false;
   		}
    }

    protected void showProductVideo() {
        FlurryEvents.logProductVideoClicked(activeProduct);
    	showProgressDialog();

        hidePics();
        hideWebView();
        hideProduct360WebView();

        // clicking the video restores the product nav, or toggles
        // playback when the product view is already shown
		videoFrame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!productViewEnabled) {
					hideLeftNav();
					hideRightNav();
					showBottomProductNav(activeProduct, ProductAction.Type.SHOW_VIDEO);
					videoView.start();
					productViewEnabled = true;
				}
				else {
					if (videoView.isPlaying()) {
						videoView.pause();
					}
					else {
						videoView.start();
					}
				}
			}
        });
		videoView.setClickable(true);
		
		// The URL comes from the service. The spinner shown again below goes away when the player
		// is prepared or reports an error.
		String url = melvaLinService.getProductVideoUrl(context, activeProduct);
	
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.start();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dismissProgressDialog();
				// Returning false lets VideoView carry on with its own error handling.
				return false;
			}
        });
        
        
        videoFrame.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        showProgressDialog();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
        		dismissProgressDialog();
            }
        });
    	
	}
    
    /**
     * Detaches the pager from the root layout rather than hiding it; ensureViewExists attaches it
     * again.
     */
    private void hidePics() {
		rootView.removeView(picsView);
    }

    /**
     * INVISIBLE keeps the web view's layout space, unlike the 360 view below, which becomes GONE.
     */
    private void hideWebView() {
    	if (webView != null) {
    		webView.stopLoading();
    		webView.clearView();
			webView.setVisibility(View.INVISIBLE);
    	}
	}
    
    private void hideProduct360WebView() {
    	if (web360View != null) {
    		web360View.stopLoading();
    		web360View.clearView();
    		web360View.setVisibility(View.GONE);
    	}
	}
    
    
    /**
     * Shows a black backdrop and hides the other content, then either shows the product's cached
     * pictures or starts a download. The download reports through HANDLER_SHOW_PICS, which calls
     * this method again to put the stored pictures in the pager, scrolled back to the first one.
     */
    protected void showProductPics() {
    	this.loadProductPicsView = true;
        rootView.setBackgroundColor(Color.BLACK);
    	FlurryEvents.logProductPicsClicked(activeProduct);
        showEmptyBackground();
        hideProduct360WebView();
        hideVideoView();
        hideWebView();
    	
    	if (!activeProduct.picsCached(context)) {
    		showProgressDialog();
    		downloadProductPicsTask = new DownloadProductPicsTask();
    		downloadProductPicsTask.execute();
    	}
    	else if (loadProductPicsView) {
	        Drawable[] pics = activeProduct.getPics(context);
	        if (pics != null) {
	        	ensureViewExists(picsView);
	            picsView.removeAllViews();
	            picsView.setPics(
	                    this.getWindowManager(),
	                    pics,
	                    backgroundListener);
	            picsView.scrollTo(0, 0);
				dismissProgressDialog();
		        AnimationUtil.runFadeInAnimationOn(context, picsView, null);
	        }
	        else {
	            dismissProgressDialog();
	            // Pictures reported as cached but returned as null produce an error dialog that
	            // leaves the app open.
	            showErrorDialog(null, "Error loading pics", false);
	        }
    	}
    }
    


	/**
	 * Only a non-empty description opens the panel, which is stepped to if it is not already
	 * showing.
	 */
	private void showProductDescription() {
		if ((activeProduct != null) && (activeProduct.getDescription() != null) &&
				(activeProduct.getDescription().length() > 0)) {
	        

	        if (productDescriptionView.getCurrentView() != productDescriptionWrapper) {
	        	productDescriptionView.showPrevious();
	        }
	        
	        
	        // The web view and its link handler are set up on first use and reused after that.
	        if (productDescriptionWebView == null) {
	        	productDescriptionWebView = (WebView) findViewById(R.id.product_description_webview);
	        	
	        	// set the background transparent so we can see the semitransparent drawable
	        	// underneath
	        	productDescriptionWebView.setBackgroundColor(Color.TRANSPARENT);

				// hand links off to the dialer, a mail app or another activity
				productDescriptionWebView
						.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								// Returning true for every link keeps the description page from
								// navigating. tel: opens the dialer without calling, mailto: sends
								// to the address after the 7-character prefix, and anything else
								// opens in another app.
								if (url.startsWith("tel:")){
									Intent i = new Intent(
											Intent.ACTION_DIAL, Uri
													.parse(url));
									startActivity(i);
								}else if (url.startsWith("mailto:")){
									Intent i = new Intent(Intent.ACTION_SEND);
									i.setType("text/plain");
									i.putExtra(Intent.EXTRA_EMAIL, new String[]{url.substring(7)});
									startActivity(Intent.createChooser(i, "Send mail..."));
								} else {
									Intent i = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(url));
									startActivity(i);
								}
								return true;
							}
						});
	        }
	        	        
	        ImageView closeButton = (ImageView) findViewById(R.id.btn_close);
	        closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						productDescriptionView.showPrevious();				
				}
			});
	        
	        // The description is inserted as the body of a page whose links are black. A null base
	        // URL gives relative links no base to resolve against.
	        String html = "<html><head><style type=\"text/css\">a { color: #000; }</style></head><body>%s</body></html>";
	        productDescriptionWebView.scrollTo(0, 0);
	        productDescriptionWebView.loadDataWithBaseURL(null, String.format(html, activeProduct.getDescription()), "text/html", "utf-8", null);
	        productDescriptionWebView.clearFocus();
		}
	}
	
	/**
	 * Steps back only when the description panel is the one displayed.
	 */
	private void hideProductDescription() {
		if (productDescriptionView.getCurrentView() == productDescriptionWrapper) {
			productDescriptionView.showPrevious();
		}
	}

	/**
	 * Index 0 puts the pager behind every other child of the root layout.
	 */
	private void ensureViewExists(View view) {
		try {
			rootView.addView(view, 0);
		}
		catch (Exception e) {
			// ignore exception ... just means the view is already attached
		}
	}

	/**
	 * Steps to the empty container: product to empty goes forward, category to empty goes back.
	 */
	protected void hideBottomNav() {
   		if (bottomNavView.getCurrentView() != bottomEmptyNavContainer) {
   			if (bottomNavView.getCurrentView() == bottomProductNavContainer) {
   				bottomNavView.showNext();
   			}
   			else if (bottomNavView.getCurrentView() == bottomCategoryNavContainer) {
   				bottomNavView.showPrevious();
   			}
   		}
    }
    
    
    public void logDuration(String description, long duration) {
    	Log.d(TAG, description + " : " + duration + "ms");
    }

    /**
     * Only the back key is consumed; other keys return false. Before startup finishes, back closes
     * the activity. With no menu out it returns to the main menu, reopening the product list when
     * leaving a product. With a menu out it asks before quitting.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	
    	switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK: 
    			if (!appInitialized) {
    	    		activity.finish();
    			}
    			else if (!inMenuMode){
    				if (bottomNavView.getCurrentView() == bottomCategoryNavContainer) {
        				// we're somewhere other than the main menu
        				showMainMenu(false);
    				}
    				else if (bottomNavView.getCurrentView() == bottomProductNavContainer) {
    					showMainMenu(true);
    				}
    			}
	    		else {
	        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        		builder.setMessage(getString(R.string.quit_confirmation));
	        		builder.setNegativeButton(getString(R.string.quit_confirmation_do_not_quit_app), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        			}
	        		});
	    			builder.setPositiveButton(getString(R.string.quit_confirmation_quit_app), new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        	    		activity.finish();
	        			}
	        		});
	
	        		builder.create().show();
	    		}	
	    		result = true;
	    		break;
    	}
    	return result;
    }

	/**
	 * Pauses video, reopens the left list and optionally the product list, clears the bottom bar
	 * and turns off the product view, so a background tap can restore it.
	 */
	private void showMainMenu(boolean includeRightNav) {
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		}
		showLeftNav();
		if (includeRightNav) {
			restoreRightNav();
		}
		hideBottomNav();
		productViewEnabled = false;
	}
    
	/**
	 * Feeds the left list from CategoryButton objects used as data. Each row is inflated from the
	 * button layout and shows the button's label and icon, colored by its selected flag.
	 */
	private static class LeftNavAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private CategoryButton[] mButtons;

		public LeftNavAdapter(Context context, CategoryButton[] buttons) {
			mInflater = LayoutInflater.from(context);
			mButtons = buttons;
		}

		public int getCount() {
			return mButtons.length;
		}

		public Object getItem(int position) {
			return mButtons[position];
		}


		public long getItemId(int position) {
			// The button view's id serves as the row id.
			return mButtons[position].getId();
		}
		
		/**
		 * Returns the first index whose category id matches, or -1. Used to keep the left list in
		 * step with a tapped bottom button.
		 */
		public int getPosition(CategoryButton button) {
			int result = -1;
			int id = button.getCategory().getId();
			
			for (int i =0; i < mButtons.length; i++) {
				if (mButtons[i].getCategory().getId() == id) {
					result = i;
					break;
				}
			}
			return result;
		}
		
		static class ViewHolder {
			ImageView icon;
			TextView text;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls to findViewById() on each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.button, null);

				// Creates a ViewHolder and store references to the two children
				// views
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.button_text_id);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.button_icon_id);

				// Bind the data efficiently with the holder.

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(mButtons[position].getLabel());
			holder.icon.setImageDrawable(mButtons[position].getIcon());

			// The background color is set on every bind, because a recycled row may still carry a
			// previous row's color.
			if (mButtons[position].isSelected()) {
				convertView.setBackgroundColor(CategoryButton
						.getSelectedBackgroundColor());
			} else {
				convertView.setBackgroundColor(CategoryButton
						.getDefaultBackgroundColor());
			}

			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

			return convertView;
		}

	}
    
	/**
	 * Binds ProductButton data into rows the same way the left adapter does, without the lookup by
	 * category.
	 */
	private static class RightNavAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ProductButton[] mButtons;

		public RightNavAdapter(Context context, ProductButton[] buttons) {
			mInflater = LayoutInflater.from(context);
			mButtons = buttons;
		}

		public int getCount() {
			return mButtons.length;
		}

		public Object getItem(int position) {
			return mButtons[position];
		}


		public long getItemId(int position) {
			return mButtons[position].getId();
		}

		static class ViewHolder {
			ImageView icon;
			TextView text;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls to findViewById() on each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.button, null);

				// Creates a ViewHolder and store references to the two children
				// views
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.button_text_id);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.button_icon_id);

				// Bind the data efficiently with the holder.

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.text.setText(mButtons[position].getLabel());
			holder.icon.setImageDrawable(mButtons[position].getIcon());
			

			if (mButtons[position].isSelected()) {
				convertView.setBackgroundColor(ProductButton
						.getSelectedBackgroundColor());
			} else {
				convertView.setBackgroundColor(ProductButton
						.getDefaultBackgroundColor());
			}

			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

			return convertView;
		}

	}
}
