/*
 * Runs one football match screen: it builds the game view and its thread, then starts a fresh
 * match from the launching intent or rebuilds a paused one from a saved Bundle. The save and
 * restore pairs (ball, players, selected order, scores, flags, camera) share Bundle keys and must
 * stay in step. The options menu and the on-screen overlay both send item ids through
 * onMenuClicked, and the thread's mode listener keeps the overlay button in line with play, pause
 * and replay. Confirming a walkover marks the state as not to be saved, picks the next screen for
 * the current competition and finishes the activity.
 */
package elbenia.football;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import elbenia.football.ai.BigGiantHead;
import elbenia.football.ai.Order;
import elbenia.football.ai.PenaltyBGH;
import elbenia.football.game.Attacker;
import elbenia.football.game.Ball;
import elbenia.football.game.Defender;
import elbenia.football.game.GameElement;
import elbenia.football.game.Goalkeeper;
import elbenia.football.game.Helper;
import elbenia.football.game.MainGameThread;
import elbenia.football.game.Player;
import elbenia.football.misc.AdUtils;
import elbenia.football.misc.Fonts;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;
import elbenia.football.network.NetData;
import elbenia.football.network.UdpOut;
import elbenia.football.views.MainGameView;

import java.util.ArrayList;

public class MainGameActivity extends Activity implements DialogInterface.OnClickListener {

	/**
	 * Taken from the view after initThread, so the view and this activity drive the same thread.
	 */
	public MainGameThread mGameThread;
	private MainGameView mGameView;
	private LinearLayout mMenu;
	private ImageButton mMenuResume;

	/**
	 * The ids are shared with the R.id values of the overlay buttons in onMenuClicked, so both
	 * menus use one switch.
	 */
	private static final int MENU_REPLAY = 1;
	private static final int MENU_WALKOVER = 2;
	private static final int MENU_RESUME = 3;
	private static final int MENU_SAVE_REPLAY = 4;

	/**
	 * Registered with the thread in initCustomMenu. The thread may call it off the UI thread, so
	 * each view change is posted through runOnUiThread. Pause opens the overlay and hides the
	 * corner button. Running shows the menu icon and replay shows the play icon.
	 */
	public Runnable gameModeChangedListener = new Runnable() {

		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					switch (mGameThread.getMode()) {
					// The ad is moved each time the overlay opens, because the overlay now covers
					// part of the screen.
					case MainGameThread.MODE_PAUSE:
						mMenuResume.setVisibility(View.INVISIBLE);
						mMenu.setVisibility(View.VISIBLE);
						mGameView.setAdPosition();
						break;
					case MainGameThread.MODE_RUNNING:
						mMenuResume.setVisibility(View.VISIBLE);
						mMenuResume.setImageDrawable(getResources().getDrawable(
								R.drawable.zmenu));
						break;
					case MainGameThread.MODE_REPLAY:
						mMenuResume.setVisibility(View.VISIBLE);
						mMenuResume.setImageDrawable(getResources().getDrawable(
								R.drawable.zplay));
						break;
					default:
						break;
					}
				}
			});
		}
	};

	/**
	 * Every key event goes to the view, which decides whether it was handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return mGameView.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_REPLAY, Menu.NONE, R.string.replay);
		menu.add(Menu.NONE, MENU_SAVE_REPLAY, Menu.NONE, R.string.save_replay);
		// Walkover is offered only when a human plays an offline match. initCustomMenu uses the
		// same test for the overlay button.
		if (mGameView.playerEnabled && mGameView.network == NetData.Net.NONE)
			menu.add(Menu.NONE, MENU_WALKOVER, Menu.NONE, R.string.walkover);
		menu.add(Menu.NONE, MENU_RESUME, Menu.NONE, R.string.resume);
		return true;
	}

	/**
	 * Needs mGameView and mGameThread already set up and the playerEnabled and network flags
	 * already read, which is why onCreate calls it last.
	 */
	private void initCustomMenu() {
		mMenu = (LinearLayout) findViewById(R.id.menu);
		mMenu.setVisibility(View.GONE);
		mMenu.findViewById(R.id.replay);
		mMenu.findViewById(R.id.replay).setOnClickListener(mMenuClickListener);

		mMenu.findViewById(R.id.save_replay);
		mMenu.findViewById(R.id.save_replay).setOnClickListener(mMenuClickListener);

		// Hidden with GONE rather than INVISIBLE, so the remaining overlay buttons close up.
		mMenu.findViewById(R.id.walkover).setVisibility((mGameView.playerEnabled && mGameView.network == NetData.Net.NONE) ? View.VISIBLE
				: View.GONE);
		mMenu.findViewById(R.id.walkover).setOnClickListener(mMenuClickListener);

		mMenu.findViewById(R.id.resume);
		mMenu.findViewById(R.id.resume).setOnClickListener(mMenuClickListener);

		mMenuResume = (ImageButton) findViewById(R.id.menu_resume);
		mMenuResume.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mGameView.onMenuResumeClicked();
			}
		});
		// The view gets the overlay so it can show or hide it itself.
		mGameView.staticMenu = mMenu;
		mGameThread.setOnModeChangeListener(gameModeChangedListener);
	}

	/**
	 * Stores the ball state as an enum ordinal and the owner by player name, because a Player
	 * object cannot go into a Bundle. loadBallOrder resolves the name again once the players
	 * exist.
	 */
	private void saveBall(Bundle outState) {
		outState.putFloat("x", mGameView.mBall.getX());
		outState.putFloat("y", mGameView.mBall.getY());
		outState.putFloat("z", mGameView.mBall.getZ());
		outState.putFloat("mx", mGameView.mBall.getXSpeed());
		outState.putFloat("my", mGameView.mBall.getYSpeed());
		outState.putFloat("mz", mGameView.mBall.getZSpeed());
		outState.putInt("state", mGameView.mBall.getState().ordinal());
		Player own = mGameView.mBall.getOwner();
		if (own != null) {
			outState.putString("owner", own.params.name);
		}
	}

	/**
	 * Builds a ball with no owner. The owner is attached later by loadBallOrder, after
	 * loadGameElements has created the players.
	 */
	private Ball loadBall(Bundle inState) {
		float x = inState.getFloat("x");
		float y = inState.getFloat("y");
		float z = inState.getFloat("z");
		float mx = inState.getFloat("mx");
		float my = inState.getFloat("my");
		float mz = inState.getFloat("mz");
		// Relies on Ball.State keeping the same order as when the ordinal was saved.
		Ball.State ballState = Ball.State.values()[inState.getInt("state")];
		Ball ball = new Ball(x, y, this, mGameView);
		ball.setZ(z);
		ball.setZSpeed(mz);
		ball.setXSpeed(mx);
		ball.setYSpeed(my);

		ball.setState(ballState);

		return ball;
	}

	/**
	 * Looks for the player whose params.name matches the saved owner. If no name was saved, or
	 * none matches, the ball keeps no owner.
	 */
	void loadBallOrder(Bundle inState) {
		String owner = inState.getString("owner");
		Player own = null;
		if (owner != null) {
			for (GameElement elm : mGameView.mElements) {
				// Every element that is not exactly a Ball is treated as a Player.
				if (!elm.getClass().equals(Ball.class)) {
					Player pl = (Player) elm;
					if (pl.params.name.equals(owner)) {
						own = pl;
						break;
					}
				}
			}
			if (own != null) {
				mGameView.mBall.setOwner(own);
			}
		}
	}

	/**
	 * Numbers the players in the order they sit in mElements, skipping the ball. For example, the
	 * third player's x goes under "elm2x". loadGameElements reads these keys back by position in
	 * team 1's player list and then team 2's, so this order has to match.
	 */
	private void savePlayerElements(Bundle outState) {
		int i = 0;
		for (GameElement elm : mGameView.mElements) {
			if (!elm.getClass().equals(Ball.class)) {
				Player pl = (Player) elm;
				float x = pl.getX();
				float y = pl.getY();
				double angle = pl.getAngle();
				float mx = pl.getSpeedX();
				float my = pl.getSpeedY();
				String n = "elm" + i;
				outState.putFloat(n + "x", x);
				outState.putFloat(n + "y", y);
				outState.putFloat(n + "mx", mx);
				outState.putFloat(n + "my", my);
				outState.putDouble(n + "ang", angle);
				outState.putByte(n + "num", pl.getNumber());
				outState.putBoolean(n + "goAway", pl.goAway);
				i++;
			}
		}
	}

	/**
	 * Rebuilds players from the team parameter lists plus the saved positions and speeds, in the
	 * same index order savePlayerElements used. The ball is created first, because every player
	 * constructor takes it. The ball is added to mElements last. Owner and order links run only
	 * after all players exist, since both search mElements by name.
	 */
	private void loadGameElements(TeamParams t1, TeamParams t2, Bundle inState) {
		int i = 0;
		mGameView.mBall = loadBall(inState);
		// "selected" is the number of the human side's active player and "clselected" the other
		// side's. Which team each belongs to depends on mPlayerLeft.
		byte sel = inState.getByte("selected");
		byte clsel = inState.getByte("clselected");
		for (PlayerParams pp : t1.players) {
			String n = "elm" + i;
			float x = inState.getFloat(n + "x");
			float y = inState.getFloat(n + "y");
			float mx = inState.getFloat(n + "mx");
			float my = inState.getFloat(n + "my");
			double angle = inState.getDouble(n + "ang");
			byte num = inState.getByte(n + "num");
			boolean ga = inState.getBoolean(n + "goAway");
			Player pl = null;
			switch (pp.function) {
			case GOALKEEPER:
				// Team 1 players are built with true and team 2 players with false, which places
				// them on opposite sides.
				pl = new Goalkeeper(x, y, true, mGameView.mBall, mGameView);
				break;
			case DEFENDER:
				pl = new Defender(x, y, true, mGameView.mBall, mGameView);
				break;
			case HELPER:
				pl = new Helper(x, y, true, mGameView.mBall, mGameView);
				break;
			case ATTACKER:
				pl = new Attacker(x, y, true, mGameView.mBall, mGameView);
				break;
			default:
				break;
			}
			pl.setParams(pp, t1, this);
			pl.setAngle(angle);
			pl.setSpeed(mx, my);
			pl.setNumber(num);
			pl.goAway = ga;
			mGameView.mElements.add(pl);
			// If the human is on the left, team 1 holds the human's selected player; otherwise
			// team 1 holds the other side's.
			if (mGameView.mPlayerLeft) {
				if (pl.getNumber() == sel) {
					mGameView.selectPlayer(pl, false);
				}
			} else {
				if (pl.getNumber() == clsel) {
					mGameView.selectClPlayer(pl, false);
				}
			}
			i++;
		}
		for (PlayerParams pp : t2.players) {
			String n = "elm" + i;
			float x = inState.getFloat(n + "x");
			float y = inState.getFloat(n + "y");
			float mx = inState.getFloat(n + "mx");
			float my = inState.getFloat(n + "my");
			double angle = inState.getDouble(n + "ang");
			byte num = inState.getByte(n + "num");
			boolean ga = inState.getBoolean(n + "goAway");
			Player pl = null;
			switch (pp.function) {
			case GOALKEEPER:
				pl = new Goalkeeper(x, y, false, mGameView.mBall, mGameView);
				break;
			case DEFENDER:
				pl = new Defender(x, y, false, mGameView.mBall, mGameView);
				break;
			case HELPER:
				pl = new Helper(x, y, false, mGameView.mBall, mGameView);
				break;
			case ATTACKER:
				pl = new Attacker(x, y, false, mGameView.mBall, mGameView);
				break;
			default:
				break;
			}
			pl.setParams(pp, t2, this);
			pl.setAngle(angle);
			pl.setSpeed(mx, my);
			pl.setNumber(num);
			pl.goAway = ga;
			mGameView.mElements.add(pl);
			// The mirror of the team 1 test: team 2 holds the human's selection only when the
			// human plays on the right.
			if (!mGameView.mPlayerLeft) {
				if (pl.getNumber() == sel) {
					mGameView.selectPlayer(pl, false);
				}
			} else {
				if (pl.getNumber() == clsel) {
					mGameView.selectClPlayer(pl, false);
				}
			}
			i++;
		}
		// The ball is appended after all players, so it is the final element in mElements.
		mGameView.mElements.add(mGameView.mBall);
		loadBallOrder(inState);
		loadOrder(inState);
	}

	/**
	 * Writes nothing once dontSaveState is set. The walkover handler sets it just before
	 * finishing, so a finished match leaves no state to restore.
	 */
	private void saveState(Bundle outState) {
		if (!mGameView.dontSaveState) {
			saveBall(outState);
			savePlayerElements(outState);
			// Game speed and the penalty count are static fields, so they are saved here as well
			// as the view's own fields.
			outState.putInt("gameSpeed", MainGameView.mGameSpeed);
			outState.putInt("penaltiesCount", PenaltyBGH.penaltyCount);
			outState.putSerializable("team1", mGameView.teamLeft);
			outState.putSerializable("team2", mGameView.teamRight);
			outState.putSerializable("lgShooters", mGameView.leftGoalsShooters);
			outState.putSerializable("rgShooters", mGameView.rightGoalsShooters);
			outState.putSerializable("lgTimes", mGameView.leftGoalsTime);
			outState.putSerializable("rgTimes", mGameView.rightGoalsTime);
			outState.putSerializable("played", mGameView.played);
			outState.putSerializable("yellows", mGameView.yellows);
			outState.putSerializable("reds", mGameView.reds);
			// Only player numbers are saved for the selections. loadGameElements matches them
			// while it rebuilds each team.
			Player sel = mGameView.getSelected();
			if (sel != null) {
				outState.putByte("selected", sel.getNumber());
			}
			sel = mGameView.getClSelected();
			if (sel != null) {
				outState.putByte("clselected", sel.getNumber());
			}
			if (mGameView.penalties && PenaltyBGH.kicker != null) {
				outState.putString("kicker", PenaltyBGH.kicker.params.name);
			}
			saveOrder(outState);
			outState.putBoolean("firstHalf", mGameView.mFirstHalf);
			outState.putInt("goalLeft", mGameView.mGoalsLeft);
			outState.putInt("goalRight", mGameView.mGoalsRight);
			outState.putLong("idleTime", mGameView.mIdleTime);
			outState.putLong("gameTime", mGameView.mGameTime);
			outState.putBoolean("gameStarted", mGameView.mGameStarted);
			outState.putBoolean("playerEnabled", mGameView.playerEnabled);
			outState.putBoolean("championship", mGameView.championship);
			outState.putInt("layout", mGameView.layout);
			outState.putBoolean("league", mGameView.league);
			outState.putBoolean("challenge", mGameView.challenge);
			outState.putBoolean("goldenGoal", mGameView.goldenGoal);
			outState.putBoolean("goldenTime", mGameView.goldenTime);
			outState.putBoolean("penalties", mGameView.penalties);
			outState.putBoolean("roundOver", mGameView.mIsRoundOver);
			// Penalty shot lists exist only during a shoot-out, and onCreate reads them back under
			// the same flag.
			if (mGameView.penalties) {
				savePenaltiesShots(outState);
			}
			outState.putFloat("mbx", mGameView.mBX);
			outState.putFloat("mby", mGameView.mBY);
			outState.putFloat("mCameraPosX", mGameView.mCameraPosX);
			outState.putFloat("mCameraPosY", mGameView.mCameraPosY);
			outState.putFloat("mRealCameraPosX", mGameView.mRealCameraPosX);
			outState.putFloat("mRealCameraPosY", mGameView.mRealCameraPosY);
			outState.putInt("network", mGameView.network.ordinal());
		}
	}

	private void savePenaltiesShots(Bundle outState) {
		outState.putSerializable("leftShots", mGameView.lPshots);
		outState.putSerializable("rightShots", mGameView.rPshots);
	}

	@SuppressWarnings("unchecked")
	private void loadPenaltiesShots(Bundle inState) {
		mGameView.lPshots = (ArrayList) inState.getSerializable("leftShots");
		mGameView.rPshots = (ArrayList) inState.getSerializable("rightShots");
	}

	/**
	 * The thread is paused before the snapshot is taken, so the saved positions cannot shift while
	 * they are being written.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		mGameThread.pause(false);
		saveState(outState);
	}

	/**
	 * Each case accepts both the options menu constant and the overlay button's view id. Unknown
	 * ids return false, which tells onOptionsItemSelected the item was not handled.
	 */
	public boolean onMenuClicked(int itemId) {
		switch (itemId) {
		case MENU_REPLAY:
		case R.id.replay:
			mGameThread.setMode(MainGameThread.MODE_REPLAY, false);
			mGameThread.setMode(MainGameThread.MODE_REPLAY, false);
			// In a networked match the peer is told that a replay has started.
			if (mGameView.network != NetData.Net.NONE) {
				UdpOut.send("CLREP".getBytes());
				UdpOut.send("CLREP".getBytes());
				UdpOut.send("CLREP".getBytes());
			}
			break;
		case MENU_WALKOVER:
		case R.id.walkover:
			// The dialog cannot be dismissed without a choice, and both buttons report to this
			// activity's onClick.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			if (mGameView.playerEnabled) {
				builder.setMessage(R.string.want_to_giveup);
			} else {
				builder.setMessage(R.string.want_to_exit);
			}
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.yes, this);
			builder.setNegativeButton(R.string.no, this);
			final AlertDialog alert = builder.create();
			alert.show();
			break;
		case MENU_RESUME:
		case R.id.resume:
			mGameThread.unpause(false);
			break;
		case MENU_SAVE_REPLAY:
		case R.id.save_replay:
			mGameView.saveReplay();
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return onMenuClicked(item.getItemId());
	}

	/**
	 * Reads the teams from the intent. If a saved Bundle exists, that Bundle overrides them and
	 * also supplies the flags, score, players and camera, and the match resumes paused. Otherwise
	 * the intent extras supply the flags and the match starts running.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = savedInstanceState;
		Intent intent = getIntent();
		TeamParams tp1 = null, tp2 = null;
		int lg = 0, rg = 0;
		boolean firstHalf = true;
		boolean restore = false;

		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Set fonts for all the text views.
		ViewGroup root = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
		Fonts.setFont(root, getAssets());

		// The penalty count is static and would otherwise carry over from an earlier match. A
		// restore overwrites it later.
		PenaltyBGH.penaltyCount = 0;
		setContentView(R.layout.football_layout);
		mGameView = (MainGameView) findViewById(R.id.football);
		mGameView.initThread(true);
		mGameView.setAdView(AdUtils.loadAd(this));

		mGameView.handler = new Handler();
		mGameThread = mGameView.getThread();

		String kickerName = "";
		MainGameView.sinceSlowElapsed = 0.0f;
		if (intent != null) {
			// The same variable is reused, first for the intent extras and then for the saved
			// Bundle when there is one.
			extras = intent.getExtras();
			tp1 = (TeamParams) extras.getSerializable("team1");
			tp2 = (TeamParams) extras.getSerializable("team2");
			if (savedInstanceState != null) {
				extras = savedInstanceState;
				restore = true;
				mGameView.mGameStarted = extras.getBoolean("gameStarted");
				mGameView.mIdleTime = extras.getLong("idleTime");
				mGameView.mGameTime = extras.getLong("gameTime");
			}
			// Missing keys read as false or 0, so a fresh start without these extras gets every
			// flag off and network ordinal 0.
			if (extras != null) {
				TeamParams tmp1 = (TeamParams) extras.getSerializable("team1");
				TeamParams tmp2 = (TeamParams) extras.getSerializable("team2");
				if (tmp1 != null) {
					tp1 = tmp1;
				}
				if (tmp2 != null) {
					tp2 = tmp2;
				}
				firstHalf = extras.getBoolean("firstHalf");
				lg = extras.getInt("goalLeft");
				rg = extras.getInt("goalRight");
				mGameView.playerEnabled = extras.getBoolean("playerEnabled");
				mGameView.championship = extras.getBoolean("championship");
				mGameView.layout = extras.getInt("layout");
				mGameView.league = extras.getBoolean("league");
				mGameView.challenge = extras.getBoolean("challenge");
				mGameView.goldenGoal = extras.getBoolean("goldenGoal");
				mGameView.goldenTime = extras.getBoolean("goldenTime");
				mGameView.penalties = extras.getBoolean("penalties");
				mGameView.mIsRoundOver = extras.getBoolean("roundOver");
				mGameView.network = NetData.Net.values()[extras.getInt("network")];
				// The goal and card lists are read only when the shooters list is present, which
				// saveState and a launching intent supply together.
				if (extras.getSerializable("lgShooters") != null) {
					mGameView.leftGoalsShooters = (ArrayList) extras
							.getSerializable("lgShooters");
					mGameView.rightGoalsShooters = (ArrayList) extras
							.getSerializable("rgShooters");
					mGameView.leftGoalsTime = (ArrayList) extras
							.getSerializable("lgTimes");
					mGameView.rightGoalsTime = (ArrayList) extras
							.getSerializable("rgTimes");
					mGameView.played = (ArrayList) extras.getSerializable("played");
					mGameView.yellows = (ArrayList) extras.getSerializable("yellows");
					mGameView.reds = (ArrayList) extras.getSerializable("reds");
				}
			}
			PenaltyBGH.staticGameState = BigGiantHead.StaticState.FIND_PLAYER;
			if (restore) {
				// On restore the human is taken to be on the left in the first half and on the
				// right in the second.
				mGameView.mPlayerLeft = firstHalf;
				loadGameElements(tp1, tp2, extras);
				if (mGameView.penalties) {
					loadPenaltiesShots(extras);
					kickerName = extras.getString("kicker");
				}
				PenaltyBGH.penaltyCount = extras.getInt("penaltiesCount");
				mGameView.mBX = extras.getFloat("mbx");
				mGameView.mBY = extras.getFloat("mby");
				mGameView.mCameraPosX = extras.getFloat("mCameraPosX");
				mGameView.mCameraPosY = extras.getFloat("mCameraPosY");
				mGameView.mRealCameraPosX = extras.getFloat("mRealCameraPosX");
				mGameView.mRealCameraPosY = extras.getFloat("mRealCameraPosY");
				// Both the view centre and the camera are moved to the ball, after the saved
				// camera fields have been assigned.
				mGameView.centerViewAt((int) mGameView.mBall.getX(), (int) mGameView.mBall.getY());
				mGameView.setCameraAt((int) mGameView.mBall.getX(), (int) mGameView.mBall.getY());
			}
		}
		// Runs after the flags are read, because the competition flags choose which preference set
		// applies.
		loadSettings();
		if (savedInstanceState != null && restore) {
			// Assigned after loadSettings, so the saved speed is written after the preference
			// value.
			MainGameView.mGameSpeed = savedInstanceState.getInt("gameSpeed");
		}
		if (!restore) {
			MainGameView.slowMode = false;
			MainGameView.slowElapsed = 0.0f;
		}
		mGameView.setHalf(firstHalf);
		mGameView.initSounds(this.getApplicationContext());
		mGameView.setTeams(tp1, tp2, restore);
		mGameView.netThreadsInit();
		System.out.println("INIT NET TH");
		// The kicker is matched by name only after setTeams, since the lookup walks mPlayers.
		if (mGameView.penalties) {
			for (Player pl : mGameView.mPlayers) {
				if (pl.params.name.equals(kickerName)) {

					PenaltyBGH.kicker = pl;
					break;
				}
			}
		}
		mGameView.setGoals(lg, rg);
		// A restored match waits paused for the user, while a new one starts at once.
		if (restore) {
			mGameThread.setMode(MainGameThread.MODE_PAUSE, false);
		} else {
			mGameThread.setMode(MainGameThread.MODE_RUNNING, false);
		}
		initCustomMenu();
	}

	/**
	 * Saves only the selected player's order. The target player is stored by name and resolved
	 * again in loadOrder.
	 */
	void saveOrder(Bundle outState) {
		Player pl = mGameView.getSelected();
		if (pl != null) {
			Order ord = pl.getOrder();
			outState.putFloat("ordX", ord.getX());
			outState.putFloat("ordY", ord.getY());
			outState.putInt("type", ord.getType().ordinal());
			outState.putInt("extra", ord.extra);
			outState.putBoolean("byUser", ord.isByUser());
			Player target = ord.getPlayerTarget();
			if (target != null) {
				outState.putString("target", target.params.name);
			}
		}
	}

	/**
	 * Must run after loadGameElements has restored the selection, or there is no player to apply
	 * the order to. If no element has the saved target name, the target is set to null.
	 */
	void loadOrder(Bundle inState) {
		if (mGameView.getSelected() != null) {
			Order ord = mGameView.getSelected().getOrder();
			ord.setPlace(inState.getFloat("ordX"), inState.getFloat("ordY"));
			Order.Type tp = Order.Type.values()[inState.getInt("type")];
			ord.setType(tp);
			ord.extra = inState.getInt("extra");
			ord.setByUser(inState.getBoolean("byUser"));
			String target = inState.getString("target");
			if (target != null) {
				Player pl = null;
				for (GameElement elm : mGameView.mElements) {
					if (!elm.getClass().equals(Ball.class)) {
						Player candidate = (Player) elm;
						if (candidate.params.name.equals(target)) {
							pl = candidate;
							break;
						}
					}
				}
				ord.setPlayerTarget(pl);
			}
		}
	}

	/**
	 * Picks the preference set by the first matching flag, in this order: challenge, championship,
	 * league, network, then friendly. A challenge flag wins even if championship is also set.
	 */
	private void loadSettings() {
		SharedPreferences settings = getSharedPreferences("footballPreferences", 0);
		mGameView.transparentLines = Prefs.getTransparentLines(settings);
		mGameView.setSound(Prefs.getSound(settings));

		Prefs.GameType type;
		if (mGameView.challenge) {
			type = Prefs.GameType.CHALLENGE;
		}
		else if (mGameView.championship) {
			type = Prefs.GameType.CHAMPION;
		}
		else if (mGameView.league) {
			type = Prefs.GameType.LEAGUE;
		}
		else if (mGameView.network != NetData.Net.NONE) {
			type = Prefs.GameType.NETWORK;
		}
		else type = Prefs.GameType.FRIENDLY;

		mGameView.setHalfLength(Prefs.getLength(settings, type));
		mGameView.setDifficulty(Prefs.getDifficulty(settings, type));
		mGameView.fouls = Prefs.getFouls(settings, type);
		mGameView.setGameSpeed(Prefs.getSpeed(settings));
		mGameView.setBallPointer(Prefs.getBallPointer(settings));
		mGameView.setAutoSwitch(Prefs.getAutoSwitch(settings));
		mGameView.setAutoTackling(Prefs.getAutoTackling(settings));
	}

	/**
	 * The positive button ends the match. The negative button only closes the dialog and play
	 * stays paused.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			SharedPreferences settings = getSharedPreferences("footballPreferences", 0);
			Intent nextIntent = null;

			mGameView.dontSaveState = true;
			if (mGameView.championship) {
				Bundle bundle = new Bundle();
				nextIntent = new Intent(this, Championship.class);
				bundle.putBoolean("goldenGoal", mGameView.goldenGoal);
				// A player who gives up is recorded as a 0–2 loss for their side. For example,
				// with the human on the left, leftRes is 0 and rightRes is 2.
				if (mGameView.playerEnabled) {
					if (mGameView.mPlayerLeft) {
						nextIntent.putExtra("playerTeam", mGameView.teamLeft.name);
						bundle.putInt("leftRes", 0);
						bundle.putInt("rightRes", 2);
					}
					else {
						nextIntent.putExtra("playerTeam", mGameView.teamRight.name);
						bundle.putInt("leftRes", 2);
						bundle.putInt("rightRes", 0);
					}
				}
				else {
					bundle.putInt("leftRes", mGameView.mGoalsLeft);
					bundle.putInt("rightRes", mGameView.mGoalsRight);
				}
				bundle.putString("teamLeft", mGameView.teamLeft.name);
				bundle.putString("teamRight", mGameView.teamRight.name);
				bundle.putBoolean("playerLeft", mGameView.mPlayerLeft);
				if (!mGameView.playerEnabled) {
					// Minutes played for a computer-only match. With golden time it is the full
					// two halves. Otherwise it is the elapsed whole minutes, plus one half when
					// the match is in the second half. For example, half length 5 in the second
					// half with mGameTime 150000 ms gives 5 + 150000/1000/60 = 5 + 2 = 7.
					if (mGameView.goldenTime)
						bundle.putInt("minutes", mGameView.getHalfLength() * 2);
					else bundle.putInt("minutes", ((!mGameView.isFirstHalf()) ? mGameView
							.getHalfLength() : 0) + (int) (mGameView.mGameTime / 1000 / 60));
				}
				nextIntent.putExtras(bundle);
				// Clears the saved championship state held in the same preference file.
				Results.deleteChampSavedState(settings);
			} else if (mGameView.league) {
				TeamParams params = mGameView.mPlayerLeft ? mGameView.teamLeft
						: mGameView.teamRight;
				// The league branch ends through quickEnd and sets no nextIntent, so no activity
				// is started here; the match is closed below all the same.
				mGameView.quickEnd(mGameView.playerEnabled, false, params);
			} else if (mGameView.challenge) {
				Bundle bundle = new Bundle();
				nextIntent = new Intent(this, Ladder.class);
				bundle.putBoolean("goldenGoal", true);
				if (mGameView.playerEnabled) {
					if (mGameView.mPlayerLeft) {
						nextIntent.putExtra("playerTeam", mGameView.teamLeft.name);
						bundle.putInt("leftRes", 0);
						bundle.putInt("rightRes", 2);
					}
					else {
						nextIntent.putExtra("playerTeam", mGameView.teamRight.name);
						bundle.putInt("leftRes", 2);
						bundle.putInt("rightRes", 0);
					}
				}
				bundle.putString("teamLeft", mGameView.teamLeft.name);
				bundle.putString("teamRight", mGameView.teamRight.name);
				bundle.putBoolean("playerLeft", mGameView.mPlayerLeft);
				nextIntent.putExtras(bundle);
				Results.deleteChllSavedState(settings);
			} else {
				nextIntent = new Intent(this, MainMenu.class);
				Results.deleteSavedState(settings);
			}
			// The league branch leaves nextIntent null, so no activity is started for it.
			if (nextIntent != null)
				startActivity(nextIntent);
			finish();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.cancel();
		}
	}

	/**
	 * Overlay buttons reuse onMenuClicked, then hide the overlay and move the ad back.
	 */
	View.OnClickListener mMenuClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			onMenuClicked(v.getId());
			mMenu.setVisibility(View.GONE);
			mGameView.setAdPosition();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the running flags of the game loop and of both network threads so they can stop
		// after the activity is gone.
		mGameThread.setRunning(false);
		mGameView.serverThActive = false;
		mGameView.clientThActive = false;
		super.onDestroy();
	}
}
