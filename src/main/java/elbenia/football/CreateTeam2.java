/*
 * Runs the screen for building the player's own custom team, and also works out the upgrade points
 * that team earns after a match. distributePoints is called statically with a match result and
 * adds points to the saved pool in preferences. The activity loads the team from the saved
 * instance state, from saved preferences or as a new default eleven, and hands it to a ManageView.
 * The view reports the tapped player through setSelected, and the arrow buttons then shift that
 * player between defence, midfield and attack. Saving writes a "saved" flag, the spare points and
 * every player under keys beginning with "myteam0.".
 */
package elbenia.football;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import elbenia.football.Prefs.DiffType;
import elbenia.football.Prefs.GameType;
import elbenia.football.game.Player.Function;
import elbenia.football.misc.AdUtils;
import elbenia.football.misc.Managable;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;
import elbenia.football.misc.TeamsXml;
import elbenia.football.views.ManageView;

import java.util.ArrayList;

/**
 * Activity for editing the custom team, which also receives clicks from its buttons and from its
 * dialogs.
 */
public class CreateTeam2 extends Activity implements View.OnClickListener,Managable,DialogInterface.OnClickListener {
	private ImageButton left;
	private ImageButton right;
	private Button saveTeam;
	private Button assignPoints;
	private EditText edit;
	private Dialog dial;
	private Button playerName;
	/**
	 * The player being edited; loadTeam makes sure this is never null.
	 */
	private PlayerParams selected;
	/**
	 * Upgrade points not yet given to any player.
	 */
	private int points;
	/**
	 * Once true, player names can no longer be changed.
	 */
	private boolean saved;
	private ManageView manage;
	private TeamParams tp=null;
	/**
	 * Copy of every player as loaded, used by the assign dialog as each player's starting stats.
	 */
	private TeamParams initTp=null;
	private int teamNr=0;
	public static int START_POINTS=300;
	public static int MAX_EASY_POINTS=700;
	public static int MAX_NORMAL_POINTS=1050;
	/**
	 * Overall ceiling on a team's total points, whatever the difficulty.
	 */
	public static int MAX_POINTS=1386;
	/**
	 * Points per result for each difficulty step; distributePoints chooses the step.
	 */
	public static int[] POINTS_BASE={10,15,20};
	/**
	 * Challenge multipliers by finishing place, so a place outside 1 to 34 has no entry.
	 */
	public static float[] CHALMUL={35,33,32,31,29,27,25,24,23,22,21,20,19,18,17,16,14,12,10,8,7,6,5,4,3,2.5f,2,1.5f,1.25f,1,0.75f,0.5f,0.25f,0};
	/**
	 * Championship multipliers for places 1 to 5, from winner down to the round of eight.
	 */
	public static float[] CHAMMUL={11,9,7,6,5};
	public static Dialog heyDial=null;
	private static final int MENU_RESET=1;
	
	/**
	 * Builds a sentence describing the result, from the game type, the finishing place, the team
	 * name ("My Team" for the custom team) and the difficulty.
	 */
	private static void heyzap(Context ctx,GameType gt,int place,String tm,String op,DiffType diff,boolean eu12) {
		String winTeam;
		if(tm==null) {
			winTeam="My Team";
		}else {
			winTeam=TeamsXml.getLocalizedTeamname(ctx,tm);
		}
		String diffi="";
		switch(diff) {
		case EASY:
			diffi="Easy difficulty";
			break;
		case NORMAL:
			diffi="Normal difficulty";
			break;
		case HARD:
			diffi="Hard difficulty";
			break;
		}
		String info="";
		if(gt==GameType.CHAMPION) {
			switch(place) {
			case 1:
				info="won ";
				break;
			case 2:
				info="got to final in ";
				break;
			case 3:
				info="got to semi-finals in ";
				break;
			case 4:
				info="got to one-fourth in ";
				break;
			case 5:
				info="got to one-eight in ";
				break;
			}

			if(eu12) {
				info+="Euro Cup";
			}else {
				info+="Tiny Cup";
			}
			String puttext="I've just "+info+" with "+winTeam+" on "+diffi+"!";
		}else if(gt==GameType.CHALLENGE) {
			if(place==1) {
				info="beaten All teams in Challenge";
			}else {
				// Turns a ladder place into the number of teams beaten; a null team gets one more,
				// e.g. place 3 gives OPP_TEAMS-2, then OPP_TEAMS-1 for the custom team.
				int bt=Ladder.OPP_TEAMS-place+1;
				if(tm==null) {
					bt++;
				}
				info="beaten "+bt+" teams in Challenge";
			}
			String puttext="I've just "+info+" with "+winTeam+" on "+diffi+"!";
		}else if(gt==GameType.FRIENDLY) {
			info="won Friendly game";
			String puttext="I've just "+info+" with "+winTeam+" against "+op+" on "+diffi+"!";
		}
	}
	
	public static void distributePoints(Context ctx,GameType gt,int place,String tm,String op,boolean eu12) {
		SharedPreferences prefs=ctx.getSharedPreferences("footballPreferences",Context.MODE_PRIVATE);
		DiffType diff=Prefs.getDifficulty(prefs,gt);
		heyzap(ctx,gt,place,tm,op,diff,eu12);
		// Points are only given when the custom team played, which callers mark by passing a null
		// team name.
		if(tm!=null) {
			return;
		}
		Editor edit=prefs.edit();
		int teamNr=0;
		String team="myteam"+teamNr+".";
		TeamParams tp=TeamsXml.getMyTeam(ctx,teamNr);
		int points=prefs.getInt(team+"points",START_POINTS);
		// Counts both the points already spent on players and the spare pool.
		int sumPoints=tp.getSumPoints()+points;
		int add=0;
		int move=0;
		// Teams that are already strong drop one or two reward steps, e.g. 800 total is over 700,
		// so move is 1.
		if(sumPoints>MAX_NORMAL_POINTS) {
			move=2;
		}else if(sumPoints>MAX_EASY_POINTS) {
			move=1;
		}
		// A negative step leaves diffMul at 0, so the team earns nothing at a difficulty it has
		// outgrown.
		int diffMove=diff.ordinal()-move;
		int diffMul=0;
		if(diffMove>=0) {
			diffMul=POINTS_BASE[diffMove];
		}
		if(gt==GameType.FRIENDLY) {
			add=diffMul;
		}else if(gt==GameType.CHALLENGE) {
			// Example: with a difficulty ordinal of 2 and move 1 the step is 1, so diffMul is 15;
			// winning a challenge gives 35*15=525.
			add=(int) (CHALMUL[place-1]*diffMul);
		}else if(gt==GameType.CHAMPION) {
			add=(int) (CHAMMUL[place-1]*diffMul);
		}
		boolean blocked=false;
		boolean blockextra=false;
		// Easy and normal cap the total at their own ceiling. If the team is already above that
		// ceiling, add becomes negative and nothing is added, but the "too much" message still
		// shows.
		switch(diff) {
		case EASY:
			if(sumPoints+add>=MAX_EASY_POINTS) {
				add=MAX_EASY_POINTS-sumPoints;
				blocked=true;
			}
			break;
		case NORMAL:
			if(sumPoints+add>=MAX_NORMAL_POINTS) {
				add=MAX_NORMAL_POINTS-sumPoints;
				blocked=true;
			}
			break;
		case HARD:
			break;
		}
		// Example: total 1300 plus 200 would pass 1386, so add is cut to 86. This is added without
		// any message, because blockextra hides the notice.
		if(sumPoints+add>=MAX_POINTS) {
			add=MAX_POINTS-sumPoints;
			blocked=true;
			blockextra=true;
		}
		if(add>0) {
			points+=add;
		}
		if(!blocked) {
			if(add>0) {
				Toast.makeText(ctx,ctx.getString(R.string.earned_points,add),Toast.LENGTH_LONG).show();
			}
		}else {
			if(!blockextra) {
				Toast.makeText(ctx,R.string.earned_too_much,Toast.LENGTH_LONG).show();
			}
		}
		// The pool is written back even when nothing was added.
		edit.putInt(team+"points",points);
		edit.commit();
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font must be loaded before it is applied to the two buttons below.
        Typeface tf=Typeface.createFromAsset(getAssets(),"SF Sports Night.ttf");
        setContentView(R.layout.createteam2_layout);
        AdUtils.loadAd(this);
        left=(ImageButton)findViewById(R.id.leftMyTeam);
        right=(ImageButton)findViewById(R.id.rightMyTeam);
        saveTeam=(Button)findViewById(R.id.saveTeam);
        saveTeam.setTypeface(tf);
        assignPoints=(Button)findViewById(R.id.assign);
        assignPoints.setTypeface(tf);
        playerName=(Button)findViewById(R.id.myplayerName);
        playerName.setOnClickListener(this);
        manage=(ManageView)findViewById(R.id.manageViewMyTeam);
        manage.setActivity(this);
        // Must come before setTeamParams and selectPlayer, because it fills tp and selected.
        loadTeam(savedInstanceState);
        manage.setTeamParams(tp);
        manage.selectPlayer(selected,true);
        updateButtons(selected);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        saveTeam.setOnClickListener(this);
        assignPoints.setOnClickListener(this);
    }
    
    /**
     * Finds the player at the same index in initTp by counting the object's position in tp.
     * Returns null when sel is not in tp.
     */
    public PlayerParams findInit(PlayerParams sel) {
    	int i=0;
    	for(PlayerParams pp:tp.players) {
    		if(sel==pp) {
    			break;
    		}
    		i++;
    	}
    	int j=0;
    	for(PlayerParams pp:initTp.players) {
    		if(j==i) {
    			return pp;
    		}
    		j++;
    	}
    	return null;
    }

    public void loadTeam(Bundle savedInstanceState) {
    	SharedPreferences prefs=getSharedPreferences("footballPreferences",MODE_PRIVATE);
    	// Restoring a recreated activity takes priority over preferences; the saved flag is still
    	// read from preferences.
    	if(savedInstanceState!=null) {
    		tp=(TeamParams)savedInstanceState.getSerializable("myteam");
    		selected=(PlayerParams)savedInstanceState.getSerializable("selected");
    		int selNr=savedInstanceState.getInt("selectedNr",-1);
    		// Re-resolves selected by index so that it is the very object held in tp's list, which
    		// the list identity checks elsewhere need.
    		if(tp!=null&&selNr>=0&&selNr<tp.players.size()) {
    			selected=tp.players.get(selNr);
    		}
    		points=savedInstanceState.getInt("points");
    		saved=prefs.getBoolean("myteam"+teamNr+".saved",false);
    	}
    	if(tp==null) {
    		String save="myteam"+teamNr+".saved";
    		saved=prefs.getBoolean(save,false);
    		// A saved team is read back in full. Otherwise a fresh team takes its colours from the
    		// earlier creation step and gets a full starting pool.
    		if(saved) {
    			String team="myteam"+teamNr+".";
    			points=prefs.getInt(team+"points",START_POINTS);
        		tp=TeamsXml.getMyTeam(this,teamNr);
    		}else {
    			tp=new TeamParams();
    			String team="myteam"+teamNr+".";
    			tp.name=prefs.getString(team+"name","");
    	    	int hair=prefs.getInt(team+"hair",0);
    	    	int skin=prefs.getInt(team+"skin",0);
    	    	tp.pantsColor=prefs.getInt(team+"shorts",0);
    	    	tp.mainColor=prefs.getInt(team+"shirt",0);
    	    	tp.shirt1Color=prefs.getInt(team+"strips1",0);
    	    	tp.shirt2Color=prefs.getInt(team+"strips2",0);
    	    	tp.outfitType=prefs.getInt(team+"outfit",0);
    			points=START_POINTS;
    			tp.players=new ArrayList<PlayerParams>();
    			// Default eleven: one goalkeeper and four each of defenders and midfielders, then
    			// two attackers. All stats start at -10, with lateral offsets spread across the
    			// pitch.
    			tp.players.add(new PlayerParams("Player 1",-10,-10,-10,-10,-10,-10,Function.GOALKEEPER,0,0,skin,hair));
    			tp.players.add(new PlayerParams("Player 2",-10,-10,-10,-10,-10,-10,Function.DEFENDER,0,-110,skin,hair));
    			tp.players.add(new PlayerParams("Player 3",-10,-10,-10,-10,-10,-10,Function.DEFENDER,0,-40,skin,hair));
    			tp.players.add(new PlayerParams("Player 4",-10,-10,-10,-10,-10,-10,Function.DEFENDER,0,40,skin,hair));
    			tp.players.add(new PlayerParams("Player 5",-10,-10,-10,-10,-10,-10,Function.DEFENDER,0,110,skin,hair));
    			tp.players.add(new PlayerParams("Player 6",-10,-10,-10,-10,-10,-10,Function.HELPER,0,-110,skin,hair));
    			tp.players.add(new PlayerParams("Player 7",-10,-10,-10,-10,-10,-10,Function.HELPER,0,-40,skin,hair));
    			tp.players.add(new PlayerParams("Player 8",-10,-10,-10,-10,-10,-10,Function.HELPER,0,40,skin,hair));
    			tp.players.add(new PlayerParams("Player 9",-10,-10,-10,-10,-10,-10,Function.HELPER,0,110,skin,hair));
    			tp.players.add(new PlayerParams("Player 10",-10,-10,-10,-10,-10,-10,Function.ATTACKER,0,-55,skin,hair));
    			tp.players.add(new PlayerParams("Player 11",-10,-10,-10,-10,-10,-10,Function.ATTACKER,0,55,skin,hair));
    		}
    	}
    	initTp=new TeamParams();
    	// Each player is copied, so changes to tp leave initTp holding the starting values; new
    	// TeamParams must already have a players list.
    	for(PlayerParams pl:tp.players) {
    		initTp.players.add(new PlayerParams(pl));
    	}
       	if(selected==null) {
    		// Defaults to the eleventh player, the second attacker.
    		selected=tp.players.get(10);
    	}
    }
    
    /**
     * Stores one player under "myteam<n>.player<nr>." with short keys for each stat, committing
     * once per player.
     */
    private void savePlayer(SharedPreferences prefs,int nr,PlayerParams pp) {
    	String plr="myteam"+teamNr+".player"+nr+".";
    	Editor edit=prefs.edit();
		edit.putString(plr+"name",pp.name);
		edit.putInt(plr+"function",pp.function.ordinal());
		edit.putInt(plr+"x",pp.positionX);
		edit.putInt(plr+"y",pp.positionY);
		edit.putInt(plr+"sp",pp.speedPoints);
		edit.putInt(plr+"ag",pp.agilityPoints);
		edit.putInt(plr+"pa",pp.passingPoints);
		edit.putInt(plr+"sh",pp.shootingPoints);
		edit.putInt(plr+"bi",pp.ballIntakePoints);
		edit.putInt(plr+"bh",pp.ballHandlingPoints);
		edit.commit();
    }
    
    private void saveTeam() {
    	SharedPreferences prefs=getSharedPreferences("footballPreferences",MODE_PRIVATE);
    	Editor edit=prefs.edit();
		String save="myteam"+teamNr+".saved";
		// The flag and the pool are committed before the players; each savePlayer call then
		// commits its own player.
		edit.putBoolean(save,true);
		saved=true;
		String pnts="myteam"+teamNr+".points";
		edit.putInt(pnts,points);
		edit.commit();
		int i=0;
		for(PlayerParams pp:tp.players) {
			// The list position becomes the player number in the key, so order must match on
			// reload.
			savePlayer(prefs,i++,pp);
		}
    }

	public void onClick(View v) {
		if(v==assignPoints) {
			// The dialog gets the player's starting copy and the spare pool; it presumably reports
			// spending through setPoints.
			AssignDialog ass=new AssignDialog(this,selected,findInit(selected),points);
			ass.show();
		}else if(v.getId()==R.id.save) {
			selected.name=edit.getText().toString();
			playerName.setText(selected.name);
			dial.cancel();
		}else if(v==playerName) {
			// Names are fixed once the team has been saved.
			if(saved==false) {
				dial=new Dialog(this);
				dial.setTitle(R.string.enter_name);
				dial.setContentView(R.layout.savefile_layout);
				dial.show();
				edit=(EditText)dial.findViewById(R.id.savefile);
				edit.setText(selected.name);
				Button but=(Button)dial.findViewById(R.id.save);
				but.setText(android.R.string.ok);
				but.setOnClickListener(this);
			}else {
				Toast.makeText(this,R.string.change_name_info,Toast.LENGTH_LONG).show();
			}
		}else if(v==saveTeam) {
			saveTeam();
			startActivity(new Intent(this,MainMenu.class));
		}else if(v.getId()==R.id.leftMyTeam) {
			moveLeft();
			updateButtons(selected);
		}else if(v.getId()==R.id.rightMyTeam) {
			moveRight();
			updateButtons(selected);
		}
		// Every click ends with a redraw, so changes to names or roles show at once.
		manage.draw();
	}
	
	public void setPoints(int points) {
		this.points=points;
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("myteam",tp);
		outState.putSerializable("selected",selected);
		// Index of the selected player, or -1 if it is not in the list; loadTeam ignores -1.
		outState.putInt("selectedNr",tp.players.indexOf(selected));
		outState.putInt("points",points);
	}

	public void setSelected(PlayerParams pl, boolean draw) {
		selected=pl;
		playerName.setText(pl.name);
		updateButtons(selected);
	}

	/**
	 * Moves the player one line back (attacker to midfield, midfield to defence); goalkeepers and
	 * defenders stay put.
	 */
	private void moveLeft() {
		if(selected==null) {
			return;
		}
		if(selected.function==Function.HELPER) {
			selected.function=Function.DEFENDER;
		}else if(selected.function==Function.ATTACKER) {
			selected.function=Function.HELPER;
		}
	}
	/**
	 * Moves the player one line forward (defence to midfield, midfield to attack); goalkeepers and
	 * attackers stay put.
	 */
	private void moveRight() {
		if(selected==null) {
			return;
		}
		if(selected.function==Function.HELPER) {
			selected.function=Function.ATTACKER;
		}else if(selected.function==Function.DEFENDER) {
			selected.function=Function.HELPER;
		}
	}
	/**
	 * Shows only the arrows for a move that is possible, matching moveLeft and moveRight.
	 */
	void updateButtons(PlayerParams pl) {
		if(pl.function==Function.GOALKEEPER) {
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
		}else if(pl.function==Function.DEFENDER) {
			left.setVisibility(View.INVISIBLE);
			right.setVisibility(View.VISIBLE);
		}else if(pl.function==Function.ATTACKER) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.INVISIBLE);
		}else if(pl.function==Function.HELPER) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
		}
	}
	
	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
    	SharedPreferences prefs=getSharedPreferences("footballPreferences",MODE_PRIVATE);
		String save="myteam"+teamNr+".saved";
		// Reads the flag again from preferences, so reset is offered only for a team that is
		// actually saved.
		saved=prefs.getBoolean(save,false);
		if(saved) {
    		menu.add(0,MENU_RESET,0,R.string.reset_myteam);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    	case MENU_RESET:
    		AlertDialog.Builder builder=new AlertDialog.Builder(this);
    		builder.setMessage(R.string.reset_myteam_sure);
    		builder.setCancelable(false);
    		builder.setPositiveButton(R.string.yes,this);
    		builder.setNegativeButton(R.string.no,this);
    		AlertDialog alert=builder.create();
    		alert.show();
    		return true;
		default:
			break;
    	}
		return false;
	}

	public void onClick(DialogInterface dialog,int which) {
		// BUTTON1 is the positive ("yes") button.
		if(which==DialogInterface.BUTTON1) {
	    	SharedPreferences prefs=getSharedPreferences("footballPreferences",MODE_PRIVATE);
	    	Editor edit=prefs.edit();
			String save="myteam"+teamNr+".saved";
			// Clears only the saved flag; the next load of the screen builds a fresh default team
			// with a full pool.
			edit.putBoolean(save,false);
			saved=false;
			// A running championship, challenge or saved match result that uses this team's name
			// is dropped, since the team it was played with no longer exists.
			if(prefs.getBoolean("champStarted",false)) {
				String ptm=prefs.getString("playerTeam","");
				if(ptm.equals(tp.name)) {
					edit.putBoolean("res.stateSaved.chmp",false);
					edit.putBoolean("champStarted",false);
				}
			}
			if(prefs.getBoolean("challengeStarted",false)) {
				String ptm=prefs.getString("challengePlayerTeam","");
				if(ptm.equals(tp.name)) {
					edit.putBoolean("res.stateSaved.chll",false);
					edit.putBoolean("challengeStarted",false);
				}
			}
			if(Results.isStateSaved(prefs)==true) {
				String tm1=prefs.getString("res.tp1","");
				String tm2=prefs.getString("res.tp2","");
				if(tm1.equals(tp.name)||tm2.equals(tp.name)) {
					edit.putBoolean("res.stateSaved",false);
				}
			}
			edit.commit();
    		startActivity(new Intent(this,MainMenu.class));
		}else {
			// "No" simply closes the confirmation.
			dialog.cancel();
		}
	}
}
