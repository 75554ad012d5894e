/*
 * Role constants carrying a server id, an ordering level, a chat suffix and a title. fromId falls
 * back to USER. HID_TAG is a separate suffix not tied to any role.
 */
package com.renmenex.blob.Models;

/**
 * Account roles by the server's "role" id. The level orders them; the tag follows the name of a
 * player with that role in the chat, the title names the role in dialogs.
 */
public enum UserRole {
    /**
     * The empty tag means a plain player's name gets no suffix.
     */
    USER(0, 0, "", "Player"),
    YT(1, 1, " [YT]", "YouTuber"),
    MODER(2, 2, " [MOD]", "Moderator"),
    ADMIN(3, 3, " [ADMIN]", "Administrator");

    /**
     * Follows the name of a chat message sent under a hidden id.
     */
    public static final String HID_TAG = " [H]";

    private final int id;
    private final int level;
    private final String tag;
    private final String title;

    UserRole(int id, int level, String tag, String title) {
        this.id = id;
        this.level = level;
        this.tag = tag;
        this.title = title;
    }

    /**
     * Unknown ids give USER.
     */
    public static UserRole fromId(int id) {
        // For example, 2 gives MODER, and 7 or -1 gives USER.
        for (UserRole r : values()) {
            if (r.id == id) return r;
        }
        return USER;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
}
