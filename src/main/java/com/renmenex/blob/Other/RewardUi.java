/*
 * Static helpers that bind role and VIP badges on player views and announce rewards and expired
 * boosters through toasts, dialogs and EventBus posts. Delayed work runs through runDelayed, which
 * starts a new Timer on each call. Booster reminders and level-up dialogs read shared state from
 * AppController, such as boosters, skinsById, playerData and lastLoginDate. Booster reminders are
 * scheduled one second later and are posted only half of the time.
 */
package com.renmenex.blob.Other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.BoosterType;
import com.renmenex.blob.Models.ItemInfo;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Models.UserRole;
import com.renmenex.blob.R;
import com.renmenex.blob.holders.BoostersUpdateEvent;
import com.renmenex.blob.holders.ModelHolder;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Toaster;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RewardUi {
	public static void bindRoleBadge(final Context context, Button subscribeBtn, ImageView roleIcon, final PlayerInfo data) {
		final ItemInfo channelInfo = ItemInfo.getByIndex(data.getLevel());
		// Cancels any pending load into this view first, so a recycled view does not receive an
		// image meant for an earlier player.
		Picasso.with(context).cancelRequest(roleIcon);

		if (channelInfo != null) {
			if (subscribeBtn != null) {
				subscribeBtn.setVisibility(View.VISIBLE);
				bindChannelButton(context, channelInfo, subscribeBtn);
			}
			Picasso.with(context).load(R.drawable.role_yt_mark).into(roleIcon);
		} else if (subscribeBtn != null) {
			subscribeBtn.setVisibility(View.GONE);
		}

		// Picasso replaces an earlier request on the same view, so for a moderator with a channel
		// this mark wins over the channel mark.
		if (data.accountType == UserRole.MODER) {
			Picasso.with(context).load(R.drawable.role_mod_mark).into(roleIcon);
		}

		roleIcon.setOnClickListener(view -> {
			String roleDescription = String.format(context.getString(R.string.user_role_desc), data.accountType.getTitle());
			if (channelInfo != null) {
				roleDescription += " (" + channelInfo.getLabel() + ")";
			}
			Toaster.showText(roleDescription);
		});

		// Only roles whose id is above USER show the icon. INVISIBLE keeps the icon's layout
		// space, unlike GONE.
		int visibility = data.accountType.getId() > UserRole.USER.getId() ? View.VISIBLE : View.INVISIBLE;
		roleIcon.setVisibility(visibility);
	}

	public static void bindVipBadge(Context context, ImageView vipIcon, final PlayerInfo data) {
		Picasso.with(context).cancelRequest(vipIcon);

		// The image and the click listener are set only while the view has no drawable. On later
		// calls for the same view, only the visibility changes.
		if (vipIcon.getDrawable() == null) {
			Picasso.with(context).load(R.drawable.ic_vip).into(vipIcon);

			vipIcon.setOnClickListener(view -> {
				String text = String.format(context.getString(R.string.user_role_desc), "VIP");
				Toaster.showText(text);
			});
		}

		vipIcon.setVisibility(data.hidden ? ImageView.VISIBLE : ImageView.INVISIBLE);
	}

	private static void bindChannelButton(final Context context, final ItemInfo channelInfo, Button subscribeBtn) {
		if (subscribeBtn == null) return;
		subscribeBtn.setOnClickListener(view -> {
			String url = String.format("https://www.youtube.com/channel/%s/videos", channelInfo.getKey());
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		});
	}

	public static void notifyExpiredBoosters(ArrayList<ShopItem> expiredBoosters) {
		for (ShopItem item : expiredBoosters) {
			// Boosters also in AppController.boosters are not announced. Categories other than MASS and EXP
			// are ignored, and only MASS posts BoosterExpiredEvent.
			if (!AppController.boosters.contains(item)) {
				// Other categories fall through the switch with no effect.
				switch (BoosterType.getCategoryByValue(item.id)) {
					case MASS:
						Toaster.showTextRes(R.string.mass_booster_has_expired);
						EventBus.getDefault().post(new BoostersUpdateEvent());
						break;
					case EXP:
						Toaster.showTextRes(R.string.exp_booster_has_expired);
						break;
				}
			}
		}
	}

	public static void showFreeCoinsBooster() {
		ShopItem booster = AppController.skinsById.get(BoosterType.FREECOINS.getValue());
		// If the free-coins booster is not cached, items are loaded into a local map and the
		// reminder is scheduled from the callback. A missing entry yields null, which
		// scheduleBoosterReminder ignores.
		if (booster == null) {
			final HashMap boosterMap = new HashMap<>();

			ServerApi.loadItems(boosterMap, RewardType.FREECOINS, message -> {
				scheduleBoosterReminder((ShopItem) boosterMap.get(BoosterType.FREECOINS.getValue()));
				return true;
			});
		} else {
			scheduleBoosterReminder(booster);
		}
	}

	public static void rewardLevelCoins(JSONObject purchaseResult) {
		if (purchaseResult.has("lvl_coin_reward")) {
			// optInt returns 0 for a missing or non-numeric value. Only a positive reward opens
			// the dialog, 2200 ms later.
			final int coinReward = purchaseResult.optInt("lvl_coin_reward", 0);
			if (coinReward > 0)
				runDelayed(() -> DialogHelper.showCoinsRewardDialog(coinReward), 2200);
		}
	}

	public static void showLevelUnlock(final int oldLvl) {
		if (!AppController.isLoggedIn || !GameSettings.showLevelUpRewards) return;
		// The dialog fires only when the level rose by exactly one. For example, going from 4 to 5
		// can show it, while going from 4 to 6 shows nothing.
		if (AppController.playerData.stats.getLevel() > oldLvl && AppController.playerData.stats.getLevel() - oldLvl == 1) {
			final String skinName = SkinConfig.sizeNames.get(AppController.playerData.stats.getLevel());
			if (skinName != null) {
				runDelayed(() -> DialogHelper.showSkinUnlockedDialog(skinName), 2000);
			}
		}
	}

	/**
	 * Runs task on a new Timer thread after delay milliseconds.
	 */
	public static void runDelayed(final Runnable task, final int delay) {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// Prepares a Looper on the timer thread so that code creating a Handler there does
				// not throw.
				if (Looper.myLooper() == null) {
					Looper.prepare();
				}
				task.run();
			}
		}, delay);
	}

	private static void scheduleBoosterReminder(final ShopItem booster) {
		if (booster == null) return;
		// A TimerTask is itself a Runnable, so runDelayed simply calls its run method.
		runDelayed(new TimerTask() {
			@Override
			public void run() {
				Date expired = booster.date;
				// A reminder qualifies when the booster has no date, or its date is before the
				// last login. It is then posted as a sticky event with probability 0.5.
				if (expired == null || (AppController.lastLoginDate != null && expired.getTime() < AppController.lastLoginDate.getTime())) {
					if (Math.random() < 0.5) {
						EventBus.getDefault().postSticky(new ModelHolder(booster));
					}
				}
			}
		}, 1000);
	}
}
