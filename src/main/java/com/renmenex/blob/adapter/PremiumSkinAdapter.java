/*
 * Lists premium skins as image-only cells. Like the free skin list, it sorts the names, flags each
 * by unlock state and removes the character prefixes. getView loads each preview from the premium
 * skin folder in assets into a bordered layout and draws no name or selection mark.
 */
package com.renmenex.blob.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmenex.blob.Models.NamedItem2;
import com.renmenex.blob.Other.SkinBitmapCache;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.Labeled;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PremiumSkinAdapter extends BaseSkinAdapter {


    private ArrayList<NamedItem2> skins;

    public PremiumSkinAdapter(Context cx, List<String> names) {
        super(cx);
        skins = new ArrayList<>();
        items = skins;
        // Sorting changes the caller's list in place.
        Collections.sort(names);


        for (String name : names) {
            boolean isUnlocked = SkinBitmapCache.getInstance().isUnlocked(name);
            NamedItem2 namedItem = new NamedItem2(name, !isUnlocked);
            skins.add(namedItem);
        }

        for(String prefix : SkinConfig.characterPrefixes)
        {
            // ArrayList.remove uses NamedItem2 equality and removes at most the first match for
            // each prefix.
            skins.remove(new NamedItem2(prefix));

        }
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
    public void setItems(ArrayList<? extends Labeled> items) {
        this.skins = (ArrayList<NamedItem2>) items;
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder caches only the image view, which is found once when the cell is inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_border_skin_preview, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NamedItem2 model = skins.get(position);

        // Label "cat" maps to skins/prem_skins/cat.png, which Picasso resizes to the preview
        // dimension and centre-crops.
        String url = String.format("file:///android_asset/skins/prem_skins/%s.png", model.getLabel());
        RequestCreator creator = picasso.load(url);
        creator.resizeDimen(R.dimen.skin_preview_size, R.dimen.skin_preview_size);
        creator.centerCrop();
        creator.into(holder.image);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
    }

}
