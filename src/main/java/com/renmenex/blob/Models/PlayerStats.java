package com.renmenex.blob.Models;

import java.io.Serializable;

public class PlayerStats implements Cloneable, Serializable {
    public int kills = 0; 
    public int deaths = 0; 
    public int wins = 0; 
    /**
     * This is built without the tamper delay, so a mismatch kills the process at once.
     */
    private GuardedValue<Integer> score = new GuardedValue<>(0, false);
    public GuardedValue<Integer> highScore = new GuardedValue<>(0, false);
    // score holds the experience level, kills the experience gained in it, wins the experience it needs (-1 when unknown).
    public int expAdded = 0;
    // Experience multiplier (with_fb_boost).
    private int boost = 1;



 

    @Override
    public PlayerStats clone() throws CloneNotSupportedException {
        PlayerStats copy = (PlayerStats) super.clone();
        // The guarded holders are copied too, so the clone's scores change apart from the original's.
        copy.score = new GuardedValue<>(getScore(), false);
        copy.highScore = new GuardedValue<>(getHighScore(), false);
        return copy;
    }

    public int getScore() {
        return score.get();
    }

    public int getHighScore() {
        return highScore.get();
    }
    public void setScore(int score){
        this.score.set(score);
    }
    public void setHighScore(int score){
        this.highScore.set(score);
    }

    public int getLevel() {
        return getScore();
    }

    public void setLevel(int level) {
        setScore(level);
    }

    public void setBoost(int boost) {
        this.boost = boost;
    }
}
