/*
 * Lists premium, free and seasonal skins for the shop, with a price, coin mark, gift mark or
 * time-left label on each row. The constructor builds the list once from SkinConfig.skinRegistry,
 * the premium catalogue in AppController.premiumSkinsById and AppController.skinsById, whose keys
 * mark skins as owned for seasonal entries. It sorts that list and then puts the seasonal skins on
 * top. getView reads each ShopItem's owned, price, date, hidden and id fields to choose what the
 * row shows, and loads the preview from app assets by skin name through the inherited picasso
 * loader.
 */
package com.renmenex.blob.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.Labeled;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.ClipboardHelper;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;

public class PremiumSkinAdapter2 extends BaseSkinAdapter {

    private ArrayList<ShopItem> skins;
    private final String freeLabel;
    private final boolean canPayWithCoins;

    public PremiumSkinAdapter2(Context context) {
        super(context);

        skins = new ArrayList<>();
        // The base class's items field and skins start out as the same list, so the base class
        // sees the skins added below.
        items = skins;
        freeLabel = context.getString(R.string.free);
        canPayWithCoins = Analytics.isCoinShopEnabled();
        // The registry entries' values are collected first so that the loop below can treat them
        // as ShopItem objects.
        ArrayList mergedList = new ArrayList<>(100);
        for (com.badlogic.gdx.utils.IntMap.Entry entry : SkinConfig.skinRegistry) {
            mergedList.add(entry.value);
        }
        // A skin found in premiumSkinsById is rebuilt with the premium id and price but the
        // registry name, and the last argument is true only when the id is also in skinsById.
        // Other skins are kept only when their name is a free skin name; the rest are dropped.
        for (ShopItem skin : (ArrayList<ShopItem>) mergedList) {
            if (SkinConfig.seasonalSkins.contains(skin)) continue; // listed once, on top, below
            ShopItem ret = AppController.premiumSkinsById.get(skin.id);
            if (ret != null) {
                if (AppController.skinsById.containsKey(skin.id)) {
                    skins.add(new ShopItem(ret.id, RewardType.SKIN, skin.name, "", ret.price, true));
                }
                else {
                    skins.add(new ShopItem(ret.id, RewardType.SKIN, skin.name, "", ret.price, false));
                }
            }
            else if (SkinConfig.freeSkinNames.contains(skin.name)){
                skins.add(skin);
            }
        }
        // Sorting uses ShopItem's natural order and runs before the seasonal skins are added, so
        // they keep their place at the top.
        Collections.sort(skins);
        // Each match is inserted at index 0, so the seasonal skins end up above everything else,
        // in the reverse of their order in seasonalSkins. A skin found only in skinsById is shown
        // as owned. The objects taken from the maps are changed in place, so their hidden and
        // owned flags also change for anything else that holds them.
        for (ShopItem seasonal : SkinConfig.seasonalSkins) {
            ShopItem skin = AppController.premiumSkinsById.get(seasonal.id);
            if (skin != null) {
                skin.hidden = true;
                skin.owned = AppController.skinsById.containsKey(seasonal.id);
                skins.add(0, skin);
            } else if ((skin = AppController.skinsById.get(seasonal.id)) != null) {
                skin.hidden = true;
                skin.owned = true;
                skins.add(0, skin);
            }
        }
    }

    /**
     * getCount, getItem and getView all read skins, so the new list takes effect on the next
     * redraw.
     */
    @Override
    public void setItems(ArrayList<? extends Labeled> items) {
        //noinspection unchecked
        this.skins = (ArrayList<ShopItem>) items;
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
        SkinViewHolder holder;
        View vi = convertView;
        // A recycled row already carries its holder in its tag, so findViewById runs only on first
        // inflation.
        if (convertView == null) {
            holder = new SkinViewHolder();
            vi = inflater.inflate(R.layout.listitem_premskin, parent, false);
            holder.nameView = (TextView) vi.findViewById(R.id.name);
            holder.skinImage = (ImageView) vi.findViewById(R.id.image);
            holder.costView = (TextView) vi.findViewById(R.id.skin_cost);
            holder.coinMarkView = (ImageView) vi.findViewById(R.id.coin_mark);
            holder.giftMarkView = (ImageView) vi.findViewById(R.id.gift_mark);
            LinearLayout rootView = (LinearLayout) vi.findViewById(R.id.root_layout);
            holder.overlayView = vi.findViewById(R.id.overlay);
            holder.endDateView = (TextView) vi.findViewById(R.id.end_date);
            vi.setTag(holder);
        } else
            holder = (SkinViewHolder) vi.getTag();

        ShopItem skinItem = skins.get(position);
        String skin = skinItem.name;
        holder.nameView.setText(skin);
        // The asset is found by the skin's display name, not its id.
        String imageUrl = String.format("file:///android_asset/skins/prem_skins/%s.png", skin);
        RequestCreator requestCreator
                = picasso.load(imageUrl);
        // Both sides are resized to the preview dimension, and the image is center-cropped to fill
        // that square.
        requestCreator.resizeDimen(R.dimen.skin_preview_size, R.dimen.skin_preview_size);
        requestCreator.centerCrop();
        requestCreator.into(holder.skinImage);
        // Every branch sets the cost text, the marks and the end date explicitly, because a
        // recycled row would otherwise keep the previous skin's state.
        if (!skinItem.owned) {
            int price = skinItem.price;
            // A coin price appears only for a positive price while the coin shop is enabled.
            // Otherwise the row falls through to the free or gift display.
            if (price > 0 && this.canPayWithCoins) {
                holder.costView.setText(String.valueOf(price));
                holder.coinMarkView.setVisibility(View.VISIBLE);
                holder.giftMarkView.setVisibility(View.GONE);
                // A sale end date adds a time-left label built from the left_label format and
                // ClipboardHelper.formatTimeLeft. Without one, the label is cleared so that a
                // recycled row shows no stale date.
                if (skinItem.date != null) {
                    String endsLabel = String.format(
                            AppController.getAppContext().getResources().getString(R.string.left_label),
                            ClipboardHelper.formatTimeLeft(skinItem.date));
                    holder.endDateView.setText(endsLabel);
                } else {
                    holder.endDateView.setText(null);
                }
            } else {
                holder.coinMarkView.setVisibility(View.INVISIBLE);
                holder.endDateView.setText(null);
                // Ids below the number of free skin names get the free label. For example, with 10
                // free names, ids 0 to 9 show it.
                if (skinItem.id < SkinConfig.freeSkinNames.size()) {
                    holder.costView.setText(freeLabel);
                    holder.giftMarkView.setVisibility(View.INVISIBLE);
                } else {
                    holder.costView.setText(null);
                    // The gift mark appears only for hidden skins with a negative price.
                    if (skinItem.hidden && skinItem.price < 0) {
                        holder.giftMarkView.setVisibility(View.VISIBLE);
                    } else holder.giftMarkView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Owned skins show no price, coin mark, gift mark or time left.
            holder.coinMarkView.setVisibility(View.INVISIBLE);
            holder.giftMarkView.setVisibility(View.INVISIBLE);
            holder.costView.setText(null);
            holder.endDateView.setText(null);
        }

        return vi;
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    static class SkinViewHolder {
        ImageView skinImage;
        TextView nameView;
        TextView costView;
        ImageView coinMarkView;
        ImageView giftMarkView;
        TextView endDateView;
        View overlayView;
    }
}
