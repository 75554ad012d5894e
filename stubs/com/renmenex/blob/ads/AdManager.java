// Stand-in for the game's own ad manager: counts played time against the server's ad-free limit and makes the
// menu's banner controller.
package com.renmenex.blob.ads;

public class AdManager {
    static int gameTimeLimit;
    static int gameTime;

    public static AdStrategy createController() {
        return new AdStrategy();
    }

    public static void setGameTimeLimit(int limit) {
        gameTimeLimit = limit;
    }

    public static void addGameTime(int time) {
        gameTime += time;
    }
}
