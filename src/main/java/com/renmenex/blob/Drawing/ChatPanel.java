/*
 * Runs the in-game chat overlay for either game activity. It binds the chat views from the
 * activity's layout, registers a ChatHandler listener that appends incoming styled messages as
 * rows, and sends typed input and menu choices as commands through the current world's socket. The
 * host is checked at runtime as either GameContext or GameScreen; with any other type, commands
 * are never sent. The constructor does all setup, so the layout must already hold the chat views,
 * and the activity must implement View.OnClickListener because several views receive it as their
 * click handler. copyMode links the menu's copy item to the next message tap.
 */
package com.renmenex.blob.Drawing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.math.MathUtils;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.UserInfoActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.UserRole;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.ModActionDialog;
import com.renmenex.blob.Other.MuteDialog;
import com.renmenex.blob.Other.packet.ReplayManager;
import com.renmenex.blob.R;
import com.renmenex.blob.Snake.SnakeGameActivity;
import com.renmenex.blob.Snake.cell.SnakeGameManager;
import com.renmenex.blob.Snake.render.GameScreen;
import com.renmenex.blob.net.handlers.ChatHandler;
import com.renmenex.blob.callbacks.TextStyler;
import com.renmenex.blob.game.SocketClient;
import com.renmenex.blob.game.WorldClient;
import com.renmenex.blob.game.GameContext;
import com.renmenex.blob.utils.Toaster;
import com.renmenex.blob.utils.KeyboardHelper;
import com.renmenex.blob.utils.ClipboardHelper;
import com.renmenex.blob.utils.Analytics;

@SuppressWarnings({"ConstantConditions", "rawtypes", "unchecked", "Convert2Lambda"})
public class ChatPanel {
    private final Activity activity;
    private final Object host; // GameContext or GameScreen

    private RelativeLayout inputContainer;
    private EditText inputText;
    private ScrollView chatContainer;
    // Child 0 is kept as a fixed first row: both clearing and trimming remove views only from
    // index 1 onward.
    private LinearLayout chatLayout;
    private ImageView menuIcon;

    // Taken from the activity in initChat and reused to inflate every message row.
    private LayoutInflater inflater;

    // Set by the menu's copy item. The next message tap copies that message and clears the flag
    // instead of opening the input.
    private boolean copyMode = false;

    public ChatPanel(Activity activity, Object host) {
        this.activity = activity;
        this.host = host;
        // Views are bound, styled and listeners registered right here, so the panel is fully live
        // once it is constructed.
        initChat();
    }

    // Logs a single "chat" analytics event tagged with the given action name.
    private void trackAction(String action) {
        Analytics.logEvent("chat", "action", action);
    }

    // Registers an anonymous TextStyler with ChatHandler. applySpan may arrive off the UI thread,
    // so each row is built through runOnUiThread.
    private void registerChatListener() {
        ChatHandler.setChatListener(new TextStyler() {

            @Override
            public void clearSpans() {
                // Removes every row after index 0. With only the first child present, the count
                // passed is 0 and nothing is removed.
                chatLayout.removeViews(1, chatLayout.getChildCount() - 1);
            }

            @Override
            public void applySpan(final int userId, final int playerId, final int nickNameLength, final Spannable message) {
                // Views may only be touched on the UI thread
                activity.runOnUiThread(() -> appendMessage(userId, playerId, nickNameLength, message));
            }

            @SuppressLint("SetTextI18n")
            private void appendMessage(final int userId, final int playerId, final int nickNameLength,
                                       final Spannable message) {
                if (chatLayout == null) return;

                // Once the child count goes above ChatHandler.maxLength, the oldest message (index
                // 1) is removed before adding the new row. With maxLength 50 and 51 children, one
                // is removed and one added, so the count stays at 51.
                if (chatLayout.getChildCount() > ChatHandler.maxLength) {
                    chatLayout.removeViewAt(1);
                }
                View newView = inflater.inflate(R.layout.chat_message_layout, null);
                // Base dimension times the user's scale, in pixels; for example 12 px × 1.5 = 18
                // px. COMPLEX_UNIT_PX keeps that value from being scaled again.
                float textSize = activity.getResources().getDimension(R.dimen.chat_text_size) *
                        GameSettings.ExtraSettings.chatTextSize;

                // Apply modifiers
                TextView nick = (TextView) newView.findViewById(R.id.nick_click_view);
                nick.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // The ids and nick length travel in view tags so the single shared
                // nickClickListener can read them back from whichever nick was tapped.
                nick.setTag(R.id.CHAT_USER_ID, userId);
                nick.setTag(R.id.CHAT_PLAYER_ID, playerId);
                nick.setTag(R.id.CHAT_NICKNAME_LENGTH_ID, nickNameLength);
                // The nick view shows the first nickNameLength characters, while the message view
                // below shows the whole text including the nick. nickNameLength must not exceed
                // the message length, or subSequence throws.
                nick.setText(message.subSequence(0, nickNameLength));
                nick.setOnClickListener(nickClickListener);

                TextView msg = (TextView) newView.findViewById(R.id.message);
                msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                msg.setText(message);
                msg.setOnClickListener(messageClickListener);
                msg.setOnLongClickListener(longClickListener);
                nick.setOnLongClickListener(longClickListener);

                if (GameSettings.darkMode) {
                    msg.setTextColor(ContextCompat.getColor(activity, R.color.chat_message_color_dark));
                } else {
                    msg.setTextColor(ContextCompat.getColor(activity, R.color.chat_message_color));
                }
                newView.setFocusable(false);

                chatLayout.addView(newView);
                // Scroll down after adding the message
                chatContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatContainer.fullScroll(View.FOCUS_DOWN);
                    }
                }, 500);
            }
        });
    }

    // When hiding the chat, the menu icon's left margin becomes the chat_height dimension if the
    // left margin is enabled, and 0 otherwise. When showing, the margin is reset to 0 and the list
    // scrolls down after 500 ms.
    private void toggleChat() {
        int menuIconMargin = 0;
        if (chatContainer.getVisibility() == View.VISIBLE) {
            if (GameSettings.leftMarginEnabled) {
                menuIconMargin = AppController.getInstance().getResources().getDimensionPixelOffset(R.dimen.chat_height);
            }
            chatContainer.setVisibility(View.GONE);
        } else {
            chatContainer.setVisibility(View.VISIBLE);
            chatContainer.postDelayed(() -> scrollToBottom(), 500);
        }
        ((RelativeLayout.LayoutParams) menuIcon.getLayoutParams()).leftMargin = menuIconMargin;
    }

    // Switches the chat height between half the display height and the chat_height dimension,
    // animating over 500 ms. For example, on a 1080 px display the target is 540: a height of
    // exactly 540 shrinks to chat_height, and any other height grows to 540.
    private void expandChat() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        final int endValue = height / 2;
        final int startValue = chatContainer.getLayoutParams().height;
        final int newHeight;
        if (chatContainer.getLayoutParams().height == endValue) {
            newHeight = activity.getResources().getDimensionPixelOffset(R.dimen.chat_height);
        } else {
            newHeight = endValue;
        }
        ValueAnimator anim = ValueAnimator.ofObject(new IntEvaluator(), startValue, newHeight);
        anim.setDuration(500);
        // Each animation frame writes the interpolated height into the layout params.
        anim.addUpdateListener(animator -> updateChatHeight(startValue, newHeight, animator));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Scroll down after animation finishes
                chatContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                }, 300);
                super.onAnimationEnd(animation);
            }
        });
        anim.start();
    }

    // The casts to View.OnClickListener throw ClassCastException if the activity does not
    // implement that interface.
    private void bindViews() {
        chatContainer = (ScrollView) activity.findViewById(R.id.chat_container);
        chatLayout = (LinearLayout) chatContainer.getChildAt(0); // ScrollView should only have one child
        chatLayout.setOnClickListener((View.OnClickListener) activity);

        inputText = (EditText) activity.findViewById(R.id.chat_input_et);
        inputContainer = (RelativeLayout) activity.findViewById(R.id.chat_input_container);

        menuIcon = (ImageView) activity.findViewById(R.id.chat_menu_icon);
        // Brought to the front so the icon draws above the chat overlay.
        menuIcon.bringToFront();

        if (!GameSettings.darkMode) {
            // In light mode the icon is tinted black; dark mode keeps the drawable's own colours.
            menuIcon.setColorFilter(Color.BLACK);
        }

        menuIcon.setOnClickListener((View.OnClickListener) activity);

        // Each game activity keeps its chat button on a different object. Both get the activity as
        // their click handler, and any other activity type is skipped.
        if (activity instanceof GameActivity) {
            View view = ((GameActivity) activity).renderer.chatButton;
            view.setOnClickListener((View.OnClickListener) activity);
        } else if (activity instanceof SnakeGameActivity) {
            View view = ((SnakeGameActivity) activity).gameController.chatButton;
            view.setOnClickListener((View.OnClickListener) activity);
        }

        // Set clear chat button
        ImageView clearBtn = (ImageView) activity.findViewById(R.id.chat_clear_btn);
        clearBtn.setOnTouchListener(cn.pedant.SweetAlert.Constants.FOCUS_TOUCH_LISTENER);
        clearBtn.bringToFront();
        clearBtn.setOnClickListener(view -> clearInput(view));

        // Set empty click view
        View emptyClickView = activity.findViewById(R.id.chat_empty_click_view);
        emptyClickView.setOnClickListener((View.OnClickListener) activity);
        // A long press on the empty area expands the chat, just as a long press on a message does.
        emptyClickView.setOnLongClickListener(longClickListener);
    }

    // bindViews must run first, because toggleChat and the colour and size setup below all use the
    // bound views.
    private void initChat() {
        inflater = activity.getLayoutInflater();

        bindViews();

        // Hide the chat when it is turned off
        if (!GameSettings.showChat)
            toggleChat();

        // Set BG color
        if (GameSettings.darkMode) {
            chatContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.chat_bg_color_dark));
        } else {
            chatContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.chat_bg_color));
        }

        ViewGroup.LayoutParams lp = chatContainer.getLayoutParams();
        // Calculate width based on the user preference
        double chatScale = GameSettings.ExtraSettings.chatTextSize;
        // Width is chat_width times the text-size scale clamped to 0.8–1.1. A scale of 1.5 becomes
        // 1.1, so 200 px gives 220 px, while the text itself still uses the unclamped 1.5.
        lp.width = (int) (activity.getResources().getDimensionPixelOffset(R.dimen.chat_width) *
                MathUtils.clamp(chatScale, 0.8, 1.1));
        // Remove the left margin when it is disabled
        if (!GameSettings.leftMarginEnabled) {
            // The same params object is fetched again; leftMargin is zeroed only when it supports
            // margins.
            lp = chatContainer.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).leftMargin = 0;
            }
        }
        // Registered after the views are bound, because appendMessage needs chatLayout and
        // inflater.
        registerChatListener();

        inputText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        inputText.setOnKeyListener((v, keyCode, event) -> onInputKey(v, keyCode, event));
    }

    // startValue greater than endValue means the chat is shrinking, and only then is the list kept
    // scrolled to the bottom.
    private void updateChatHeight(int startValue, int endValue, ValueAnimator animator) {
        int val = (Integer) animator.getAnimatedValue();
        chatContainer.getLayoutParams().height = val;
        // forceLayout together with requestLayout makes the changed height apply on the next
        // layout pass.
        chatContainer.forceLayout();
        chatContainer.requestLayout();
        // Keep the last message in view while shrinking
        if (startValue > endValue) {
            scrollToBottom();
        }
    }

    private void clearInput(final View view) {
        inputText.setText("");
    }

    // Sends on an Enter key event or an IME DONE, GO or NEXT action, then hides and clears the
    // input. Returning false lets default editor handling continue.
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter key or one of the IME send actions
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT)) {
            if (inputText != null) {
                sendCommand(inputText.getText().toString());
                // Hide the keyboard
                KeyboardHelper.closeKeyboard(activity);
            }
            inputContainer.setVisibility(View.GONE); // Hide and clear input
            inputText.setText("");
        }
        return false;
    }

    // Ctrl + A, C, V, X
    private boolean onInputKey(View v, int keyCode, KeyEvent event) {
        try {
            if (event.isCtrlPressed()) { // Ctrl is being pressed
                if (event.getAction() == KeyEvent.ACTION_DOWN) { // Key is pressed now
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_X: { // Ctrl + X - clear text
                            inputText.setText("");
                            break;
                        }
                        case KeyEvent.KEYCODE_C: { // Ctrl + C - copy to clipboard
                            // Set text to the clipboard
                            int start = inputText.getSelectionStart();
                            int end = inputText.getSelectionEnd();
                            // With a plain cursor, start equals end and an empty string is copied.
                            String selectedText = inputText.getText().toString().substring(start, end);
                            ClipboardHelper.copy(v.getContext(), selectedText, true);
                            break;
                        }
                        case KeyEvent.KEYCODE_A: { // Ctrl + A - select all
                            inputText.setSelection(0, inputText.getText().toString().length());
                            break;
                        }
                        case KeyEvent.KEYCODE_V: { // Ctrl + V - paste from clipboard
                            // Return text from clipboard
                            String copiedString =  ClipboardHelper.getClipboardText(v.getContext());
                            // Pasted text is appended at the end of the field, not inserted at the
                            // cursor.
                            inputText.append(copiedString);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toaster.showError(e.getMessage());
        }
        return false;
    }

    // Returning true consumes the long press, so no click follows it.
    private boolean onChatLongClick(View v) {
        expandChat();
        return true;
    }

    private final View.OnClickListener messageClickListener = this::onMessageClick;

    // In copy mode, the tapped message's full text, nick included, is copied and the mode ends.
    // Otherwise the tap opens the input bar.
    private void onMessageClick(View v) {
        if (copyMode) {
            copyMode = false;
            CharSequence message = ((TextView) v).getText();
            ClipboardHelper.copy(v.getContext(), message.toString(), true);
        } else {
            showInput();
        }
    }

    private final View.OnLongClickListener longClickListener = v -> onChatLongClick(v);

    // Reads the tags written in appendMessage. A nonzero userId opens the user info screen.
    // Otherwise, an account level above the YT role opens the moderation dialog, and otherwise a
    // nonzero playerId opens the mute dialog. With both ids zero and no such rank, nothing
    // happens.
    private final View.OnClickListener nickClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int userId = (int) view.getTag(R.id.CHAT_USER_ID);
            int playerId = (int) view.getTag(R.id.CHAT_PLAYER_ID);
            TextView tv = (TextView) view;
            String nick = tv.getText().subSequence(0, (int) view.getTag(R.id.CHAT_NICKNAME_LENGTH_ID)).toString();
            if (userId != 0) { // User
                Intent userInfoIntent = new Intent(activity, UserInfoActivity.class);
                userInfoIntent.putExtra("id", userId);
                userInfoIntent.putExtra("playerID", playerId);
                userInfoIntent.putExtra("nick", nick);
                activity.startActivity(userInfoIntent);
            } else if (AppController.playerData.accountType.getLevel() > UserRole.YT.getLevel()) {
                ModActionDialog modDialog = new ModActionDialog(activity, nick, playerId);
                modDialog.show();
            } else if (playerId != 0) { // Mute player
                MuteDialog muteDialog = new MuteDialog(activity, nick, playerId);
                muteDialog.show();
                Toaster.show(R.string.unknown_user);
            }
        }
    };

    // Returns false for every item. Each branch logs its own analytics action after acting.
    private boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btn_expand: {
                expandChat();
                trackAction("btn_expand");
                break;
            }
            case R.id.btn_suicide: {
                sendCommand("/kill");
                trackAction("btn_suicide");
                break;
            }
            case R.id.btn_copy_message: {
                // Stays armed until the next tap on a message.
                copyMode = true;
                Toaster.show(activity.getString(R.string.chat_m_select_message));
                trackAction("btn_copy_message");
                break;
            }
            case R.id.btn_big_map: {
                // GameContext shows the world's stats, and GameScreen shows its big map.
                if (host instanceof GameContext) {
                    ((GameContext) host).world.showStats();
                } else if (host instanceof GameScreen) {
                    ((GameScreen) host).world.showBigMap();
                }
                trackAction("btn_big_map");
                Analytics.logEvent("bigmap", "action", "show_from_chat");
                break;
            }
            case R.id.btn_share_ip: {
                sendCommand("/share");
                trackAction("btn_share_ip");
                break;
            }
            case R.id.btn_invite_friend: {
                sendCommand("/invite");
                trackAction("btn_invite_friend");
                break;
            }
            case R.id.btn_help: {
                if (GameSettings.replayMode) {
                    // Show help screen
                    ChatHandler.getChatListener().applySpan(0, 0, 0,
                            new SpannableString("Replay mode:\n- Touch screen to pause\n- Press back button > restart to play from start"));

                } else {
                    sendCommand("/help");
                }
                trackAction("btn_help");
                break;
            }
            case R.id.btn_hide_chat: {
                toggleChat();
                trackAction("btn_hide_chat");
                break;
            }
            case R.id.btn_save_replay: {
                // Uses the WorldClient singleton whatever the host is. Without a world or a
                // recorder on its socket, a toast is shown instead of saving.
                WorldClient world = WorldClient.getInstance();
                if (world != null) {
                    ReplayManager replayManager = world.socket.recorder;
                    if (replayManager != null) {
                        replayManager.saveReplay();
                    } else {
                        Toaster.show("REPLAY RECORDING DISABLED", 2);
                    }
                } else {
                    Toaster.show("REPLAY RECORDING DISABLED", 2);
                }
                trackAction("btn_replay_save");
                break;
            }
            case R.id.btn_info: { // Show current replay header info
                WorldClient world = WorldClient.getInstance();
                if (world != null) {
                    // When there is no world or no recorder, this item does nothing visible.
                    ReplayManager replayManager = world.socket.recorder;
                    if (replayManager != null) {
                        DialogHelper.showReplayInfoDialog(activity, replayManager.getHeader());
                    }
                }
                trackAction("btn_replay_info");
                break;
            }
        }
        return false;
    }

    private void scrollToBottom() {
        chatContainer.fullScroll(View.FOCUS_DOWN);
    }

    // Finds the socket through the host's world. If the host type, world or socket is missing, the
    // command is dropped without any message.
    public void sendCommand(String command) {
        SocketClient socket = null;
        if (host instanceof GameContext) {
            WorldClient world = ((GameContext) host).world;
            if (world != null)
                socket = world.socket;
        } else if (host instanceof GameScreen) {
            SnakeGameManager world = ((GameScreen) host).world;
            if (world != null)
                socket = world.socket;
        }
        if (socket != null)
            ChatHandler.handleCommand(socket, command);
    }

    // The menu is rebuilt on every call. In replay mode, five items are hidden and the replay info
    // item is shown.
    public void showChatMenu(View v) {
        ContextThemeWrapper ctx = new ContextThemeWrapper(activity, R.style.MyPopupMenu);
        PopupMenu popup = new PopupMenu(ctx, v);
        popup.inflate(R.menu.chat_menu);

        Menu menu = popup.getMenu();
        menu.findItem(R.id.btn_copy_message).setTitle(activity.getString(R.string.copy) + " msg");
        // If replay mode - hide some buttons and show info
        if (GameSettings.replayMode) {
            menu.findItem(R.id.btn_save_replay).setVisible(false);
            menu.findItem(R.id.btn_copy_message).setVisible(false);
            menu.findItem(R.id.btn_share_ip).setVisible(false);
            menu.findItem(R.id.btn_suicide).setVisible(false);
            menu.findItem(R.id.btn_invite_friend).setVisible(false);
            menu.findItem(R.id.btn_info).setVisible(true);
        }
        // Both titles are a localised word plus a fixed suffix; this one is set even when the item
        // is hidden.
        menu.findItem(R.id.btn_share_ip).setTitle(activity.getString(R.string.share) + " IP");
        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(item));
        popup.show();
    }

    public void showInput() {
        if (inputText != null) {
            // Opens with VISIBLE; hideInput uses INVISIBLE and sending uses GONE.
            inputContainer.setVisibility(View.VISIBLE);
            KeyboardHelper.showKeyboard(inputText, activity);
        }
    }

    public void hideInput() {
        // Acts only while the input is visible. On API 19 and later it then restores sticky
        // immersive fullscreen, which the keyboard may have broken.
        if (inputContainer.getVisibility() == View.VISIBLE) {
            inputContainer.setVisibility(View.INVISIBLE);
            KeyboardHelper.hideKeyboard(activity, inputText);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }
        }
    }

    public LinearLayout getChatLayout() {
        // Exposes the same LinearLayout that messages are appended to, first row included.
        return chatLayout;
    }

    // The layout holding the chat menu icon as its first child.
    public ViewGroup getMenuLayout() {
        return (ViewGroup) menuIcon.getParent();
    }
}
