/*
 * Static client for the game's HTTP API. Each method checks login state where it needs to, builds
 * a sorted TreeMap of form params or a query string, and hands it to ApiClient with a lambda that
 * handles the reply. A reply counts as failed when it has an "error" key; otherwise its data
 * usually goes through ModelParser, or refills a shared collection in AppController or SkinConfig
 * or a caller's list, and then the optional Handler.Callback runs. authenticate has to succeed
 * first, because it sets the isLoggedIn flag most methods require and stores ApiRequest.authToken,
 * which the GET URLs append.
 */
package com.renmenex.blob.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.renmenex.blob.AppController;
import com.renmenex.blob.InAppItems.GPUtils.Purchase;
import com.renmenex.blob.Models.BonusSource;
import com.renmenex.blob.Models.DateRange;
import com.renmenex.blob.Models.ErrorCode;
import com.renmenex.blob.Models.FriendEventType;
import com.renmenex.blob.Models.GameMode;
import com.renmenex.blob.Models.GuestTokenStore;
import com.renmenex.blob.Models.ItemInfo;
import com.renmenex.blob.Models.LoginType;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.Models.RankedEntry;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.SkinCategory;
import com.renmenex.blob.Models.StoreType;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.SkinConfig;
import com.renmenex.blob.Other.UserTagsReporter;
import com.renmenex.blob.R;
import com.renmenex.blob.holders.EmptyHolderF;
import com.renmenex.blob.holders.TypeHolder;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.SoundPlayer;
import com.renmenex.blob.utils.Toaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi
{
	/**
	 * Sends an empty param map. The callback runs with a null Message only when the reply has no
	 * error and its message is exactly "OK"; in every other case nothing is reported back.
	 */
	public static void preparePurchase(final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		TreeMap<String, String> params = new TreeMap<>();

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/purchase/prepare", params,
				response -> {
					if (!response.has("error"))
					{
						if (response.optString("message").equals("OK"))
						{
							if (action != null)
							{
								action.handleMessage(null);
							}
						}
					}
				});
	}

	/**
	 * Invites another player to the current lobby. Success shows the invitation_sent toast, and
	 * failure shows the server's error message.
	 */
	public static void inviteUser(int userId)
	{
		if (!AppController.isLoggedIn)
			return;

		TreeMap<String, String> params = new TreeMap<>();
		params.put("target_id", String.valueOf(userId));
		// lobbyName goes out as the ip param, so the invite refers to the lobby and not to
		// serverAddress.
		params.put("ip", AppController.lobbyName);

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/inviteToServer", params,
				response -> {
					if (!response.has("error"))
					{
						Toaster.showToast(AppController.getAppContext().getString(R.string.invitation_sent), 1);
					}
					else
					{
						JSONObject error = response.optJSONObject("error");
						String message = error.optString("message");

						Toaster.showToast(message, 2);
					}
				});
	}

	/**
	 * pushToken must be non-null, and an empty token is dropped before any request is made. On
	 * success the player info is reloaded and action is called with no null check, so callers must
	 * pass a callback.
	 */
	public static void sendPushToken(String pushToken, final Handler.Callback action)
	{
		if (pushToken.isEmpty())
			return;

		TreeMap<String, String> params = new TreeMap<>();
		params.put("push_token", pushToken);
		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/IgotNotif", params, response -> {
			if (!response.has("error"))
			{
				loadMyInfo(null);
				action.handleMessage(null);
			}
			else
			{
				JSONObject error = response.optJSONObject("error");
				String message = error.optString("message");

				Toaster.showToast(message, 2);
			}
		});
	}

	/**
	 * Reports the player's whereabouts keyed by the device's Android id, and the reply is ignored.
	 * With delete set, only the id and del=1 are sent. Otherwise the request carries the lobby or
	 * server address, the nickname and the game mode id.
	 */
	public static void sendPresence(boolean delete)
	{
		if (!AppController.isLoggedIn || AppController.playerData == null)
			return;

		TreeMap<String, String> params = new TreeMap<>();
		params.put("aid", Analytics.getAndroidId());

		if (delete)
		{
			params.put("del", "1");
		}
		else
		{
			// When lobbyName is empty, serverAddress is sent in its place.
			params.put("s_ip", AppController.lobbyName.isEmpty() ? AppController.serverAddress : AppController.lobbyName);
			params.put("nick", GameSettings.playerName);
			params.put("gm", String.valueOf(Analytics.getGameMode().getId()));

			ServerInfo server = AppController.serversByAddress.get(AppController.serverAddress);

			if (server != null)
			{
				int bv = server.betValue;

				// A zero bet value leaves bv out entirely: betValue 50 sends bv=50, while betValue
				// 0 adds nothing. An address missing from serversByAddress also adds nothing.
				if (bv != 0)
				{
					params.put("bv", String.valueOf(bv));
				}
			}
		}

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/IamHere", params, null);
	}

	/**
	 * Exchanges a login-provider token for the API session token. Success requires a "success"
	 * field whose text is exactly "true"; any other reply leaves the login state as it was.
	 */
	public static void authenticate(String authToken, final LoginType loginType)
	{
		TreeMap<String, String> params = new TreeMap<>();
		params.put("auth_token", authToken);
		params.put("login_type", String.valueOf(loginType.getId()));

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/auth", params,
				response -> {
					String success = response.optString("success", "");
					if (success.equals("true"))
					{
						// These values must be set before loadRelations and loadMyInfo run,
						// because loadRelations returns early without isLoggedIn and loadMyInfo
						// without a token. A reply with no token field stores null, which makes
						// loadMyInfo return early.
						ApiRequest.authToken = response.optString("token", null);
						AppController.isLoggedIn = true;
						AppController.loginType = loginType;
						AppController.savePreferences();
						ServerApi.loadRelations(null, FriendEventType.FRIEND, null);
						ServerApi.loadMyInfo(null);
					}
				});
	}

	/**
	 * Sets the relation to another user to the given status, judging success only by an "OK"
	 * message. On success it posts a TypeHolder with the status on the EventBus and passes arg1 =
	 * 1 when the reply says accepted, otherwise 0.
	 */
	public static void setRelation(final int user_id, final FriendEventType status,
								   final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		TreeMap<String, String> params = new TreeMap<>();
		params.put("target_id", String.valueOf(user_id));
		params.put("status", String.valueOf(status.getId()));

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/setRelation/", params,
				response -> {
					if (response.optString("message").equals("OK"))
					{
						EventBus.getDefault().post(new TypeHolder(status));
						if (action != null)
						{
							Message msg = new Message();
							msg.arg1 = response.optBoolean("accepted") ? 1 : 0;
							action.handleMessage(msg);
						}
					}
				});
	}

	public static void buyItem(int itemId, final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		TreeMap<String, String> params = new TreeMap<>();
		params.put("item_id", String.valueOf(itemId));

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/buyItem", params,
				response -> {
					if (!response.has("error"))
					{
						// Both refreshes are started before the callback, which receives the raw
						// reply in msg.obj.
						if (response.optString("message").equals("OK"))
						{
							loadMyItems(null);
							loadMyInfo(null);
							if (action != null)
							{
								Message msg = new Message();
								msg.obj = response;
								action.handleMessage(msg);
							}
						}
					}
				});
	}

	/**
	 * Asks the server to swap the quest with this id. A success reply is applied as a user update,
	 * and an error shows its message in a toast.
	 */
	public static void changeQuest(RankedEntry quest, final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		TreeMap<String, String> params = new TreeMap<>();
		params.put("qid", String.valueOf(quest.id));

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/quests/changeOne", params,
				response -> {
					if (!response.has("error"))
					{
						ModelParser.applyUserUpdate(response);
						if (action != null)
						{
							action.handleMessage(null);
						}
					}
					else
					{
						JSONObject error = response.optJSONObject("error");
						String message = error.optString("message");

						Toaster.showToast(message, 2);
					}
				});
	}

	/**
	 * Sends a completed store purchase to the server. The type of purchase depends on the store: a
	 * Purchase for GP, or for AMAZON a String array holding the user id at index 0 and the receipt
	 * id at index 1.
	 */
	public static void consumePurchase(Object purchase, final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		StoreType storeType = Analytics.getStoreType();
		TreeMap<String, String> params = new TreeMap<>();
		params.put("market", String.valueOf(storeType.id));

		switch (storeType)
		{
			case GP:
				Purchase p = (Purchase) purchase;
				params.put("purchase", p.getPurchaseJson());
				params.put("signature", p.getSignature());
				break;
			case AMAZON:
				String purchaseInfo[] = (String[]) purchase;
				params.put("userId", purchaseInfo[0]);
				params.put("receiptId", purchaseInfo[1]);
				break;
			// Any other store type throws before a request is sent.
			default:
				throw new RuntimeException("consumePurchase: unknown market");
		}

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/purchase/consume", params,
				response -> {
					if (!response.has("error"))
					{
						ModelParser.applyUserUpdate(response);

						if (action != null)
						{
							action.handleMessage(null);
						}
					}
					else
					{
						JSONObject error = response.optJSONObject("error");
						int code = error.optInt("code");

						// A purchase the server has already processed is treated like a success
						// and still fires the callback. Other error codes end silently.
						if (code == ErrorCode.ALREADY_PROCESSED_PURCHASED.getCode())
						{
							if (action != null)
							{
								action.handleMessage(null);
							}
						}
					}
				});
	}

	/**
	 * Replaces the caller's list with the strings in the "result" array, and action must be
	 * non-null. getJSONArray throws before clear when "result" is missing, so that reply leaves
	 * the list untouched and skips the callback.
	 */
	public static void loadBackgrounds(final ArrayList<String> list, final Handler.Callback action)
	{
		ApiClient.sendGet("http://api.game.example:888/api/custom/backgrounds",
				response -> {
					try
					{
						if (!response.has("error"))
						{
							JSONArray backgroundsArray = response.getJSONArray("result");

							list.clear();

							for (int i = 0; i < backgroundsArray.length(); i++)
							{
								String background = backgroundsArray.getString(i);
								list.add(background);
							}

							action.handleMessage(null);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				});
	}

	/**
	 * Claims a coin bonus for the given source; a success reply is applied as a user update before
	 * the callback runs.
	 */
	public static void claimCoinsReward(BonusSource bonusSource, final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		TreeMap<String, String> params = new TreeMap<>();
		// Lowercasing with Locale.ROOT keeps the reward name the same whatever the device language
		// is.
		params.put("reward_type", bonusSource.toString().toLowerCase(Locale.ROOT));
		params.put("cur_coins", String.valueOf(AppController.playerData.getXp()));

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/getCoinsReward", params,
				response -> {
					if (!response.has("error"))
					{
						ModelParser.applyUserUpdate(response);
						if (action != null)
						{
							action.handleMessage(null);
						}
					}
				});
	}

	/**
	 * Runs without a login check. A correct captcha answer returns a guest token and a lifespan,
	 * which GuestTokenStore saves before the callback runs. A reply that has neither an error nor
	 * a token does nothing.
	 */
	public static void checkCaptcha(String captcha, final Handler.Callback action)
	{
		TreeMap<String, String> params = new TreeMap<>();
		params.put("captcha", captcha);
		params.put("pl", String.valueOf(Platform.ANDROID.getId()));

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/checkcaptcha", params,
				response -> {
					if (!response.has("error"))
					{
						if (response.has("token"))
						{
							try
							{
								// If lifespan is missing, getLong throws before saveGuestToken is
								// called, so nothing is saved and the callback is skipped.
								GuestTokenStore.saveGuestToken(response.getString("token"),
										response.getLong("lifespan"));

								if (action != null)
								{
									action.handleMessage(null);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						JSONObject error = response.optJSONObject("error");
						String message = error.optString("message");

						Toaster.showToast(message, 2);
					}
				});
	}

	/**
	 * Fetches the shop items of one reward type. Skin items are also merged into
	 * AppController.premiumSkinsById, and a null items map skips the copy to the caller. putAll
	 * merges, so entries missing from the reply stay in both maps.
	 */
	public static void loadItems(final HashMap<Integer, ShopItem> items,
								 RewardType rewardType, final Handler.Callback action)
	{
		ApiClient.sendGet("http://api.game.example:888/api/items/" + rewardType.toString(),
				response -> {
					if (!response.has("error"))
					{
						Map<Integer, ShopItem> itemsFromJson = ModelParser.parseItemMap(response);

						if (rewardType == RewardType.SKIN)
							AppController.premiumSkinsById.putAll(itemsFromJson);

						if (items != null)
							items.putAll(itemsFromJson);

						if (action != null)
							action.handleMessage(null);
					}
				});
	}

	public static void loadMyItems(final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		ApiClient.sendGet("http://api.game.example:888/api/users/myItems?&api_ver=4.7&pl=1&token=" + ApiRequest.authToken,
				response -> {
					if (!response.has("error"))
					{
						// Unlike loadItems, this replaces skinsById completely with the player's
						// owned items and then lets Analytics refresh from them.
						HashMap<Integer, ShopItem> items = AppController.skinsById;
						items.clear();
						items.putAll(ModelParser.parseItemMap(response));
						Analytics.refreshItems();
						if (action != null)
							action.handleMessage(null);
					}
				});
	}

	/**
	 * Requires playerData and a non-empty session token, but not isLoggedIn. On success it applies
	 * the user update, saves the account key, sends user tags and the crash-reporting user id, and
	 * posts an EmptyHolderF on the EventBus.
	 */
	public static void loadMyInfo(final Handler.Callback action)
	{
		if (AppController.playerData == null || ApiRequest.authToken == null || ApiRequest.authToken.isEmpty())
			return;

		ApiClient.sendGet("http://api.game.example:888/api/users/myInfo/?api_ver=4.7&pl=1&token=" + ApiRequest.authToken,
				response -> {
					if (!response.has("error"))
					{
						ModelParser.applyUserUpdate(response);
						Analytics.saveAccountKey(GameSettings.accountKey);

						UserTagsReporter.sendUserTags();
						UserTagsReporter.setCrashlyticsUserId();

						EventBus.getDefault().post(new EmptyHolderF());
						if (action != null)
							action.handleMessage(null);
					}
				});
	}

	/**
	 * Same flow as loadBackgrounds, applied to the pointer list: a reply without "result" leaves
	 * the list unchanged, and action must be non-null.
	 */
	public static void loadPointers(final ArrayList<String> list, final Handler.Callback action)
	{
		ApiClient.sendGet("http://api.game.example:888/api/custom/pointers",
				response -> {
					try
					{
						if (!response.has("error"))
						{
							JSONArray pointersArray = response.getJSONArray("result");

							list.clear();

							for (int i = 0; i < pointersArray.length(); i++)
							{
								String pointer = pointersArray.getString(i);
								list.add(pointer);
							}

							action.handleMessage(null);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				});
	}

	public static void claimQuestReward(final RankedEntry quest, final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		TreeMap<String, String> params = new TreeMap<>();
		params.put("qid", String.valueOf(quest.id));

		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/quests/getReward", params,
				response -> {
					if (!response.has("error"))
					{
						ModelParser.applyUserUpdate(response);

						// A reply with reward_value formats that number into the quest_coins_toast
						// string and plays the coin sound, so a value of 150 is shown as 150 coins
						// in the alert. Without the field, no alert or sound is produced.
						if (response.has("reward_value"))
						{
							int value = response.optInt("reward_value", 0);
							String text = AppController.getAppContext().
									getString(R.string.quest_coins_toast);

							Toaster.showAlert(String.format(text, value), 1);
							SoundPlayer.play(AppController.getAppContext(), R.raw.coins);
						}

						if (action != null)
						{
							action.handleMessage(null);
						}
					}
				});
	}

	/**
	 * The quest array goes to ModelParser.parseQuests. A reply without "result" is logged and
	 * skips the callback, while a server error is shown as a toast.
	 */
	public static void loadQuests(final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		ApiClient.sendGet("http://api.game.example:888/api/quests/list?api_ver=4.7&pl=1&token=" + ApiRequest.authToken,
				response -> {
					if (!response.has("error"))
					{
						try
						{
							JSONArray questsArray = response.getJSONArray("result");
							ModelParser.parseQuests(questsArray);
							if (action != null)
								action.handleMessage(null);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						JSONObject error = response.optJSONObject("error");
						String message = error.optString("message");

						Toaster.showToast(message, 2);
					}
				});
	}

	public static void loadQuestNames(final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
			return;

		// The locale comes from a string resource, so each translated resource set requests names
		// in its own language; RankedEntry.loadNames stores the reply.
		final String locale = AppController.getAppContext().getString(R.string.locale);
		ApiClient.sendGet("http://api.game.example:888/api/quests/getNames/" + locale,
				response -> {
					if (!response.has("error"))
					{
						RankedEntry.loadNames(response);

						if (action != null)
							action.handleMessage(null);
					}
					else
					{
						JSONObject error = response.optJSONObject("error");
						String message = error.optString("message");

						Toaster.showToast(message, 2);
					}
				});
	}

	/**
	 * Unlike the other loaders, this one shows a you_must_log_in toast instead of returning
	 * silently. status is put into the URL through its toString.
	 */
	public static void loadRelations(final ArrayList<PlayerInfo> list,
									 final FriendEventType status,
									 final Handler.Callback action)
	{
		if (!AppController.isLoggedIn
				|| AppController.playerData == null)
		{
			Toaster.showToastRes(R.string.you_must_log_in, 2);
			return;
		}

		ApiClient.sendGet("http://api.game.example:888/api/users/getRelations?&status=" + status +
						"&api_ver=4.7&pl=1" +
						"&token=" + ApiRequest.authToken,
				response -> {
					if (!response.has("error"))
					{
						// When a caller list is given, the parsed users are sorted into it. For
						// FRIEND, playersById is cleared and rebuilt in both branches, so it holds
						// only the latest friends reply.
						if (list != null)
						{
							list.clear();
							list.addAll(ModelParser.parseUserList(response));
							Collections.sort(list);

							if (status == FriendEventType.FRIEND)
							{
								AppController.playersById.clear();
								for (PlayerInfo player : list)
								{
									AppController.playersById.put(player.getLevel(), player);
								}
							}
						}
						else if (status == FriendEventType.FRIEND)
						{
							AppController.playersById.clear();
							for (PlayerInfo player : ModelParser.parseUserList(response))
							{
								AppController.playersById.put(player.getLevel(), player);
							}
						}

						if (action != null)
							action.handleMessage(null);
					}
				});
	}

	public static void loadServers(final Handler.Callback action)
	{
		ApiClient.sendGet("http://lb.game.example:81/",
				response -> {
					if (!response.has("error"))
					{
						// The map is cleared and refilled while its lock is held, so code
						// synchronising on it never sees a half-filled map; the callback also runs
						// under that lock.
						synchronized (AppController.serversByAddress)
						{
							AppController.serversByAddress.clear();
							AppController.serversByAddress.putAll(ModelParser.parseServerMap(response));

							if (action != null)
								action.handleMessage(null);
						}
					}
				});
	}

	/**
	 * Same as loadServers but filtered by region. Both fill the same map, so the reply that
	 * arrives last decides its contents.
	 */
	public static void loadServersByRegion(Region region, final Handler.Callback action)
	{
		ApiClient.sendGet("http://lb.game.example:81/?region=" + region.toString(),
				response -> {
					if (!response.has("error"))
					{
						synchronized (AppController.serversByAddress)
						{
							AppController.serversByAddress.clear();
							AppController.serversByAddress.putAll(ModelParser.parseServerMap(response));

							if (action != null)
								action.handleMessage(null);
						}
					}
				});
	}

	public static void loadSkins(
			final ArrayList<ItemInfo> list,
			final SkinCategory skinCategory,
			final Handler.Callback action)
	{
		// Does nothing at all while skins are disabled.
		if (!GameSettings.skinsEnabled)
		{
			return;
		}

		ApiClient.sendGet("http://api.game.example:888/api/skins/" + skinCategory.toString(),
				response -> {
					if (!response.has("error"))
					{
						final ArrayList<ItemInfo> skins = ModelParser.parseSkinList(response);

						if (list != null)
						{
							list.clear();
							list.addAll(skins);
						}

						// skinsByName is cleared but skinsById is not: names keep only this
						// reply's skins, while ids from earlier calls remain. Names are lowercased
						// so that lookups ignore case.
						SkinConfig.skinsByName.clear();

						for (ItemInfo i : skins)
						{
							SkinConfig.skinsByName.put(i.getLabel().toLowerCase(), i);
							SkinConfig.skinsById.put(i.index, i);
						}

						if (action != null)
						{
							action.handleMessage(null);
						}
					}
				});
	}

	/**
	 * list and action must be non-null. Players are sorted by their natural ordering, and an error
	 * reply's message is shown as an alert.
	 */
	public static void loadLevelTops(final ArrayList<PlayerInfo> list,
									 final Handler.Callback action)
	{
		String url = "http://api.game.example:888/api/tops/lvl/?api_ver=4.7&pl=1";

		ApiClient.sendGet(url,
				response -> {
					if (!response.has("error"))
					{
						list.clear();
						list.addAll(ModelParser.parseUserList(response));
						Collections.sort(list);
						action.handleMessage(null);
					}
					else
					{
						try
						{
							JSONObject error = response.getJSONObject("error");
							Toaster.showAlert(error.getString("message"), 2);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
	}

	public static void loadTops(final ArrayList<PlayerInfo> topsList,
								final GameMode gameMode,
								final Handler.Callback action)
	{
		// The game mode's name is a path segment.
		String url = "http://api.game.example:888/api/tops/" +
				gameMode.getName() +
				"/?api_ver=4.7&pl=1";

		ApiClient.sendGet(url,
				response -> {
					if (!response.has("error"))
					{
						topsList.clear();
						topsList.addAll(ModelParser.parseUserList(response));
						DateRange range = ModelParser.parseEventInfo(response);

						// When the reply has event info, its DateRange reaches the callback under
						// the "info_block" bundle key; otherwise the callback gets null, so
						// handlers must accept both.
						if (range != null)
						{
							Message msg = new Message();
							Bundle bundle = new Bundle();
							msg.setData(bundle);
							bundle.putSerializable("info_block", range);
							action.handleMessage(msg);
						}
						else
						{
							action.handleMessage(null);
						}
					}
					else
					{
						try
						{
							JSONObject error = response.getJSONObject("error");
							Toaster.showAlert(error.getString("message"), 2);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * The parsed PlayerInfo is returned under the "user" key. For an unknown user, msg.what
	 * carries the USER_NOT_FOUND code so the caller can tell the two cases apart. Any other error
	 * produces no callback.
	 */
	public static void loadUserInfo(int playerId, final Handler.Callback action)
	{
		ApiClient.sendGet("http://api.game.example:888/api/users/info/" + playerId,
				response -> {
					try
					{
						Message msg = new Message();
						if (!response.has("error"))
						{
							Bundle bundle = new Bundle();
							PlayerInfo playerInfo = ModelParser.parseUser(response);
							bundle.putSerializable("user", playerInfo);
							msg.setData(bundle);
							action.handleMessage(msg);
						}
						else
						{
							JSONObject error = response.getJSONObject("error");
							int code = error.getInt("code");

							if (code == ErrorCode.USER_NOT_FOUND.getCode())
							{
								msg.what = ErrorCode.USER_NOT_FOUND.getCode();
								action.handleMessage(msg);
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				});
	}

	/**
	 * Same reward handling as claimQuestReward, but with no login check and an empty param map.
	 */
	public static void claimWeekQuestReward(final Handler.Callback action)
	{
		ApiClient.sendPost(Request.Method.POST, "http://api.game.example:888/api/users/getWeekQuestReward", new TreeMap<>(),
				response -> {
					if (!response.has("error"))
					{
						ModelParser.applyUserUpdate(response);

						if (response.has("reward_value"))
						{
							int value = response.optInt("reward_value", 0);
							String text = AppController.getAppContext().getString(R.string.quest_coins_toast);

							Toaster.showAlert(String.format(text, value), 1);
							SoundPlayer.play(AppController.getAppContext(), R.raw.coins);
						}
						if (action != null)
						{
							action.handleMessage(null);
						}
					}
				});
}
}
