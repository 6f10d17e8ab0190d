package elbenia.football.league;

import android.database.Cursor;

/**
 * This class provides us with
 *         objects of the match
 */
public class LeagueGame {
    /**
     * Declare team1, team2, goals1 and goals2
     * representing result of the game
     */
    public long team1, team2;
    /**
     * Both goal counts stay 0 until the match is played.
     */
    public int goals1, goals2;

    /**
     * Declare league
     * representing number of the league
     * and also declare number
     * representing round number of the match
     */
    public int league,number;

    /**declare played
     * representing if the match is already played
     */
    public boolean played;

    /**
     * This constructor is used to create a new
     * instance of LeagueGame
     * @param team1
     * @param team2
     * @param league
     * @param number
     */
    public LeagueGame(long team1, long team2, int league, int number) {
        this.team1=team1;
        this.team2=team2;
        this.goals1=0;
        this.goals2=0;
        this.league=league;
        this.number=number;
        this.played=false;
    }

    /**
     * This constructor creates new instance
     * of LeagueGame from Cursor object
     * @param c
     */
    public LeagueGame(Cursor c) {
        // Columns are looked up by name, so the cursor must include all of them. getColumnIndex
        // returns -1 for a missing column.
        team1=c.getLong(c.getColumnIndex("team1"));
        team2=c.getLong(c.getColumnIndex("team2"));
        goals1=c.getInt(c.getColumnIndex("goals1"));
        goals2=c.getInt(c.getColumnIndex("goals2"));
        league=c.getInt(c.getColumnIndex("league"));
        number=c.getInt(c.getColumnIndex("number"));
        number=c.getInt(c.getColumnIndex("number"));
        // played is stored as an integer, and only the value 1 counts as played.
        played=c.getInt(c.getColumnIndex("played"))==1;
    }
}
