/*
 * Maps reward ids, which equal the ordinals, to constants; unmatched ids give UNKNOWN.
 */
package com.renmenex.blob.Models;

public enum RewardType {
    UNKNOWN(0),
    SKIN(1),
    BOOSTER(2),
    FREECOINS(3),

    ;

    int id;
    RewardType(int id){
        this.id = id;
    }

    public static RewardType fromId(int id){
        for (RewardType r: values()  ) {
            if(r.getId() == id) return  r;
        }
        return UNKNOWN;
    }

    public int getId() {
        return id;
    }
}
