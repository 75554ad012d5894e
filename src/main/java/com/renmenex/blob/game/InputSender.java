/*
 * Runs a background thread that sends the pointer's target position over the game socket about
 * every 10 ms, and turns key and sprint requests into short byte messages. The pointer's screen
 * position (x, y) is converted to world coordinates using the camera's smoothed center and zoom,
 * unless setFromVector has already supplied a world-space target. UI callbacks write x, y and the
 * target from other threads while the loop reads them. Every outgoing message goes through send,
 * which locks the socket.
 */
package com.renmenex.blob.game;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.Joystick;
import com.renmenex.blob.Models.Vector3F;
import com.renmenex.blob.Other.GameSettings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.java_websocket.enums.ReadyState;

public class InputSender extends Thread implements Joystick.OffsetListener {
    /**
     * Screen-space pointer position, written by onMove and setPosition from other threads and read
     * by the send loop; volatile so the loop sees fresh values.
     */
    public volatile float x;
    public volatile float y;
    private boolean sprint = false;

    private ByteBuffer buffer;
    private WorldClient world;
    private int width, height;

    private final GameSocket socket;

    /**
     * World-space target shared statically; it is either derived from x, y in sendPosition or set
     * directly by setFromVector.
     */
    public static volatile float targetX, targetY;
    private static InputSender instance;
    /**
     * True after setFromVector, so sendPosition keeps the given target instead of deriving one;
     * onMove and setPosition clear it.
     */
    private boolean hasTarget = false;

    public InputSender(WorldClient world) {
        this.socket = world.socket;
        this.world = world;
        this.setName("GdxSendInputThread");
        // 13 bytes is the long mouse packet: one type byte, two 4-byte ints and a trailing zero
        // int.
        buffer = ByteBuffer.allocate(13);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        instance = this;
    }

    /**
     * Most actions send the current position first, so the server applies them at the latest
     * target. Codes 8 and 9 send without it, -3 sends only the position, and unknown codes send
     * nothing.
     */
    private void sendAction(int action) {
        switch (action) {
            case -2:
                sendPosition();
                send(new byte[] { MessageTypes.MULTI_SPLIT });
                break;
            case 1:
                sendPosition();
                send(new byte[]{17});
                break;
            case 2:
            case 3:
            case 4:
                sendPosition();
                send(new byte[] { 17, (byte)action });
                break;
            case 8:
                send(new byte[] { 32 });
                break;
            case 9:
                send(new byte[] { 33 });
                break;
            case -1:
                sendPosition();
                send(new byte[] { 18 });
                break;
            case 5:
                sendPosition();
                send(new byte[] { 22 });
                break;
            case 6:
                sendPosition();
                send(new byte[] { 23 });
                break;
            case 7:
                sendPosition();
                send(new byte[] { 24 });
                break;
            case -3:
                sendPosition();
                break;
            default:
                return;
        }
    }

    public static InputSender getInstance() {
        return instance;
    }

    private void sendPosition() {
        // to world coordinates
        Vector3F camera = world.smoothCenter;
        float zoom = camera.z,
              tx = camera.x,
              ty = camera.y;

        if (!hasTarget) {
            // Example: width 1000, x 700, zoom 2, camera x 50 gives (700 - 500) / 2 + 50 = 150.
            targetX = ((x - width / 2.0f) / zoom) + tx;
            targetY = ((y - height / 2.0f) / zoom) + ty;
        }

        if (GameSettings.shortMousePackets) {
            // The short packet is 5 bytes: a type byte and two shorts. The float cast truncates
            // toward zero, and values outside the short range wrap.
            if (buffer.capacity() == 13) {
                buffer = ByteBuffer.allocate(5);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
            }
            ((Buffer) buffer).clear();

            buffer.put(0, MessageTypes.MOUSE_MOVE_SHORT);
            buffer.putShort(1, (short)targetX);
            buffer.putShort(3, (short)targetY);
        } else {
            // When switching back from short packets, this call only reallocates and sends
            // nothing; the long packet goes out on the next call.
            if (buffer.capacity() != 13) {
                buffer = ByteBuffer.allocate(13);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                return;
            }

            ((Buffer) buffer).clear();
            buffer.put(0, MessageTypes.MOUSE_MOVE);
            buffer.putInt(1, (int)targetX);
            buffer.putInt(5, (int)targetY);
            buffer.putInt(9, 0);
        }

        // The whole backing array is sent. Writes use absolute indices, so clear only resets the
        // position and every byte is overwritten.
        send(buffer.array());
    }

    private void send(byte[] data) {
        // Locking the socket keeps the loop thread and sendKey callers from interleaving sends; a
        // failure is printed and dropped.
        synchronized (socket) {
            try {
                if (socket.getReadyState() == ReadyState.OPEN)
                    socket.send(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMove(float xPos, float yPos) {
        x = xPos;
        y = yPos;
        hasTarget = false;
    }

    public void updateTarget(com.badlogic.gdx.math.Vector2 orig) {
        if (AppController.followPointer) {
            setFromVector(orig);
        } else {
            GameContext screen = world.screen;
            // Putting the pointer at the screen center makes the derived target equal the camera
            // center.
            onMove(screen.screenWidth / 2.0f, screen.screenHeight / 2.0f);
        }
    }

    public void sendKey(int keyCode) {
        // action -2 is preceded by three single splits
        if (keyCode == -2) {
            sendAction(1);
            sendAction(1);
            sendAction(1);
        }

        sendAction(keyCode);
    }

    public void setPosition(float xPos, float yPos) {
        x = xPos;
        y = yPos;
        hasTarget = false;
    }

    public void setSprint(boolean s) {
        // At mode index 10 and above, sprint start and stop are sent at once. Otherwise the flag
        // makes each loop pass send 18 one-byte messages.
        if (AppController.gameModeIndex >= 10) {
            sendAction(s ? 8 : 9);
        } else {
            sprint = s;
        }
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setFromVector(com.badlogic.gdx.math.Vector2 v) {
        hasTarget = true;
        targetX = v.x;
        targetY = v.y;
    }

    @Override
    public void run() {
        while (!this.isInterrupted()) {
            // Until the socket is open, a pass sends nothing.
            if (socket == null || socket.getReadyState() != ReadyState.OPEN)
                continue;

            sendPosition();

            if (sprint) {
                for (int i = 0; i < 18; i++) {
                    send(new byte[] { 21 });
                }
            }

            try {
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restoring the interrupt flag lets the loop condition end the thread.
                currentThread().interrupt();
            }
        }
    }
}
