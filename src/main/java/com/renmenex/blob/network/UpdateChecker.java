/*
 * Compares the installed versionCode with the latest one the server publishes, on a background
 * thread, and then shows a dialog on the UI thread that opens the update link. The same fetch also
 * applies remote config: it enables dc, sets the ad-free game time and pulses two menu icons. The
 * static fields carry values from the fetch to the dialog, so showUpdateDialog depends on
 * fetchLatestVersion having run first.
 */
package com.renmenex.blob.network;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Activities.MenuActivity;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.ServerConstants;
import com.renmenex.blob.R;
import com.renmenex.blob.ads.AdManager;
import com.renmenex.blob.utils.Analytics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateChecker
{
	private static int latestVersion;
	private static int installedVersion;
	private static String updateLink;

	public static void checkForUpdate(final Activity activity)
	{
		// The network fetch runs on its own thread, because Android does not allow network I/O on
		// the main thread.
		new Thread(
				() -> {
					try
					{
						PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
						installedVersion = pInfo.versionCode;

						// A failed fetch returns installedVersion, so the comparison is false and
						// no dialog appears.
						if (installedVersion < fetchLatestVersion(activity))
							showUpdateDialog(activity);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}
				}
		).start();
	}

	private static int fetchLatestVersion(final Activity activity)
	{
		try
		{
			URL url = new URL("http://lb.game.example/cl_ver");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(500);
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			StringBuilder buf = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null)
				buf.append(line);

			JSONObject json = new JSONObject(buf.toString());
			JSONObject pack;

			// useTestVersion selects the testVersion entry, and otherwise the gp entry is read; a
			// missing entry throws and ends in the catch.
			if (Analytics.useTestVersion)
				pack = json.getJSONObject("versions").getJSONObject("testVersion");
			else
				pack = json.getJSONObject("versions").getJSONObject("gp");
			// A missing versionCode gives 0, which is below any positive installed version, so no
			// prompt is shown.
			latestVersion = pack.optInt("versionCode", 0);
			updateLink = pack.optString("link", "");

			if (pack.has("config"))
			{
				JSONObject config = pack.getJSONObject("config");
				// Only the presence of dc matters; its value is never read.
				if (config.has("dc"))
				{
					GameSettings.dcEnabled = true;
				}
				if (config.has("adsFreeTime"))
				{
					AdManager.setGameTimeLimit(config.getInt("adsFreeTime"));
				}
				if (config.optBoolean("hexaFullScreenAds", false))
				{
					if (activity instanceof MenuActivity)
					{
						final ImageView ivHexa = ((MenuActivity) activity).ivHexa;
						final ImageView ivSnake = ((MenuActivity) activity).ivSnake;

						// View changes must happen on the UI thread, so the pulses are posted
						// through ivHexa.
						ivHexa.post(() -> {
							pulseView(activity, ivHexa);
							pulseView(activity, ivSnake);
						});
					}
				}
			}
			return latestVersion;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return installedVersion;
		}
	}

	private static void showUpdateDialog(final Activity activity)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Skips the dialog when the activity is already finishing, because showing a
				// dialog on it can throw.
				if (activity.isFinishing() == false)
				{
					SweetAlertDialog sDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);

					sDialog.setTitle(activity.getString(R.string.update_title));

					// No link from the server: fall back to the store page of this package
					if (updateLink == null || updateLink.isEmpty())
						updateLink = ServerConstants.StoreLinks.storeUrlPrefix + activity.getPackageName();

					sDialog.setContentText(activity.getString(R.string.update_message));
					sDialog.setConfirmButton(activity.getString(R.string.ok), new SweetAlertDialog.OnSweetClickListener()
					{
						@Override
						public void onClick(SweetAlertDialog sDialog)
						{
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(updateLink));
							activity.startActivity(i);
							sDialog.dismiss();
						}
					});
					sDialog.setCancelButton(activity.getString(R.string.cancel), null);
					sDialog.show();
				}
			}
		});
	}

	/**
	 * Makes the view visible and attaches the pulse animation with an 800 ms cycle that repeats
	 * without end.
	 */
	private static void pulseView(Activity context, ImageView iv)
	{
		iv.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.pulse);

		anim.setDuration(800);
		anim.setRepeatCount(ValueAnimator.INFINITE);
		iv.setAnimation(anim);
		iv.animate();
	}
}
