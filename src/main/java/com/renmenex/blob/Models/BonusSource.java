/*
 * Lists the two sources a bonus can come from, with no data attached to either.
 */
package com.renmenex.blob.Models;

public enum BonusSource {
    VIDEO,
    LVL_DOUBLE_COINS,

  ;

    BonusSource(){

    }
}
