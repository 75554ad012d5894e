/*
 * Supplies an Android Filter for anything whose contents can be filtered.
 */
package com.renmenex.blob.callbacks;

import android.widget.Filter;

public interface FilterProvider {
	Filter getFilter();
}
