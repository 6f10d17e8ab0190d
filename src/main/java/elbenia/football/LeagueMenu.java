/*
 * Entry screen for league mode: on first use it generates the league in a background thread behind
 * a blocking dialog, then offers play, team editing and player editing. The thread lives in
 * General.thr and reports through onLgFinished; the saved wait flag lets a recreated screen attach
 * a new dialog to it. The options menu can drop all league tables.
 */
package elbenia.football;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import elbenia.football.league.General;
import elbenia.football.league.GenerateLeagueThread;
import elbenia.football.misc.AdUtils;

public class LeagueMenu extends Activity implements View.OnClickListener, GenerateLeagueThread.OnLgFinishedListener {

	/**
	 * Menu.FIRST is the platform's first user item id.
	 */
	private static final int MENU_RESET = Menu.FIRST;

	private Button modifyTeamsButton;
	private Button playLeagueButton;
	private Button modifyPlayersButton;

	private Handler handler;
	private ProgressDialog wait;
	private boolean waitContinued;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.leaguemenu_layout);
		AdUtils.loadAd(this);

		Typeface face = Typeface.createFromAsset(this.getAssets(),
				"SF Sports Night.ttf");

		this.playLeagueButton = (Button) this.findViewById(R.id.playLeague);
		this.playLeagueButton.setOnClickListener(this);
		this.playLeagueButton.setTypeface(face);

		this.modifyTeamsButton = (Button) this
				.findViewById(R.id.modifyPlayers);
		this.modifyTeamsButton.setOnClickListener(this);
		this.modifyTeamsButton.setTypeface(face);

		this.modifyPlayersButton = (Button) this
				.findViewById(R.id.modifyTeams);
		this.modifyPlayersButton.setOnClickListener(this);
		this.modifyPlayersButton.setTypeface(face);

		Cursor teams = General.getDb(this).fetchAllTeams();
		int teamCount = teams.getCount();
		this.handler = new Handler();
		teams.close();
		// An empty teams table means no league exists yet, so one is generated.
		if (teamCount <= 0) {
			this.prepareDialog();
			// A generation thread that is still alive gets the new dialog instead of a second
			// thread being started, e.g. after the screen is rebuilt mid-generation.
			if (General.thr instanceof GenerateLeagueThread && General.thr.isAlive()) {
				((GenerateLeagueThread) General.thr).setWait(this.wait);
			}
			else {
				General.thr = new GenerateLeagueThread(this, this.wait, this);
				General.thr.start();
			}
		}
		else {
			if (savedInstanceState != null) {
				this.waitContinued = savedInstanceState.getBoolean("wait");
			}
			// Same restore path as in LeagueGameMenu: reattach the dialog, or close it if the
			// thread has already reported.
			if (this.waitContinued) {
				this.prepareDialog();
				if (General.thr != null) {
					((GenerateLeagueThread) General.thr).setWait(this.wait);
				}
				else {
					this.wait.cancel();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if ((this.wait != null) && (this.wait.isShowing())) {
			this.wait.cancel();
			this.waitContinued = true;
		}
		outState.putBoolean("wait", this.waitContinued);
	}

	private void prepareDialog() {
		this.wait = new ProgressDialog(this);
		this.wait.setTitle(R.string.wait);
		this.wait.setMessage(this.getString(R.string.generate_league));
		this.wait.setIndeterminate(true);
		this.wait.setCancelable(false);
		if (!this.wait.isShowing()) {
			this.wait.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_RESET, 0, R.string.reset_league);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case MENU_RESET:
				// Drops the league tables, so the next visit finds zero teams and generates the
				// league again.
				General.dropAllTables(this);
				this.startActivity(new Intent(this, MainMenu.class));
				handled = true;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.playLeague) {
			// A null or empty playerTeam means no league game is running yet, so the player first
			// goes through GameSettings with the league game type.
			String team = General.getDb(this).getGeneralValue("playerTeam");
			if ((team != null) && (!team.equals(""))) {
				Intent intent = new Intent(this, LeagueGameMenu.class);
				this.startActivity(intent);
			}
			else {
				Intent intent = new Intent(this, GameSettings.class);
				Bundle extras = new Bundle();
				extras.putInt("gametype", Prefs.GameType.LEAGUE.ordinal());
				intent.putExtras(extras);
				this.startActivity(intent);
			}
		}
		else if (v.getId() == R.id.modifyTeams) {
			Intent intent = new Intent(this, LeagueTeamList.class);
			intent.putExtra("mode", LeagueGameMenu.MODE_EDIT);
			this.startActivity(intent);
		}
		else if (v.getId() == R.id.modifyPlayers) {
			Intent intent = new Intent(this, LeaguePlayerList.class);
			intent.putExtra("mode", LeagueGameMenu.MODE_EDIT);
			this.startActivity(intent);
		}
	}

	@Override
	public void onLgFinished(Context ctx, final ProgressDialog wait) {
		// The flag is cleared before posting so a state saved afterwards does not reopen the
		// dialog.
		this.waitContinued = false;
		if (!this.isFinishing()) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread through the handler, since the dialog may only be
					// cancelled there.
					wait.cancel();
				}
			});
		}
		// Cleared even when the screen is finishing, so the next onCreate does not reuse a
		// finished thread.
		General.thr = null;
	}
}
