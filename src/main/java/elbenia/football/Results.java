/*
 * Shows the score and goal scorers at each break in a match, then decides what follows: the second
 * half, golden time, a penalty shoot-out, or a return to the competition screen or main menu.
 * onCreate reads the match state from the launching intent's extras, or from SharedPreferences
 * through loadGameState when a "continuation" extra is present; any non-network state that arrives
 * in extras is written back by saveGameState. Saved keys carry a per-game-type suffix from
 * getAddText, while league player data goes to unsuffixed keys as "x"-separated strings. putData
 * packs the state into a Bundle for MainGameActivity or Manage, swapping sides between halves.
 * quit builds the result Intent for Championship, Ladder, LeagueTeamList or MainMenu and clears
 * that game type's saved-state flag.
 */
package elbenia.football;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeagueGame;
import elbenia.football.league.LeagueTeam;
import elbenia.football.misc.AdUtils;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;
import elbenia.football.misc.TeamsXml;
import elbenia.football.network.NetData;
import elbenia.football.network.NetData.Net;
import elbenia.football.network.UdpIn;
import elbenia.football.network.UdpOut;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Results extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * firstHalf is true at the break after the first period (of normal or golden time); playerLeft
     * means the human controls the left team, which is why a walkover scores 0 for the left side
     * when it is set.
     */
    private boolean firstHalf, league, challenge, championship, playerLeft;
    private boolean playerEnabled, goldenGoal, goldenTime, penalties, pointsAdded;
    /**
     * playersAllowed starts at 11 and is lowered only in league games with a human player; allowed
     * holds the value read back from "res.allowed" when resuming.
     */
    private int leftGoals, rightGoals, playersAllowed = 11, allowed;
    private int layout;
    private TextView resultl, resultr, goalsl, goalsr, half;
    /**
     * Parallel lists: the i-th shooter goes with the i-th time, and both the score display and
     * saveGoals rely on the indexes matching.
     */
    private ArrayList<String> leftGoalsShooters, rightGoalsShooters, leftGoalsTime, rightGoalsTime;
    private Button button, manage;
    private TeamParams team1Params, team2Params;
    /**
     * NONE means a local match; CLIENT and SERVER change team order and start the next half
     * through NetData.
     */
    private Net network = Net.NONE;
    /**
     * League-only lists of ids, saved as "x"-separated strings under unsuffixed keys.
     */
    private ArrayList<Long> played, yellows, reds;
    /**
     * Created on the UI thread and handed to NetData.prepare when a network half begins.
     */
    private Handler handler = new Handler();
    private static final int MENU_WALKOVER = 1;
    private static final int MENU_EXIT = 2;
    /**
     * Set by either options menu item and read by the dialog's Yes button; the No button resets
     * it, so a later back-key dialog does not carry a stale walkover.
     */
    private boolean walkover = false;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.results_layout);

        // The interstitial listener makes the Continue button work in two steps: if an ad is
        // shown, continuePressed runs only after the ad is closed, and a new ad is requested at
        // that moment.
        AdUtils.loadAd(this);
        mInterstitialAd = AdUtils.loadInterstitialAd(this);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdUtils.requestNewInterstitial(mInterstitialAd);
                continuePressed();
            }
        });

        // Cleared first and then restored from the saved instance state, so recreating the
        // activity (e.g. on rotation) does not award friendly points twice.
        pointsAdded = false;

        Typeface face = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");

        button = (Button)findViewById(R.id.cont);
        button.setOnClickListener(this);
        button.setTypeface(face);

        manage = (Button)findViewById(R.id.man);
        manage.setOnClickListener(this);
        manage.setTypeface(face);

        Intent in = getIntent();

        // These values also serve as defaults in loadGameState, because each of its prefs reads
        // falls back to the current field value.
        team1Params = null;
        team2Params = null;
        leftGoals = 0;
        rightGoals = 0;
        firstHalf = true;

        if(savedInstanceState != null) {
            pointsAdded = savedInstanceState.getBoolean("pointsAdded");
        }

        // Mode 0 is Context.MODE_PRIVATE; quit opens the same file to read half lengths and clear
        // saved flags.
        SharedPreferences prefs = getSharedPreferences("footballPreferences", 0);

        boolean continuation = false;
        if (in != null) {
            Bundle extras = in.getExtras();
            if (extras != null) {
                // The presence of the key selects a resume; its value picks the suffix in
                // loadGameState: 1 championship, 2 challenge, 3 league, anything else the
                // unsuffixed friendly slot.
                continuation = extras.containsKey("continuation");
                if(continuation) {
                    int cont = extras.getInt("continuation");
                    loadGameState(prefs, cont);
                }
                else {

                    team1Params = (TeamParams)extras.getSerializable("team1");
                    team2Params = (TeamParams)extras.getSerializable("team2");
                    firstHalf = extras.getBoolean("firstHalf");
                    leftGoals = extras.getInt("goalLeft");
                    rightGoals = extras.getInt("goalRight");
                    leftGoalsShooters = (ArrayList<String>)extras.getSerializable("lgShooters");
                    rightGoalsShooters = (ArrayList<String>)extras.getSerializable("rgShooters");
                    leftGoalsTime = (ArrayList<String>)extras.getSerializable("lgTimes");
                    rightGoalsTime = (ArrayList<String>)extras.getSerializable("rgTimes");
                    played = (ArrayList<Long>)extras.getSerializable("played");
                    yellows = (ArrayList<Long>)extras.getSerializable("yellows");
                    reds = (ArrayList<Long>)extras.getSerializable("reds");
                    championship = extras.getBoolean("championship");
                    layout = extras.getInt("layout");
                    league = extras.getBoolean("league");
                    challenge = extras.getBoolean("challenge");
                    goldenGoal = extras.getBoolean("goldenGoal");
                    goldenTime = extras.getBoolean("goldenTime");
                    playerEnabled = extras.getBoolean("playerEnabled");
                    playerLeft = extras.getBoolean("playerLeft");
                    penalties = extras.getBoolean("penalties");
                    // The network mode travels as an enum ordinal, matching network.ordinal()
                    // written by putData.
                    network = Net.values()[extras.getInt("network")];
                    // Only local matches are stored for resuming; network matches are not written
                    // to preferences.
                    if(network == Net.NONE) saveGameState(prefs);
                }
            }
        }

        half = (TextView)findViewById(R.id.half);
        half.setTypeface(face);
        // Penalties mean the match is over; in golden time the heading reads extra time; otherwise
        // it names the half that just ended.
        if(penalties) half.setText(R.string.match_over);
        else if(!goldenTime) {
            if(firstHalf)
                half.setText(R.string.first_half_over);
            else
                half.setText(R.string.second_half_over);
        }
        else half.setText(R.string.extra_time);

        resultl = (TextView)findViewById(R.id.resultl);
        resultr = (TextView)findViewById(R.id.resultr);

        resultl.setText(TeamsXml.getLocalizedTeamname(this, team1Params.name) + " : " + Integer.toString(leftGoals));
        resultr.setText(TeamsXml.getLocalizedTeamname(this, team2Params.name) + " : " + Integer.toString(rightGoals));

        goalsl = (TextView)findViewById(R.id.goalsl);
        goalsr = (TextView)findViewById(R.id.goalsr);

        // Builds one line per goal as "name [time]"; e.g. a shooter X with time "23" adds "X
        // [23]\n". The index i walks the time list in step with the shooter list.
        int i = 0;
        String gl = "";
        if(leftGoalsShooters != null) {
            for(String nam : leftGoalsShooters) {
                String l = leftGoalsTime.get(i);
                gl = gl + nam + " [" + l + "]\n";
                i++;
            }
            goalsl.setText(gl);
        }

        i = 0;
        String gr = "";
        if(rightGoalsShooters != null) {
            for(String nam : rightGoalsShooters) {
                String l = rightGoalsTime.get(i);
                gr = gr + nam + " [" + l + "]\n";
                i++;
            }
            goalsr.setText(gr);
        }

        // Manage is hidden when nothing more can be managed: no human player, a regular match
        // after the second half, a golden-goal match already decided after the second period, or
        // after penalties. E.g. golden goal ending 2-1 in the second half hides it, while 1-1
        // keeps it for extra time.
        if(!playerEnabled || (!goldenGoal && !firstHalf) || (goldenGoal && leftGoals != rightGoals && (goldenTime || !firstHalf)) || penalties) manage.setVisibility(View.GONE);

        // In a golden-goal draw the Continue label becomes extra time after the second half or
        // during golden time; after the second golden-time period it becomes penalties and Manage
        // is hidden, since the shoot-out comes next.
        if(goldenGoal && leftGoals == rightGoals) {
            if(!firstHalf || (goldenTime && firstHalf)) button.setText(R.string.extra_time);
            if(goldenTime && !firstHalf) {
                button.setText(R.string.penalties);
                manage.setVisibility(View.GONE);
            }
        }

        String myTeam = TeamsXml.getMyTeamName(this, 0);

        // Friendly points are handed out only once, only for a fresh (not resumed) local friendly,
        // and only after full time.
        if(!pointsAdded && !continuation && !challenge && !championship && !league && network == Net.NONE) {
            boolean lMyTeam = team1Params.name.equals(myTeam);
            boolean rMyTeam = team2Params.name.equals(myTeam);
            String plrtm = null;
            // plrtm stays null when either side is the player's own team; otherwise it names the
            // team the human controls.
            if(!lMyTeam && !rMyTeam) plrtm = playerLeft ? team1Params.name : team2Params.name;
            // Points are given when the player's own team wins on either side, or when the
            // human-controlled side wins; the last name passed is the side the human does not
            // control.
            if((lMyTeam && leftGoals > rightGoals) || (rMyTeam && leftGoals < rightGoals) ||
                    (playerEnabled && (playerLeft && leftGoals > rightGoals || (!playerLeft && leftGoals < rightGoals)))) {
                if(!firstHalf) {
                    CreateTeam2.distributePoints(this, Prefs.GameType.FRIENDLY, 1, plrtm, !playerLeft ? team1Params.name : team2Params.name, false);
                    pointsAdded = true;
                }
            }
        }

        if(league) {
            // The player's team id is stored as a string in the league's general values and parsed
            // to a long.
            long plt = Long.valueOf(General.getDb(this).getGeneralValue("playerTeam"));
            LeagueTeam plrTeam = General.getDb(this).fetchTeam(plt);
            LeagueTeamList.copyInjuryPenalty(this, team1Params, plrTeam.id);
            LeagueTeamList.copyInjuryPenalty(this, team2Params, plrTeam.id);
            if(playerEnabled) {
                // A resumed screen reuses the saved count instead of calling removeInjured again;
                // a fresh one computes it from the left team after the first half and the right
                // team otherwise, then stores it under the suffixed "res.allowed" key.
                if(continuation) {
                    playersAllowed = allowed;
                }
                else {
                    playersAllowed = General.removeInjured(firstHalf ? team1Params.players : team2Params.players, this);
                    SharedPreferences.Editor edit = prefs.edit();
                    String add = getAddText();
                    edit.putInt("res.allowed" + add, playersAllowed);
                    edit.commit();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only pointsAdded is kept across recreation; the rest of the state is rebuilt from the
        // intent extras or saved preferences.
        outState.putBoolean("pointsAdded", pointsAdded);
    }

    // Suffix that keeps saved state of each game type under its own keys
    private String getAddText() {
        String add = "";
        // When more than one flag is set the later checks win, so league beats challenge, which
        // beats championship; no flag gives the empty suffix shared by friendly and network games.
        if(championship) add = ".chmp";
        if(challenge) add = ".chll";
        if(league) add = ".leag";
        return add;
    }

    /**
     * Teams are stored by name only, so loadGameState must rebuild their params from the team XML
     * or the league database. The suffix here must match the one loadGameState derives from its
     * cont value, or a resume reads another game type's keys.
     */
    public void saveGameState(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        String add = getAddText();
        edit.putBoolean("res.stateSaved" + add, true);
        edit.putString("res.tp1" + add, team1Params.name);
        edit.putString("res.tp2" + add, team2Params.name);
        edit.putBoolean("res.firstHalf" + add, firstHalf);
        edit.putInt("res.lg" + add, leftGoals);
        edit.putInt("res.rg" + add, rightGoals);
        saveGoals(edit);
        saveInjuriesPenalties(edit);
        savePlayed(edit);
        saveYellows(edit);
        saveReds(edit);
        edit.putBoolean("res.championship" + add, championship);
        edit.putInt("res.championship.layout" + add, layout);
        edit.putBoolean("res.challenge" + add, challenge);
        edit.putBoolean("res.league" + add, league);
        edit.putBoolean("res.goldenGoal" + add, goldenGoal);
        edit.putBoolean("res.goldenTime" + add, goldenTime);
        edit.putBoolean("res.penalties" + add, penalties);
        edit.putBoolean("res.playerEnabled" + add, playerEnabled);
        edit.putBoolean("res.playerLeft" + add, playerLeft);
        edit.commit();
    }

    /**
     * Writes a count per side plus indexed entries, e.g. "res.leftg.nm.chmp0"; older entries
     * beyond the count stay in the file but loadGoals reads only up to the count.
     */
    public void saveGoals(SharedPreferences.Editor edit) {
        int i;
        String add = getAddText();
        edit.putInt("res.leftg.count" + add, leftGoalsShooters.size());
        edit.putInt("res.rightg.count" + add, rightGoalsShooters.size());
        i = 0;
        for(String lg : leftGoalsShooters) {
            edit.putString("res.leftg.nm" + add + String.valueOf(i), lg);
            i++;
        }
        i = 0;
        for(String rg : rightGoalsShooters) {
            edit.putString("res.rightg.nm" + add + String.valueOf(i), rg);
            i++;
        }
        i = 0;
        for(String lt : leftGoalsTime) {
            edit.putString("res.leftg.tm" + add + String.valueOf(i), lt);
            i++;
        }
        i = 0;
        for(String rt : rightGoalsTime) {
            edit.putString("res.rightg.tm" + add + String.valueOf(i), rt);
            i++;
        }
    }

    /**
     * Ids are joined with a trailing "x", e.g. [12, 7] becomes "12x7x"; the key has no suffix, so
     * one league list is kept at a time.
     */
    public void savePlayed(SharedPreferences.Editor edit) {
        if(league) {
            String lp = new String();
            for(Long l : played) lp = lp + l + "x";
            edit.putString("played", lp);
        }
    }

    /**
     * Same "x"-separated format as the played list, league only.
     */
    public void saveYellows(SharedPreferences.Editor edit) {
        if(league) {
            String lp = new String();
            for(Long l : yellows) lp = lp + l + "x";
            edit.putString("yellows", lp);
        }
    }

    /**
     * Same "x"-separated format as the played list, league only.
     */
    public void saveReds(SharedPreferences.Editor edit) {
        if(league) {
            String lp = new String();
            for(Long l : reds) lp = lp + l + "x";
            edit.putString("reds", lp);
        }
    }

    // Stored as "<playerId>v<value>x" entries per team
    public void saveInjuriesPenalties(SharedPreferences.Editor edit) {
        // Only positive values are written, so players with zero are absent and keep their current
        // values when the strings are loaded back; goals go under the "t1h" and "t2h" keys.
        if(league) {
            String t1i = new String();
            String t1p = new String();
            String t1s = new String();
            String t1g = new String();
            for(PlayerParams pp : team1Params.players) {
                if(pp.injury > 0) t1i = t1i + pp.id + "v" + pp.injury + "x";
                if(pp.penalty > 0) t1p = t1p + pp.id + "v" + pp.penalty + "x";
                if(pp.shots > 0) t1s = t1s + pp.id + "v" + pp.shots + "x";
                if(pp.goals > 0) t1g = t1g + pp.id + "v" + pp.goals + "x";
            }
            String t2i = new String();
            String t2p = new String();
            String t2s = new String();
            String t2g = new String();
            for(PlayerParams pp : team2Params.players) {
                if(pp.injury > 0) t2i = t2i + pp.id + "v" + pp.injury + "x";
                if(pp.penalty > 0) t2p = t2p + pp.id + "v" + pp.penalty + "x";
                if(pp.shots > 0) t2s = t2s + pp.id + "v" + pp.shots + "x";
                if(pp.goals > 0) t2g = t2g + pp.id + "v" + pp.goals + "x";
            }
            edit.putString("t1i", t1i);
            edit.putString("t1p", t1p);
            edit.putString("t1s", t1s);
            edit.putString("t1h", t1g);
            edit.putString("t2i", t2i);
            edit.putString("t2p", t2p);
            edit.putString("t2s", t2s);
            edit.putString("t2h", t2g);
        }
    }

    public static boolean isStateSaved(SharedPreferences prefs) {
        // The flag is checked by value as well as presence, because the delete methods set it to
        // false instead of removing it.
        return prefs.contains("res.stateSaved") && prefs.getBoolean("res.stateSaved", false);
    }

    public static boolean isChampStateSaved(SharedPreferences prefs) {
        return prefs.contains("res.stateSaved.chmp") && prefs.getBoolean("res.stateSaved.chmp", false);
    }

    public static boolean isLeagueStateSaved(SharedPreferences prefs) {
        return prefs.contains("res.stateSaved.leag") && prefs.getBoolean("res.stateSaved.leag", false);
    }

    public static boolean isChllStateSaved(SharedPreferences prefs) {
        return prefs.contains("res.stateSaved.chll") && prefs.getBoolean("res.stateSaved.chll", false);
    }

    /**
     * Looks only at the unsuffixed slot and names its game type, checking championship, then
     * challenge, then league, else friendly; returns an empty string when that slot holds no saved
     * match.
     */
    public static String getGameType(SharedPreferences prefs, Context context) {
        return prefs.contains("res.stateSaved") && prefs.getBoolean("res.stateSaved", false) ? (
                prefs.getBoolean("res.championship", false) ? context.getString(R.string.tiny_cup) :
                (prefs.getBoolean("res.challenge", false) ? context.getString(R.string.challenge) :
                        (prefs.getBoolean("res.league", false) ? context.getString(R.string.league) : context.getString(R.string.friendly)))) : "";
    }

    /**
     * league and the other flags are read first because later steps (team rebuild, penalty counts,
     * loadPlayed and the other league loaders) branch on them.
     */
    public void loadGameState(SharedPreferences prefs, int cont) {
        String add = "";
        if(cont == 1) add = ".chmp";
        else if(cont == 2) add = ".chll";
        else if(cont == 3) add = ".leag";

        league = prefs.getBoolean("res.league" + add, league);
        championship = prefs.getBoolean("res.championship" + add, championship);
        layout = prefs.getInt("res.championship.layout" + add, layout);
        league = prefs.getBoolean("res.league" + add, league);
        challenge = prefs.getBoolean("res.challenge" + add, challenge);
        ArrayList<Integer> gr = TeamsSelect.getGameTypeTeams(championship, challenge, layout);
        // Non-league teams are looked up by saved name within the game type's team group, falling
        // back to the player's own team when the name is not found.
        if(cont != 3) {
            team1Params = TeamsXml.getTeam(this, prefs.getString("res.tp1" + add, ""), false, gr);
            if(team1Params == null) team1Params = TeamsXml.getMyTeam(this, 0);
            team2Params = TeamsXml.getTeam(this, prefs.getString("res.tp2" + add, ""), false, gr);
            if(team2Params == null) team2Params = TeamsXml.getMyTeam(this, 0);
        }
        else {
            // League teams come from the current fixture for the player's league and game number
            // instead of the saved names.
            LeagueDBAdapter db = General.getDb(this);
            long plt = Long.valueOf(db.getGeneralValue("playerTeam"));
            int ug = General.getGameNum(this);
            LeagueTeam plrTeam = General.getDb(this).fetchTeam(plt);
            Cursor c = db.fetchLeagueGame(plrTeam.league, ug);
            LeagueGame game = new LeagueGame(c);
            c.close();
            LeagueTeam tm1 = db.fetchTeam(game.team1);
            LeagueTeam tm2 = db.fetchTeam(game.team2);

            String t1 = prefs.getString("res.tp1" + add, "");
            String t2 = prefs.getString("res.tp2" + add, "");
            // If the saved left team is the fixture's second team (or the saved right team its
            // first), the pair is swapped so tm1 is the left side.
            if(t1.equals(tm2.params.name) || t2.equals(tm1.params.name)) {
                LeagueTeam tmp = tm1;
                tm1 = tm2;
                tm2 = tmp;
            }

            // Each penalized player removes one outfield slot: plrsNum is 10 minus the count.
            // Computer formations draw 2 to 4 defenders and 3 to 5 midfielders, leaving the rest
            // as attackers; e.g. one penalty, 3 defenders and 4 midfielders leave 9 - 3 - 4 = 2
            // attackers.
            int pen1 = getTeamOnePenalties(prefs);
            if(tm1.id != plrTeam.id) {
                int plrsNum = 10 - pen1;
                int df1 = (int)(Math.random()*3)+2, hp1 = (int)(Math.random()*3)+3;
                int at1 = plrsNum - df1 - hp1;
                tm1.setParamsForMatch(this, df1, hp1, at1);
                team1Params = tm1.params;
            }
            else {
                // The human's team gets a fixed 4-4-2 and then has its positions filled from the
                // database.
                tm1.setParamsForMatch(this, 4, 4, 2);
                team1Params = tm1.params;
                db.getPositions(team1Params);
            }

            int pen2 = getTeamTwoPenalties(prefs);
            if(tm2.id != plrTeam.id) {
                int plrsNum = 10 - pen2;
                int df2 = (int)(Math.random()*3)+2, hp2 = (int)(Math.random()*3)+3;
                int at2 = plrsNum - df2 - hp2;
                tm2.setParamsForMatch(this, df2, hp2, at2);
                team2Params = tm2.params;
            }
            else {
                tm2.setParamsForMatch(this, 4, 4, 2);
                team2Params = tm2.params;
                db.getPositions(team2Params);
            }
        }
        // The remaining values fall back to the current fields when their keys are missing.
        firstHalf = prefs.getBoolean("res.firstHalf" + add, firstHalf);
        leftGoals = prefs.getInt("res.lg" + add, leftGoals);
        rightGoals = prefs.getInt("res.rg" + add, rightGoals);
        // Fresh lists are needed because loadGoals only appends to them.
        leftGoalsShooters = new ArrayList<String>();
        rightGoalsShooters = new ArrayList<String>();
        leftGoalsTime = new ArrayList<String>();
        rightGoalsTime = new ArrayList<String>();
        loadGoals(prefs, add);
        // Runs after the teams are rebuilt because it writes into those teams' player objects.
        loadInjuriesPenalties(prefs);
        loadPlayed(prefs);
        loadYellows(prefs);
        loadReds(prefs);
        goldenGoal = prefs.getBoolean("res.goldenGoal" + add, goldenGoal);
        goldenTime = prefs.getBoolean("res.goldenTime" + add, goldenTime);
        penalties = prefs.getBoolean("res.penalties" + add, penalties);
        playerEnabled = prefs.getBoolean("res.playerEnabled" + add, playerEnabled);
        playerLeft = prefs.getBoolean("res.playerLeft" + add, playerLeft);
        // Consumed in onCreate to restore playersAllowed without recomputing injuries.
        allowed = prefs.getInt("res.allowed" + add, allowed);
    }

    public void loadGoals(SharedPreferences prefs, String add) {
        // Missing counts default to 0, giving empty lists; a missing indexed entry loads as an
        // empty string.
        int ls = prefs.getInt("res.leftg.count" + add, 0);
        int rs = prefs.getInt("res.rightg.count" + add, 0);
        int i;
        for(i=0;i<ls;i++) {
            leftGoalsShooters.add(prefs.getString("res.leftg.nm" + add + String.valueOf(i), ""));
            leftGoalsTime.add(prefs.getString("res.leftg.tm" + add + String.valueOf(i), ""));
        }
        for(i=0;i<rs;i++) {
            rightGoalsShooters.add(prefs.getString("res.rightg.nm" + add + String.valueOf(i), ""));
            rightGoalsTime.add(prefs.getString("res.rightg.tm" + add + String.valueOf(i), ""));
        }
    }

    public int getTeamOnePenalties(SharedPreferences prefs) {
        int i = 0;
        if(league) {
            String t1p = prefs.getString("t1p", "");
            // Counts penalized players, one entry each; e.g. "5v2x9v1x" splits on "x" into ["5v2",
            // "9v1"], giving 2, because String.split drops the trailing empty piece.
            if(!t1p.equals("")) i = t1p.split("x").length;
        }
        return i;
    }

    public int getTeamTwoPenalties(SharedPreferences prefs) {
        int i = 0;
        if(league) {
            String t2p = prefs.getString("t2p", "");
            // Same count as getTeamOnePenalties, for the right team's "t2p" string.
            if(!t2p.equals("")) i = t2p.split("x").length;
        }
        return i;
    }

    private void loadPlayed(SharedPreferences prefs) {
        if(league) {
            String lp = prefs.getString("played", "");
            played = new ArrayList<Long>();
            // An empty string splits into one empty piece, which the check skips, so no saved list
            // gives an empty list; a non-numeric piece would throw NumberFormatException.
            String[] lpa = lp.split("x");
            for(String s : lpa) {
                if(!s.equals("")) played.add(Long.valueOf(s));
            }
        }
    }

    private void loadYellows(SharedPreferences prefs) {
        if(league) {
            String lp = prefs.getString("yellows", "");
            yellows = new ArrayList<Long>();
            String[] lpa = lp.split("x");
            for(String s : lpa) {
                if(!s.equals("")) yellows.add(Long.valueOf(s));
            }
        }
    }

    private void loadReds(SharedPreferences prefs) {
        if(league) {
            String lp = prefs.getString("reds", "");
            reds = new ArrayList<Long>();
            String[] lpa = lp.split("x");
            for(String s : lpa) {
                if(!s.equals("")) reds.add(Long.valueOf(s));
            }
        }
    }

    /**
     * For each player, every entry is parsed and compared by id, so a team of n players with m
     * entries costs n times m parses. E.g. "5v2" sets value 2 on the player with id 5;
     * Byte.valueOf throws for values outside -128..127.
     */
    public void loadInjuriesPenalties(SharedPreferences prefs) {
        if(league) {
            String t1i = prefs.getString("t1i", "");
            String t1p = prefs.getString("t1p", "");
            String t1s = prefs.getString("t1s", "");
            String t1g = prefs.getString("t1h", "");
            String t2i = prefs.getString("t2i", "");
            String t2p = prefs.getString("t2p", "");
            String t2s = prefs.getString("t2s", "");
            String t2g = prefs.getString("t2h", "");
            String[] t1ia = t1i.split("x");
            String[] t1pa = t1p.split("x");
            String[] t1sa = t1s.split("x");
            String[] t1ga = t1g.split("x");
            String[] t2ia = t2i.split("x");
            String[] t2pa = t2p.split("x");
            String[] t2sa = t2s.split("x");
            String[] t2ga = t2g.split("x");
            for(PlayerParams pp : team1Params.players) {
                for(String s : t1ia) {
                    if(!s.equals("")) {
                        String[] p = s.split("v");
                        long id = Long.valueOf(p[0]);
                        if(pp.id == id) pp.injury = Byte.valueOf(p[1]);
                    }
                }
                for(String s : t1pa) {
                    if(!s.equals("")) {
                        String[] p = s.split("v");
                        long id = Long.valueOf(p[0]);
                        if(pp.id == id) pp.penalty = Byte.valueOf(p[1]);
                    }
                }
                for(String s : t1sa) {
                    if(!s.equals("")) {
                        String[] p = s.split("v");
                        long id = Long.valueOf(p[0]);
                        if(pp.id == id) pp.shots = Byte.valueOf(p[1]);
                    }
                }
                for(String s : t1ga) {
                    if(!s.equals("")) {
                        String[] p = s.split("v");
                        long id = Long.valueOf(p[0]);
                        if(pp.id == id) pp.goals = Byte.valueOf(p[1]);
                    }
                }
            }
            for(PlayerParams pp : team2Params.players) {
                for(String s : t2ia) {
                    if(!s.equals("")) {
                        String[] p = s.split("v");
                        long id = Long.valueOf(p[0]);
                        if(pp.id == id) pp.injury = Byte.valueOf(p[1]);
                    }
                }
                for(String s : t2pa) {
                    if(!s.equals("")) {
                        String[] p = s.split("v");
                        long id = Long.valueOf(p[0]);
                        if(pp.id == id) pp.penalty = Byte.valueOf(p[1]);
                    }
                }
                for(String s : t2sa) {
                    if(!s.equals("")) {
                        String[] p = s.split("v");
                        long id = Long.valueOf(p[0]);
                        if(pp.id == id) pp.shots = Byte.valueOf(p[1]);
                    }
                }
                for(String s : t2ga) {
                    if(!s.equals("")) {
                        String[] p = s.split("v");
                        long id = Long.valueOf(p[0]);
                        if(pp.id == id) pp.goals = Byte.valueOf(p[1]);
                    }
                }
            }
        }
    }

    /**
     * Only the flag is cleared; the data keys remain and are overwritten by the next save.
     */
    public static void deleteSavedState(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("res.stateSaved", false);
        edit.commit();
    }

    public static void deleteChllSavedState(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("res.stateSaved.chll", false);
        edit.commit();
    }

    public static void deleteChampSavedState(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("res.stateSaved.chmp", false);
        edit.commit();
    }

    public static void deleteLeagueSavedState(SharedPreferences prefs) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("res.stateSaved.leag", false);
        edit.commit();
    }

    /**
     * changeHalfs prepares the next half: sides swap, so each team keeps its own goals and
     * scorers. E.g. a 2-1 break sends goalLeft 1 and goalRight 2 with team1 and team2 exchanged.
     * When newNetHalf is set the teams are left out, and continuePressed passes them to
     * NetData.prepare instead.
     */
    private void putData(Bundle b, boolean changeHalfs, boolean newNetHalf) {
        b.putBoolean("fromResult", true);
        if(changeHalfs) {
            b.putBoolean("firstHalf", !firstHalf);
            b.putSerializable("lgShooters", rightGoalsShooters);
            b.putSerializable("rgShooters", leftGoalsShooters);
            b.putSerializable("lgTimes", rightGoalsTime);
            b.putSerializable("rgTimes", leftGoalsTime);
            if(!newNetHalf) {
                b.putSerializable("team1", team2Params);
                b.putSerializable("team2", team1Params);
            }
            b.putInt("goalLeft", rightGoals);
            b.putInt("goalRight", leftGoals);
        }
        else {
            b.putBoolean("firstHalf", firstHalf);
            b.putSerializable("lgShooters", leftGoalsShooters);
            b.putSerializable("rgShooters", rightGoalsShooters);
            b.putSerializable("lgTimes", leftGoalsTime);
            b.putSerializable("rgTimes", rightGoalsTime);
            if(!newNetHalf) {
                // Without a side change, a network client sends the teams in reverse order.
                if (network != Net.CLIENT) {
                    b.putSerializable("team1", team1Params);
                    b.putSerializable("team2", team2Params);
                } else {
                    b.putSerializable("team1", team2Params);
                    b.putSerializable("team2", team1Params);
                }
            }
            b.putInt("goalLeft", leftGoals);
            b.putInt("goalRight", rightGoals);
        }
        b.putSerializable("played", played);
        b.putSerializable("yellows", yellows);
        b.putSerializable("reds", reds);
        b.putBoolean("playerLeft", playerLeft);
        b.putBoolean("playerEnabled", playerEnabled);
        b.putBoolean("championship", championship);
        b.putInt("layout", layout);
        b.putBoolean("league", league);
        b.putBoolean("challenge", challenge);
        b.putBoolean("goldenGoal", goldenGoal);
        b.putBoolean("goldenTime", goldenTime);
        if(network != null) b.putInt("network", network.ordinal());
    }

    /**
     * A walkover by the human is recorded as 0-2 against the human's side. An exit while spectating
     * records the current score with the minutes played so far, one half or two. Otherwise minutes
     * is the half length after the first half and -1 after the second, and it is not set in golden
     * time.
     */
    public void quit(boolean walkover) {
        Intent i;
        Prefs.GameType type;
        // The type picks the half length in Prefs.getLength; note it checks challenge before
        // championship, while the branches below check championship first.
        if(challenge) type = Prefs.GameType.CHALLENGE;
        else if(championship) type = Prefs.GameType.CHAMPION;
        else if(league) type = Prefs.GameType.LEAGUE;
        else if(network != Net.NONE) type = Prefs.GameType.NETWORK;
        else type = Prefs.GameType.FRIENDLY;
        SharedPreferences prefs = getSharedPreferences("footballPreferences", 0);
        // Championship results go back with both team names, the score and, outside golden time,
        // the minutes value; "playerTeam" is the left name for a human walkover and the right name
        // otherwise.
        if(championship) {
            Bundle b = new Bundle();
            i = new Intent(this, Championship.class);
            b.putBoolean("goldenGoal", goldenGoal);
            if(walkover) {
                if(playerEnabled) {
                    i.putExtra("playerTeam", team1Params.name);
                    b.putString("teamLeft", team1Params.name);
                    b.putString("teamRight", team2Params.name);
                    if(playerLeft) {
                        b.putInt("leftRes", 0);
                        b.putInt("rightRes", 2);
                    }
                    else {
                        b.putInt("leftRes", 2);
                        b.putInt("rightRes", 0);
                    }
                }
                else {
                    i.putExtra("playerTeam", team2Params.name);
                    b.putString("teamLeft", team1Params.name);
                    b.putString("teamRight", team2Params.name);
                    b.putInt("leftRes", leftGoals);
                    b.putInt("rightRes", rightGoals);
                    if(firstHalf) b.putInt("minutes", Prefs.getLength(prefs, type));
                    else b.putInt("minutes", Prefs.getLength(prefs, type) * 2);
                }
            }
            else {
                i.putExtra("playerTeam", team2Params.name);
                b.putString("teamLeft", team1Params.name);
                b.putString("teamRight", team2Params.name);
                b.putInt("leftRes", leftGoals);
                b.putInt("rightRes", rightGoals);
                if(!goldenTime) {
                    if (firstHalf)
                        b.putInt("minutes", Prefs.getLength(prefs, type));
                    else
                        b.putInt("minutes", -1);
                }
            }
            b.putBoolean("playerLeft", playerLeft);
            i.putExtras(b);
            // Clearing the flag stops the finished match from being reported as a saved
            // championship game.
            deleteChampSavedState(prefs);
        }
        else if(challenge) {
            Bundle b = new Bundle();
            i = new Intent(this, Ladder.class);
            // Challenge results always go back as golden-goal games, and a walkover here is scored
            // 0-2 whether or not a human is playing.
            b.putBoolean("goldenGoal", true);
            if(walkover) {
                i.putExtra("playerTeam", team1Params.name);
                b.putString("teamLeft", team1Params.name);
                b.putString("teamRight", team2Params.name);
                if(playerLeft) {
                    b.putInt("leftRes", 0);
                    b.putInt("rightRes", 2);
                }
                else {
                    b.putInt("leftRes", 2);
                    b.putInt("rightRes", 0);
                }
            }
            else {
                i.putExtra("playerTeam", team2Params.name);
                b.putString("teamLeft", team1Params.name);
                b.putString("teamRight", team2Params.name);
                b.putInt("leftRes", leftGoals);
                b.putInt("rightRes", rightGoals);
                if(!goldenTime) {
                    if (firstHalf)
                        b.putInt("minutes", Prefs.getLength(prefs, type));
                    else
                        b.putInt("minutes", -1);
                }
            }
            b.putBoolean("playerLeft", playerLeft);
            i.putExtras(b);
            deleteChllSavedState(prefs);
        }
        else if(league) {
            Bundle b = new Bundle();
            i = new Intent(this, LeagueTeamList.class);
            if(walkover) {
                if(playerEnabled) {
                    i.putExtra("playerTeam", team1Params.name);
                    b.putString("teamLeft", team1Params.name);
                    b.putString("teamRight", team2Params.name);
                    if(playerLeft) {
                        b.putInt("leftRes", 0);
                        b.putInt("rightRes", 2);
                    }
                    else {
                        b.putInt("leftRes", 2);
                        b.putInt("rightRes", 0);
                    }
                }
                else {
                    i.putExtra("playerTeam", team2Params.name);
                    b.putString("teamLeft", team1Params.name);
                    b.putString("teamRight", team2Params.name);
                    b.putInt("leftRes", leftGoals);
                    b.putInt("rightRes", rightGoals);
                    if(firstHalf) b.putInt("minutes", Prefs.getLength(prefs, type));
                    else b.putInt("minutes", Prefs.getLength(prefs, type) * 2);
                }
            }
            else {
                i.putExtra("playerTeam", team2Params.name);
                b.putString("teamLeft", team1Params.name);
                b.putString("teamRight", team2Params.name);
                b.putInt("leftRes", leftGoals);
                b.putInt("rightRes", rightGoals);
                if(!goldenTime) {
                    if (firstHalf)
                        b.putInt("minutes", Prefs.getLength(prefs, type));
                    else
                        b.putInt("minutes", -1);
                }
            }
            b.putBoolean("playerLeft", playerLeft);
            i.putExtras(b);
            deleteLeagueSavedState(prefs);
        }
        else {
            // Network matches stop the UDP sender and receiver before returning to the main menu.
            if(network != Net.NONE) {
                UdpOut.stop();
                UdpIn.stop();
            }
            deleteSavedState(prefs);
            i = new Intent(this, MainMenu.class);
        }
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Manage gets the current state without a side swap, plus the number of players allowed.
        if(v.getId() == R.id.man) {
            Intent i = new Intent(this, Manage.class);
            Bundle b = new Bundle();
            putData(b, false, false);
            i.putExtra("allowed", playersAllowed);
            i.putExtras(b);
            startActivity(i);
        } else {

            // When no ad is ready the game continues at once; otherwise onAdClosed continues it.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                continuePressed();
            }

        }
    }

    private void continuePressed() {
        // After a shoot-out the match is over and the result is sent.
        if(penalties) {
            quit(false);
        }
        else {
            if(firstHalf) {
                // At a league break the computer teams pick a new random formation; a team that is
                // behind is capped at 3 defenders. E.g. left trailing 0-1 with 4 defenders drawn
                // gives 3, and with 3 midfielders leaves 10 - 3 - 3 = 4 attackers. The human's
                // team params are left unchanged.
                if (league) {
                    LeagueDBAdapter db = General.getDb(this);
                    long plt = Long.valueOf(db.getGeneralValue("playerTeam"));
                    int ug = General.getGameNum(this);
                    LeagueTeam plrTeam = General.getDb(this).fetchTeam(plt);
                    Cursor c = db.fetchLeagueGame(plrTeam.league, ug);
                    LeagueGame game = new LeagueGame(c);
                    c.close();
                    LeagueTeam tm1 = db.fetchTeam(game.team1);
                    LeagueTeam tm2 = db.fetchTeam(game.team2);
                    if (team1Params.name.equals(tm2.params.name) || team2Params.name.equals(tm1.params.name)) {
                        LeagueTeam tmp = tm1;
                        tm1 = tm2;
                        tm2 = tmp;
                    }
                    if (tm1.id != plrTeam.id) {
                        int plrsNum = 10;
                        int df1 = (int) (Math.random() * 3) + 2;
                        if(leftGoals < rightGoals && df1 > 3) df1 = 3;
                        int hp1 = (int) (Math.random() * 3) + 3;
                        int at1 = plrsNum - df1 - hp1;
                        tm1.setParamsForMatch(this, df1, hp1, at1);
                        team1Params = tm1.params;
                    }
                    if (tm2.id != plrTeam.id) {
                        int plrsNum = 10;
                        int df2 = (int) (Math.random() * 3) + 2;
                        if(rightGoals < leftGoals && df2 > 3) df2 = 3;
                        int hp2 = (int) (Math.random() * 3) + 3;
                        int at2 = plrsNum - df2 - hp2;
                        tm2.setParamsForMatch(this, df2, hp2, at2);
                        team2Params = tm2.params;
                    }
                }
                // After the first golden-time period a draw leads to the second period with sides
                // swapped; any goal ends the match.
                if(goldenTime) {
                    if(leftGoals == rightGoals) {
                        Intent i = new Intent(this, MainGameActivity.class);
                        Bundle b = new Bundle();
                        putData(b, true, false);
                        b.putBoolean("goldenTime", true);
                        i.putExtras(b);
                        startActivity(i);
                    }
                    else quit(false);
                }
                else {
                    Intent i = new Intent(this, MainGameActivity.class);
                    Bundle b = new Bundle();
                    // Network halves are started through NetData after both sides are prepared,
                    // the client passing the teams in reverse order; local matches start the next
                    // half directly.
                    if (network == Net.CLIENT) {
                        putData(b, true, true);
                        NetData.prepare(team2Params, team1Params, handler, this, b, i, firstHalf);
                        NetData.clientBeginGame();
                    } else if (network == Net.SERVER) {
                        putData(b, true, true);
                        NetData.prepare(team1Params, team2Params, handler, this, b, i, firstHalf);
                        NetData.serverBeginGame();
                    } else {
                        putData(b, true, false);
                        i.putExtras(b);
                        startActivity(i);
                    }
                }
            }
            else if(goldenGoal) {
                if(leftGoals == rightGoals) {
                    if(goldenTime) {
                        Intent i = new Intent(this, MainGameActivity.class);
                        Bundle b = new Bundle();
                        putData(b, true, false);
                        b.putBoolean("penalties", true);
                        i.putExtras(b);
                        startActivity(i);
                    }
                    else {
                        Intent i = new Intent(this, MainGameActivity.class);
                        Bundle b = new Bundle();
                        putData(b, true, false);
                        b.putBoolean("goldenTime", true);
                        i.putExtras(b);
                        startActivity(i);
                    }
                }
                else quit(false);
            }
            else quit(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // After a regular full time the back key records the result directly; at other breaks
            // it asks for confirmation first.
            if(!firstHalf && !goldenGoal) quit(false);
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.want_to_exit);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, this);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // BUTTON1 is the positive button and BUTTON2 the negative one. Yes without a walkover goes
        // to the main menu without sending a result, and the saved-state flag is left set.
        if (which == DialogInterface.BUTTON1) {
            if(walkover) quit(true);
            else {
                Intent i = new Intent(this, MainMenu.class);
                startActivity(i);
            }
        } else if (which == DialogInterface.BUTTON2) {
            walkover = false;
            dialog.cancel();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu appears only at breaks where more play can follow: a walkover when a human
        // plays, an exit when not.
        if(firstHalf || goldenGoal) {
            if (playerEnabled) {
                menu.add(0, MENU_WALKOVER, 0, R.string.walkover);
            } else {
                menu.add(0, MENU_EXIT, 0, R.string.exit_game);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case MENU_WALKOVER:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                walkover = true;
                builder.setMessage(R.string.want_to_giveup);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, this);
                AlertDialog alert = builder.create();
                alert.show();
                handled = true;
                break;
            case MENU_EXIT:
                builder = new AlertDialog.Builder(this);
                // Exit also marks a walkover, so Yes calls quit(true); without a human, the
                // championship and league branches then record the current score and minutes
                // played.
                walkover = true;
                builder.setMessage(R.string.want_to_exit);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, this);
                alert = builder.create();
                alert.show();
                handled = true;
                break;
        }

        // Unknown item ids return false, leaving the event unhandled.
        return handled;
    }
}
