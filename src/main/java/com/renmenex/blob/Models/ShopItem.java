/*
 * A mutable shop or inventory entry with an id, type, texts, price, count, date and flags, built
 * through chained constructors. Equality and hashing use only the id. Sorting uses the name, and
 * getLabel exposes the name for Labeled lists.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.callbacks.Labeled;

import java.util.Date;

/**
 * An item of the shop or of the player's inventory: a skin, a booster or the free-coins offer.
 * Items are equal when their ids are, so a fresh parse of the same item matches the old one.
 */
public class ShopItem implements Labeled, Comparable<ShopItem> {
    /**
     * A static, non-final default read when an item is built, so only items made after a change
     * get the new price.
     */
    public static int DEFAULT_PRICE = 0;

    public int id;
    /**
     * Starts as UNKNOWN for items made with the two-argument constructor.
     */
    public RewardType type = RewardType.UNKNOWN;
    public String name;
    public String description = "";
    // The price; a negative value on a hidden item marks a gift.
    public int price = DEFAULT_PRICE;
    // Duration of a booster, or the amount of the free-coins offer.
    public int count;
    // End of an owned booster or skin.
    public Date date;
    public boolean owned = false;
    public boolean hidden = false;

    public ShopItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public ShopItem(int id, RewardType type, String name, String description, int price) {
        this(id, name);
        this.type = type;
        this.description = description;
        this.price = price;
    }

    /**
     * Same as the five-argument form, plus the owned flag.
     */
    public ShopItem(int id, RewardType type, String name, String description, int price, boolean owned) {
        this(id, type, name, description, price);
        this.owned = owned;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public int compareTo(ShopItem o) {
        // Sorts by name in String's case-sensitive order, so "Zed" comes before "apple".
        return name.compareTo(o.name);
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared; an item parsed again with a new price still equals the old one.
        return o instanceof ShopItem && ((ShopItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
