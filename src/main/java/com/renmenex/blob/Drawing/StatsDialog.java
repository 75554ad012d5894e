/*
 * Builds and shows, in one step, a dialog that holds a BigMapCanvas given the map size and the
 * blob list. Nothing else is kept, so a later change to the list reaches the canvas only if
 * setData keeps the list itself.
 */
package com.renmenex.blob.Drawing;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.renmenex.blob.Models.MovingBlob;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.R;

import java.util.HashMap;
import java.util.List;

/**
 * The big map: a dialog with a BigMapCanvas showing the player and the blobs of the list over a
 * map of the given size. It shows itself when made.
 */
public class StatsDialog {
    public StatsDialog(Activity activity, int mapSize, List<MovingBlob> blobs, HashMap<Integer, PlayerInfo> players) {
        // A finishing activity has no window for a dialog to attach to, so the dialog is skipped
        // rather than shown.
        if (activity == null || activity.isFinishing()) return;

        // The layout is inflated with no parent because the AlertDialog becomes its parent through
        // setView.
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_big_map, null);
        BigMapCanvas map = (BigMapCanvas) content.findViewById(R.id.big_map);
        map.setGameMapSize(mapSize);
        map.setData(blobs);

        // The OK button has a null listener, so a tap only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
