package com.renmenex.blob.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.ExperienceView;
import com.renmenex.blob.Models.ErrorCode;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Other.RewardUi;
import com.renmenex.blob.R;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Toaster;
import com.squareup.picasso.Picasso;

/**
 * Profile of the user whose id comes in the extra "id" (the extra "nick" names them until the
 * profile arrives). A signed-in player can send that user a friend request, or remove a friend.
 */
public class UserInfoActivity extends BaseActivity {

    private int userId;
    private View updateIndicator;
    private Button btnRelation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        userId = getIntent().getIntExtra("id", 0);
        updateIndicator = findViewById(R.id.update_indicator);
        btnRelation = findViewById(R.id.btn_relation);
        String nick = getIntent().getStringExtra("nick");
        if (nick != null)
            ((TextView) findViewById(R.id.user_name)).setText(nick);
        btnRelation.setOnClickListener(v -> changeRelation());
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        updateRelationButton();
        ServerApi.loadUserInfo(userId, this::onUserInfoLoaded);
    }

    private boolean onUserInfoLoaded(Message msg) {
        if (isFinishing()) return true;
        if (msg.what == ErrorCode.USER_NOT_FOUND.getCode()) {
            Toaster.showInfo(ErrorCode.USER_NOT_FOUND.getLocalizedMessage());
            finish();
            return true;
        }
        showUser((PlayerInfo) msg.getData().getSerializable("user"));
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void showUser(PlayerInfo user) {
        updateIndicator.setVisibility(View.GONE);
        ImageView photo = findViewById(R.id.profilePicture);
        String pictureUrl = user.getPictureUrl(300);
        if (!pictureUrl.isEmpty())
            Picasso.with(this).load(pictureUrl).into(photo);
        ((TextView) findViewById(R.id.user_name)).setText(user.nickname + " " + user.fullName);
        TextView status = findViewById(R.id.tv_status);
        status.setText(user.isOnServer() ? user.gameMode.toString() + " " + user.serverIp : getString(R.string.offline));
        ((ExperienceView) findViewById(R.id.exp_progress)).setUserProgress(user.stats);
        RewardUi.bindRoleBadge(this, null, (ImageView) findViewById(R.id.iv_role_mark), user);
        RewardUi.bindVipBadge(this, (ImageView) findViewById(R.id.iv_vip_mark), user);
    }

    /**
     * Offered only to a signed-in player looking at someone else: a friend can be removed (made a
     * follower), anyone else gets a friend request.
     */
    private void updateRelationButton() {
        boolean self = AppController.playerData != null && AppController.playerData.getLevel() == userId;
        btnRelation.setVisibility(AppController.isLoggedIn && !self ? View.VISIBLE : View.GONE);
        btnRelation.setText(AppController.playersById.containsKey(userId) ? R.string.remove_friend : R.string.add_friend);
    }

    private void changeRelation() {
        final FriendEventType status = AppController.playersById.containsKey(userId) ? FriendEventType.FOLLOWER : FriendEventType.REQUEST;
        ServerApi.setRelation(userId, status, msg -> {
            // A request to someone who had already asked us makes us friends at once.
            Toaster.showInfo((msg.arg1 == 1 ? FriendEventType.FRIEND : status).getMessage());
            ServerApi.loadRelations(null, FriendEventType.FRIEND, m -> {
                updateRelationButton();
                return true;
            });
            return true;
        });
    }
}
