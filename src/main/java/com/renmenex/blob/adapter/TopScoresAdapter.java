/*
 * Sorts the given list in place once in the constructor, then binds each recycled row from it. The
 * row matching the current player data is highlighted and may show a place from modeScores instead
 * of its list position.
 */
package com.renmenex.blob.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Other.RewardUi;
import com.renmenex.blob.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Leaderboard rows of one game mode: place, photo, name, badges and the mode's value (country).
 * The list is sorted by PlayerInfo.comparatorFor(mode). The player's own row shows their place in
 * the whole mode (modeScores) when the server sent it, since an own entry added below the top is
 * not at its real place.
 */
public class TopScoresAdapter extends BaseAdapter {
    private final ArrayList<PlayerInfo> users;
    private final GameMode gameMode;
    private final ImageLoader imageLoader;
    private final LayoutInflater inflater;
    private final int highlightColor;

    public TopScoresAdapter(Context context, ArrayList<PlayerInfo> users, GameMode gameMode) {
        this.users = users;
        this.gameMode = gameMode;
        // The caller's list is reordered too, as it is the same object.
        Collections.sort(users, PlayerInfo.comparatorFor(gameMode));
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
        highlightColor = ContextCompat.getColor(context, R.color.user_in_tops_bg);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.listitem_top_score_user, parent, false);
        PlayerInfo user = users.get(position);
        PlayerInfo me = AppController.playerData;
        // A row counts as the player's own when its getLevel equals that of
        // AppController.playerData. With no player data, no row is highlighted.
        boolean isMe = me != null && me.getLevel() == user.getLevel();
        // The place comes from modeScores only for the own row, and a null or non-positive place
        // falls back to position + 1. So an own row at position 9 with place 57 shows 57, while
        // any other row at position 9 shows 10.
        Integer place = isMe ? user.modeScores.get(gameMode) : null;

        CircularImageView photo = convertView.findViewById(R.id.user_photo);
        // A pending load for a recycled view is cancelled so that an earlier row's photo cannot
        // arrive after this one.
        imageLoader.cancelDisplayTask(photo);
        imageLoader.displayImage(user.getPictureUrl(100), photo);
        RewardUi.bindRoleBadge(inflater.getContext(), null, (ImageView) convertView.findViewById(R.id.iv_role_mark), user);
        RewardUi.bindVipBadge(inflater.getContext(), (ImageView) convertView.findViewById(R.id.iv_vip_mark), user);
        ((TextView) convertView.findViewById(R.id.number)).setText(String.valueOf(place != null && place > 0 ? place : position + 1));
        ((TextView) convertView.findViewById(R.id.name)).setText(user.nickname + " " + user.fullName);
        ((TextView) convertView.findViewById(R.id.score)).setText(user.topValue);
        // Both colours are set on every bind because a recycled row may have been highlighted.
        convertView.setBackgroundColor(isMe ? highlightColor : Color.TRANSPARENT);
        return convertView;
    }
}
