/*
 * Holds one instruction for a player: a Type, an optional target player, a target point and a free
 * integer extra. setType remembers the old type as the previous one and clears the user flag, so
 * setByUser has to be called after setType for the flag to stay set.
 */
package elbenia.football.ai;

import elbenia.football.game.Player;

public class Order
{
	public enum Type { NONE, GOTO_PLACE, PASS, PASS_HIGH, PASS_GOTO, TAKE_BALL, SHOOT, KICKOUT, DEFEND_GOAL, WALL, COVER_OPPONENT, POSITION, LOOSE_COVER, DODGE }
	
	private Type mType;
	private Type mPrevType = Type.NONE;
	/**
	 * Free payload; the penalty logic stores a random curve here for a SHOOT order.
	 */
	public int extra;
	private Player mTarget;
	private float mX, mY;
	
	private boolean mByUser;
	
	public Order()
	{
		mType = Type.NONE;
	}
	
	public Order(Type order)
	{
 		mType = order;
 		mTarget = null;
 		mByUser = false;
 		mX = 0;
 		mY = 0;
 		extra = 0;
	}
	
	public void setByUser(boolean p_user) { mByUser = p_user; }
	public boolean isByUser() { return mByUser; }
	
 	public Type getPrevType() { return mPrevType; }
 	
	public Type getType() { return mType; }
	public void setType(Type order) {
		mPrevType = mType;
		mType = order;
		mByUser = false;
	}
			
	public void setPlace(float x, float y)
	{
		mX = x;
		mY = y;		
	}
	
	public void setPlayerTarget(Player target)
	{
		mTarget = target;
	}
	
	public Player getPlayerTarget()
	{
		return mTarget;
	}
	
	public float getX() { return mX; }
	public float getY() { return mY; }
}
