/*
 * Compact per-player snapshot: the position packed into shorts through Mathi, a heading, and four
 * booleans folded into one flag byte. It is written to and read back from a ByteBuffer in the same
 * field order.
 */
package elbenia.football.misc;

import java.nio.ByteBuffer;

public class PlayerView {
	private short x;
	public float getX() {
		return Mathi.shortToFloat1(x);
	}

	public float getY() {
		return Mathi.shortToFloat1(y);
	}

	public short getAngle() {
		return angle;
	}

	private short y;
	private short angle;

	/**
	 * Bit set of LEFT, GK, ATTACK and KICK; each accessor tests one bit.
	 */
	private byte flags;
	private final static byte LEFT = 1;
	private final static byte GK = 2;
	private final static byte ATTACK = 4;
	private final static byte KICK = 8;

	/**
	 * Not part of the buffer form, so a view read from a buffer has a ranking of 0.
	 */
	public int positionRanking;
	
	public PlayerView(float x, float y, short angle, boolean leftTeam,
			boolean isGoalkeeper, boolean attack, boolean kick, int ranking) {
		this.x = Mathi.floatToShort1(x);
		this.y = Mathi.floatToShort1(y);
		this.angle = angle;
		this.flags |= leftTeam ? LEFT : 0;
		this.flags |= isGoalkeeper ? GK : 0;
		this.flags |= attack ? ATTACK : 0;
		this.flags |= kick ? KICK : 0;
		this.positionRanking = ranking;
	}

	public boolean isGoalkeeper() {
		return ((this.flags & GK) != 0);
	}

	public boolean isLeftTeam() {
		return ((this.flags & LEFT) != 0);
	}

	public boolean isAttacking() {
		return ((this.flags & ATTACK) != 0);
	}

	public boolean isKick() {
		return ((this.flags & KICK) != 0);
	}

	/**
	 * Writes 7 bytes: x, y and angle as shorts, then the flag byte. The ByteBuffer constructor
	 * must read them in the same order.
	 */
	public void saveToBuf(ByteBuffer buf) {
		buf.putShort(this.x);
		buf.putShort(this.y);
		buf.putShort(this.angle);
		buf.put(this.flags);
	}

	public PlayerView(ByteBuffer buf) {
		this.x = buf.getShort();
		this.y = buf.getShort();
		this.angle = buf.getShort();
		this.flags = buf.get();
	}
}
