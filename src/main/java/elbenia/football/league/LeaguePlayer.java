/*
 * Holds one league squad member, either rolled at random as a new squad or joining player, or
 * rebuilt from a database row. The random constructor draws look, hidden traits and age first,
 * then caps the six skills by age, so age must be set before the skill rolls. Skills are stored
 * offset by minus ten, and getSumPoints undoes that offset when it totals them.
 */
package elbenia.football.league;

import android.database.Cursor;

import java.io.Serializable;

public class LeaguePlayer implements Serializable {
	
	private static final long serialVersionUID = 7193385658077989884L;
	/**
	 * Colours are ARGB ints; the random constructor picks one hair and one skin colour uniformly
	 * from these arrays.
	 */
	private static final int[] hairs = {0xFF3B372C, 0xFF3C3628, 0xFF463C1C, 0xFF030303, 0xFF7D5A18, 0xFFE4DC4C};
	private static final int[] skins = {0xFFC7B76E, 0xFFE8CF73, 0xFF844C42, 0xFF844C42, 0xFFFFEF88, 0xFFA45C52, 0xFFE0D761};
	
	public String name;
	public int speed;
	public int agility;
	public int shooting;
	public int passing;
	public int skin;
	public int hair;
	public int ballHandling;
	public int ballIntake;
	public long id;
	public int injuryLeft;
	public int penaltyLeft;
	public int potential;
	public int injurability;
	public int aggressivnes;
	public int age;
	public int contrMoney;
	public int contrYears;
	public int contrIYears;
	public long contrTeamId;
	public int contrTeamColor;
	
	public int goalsShot;
	
	public String teamName;
	
	public LeaguePlayer(boolean joins) {
		String[] names = General.getNames();
		String[] ints = General.getInitials();
		name = ints[(int) (Math.random()*ints.length)] + ". " + names[(int)(Math.random()*names.length)];
		skin = skins[(int) (Math.random()*skins.length)];
		hair = hairs[(int) (Math.random()*hairs.length)];
		goalsShot = 0;
		penaltyLeft = 0;
		injuryLeft = 0;
		// Hidden traits are each drawn uniformly from 0 to 19.
		potential = (int)(Math.random()*20);
		injurability = (int)(Math.random()*20);
		aggressivnes = (int)(Math.random()*20);
		// Joining players are 17 to 23 years old; all others are 17 to 34.
		if(joins) {
			age = ((int)(Math.random()*7))+17;
		} else {
			age = ((int)(Math.random()*18))+17;
		}
		// Younger players get a lower skill ceiling. Age 17 gives agmin 13 (18*0.75 = 13.5,
		// truncated) and a cap of 7, so each skill lands in -10..-4. Age 34 gives agmin 0 and
		// skills in -10..9.
		int agmin = (int)((35-age)*0.75f);
		int maxsh = 20 - agmin;
		int maxpa = 20 - agmin;
		int maxsp = 20 - agmin;
		int maxag = 20 - agmin;
		int maxbh = 20 - agmin;
		int maxbi = 20 - agmin;
		shooting = ((int)(Math.random()*maxsh)) - 10;
		passing = ((int)(Math.random()*maxpa)) - 10;
		speed = ((int)(Math.random()*maxsp)) - 10;
		agility =((int)(Math.random()*maxag)) - 10;
		ballHandling = ((int)(Math.random()*maxbh)) - 10;
		ballIntake = ((int)(Math.random()*maxbi)) - 10;
	}
	
	/**
	 * Each skill is at least -10, so adding 60 (ten per skill) keeps the total non-negative; six
	 * skills at -10 sum to 0.
	 */
	public int getSumPoints() {
		return speed + agility + shooting + passing + ballHandling + ballIntake + 60;
	}
	
	/**
	 * Reads the row at the cursor's current position. teamName and color are optional columns and
	 * fall back to "" and 0 when getColumnIndex reports -1.
	 */
	public LeaguePlayer(Cursor c) {		
		name = c.getString(c.getColumnIndex("name"));
		skin = c.getInt(c.getColumnIndex("skin"));
		hair = c.getInt(c.getColumnIndex("hair"));
		shooting = c.getInt(c.getColumnIndex("shooting"));	
		passing = c.getInt(c.getColumnIndex("passing"));		
		speed = c.getInt(c.getColumnIndex("speed"));		
		agility = c.getInt(c.getColumnIndex("agility"));	
		ballHandling = c.getInt(c.getColumnIndex("ballHandling"));
		ballIntake = c.getInt(c.getColumnIndex("ballIntake"));
		id = c.getLong(c.getColumnIndex("_id"));
		goalsShot = c.getInt(c.getColumnIndex("goals"));
		penaltyLeft = c.getInt(c.getColumnIndex("penaltyLeft"));
		injuryLeft = c.getInt(c.getColumnIndex("injuryLeft"));
		potential = c.getInt(c.getColumnIndex("potential"));
		injurability = c.getInt(c.getColumnIndex("injurability"));
		aggressivnes = c.getInt(c.getColumnIndex("aggressivness"));
		age = c.getInt(c.getColumnIndex("age"));
		contrMoney = c.getInt(c.getColumnIndex("contrMoney"));
		contrYears = c.getInt(c.getColumnIndex("contrYears"));
		contrIYears = c.getInt(c.getColumnIndex("contrInitYears"));
		contrTeamId = c.getLong(c.getColumnIndex("contrTeam"));
		aggressivnes = c.getInt(c.getColumnIndex("aggressivness"));
		// This local id holds a column index and shadows the field, which was already set from _id
		// above.
		int id = c.getColumnIndex("teamName");
		if(id != -1) teamName = c.getString(id);
		else teamName = "";
		
		id = c.getColumnIndex("color");
		if(id != -1) contrTeamColor = c.getInt(id);
		else contrTeamColor = 0;
	}
	
}
