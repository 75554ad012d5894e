/*
 * Maps each skin tier to a format pattern for its texture path, with %s taking the skin name;
 * PREMIUM and LVL share one folder, and YOUTUBE has no case so it gets an empty string.
 */
package com.renmenex.blob.Snake.cell2;

public enum SkinTier {
    SYSTEM(-1),
    FREE(0),
    PREMIUM(1),
    LVL(3),
    YOUTUBE(2);

    SkinTier(int id) {}

    public String getTexturePath() {
        String path = "";
        switch(this) {
            case FREE:
                path = "skins/free/%s.png";
                break;

            case SYSTEM:
                path = "snake/skins/system/%s.png";
                break;

            case PREMIUM:
            case LVL:
                path = "snake/skins/prem_skins/%s.png";
                break;
        }
        return path;
    }
}
