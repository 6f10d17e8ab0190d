/*
 * Closes a season on a background thread, inside one transaction opened and ended through
 * LeagueDBAdapter. It walks the standings of the three leagues to pay bonuses, record the player
 * team's place and news, and collect the ids of teams moving up and down. It then moves those
 * teams, lets the other teams renew key contracts and clears season counters. Players age one year
 * and lose a contract year, and uncontracted players over 35 retire and are replaced. Games,
 * positions and stats are then rebuilt before onFinFinished fires with the stored progress dialog.
 */
package elbenia.football.league;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import elbenia.football.Prefs;
import elbenia.football.R;

import java.util.ArrayList;

public class FinishThread extends Thread{
	public interface OnFinFinishedListener{
		void onFinFinished(Context context, ProgressDialog wait);
	}
	
	private Context ctx;
	private ProgressDialog wait;
	
	private OnFinFinishedListener listener;
	
	/**
	 * Replaces the dialog passed to the listener; the change only reaches the callback if it is
	 * made before run gets to its end.
	 */
	public void setWait(ProgressDialog wait) {
		this.wait = wait;
	}

	public FinishThread(Context ctx,ProgressDialog wait, OnFinFinishedListener listener) {
		this.ctx=ctx;
		this.wait=wait;
		this.listener=listener;
	}
	
	@Override
	public void run(){
		LeagueDBAdapter db=General.getDb(ctx);
		db.beginTransaction();
		SharedPreferences prefs= ctx.getSharedPreferences("footballPreferences", Context.MODE_PRIVATE);
		int gameLen=Prefs.getLength(prefs, Prefs.GameType.LEAGUE);
		// History entries are filed under the season before the value General.getSeason returns.
		int year=General.getSeason(ctx)-1;
		long tid=Long.valueOf(db.getGeneralValue("playerTeam"));
		LeagueTeam plrTeam=db.fetchTeam(tid);
		db.putGeneralValue("game", "0");
		db.deleteAllOffers();
		ArrayList<LeagueTeam> tms=new ArrayList<LeagueTeam>();
		ArrayList<Long> upTms=new ArrayList<Long>();
		ArrayList<Long> dwnTms=new ArrayList<Long>();
		int place=0;
		Cursor c=db.fetchFirstLeague();
		LeagueTeam tm;
		int i=0;
		// Row position i is the team's place minus one, in cursor order. Rows 0 and 1 get
		// 5,000,000 and 2,000,000, and rows 8 and 9 are queued to move down a league.
		while(!c.isAfterLast()){
			tm=new LeagueTeam(c);
			if(i==0)
				tm.money+=5000000;
			if(i==1)
				tm.money+=2000000;
			tms.add(tm);
			// place keeps the 1-based position of the player's team for the summary message; it
			// stays 0 if the team is found in none of the leagues.
			if(tm.id==plrTeam.id){
				place=i+1;
				db.addHistoryEvent(year, LeagueDBAdapter.HistoryEvent.PLACE, plrTeam.league, i+1);
				if(i==0)
					db.putNews(ctx.getString(R.string.best_team)+" "+ctx.getString(R.string.bonus)+" "+String.valueOf(5000000));
				else if(i==1)
					db.putNews(ctx.getString(R.string.second_best_team)+" "+ctx.getString(R.string.bonus)+" "+String.valueOf(2000000));
				else if(i==8 || i==9)
					db.putNews(ctx.getString(R.string.falled));
			}
			if(i==8 || i==9){
				dwnTms.add(tm.id);
			}
			c.moveToNext();
			i++;
		}
		c.close();
		c=db.fetchSecondLeague();
		i=0;
		while(!c.isAfterLast()){
			tm=new LeagueTeam(c);
			if(i==0)
				tm.money+=1500000;
			if(i==1)
				tm.money+=1000000;
			tms.add(tm);
			if(tm.id==plrTeam.id){
				place=i+1;
				db.addHistoryEvent(year, LeagueDBAdapter.HistoryEvent.PLACE, plrTeam.league, i+1);
				if(i==0)
					db.putNews(ctx.getString(R.string.advanced)+" "+ctx.getString(R.string.bonus)+" "+String.valueOf(1500000));
				else if(i==1)
					db.putNews(ctx.getString(R.string.advanced)+" "+ctx.getString(R.string.bonus)+" "+String.valueOf(1000000));
				else if(i==8 || i==9)
					db.putNews(ctx.getString(R.string.falled));
			}
			// In the second league, rows 0 and 1 are queued to move up and rows 8 and 9 to move
			// down; the third league only sends its top two up.
			if(i==0 || i==1)
				upTms.add(new LeagueTeam(c).id);
			if(i==8 || i==9){
				dwnTms.add(tm.id);
			}
			c.moveToNext();
			i++;
		}
		c.close();
		c=db.fetchThirdLeague();
		i=0;
		while(!c.isAfterLast()){
			tm=new LeagueTeam(c);
			if(i==0)
				tm.money+=700000;
			if(i==1)
				tm.money+=400000;
			tms.add(tm);
			if(tm.id==plrTeam.id){
				place=i+1;
				db.addHistoryEvent(year, LeagueDBAdapter.HistoryEvent.PLACE, plrTeam.league, i+1);
				if(i==0)
					db.putNews(ctx.getString(R.string.advanced)+" "+ctx.getString(R.string.bonus)+" "+String.valueOf(700000));
				else if(i==1)
					db.putNews(ctx.getString(R.string.advanced)+" "+ctx.getString(R.string.bonus)+" "+String.valueOf(400000));
			}
			if(i==0 || i==1)
				upTms.add(tm.id);
			c.moveToNext();
			i++;
		}
		c.close();
		boolean advancing;
		boolean falling;
		// League numbers fall for promoted teams and rise for relegated ones. Contract renewals
		// run before updateTeam so that the money they spend is saved together with the reset
		// season counters.
		for(LeagueTeam atm : tms){
			advancing=false;
			falling=false;
			for(Long l : upTms){
				if(l==atm.id){
					atm.league--;
					advancing=true;
				}
			}
			for(Long l : dwnTms){
				if(l==atm.id){
					atm.league++;
					falling=true;
				}
			}
			considerExtendContract(db,atm,advancing,falling,plrTeam,gameLen);
			atm.finishedShopping=false;
			atm.goalsFor=0;
			atm.goalsAgainst=0;
			atm.points=0;
			db.updateTeam(atm);
		}
		db.deleteAllGames();
		int retired=0;
		ArrayList<LeaguePlayer> plrs=new ArrayList<LeaguePlayer>();
		c=db.fetchAllPlayers();
		while(!c.isAfterLast()){
			plrs.add(new LeaguePlayer(c));
			c.moveToNext();
		}
		c.close();
		// Renewals above have already saved an extra contract year, so a renewed player with one
		// year left ends this step at one, not zero, and is neither freed nor retired.
		for(LeaguePlayer pl : plrs){
			pl.contrYears--;
			pl.goalsShot=0;
			pl.injuryLeft=0;
			pl.penaltyLeft=0;
			pl.age++;
			if(pl.contrYears<=0){
				pl.contrTeamId=0;
				pl.contrMoney=0;
				pl.contrTeamColor=0;
				pl.contrIYears=0;
			}
			if(pl.age>35 && pl.contrYears<=0){
				db.deletePlayer(pl.id);
				db.putNews(pl.name+" "+ctx.getString(R.string.retired));
				retired++;
			}
			else{
				db.updatePlayer(pl);
			}
		}
		// One fresh player is created for each retired one, so the total number of players stays
		// the same across seasons.
		for(i=0;i<retired;i++){
			db.createPlayer(new LeaguePlayer(true));
		}
		db.putGeneralValue("allReady", "0");
		db.putGeneralValue("offersStep", "0");
		db.putGeneralValue("offersStep", "0");
		db.putGeneralValue("offerTime", "0");
		db.putGeneralValue("game", "0");
		db.putGeneralValue("minPerPoint", "0");
		db.deleteAllPositions();
		db.deleteStats();
		General.resetTrainings(ctx);
		General.resetOActivity(ctx);
		General.setupGames(ctx);
		String heyzapMsg=generateHeyzapMessage(plrTeam.league, place, year);	
		db.putGeneralValue("heyzapMsg", heyzapMsg);
		db.endTransaction();
		listener.onFinFinished(ctx,wait);
	}
	/**
	 * Only teams other than the player's renew. The last three entries of the team's sorted
	 * players are examined, so each team needs at least three players. Each raise is the player's
	 * yearly wage (contrMoney / contrIYears) times 1.2, then times 0.8 for a promoted team or 1.2
	 * for a relegated one; 300,000 over 3 years gives 120,000, or 96,000 when advancing. A player
	 * under 35 renews if money / (gameLen+13), then +12 and +11 for the next two, reaches the
	 * raise. Each raise is subtracted, so later checks see less money.
	 */
	private void considerExtendContract(LeagueDBAdapter db, LeagueTeam tm, boolean advancing, boolean falling, LeagueTeam plrTeam, int gameLen){
		if(tm.id!=plrTeam.id){
		Cursor c=db.fetchPlayersFromTeamSorted(tm.id);
		ArrayList<LeaguePlayer> plrs=new ArrayList<LeaguePlayer>();
		while(!c.isAfterLast()){
			plrs.add(new LeaguePlayer(c));
			c.moveToNext();
		}
		c.close();
		int plr1exp,plr2exp,plr3exp;
		LeaguePlayer pl1=plrs.get(plrs.size()-1);
		LeaguePlayer pl2=plrs.get(plrs.size()-2);
		LeaguePlayer pl3=plrs.get(plrs.size()-3);
		float mul=1.2f;
		plr1exp=(int)((pl1.contrMoney/pl1.contrIYears)*mul);
		plr2exp=(int)((pl2.contrMoney/pl2.contrIYears)*mul);
		plr3exp=(int)((pl3.contrMoney/pl3.contrIYears)*mul);
		float factor;
		if(advancing)
			factor=0.8f;
		else if(falling)
			factor=1.2f;
		else
			factor=1f;
		plr1exp*=factor;
		plr2exp*=factor;
		plr3exp*=factor;
		if(pl1.age<35  && tm.money/(gameLen+16-3)>=plr1exp)
		{
			pl1.contrMoney+=plr1exp;
			pl1.contrIYears++;
			pl1.contrYears++;
			tm.money-=plr1exp;
			db.updatePlayer(pl1);
			db.putNews(pl1.name+" "+ctx.getString(R.string.extended_with)+" "+tm.params.name);
		}
		if(pl2.age<35  && tm.money/(gameLen+15-3)>=plr2exp)
		{
			pl2.contrMoney+=plr2exp;
			pl2.contrIYears++;
			pl2.contrYears++;
			tm.money-=plr2exp;
			db.updatePlayer(pl2);
			db.putNews(pl2.name+" "+ctx.getString(R.string.extended_with)+" "+tm.params.name);
		}
		if(pl3.age<35  && tm.money/(gameLen+14-3)>=plr3exp)
		{
			pl3.contrMoney+=plr3exp;
			pl3.contrIYears++;
			pl3.contrYears++;
			tm.money-=plr3exp;
			db.updatePlayer(pl3);
			db.putNews(pl3.name+" "+ctx.getString(R.string.extended_with)+" "+tm.params.name);
		}
		}
	}
	/**
	 * Builds a summary sentence from the place, the league, the year and the league difficulty
	 * label; diff stays empty for any difficulty other than the three handled.
	 */
	private String generateHeyzapMessage(int league, int place, int year){
		SharedPreferences prefs= ctx.getSharedPreferences("footballPreferences", Context.MODE_PRIVATE);
		Prefs.DiffType diffType=Prefs.getDifficulty(prefs, Prefs.GameType.LEAGUE);
		String diff="";
		switch(diffType){
		case EASY:
			diff=ctx.getString(R.string.easy);
			break;
		case NORMAL:
			diff=ctx.getString(R.string.normal);
			break;
		case HARD:
			diff=ctx.getString(R.string.hard);
			break;
		}
		String heyzapMessage=ctx.getString(R.string.history_place_1)+" "+General.numToPlace(ctx,place)+" "+ctx.getString(R.string.history_place_2)+" "+General.numToPlace(ctx, league)+" "+ctx.getString(R.string.history_place_3,year)+
				" "+ctx.getString(R.string.heyzap_history_place_4)+" "+diff+" "+ctx.getString(R.string.heyzap_history_place_4);
		return heyzapMessage;
	}
}
