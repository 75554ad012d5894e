/*
 * Answers a server challenge. It reads two ints at bytes 1 and 5, combines them with a formula
 * chosen by gameModeIndex, and sends the result as a 5-byte little-endian packet led by 0xFD, only
 * while the socket is open.
 */
package com.renmenex.blob.net.handlers;

import com.renmenex.blob.AppController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.java_websocket.client.WebSocketClient;

public class HandshakePacketSender {
    public static void sendKeyPacket(ByteBuffer data, WebSocketClient wsConnection) {
        System.out.println("calc data");
        int b = data.getInt(1);
        int c = data.getInt(5);
        int baseValue = b & c;
        int result;
        if (AppController.gameModeIndex>=7) {
            // Java uses only the low 5 bits of a shift distance, so only c & 31 or b & 31 affects
            // the shift.
            result = (b>>c) ^ baseValue | b;
        } else {
            result = ((c << b) ^ b) ^ baseValue;
        }
        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0xFD);
        buffer.putInt(result);
        if (wsConnection.getReadyState() == org.java_websocket.enums.ReadyState.OPEN)
            wsConnection.send(buffer.array());
    }
}
