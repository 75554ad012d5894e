package com.renmenex.blob.Models;

public enum Platform {
    UNKNOWN(0),
    ANDROID(1),
    IOS(2),
    WEB(3),

    ;
    private int id;

    Platform(int id) {
        this.id = id;
    }

    /**
     * Unmatched ids, including those of unlisted platforms, map to UNKNOWN.
     */
    public static Platform fromId(int id ){
        for ( Platform p : values() ) {
            if(p.getId() == id){
                return p;
            }
        }
        return UNKNOWN;
    }

    public int getId() {
        return id;
    }
}
