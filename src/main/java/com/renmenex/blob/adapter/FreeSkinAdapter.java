/*
 * Lists free skins in cells showing the name, an asset preview and a selection mark. The
 * constructor sorts the names, wraps each in a NamedItem2 flagged by its unlock state and drops
 * the character prefixes; getView then renders each item from that list.
 */
package com.renmenex.blob.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenex.blob.Models.NamedItem2;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.Labeled;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FreeSkinAdapter extends BaseSkinAdapter {

    private ArrayList<NamedItem2> skins;
    public FreeSkinAdapter(Context cx, List<String> names) {
        super(cx);
        skins = new ArrayList<>();
        items = skins;
        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(names);
        for (String name : names) {
            boolean isUnlocked = SkinBitmapCache.getInstance().isUnlocked(name);
            // The second argument is the inverse of the unlock state reported by SkinBitmapCache.
            NamedItem2 namedItem = new NamedItem2(name, !isUnlocked);
            skins.add(namedItem);
        }


        for(String prefix : SkinConfig.characterPrefixes)
        {
            // remove matches by NamedItem2 equality and drops at most one entry per prefix; a
            // prefix not in the list is ignored.
            skins.remove(new NamedItem2(prefix));

        }





    }

    @Override
    public void setItems(ArrayList<? extends Labeled> items) {
        this.skins = (ArrayList<NamedItem2>) items;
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
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_freeskin, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NamedItem2 model = skins.get(position);
        holder.name.setText(model.getLabel());

        // The label names the asset file: label "cat" loads skins/free/cat.png from the app's
        // assets.
        String url = String.format("file:///android_asset/skins/free/%s.png", model.getLabel());

        RequestCreator creator = picasso.load(url);
        creator.resizeDimen(R.dimen.skin_preview_size, R.dimen.skin_preview_size);
        creator.centerCrop();
        creator.into(holder.image);


        // Set in both states so a recycled row does not keep the previous item's mark.
        holder.icon.setVisibility(model.selected ? View.VISIBLE : View.GONE);

        return convertView;
    }



    static class ViewHolder {
        TextView name;
        ImageView image;
        ImageView icon;
    }


}
