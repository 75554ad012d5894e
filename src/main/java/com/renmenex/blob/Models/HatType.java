/*
 * Lists hats with ids equal to their ordinals and a suffix string that is empty for NO_HAT and
 * starts with an underscore for every other hat.
 */
package com.renmenex.blob.Models;

public enum HatType {
    NO_HAT(0,""),
    HAT_PIRATE(1,"_hat_pirate"),
    HAT_CROWN_G(2,"_hat_crown_gold"),
    HAT_CROWN_S(3,"_hat_crown_silver"),
    HAT_CROWN_BLOOD(4,"_hat_crown_gold_blood");

    public int id;
    public String suffix;

    HatType(int id, String suffix) {
        this.id = id;
        this.suffix = suffix;
    }

    public int getId() {
        return id;
    }
}
