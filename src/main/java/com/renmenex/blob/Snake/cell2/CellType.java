package com.renmenex.blob.Snake.cell2;

/**
 * Cell types by the id the server sends, with the suffix of their texture names.
 */
public enum CellType {
    UNKNOWN(-1, ""),
    PLAYER_CELL(0, ""),
    FOOD(1, ""),
    MOTHER_CELL(2, ""),
    VIRUS(2, ""),
    EJECT(3, ""),
    SPEED_BOOSTER(10, "_speed_booster"),
    MERGE_BOOSTER(11, "_merge_booster"),
    VIRUS_BOOSTER(12, "_virus_booster"),
    SIZE_BOOSTER(13, "_size_booster"),
    COIN_CELL(20, "_coin_cell");

    public final int id;
    public final String suffix;

    CellType(int id, String suffix) {
        this.id = id;
        this.suffix = suffix;
    }

    /**
     * Returns the first match, so id 2 always gives MOTHER_CELL and never VIRUS. Unmatched ids
     * give UNKNOWN.
     */
    public static CellType fromId(int id){
        for(CellType ct : CellType.values()){
            if(ct.id == id)
                return ct;
        }
        return UNKNOWN;
    }
}
