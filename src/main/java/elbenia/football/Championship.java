/*
 * Runs a football championship screen: a round-robin group phase over groups of four consecutive
 * teams, followed by a knockout tree held in the view's match slots. Progress lives in fields and
 * in the "footballPreferences" shared preferences. onCreate restores it, rebuilds the group
 * schedule for the current layout, then applies the result of a just-finished game passed back in
 * the launching intent. Each press of the next or view button either launches a game activity for
 * the current fixture, or simulates that fixture from summed player skills and advances the step.
 * Layout 2 selects a 16-team, four-group variant; every other layout uses 32 teams in eight
 * groups.
 */
package elbenia.football;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import elbenia.football.game.Player;
import elbenia.football.misc.AdUtils;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;
import elbenia.football.misc.TeamsXml;
import elbenia.football.views.ChampView;

import java.util.ArrayList;

/**
 * Activity behind the championship screen; both buttons route through onClick into startNextGame,
 * and results of launched games come back through onCreate.
 */
public class Championship extends Activity implements View.OnClickListener
{
    /**
     * True until the last group fixture has been processed; selects whether step indexes
     * groupSteps or the knockout order used by getTreeMatch.
     */
    private boolean groupPhase;
    /**
     * Half length in minutes read from the championship preferences; simulations loop up to time *
     * 2 * 0.7, so 5 minutes gives seven iterations (i = 0..6).
     */
    private int time;
    /**
     * Name compared against team names to decide which fixtures belong to the player and must be
     * played or watched rather than simulated.
     */
    public String playerTeam;
    /**
     * Current fixture index: 0..47 (0..23 with layout 2) in the group phase, 0..14 (0..6) in the
     * knockout phase; one past the final marks the finished championship.
     */
    public int    step;
    private Button nextGame;
    private Button viewGame;
    private ChampView view;
    /**
     * Decides the team list, the arguments given to TeamsXml through getLayoutTeams, and, through
     * isLayoutEU12, the size of every loop and schedule in this class.
     */
    public int layout;
    /**
     * Built by prepareSteps on every creation and never persisted, so swaps made on its entries by
     * startNextGame do not survive recreation.
     */
    private ArrayList<Step> groupSteps;
    /**
     * Teams in group order: indices 4g..4g+3 form group g, which prepareSteps and ChampView rely
     * on.
     */
    private ArrayList<Team> teams;
	private static final int MENU_RESET     = Menu.FIRST;
	private static final int MENU_INFO      = Menu.FIRST + 1;
	/**
	 * Set when the championship is abandoned or finished, so that onSaveInstanceState writes
	 * cleared progress instead of the current one, and onClick skips its redraw.
	 */
	private boolean reset;
    
    /**
     * One knockout pairing; a side stays null until a winner is propagated into it, and -1 scores
     * mean the game has not been played.
     */
    public class Match
	{
    	public TeamParams     left;
    	public TeamParams     right;
    	public int resLeft;
    	public int resRight;
    	
    	public Match ()
    	{
    		this.left = null;
    		this.right = null;
    		this.resLeft = -1;
    		this.resRight = -1;
    	}
	}
    
    /**
     * A group fixture given as two indices into teams.
     */
    public class Step
    {
    	public int left;
    	public int right;
    	
    	public Step(int left, int right)
    	{
    		this.left = left;
    		this.right = right;
    	}
    }
    
    /**
     * Group-table row; its four counters are persisted as one space-separated string by saveTeam
     * and parsed back by loadTeam.
     */
    public class Team
    {
    	public TeamParams   params;
    	public int goalsFor;
    	public int goalsAgainst;
    	public int points;
    	public int games;
    	
		public Team(TeamParams params)
		{
			this.params = params; 
			goalsFor = 0;
			goalsAgainst = 0;
			points = 0;
			games = 0;
		}
	}
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.championship_layout);
        AdUtils.loadAd(this);
        // Must exist before loadState runs, because loadState appends the restored teams to it.
        teams       = new ArrayList<Team>();
        
        Intent i = getIntent();
        playerTeam = i.getStringExtra("playerTeam");
        // Sets step and groupPhase always, and layout, playerTeam and teams only when a started
        // championship was stored; the return value tells whether that happened.
        boolean saved = loadState();
        
	    Typeface face = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
        nextGame = (Button) findViewById(R.id.nextGame);
        nextGame.setOnClickListener(this);
        nextGame.setTypeface(face);
        viewGame = (Button) findViewById(R.id.viewGame);
        viewGame.setOnClickListener(this);
        viewGame.setTypeface(face);
        Bundle b = i.getExtras();
        // A fresh championship takes its layout from the intent; a restored one keeps the layout
        // that loadState read.
        if (!saved)
        	layout   = b.getInt("layout");
        // Needs layout to be final, since the number of fixtures depends on isLayoutEU12.
        prepareSteps();
        view             = (ChampView) findViewById(R.id.groups);
        view.activity = this;;
        // Fills the view's knockout slots, so the view has to be looked up first.
        loadKnockoutState(); 
        // Fresh start: teams are drawn for the layout and play begins at the first group fixture.
        if (!saved)
        {
	        groupPhase = true;
	        step = 0;
	        int lay = b.getInt("layout");
	        setGroupTeams(lay);
        }
        else
        {
	        // Only the first creation from an intent applies a result; recreation with a saved
	        // bundle, or an intent flagged with "back", leaves the tables untouched.
	        if (b != null && savedInstanceState == null && !i.getBooleanExtra("back", false)) // back from game
	        {
	        	// The finished game belongs to the old step, so after advancing it is found at
	        	// step - 1; advancing may also end the group phase and reset step to 0.
	        	advanceStep();
	        	String tleft  = b.getString("teamLeft");
	        	String tright = b.getString("teamRight");
	        	int lres = b.getInt("leftRes", 0);
	        	int rres = b.getInt("rightRes", 0);
	        	boolean goldenGoal = b.getBoolean("goldenGoal", false);
	        	// A value other than -1 means the game stopped early at that minute; the remainder
	        	// is then simulated from the reported score.
	        	int min = b.getInt("minutes", -1);
	        	// Group games are launched without goldenGoal, so the knockout phase at step 0
	        	// without that flag means the finished game was the last group fixture, whose
	        	// advance just flipped groupPhase.
	        	if (groupPhase || !goldenGoal && step == 0)
	        	{
	        		Step st;
	        		if (goldenGoal || step != 0)
	        			st = groupSteps.get(step - 1);
	        		else
	        			// step was reset to 0 because the group phase has just ended
		        		st = groupSteps.get(isLayoutEU12()?23:47); // last match
	        		Team tl = teams.get(st.left);
	        		Team tr = teams.get(st.right);
	        		// Games are counted here because the group simulateGame never increments them.
	        		tl.games++;
	        		tr.games++;
	        		
	        		// assure that teams order is the same
	        		if (!tleft.equals(tl.params.name))
	        		{
	        			String tm = tleft;
	        			tleft = tright;
	        			tright = tm;
	        			
	        			int tp = lres;
	        			lres = rres;
	        			rres = tp;
	        		}
	        		
	        		view.lastLeft = 
	        		TeamsXml.getLocalizedTeamname(this, tleft);
	        		view.lastRight= 
	        		TeamsXml.getLocalizedTeamname(this, tright);
	        		
	        		// Early stop: simulateGame finishes the match and itself updates points, goals
	        		// and the view's last result.
	        		if (min != -1)
	        			simulateGame(st, min, lres, rres);
	        		else 
	        		{
	        		    view.lastRes      = lres + " : " + rres;

	        			// Three points for a win, one each for a draw; for example 2 : 1 gives tl
	        			// 3 points and tr none.
	        			if (lres > rres) tl.points += 3;
	        			else 
	        			if (lres < rres) tr.points += 3;
	        			else             { tl.points += 1; tr.points += 1; }
	        			
	        			tl.goalsFor += lres;
	        			tl.goalsAgainst += rres;
	        			tr.goalsFor += rres;
	        			tr.goalsAgainst += lres;

	        		}
	        		
	        	}
	        	else
	        	{
	        		// Knockout result: the finished game is the tree slot of the previous step.
	        		Match m = this.getTreeMatch(step - 1);
	        		
	        		// assure that teams order is the same
	        		if (!tleft.equals(m.left.name))
	        		{
	        			String tm = tleft;
	        			tleft = tright;
	        			tright = tm;
	        			
	        			int tp = lres;
	        			lres = rres;
	        			rres = tp;
	        		}

	        		// The Match overload keeps playing past full time while the score is level, so
	        		// an early stop always ends with a winner.
	        		if (min != -1)
	        			this.simulateGame(m, min, lres, rres);
	        		else 
	        		{
	        			view.lastLeft = 
	        		    TeamsXml.getLocalizedTeamname(this, tleft);
	        			view.lastRight= 
	        		    TeamsXml.getLocalizedTeamname(this, tright);
	        			view.lastRes  = lres + " : " + rres;
	        			// Sides are reloaded by name with the layout's TeamsXml arguments before
	        			// the result is stored in the slot.
	        			ArrayList<Integer> gr = getLayoutTeams(layout);
	        			m.left  = TeamsXml.getTeam(this, tleft, false, gr);
	        			m.right = TeamsXml.getTeam(this, tright, false, gr);
	        			m.resLeft = lres;
	        			m.resRight = rres;
	        		}
	        		// Moves the winner into the next round's slot; for the 32-team final this also
	        		// awards the player's ranking points.
	        		setNextMatch(m, step - 1); 
	        	}

	        }
        }
        // Runs after any step change so the buttons match the fixture that is now current.
        disableViewGame();
        view.groupPhase = groupPhase;
        view.setTeams(teams);
        // first=true draws groupSteps[step] itself, because step has already been advanced past
        // the finished game.
        if (groupPhase)
        	this.drawResults(true);
        
	    SharedPreferences prefs = getSharedPreferences("footballPreferences", 0);
        Results.deleteChampSavedState(prefs);
    }
    
	/**
	 * Clears the progress keys so the next onCreate starts fresh; the team rows t<n>/r<n> stay
	 * stored but are not read while champStarted is false.
	 */
	private void reset()
	{
        step = 0;
        groupPhase = true;
	    SharedPreferences prefs = getSharedPreferences("footballPreferences", 0);
	    SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("step", 0);
        edit.putInt("layout", 0);
        edit.putBoolean("groupPhase", true);
        edit.putBoolean("champStarted", false);
        edit.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_RESET, 0, R.string.reset_cup);
		menu.add(0, MENU_INFO, 0, R.string.cup_info);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    boolean handled = false;
	    SharedPreferences prefs = this.getSharedPreferences("footballPreferences", 0);
	    
	    switch (item.getItemId()) 
	    {
	        case MENU_RESET:    
	        	// The flag has to be set so that any later onSaveInstanceState writes the cleared
	        	// state instead of overwriting it with current progress.
	        	reset = true;
	            reset();
	        	Intent i = new Intent(this, MainMenu.class);
	        	startActivity(i);
	            
	            handled = true;
	            break;
	        case MENU_INFO:    
	            
	            // The label stays empty if the stored difficulty matches none of the three cases.
	            String difficulty = new String();
	            switch(Prefs.getDifficulty(prefs, Prefs.GameType.CHAMPION))
	            {
	               case EASY:
	            	   difficulty = getString(R.string.easy);
	            	   break;
	               case NORMAL:
	            	   difficulty = getString(R.string.normal);
	            	   break;
	               case HARD:
	            	   difficulty = getString(R.string.hard);
	            	   break;
	            }
	            boolean fouls = Prefs.getFouls(prefs, Prefs.GameType.CHAMPION);
	            // Summary of the championship settings read from preferences, shown as a long
	            // toast.
	            String message = getString(R.string.player_team) + " " + TeamsXml.getLocalizedTeamname(this, playerTeam) + "\n" +
            	                 getString(R.string.difficulty) + " " + difficulty + "\n" + 
            	                 getString(R.string.half_length) +  " " + Prefs.getLength(prefs, Prefs.GameType.CHAMPION) + " " + getString(R.string.minutes) + "\n" +
	            		         getString(R.string.fouls) + " " + (fouls?getString(R.string.enabled):getString(R.string.disabled));
	            		
	            
	           	Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
	           	toast.show();
	        	
	            handled = true;
	            break;
	    }
	    return handled;
	}
    
    /**
     * Rebuilds team number nr (1-based) from its name under "t<nr>" and its "points goalsFor
     * goalsAgainst games" row under "r<nr>"; returns null when the name is missing or empty.
     * Example: "r3" = "4 3 2 2" gives 4 points, 3 goals for, 2 against, 2 games.
     */
    public Team loadTeam(SharedPreferences prefs, int nr, ArrayList<Integer> gr)
    {
    	String teamInd = "t" + nr;
    	String resInd  = "r" + nr;
    	String team = prefs.getString(teamInd, "");
    	Team tm = null;
    	if (team != null && !team.equals(""))
    	{
    		tm = new Team(TeamsXml.getTeam(this, team, false, gr));
    		String res[] = prefs.getString(resInd, "").split(" ");
    		tm.points       = Integer.valueOf(res[0]);
    		tm.goalsFor     = Integer.valueOf(res[1]);
    		tm.goalsAgainst = Integer.valueOf(res[2]);
    		tm.games        = Integer.valueOf(res[3]);
    	}
    	return tm;
    }
    
    /**
     * Reads the progress keys; teams, layout and playerTeam are restored only when champStarted is
     * true, and the result tells onCreate whether to resume.
     */
    private boolean loadState()
    {
        SharedPreferences prefs =
            this.getSharedPreferences("footballPreferences", 0);
        time = Prefs.getLength(prefs, Prefs.GameType.CHAMPION
        		);
        step = prefs.getInt("step", 0);
        groupPhase = prefs.getBoolean("groupPhase", true);
 
        // restore teams if we have anything
        if (prefs.getBoolean("champStarted", false))
        {
        	layout = prefs.getInt("layout", 0);
            playerTeam = prefs.getString("playerTeam", "");
            ArrayList<Integer> gr = getLayoutTeams(layout);
            // The count depends on the layout just read: 16 rows with layout 2, otherwise 32.
            for (int i = 1; i <= (isLayoutEU12()?16:32); i++)
            {
        	    Team tm = loadTeam(prefs, i, gr);
        	    // A missing row stops loading at once and forces layout 2, which then sizes every
        	    // loop and the schedule.
        	    if (tm == null)
        	    {
        		    layout = 2;
        		    break;
        	    }
        	    teams.add(tm);
            }
            return true;
        }
        return false;
    }
    
    // this must be called after loading teams
    private void loadKnockoutState()
    {
        SharedPreferences prefs =
            this.getSharedPreferences("footballPreferences", 0);
            
        // knockout matches exist only after the group phase
        if (!groupPhase)
        {
        	// Eighth-final slots e1..e8 exist only in the 32-team tree; the quarter-final,
        	// semi-final and final slots exist in both.
        	if (!isLayoutEU12())
        	{
	        	view.e1 = loadMatch(prefs, "e1");
	        	view.e2 = loadMatch(prefs, "e2");
	        	view.e3 = loadMatch(prefs, "e3");
	        	view.e4 = loadMatch(prefs, "e4");
	        	view.e5 = loadMatch(prefs, "e5");
	        	view.e6 = loadMatch(prefs, "e6");
	        	view.e7 = loadMatch(prefs, "e7");
	        	view.e8 = loadMatch(prefs, "e8");
        	}
        	view.q1 = loadMatch(prefs, "q1");
        	view.q2 = loadMatch(prefs, "q2");
        	view.q3 = loadMatch(prefs, "q3");
        	view.q4 = loadMatch(prefs, "q4");
        	view.h1 = loadMatch(prefs, "h1");
        	view.h2 = loadMatch(prefs, "h2");
        	view.f  = loadMatch(prefs, "f");
        }
        // Hands the team list to the view in both phases.
        view.setTeams(teams);
    }
    
    /**
     * Writes teams[i - 1] under the 1-based keys and string format that loadTeam expects.
     */
    public void saveTeam(SharedPreferences.Editor edit, int i)
    {
	    String teamInd = "t" + String.valueOf(i);
	    String resInd = "r" + String.valueOf(i);
	    edit.putString(teamInd, teams.get(i - 1).params.name);
	    edit.putString(resInd, 
	    teams.get(i - 1).points + " " +       
	    teams.get(i - 1).goalsFor + " " +
	    teams.get(i - 1).goalsAgainst + " " +
	    teams.get(i - 1).games);
    }
    
    /**
     * Persists the whole championship to shared preferences rather than the bundle, so it outlives
     * this activity; onKeyDown also calls this directly.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);

    	SharedPreferences prefs =
            this.getSharedPreferences("footballPreferences", 0);
    	
    	SharedPreferences.Editor edit = prefs.edit();

    	// Team rows are written even on reset; only champStarted decides whether they are read
    	// back.
    	for (int i = 1; i <= (isLayoutEU12()?16:32); i++)
   	    {
    		saveTeam(edit, i);
    	}
    	
    	if (reset)
    	{
        	edit.putBoolean("champStarted", false);
            edit.putInt("step", 0);
            edit.putInt("layout", 0);
            edit.putBoolean("groupPhase", true);
    	}
    	else
    	{
        	edit.putBoolean("champStarted", true);
            edit.putInt("step", step);
            edit.putInt("layout", layout);
            edit.putBoolean("groupPhase", groupPhase);
    	}
        // playerTeam is stored in both branches.
        edit.putString("playerTeam", playerTeam);

        // Knockout slots are written only after the group phase; saveMatch stores empty sides as
        // an empty name with -1.
        if (!groupPhase)
    	{
    		if (!isLayoutEU12())
    		{
		    	saveMatch(edit, view.e1, "e1");
		    	saveMatch(edit, view.e2, "e2");
		    	saveMatch(edit, view.e3, "e3");
		    	saveMatch(edit, view.e4, "e4");
		    	saveMatch(edit, view.e5, "e5");
		    	saveMatch(edit, view.e6, "e6");
		    	saveMatch(edit, view.e7, "e7");
		    	saveMatch(edit, view.e8, "e8");
    		}
	    	saveMatch(edit, view.q1, "q1");
	    	saveMatch(edit, view.q2, "q2");
	    	saveMatch(edit, view.q3, "q3");
	    	saveMatch(edit, view.q4, "q4");
		    saveMatch(edit, view.h1, "h1");
		    saveMatch(edit, view.h2, "h2");
		    saveMatch(edit, view.f, "f");
    	}
        
        edit.commit();
    }
    
    /**
     * Shows a group fixture. With first false it runs before advanceStep, so it looks one ahead:
     * step 5 draws groupSteps[6]. At the last index (23 or 47) it stays put, keeping the index
     * inside the list.
     */
    private void drawResults(boolean first)
    {
	    view.draw(groupSteps.get(step + ((first || step >= (isLayoutEU12()?23:47))?0:1)), false);	
    }
    
    /**
     * Maps a knockout step to its slot in the view. The 16-team order q1, q3, q2, q4 alternates
     * halves of the tree; the 32-team order runs e1..e8, q1..q4, h1, h2, f. A step past the final
     * returns a new empty Match with null sides, which disableViewGame checks for.
     */
    public Match getTreeMatch(int step)
    {
    	Match m = new Match();

    	if (isLayoutEU12())
    	{
        	switch (step)
        	{
        		case 0: m = view.q1; break;
        		case 1: m = view.q3; break;
        		case 2: m = view.q2; break;
        		case 3: m = view.q4; break;
        		case 4: m = view.h1; break;
        		case 5: m = view.h2; break;
        		case 6: m = view.f; break;
        	}
    	}
    	else
    	{
        	switch (step)
        	{
        		case 0:  m = view.e1; break;
        		case 1:  m = view.e2; break;
        		case 2:  m = view.e3; break;
        		case 3:  m = view.e4; break;
        		case 4:  m = view.e5; break;
        		case 5:  m = view.e6; break;
        		case 6:  m = view.e7; break;
        		case 7:  m = view.e8; break;
        		case 8:  m = view.q1; break;
        		case 9:  m = view.q2; break;
        		case 10: m = view.q3; break;
        		case 11: m = view.q4; break;
        		case 12: m = view.h1; break;
        		case 13: m = view.h2; break;
        		case 14: m = view.f; break;
        	}
    	}
        return m;
    }
    
    /* returns true if game is to be started */
    public boolean startNextGame(boolean watch)
    {
    	// Either launches an activity for the current fixture or simulates it and advances; step
    	// is advanced here only when nothing was launched, otherwise onCreate advances it when the
    	// result comes back.
    	boolean game = false;
    	if (groupPhase)
    	{
    		Step st = groupSteps.get(step);
        	TeamParams left           = teams.get(st.left).params;
    	    TeamParams right          = teams.get(st.right).params;
    		
    	    boolean playerGame = false;
    		// The player's team is moved to the left; in the group phase the Step itself is
    		// swapped, so the team1 sent to the game is always the player's.
    		if (teams.get(st.left).params.name.equals(playerTeam))
    			playerGame = true;
    		if (teams.get(st.right).params.name.equals(playerTeam))
    		{
    			playerGame = true;
        		int tmp;
        		tmp      = st.left;
        		st.left  = st.right;
        		st.right = tmp;
        		
        		TeamParams tmpParams = left;
        		left = right;
        		right = tmpParams;
    		}
    		
    		// Computer-only fixture: simulated here from minute 0 at 0 : 0.
    		if (!playerGame && !watch)
    		{
    			simulateGame(st, 0, 0, 0);
    		    // Called before advanceStep, so drawResults looks one fixture ahead.
    		    drawResults(false);
    			teams.get(st.left).games++;
    			teams.get(st.right).games++;
    		}
    		else 
    		{
    			Intent i;
    			// Watching opens the match directly with player input disabled; playing goes to
    			// Manage first.
    			if (watch)
    				i = new Intent(this, MainGameActivity.class);
    			else
    				i = new Intent(this, Manage.class);
    			
    			game = true;
    	        Bundle b = new Bundle();
    	        b.putSerializable("team1", left);
    	        b.putSerializable("team2", right);
    	        b.putBoolean("firstHalf", true);
    	        if (watch)
    	        	b.putBoolean("playerEnabled", false);
    	        else
    	        	b.putBoolean("playerEnabled", true);
    	        b.putBoolean("championship", true);
    	        b.putInt("layout", layout);
    	        i.putExtras(b);
    	        startActivity(i);	    		  				
    		}
    	}
    	else
    	{
    		int end;
    		if (isLayoutEU12())
    			end = 6;
    		else
    			end = 14;
    			
    		// Past the final (step 7 or 15) nothing is played, and the advanceStep below ends the
    		// championship.
    		if (step <= end)
    		{
            	Match m = getTreeMatch(step);
            	TeamParams left           = m.left;
        	    TeamParams right          = m.right;
        		
        	    boolean playerGame = false;
        		// Only the local copies are swapped; m keeps its order, which onCreate relies on
        		// when matching the returned names.
        		if (m.left.name.equals(playerTeam))
        			playerGame = true;
        		if (m.right.name.equals(playerTeam))
        		{
        			playerGame = true;
            		TeamParams tmp = left;
            		left 	 = right;
            		right    = tmp;
        		}
        		
        		if (!playerGame && !watch)
        		{
        			simulateGame(m, 0, 0, 0);
        			// Called before advanceStep, so the winner is placed using the current step.
        			setNextMatch(m, step);
        		    drawResults(false);
        		}
        		else 
        		{
        			Intent i;
        			if (watch)
        				i = new Intent(this, MainGameActivity.class);
        			else
        				i = new Intent(this, Manage.class);
        			game = true;
        	        Bundle b = new Bundle();
        	        b.putSerializable("team1", left);
        	        b.putSerializable("team2", right);
        	        b.putBoolean("firstHalf", true);
         	        if (watch)
        	        	b.putBoolean("playerEnabled", false);
        	        else
        	        	b.putBoolean("playerEnabled", true);
        	        b.putBoolean("championship", true);
        	        b.putInt("layout", layout);
        	        // Marks a knockout game; onCreate uses the absence of this flag to recognise a
        	        // returning group game.
        	        b.putBoolean("goldenGoal", true);
        	        i.putExtras(b);
        	        startActivity(i);	    		  				
        		}

    		}
    	}
    	if (!game)
    		advanceStep();
    	disableViewGame();
    	view.groupPhase = groupPhase;
    	return game;
    }

    /**
     * Moves to the next fixture. After the last group fixture it switches to the knockout phase at
     * step 0 and calls view.fillQuarters; in the knockout phase, reaching 8 (16 teams) or 16 (32
     * teams) undoes the increment, clears progress and opens the main menu.
     */
    void advanceStep()
    {
    	if (groupPhase)
    	{
    		if (step < (isLayoutEU12()?23:47))
    			step++;
    		else
    		{
		    	groupPhase = !groupPhase?true:false;
		    	step = 0;
			    view.fillQuarters();		    	
    		}
    	}
    	else
    	{
    		step++;
    		
    		int i;
    		if (isLayoutEU12()) i = 8; else i = 16;
    		if (step >= i)
    		{
    			// Step goes back to 7 or 15, the value for which disableViewGame shows the
    			// main-menu label.
    			step--;
	            Intent menuIntent   = new Intent(this, MainMenu.class);
	            reset();
	        	// reset() clears the stored keys, and the flag makes the save on leaving write
	        	// cleared progress too.
	        	reset = true;
	            startActivity(menuIntent);
    		}
    	}
    }
    
    /**
     * Adjusts the buttons for the current fixture: a fixture with the player's team can only be
     * played, and once the final is over the next button leads to the main menu. The view button
     * is only ever hidden here.
     */
    void disableViewGame()
    {
        if (groupPhase)
        {
    		Step st = groupSteps.get(step);
    		if (st != null &&
    			(teams.get(st.left).params.name.equals(playerTeam) ||
    			 teams.get(st.right).params.name.equals(playerTeam)))
    		{
    			viewGame.setVisibility(View.INVISIBLE);
    			nextGame.setText(getString(R.string.play_game));
    		}
        }
        else
        {
        	Match m = getTreeMatch(step);
        	// The null checks cover slots not yet filled by a winner and the empty Match that
        	// getTreeMatch returns past the final.
        	if (m != null && m.left != null && m.right != null &&
	       	   (m.left.name.equals(playerTeam) || m.right.name.equals(playerTeam)))
       	    {
        		viewGame.setVisibility(View.INVISIBLE);
        		nextGame.setText(getString(R.string.play_game));	    			        			
       	    }
        	int i;
        	if (isLayoutEU12()) i = 7; else i = 15;
         	// Once the final has been played step is 7 or 15, and the next press ends the
         	// championship.
         	if (step >= i)
        	{
        		viewGame.setVisibility(View.INVISIBLE);
        		nextGame.setText(getString(R.string.main_menu));	    			        			
        	}
       }
     }
    
    /**
     * Simulates a knockout game, or its remainder from minute min at score goalsL : goalsR, then
     * writes the result into match and the view's last-result fields. Each side's players sum
     * their six skill values into attacker, helper and defender totals.
     */
    void simulateGame(Match match, int min, int goalsL, int goalsR)
    {
    	TeamParams left  = match.left;
    	TeamParams right = match.right;
    	
    	int al = 0, hl = 0, dl = 0,
    		ar = 0, hr = 0, dr = 0;
    	
    	for (PlayerParams pl : left.players)
    	{
    		int points = pl.agilityPoints +
            		     pl.ballHandlingPoints + 
            		     pl.ballIntakePoints + 
            		     pl.passingPoints + 
            		     pl.shootingPoints +
            		     pl.speedPoints;
    		
    		// Players with any other function add nothing to the totals.
    		if (pl.function == Player.Function.ATTACKER)
    		{
    			al += points;
    		}
    		else
    		if (pl.function == Player.Function.HELPER)
    		{
    			hl += points;
    		}
    		else
    		if (pl.function == Player.Function.DEFENDER)
    		{
    			dl += points;
    		}
    	}

    	for (PlayerParams pl : right.players)
    	{
    		int points = pl.agilityPoints +
            		     pl.ballHandlingPoints + 
            		     pl.ballIntakePoints + 
            		     pl.passingPoints + 
            		     pl.shootingPoints +
            		     pl.speedPoints;
    		
    		if (pl.function == Player.Function.ATTACKER)
    		{
    			ar += points;
    		}
    		else
    		if (pl.function == Player.Function.HELPER)
    		{
    			hr += points;
    		}
    		else
    		if (pl.function == Player.Function.DEFENDER)
    		{
    			dr += points;
    		}
    	}
    	
    	// Thresholds for Math.random(): a side gets a chance when the roll exceeds its threshold.
    	// Attack equal to the opposing defence gives 300/450 ≈ 0.67, a one-in-three chance; an
    	// excess of 150 gives 150/450 ≈ 0.33, a two-in-three chance; beyond 300 the threshold
    	// drops below zero and every roll succeeds. Equal helper totals give 400/550 ≈ 0.73.
    	float atl = (((float)300 - ((al - dr)))) / 450;
    	float atr = (((float)300 - ((ar - dl)))) / 450;
    	float hl2 = (((float)400 - ((hl - hr)))) / 550;
    	float hr2 = (((float)400 - ((hr - hl)))) / 550;

    	// knockout match: play on until there is a winner
    	for (int i = (int)(min * 0.7); i < time * 2 * 0.7 || goalsL == goalsR; i++)
    	{
    		// One iteration per 0.7 of a minute, starting at (int)(min * 0.7): with time 5 and min
    		// 3 the loop runs i = 2..6, plus any extra iterations forced by a level score.
    		int lgoal=0;
    		if (Math.random() > atl)
    			lgoal++;
    		if (Math.random() > atr)
    			lgoal--;
    		// If both attacks succeed or both fail they cancel out, and only then do the helper
    		// rolls decide, in the same way.
    		if (lgoal > 0)
    			goalsL++;
    		else
    		if (lgoal < 0)
    			goalsR++;
    		else
    		{
      			if (Math.random() > hl2)
        			lgoal++;
        		if (Math.random() > hr2)
        			lgoal--;
        		if (lgoal > 0)
        			goalsL++;
        		else
            		if (lgoal < 0)
            			goalsR++;
        		
    		}
    	}
    
    	// The scores include the ones passed in, so a partly played game keeps its goals.
    	match.resLeft = goalsL;
    	match.resRight = goalsR;
    	view.lastLeft = 
    		 TeamsXml.getLocalizedTeamname(this, left.name);
		view.lastRight= 
			 TeamsXml.getLocalizedTeamname(this, right.name);
		view.lastRes      = goalsL + " : " + goalsR;
    }
    
    /**
     * Places the winner of knockout step step into its slot in the next round, on the left or
     * right side; a level score sends the right side through.
     */
    void setNextMatch(Match m, int step)
    {
    	Match next = null;
    	boolean left = false;
    	// Follows getTreeMatch's play order q1, q3, q2, q4: q1 and q2 feed semi-final h1, q3 and
    	// q4 feed h2, and the semi-finals feed the final.
    	if (isLayoutEU12())
    	{
	    	switch (step)
	    	{
	    		case 0: next = view.h1; left = true; break;
	    		case 1: next = view.h2; left = true; break;
	    		case 2: next = view.h1; left = false; break;
	    		case 3: next = view.h2; left = false; break;
	    		case 4: next = view.f; left = true; break;
	    		case 5: next = view.f; left = false; break;
	    	}
    	}
    	else
    	{
	    	// Consecutive slots pair up: e1 and e2 feed q1, and so on up to h1 and h2 feeding f.
	    	switch (step)
	    	{
	    		case 0: next = view.q1; left = true; break;
	    		case 1: next = view.q1; left = false; break;
	    		case 2: next = view.q2; left = true; break;
	    		case 3: next = view.q2; left = false; break;
	    		case 4: next = view.q3; left = true; break;
	    		case 5: next = view.q3; left = false; break;
	    		case 6: next = view.q4; left = true; break;
	    		case 7: next = view.q4; left = false; break;
	    		case 8:  next = view.h1; left = true; break;
	    		case 9:  next = view.h1; left = false; break;
	    		case 10: next = view.h2; left = true; break;
	    		case 11: next = view.h2; left = false; break;
	    		case 12: next = view.f; left = true; break;
	    		case 13: next = view.f; left = false; break;
	    	}
    	}
    	TeamParams winner;
    	if (m.resLeft > m.resRight)
    		winner = m.left;
    	else
    		winner = m.right;
    	// The final has no next slot, so it only yields a winner.
    	if (next != null)
    	{
    		if (left)
    			next.left = winner;
    		else
    			next.right = winner;
    	}
    	
    	// Reached only for step 14, the 32-team final, since 16-team steps stop at 6; it reads
    	// e1..e8, which only that tree fills.
    	if (step - 1 >= 13)
    	{
    		// final - distribute points
    		String n1 = view.h1.left.name;
    		String n2 = view.h1.right.name;
    		String n3 = view.h2.left.name;
    		String n4 = view.h2.right.name;

    		String q1 = view.q1.left.name;
    		String q2 = view.q1.right.name;
    		String q3 = view.q2.left.name;
    		String q4 = view.q2.right.name;
    		String q5 = view.q3.left.name;
    		String q6 = view.q3.right.name;
    		String q7 = view.q4.left.name;
    		String q8 = view.q4.right.name;

    		String e1 = view.e1.left.name;
    		String e2 = view.e1.right.name;
    		String e3 = view.e2.left.name;
    		String e4 = view.e2.right.name;
    		String e5 = view.e3.left.name;
    		String e6 = view.e3.right.name;
    		String e7 = view.e4.left.name;
    		String e8 = view.e4.right.name;
    		String e9 = view.e5.left.name;
    		String e10 = view.e5.right.name;
    		String e11 = view.e6.left.name;
    		String e12 = view.e6.right.name;
    		String e13 = view.e7.left.name;
    		String e14 = view.e7.right.name;
    		String e15 = view.e8.left.name;
    		String e16 = view.e8.right.name;

    		String team;
    		if (playerTeam.equals(TeamsXml.getMyTeamName(this, 0)))
    			team = null; // the player's own team is passed as null
    		else
    			team = playerTeam;
    		
    		// Rank passed on: 1 for the champion, 2 for the losing finalist, 3 for a semi-final
    		// loser, 4 for a quarter-final loser, 5 for an eighth-final loser; a player's team
    		// found in no slot gets nothing.
    		if (winner.name.equals(playerTeam))
    		{
    	        CreateTeam2.distributePoints(this, Prefs.GameType.CHAMPION, 1, team, null, isLayoutEU12());
    		}
    		else
    		if (!view.f.left.name.equals(playerTeam) && 
    			!view.f.right.name.equals(playerTeam))
    		{
    			if (n1.equals(playerTeam) ||
    				n2.equals(playerTeam) ||
    				n3.equals(playerTeam) ||
    				n4.equals(playerTeam))
	    		{
	    	        CreateTeam2.distributePoints(this, Prefs.GameType.CHAMPION, 3, team, null, isLayoutEU12());
	    		}
    			else
    			if (q1.equals(playerTeam) || 
    				q2.equals(playerTeam) || 	
    				q3.equals(playerTeam) || 	
    				q4.equals(playerTeam) || 
    				q5.equals(playerTeam) || 
    				q6.equals(playerTeam) || 
    				q7.equals(playerTeam) || 
    				q8.equals(playerTeam))
	    		{
	    	        CreateTeam2.distributePoints(this, Prefs.GameType.CHAMPION, 4, team, null, isLayoutEU12());
	    		}
    			else
    			if (e1.equals(playerTeam) || 
    				e2.equals(playerTeam) || 	
    				e3.equals(playerTeam) || 	
    				e4.equals(playerTeam) || 
    				e5.equals(playerTeam) || 
    				e6.equals(playerTeam) || 
    				e7.equals(playerTeam) || 
    				e8.equals(playerTeam) || 
    				e9.equals(playerTeam) || 	
    				e10.equals(playerTeam) || 
    				e11.equals(playerTeam) || 
    				e12.equals(playerTeam) || 
    				e13.equals(playerTeam) ||
    				e14.equals(playerTeam) || 
    				e15.equals(playerTeam) || 
    				e16.equals(playerTeam))
	    		{
	    	        CreateTeam2.distributePoints(this, Prefs.GameType.CHAMPION, 5, team, null, isLayoutEU12());
	    		}
    		}
    		else
    		{
    	        CreateTeam2.distributePoints(this, Prefs.GameType.CHAMPION, 2, team, null, isLayoutEU12());
    		}
         
    	}
    }
    
    /**
     * Group version: same skill totals, thresholds and rolls as the Match overload, but a draw can
     * stand, and the outcome is added to both teams' goals and points; the callers count the
     * games.
     */
    void simulateGame(Step step, int min, int goalsL, int goalsR)
    {
    	Team left  = teams.get(step.left);
    	Team right = teams.get(step.right);
    	
    	int al = 0, hl = 0, dl = 0,
    		ar = 0, hr = 0, dr = 0;
    	
    	for (PlayerParams pl : left.params.players)
    	{
    		int points = pl.agilityPoints +
            		     pl.ballHandlingPoints + 
            		     pl.ballIntakePoints + 
            		     pl.passingPoints + 
            		     pl.shootingPoints +
            		     pl.speedPoints;
    		
    		if (pl.function == Player.Function.ATTACKER)
    		{
    			al += points;
    		}
    		else
    		if (pl.function == Player.Function.HELPER)
    		{
    			hl += points;
    		}
    		else
    		if (pl.function == Player.Function.DEFENDER)
    		{
    			dl += points;
    		}
    	}

    	for (PlayerParams pl : right.params.players)
    	{
    		int points = pl.agilityPoints +
            		     pl.ballHandlingPoints + 
            		     pl.ballIntakePoints + 
            		     pl.passingPoints + 
            		     pl.shootingPoints +
            		     pl.speedPoints;
    		
    		if (pl.function == Player.Function.ATTACKER)
    		{
    			ar += points;
    		}
    		else
    		if (pl.function == Player.Function.HELPER)
    		{
    			hr += points;
    		}
    		else
    		if (pl.function == Player.Function.DEFENDER)
    		{
    			dr += points;
    		}
    	}
    	
    	float atl = (((float)300 - ((al - dr)))) / 450;
    	float atr = (((float)300 - ((ar - dl)))) / 450;
    	float hl2 = (((float)400 - ((hl - hr)))) / 550;
    	float hr2 = (((float)400 - ((hr - hl)))) / 550;

    	// Fixed length with no extra iterations: time 5 gives seven iterations from minute 0.
    	for (int i = (int)(min * 0.7); i < time * 2 * 0.7; i++)
    	{
    		int lgoal=0;
    		if (Math.random() > atl)
    			lgoal++;
    		if (Math.random() > atr)
    			lgoal--;
    		if (lgoal > 0)
    			goalsL++;
    		else
    		if (lgoal < 0)
    			goalsR++;
    		else
    		{
      			if (Math.random() > hl2)
        			lgoal++;
        		if (Math.random() > hr2)
        			lgoal--;
        		if (lgoal > 0)
        			goalsL++;
        		else
            		if (lgoal < 0)
            			goalsR++;
        		
    		}
    	}
    
    	left.goalsFor       += goalsL;
    	left.goalsAgainst   += goalsR;
    	right.goalsFor      += goalsR;
    	right.goalsAgainst  += goalsL;
    	// Three points for a win, one each for a draw, matching the points rule in onCreate.
    	if (goalsL > goalsR)
    	{
    		left.points  += 3;
    		right.points += 0;
    	}
    	else
    	if (goalsL < goalsR)
    	{
    		left.points  += 0;
    		right.points += 3;
    	}
    	else
    	{
    		left.points  += 1;
    		right.points += 1;
    	}
    	
    	view.lastLeft = 
    		TeamsXml.getLocalizedTeamname(this, left.params.name);
		view.lastRight= 
			TeamsXml.getLocalizedTeamname(this, right.params.name);
			view.lastRes      = goalsL + " : " + goalsR;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	
    	// Back saves progress to preferences and opens the main menu in place of the default back
    	// handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		onSaveInstanceState(new Bundle()); // let championship state be saved
            Intent i = new Intent(this, MainMenu.class);
            startActivity(i);
    		return true;
    	}
    	else
    		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Builds the group schedule in six rounds with one fixture per group: (0,1), (2,3), (0,2),
     * (1,3), (1,2), (0,3), offset by 4 per group, so each pair in a group meets once. Eight groups
     * give 48 fixtures and four give 24, whose last indices 47 and 23 appear in advanceStep and
     * drawResults.
     */
    private void prepareSteps()
    {
    	groupSteps = new ArrayList<Step>();
    	groupSteps.add(new Step(0, 1));
    	groupSteps.add(new Step(4, 5));
    	groupSteps.add(new Step(8, 9));
    	groupSteps.add(new Step(12, 13));
    	// Groups 4 to 7 (teams 16 to 31) are scheduled only outside layout 2.
    	if (!isLayoutEU12())
    	{
	    	groupSteps.add(new Step(16, 17));
	    	groupSteps.add(new Step(20, 21));
	    	groupSteps.add(new Step(24, 25));
	    	groupSteps.add(new Step(28, 29));
    	}
    	groupSteps.add(new Step(2, 3));
    	groupSteps.add(new Step(6, 7));
    	groupSteps.add(new Step(10, 11));
    	groupSteps.add(new Step(14, 15));
    	if (!isLayoutEU12())
    	{
        	groupSteps.add(new Step(18, 19));
        	groupSteps.add(new Step(22, 23));
        	groupSteps.add(new Step(26, 27));
        	groupSteps.add(new Step(30, 31));
    	}
    	groupSteps.add(new Step(0, 2));
    	groupSteps.add(new Step(4, 6));
    	groupSteps.add(new Step(8, 10));
    	groupSteps.add(new Step(12, 14));
    	if (!isLayoutEU12())
    	{
	    	groupSteps.add(new Step(16, 18));
	    	groupSteps.add(new Step(20, 22));
	    	groupSteps.add(new Step(24, 26));
	    	groupSteps.add(new Step(28, 30));
    	}
    	groupSteps.add(new Step(1, 3));
    	groupSteps.add(new Step(5, 7));
    	groupSteps.add(new Step(9, 11));
    	groupSteps.add(new Step(13, 15));
    	if (!isLayoutEU12())
    	{
	    	groupSteps.add(new Step(17, 19));
	    	groupSteps.add(new Step(21, 23));
	    	groupSteps.add(new Step(25, 27));
	    	groupSteps.add(new Step(29, 31));
    	}
    	groupSteps.add(new Step(1, 2));
    	groupSteps.add(new Step(5, 6));
    	groupSteps.add(new Step(9, 10));
    	groupSteps.add(new Step(13, 14));
    	if (!isLayoutEU12())
    	{
	    	groupSteps.add(new Step(17, 18));
	    	groupSteps.add(new Step(21, 22));
	    	groupSteps.add(new Step(25, 26));
	    	groupSteps.add(new Step(29, 30));
    	}
    	groupSteps.add(new Step(0, 3));
    	groupSteps.add(new Step(4, 7));
    	groupSteps.add(new Step(8, 11));
    	groupSteps.add(new Step(12, 15));
    	if (!isLayoutEU12())
    	{
	    	groupSteps.add(new Step(16, 19));
	    	groupSteps.add(new Step(20, 23));
	    	groupSteps.add(new Step(24, 27));
	    	groupSteps.add(new Step(28, 31));
    	}
    }
    
    public boolean isLayoutRandom()
    {
    	return layout == 0;
    }
    
    public boolean isLayoutWC10()
    {
    	return layout == 1;
    }
    
    /**
     * The one check that switches this class between 16 and 32 teams.
     */
    public boolean isLayoutEU12()
    {
    	return layout == 2;
    }

    /**
     * Returns the two numbers passed to TeamsXml for a layout; any layout other than 0 to 3 gives
     * an empty list.
     */
    public static ArrayList<Integer> getLayoutTeams(int layout)
    {
    	ArrayList<Integer> gr = new ArrayList<Integer>();
    	if (layout == 0)
    	{
    		gr.add(new Integer(1));
    		gr.add(new Integer(3));
    	}
    	else
    	if (layout == 1)
    	{
    		gr.add(new Integer(1));
    		gr.add(new Integer(2));
    	}
    	else
    	if (layout == 2)
    	{
    		gr.add(new Integer(3));
    		gr.add(new Integer(4));
    	}
    	else
    	if (layout == 3)
    	{
    		gr.add(new Integer(5));
    		gr.add(new Integer(6));
    	}
        return gr;
    }
    
    /**
     * Fills teams for a fresh championship. Layout 0 draws a random order; the other layouts use
     * fixed lists whose order defines the groups of four.
     */
    private void setGroupTeams(int layout)
    {
    	ArrayList<PlayerParams> tempTeams = new ArrayList<PlayerParams>();

    	ArrayList<Integer> gr = getLayoutTeams(layout);		
    	this.layout = layout;
        TeamsXml.getTeams(this, tempTeams, gr);
        if (layout == 0)
        {
	    	String tmn = TeamsXml.getMyTeamName(this, 0);
        	// With the custom team, one of the first 32 loaded entries is removed at random and a
        	// placeholder carrying the custom name is appended, so the count does not change.
        	if (playerTeam.equals(tmn))
        	{
        		tempTeams.remove((int)(Math.random() * 32));
        		tempTeams.add(new PlayerParams(tmn, 0, 0, 0, 0, 0, 0, Player.Function.ATTACKER, 0, 0, 0, 0));

        	}
        	// Random draw without replacement, so each loaded entry lands in teams exactly once,
        	// in random order.
        	while (tempTeams.size() > 0)
        	{
        		int i = (int)(Math.random() * tempTeams.size());
        		String team = tempTeams.get(i).name;
        		tempTeams.remove(i);
        	    TeamParams tp = TeamsXml.getTeam(this, team, false, gr);
        	    // might happen that team definition is missing
        	    if (tp == null) tp = TeamsXml.getMyTeam(this, 0);
        	    teams.add(new Team(tp));
        	}
        }
        else
        if (layout == 1)
        {
	    	// 32 teams; every four consecutive entries form one group.
	    	teams.add(new Team(TeamsXml.getTeam(this,"South_Africa",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Uruguay",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"France",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Mexico",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Argentina",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"South_Korea",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Nigeria",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Greece",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"England",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Algeria",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Slovenia",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"USA",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Germany",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Serbia",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Ghana",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Australia",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Netherlands",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Japan",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Cameroon",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Denmark",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Italy",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"New_Zealand",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Slovakia",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Paraguay",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Cote_dIvoire",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Brazil",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Portugal",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"North_Korea",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Honduras",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Spain",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Chile",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Switzerland",false, gr))); 
        } 
        else
        if (layout == 2)
        {
	    	// 16 teams for the four-group variant.
	    	teams.add(new Team(TeamsXml.getTeam(this,"Greece",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Poland",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Czech_Republic",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Russia",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Denmark",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Netherlands",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Portugal",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Germany",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Italy",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Spain",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Croatia",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Ireland",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"England",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"France",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Sweden",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Ukraine",false, gr)));
        }
        else
        if (layout == 3)
        {
	    	// 32 teams; every four consecutive entries form one group.
	    	teams.add(new Team(TeamsXml.getTeam(this,"Brazil",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Croatia",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Mexico",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Cameroon",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Spain",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Netherlands",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Chile",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Australia",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Colombia",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Greece",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Cote_dIvoire",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Japan",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Uruguay",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Costa_Rica",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"England",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Italy",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Switzerland",false, gr)));
	    	teams.add(new Team(TeamsXml.getTeam(this,"Ecuador",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"France",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Honduras",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Argentina",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Bosnia_and_Herzegovina",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Iran",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Nigeria",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Germany",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Portugal",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Ghana",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"USA",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Belgium",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Algeria",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"Russia",false, gr))); 
	    	teams.add(new Team(TeamsXml.getTeam(this,"South_Korea",false, gr))); 
        } 
    }

    @Override
    public void onClick(View v) 
	{
		// When nothing was launched and the championship was not ended the view is redrawn; after
		// a launch the result is handled in onCreate.
		if (v.getId() == R.id.nextGame)
		{
			if (!startNextGame(false) && !reset)
			    view.draw((Step)null, false);
		}
		else
			if (v.getId() == R.id.viewGame)
			{
				startNextGame(true);
			}
		
	}
    
    /**
     * Stores the sides under "<name> left" and "<name> right" with their scores; an empty side is
     * stored as an empty name with a -1 score.
     */
    public void saveMatch(SharedPreferences.Editor edit, Match m, String name)
    {
    	if (m.left != null)    
    	{
 	        edit.putString(name + " left", m.left.name);
            edit.putInt(name + " resLeft", m.resLeft);
    	}
    	else
    	{
 	        edit.putString(name + " left", "");
            edit.putInt(name + " resLeft", -1);
    	}
    	if (m.right != null)    
    	{
	        edit.putString(name + " right", m.right.name);
            edit.putInt(name + " resRight", m.resRight);
    	}
    	else
    	{
	        edit.putString(name + " right", "");
            edit.putInt(name + " resRight", -1);
    	}
    }
    
    /**
     * Reverse of saveMatch: sides are looked up through TeamsXml by the stored names with the
     * current layout's arguments, and missing scores default to -1.
     */
    public Match loadMatch(SharedPreferences prefs, String name)
    {
    	Match m = new Match();
    	ArrayList<Integer> gr = getLayoutTeams(layout);
    	
    	m.left = TeamsXml.getTeam(this, prefs.getString(name + " left", ""), false, gr);
    	m.right = TeamsXml.getTeam(this, prefs.getString(name + " right", ""), false, gr);
        m.resLeft = prefs.getInt(name + " resLeft", -1);
        m.resRight = prefs.getInt(name + " resRight", -1);
    	
    	return m;
    }
}
