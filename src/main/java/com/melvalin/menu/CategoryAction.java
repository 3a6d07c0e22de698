package com.melvalin.menu;

/**
 * What a category does when picked: list its products, open a page, call a number or show the
 * menu.
 */
public class CategoryAction {

	public enum Type {
		PRODUCT, HYPERLINK, PHONE, MENU
	}

	private Type mType;
	private String mTarget;
	private UserAgent mUserAgent;

	public CategoryAction(Type type, String target, UserAgent userAgent) {
		mType = type;
		mTarget = target;
		mUserAgent = userAgent;
	}

	public Type getType() {
		return mType;
	}

	/**
	 * @return the page URL of a HYPERLINK, or the number of a PHONE action
	 */
	public String getTarget() {
		return mTarget;
	}

	public UserAgent getUserAgent() {
		return mUserAgent;
	}
}
