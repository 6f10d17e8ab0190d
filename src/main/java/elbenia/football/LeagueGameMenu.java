/*
 * Main screen of a running league: it shows the season number and sends six buttons to the
 * league's screens, letting most of them through only when the league state in the database allows
 * it. When started with the finishSeason extra, it shows a blocking progress dialog and runs a
 * FinishThread, which reports back through onFinFinished. The thread is kept in General.thr and
 * the live instance in the static current field, so a recreated screen can attach a new dialog to
 * the thread that is still running. The options menu shows league info, clears offers, or resigns
 * the league after a confirmation handled by the dialog onClick.
 */
package elbenia.football;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import elbenia.football.league.FinishThread;
import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeaguePlayer;
import elbenia.football.league.LeagueTeam;
import elbenia.football.league.NewsDialog;
import elbenia.football.misc.AdUtils;
import elbenia.football.views.ManagePlayerView;

import java.util.ArrayList;

public class LeagueGameMenu extends Activity implements View.OnClickListener, android.content.DialogInterface.OnClickListener, FinishThread.OnFinFinishedListener {
	/**
	 * Values for the mode extra read by the list screens; this class sends MODE_PLAY and MODE_BUY,
	 * and LeagueMenu sends MODE_EDIT.
	 */
	public final static int MODE_PLAY = 0;
	public final static int MODE_SELTEAM = 1;
	public final static int MODE_BUY = 2;
	public final static int MODE_EDIT=3;

	private LeagueDBAdapter db;
	private TextView season;
	private Button viewLeagues;
	private Button buyPlayers;
	private Button manageTeam;
	private Button playersStats;
	private Button history;
	private Button trainTeam;
	/**
	 * Id of the player's team, parsed in onCreate from the playerTeam general value; Long.valueOf
	 * throws on an empty or non-numeric value, so this screen expects a team to have been chosen
	 * already.
	 */
	private long plrTeam;

	private Handler handler;
	private ProgressDialog wait;
	/**
	 * True when the finish-season dialog was showing as state was saved, telling the next instance
	 * to show a fresh dialog for the thread that is still running.
	 */
	private boolean waitContinued;
	/**
	 * The instance currently showing this screen, so a thread started by an earlier instance
	 * reports to the live one.
	 */
	private static LeagueGameMenu current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.db = General.getDb(this);
		this.setContentView(R.layout.leaguegamemenu_layout);
		AdUtils.loadAd(this);

		Typeface face = Typeface.createFromAsset(this.getAssets(),
				"SF Sports Night.ttf");

		this.season = (TextView) this.findViewById(R.id.seasonYear);
		this.season.setTypeface(face);
		this.viewLeagues = (Button) this.findViewById(R.id.leaguesView);
		this.viewLeagues.setTypeface(face);
		this.viewLeagues.setOnClickListener(this);
		this.buyPlayers = (Button) this.findViewById(R.id.buyPlayers);
		this.buyPlayers.setTypeface(face);
		this.buyPlayers.setOnClickListener(this);
		this.manageTeam = (Button) this.findViewById(R.id.manageTeam);
		this.manageTeam.setTypeface(face);
		this.manageTeam.setOnClickListener(this);
		this.trainTeam = (Button) this.findViewById(R.id.trainTeam);
		this.trainTeam.setTypeface(face);
		this.trainTeam.setOnClickListener(this);
		this.playersStats = (Button) this.findViewById(R.id.playerStats);
		this.playersStats.setTypeface(face);
		this.playersStats.setOnClickListener(this);
		this.history = (Button) this.findViewById(R.id.history);
		this.history.setTypeface(face);
		this.history.setOnClickListener(this);
		this.handler = new Handler();
		// Registered before any thread starts, so a report that arrives from now on finds this
		// instance.
		current = this;
		this.plrTeam = Long.valueOf(this.db.getGeneralValue("playerTeam"));
		this.season.setText(String.valueOf(General.getSeason(this)));

		// The flag is cleared on this intent right after reading it, so reading the same intent
		// again does not start a second finish run.
		boolean finish = this.getIntent().getBooleanExtra("finishSeason", false);
		this.getIntent().putExtra("finishSeason", false);
		if (finish) {
			// The dialog must exist before the thread is built, because the thread receives
			// this.wait and later passes it back to onFinFinished to cancel.
			this.prepareDialog();
			General.thr = new FinishThread(this, this.wait, this);
			General.thr.start();
		}
		else {
			if (savedInstanceState != null) {
				this.waitContinued = savedInstanceState.getBoolean("wait");
			}
			// Restored case: a new dialog replaces the one cancelled in onSaveInstanceState and is
			// handed to the surviving thread; if onFinFinished has already cleared General.thr,
			// the dialog is dismissed at once.
			if (this.waitContinued) {
				this.prepareDialog();
				if (General.thr != null) {
					((FinishThread) General.thr).setWait(this.wait);
				}
				else {
					this.wait.cancel();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again on every resume so the field follows whatever General.getDb returns now.
		this.db = General.getDb(this);
	}

	@Override
	protected void onDestroy() {
		// Only cleared when this instance is still the registered one, so a newer instance that
		// has already set current keeps it.
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A showing dialog is cancelled here, and the flag saved with the state lets the recreated
		// screen show its own dialog.
		if ((this.wait != null) && (this.wait.isShowing())) {
			this.wait.cancel();
			this.waitContinued = true;
		}
		outState.putBoolean("wait", this.waitContinued);
	}

	/**
	 * The dialog cannot be cancelled by the user; only the code here or the thread's callback
	 * dismisses it.
	 */
	private void prepareDialog() {
		this.wait = new ProgressDialog(this);
		this.wait.setTitle(R.string.wait);
		this.wait.setMessage(this.getString(R.string.finish_season));
		this.wait.setIndeterminate(true);
		this.wait.setCancelable(false);
		if (!this.wait.isShowing()) {
			this.wait.show();
		}
	}

	@Override
	public void onClick(android.view.View v) {
		// Both gates are worked out on every click, including for buttons that do not check them.
		int notfinished = 0;
		final Cursor teams = this.db.fetchAllTeams();
		while (!teams.isAfterLast()) {
			int shopping = teams.getInt(teams.getColumnIndex("shopping"));
			long teamId = teams.getInt(teams.getColumnIndex("_id"));
			// Counts the other teams whose shopping column is 0; e.g. two such teams make the
			// toast read "2 " followed by the not-all-finished text.
			if ((shopping == 0) && (teamId != this.plrTeam)) {
				++notfinished;
			}
			teams.moveToNext();
		}
		teams.close();

		// teamCount is the number of contract rows of the player's team, read again from the
		// playerTeam value.
		final long tid = Long.valueOf(this.db.getGeneralValue("playerTeam"));
		Cursor contracts = this.db.getTeamContracts(tid);
		final int teamCount = contracts.getCount();
		contracts.close();

		if (v.getId() == R.id.leaguesView) {
			// Play, manage, train and stats all need every other team to have finished shopping
			// and at least 3 contracts; when both fail, the too-few-players toast is the one
			// shown.
			if ((notfinished == 0) && (teamCount >= 3)) {
				Intent intent = new Intent(this, LeagueTeamList.class);
				Bundle extras = new Bundle();
				extras.putInt("mode", MODE_PLAY);
				intent.putExtras(extras);
				this.startActivity(intent);
			}
			else if (teamCount < 3) {
				Toast.makeText(this, this.getString(R.string.at_least_3),
						Toast.LENGTH_LONG).show();
			}
			else if (notfinished > 0) {
				Toast.makeText(
						this,
						String.valueOf(notfinished) + " "
								+ this.getString(R.string.not_all_teams_finished),
						Toast.LENGTH_LONG).show();
			}
		}
		else if (v.getId() == R.id.buyPlayers) {
			// Buying is never gated, so players can be signed to reach the 3-contract minimum.
			Intent intent = new Intent(this, LeaguePlayerList.class);
			Bundle extras = new Bundle();
			extras.putInt("mode", MODE_BUY);
			intent.putExtras(extras);
			this.startActivity(intent);
		}
		else if (v.getId() == R.id.manageTeam) {
			if ((notfinished == 0) && (teamCount >= 3)) {
				Intent intent = new Intent(this, Manage.class);
				Bundle extras = new Bundle();
				extras.putBoolean("fromLeagueMenu", true);
				extras.putBoolean("league", true);
				extras.putBoolean("firstHalf", true);
				intent.putExtras(extras);
				this.startActivity(intent);
			}
			else if (teamCount < 3) {
				Toast.makeText(this, this.getString(R.string.at_least_3),
						Toast.LENGTH_LONG).show();
			}
			else if (notfinished > 0) {
				Toast.makeText(
						this,
						String.valueOf(notfinished) + " "
								+ this.getString(R.string.not_all_teams_finished),
						Toast.LENGTH_LONG).show();
			}
		}
		else if (v.getId() == R.id.trainTeam) {
			if ((notfinished == 0) && (teamCount >= 3)) {
				Intent intent = new Intent(this, LeagueTraining.class);
				this.startActivity(intent);
			}
			else if (teamCount < 3) {
				Toast.makeText(this, this.getString(R.string.at_least_3),
						Toast.LENGTH_LONG).show();
			}
			else if (notfinished > 0) {
				Toast.makeText(
						this,
						String.valueOf(notfinished) + " "
								+ this.getString(R.string.not_all_teams_finished),
						Toast.LENGTH_LONG).show();
			}
		}
		else if (v.getId() == R.id.history) {
			final Cursor historyCursor = this.db.fetchHistoryEvents();
			// An empty history opens no dialog at all.
			if (historyCursor.getCount() > 0) {

				final Dialog dialog = new Dialog(this);
				dialog.setTitle(R.string.history);
				ScrollView scrollView = new ScrollView(this);
				LinearLayout container = new LinearLayout(this);
				container.setOrientation(LinearLayout.VERTICAL);

				while (!historyCursor.isAfterLast()) {
					TextView row = new TextView(this);
					final int year = historyCursor.getInt(historyCursor
							.getColumnIndex("year"));
					final int place = historyCursor.getInt(historyCursor
							.getColumnIndex("extra"));
					final int league = historyCursor.getInt(historyCursor
							.getColumnIndex("league"));
					// The stored type is an ordinal index into HistoryEvent.values().
					final LeagueDBAdapter.HistoryEvent type = LeagueDBAdapter.HistoryEvent
							.values()[historyCursor.getInt(historyCursor
							.getColumnIndex("type"))];
					String info = new String();
					String leg = General.numToPlace(this, league);
					String plc = General.numToPlace(this, place);
					// Only PLACE events produce text; any other type adds an empty row.
					switch (type) {
						case PLACE:
							info = this.getString(R.string.history_place_1)
									+ " " + plc + " "
									+ this.getString(R.string.history_place_2)
									+ " " + leg + " "
									+ this.getString(R.string.history_place_3, year);
							break;
						default:
							break;
					}
					row.setText(info);
					container.addView(row);
					historyCursor.moveToNext();
				}
				teams.close();
				scrollView.addView(container);
				// These layout sizes are raw pixels, 240 wide and 300 high.
				dialog.addContentView(scrollView, new android.view.ViewGroup.LayoutParams(
						240, 300));
				dialog.show();
			}
			historyCursor.close();
		}
		else if (v.getId() == R.id.playerStats) {
			if ((notfinished == 0) && (teamCount >= 3)) {
				Intent intent = new Intent(this, LeagueStats.class);
				this.startActivity(intent);
			}
			else if (teamCount < 3) {
				Toast.makeText(this, this.getString(R.string.at_least_3),
						Toast.LENGTH_LONG).show();
			}
			else if (notfinished > 0) {
				Toast.makeText(
						this,
						String.valueOf(notfinished) + " "
								+ this.getString(R.string.not_all_teams_finished),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Item ids for the options menu, matched in onOptionsItemSelected.
	 */
	private final static int MENU_INFO = 0;
	private final static int MENU_RESET = 1;
	private final static int MENU_CLEAN = 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_INFO, 0, R.string.league_info);
		menu.add(0, MENU_RESET, 0, R.string.resign_league);
		menu.add(0, MENU_CLEAN, 0, R.string.cleanup_db);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		SharedPreferences prefs = getSharedPreferences("footballPreferences",
				MODE_PRIVATE);
		switch (item.getItemId()) {
			case MENU_INFO:
				handled = true;

				String diff = new String();
				// Any difficulty outside the three cases leaves the label empty.
				switch (Prefs.getDifficulty(prefs, Prefs.GameType.LEAGUE)) {
					case EASY:
						diff = this.getString(R.string.easy);
						break;
					case NORMAL:
						diff = this.getString(R.string.normal);
						break;
					case HARD:
						diff = this.getString(R.string.hard);
						break;
					default:
						break;
				}
				// Builds one multi-line toast from the player's team: its name, difficulty, half
				// length in minutes, money and league number.
				LeagueTeam tm = this.db.fetchTeam(this.plrTeam);
				String s = this.getString(R.string.player_team) + " "
						+ tm.params.name + "\n"
						+ this.getString(R.string.difficulty) + " " + diff
						+ "\n" + this.getString(R.string.half_length)
						+ " " + Prefs.getLength(prefs, Prefs.GameType.LEAGUE) + " "
						+ this.getString(R.string.minutes)
						+ "\n" + this.getString(R.string.money_text) + ": "
						+ this.getString(R.string.money) + tm.money
						+ "\n" + this.getString(R.string.league) + ": "
						+ tm.league;
				Toast toast = Toast.makeText(this, s, Toast.LENGTH_LONG);
				toast.show();
				break;

			case MENU_RESET:
				// Both buttons call back to onClick(DialogInterface, int); the dialog cannot be
				// dismissed without choosing one.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.sure_resign_league)
						.setCancelable(false)
						.setPositiveButton(R.string.yes, this)
						.setNegativeButton(R.string.no, this);
				AlertDialog alert = builder.create();
				alert.show();
				handled = true;
				break;

			case MENU_CLEAN:
				// Here handled stays false.
				General.clearOffersDb(this);
				break;
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back always opens MainMenu rather than returning to the previous screen; other keys
		// report false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainMenu.class);
			this.startActivity(intent);
			handled = true;
		}
		return handled;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Resigning wipes the player's league progress: the player's team, offers, games and
		// positions are cleared, and every team and player row is reset.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			this.db.beginTransaction();
			this.db.putGeneralValue("playerTeam", "");
			this.db.putGeneralValue("game", "0");
			this.db.putGeneralValue("allReady", "0");
			this.db.putGeneralValue("minPerPoint", "0");
			this.db.deleteAllOffers();
			// All teams are read into a list and the cursor is closed before any update is
			// written.
			ArrayList<LeagueTeam> tms = new ArrayList<LeagueTeam>();
			Cursor c = this.db.fetchAllTeams();
			while (!c.isAfterLast()) {
				tms.add(new LeagueTeam(c));
				c.moveToNext();
			}
			c.close();
			for (LeagueTeam tm : tms) {
				tm.finishedShopping = false;
				tm.goalsFor = 0;
				tm.goalsAgainst = 0;
				tm.points = 0;
				// Starting money depends on league: 30,000,000 for league 1, 8,000,000 for league
				// 2, 1,300,000 for league 3; teams in any other league keep their money.
				if (tm.league == 1) {
					tm.money = 30000000;
				}
				if (tm.league == 2) {
					tm.money = 8000000;
				}
				if (tm.league == 3) {
					tm.money = 1300000;
				}
				this.db.updateTeam(tm);
			}
			this.db.deleteAllGames();
			ArrayList<LeaguePlayer> plrs = new ArrayList<LeaguePlayer>();
			c = this.db.fetchAllPlayers();
			while (!c.isAfterLast()) {
				plrs.add(new LeaguePlayer(c));
				c.moveToNext();
			}
			c.close();
			// Every player loses contract, goals, injury and penalty state, so no team owns anyone
			// after the reset.
			for (LeaguePlayer pl : plrs) {
				pl.contrYears = 0;
				pl.contrIYears = 0;
				pl.goalsShot = 0;
				pl.injuryLeft = 0;
				pl.penaltyLeft = 0;
				pl.contrTeamId = 0L;
				pl.contrMoney = 0;
				pl.contrTeamColor = 0;
				this.db.updatePlayer(pl);
			}

			this.db.putGeneralValue("offersStep", "0");
			this.db.putGeneralValue("offerTime", "0");
			this.db.putGeneralValue("game", "0");
			this.db.deleteAllPositions();
			this.db.endTransaction();

			// After resigning, the player is sent back to MainMenu.
			Intent intent = new Intent(this, MainMenu.class);
			this.startActivity(intent);
		}
		else {
			dialog.cancel();
		}
	}

	@Override
	public void onFinFinished(final Context ctx, final ProgressDialog wait) {
		// The UI work is posted through the handler built in onCreate, so it runs on the main
		// thread rather than on the calling thread.
		if (!this.isFinishing()) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					wait.cancel();
					Cursor c = db.getNews();
					int nn = c.getCount();
					c.close();
					// The news dialog needs a live window, so it uses the currently registered
					// instance and is skipped when none exists.
					LeagueGameMenu target = current;
					if ((nn > 0) && (target != null)) {
						NewsDialog nd = new NewsDialog(target,
								ManagePlayerView.SCREEN_MUL);
						nd.show();
						nd.setTitle(R.string.new_season);
					}
					// News rows are deleted after the count whether or not a dialog was shown.
					db.deleteNews();

					String hz = db.getGeneralValue("heyzapMsg");
					if ((hz != null) && (!hz.equals(""))) {

					}
				}
			});
		}
		// Clearing General.thr makes a later restore cancel its new dialog instead of handing it
		// to a finished thread.
		this.waitContinued = false;
		General.thr = null;
	}
}
