/*
 * Runs a challenge ladder: the player beats ranked opponents one at a time and has limited credits
 * for losses. onCreate either resumes a stored challenge, applying the result of a just-finished
 * match from the intent extras, or starts a new one for the team named in the intent. In both
 * cases it rebuilds the opponent list sorted by strength, reloads each stored step score, and
 * saves team, step and credits again. The button starts a match against the opponent at the
 * current step. Once the ladder has ended, it instead resets progress and returns to the main
 * menu.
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
import android.widget.TextView;
import android.widget.Toast;

import elbenia.football.misc.AdUtils;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;
import elbenia.football.misc.TeamsXml;
import elbenia.football.views.LadderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Ladder extends Activity implements android.view.View.OnClickListener {
	ArrayList<String> results;
	ArrayList<TeamParams> teams;
	LadderView view;
	/**
	 * Number of opponents beaten so far. It also indexes the stored scores and picks the next
	 * opponent.
	 */
	int step = 0;
	/**
	 * Losses allowed before the challenge ends; each draw or loss costs one.
	 */
	int credits = 5;
	String playerTeam;
	/**
	 * Static and rewritten in each onCreate: 32 when the player's team equals getMyTeamName(this,
	 * 0), otherwise 31. The sorted list must hold at least this many teams for onClick's index to
	 * stay valid.
	 */
	static public int OPP_TEAMS = 31;
	Comparator<TeamParams> comp;
	Button nextGame;
	private static final int MENU_RESET = Menu.FIRST;
	private static final int MENU_INFO = Menu.FIRST + 1;
	TextView res;
	/**
	 * Set when the ladder ends during onCreate, so the next click resets progress instead of
	 * starting a match.
	 */
	boolean exit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_layout);
		AdUtils.loadAd(this);

		Typeface tf = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
		nextGame = (Button) findViewById(R.id.nextLadderGame);
		nextGame.setOnClickListener(this);
		nextGame.setTypeface(tf);
		res = (TextView) findViewById(R.id.challres);
		prepareComparator();
		view = (LadderView) findViewById(R.id.ladder);
		SharedPreferences prefs = getSharedPreferences("footballPreferences", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (prefs.getBoolean("challengeStarted", false)) {
			playerTeam = prefs.getString("challengePlayerTeam", "");
			if (playerTeam.equals(TeamsXml.getMyTeamName(Ladder.this, 0))) {
				OPP_TEAMS = 32;
			} else {
				OPP_TEAMS = 31;
			}
			generateTeams();
			view.setTeams(teams);
			step = prefs.getInt("challengeStep", 0);
			credits = prefs.getInt("challengeCredits", 5);

			// Applies a result only on a fresh creation. A recreation with saved state skips it,
			// so the same match is not counted twice.
			if (extras != null && savedInstanceState == null) {
				String tleft = extras.getString("teamLeft");
				String tright = extras.getString("teamRight");
				int lres = extras.getInt("leftRes", 0);
				int rres = extras.getInt("rightRes", 0);

				// Swaps sides so lres and tleft always belong to the player. For example, 1 : 3
				// with the player on the right becomes 3 : 1.
				if (!tleft.equals(playerTeam)) {
					int temp = lres;
					lres = rres;
					rres = temp;
					String tmp = tleft;
					tleft = tright;
					tright = tmp;
				}

				view.lastRes = String.valueOf(lres) + " : " + String.valueOf(rres);
				res.setText(TeamsXml.getLocalizedTeamname(this, tleft) + "    " + view.lastRes + "    "
						+ TeamsXml.getLocalizedTeamname(this, tright));
				// A win stores the score at the current step and commits it at once before
				// advancing; a draw or loss removes a credit and stores no score.
				if (lres > rres) {
					saveRes(edit, step, view.lastRes);
					edit.commit();
					edit = prefs.edit();
					++step;
				} else {
					--credits;
				}
				// The ladder ends when credits reach 0 or step reaches OPP_TEAMS. Step is capped
				// at OPP_TEAMS so the saved state stays in range.
				if (credits <= 0 || step >= OPP_TEAMS) {
					boolean first = false;
					if (step >= OPP_TEAMS) {
						first = true;
						step = OPP_TEAMS;
						res.setText(getString(R.string.congratulation));
					} else {
						res.setText(getString(R.string.youve_lost));
					}

					// Passes null instead of the name when the player uses the team from
					// getMyTeamName(this, 0).
					String team = playerTeam.equals(TeamsXml.getMyTeamName(this, 0)) ? null : playerTeam;
					if (first) {
						CreateTeam2.distributePoints(this, Prefs.GameType.CHALLENGE, 1, team, null, false);
					} else {
						// Placement is OPP_TEAMS - step + 2. Losing at step 29 of 31 gives 4, and
						// finishing the ladder gives 1.
						CreateTeam2.distributePoints(this, Prefs.GameType.CHALLENGE, OPP_TEAMS - step + 2, team, null,
								false);
					}
					exit = true;
					nextGame.setText(getString(R.string.main_menu));
				}
			}
		} else {
			playerTeam = intent.getStringExtra("challengePlayerTeam");

			if (playerTeam.equals(TeamsXml.getMyTeamName(Ladder.this, 0))) {
				OPP_TEAMS = 32;
			} else {
				OPP_TEAMS = 31;
			}

			generateTeams();
			view.setTeams(teams);
		}

		results = new ArrayList<String>();
		// Rebuilds the score list from keys chres0 to chres(step-1), one per beaten opponent.
		for (int q = 0; q < step; ++q) {
			results.add(loadRes(prefs, q));
		}
		// Runs on every creation, so challengeStarted is stored as true even for a brand-new
		// challenge.
		saveState(edit);
		edit.commit();

		view.setStep(step);
		view.setPlayerTeam(playerTeam);
		view.results = results;
		view.credits = credits;
		view.draw();

		Results.deleteChllSavedState(prefs);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Passes a throwaway bundle to onSaveInstanceState, then opens the main menu.
			// Returning true consumes Back, so the default finish does not run.
			onSaveInstanceState(new Bundle());
			Intent intent = new Intent(this, MainMenu.class);

			startActivity(intent);
		} else {
			retval = super.onKeyDown(keyCode, event);
		}

		return retval;
	}

	private void prepareComparator() {
		// Strength is the sum of six point attributes over all players. Higher sums sort first,
		// and ties return 1.
		comp = new Comparator<TeamParams>() {

			public int compare(TeamParams object1, TeamParams object2) {
				TeamParams tp1 = object1;
				TeamParams tp2 = object2;
				int p1 = 0;
				for (PlayerParams pl : tp1.players) {
					p1 += pl.agilityPoints + pl.ballHandlingPoints + pl.ballIntakePoints + pl.passingPoints
							+ pl.shootingPoints + pl.speedPoints;
				}

				int p2 = 0;
				for (PlayerParams pl : tp2.players) {
					p2 += pl.agilityPoints + pl.ballHandlingPoints + pl.ballIntakePoints + pl.passingPoints
							+ pl.shootingPoints + pl.speedPoints;
				}

				return p1 > p2 ? -1 : 1;
			}
		};
	}

	public String loadRes(SharedPreferences prefs, int c) {
		// Key is "chres" plus the step index, e.g. "chres0". The result is an empty string when
		// nothing is stored.
		return prefs.getString("chres" + String.valueOf(c), "");
	}

	public void saveRes(SharedPreferences.Editor edit, int c, String res) {
		edit.putString("chres" + String.valueOf(c), res);
	}

	/**
	 * Only fills the editor; the caller must commit.
	 */
	public void saveState(SharedPreferences.Editor edit) {
		edit.putBoolean("challengeStarted", true);
		edit.putString("challengePlayerTeam", playerTeam);
		edit.putInt("challengeStep", step);
		edit.putInt("challengeCredits", credits);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_RESET, 0, R.string.reset_challenge);
		menu.add(0, MENU_INFO, 0, R.string.challenge_info);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = false;
		SharedPreferences prefs = getSharedPreferences("footballPreferences", MODE_PRIVATE);
		switch (item.getItemId()) {
		case MENU_RESET: {
			SharedPreferences.Editor edit = prefs.edit();
			reset(edit);
			Intent intent = new Intent(this, MainMenu.class);
			startActivity(intent);
			retval = true;
			break;
		}
		case MENU_INFO: {
			String diff = new String();
			// Shows the stored CHALLENGE difficulty, half length and fouls setting, along with the
			// credits left.
			switch (Prefs.getDifficulty(prefs, Prefs.GameType.CHALLENGE)) {
			case EASY:
				diff = getString(R.string.easy);
				break;
			case NORMAL:
				diff = getString(R.string.normal);
				break;
			case HARD:
				diff = getString(R.string.hard);
				break;
			}

			boolean fouls = Prefs.getFouls(prefs, Prefs.GameType.CHALLENGE);
			String message = getString(R.string.difficulty) + " " + diff + "\n" + getString(R.string.half_length) + " "
					+ String.valueOf(Prefs.getLength(prefs, Prefs.GameType.CHALLENGE)) + " "
					+ getString(R.string.minutes) + "\n" + getString(R.string.fouls) + " "
					+ (fouls ? getString(R.string.enabled) : getString(R.string.disabled)) + "\n"
					+ getString(R.string.credits_left) + ": " + credits;

			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);

			toast.show();
			retval = true;
		}
		}
		return retval;
	}

	/**
	 * Clears only step and the started flag. Credits return to 5 because a new challenge starts
	 * from the field default.
	 */
	void reset(SharedPreferences.Editor edit) {
		step = 0;
		edit.putInt("challengeStep", 0);
		edit.putBoolean("challengeStarted", false);
		edit.commit();
	}

	private void generateTeams() {
		ArrayList<PlayerParams> tempTeams = new ArrayList<PlayerParams>();
		ArrayList<Integer> gr = new ArrayList<Integer>();
		gr.add(new Integer(1));
		gr.add(new Integer(3));
		gr.add(new Integer(6));
		// The group list 1, 3, 6 is the same one onClick uses to load the player's team.
		TeamsXml.getTeams(this, tempTeams, gr);
		teams = new ArrayList<TeamParams>();

		for (PlayerParams t : tempTeams) {
			// Excludes the player's own team, so it can never be drawn as an opponent.
			if (!t.name.equals(playerTeam)) {
				teams.add(TeamsXml.getTeam(this, t.name, false, gr));
			}
		}

		// Strongest first, so index 0 is the final opponent.
		Collections.sort(teams, comp);
	}

	@Override
	public void onClick(View v) {
		if (credits > 0 && step < OPP_TEAMS && exit == false) {
			ArrayList<Integer> gr = new ArrayList<Integer>();
			gr.add(new Integer(1));
			gr.add(new Integer(3));
			gr.add(new Integer(6));
			TeamParams left = TeamsXml.getTeam(this, playerTeam, false, gr);
			// Counts down from the end of the list: step 0 gets index OPP_TEAMS - 1, the weakest
			// team, and the last step gets index 0, the strongest.
			TeamParams right = teams.get(OPP_TEAMS - 1 - step);
			Intent intent = new Intent(this, Manage.class);
			Bundle gameBundle = new Bundle();
			gameBundle.putSerializable("team1", left);
			gameBundle.putSerializable("team2", right);
			gameBundle.putBoolean("firstHalf", true);
			gameBundle.putBoolean("playerEnabled", true);
			gameBundle.putBoolean("challenge", true);
			gameBundle.putBoolean("goldenGoal", true);

			intent.putExtras(gameBundle);
			startActivity(intent);
		} else {
			// Reached after the ladder is won, lost or otherwise exhausted; progress is reset
			// before returning to the menu.
			SharedPreferences prefs = getSharedPreferences("footballPreferences", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();

			reset(edit);
			Intent intent = new Intent(this, MainMenu.class);
			startActivity(intent);
		}

	}

}
