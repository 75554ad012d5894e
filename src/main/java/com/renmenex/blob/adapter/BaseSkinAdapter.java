/*
 * Shared base for the skin list adapters. It holds the inflater and the Picasso instance that
 * subclasses use in getView, plus one filter built around this adapter. Subclasses assign items in
 * their constructors, and getItems returns that list.
 */
package com.renmenex.blob.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.Filter;

import com.renmenex.blob.callbacks.FilterableAdapter;
import com.renmenex.blob.callbacks.Labeled;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public abstract class BaseSkinAdapter extends BaseAdapter implements FilterableAdapter {
    protected Picasso         picasso;
    protected ArrayList<? extends Labeled> items;
    protected LayoutInflater  inflater;
    protected Filter          filter;

    public BaseSkinAdapter(Context cx) {
        inflater = LayoutInflater.from(cx);
        picasso = Picasso.with(cx);

        filter = new PlayerFilter(this);
    }

    @Override
    public ArrayList<? extends Labeled> getItems() {
        return this.items;
    }



    @Override
    public Filter getFilter() {
        return filter;
    }
}
