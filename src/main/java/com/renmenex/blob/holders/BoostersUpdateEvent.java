/*
 * Carries no data; its type alone signals the change.
 */
package com.renmenex.blob.holders;

/**
 * Posted when the player's active boosters change (one has expired); the game screens redraw them.
 */
public class BoostersUpdateEvent {
    public BoostersUpdateEvent() {

    }
}
