/*
 * Turns a notification packet into an on-screen banner: byte 1 picks the kind, the handler reads
 * any payload from byte 2 on, and showNotification formats a string resource and passes it to
 * Analytics.showBanner. Kinds other than 0 to 3 are ignored.
 */
package com.renmenex.blob.lobby.board;

import android.graphics.Color;

import com.renmenex.blob.AppController;
import com.renmenex.blob.R;
import com.renmenex.blob.game.WorldClient;

import java.nio.ByteBuffer;

public class NotificationPackets {

    public static void handleNotification(ByteBuffer b, final WorldClient r) {
        // Kind 0 reads the killer's name as UTF-16 units in the buffer's byte order from offset 2,
        // stopping at the first zero unit, which must lie inside the buffer; units 'A', 'B', 0
        // give "AB".
        int type = b.get(1);
        if (type == 0) {
            StringBuilder builder = new StringBuilder();
            int i = 2;
            short c;
            while ((c = b.getShort(i)) != 0) {
                builder.append((char) c);
                i += 2;
            }
            String name = builder.toString();
            showNotification(R.drawable.ic_death, R.string.killed_you, name, Color.RED);
        } else if (type == 1) {
            // Only the exact value 1 counts as set; revenge wins when both are set, and nothing
            // shows when neither is.
            boolean revenge = b.get(2) == 1, killStreak = b.get(3) == 1;

            if (revenge) {
                showNotification(R.drawable.ic_revenge, R.string.revenge, null, 0);
            } else if (killStreak) {
                showNotification(R.drawable.ic_kill_streak, R.string.kill_streak, null, 0);
            }
        } else if (type == 2) {
            StringBuilder builder = new StringBuilder();
            int i = 2;
            short c;
            while ((c = b.getShort(i)) != 0) {
                builder.append((char) c);
                i += 2;
            }
            String name = builder.toString();
            // The winner banner passes 0 where the other kinds pass a drawable id.
            showNotification(0, R.string.someone_won, name, Color.RED);
        } else if (type == 3) {
            int color = Color.GREEN;
            showNotification(R.drawable.ic_kill_streak, R.string.you_won, null, color);
        }
    }

    private static void showNotification(int imgRes, int titleRes, String name, int color) {
        // The line names the player when there is one (killer or winner).
        String text = AppController.getAppContext().getString(titleRes, name);
        // A colour of zero is sent as -1; red and green go through unchanged.
        com.renmenex.blob.utils.Analytics.showBanner(imgRes, text, color != 0 ? color : -1, 3000, true);
    }
}
