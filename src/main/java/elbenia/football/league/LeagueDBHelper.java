/*
 * Defines the SQLite schema for a league save and hands it to SQLiteOpenHelper. It has nine
 * tables: teams, players, key-value settings, transfer offers, news, fixtures, team layout,
 * history and statistics. onCreate builds every table on first open, and any version change drops
 * all nine and rebuilds them empty.
 */
package elbenia.football.league;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class provides us with methods to easier access
 * database with creating objects and pointing the
 * version of the database
 */
public class LeagueDBHelper extends SQLiteOpenHelper {
	//Creating database and objects
	private static final String TEAMS_DB_CREATE="CREATE TABLE teams(" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"name TEXT NOT NULL, " +
			"money INTEGER, " +
			"league INTEGER, " +
			"points INTEGER, " +
			"goalsFor INTEGER, " +
			"goalsAgainst INTEGER, " +
			"outfit INTEGER, " +
			"shirtColor INTEGER, " +
			"pantsColor INTEGER, " +
			"strips1Color INTEGER, " +
			"strips2Color INTEGER, " +
			"shopping BOOLEAN" +
			");";
	/**
	 * Skill and appearance columns are plain integers; the contract columns hold the figures
	 * FinishThread renews, counts down and clears each season.
	 */
	private static final String PLAYERS_DB_CREATE="CREATE TABLE players(" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"name TEXT NOT NULL, " +
			"skin INTEGER, " +
			"hair INTEGER, " +
			"shooting INTEGER, " +
			"passing INTEGER, " +
			"speed INTEGER, " +
			"agility INTEGER, " +
			"ballHandling INTEGER, " +
			"ballIntake INTEGER, " +
			"goals INTEGER, " +
			"penaltyLeft INTEGER, " +
			"injuryLeft INTEGER, " +
			"potential INTEGER, " +
			"injurability INTEGER, " +
			"aggressivness INTEGER, " +
			"age INTEGER, " +
			"position INTEGER, " +
			"contrMoney INTEGER, " +
			"contrInitYears INTEGER, " +
			"contrYears INTEGER, " +
			"contrTeam INTEGER" +
			");";
	/**
	 * A name/value store. Every value is TEXT, so numbers such as the player team id are kept as
	 * strings and parsed when read.
	 */
	private static final String GENERAL_DB_CREATE="CREATE TABLE general(" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"name TEXT NOT NULL, " +
			"value TEXT NOT NULL" +
			");";
	/**
	 * This table and the ones after it have no primary key, so nothing in the schema stops
	 * duplicate rows.
	 */
	private static final String OFFERS_DB_CREATE="CREATE TABLE offers(" +
			"tid INTEGER, " +
			"time INTEGER, " +
			"pid INTEGER, " +
			"money INTEGER, " +
			"years INTEGER" +
			");";
	/**
	 * _id here is a plain integer column, not a generated key, so its value comes entirely from
	 * the insert.
	 */
	private static final String NEWS_DB_CREATE="CREATE TABLE news(" +
			"_id INTEGER, " +
			"new TEXT" +
			");";
	/**
	 * Holds one row per fixture: the two team ids, the score, the league, a played flag stored as
	 * 0 or 1 and the round number.
	 */
	public static final String GAMES_DB_CREATE="CREATE TABLE games(" +
			"team1 INTEGER, " +
			"team2 INTEGER, " +
			"goals1 INTEGER, " +
			"goals2 INTEGER, " +
			"league INTEGER, " +
			"played INTEGER, " +
			"number INTEGER" +
			");";
	private static final String TEAM_MAN_DB_CREATE="CREATE TABLE teamMan(" +
			"_id INTEGER, " +
			"function INTEGER, " +
			"positionX INTEGER, " +
			"positionY INTEGER" +
			");";
	private static final String HISTORY_DB_CREATE="CREATE TABLE history(" +
			"year INTEGER, " +
			"league INTEGER, " +
			"type INTEGER, " +
			"extra INTEGER" +
			");";
	private static final String STATS_DB_CREATE="CREATE TABLE stats(" +
			"_id INTEGER, " +
			"played INTEGER, " +
			"trained INTEGER, " +
			"yellow INTEGER, " +
			"red INTEGER, " +
			"injured INTEGER, " +
			"shotgoal INTEGER, " +
			"shot INTEGER, " +
			"extra1 INTEGER, " +
			"extra2 INTEGER, " +
			"extra3 INTEGER" +
			");";
	
	private static final String DATABASE_NAME="leagueDb";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file; raising it
	 * triggers onUpgrade, which deletes every saved league.
	 */
	private static final int DATABASE_VERSION=4;
	
	/**
	 * This is constructor and
	 * its job is to create database
	 * @param context
	 */
	public LeagueDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}
	/**
	 * Runs only when the database file does not exist yet; the tables declare no foreign keys, so
	 * the creation order does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TEAMS_DB_CREATE);
		db.execSQL(PLAYERS_DB_CREATE);
		db.execSQL(GENERAL_DB_CREATE);
		db.execSQL(OFFERS_DB_CREATE);
		db.execSQL(NEWS_DB_CREATE);
		db.execSQL(GAMES_DB_CREATE);
		db.execSQL(TEAM_MAN_DB_CREATE);
		db.execSQL(HISTORY_DB_CREATE);
		db.execSQL(STATS_DB_CREATE);
	}
	/**
	 * Every table must be dropped first, because the CREATE TABLE statements have no IF NOT EXISTS
	 * and would fail on any table that remained. oldVersion is not consulted, so every upgrade
	 * loses all data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w(LeagueDBHelper.class.getName(), "Upgrading database from version " +
		oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS teams");
		db.execSQL("DROP TABLE IF EXISTS players");
		db.execSQL("DROP TABLE IF EXISTS general");
		db.execSQL("DROP TABLE IF EXISTS offers");
		db.execSQL("DROP TABLE IF EXISTS news");
		db.execSQL("DROP TABLE IF EXISTS games");
		db.execSQL("DROP TABLE IF EXISTS teamMan");
		db.execSQL("DROP TABLE IF EXISTS history");
		db.execSQL("DROP TABLE IF EXISTS stats");
		onCreate(db);
	}

}
