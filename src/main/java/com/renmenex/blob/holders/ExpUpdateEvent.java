/*
 * Has no fields; posting an instance is the whole signal.
 */
package com.renmenex.blob.holders;

/**
 * The player's data (experience, coins, quests) changed during a game; the game screens refresh
 * their experience view.
 */
public class ExpUpdateEvent {
    public ExpUpdateEvent() {
    }
}
