/*
 * One menu category parsed from the API. It holds its id, its display name, the bar it belongs in,
 * what picking it does, and an icon that is null when the API names none.
 */
package com.melvalin.dealer;

import android.graphics.drawable.Drawable;

import com.melvalin.menu.CategoryAction;
import com.melvalin.menu.CategoryButton;

public class Category {

	private int mId;
	private String mName;
	private CategoryButton.NavBar mNavBar;
	private CategoryAction mAction;
	private Drawable mIcon;

	public Category(int id, String name, CategoryButton.NavBar navBar, CategoryAction action, Drawable icon) {
		mId = id;
		mName = name;
		mNavBar = navBar;
		mAction = action;
		mIcon = icon;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public CategoryButton.NavBar getNavBar() {
		return mNavBar;
	}

	public CategoryAction getAction() {
		return mAction;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
