/*
 * A Filterable adapter over labeled items whose list a filter can read, replace and redisplay.
 */
package com.renmenex.blob.callbacks;

import android.widget.Filterable;

import java.util.ArrayList;

public interface FilterableAdapter extends Filterable {
	ArrayList<? extends Labeled> getItems();
	void setItems(ArrayList<? extends Labeled> items);
	void notifyDataSetChanged();
}
