package com.renmenex.blob.Other;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.PlayerInfo;
import com.renmenex.blob.utils.Analytics;
import com.onesignal.OneSignal;

import java.util.Arrays;

import org.json.JSONObject;

public class UserTagsReporter {
	/**
	 * Set once sendUserTags has run; reset only by clearUserTags, so tags go out at most once
	 * between clears.
	 */
	private static boolean tagsSent;

	public static void clearUserTags() {
		// Clearing is skipped while logged in, and tagsSent stays set in that case.
		if (AppController.isLoggedIn) return;
		OneSignal.F(Arrays.asList("user_id", "game_time", "lvl", "role", "first_name", "test"), new OneSignal.p() {
			@Override
			public void a(JSONObject deleteTagsResponse) {
			}

			@Override
			public void b(OneSignal.d0 deleteTagsError) {
			}
		});
		tagsSent = false;
	}

	public static void setCrashlyticsUserId() {
		FirebaseCrashlytics.getInstance().c(String.valueOf(AppController.playerData.getLevel()));
	}

	public static void sendUserTags() {
		// Later calls do nothing until clearUserTags resets the flag, even if playerData has
		// changed.
		if (!tagsSent) {
			PlayerInfo info = AppController.playerData;

			OneSignal.e1("user_id", String.valueOf(info.getLevel()));
			OneSignal.e1("game_time", String.valueOf(info.rank));
			OneSignal.e1("lvl", String.valueOf(info.stats.getCurrentLevel()));
			OneSignal.e1("role", String.valueOf(info.accountType.getId()));
			OneSignal.e1("first_name", info.nickname);
			OneSignal.e1("region", GameSettings.showEvents.toString().toLowerCase());
			OneSignal.e1("market", Analytics.getMarket().toString().toLowerCase());

			tagsSent = true;
		}
	}
}
