/*
 * Enumerates game modes with a numeric id, a short name and a team size, which is 4 for TS2v2 and
 * 0 for every other mode. fromId and fromName turn server ids and free-form mode text into
 * constants; both fall back to UNKNOWN, except that a null name gives FFA. modeCount, computed
 * from MACRO's id as 12, bounds the ordinal range that names() and selectableNames() walk, so both
 * lists depend on declaration order. Display names come from string resources for the two
 * weekly-experience entries and from the stored name for the rest.
 */
package com.renmenex.blob.Models;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.R;

import java.util.ArrayList;
import java.util.Locale;

public enum GameMode {
    FFA (1,"FFA"),
    TEAMS (2,"TEAMS"),
    EXPERIMENTAL (3,"EXPERIMENTAL") ,
    INSTANT_MERGE (4,"INSTANTMERGE"),
    CRAZY(5,"CRAZY"),
    SELF_FEED(6,"SELFFEED"),
    TS2v2 (7,"TS2v2",4),
    ULTRA (8,"ULTRA"),
    BATTLE_ROYALE (9,"BATTLE_ROYALE"),
    DUAL (10,"DUAL"),
    MACRO (11,"MACRO"),
    HEXA(92, "HEXA"),
    PRIVATE(97,"PRIVATE"),
    UNOFFICIAL(98,"UNOFFICIAL"),
    ALL(101,"ALL/UNOFFICIAL"),
    /**
     * Several ids repeat: MINION shares 98 with UNOFFICIAL, PARTY shares 10 with DUAL, and
     * CREATE_PARTY shares 11 with MACRO.
     */
    MINION (98,"MINION"),
    PARTY (10,"PARTY"),
    CREATE_PARTY (11,"CREATE_PARTY"),
    UNKNOWN(15, "UNKNOWN"),
    CUR_WEEK_EXP(21, "CurWeekExp"),
    PREV_WEEK_EXP(22, "PrevWeekExp");


    /**
     * MACRO's id is 11, so this is 12, an ordinal count that covers FFA through HEXA.
     */
    public static int modeCount = GameMode.MACRO.getId()+1;

    private int id;
    private String name;
    private int teamSize;

    GameMode(int id, String name){
        this.id=id;
        this.name=name;
    }

    GameMode(int id, String name, int teamSize){
        this.id=id;
        this.name=name;
        this.teamSize=teamSize;
    }

    /**
     * On a repeated id the earlier constant wins, so fromId(98) gives UNOFFICIAL, fromId(10) gives
     * DUAL and fromId(11) gives MACRO.
     */
    public static GameMode fromId(int id){
        for (GameMode mode: values()){
            if(mode.getId()==id){
                return mode;
            }
        }
        return UNKNOWN;
    }

    public static GameMode fromName(String name) {
        if (name == null) {
            return FFA;
        }
        // Lowercasing with the root locale and trimming let " Battle_Royal " match; inner spaces
        // are kept, so "free for all" matches only with single spaces.
        String lowerCase = name.toLowerCase(Locale.ROOT).trim();
        GameMode gameMode = UNKNOWN;
        switch (lowerCase) {
            case "battle_royal":
            case "battleroyale":
            case "battleroyal":
            case "battle_royale":
                return BATTLE_ROYALE;
            case "instantmerge":
            case "instant_merge":
                return INSTANT_MERGE;
            case "selffeed":
            case "self_feed":
                return SELF_FEED;
            case "private":
            case "custom":
                return PRIVATE;
            case "dual":
                return DUAL;
            case "teams":
                return TEAMS;
            case "ts2v2":
                return TS2v2;
            case "free for all":
            case "ffa":
                return FFA;
            case "ultra":
                return ULTRA;
            case "experimental":
                return EXPERIMENTAL;
            case "crazy":
                return CRAZY;
            case "macro":
                return MACRO;
            // Any text not listed, such as "hexa" or "minion", gives UNKNOWN.
            default:
                return gameMode;
        }
    }

    public static String[] names(){
        // Indexes values() by ordinal, so the result holds the enum names of the first twelve
        // constants, FFA through HEXA.
        String[] dest = new String[modeCount];
        for(int i = 0; i< dest.length;++i ){
            dest[i] = values()[i].toString();
        }
        return dest;
    }
    public static ArrayList<String> selectableNames(){
        ArrayList<String> result = new ArrayList<>();
        // Walks the same twelve ordinals; TS2v2 is listed as "TS" and ids from BATTLE_ROYALE's 9
        // upward are dropped, which leaves FFA, TEAMS, EXPERIMENTAL, INSTANT_MERGE, CRAZY,
        // SELF_FEED, TS and ULTRA.
        for(int i = 0; i< modeCount; ++i){
            GameMode mode = values()[i];
            if(mode == TS2v2) {
                result.add("TS");
            }
            else if( mode.getId() < BATTLE_ROYALE.getId() ) {
                result.add(mode.toString());
            }
        }
        return result;
    }

    public int getTeamSize() {
        return teamSize;
    }

    public int getId(){
        return  id;
    }

    public String getDisplayName(){
        String name = this.name;
        // Only the two weekly-experience entries are localized; for example, INSTANT_MERGE returns
        // its stored "INSTANTMERGE", without the underscore.
        switch (this){
            case CUR_WEEK_EXP:
                name = AppController.getAppContext().getString(R.string.cur_week_exp);
                break;
            case PREV_WEEK_EXP:
                name = AppController.getAppContext().getString(R.string.prev_week_exp);
                break;
        }
        return name;
    }

    public String getName(){
        return  name;
    }

    public void resetLobbyFlags() {
        if(GameSettings.shadowJoinEnabled)
            ((GameSettings.ShadowOptions) null).join = true;
        if(GameSettings.shadowModeEnabled)
            ((GameSettings.ShadowOptions) null).join = true;
        if(!GameSettings.shadowModeAllowed ){
            GameSettings.shadowModeEnabled = false;
        }
    }
}
