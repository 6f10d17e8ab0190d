/*
 * Plain record of a contract offer: team, player, years, money and time. The cursor constructor
 * reads these by column name from the current row, and the no-argument constructor sets them all
 * to zero.
 */
package elbenia.football.league;

import android.database.Cursor;

public class Offer {

    public long tid;
    public long pid;
    public int years;
    public int money;
    public int time;


    public Offer(Cursor cursor) {
        tid = cursor.getLong(cursor.getColumnIndex("tid"));
        pid = cursor.getLong(cursor.getColumnIndex("pid"));
        years = cursor.getInt(cursor.getColumnIndex("years"));
        money = cursor.getInt(cursor.getColumnIndex("money"));
        time = cursor.getInt(cursor.getColumnIndex("time"));
    }

    public Offer() {
        this.tid = 0;
        this.pid = 0;
        this.years = 0;
        this.money = 0;
        this.time = 0;
    }
}
