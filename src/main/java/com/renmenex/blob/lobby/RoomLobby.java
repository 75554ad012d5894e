/*
 * Runs the matchmaking flow for one game mode: battle royale connects to a random room at once,
 * while other modes walk through dialogs for free or coin play, a bet amount, and random matching
 * or a typed room key. connect builds handshake headers and opens a RoomSocket to serverAddress,
 * whose messages update a waiting progress dialog, show server errors, or, after a two-second
 * delay, register the room as a ServerInfo in AppController and start GameActivity through
 * Analytics.prepareGame. Socket callbacks arrive on the WebSocket client's own thread, so dialog
 * work is posted back through runOnUiThread or a main-looper Handler. The static lastRoomKey and
 * lastBetIndex carry the previous choices into the next lobby instance.
 */
package com.renmenex.blob.lobby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.Resettable;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.java_websocket.handshake.ServerHandshake;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomLobby implements Resettable {
    private final Activity activity;
    private final GameMode mode;
    /**
     * Static, so the last typed key survives between lobby instances and prefills the next key
     * dialog.
     */
    private static String lastRoomKey = "";
    private static int lastBetIndex = 0;
    /**
     * Player level required before the bet dialog opens; checked in onCoinsClicked.
     */
    private static int minLevel = 20;
    /**
     * Bet amounts listed in the spinner; connect demands twice the chosen amount, so 250 needs a
     * balance of 500.
     */
    private static Integer[] betValues = {50, 250, 500};
    /**
     * Replaced on every connect; closed when the waiting dialog is dismissed.
     */
    private RoomSocket socket;
    private ProgressDialog progressDialog;
    /**
     * Base text of the progress dialog, to which updateWaitingMessage appends the player count.
     */
    private String waitString = "";
    private String serverAddress;


    /**
     * The flow starts inside the constructor: battle royale skips every dialog and connects with
     * no key and no bet, other modes open the free-or-coins choice.
     */
    public RoomLobby(final Activity activity, final String serverAddress, final GameMode mode) {
        this.activity = activity;
        this.serverAddress = serverAddress;
        this.waitString = activity.getString(R.string.waiting_for_players);
        this.mode = mode;
        if (mode == GameMode.BATTLE_ROYALE) {
            connectRandom("");
        } else {
            showEntryDialog();
        }
        // Registers this lobby as a Resettable so Analytics can call reset on it.
        Analytics.addListener(this);
    }


    /**
     * Copies the room key typed in the input field.
     */
    private void copyRoomKey(EditText input) {
        // Copies the field's current text, even when empty, as a plain-text clip labelled "test".
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("test", input.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toaster.showInfo(R.string.copied);
    }


    private void showWaitingDialog() {
        // A new dialog is made each time; dismissing it in any way, including from onClose, closes
        // the socket through onWaitDismissed.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setOnDismissListener(dialog -> onWaitDismissed(dialog));
        progressDialog.setMessage(waitString);
        progressDialog.show();
    }

    /**
     * Safe to call before any waiting dialog exists, since it checks for null.
     */
    public void dismissWaitingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void joinRoom(String key, int betValue) {
        // key is the room address as host:port
        String[] parts = key.split(":");
        // The key must contain a colon: "a:7000" gives host "a" and port "7000", while a key with
        // no colon makes parts[1] throw.
        ServerInfo server = new ServerInfo(mode.name() + " instance", parts[0], parts[1], mode, key, mode.getName());
        // A bet of 0 means free play, so the ServerInfo keeps its default betValue.
        if (betValue != 0) {
            server.betValue = betValue;
        }
        // The room is stored under its address and made current before prepareGame, whose callback
        // starts GameActivity.
        AppController.serversByAddress.put(key, server);
        AppController.serverAddress = key;
        Analytics.prepareGame(activity, message -> openGame(message));
    }

    /**
     * Arguments are (combined, value), the reverse of updateWaitingAsync; the server's combined
     * text wins, otherwise value over team size is shown, e.g. "3" with team size 4 gives ": 3/4".
     */
    private void updateWaitingMessage(String valueCombined, String value) {
        if (valueCombined.isEmpty()) {
            progressDialog.setMessage(waitString + ": " + value + "/" + mode.getTeamSize());
            return;
        }
        progressDialog.setMessage(waitString + ": " + valueCombined);
    }

    private void showEntryDialog() {
        // Confirm goes to free play and the random-or-key choice; cancel goes to coin play, which
        // checks the level first.
        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setConfirmButton(activity.getString(R.string.free), sweetDialog -> onRandomClicked(sweetDialog));
        dialog.setCancelButton(activity.getString(R.string.coins), sweetDialog -> onCoinsClicked(sweetDialog));
        dialog.show();
    }

    private void showBetDialog() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Spinner input = new Spinner(activity);
        // The adapter holds Integers, which lets the click handlers cast the selected item to int;
        // the selection is restored from lastBetIndex.
        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item, betValues);
        Analytics.styleAdapter(adapter, activity);
        input.setAdapter(adapter);
        input.setSelection(lastBetIndex);
        input.setGravity(Gravity.CENTER);
        input.setPadding(30, 0, 30, 0);
        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setTitleText(activity.getString(R.string.bet_value));
        dialog.setCustomView(input);
        // Random remembers the bet index and connects without a key; Key carries the chosen bet
        // into the key input dialog without saving the index.
        dialog.setConfirmButton(activity.getString(R.string.random), (SweetAlertDialog sweetDialog) -> onBetRandomClicked(input, sweetDialog));
        dialog.setCancelButton(activity.getString(R.string.key), (SweetAlertDialog sweetDialog) -> onBetKeyClicked(input, sweetDialog));
        dialog.show();
    }

    private void showRandomOrKeyDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setConfirmButton(activity.getString(R.string.random), sweetDialog -> onRandomSelected(sweetDialog));
        dialog.setCancelButton(activity.getString(R.string.key), sweetDialog -> onKeySelected(sweetDialog));
        dialog.show();
    }

    private void showKeyDialog() {
        // A bet of 0 marks a free room joined by key.
        showRoomKeyInput(0);
    }

    private void showRoomKeyInput(int betValue) {
        EditText input = new EditText(activity);
        input.setText(lastRoomKey);
        input.setPadding(30, 0, 30, 0);
        input.setGravity(Gravity.CENTER);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setPadding(30, 0, 30, 0);
        input.setMaxEms(7);
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        dialog.setTitleText(activity.getString(R.string.type_room_key));
        dialog.setConfirmText(activity.getResources().getString(R.string.ok));
        // The bet value is captured when the dialog is built and passed on when OK is pressed; the
        // cancel slot serves as a Copy button.
        dialog.setConfirmClickListener((SweetAlertDialog sweetDialog) -> onRoomKeyEntered(input, betValue, sweetDialog));
        dialog.setCancelButton(android.R.string.copy, (SweetAlertDialog sweetDialog) -> copyRoomKey(input));
        dialog.setCustomView(input);
        dialog.show();
    }

    private void showWaitingDialogAsync() {
        // Called from the socket's onOpen, off the UI thread, so the dialog is created on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWaitingDialog();
            }
        });
    }

    private void delayedJoinRoom(String key, int betValue) {
        // Waits 2000 ms on the main looper before joining, so joinRoom and the activity start run
        // on the UI thread.
        new Handler(activity.getMainLooper()).postDelayed(() -> joinRoom(key, betValue), 2000);
    }


    private void updateWaitingAsync(String value, String valueCombined) {
        // Posts to the UI thread, where progressDialog may be changed, and swaps the arguments
        // into updateWaitingMessage's order.
        activity.runOnUiThread(() -> updateWaitingMessage(valueCombined, value));
    }

    private void connectRandom(String key) {
        connect(key, 0);
    }

    /**
     * Headers carry the client version, a fixed "s" value, the platform id, an optional room_key
     * and, for bets, a bet_id such as "bet_250"; a bet requires login with a known level and an XP
     * value at least twice the bet (500 needs 1000), otherwise a toast is shown and no socket is
     * opened.
     */
    private void connect(String key, int betValue) {
        URI uri;
        Map<String, String> map = new HashMap<>();
        map.put("v", String.valueOf(Analytics.getVersion()));
        map.put("s", "aRegs_ms");
        map.put("pl", String.valueOf(Platform.ANDROID.getId()));

        if (!key.isEmpty()) {
            // Join custom room by key
            map.put("room_key", key);
        }

        if (betValue != 0) {
            if (!AppController.isLoggedIn || AppController.playerData.isLevelUnknown()) {
                Toaster.showMessage(R.string.you_must_log_in, 2);
                return;
            }
            int coinsAmount = AppController.playerData.getXp();
            int betTotal = betValue * 2;
            if (coinsAmount < betTotal) {
                Toaster.showWarning(activity.getString(R.string.not_enough_coins) + " (" + betTotal + ")", 2);
                return;
            }
            map.put("bet_id", "bet_" + betValue);
        }
        try {
            uri = new URI("ws://" + serverAddress);
            // The last argument is the connect timeout in milliseconds; connect() returns at once
            // and the outcome arrives in onOpen, onError or onClose.
            socket = new RoomSocket(uri, new org.java_websocket.drafts.Draft_6455(), map, 1000);
            socket.connect();
        } catch (URISyntaxException e) {
            // Only an unparsable serverAddress lands here; the user sees a toast and no socket is
            // created.
            Toaster.showError("Invalid IP", 2);
        }
    }

    private boolean openGame(Message message) {
        // The message is ignored and false is returned; only the activity start matters.
        activity.startActivity(new Intent(activity, GameActivity.class));
        return false;
    }

    private void onWaitDismissed(DialogInterface dialog) {
        // Runs after any dismissal, so closing the waiting dialog also leaves the room queue.
        socket.close();
    }

    private void onRandomClicked(SweetAlertDialog dialog) {
        dialog.dismiss();
        showRandomOrKeyDialog();
    }

    private void onCoinsClicked(SweetAlertDialog dialog) {
        dialog.dismiss();
        // The level check happens after the entry dialog closes; a low level shows the required
        // level, e.g. " (20)", and ends the flow.
        if (AppController.playerData.stats.getLevel() < minLevel) {
            Toaster.showWarning(activity.getString(R.string.low_lvl_message) + " (" + String.valueOf(minLevel) + ")", 2);
            return;
        }
        showBetDialog();
        dialog.dismiss();
    }

    private void onBetRandomClicked(Spinner input, SweetAlertDialog dialog) {
        dialog.dismiss();
        // Index saved first so the next bet dialog starts on the same amount even if connect
        // refuses the bet.
        lastBetIndex = input.getSelectedItemPosition();
        connect("", (int) input.getSelectedItem());
    }

    private void onBetKeyClicked(Spinner input, SweetAlertDialog dialog) {
        dialog.dismiss();
        // The bet goes to the key dialog, which passes it to connect when OK is pressed.
        showRoomKeyInput((int) input.getSelectedItem());
    }

    private void onRandomSelected(SweetAlertDialog dialog) {
        dialog.dismiss();
        connectRandom("");
    }

    private void onKeySelected(SweetAlertDialog dialog) {
        dialog.dismiss();
        showKeyDialog();
    }

    private void onRoomKeyEntered(EditText input, int betValue, SweetAlertDialog dialog) {
        dialog.dismiss();
        // The key is remembered before connect, so it is kept even if the connection or bet check
        // fails.
        lastRoomKey = input.getText().toString();
        connect(lastRoomKey, betValue);
    }

    private class RoomSocket extends org.java_websocket.client.WebSocketClient {
        /**
         * Parsed from the bet_id header, e.g. "bet_250" splits to "250" and gives 250; stays 0
         * without a header, so a play message then joins as free play.
         */
        private int betAmount = 0;

        public RoomSocket(URI serverUri, org.java_websocket.drafts.Draft draft, Map<String, String> httpHeaders, int connectTimeout) {
            super(serverUri, draft, httpHeaders, connectTimeout);
            try {
                String betId = httpHeaders.get("bet_id");
                if (betId != null) {
                    String[] parts = betId.split("_");
                    betAmount = Integer.parseInt(parts[1]);
                }
            } catch (NumberFormatException e) {
                // A non-numeric amount is only logged and betAmount stays 0.
                e.printStackTrace();
            }
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            showWaitingDialogAsync();
        }

        @Override
        public void onMessage(String message) {
            // Expects JSON with "type", "value" and "valueCombined"; a missing type reads as 0 and
            // shows the unknown-type warning, and text that is not JSON is only logged.
            try {
                JSONObject json = new JSONObject(message);
                int type = json.optInt("type", 0);
                String value = json.optString("value", "");
                String valueCombined = json.optString("valueCombined", "");
                switch (type) {
                    case 1:
                        // Type 1 is a player-count update for the waiting dialog.
                        updateWaitingAsync(value, valueCombined);
                        break;
                    case 2:
                        // Play
                        delayedJoinRoom(value, betAmount);
                        break;
                    case 3:
                        // Error
                        Toaster.showError(value, 2);
                        break;
                    default:
                        Toaster.showWarning("Unknown message type", 2);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // 1000 is the normal-closure code; such closes leave the waiting dialog open, while
            // any other code dismisses it on the UI thread, which in turn calls close through
            // onWaitDismissed.
            if (code == 1000) {
                // Normal closure exit
                return;
            }
            activity.runOnUiThread(() -> dismissProgress());
        }

        @Override
        public void onError(Exception ex) {
            System.out.println("");
            // An unreachable host or a failed connection is shown; onClose ends any waiting dialog.
            Toaster.show(R.string.cant_connect, Toaster.ERROR);
        }
    }


    @Override
    public void reset() {
        String text = activity.getString(R.string.ts2v2_desc);
        TextView desc = new TextView(activity);
        desc.setText(text);
        desc.setGravity(Gravity.CENTER);
        SweetAlertDialog dialog = new SweetAlertDialog(activity);
        dialog.setCancelable(false);
        dialog.setTitleText(GameMode.TS2v2.getName());
        dialog.setCustomView(desc);
        dialog.show();
    }
}
