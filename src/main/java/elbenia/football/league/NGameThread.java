/*
 * Advances the league schedule on a background thread. Each pass simulates the current game of all
 * three leagues, builds a score line for the game in the player's league, and ticks down penalties
 * and injuries for all six teams. It then bumps the global game number and loads the next round.
 * Passes repeat until the player's team plays next, unless `one` limits the run to a single pass
 * or game 90 is reached. All writes share one database transaction, and the final state is handed
 * to the listener.
 */
package elbenia.football.league;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

public class NGameThread extends Thread {
    LeagueDBAdapter db;
    int time;
    LeagueGame upcomingGame1;
    LeagueGame upcomingGame2;
    LeagueGame upcomingGame3;
    LeagueTeam plrTeam;
    boolean one;
    /**
     * Volatile so that a listener swapped in through setListener from another thread is seen when
     * run calls it at the end.
     */
    private volatile OnNGameFinishedListener listener;
    private Handler handler;
    private ProgressDialog wait;
    private Context context;

    public NGameThread(Context ctx, ProgressDialog wait, Handler handler,
                       OnNGameFinishedListener listener, LeagueGame upcomingGame1,
                       LeagueGame upcomingGame2, LeagueGame upcomingGame3,
                       LeagueTeam plrTeam, LeagueDBAdapter db, boolean one, int time) {
        this.upcomingGame1 = upcomingGame1;
        this.upcomingGame2 = upcomingGame2;
        this.upcomingGame3 = upcomingGame3;
        this.plrTeam = plrTeam;
        this.db = db;
        this.one = one;
        this.time = time;
        this.context = ctx;
        this.wait = wait;
        this.handler = handler;
        this.listener = listener;
    }

    public void setWait(ProgressDialog wait) {
        this.wait = wait;
    }

    public void setListener(OnNGameFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int gn;
        String lastRes;
        LeagueGame game = null;
        // The whole catch-up, which may cover many rounds, runs inside the one transaction opened
        // here and closed after the loop.
        db.beginTransaction();
        do {
            // League numbers 1, 2 and 3 select the matching upcoming game, and that is the game
            // whose score line is reported.
            switch (plrTeam.league) {
                case 1:
                    game = upcomingGame1;
                    break;
                case 2:
                    game = upcomingGame2;
                    break;
                case 3:
                    game = upcomingGame3;
                    break;
            }
            // Every league's game is simulated on each pass, not just the player's, so all three
            // tables advance together.
            General.simulateGame(context, handler, db, plrTeam, upcomingGame1, 0, 0, 0, time);
            General.simulateGame(context, handler, db, plrTeam, upcomingGame2, 0, 0, 0, time);
            General.simulateGame(context, handler, db, plrTeam, upcomingGame3, 0, 0, 0, time);
            LeagueTeam tmL = db.fetchTeam(game.team1);
            LeagueTeam tmR = db.fetchTeam(game.team2);
            lastRes = tmL.params.name + " " + game.goals1
                    + " : " + game.goals2 + " " + tmR.params.name;
            General.decreasePenaltyInjury(db, tmL);
            General.decreasePenaltyInjury(db, tmR);
            // The teams of the other two games are also ticked down; the identity comparison skips
            // the game already handled above.
            for (LeagueGame other : new LeagueGame[] {upcomingGame1, upcomingGame2, upcomingGame3}) {
                if (other != game) {
                    General.decreasePenaltyInjury(db, db.fetchTeam(other.team1));
                    General.decreasePenaltyInjury(db, db.fetchTeam(other.team2));
                }
            }
            // The incremented game number drives both the next load and the loop's cap of 90.
            gn = General.incrementGameNum(context);
            updateUpcomingGame(gn, false);
            // Re-selecting after the reload makes the loop condition test the next fixture rather
            // than the one just played.
            switch (plrTeam.league) {
                case 1:
                    game = upcomingGame1;
                    break;
                case 2:
                    game = upcomingGame2;
                    break;
                case 3:
                    game = upcomingGame3;
                    break;
            }
        } while ((game.team1 != plrTeam.id) && (game.team2 != plrTeam.id) && !one && gn < 90);
        db.endTransaction();
        // Called directly on this worker thread, not through the handler. It receives the
        // refreshed games, the new game number, the last score line and the next fixture's team
        // ids.
        listener.onNGameFinished(wait, upcomingGame1, upcomingGame2, upcomingGame3,
                gn, lastRes, game.team1, game.team2);
    }

    /**
     * Reloads the three upcoming games for gameNum; at 90 or above the fields keep their previous
     * games. If league 1 has no row for that number, setupGames runs first to create fixtures and
     * the cursor is fetched again. Only league 1 is checked before leagues 2 and 3 are read.
     */
    private void updateUpcomingGame(int gameNum, boolean draw) {

        Cursor c;

        if (gameNum < 90) {

            c = db.fetchLeagueGame(1, gameNum);

            if (c.getCount() == 0) {
                General.setupGames(context);
            }
            c.close();

            c = db.fetchLeagueGame(1, gameNum);
            upcomingGame1 = new LeagueGame(c);

            c.close();
            c = db.fetchLeagueGame(2, gameNum);
            upcomingGame2 = new LeagueGame(c);
            c.close();
            c = db.fetchLeagueGame(3, gameNum);
            upcomingGame3 = new LeagueGame(c);
            c.close();
        }
    }

    public interface OnNGameFinishedListener {
        void onNGameFinished(ProgressDialog wait,
                             LeagueGame upcomingGame1, LeagueGame upcomingGame2, LeagueGame upcomingGame3,
                             int gameNum, String lastRes, long team1, long team2);
    }
}
