/*
 * Holds one player's name, control type and ball side for a match; toString returns the name for
 * on-screen messages.
 */
package com.vallazo.pooldreams;

public final class PlayerSlot
{
	private String name;
	/**
	 * Stays -1 until the first scoring shot after the break assigns sides.
	 */
	private int side = -1;
	/**
	 * 0 marks a computer-controlled player, 1 a human.
	 */
	private int controlType;

	public PlayerSlot(String name, int controlType) {
		this.name = name;
		this.controlType = controlType;
	}

	public final void setSide(int side) {
		this.side = side;
	}

	public final int getSide() {
		return side;
	}

	public final int getControlType() {
		return controlType;
	}

	public final String toString() {
		return name;
	}
}
