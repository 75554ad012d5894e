/*
 * Maps notification ids, which equal the ordinals, to constants; unmatched ids give UNKNOWN.
 */
package com.renmenex.blob.Models;

public enum NotificationType {
    UNKNOWN (0),
    JOIN_SERVER(1),
    FRIEND_REQUEST(2), 
    FRIEND_ACCEPTED(3),
    SMART_PUSH(4);
    int id;
    NotificationType(int id){
        this.id = id;
    }


    public static NotificationType fromId(int id) {
        for(NotificationType n: NotificationType.values() ){
            if(n.id == id){
                return  n;
            }
        }
        return UNKNOWN;
    }
}
