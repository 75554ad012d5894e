/*
 * Maps numeric phase codes to game phases, with NONE (-1) as the fallback.
 */
package com.renmenex.blob.Models;

public enum GamePhase {
    NONE (-1),
    WAITING_FOR_PLAYERS(0),
    PREPARE_TO_START(1),
    GAME_IN_PROGRESS (2),
    END_GAME(3),
    END_GAME_TIMEOUT (4);

    public int code;

    GamePhase(int code) {
        this.code = code;
    }

    /**
     * Searches linearly; a code with no match, such as 7, returns NONE.
     */
    public static GamePhase fromCode(int code) {
        for (GamePhase phase: values()){
            if(phase.code == code)
                return phase;
        }
        return NONE;
    }
}
