/*
 * Describes an item looked up by index through SkinConfig.skinsById, and sorted and labeled by its
 * name field.
 */
package com.renmenex.blob.Models;

import android.graphics.Bitmap;

import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.callbacks.Labeled;

public class ItemInfo implements Comparable<ItemInfo>, Labeled {
    public String name;
    public String label;
    public String key;
    public int index;

    public void setIcon(Bitmap icon) {
    }

    public static ItemInfo getByIndex(int index)  {
       return SkinConfig.skinsById.get(index);

    }

    @Override
    public int compareTo(ItemInfo o) {
        // Sorts alphabetically by name; name must be non-null on both sides.
        return this.name.compareTo(o.name);
    }

    public String getKey() {
        return key;
    }

    public String getLabel2() {
        return label;
    }

    /**
     * The Labeled label is name; the separate label field is reachable only through getLabel2.
     */
    @Override
    public String getLabel() {
        return name;
    }
}
