/*
 * Empty placeholder type with no state, only a no-argument constructor.
 */
package com.renmenex.blob.holders;

public class EmptyHolderF {
    public EmptyHolderF() {

    }
}
