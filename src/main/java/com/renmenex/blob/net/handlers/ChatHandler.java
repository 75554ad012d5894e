/*
 * Decodes chat packets into styled Android text for a registered TextStyler and drops messages
 * from locally ignored senders. It also turns typed slash commands and moderator actions into
 * local actions or text sent over the socket. parseChatMessage reads a flags byte, an RGB colour,
 * optional ids, the sender name and the message body, then builds one Spannable in which the
 * sender part is coloured and styled by role. All state is static: the reused builder, the two
 * ignore sets, the mute flag and the listener. Parsing and command handling do nothing until a
 * listener is set.
 */
package com.renmenex.blob.net.handlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.badlogic.gdx.utils.IntSet;
import com.renmenex.blob.Activities.RelationsActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.ItemInfo;
import com.renmenex.blob.Models.UserRole;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.R;
import com.renmenex.blob.callbacks.TextStyler;
import com.renmenex.blob.game.SocketClient;
import com.renmenex.blob.game.WorldClient;
import com.renmenex.blob.utils.Toaster;

import java.nio.ByteBuffer;

public class ChatHandler {
	/**
	 * Shared by every parse and cleared at the start of each message.
	 */
	private static StringBuilder messageBuilder = new StringBuilder();
	public static int maxLength=40;
	private static TextStyler chatListener;
	/**
	 * Persistent account ids; a message is dropped when its persistent id is in this set or its
	 * player id is in ignoredPlayerIds.
	 */
	private static IntSet ignoredIds = new IntSet();
	private static IntSet ignoredPlayerIds = new IntSet();
	private static boolean muted;

	public static void clearIgnoredPlayerIds()
	{
		ignoredPlayerIds.clear();
	}

	public enum ModAction {
			KICK,
			KILL,
			MUTE,
			BAN,
			PLAYER_LIST,
	}

	public static void parseChatMessage(ByteBuffer data, int offset) {
		if (chatListener == null) return;

		// When bit 0x80 is set, the role stays USER even though the remaining bits are still read.
		// Among the role bits, 0x40 (ADMIN) wins over 0x20 (MODER), which wins over 0x08 (YT). Bit
		// 0x10 adds a persistent id, 0x04 a player id, 0x02 the role tag and 0x01 the HID tag. For
		// example, flags 0x54 give ADMIN with both ids present.
		int flags = data.get(offset++) & 255;
		UserRole role = UserRole.USER;
		boolean accountRole = false;
		boolean ytUser = false;
		boolean hasOptional = false;
		boolean hasHid = false;
		if(flags != 0) {
			if ((flags & 0x80) == 0) {
				if ((flags & 0x40) != 0) {
					role = UserRole.ADMIN;
				} else if ((flags & 0x20) != 0) {
					role = UserRole.MODER;
				} else if ((flags & 0x08) != 0) {
					role = UserRole.YT;
				}
			}
			accountRole = (flags & 0x10) != 0;
			hasOptional = (flags & 0x04) != 0;
			ytUser = (flags & 0x02) != 0;
			hasHid = (flags & 0x01) != 0;
		}
		int color = Color.rgb(data.get(offset++) & 255, data.get(offset++) & 255, data.get(offset++) & 255);
		int pid = 0;
		// From gameModeIndex 4 on, the persistent id is a 4-byte int; below that it is an 8-byte
		// double truncated to int.
		if (accountRole) {
			if(AppController.gameModeIndex>=4) {
				pid = data.getInt(offset);
				offset += 4;
			} else {
				pid = (int)data.getDouble(offset);
				offset += 8;
			}
		}
		int id = 0;
		if (hasOptional) {
			id = data.getInt(offset);
			offset += 4;
		}
		// The ignore check runs before the name and body are read, so an ignored message returns
		// without building any text.
		if (isIgnored(pid, id)) return;

		messageBuilder.delete(0, messageBuilder.length());
		// Counts the name's chars and is then raised by one for the colon. For a sender "Bob" with
		// no tags, the text is "Bob: hi", index is 4 and the colour covers "Bob:".
		int index = 0;

		while (data.getChar(offset) != 0) {
			messageBuilder.append(data.getChar(offset));
			offset += 2;
			++index;
		}

		// At this point messageBuilder holds only the sender name, so a sender named "dev" whose
		// persistent id is 1–9 is shown as admin.
		if (messageBuilder.toString().equalsIgnoreCase("dev") && pid > 0 && pid < 10)
		{
			role = UserRole.ADMIN;
		}

		// The role tag is appended unless the role is YT and ItemInfo has no item for pid. In that
		// case ytUser is cleared, so the later styling and the HID position leave the tag out.
		if (ytUser) {
			if (role != UserRole.YT || ItemInfo.getByIndex(pid) != null) {
				messageBuilder.append(role.getTag());
			} else ytUser = false;
		}

		if(hasHid)
		{
			messageBuilder.append(UserRole.HID_TAG);
		}

		messageBuilder.append(":");
		messageBuilder.append(" ");
		index++;

		// Skips the name's 2-byte terminator before the zero-terminated message body.
		offset += 2;

		while (data.getChar(offset) != 0) {
			messageBuilder.append(data.getChar(offset));
			offset += 2;
		}

		Spannable spannable = new SpannableString(messageBuilder.toString());
		spannable.setSpan(new ForegroundColorSpan(color), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


		switch (role) {
			case USER:
				break;

			case ADMIN:
				spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Admin senders get a bold-italic, green name at 1.2× size, and the text after
				// index + 1 is bold.
				spannable.setSpan(new ForegroundColorSpan(0xFF00FF00), 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				spannable.setSpan(new RelativeSizeSpan(1.2f), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index + 1, messageBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;

			case MODER:
				if (ytUser) {
					spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index + role.getTag().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new ForegroundColorSpan(0xFF00FFFF), index, index + role.getTag().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;

			case YT:
				if (ytUser && accountRole) {
					spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), index, index + role.getTag().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(new ForegroundColorSpan(0xFFFF0000), index, index + role.getTag().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				}
				break;
		}

		if (hasHid) {
			// The HID tag sits directly after the role tag when that tag was appended, and at
			// index otherwise.
			int pos = index + (ytUser ? role.getTag().length() : 0);
			int pos2 = index + (ytUser ? role.getTag().length() : 0) + UserRole.HID_TAG.length();

			spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), pos, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(0xFFFFFF00), pos, pos2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// The listener gets both ids, the name length (index - 1) and the finished text.
		chatListener.applySpan(pid, id, index - 1, spannable);
	}

	public static TextStyler getChatListener() {
		return chatListener;
	}

	private static boolean isIgnored(int persistentId, int id) {
		return ignoredIds.contains(persistentId) || ignoredPlayerIds.contains(id);
	}

	public static boolean isMuted() {
		return muted;
	}

	/**
	 * With a persistent id, both ids are ignored; otherwise only the player id is.
	 * clearIgnoredPlayerIds empties only the second set, so account-based ignores outlast it.
	 */
	public static void muteLocally(int persistentId, int id) {
		if (persistentId != 0) {
			ignoredIds.add(persistentId);
			ignoredPlayerIds.add(id);
		} else {
			ignoredPlayerIds.add(id);
		}
	}

	public static void handleCommand(SocketClient socket, String message) {
		// Commands other than those starting with "/skin" (trimmed, any case) are handled only
		// while a listener is set. Each command must match exactly, with no trimming or case
		// folding. Errors while opening the rules dialog or the share chooser are caught and
		// ignored.
		if (!message.trim().toLowerCase().startsWith("/skin") && chatListener != null) {
			switch (message) {
				case "/clear":
					chatListener.clearSpans();
					return;

				case "/mute":
					setMuted(true);
					Toaster.show("Chat muted");
					return;

				case "/unmute":
					setMuted(false);
					Toaster.show("Chat unmuted");
					return;

				case "/rules":
					try {
						DialogHelper.showInfoDialog((Activity) AppController.getPauseListener(), 5);
					} catch (Exception e) {

					}
					return;

				case "/share":
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					// Colons in the lobby name become slashes in the shared text, so "eu:7"
					// becomes "eu/7".
					shareIntent.putExtra(Intent.EXTRA_TEXT, "share.example/" + AppController.lobbyName.replace(":", "/"));
					shareIntent.setType("text/plain");
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent chooser = Intent.createChooser(shareIntent, AppController.getAppContext().getResources().getText(R.string.share));
					try {
						AppController.getPauseListener().startActivity(chooser);
					} catch (Exception e) {
					}
					return;

				case "/invite":
					Intent inviteIntent = new Intent(AppController.getAppContext(), RelationsActivity.class);
					inviteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					inviteIntent.putExtra("action", 10);
					AppController.getAppContext().startActivity(inviteIntent);
					return;
				case "/info":
					socket.send(message);
					return;
				default:
					// Any other text, including unknown slash commands, is sent as plain chat when
					// a socket exists.
					if (socket != null)
						socket.send(message);
			}
		}
	}

	public static void sendModAction(ModAction modAction, int persistentId) {
		// Uses zero seconds and an empty reason, which only MUTE and BAN put into their text.
		sendModActionWithArgs(modAction, persistentId, 0, "");
	}

	public static void sendModActionWithArgs(ModAction modAction, int persistentId, int seconds, String reason) {
		String message;

		// Each action becomes slash-command text. For example, MUTE with id 42, 60 seconds and
		// reason "spam" gives "/mod_mute 42 60 spam". The text is always toasted, but it is sent
		// only when a WorldClient instance exists.
		switch (modAction) {
			case KICK:
				message = String.format("/mod_kick %d", persistentId);
				break;

			case KILL:
				message = String.format("/mod_kill %d", persistentId);
				break;

			case MUTE:
				message = String.format("/mod_mute %d %d %s", persistentId, seconds, reason);
				break;

			case BAN:
				message = String.format("/mod_ban %d %d %s", persistentId, seconds, reason);
				break;

			case PLAYER_LIST:
				message = "/pl";
				break;

			default:
				return;
		}

		Toaster.show(message);
		WorldClient world = WorldClient.getInstance();

		if (world != null) {
			world.socket.send(message);
		}
	}

	public static void setChatListener(TextStyler listener) {
		ChatHandler.chatListener = listener;
	}

	public static void setMuted(boolean state) {
		ChatHandler.muted = state;
	}
}
