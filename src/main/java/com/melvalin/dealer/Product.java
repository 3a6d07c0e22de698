package com.melvalin.dealer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melvalin.menu.UserAgent;
import com.melvalin.util.ImageCacher;
import com.melvalin.util.MelvaLinException;

/**
 * A product of a category. Its pictures are kept on disk through ImageCacher, not in memory.
 */
public class Product {

	private int mId;
	private String mName;
	private String mDescription;
	private int mGalleryCount;
	private UserAgent mUserAgent;
	private String mAction;
	private boolean mHasVideo;
	private boolean mHas360;
	private Drawable mIcon;

	public Product(int id, String name, String description, int galleryCount, UserAgent userAgent,
			String action, boolean hasVideo, boolean has360, Drawable icon) {
		mId = id;
		mName = name;
		mDescription = description;
		mGalleryCount = galleryCount;
		mUserAgent = userAgent;
		mAction = action;
		mHasVideo = hasVideo;
		mHas360 = has360;
		mIcon = icon;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * @return HTML
	 */
	public String getDescription() {
		return mDescription;
	}

	public int getGalleryCount() {
		return mGalleryCount;
	}

	public UserAgent getUserAgent() {
		return mUserAgent;
	}

	/**
	 * @return the product's "more" link, or null when it has none
	 */
	public String getAction() {
		return mAction;
	}

	public boolean hasVideo() {
		return mHasVideo;
	}

	public boolean has360() {
		return mHas360;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setPics(Context ctx, Drawable[] pics) throws MelvaLinException {
		new ImageCacher(ctx).cache(ctx, mId, pics);
	}

	public boolean picsCached(Context ctx) {
		return new ImageCacher(ctx).picsCached(mId);
	}

	/**
	 * @return the cached pictures, or null when one is missing
	 */
	public Drawable[] getPics(Context ctx) {
		return new ImageCacher(ctx).load(ctx, this);
	}
}
