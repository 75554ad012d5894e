package com.renmenex.blob.Snake.cell2;

public enum SkinTier {
    SYSTEM(-1),
    FREE(0),
    PREMIUM(1),
    LVL(3),
    YOUTUBE(2);

    /**
     * The id argument is discarded.
     */
    SkinTier(int id) {}

    /**
     * Returns a format pattern that needs the skin name filled in. YOUTUBE has no case and gets an
     * empty string.
     */
    public String getTexturePath() {
        String filter = "";
        switch(this) {
            case FREE:
                filter = "skins/free/%s.png";
                break;

            case SYSTEM:
                filter = "snake/skins/system/%s.png";
                break;

            case PREMIUM:
            case LVL:
                filter = "snake/skins/prem_skins/%s.png";
                break;
        }
        return filter;
    }
}
