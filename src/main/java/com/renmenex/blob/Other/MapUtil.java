/*
 * Stores a ShopItem in an IntMap keyed by the item's id, replacing any entry already under that
 * id.
 */
package com.renmenex.blob.Other;

import com.badlogic.gdx.utils.IntMap;
import com.renmenex.blob.Models.ShopItem;

public final class MapUtil {

    public static void putItem(IntMap<ShopItem> out_map, ShopItem item) {
        out_map.put(item.id, item);
    }
}
