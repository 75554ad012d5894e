/*
 * Shows the current user's friends and lets the user join a friend's server, open a profile, set a
 * friend back to follower or copy the server IP. In choose mode a tap instead invites the friend
 * and closes the activity. loadFriends fills the friends list in place through ServerApi. Its
 * callback applies region labels, creates or notifies the FriendAdapter, and stopRefreshing
 * attaches the adapter and hides the update indicator. stop marks a refresh as pending and start
 * performs it through release. Joining writes AppController.serverAddress before startGame reads
 * it.
 */
package com.renmenex.blob.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.UserInfoActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.RoomLocator;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.SnakeGameActivity;
import com.renmenex.blob.adapter.FriendAdapter;
import com.renmenex.blob.callbacks.ScreenLifecycle;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.ClipboardHelper;
import com.renmenex.blob.utils.Toaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment that lists the user's friends and lets the user join them or manage them
 */
public class FriendsFragment extends SwipeRefreshFragment implements AdapterView.OnItemClickListener, ScreenLifecycle {
    private ArrayList<PlayerInfo> friends = new ArrayList<>();// container for friends
    private FriendAdapter adapter;//adapter of this fragment
    private ListView listView;//list, where all friends are placed
    private RelativeLayout updateIndicator;//refresh of fragment indicator
    /**
     * Set by stop. start and onCreateView read it to decide whether to reload rather than reuse
     * the adapter that is already loaded.
     */
    protected boolean refreshPending=false;//true, if fragment needs to refresh when started again
    private boolean onlyChoose = false;//if true, clicking on the list directly invites the user
    /**
     * new instance of this fragment
     * @param onlyChoose set onlyChoose to true to invite the clicked friend instead of showing actions
     * @return new fragment
     */
    public static FriendsFragment newInstance(boolean onlyChoose) {
        // onlyChoose travels in the arguments Bundle, so onCreate reads it back whenever the
        // fragment is created from those arguments.
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        args.putBoolean("onlyChoose", onlyChoose);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads only if stop ran since the last load. The flag is cleared afterwards, so a second
     * start with no stop in between does nothing.
     */
    @Override
    public void start() {
        if(refreshPending){
            release();
            refreshPending=false;
        }
    }

    @Override
    public void stop() {
        refreshPending=true;
    }



    /**
     * Does nothing when the fragment is not added. Otherwise it shows the update indicator until
     * stopRefreshing hides it after the load.
     */
    @Override
    public void release() {
        if(this.isAdded()) {
            updateIndicator.setVisibility(View.VISIBLE);
            loadFriends();
        }
    }

    /**
     * The swipe path logs the action and reloads without making the update indicator visible.
     */
    @Override
    protected void loadData() {
        Analytics.logEvent("FriendsFragment", "action", "SWIPE_TO_REFRESH");
            loadFriends();
    }

    /**
     * Runs after every load. The adapter is set on the list only once, because later loads reuse
     * and notify the same adapter. The null check covers calls made before onCreateView has
     * created the list.
     */
    @Override
    protected void stopRefreshing() {
        super.stopRefreshing();
        if(listView!=null&&this.isAdded()) {
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            listView.setVisibility(View.VISIBLE);
            updateIndicator.setVisibility(View.GONE);
        }
    }
    /**
     * looks up the friend's room and then joins the game
     * @param info
     */
    private void loadFriendGame(RoomLocator info){
        // Looks up the room on the current serverAddress. A found room is cached; a coins battle
        // room needs the spectate dialog's action before the game starts, and any other room
        // starts at once. When no room is found (null), the game also starts directly.
        info.findRoom(AppController.serverAddress, new RoomLocator.RoomCallback() {
            @Override
            public void onRoomFound(ServerInfo data) {
                if(data!=null) {
                    // Cached under its ip so applyFriendStatus, which looks servers up by
                    // serverIp, can find it.
                    AppController.serversByAddress.put(data.ip, data);
                    if (data.coinsBattle) {
                        DialogHelper.showSpectateDialog(FriendsFragment.this.getContext(), data, new DialogHelper.ActionCallback() {
                            @Override
                            public void onAction() {
                                startGame();
                            }
                        });
                    } else {
                        startGame();
                    }
                }
                else startGame();
            }
        });
    }
    /**
     * starts the game activity matching the selected server
     */
    public void startGame(){
        // Every start is gated by Analytics.canStartGame. The activity is SnakeGameActivity when
        // serverAddress is a snake server and GameActivity otherwise.
        if(!Analytics.canStartGame())return;
        if (this.isAdded()) {
            Class gameClass = GameActivity.class;
            if(Analytics.isSnakeServer(AppController.serverAddress))
            {
                gameClass = SnakeGameActivity.class;
            }
            Intent intent = new Intent(getActivity(), gameClass);
            startActivity(intent);
        }
    }
    /**
     * method to show the region of each friend's server
     */
    private void applyFriendStatus(){
        // Only friends whose serverIp is cached in serversByAddress and whose server region
        // differs from GameSettings.region are changed; their skinId is overwritten with that
        // region's display name.
        for(PlayerInfo player:friends){
            ServerInfo info=AppController.serversByAddress.get(player.serverIp);
            if(info!=null&&info.state.region!=GameSettings.region) player.skinId=info.state.region.getDisplayName();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, onlyChoose keeps its default of false.
        if (getArguments()!=null)
            onlyChoose = getArguments().getBoolean("onlyChoose");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_top_lvls,container, false);
        listView = v.findViewById(R.id.listView);
        updateIndicator=v.findViewById(R.id.update_indicator);
        updateIndicator.setVisibility(View.VISIBLE);
        // Reuses the adapter from an earlier load when no refresh is pending. Otherwise it clears
        // the pending flag, because the load started here takes its place.
        if(adapter!=null&&!refreshPending){
            stopRefreshing();
        }
        else {
            refreshPending = false;
            loadFriends();
        }
        listView.setOnItemClickListener(this);
        //long click opens the friend's profile
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean  onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // position indexes friends directly, since the adapter is built over this same
                // list.
                PlayerInfo info = friends.get(position);
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("id", info.getLevel());
                intent.putExtra("nick", info.nick);
                startActivity(intent);
                return true;
            }
        });
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final PlayerInfo info = friends.get(position);
        final Activity activity = getActivity();
        // Choose mode invites the friend and finishes the activity without showing any dialog.
        if (onlyChoose) {
            ServerApi.inviteUser(info.getLevel());
            if (activity != null) {
                activity.finish();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // The items are copied into an ArrayList because the fixed-size list returned by
            // Arrays.asList cannot take the extra copy IP item.
            List<CharSequence> actions = new ArrayList();
            actions.addAll(Arrays.asList(getResources().getStringArray(R.array.friend_actions)));
            // case 3 below assumes friend_actions has exactly three entries, making this appended
            // copy IP item index 3. It exists only when the friend is on a server.
            if (info.isOnServer()) {
                actions.add(getString(R.string.copy) + " IP");
            }
            CharSequence[] items=new CharSequence[actions.size()];
            actions.toArray(items);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the tapped item in items.
                    switch (which) {
                        case 0:
                            // For an offline friend, a warning is shown instead. Its text is
                            // user_role_desc with %s removed, followed by the offline string in
                            // lowercase.
                            if(info.isOnServer()) {
                                // serverIp is used as the server address to join; it is set
                                // globally before startGame reads it.
                                AppController.serverAddress = info.serverIp;
                                // Private servers are saved together with info.betValue.
                                if(info.gameMode== GameMode.PRIVATE)
                                    Analytics.savePrivateServer(AppController.serverAddress,info.betValue);
                                Analytics.prepareGameJoin();
                                RoomLocator locator=new RoomLocator(AppController.serversByAddress);
                                // Only servers already cached in serversByAddress go through the room
                                // lookup; others start directly.
                                if(locator.isCachedServer(AppController.serverAddress))loadFriendGame(locator);
                                else startGame();
                            } else
                                Toaster.showWarning(getString(R.string.user_role_desc)
                                        .replace("%s", "") + getString(R.string.offline).toLowerCase(), 2);
                            // The join action is logged whether or not the friend was online.
                            Analytics.logEvent("FriendsFragment", "action", "JOIN_GAME_ACTION");
                            break;
                        case 1:
                            Intent intent = new Intent(getContext(), UserInfoActivity.class);
                            intent.putExtra("id", info.getLevel());
                            intent.putExtra("nick", info.nick);
                            startActivity(intent);
                            Analytics.logEvent("FriendsFragment", "action", "VIEW_PROFILE_ACTION");
                            break;
                        case 2:
                            // Sets the relation to FOLLOWER with no callback, so the list only
                            // changes on the next load.
                            ServerApi.setRelation(info.getLevel(), FriendEventType.FOLLOWER, null);
                            Analytics.logEvent("FriendsFragment", "action", "DELETE_FRIEND_ACTION");
                            break;
                        case 3:
                            ClipboardHelper.copy(getContext(),info.serverIp, true);
                            Analytics.logEvent("FriendsFragment", "action", "COPY_IP_ACTION");
                            break;
                    }
                }
            });
            builder.show();
        }
    }
    /**
     * method to load all friends
     */
    protected void loadFriends(){
        // loadRelations fills the friends list that the adapter already holds, and the callback
        // runs once loading ends.
        ServerApi.loadRelations(friends, FriendEventType.FRIEND, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {
                // The callback may arrive after the fragment is detached, and then the views are
                // left alone.
                if(FriendsFragment.this.isAdded()) {
                    applyFriendStatus();
                    if (adapter == null)
                        adapter = new FriendAdapter(getActivity(), friends);
                    else
                        adapter.notifyDataSetChanged();
                    stopRefreshing();
                }
                return true;
            }
        });
    }


}
