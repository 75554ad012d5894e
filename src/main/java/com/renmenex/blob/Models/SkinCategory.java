/*
 * Classifies skins by id and maps each class to an image path pattern. Ids don't follow
 * declaration order: LVL is 3 and YOUTUBE is 2.
 */
package com.renmenex.blob.Models;

public enum SkinCategory {
    SYSTEM (-1),
    FREE (0),
    PREMIUM(1),
    LVL(3),
    YOUTUBE(2) ;

    int id;

    public static boolean isKnownId(int i) {
        for(SkinCategory c : SkinCategory.values()){
            if(c.getId() == i) return true;
        }
        return false;
    }

    /**
     * Unmatched ids fall back to FREE; isKnownId tells a real FREE id from an unknown one.
     */
    public static SkinCategory fromId(int id) {
        for (SkinCategory c : values()){
            if(c.getId() == id ) return c;
        }
        return FREE;
    }

    public int getId() {
        return id;
    }

    SkinCategory(int id){
        this.id=id;
    }
    public String getImagePath(){
        String path = "";
        // The caller fills the pattern's %s; PREMIUM and LVL share a folder, and YOUTUBE has no
        // case, so it gets the empty string.
        switch (this)
        {
            case SYSTEM:
                path = "skins/system/%s.png";
                break;
            case FREE:
                path = "skins/free/%s.png";
                break;
            case PREMIUM:
            case LVL:
                path = "skins/prem_skins/%s.png";
                break;
        }
        return path;
    }

}
