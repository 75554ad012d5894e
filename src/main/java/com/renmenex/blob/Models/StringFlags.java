/*
 * An immutable row of text with two boolean flags.
 */
package com.renmenex.blob.Models;

/**
 * A leaderboard row: the text, whether it is a friend of the player, and whether it is marked.
 */
public class StringFlags {
    public final String name;
    public final boolean isPlayer;
    public final boolean highlighted;

    public StringFlags(String name, boolean isPlayer, boolean highlighted) {
        this.name = name;
        this.isPlayer = isPlayer;
        this.highlighted = highlighted;
    }
}
