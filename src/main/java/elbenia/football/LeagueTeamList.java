/*
 * Drives the league screen. It shows the team table and the three upcoming league games, lets the
 * user view or play the game in the player's league, and simulates whole rounds on a background
 * NGameThread. onCreate reads the mode from the intent and loads the upcoming games for the
 * current game number. When the extras carry a finished match score, onCreate passes it once to
 * handleResult, which records that game, simulates the two other leagues' games and advances the
 * game number. Simulation results return through onNGameFinished, which stores the new upcoming
 * games and posts the UI changes to the handler. waitContinued and resultsHandled are kept in the
 * saved instance state, so a recreated activity neither records a result twice nor loses a running
 * simulation's dialog.
 */
package elbenia.football;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeagueGame;
import elbenia.football.league.LeaguePlayer;
import elbenia.football.league.LeagueStat;
import elbenia.football.league.LeagueTeam;
import elbenia.football.league.NGameThread;
import elbenia.football.misc.AdUtils;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;
import elbenia.football.views.LeagueTeamListView;

public class LeagueTeamList extends Activity implements View.OnClickListener, NGameThread.OnNGameFinishedListener {

    /**
     * Shows the season number in play mode and a fixed title in the other modes; it is blanked
     * once the season is finished.
     */
    private TextView caption;

    /**
     * Opens LeagueMatches with the current game number.
     */
    private Button matches;

    // plrTeam if player team selected, null otherwise
    private LeagueTeam plrTeam;

    // current matches upcoming in next league games
    private LeagueGame upcomingGame1;

    /**
     * Upcoming game of league 2. upcomingGame1 and upcomingGame3 hold leagues 1 and 3, and
     * plrTeam.league picks which of the three belongs to the player.
     */
    private LeagueGame upcomingGame2;

    private LeagueGame upcomingGame3;

    /**
     * Starts a round simulation, or, once finishSeason is set, advances the season and returns to
     * LeagueGameMenu.
     */
    private Button nextGame;

    // simulate games fast
    private ImageButton fnextGame;

    /**
     * Opens the match of the player's league; it is relabelled to play when the player's team is
     * one of its sides.
     */
    private Button viewGame;

    private LeagueTeamListView view;

    /**
     * Modal progress dialog shown while NGameThread runs. prepareDialog creates a new one on each
     * call.
     */
    private ProgressDialog wait;

    /**
     * Set when state is saved while the dialog is showing, so that the recreated activity attaches
     * a new dialog to the still running General.thr.
     */
    private boolean waitContinued;

    /**
     * Created in onCreate on the UI thread, so runnables posted from the simulation thread run on
     * the UI thread.
     */
    Handler handler;

    LeagueDBAdapter db;

    /**
     * Hidden together with the simulate buttons whenever the player must play the next game.
     */
    private LinearLayout nextLayout;

    // true once all games of the season are played
    private boolean finishSeason;

    // mode: 0 - actual league
    private int mode;

    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leagueteamlist_layout);
        AdUtils.loadAd(this);
        handler = new Handler();
        db = General.getDb(this);
        prefs = getSharedPreferences("footballPreferences", Activity.MODE_PRIVATE);

        Typeface tp = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
        //======================================================================
        caption = ((TextView) findViewById(R.id.leagueTeamCaption));
        caption.setTypeface(tp);
        //======================================================================
        matches = ((Button) findViewById(R.id.matches));
        matches.setTypeface(tp);
        matches.setOnClickListener(this);
        nextGame = ((Button) findViewById(R.id.leagueNextGame));
        nextGame.setTypeface(tp);
        nextGame.setOnClickListener(this);
        fnextGame = (ImageButton) findViewById(R.id.leagueFastNextGame);
        fnextGame.setOnClickListener(this);
        nextLayout = (LinearLayout) findViewById(R.id.leagueTeamNextLayout);
        //======================================================================
        viewGame = (Button) findViewById(R.id.leagueViewGame);
        viewGame.setTypeface(tp);
        viewGame.setOnClickListener(this);
        //======================================================================
        view = (LeagueTeamListView) findViewById(R.id.leagueTeamListView);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the key is absent, and mode is only set when extras exist.
            this.mode = extras.getInt("mode");
            view.setMode(this.mode);
        }
        // In play mode the upcoming games are loaded here, before handleResult and setButtons read
        // them. The match length read into time is then passed to every simulation.
        if (this.mode == LeagueGameMenu.MODE_PLAY) {
            int gameNum = General.getGameNum(this);
            db.putGeneralValue("allReady", "1");
            updateUpcomingGame(gameNum, false);
            SharedPreferences prefs = getSharedPreferences("footballPreferences", Activity.MODE_PRIVATE);
            time = Prefs.getLength(prefs, Prefs.GameType.LEAGUE);
        }
        // The player's team id is stored as a string general value and parsed with Long.valueOf.
        // plrTeam stays null in team selection and edit mode, and setButtons relies on that.
        if (this.mode != LeagueGameMenu.MODE_SELTEAM && this.mode != LeagueGameMenu.MODE_EDIT) {
            String playerTeamId = db.getGeneralValue("playerTeam");
            plrTeam = db.fetchTeam(Long.valueOf(playerTeamId));
            view.setView(plrTeam.league);
        }

        //======================================================================
        // parameters of the last game which ended here (if there was a game played now)
        if (extras != null) {
            // Restoring the flag stops a recreation with the same intent extras, such as after
            // rotation, from recording the same score a second time.
            if (savedInstanceState != null) {
                resultsHandled = savedInstanceState.getBoolean("resultsHandled", false);
            }
            if (!resultsHandled) {
                String teamLeft = extras.getString("teamLeft");
                // teamLeft is present only when this screen is opened after a match; without it
                // there is no result to record.
                if (teamLeft != null) {
                    String teamRight = extras.getString("teamRight");
                    int leftRes = extras.getInt("leftRes");
                    int rightRes = extras.getInt("rightRes");
                    // Falls back to -1 when the finished match did not pass its minutes.
                    int minutes = extras.getInt("minutes", -1);
                    handleResult(teamLeft, teamRight, leftRes, rightRes, minutes);
                    resultsHandled = true;
                }
            }
        }
        //======================================================================
        if (!finishSeason) {
            // Must run after updateUpcomingGame, because it reads the upcoming game of the
            // player's league.
            setButtons();
            if (this.mode == LeagueGameMenu.MODE_SELTEAM) {
                // modifying custom league
                caption.setText(R.string.select_team);
                matches.setVisibility(Button.GONE);
                viewGame.setVisibility(Button.GONE);
                nextGame.setVisibility(Button.GONE);
                fnextGame.setVisibility(Button.GONE);
                nextLayout.setVisibility(Button.GONE);
            }
            else if (this.mode == LeagueGameMenu.MODE_PLAY) {
                //======================================================================
                // managing league actual
                caption.setText(String.valueOf(General.getSeason(LeagueTeamList.this)));
                //======================================================================
                Cursor g = db.fetchAllGames();
                // Counts all stored games; zero means the season schedule has not been generated
                // yet.
                int gameNum = g.getCount();
                g.close();
                if (gameNum == 0) {
                    // no games yet: generate the season schedule
                    General.setupGames(this);
                }
                //======================================================================
            }
            else {
                // show league teams
                matches.setVisibility(Button.GONE);
                caption.setText(R.string.modify_teams);
                viewGame.setVisibility(Button.GONE);
                nextGame.setVisibility(Button.GONE);
                fnextGame.setVisibility(Button.GONE);
                nextLayout.setVisibility(Button.GONE);
            }
        }
        else {
            caption.setText("");
            viewGame.setVisibility(Button.GONE);
        }

        // Runs on every creation, after any passed result has already been handled.
        Results.deleteLeagueSavedState(prefs);

        if (savedInstanceState != null) {
            waitContinued = savedInstanceState.getBoolean("wait");
        }
        // A simulation was running when the state was saved. A new dialog is shown and handed to
        // the thread with this instance as its listener, or closed at once if the thread has
        // already finished.
        if (waitContinued) {
            prepareDialog();

            if (General.thr != null) {
                ((NGameThread) General.thr).setWait(wait);
                ((NGameThread) General.thr).setListener(this);
            }
            else {
                wait.cancel();
            }
        }
    }

    /**
     * Records the user's game and simulates the other two games of the same round. The game is
     * chosen by plrTeam.league (1, 2 or 3), and rest1 and rest2 are the other leagues' games. If
     * the scheduled team1 carries the right-hand name, or team2 the left-hand one, the sides were
     * reversed, so the scores are swapped. Example: scheduled A vs B, played as B 2 : A 1, gives
     * leftRes 1 and rightRes 2 for A vs B. All six teams then get decreasePenaltyInjury, and the
     * game number advances.
     */
    private void handleResult(String teamLeft, String teamRight, int leftRes, int rightRes, int minutes) {
        LeagueGame game = null;
        LeagueGame rest1 = null; // other 2 games are simulated
        LeagueGame rest2 = null; // other 2 games are simulated
        switch (plrTeam.league) {
            case 1:
                game = upcomingGame1;
                rest1 = upcomingGame2;
                rest2 = upcomingGame3;
                break;
            case 2:
                game = upcomingGame2;
                rest1 = upcomingGame1;
                rest2 = upcomingGame3;
                break;
            case 3:
                game = upcomingGame3;
                rest1 = upcomingGame1;
                rest2 = upcomingGame2;
                break;
        }

        if (game != null) {
            LeagueTeam tmL = db.fetchTeam(game.team1);
            LeagueTeam tmR = db.fetchTeam(game.team2);
            // The check compares team names, so it depends on the names in the extras matching the
            // stored team names.
            if (tmL.params.name.equals(teamRight) || tmR.params.name.equals(teamLeft)) {
                int swap = leftRes;
                leftRes = rightRes;
                rightRes = swap;
            }

            General.simulateGame(this, handler, db, plrTeam, game, minutes, leftRes, rightRes, time);

            // Games the user did not play are passed zero minutes and zero scores.
            General.simulateGame(this, handler, db, plrTeam, rest1, 0, 0, 0, time);
            General.simulateGame(this, handler, db, plrTeam, rest2, 0, 0, 0, time);

            General.decreasePenaltyInjury(db, tmL);
            General.decreasePenaltyInjury(db, tmR);
            General.decreasePenaltyInjury(db, db.fetchTeam(rest1.team1));
            General.decreasePenaltyInjury(db, db.fetchTeam(rest1.team2));
            General.decreasePenaltyInjury(db, db.fetchTeam(rest2.team1));
            General.decreasePenaltyInjury(db, db.fetchTeam(rest2.team2));

            // The label uses the stored team1/team2 order with the goals simulateGame wrote into
            // game.
            view.setLastRest(tmL.params.name + " " + game.goals1 + " : " + game.goals2 + " " + tmR.params.name);
        }
        // The incremented number is passed on; once it reaches 90, updateUpcomingGame switches the
        // screen to season end.
        int gameNum = General.incrementGameNum(this);
        updateUpcomingGame(gameNum, false);
    }

    /**
     * Each call replaces wait with a new dialog. NGameThread receives this instance, and
     * onNGameFinished cancels the dialog it is handed.
     */
    private void prepareDialog() {
        wait = new ProgressDialog(this);
        wait.setTitle(R.string.wait);
        wait.setMessage(getString(R.string.simulating));
        wait.setIndeterminate(true);
        wait.setCancelable(false);
        if (!wait.isShowing()) {
            wait.show();
        }
    }

    /**
     * Finds the upcoming game of the player's league. If the player's team is one of its sides,
     * viewGame becomes the play button and the simulate controls are hidden, so that round cannot
     * be skipped. When plrTeam is null only the team list is reloaded.
     */
    private void setButtons() {
        //======================================================================
        // set nextGame/viewGame buttons (match of next league game)
        LeagueGame game = null;
        if (plrTeam != null) {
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
            LeagueTeam tmL = db.fetchTeam(game.team1);
            LeagueTeam tmR = db.fetchTeam(game.team2);
            if (tmL.id == plrTeam.id || tmR.id == plrTeam.id) {
                viewGame.setText(R.string.play_game);
                nextGame.setVisibility(Button.GONE);
                fnextGame.setVisibility(Button.GONE);
                nextLayout.setVisibility(Button.GONE);
            }
        }
        view.loadTeams();
    }

    /**
     * A gameNum below 90 means the season is still running. The game with that number is loaded
     * for leagues 1, 2 and 3 and handed to the view. If league 1 has no row for it, setupGames
     * builds the schedule and the cursor is queried again. dr asks for an immediate redraw; the
     * calls here pass false. At 90 or more the screen switches to its season-end state.
     */
    private void updateUpcomingGame(int gameNum, boolean dr) {
        Cursor g;
        if (gameNum < 90) {
            // league actual, but season not finished
            g = db.fetchLeagueGame(1, gameNum);
            if (g.getCount() == 0) {
                General.setupGames(this);
            }
            g.close();
            g = db.fetchLeagueGame(1, gameNum);
            upcomingGame1 = new LeagueGame(g);
            g.close();
            g = db.fetchLeagueGame(2, gameNum);
            upcomingGame2 = new LeagueGame(g);
            g.close();
            g = db.fetchLeagueGame(3, gameNum);
            upcomingGame3 = new LeagueGame(g);
            g.close();
            view.setUpcomingGames(upcomingGame1, upcomingGame2, upcomingGame3);
            if(dr) {
                view.draw();
            }
        }
        else {
            nextGame.setText(R.string.finish_season);
            viewGame.setVisibility(Button.GONE);
            fnextGame.setVisibility(Button.GONE);
            finishSeason = true;
        }
    }

    /**
     * Teams may have changed in other screens such as Manage, so the list is reloaded on every
     * resume.
     */
    @Override
    protected void onResume() {
        // if I am coming from Manage or elsewhere, I need to refresh my list of teams
        view.loadTeams();
        super.onResume();
        db = General.getDb(this);
    }

    @Override
    public void onClick(View v) {
        if (v == matches) {
            Intent intent = new Intent(LeagueTeamList.this, LeagueMatches.class);
            // Passes the current game number so LeagueMatches can show the right round.
            int game = General.getGameNum(this);
            intent.putExtra("game", game);
            startActivity(intent);
        }
        //==================================================================================================
        // viewGame -> view or play the match of the player's league
        //==================================================================================================
        else if (v == viewGame) {
            Bundle b = new Bundle();
            LeagueGame game = null;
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
            LeagueTeam tmL = db.fetchTeam(game.team1);
            LeagueTeam tmR = db.fetchTeam(game.team2);
            // random match params for each team not controlled by the player
            if (tmL.id != plrTeam.id) {
                // Random tactics for teams the player does not control: defence is 2 to 4 and hp
                // is 3 to 5, so attack = 10 - defence - hp is 1 to 5 and the three always add up
                // to 10. Example: defence 4 and hp 5 give attack 1.
                int defence = (int) (Math.random() * 3) + 2;
                int hp = (int) (Math.random() * 3) + 3;
                int attack = 10 - defence - hp;
                tmL.setParamsForMatch(this, defence, hp, attack);
            }
            if (tmR.id != plrTeam.id) {
                int defence = (int) (Math.random() * 3) + 2;
                int hp = (int) (Math.random() * 3) + 3;
                int attack = 10 - defence - hp;
                tmR.setParamsForMatch(this, defence, hp, attack);
            }

            Intent intent;
            // When the player's team takes part, the match starts in Manage with playerEnabled
            // true. Otherwise it goes straight to MainGameActivity with playerEnabled false.
            if (tmL.id == plrTeam.id || tmR.id == plrTeam.id) {
                b.putBoolean("playerEnabled", true);
                intent = new Intent(this, Manage.class);
            }
            else {
                b.putBoolean("playerEnabled", false);
                intent = new Intent(this, MainGameActivity.class);
            }


            // Swaps the sides so that the player's team is always passed as team1.
            if (tmR.id == plrTeam.id) {
                LeagueTeam tm = tmL;
                tmL = tmR;
                tmR = tm;
            }
            b.putSerializable("team1", tmL.params);
            b.putSerializable("team2", tmR.params);
            b.putBoolean("firstHalf", true);
            b.putBoolean("league", true);
            intent.putExtras(b);
            startActivity(intent);
        }

        //==================================================================================================
        // next league game -> finish season OR proceed to next round (not View/Play game)
        //==================================================================================================
        else if (v == nextGame) {
            if (finishSeason) {
                // The season is incremented before LeagueGameMenu is opened with the finishSeason
                // flag.
                General.incrementSeason(this);
                Intent intent = new Intent(this, LeagueGameMenu.class);
                intent.putExtra("finishSeason", true);
                startActivity(intent);
            }
            else {
                prepareDialog();
                // The thread is kept in General.thr so that a recreated activity can reattach its
                // dialog and listener. This button and fnextGame differ only in the boolean
                // argument, true here and false there.
                General.thr = new NGameThread(this, wait, handler, this, upcomingGame1, upcomingGame2, upcomingGame3, plrTeam, db, true, time);
                General.thr.start();
            }
        }
        else if (v == fnextGame) {
            prepareDialog();
            General.thr = new NGameThread(this, wait, handler, this, upcomingGame1, upcomingGame2, upcomingGame3, plrTeam, db, false, time);
            General.thr.start();
        }
    }

    /**
     * Writes a match's per-player results back into the league database. Shots and goals are added
     * to the player's stat and then reset to zero in params. Injury and penalty become the
     * player's remaining counts, and the injury is also added to the stat, but only when the
     * player's contrTeamId equals plrTeam. Players with all four values at zero are skipped. A
     * transaction is begun and ended once for each player.
     */
    public static void copyInjuryPenalty(Context cont, TeamParams params, long plrTeam) {
        LeagueDBAdapter db = General.getDb(cont);
        for (PlayerParams p : params.players) {

            db.beginTransaction();

            byte injury = p.injury;
            byte penalty = p.penalty;
            if (injury > 0 || penalty > 0 || p.shots > 0 || p.goals > 0) {
                LeaguePlayer pp = db.fetchPlayer(p.id);
                boolean isContr = (pp.contrTeamId == plrTeam);
                if (p.shots > 0 || p.goals > 0) {
                    LeagueStat stat = db.getStat(pp.id);
                    stat.goals += p.goals;
                    stat.shots += p.shots;
                    db.addUpdateState(stat);
                    // Zeroing the counts in params keeps them from being added again if the same
                    // params are copied a second time.
                    p.shots = 0;
                    p.goals = 0;
                }
                if (injury > 0 || penalty > 0) {
                    if (isContr) {
                        LeagueStat stat = db.getStat(pp.id);
                        stat.injured += injury;
                        db.addUpdateState(stat);
                    }
                    pp.injuryLeft = injury;
                    pp.penaltyLeft = penalty;
                    db.updatePlayer(pp);
                }

            }
            db.endTransaction();
        }

    }

    /**
     * League match length from Prefs, set only in play mode and passed to every simulateGame and
     * NGameThread.
     */
    private int time;

    /**
     * In play mode, back opens LeagueGameMenu instead of returning to the activity that started
     * this screen, which may be a finished match. Keys other than back are never handled here and
     * return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mode == LeagueGameMenu.MODE_PLAY) {
                Intent intent = new Intent(this, LeagueGameMenu.class);
                startActivity(intent);
                handled = true;
            }
            else {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    boolean resultsHandled = false; // used only in onCreate, if resultsHandled is restored from Bundle and set to true, result is never processed again

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dialog is cancelled as the window goes away; the flag tells the next instance to
        // create a new one for the thread that is still running.
        if (wait != null && wait.isShowing()) {
            // if dialog is shown, store to Bundle that the thread is being continued
            wait.cancel();
            waitContinued = true;
        }
        outState.putBoolean("wait", waitContinued);
        outState.putBoolean("resultsHandled", resultsHandled);
    }

    // gets executed on non-UI thread, UI updates are posted to the handler
    @Override
    public void onNGameFinished(final ProgressDialog wait, final LeagueGame uGame1, final LeagueGame uGame2, final LeagueGame uGame3,
                                final int gameNum, final String lastRes, final long leftTeamId, final long rightTeamId) {
        // The fields are assigned on the simulation thread before the post, so they are set even
        // when the activity is finishing.
        this.upcomingGame1 = uGame1;
        this.upcomingGame2 = uGame2;
        this.upcomingGame3 = uGame3;

        if(!isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    wait.cancel();
                    view.setUpcomingGames(uGame1, uGame2, uGame3);
                    view.setLastRest(lastRes);
                    // If the player's team plays in the next game, the simulate controls are
                    // hidden, the same way setButtons does it.
                    if ((leftTeamId == plrTeam.id) || (rightTeamId == plrTeam.id)) {
                        // user plays next game
                        viewGame.setText(R.string.play_game);
                        nextGame.setVisibility(Button.GONE);
                        fnextGame.setVisibility(Button.GONE);
                        nextLayout.setVisibility(Button.GONE);
                    }
                    // 90 is the same season bound used in updateUpcomingGame. Past it the upcoming
                    // games are cleared and the next button finishes the season.
                    if (gameNum >= 90) {
                        nextGame.setText(R.string.finish_season);
                        viewGame.setVisibility(Button.GONE);
                        fnextGame.setVisibility(Button.GONE);
                        upcomingGame1 = null;
                        upcomingGame2 = null;
                        upcomingGame3 = null;
                        finishSeason = true;
                    }
                    view.loadTeams();
                    view.draw();
                }
            });
        }
        // Cleared even when the activity is finishing, so a later instance does not wait on a
        // thread that has already ended.
        waitContinued = false;
        General.thr = null;
    }

}
