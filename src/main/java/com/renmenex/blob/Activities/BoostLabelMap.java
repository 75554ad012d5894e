package com.renmenex.blob.Activities;

import com.renmenex.blob.Models.BoosterType;

import java.util.HashMap;

/**
 * Booster item id -> string resource of its label in CoinsActivity's purchase dialog.
 */
class BoostLabelMap extends HashMap<Integer, Integer> {
    BoostLabelMap() {
        for (BoosterType type : BoosterType.values()) {
            if (type.getDescriptionRes() != null) put(type.getValue(), type.getDescriptionRes());
        }
    }
}
