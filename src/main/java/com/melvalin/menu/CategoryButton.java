package com.melvalin.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.melvalin.BaseApplication;
import com.melvalin.R;
import com.melvalin.dealer.Category;

/**
 * A menu button for one category, in the left menu or in a slot of the bottom bar.
 */
public class CategoryButton extends Button {

	public enum NavBar {
		LEFTNAV, BOTTOMNAV
	}

	public enum BottomNavPosition {
		ZERO, ONE, TWO, THREE, FOUR
	}

	private Category mCategory;
	private BottomNavPosition mBottomNavPosition;

	public CategoryButton(Context ctx, Category category, BottomNavPosition bottomNavPosition) {
		super(ctx);
		mCategory = category;
		mBottomNavPosition = bottomNavPosition;
		setText(category.getName());
	}

	public Category getCategory() {
		return mCategory;
	}

	public String getLabel() {
		return mCategory.getName();
	}

	public Drawable getIcon() {
		return mCategory.getIcon();
	}

	public void setIsSelected(boolean selected) {
		setSelected(selected);
	}

	/**
	 * @return the button's slot in the bottom bar; null for a left menu button
	 */
	public BottomNavPosition getBottomNavPosition() {
		return mBottomNavPosition;
	}

	public static int getSelectedBackgroundColor() {
		return BaseApplication.getContext().getResources().getColor(R.color.nav_button_selected_background);
	}

	public static int getDefaultBackgroundColor() {
		return BaseApplication.getContext().getResources().getColor(R.color.nav_button_default_background);
	}
}
