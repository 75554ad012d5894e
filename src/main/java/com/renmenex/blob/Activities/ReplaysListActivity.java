/*
 * Lists the replay files in the replay directory, newest first, and lets the player open, inspect,
 * share or delete each one. In onCreate, loadReplays fills the replays list once, wrapping each
 * file in a ReplayEntry whose title, address and mode come from the file name, and ReplayAdapter
 * renders that same list. A row tap starts GameActivity in replay mode through static GameSettings
 * fields. Each row's button opens a popup menu whose items go through onReplayMenuItem to the
 * info, delete, share and video actions. Deleting removes the file first and only then the list
 * entry.
 */
package com.renmenex.blob.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.ServerConstants;
import com.renmenex.blob.Models.TooNewReplayVerException;
import com.renmenex.blob.Other.packet.ReplayHeader;
import com.renmenex.blob.R;
import com.renmenex.blob.utils.Analytics;
import com.renmenex.blob.utils.Toaster;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;

public class ReplaysListActivity extends BaseActivity {
	private ReplayAdapter adapter;
	/**
	 * Changed by loadReplays and deleteReplay; the adapter reads it by index.
	 */
	private ArrayList<ReplayEntry> replays = new ArrayList<>();


	/**
	 * Reads the whole file, parses its header and shows it in a dialog; an IOException or
	 * TooNewReplayVerException is only printed, and no dialog appears.
	 */
	private void      showReplayInfo(ReplayEntry replay) {
		try {
			byte[] data = readReplayBytes(replay);

			ReplayHeader header = new ReplayHeader();
			header.readHeader(data);

			DialogHelper.showReplayInfoDialog(this, header);

		} catch (IOException | TooNewReplayVerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the entire file into one array sized from its length; on any failure the file is
	 * closed and the error rethrown, otherwise it is closed after the read.
	 */
	private byte[] readReplayBytes(ReplayEntry replay) throws IOException{
		RandomAccessFile raf = new RandomAccessFile(replay.file, "r");
		byte[] data;
		try {
			data = new byte[(int)raf.length()];
			raf.readFully(data);
		} catch (Throwable e) {
			try {
				raf.close();
			} catch (Throwable ignored) { }
			throw e;
		}
		raf.close();
		return data;
	}

	private boolean onReplayMenuItem(ReplayEntry replay, MenuItem item){
		switch (item.getItemId()){
			case R.id.btn_info:
				showReplayInfo(replay);
				break;
			case R.id.btn_delete:
				confirmDelete(replay);
				break;
			case R.id.btn_share:
				shareReplay(replay);
				break;
			case R.id.btn_get_video:
				showRenderBotDialog();
				break;
		}

		// Returns false for every item, including ids that match no case.
		return false;
	}

	private void showRenderBotDialog(){
		String message = getString(R.string.render_bot_desc);

        TextView tvMessage = new TextView(this);
        tvMessage.setText(Html.fromHtml(message));
        tvMessage.setGravity(Gravity.CENTER);

		SweetAlertDialog dialog = new SweetAlertDialog(ReplaysListActivity.this);

		dialog.setTitleText(getString(R.string.get_video));
        dialog.setCancelable(false);
		dialog.setCustomView(tvMessage);
		// The dialog is not cancelable, so it closes through openRenderBotDiscord, which opens the
		// link with a viewing app and then dismisses the dialog.
		dialog.setConfirmClickListener(this::openRenderBotDiscord);
		dialog.show();
	}

	private void openRenderBotDiscord(SweetAlertDialog sweetAlertDialog){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://discord.gg/example"));
		startActivity(intent);

		Analytics.logEvent("Replays", "action", "openRenderBotDiscord");
		sweetAlertDialog.dismissWithAnimation();

	}

	private void      openReplay(ReplayEntry replay) {
		Analytics.logEvent("Replays", "action", "openReplay");
		// The replay is passed through static settings rather than intent extras: replay mode on,
		// URI cleared and absolute file path set. With SINGLE_TOP, a GameActivity already at the
		// top of the stack is reused instead of a new one being created.
		GameSettings.replayMode = true;
		GameSettings.replayUri = null;
		GameSettings.replayPath = replay.file.getAbsolutePath();

		Intent intent = new Intent(ReplaysListActivity.this, GameActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private void      shareReplay(ReplayEntry replay) {
		Intent intentShareFile = new Intent(Intent.ACTION_SEND);
		if( replay.file.exists()) {
			Analytics.logEvent("Replays", "action", "shareReplay");
			// The authority is the package name plus .provider and has to match the FileProvider
			// declared for the app; the read-permission flag lets the receiving app open the
			// content URI. If the file is missing, nothing happens.
			Uri uriToFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", replay.file);
			intentShareFile.setType("application/octet-stream");
			intentShareFile.setData(uriToFile);
			intentShareFile.putExtra(Intent.EXTRA_STREAM, uriToFile);
			intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(intentShareFile, getString(R.string.share)));
		}
	}

	private void confirmDelete(final ReplayEntry replay){
		SweetAlertDialog dialog = new SweetAlertDialog(ReplaysListActivity.this, 3);
		dialog.setTitleText("Delete replay?");
		dialog.setContentText(replay.ip + " " + replay.getTitle());
		// The confirm-side button is labeled cancel and has no listener; the cancel-side button is
		// labeled delete and is the one that calls deleteReplay.
		dialog.setConfirmButton(R.string.cancel, null);
		dialog.setCancelButton(R.string.delete, sweetAlertDialog -> deleteReplay(replay, sweetAlertDialog));
		dialog.show();
	}


	private void showAbout(){
		SweetAlertDialog dialog = new SweetAlertDialog(ReplaysListActivity.this);
		dialog.setTitleText(getString(R.string.replays));
		dialog.setContentText(getString(R.string.file_title) + ":<br/>" + ServerConstants.replayDirectory);

		dialog.show();
	}

	private void showReplayMenu(final ReplayEntry replay, View view){
		ContextThemeWrapper ctw = new ContextThemeWrapper(ReplaysListActivity.this, R.style.MyPopupMenu);
		PopupMenu popup = new PopupMenu(ctw, view);
		popup.inflate(R.menu.replay_item_menu);
		popup.setOnMenuItemClickListener((menuItem -> onReplayMenuItem(replay, menuItem)));

		popup.show();
	}

	private void deleteReplay(ReplayEntry replay, SweetAlertDialog sweetAlertDialog) {
		// The entry leaves the list only when the file was actually deleted, so list and directory
		// stay matched; the dialog closes either way.
		if(replay.file.delete()){
			replays.remove(replay);
			adapter.notifyDataSetChanged();
			Toaster.show(R.string.deleted, 4);

			Analytics.logEvent("Replays", "action", "delete");
		}else{
			Toaster.showText("Something went wrong!", 2);
		}

		sweetAlertDialog.dismissWithAnimation();
	}

	private void onReplayClicked(AdapterView<?> adapterView, View view, int pos, long l) {
		ReplayEntry replay = adapter.getItem(pos);
		openReplay(replay);

	}

	private void       loadReplays() {
		File pathfile = new File(ServerConstants.replayDirectory);

		// listFiles returns null when the directory is missing, is not a directory or cannot be
		// listed; the list is then left as it was.
		File[] files = pathfile.listFiles();

		if( files == null){
			return;
		}

		replays.clear();

		for(File file : files) {
			replays.add(new ReplayEntry(file));
		}
		// newest first
		Collections.sort(replays, (o1, o2) -> {
			long listEntry2Date = o2.file.lastModified();
			long listEntryDate = o1.file.lastModified();

			return (listEntry2Date < listEntryDate) ? -1 : (listEntry2Date == listEntryDate) ? 0 : 1;
		});
	}



	/**
	 * Holds one replay file and the fields parsed from its name; every field starts as an empty
	 * string.
	 */
	static class ReplayEntry {

		File file;
		private String title = "", ip = "", gameMode = "";

		ReplayEntry(File file) {
			this.file = file;

			try {
				// The name is split on underscores into time, date, address and mode:
				// 0930_1207_host,1234_mode.blobio gives title 09:30 12/07, ip host:1234 and mode
				// mode. A fifth part is joined back onto the mode with an underscore; with six or
				// more parts only the fourth is kept.
				String[] elements = file.getName().replace(".blobio", "").split("_");
				String time = elements[0].substring(0, 2) + ":" + elements[0].substring(2, 4);
				String date = elements[1].substring(0, 2) + "/" + elements[1].substring(2, 4);
				title = time + " " + date;

				ip = elements[2].replace(",", ":");
				gameMode = elements[3] + (elements.length == 5 ? "_" + elements[4] : "");

			}catch (Exception ex){
				ex.printStackTrace();
			}
		}

		String getTitle(){
			return title;
		}
	}

	class ReplayAdapter extends BaseAdapter {
		protected LayoutInflater inflater;

		ReplayAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return replays.size();
		}

		public ReplayEntry getItem(int i) {
			return replays.get(i);
		}

		private void showMenuForItem(int i, View view, View source){
			showReplayMenu(getItem(i), view);
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * A recycled row keeps its layout but looks its views up again; the button listener is
		 * replaced on every bind, so it uses this row's current position.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			if ( view == null ) {
				view = inflater.inflate(R.layout.listitem_replay, parent, false);
			}

			ReplayEntry replay = getItem(position);

			TextView tvName = (TextView) view.findViewById(R.id.name);
			TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
			TextView tvGameMode = (TextView) view.findViewById(R.id.tv_game_mode_name);
			View button = view.findViewById(R.id.btn_delete);

			tvName.setText(replay.getTitle());
			tvIp.setText(replay.ip);
			tvGameMode.setText(replay.gameMode);
			button.setOnClickListener(view1 -> showMenuForItem(position, button, view1));

			return view;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if( GameSettings.darkMode) {
			setTheme(android.R.style.Theme_Holo);
		}

		applyTheme();
		//Remove notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.activity_replays);
		updateBackground();


		// Loaded before the adapter is created; the empty view shows when no files were found.
		loadReplays();

		ListView listView   = (ListView)findViewById(R.id.listView);
		View empty = (View) findViewById(R.id.empty_view);
		adapter    = new ReplayAdapter(this);
		listView.setAdapter(adapter);
		listView.setEmptyView(empty);
		listView.setOnItemClickListener((adapterView, view, pos, l) -> onReplayClicked(adapterView, view, pos, l));

		Analytics.logEvent("Replays", "action", "open");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.replays_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.action_about){
			showAbout();
		}
		return super.onOptionsItemSelected(item);
	}
}
