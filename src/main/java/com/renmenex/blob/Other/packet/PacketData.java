/*
 * A mutable record that holds one cell's wire fields for encodeBlob. It is filled from a Cell by
 * copyFrom: type takes ownerId, x and y take the draw position, z takes size, and level takes
 * typeId.
 */
package com.renmenex.blob.Other.packet;

import com.renmenex.blob.game.Cell;

import com.badlogic.gdx.graphics.Color;

public class PacketData {
	public int id;
	public int type;
	public int x;
	public int y;
	public int z;
	public Color color;
	public String name;
	public String text;

	public int level;
	public byte flags;
	public boolean special;

	public PacketData() {
		// An id of -1 marks a record that has not been filled yet.
		id = -1;
		flags = 0;
		special = false;
	}

	public void copyFrom(Cell cell) {
		id = cell.id;
		type = cell.ownerId;
		x = cell.drawX;
		y = cell.drawY;
		z = cell.size;
		// A Cell without a color is copied as blue, so encodeBlob's red fallback applies only when
		// color is left null here.
		color = cell.color == null? Color.BLUE : cell.color;
		name = cell.name;
		text = cell.label;
		level = cell.typeId;
		flags = cell.flags;
		special = cell.isRecent;
	}
}
