/*
 * Filters a FilterableAdapter's labeled items by case-insensitive substring match on each label
 * and hands the matches back to the adapter. An empty constraint matches every item.
 */
package com.renmenex.blob.adapter;

import android.widget.Filter;

import com.renmenex.blob.callbacks.FilterableAdapter;
import com.renmenex.blob.callbacks.Labeled;

import java.util.ArrayList;

public class PlayerFilter extends Filter {

	private final FilterableAdapter source;

	public PlayerFilter(FilterableAdapter adapter) {
		this.source = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence charSequence) {
		FilterResults results = new FilterResults();
		ArrayList<Labeled> tempList = new ArrayList<>();
		charSequence = charSequence.toString().toLowerCase();

		ArrayList<? extends Labeled> items = source.getItems();

		for (int i = 0; i < items.size(); i++) {

			Labeled item = items.get(i);
			String name = item.getLabel();

			if (name.toLowerCase().contains(charSequence.toString())) {
				tempList.add(item);
			}

		}

		results.count = tempList.size();
		results.values = tempList;
		return results;
	}
	@Override
	protected void publishResults(CharSequence constraint, FilterResults filterResults) {
		// publishResults runs on the UI thread after performFiltering finishes in the background,
		// so the adapter's list is swapped there before notifyDataSetChanged redraws it.
		source.setItems((ArrayList<? extends Labeled>) filterResults.values);
		source.notifyDataSetChanged();
	}

}
