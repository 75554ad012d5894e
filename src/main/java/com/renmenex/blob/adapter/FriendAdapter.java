/*
 * Renders the friends list. Each row shows rank, name, photo, role and VIP badges, experience
 * progress, and either the friend's current game or an offline state. Rows are recycled through a
 * ViewHolder, so getView sets every view's state on each call and a reused row never carries over
 * the previous friend's look.
 */
package com.renmenex.blob.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenex.blob.Drawing.ExperienceView;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.Other.RewardUi;
import com.renmenex.blob.R;

import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter {
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<PlayerInfo> users;

    public FriendAdapter(Context context, ArrayList<PlayerInfo> users) {
        this.users = users;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new FriendAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_friend_user, parent, false);

            holder.rootLayout = (ViewGroup) convertView.findViewById(R.id.root_layout);
            holder.overlay = convertView.findViewById(R.id.overlay);
            holder.photo = (ImageView) convertView.findViewById(R.id.user_photo);
            holder.platformMark = (ImageView) convertView.findViewById(R.id.iv_platform_mark);
            holder.roleMark = (ImageView) convertView.findViewById(R.id.iv_role_mark);
            holder.vipMark = (ImageView) convertView.findViewById(R.id.iv_vip_mark);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.progressView = (ExperienceView) convertView.findViewById(R.id.progress_view);
            holder.gameModeTitle = (TextView) convertView.findViewById(R.id.game_mode_title);
            holder.gameMode = (TextView) convertView.findViewById(R.id.game_mode);
            convertView.setTag(holder);
        } else
            holder = (FriendAdapter.ViewHolder) convertView.getTag();


        PlayerInfo currentPlayer = (PlayerInfo) getItem(position);

        // Role
        RewardUi.bindRoleBadge(inflater.getContext(), null, holder.roleMark, currentPlayer);

        // VIP
        RewardUi.bindVipBadge(inflater.getContext(), holder.vipMark, currentPlayer);

        // Cancelling first stops a pending load for the row's earlier friend from landing in this
        // reused view.
        imageLoader.cancelDisplayTask(holder.photo);
        imageLoader.displayImage(currentPlayer.getPictureUrl(100), holder.photo);

        // Rank is 1-based: position 0 shows "1".
        holder.number.setText(String.valueOf(position + 1));
        // Nickname and full name are joined with one space, even when either one is empty.
        holder.name.setText(users.get(position).nickname + " " + users.get(position).fullName);




        if (currentPlayer.isOnServer()) {
            holder.gameModeTitle.setVisibility(View.VISIBLE);
            holder.overlay.setVisibility(View.INVISIBLE);
            // Builds HTML for Html.fromHtml. A mode with bet 50 and skin "x" becomes the mode
            // text, then " (50)", then "x" in small bold italic text in the given colour.
            String html = currentPlayer.gameMode.toString();
            // A bet of 0 adds nothing.
            if (currentPlayer.betValue != 0)
                html += " (" + currentPlayer.betValue + ")";

            // Null or empty skin ids are skipped.
            if (currentPlayer.skinId != null && !currentPlayer.skinId.isEmpty())
                html += "<b><i><small><font color='#f6b536'>" + currentPlayer.skinId + "</font></small></i></b>";

            holder.gameMode.setText(Html.fromHtml(html));
            holder.rootLayout.setAlpha(1f);
            holder.progressView.setGrayScaleMode(false);

            // Show platform

            Platform platform = currentPlayer.platform;

            // Android and unknown platforms show no mark; iOS gets the Apple icon and any other
            // platform gets the web icon.
            if (platform != Platform.ANDROID && platform != Platform.UNKNOWN) {
                holder.platformMark.setImageResource(platform == Platform.IOS
                        ? R.drawable.icon_apple
                        : R.drawable.icon_web_mark);

                holder.platformMark.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not
                // shift.
                holder.platformMark.setVisibility(View.INVISIBLE);
            }

        } else {
            // Offline rows hide the title, show the overlay, dim to 70% alpha and gray the
            // progress bar.
            holder.gameModeTitle.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.VISIBLE);
            holder.gameMode.setText(R.string.offline);
            holder.rootLayout.setAlpha(0.7f);
            holder.progressView.setGrayScaleMode(true);
            holder.platformMark.setVisibility(View.INVISIBLE);

        }

        // Runs in both states, after the grayscale mode has been set.
        holder.progressView.setUserProgress(currentPlayer.stats);
        return convertView;
    }

    private class ViewHolder {
        TextView number;
        TextView name;
        TextView gameModeTitle;
        TextView gameMode;
        ViewGroup rootLayout;
        View overlay;
        ImageView photo;
        ImageView roleMark;
        ImageView platformMark;
        ImageView vipMark;
        ExperienceView progressView;
    }
}
