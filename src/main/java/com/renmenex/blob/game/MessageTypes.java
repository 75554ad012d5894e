package com.renmenex.blob.game;

/**
 * These match msg_type values handled in GameSocket.onMessage(String).
 */
public class MessageTypes {

    public static byte userUpdate = 1;

    public static byte bonus = 15;
    public static byte reset = 16;
}
