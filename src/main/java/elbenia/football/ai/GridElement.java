/*
 * Represents one rectangular cell of the pitch: its float bounds, its column and row index, and
 * two lists of the players from each side registered in it. Callers keep membership with addPlayer
 * and removePlayer, which pick the list by the player's isLeftTeam flag and ignore duplicate or
 * absent players. The counting helpers then read those lists, with the boolean true always meaning
 * the left team.
 */
package elbenia.football.ai;

import android.graphics.Rect;

import elbenia.football.game.Player;
import elbenia.football.misc.Mathi;

import java.util.ArrayList;

public class GridElement
{
	/**
	 * Cell bounds in pitch coordinates: x runs from xs to xe and y from ys to ye.
	 */
	private float xs;
	private float xe;
	private float ys;
	private float ye;
	/**
	 * Column and row index of this cell within its grid.
	 */
	int mX;
	int mY;
	
	
	private ArrayList<Player> mLeftTeam;
	private ArrayList<Player> mRightTeam;
	

	
	
	public ArrayList<Player> getLeftTeam()
	{
		return mLeftTeam;
	}
	public ArrayList<Player> getTeam(boolean p_left)
	{
		return p_left ? mLeftTeam : mRightTeam;
	}	
	public ArrayList<Player> getRightTeam()
	{
		return mRightTeam;
	}
	
	
	/**
	 * Counts only this cell's players of the chosen side (true = left) whose position, truncated
	 * to ints, lies inside passRect; players registered elsewhere are never counted, even if they
	 * stand inside the rectangle.
	 */
	public int getTeamCount(Rect passRect, boolean team)
	{
		ArrayList<Player> list = team ? mLeftTeam : mRightTeam;
		int c = 0;
		for(Player pl : list)
		{
			c += passRect.contains((int)pl.getX(), (int)pl.getY()) ? 1 : 0;
		}
		return c;
	}
	
	
	public GridElement(float xst, float xen, float yst, float yen, int x, int y)
	{
		mX = x;
		mY = y;
		mLeftTeam = new ArrayList<Player>();
		mRightTeam = new ArrayList<Player>();
		xs = xst;
		xe = xen;
		ys = yst;
		ye = yen;
	}
	/**
	 * Searches only the list matching the player's current team flag; removing a player who isn't
	 * there leaves both lists unchanged.
	 */
	public void removePlayer(Player pl)
	{
		int idx;
		if(pl.isLeftTeam())
		{
			idx = mLeftTeam.indexOf(pl);
			if(idx != -1)
			{
				mLeftTeam.remove(idx);
			}
		}
		else
		{
			idx = mRightTeam.indexOf(pl);
			if(idx != -1)
			{
				mRightTeam.remove(idx);
			}
		}		
	}
	
	/**
	 * Adds at most once per list, so repeated calls for an already registered player change
	 * nothing.
	 */
	public void addPlayer(Player pl)
	{
		if(pl.isLeftTeam())
		{
			if(mLeftTeam.indexOf(pl) == -1)
			{
				mLeftTeam.add(pl);
			}
		}
		else
		{
			if(mRightTeam.indexOf(pl) == -1)
			{
				mRightTeam.add(pl);
			}
		}
	}
	/**
	 * Tests the player's truncated position against this cell's truncated bounds; it reads the
	 * bounds, not the lists, so the result doesn't depend on addPlayer having been called.
	 */
	public boolean isPlayerIn(Player pl)
	{
		return Mathi.contains((int)xs, (int)ys, (int)xe, (int)ye, (int)pl.getX(), (int)pl.getY());
	}
	public int getX() {
		return mX;
	}
	public int getY() {
		return mY;
	}
	public float getXs() {
		return xs;
	}
	public void setXs(float xs) {
		this.xs = xs;
	}
	public float getXe() {
		return xe;
	}
	public void setXe(float xe) {
		this.xe = xe;
	}
	public float getYs() {
		return ys;
	}
	public void setYs(float ys) {
		this.ys = ys;
	}
	public float getYe() {
		return ye;
	}
	public void setYe(float ye) {
		this.ye = ye;
	}
	
	
	public int getLeftTeamCount()
	{
		return mLeftTeam.size();
	}
	public int getRightTeamCount()
	{
		return mRightTeam.size();
	}
	
	public int getTeamCount(boolean team)
	{
		return team ? mLeftTeam.size() : mRightTeam.size();		
	}
	
}
