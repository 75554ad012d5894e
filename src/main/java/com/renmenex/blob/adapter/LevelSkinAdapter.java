/*
 * Lists skins that unlock by player level. Each entry of SkinConfig.sizeNames becomes an item
 * holding the skin name and its required level, in that map's iteration order. getView dims the
 * skins that need more than the level read at construction.
 */
package com.renmenex.blob.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.NamedItem;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.Labeled;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class LevelSkinAdapter extends BaseSkinAdapter {
    /**
     * Stays 0 when nobody is logged in, so every skin that needs a level above 0 shows as locked.
     */
    private int userLevel = 0;
    ArrayList<NamedItem> skins;

    public LevelSkinAdapter(Context ctx) {
        super(ctx);
        skins = new ArrayList<>();
        items = skins;
        Set<Map.Entry<Integer, String>> entrySet = SkinConfig.sizeNames.entrySet();
        for (Map.Entry<Integer, String> entry : entrySet) {
            NamedItem namedItem = new NamedItem(entry.getValue(), entry.getKey());
            skins.add(namedItem);
        }
        if (AppController.isLoggedIn) {
            // Read once, so a level gained later shows only in a newly built adapter.
            userLevel = AppController.playerData.stats.getLevel();
        }
    }

    @Override
    public NamedItem getItem(int position) {
        return skins.get(position);
    }

    @Override
    public void setItems(ArrayList<? extends Labeled> items) {
        this.skins = (ArrayList<NamedItem>) items;
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_lvl_skin, parent, false);
            holder = new LevelSkinAdapter.ViewHolder();

            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            holder.overlay = convertView.findViewById(R.id.overlay);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.skinCost = (TextView) convertView.findViewById(R.id.skin_cost);
            convertView.setTag(holder);
        } else {
            holder = (LevelSkinAdapter.ViewHolder) convertView.getTag();
        }

        NamedItem model = skins.get(position);

        // Previews come from the premium skin folder in assets and are named by the skin name.
        String url = String.format("file:///android_asset/skins/prem_skins/%s.png", model.name);
        RequestCreator creator = picasso.load(url);
        creator.resizeDimen(R.dimen.skin_preview_size, R.dimen.skin_preview_size);
        creator.centerCrop();
        creator.into(holder.image);
        holder.name.setText(model.name);
        // A required level of 10 shows "10 LVL".
        holder.skinCost.setText(String.format("%s LVL", model.count));
        // Locked only when strictly below: at level 9 a skin with count 10 is dimmed to half alpha
        // with the overlay, and at level 10 it is not. Both branches set alpha and overlay, so
        // recycled rows are reset.
        if (userLevel < model.count) {
            holder.rootLayout.setAlpha(0.5f);
            holder.overlay.setVisibility(View.VISIBLE);

        } else {
            holder.rootLayout.setAlpha(1f);
            holder.overlay.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        LinearLayout rootLayout;
        View overlay;
        ImageView image;
        TextView name;
        TextView skinCost;
    }
}
