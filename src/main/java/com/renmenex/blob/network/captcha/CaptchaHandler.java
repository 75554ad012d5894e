/*
 * The constructor starts the probe at once. dismiss() sets the thread's interrupt flag, which
 * suppresses the callback if it is seen before the result is delivered.
 */
package com.renmenex.blob.network.captcha;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Probes the game server ("host:port") from a background thread: the time in ms a TCP connection
 * takes, or -1 when it fails. The result goes to the callback; notifyResult keeps the last one.
 */
public class CaptchaHandler {
    public interface Callback {
        void onResult(int value);
    }

    private static volatile int lastResult = -1;
    private final Thread thread;

    public CaptchaHandler(String lobby, Callback callback) {
        thread = new Thread(() -> {
            int result = -1;
            try {
                // The port follows the last colon. Without a colon, substring(0, -1) throws and
                // the result stays -1.
                int colon = lobby.lastIndexOf(':');
                long start = System.currentTimeMillis();
                try (Socket socket = new Socket()) {
                    // The connect waits at most 3000 ms, and the socket is closed right after.
                    socket.connect(new InetSocketAddress(lobby.substring(0, colon), Integer.parseInt(lobby.substring(colon + 1))), 3000);
                }
                result = (int) (System.currentTimeMillis() - start);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!Thread.currentThread().isInterrupted()) {
                callback.onResult(result);
            }
        }, "CaptchaHandler");
        // As a daemon, the thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public static void notifyResult(int value) {
        lastResult = value;
    }

    public void dismiss() {
        thread.interrupt();
    }
}
