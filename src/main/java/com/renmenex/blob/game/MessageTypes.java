package com.renmenex.blob.game;

/**
 * These match msg_type values handled in GameSocket.onMessage(String).
 */
public class MessageTypes {

    public static byte userUpdate = 1;

    public static byte bonus = 15;
    public static byte reset = 16;

    // Client opcodes: mouse position (13 B), its compact form (5 B), and the multi-split sent
    // after three splits (key -2).
    public static final byte MOUSE_MOVE = 16;
    public static final byte MOUSE_MOVE_SHORT = 15;
    public static final byte MULTI_SPLIT = 19;
}
