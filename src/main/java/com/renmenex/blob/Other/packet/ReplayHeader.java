package com.renmenex.blob.Other.packet;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.TooNewReplayVerException;
import com.renmenex.blob.R;
import com.renmenex.blob.utils.DeviceInfo;
import com.renmenex.blob.utils.Toaster;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Parses the header written by ReplayManager.writeHeader, in the same field order.
 */
public class ReplayHeader {
	public int clientVersion, playerCount, serverVersionCode, borderWidth, borderHeight;
	public long date;
	public String ip,
			gameMode,
			replayName,
			replayDetails,
			replayDescription,
			deviceName,
			osVersion;

	public int flags1, flags2, flags3, authorId, reserved2, reserved3;

	public int readHeader(byte[] data) throws TooNewReplayVerException {
		ByteBuffer p = ByteBuffer.allocate(512);
		// Data shorter than 512 bytes makes this put throw.
		p.put(data, 0, 512);
		((Buffer) p).rewind();

		clientVersion = p.getInt();
		// playerCount receives the second int, which writeHeader fills with the platform id.
		playerCount = p.getInt();
		serverVersionCode = p.getInt();

		borderWidth = p.getInt();
		borderHeight = p.getInt();

		date = p.getLong();

		ip = PacketCodec.readString(p);
		gameMode = PacketCodec.readString(p);
		replayName = PacketCodec.readString(p);
		replayDetails = PacketCodec.readString(p);

		try {
			// If a line is missing, the exception is swallowed. replayDetails is already cut to
			// the first line, and deviceName or osVersion keeps its earlier value.
			String[] parts = replayDetails.split("\n");
			if (parts.length > 0) {
				replayDetails = parts[0];
				deviceName = parts[1];
				osVersion = parts[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		replayDescription = PacketCodec.readString(p);

		// Flags are read as signed bytes. Values up to 127, including writeHeader's maximum of 7,
		// come back unchanged.
		flags1 = p.get();
		flags2 = p.get();
		flags3 = p.get();

		authorId = p.getInt();

		reserved2 = p.getInt();
		reserved3 = p.getInt();

		// The check runs only after every field is parsed. A newer version aborts loading, while
		// an older one only warns and continues.
		if (clientVersion > DeviceInfo.getVersionCode()) {
			throw new TooNewReplayVerException();
		} else if (clientVersion < DeviceInfo.getVersionCode()) {
			Toaster.show(AppController.getAppContext().getString(R.string.old_replay_warning), 2);
		}
		// Returns the bytes consumed, so the caller can skip to the first block.
		return p.position();
	}


	@Override
	public String toString() {
		return "ReplayHeader{" + "clientVersion=" + clientVersion + ", pl=" + playerCount + ", serverVersionCode="
				+ serverVersionCode + ", borderWidth=" + borderWidth + ", borderHeight=" + borderHeight + ", date="
				+ date + ", ip='" + ip + '\'' + ", gameMode='" + gameMode + '\'' + ", replayName='" + replayName + '\''
				+ ", replayDetails='" + replayDetails + '\'' + ", replayDescription='" + replayDescription + '\''
				+ ", flags1=" + flags1 + ", flags2=" + flags2 + ", flags3=" + flags3 + ", authorID=" + authorId
				+ ", reserved2=" + reserved2 + ", reserved3=" + reserved3 + '}';
	}
}
