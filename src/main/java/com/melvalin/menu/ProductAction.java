/*
 * A product button's action, named by one of five types.
 */
package com.melvalin.menu;

public class ProductAction {

	public enum Type {
		SHOW_MENU, SHOW_PICS, SHOW_VIDEO, SHOW_360, SHOW_MORE
	}

	private Type mType;

	public ProductAction(Type type) {
		mType = type;
	}

	public Type getType() {
		return mType;
	}
}
