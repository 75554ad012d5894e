/*
 * Shows a ranked list of players, one row each, with rank, photo, nickname and full name, role and
 * VIP badges, and an experience progress view. Rank is the row position plus one, so the list must
 * already be in ranking order. Photos load through the Universal Image Loader singleton and badges
 * through RewardUi. A row whose level equals the current player's level gets the highlight
 * background.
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

import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.ExperienceView;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Other.RewardUi;
import com.renmenex.blob.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TopUsersAdapter extends BaseAdapter {

    private ArrayList<PlayerInfo> users;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private LayoutInflater inflater;
    private final int highlightColor;
    private final int stripColor;
    /**
     * This is not final: it is filled from the first inflated name view and reused to reset rank
     * colors on recycled rows, and 0 means it has not been captured yet.
     */
    private int defaultTextColor;

    public TopUsersAdapter(Context context, ArrayList<PlayerInfo> users) {
        this.users = users;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        highlightColor = ContextCompat.getColor(context, R.color.user_in_tops_bg);
        stripColor = ContextCompat.getColor(context, R.color.pager_strip_color);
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
        TopUserViewHolder holder;
        View vi = convertView;
        // A recycled row already carries its holder in its tag, so lookups run only on first
        // inflation.
        if (convertView == null) {
            holder = new TopUserViewHolder();
            vi = inflater.inflate(R.layout.listitem_top_lvl_user, parent, false);
            holder.photoView = (CircularImageView) vi.findViewById(R.id.user_photo);
            holder.rankView = (TextView) vi.findViewById(R.id.number);
            holder.nameView = (TextView) vi.findViewById(R.id.name);
            holder.progressView = (ExperienceView) vi.findViewById(R.id.progress_view);
            holder.roleMarkView = (ImageView) vi.findViewById(R.id.iv_role_mark);
            holder.vipMarkView = (ImageView) vi.findViewById(R.id.iv_vip_mark);
            if (defaultTextColor == 0) defaultTextColor = holder.nameView.getCurrentTextColor();
            vi.setTag(holder);
        } else
            holder = (TopUserViewHolder) vi.getTag();

        PlayerInfo user = users.get(position);
        RewardUi.bindRoleBadge(inflater.getContext(), null, holder.roleMarkView, user);
        RewardUi.bindVipBadge(inflater.getContext(), holder.vipMarkView, user);
        // Cancelling first stops an earlier load for a recycled row from landing in this row's
        // photo.
        imageLoader.cancelDisplayTask(holder.photoView);
        imageLoader.displayImage(user.getPictureUrl(100), holder.photoView);
        holder.rankView.setText(String.valueOf(position + 1));
        holder.nameView.setText(users.get(position).nickname + " " + users.get(position).fullName);
        // Rows whose level is a key of AppController.playersById get the strip color on their rank
        // and a border of width 3. Other rows are reset to the default color and no border, since
        // a recycled row may carry the earlier styling.
        if (AppController.playersById.containsKey(user.getLevel())) {
            holder.rankView.setTextColor(stripColor);
            holder.photoView.setBorderWidth(3.f);
        } else {
            holder.rankView.setTextColor(defaultTextColor);
            holder.photoView.setBorderWidth(0.f);
        }
        final PlayerInfo userData = AppController.playerData;
        // If playerData is null, no row is highlighted. Every other row gets a transparent
        // background to clear any highlight left from recycling.
        if (userData != null && userData.getLevel() == user.getLevel()) {
            vi.setBackgroundColor(highlightColor);
        } else {
            vi.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.progressView.setUserProgress(user.stats);
        return vi;
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    private static class TopUserViewHolder {
        TextView rankView, nameView;
        CircularImageView photoView;
        ExperienceView progressView;
        ImageView roleMarkView;
        ImageView vipMarkView;
    }
}
