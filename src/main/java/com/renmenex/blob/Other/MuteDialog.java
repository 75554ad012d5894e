/*
 * One-item list dialog that mutes a chat player on this client only. Picking the entry calls
 * ChatHandler.muteLocally and shows a toast naming the player. show does nothing when the player
 * id is 0.
 */
package com.renmenex.blob.Other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renmenex.blob.R;
import com.renmenex.blob.net.handlers.ChatHandler;
import com.renmenex.blob.utils.Toaster;

public class MuteDialog {
    private AlertDialog.Builder builder;
    private final int playerId;
    private final Context context;

    public MuteDialog(Context context, String title, int id) {
        this.playerId = id;
        this.context = context;

        builder = new AlertDialog.Builder(context);
        CharSequence options[] = new CharSequence[]{context.getString(R.string.mute)};
        builder.setItems(options, (dialog, which) -> onMuteSelected(id, title, dialog, which));
        builder.setTitle(title);
    }

    private void onMuteSelected(int id, String title, DialogInterface dialog, int which) {
        runMute(which, id, title);
    }

    private void runMute(int which, int id, String name) {
        // The list has one entry, so only position 0 can arrive.
        switch (which) {
            case 0:
                ChatHandler.muteLocally(0, id);
                // The dialog title is passed on as the name in the toast text.
                Toaster.showInfo(context.getString(R.string.locally_muted, name));
                break;
        }
    }

    public void show() {
        if (this.playerId != 0) {
            builder.show();
        }
    }
}
