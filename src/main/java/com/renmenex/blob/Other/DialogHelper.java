/*
 * Static helpers build and show the app's dialogs and popup menus for the menu, settings,
 * server-list and in-game screens, mostly with SweetAlertDialog. Each method builds its views in
 * code or from a layout, wires the button listeners and shows the dialog itself. Results go back
 * through ActionCallback, Handler.Callback or listener arguments, or by writing shared static
 * state in AppController, GameSettings and SweetAlertDialog.DARK_STYLE. showCoinsRewardDialog and
 * showSkinUnlockedDialog post their work to the game activity's UI thread, and
 * showCustomServerDialog posts to the main looper; the other methods create views directly, so
 * they must run on the UI thread. Purchases and rewards go through ServerApi, and user actions are
 * logged through Analytics.
 */
package com.renmenex.blob.Other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.Activities.MenuActivity;
import com.renmenex.blob.Activities.ServersListActivity;
import com.renmenex.blob.Activities.SettingsActivity;
import com.renmenex.blob.Activities.UserInfoActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.BorderPreviewActivity;
import com.renmenex.blob.Models.BonusSource;
import com.renmenex.blob.Models.BoosterType;
import com.renmenex.blob.Models.GamePhase;
import com.renmenex.blob.Models.PingMonitor;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.Models.Region;
import com.renmenex.blob.Models.ServerInfo;
import com.renmenex.blob.Models.RewardType;
import com.renmenex.blob.Models.ShopItem;
import com.renmenex.blob.Other.packet.ReplayHeader;
import com.renmenex.blob.R;
import com.renmenex.blob.adapter.ServersListAdapter;
import com.renmenex.blob.network.ServerApi;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.ClipboardHelper;
import com.renmenex.blob.utils.SoundPlayer;
import com.renmenex.blob.utils.Toaster;
import com.squareup.picasso.Picasso;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONObject;

public class DialogHelper {

	/**
	 * Callback with no arguments, run when the user confirms the action a dialog offers, such as
	 * spectating or joining a server.
	 */
	public interface ActionCallback {
		void onAction();
	}

	/**
	 * Opens the profile screen for a user id held as text. Integer.valueOf throws
	 * NumberFormatException for non-numeric text, so callers pass only numeric ids; the id travels
	 * as an Integer extra under the key "id".
	 */
	private static void openUserInfo(Context context, String userId) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra("id", Integer.valueOf(userId));
		context.startActivity(intent);
	}

	/**
	 * Starts an email to the address in R.string.email, with the given title as subject and a
	 * fixed placeholder body. Both are URI-encoded so spaces and symbols survive inside the mailto
	 * query string.
	 */
	public static void sendEmail(Activity activity, String title) {
		String emailBody = "Write your message here";
		String mailto = "mailto:" + activity.getString(R.string.email)
				+ "?subject=" + Uri.encode(title) + "&body="
				+ Uri.encode(emailBody);

		// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email addresses,
		// rather than every app that accepts shared text.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse(mailto));

		activity.startActivity(Intent.createChooser(emailIntent, "Send email"));
	}

	// Uses reflection on the popup helper so that menu items show their icons
	public static void forceShowPopupIcons(final PopupMenu menuHelper) {
		try {
			// Only a declared field named exactly "mPopup" is used. If the PopupMenu class has no
			// such field, the loop ends without effect and the menu shows without icons.
			for (Field popupField : menuHelper.getClass().getDeclaredFields()) {
				if ("mPopup".equals(popupField.getName())) {
					popupField.setAccessible(true);
					Object menuPopupHelper = popupField.get(menuHelper);
					// The helper class is looked up from the object's runtime class name, so
					// getMethod finds setForceShowIcon on whatever helper class is actually in
					// use.
					Class<?> classPopupHelper = Class.forName(menuPopupHelper
							.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					// Returns after the first matching field, so the reflective call is made at
					// most once.
					return;
				}
			}
		} catch (final Throwable e) {
			// Any reflection failure is printed and swallowed; the popup still works, only without
			// forced icons.
			e.printStackTrace();
		}
	}

	/**
	 * Collects a name and an address and passes them to addListener. The name may be empty but the
	 * address may not. The listener gets the raw text, untrimmed.
	 */
	public static void showAddServerDialog(final Activity activity, final ServersListActivity.ServerAddListener addListener) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		Context context = activity;
		final EditText editTextName = new EditText(context);
		// In dark mode the text is white, so it stays readable on the dark dialog background.
		if (GameSettings.darkMode)
			editTextName.setTextColor(Color.WHITE);
		editTextName.setHint(activity.getString(R.string.name));
		editTextName.setGravity(Gravity.CENTER);
		editTextName.setInputType(InputType.TYPE_CLASS_TEXT);
		editTextName.setPadding(30, 0, 30, 0);
		editTextName.setMaxEms(7);

		final EditText editTextServer = new EditText(context);
		if (GameSettings.darkMode)
			editTextServer.setTextColor(Color.WHITE);
		editTextServer.setHint("IP");
		editTextServer.setLines(2);
		editTextServer.setInputType(InputType.TYPE_CLASS_TEXT);
		editTextServer.setGravity(Gravity.CENTER);
		editTextServer.setPadding(30, 0, 30, 0);
		editTextServer.setMaxEms(9);
		editTextServer.setMinEms(9);

		layout.addView(editTextName);
		layout.addView(editTextServer);

		final SweetAlertDialog addServerDialog = new SweetAlertDialog(activity);
		addServerDialog.setTitleText(activity.getString(R.string.add_new));
		addServerDialog.setCustomView(layout);
		addServerDialog.setConfirmButton(R.string.ok, new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				String newName = editTextName.getText().toString();
				String newServer = editTextServer.getText().toString();
				// An empty address shows an error toast and returns before dismissing, so the
				// dialog stays open for correction. cant_be_empty takes one %s, filled here with
				// "IP".
				if (newServer.isEmpty()) {
					String str = activity.getString(R.string.cant_be_empty);
					str = String.format(str, "IP");
					Toaster.showError(str, 2);
					return;
				}
				// The listener runs before the dismiss animation starts, so the new server is
				// handed over even though the dialog is still visible.
				addListener.onServerAdded(newName, newServer);
				sweetAlertDialog.dismissWithAnimation();
			}
		});
		addServerDialog.setCancelButton(activity.getString(R.string.cancel), null);
		addServerDialog.show();
	}

	/**
	 * Promotes the server app: confirming opens its web page in a browser. The confirm listener
	 * does not dismiss the dialog.
	 */
	public static void showServerAppDialog(final MenuActivity activity) {
		Drawable icon = ContextCompat.getDrawable(activity, R.drawable.icon_blob_server);
		SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		dialog.setContentText(activity.getString(R.string.server_app_description));
		dialog.setCustomImage(icon);
		dialog.setCancelText(activity.getString(R.string.cancel));
		dialog.setConfirmText(activity.getString(R.string.get_it));
		dialog.setConfirmButton(R.string.get_it, new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://server.game.example"));
				activity.startActivity(intent);
			}
		});
		// The custom image view exists only once the dialog is shown, so it is resized in onShow
		// to a fixed 150 by 150 pixels. Setting it before show() would find no view.
		dialog.setOnShowListener(new Dialog.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				ImageView imageView = (ImageView) dialog.getWindow().getDecorView().findViewById(R.id.custom_image);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 150);
				imageView.setLayoutParams(params);
			}
		});
		dialog.setContentTextSize(12);
		dialog.show();
	}

	/**
	 * Picks a dialog by game phase: any phase code above WAITING_FOR_PLAYERS counts as started and
	 * offers spectating; otherwise a warning says the game has not started and offers joining.
	 * Both paths run actionCallback only from the action button.
	 */
	public static void showSpectateDialog(Context context, ServerInfo item, ActionCallback actionCallback) {
		boolean gameStarted = item.gamePhase.code > GamePhase.WAITING_FOR_PLAYERS.code;
		if (gameStarted) {
			// The bet is appended straight after the coins_battle text; for example a bet of 50
			// reads as that label followed by 50.
			String battleDesc = context.getString(R.string.coins_battle) + item.betValue;
			SweetAlertDialog spectateDialog = new SweetAlertDialog(context);
			spectateDialog.setContentText(battleDesc);
			// Dismisses before running the callback, so the dialog is gone before whatever the
			// callback starts.
			spectateDialog.setConfirmButton(context.getString(R.string.spectate_title), sweetAlertDialog -> {
				sweetAlertDialog.dismiss();
				actionCallback.onAction();
			});
			spectateDialog.setCancelButton(context.getString(R.string.cancel), null);
			spectateDialog.show();
		} else {
			String battleDesc = context.getString(R.string.coins_battle) + item.betValue;
			battleDesc += "\n " + context.getString(R.string.game_isnt_started_yet);
			SweetAlertDialog spectateDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
			spectateDialog.setContentText(battleDesc);

			// In the not-started branch, both buttons dismiss the dialog; only Join runs the
			// callback.
			spectateDialog.setConfirmButton(context.getString(R.string.cancel), sweetAlertDialog -> {
				sweetAlertDialog.dismiss();
			});

			spectateDialog.setCancelButton(context.getString(R.string.join_game), sweetAlertDialog -> {
				sweetAlertDialog.dismiss();
				actionCallback.onAction();
			});
			spectateDialog.show();
		}
	}

	/**
	 * Shows one of four dialogs chosen by whichDialog: 1 no internet, 2 about, 3 first-start
	 * guide, 5 rules. Any other value shows nothing. Every path returns null, so callers get no
	 * dialog handle.
	 */
	public static Dialog showInfoDialog(final Activity activity, int whichDialog) {
		final Resources r = activity.getResources();
		switch (whichDialog) {
			case 1:
				// no internet dialog
				SweetAlertDialog noInternetDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
				noInternetDialog.setContentText(r.getString(R.string.no_internet));
				// Confirming also finishes the activity; Cancel only closes the dialog and leaves
				// the activity open.
				noInternetDialog.setConfirmClickListener((sDialog) -> {
					sDialog.dismiss();
					activity.finish();
				});
				noInternetDialog.setCancelButton(android.R.string.cancel, null);
				noInternetDialog.show();
				break;
			case 2:
				// about dialog
				SweetAlertDialog aboutDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
				aboutDialog.setTitle(r.getString(R.string.about_title));

				@SuppressLint("InflateParams")
				View aboutDialogContent = activity.getLayoutInflater().inflate(R.layout.dialog_about, null, false);
				aboutDialogContent.findViewById(R.id.ll_special_thanks).setVisibility(View.VISIBLE);
				String appVersion = "";
				// If the package lookup fails, the version stays empty and the about text is still
				// formatted, with an empty version slot.
				try {
					PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
					appVersion = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// One listener serves every link row and switches on the clicked view's id. Ids
				// not listed in the switch, such as ll_email, do nothing when clicked.
				View.OnClickListener link = v -> {
					switch (v.getId()) {
						case R.id.fb_group:
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://www.facebook.com/examplegame"));
							activity.startActivity(intent);
							break;
						case R.id.vk_group:
							Intent intent1 = new Intent(Intent.ACTION_VIEW);
							intent1.setData(Uri.parse("https://vk.com/examplegame"));
							activity.startActivity(intent1);
							break;
						case R.id.share:
							Intent sharingIntent = new Intent();
							sharingIntent.setAction(Intent.ACTION_SEND);
							sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getResources().getString(R.string.share_text), "https://game.example"));
							sharingIntent.setType("text/plain");
							activity.startActivity(Intent.createChooser(sharingIntent, activity.getResources().getText(R.string.share)));
							break;
						case R.id.inst_page:
							Intent instagramIntent = new Intent(Intent.ACTION_VIEW);
							instagramIntent.setData(Uri.parse("https://www.instagram.com/examplegame"));
							activity.startActivity(instagramIntent);
							break;
						case R.id.discord_page:
							Intent discordIntent = new Intent(Intent.ACTION_VIEW);
							discordIntent.setData(Uri.parse("https://discord.gg/example"));
							activity.startActivity(discordIntent);
							break;
						case R.id.email:
							sendEmail(activity, activity.getString(R.string.app_name));
							break;
					}
				};

				((TextView) aboutDialogContent.findViewById(R.id.about_textview)).setText(String.format(r.getString(R.string.about_text), appVersion));
				// Each id in this array must exist in dialog_about, or findViewById returns null
				// and setOnClickListener throws.
				int[] linksIds = {R.id.ll_email, R.id.email, R.id.vk_group, R.id.fb_group, R.id.fb_group, R.id.share, R.id.inst_page, R.id.discord_page};
				for (int linksId : linksIds) {
					aboutDialogContent.findViewById(linksId).setOnClickListener(link);
				}

				aboutDialog.setCustomView(aboutDialogContent);

				aboutDialog.setConfirmButton(r.getString(R.string.ok), null);
				// Info dismisses the about dialog and opens the first-start guide (case 3), which
				// recurses into this method.
				aboutDialog.setNeutralButton(r.getString(R.string.info_title), sweetAlertDialog -> {
					sweetAlertDialog.dismiss();
					showInfoDialog(activity, 3);
				});
				// Rules opens case 5 on top of the about dialog without dismissing it.
				aboutDialog.setCancelButton(r.getString(R.string.rules_title), sweetAlertDialog -> showInfoDialog(activity, 5));
				aboutDialog.show();
				break;
			case 3:
				// firstStart
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getResources().getString(R.string.first_start_dialog_title));
				@SuppressLint("InflateParams")
				View view = activity.getLayoutInflater().inflate(R.layout.dialog_about, null);
				TextView tv = view.findViewById(R.id.about_textview);
				tv.setText(activity.getResources().getString(R.string.game_mechanic_description));
				view.findViewById(R.id.ll_email).setVisibility(View.GONE);
				view.findViewById(R.id.ll_socials).setVisibility(View.GONE);
				builder.setView(view);
				// Only OK clears the first_start flag; commit() writes it synchronously. The flag
				// is left unchanged if the dialog is closed any other way.
				builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
					SharedPreferences.Editor editor = MenuActivity.sharedPreferences.edit();
					editor.putBoolean("first_start", false);
					editor.commit();
				});
				builder.show();
				break;
			case 5:
				new AlertDialog.Builder(activity).setTitle(R.string.rules_title).setMessage(R.string.rules_description).setPositiveButton("OK", null).show();
				break;
		}
		return null;
	}

	/**
	 * Edits a server entry in place: confirming writes the new name and address into serverInfo
	 * and then calls callback with a null message, so the owner can save and refresh. The address
	 * must not be empty; the title reuses the add-new string.
	 */
	public static void showEditServerDialog(final Activity activity, ServersListAdapter.ServerInfo serverInfo, final Handler.Callback callback) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		Context context = activity;
		final EditText editTextName = new EditText(context);
		if (GameSettings.darkMode)
			editTextName.setTextColor(Color.WHITE);
		editTextName.setHint(activity.getString(R.string.name));
		editTextName.setGravity(Gravity.CENTER);
		editTextName.setInputType(InputType.TYPE_CLASS_TEXT);
		editTextName.setPadding(30, 0, 30, 0);
		editTextName.setMaxEms(7);
		editTextName.setText(serverInfo.description);

		final EditText editTextServer = new EditText(context);
		if (GameSettings.darkMode)
			editTextServer.setTextColor(Color.WHITE);
		editTextServer.setHint("IP");
		editTextServer.setLines(2);
		editTextServer.setInputType(InputType.TYPE_CLASS_TEXT);
		editTextServer.setGravity(Gravity.CENTER);
		editTextServer.setPadding(30, 0, 30, 0);
		editTextServer.setMaxEms(9);
		editTextServer.setMinEms(9);
		editTextServer.setText(serverInfo.ip);

		layout.addView(editTextName);
		layout.addView(editTextServer);

		final SweetAlertDialog addServerDialog = new SweetAlertDialog(activity);
		addServerDialog.setTitleText(activity.getString(R.string.add_new));
		addServerDialog.setCustomView(layout);
		addServerDialog.setConfirmButton(R.string.ok, new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				String newName = editTextName.getText().toString();
				String newServer = editTextServer.getText().toString();
				// An empty address keeps the dialog open and leaves serverInfo unchanged, because
				// the return comes before both assignments.
				if (newServer.isEmpty()) {
					String str = activity.getString(R.string.cant_be_empty);
					str = String.format(str, "IP");
					Toaster.showError(str, 2);
					return;
				}
				serverInfo.description = newName;
				serverInfo.ip = newServer;
				// The fields are updated before the callback runs, so the handler already reads
				// the new values.
				callback.handleMessage(null);
				sweetAlertDialog.dismissWithAnimation();
			}
		});
		addServerDialog.setCancelButton(activity.getString(R.string.cancel), null);
		addServerDialog.show();
	}

	@SuppressLint("SetTextI18n")
	public static void showCoinsRewardDialog(int coins) {
		if (GameActivity.instance != null && GameActivity.visible) {
			final Context context = GameActivity.instance;
			GameActivity.instance.runOnUiThread(() -> {
				View view = LayoutInflater.from(context).inflate(R.layout.price_view, null);
				TextView price = view.findViewById(R.id.price);
				price.setText("+" + coins);
				int lvl = AppController.playerData.stats.getLevel();
				// lvl_coins_reward takes the current level and the coins, in that order.
				String coinsText = String.format(context.getString(R.string.lvl_coins_reward), lvl, coins);
				coinsText += "\n\n" + context.getString(R.string.share_double_coins);
				SweetAlertDialog coinsDialog = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
				// Not cancelable, so the dialog closes only through Cancel or Share, and each path
				// logs its own analytics event.
				coinsDialog.setCancelable(false);
				coinsDialog.setTitleText(coinsText);
				coinsDialog.setCustomView(view);
				coinsDialog.setCancelButton(context.getString(R.string.cancel), sweetAlertDialog -> {
					Analytics.logEvent("double_lvl_coins", "shared", "no");
					sweetAlertDialog.dismissWithAnimation();
				});
				coinsDialog.setConfirmButton(context.getString(R.string.share), sweetAlertDialog -> {
					sweetAlertDialog.dismissWithAnimation();
					// Sharing the score comes first; only when shareScore calls back is the
					// doubled reward claimed from the server. The success toast, sound and "yes"
					// event come only from the claim callback.
					GameActivity.instance.shareScore(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							ServerApi.claimCoinsReward(BonusSource.LVL_DOUBLE_COINS, new Handler.Callback() {
								@Override
								public boolean handleMessage(Message msg) {
									Toaster.showSuccess(String.format(context.getString(R.string.free_coins_toast), coins));
									SoundPlayer.play(context, R.raw.coins);
									Analytics.logEvent("double_lvl_coins", "shared", "yes");
									return false;
								}
							});
							return false;
						}
					}, "1");
				});
				coinsDialog.show();
				// The coin sound plays once when the dialog appears, and again only after a
				// successful claim.
				SoundPlayer.play(context, R.raw.coins);
			});
		}
	}

	@SuppressLint("SetTextI18n")
	public static SweetAlertDialog showManualIpDialog(final MenuActivity activity) {
		Analytics.logEvent("manualIpDialog", "action", "open");
		final EditText ip = new EditText(activity);
		ip.setId(R.id.tv_ip);

		final CheckBox keepIp = new CheckBox(activity);
		keepIp.setChecked(false);
		keepIp.setText(activity.getString(R.string.keep_ip));
		// A long press fills in the loopback address with port 1111 and ticks the box. Because the
		// box is ticked after the dialog is shown, the change listener set below already runs and
		// sets keepIp.
		keepIp.setOnLongClickListener(v -> {
			ip.setText("127.0.0.1:1111");
			keepIp.setChecked(true);
			return true;
		});
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		layout.addView(ip);
		layout.addView(keepIp);

		final CheckBox homeIp = new CheckBox(activity);
		homeIp.setText("Home IP");
		ip.setPadding(30, 0, 30, 0);
		// The field is prefilled with the stored region value when it is non-empty, and otherwise
		// with the stored server address.
		if (!AppController.serverRegion.isEmpty()) {
			ip.setText(AppController.serverRegion);
		} else {
			ip.setText(AppController.serverAddress);
		}

		final SweetAlertDialog alertDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
		alertDialog.setTitleText(activity.getString(R.string.enter_ip));
		alertDialog.setConfirmText(activity.getResources().getString(R.string.ok));
		alertDialog.setConfirmClickListener(sweetAlertDialog -> {
			// The trimmed text becomes both serverAddress and serverRegion, so the next prefill
			// above shows this same value.
			AppController.serverAddress = ip.getText().toString().trim();
			AppController.serverRegion = AppController.serverAddress;
			Analytics.saveSettings();
			activity.handler.sendEmptyMessage(4);
			sweetAlertDialog.dismiss();
			Analytics.logEvent("manualIpDialog", "action", "ok");
		});
		alertDialog.setCancelText(activity.getString(R.string.copy));
		alertDialog.setCancelClickListener(sweetAlertDialog -> {
			ClipboardHelper.copy(activity, ip.getText().toString(), true);
			Analytics.logEvent("manualIpDialog", "action", "copy");
		});
		alertDialog.setNeutralButton(activity.getString(R.string.list), sweetAlertDialog -> {
			activity.menuHelper.openServersList();
			Analytics.logEvent("manualIpDialog", "action", "list");
		});
		alertDialog.setCustomView(layout);
		alertDialog.show();

		// This listener is attached after show(), but before any user input, so only user or
		// long-press changes reach it, never setChecked(false) during setup.
		keepIp.setOnCheckedChangeListener((buttonView, isChecked) -> {
			GameSettings.keepIp = isChecked;
			if (isChecked) {
				Toaster.showInfo(R.string.keep_ip_description);
			}
			Analytics.logEvent("manualIpDialog", "action", "keepIPCheckBox");
		});
		return alertDialog;
	}

	/**
	 * Shows the unlocked skin's image and name, guarded and posted to the UI thread like
	 * showCoinsRewardDialog. The bitmap comes from SkinBitmapCache by the exact name given.
	 */
	public static void showSkinUnlockedDialog(final String skinName) {
		if (GameActivity.instance != null && GameActivity.visible) {
			final Context context = GameActivity.instance;
			GameActivity.instance.runOnUiThread(() -> {
				Bitmap skinBitmap = SkinBitmapCache.getInstance().getPremBitmap(skinName);
				BitmapDrawable skinDrawable = new BitmapDrawable(context.getResources(), skinBitmap);
				SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
				dialog.setTitleText(String.format(context.getString(R.string.skin_unlocked), skinName));
				dialog.setCustomImage(skinDrawable);
				dialog.setConfirmText(context.getString(R.string.ok));
				dialog.setCancelable(true);
				dialog.show();
			});
		}
	}

	/**
	 * Shows a partner promo: a logo loaded from a drawable resource, a description and an optional
	 * underlined link. The logo, the link and Get It all open url and log the partner title.
	 */
	public static void showPartnerDialog(final MenuActivity activity, int logo, String title, String desc, final String url, boolean showUrl) {
		View partnerView = LayoutInflater.from(activity).inflate(R.layout.dialog_web_client, null);
		ImageView logoView = (ImageView) partnerView.findViewById(R.id.iv_logo);
		Picasso.with(activity).load(logo).into(logoView);
		TextView urlTv = partnerView.findViewById(R.id.tv_link);
		TextView tv = partnerView.findViewById(R.id.tv_desc);
		urlTv.setText(url);
		tv.setText(desc);
		// Adds the underline flag to the existing paint flags instead of replacing them, so other
		// text flags are kept.
		urlTv.setPaintFlags(urlTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		urlTv.setVisibility(showUrl ? View.VISIBLE : View.GONE);
		View.OnClickListener openUrl = v -> {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			Analytics.logEvent("click_on_partner", "title", title);
		};
		urlTv.setOnClickListener(openUrl);
		logoView.setOnClickListener(openUrl);
		SweetAlertDialog serverAppDialog = new SweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		serverAppDialog.setCustomView(partnerView);
		serverAppDialog.setCancelButton(R.string.cancel, null);
		serverAppDialog.setConfirmButton(R.string.get_it, sweetAlertDialog -> {
			// The listener never reads its view argument, so a throwaway View is enough to reuse
			// it from the dialog button.
			openUrl.onClick(new View(activity));
		});
		serverAppDialog.show();
	}

	/**
	 * Builds the partners popup in a themed context and opens the matching partner dialog for each
	 * item. Unknown item ids do nothing.
	 */
	public static void showPartnersMenu(final MenuActivity activity, View buttonView) {
		Context wrapper = new ContextThemeWrapper(activity, R.style.MyPopupMenu);
		PopupMenu popup = new PopupMenu(wrapper, buttonView);
		popup.inflate(R.menu.partners_menu);
		popup.setOnMenuItemClickListener(item -> {
			switch (item.getItemId()) {
				case R.id.item_web_client:
					showPartnerDialog(activity, R.drawable.icon_web_logo, "Web Blob.io", activity.getString(R.string.web_ver_desc), "https://game.example", true);
					break;
				case R.id.item_blob_server:
					showPartnerDialog(activity, R.drawable.icon_blob_server, "Blob Server", activity.getString(R.string.server_app_description), "https://server.game.example", false);
					break;
				case R.id.item_brand_store:
					showPartnerDialog(activity, R.drawable.icon_brand_store, "Brand Store", "Here you can buy original souvenirs from Blob.io game!", "https://teespring.com/stores/examplegame", false);
					break;
			}
			// Returning false reports the click as not consumed; the dialog has already been
			// opened either way.
			return false;
		});
		// Icons are forced before show(), while the popup helper can still take the setting for
		// this display.
		forceShowPopupIcons(popup);
		popup.show();
	}

	/**
	 * Confirms a shop purchase and then calls ServerApi.buyItem. For free-coin items, the price
	 * slot shows a coin range taken from item.description; other items show item.price.
	 */
	public static void showPurchaseDialog(final ShopItem item, final Activity activity, final Handler.Callback callback) {
		View view = LayoutInflater.from(activity).inflate(R.layout.price_view, null);
		TextView price = view.findViewById(R.id.price);
		Integer resDescription = BoosterType.fromValue(item.id).getDescriptionRes();
		// A booster type with no description resource gets an empty description instead of a
		// failed lookup.
		String description = resDescription != null ? activity.getString(resDescription) : "";
		if (item.type == RewardType.FREECOINS) {
			// The second space-separated word of the description is the range: "Get 10-20 coins"
			// gives "10-20". The description must have at least two words.
			String coinsReward = item.description.split(" ")[1];
			if (AppController.playerData.hidden) {
				// Hidden players see both bounds doubled: "10-20" becomes "20-40". Each bound must
				// parse as an int, or parseInt throws.
				String[] borders = coinsReward.split("-");
				int minCoins = Integer.parseInt(borders[0]) * 2;
				int maxCoins = Integer.parseInt(borders[1]) * 2;
				coinsReward = minCoins + "-" + maxCoins;
			}
			price.setText(coinsReward);
			// The description resource takes the range first and the item count second.
			description = String.format(description, coinsReward, item.count);
		} else {
			price.setText(String.valueOf(item.price));
		}
		SweetAlertDialog buy = new SweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		buy.setConfirmText(activity.getResources().getString(R.string.ok));
		// The title is built with b and br markup around the label and description.
		buy.setTitleText("<b>" + item.getLabel() + ":</b><br/>" + description);
		buy.setCustomView(view);
		buy.setCancelText(activity.getString(R.string.cancel));
		buy.setConfirmButton(activity.getString(R.string.ok), sDialog -> {
			// The dialog is dismissed before the request starts, so the result arrives only as a
			// toast.
			sDialog.dismiss();
			ServerApi.buyItem(item.id, new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// The caller's callback runs first, with a null message, whatever the response
					// holds.
					if (callback != null) callback.handleMessage(null);
					if (item.type == RewardType.FREECOINS) {
						if (msg != null) {
							JSONObject data = (JSONObject) msg.obj;
							// The reward toast and sound appear only if the response object has
							// reward_value; a null message or a missing key shows nothing.
							if (data.has("reward_value")) {
								int coins = data.optInt("reward_value", 0);
								Toaster.showMessage(String.format(activity.getString(R.string.free_coins_toast), coins), Toast.LENGTH_LONG);
								SoundPlayer.play(activity, R.raw.coins);
							}
						}
					} else {
						Toaster.showMessage(String.format(activity.getString(R.string.bought_succeed), item.name), Toast.LENGTH_LONG);
					}
					return false;
				}
			});
		});
		buy.show();
	}

	/**
	 * Lists a replay header as one text line per field. titles and values are parallel arrays, and
	 * each title's %s is filled with the value at the same index.
	 */
	public static void showReplayInfoDialog(Context context, ReplayHeader header) {
		LinearLayout llInfo = new LinearLayout(context);
		llInfo.setOrientation(LinearLayout.VERTICAL);
		String[] titles = {"Author ID: %s", "IP: %s", "GameMode: %s", "Date: %s", "GameVersion: %s", "OS: %s", "Device: %s"};
		String[] values = {
				String.valueOf(header.authorId), header.ip, header.gameMode,
				new Date(header.date).toString(),
				"(" + header.clientVersion + ") " + header.replayDetails,
				Platform.fromId(header.playerCount).toString() + " " + header.osVersion,
				header.deviceName
		};
		for (int i = 0, valuesLength = values.length; i < valuesLength; i++) {
			TextView textView = new TextView(context);
			if (i == 0) {
				// An author id of "0" shows the unknown-user label and is not clickable; any other
				// id is underlined and opens that user's profile.
				if (values[i].equals("0")) {
					textView.setText(String.format(titles[i], context.getString(R.string.unknown_user)));
				} else {
					textView.setText(Html.fromHtml(String.format(titles[i], "<u>" + values[i] + "</u>")));
					textView.setClickable(true);
					// The loop index is copied into an effectively final local so the lambda can
					// capture it.
					int index = i;
					textView.setOnClickListener(v -> openUserInfo(context, values[index]));
				}
			} else {
				textView.setText(String.format(titles[i], values[i]));
			}
			llInfo.addView(textView);
		}
		SweetAlertDialog replayDialog = new SweetAlertDialog(context);
		replayDialog.setTitleText("Replay info");
		replayDialog.setCustomView(llInfo);
		replayDialog.show();
	}

	/**
	 * Builds the score summary text. For example, score 1234 with 5 xp and a best of 2000 gives
	 * the score_result text, then " & 5 xp", then a br tag and the best-score label with 2000,
	 * each number run through the shared formatter.
	 */
	public static String formatScoreText(Activity activity, int score) {
		DecimalFormat df = NumberFormatter.getFormatter();
		String scoreDialogDesc = String.format(activity.getString(R.string.score_result), df.format(score));
		// Logged-out players get only the score line.
		if (AppController.isLoggedIn) {
			int xps = AppController.playerData.stats.kills;
			// Zero xp is omitted, not shown as "0 xp".
			if (xps != 0) {
				scoreDialogDesc += " & " + df.format(xps) + " xp";
			}
			if (AppController.playerData.records.containsKey(AppController.gameMode)) {
				int bestScore = 0;
				try {
					// Records are stored as strings keyed by game mode. A value that does not
					// parse stays 0, and a best score of 0 is left out.
					bestScore = Integer.parseInt(AppController.playerData.records.get(AppController.gameMode));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (bestScore != 0) {
					scoreDialogDesc += "<br/>" + activity.getString(R.string.score_result_best) + " " + df.format(bestScore);
				}
			}
		}
		return scoreDialogDesc;
	}

	/**
	 * Lets the player pick a region from radio buttons while PingMonitor shows live delays for NA,
	 * EU and AS. Picking a region applies it at once, closes the dialog and refreshes the settings
	 * screen.
	 */
	public static void showRegionDialog(final SettingsActivity activity) {
		View dialogView = activity.getLayoutInflater().inflate(R.layout.regions_radio_group, null);
		RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.radio_group);
		LinearLayout pingsList = (LinearLayout) dialogView.findViewById(R.id.ll_delays_container);
		PingMonitor monitor = new PingMonitor(pingsList, new Region[]{Region.NA, Region.EU, Region.AS});
		int id = R.id.rb_eu;
		// Any region outside these three cases keeps EU checked, the value id starts with.
		switch (GameSettings.region) {
			case EU:
				id = R.id.rb_eu;
				break;
			case NA:
				id = R.id.rb_na;
				break;
			case AS:
				id = R.id.rb_as;
				break;
		}
		// The initial check is made before the change listener is attached, so showing the dialog
		// does not count as a region change.
		rg.check(id);

		final SweetAlertDialog dialog = new SweetAlertDialog(activity);
		dialog.setCustomView(dialogView);
		dialog.setTitle(activity.getString(R.string.guide_select_region));
		rg.setOnCheckedChangeListener((group, id1) -> {
			Region region = Region.EU;
			switch (id1) {
				case R.id.rb_eu:
					region = Region.EU;
					break;
				case R.id.rb_na:
					region = Region.NA;
					break;
				case R.id.rb_as:
					region = Region.AS;
					break;
			}
			// The region goes through AppController before onResume(), so the screen redraws with
			// the new value.
			AppController.getInstance().setRegion(region);
			dialog.dismissWithAnimation();
			activity.onResume();
			Analytics.logEvent("showSelectRegion", "change_region", region.toString());
		});
		// No confirm button: choosing a radio button is the only way to apply a region.
		dialog.hideConfirmButton();
		// The ping monitor stops on every dismiss, whether from a selection or from closing the
		// dialog.
		dialog.setOnDismissListener(dialogInterface -> monitor.stop());
		dialog.show();
	}

	public static void showCustomServerDialog(final Activity activity, final ProgressDialog progressDialog, final String id, final Handler.Callback callback) {
		// The dialog appears 2000 ms later on the main looper, unless the activity is finishing by
		// then. A progress dialog that is still showing is dismissed first.
		new Handler(activity.getMainLooper()).postDelayed(() -> {
			if (activity.isFinishing()) return;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// The id is shown in a disabled field, so it can be read but not changed; Copy and
			// Share always use the original id.
			final EditText idEditText = new EditText(activity);
			idEditText.setText(id);
			idEditText.setTextColor(GameSettings.darkMode ? Color.WHITE : Color.BLACK);
			idEditText.setGravity(Gravity.CENTER);
			idEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			idEditText.setMaxEms(11);
			idEditText.setEnabled(false);
			final SweetAlertDialog mSweetAlertDialog = new SweetAlertDialog(activity);
			mSweetAlertDialog.setTitleText(activity.getString(R.string.custom_server_created));
			mSweetAlertDialog.setCustomView(idEditText);

			mSweetAlertDialog.setConfirmButton(activity.getString(R.string.join_game), sweetAlertDialog -> {
				// The callback runs with a null message before the dialog closes.
				callback.handleMessage(null);
				sweetAlertDialog.dismiss();
			});
			mSweetAlertDialog.setCancelButton(activity.getString(R.string.copy), sDialog -> ClipboardHelper.copy(activity, id, true));

			mSweetAlertDialog.setNeutralButton(activity.getString(R.string.share), sweetAlertDialog -> {
				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				// Colons become slashes for the share link, so an id "host:7" is shared as the
				// link base followed by "host/7".
				String link = id.replace(":", "/");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, "play.example/" + link);
				sharingIntent.setType("text/plain");
				// NEW_TASK lets the chooser start even though this runs from a delayed post, not a
				// direct activity callback.
				sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent chooser = Intent.createChooser(sharingIntent, activity.getText(R.string.share));

				if (!activity.isFinishing())
					activity.startActivity(chooser);
			});
			mSweetAlertDialog.show();
		}, 2000);
	}

	/**
	 * Explains VIP benefits; the preview row and its info icon open BorderPreviewActivity. Only
	 * players who are not hidden get the Get It button that runs okListener. inGame changes the
	 * title, hides the VIP mark and picks which analytics event name is used.
	 */
	public static void showVipDialog(Activity activity, boolean inGame, SweetAlertDialog.OnSweetClickListener okListener) {
		// The dark dialog style is switched off while this dialog is created and restored afterwards
		boolean wasDarkStyle = false;
		// The static flag DARK_STYLE is cleared for the build and show of this dialog, and restored
		// only if it was set on entry. It is restored after show(), so any code that reads it after this
		// method returns sees its original value.
		if (SweetAlertDialog.DARK_STYLE) {
			SweetAlertDialog.DARK_STYLE = false;
			wasDarkStyle = true;
		}

		String analyticsTitle = inGame ? "VIPDescriptionDialogInGame" : "VIPDescriptionDialog";
		Analytics.logEvent(analyticsTitle, "action", "open");
		// The dialog and its layout use the MyPopupMenu theme, because both are inflated and built
		// through this themed wrapper.
		Context wrapper = new ContextThemeWrapper(activity, R.style.MyPopupMenu);
		@SuppressLint("InflateParams")
		View dialogView = ((LayoutInflater) wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_vip_description, null);

		if (inGame) {
			((TextView) dialogView.findViewById(R.id.tv_title)).setText(activity.getString(R.string.dialog_vip_desc_title2));
			dialogView.findViewById(R.id.iv_vip_mark).setVisibility(View.GONE);
		}

		final SweetAlertDialog vipDialog = new SweetAlertDialog(wrapper, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		vipDialog.setCustomView(dialogView);
		vipDialog.setConfirmText(activity.getResources().getString(R.string.ok));
		View.OnClickListener borderPreviewListener = v -> {
			Intent intent = new Intent(activity, BorderPreviewActivity.class);
			activity.startActivity(intent);
			Analytics.logEvent(analyticsTitle, "action", "border_preview_click");
		};
		View vipRow = dialogView.findViewById(R.id.iv_vip_cell);
		vipRow.setOnClickListener(borderPreviewListener);
		// The preview row pulses for 800 ms per cycle and repeats until the view is gone.
		Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);
		pulse.setDuration(800);
		pulse.setRepeatCount(Animation.INFINITE);
		vipRow.setAnimation(pulse);
		vipRow.animate();
		dialogView.findViewById(R.id.iv_vip_cell_info).setOnClickListener(borderPreviewListener);

		if (!AppController.playerData.hidden) {
			vipDialog.setConfirmButton(activity.getString(R.string.get_it), okListener);
		}
		vipDialog.show();
		if (wasDarkStyle) {
			SweetAlertDialog.DARK_STYLE = true;
		}
	}

	/**
	 * Shows a skin picked from a list row. The name comes from that row's R.id.name text, and the
	 * image is loaded asynchronously by the lowercase name. Watch opens that skin's video channel.
	 */
	public static void showSkinPreviewDialog(Context context, View view, SweetAlertDialog.OnSweetClickListener okListener) {
		final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
		final String name = ((TextView) view.findViewById(R.id.name)).getText().toString();
		dialog.setTitleText(name);
		// The dialog is set up and shown only inside the load callback, so nothing appears until
		// the bitmap arrives.
		SkinBitmapCache.getInstance().loadSkinBitmap(name.toLowerCase(), bitmap -> {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			dialog.setCustomImage(bitmapDrawable);
			dialog.setCancelText(context.getString(R.string.cancel));
			dialog.setConfirmText(context.getString(R.string.ok));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setConfirmClickListener(okListener);
			dialog.setCancelButton(R.string.watch, sweetAlertDialog -> {
				// The lowercase name must have an entry in SkinConfig.skinsByName; its key is used
				// as the channel path segment.
				String url = String.format("https://www.youtube.com/channel/%s/videos", SkinConfig.skinsByName.get(name.toLowerCase()).getKey());
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				context.startActivity(browserIntent);
			});
			dialog.show();
		});
	}

	// Asks before joining a server that needs it (a coins battle takes the bet); join runs the callback.
	public static void showServerConfirmDialog(final MenuActivity activity, ServerInfo info, final ActionCallback joinCallback) {
		SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
		dialog.setTitleText(info.getDisplayName());
		dialog.setContentText(activity.getString(R.string.coins_battle) + info.betValue);
		// The join callback runs only from this button; Cancel just closes the dialog.
		dialog.setConfirmButton(activity.getString(R.string.join_game), sweetAlertDialog -> {
			sweetAlertDialog.dismissWithAnimation();
			joinCallback.onAction();
		});
		dialog.setCancelButton(activity.getString(R.string.cancel), null);
		dialog.show();
	}

	/**
	 * Shows the changelog title and text with the default dialog buttons and no callbacks.
	 */
	public static void showChangelogDialog(final MenuActivity activity) {
		SweetAlertDialog dialog = new SweetAlertDialog(activity);
		dialog.setTitleText(activity.getString(R.string.changelog_title));
		dialog.setContentText(activity.getString(R.string.changelog_text));
		dialog.show();
	}

}
