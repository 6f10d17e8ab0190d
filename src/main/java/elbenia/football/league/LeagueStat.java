/*
 * Per-player season counters, either read from a database row or created with every counter at
 * zero for a given id.
 */
package elbenia.football.league;

import android.database.Cursor;

public class LeagueStat {
	
	public long id;
	public int injured;
	public int yellow;
	public int red;
	public int played;
	public int goals;
	public int shots;
	public int trained;
	public int extra1;
	public int extra2;
	public int extra3;
	
	public LeagueStat(Cursor c) {
		id = c.getLong(c.getColumnIndex("_id"));
		injured = c.getInt(c.getColumnIndex("injured"));
		yellow = c.getInt(c.getColumnIndex("yellow"));
		red = c.getInt(c.getColumnIndex("red"));
		played = c.getInt(c.getColumnIndex("played"));
		// goals is read from the "shot" column and shots from "shotgoal", so these column names do
		// not match the field names.
		goals = c.getInt(c.getColumnIndex("shot"));
		shots = c.getInt(c.getColumnIndex("shotgoal"));
		trained = c.getInt(c.getColumnIndex("trained"));
		extra1 = c.getInt(c.getColumnIndex("extra1"));
		extra2 = c.getInt(c.getColumnIndex("extra2"));
		extra3 = c.getInt(c.getColumnIndex("extra3"));
	}
	
	/**
	 * Builds a fresh record keyed by the given id, with every counter at zero.
	 */
	public LeagueStat(long id) {
		this.id = id;
		injured = 0;
		yellow = 0;
		red = 0;
		played = 0;
		goals = 0;
		shots = 0;
		trained = 0;
		extra1 = 0;
		extra2 = 0;
		extra3 = 0;
	}
}
