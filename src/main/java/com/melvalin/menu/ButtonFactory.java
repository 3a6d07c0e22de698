/*
 * Builds the button arrays for the left category menu, the bottom category bar, the right product
 * menu and the product bar. It maps each category or product one to one, or in the product bar's
 * case, each feature the product has.
 */
package com.melvalin.menu;

import android.content.Context;

import com.melvalin.R;
import com.melvalin.dealer.Category;
import com.melvalin.dealer.Product;
import com.melvalin.util.MelvaLinException;

import java.util.ArrayList;
import java.util.List;

public class ButtonFactory {

	public CategoryButton[] getLeftNavButtons(Context ctx, Category[] categories) {
		CategoryButton[] buttons = new CategoryButton[categories.length];
		for (int i = 0; i < categories.length; i++) {
			// A null position is what marks a left-menu button.
			buttons[i] = new CategoryButton(ctx, categories[i], null);
		}
		return buttons;
	}

	/**
	 * One button per category, in the bar's slots from ZERO on.
	 * 
	 * @throws MelvaLinException when there are more categories than slots
	 */
	public CategoryButton[] getBottomCategoriesNavButtons(Context ctx, Category[] categories) throws MelvaLinException {
		// BottomNavPosition has five slots, ZERO to FOUR. So six categories throw, while five fill
		// every slot in order.
		CategoryButton.BottomNavPosition[] positions = CategoryButton.BottomNavPosition.values();
		if (categories.length > positions.length) {
			throw new MelvaLinException(ctx.getString(R.string.error_loading_menu), null);
		}
		CategoryButton[] buttons = new CategoryButton[categories.length];
		for (int i = 0; i < categories.length; i++) {
			buttons[i] = new CategoryButton(ctx, categories[i], positions[i]);
		}
		return buttons;
	}

	public ProductButton[] getRightNavButtons(Context ctx, Product[] products, Product activeProduct) {
		ProductButton[] buttons = new ProductButton[products.length];
		for (int i = 0; i < products.length; i++) {
			// Every product row carries SHOW_PICS, so picking any product asks for its pictures.
			buttons[i] = new ProductButton(ctx, new ProductAction(ProductAction.Type.SHOW_PICS),
					products[i].getName(), products[i].getIcon());
			// Compares references, so only the same Product instance is marked selected, not
			// another with the same id.
			buttons[i].setIsSelected(products[i] == activeProduct);
		}
		return buttons;
	}

	/**
	 * The product bar: Menu and Pics always, then Video, 360 and More where the product has them.
	 */
	public ProductButton[] getBottomNavButtons(Context ctx, Product product) {
		List<ProductButton> buttons = new ArrayList<ProductButton>();
		buttons.add(createButton(ctx, ProductAction.Type.SHOW_MENU, R.string.label_button_menu));
		buttons.add(createButton(ctx, ProductAction.Type.SHOW_PICS, R.string.label_button_pics));
		if (product.hasVideo()) {
			buttons.add(createButton(ctx, ProductAction.Type.SHOW_VIDEO, R.string.label_button_video));
		}
		if (product.has360()) {
			buttons.add(createButton(ctx, ProductAction.Type.SHOW_360, R.string.label_button_360));
		}
		if (product.getAction() != null) {
			buttons.add(createButton(ctx, ProductAction.Type.SHOW_MORE, R.string.label_button_more));
		}
		// A product with a video, no 360 view and no action gives Menu, Pics, Video: three
		// buttons.
		return buttons.toArray(new ProductButton[0]);
	}

	private ProductButton createButton(Context ctx, ProductAction.Type type, int labelId) {
		// Bar buttons have a text label and no icon.
		return new ProductButton(ctx, new ProductAction(type), ctx.getString(labelId), null);
	}
}
