/*
 * Converts cell records between game objects and ByteBuffers. Strings are written as UTF-16 chars
 * ending in a zero char. Multi-byte fields use the buffer's byte order, which is big-endian unless
 * the caller set another. encodeBlob writes the same layout that decodeBlob reads, taking its
 * fields from a PacketData. From game mode index 9 on, the top bit of the level byte carries the
 * special flag.
 */
package com.renmenex.blob.Other.packet;

import com.badlogic.gdx.utils.IntSet;
import com.renmenex.blob.AppController;
import com.renmenex.blob.game.Cell;

import com.badlogic.gdx.graphics.Color;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class PacketCodec {
	private static StringBuilder sharedBuilder = new StringBuilder();

	/**
	 * Reads in order: id, type, x, y and size as shorts, color as int, a flags byte, then name,
	 * description and a level byte. Id, type and size are read unsigned, x and y signed.
	 */
	public static Cell decodeBlob(ByteBuffer data) {
		StringBuilder builder = new StringBuilder();

		int id = data.getShort() & 0xFFFF;
		// An id of 0 ends a record list. Only two bytes are consumed, and null is returned.
		if (id == 0) return null;

		int type = data.getShort() & 0xFFFF;
		short x = data.getShort();
		short y = data.getShort();
		int size = data.getShort() & 0xFFFF;
		int color = data.getInt();
		byte flags = data.get();

		boolean special = false;
		// Flag bits: 0x01 for palette mode, 0x10 for highlighted, 0x20 for pinned.
		boolean paletteMode = ((flags & 1) != 0);
		char ch;
		while ((ch = data.getChar()) != 0) {
			builder.append(ch);
		}

		String name = builder.toString();
		builder.setLength(0);

		while ((ch = data.getChar()) != 0) {
			builder.append(ch);
		}
		String description = builder.toString();
		// An empty description becomes null. Its counterpart, encodeBlob, writes a null text as an
		// empty string.
		if (description.length() == 0)
			description = null;

		int level = data.get() & 0xFF;

		// the high bit of the level byte carries the special flag
		if (AppController.gameModeIndex >= 9) {
			special = (level & 0x80) != 0;
			level = level & 0x7F;
		}

		Cell cell = new Cell(id, type, x, y, size, new Color(color), paletteMode, name, description, level);
		cell.flags = flags;
		cell.isHighlighted = ((flags & 0x10) != 0);
		cell.isPinned = ((flags & 0x20) != 0);
		cell.isRecent = special;
		return cell;
	}

	/**
	 * Builds one 5-byte message per id: opcode byte 32, then the id as a little-endian int. Each
	 * buffer is returned with its position at the end, not flipped.
	 */
	static ArrayList<ByteBuffer> encodeIds(IntSet set) {
		ArrayList<ByteBuffer> data = new ArrayList<>();
		IntSet.IntSetIterator iterator = set.iterator();
		while (iterator.hasNext) {
			ByteBuffer buffer = ByteBuffer.allocate(5);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.put((byte) 32);
			buffer.putInt(iterator.next());
			data.add(buffer);
		}

		return data;
	}

	public static void encodeBlob(PacketData cell, ByteBuffer buffer) {
		// The casts to short keep only the low 16 bits, so an x of 70000 is written as 4464.
		buffer.putShort((short) cell.id);
		buffer.putShort((short) cell.type);
		buffer.putShort((short) cell.x);
		buffer.putShort((short) cell.y);
		buffer.putShort((short) cell.z);
		// A null color is written as red.
		buffer.putInt(Color.rgba8888(cell.color == null ? Color.RED : cell.color));
		buffer.put(cell.flags);

		// A null name writes only the terminator, which decodes as an empty name.
		if (cell.name != null)
			for (int i = 0; i < cell.name.length(); i++)
				buffer.putChar(cell.name.charAt(i));

		buffer.putShort((short)0);

		String description = cell.text == null ? "" : cell.text;
		for (int i = 0; i < description.length(); i++)
			buffer.putChar(description.charAt(i));

		buffer.putShort((short)0);

		int level = cell.level;
		if (AppController.gameModeIndex >= 9 && cell.special)
			level |= 0x80;
		buffer.put((byte) level);
	}

	/**
	 * Reuses one static builder, so calls from different threads must not overlap.
	 */
	static String readString(ByteBuffer buffer) {
		sharedBuilder.setLength(0);

		while (true) {
			char ch = buffer.getChar();
			if (ch == 0) break;
			sharedBuilder.append(ch);
		}

		return sharedBuilder.toString();
	}

	/**
	 * Writes the chars and then a zero short, which readString reads back as the terminating zero
	 * char.
	 */
	public static void writeString(ByteBuffer buffer, String str) {
		for (int i = 0; i < str.length(); i++)
			buffer.putChar(str.charAt(i));

		buffer.putShort((short)0);
	}
}
