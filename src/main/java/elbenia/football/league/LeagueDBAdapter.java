/*
 * Stores and reads the state of a football league in an Android SQLite database: teams, players
 * and their contracts, transfer offers, scheduled games, per-player stats, history events, news
 * lines, saved team positions and a name/value "general" table. Every call reaches the database
 * through the private database() method, which opens a writable connection on first use or after
 * close(), so open() is optional. Private builders turn LeagueTeam, LeaguePlayer, LeagueGame and
 * LeagueStat objects into column values for inserts and updates. Most fetch methods hand back a
 * cursor already moved to its first row, and the caller owns it and has to close it. Offers read
 * the "offerTime" entry of the general table, and getPositions rebuilds player placements by
 * fetching each stored player id.
 */
package elbenia.football.league;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import elbenia.football.game.Player;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;

import java.util.ArrayList;

public class LeagueDBAdapter {
    // Database fields
    public static final String KEY_NAME = "name";
    /**
     * Primary key column used by every table here; the stats and positions tables fill it with the
     * id of the stat or player rather than letting the database choose it.
     */
    public static final String KEY_ID = "_id";

    public static final String TEAMS_TABLE = "teams";
    public static final String PLAYERS_TABLE = "players";
    public static final String GAMES_TABLE = "games";
    public static final String STATS_TABLE = "stats";
    public static final String HISTORY_TABLE = "history";
    public static final String GENERAL_TABLE = "general";
    public static final String OFFERS_TABLE = "offers";
    public static final String NEWS_TABLE = "news";
    public static final String TEAM_MAN_TABLE = "teamMan";

    /**
     * The same column name "league" is reused by the teams, games and history tables (KEY_GLEAGUE,
     * KEY_HLEAGUE).
     */
    public static final String KEY_TLEAGUE = "league";
    public static final String KEY_TMONEY = "money";
    public static final String KEY_TPOINTS = "points";
    public static final String KEY_TGOALSFOR = "goalsFor";
    public static final String KEY_TGOALSAGAINST = "goalsAgainst";
    public static final String KEY_TOUTFIT = "outfit";
    public static final String KEY_TSHIRTCOLOR = "shirtColor";
    public static final String KEY_TPANTSCOLOR = "pantsColor";
    public static final String KEY_TSTRIPS1COLOR = "strips1Color";
    public static final String KEY_TSTRIPS2COLOR = "strips2Color";
    public static final String KEY_TFINISHEDSHOPPING = "shopping";

    /**
     * Column names for the stats table; "played" is also the games table's flag column
     * (KEY_GPLAYED).
     */
    public static final String KEY_SYELLOW = "yellow";
    public static final String KEY_SRED = "red";
    public static final String KEY_SPLAYED = "played";
    public static final String KEY_SSHOT = "shot";
    public static final String KEY_SSHOTGOAL = "shotgoal";
    public static final String KEY_STRAINED = "trained";
    public static final String KEY_SEXTRA1 = "extra1";
    public static final String KEY_SEXTRA2 = "extra2";
    public static final String KEY_SEXTRA3 = "extra3";
    public static final String KEY_SINJURED = "injured";

    /**
     * Player skill columns; the six of shooting, passing, speed, agility, ballIntake and
     * ballHandling are summed in the ORDER BY of the player list queries.
     */
    public static final String KEY_PSHOOTING = "shooting";
    public static final String KEY_PPASSING = "passing";
    public static final String KEY_PSPEED = "speed";
    public static final String KEY_PAGILITY = "agility";
    public static final String KEY_PBINTAKE = "ballIntake";
    public static final String KEY_PBHANDLING = "ballHandling";
    public static final String KEY_PGOALS = "goals";
    public static final String KEY_PPENANLTY = "penaltyLeft";
    public static final String KEY_PINJURY = "injuryLeft";
    public static final String KEY_PPOSITION = "position";
    public static final String KEY_PAGGRESSIVE = "aggressivness";
    public static final String KEY_PINJURABILITY = "injurability";
    public static final String KEY_PPOTENTIAL = "potential";
    public static final String KEY_PCMONEY = "contrMoney";
    public static final String KEY_PCYEARS = "contrYears";
    /**
     * Id of the team that holds the player's contract; a value of 0 marks a free player, as the
     * free-player query filters on it.
     */
    public static final String KEY_PCTEAM = "contrTeam";
    public static final String KEY_PCIYEARS = "contrInitYears";
    public static final String KEY_PSKIN = "skin";
    public static final String KEY_PHAIR = "hair";
    public static final String KEY_PAGE = "age";

    public static final String KEY_GLEAGUE = "league";
    public static final String KEY_GNUMBER = "number";
    public static final String KEY_GTEAM1 = "team1";
    public static final String KEY_GTEAM2 = "team2";
    public static final String KEY_GGOALS1 = "goals1";
    public static final String KEY_GGOALS2 = "goals2";
    public static final String KEY_GPLAYED = "played";

    /**
     * The general table is a name/value store; KEY_GNAME has the same text as KEY_NAME.
     */
    public static final String KEY_GVALUE = "value";
    public static final String KEY_GNAME = "name";

    public static final String KEY_OTID = "tid";
    public static final String KEY_OPID = "pid";
    public static final String KEY_OMONEY = "money";
    public static final String KEY_OYEARS = "years";
    public static final String KEY_OTIME = "time";
    
    public static final String KEY_NEWS = "new";

    public static final String KEY_TMFUNCTION = "function";
    public static final String KEY_TMPOSX = "positionX";
    public static final String KEY_TMPOSY = "positionY";

    public static final String KEY_HLEAGUE = "league";
    public static final String KEY_HYEAR = "year";
    public static final String KEY_HTYPE = "type";
    public static final String KEY_HEXTRA = "extra";

    /**
     * Kept so that database() can build a new helper whenever the connection has to be reopened.
     */
    private Context context;
    private LeagueDBHelper dbHelper;
    /**
     * Null until open() or the first database() call; code that reads this field directly does not
     * get the lazy reopening.
     */
    public SQLiteDatabase database;

    /**
     * No database work happens here; the connection opens on open() or on the first query.
     */
    public LeagueDBAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates a new helper on each call and returns this so the call can be chained after the
     * constructor.
     */
    public LeagueDBAdapter open() throws SQLException {
        dbHelper = new LeagueDBHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }
    
    /**
     * Must be paired with endTransaction(); SQLiteDatabase transactions nest per connection.
     */
    public void beginTransaction(){
    	database().beginTransaction();
    }
    
    /**
     * Marks the transaction successful before ending it, so everything done since
     * beginTransaction() is committed.
     */
    public void endTransaction(){
    	database().setTransactionSuccessful();
    	database().endTransaction();
    }
    
    /**
     * Requires a helper to exist, that is after open() or any query; a later query reopens through
     * database().
     */
    public void close() {
        dbHelper.close();
    }
    
    // ---- Teams Table

    public long createTeam(LeagueTeam team) {
        // Returns the new row id; insertOrThrow raises SQLException instead of returning -1 when
        // the insert fails.
        ContentValues initialValues = createTeamValues(team);

        return database().insertOrThrow(TEAMS_TABLE, null, initialValues);
    }

    public boolean updateTeam(LeagueTeam team) {
        ContentValues updateValues = createTeamValues(team);

        // Matches the row on team.id and returns true only if at least one row changed, so a team
        // whose id is not in the table gives false.
        return database().update(TEAMS_TABLE, updateValues,  KEY_ID + "=" + team.id, null) > 0;
    }

    public boolean deleteTeam(long rowId) {
        // True when a row with that id existed and was removed.
        return database().delete(TEAMS_TABLE, KEY_ID + "=" + rowId, null) > 0;
    }
    
    public void deleteTeams() {
        // A null where clause removes every row.
        database().delete(TEAMS_TABLE, null, null);
    }
     
    public Cursor fetchAllTeams() {
    	// Ranks all teams across every league by points, then money; unlike the per-league queries
    	// it ignores goals.
    	Cursor cur = database().rawQuery("SELECT * FROM "+TEAMS_TABLE+" ORDER BY "+KEY_TPOINTS+" DESC, "+KEY_TMONEY+" DESC", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }

    /**
     * Only league 1 teams; with equal points, for example 10 each, goals for 8 and 8, and goals
     * against 3 and 5, the team with 3 against comes first.
     */
    public Cursor fetchFirstLeague() {
    	// Ties on points are broken by more goals for, then fewer goals against, then more money.
    	Cursor cur = database().rawQuery("SELECT * FROM "+TEAMS_TABLE+" WHERE "+KEY_TLEAGUE+"='1' ORDER BY "+KEY_TPOINTS+" DESC, "+KEY_TGOALSFOR+" DESC, "+KEY_TGOALSAGAINST+" ASC, "+KEY_TMONEY+" DESC", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }
    
    /**
     * Same ordering rules as fetchFirstLeague, restricted to league 2.
     */
    public Cursor fetchSecondLeague() {
    	Cursor cur = database().rawQuery("SELECT * FROM "+TEAMS_TABLE+" WHERE "+KEY_TLEAGUE+"='2' ORDER BY "+KEY_TPOINTS+" DESC, "+KEY_TGOALSFOR+" DESC, "+KEY_TGOALSAGAINST+" ASC, "+KEY_TMONEY+" DESC", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }
    
    /**
     * Same ordering rules as fetchFirstLeague, restricted to league 3.
     */
    public Cursor fetchThirdLeague() {
    	Cursor cur = database().rawQuery("SELECT * FROM "+TEAMS_TABLE+" WHERE "+KEY_TLEAGUE+"='3' ORDER BY "+KEY_TPOINTS+" DESC, "+KEY_TGOALSFOR+" DESC, "+KEY_TGOALSAGAINST+" ASC, "+KEY_TMONEY+" DESC", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }
    
    public LeagueTeam fetchTeam(long rowId) throws SQLException {
    	// A distinct query on the primary key, which gives at most one row.
    	Cursor mCursor =database().query(true, TEAMS_TABLE, new String[] {KEY_ID,
                KEY_NAME, KEY_TLEAGUE,KEY_TMONEY, KEY_TPOINTS,KEY_TGOALSFOR, KEY_TGOALSAGAINST, KEY_TOUTFIT, KEY_TSHIRTCOLOR, KEY_TPANTSCOLOR, KEY_TSTRIPS1COLOR, KEY_TSTRIPS2COLOR, KEY_TFINISHEDSHOPPING}, KEY_ID + "=" + rowId, null,
                null, null, null, null);
    	LeagueTeam tm = null;
        if (mCursor != null) {
            mCursor.moveToFirst();
            // The cursor is closed right after this, so LeagueTeam has to copy what it needs
            // inside its constructor.
            tm = new LeagueTeam(mCursor);
            mCursor.close();
        }
        
        // Null only when the query returned no cursor object.
        return tm;
    }

    /**
     * No KEY_ID is put, so updateTeam leaves the row's id unchanged; name, outfit and colours come
     * from team.params.
     */
    private ContentValues createTeamValues(LeagueTeam team) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, team.params.name);
        values.put(KEY_TLEAGUE, team.league);
        values.put(KEY_TMONEY, team.money);
        values.put(KEY_TPOINTS, team.points);
        values.put(KEY_TGOALSFOR, team.goalsFor);
        values.put(KEY_TGOALSAGAINST, team.goalsAgainst);
        values.put(KEY_TOUTFIT, team.params.outfitType);
        values.put(KEY_TSHIRTCOLOR, team.params.mainColor);
        values.put(KEY_TPANTSCOLOR, team.params.pantsColor);
        values.put(KEY_TSTRIPS1COLOR, team.params.shirt1Color);
        values.put(KEY_TSTRIPS2COLOR, team.params.shirt2Color);
        values.put(KEY_TFINISHEDSHOPPING, team.finishedShopping);
        return values;
    }
    
    // --- Players Table
    
    public void deletePlayers() {
        // Removes every player row, including free players.
        database().delete(PLAYERS_TABLE, null, null);
    }
    
    public Cursor fetchPlayersFromTeam(long tid) {
    	// Players under contract with team tid; passing 0 returns the free players.
    	Cursor c =  database().rawQuery("SELECT * FROM "+PLAYERS_TABLE+" WHERE "+KEY_PCTEAM+"='"+tid+"'", null);
    	if (c!=null){
    		c.moveToFirst();
    	}
        return c;
    }

    public Cursor fetchPlayersFromTeamSorted(long tid) {
    	// Ascending by the six-skill sum, so the weakest player comes first; a player with skills
    	// 50, 60, 40, 70, 55, 45 sums to 320 and sorts before one summing to 330.
    	Cursor c = database().rawQuery("SELECT * FROM "+PLAYERS_TABLE+" WHERE "+KEY_PCTEAM+"='"+tid+"' ORDER BY "+KEY_PAGILITY+"+"+KEY_PSPEED+"+"+KEY_PBHANDLING+"+"+KEY_PBINTAKE+"+"+KEY_PPASSING+"+"+KEY_PSHOOTING, null);
    	if (c!=null){
    		c.moveToFirst();
    	}
        return c;
    }

    public Cursor fetchAllPlayers(){
    	// Unordered list of every player.
    	Cursor c =  database().rawQuery("SELECT * FROM "+PLAYERS_TABLE, null);
    	if (c!=null){
    		c.moveToFirst();
    	}
        return c;
    }

    public Cursor fetchPlayersWithOwners(){
    	// The LEFT JOIN keeps players with no matching team, whose teamName and color come back
    	// null; rows are ordered strongest first by the six-skill sum.
    	Cursor c =  database().rawQuery("SELECT "+PLAYERS_TABLE+".*, "+TEAMS_TABLE+"."+KEY_NAME+" AS teamName, "+TEAMS_TABLE+"."+KEY_TSHIRTCOLOR+" AS color FROM "+PLAYERS_TABLE+" LEFT JOIN "+TEAMS_TABLE+" ON "+PLAYERS_TABLE+"."+KEY_PCTEAM+"="+TEAMS_TABLE+"."+KEY_ID+" ORDER BY "+KEY_PAGILITY+"+"+KEY_PSPEED+"+"+KEY_PBHANDLING+"+"+KEY_PBINTAKE+"+"+KEY_PPASSING+"+"+KEY_PSHOOTING+" DESC", null);
    	if (c!=null){
    		c.moveToFirst();
    	};
        return c;
    }

    public Cursor fetchFreePlayersWithOwners(){
    	// Like fetchPlayersWithOwners but limited to players whose contract team is 0.
    	Cursor c =  database().rawQuery("SELECT "+PLAYERS_TABLE+".*, "+TEAMS_TABLE+"."+KEY_NAME+" AS teamName, "+TEAMS_TABLE+"."+KEY_TSHIRTCOLOR+" AS color FROM "+PLAYERS_TABLE+" LEFT JOIN "+TEAMS_TABLE+" ON "+PLAYERS_TABLE+"."+KEY_PCTEAM+"="+TEAMS_TABLE+"."+KEY_ID+" WHERE "+KEY_PCTEAM+"='0' ORDER BY "+KEY_PAGILITY+"+"+KEY_PSPEED+"+"+KEY_PBHANDLING+"+"+KEY_PBINTAKE+"+"+KEY_PPASSING+"+"+KEY_PSHOOTING+" DESC", null);
    	if (c!=null){
    		c.moveToFirst();
    	};
        return c;
    }
  
    public boolean updatePlayer(LeaguePlayer pl){
    	// Goes through createPlayerValues, so the position column is written back as 0 on every
    	// update.
    	ContentValues updateValues = createPlayerValues(pl);
    	return database().update(PLAYERS_TABLE, updateValues, KEY_ID + "=" + pl.id, null) > 0;
    }

    public long createPlayer(LeaguePlayer player) {
        ContentValues initialValues = createPlayerValues(player);

        // Returns the new row id and throws SQLException if the insert fails.
        return database().insertOrThrow(PLAYERS_TABLE, null, initialValues);
    }
    
    public void deletePlayer(long pid){
    	// Only the players row goes; offers, stats and saved positions keyed by this id stay in
    	// their tables.
    	database().delete(PLAYERS_TABLE, KEY_ID +"="+pid, null);
    }
    
    public Cursor fetchBlockedPlayers(){
    	// A player is listed while either the penalty counter or the injury counter is above zero.
    	Cursor cur = database().rawQuery("SELECT * FROM "+PLAYERS_TABLE+" WHERE "+KEY_PPENANLTY+">0 OR "+KEY_PINJURY+">0", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }
    
    public Cursor fetchBlockedTeamPlayers(long tid){
    	// The parentheses make the team condition apply to both counters; without them every
    	// penalised player of any team would match.
    	Cursor cur = database().rawQuery("SELECT * FROM "+PLAYERS_TABLE+" WHERE "+KEY_PCTEAM+"='"+tid+"' AND ( "+KEY_PPENANLTY+">0 OR "+KEY_PINJURY+">0 )", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }
    
    public Cursor fetchMyOfferedPlayers(long tid){
    	// Players for whom team tid has at least one offer; the IN subquery gives one row per
    	// player even when the team made several offers for them.
    	Cursor cur = database().rawQuery("SELECT "+PLAYERS_TABLE+".*, "+TEAMS_TABLE+"."+KEY_NAME+" AS teamName, "+TEAMS_TABLE+"."+KEY_TSHIRTCOLOR+" AS color FROM "+PLAYERS_TABLE+" LEFT JOIN "+TEAMS_TABLE+" ON "+PLAYERS_TABLE+"."+KEY_PCTEAM+"="+TEAMS_TABLE+"."+KEY_ID+" WHERE "+PLAYERS_TABLE+"."+KEY_ID+" IN (SELECT "+KEY_OPID+" FROM "+OFFERS_TABLE+" WHERE "+KEY_OTID+"="+tid+") ORDER BY "+KEY_PAGILITY+"+"+KEY_PSPEED+"+"+KEY_PBHANDLING+"+"+KEY_PBINTAKE+"+"+KEY_PPASSING+"+"+KEY_PSHOOTING+" DESC", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	};
        return cur;
    }
    
    public Cursor fetchMyContracts(long tid){
    	// Players under contract with tid, joined with the team's name and shirt colour, strongest
    	// first.
    	Cursor cur = database().rawQuery("SELECT "+PLAYERS_TABLE+".*, "+TEAMS_TABLE+"."+KEY_NAME+" AS teamName, "+TEAMS_TABLE+"."+KEY_TSHIRTCOLOR+" AS color FROM "+PLAYERS_TABLE+" LEFT JOIN "+TEAMS_TABLE+" ON "+PLAYERS_TABLE+"."+KEY_PCTEAM+"="+TEAMS_TABLE+"."+KEY_ID+" WHERE "+PLAYERS_TABLE+"."+KEY_PCTEAM+"="+tid+" ORDER BY "+KEY_PAGILITY+"+"+KEY_PSPEED+"+"+KEY_PBHANDLING+"+"+KEY_PBINTAKE+"+"+KEY_PPASSING+"+"+KEY_PSHOOTING+" DESC", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	};
        return cur;    	
    }

    public Cursor findPlayers(String name){
    	// Both sides are lowered so the match ignores case, and the name is bound as a parameter
    	// instead of being spliced into the SQL.
    	String filter = " WHERE LOWER("+ PLAYERS_TABLE + "."+ KEY_NAME  + ") LIKE LOWER(?)";
        // The name is wrapped in % on both sides, so it matches anywhere in the player name; an
        // empty name matches every player, and % or _ typed in the name act as wildcards.
        Cursor cur = database().rawQuery("SELECT "+PLAYERS_TABLE+".*, "+TEAMS_TABLE+"."+KEY_NAME+" AS teamName, "+TEAMS_TABLE+"."+KEY_TSHIRTCOLOR+" AS color FROM "+PLAYERS_TABLE+" LEFT JOIN "+TEAMS_TABLE+" ON "+PLAYERS_TABLE+"."+KEY_PCTEAM+"="+TEAMS_TABLE+"."+KEY_ID+filter+" ORDER BY "+KEY_PAGILITY+"+"+KEY_PSPEED+"+"+KEY_PBHANDLING+"+"+KEY_PBINTAKE+"+"+KEY_PPASSING+"+"+KEY_PSHOOTING+" DESC", new String[] {"%"+name+"%"});
    	if (cur!=null){
    		cur.moveToFirst();
    	};
    	return cur;
    }
    
    /**
     * Each filter adds a range on one column and all ranges are joined with AND; an empty list
     * leaves out the WHERE clause so every player is returned.
     */
    public Cursor fetchFilterPlayers(ArrayList<FilterDialog.Filter> filters){
    	String filter = "";
    	if (filters.size()>0){
    		filter = " WHERE ";
        	for (FilterDialog.Filter f : filters){
        		// Any type outside 0 to 6 keeps this default and filters on speed.
        		String field = KEY_PSPEED;
        	    switch (f.type) {
					case 0:
						field = KEY_PSPEED;
						break;
					case 1:
						field = KEY_PAGILITY;
						break;
					case 2:
						field = KEY_PSHOOTING;
						break;
					case 3:
						field = KEY_PPASSING;
						break;
					case 4:
						field = KEY_PBHANDLING;
						break;
					case 5:
						field = KEY_PBINTAKE;
						break;
					case 6:
						field = KEY_PAGE;
						break;
				}
        	    if (f.type==6){
            		// Age (type 6) is compared against the bounds exactly as given.
            		filter += field+" <= "+f.max+" AND "+field+" >= "+f.min+" AND ";
        	    }else{
            		// Skill bounds are lowered by 10 first; min 60 and max 80 on speed become
            		// speed <= 70 AND speed >= 50.
            		filter += field+" <= "+(f.max-10)+" AND "+field+" >= "+(f.min-10)+" AND ";
        	    }
        	}
        	// strip the trailing " AND "
        	filter = filter.substring(0, filter.length()-5);
    	}
    	Cursor cur = database().rawQuery("SELECT * FROM "+PLAYERS_TABLE+filter+" ORDER BY "+KEY_PAGILITY+"+"+KEY_PSPEED+"+"+KEY_PBHANDLING+"+"+KEY_PBINTAKE+"+"+KEY_PPASSING+"+"+KEY_PSHOOTING+" DESC", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	};
        return cur;
    }
    
    /**
     * Builds the same WHERE clause as fetchFilterPlayers, but adds the owning team's name and
     * colour through the LEFT JOIN.
     */
    public Cursor fetchFilterPlayersWithOwners(ArrayList<FilterDialog.Filter> filters){
    	String filter = "";
    	if (filters.size()>0){
    		filter = " WHERE ";
        	for (FilterDialog.Filter f : filters){
        		String field = KEY_PSPEED;
        	    switch (f.type) {
					case 0:
						field = KEY_PSPEED;
						break;
					case 1:
						field = KEY_PAGILITY;
						break;
					case 2:
						field = KEY_PSHOOTING;
						break;
					case 3:
						field = KEY_PPASSING;
						break;
					case 4:
						field = KEY_PBHANDLING;
						break;
					case 5:
						field = KEY_PBINTAKE;
						break;
					case 6:
						field = KEY_PAGE;
						break;
				}
        	    if (f.type==6){
            		filter += field+" <= "+f.max+" AND "+field+" >= "+f.min+" AND ";
        	    }else{
            		filter += field+" <= "+(f.max-10)+" AND "+field+" >= "+(f.min-10)+" AND ";
        	    }
        	}
        	// strip the trailing " AND "
        	filter = filter.substring(0, filter.length()-5);
    	}
    	Cursor cur = database().rawQuery("SELECT "+PLAYERS_TABLE+".*, "+TEAMS_TABLE+"."+KEY_NAME+" AS teamName, "+TEAMS_TABLE+"."+KEY_TSHIRTCOLOR+" AS color FROM "+PLAYERS_TABLE+" LEFT JOIN "+TEAMS_TABLE+" ON "+PLAYERS_TABLE+"."+KEY_PCTEAM+"="+TEAMS_TABLE+"."+KEY_ID+filter+" ORDER BY "+KEY_PAGILITY+"+"+KEY_PSPEED+"+"+KEY_PBHANDLING+"+"+KEY_PBINTAKE+"+"+KEY_PPASSING+"+"+KEY_PSHOOTING+" DESC", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	};
        return cur;
    }

    public LeaguePlayer fetchPlayer(long rowId) throws SQLException {

    	Cursor mCursor =
    			database().rawQuery("SELECT * FROM "+PLAYERS_TABLE+" WHERE "+KEY_ID+"='"+rowId+"'", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        // Built from the first row; the cursor is closed right after, so LeaguePlayer must copy
        // its values in the constructor.
        LeaguePlayer pl = new LeaguePlayer(mCursor);
        mCursor.close();

        return pl;
    }

    /**
     * No KEY_ID is put, so inserts and updates never change a player's id.
     */
    private ContentValues createPlayerValues(LeaguePlayer player) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, player.name);
        values.put(KEY_PSKIN, player.skin);
        values.put(KEY_PHAIR, player.hair);
        values.put(KEY_PSHOOTING, player.shooting);
        values.put(KEY_PPASSING, player.passing);
        values.put(KEY_PSPEED, player.speed);
        values.put(KEY_PAGILITY, player.agility);
        values.put(KEY_PBHANDLING, player.ballHandling);
        values.put(KEY_PBINTAKE, player.ballIntake);
        values.put(KEY_PGOALS, player.goalsShot);
        values.put(KEY_PPENANLTY, player.penaltyLeft);
        values.put(KEY_PINJURY, player.injuryLeft);
        values.put(KEY_PPOTENTIAL, player.potential);
        values.put(KEY_PINJURABILITY, player.injurability);
        values.put(KEY_PAGGRESSIVE, player.aggressivnes);
        values.put(KEY_PAGE, player.age);
        values.put(KEY_PCTEAM, player.contrTeamId);
        // Written as a constant 0 whatever the player object holds.
        values.put(KEY_PPOSITION, 0);
        values.put(KEY_PCMONEY, player.contrMoney);
        values.put(KEY_PCYEARS, player.contrYears);
        values.put(KEY_PCIYEARS, player.contrIYears);
        return values;
    }
    
    
    // ---- General Table
    
    public void deleteGenerals(){
    	// Clears every name/value pair, including the "offerTime" counter used by putOffer.
    	database().delete(GENERAL_TABLE, null, null);
    }
    
    public String getGeneralValue(String name){
    	// Returns the value of the first row with that name, or an empty string when there is
    	// none.
    	Cursor cur = database().rawQuery("SELECT * FROM "+GENERAL_TABLE+" WHERE "+KEY_GNAME+"='"+name+"'", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	if (cur.getCount()>0){
    		String s = cur.getString(cur.getColumnIndex(KEY_GVALUE));
    		cur.close();
    		return s;
    	}else{
    		cur.close();
    		return "";
    	}
    }
    
    /**
     * Updates the existing row for the name and inserts only when no row changed, so repeated
     * calls keep a single row per name; the two statements are separate unless a transaction is
     * open.
     */
    public void putGeneralValue(String name, String value){
    	ContentValues vals = new ContentValues();
    	vals.put(KEY_GNAME, name);
    	vals.put(KEY_GVALUE, value);
		if (database().update(GENERAL_TABLE, vals, KEY_GNAME+"='"+name+"'", null)<=0){
	    	database().insertOrThrow(GENERAL_TABLE, null, vals);
		}    	
    }

    // ---- Offers Table
    
    public boolean deleteTeamOffers(long tid){
    	// True when the team had at least one offer to remove.
    	return database().delete(OFFERS_TABLE, KEY_OTID+"="+tid, null)>0;
    }
    
    public void putOffer(long teamId, long playerId, int money, int years){
    	ContentValues vals = new ContentValues();
    	vals.put(KEY_OTID, teamId);
    	// Each offer is stamped with the current "offerTime" value from the general table.
    	String val = getGeneralValue("offerTime");
    	int ot = 0;
    	if (val!=null && !val.equals("")){
    		// Throws NumberFormatException if the stored value is not an integer.
    		ot = Integer.valueOf(val);
    	}else{
    		// First use creates the entry as "0", so this offer and later ones start from time 0.
    		putGeneralValue("offerTime", "0");
    	}
    	vals.put(KEY_OTIME, ot);
    	vals.put(KEY_OPID, playerId);
    	vals.put(KEY_OMONEY, money);
    	vals.put(KEY_OYEARS, years);
    	database().insertOrThrow(OFFERS_TABLE, null, vals);
    }
    
    public Cursor getAllOffers(){
    	// Sorted by player id, so all offers for one player are next to each other.
    	Cursor cur = database().rawQuery("SELECT * FROM "+OFFERS_TABLE+" ORDER BY "+KEY_OPID, null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }

    public Cursor getPlayerOffers(long playerId){
    	// Every offer made for this player, in any order.
    	Cursor cur = database().rawQuery("SELECT * FROM "+OFFERS_TABLE+" WHERE "+KEY_OPID+"='"+playerId+"'", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }

    public Cursor getTeamOffers(long teamId){
    	// Every offer this team has made.
    	Cursor cur = database().rawQuery("SELECT * FROM "+OFFERS_TABLE+" WHERE "+KEY_OTID+"='"+teamId+"'", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }

    public Cursor getTeamContracts(long teamId){
    	// Players whose contract team is teamId, without the join or ordering of fetchMyContracts.
    	Cursor cur = database().rawQuery("SELECT * FROM "+PLAYERS_TABLE+" WHERE "+KEY_PCTEAM+"='"+teamId+"'", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }    
    
    public boolean deleteOffers(long pid, long tid){
    	// Removes only the offers team tid made for player pid.
    	return database().delete(OFFERS_TABLE, KEY_OPID+"='"+String.valueOf(pid)+"' AND "+KEY_OTID+"='"+String.valueOf(tid)+"'", null)>0;
    }

    public boolean deleteOffers(long pid){
    	// Removes every team's offers for the player.
    	return database().delete(OFFERS_TABLE, KEY_OPID+"='"+String.valueOf(pid)+"'", null)>0;
    }
    
    public boolean deleteAllOffers(){
    	return database().delete(OFFERS_TABLE, null, null)>0;
    }   
    
    // ---- News Table
    
    public void putNews(String news){
    	// Adds one news line per call.
    	ContentValues vals = new ContentValues();
    	vals.put(KEY_NEWS, news);
    	database().insertOrThrow(NEWS_TABLE, null, vals);
    }
    
    public Cursor getNews(){
    	// No ORDER BY, so rows come back in the order SQLite returns them.
    	Cursor cur = database().rawQuery("SELECT * FROM "+NEWS_TABLE, null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }
    
    public boolean deleteNews(){
    	return database().delete(NEWS_TABLE, null, null)>0;
    }
   
    
    // ---- Position Table
    
    public int getPositionsCount(){
    	// Counts by loading every saved position row; the cursor is closed before returning.
    	Cursor cur = database().rawQuery("SELECT * FROM "+TEAM_MAN_TABLE, null);
    	int c = cur.getCount();
    	cur.close();
    	return c;
    }

    public void getPositions(TeamParams params){
    	Cursor cur = database().rawQuery("SELECT * FROM "+TEAM_MAN_TABLE, null);
    	if (cur!=null){
    		// Column indices are looked up once, before the loop reads each row.
    		int i1 = cur.getColumnIndex(KEY_ID);
    		int i2 = cur.getColumnIndex(KEY_TMFUNCTION);
    		int i3 = cur.getColumnIndex(KEY_TMPOSX);
    		int i4 = cur.getColumnIndex(KEY_TMPOSY);
    		cur.moveToFirst();
    		if (cur.getCount()>0){
    			// Replaces any list the caller had; when the table is empty the existing list is
    			// kept untouched.
    			params.players = new ArrayList<PlayerParams>();
	    		while (!cur.isAfterLast()){
	    			long id = cur.getLong(i1);
	    			int fun = cur.getInt(i2);
	    			int posX = cur.getInt(i3);
	    			int posY = cur.getInt(i4);
	    			// Runs one player query per saved position, looked up by the player id stored
	    			// as the row key.
	    			LeaguePlayer pl = fetchPlayer(id);
	    			// only players without penalty or injury are placed
	    			if (pl.penaltyLeft==0 && pl.injuryLeft==0){
		    			PlayerParams pp = new PlayerParams(pl);
		    			pp.positionX = posX;
		    			pp.positionY = posY;
		    			// The stored number is an ordinal of Player.Function, so reordering that
		    			// enum changes what saved rows mean, and a number beyond its size throws.
		    			pp.function = Player.Function.values()[fun];
		    			params.players.add(pp);
	    			}
	    			cur.moveToNext();
	    		}
    		}
    		cur.close();
    	}
    }
    
    public void putPositions(TeamParams params){
    	// Old placements are cleared first, so the table holds exactly the players passed in.
    	database().delete(TEAM_MAN_TABLE, null, null);
    	for (PlayerParams pp : params.players ){
    		ContentValues values = new ContentValues();
    		// The player id becomes this row's key, which getPositions uses to fetch the player
    		// back.
    		values.put(KEY_ID, pp.id);
    		values.put(KEY_TMPOSX, pp.positionX);
    		values.put(KEY_TMPOSY, pp.positionY);
    		// Stored as an ordinal; getPositions turns it back through Player.Function.values().
    		values.put(KEY_TMFUNCTION, pp.function.ordinal());
    		database().insertOrThrow(TEAM_MAN_TABLE, null, values);
    	}
    }
    
    public void deleteAllPositions(){
    	// Clears every saved placement; getPositions then leaves params.players as it was.
    	database().delete(TEAM_MAN_TABLE, null, null);
    }      
    
    // ---- Games Table
    
    public void deleteAllGames(){
    	database().delete(GAMES_TABLE, null, null);
    }
    
    public long addGame(LeagueGame game) {
        ContentValues initialValues = createGameValues(game);
        // Returns the new row id and throws SQLException if the insert fails.
        return database().insertOrThrow(GAMES_TABLE, null, initialValues);
    }
    
    private ContentValues createGameValues(LeagueGame game) {
        ContentValues values = new ContentValues();
        values.put(KEY_GGOALS1, game.goals1);
        values.put(KEY_GGOALS2, game.goals2);
        values.put(KEY_GTEAM1, game.team1);
        values.put(KEY_GTEAM2, game.team2);
        values.put(KEY_GLEAGUE, game.league);
        values.put(KEY_GNUMBER, game.number);
        // SQLite has no boolean type, so played is stored as 1 or 0.
        values.put(KEY_GPLAYED, game.played?1:0);
        return values;
    }
    
    public Cursor fetchAllGames() {
    	// Games of all leagues, ordered by game number.
    	Cursor cur = database().rawQuery("SELECT * FROM "+GAMES_TABLE+" ORDER BY "+KEY_GNUMBER, null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }
    
    public Cursor fetchAllLeagueGames(int league) {
    	// Games of one league in number order.
    	Cursor cur = database().rawQuery("SELECT * FROM "+GAMES_TABLE+" WHERE "+KEY_GLEAGUE+"='"+league+"' ORDER BY "+KEY_GNUMBER, null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }
    
    public Cursor fetchLeagueGame(int league, int num) {
    	// Selects on league and game number; every game sharing that pair ends up in the cursor.
    	Cursor cur = database().rawQuery("SELECT * FROM "+GAMES_TABLE+" WHERE "+KEY_GLEAGUE+"='"+league+"' AND "+KEY_GNUMBER+"='"+num+"'", null);
    	if (cur!=null){
    		cur.moveToFirst();
    	}
    	return cur;
    }
    
    
    public boolean updateGame(LeagueGame game) {
        ContentValues updateValues = createGameValues(game);

        // Matches only on the team1 and team2 pair, so every row with that pairing is overwritten,
        // including its league and number; a game where the teams are the other way round, team1 =
        // 7 and team2 = 3 instead of 3 and 7, is a different row.
        return database().update(GAMES_TABLE, updateValues,  KEY_GTEAM1 + "='" + game.team1+"' AND "+KEY_GTEAM2+"='"+game.team2+"'", null) > 0;
    }

    // ---- History Table

    public enum HistoryEvent{
    	/**
    	 * Stored by ordinal in the type column, so the order of these constants must not change
    	 * once history exists.
    	 */
    	ADVANCED, FELL_DOWN, BEST_SHOOTER, PLACE
    }
    
	/**
	 * The add argument goes into the extra column, and what it holds depends on the event type
	 * chosen by the caller.
	 */
	public long addHistoryEvent(int year,HistoryEvent type, int league, long add){
		ContentValues values = new ContentValues();
		values.put(KEY_HYEAR, year);
		values.put(KEY_HTYPE, type.ordinal());
		values.put(KEY_HEXTRA, add);
		values.put(KEY_HLEAGUE, league);
		return database().insertOrThrow(HISTORY_TABLE, null, values);
	}
    
	public Cursor fetchHistoryEvents(){
		// Every history event, unordered.
		Cursor c = database().rawQuery("SELECT * FROM "+HISTORY_TABLE, null);
		if (c!=null){
			c.moveToFirst();
		}
		return c;
	}
	
	public void deleteHistory(){
		// Removes all history rows.
		database().delete(HISTORY_TABLE, null, null);
	}
	
	// ---- Stat Table
	
	private ContentValues createStatsValues(LeagueStat stat){
        // Unlike the team and player builders this one includes KEY_ID, because stat rows are
        // keyed by stat.id.
        ContentValues values = new ContentValues();
        values.put(KEY_ID, stat.id);
        values.put(KEY_SINJURED, stat.injured);
        values.put(KEY_SYELLOW, stat.yellow);
        values.put(KEY_SRED, stat.red);
        values.put(KEY_SPLAYED, stat.played);
        values.put(KEY_SSHOT, stat.goals);
        values.put(KEY_SSHOTGOAL, stat.shots);
        values.put(KEY_STRAINED, stat.trained);
        values.put(KEY_SEXTRA1, stat.extra1);
        values.put(KEY_SEXTRA2, stat.extra2);
        values.put(KEY_SEXTRA3, stat.extra3);
        return values;
	}	
	
	/**
	 * Insert-or-update by id: looks the row up first and updates it when found, otherwise inserts
	 * it.
	 */
	public void addUpdateState(LeagueStat stat){
		ContentValues val = createStatsValues(stat);
		Cursor c = database().rawQuery("SELECT * FROM "+STATS_TABLE+" WHERE "+KEY_ID+"='"+stat.id+"'", null);
		c.moveToFirst();
		if (c.getCount()>0){
			database().update(STATS_TABLE, val, KEY_ID+"="+stat.id, null);
		}else{
			database().insertOrThrow(STATS_TABLE, null, val);
		}
		c.close();
	}
    
	public LeagueStat getStat(long id){
		// The id is spliced into the query as a quoted string.
		Cursor c = database().rawQuery("SELECT * FROM "+STATS_TABLE+" WHERE "+KEY_ID+"='"+id+"'", null);
		c.moveToFirst();
		LeagueStat ret;
		if (c!=null && c.getCount()>0){
			ret = new LeagueStat(c);
		}else{
			// When no row exists a fresh LeagueStat for the id is returned, so callers always get
			// an object back.
			ret = new LeagueStat(id);
		}
		c.close();
		return ret;
	}
	
	public void deleteStats(){
		// Removes every stat row.
		database().delete(STATS_TABLE, null, null);
	}
	
	// reopens the database if it was never opened or has been closed
	private SQLiteDatabase database(){
		// Every method in this class goes through here, so the adapter works without an explicit
		// open() and keeps working after close().
		if (dbHelper==null || database==null || !database.isOpen()){
			dbHelper = new LeagueDBHelper(context);
			database = dbHelper.getWritableDatabase();
		}
		return database;
	}
	
	/**
	 * Deletes the rows of all nine tables but keeps the tables themselves; each delete is its own
	 * statement unless the caller has begun a transaction.
	 */
	public void dropAllTables(){
		deleteTeams();
		deleteAllGames();
		deleteAllOffers();
		deleteAllPositions();
		deletePlayers();
		deleteHistory();
		deleteNews();
		deleteGenerals();
		deleteStats();
	}
}
