/*
 * Maps the numeric item ids of shop boosters to a constant, a Category and an optional description
 * string resource. fromValue scans the constants and falls back to UNKNOWN, so getCategoryByValue
 * gives OTHER for any id it does not know.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.R;

/**
 * Booster shop items by their item id: the free-coins offer and the two tiers of mass and
 * experience boosters. The description resource takes (reward range, amount) for free coins.
 */
public enum BoosterType {
    FREECOINS(3001, Category.OTHER, R.string.free_coins_desc),
    MASS_X1_5(2001, Category.MASS, R.string.mass_boost_x1_5_desc),
    MASS_X2(2002, Category.MASS, R.string.mass_boost_x2_desc),
    EXP_X1_5(2003, Category.EXP, R.string.exp_boost_x1_5_desc),
    EXP_X2(2004, Category.EXP, R.string.exp_boost_x2_desc),
    /**
     * Id 0 and no description; it is the fallback for every unknown id.
     */
    UNKNOWN(0, Category.OTHER, null);

    public enum Category { MASS, EXP, OTHER }

    private final int value;
    private final Category category;
    /**
     * It is boxed so that null can mean "no description". Callers must check for null before using
     * it as a resource id.
     */
    private final Integer descriptionRes;

    BoosterType(int value, Category category, Integer descriptionRes) {
        this.value = value;
        this.category = category;
        this.descriptionRes = descriptionRes;
    }

    public int getValue() {
        return value;
    }

    public Integer getDescriptionRes() {
        return descriptionRes;
    }

    /**
     * This is a linear scan; 2002 gives MASS_X2 and 9999 gives UNKNOWN.
     */
    public static BoosterType fromValue(int value) {
        for (BoosterType t : values()) {
            if (t.value == value) return t;
        }
        return UNKNOWN;
    }

    public static Category getCategoryByValue(int value) {
        return fromValue(value).category;
    }
}
