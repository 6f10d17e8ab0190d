/*
 * Holds a league club's stored state and builds its match lineup. setParamsForMatch loads the
 * squad from the database, then fills each role in turn: goalkeeper, defenders, helpers,
 * attackers. For each role it sorts the remaining players with that role's weighted comparator and
 * lets choosePlayers move the best eligible ones into params.players. Chosen players are removed
 * from the shared list, so roles filled earlier take the strongest candidates first.
 */
package elbenia.football.league;

import android.content.Context;
import android.database.Cursor;

import elbenia.football.game.Player;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LeagueTeam implements Serializable {

	private static final long serialVersionUID = -8675248621991648460L;
	
	/**
	 * These comparators sort in descending order of a weighted skill score, so the best fit comes
	 * first. For a goalkeeper, ballIntake 5, agility 4, speed 0, shooting -2 and passing 2 score 5
	 * + 2 + 0 - 0.2 + 0.2 = 7.0.
	 */
	private static Comparator<LeaguePlayer> goalkeeperComp = new Comparator<LeaguePlayer>() {

		@Override
		public int compare(LeaguePlayer o1, LeaguePlayer o2) {
			float sum1 = o1.ballIntake + o1.agility * 0.5f + o1.speed * 0.3f + o1.shooting * 0.1f + o1.passing * 0.1f;
			float sum2 = o2.ballIntake + o2.agility * 0.5f + o2.speed * 0.3f + o2.shooting * 0.1f + o2.passing * 0.1f;
			return sum1 > sum2 ? -1 : sum1 < sum2 ? 1 : 0;
		}
	};
	
	/**
	 * The defender score weighs ball handling and intake fully, then agility, speed and passing.
	 */
	private static Comparator<LeaguePlayer> defenderComp = new Comparator<LeaguePlayer>() {

		@Override
		public int compare(LeaguePlayer o1, LeaguePlayer o2) {
			float sum1 = o1.ballHandling + o1.ballIntake + o1.agility * 0.5f + o1.speed * 0.3f + o1.passing * 0.2f;
			float sum2 = o2.ballHandling + o2.ballIntake + o2.agility * 0.5f + o2.speed * 0.3f + o2.passing * 0.2f;
			return sum1 > sum2 ? -1 : sum1 < sum2 ? 1 : 0;
		}
	};
	
	/**
	 * The helper score centres on passing, with speed weighted second.
	 */
	private static Comparator<LeaguePlayer> helperComp = new Comparator<LeaguePlayer>() {

		@Override
		public int compare(LeaguePlayer o1, LeaguePlayer o2) {
			float sum1 = o1.ballHandling * 0.3f + o1.ballIntake * 0.3f 
					   + o1.agility * 0.5f + o1.speed * 0.6f + o1.shooting * 0.5f + o1.passing;
			float sum2 = o2.ballHandling * 0.3f + o2.ballIntake * 0.3f 
					   + o2.agility * 0.5f + o2.speed * 0.6f + o2.shooting * 0.5f + o2.passing;
			return sum1 > sum2 ? -1 : sum1 < sum2 ? 1 : 0;
		}
	};
	
	/**
	 * The attacker score weighs speed and shooting fully.
	 */
	private static Comparator<LeaguePlayer> attackerComp = new Comparator<LeaguePlayer>() {

		@Override
		public int compare(LeaguePlayer o1, LeaguePlayer o2) {
			float sum1 = o1.ballHandling * 0.5f + o1.ballIntake * 0.5f + o1.agility * 0.5f
					   + o1.speed + o1.shooting + o1.passing * 0.3f;
			float sum2 = o2.ballHandling * 0.5f + o2.ballIntake * 0.5f + o2.agility * 0.5f
					   + o2.speed + o2.shooting + o2.passing * 0.3f;
			return sum1 > sum2 ? -1 : sum1 < sum2 ? 1 : 0;
		}
	};
	
	public TeamParams params;
	public int money;
	public int league;
	public long id;
	public boolean finishedShopping;
	public int points;
	public int goalsFor;
	public int goalsAgainst;
	
	public LeagueTeam(Cursor c) {		

		String name = c.getString(c.getColumnIndex("name"));
		int league = c.getInt(c.getColumnIndex("league"));
		long id = c.getLong(c.getColumnIndex("_id"));
		int sc = c.getInt(c.getColumnIndex("shirtColor"));
		int pc = c.getInt(c.getColumnIndex("pantsColor"));
		int s1c = c.getInt(c.getColumnIndex("strips1Color"));
		int s2c = c.getInt(c.getColumnIndex("strips2Color"));
		int of = c.getInt(c.getColumnIndex("outfit"));
		int mon = c.getInt(c.getColumnIndex("money"));
		int pts = c.getInt(c.getColumnIndex("points"));
		int gf = c.getInt(c.getColumnIndex("goalsFor"));
		int ga = c.getInt(c.getColumnIndex("goalsAgainst"));
		// The shopping column is stored as an int, and only 1 counts as finished.
		boolean shopping = (c.getInt(c.getColumnIndex("shopping")) == 1);
		params = new TeamParams(name, sc, pc, s1c, s2c, of);
		money = mon;
		this.id = id;
		this.league = league;
		this.finishedShopping = shopping;
		this.points = pts;
		this.goalsFor = gf;
		this.goalsAgainst = ga;
	}
	
	/**
	 * Builds a random team. Money is scaled by a factor in [0.8, 1.0), so 1000 becomes 800 to 999.
	 * Outfit is an index from 0 to 13. id is not set here and stays 0.
	 */
	public LeagueTeam(int money, int league, int teamIndex) {
		int randomMoney = (int)(money*((4.0+Math.random())/5.0));
		String[] teams = General.getTeams();
		params = new TeamParams(teams[teamIndex], General.getRandomColor(),
				General.getRandomColor(), General.getRandomColor(), General.getRandomColor(), (int)(Math.random()*14));
		this.money = randomMoney;
		this.league = league;
	}
	
	/**
	 * Adds up to num players from plrs, in list order, as PlayerParams with role fun, and removes
	 * them from plrs. The first pass takes only players with no injury and no penalty. If that
	 * leaves the role short, a second pass also accepts players whose penaltyLeft is below
	 * General.REDCARD.
	 */
	private void choosePlayers(ArrayList<LeaguePlayer> plrs, int num, Player.Function fun) {
		int cnt = 0;
		// Outfield players are spread over y from -wid to +wid in steps of dif. For num 4 and a
		// random part of 10, wid is 85 and dif is 56, giving y = -85, -29, 27, 83. With num 1, dif
		// stays 0.
		int wid = (int)(Math.random()*20)+35 + num * 10;
		int dif = 0;
		if(num != 1) dif = wid * 2/(num-1);
		ArrayList<LeaguePlayer> tbr = new ArrayList<LeaguePlayer>();
		for(LeaguePlayer plr : plrs) {
			if(plr.injuryLeft > 0 || plr.penaltyLeft > 0) continue;
			// x is a random sideways offset from -30 up to 29.
			int x = (int)(60 * Math.random())-30;
			int y = -wid + cnt*dif;
			if(fun == Player.Function.GOALKEEPER) {
				// The goalkeeper always sits at the origin.
				x = 0;
				y = 0;
			}
			params.players.add(new PlayerParams(plr.name, plr.agility, plr.speed, 
					plr.passing, plr.shooting, plr.ballHandling, plr.ballIntake, fun, 
					x, y, plr.skin, plr.hair, plr.id, plr.aggressivnes, plr.injurability, (byte)plr.age));
			tbr.add(plr);
			if(++cnt >= num) break;
		}
		
		// Removal waits until after the loop, because removing from plrs while the for-each walks
		// it would throw ConcurrentModificationException.
		for(LeaguePlayer pl : tbr) {
			plrs.remove(pl);
			plrs.trimToSize();
		}
		
		// cnt carries over from the first pass, so fallback players continue the same y spacing.
		if(cnt < num) {
			for(LeaguePlayer plr : plrs) {
				if(plr.injuryLeft > 0 || plr.penaltyLeft >= General.REDCARD) continue;
				int x = (int)(60 * Math.random())-30;
				int y = -wid + cnt*dif;
				if(fun == Player.Function.GOALKEEPER) {
					x = 0;
					y = 0;
				}
				params.players.add(new PlayerParams(plr.name, plr.agility, plr.speed, 
						plr.passing, plr.shooting, plr.ballHandling, plr.ballIntake, fun, 
						x, y, plr.skin, plr.hair, plr.id, plr.aggressivnes, plr.injurability, (byte)plr.age));
				tbr.add(plr);
				if(++cnt >= num) break;
			}
		}
		
		// tbr still holds the first-pass players, which are already gone, so removing them again
		// leaves the list unchanged.
		for(LeaguePlayer pl : tbr) {
			plrs.remove(pl);
			plrs.trimToSize();
		}
	}
	
	
	/**
	 * Rebuilds the lineup from scratch. defs, helps and atts set how many players of each role to
	 * take, and one goalkeeper is always requested first.
	 */
	public void setParamsForMatch(Context ctx, int defs, int helps, int atts) {
		params.players = new ArrayList<PlayerParams>();
		ArrayList<LeaguePlayer> plrs = new ArrayList<LeaguePlayer>();
			Cursor c = General.getDb(ctx).fetchPlayersFromTeam(id);		
			// Reading starts at the cursor's current position, so the cursor is expected to be on
			// its first row.
			while(!c.isAfterLast()) {
				plrs.add(new LeaguePlayer(c));
				c.moveToNext();
			}
		c.close();
		
		Collections.sort(plrs, goalkeeperComp);
		choosePlayers(plrs, 1, Player.Function.GOALKEEPER);
		
		Collections.sort(plrs, defenderComp);
		choosePlayers(plrs, defs, Player.Function.DEFENDER);
		
		Collections.sort(plrs, helperComp);
		choosePlayers(plrs, helps, Player.Function.HELPER);
		
		Collections.sort(plrs, attackerComp);
		choosePlayers(plrs, atts, Player.Function.ATTACKER);
	}
}
