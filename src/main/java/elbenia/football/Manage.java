/*
 * Line-up screen shown between match phases, where the user arranges the side being managed before
 * play continues. onCreate loads the match state from saved state or the launching Intent, trims
 * and selects players, and hands the chosen team to ManageView. setSelected keeps the arrow
 * buttons, ManagePlayerView, ManageView and the name label on the same player. The continue button
 * packs the whole state into a Bundle for the next screen, or hands it to NetData in a networked
 * match. The managed side is team1Params while firstHalf is true, otherwise team2Params, and every
 * method follows that rule.
 */
package elbenia.football;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import elbenia.football.game.Player.Function;
import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeagueTeam;
import elbenia.football.league.ManagePlayersDialog;
import elbenia.football.misc.AdUtils;
import elbenia.football.misc.Managable;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;
import elbenia.football.network.NetData;
import elbenia.football.views.ManagePlayerView;
import elbenia.football.views.ManageView;

import java.io.Serializable;
import java.util.ArrayList;

public class Manage extends Activity implements View.OnClickListener, Managable, ManagePlayersDialog.OnFinishListener
{   
    /**
     * Carried through unchanged to whichever screen comes next.
     */
    int layout;
    private ArrayList<String> leftGoalsShooters, rightGoalsShooters;
	private ArrayList<Long> played, yellows, reds;
	private ArrayList<String> leftGoalsTime, rightGoalsTime;
	private TeamParams team1Params, team2Params;
	private ManageView manageView;
	private ManagePlayerView managePlayerView;
	private TextView player;
	private Button cont, players;
	private LeagueTeam plrTeam;
	private ImageButton left, right;
	/**
	 * allowed is the maximum squad size for the managed side: onCreate trims to it and the player
	 * dialog receives it; it defaults to 11 when no extra or saved value is present.
	 */
	private int leftGoals, rightGoals, allowed = 11;
	private boolean firstHalf, fromResult, playerEnabled, fromLeagueMenu;
	/**
	 * Player currently highlighted; it is always an element of the managed side's player list, so
	 * the arrow buttons change that team's data directly.
	 */
	private PlayerParams selected;
	private Intent nextIntent;
	private Bundle gameBundle;
	/**
	 * Stored in bundles as its ordinal and read back with values()[...], so a missing key reads as
	 * 0, the first declared constant.
	 */
	private NetData.Net network = NetData.Net.NONE;
	boolean championship, league, challenge, goldenGoal, goldenTime;
	/**
	 * While true, onClick ignores every button, including the final redraw.
	 */
	boolean block = false;
	boolean inwaiting = false;
	boolean outwaiting = false;
	/**
	 * Created with the activity, so it posts to that thread's looper; NetData.prepare receives it
	 * for the networked start.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onDestroy() 
	{
		// Writes the current state back into the activity's own Intent, so anything that later
		// reads this Intent's extras sees the latest line-up and score instead of the values it
		// was launched with.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// Team objects are written only when offline or when returning to results; for a client
		// they are swapped, so team1 in the bundle is team2Params here.
		if (network == NetData.Net.NONE || fromResult) {
			if (network == NetData.Net.CLIENT) {
				bundle.putSerializable("team1", team2Params);
				bundle.putSerializable("team2", team1Params);
			}
			else {
				bundle.putSerializable("team1", team1Params);
				bundle.putSerializable("team2", team2Params);
			}
		}
		bundle.putBoolean("firstHalf", firstHalf);
		bundle.putInt("goalLeft", leftGoals);
		bundle.putInt("goalRight", rightGoals);
		bundle.putBoolean("playerEnabled", playerEnabled);
		bundle.putSerializable("lgShooters", leftGoalsShooters);
		bundle.putSerializable("rgShooters", rightGoalsShooters);
		bundle.putSerializable("played", played);
		bundle.putSerializable("yellows", yellows);
		bundle.putSerializable("reds", reds);
		bundle.putSerializable("lgTimes", leftGoalsTime);
		bundle.putSerializable("rgTimes", rightGoalsTime);
		bundle.putBoolean("championship", championship);
		bundle.putInt("layout", layout);
		bundle.putBoolean("league", league);
		bundle.putBoolean("challenge", challenge);
		bundle.putBoolean("goldenGoal", goldenGoal);
		bundle.putBoolean("goldenTime", goldenTime);
		bundle.putBoolean("fromLeagueMenu", fromLeagueMenu);
		bundle.putInt("allowed", allowed);
		bundle.putInt("network", network.ordinal());
		intent.putExtras(bundle);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The same swap rule as onDestroy, except that in a networked match that is not from
		// results both teams are still saved, unswapped.
		if (network == NetData.Net.NONE || fromResult) {
			if (network == NetData.Net.CLIENT) {
				outState.putSerializable("team1", team2Params);
				outState.putSerializable("team2", team1Params);
			}
			else {
				outState.putSerializable("team1", team1Params);
				outState.putSerializable("team2", team2Params);
			}
		}
		else {
			outState.putSerializable("team1", team1Params);
			outState.putSerializable("team2", team2Params);
		}
		outState.putBoolean("firstHalf", firstHalf);
		outState.putInt("goalLeft", leftGoals);
		outState.putInt("goalRight", rightGoals);
		outState.putBoolean("fromResult", fromResult);
		outState.putSerializable("lgShooters", leftGoalsShooters);
		outState.putSerializable("rgShooters", rightGoalsShooters);
		outState.putSerializable("played", played);
		outState.putSerializable("yellows", yellows);
		outState.putSerializable("reds", reds);
		outState.putSerializable("lgTimes", leftGoalsTime);
		outState.putSerializable("rgTimes", rightGoalsTime);
		outState.putBoolean("championship", championship);
		outState.putInt("layout", layout);
		outState.putBoolean("league", league);
		outState.putBoolean("challenge", challenge);
		outState.putBoolean("goldenGoal", goldenGoal);
		outState.putBoolean("goldenTime", goldenTime);
		outState.putBoolean("fromLeagueMenu", fromLeagueMenu);
		outState.putInt("allowed", allowed);
		outState.putInt("network", network.ordinal());
		if (selected != null) {
			outState.putSerializable("selected", selected);
			// Stored as an index into the managed side's list, which onCreate uses to find the
			// player again when ids are not used for matching.
			outState.putInt("selectedNr", (firstHalf ? team1Params : team2Params).players.indexOf(selected));
		}
		outState.putBoolean("playerEnabled", playerEnabled);
	}
	
	/* (non-Javadoc)
	 * @see elbenia.football.misc.Managable#setSelected(elbenia.football.misc.PlayerParams, boolean)
	 */
	@Override
	public void setSelected(PlayerParams pl, boolean draw) 
	{
		// Buttons are updated first from the new player; selected is assigned only after both
		// views have been told.
		updateButtons(pl);
		managePlayerView.setSelected(pl, draw);
		manageView.selectPlayer(pl, false);
		selected = pl;
		player.setText(pl.name);
	}

    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	// Font for the texts
		Typeface font = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
    	
    	setContentView(R.layout.manage_layout);
    	AdUtils.loadAd(this);
		manageView = (ManageView) findViewById(R.id.manageView);
		manageView.setActivity(this);
		managePlayerView = (ManagePlayerView) findViewById(R.id.managePlayerView);
		player = (TextView) findViewById(R.id.playerName);
        cont = (Button) findViewById(R.id.cont);
        cont.setOnClickListener(this);
    	cont.setTypeface(font);
        players = (Button) findViewById(R.id.players);
        players.setOnClickListener(this);
    	players.setTypeface(font);
        left = (ImageButton) findViewById(R.id.left);
        left.setOnClickListener(this);
        right = (ImageButton) findViewById(R.id.right);
        right.setOnClickListener(this);
        
        // Defaults to false and changes only if the saved state or extras carry the key.
        fromResult = false;
        
        Serializable tmp = null;
    	// Saved state takes priority over Intent extras; the two branches read the same keys, but
    	// only the saved-state branch picks up the selected player.
    	if (savedInstanceState != null) {
    		team1Params = (TeamParams) savedInstanceState.getSerializable("team1");
    		team2Params = (TeamParams) savedInstanceState.getSerializable("team2");
    		firstHalf = savedInstanceState.getBoolean("firstHalf");
            network = NetData.Net.values()[savedInstanceState.getInt("network")];
    		leftGoals = savedInstanceState.getInt("goalLeft");
    		rightGoals = savedInstanceState.getInt("goalRight");
        	leftGoalsShooters = (ArrayList<String>) savedInstanceState.getSerializable("lgShooters"); 
        	rightGoalsShooters = (ArrayList<String>) savedInstanceState.getSerializable("rgShooters"); 
        	leftGoalsTime = (ArrayList<String>) savedInstanceState.getSerializable("lgTimes");
        	rightGoalsTime = (ArrayList<String>) savedInstanceState.getSerializable("rgTimes");
        	played = (ArrayList<Long>) savedInstanceState.getSerializable("played"); 
        	yellows = (ArrayList<Long>) savedInstanceState.getSerializable("yellows"); 
        	reds = (ArrayList<Long>) savedInstanceState.getSerializable("reds"); 
    		championship = savedInstanceState.getBoolean("championship");
    		layout = savedInstanceState.getInt("layout");
    		league = savedInstanceState.getBoolean("league");
    		challenge = savedInstanceState.getBoolean("challenge");
        	goldenGoal = savedInstanceState.getBoolean("goldenGoal");
        	goldenTime = savedInstanceState.getBoolean("goldenTime");
    		fromLeagueMenu = savedInstanceState.getBoolean("fromLeagueMenu");
        	// Falls back to 11 when the key is absent, matching the field's initial value.
        	allowed = savedInstanceState.getInt("allowed", 11);
        	if (savedInstanceState.containsKey("fromResult")) {
            	fromResult = savedInstanceState.getBoolean("fromResult");
        	}
        	playerEnabled = savedInstanceState.getBoolean("playerEnabled");
	        tmp = savedInstanceState.getSerializable("selected");
    	}
    	else {
            Intent in = getIntent();
            if (in != null) {
                Bundle extras = in.getExtras();

                if (extras != null) {
            		team1Params = (TeamParams) extras.getSerializable("team1");
            		team2Params = (TeamParams) extras.getSerializable("team2");
            		firstHalf = extras.getBoolean("firstHalf");
                    network = NetData.Net.values()[extras.getInt("network")];
            		leftGoals = extras.getInt("goalLeft");
            		rightGoals = extras.getInt("goalRight");
                	leftGoalsShooters = (ArrayList<String>) extras.getSerializable("lgShooters"); 
                	rightGoalsShooters = (ArrayList<String>) extras.getSerializable("rgShooters"); 
                	leftGoalsTime = (ArrayList<String>) extras.getSerializable("lgTimes");
                	rightGoalsTime = (ArrayList<String>) extras.getSerializable("rgTimes");
                    // Each of these three lists is assigned only when present, so a missing extra
                    // leaves the field at its previous value instead of overwriting it with null.
                    Serializable lp = extras.getSerializable("played");
                    if (lp != null) {
                    	played = (ArrayList<Long>) lp; 
                    }
                    Serializable ly = extras.getSerializable("yellows");
                    if (ly != null) {
                    	yellows = (ArrayList<Long>) ly; 
                    }
                    Serializable lr = extras.getSerializable("reds");
                    if (lr != null) {
                    	reds = (ArrayList<Long>) lr; 
                    }
            		championship = extras.getBoolean("championship");
            		layout = extras.getInt("layout");
            		league = extras.getBoolean("league");
            		challenge = extras.getBoolean("challenge");
                	goldenGoal = extras.getBoolean("goldenGoal");
                	goldenTime = extras.getBoolean("goldenTime");
            		fromLeagueMenu = extras.getBoolean("fromLeagueMenu");
                	allowed = extras.getInt("allowed", 11);
                	if (extras.containsKey("fromResult")) {
	                	fromResult = extras.getBoolean("fromResult");
                	}
                	playerEnabled = extras.getBoolean("playerEnabled");
                    }
            }
    	}
    	
    	// Set the params for the manageView
    	manageView.league = league || fromLeagueMenu;

    	// We are in a league menu (set the home team params)
    	if (fromLeagueMenu) {
            // Get the team for the player
            LeagueDBAdapter db = General.getDb(this);
            // The player's team id is stored as text among the general values and parsed here
            // before fetching the team.
            long tid = Long.valueOf(db.getGeneralValue("playerTeam"));
            plrTeam = db.fetchTeam(tid);
            plrTeam.setParamsForMatch(this, 4, 4, 2);
        	cont.setText(R.string.close);
        	// Positions saved earlier in the database, if any exist, override the defaults just
        	// set on the fetched team.
        	if (db.getPositionsCount() > 0) {
        		db.getPositions(plrTeam.params);
        	}
        	team1Params = plrTeam.params;
        	left.setVisibility(View.INVISIBLE);
        	right.setVisibility(View.INVISIBLE);
    		manageView.setTeamParams(team1Params);
			// The last player in the list becomes the initial selection; the arrows stay hidden
			// because this mode only edits and saves positions.
			setSelected(team1Params.players.get(team1Params.players.size() - 1), false);
    	}
    	else {
			LeagueDBAdapter db = General.getDb(this);
    		if (league && playerEnabled) {
    			// Only when team1 arrives with no players: saved positions are loaded into it if
    			// any exist, otherwise the player's team is fetched fresh from the database.
    			if (firstHalf && (team1Params.players == null || team1Params.players.size() == 0)) {
    				// If there is a saved state, take that position otherwise take the real thing
    				if (db.getPositionsCount() > 0) {
    					db.getPositions(team1Params);
    				}
    				else {
    		            // Get the team for the player
    		            long tid = Long.valueOf(db.getGeneralValue("playerTeam"));
    		            plrTeam = db.fetchTeam(tid);
    		            plrTeam.setParamsForMatch(this, 4, 4, 2);
    					if (firstHalf) {
    						team1Params = plrTeam.params;
    					}
    					else {
							team2Params = plrTeam.params;
    					}
    				}
    			}
    			// Injured players are dropped from the managed side before the size limit below is
    			// applied.
    			General.removeInjured(firstHalf ? team1Params.players : team2Params.players, this);
    		}
    		ArrayList<PlayerParams> plrs;
    		if (firstHalf) {
    			plrs = team1Params.players;
    		}
    		else {
    			plrs = team2Params.players;
    		}
    		ArrayList<PlayerParams> toRemove = new ArrayList<PlayerParams>();
    		// Example: allowed 11 with 13 players gives excess 2, so the first two non-goalkeepers
    		// in list order are marked; goalkeepers are never marked. With 11 or fewer players
    		// nothing is removed.
    		if (plrs.size() > allowed) {
    			int excess = plrs.size() - allowed;
    			for (PlayerParams pp : plrs) {
    				if (pp.function != Function.GOALKEEPER) {
						toRemove.add(pp);
    					excess --;
    				}
					// Checked after every player, so the loop stops as soon as enough have been
					// marked.
					if (excess <= 0) {
						break;
					}
    			}
    			
    		}
    		// Removal happens after the scan because removing from plrs while iterating it would
    		// throw ConcurrentModificationException.
    		for (PlayerParams pp : toRemove) {
				plrs.remove(pp);
    		}
    		// Set the team parameters for the manageView
        	if (firstHalf) {
        		manageView.setTeamParams(team1Params);
        	}
        	else {
        		manageView.setTeamParams(team2Params);
        	}
    	
			if (tmp != null) {
				// League players are matched by id, others by their place in the list.
				int selNr = savedInstanceState.getInt("selectedNr", -1);
				// tmp is non-null only on the saved-state path, so savedInstanceState above is not
				// null here; if no player matches, the deserialized copy itself is selected.
				for (PlayerParams pp : plrs) {
					if (manageView.league ? pp.id == ((PlayerParams) tmp).id : plrs.indexOf(pp) == selNr) {
						tmp = pp;
						break;
					}
				}
				setSelected((PlayerParams) tmp, false);
			}
			else {
	        	// Without a saved selection the last player of the managed side is selected.
	        	if (firstHalf) {
					setSelected(team1Params.players.get(team1Params.players.size() - 1), false);
	        	} else {
					setSelected(team2Params.players.get(team2Params.players.size() - 1), false);
	        	}
			}
        	// Only the second-half screen without goldenTime shows the start label; every other
        	// case shows continue.
        	if (!firstHalf && !goldenTime) {
            	cont.setText(R.string.start_game);
        	} else {
            	cont.setText(R.string.continue_l);
        	}
        	left.setVisibility(View.INVISIBLE);
        	right.setVisibility(View.INVISIBLE);
        	// The players dialog button is offered only in league matches.
        	if (!league) {
            	players.setVisibility(View.GONE);
        	}
    	}
    	// Recomputes arrow visibility from the final selection, overriding the INVISIBLE settings
    	// above when a movable player is selected.
    	updateButtons(selected);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean b;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Returning from results rebuilds the same state bundle, with the client team swap,
    		// and reopens Results; returning true consumes the key so this screen is not closed by
    		// the default back handling.
    		if (fromResult) {
    			Intent intent = new Intent(this, Results.class);
    			Bundle bundle = new Bundle();
    			if (network == NetData.Net.CLIENT) {
    				bundle.putSerializable("team1", team2Params);
    				bundle.putSerializable("team2", team1Params);
    			}
    			else {
    				bundle.putSerializable("team1", team1Params);
    				bundle.putSerializable("team2", team2Params);
    			}
    			bundle.putBoolean("firstHalf", firstHalf);
    			// Passed through from the launching Intent, defaulting to false.
    			bundle.putBoolean("playerLeft", getIntent().getBooleanExtra("playerLeft", false));
    	    	bundle.putInt("goalLeft", leftGoals);
    	    	bundle.putInt("goalRight", rightGoals);
    			bundle.putBoolean("playerEnabled", playerEnabled);
                bundle.putSerializable("lgShooters", leftGoalsShooters);
                bundle.putSerializable("rgShooters", rightGoalsShooters);
                bundle.putSerializable("lgTimes", leftGoalsTime);
                bundle.putSerializable("rgTimes", rightGoalsTime);
                bundle.putSerializable("played", played);
                bundle.putSerializable("yellows", yellows);
                bundle.putSerializable("reds", reds);
                bundle.putBoolean("championship", championship);
                bundle.putInt("layout", layout);
                bundle.putBoolean("league", league);
                bundle.putBoolean("challenge", challenge);
            	bundle.putBoolean("goldenGoal", goldenGoal);
            	bundle.putBoolean("goldenTime", goldenTime);
    			bundle.putBoolean("fromLeagueMenu", fromLeagueMenu);
            	bundle.putInt("allowed", allowed);
            	bundle.putInt("network", network.ordinal());
    			intent.putExtras(bundle);
    			startActivity(intent);
    			b = true;
    		}
    		else {
    			// Championship or Ladder is started first, then the default handling still
    			// processes back.
    			if (championship) {
    				Intent intent = new Intent(this, Championship.class);
    				intent.putExtra("back", true);
    				startActivity(intent);
    			}
    			else if (challenge) {
    				Intent intent = new Intent(this, Ladder.class);
    				startActivity(intent);
    			}
    			b = super.onKeyDown(keyCode, event);
    		}
    	}
    	else {
    		b = super.onKeyDown(keyCode, event);
    	}
    	return(b);
	}

    /**
     * Shows only the arrows that lead to a valid move: a defender can only go right, an attacker
     * only left, a helper either way and a goalkeeper neither. A null player leaves the buttons as
     * they are.
     */
    void updateButtons(PlayerParams pl)
    {
    	if (pl != null) {
    		if (pl.function == Function.GOALKEEPER) {
    			left.setVisibility(View.INVISIBLE);
    			right.setVisibility(View.INVISIBLE);
    		}
    		else if (pl.function == Function.DEFENDER) {
    			left.setVisibility(View.INVISIBLE);
    			right.setVisibility(View.VISIBLE);
    		}
    		else if (pl.function == Function.ATTACKER) {
    			left.setVisibility(View.VISIBLE);
    			right.setVisibility(View.INVISIBLE);
    		}
    		else if (pl.function == Function.HELPER) {
    			left.setVisibility(View.VISIBLE);
    			right.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
	/**
	 * Shifts the selection one step DEFENDER <- HELPER <- ATTACKER; defenders and goalkeepers are
	 * left unchanged. It edits the player in place, so the team list sees the change immediately.
	 */
	private void moveLeft()
		{
    	if (selected != null) {
    		if (selected.function == Function.HELPER) {
    			selected.function = Function.DEFENDER;
    		}
    		else if (selected.function == Function.ATTACKER) {
        		selected.function = Function.HELPER;
    		}
    	}
	}

	/**
	 * Mirror of moveLeft: DEFENDER -> HELPER -> ATTACKER; attackers and goalkeepers are left
	 * unchanged.
	 */
	private void moveRight()
	{
    	if (selected != null) {
    		if (selected.function == Function.HELPER) {
    			selected.function = Function.ATTACKER;
    		}
    		else if (selected.function == Function.DEFENDER) {
        		selected.function = Function.HELPER;
    		}
    	}
	}

	@Override
	public void onClick(View v)
	{
		if (!block) {
		if (v.getId() == R.id.players) {
	    	ArrayList<PlayerParams> players;
			if (firstHalf) {
				players = team1Params.players;
			}
			else {
				players = team2Params.players;
			}
			// Search for the selected
			int index = 0;
			for (PlayerParams pp : players) {
	    		if (pp == selected) {
	    			break;
	    		}
	    		index ++;
	    	}
			
			// The dialog works on the managed side's own list and limit; this activity is its
			// finish listener, so onFinish runs when it closes.
			ManagePlayersDialog d = new ManagePlayersDialog(this, firstHalf ? team1Params.players : team2Params.players, allowed, this);
			d.setTitle(R.string.manage_players);
	        d.show();
		}
		else if (v.getId() == R.id.cont) {
	    	// In the league-menu mode only the positions are saved and the league game menu opens;
	    	// no match state is passed on.
	    	if (fromLeagueMenu) {
	        	// Save the team to db
	            LeagueDBAdapter db = General.getDb(this);
	            db.putPositions(plrTeam.params);
	    		nextIntent = new Intent(this, LeagueGameMenu.class);
            	startActivity(nextIntent);
	    	}
	    	else {
				nextIntent = null;
		    	// The next screen is Results when this screen was reached from results, otherwise
		    	// the match itself.
		    	if (fromResult) {
		    		nextIntent = new Intent(this, Results.class);
		    	}
		    	else {
		    		nextIntent = new Intent(this, MainGameActivity.class);
		    	}
		        gameBundle = new Bundle();
		        gameBundle.putBoolean("firstHalf", firstHalf);
		        gameBundle.putBoolean("playerLeft", getIntent().getBooleanExtra("playerLeft", false));
		        gameBundle.putInt("goalLeft", leftGoals);
		        gameBundle.putInt("goalRight", rightGoals);
		        gameBundle.putBoolean("playerEnabled", playerEnabled);
                gameBundle.putSerializable("lgShooters", leftGoalsShooters);
                gameBundle.putSerializable("rgShooters", rightGoalsShooters);
                gameBundle.putSerializable("lgTimes", leftGoalsTime);
                gameBundle.putSerializable("rgTimes", rightGoalsTime);
                gameBundle.putSerializable("played", played);
                gameBundle.putSerializable("yellows", yellows);
                gameBundle.putSerializable("reds", reds);
                gameBundle.putBoolean("championship", championship);
                gameBundle.putInt("layout", layout);
                gameBundle.putBoolean("league", league);
                gameBundle.putBoolean("challenge", challenge);
            	gameBundle.putBoolean("goldenGoal", goldenGoal);
            	gameBundle.putBoolean("goldenTime", goldenTime);
		    	gameBundle.putBoolean("fromLeagueMenu", fromLeagueMenu);
            	gameBundle.putInt("allowed", allowed);
            	gameBundle.putInt("network", network.ordinal());

		    	// Send or receive the parameters
				if (network == NetData.Net.NONE || fromResult) {
            		// Offline, or when going to results, the bundle is sent directly, with the
            		// teams swapped for a client.
            		if (network == NetData.Net.CLIENT) {
            			gameBundle.putSerializable("team1", team2Params);
            			gameBundle.putSerializable("team2", team1Params);
            		} else {
            			gameBundle.putSerializable("team1", team1Params);
            			gameBundle.putSerializable("team2", team2Params);
            		}
    		        nextIntent.putExtras(gameBundle);
            		startActivity(nextIntent);
				} else {
					// Networked matches do not start the Intent here; the teams, bundle and Intent
					// go to NetData, then the server or client start call runs according to this
					// side's role.
					NetData.prepare(team1Params, team2Params, handler, this, gameBundle, nextIntent, false);
					if (network == NetData.Net.SERVER) {
						NetData.serverBeginGame();
					} else if (network == NetData.Net.CLIENT) {
						NetData.clientBeginGame();
					}
				}
	    	}
	    }
	    else if (v.getId() == R.id.left) {
			moveLeft();
    		updateButtons(selected);
		} 
		else if (v.getId() == R.id.right) {
			moveRight();
	    	updateButtons(selected);
		}
    	// Runs after every handled click so ManageView reflects any position change.
    	manageView.draw();
		}
	}

	/**
	 * Called by ManagePlayersDialog after the squad may have changed; the selection is resolved in
	 * order: the dialog's chosen player, matched by id; otherwise the current selection if still
	 * in the list; otherwise the first player.
	 */
	@Override
	public void onFinish(PlayerParams sel) {
    	ArrayList<PlayerParams> players;
		boolean selc = false, gsel = false;
		if (firstHalf) {
			players = team1Params.players;
		}
		else {
			players = team2Params.players;
		}
    	if (sel != null) {
    		for (PlayerParams pp : players) {
    			if (pp.id == sel.id) {
    				selected = pp;
        			selc = true;
        			break;
    			}
    		}
    	}
		// Check whether the current selection is still in the team
    	for (PlayerParams pp : players) {
    		// Compared by reference, so a player replaced by an equal copy counts as gone.
    		if (selected == pp) {
    			gsel = true;
    			break;
    		}
    	}
    	if (!selc && !gsel) {
        	selected = players.get(0);
    	}
    	// Redraws with draw true, then repaints both views so the new squad and selection appear
    	// together.
    	setSelected(selected, true);
    	manageView.draw();
    	managePlayerView.draw();
	}
}
