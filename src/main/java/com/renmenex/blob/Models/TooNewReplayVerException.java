/*
 * A checked exception with a fixed message telling the user to update.
 */
package com.renmenex.blob.Models;

/**
 * Thrown by ReplayHeader.readHeader when the replay was recorded by a newer client version.
 */
public class TooNewReplayVerException extends Exception {
    public TooNewReplayVerException() {
        super("This replay was recorded by a newer version of the game. Update the game to play it.");
    }
}
