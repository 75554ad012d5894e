/*
 * Builds its rows from a sorted copy of the map's values. getCount, getItem and getView all read
 * the skins list, which setItems replaces.
 */
package com.renmenex.blob.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenex.blob.Models.ItemInfo;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.Labeled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * List of the YouTube skins loaded from the server: name and the picture at the skin's image URL.
 */
public class FreeSkinAdapter2 extends BaseSkinAdapter {

    private ArrayList<ItemInfo> skins;

    public FreeSkinAdapter2(Context cx, HashMap<String, ItemInfo> skinsByName) {
        super(cx);
        // The map's values are copied and sorted by ItemInfo's natural order, so key order plays
        // no part.
        skins = new ArrayList<>(skinsByName.values());
        Collections.sort(skins);
        // The base class's items field refers to this same list.
        items = skins;
    }

    @Override
    public void setItems(ArrayList<? extends Labeled> items) {
        // The rows read skins, so after this call they show the new list.
        this.skins = (ArrayList<ItemInfo>) items;
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public Object getItem(int position) {
        return skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_freeskin, parent, false);
        }
        ItemInfo model = skins.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(model.getLabel());
        ImageView image = convertView.findViewById(R.id.image);
        // The picture is loaded from getLabel2, resized to the square preview dimension and
        // centre-cropped into the recycled image view.
        picasso.load(model.getLabel2()).resizeDimen(R.dimen.skin_preview_size, R.dimen.skin_preview_size).centerCrop().into(image);
        convertView.findViewById(R.id.icon).setVisibility(View.GONE);
        return convertView;
    }
}
