/*
 * Mutable box holding one String that callers can reassign through value.
 */
package com.renmenex.blob.holders;

public class NameHolder {
    public String value;

    public NameHolder(String value){
        this.value=value;
    }
}
