/*
 * Background thread that sends the pointer position, as world coordinates, to the game socket
 * about every 10 ms while the socket is open, and also sends one-off action messages. The pointer
 * comes either from onMove or setPosition as screen pixels, which sendCursor converts using
 * game.viewState, or from setMouseFromVector as world coordinates, which are sent as given. All
 * socket writes pass through sendBytes, which locks on the connection. The newest instance is
 * stored for getInstance. setScreenSize must be called before pixel positions can be converted
 * correctly.
 */
package com.renmenex.blob.Snake.cell;

import com.badlogic.gdx.math.Vector2;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.Joystick;
import com.renmenex.blob.game.MessageTypes;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class InputSender extends Thread implements Joystick.OffsetListener {
    /**
     * Last world target, shared by all instances. It is written by setMouseFromVector, or by
     * sendCursor when no vector target is set.
     */
    public static volatile float mouseWorldX;
    public static volatile float mouseWorldY;
    private static InputSender instance;
    public final GameSocket connection;
    public volatile float mouseX, mouseY;
    private int screenWidth, screenHeight;
    private float scale;
    private float offsetX, offsetY;
    private boolean spamMode = false;
    /**
     * true from setMouseFromVector until the next onMove or setPosition.
     */
    private volatile boolean hasTarget = false;
    private SnakeGameManager game;
    /**
     * Layout: one type byte, then three little-endian ints at offsets 1, 5 and 9.
     */
    private ByteBuffer buffer;

    public InputSender(SnakeGameManager game) {

        this.connection = game.socket;

        this.game = game;
        this.setName("GdxSendInputThread");
        this.buffer = ByteBuffer.allocate(13);
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);

        instance = this;
    }

    /**
     * Most actions send the cursor first, so the server has the latest position before the action
     * byte. -3 sends only the cursor, -5 and -6 send only their byte, and 2 to 4 send two bytes
     * with the action as the second. Unknown values send nothing.
     */
    private void sendAction(int action) {
        switch (action) {
            case 1:
                sendCursor();
                sendBytes(new byte[]{(byte) 0x11});
                break;
            case 0:
                sendCursor();
                sendBytes(new byte[]{(byte) 0x15});
                break;
            case -1:
                sendCursor();
                sendBytes(new byte[]{(byte) 0x12});
                break;
            case -2:
                sendCursor();
                sendBytes(new byte[]{MessageTypes.MULTI_SPLIT});
                break;
            case -3:
                sendCursor();
                break;
            case -5:
                sendBytes(new byte[]{0x29});
                break;
            case -6:
                sendBytes(new byte[]{0x2a});
                break;
            case 2:
            case 3:
            case 4:
                sendCursor();
                sendBytes(new byte[]{17, (byte) action});
                break;
            case 5:
                sendCursor();
                sendBytes(new byte[]{0x16});
                break;
            case 6:
                sendCursor();
                sendBytes(new byte[]{0x17});
                break;
            case 7:
                sendCursor();
                sendBytes(new byte[]{0x18});
                break;
            default:
                break;
        }
    }

    public static InputSender getInstance() {
        return instance;
    }

    /**
     * Synchronized on this, so the loop thread and sendKey callers never fill the shared buffer at
     * the same time.
     */
    private synchronized void sendCursor() {
        offsetX = this.game.viewState.x;
        offsetY = this.game.viewState.y;
        scale = this.game.viewState.z;

        float relX = mouseX - screenWidth / 2.0f;
        float relY = mouseY - screenHeight / 2.0f;

        float distSq = relX * relX + relY * relY;
        // A pointer closer to the center than sqrt(400000), about 632 px, is pushed out to that
        // distance. For example, (300, 400) has distSq 250000 and ratio about 1.265, giving about
        // (379, 506). A pointer exactly at the center stays at the center, which avoids dividing
        // by zero.
        float maxDistSq = 400000;

        // Push the cursor out to a minimum distance from the screen center
        if (distSq > 0 && distSq < maxDistSq) {
            float ratio = (float) Math.sqrt(maxDistSq / distSq);
            relX *= ratio;
            relY *= ratio;
        }

        // Converts to world coordinates around the view center, divided by the zoom. A target set
        // from a vector is sent unchanged.
        if (!hasTarget) {
            mouseWorldX = offsetX + relX / scale;
            mouseWorldY = offsetY + relY / scale;
        }

        if (this.buffer.capacity() != 13) {
            this.buffer = ByteBuffer.allocate(13);
            this.buffer.order(ByteOrder.LITTLE_ENDIAN);
            return;
        }
        ((Buffer) this.buffer).clear();
        this.buffer.put(0, MessageTypes.MOUSE_MOVE);
        this.buffer.putInt(1, (int) mouseWorldX);
        this.buffer.putInt(5, (int) mouseWorldY);
        this.buffer.putInt(9, 0);
        sendBytes(this.buffer.array());
    }

    /**
     * When the socket is not open the data is dropped; exceptions are printed and not rethrown.
     */
    private void sendBytes(byte[] data) {
        synchronized (this.connection) {
            try {
                if (this.connection.getReadyState() == org.java_websocket.enums.ReadyState.OPEN) {
                    this.connection.send(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMove(float mouseX, float mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        hasTarget = false;
    }

    /**
     * With followPointer on, the vector is used directly as the world target. Otherwise the cursor
     * goes to the screen center, which sendCursor maps to the view center, because relX and relY
     * are 0.
     */
    public void updateMouse(Vector2 vec) {
        if (AppController.followPointer) {
            setMouseFromVector(vec);
        } else {
            onMove(this.game.screen.screenWidth / 2.0f, this.game.screen.screenHeight / 2.0f);
        }
    }

    /**
     * Key -2 first sends action 1 three times, each with its own cursor message, and then sends
     * action -2.
     */
    public void sendKey(int key) {
        if (key == -2) {
            sendAction(1);
            sendAction(1);
            sendAction(1);
        }
        sendAction(key);
    }

    public void setPosition(float x, float y) {
        this.mouseX = x;
        this.mouseY = y;
        hasTarget = false;
    }

    public void setSpamMode(boolean spamMode) {
        this.spamMode = spamMode;
    }

    public void setScreenSize(int w, int h) {
        this.screenWidth = w;
        this.screenHeight = h;
    }

    public void setMouseFromVector(Vector2 vec) {
        hasTarget = true;
        mouseWorldX = vec.x;
        mouseWorldY = vec.y;
    }

    /**
     * Catching InterruptedException clears the interrupt flag, so the flag is set again to end the
     * loop. The 10 ms sleep is reached only after a send.
     */
    @Override
    public void run() {
        while (!isInterrupted()) {
            if (this.connection == null) {
                continue;
            }
            org.java_websocket.enums.ReadyState state = this.connection.getReadyState();
            if (state != org.java_websocket.enums.ReadyState.OPEN) {
                continue;
            }
            sendCursor();
            // In spam mode, each pass adds 18 single-byte messages.
            if (spamMode) {
                for (int i = 0; i < 18; i++) {
                    sendBytes(new byte[]{(byte) 0x15});
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
    }
}
