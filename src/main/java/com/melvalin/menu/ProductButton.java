/*
 * A button that carries a ProductAction and an optional icon, with its label held as the button
 * text. It uses the same selected and default colours as category buttons.
 */
package com.melvalin.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * A product row of the right menu, or a tab of the product bar.
 */
public class ProductButton extends Button {

	private ProductAction mProductAction;
	private Drawable mIcon;

	public ProductButton(Context ctx, ProductAction productAction, String label, Drawable icon) {
		super(ctx);
		mProductAction = productAction;
		mIcon = icon;
		// getLabel reads the label back from the button text, so nothing else stores it.
		setText(label);
	}

	public ProductAction getProductAction() {
		return mProductAction;
	}

	public String getLabel() {
		return getText().toString();
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIsSelected(boolean selected) {
		setSelected(selected);
	}

	/**
	 * Both colour getters read resources through BaseApplication's context, so they work only
	 * after the application's onCreate.
	 */
	public static int getSelectedBackgroundColor() {
		return CategoryButton.getSelectedBackgroundColor();
	}

	public static int getDefaultBackgroundColor() {
		return CategoryButton.getDefaultBackgroundColor();
	}
}
