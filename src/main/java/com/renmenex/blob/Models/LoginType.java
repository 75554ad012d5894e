/*
 * Maps login type ids, which equal the ordinals, to constants; unmatched ids fall back to
 * NO_LOGIN.
 */
package com.renmenex.blob.Models;

public enum LoginType {
    NO_LOGIN(0),
    FB(1),
    GP(2);

    private int id;

    LoginType(int id){
        this.id=id;
    }

    public static LoginType fromId(int id ){
        for (LoginType t: values() ) {
            if(t.getId() == id){
                return t;
            }
        }
        return NO_LOGIN;
    }

    public int getId() {
        return id;
    }
}
