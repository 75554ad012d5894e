/*
 * Holds one ShopItem in a final field set at construction.
 */
package com.renmenex.blob.holders;

import com.renmenex.blob.Models.ShopItem;

public class ModelHolder {
    public final ShopItem model;//shop item

    public ModelHolder(ShopItem model){
        this.model=model;
    }
}
