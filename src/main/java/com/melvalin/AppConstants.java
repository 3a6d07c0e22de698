/*
 * Holds the shared constants in one place. These are a set of distinct integer codes, string keys
 * for dealer fields, a preferences file name and key, a default polling period, and keys for
 * intent extras, so that every class refers to the same values by name.
 */
package com.melvalin;

/**
 * Container class for constants used throughout the application.
 */
public class AppConstants {
    /**
     * The integer codes run from 1 to 32 and leave 17 unused. Each value is distinct, so two names
     * never compare equal, and any new code needs a value not already listed.
     */
    public static final int DISABLE_LEFT_NAV = 1;
    public static final int DISABLE_RIGHT_NAV = 2;
    public static final int ENABLE_RIGHT_NAV = 3;
    public static final int ENABLE_LEFT_NAV = 4;
    public static final int BACKGROUND_SET = 5;
    public static final int CATEGORIES_LOADED = 6;
    public static final int PRODUCTS_DOWNLOADED = 7;
    public static final int DISMISS_DIALOG = 8;
    public static final int IMAGES_UPDATED = 9;
    public static final int BACKGROUND_IMAGE_DOWNLOADED = 10;
    public static final int LOADING_DIALOG = 11;
    public static final int HOME = 12;
    public static final int PRODUCT = 13;
    public static final int ENABLE_BOTTOM_NAV = 14;
    public static final int DISABLE_BOTTOM_NAV = 15;
    public static final int PRODUCT_PICS_DOWNLOADED = 16;
    /**
     * The value 17 is skipped here, jumping from 16 to 18.
     */
    public static final int MELVALIN_EXCEPTION = 18;
    public static final int SPLASH_ANIMATION_COMPLETE = 19;
    public static final int PRODUCT_PICS = 20;
    public static final int EXECUTE_CATEGORY_ACTION = 21;
    public static final int SHOW_PRODUCT_VIEW = 22;
    public static final int PLAY_SPLASH_ANIMATION = 23;
    public static final int ERROR_DOWNLOADING_BACKGROUND = 24;
    public static final int ERROR_DOWNLOADING_CATEGORIES = 25;
    public static final int ERROR_DOWNLOADING_PRODUCTS = 26;
    public static final int ERROR_DOWNLOADING_PRODUCT_PICS = 27;
    public static final int GET_DEALERS_TASK_FAILED = 28;
    public static final int GET_DEALERS_TASK_SUCCEEDED = 29;
    public static final int START_LONG_RUNNING_TASK = 30;
    public static final int GET_FLURRY_API_KEY_TASK_FAILED = 31;
    public static final int GET_FLURRY_API_KEY_TASK_SUCCESSFUL = 32;

    public static final String DEALER_ID = "dealerId";
    public static final String DEALER_NAME = "dealerName";
    public static final String DEALER_CODE = "dealerCode";
    public static final String DEALER_FLURRY_API_KEY = "dealerFlurryApiKey";

    public static final String PREFERENCES = "MelvaLinPreferences";
    public static final String PREFERENCE_KEY_READ_NOTIFICATIONS = "readNotifications";

    /**
     * The value is declared as a long, so adding an int to it yields a long.
     */
    public static final long DEFAULT_NOTIFICATION_CHECKING_PERIOD = 10000;

    public static final String SHOW_SPLASH = "showSplash";
    // Intent extra keys
    public static final String EXTRA_DEALER_ID = "EXTRA_DEALER_ID";
    public static final String EXTRA_DEALER_CODE = "EXTRA_DEALER_CODE";
    public static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";
    /**
     * The key string reads "EXTRA_DISABLE_SPLASH", not the constant's name, so code should use
     * this constant rather than spell out a literal from the name.
     */
    public static final String EXTRA_SHOW_SPLASH = "EXTRA_DISABLE_SPLASH";
}
