/*
 * Pushes profile values of the logged-in player to OneSignal as tags, and deletes them on logout.
 * The static tagsSent flag limits sending to once until clearUserTags resets it. Crashlytics is
 * given as user id the same value sent as the user_id tag.
 */
package com.renmenex.blob.Other;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.utils.Analytics;
import com.onesignal.OneSignal;

import java.util.Arrays;

import org.json.JSONObject;

public class UserTagsReporter {
	private static boolean tagsSent;

	public static void clearUserTags() {
		// Deletion runs only while logged out.
		if (AppController.isLoggedIn) return;
		// Both callbacks are empty, so the result of the deletion is ignored. The region and
		// market tags are not in this list.
		OneSignal.deleteTags(Arrays.asList("user_id", "game_time", "lvl", "role", "first_name", "test"), new OneSignal.ChangeTagsUpdateHandler() {
			@Override
			public void onSuccess(JSONObject deleteTagsResponse) {
			}

			@Override
			public void onFailure(OneSignal.SendTagsError deleteTagsError) {
			}
		});
		// The flag is reset right after the request is issued, without waiting for it to succeed.
		tagsSent = false;
	}

	public static void setCrashlyticsUserId() {
		FirebaseCrashlytics.getInstance().setUserId(String.valueOf(AppController.playerData.getLevel()));
	}

	public static void sendUserTags() {
		// After the first send, later calls do nothing, even if player data changed.
		if (!tagsSent) {
			PlayerInfo info = AppController.playerData;

			OneSignal.sendTag("user_id", String.valueOf(info.getLevel()));
			OneSignal.sendTag("game_time", String.valueOf(info.gameTime));
			OneSignal.sendTag("lvl", String.valueOf(info.stats.getLevel()));
			OneSignal.sendTag("role", String.valueOf(info.accountType.getId()));
			OneSignal.sendTag("first_name", info.nickname);
			OneSignal.sendTag("region", GameSettings.region.toString().toLowerCase());
			OneSignal.sendTag("market", Analytics.getMarket().toString().toLowerCase());

			tagsSent = true;
		}
	}
}
