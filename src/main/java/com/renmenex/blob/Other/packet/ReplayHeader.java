/*
 * Parses the fixed-layout start of a replay dump into public fields. The fields are read in the
 * same order that ReplayManager.writeHeader writes them, and the recorded client version is
 * checked against the running app. readHeader returns how many bytes the header used, so the
 * caller can go on reading blocks from that offset.
 */
package com.renmenex.blob.Other.packet;

import com.renmenex.blob.AppController;
import com.renmenex.blob.Models.TooNewReplayVerException;
import com.renmenex.blob.R;
import com.renmenex.blob.utils.DeviceInfo;
import com.renmenex.blob.utils.Toaster;

import java.nio.Buffer;
import java.nio.ByteBuffer;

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
		// Only the first 512 bytes are parsed; data shorter than 512 bytes makes put throw
		// IndexOutOfBoundsException.
		ByteBuffer buffer = ByteBuffer.allocate(512);
		buffer.put(data, 0, 512);
		((Buffer) buffer).rewind();

		clientVersion = buffer.getInt();
		// writeHeader fills this second int with the platform id.
		playerCount = buffer.getInt();
		serverVersionCode = buffer.getInt();

		borderWidth = buffer.getInt();
		borderHeight = buffer.getInt();

		date = buffer.getLong();

		ip = PacketCodec.readString(buffer);
		gameMode = PacketCodec.readString(buffer);
		replayName = PacketCodec.readString(buffer);
		replayDetails = PacketCodec.readString(buffer);

		try {
			// The details are written as three newline-separated lines: app version, device name
			// and OS release. With fewer lines, parts[1] or parts[2] throws and the exception is
			// caught, so any field not yet reached keeps its previous value.
			String[] parts = replayDetails.split("\n");
			if (parts.length > 0) {
				replayDetails = parts[0];
				deviceName = parts[1];
				osVersion = parts[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		replayDescription = PacketCodec.readString(buffer);

		// Bytes are sign-extended into the ints; writeHeader only sets bits 0 to 2 of the first
		// flag byte.
		flags1 = buffer.get();
		flags2 = buffer.get();
		flags3 = buffer.get();

		authorId = buffer.getInt();

		reserved2 = buffer.getInt();
		reserved3 = buffer.getInt();

		// This check runs after every field is read, so a caller catching the exception can still
		// show the parsed header; an equal version passes silently.
		if (clientVersion > DeviceInfo.getVersionCode()) {
			throw new TooNewReplayVerException();
		} else if (clientVersion < DeviceInfo.getVersionCode()) {
			Toaster.show(AppController.getAppContext().getString(R.string.old_replay_warning), 2);
		}
		// Bytes consumed by the header, which loadDump adds to dumpPosition to reach the first
		// block.
		return buffer.position();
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
