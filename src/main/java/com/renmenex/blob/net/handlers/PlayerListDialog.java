/*
 * Parses a player-list packet, sorts the players by descending score, and shows them as a tappable
 * list dialog on the UI thread when GameActivity.instance exists. Constructing the object does all
 * the work: parsing and label building happen on the calling thread, and only the dialog is posted
 * to the UI thread. Tapping a row opens the profile of a registered user. For a player without an
 * account, moderators and above get a moderation dialog and everyone else gets a toast.
 */
package com.renmenex.blob.net.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.UserInfoActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.UserRole;
import com.renmenex.blob.Other.ModActionDialog;
import com.renmenex.blob.Other.NumberFormatter;
import com.renmenex.blob.R;
import com.renmenex.blob.utils.Toaster;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

public class PlayerListDialog {

    /**
	 * Parses the list of all users sent by the server and shows it in a dialog
	 * @param data The packet to parse
	 */
	public PlayerListDialog(ByteBuffer data){
        ArrayList<PlayerEntry> entries = parsePlayers(data);
        // Reversing the score order puts the highest score first, and Collections.sort is stable,
        // so equal scores keep their packet order.
        Collections.sort(entries, Collections.reverseOrder());
        final Activity activity = GameActivity.instance;
        if(activity != null){
            // Labels are built in the same order as the sorted entries, so a row position maps
            // directly to its entry.
            final  CharSequence[] texts = new CharSequence[entries.size()];
            for(int i=0;i<entries.size();i++){
                texts[i] = entries.get(i).nick+" "+ NumberFormatter.getFormatter().format(entries.get(i).score);
            }
            final ArrayList<PlayerEntry> finalEntries = entries;
            activity.runOnUiThread(() -> showList(activity, texts, finalEntries));

        }
    }
	/**
	 * Shows the player list dialog
	 * @param activity
	 * @param texts
	 * @param finalEntries
	 */
    private void showList(Activity activity, CharSequence[] texts, ArrayList finalEntries){
        buildDialog(activity, texts, finalEntries);
    }

    @SuppressWarnings({"unchecked", "SuspiciousToArrayCall"})
    private void onPlayerClicked(Activity activity, ArrayList entries, AdapterView<?> parent, View view, int position, long id){
        // position indexes the sorted list that produced the labels.
        final PlayerEntry entry = (PlayerEntry) entries.get(position);
        openPlayerOptions(activity, entry);
    }

    private void openPlayerOptions(Activity activity, PlayerEntry entry) {
        // A userId of 0 means the player has no account, so there is no profile to open.
        if(entry.userId!=0){
            Intent intent = new Intent(activity, UserInfoActivity.class);
            intent.putExtra("id", entry.userId);
            intent.putExtra("playerID", entry.playerId);
            intent.putExtra("nick", entry.nick);
            activity.startActivity(intent);
        }else{
            // Compares the local player's account level, not the tapped player's, with the
            // moderator level.
            if(AppController.playerData.accountType.getLevel() >= UserRole.MODER.getLevel()){
                new ModActionDialog(activity, entry.nick, entry.playerId).show();
            }else{
                Toaster.show(activity.getString(R.string.unknown_user));
            }
        }
    }

    @SuppressWarnings({"unchecked", "SuspiciousToArrayCall"})
    private void buildDialog(Activity activity, CharSequence[] texts, ArrayList<PlayerEntry> entries){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle("Players List");
        builder.setItems(texts, null);
        AlertDialog dialog = builder.create();
        // The click listener is attached to the created dialog's list view, so taps reach
        // onPlayerClicked with the sorted entries; nothing here dismisses the dialog on a tap.
        dialog.getListView().setOnItemClickListener((arg0, arg1, arg2, arg3) -> onPlayerClicked(activity, entries, arg0, arg1, arg2, arg3));
        dialog.show();
    }

    /**
	 * Parses player entries from the packet
	 * @param data The data to parse
	 * @return Player info
	 */
	public ArrayList<PlayerEntry> parsePlayers(ByteBuffer data){
		// Byte 0 is skipped and a 16-bit count follows. Each player is then a 4-byte player id, a
		// user id, a zero-terminated 2-byte-char nick and a 4-byte score. The user id is a 4-byte
		// int from gameModeIndex 4 on, otherwise an 8-byte truncated double. With gameModeIndex 4,
		// the nick "Al" makes an 18-byte entry (4+4+6+4).
		int offset=1;
        int count = data.getShort(offset);
        offset +=2;
        ArrayList<PlayerEntry> entries = new ArrayList<>(count);
        StringBuilder builder = new StringBuilder(30);
        for(int i=0;i<count;i++){
            int playerId = data.getInt(offset);
            offset +=4;
            int userId;
			if(AppController.gameModeIndex>=4)
			{
				userId = data.getInt(offset);
				offset += 4;
			}
			else {
				userId = (int)data.getDouble(offset);
				offset += 8;
			}
            while(data.getShort(offset)!=0){
                builder.append(data.getChar(offset));
                offset +=2;
            }
            offset +=2;
            String nick = builder.toString();
            // The builder is reused for every nick, so it is emptied after each one.
            builder.setLength(0);
            int score = data.getInt(offset);
            offset +=4;
            entries.add(new PlayerEntry(playerId, userId, nick, score));
        }
        return entries;
	}
	
	
	static class PlayerEntry implements Comparable<PlayerEntry>{
		int playerId, userId;
		String nick;

		int score;
        public PlayerEntry(int playerId, int userId, String nick ,int score){
            this.playerId = playerId;
            this.userId = userId;
            this.nick = nick;
            this.score = score;
        }

        @Override
        public int compareTo(PlayerEntry o) {
            // Orders entries by ascending score; the dialog reverses this order.
            return Float.compare(score, o.score);
        }
	}
}
