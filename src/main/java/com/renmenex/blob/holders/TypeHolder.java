/*
 * Mutable box holding one FriendEventType that callers can reassign through type.
 */
package com.renmenex.blob.holders;

import com.renmenex.blob.Models.FriendEventType;

public class TypeHolder {
    public FriendEventType type;

    public TypeHolder(FriendEventType type){
        this.type=type;
    }
}
