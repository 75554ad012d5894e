/*
 * A server host's user id and name, with NONE as the shared marker for an official server;
 * formatBy adds the host to a server name.
 */
package com.renmenex.blob.Models;

/**
 * The player who hosts an unofficial server. NONE stands for an official server.
 */
public class Author {
    /**
     * Matched by identity in formatBy. Another Author with an empty name also leaves the server
     * name unchanged.
     */
    public static final Author NONE = new Author(0, "");

    public final int userId;
    public final String name;

    public Author(int userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    /**
     * The server name followed by its host's name; NONE leaves the name as it is.
     */
    public String formatBy(String serverName) {
        // For example, "Arena" with host name "H" gives "Arena (H)", and a null or empty name
        // gives "Arena".
        if (this == NONE || name == null || name.isEmpty()) return serverName;
        return serverName + " (" + name + ")";
    }
}
