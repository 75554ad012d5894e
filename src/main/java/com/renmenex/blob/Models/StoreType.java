/*
 * Lists app stores with ids equal to their ordinals, starting at UNKNOWN.
 */
package com.renmenex.blob.Models;

public enum StoreType {
    UNKNOWN(0),
    GP(1),
    AMAZON(2),
    APP_STORE(3),

    ;
    public int id;
    StoreType(int id){
        this.id = id;
    }
}
