package com.melvalin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.melvalin.R;
import com.melvalin.dealer.Dealer;

import java.util.List;

/**
 * One dealer_list_item row per dealer, showing its name. The filter keeps the dealers whose name,
 * or a word of it, starts with the typed text, and getItem indexes the rows shown.
 */
public class DealerListAdapter extends ArrayAdapter<Dealer> {

	public DealerListAdapter(Context ctx, List<Dealer> dealers) {
		super(ctx, R.layout.dealer_list_item, R.id.dealer_name, dealers);
	}
}
