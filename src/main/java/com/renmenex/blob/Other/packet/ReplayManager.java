/*
 * Records incoming game packets and a rolling set of world snapshots, writes them into a replay
 * file, and plays such a file back. onPacket sorts packets into control and update lists and takes
 * a snapshot every 25 tick packets. saveReplay lays out a byte dump made of a header,
 * length-prefixed blocks and the oldest snapshot, then writes it to disk. For playback,
 * startPlayback runs playLoop on its own thread. playLoop loads the dump, reads blocks back in the
 * same order, restores snapshot cells into the world, and passes each block to the socket at a
 * paced rate. dump and dumpPosition are shared by both the save and the playback paths.
 */
package com.renmenex.blob.Other.packet;

import android.net.Uri;
import android.os.Build;

import com.badlogic.gdx.utils.StreamUtils;
import com.renmenex.blob.Activities.GameActivity;
import com.renmenex.blob.AppController;
import com.renmenex.blob.Drawing.TouchView;
import com.renmenex.blob.Models.Platform;
import com.renmenex.blob.Models.TooNewReplayVerException;
import com.renmenex.blob.Other.DialogHelper;
import com.renmenex.blob.Other.GameSettings;
import com.renmenex.blob.Other.ServerConstants;
import com.renmenex.blob.R;
import com.renmenex.blob.game.Cell;
import com.renmenex.blob.game.GameSocket;
import com.renmenex.blob.game.WorldClient;
import com.renmenex.blob.net.handlers.PlayerListHandler;
import com.renmenex.blob.utils.DeviceInfo;
import com.renmenex.blob.utils.Toaster;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.java_websocket.client.WebSocketClient;

public class ReplayManager {
	private static boolean debugEnabled = false;
	/**
	 * Snapshots can reach maxSnapshots + 1 before takeSnapshot starts recycling, since it tests
	 * with >.
	 */
	private final int maxSnapshots = GameSettings.maxReplaySnapshots;
	private final WorldClient game;
	/**
	 * Holds packets with ids 0x40 and 0x65; these are never trimmed, so every saved replay
	 * contains all of them.
	 */
	private final ArrayList<ByteBuffer> controlPackets = new ArrayList<>(10);
	/**
	 * Holds packets stored after the first snapshot; takeSnapshot trims its front as old snapshots
	 * are dropped.
	 */
	private final LinkedList<ByteBuffer> updatePackets = new LinkedList<>();
	private final LinkedList<Snapshot> snapshots = new LinkedList<>();
	private String filePath;
	/**
	 * First update packet that takeSnapshot may delete; the 0x63 packets before it are kept, and
	 * the index persists across calls.
	 */
	private int packetIndex = 0;

	/**
	 * Cursor into dump, used for writing when saving and for reading during playback.
	 */
	private int dumpPosition = 0;
	/**
	 * Set at the first 25-tick boundary, so the first snapshot is only taken at the second one,
	 * after 50 tick packets.
	 */
	private boolean snapshotPending;
	private int tickCount = 0;
	private byte[] dump;
	private Date date = new Date();
	private ReplayHeader header = new ReplayHeader();
	private Thread playbackThread;

	public ReplayManager(WorldClient world) {
		this.game = world;

		// Presets the file used for playback; when recording, captureSnapshot replaces filePath
		// with a timestamped name.
		if (!GameSettings.replayPath.isEmpty()) {
			this.filePath = GameSettings.replayPath;
		}
	}

	/**
	 * The field order must match ReplayHeader.readHeader. Flag bits are: bit 0 hidden numbers, bit
	 * 1 secondHeaderFlag, bit 2 theme enabled; for example, hidden numbers plus theme gives 1 | 4
	 * = 5. Only the bytes written (buf.position()) are copied into dump, not all 1024.
	 */
	private void writeHeader() {
		ByteBuffer buf = ByteBuffer.allocate(1024);

		buf.putInt(DeviceInfo.getVersionCode()); // 4b
		buf.putInt(Platform.ANDROID.getId()); // 4b
		buf.putInt(AppController.serverVersionCode); // 4b
		buf.putInt((int) Math.abs(game.viewport.left)); // 4b
		buf.putInt((int) Math.abs(game.viewport.top)); // 4b
		buf.putLong(date.getTime()); // 8b

		PacketCodec.writeString(buf, AppController.serverAddress);
		PacketCodec.writeString(buf, AppController.gameMode.toString());
		PacketCodec.writeString(buf, "");
		// readHeader splits these three lines back into replayDetails, deviceName and osVersion.
		PacketCodec.writeString(buf, DeviceInfo.getAppVersion() + "\n" + DeviceInfo.getDeviceName() + "\n" + Build.VERSION.RELEASE);
		PacketCodec.writeString(buf, "");

		int flag1 = PlayerListHandler.hideNumbers ? 1 : 0;

		if (GameSettings.secondHeaderFlag)
			flag1 |= 1 << 1;

		if (GameSettings.ThemeOptions.enabled)
			flag1 |= 1 << 2;

		buf.put((byte) flag1); // 1b
		buf.put((byte) 0); // 1b
		buf.put((byte) 0); // 1b
		// A level of 0 stands for an unknown level.
		buf.putInt(AppController.playerData.isLevelUnknown() ? 0 : AppController.playerData.getLevel()); // 4b

		// free space for future use
		buf.putInt(0);
		buf.putInt(0);

		System.arraycopy(buf.array(), 0, dump, dumpPosition, buf.position());
		dumpPosition += buf.position();
	}

	/**
	 * Writes a 2-byte little-endian length, then the payload copied from index 0 of the backing
	 * array up to limit, ignoring position. Lengths above 65535 do not fit in the two bytes; for
	 * example, 300 is stored as 0x2C, 0x01.
	 */
	private void writeBlock(ByteBuffer buf) {
		int size = buf.limit();

		//need to write size as a 16b number so read/write methods should be in sync
		dump[dumpPosition++] = (byte) (size & 0xff);
		dump[dumpPosition++] = (byte) (size >> 8);// hi byte

		System.arraycopy(buf.array(), 0, dump, dumpPosition, size);
		dumpPosition += size;
	}

	/**
	 * Once over the limit, the oldest snapshot is moved to the tail for reuse. Update packets are
	 * then removed from packetIndex onward until 25 tick (0x10) packets, the 25th included, are
	 * gone; 0x63 packets are stepped over and kept. Recycled PacketData objects are reused, and
	 * only cellCount and buffers are reset.
	 */
	private Snapshot takeSnapshot() {
		Snapshot snapshot;
		if (snapshots.size() > maxSnapshots) {
			snapshot = snapshots.removeFirst();

			// delete this X tick packets
			int ticks = 0;
			while (ticks < 25) {
				int packetId = updatePackets.get(packetIndex).get() & 0xFF;
				if (packetId == 0x63) {
					packetIndex++;
					continue;
				}
				if (packetId == 0x10) {
					ticks++;
				}
				updatePackets.remove(packetIndex);
			}

			snapshot.cellCount = 0;
			snapshot.buffers.clear();

			snapshots.add(snapshot);
			log("Recycling snapshot");
			log("updatePackets.size() = " + updatePackets.size());
		} else {
			snapshot = new Snapshot();
			snapshots.add(snapshot);
			log("Creating new snapshot");
		}

		return snapshot;
	}

	/**
	 * Also resets date, which writeHeader stores as the recording time. Colons in the server
	 * address become commas, for example host:8080 becomes host,8080.
	 */
	private String buildFileName() {
		date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("HHmmss_ddMMyy", Locale.ROOT);
		String formattedDate = format.format(date);
		return ServerConstants.replayDirectory + formattedDate + "_" + AppController.serverAddress.replace(":", ",") + "_" + AppController.gameMode.toString() + ".blobio";
	}

	/**
	 * The block is id 0xF5, a short cell count, then the encoded cells. Capacity allows 80 bytes
	 * per cell plus the 3-byte prefix, and limit is cut to the bytes actually written so
	 * writeBlock copies only those.
	 */
	private ByteBuffer serializeSnapshot(Snapshot snapshot) {
		ByteBuffer b = ByteBuffer.allocate(80 * snapshot.cellCount + 3);
		b.put((byte) 0xF5);
		b.putShort((short) snapshot.cellCount);
		ArrayList<PacketData> list = snapshot.cells;
		for (int i = 0; i < snapshot.cellCount; i++) {
			PacketCodec.encodeBlob(list.get(i), b);
		}
		((Buffer) b).limit(b.position());
		((Buffer) b).rewind();
		return b;
	}

	private ByteBuffer readBlock() {
		// Fewer than two bytes left means there is no length prefix; returning null ends playback.
		if (dumpPosition >= dump.length - 1)
			return null;

		int size = 0;

		size |= dump[dumpPosition++] & 0xff;
		size |= ((dump[dumpPosition++] & 0xff) << 8);

		// A zero length, or one that runs past the dump, is also treated as the end.
		if (size == 0 || size > dump.length - dumpPosition) return null;
		byte[] buf = new byte[size];
		System.arraycopy(dump, dumpPosition, buf, 0, size);
		dumpPosition += size;

		int packetId = buf[0] & 0xff;
		log(packetId + " " + size);
		ByteBuffer block = ByteBuffer.allocate(size);
		block.put(buf);

		// Snapshot blocks restore cells into the world under the cell list lock, in addition to
		// being returned for onMessage.
		if (packetId == 0xF5) {
			synchronized (game.cellList) {
				readVisibleCells(block);
			}
		}

		return block;
	}

	/**
	 * getFirst throws on an empty list; saveReplay checks for this before calling saveDump.
	 */
	private Snapshot oldestSnapshot() {
		return snapshots.getFirst();
	}

	private void showHeaderError(GameActivity mActivity) {
		DialogHelper.showReplayInfoDialog(mActivity, header);
	}

	/**
	 * Resets the cursor, so the header offset from loadDump is added to 0 again.
	 */
	private void restartFrom(GameSocket socket) {
		dumpPosition = 0;
		startPlayback(socket);
	}

	private void playLoop(WebSocketClient socket) {
		GameActivity mActivity = GameActivity.instance;
		Thread thread = Thread.currentThread();


		try {
			// Waits before loading. Pacing: each tick packet waits 40 ms and each snapshot block
			// 1000 ms before going to the socket. While TouchView.paused is set, no blocks are
			// read.
			Thread.sleep(1000);
			loadDump();
			TouchView.paused = false;
			while (!thread.isInterrupted()) {
				if (!TouchView.paused) {
					ByteBuffer data = readBlock();

					if (data != null) {
						int packetId = data.array()[0] & 0xff;

						if (packetId == 0x10)
							Thread.sleep(40);
						if (packetId == 0xF5)
							Thread.sleep(1000);

						socket.onMessage(data);
					} else {
						// A null block means the end of the data or a bad length; the renderer is
						// told and the loop exits.
						if (mActivity != null)
							mActivity.renderer.postReplayEnded();
						log("Replay ended");
						Thread.sleep(200);
						break;
					}
				}
			}
		} catch (InterruptedException ie) {
			// An interrupt from stopPlayback or stopThenRun that arrives during a sleep ends
			// playback here.
			ie.printStackTrace();

		} catch (IOException io) {
			io.printStackTrace();
			Toaster.error(io.getLocalizedMessage(), 2);

		} catch (TooNewReplayVerException tooNew) {
			// The header is fully parsed before this exception is thrown, so the dialog can show
			// its fields.
			Toaster.show(tooNew.getMessage(), 2);

			if (mActivity != null) {
				mActivity.runOnUiThread(() -> showHeaderError(mActivity));
			}
		} catch (Exception e) {
			Toaster.error("Something went wrong: " + e.toString(), 2);
		}
	}

	/**
	 * Both sources read the whole replay into dump, parse the header and advance dumpPosition past
	 * it, so dumpPosition must be 0 beforehand. The header's client version is published to
	 * GameSettings.
	 */
	private void loadDump() throws IOException, TooNewReplayVerException {
		if (GameSettings.replayUri != null) {
			Uri data = GameSettings.replayUri;

			try (InputStream inputStream = AppController.getAppContext().getContentResolver().openInputStream(data)) {
				// available() is only an estimate for a provider's stream: read to its end.
				dump = StreamUtils.copyStreamToByteArray(inputStream, inputStream.available());
				int size = dump.length;
				log("Loaded from URI " + size + " bytes " + URLDecoder.decode(data.toString()));

				int offset = header.readHeader(dump);
				dumpPosition += offset;

				GameSettings.clientVersion = header.clientVersion;

				log("BODY:");

			}

		} else {

			try (RandomAccessFile f = new RandomAccessFile(filePath, "r")) {
				int size = (int) f.length();
				dump = new byte[size];
				f.readFully(dump);
				log("Loaded from file " + size + " bytes " + filePath);

				int offset = header.readHeader(dump);
				dumpPosition += offset;
				GameSettings.clientVersion = header.clientVersion;

				log("BODY:");
			}
		}
	}

	private static void log(String text) {
		if (debugEnabled)
			System.out.println("REPLAY " + text);
	}

	/**
	 * 1500 PacketData objects are preallocated and reused, and only the first cellCount of them
	 * are valid. buffers holds the encoded cell id blocks from captureSnapshot.
	 */
	static class Snapshot {
		int cellCount = 0;
		ArrayList<PacketData> cells = new ArrayList<>(1500);
		ArrayList<ByteBuffer> buffers = new ArrayList<>(512);

		Snapshot() {
			int i = 0;
			while (i++ < 1500) {
				cells.add(new PacketData());
			}
		}

	}

	private void readVisibleCells(ByteBuffer b) {
		log("READING VISIBLE CELLS:");

		Cell node;
		((Buffer) b).rewind();

		b.get(); //skip header
		// The count is read as a signed short, matching the (short) cast in serializeSnapshot.
		int count = b.getShort();

		for (int i = 0; i < count; i++) {

			node = PacketCodec.decodeBlob(b);
			if (node != null) {
				log(node.toString());
				game.addOwnCell(node);
			}
		}

		for (int i = 0; i < 120; i++) {
			game.updateCamera();
		}
	}

	/**
	 * Writes, in playback order: the header, every control packet, the oldest snapshot's id
	 * blocks, the oldest snapshot, then all retained update packets. The oldest snapshot is used
	 * because takeSnapshot drops 25 ticks of updates each time it drops a snapshot. It shares the
	 * lock with onPacket, so the lists cannot change mid-write.
	 */
	private void saveDump() {
		synchronized (this) {
			Snapshot snapshot = oldestSnapshot();
			ByteBuffer snapshotBuffer = serializeSnapshot(snapshot);

			// The size is capacities, each with its 2-byte prefix, plus 1024 for the header, then
			// plus 10%. For example, one block of 50000 bytes gives (1024+50002)*1.1 = 56128.
			int newDumpSize = 1024; //enough to fit a header and some more

			for (ByteBuffer b : controlPackets) {
				newDumpSize += b.capacity() + 2;
			}
			for (ByteBuffer b : snapshot.buffers) {
				newDumpSize += b.capacity() + 2;
			}

			newDumpSize += snapshotBuffer.capacity() + 2;

			for (ByteBuffer b : updatePackets) {
				newDumpSize += b.capacity() + 2;
			}
			// The compound assignment narrows back to int, dropping the fraction.
			newDumpSize *= 1.1; // add 10% to be sure
			log("newDumpSize = " + newDumpSize);
			// A large enough dump is reused, since only dumpPosition bytes are written out.
			if (dump == null || newDumpSize > dump.length) {
				log("CREATING NEW DUMP");
				dump = new byte[newDumpSize];
			} else {
				log("RECYCLING OLD DUMP");
			}

			// the dump is always written from its start
			dumpPosition = 0;

			//startup pack
			writeHeader();

			//control packets
			for (ByteBuffer b : controlPackets) {
				writeBlock(b);
			}

			//client ids
			for (ByteBuffer b : snapshot.buffers) {
				writeBlock(b);
			}

			//snapshot
			writeBlock(snapshotBuffer);

			//update packets
			for (ByteBuffer b : updatePackets) {
				writeBlock(b);
			}

			// If the folder cannot be created, the dump stays in memory and nothing is written.
			File dir = new File(ServerConstants.replayDirectory);
			if (!dir.exists()) {
				boolean created = dir.mkdirs();
				if (!created) {
					Toaster.warn("Can't create folder for replays!");
					return;
				}
			}

			try (FileOutputStream f = new FileOutputStream(filePath)) {
				f.write(dump, 0, dumpPosition);
				log("newDumpSize = " + newDumpSize);
				log("Saved to file " + dumpPosition + " bytes " + filePath);
				Toaster.show(AppController.getInstance().getString(R.string.replay_saved), 1);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}


		}
	}

	/**
	 * Each capture picks a new timestamped filePath, so the next save goes to a new file. cells
	 * grows when the world holds more cells than the snapshot, and the copy runs under the cell
	 * list lock.
	 */
	private void captureSnapshot() {
		filePath = buildFileName();
		dumpPosition = 0;
		Snapshot snapshot = takeSnapshot();
		snapshot.buffers.addAll(PacketCodec.encodeIds(game.cellIdSet));

		synchronized (game.cellList) {
			int diff = game.cellList.size() - snapshot.cells.size();

			if (diff > 0) {
				for (int i = 0; i < diff; i++) {
					snapshot.cells.add(new PacketData());
				}
			}

			log("snapshotVisibleNodes cells count:" + game.cellList.size());
			for (int i = 0; i < game.cellList.size(); ++i) {
				Cell node = game.cellList.get(i);
				snapshot.cells.get(i).copyFrom(node);
			}


			snapshot.cellCount = game.cellList.size();
		}
	}

	/**
	 * Interrupts the playback thread and waits for it to finish before running code; code still
	 * runs if the wait itself is interrupted.
	 */
	private void stopThenRun(final Runnable code) {
		try {
			playbackThread.interrupt();
			playbackThread.join();
			code.run();
		} catch (InterruptedException e) {
			e.printStackTrace();
			code.run();
		}
	}

	/**
	 * Only signals the thread and does not wait for playback to stop.
	 */
	public void stopPlayback() {
		GameSettings.replayMode = false;
		if (playbackThread != null) {
			playbackThread.interrupt();
		}
	}

	//getters
	public ReplayHeader getHeader() {
		return header;
	}

	//public
	public void restartWith(GameSocket socket) {
		stopThenRun(() -> restartFrom(socket));
	}

	public void saveReplay() {
		if (snapshots.size() > 0)
			saveDump();
		else
			log("NO SNAPSHOTS");
	}

	public void startPlayback(WebSocketClient socket) {
		playbackThread = new Thread(() -> playLoop(socket));
		playbackThread.start();
	}

	/**
	 * Counts tick packets (id 0x10); from the second boundary on, every 25 of them trigger a
	 * snapshot before the current packet is stored. Ids 0x40 and 0x65 go to controlPackets and
	 * 0x63 always goes to updatePackets. Any other id is stored only once a snapshot exists.
	 */
	public void onPacket(ByteBuffer b) {

		synchronized (this) {
			if (tickCount == 25) {
				if (snapshotPending)
					captureSnapshot();
				else
					snapshotPending = true;
				tickCount = 0;
			}

			int packetId = b.get(0) & 0xff;
			switch (packetId) {
				case 0x40:
				case 0x65:
					controlPackets.add(b);
					break;
				case 0x63:
					updatePackets.add(b);
					break;
				default:
					if (snapshots.size() > 0) //save init packets => client ids
						updatePackets.add(b);
					break;
			}

			if (b.get(0) == 0x10)
				tickCount++;
		}
	}

}
