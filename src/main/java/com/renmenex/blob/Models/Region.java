/*
 * A fixed list of regions, each with a numeric code, a short name, a display name and a server
 * host. fromCode falls back to UNKNOWN. fromName matches the short name ignoring case and throws
 * when nothing matches. toString returns the short name.
 */
package com.renmenex.blob.Models;

/**
 * Server regions with the code the server list uses ("cont"), the name sent as ?region= and
 * saved in the preferences, and the host that resolves to the region's servers.
 */
public enum Region {
    /**
     * Code 0; fromCode returns it for any code it does not know.
     */
    UNKNOWN(0, "UNKNOWN", "Unknown", "game.example"),
    EU(1, "EU", "Europe", "eu.game.example"),
    NA(2, "NA", "North America", "na.game.example"),
    AS(3, "AS", "Asia", "as.game.example");

    private final int code;
    private final String name;
    private final String displayName;
    private final String serverUrl;

    Region(int code, String name, String displayName, String serverUrl) {
        this.code = code;
        this.name = name;
        this.displayName = displayName;
        this.serverUrl = serverUrl;
    }

    /**
     * Unknown codes give UNKNOWN.
     */
    public static Region fromCode(int code) {
        for (Region r : values()) {
            if (r.code == code) return r;
        }
        return UNKNOWN;
    }

    /**
     * Case does not matter; an unknown name throws IllegalArgumentException.
     */
    public static Region fromName(String name) {
        // equalsIgnoreCase is false for null, so a null name also reaches the throw.
        for (Region r : values()) {
            if (r.name.equalsIgnoreCase(name)) return r;
        }
        throw new IllegalArgumentException("Unknown region: " + name);
    }

    public int getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String toString() {
        // String concatenation and saving therefore use the short name, such as "EU", not the
        // display name.
        return name;
    }
}
