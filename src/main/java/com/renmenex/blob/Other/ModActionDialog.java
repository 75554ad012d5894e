/*
 * Moderator menu for one player: a list dialog whose item positions map to kick, kill, mute, ban
 * and player-list actions sent through ChatHandler. Mute and ban first open a form asking for
 * minutes and a reason, and only a filled-in form sends the action with those arguments. show does
 * nothing for player id 0.
 */
package com.renmenex.blob.Other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.R;
import com.renmenex.blob.net.handlers.ChatHandler;
import com.renmenex.blob.utils.Toaster;

public class ModActionDialog {

    /**
     * Receives the parsed minute count and a non-empty reason from the form.
     */
    interface ReasonCallback {
        void onConfirm(int minutes, String reason);
    }

    private AlertDialog.Builder builder;
    private final int playerId;
    private final Context context; 

    public ModActionDialog(Context context, String title, int id) {
        this.playerId = id;
        this.context = context;

        builder = new AlertDialog.Builder(context);
        // which is the tapped position in R.array.mod_actions; the id and title are captured for
        // the handler.
        builder.setItems(R.array.mod_actions, (dialog, which) -> onActionSelected(id, title, dialog, which));
        builder.setTitle(title);
    }

    private void onActionSelected(int id, String title, DialogInterface dialog, int which) {
        runModAction(which, id, title);
    }

    /**
     * Positions 0 to 4 must follow the order of the mod_actions entries; any other position does
     * nothing.
     */
    private void runModAction(int which, int id, String name) {
        switch (which) {
            case 0:
                ChatHandler.sendModAction(ChatHandler.ModAction.KICK, id);
                break;
            case 1:
                ChatHandler.sendModAction(ChatHandler.ModAction.KILL, id);
                break;
            case 2:
                // Held in a final local so the lambda sends the same action that titles the form.
                final ChatHandler.ModAction muteAction = ChatHandler.ModAction.MUTE;
                // Show input for reason dialog
                showReasonDialog(muteAction, name, (minutes, reason) -> ChatHandler.sendModActionWithArgs(muteAction, id, minutes, reason));
                break;
            case 3:
                final ChatHandler.ModAction banAction = ChatHandler.ModAction.BAN;
                // Show input for reason dialog
                showReasonDialog(banAction, name, (minutes, reason) -> ChatHandler.sendModActionWithArgs(banAction, id, minutes, reason));
                break;
            case 4:
                ChatHandler.sendModAction(ChatHandler.ModAction.PLAYER_LIST, id);
                break;
        }
    }

    private void showReasonDialog(ChatHandler.ModAction action, String name, ReasonCallback callback) {
        LinearLayout ll = new LinearLayout(context); 
        ll.setOrientation(LinearLayout.VERTICAL); 

        EditText input = new EditText(context);
        if (GameSettings.darkMode) {
            input.setTextColor(Color.WHITE);
        }
        input.setHint("minutes");
        input.setGravity(Gravity.CENTER);
        // Number input limits the keyboard to digits; the text is still checked for emptiness on
        // confirm.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setPadding(30, 0, 30, 0);
        input.setMaxEms(9);
        input.setMinEms(9);

        EditText reasonInput = new EditText(context);
        if (GameSettings.darkMode) {
            reasonInput.setTextColor(Color.WHITE);
        }
        reasonInput.setHint("reason");
        reasonInput.setLines(2);
        reasonInput.setGravity(Gravity.CENTER);
        reasonInput.setPadding(30, 0, 30, 0);
        reasonInput.setMaxEms(9);
        reasonInput.setMinEms(9);

        ll.addView(input);
        ll.addView(reasonInput);

        final SweetAlertDialog dialog = new SweetAlertDialog(context);
        // The title is the action's string followed by the player name.
        dialog.setTitleText(action.toString() + " " + name);
        dialog.setCustomView(ll);
        dialog.setConfirmButton("Ok", sDialog -> {
            final String minutesText = input.getText().toString();
            final String reason = reasonInput.getText().toString();
            // Both fields are required; otherwise a toast asks for them and the form stays open.
            if (!minutesText.isEmpty() && !reason.isEmpty()) {
                int minutes = Integer.parseInt(input.getText().toString());
                callback.onConfirm(minutes, reason);
                // Dismissed only after the callback has sent the action.
                sDialog.dismissWithAnimation();
            } else {
                Toaster.showText("Fill fields!", 2);
            }
        });
        // A null listener leaves the plain cancel behaviour.
        dialog.setCancelButton(context.getString(android.R.string.cancel), null);
        dialog.show();
    }

    public void show() {
        // 0 is treated as no player, so no menu appears.
        if (this.playerId != 0) {
            builder.show();
        }
    }
}
