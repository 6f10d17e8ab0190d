/*
 * Runs one football match on a SurfaceView: it builds the pitch geometry and the players, turns
 * queued touches into orders for the selected player, advances physics and the camera, draws the
 * pitch, the overlay and replays, and hands the result to the next screen. Setup runs in a fixed
 * order: mBackgroundImage and the context field must be set before initVars, which builds the
 * geometry that setTeams and gameStartupPosition rely on. Touches are queued by writeClick on the
 * UI thread and drained by readClick on the game thread. In network play the server streams
 * compact state frames (sendFrame) and reads client commands (serverRead). The client stores the
 * latest frame (clientRead), applies it (parseData) and sends TOUCH and KICK_ packets. At the end
 * of a half, endHalf collects scorers and cards and starts the Results screen.
 */
package elbenia.football.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import elbenia.football.Championship;
import elbenia.football.LeagueTeamList;
import elbenia.football.MainGameActivity;
import elbenia.football.MainMenu;
import elbenia.football.Prefs;
import elbenia.football.R;
import elbenia.football.Results;
import elbenia.football.ai.BigGiantHead;
import elbenia.football.ai.Order;
import elbenia.football.ai.PenaltyBGH;
import elbenia.football.ai.SpaceGrid;
import elbenia.football.game.Attacker;
import elbenia.football.game.Ball;
import elbenia.football.game.Defender;
import elbenia.football.game.GameElement;
import elbenia.football.game.Goalkeeper;
import elbenia.football.game.Helper;
import elbenia.football.game.MainGameThread;
import elbenia.football.game.Player;
import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeagueStat;
import elbenia.football.misc.Click;
import elbenia.football.misc.Frame;
import elbenia.football.misc.GraphGenerator;
import elbenia.football.misc.Mathi;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.PlayerView;
import elbenia.football.misc.Replays;
import elbenia.football.misc.Sounds;
import elbenia.football.misc.TeamParams;
import elbenia.football.misc.TeamsXml;
import elbenia.football.network.NetData;
import elbenia.football.network.UdpIn;
import elbenia.football.network.UdpOut;

import com.google.android.gms.ads.AdView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class MainGameView extends SurfaceView implements SurfaceHolder.Callback, DialogInterface.OnClickListener,
		View.OnClickListener {
	/**
	 * Gesture state between ACTION_DOWN and ACTION_UP in readClick. A down on empty pitch gives
	 * START_MOVING_BG, and a down on a player or the ball gives SELECTING_TOUCHABLE. A move while
	 * paused turns START_MOVING_BG into MOVING_BG. On ACTION_UP, START_MOVING_BG is handled like
	 * NONE, as a tap or a flick.
	 */
	enum TouchState {
		TOUCH_STATE_NONE,
		TOUCH_STATE_START_MOVING_BG,
		TOUCH_STATE_MOVING_BG,
		TOUCH_STATE_SELECTING_TOUCHABLE
	}

	/**
	 * Pitch bitmap shared by every instance; all pitch coordinates are pixels of this bitmap, and
	 * initVars reads its size, so it must be assigned first.
	 */
	public static Bitmap mBackgroundImage;

	/* animating */
	public static boolean slowMode = false;
	/**
	 * Elapsed units spent in the current slow motion; updatePhysics ends slow motion once this
	 * passes SLOW_TIME.
	 */
	public static float slowElapsed = 0;
	/**
	 * Elapsed units of open play since slow motion was last possible; reset whenever the opponent
	 * touched the ball last, and touched() allows slow motion only above SINCE_SLOW_TIME.
	 */
	public static float sinceSlowElapsed = 0;
	/**
	 * Fraction of slow motion still left, (SLOW_TIME - slowElapsed) / SLOW_TIME, falling from 1
	 * towards 0 and reset to 0 when slow motion ends.
	 */
	public static float slowLeft = 0;

	/* converting */
	public static float SCREEN_MUL = 1;

	/* game speed and slow motion multiplicator */
	public static final int GAME_SPEED = 1700;
	/**
	 * Milliseconds of wall time per elapsed unit in updatePhysics: setGameSpeed stores setting +
	 * GAME_SPEED, and slowMode multiplies it by SLOW_MUL. With 1700, a 34 ms step gives elapsed
	 * 0.02; in slow motion the divisor is 5100 and the same step gives about 0.0067.
	 */
	public static int mGameSpeed;
	public static final float SINCE_SLOW_TIME = 4.5f;
	/**
	 * Length of one slow-motion period in elapsed units, compared with slowElapsed.
	 */
	private static final float SLOW_TIME = 2;
	/**
	 * Factor by which slow motion stretches mGameSpeed and slows the match clock in updatePhysics;
	 * doDraw divides it back out so replays keep their pace.
	 */
	private static final int SLOW_MUL = 3;

	/**
	 * Half side of the square touchClosePrevArea uses to decide that two touch points are the same
	 * spot; initVars rescales it to 20 × SCREEN_MUL.
	 */
	public static int TOUCH_RADIUS = 20;
	/**
	 * How far ahead of an owned ball the camera aims, multiplied by the ball speed in
	 * goCameraCalcs; rescaled by SCREEN_MUL in initVars.
	 */
	private static float CAMERA_SPEED = 0.2f;
	/**
	 * A drag shorter than this on both axes counts as a tap, and a longer one as a flick; rescaled
	 * to 42 × SCREEN_MUL in initVars.
	 */
	private static int FLICK_MARGIN = 42;
	public static final float ELAPSED_DIV = 0.03f;

	/**
	 * One Paint reused for all overlay text and circles; colour, size, style and typeface carry
	 * over between draw steps, so each step sets what it needs before drawing.
	 */
	private Paint p = new Paint();
	/**
	 * Bounds rectangles reused on every frame by getTextBounds for centring and placing overlay
	 * text.
	 */
	private Rect textl = new Rect();
	private Rect textr = new Rect();
	private Rect resBound = new Rect();
	private Rect timeBound = new Rect();
	private Rect bnds = new Rect();
	private Rect hurray = new Rect();

	public boolean transparentLines = false;

	/**
	 * Last requested ad visibility; setAd posts a UI change only when a request differs from this.
	 */
	private boolean adVisible = true;
	/**
	 * Set in surfaceChanged when the canvas is wider or taller than the bitmap, so doDraw fills
	 * the uncovered area with black first.
	 */
	private boolean clearBg = false;
	/**
	 * Whether the camera scrolls horizontally; false when the canvas is at least as wide as the
	 * bitmap, and goCameraCalcs then keeps the bitmap centre.
	 */
	private boolean moveBgH = true;
	private boolean moveBgV = true;

	/**
	 * Set by serverRead when the client sends HALCF; ends the loop in endHalf's sender thread that
	 * keeps resending the half result.
	 */
	private boolean endConfirm = false;

	/**
	 * Milliseconds of match time in the current half, added in updatePhysics only while
	 * mGameStarted and at a third of the rate in slow motion.
	 */
	public long mGameTime = 0;
	/**
	 * Subtracted from mGameTime before the end-of-half test in updatePhysics; startGame resets
	 * both to zero.
	 */
	public long mIdleTime = 0;
	public boolean mGameStarted = false;
	/**
	 * Network role this view acts on (NONE, SERVER or CLIENT); the constructor reads
	 * NetData.network instead to size the send buffer.
	 */
	public NetData.Net network = NetData.Net.NONE;
	/**
	 * Canvas size defaults until surfaceChanged reports the real size.
	 */
	public int mCanvasHeight = 480;
	public int mCanvasWidth = 320;
	/**
	 * Latched when a half is over so that mRoundOverTime is recorded once; cleared 2500 ms later
	 * when endHalf is called.
	 */
	public boolean mIsRoundOver = false;
	/**
	 * Loop flags of the reader threads, written by other threads and therefore volatile. They are
	 * cleared on surface destruction, timeout, QUIT_ and the end of a half, and each reader loop
	 * exits after its current blocking read returns.
	 */
	public volatile boolean serverThActive = false;
	public volatile boolean clientThActive = false;
	/**
	 * Typeface for the goal celebration text, loaded from the app assets when the view is
	 * constructed.
	 */
	Typeface face = Typeface.createFromAsset(getContext().getAssets(), "SF Sports Night.ttf");

	/**
	 * Handler bound to the thread that constructs the view; game and network threads post ad and
	 * toast changes through it.
	 */
	public Handler handler = new Handler();

	/**
	 * Kept in a field because endHalf's sender thread starts this intent only after the client
	 * confirms the half result.
	 */
	private Intent i;

	/* ads */
	private AdView adView;

	/**
	 * Must be called before setAd or setAdPosition, both of which use adView without a null check.
	 */
	public void setAdView(AdView ad) {
		adView = ad;
	}

	/**
	 * Aligns the ad to the parent bottom while staticMenu is hidden; with the menu visible, the
	 * rule is removed (value 0) and the ad returns to the layout's default place. The ad must sit
	 * in a RelativeLayout and staticMenu must be set.
	 */
	public void setAdPosition() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
		if (staticMenu.getVisibility() != View.VISIBLE) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		}
	}

	/**
	 * Can be called from any thread, and parseData calls it on every frame. Only a change of state
	 * posts a Runnable, and adVisible is updated at once on the calling thread, so repeated calls
	 * with the same value post nothing.
	 */
	public void setAd(boolean visible) {
		if (visible) {
			if (!adVisible) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						setAdPosition();
						adView.setClickable(true);
						adView.setVisibility(View.VISIBLE);
					}
				});
			}
		} else {
			if (adVisible) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						adView.setClickable(false);
						adView.setVisibility(View.GONE);
					}
				});
			}
		}
		adVisible = visible;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode != KeyEvent.KEYCODE_ALT_RIGHT) {
			mGameThread.pause(false);
			SharedPreferences prefs = getContext().getSharedPreferences("footballPreferences", 0);
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(getContext().getString(R.string.want_to_exit));
				builder.setCancelable(false);
				builder.setPositiveButton(getContext().getString(R.string.yes), this);
				builder.setNegativeButton(getContext().getString(R.string.no), this);
				AlertDialog alert = builder.create();
				alert.show();
				ret = true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				int v = Prefs.incVolume(prefs);
				if (sounds != null) {
					sounds.updateVolume(v);
				}
				playWhistleShort();
				ret = true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				int v = Prefs.decVolume(prefs);
				if (sounds != null) {
					sounds.updateVolume(v);
				}
				playWhistleShort();
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		}
		return ret;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			SharedPreferences prefs = getContext().getSharedPreferences("footballPreferences", 0);
			Intent i;
			if (playerEnabled) {
				if (network != NetData.Net.NONE) {
					// Sent three times over UDP so that one lost datagram does not leave the
					// partner waiting.
					UdpOut.send("QUIT_".getBytes());
					UdpOut.send("QUIT_".getBytes());
					UdpOut.send("QUIT_".getBytes());
				}
				i = new Intent(getContext(), MainMenu.class);
			} else {
				if (championship) {
					Bundle b = new Bundle();
					i = new Intent(getContext(), Championship.class);
					b.putBoolean("goldenGoal", goldenGoal);
					b.putInt("leftRes", mGoalsLeft);
					b.putInt("rightRes", mGoalsRight);
					b.putString("teamLeft", teamLeft.name);
					b.putString("teamRight", teamRight.name);
					b.putBoolean("playerLeft", mPlayerLeft);
					if (goldenTime) {
						b.putInt("minutes", getHalfLength() * 2);
					} else {
						// Minutes played: 0 in the first half, or one half length in the second,
						// plus whole minutes of mGameTime. A second half of a 3-minute half at
						// 90000 ms gives 3 + 1 = 4; golden time always reports both full halves.
						b.putInt("minutes", (isFirstHalf() ? 0 : getHalfLength()) + (int) (mGameTime / 60000));
					}
					i.putExtras(b);
					Results.deleteChampSavedState(prefs);
				} else if (league) {
					Bundle b = new Bundle();
					i = new Intent(getContext(), LeagueTeamList.class);
					b.putInt("leftRes", mGoalsLeft);
					b.putInt("rightRes", mGoalsRight);
					b.putString("teamLeft", teamLeft.name);
					b.putString("teamRight", teamRight.name);
					b.putBoolean("playerLeft", mPlayerLeft);
					if (goldenTime) {
						b.putInt("minutes", getHalfLength() * 2);
					} else {
						b.putInt("minutes", (isFirstHalf() ? 0 : getHalfLength()) + (int) (mGameTime / 60000));
					}
					i.putExtras(b);
					Results.deleteLeagueSavedState(prefs);
				} else {
					i = new Intent(getContext(), MainMenu.class);
				}
			}
			getContext().startActivity(i);
			((Activity) getContext()).finish();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.cancel();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ScreenRect = new Rect(-Player.s10, -Player.s10, getWidth() + Player.s10, getHeight()
				+ Player.s10);
		RealScreen = new Rect(0, 0, getWidth(), getHeight());
		UpRect = new Rect(0, -200, getWidth(), -Player.s10);
		DownRect = new Rect(0, getHeight() + Player.s10, getWidth(), getHeight() + 200);
		LeftRect = new Rect(-200, 0, -Player.s10, getHeight());
		RightRect = new Rect(getWidth() + Player.s10, 0, getWidth() + 200, getHeight());
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) {
			mGameThread.pause(false);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mCanvasWidth = width;
		mCanvasHeight = height;
		goalTime = System.currentTimeMillis();
		this.clearBg = mCanvasWidth > mBgWidth || mCanvasHeight > mBgHeight;
		this.moveBgH = mCanvasWidth < mBgWidth;
		this.moveBgV = mCanvasHeight < mBgHeight;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Java thread cannot be started twice, so after surfaceDestroyed the old game thread,
		// finished or still finishing, is replaced.
		if (mGameThread.getState() != Thread.State.NEW) {
			// The replacement thread comes back in pause mode with the activity's mode listener
			// attached again, so returning to the surface does not resume play by itself.
			initThread(false);
			// Assumes the view is hosted by MainGameActivity; any other context throws a
			// ClassCastException here.
			mGameThread.setOnModeChangeListener(((MainGameActivity) getContext()).gameModeChangedListener);
			mGameThread.setMode(MainGameThread.MODE_PAUSE, false);
		}
		mGameThread.setRunning(true);
		mGameThread.start();
		// Reader threads stopped in surfaceDestroyed are recreated and started again here.
		networkInit();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Asks the game loop to stop and lets both reader loops exit once their current blocking
		// read returns.
		mGameThread.setRunning(false);
		serverThActive = false;
		clientThActive = false;
	}

	/**
	 * Creates the game thread on the current holder at maximum priority without starting it;
	 * surfaceCreated starts it. The first flag is passed on to MainGameThread.
	 */
	public void initThread(boolean first) {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mGameThread = new MainGameThread(holder, getContext(), this, first);
		mGameThread.setPriority(Thread.MAX_PRIORITY);
	}

	public MainGameThread getThread() {
		return this.mGameThread;
	}

	/**
	 * The send buffer is sized by role. The server needs OUTBUF (193) bytes for a full state
	 * frame. The client needs at most 18 bytes for KICK_ (5 + 1 + 4 + 4 + 4) and 15 for TOUCH (5 +
	 * 2 + 4 + 4), so 32 bytes are enough. Each datagram sends the whole fixed-size array, and the
	 * receiver parses only the prefix it needs.
	 */
	public MainGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		if (NetData.network == NetData.Net.SERVER) {
			buf = ByteBuffer.allocate(OUTBUF);
			out = new byte[OUTBUF];
		}
		if (NetData.network == NetData.Net.CLIENT) {
			buf = ByteBuffer.allocate(32);
			out = new byte[32];
		}
	}

	/**
	 * Resets per-match state and builds the pitch geometry from the bitmap size. It must run after
	 * mBackgroundImage and the context field are set, and before setTeams, because players take
	 * Middle and mSpaceGrid from here.
	 */
	public void initVars() {
		replayFramesSummary = 0;
		replayFrames = new ArrayList<Frame>();
		clicks = new ArrayList<Click>();
		mGameStarted = false;
		playerEnabled = true;
		mGoalsLeft = 0;
		mGoalsRight = 0;
		gk = context.getResources().getDrawable(R.drawable.zgk);
		gk.setBounds(0, 0, gk.getIntrinsicWidth(), gk.getIntrinsicHeight());
		outl = context.getResources().getDrawable(R.drawable.zoutl);
		outl.setBounds(0, 0, outl.getIntrinsicWidth(), outl.getIntrinsicHeight());
		outr = context.getResources().getDrawable(R.drawable.zoutr);
		outr.setBounds(0, 0, outr.getIntrinsicWidth(), outr.getIntrinsicHeight());
		foul = context.getResources().getDrawable(R.drawable.zfoul);
		foul.setBounds(0, 0, foul.getIntrinsicWidth(), foul.getIntrinsicHeight());
		corner = context.getResources().getDrawable(R.drawable.zcorner);
		corner.setBounds(0, 0, corner.getIntrinsicWidth(), corner.getIntrinsicHeight());
		whistle = context.getResources().getDrawable(R.drawable.zwhistle);
		whistle.setBounds(0, 0, whistle.getIntrinsicWidth(), whistle.getIntrinsicHeight());
		replay = context.getResources().getDrawable(R.drawable.zreplay);
		replay.setBounds(0, 0, replay.getIntrinsicWidth(), replay.getIntrinsicHeight());
		extraTime = context.getResources().getDrawable(R.drawable.zet);
		extraTime.setBounds(0, 0, extraTime.getIntrinsicWidth(), extraTime.getIntrinsicHeight());
		mLeftGoal = context.getResources().getDrawable(R.drawable.goalleft);
		mLeftGoal.setBounds(0, 0, mLeftGoal.getIntrinsicWidth(), mLeftGoal.getIntrinsicHeight());
		goalH = mLeftGoal.getIntrinsicHeight();
		mRightGoal = context.getResources().getDrawable(R.drawable.goalright);
		mRightGoal.setBounds(0, 0, mRightGoal.getIntrinsicWidth(), mRightGoal.getIntrinsicHeight());

		mBX = 0;
		mBY = 0;
		mBTX = 0;
		mBTY = 0;

		mBgWidth = mBackgroundImage.getWidth();
		mBgHeight = mBackgroundImage.getHeight();
		// All layout constants assume a 1106-pixel-wide bitmap; a 1659-pixel bitmap gives
		// SCREEN_MUL 1.5, so the goal middle at 50 px becomes 75 px.
		SCREEN_MUL = mBgWidth / 1106.0f;

		BigGiantHead.calcScreen();

		// The camera target, the eased camera and the view offset all start at the pitch centre,
		// so the first frame is centred.
		setCameraAt(mBgWidth / 2, mBgHeight / 2);
		this.mRealCameraPosX = mBgWidth / 2;
		this.mRealCameraPosY = mBgHeight / 2;
		centerViewAt((int) mRealCameraPosX, (int) mRealCameraPosY);
		this.mPlayerLeft = true;
		this.mPrevTouchX = 0;
		this.mPrevTouchY = 0;
		this.mClickedElement = null;
		this.mTouchState = TouchState.TOUCH_STATE_NONE;
		this.mElements = new ArrayList<GameElement>();
		this.mPlayers = new ArrayList<Player>();
		this.mLeftTeam = new ArrayList<Player>();
		this.mRightTeam = new ArrayList<Player>();
		// The ball is created before any player because setPlayer passes mBall into every player
		// constructor.
		mBall = new Ball(mBgWidth / 2, mBgHeight / 2, context, this);

		// Touch, camera and flick constants are rescaled from their 1106-pixel values so gestures
		// feel the same on every bitmap size.
		TOUCH_RADIUS = (int) (20 * SCREEN_MUL);
		CAMERA_SPEED = 0.2f * SCREEN_MUL;
		FLICK_MARGIN = (int) (42 * SCREEN_MUL);

		RealScreen = new Rect(0, 0, getWidth(), getHeight());

		// Keyed by side: true is the left goal and false the right. With SCREEN_MUL 1, the middles
		// are at x 50 and x 1106 − 56 = 1050, both at half the bitmap height.
		GoalMiddle = new HashMap<Boolean, Point>();
		GoalMiddle.put(true, new Point((int) (SCREEN_MUL * 50), mBgHeight / 2));
		GoalMiddle.put(false, new Point(mBgWidth - (int) (SCREEN_MUL * 56), mBgHeight / 2));
		// Goal areas are 164 px deep and reach 200 px above and below the goal middle; the left
		// one starts at the left middle and the right one ends at the right middle.
		GoalArea = new HashMap<Boolean, Rect>();
		Point g = GoalMiddle.get(true);
		GoalArea.put(true, new Rect(g.x, g.y - (int) (SCREEN_MUL * 200), g.x + (int) (SCREEN_MUL * 164), g.y
				+ (int) (SCREEN_MUL * 200)));
		g = GoalMiddle.get(false);
		GoalArea.put(false, new Rect(g.x - (int) (SCREEN_MUL * 164), g.y - (int) (SCREEN_MUL * 200), g.x, g.y
				+ (int) (SCREEN_MUL * 200)));

		// Goal mouth rectangles, 72 px tall around the centre line. The left one reuses g.y from
		// the right middle, which is the same half height.
		Goal = new HashMap<Boolean, Rect>();
		Goal.put(true, new Rect((int) (SCREEN_MUL * 21), g.y - (int) (SCREEN_MUL * 36), (int) (SCREEN_MUL * 51), g.y
				+ (int) (SCREEN_MUL * 36)));
		Goal.put(false, new Rect(mBgWidth - (int) (SCREEN_MUL * 52), g.y - (int) (SCREEN_MUL * 36), mBgWidth
				- (int) (SCREEN_MUL * 21), g.y + (int) (SCREEN_MUL * 36)));

		Middle = new Point(mBgWidth / 2, mBgHeight / 2);
		FieldSize = new Point(mBgWidth, mBgHeight);

		// Playable area inset 51 px on the top and left and 52 px on the bottom and right, scaled.
		PitchSize = new Rect(((int) (SCREEN_MUL * 51)), (int) (SCREEN_MUL * 51),
				mBgWidth - (int) (SCREEN_MUL * 52), mBgHeight - (int) (SCREEN_MUL * 52));

		// One grid covers the whole bitmap and is handed to every player in setPlayer and
		// restoreTeams.
		mSpaceGrid = new SpaceGrid(FieldSize.x, FieldSize.y);
	}

	/**
	 * Prepares a half: it rebuilds or restores the players, picks sides and kits, creates the AI
	 * and selects the starting players. Scorer, card and appearance lists are reset only for a
	 * fresh regular first half, so second halves and golden time keep adding to the same lists.
	 */
	public void gameStartupPosition(Context context, boolean restore) {
		if (!restore && mFirstHalf && !goldenTime) {
			leftGoalsShooters = new ArrayList<String>();
			rightGoalsShooters = new ArrayList<String>();
			leftGoalsTime = new ArrayList<String>();
			rightGoalsTime = new ArrayList<String>();
			played = new ArrayList<Long>();
			yellows = new ArrayList<Long>();
			reds = new ArrayList<Long>();
		}
		if (!restore) {
			// On restore, mElements is kept as the source that restoreTeams sorts into teams.
			mElements.clear();
		}
		mPlayers.clear();
		mLeftTeam.clear();
		mRightTeam.clear();

		// The human plays left in the first half and right in the second; a client always takes
		// the side opposite the server's human.
		this.mPlayerLeft = mFirstHalf;
		if (network == NetData.Net.CLIENT) {
			this.mPlayerLeft = !mFirstHalf;
		}

		if (!restore) {
			importTeam(teamLeft, true, context);
			importTeam(teamRight, false, context);
			mElements.add(mBall);
		} else {
			restoreTeams();
		}

		// A result of 0 keeps both kits, a negative value recolours the left team with its
		// absolute value, and a positive value recolours the right team. The left team is always
		// loaded first, because loadImages sets the shared image size from mImageL.
		int type = GraphGenerator.whichShouldChange(teamLeft, teamRight, this.mFirstHalf);
		if (type == 0) {
			loadImages(teamLeft, true, 0);
			loadImages(teamRight, false, 0);
		} else if (type < 0) {
			loadImages(teamLeft, true, -type);
			loadImages(teamRight, false, 0);
		} else {
			loadImages(teamLeft, true, 0);
			loadImages(teamRight, false, type);
		}

		// Images are matched to players by index, so each team list must be in the same order as
		// that team's players list; the image lists are cleared once handed over.
		int num = 0;
		for (Player pl : mLeftTeam) {
			pl.setImages(this.mImageL.get(num), this.mImageKickL.get(num), this.mImageSlideL.get(num));
			num++;
		}
		mImageL.clear();
		mImageKickL.clear();
		mImageSlideL.clear();

		num = 0;
		for (Player pl : mRightTeam) {
			pl.setImages(this.mImageR.get(num), this.mImageKickR.get(num), this.mImageSlideR.get(num));
			num++;
		}
		mImageR.clear();
		mImageKickR.clear();
		mImageSlideR.clear();

		// A penalty shootout uses PenaltyBGH for both sides, and each side is given the other's
		// goalkeeper. The shot lists are created only once and then kept across calls.
		if (penalties) {
			mLeftBigGiantHead = new PenaltyBGH(true, mLeftTeam, mRightTeam, this.mBall, this);
			mRightBigGiantHead = new PenaltyBGH(false, mRightTeam, mLeftTeam, this.mBall, this);
			mLeftBigGiantHead.setOpponentGoalkeeper(mRightBigGiantHead.getGoalkeeper());
			mRightBigGiantHead.setOpponentGoalkeeper(mLeftBigGiantHead.getGoalkeeper());
			if (lPshots == null) {
				lPshots = new ArrayList<Integer>();
			}
			if (rPshots == null) {
				rPshots = new ArrayList<Integer>();
			}
		} else {
			// A client creates no AI, because its players are placed from the server's frames.
			if (network != NetData.Net.CLIENT) {
				mLeftBigGiantHead = new BigGiantHead(true, mLeftTeam, mRightTeam, this.mBall, this);
				mRightBigGiantHead = new BigGiantHead(false, mRightTeam, mLeftTeam, this.mBall, this);
				mLeftBigGiantHead.updateDifficulty();
				mRightBigGiantHead.updateDifficulty();
				mLeftBigGiantHead.setOpponentGoalkeeper(mRightBigGiantHead.getGoalkeeper());
				mRightBigGiantHead.setOpponentGoalkeeper(mLeftBigGiantHead.getGoalkeeper());
			}
		}
		// Only a fresh start selects players here: the human gets the first player of their side.
		// On a server, the client is given the first player of the other side.
		if (!restore) {
			if (this.mPlayerLeft) {
				selectPlayer(mLeftTeam.get(0), false);
			} else {
				selectPlayer(mRightTeam.get(0), false);
			}
			if (network == NetData.Net.SERVER) {
				if (!this.mPlayerLeft) {
					selectClPlayer(mLeftTeam.get(0), false);
				} else {
					selectClPlayer(mRightTeam.get(0), false);
				}
			}
		}
	}

	/**
	 * Sorts saved elements by their exact runtime class into the ball, goalkeepers and outfield
	 * players, and reattaches each one to this view. Afterwards every player points at the
	 * restored ball and the current grid, so all of them share one ball instance.
	 */
	private void restoreTeams() {
		for (GameElement ge : mElements) {
			if (ge.getClass().equals(Ball.class)) {
				mBall = (Ball) ge;
				mBall.setView(this);
				continue;
			}
			if (ge.getClass().equals(Goalkeeper.class)) {
				Player pl = (Player) ge;
				if (pl.mLeftTeam) {
					mLeftTeam.add(pl);
				} else {
					mRightTeam.add(pl);
				}
				mPlayers.add(pl);
				pl.setView(this);
				if (pl.mLeftTeam) {
					lGk = pl;
				} else {
					rGk = pl;
				}
				continue;
			}
			if (ge.getClass().equals(Defender.class)) {
				if (((Defender) ge).mLeftTeam) {
					mLeftTeam.add((Defender) ge);
				} else {
					mRightTeam.add((Defender) ge);
				}
				mPlayers.add((Player) ge);
				((Player) ge).setView(this);
				continue;
			}
			if (ge.getClass().equals(Helper.class)) {
				if (((Helper) ge).mLeftTeam) {
					mLeftTeam.add((Helper) ge);
				} else {
					mRightTeam.add((Helper) ge);
				}
				mPlayers.add((Player) ge);
				((Player) ge).setView(this);
				continue;
			}
			if (ge.getClass().equals(Attacker.class)) {
				if (((Attacker) ge).mLeftTeam) {
					mLeftTeam.add((Attacker) ge);
				} else {
					mRightTeam.add((Attacker) ge);
				}
				mPlayers.add((Player) ge);
				((Player) ge).setView(this);
				continue;
			}
		}
		for (Player pl : mPlayers) {
			pl.mBall = this.mBall;
			pl.setGrid(this.mSpaceGrid);
		}
	}

	/**
	 * Stores both teams with localized display names and builds the startup position from the
	 * context field, not from a parameter; sameTeam is set only after players and kits exist.
	 */
	public void setTeams(TeamParams teamLeft, TeamParams teamRight, boolean restore) {
		this.teamLeft = teamLeft;
		this.teamRight = teamRight;
		this.dispLeft = TeamsXml.getLocalizedTeamname(getContext(), teamLeft.name);
		this.dispRight = TeamsXml.getLocalizedTeamname(getContext(), teamRight.name);
		gameStartupPosition(context, restore);
		sameTeam = teamLeft.name.equals(teamRight.name);
	}

	/**
	 * Shirt numbers start at 1 for the left team and at 12 for the right. Network packets identify
	 * players by this number and use 0 for none, so with 11 players per side the two ranges never
	 * overlap.
	 */
	public void importTeam(TeamParams team, boolean asLeft, Context context) {
		byte b = 0;
		if (asLeft) {
			b = 1;
		} else {
			b = 12;
		}
		for (PlayerParams par : team.players) {
			setPlayer(asLeft, par, team, context, b++);
		}
	}

	/**
	 * Builds the normal, kick and slide images for every player of one team, in team order.
	 * Goalkeepers get keeper images and ignore changeType, while outfield players get recoloured
	 * ones; each image's bounds are moved to the origin at their own size. The shared Player image
	 * size always comes from the first left image.
	 */
	public void loadImages(TeamParams team, boolean asLeft, int changeType) {
		Drawable im, imK, imS;
		if (asLeft) {
			this.mImageL = new ArrayList<Drawable>();
			this.mImageKickL = new ArrayList<Drawable>();
			this.mImageSlideL = new ArrayList<Drawable>();
			for (PlayerParams pp : team.players) {
				if (pp.function == Player.Function.GOALKEEPER) {
					im = GraphGenerator.getGkImageNormal(team, pp, SCREEN_MUL);
					imK = GraphGenerator.getGkImageKick(team, pp, SCREEN_MUL);
					imS = GraphGenerator.getGkImageSlide(team, pp, SCREEN_MUL);
					im.setBounds(0, 0, im.getBounds().width(), im.getBounds().height());
					imK.setBounds(0, 0, imK.getBounds().width(), imK.getBounds().height());
					imS.setBounds(0, 0, imS.getBounds().width(), imS.getBounds().height());
				} else {
					im = GraphGenerator.getImageNormal(team, pp, SCREEN_MUL, changeType);
					imK = GraphGenerator.getImageKick(team, pp, SCREEN_MUL, changeType);
					imS = GraphGenerator.getImageSlide(team, pp, SCREEN_MUL, changeType);
					im.setBounds(0, 0, im.getBounds().width(), im.getBounds().height());
					imK.setBounds(0, 0, imK.getBounds().width(), imK.getBounds().height());
					imS.setBounds(0, 0, imS.getBounds().width(), imS.getBounds().height());
				}
				this.mImageL.add(im);
				this.mImageKickL.add(imK);
				this.mImageSlideL.add(imS);
			}
		} else {
			this.mImageR = new ArrayList<Drawable>();
			this.mImageKickR = new ArrayList<Drawable>();
			this.mImageSlideR = new ArrayList<Drawable>();
			for (PlayerParams pp : team.players) {
				if (pp.function == Player.Function.GOALKEEPER) {
					im = GraphGenerator.getGkImageNormal(team, pp, SCREEN_MUL);
					imK = GraphGenerator.getGkImageKick(team, pp, SCREEN_MUL);
					imS = GraphGenerator.getGkImageSlide(team, pp, SCREEN_MUL);
					im.setBounds(0, 0, im.getBounds().width(), im.getBounds().height());
					imK.setBounds(0, 0, imK.getBounds().width(), imK.getBounds().height());
					imS.setBounds(0, 0, imS.getBounds().width(), imS.getBounds().height());
				} else {
					im = GraphGenerator.getImageNormal(team, pp, SCREEN_MUL, changeType);
					imK = GraphGenerator.getImageKick(team, pp, SCREEN_MUL, changeType);
					imS = GraphGenerator.getImageSlide(team, pp, SCREEN_MUL, changeType);
					im.setBounds(0, 0, im.getBounds().width(), im.getBounds().height());
					imK.setBounds(0, 0, imK.getBounds().width(), imK.getBounds().height());
					imS.setBounds(0, 0, imS.getBounds().width(), imS.getBounds().height());
				}
				this.mImageR.add(im);
				this.mImageKickR.add(imK);
				this.mImageSlideR.add(imS);
			}
		}
		Player.mImageWidth = this.mImageL.get(0).getBounds().width();
		Player.mImageHeight = this.mImageL.get(0).getBounds().height();
	}

	/**
	 * Creates the player matching its function at the centre of the top line, sets its parameters,
	 * grid and shirt number, and adds it to its team, mElements and mPlayers. The goalkeepers are
	 * also remembered in lGk and rGk. A player flagged goAway receives no POSITION order.
	 */
	public void setPlayer(boolean leftTeam, PlayerParams params, TeamParams team, Context context, byte num) {
		Player pl = null;
		switch (params.function) {
		case GOALKEEPER:
			pl = new Goalkeeper(Middle.x, 0, leftTeam, this.mBall, this);
			if (pl.isLeftTeam()) {
				lGk = pl;
			} else {
				rGk = pl;
			}
			break;
		case DEFENDER:
			pl = new Defender(Middle.x, 0, leftTeam, this.mBall, this);
			break;
		case HELPER:
			pl = new Helper(Middle.x, 0, leftTeam, this.mBall, this);
			break;
		case ATTACKER:
			pl = new Attacker(Middle.x, 0, leftTeam, this.mBall, this);
			break;
		default:
			break;
		}
		pl.setParams(params, team, context);
		pl.setGrid(this.mSpaceGrid);
		pl.setNumber(num);
		if (leftTeam) {
			mLeftTeam.add(pl);
		} else {
			mRightTeam.add(pl);
		}
		mElements.add(pl);
		mPlayers.add(pl);
		if (!pl.goAway) {
			Order ord = pl.getOrder();
			ord.setType(Order.Type.POSITION);
		}
	}

	/**
	 * Puts the ball at the centre, stopped, and teleports every player to its startup position.
	 */
	public void resetGamePositions() {
		this.mBall.setX(this.Middle.x);
		this.mBall.setY(this.Middle.y);
		this.mBall.stop();
		for (Player pl : mPlayers) {
			pl.teleportToStartupPosition();
		}
	}

	public Player getSelected() {
		return this.mSelectedPlayer;
	}

	public Player getClSelected() {
		return this.mSelectedClPlayer;
	}

	public void setHalf(boolean firstHalf) {
		this.mFirstHalf = firstHalf;
	}

	public boolean isFirstHalf() {
		return mFirstHalf;
	}

	public void setGoals(int lg, int rg) {
		this.mGoalsLeft = lg;
		this.mGoalsRight = rg;
	}

	/**
	 * Ends a league match at once and opens the league team list, stopping the game loop first. In
	 * a walkover, walk is the team without enough players, matched by reference, and it loses 0:2;
	 * when both teams are short the result is 0:0. Otherwise the current score is reported.
	 * Appearance and card counts are written to the database before leaving.
	 */
	public void quickEnd(boolean walkover, boolean bothWalkover, TeamParams walk) {
		mGameThread.setRunning(false);
		boolean left = walk == teamLeft;
		SharedPreferences prefs = getContext().getSharedPreferences("footballPreferences", 0);
		Bundle b = new Bundle();
		Intent i = new Intent(getContext(), LeagueTeamList.class);
		if (walkover) {
			if (bothWalkover) {
				if (playerEnabled) {
					// For a walkover the team name passed as playerTeam is the short team's, or
					// the left team's when both are short.
					i.putExtra("playerTeam", teamLeft.name);
				}
				b.putInt("leftRes", 0);
				b.putInt("rightRes", 0);
			} else if (left) {
				if (playerEnabled) {
					i.putExtra("playerTeam", teamLeft.name);
				}
				b.putInt("leftRes", 0);
				b.putInt("rightRes", 2);
			} else {
				if (playerEnabled) {
					i.putExtra("playerTeam", teamRight.name);
				}
				b.putInt("leftRes", 2);
				b.putInt("rightRes", 0);
			}
		} else {
			b.putInt("leftRes", mGoalsLeft);
			b.putInt("rightRes", mGoalsRight);
		}
		b.putString("teamLeft", teamLeft.name);
		b.putString("teamRight", teamRight.name);
		b.putBoolean("playerLeft", mPlayerLeft);
		// Minutes are reported only for a watched match that was actually played, using the same
		// formula as the exit dialog.
		if (!playerEnabled && !walkover) {
			if (goldenTime) {
				b.putInt("minutes", getHalfLength() * 2);
			} else {
				b.putInt("minutes", (isFirstHalf() ? 0 : getHalfLength()) + (int) (mGameTime / 60000));
			}
		}
		i.putExtras(b);
		Results.deleteLeagueSavedState(prefs);
		updatePlayed(true);
		updateYellows(true);
		updateReds(true);
		getContext().startActivity(i);
	}

	public void startGame() {
		if (!mGameStarted) {
			mGameTime = 0;
			mIdleTime = 0;
			mGameStarted = true;
		}
	}

	/**
	 * Checks both teams against a minimum of 3 available players. One short team gives a 0:2
	 * walkover, for example 2 players against 5. Both short, for example 2 against 2, skips the
	 * first two branches and gives 0:0 through the last one.
	 */
	public void considerLeagueWalkover() {
		if (league) {
			int tl = General.getAvailablePlayers(teamLeft);
			int tr = General.getAvailablePlayers(teamRight);
			if (tl < 3 && tr >= 3) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getContext(), R.string.not_enough_players, Toast.LENGTH_LONG).show();
					}
				});
				quickEnd(true, false, teamLeft);
			} else if (tr < 3 && tl >= 3) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getContext(), R.string.not_enough_players, Toast.LENGTH_LONG).show();
					}
				});
				quickEnd(true, false, teamRight);
			}
			if (tr < 3 && tl < 3) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getContext(), R.string.not_enough_players, Toast.LENGTH_LONG).show();
					}
				});
				quickEnd(true, true, teamLeft);
			}
		}
	}

	/**
	 * Each play method plays its sound when a sound player exists and sets one bit in events.
	 * sendFrame sends those bits to the client and clears them. The bits are 0x01 kick, 0x02
	 * slide, 0x04 shoot, 0x08 bar, 0x80 long whistle, 0x100 short whistle, 0x200 ground and 0x400
	 * touch; 0x800 is added in sendFrame for a goal celebration.
	 */
	public void playKick() {
		if (this.sounds != null) {
			sounds.kick();
		}
		events |= 0x01;
	}

	public void playShoot() {
		if (this.sounds != null) {
			sounds.shoot();
		}
		events |= 0x04;
	}

	public void playSlide() {
		if (this.sounds != null) {
			sounds.slide();
		}
		events |= 0x02;
	}

	public void playBar() {
		if (this.sounds != null) {
			sounds.bar();
		}
		events |= 0x08;
	}

	public void playWhistleShort() {
		if (this.sounds != null) {
			sounds.whistleShort();
		}
		events |= 0x100;
	}

	public void playWhistleLong() {
		if (this.sounds != null) {
			sounds.whistleLong();
		}
		events |= 0x80;
	}

	public void playGround() {
		if (this.sounds != null) {
			sounds.ground();
		}
		events |= 0x200;
	}

	/**
	 * Sets no event bit; the client plays this sound when a frame carries 0x20 or 0x40.
	 */
	public void playApplaus() {
		if (this.sounds != null) {
			sounds.applaus();
		}
	}

	public void playTouch() {
		if (this.sounds != null) {
			sounds.touch();
		}
		events |= 0x400;
	}

	/**
	 * A sound player is created only when sound is enabled, so setSound must be called first;
	 * otherwise sounds stays null and the play methods only set event bits.
	 */
	public void initSounds(Context context) {
		if (this.mSound) {
			this.sounds = new Sounds(context);
		}
	}

	public int getHalfLength() {
		return this.mHalfLength;
	}

	public boolean isBallPointer() {
		return ballPointer;
	}

	public boolean isAutoSwitch() {
		return mAutoSwitch;
	}

	public boolean isSound() {
		return mSound;
	}

	public void setSound(boolean mSound) {
		this.mSound = mSound;
	}

	public int getGameSpeed() {
		return mGameSpeed;
	}

	/**
	 * Adds the setting to the 1700 ms base, so a setting of 300 gives 2000. A larger value means
	 * each millisecond yields less elapsed time, which makes the game slower.
	 */
	public void setGameSpeed(int setting) {
		MainGameView.mGameSpeed = setting + GAME_SPEED;
	}

	public void setBallPointer(boolean ballPointer) {
		this.ballPointer = ballPointer;
	}

	public void setAutoSwitch(boolean autoSwitch) {
		this.mAutoSwitch = autoSwitch;
	}

	/**
	 * The client's own tackling preference is taken from NetData.
	 */
	public void setAutoTackling(boolean autoTackling) {
		this.autoTackling = autoTackling;
		this.clAutoTackling = NetData.autoTackling;
	}

	public Prefs.DiffType getDifficulty() {
		return mDifficulty;
	}

	public void setDifficulty(Prefs.DiffType mDifficulty) {
		this.mDifficulty = mDifficulty;
	}

	public void setHalfLength(int halfLength) {
		this.mHalfLength = halfLength;
	}

	/**
	 * Creates the server reader thread without starting it; it keeps calling serverRead until
	 * serverThActive is cleared.
	 */
	public void serverThInit() {
		serverReadThread = new Thread() {

			@Override
			public void run() {
				while (serverThActive) {
					serverRead();
				}
			}
		};
	}

	public void clientThInit() {
		clientReadThread = new Thread() {

			@Override
			public void run() {
				while (clientThActive) {
					clientRead();
				}
			}
		};
	}

	public void netThreadsInit() {
		if (network == NetData.Net.SERVER) {
			serverThInit();
		} else if (network == NetData.Net.CLIENT) {
			clientThInit();
		}
	}

	/**
	 * A Java thread cannot be restarted, so a missing or terminated reader is created again. The
	 * flag is set before start, so the new loop does not exit at once, and a reader that is still
	 * alive is not started twice.
	 */
	public void networkInit() {
		if (network == NetData.Net.SERVER) {
			if (serverReadThread == null || serverReadThread.getState() == Thread.State.TERMINATED) {
				serverThInit();
			}
			serverThActive = true;
			if (!serverReadThread.isAlive()) {
				serverReadThread.start();
			}
		} else if (network == NetData.Net.CLIENT) {
			if (clientReadThread == null || clientReadThread.getState() == Thread.State.TERMINATED) {
				clientThInit();
			}
			clientThActive = true;
			if (!clientReadThread.isAlive()) {
				clientReadThread.start();
			}
		}
	}

	/**
	 * True in the first half; it decides which side the human and the client control and which
	 * team's statistics are counted.
	 */
	public boolean mFirstHalf;
	public boolean championship;
	public boolean league;
	public boolean challenge;
	public boolean sameTeam;
	/**
	 * True when the human on this device controls the left team.
	 */
	public boolean mPlayerLeft;
	public boolean mAutoSwitch;
	/**
	 * False when no human controls a team; selectPlayer then ignores selections, and leaving
	 * reports the result to the championship or league screen.
	 */
	public boolean playerEnabled;
	public boolean autoTackling;
	public boolean clAutoTackling;
	private boolean ballPointer;
	/**
	 * Set while a click is added to or removed from the queue; readClick skips the whole drain
	 * when it sees it set.
	 */
	public boolean clickLocked;
	public boolean mSound;
	public boolean fouls;
	public boolean penalties;
	/**
	 * Extra-time halves: the half length counts a third, the clock shows minutes from 90 or 105,
	 * and a differing score ends the half at once.
	 */
	public boolean goldenTime;
	public boolean goldenGoal;
	public boolean dontSaveState;
	public int mHalfLength;
	private Prefs.DiffType mDifficulty;
	public Thread serverReadThread;
	public Thread clientReadThread;
	private ByteBuffer buf;
	private byte[] out;
	/**
	 * 193 bytes is the largest state frame: 39 bytes of header, ball data and both orders, plus 7
	 * bytes for each of 22 players.
	 */
	private int OUTBUF = 193;
	/**
	 * Newest datagram stored by clientRead. newFrame marks that it has not been parsed yet, and
	 * bufferFlag is set while parseData copies it so the reader does not replace it then.
	 */
	private byte[] clientBuffer;
	private boolean newFrame;
	private boolean bufferFlag;
	/**
	 * Match minute received from the server, shown on the client instead of a minute computed
	 * locally.
	 */
	private int clientTime;
	/**
	 * Screen points of the current drag, recorded while play runs; ballSwing turns their curvature
	 * into swing.
	 */
	private ArrayList<Point> flickMoves = new ArrayList<Point>();

	public int mGoalsLeft;
	public int mGoalsRight;
	public String dispLeft, dispRight;
	public boolean goalHurray;
	public TeamParams teamLeft;
	public TeamParams teamRight;
	public Context context;
	/**
	 * Parallel lists, so index n of a shooter list belongs to index n of its time list. In league
	 * play endHalf also adds injuries as "INJ:n" and cards as "YC" or "RC".
	 */
	public ArrayList<String> leftGoalsShooters;
	public ArrayList<String> rightGoalsShooters;
	public ArrayList<String> leftGoalsTime;
	public ArrayList<String> rightGoalsTime;
	/**
	 * Player ids for appearances, yellow cards and red cards, each id at most once (see
	 * addToPlayed).
	 */
	public ArrayList<Long> played;
	public ArrayList<Long> yellows;
	public ArrayList<Long> reds;
	/**
	 * Slot indices, 0 to 4, of penalty shots that drawPenalties shows as filled circles.
	 */
	public ArrayList<Integer> lPshots;
	public ArrayList<Integer> rPshots;
	public ArrayList<Click> clicks;
	/**
	 * All elements advanced by Go on each physics step, the ball included. mPlayers order matters:
	 * state frames send player positions in this order without ids, and replay frames are drawn
	 * back by index.
	 */
	public ArrayList<GameElement> mElements;
	public ArrayList<Player> mPlayers;
	public ArrayList<Player> mLeftTeam;
	public ArrayList<Player> mRightTeam;
	private MainGameThread mGameThread;
	public Ball mBall;
	public BigGiantHead mLeftBigGiantHead;
	public BigGiantHead mRightBigGiantHead;
	/**
	 * Elapsed units of the last physics step; stored in each replay frame and used for camera
	 * easing during a replay.
	 */
	public float mLastElapsed;
	/**
	 * Wall-clock ms of the last physics step. updatePhysics runs only when this lies in the past,
	 * so setting it ahead, as doDraw does after a replay, holds physics back.
	 */
	public long mLastTime;
	public long goalTime;
	public Drawable mLeftGoal;
	public Drawable mRightGoal;
	public Drawable gk;
	public Drawable outl;
	public Drawable outr;
	public Drawable foul;
	public Drawable corner;
	public Drawable whistle;
	public Drawable replay;
	public Drawable extraTime;
	public SpaceGrid mSpaceGrid;
	public LinearLayout staticMenu;
	/**
	 * Screen offset of the pitch bitmap, zero or negative while scrolling; screen position = pitch
	 * position + offset.
	 */
	public float mBX;
	public float mBY;
	public int layout;

	/* camera position */
	public float mCameraPosX;
	public float mCameraPosY;
	public float mRealCameraPosX;
	public float mRealCameraPosY;

	private int mBgWidth;
	private int mBgHeight;
	private int goalH;

	public Rect PitchSize;
	public Point Middle;
	public Sounds sounds;
	/**
	 * Sum of elapsed over the stored replay frames; addFrameToReplay keeps it near 5.5 units.
	 */
	public double replayFramesSummary;
	public ArrayList<Frame> replayFrames;
	public Frame lastFrame;
	/**
	 * Index of the replay frame being shown, and the wall time at which it started showing.
	 */
	public int currentFrame;
	public long replayFrameTime;
	/**
	 * True for a replay started automatically; at its end play resumes instead of pausing.
	 */
	public boolean autoReplay;

	public HashMap<Boolean, Point> GoalMiddle;
	public HashMap<Boolean, Rect> GoalArea;
	public HashMap<Boolean, Rect> Goal;
	public ArrayList<Drawable> mImageL;
	public ArrayList<Drawable> mImageKickL;
	public ArrayList<Drawable> mImageSlideL;
	public ArrayList<Drawable> mImageR;
	public ArrayList<Drawable> mImageKickR;
	public ArrayList<Drawable> mImageSlideR;

	private Player mSelectedPlayer;
	private Player mSelectedClPlayer;

	/**
	 * Player marked with nextPass as the target of a pass queued before the ball arrives; the mark
	 * moves when another target is chosen. The Cl variant serves the client's player, and
	 * nextTarget the mark received from the server.
	 */
	private Player nextPasser;
	private Player nextClPasser;
	private Player nextTarget;

	private Player lGk;
	private Player rGk;

	/**
	 * Element under the finger at ACTION_DOWN; ACTION_UP compares it with the element found there.
	 */
	private GameElement mClickedElement;

	public Rect ScreenRect;
	public Rect RealScreen;
	public Rect UpRect;
	public Rect DownRect;
	public Rect LeftRect;
	public Rect RightRect;
	/**
	 * Point last passed to touchClosePrevArea.
	 */
	private int mPrevTouchX;
	private int mPrevTouchY;
	/**
	 * Screen point of the ACTION_DOWN that may start a flick, recorded while play runs.
	 */
	private float mFlickX;
	private float mFlickY;

	/**
	 * Point of ACTION_DOWN in pitch coordinates; subtracting it from the finger gives the view
	 * offset while dragging.
	 */
	private float mBTX;
	private float mBTY;

	public Point FieldSize;

	long now;
	long mRoundOverTime;

	private TouchState mTouchState;

	/* events */
	public short events;

	/* packets */
	public float sinceFrameElapsed;
	/**
	 * Set by parseData when a frame is applied and cleared after each client draw;
	 * sinceFrameElapsed restarts at 0 with each frame.
	 */
	public boolean frameArrived;

	/**
	 * True when the ball is in one of the restart states this method lists for the side opposite
	 * the human. In those states touched() still accepts ground orders, selections and covering as
	 * in open play.
	 */
	public boolean opponentStatic() {
		boolean ret = false;
		if (mPlayerLeft) {
			if (mBall.getState() == Ball.State.BEGIN_RIGHT || mBall.getState() == Ball.State.CORNER_LEFT_DOWN
					|| mBall.getState() == Ball.State.CORNER_LEFT_UP
					|| mBall.getState() == Ball.State.GOALKEEPER_RIGHT
					|| mBall.getState() == Ball.State.OUT_DOWN_RIGHT || mBall.getState() == Ball.State.OUT_UP_RIGHT
					|| mBall.getState() == Ball.State.FOUL_RIGHT) {
				ret = true;
			}
		} else {
			if (mBall.getState() == Ball.State.BEGIN_LEFT || mBall.getState() == Ball.State.CORNER_RIGHT_DOWN
					|| mBall.getState() == Ball.State.CORNER_RIGHT_UP
					|| mBall.getState() == Ball.State.GOALKEEPER_LEFT
					|| mBall.getState() == Ball.State.OUT_DOWN_LEFT || mBall.getState() == Ball.State.OUT_UP_LEFT
					|| mBall.getState() == Ball.State.FOUL_LEFT) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Mirror of opponentStatic for the client, whose side is the opposite of mPlayerLeft.
	 */
	public boolean opponentClStatic() {
		boolean ret = false;
		if (!mPlayerLeft) {
			if (mBall.getState() == Ball.State.BEGIN_RIGHT || mBall.getState() == Ball.State.CORNER_LEFT_DOWN
					|| mBall.getState() == Ball.State.CORNER_LEFT_UP
					|| mBall.getState() == Ball.State.GOALKEEPER_RIGHT
					|| mBall.getState() == Ball.State.OUT_DOWN_RIGHT || mBall.getState() == Ball.State.OUT_UP_RIGHT
					|| mBall.getState() == Ball.State.FOUL_RIGHT) {
				ret = true;
			}
		} else {
			if (mBall.getState() == Ball.State.BEGIN_LEFT || mBall.getState() == Ball.State.CORNER_RIGHT_DOWN
					|| mBall.getState() == Ball.State.CORNER_RIGHT_UP
					|| mBall.getState() == Ball.State.GOALKEEPER_LEFT
					|| mBall.getState() == Ball.State.OUT_DOWN_LEFT || mBall.getState() == Ball.State.OUT_UP_LEFT
					|| mBall.getState() == Ball.State.FOUL_LEFT) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Turns a host touch into orders for the human's selected player. The touch can be on empty
	 * ground (touch null), on a player or on the ball, and it is handled only while the thread is
	 * running.
	 */
	private void touched(GameElement touch, float x, float y) {
		if (mGameThread.getMode() == MainGameThread.MODE_RUNNING) {
			Player own = mBall.getOwner();
			Rect right = GoalArea.get(false);
			Rect left = GoalArea.get(true);
			// During a foul for the human's side, touches are ignored while the ball owner stands
			// in the opponent's goal area.
			if (mBall.getState() == Ball.State.FOUL_LEFT && mPlayerLeft && own != null
					&& right.contains((int) own.getX(), (int) own.getY())) {
				return;
			}
			if (mBall.getState() == Ball.State.FOUL_RIGHT && !mPlayerLeft && own != null
					&& left.contains((int) own.getX(), (int) own.getY())) {
				return;
			}
			if (touch == null) {
				// || binds last, so on a client all the state checks are skipped and a ground
				// touch always gives an order.
				if ((mBall.getState() == Ball.State.GAME || opponentStatic())
						&& (mGameStarted || BigGiantHead.staticGameState == BigGiantHead.StaticState.FINISHED
								|| BigGiantHead.staticGameState == BigGiantHead.StaticState.PASS
								|| BigGiantHead.staticGameState == BigGiantHead.StaticState.GOTO_PLACE)
						|| network == NetData.Net.CLIENT) {
					if (mSelectedPlayer != null
							&& mSelectedPlayer.getParams().function != Player.Function.GOALKEEPER) {
						// The selected player is about to receive a loose ball (canEarlyOrder
						// within 90, it is the next owner and it is taking the ball), so the move
						// is queued as the next order to run after the take.
						if (mBall.canEarlyOrder(mSelectedPlayer.getX(), mSelectedPlayer.getY(), 90)
								&& mBall.getNextOwner() == mSelectedPlayer
								&& mSelectedPlayer.getOrderType() == Order.Type.TAKE_BALL && mBall.getOwner() == null) {
							Order ord = mSelectedPlayer.getNextOrder();
							ord.setPlace(x, y);
							ord.setType(Order.Type.GOTO_PLACE);
							ord.setByUser(true);
							mSelectedPlayer.setNextOrder(ord);
						} else {
							Order ord = mSelectedPlayer.getOrder();
							ord.setPlace(x, y);
							ord.setType(Order.Type.GOTO_PLACE);
							ord.setByUser(true);
						}
					}
				}
			} else if (touch.getClass().getSuperclass().equals(Player.class)) {
				// Only direct subclasses of Player count as players here, through getSuperclass.
				Player pl = (Player) touch;
				if (!pl.goAway) {
					/* if it's our player */
					if (pl.isLeftTeam() == this.mPlayerLeft) {
						/* if it's possible to select the player */
						if (mBall.getState() == Ball.State.GAME || opponentStatic()
								|| BigGiantHead.staticGameState == BigGiantHead.StaticState.PASS) {
							/* touched our selected player or select a new one */
							boolean sel = true;
							boolean pass = false;
							if (mSelectedPlayer != null) {
								/* pass the ball */
								if (mBall.getOwner() == mSelectedPlayer) {
									Order ord = mSelectedPlayer.getOrder();
									ord.setPlayerTarget(pl);
									ord.setType(Order.Type.PASS);
									ord.setByUser(true);
									ord.setPlayerTarget(pl);
									ord.setPlace(mSelectedPlayer.getDestX(), mSelectedPlayer.getDestY());
									pass = true;
									sel = true;
								} else if (mBall.canEarlyOrder(mSelectedPlayer.getX(), mSelectedPlayer.getY(), 90)
										&& mBall.getNextOwner() == mSelectedPlayer
										&& mSelectedPlayer.getOrderType() == Order.Type.TAKE_BALL
										&& mBall.getOwner() == null) {
									/* select pass target of taking player */
									Order ord = mSelectedPlayer.getNextOrder();
									ord.setPlayerTarget(pl);
									ord.setType(Order.Type.PASS);
									mSelectedPlayer.setNextOrder(ord);
									pl.nextPass = true;
									// Only one pass target stays marked: the previous one loses
									// its nextPass flag, and the selection stays with the taker.
									if (nextPasser != null && nextPasser != pl) {
										nextPasser.nextPass = false;
									}
									nextPasser = pl;
									sel = false;
								}
								/* smart tackling */
								else if (!autoTackling
										&& mSelectedPlayer.getOrderType() == Order.Type.TAKE_BALL
										&& playerEnabled) {
									mSelectedPlayer.setBallAttack(true);
								}
							}
							/* if no pass, select new player */
							if (sel && ((Player) touch).getParams().function != Player.Function.GOALKEEPER) {
								selectPlayer((Player) touch, pass);
							}
						}
					}
					/* opponent's player */
					else {
						if (mBall.getState() == Ball.State.GAME || opponentStatic()) {
							/* cover the opponent or attack the ball owner */
							if (mSelectedPlayer != null) {
								Order ord = mSelectedPlayer.getOrder();
								/* touched ball owner */
								if (touch == mBall.getOwner()) {
									ord.setType(Order.Type.TAKE_BALL);
									ord.setByUser(true);
								} else {
									ord.setType(Order.Type.COVER_OPPONENT);
									ord.setPlayerTarget((Player) touch);
									ord.setByUser(true);
								}
							}
						}
					}
				}
			} else {
				/* touched a ball */
				if (mSelectedPlayer != null && touch.getClass().equals(Ball.class)) {
					/* slow motion */
					if (mBall.getOwner() != null && mBall.getOwner() == mSelectedPlayer) {
						// Touching the ball while owning it starts slow motion, unless it is
						// already on or less than SINCE_SLOW_TIME units have passed since the last
						// chance.
						if (!slowMode && sinceSlowElapsed > SINCE_SLOW_TIME) {
							slowMode(true);
						}
					} else {
						/* order ball take by selected player */
						Order ord = mSelectedPlayer.getOrder();
						ord.setType(Order.Type.TAKE_BALL);
						ord.setByUser(true);
					}
				}
			}
		} else if (mGameThread.getMode() == MainGameThread.MODE_PAUSE) {
			if (mBall.getState() != Ball.State.GAME) {
			}
		}
	}

	/**
	 * Server-side handling of a touch sent by the client, mirroring touched() with the client's
	 * selected player, pass mark and tackling preference, for the side opposite mPlayerLeft. It
	 * differs in that there is no client bypass and no slow motion, touching an opponent always
	 * means covering, and a ball touch becomes a ball attack under manual tackling while someone
	 * owns the ball. Coordinates are already pitch pixels scaled by serverRead.
	 */
	private void touchedCl(GameElement touch, float x, float y) {
		if (mGameThread.getMode() == MainGameThread.MODE_RUNNING) {
			Player own = mBall.getOwner();
			Rect right = GoalArea.get(false);
			Rect left = GoalArea.get(true);
			if (mBall.getState() == Ball.State.FOUL_LEFT && !mPlayerLeft && own != null
					&& right.contains((int) own.getX(), (int) own.getY())) {
				return;
			}
			if (mBall.getState() == Ball.State.FOUL_RIGHT && mPlayerLeft && own != null
					&& left.contains((int) own.getX(), (int) own.getY())) {
				return;
			}
			if (touch == null) {
				if ((mBall.getState() == Ball.State.GAME || opponentClStatic())
						&& (mGameStarted || BigGiantHead.staticGameState == BigGiantHead.StaticState.FINISHED
								|| BigGiantHead.staticGameState == BigGiantHead.StaticState.PASS
								|| BigGiantHead.staticGameState == BigGiantHead.StaticState.GOTO_PLACE)) {
					if (mSelectedClPlayer != null
							&& mSelectedClPlayer.getParams().function != Player.Function.GOALKEEPER) {
						if (mBall.canEarlyOrder(mSelectedClPlayer.getX(), mSelectedClPlayer.getY(), 90)
								&& mBall.getNextOwner() == mSelectedClPlayer
								&& mSelectedClPlayer.getOrderType() == Order.Type.TAKE_BALL && mBall.getOwner() == null) {
							Order ord = mSelectedClPlayer.getNextOrder();
							ord.setPlace(x, y);
							ord.setType(Order.Type.GOTO_PLACE);
							ord.setByUser(true);
							mSelectedClPlayer.setNextOrder(ord);
						} else {
							Order ord = mSelectedClPlayer.getOrder();
							ord.setPlace(x, y);
							ord.setType(Order.Type.GOTO_PLACE);
							ord.setByUser(true);
						}
					}
				}
			} else if (touch.getClass().getSuperclass().equals(Player.class)) {
				Player pl = (Player) touch;
				/* if it's the client's player */
				if (pl.isLeftTeam() != this.mPlayerLeft) {
					/* if it's possible to select the player */
					if (mBall.getState() == Ball.State.GAME || opponentClStatic()
							|| BigGiantHead.staticGameState == BigGiantHead.StaticState.PASS) {
						/* touched our selected player or select a new one */
						boolean sel = true;
						boolean pass = false;
						if (mSelectedClPlayer != null) {
							/* pass the ball */
							if (mBall.getOwner() == mSelectedClPlayer) {
								Order ord = mSelectedClPlayer.getOrder();
								ord.setPlayerTarget(pl);
								ord.setType(Order.Type.PASS);
								ord.setByUser(true);
								ord.setPlayerTarget(pl);
								ord.setPlace(mSelectedClPlayer.getDestX(), mSelectedClPlayer.getDestY());
								pass = true;
								sel = true;
							} else if (mBall.canEarlyOrder(mSelectedClPlayer.getX(), mSelectedClPlayer.getY(), 90)
									&& mBall.getNextOwner() == mSelectedClPlayer
									&& mSelectedClPlayer.getOrderType() == Order.Type.TAKE_BALL
									&& mBall.getOwner() == null) {
								/* select pass target of taking player */
								Order ord = mSelectedClPlayer.getNextOrder();
								ord.setPlayerTarget(pl);
								ord.setType(Order.Type.PASS);
								mSelectedClPlayer.setNextOrder(ord);
								pl.nextPass = true;
								if (nextClPasser != null && nextClPasser != pl) {
									nextClPasser.nextPass = false;
								}
								nextClPasser = pl;
								sel = false;
							}
							/* smart tackling */
							else if (!clAutoTackling
									&& mSelectedClPlayer.getOrderType() == Order.Type.TAKE_BALL
									&& mBall.getOwner() != null && playerEnabled) {
								mSelectedClPlayer.setBallAttack(true);
							}
						}
						/* if no pass, select new player */
						if (sel && ((Player) touch).getParams().function != Player.Function.GOALKEEPER) {
							selectClPlayer((Player) touch, pass);
						}
					}
				}
				/* opponent's player */
				else {
					if (mBall.getState() == Ball.State.GAME || opponentClStatic()) {
						/* cover the opponent */
						if (mSelectedClPlayer != null) {
							Order ord = mSelectedClPlayer.getOrder();
							ord.setType(Order.Type.COVER_OPPONENT);
							ord.setPlayerTarget((Player) touch);
							ord.setByUser(true);
						}
					}
				}
			} else {
				/* touched a ball */
				if (mSelectedClPlayer != null && touch.getClass().equals(Ball.class)) {
					if (!clAutoTackling && mSelectedClPlayer.getOrderType() == Order.Type.TAKE_BALL
							&& mBall.getOwner() != null && playerEnabled) {
						mSelectedClPlayer.setBallAttack(true);
					} else {
						/* order ball take by selected player */
						Order ord = mSelectedClPlayer.getOrder();
						ord.setType(Order.Type.TAKE_BALL);
						ord.setByUser(true);
					}
				}
			}
		} else if (mGameThread.getMode() == MainGameThread.MODE_PAUSE) {
			if (mBall.getState() != Ball.State.GAME) {
			}
		}
	}

	/**
	 * Maps mGameTime onto a 45-minute half, whatever mHalfLength is, and adds 0 or 45 (90 or 105
	 * in golden time). With a 3-minute half, 90000 ms gives 45 × 0.5 = 22.5, shown as 22 or 67. A
	 * golden period lasts a third of a half, 60000 ms here, so it shows 15 minutes, from 90 to
	 * 105.
	 */
	private int calcMinute() {
		float f = 45 * (mGameTime / ((float) mHalfLength * 60000f));
		return (int) ((goldenTime ? (mFirstHalf ? 90 : 105) : (mFirstHalf ? 0 : 45)) + f);
	}

	/**
	 * Writes one state frame: the tag FRM__, minute, both scores, AI static state, event bits,
	 * thread mode, ball position, height, speed, rotation and state. Then come the client's
	 * selected player, the ball owner and both orders of that player, and 7 bytes for each player
	 * in mPlayers order. parseData reads the fields in exactly this order.
	 */
	public void sendFrame() {
		buf.put("FRM__".getBytes());
		int min = calcMinute();
		buf.put((byte) min);
		buf.put((byte) mGoalsLeft);
		buf.put((byte) mGoalsRight);
		buf.put((byte) BigGiantHead.staticGameState.ordinal());
		if (goalHurray) {
			// The goal celebration is folded into the event bits just before sending.
			events |= 0x800;
		}
		buf.putShort(events);
		// Events are cleared once sent, so each sound bit travels in one datagram only.
		events = 0;
		buf.put((byte) mGameThread.getMode());
		// Coordinates are divided by SCREEN_MUL so both devices exchange bitmap-independent
		// values, and Mathi packs them into shorts.
		buf.putShort(Mathi.floatToShort1(mBall.getX() / SCREEN_MUL));
		buf.putShort(Mathi.floatToShort1(mBall.getY() / SCREEN_MUL));
		buf.putShort(Mathi.floatToShort1(mBall.getZ() / SCREEN_MUL));
		buf.putShort(Mathi.floatToShort3(mBall.getXSpeed() / SCREEN_MUL));
		buf.putShort(Mathi.floatToShort3(mBall.getYSpeed() / SCREEN_MUL));
		buf.putShort((short) mBall.getRotation());
		buf.put((byte) mBall.getState().ordinal());
		// A zero here tells parseData that no selection block follows; 0 is free because shirt
		// numbers start at 1.
		if (mSelectedClPlayer != null) {
			buf.put(mSelectedClPlayer.getNumber());
			Player own = mBall.getOwner();
			if (own != null) {
				buf.put(own.getNumber());
			} else {
				buf.put((byte) 0);
			}
			Order ord = mSelectedClPlayer.getOrder();
			buf.put((byte) ord.getType().ordinal());
			buf.putShort(Mathi.floatToShort1(ord.getX() / SCREEN_MUL));
			buf.putShort(Mathi.floatToShort1(ord.getY() / SCREEN_MUL));
			if (ord.getPlayerTarget() != null) {
				buf.put(ord.getPlayerTarget().getNumber());
			} else {
				buf.put((byte) 0);
			}
			ord = mSelectedClPlayer.getNextOrder();
			if (ord != null) {
				// The next order type is sent plus one, so 0 can mean no next order.
				buf.put((byte) (ord.getType().ordinal() + 1));
				buf.putShort(Mathi.floatToShort1(ord.getX() / SCREEN_MUL));
				buf.putShort(Mathi.floatToShort1(ord.getY() / SCREEN_MUL));
				if (ord.getPlayerTarget() != null) {
					buf.put(ord.getPlayerTarget().getNumber());
				} else {
					buf.put((byte) 0);
				}
			} else {
				buf.put((byte) 0);
			}
		} else {
			buf.put((byte) 0);
		}
		for (Player pl : mPlayers) {
			buf.putShort(Mathi.floatToShort1(pl.getX() / SCREEN_MUL));
			buf.putShort(Mathi.floatToShort1(pl.getY() / SCREEN_MUL));
			buf.putShort((short) pl.getAngle());
			byte plflgs = 0;
			// The flag bits in each player's byte are 0x1 fouled, 0x2 no ball and 0x4 attacking
			// the ball.
			plflgs |= pl.wasFouled() ? 0x1 : 0; // bit 0 - foul flag
			plflgs |= pl.isAttackingBall() ? 0x4 : 0; // bit 2 - attacking flag
			plflgs |= pl.isNoBall() ? 0x2 : 0; // bit 1 - no ball state
			buf.put(plflgs);
		}
		((Buffer) buf).rewind();
		// The whole fixed-size array is copied and sent. clear() resets only the position, so
		// bytes past the written part keep values from earlier frames, and the client never reads
		// them.
		buf.get(out);
		UdpOut.send(out);
		((Buffer) buf).clear();
	}

	/**
	 * Blocks for one client datagram of up to 1024 bytes. A null result is taken as a timeout:
	 * both loops stop, the listener stops and a toast is posted. Otherwise the first five bytes
	 * are an ASCII command, and any that is too short is ignored.
	 */
	public void serverRead() {
		byte[] buf = UdpIn.listen(1024);
		if (buf == null) {
			clientThActive = false;
			serverThActive = false;
			UdpIn.stop();
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getContext(), R.string.timeout, Toast.LENGTH_LONG).show();
				}
			});
		} else {
			ByteBuffer bb = ByteBuffer.wrap(buf);
			if (bb.remaining() < "PSE__".length()) {
				return;
			}
			byte[] inf = new byte["PSE__".length()];
			bb.get(inf, 0, "PSE__".length());
			String red = new String(inf);
			// The client quit: the server answers once and returns to the main menu.
			if (red.equals("QUIT_")) {
				serverThActive = false;
				clientThActive = false;
				UdpOut.send("QUIT_".getBytes());
				i = new Intent(getContext(), MainMenu.class);
				getContext().startActivity(i);
			} else if (red.equals("HALCF")) {
				endConfirm = true;
			} else if (red.equals("PSE__")) {
				mGameThread.pause(true);
			} else if (red.equals("UNPSE")) {
				mGameThread.unpause(true);
				goalHurray = false;
			} else if (red.equals("CLREP")) {
				mGameThread.setMode(MainGameThread.MODE_REPLAY, true);
			} else if (red.equals("TOUCH")) {
				if (bb.remaining() < 2) {
					return;
				}
				char type = bb.getChar();
				// 'G' - ground, 'P' - player, 'B' - ball
				GameElement touched = null;
				int x = 0;
				int y = 0;
				if (type == 'G') {
					if (bb.remaining() < 8) {
						return;
					}
					x = (int) (bb.getInt() * SCREEN_MUL);
					y = (int) (bb.getInt() * SCREEN_MUL);
				} else if (type == 'P') {
					if (!bb.hasRemaining()) {
						return;
					}
					byte num = bb.get();
					if (lGk.getNumber() == num) {
						touched = lGk;
					} else if (rGk.getNumber() == num) {
						touched = rGk;
					} else {
						for (Player pl : mPlayers) {
							if (pl.getNumber() == num) {
								touched = pl;
								break;
							}
						}
					}
				} else if (type == 'B') {
					touched = mBall;
				}
				touchedCl(touched, x, y);
			} else if (red.equals("KICK_")) {
				if (bb.remaining() < 13) {
					return;
				}
				boolean next = bb.get() == 1;
				float kx = bb.getFloat() * SCREEN_MUL;
				float ky = bb.getFloat() * SCREEN_MUL;
				int swing = bb.getInt();
				if (next) {
					Order ord = mSelectedClPlayer.getNextOrder();
					ord.setType(Order.Type.SHOOT);
					ord.setPlace(kx, ky);
					ord.extra = swing;
					ord.setByUser(true);
					mSelectedClPlayer.setNextOrder(ord);
				} else {
					Order ord = mSelectedClPlayer.getOrder();
					ord.setType(Order.Type.SHOOT);
					ord.setPlace(kx, ky);
					ord.extra = swing;
					ord.setByUser(true);
				}
			}
		}
	}

	/**
	 * Advances every element with NetGo instead of Go.
	 */
	public void NetPhysics(float elapsed) {
		for (GameElement elm : mElements) {
			elm.NetGo(elapsed);
		}
	}

	/**
	 * Client reader: waits for a frame of up to OUTBUF bytes and keeps only the newest, so an
	 * unparsed frame is replaced by a later one. While parseData copies the buffer, an arriving
	 * frame is dropped. A null read is handled as a timeout, as in serverRead.
	 */
	public void clientRead() {
		byte[] buf = UdpIn.listen(this.OUTBUF);
		if (buf == null) {
			clientThActive = false;
			serverThActive = false;
			UdpIn.stop();
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getContext(), R.string.timeout, Toast.LENGTH_LONG).show();
				}
			});
		} else if (!bufferFlag) {
			clientBuffer = buf;
			newFrame = true;
		}
	}

	/**
	 * Applies the newest frame stored by clientRead. The buffer is copied under bufferFlag and
	 * then read in sendFrame's order. Each length or ordinal check returns early, leaving the rest
	 * of the frame unapplied. Besides FRM__ it handles pause, unpause, half end (HALFE) and QUIT_.
	 */
	public void parseData() {
		if (newFrame) {
			newFrame = false;
			bufferFlag = true;
			byte[] buf = clientBuffer.clone();
			bufferFlag = false;
			ByteBuffer bb = ByteBuffer.wrap(buf);
			byte[] dat = new byte[5];
			if (bb.remaining() < dat.length) {
				return;
			}
			bb.get(dat, 0, dat.length);
			String read = new String(dat);
			if (read.equals("FRM__")) {
				// 21 bytes = minute, two scores and static state (4) + events (2) + mode (1) +
				// ball values (12) + ball state (1) + selection number (1).
				if (bb.remaining() < 21) {
					return;
				}
				clientTime = bb.get();
				mGoalsLeft = bb.get();
				mGoalsRight = bb.get();
				int staticState = bb.get();
				if (staticState < 0 || staticState >= BigGiantHead.StaticState.values().length) {
					return;
				}
				BigGiantHead.staticGameState = BigGiantHead.StaticState.values()[staticState];
				// The ad is hidden while the AI is in FIND_PLAYER or FINISHED and shown otherwise;
				// setAd posts nothing while the state stays the same.
				if (BigGiantHead.staticGameState == BigGiantHead.StaticState.FIND_PLAYER
						|| BigGiantHead.staticGameState == BigGiantHead.StaticState.FINISHED) {
					this.setAd(false);
				} else {
					this.setAd(true);
				}
				short events = bb.getShort();
				byte mod = bb.get();
				// A replay already running is not restarted by a frame that still reports replay
				// mode.
				if (!(this.mGameThread.getMode() == MainGameThread.MODE_REPLAY && mod == MainGameThread.MODE_REPLAY)) {
					this.mGameThread.setMode(mod, true);
				}
				// At most one sound plays per frame, and the first set bit in this order wins:
				// events 0x0009 (bar and kick) play only the bar.
				if ((events & 0x08) != 0) {
					playBar();
				} else if ((events & 0x200) != 0) {
					playGround();
				} else if ((events & 0x01) != 0) {
					playKick();
				} else if ((events & 0x04) != 0) {
					playShoot();
				} else if ((events & 0x02) != 0) {
					playSlide();
				} else if ((events & 0x400) != 0) {
					playTouch();
				} else if ((events & 0x80) != 0) {
					playWhistleLong();
				} else if ((events & 0x100) != 0) {
					playWhistleShort();
				} else if ((events & 0x20) != 0) {
					playApplaus();
				} else if ((events & 0x40) != 0) {
					playApplaus();
				}
				goalHurray = (events & 0x800) != 0;
				// The pass mark received earlier is cleared on every frame and set again only if
				// this frame still carries a PASS next order.
				if (nextTarget != null) {
					nextTarget.nextPass = false;
				}
				// Ball values are read now but applied only after the player block passes its
				// length check, so a short frame leaves the ball where it was.
				float bx = Mathi.shortToFloat1(bb.getShort()) * SCREEN_MUL;
				float by = Mathi.shortToFloat1(bb.getShort()) * SCREEN_MUL;
				float bz = Mathi.shortToFloat1(bb.getShort()) * SCREEN_MUL;
				float bsx = Mathi.shortToFloat3(bb.getShort()) * SCREEN_MUL;
				float bsy = Mathi.shortToFloat3(bb.getShort()) * SCREEN_MUL;
				short br = bb.getShort();
				int ballState = bb.get();
				if (ballState < 0 || ballState >= Ball.State.values().length) {
					return;
				}
				Ball.State st = Ball.State.values()[ballState];
				byte number = bb.get();
				if (number != 0) {
					if (bb.remaining() < 8) {
						return;
					}
					byte owner = bb.get();
					// The selected number is looked up among the client's own goalkeeper and team
					// only, and justSelectPlayer mirrors it without passing selection logic.
					ArrayList<Player> team = this.mPlayerLeft ? this.mLeftTeam : this.mRightTeam;
					Player gk = this.mPlayerLeft ? lGk : rGk;
					if (gk.getNumber() == number) {
						justSelectPlayer(gk);
					} else {
						for (Player pl : team) {
							if (pl.getNumber() == number) {
								justSelectPlayer(pl);
								break;
							}
						}
					}
					if (owner != 0) {
						for (Player pl : mPlayers) {
							if (pl.getNumber() == owner) {
								this.mBall.setOwner(pl);
								break;
							}
						}
					} else {
						this.mBall.setOwner(null);
					}
					int ordType = bb.get();
					if (ordType < 0 || ordType >= Order.Type.values().length) {
						return;
					}
					Order ord = this.mSelectedPlayer.getOrder();
					ord.setType(Order.Type.values()[ordType]);
					float x = Mathi.shortToFloat1(bb.getShort()) * SCREEN_MUL;
					float y = Mathi.shortToFloat1(bb.getShort()) * SCREEN_MUL;
					ord.setPlace(x, y);
					number = bb.get();
					if (number != 0) {
						for (Player pl : mPlayers) {
							if (pl.getNumber() == number) {
								ord.setPlayerTarget(pl);
								break;
							}
						}
					}
					ord.setByUser(true);
					byte ordtp = bb.get();
					if (ordtp != 0) {
						// The type is sent plus one, so valid values are 1 to the number of types,
						// and ordtp − 1 is a valid index.
						if (ordtp < 0 || ordtp > Order.Type.values().length || bb.remaining() < 5) {
							return;
						}
						ord = this.mSelectedPlayer.getNextOrder();
						ord.setType(Order.Type.values()[(int) ordtp - 1]);
						x = Mathi.shortToFloat1(bb.getShort()) * SCREEN_MUL;
						y = Mathi.shortToFloat1(bb.getShort()) * SCREEN_MUL;
						ord.setPlace(x, y);
						number = bb.get();
						if (number != 0) {
							for (Player pl : mPlayers) {
								if (pl.getNumber() == number) {
									if (ord.getType() == Order.Type.PASS) {
										pl.nextPass = true;
										nextTarget = pl;
									}
									ord.setPlayerTarget(pl);
									break;
								}
							}
						}
						ord.setByUser(true);
						this.mSelectedPlayer.setNextOrder(ord);
					}
				}
				// 7 bytes per player; both devices must hold the same players in the same mPlayers
				// order, because positions are matched by position in the list.
				if (bb.remaining() < mPlayers.size() * 7) {
					return;
				}
				this.mBall.setX(bx);
				this.mBall.setY(by);
				this.mBall.setZ(bz);
				this.mBall.setXSpeed(bsx);
				this.mBall.setYSpeed(bsy);
				this.mBall.setRotation(br);
				this.mBall.setJustState(st);
				for (Player pl : mPlayers) {
					float x = Mathi.shortToFloat1(bb.getShort()) * SCREEN_MUL;
					float y = Mathi.shortToFloat1(bb.getShort()) * SCREEN_MUL;
					int rot = bb.getShort();
					byte plrflags = bb.get();
					boolean fouled = (plrflags & 0x1) != 0;
					boolean att = (plrflags & 0x4) != 0;
					boolean z = (plrflags & 0x2) != 0;
					pl.setX(x);
					pl.setY(y);
					pl.setAngle(rot);
					pl.setOnlyBallAttack(att);
					pl.setNoBall(z);
					pl.setIfWasFouled(fouled);
				}
				this.frameArrived = true;
				this.sinceFrameElapsed = 0;
			} else if (read.equals("PSE__")) {
				if (this.mGameThread.getMode() != MainGameThread.MODE_RUNNING) {
					this.mGameThread.pause(true);
				}
			} else if (read.equals("UNPSE")) {
				this.mGameThread.unpause(true);
				this.goalHurray = false;
			} else if (read.equals("HALFE")) {
				this.leftGoalsShooters.clear();
				this.leftGoalsTime.clear();
				int i;
				if (!bb.hasRemaining()) {
					return;
				}
				byte ls = bb.get();
				for (i = 0; i < ls; i++) {
					byte[] shootBytes = readChunk(bb);
					byte[] timBytes = readChunk(bb);
					if (shootBytes == null || timBytes == null) {
						return;
					}
					String shoot = new String(shootBytes);
					String tim = new String(timBytes);
					this.leftGoalsShooters.add(shoot);
					this.leftGoalsTime.add(tim);
				}
				if (!bb.hasRemaining()) {
					return;
				}
				byte rs = bb.get();
				this.rightGoalsShooters.clear();
				this.rightGoalsTime.clear();
				for (i = 0; i < rs; i++) {
					byte[] shootBytes = readChunk(bb);
					byte[] timBytes = readChunk(bb);
					if (shootBytes == null || timBytes == null) {
						return;
					}
					String shoot = new String(shootBytes);
					String tim = new String(timBytes);
					this.rightGoalsShooters.add(shoot);
					this.rightGoalsTime.add(tim);
				}
				for (i = 0; i < 20; i++) {
					try {
						Thread.sleep(50);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					UdpOut.send("HALCF".getBytes());
				}
				this.serverThActive = false;
				this.clientThActive = false;
				this.endHalf();
			} else if (read.equals("QUIT_")) {
				this.serverThActive = false;
				this.clientThActive = false;
				UdpOut.send("QUIT_".getBytes());
				UdpOut.send("QUIT_".getBytes());
				UdpOut.send("QUIT_".getBytes());
				this.i = new Intent(getContext(), MainMenu.class);
				getContext().startActivity(this.i);
			}
		}
	}

	/**
	 * Reads one signed length byte and that many bytes. It returns null when nothing is left, when
	 * the length is negative, which is the case from 128 up, or when it exceeds what remains. The
	 * bytes 03 61 62 63 give the three bytes that follow the length.
	 */
	private static byte[] readChunk(ByteBuffer bb) {
		if (!bb.hasRemaining()) {
			return null;
		}
		int len = bb.get();
		if (len < 0 || len > bb.remaining()) {
			return null;
		}
		byte[] tmp = new byte[len];
		bb.get(tmp, 0, len);
		return tmp;
	}

	/**
	 * Draws either the current replay frame or the live pitch with its overlay, then the goal
	 * text. During live play it also records the frame just drawn for the replay.
	 */
	public void doDraw(Canvas canvas) {
		if (canvas == null)
			return;
		int ballDraw;
		if (clearBg) {
			canvas.drawColor(Color.BLACK);
		}
		if (mGameThread.getMode() == MainGameThread.MODE_REPLAY) {
			if (replayFrames.size() > currentFrame) {
				Frame frame = replayFrames.get(currentFrame);
				drawFrame(frame, canvas);
				// The replay badge blinks, shown for 800 ms out of every 1600.
				if (System.currentTimeMillis() % 1600 < 800) {
					replay.draw(canvas);
				}
				now = System.currentTimeMillis();
				float elapsed;
				// Replay frames advance once the wall time since the frame started, in elapsed
				// units, exceeds twice the frame's recorded elapsed, so replays run at half speed.
				// Slow motion has tripled mGameSpeed, and dividing by SLOW_MUL undoes that: 5100 /
				// 3 = 1700, so a frame of 0.02 still lasts 68 ms.
				if (slowMode) {
					elapsed = (float) (now - replayFrameTime) / (mGameSpeed / SLOW_MUL);
				} else {
					elapsed = (float) (now - replayFrameTime) / mGameSpeed;
				}
				if (elapsed > frame.elapsed * 2) {
					currentFrame++;
					replayFrameTime = now;
				}
			} else if (currentFrame >= replayFrames.size()) {
				// mLastTime is set 100 ms ahead so that updatePhysics does not count the replay as
				// match time; an automatic replay then resumes play, and a manual one pauses.
				mLastTime = System.currentTimeMillis() + 100;
				if (autoReplay) {
					autoReplay = false;
					goalHurray = false;
					mGameThread.unpause(false);
				} else {
					mGameThread.pause(false);
				}
			}
		} else {
			// The view rectangles are moved to the visible part of the pitch for this frame.
			ScreenRect.offsetTo((int) (-mBX) - Player.s10, (int) (-mBY) - Player.s10);
			RealScreen.offsetTo((int) (-mBX), (int) (-mBY));
			UpRect.offsetTo((int) (-mBX), (int) (-mBY) - 200);
			LeftRect.offsetTo((int) (-mBX) - 200, (int) (-mBY));
			RightRect.offsetTo((int) (-mBX) + getWidth(), (int) (-mBY));
			DownRect.offsetTo((int) (-mBX), (int) (-mBY) + getHeight());
			canvas.drawBitmap(mBackgroundImage, mBX, mBY, null);
			canvas.save();
			canvas.translate(mBX, mBY);
			// Ball height decides its layer: below 3 it is drawn under the players, below 5
			// between the players and the goals, and higher above the goal frames.
			if (mBall.getZ() < 3) {
				ballDraw = 0;
			} else if (mBall.getZ() < 5) {
				ballDraw = 1;
			} else {
				ballDraw = 2;
			}
			mBall.DrawShadow(canvas);
			if (ballDraw == 0) {
				mBall.Draw(canvas);
			}
			if (mGameThread.getMode() == MainGameThread.MODE_RUNNING) {
				Player ltouch = mBall.getLastTouch();
				byte owner = -1;
				if (ltouch != null) {
					owner = ltouch.getNumber();
				}
				for (Player pl : mPlayers) {
					pl.DrawShadow(canvas);
				}
				// The frame records the number of the last player to touch the ball, or -1, along
				// with mLastElapsed and every player drawn.
				lastFrame = new Frame(mBall, owner, mLastElapsed);
				for (Player pl : mPlayers) {
					pl.Draw(canvas, false);
					lastFrame.addPlayer(pl);
				}
			} else {
				for (Player pl : mPlayers) {
					pl.DrawShadow(canvas);
				}
				for (Player pl : mPlayers) {
					pl.Draw(canvas, true);
				}
			}
			if (ballDraw == 1) {
				mBall.Draw(canvas);
			}
			canvas.save();
			canvas.translate((int) (SCREEN_MUL * 17), (mBgHeight / 2 - goalH / 2));
			mLeftGoal.draw(canvas);
			canvas.translate(mBgWidth - (int) (SCREEN_MUL * 71), 0);
			mRightGoal.draw(canvas);
			canvas.restore();
			if (ballDraw == 2) {
				mBall.Draw(canvas);
			}
			canvas.restore();
			p.setAntiAlias(true);
			if (mBall.getState() != Ball.State.GAME) {
				Drawable dr = null;
				switch (mBall.getState()) {
				case BEGIN_LEFT:
				case BEGIN_RIGHT:
				case ROUND_OVER:
					dr = whistle;
					break;
				case OUT_UP_LEFT:
				case OUT_DOWN_LEFT:
					dr = outl;
					break;
				case OUT_UP_RIGHT:
				case OUT_DOWN_RIGHT:
					dr = outr;
					break;
				case FOUL_LEFT:
				case FOUL_RIGHT:
					dr = foul;
					break;
				case CORNER_LEFT_UP:
				case CORNER_LEFT_DOWN:
				case CORNER_RIGHT_UP:
				case CORNER_RIGHT_DOWN:
					dr = corner;
					break;
				case GOALKEEPER_LEFT:
				case GOALKEEPER_RIGHT:
					dr = gk;
					break;
				default:
					break;
				}
				if (dr != null) {
					long t = System.currentTimeMillis() % 1000;
					// During the PASS static state the restart badge blinks, drawn only in the
					// first 500 ms of each second.
					if (BigGiantHead.staticGameState != BigGiantHead.StaticState.PASS || t < 500) {
						dr.draw(canvas);
					}
				}
			}
			if (goldenTime && !penalties) {
				canvas.save();
				canvas.translate(RealScreen.width() - extraTime.getIntrinsicWidth(), 0);
				extraTime.draw(canvas);
				canvas.restore();
			}
			p.setColor(Color.LTGRAY);
			String text = mGoalsLeft + " : " + mGoalsRight;
			int min;
			// A client shows the minute sent by the server, since its own mGameTime does not run
			// the match.
			if (network == NetData.Net.CLIENT) {
				min = clientTime;
			} else {
				min = calcMinute();
			}
			String time = String.valueOf(min);
			// Minutes are padded to two digits and get a prime mark: 7 becomes "07'".
			if (min < 10) {
				time = "0" + time;
			}
			time = time + "'";
			p.setTextSize(Player.s16);
			p.getTextBounds(text, 0, text.length(), resBound);
			canvas.drawText(text, RealScreen.width() / 2 - resBound.width() / 2 - 3, Player.s15, p);
			p.setTextSize(Player.s12);
			p.getTextBounds(dispLeft, 0, dispLeft.length(), textl);
			p.getTextBounds(dispRight, 0, dispRight.length(), textr);
			p.setColor(Color.WHITE);
			// Each name is drawn twice, first in white shifted by one pixel as a shadow, then in
			// the team colour.
			canvas.drawText(dispLeft, RealScreen.width() / 2 - resBound.width() - textl.width() - (Player.s10 - 1),
					Player.s15 + 1, p);
			canvas.drawText(dispRight, RealScreen.width() / 2 + resBound.width() + Player.s10 + 1,
					Player.s15 + 1, p);
			p.setColor(teamLeft.mainColor);
			canvas.drawText(dispLeft, RealScreen.width() / 2 - resBound.width() - textl.width() - Player.s10,
					Player.s15, p);
			p.setColor(teamRight.mainColor);
			canvas.drawText(dispRight, RealScreen.width() / 2 + resBound.width() + Player.s10, Player.s15, p);
			p.setColor(Color.LTGRAY);
			if (!penalties) {
				p.getTextBounds(time, 0, time.length(), timeBound);
				canvas.drawText(time, RealScreen.width() / 2 - timeBound.width() / 2 + 4, Player.s20
						+ timeBound.height(), p);
			} else {
				// drawPenalties changes the stroke width, so the previous width is put back
				// afterwards.
				float str = p.getStrokeWidth();
				drawPenalties(canvas);
				p.setStrokeWidth(str);
			}
			Player ltouch = mBall.getLastTouch();
			if (ltouch != null) {
				p.setColor(Color.WHITE);
				canvas.drawText(ltouch.params.name, Player.s5 + 1, (RealScreen.height() - (Player.s5 - 1)), p);
				p.setColor(ltouch.teamParams.mainColor);
				canvas.drawText(ltouch.params.name, Player.s5, RealScreen.height() - Player.s5, p);
			}
			if (mSelectedPlayer != null) {
				if (!penalties) {
					String nm = mSelectedPlayer.params.name;
					p.getTextBounds(nm, 0, nm.length(), bnds);
					p.setColor(Color.WHITE);
					canvas.drawText(nm, RealScreen.width() - bnds.width() - (Player.s12),
							RealScreen.height() - (Player.s5 - 1), p);
					p.setColor(mSelectedPlayer.teamParams.mainColor);
					canvas.drawText(nm, RealScreen.width() - bnds.width() - (Player.s12 + 1),
							RealScreen.height() - Player.s5, p);
				}
			}
			String.valueOf(mIdleTime);
			if (mGameThread.getMode() == MainGameThread.MODE_RUNNING) {
				addFrameToReplay();
			}
		}
		if (goalHurray) {
			String text = getContext().getString(R.string.goal_hurray);
			Typeface tf = p.getTypeface();
			p.setTypeface(face);
			p.setAntiAlias(true);
			p.setTextSize(Player.s30);
			p.getTextBounds(text, 0, text.length(), hurray);
			p.setColor(Color.WHITE);
			canvas.drawText(text, RealScreen.width() / 2 - hurray.width() / 2 + 1, Player.s50 + 1, p);
			// In a shootout the text colour follows penaltyCount parity; otherwise a BEGIN_LEFT
			// restart gives the right team's colour and BEGIN_RIGHT the left team's.
			if (penalties) {
				if (PenaltyBGH.penaltyCount % 2 == 1) {
					p.setColor(teamRight.mainColor);
				} else {
					p.setColor(teamLeft.mainColor);
				}
			} else {
				if (mBall.getState() == Ball.State.BEGIN_LEFT) {
					p.setColor(teamRight.mainColor);
				} else if (mBall.getState() == Ball.State.BEGIN_RIGHT) {
					p.setColor(teamLeft.mainColor);
				}
			}
			canvas.drawText(text, RealScreen.width() / 2 - hurray.width() / 2, Player.s50, p);
			p.setTypeface(tf);
		}
		if (network == NetData.Net.CLIENT) {
			this.frameArrived = false;
		}
	}

	/**
	 * Draws five outlined circles per side near the edges; slot i sits at height/2 + (i − 2) × 15
	 * × SCREEN_MUL, so with SCREEN_MUL 1 and height 480 the slots are at 210, 225, 240, 255 and
	 * 270. The slot of the next shot gets a black ring, on the left when penaltyCount is even, at
	 * penaltyCount / 2, and only while fewer than 10 shots are taken. Slots listed in lPshots and
	 * rPshots are then filled in team colour.
	 */
	private void drawPenalties(Canvas canvas) {
		p.setAntiAlias(true);
		p.setColor(teamLeft.mainColor);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(3 * SCREEN_MUL);
		for (int i = 0; i < 5; i++) {
			canvas.drawCircle(SCREEN_MUL * 10, RealScreen.height() / 2 + (i - 2) * 15 * SCREEN_MUL, SCREEN_MUL * 6, p);
		}
		p.setColor(teamRight.mainColor);
		for (int i = 0; i < 5; i++) {
			canvas.drawCircle(RealScreen.width() - SCREEN_MUL * 10, RealScreen.height() / 2 + (i - 2) * 15 * SCREEN_MUL,
					SCREEN_MUL * 6, p);
		}
		p.setColor(Color.BLACK);
		boolean left = (PenaltyBGH.penaltyCount % 2 == 0);
		int i = PenaltyBGH.penaltyCount / 2;
		if (i < 5) {
			if (left) {
				canvas.drawCircle(SCREEN_MUL * 10, RealScreen.height() / 2 + (i - 2) * 15 * SCREEN_MUL, SCREEN_MUL * 6, p);
			} else {
				canvas.drawCircle(RealScreen.width() - SCREEN_MUL * 10,
						RealScreen.height() / 2 + (i - 2) * 15 * SCREEN_MUL, SCREEN_MUL * 6, p);
			}
		}
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setColor(teamLeft.mainColor);
		for (int val : lPshots) {
			canvas.drawCircle(SCREEN_MUL * 10, RealScreen.height() / 2 + (val - 2) * 15 * SCREEN_MUL, SCREEN_MUL * 6, p);
		}
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setColor(teamRight.mainColor);
		for (int val : rPshots) {
			canvas.drawCircle(RealScreen.width() - SCREEN_MUL * 10, RealScreen.height() / 2 + (val - 2) * 15 * SCREEN_MUL,
					SCREEN_MUL * 6, p);
		}
	}

	/**
	 * Keeps a sliding window: the oldest frames are dropped while the total elapsed is at least
	 * 5.5, and then the new frame is appended. At 0.02 per frame that is about 275 frames.
	 */
	void addFrameToReplay() {
		if (lastFrame != null) {
			while (replayFramesSummary >= 5.5) {
				Frame f = replayFrames.get(0);
				replayFrames.remove(0);
				replayFramesSummary -= f.elapsed;
			}
			replayFrames.add(lastFrame);
			replayFramesSummary += lastFrame.elapsed;
		}
	}

	/**
	 * When automatic switching is on, in open play with a human playing, the opponent owns the
	 * ball or touched a loose ball last, and the selected player is missing or farther than
	 * Player.s100 from the ball, the human's nearest player within 300 px becomes selected. A
	 * client sends a synthetic tap at that player's screen position so the server does the
	 * selection, while a host selects directly.
	 */
	public void autoSwitch(boolean client) {
		Player own = mBall.getOwner();
		if (mAutoSwitch && mBall.getState() == Ball.State.GAME && playerEnabled
				&& ((own != null && own.mLeftTeam != mPlayerLeft) || own == null && mBall.getLastTouch() != null && mBall.getLastTouch().isLeftTeam() != mPlayerLeft)
				&& (mSelectedPlayer == null || mSelectedPlayer.distanceTo(mBall) > Player.s100)) {
			ArrayList<Player> list;
			if (mPlayerLeft) {
				list = mLeftTeam;
			} else {
				list = mRightTeam;
			}
			double min = 300;
			Player best = null;
			for (Player pl : list) {
				double dist = pl.distanceTo(mBall);
				if (dist < min) {
					best = pl;
					min = dist;
				}
			}
			if (best != null && best != this.mSelectedPlayer) {
				if (client) {
					Click cl = new Click(MotionEvent.ACTION_DOWN, best.getX() + mBX, best.getY() + mBY);
					sendTouch(cl, true);
				} else {
					selectPlayer(best, false);
				}
			}
		}
	}

	/**
	 * Draws a stored frame with its own camera: the eased position moves 3 × mLastElapsed of the
	 * gap towards the recorded ball each frame, and the offset is clamped to the bitmap on both
	 * axes. Frame players are drawn by index with mPlayers, and the name of the last toucher
	 * appears 50 scaled pixels above the bottom.
	 */
	private void drawFrame(Frame frame, Canvas canvas) {
		int cameraX = (int) (frame.getBallX() * SCREEN_MUL);
		int cameraY = (int) (frame.getBallY() * SCREEN_MUL);
		double movx = Math.abs(cameraX - mRealCameraPosX) * mLastElapsed * 3.0;
		double movy = Math.abs(cameraY - mRealCameraPosY) * mLastElapsed * 3.0;
		if (mRealCameraPosX < cameraX) {
			mRealCameraPosX += movx;
		}
		if (mRealCameraPosX > cameraX) {
			mRealCameraPosX -= movx;
		}
		if (mRealCameraPosY < cameraY) {
			mRealCameraPosY += movy;
		}
		if (mRealCameraPosY > cameraY) {
			mRealCameraPosY -= movy;
		}
		float bgx = mCanvasWidth / 2 - mRealCameraPosX;
		float bgy = mCanvasHeight / 2 - mRealCameraPosY;
		if (bgx > 0) {
			bgx = 0;
		}
		if (bgy > 0) {
			bgy = 0;
		}
		if (bgx < mCanvasWidth - mBgWidth) {
			bgx = mCanvasWidth - mBgWidth;
		}
		if (bgy < mCanvasHeight - mBgHeight) {
			bgy = mCanvasHeight - mBgHeight;
		}
		canvas.drawBitmap(mBackgroundImage, bgx, bgy, null);
		canvas.save();
		canvas.translate(bgx, bgy);
		mBall.DrawShadowFromFrame(frame, canvas);
		int ballDraw;
		if (frame.getBallZ() < 3) {
			ballDraw = 0;
		} else if (frame.getBallZ() < 5) {
			ballDraw = 1;
		} else {
			ballDraw = 2;
		}
		if (ballDraw == 0) {
			mBall.DrawFromFrame(frame, canvas);
		}
		for (PlayerView view : frame.players) {
			Player.drawShadowFromPlayerView(view, canvas);
		}
		int i = 0;
		for (PlayerView view : frame.players) {
			mPlayers.get(i).drawFromPlayerView(view, canvas);
			i++;
		}
		if (ballDraw == 1) {
			mBall.DrawFromFrame(frame, canvas);
		}
		canvas.save();
		canvas.translate((int) (SCREEN_MUL * 17), (mBgHeight / 2 - goalH / 2));
		mLeftGoal.draw(canvas);
		canvas.translate(mBgWidth - (int) (SCREEN_MUL * 71), 0);
		mRightGoal.draw(canvas);
		canvas.restore();
		if (ballDraw == 2) {
			mBall.DrawFromFrame(frame, canvas);
		}
		canvas.restore();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setTextSize(16);
		Player owner = null;
		for (Player pl : mPlayers) {
			if (pl.getNumber() == frame.owner) {
				owner = pl;
				break;
			}
		}
		if (owner != null) {
			canvas.drawText(owner.params.name, 5 * SCREEN_MUL + 1,
					RealScreen.height() - (5 * SCREEN_MUL - 1) - 50 * SCREEN_MUL, p);
			if (owner.isLeftTeam()) {
				p.setColor(teamLeft.mainColor);
			} else {
				p.setColor(teamRight.mainColor);
			}
			canvas.drawText(owner.params.name, 5 * SCREEN_MUL,
					RealScreen.height() - 5 * SCREEN_MUL - 50 * SCREEN_MUL, p);
		}
	}

	public void timing1() {
		now = System.currentTimeMillis();
		if (mLastTime >= now) {
		}
	}

	/**
	 * Divides by mGameSpeed + GAME_SPEED, so at 1700 a 68 ms step gives 0.02; elapsed is capped at
	 * 0.2, and mLastTime moves on to now.
	 */
	public void timing2() {
		float elapsed = (float) (now - mLastTime) / (mGameSpeed + GAME_SPEED);
		if (elapsed > 0.2f) {
			elapsed = 0.2f;
		}
		mLastTime = now;
		mLastElapsed = elapsed;
	}

	/**
	 * Builds the Results bundle with score, teams, flags, scorer lists and statistics. In a league
	 * match, injuries and cards are added to the scorer lists first, and statistics go to the
	 * database only after the second half. A server keeps resending the half result every 50 ms on
	 * its own thread until the client's HALCF arrives, then opens Results; any other role opens it
	 * at once.
	 */
	public void endHalf() {
		i = new Intent(context, Results.class);
		Bundle b = new Bundle();
		b.putInt("goalLeft", mGoalsLeft);
		b.putInt("goalRight", mGoalsRight);
		b.putBoolean("penalties", penalties);
		b.putBoolean("firstHalf", mFirstHalf);
		b.putSerializable("team1", teamLeft);
		b.putSerializable("team2", teamRight);
		if (league) {
			for (PlayerParams pp : teamLeft.players) {
				if (pp.injury > 0) {
					leftGoalsShooters.add(pp.name);
					leftGoalsTime.add("INJ:" + (int) pp.injury);
				}
				if (pp.penalty > 0) {
					leftGoalsShooters.add(pp.name);
					// A penalty value below REDCARD is shown as a yellow card, and any other
					// positive value as a red one.
					leftGoalsTime.add(pp.penalty < General.REDCARD ? "YC" : "RC");
				}
			}
			for (PlayerParams pp : teamRight.players) {
				if (pp.injury > 0) {
					rightGoalsShooters.add(pp.name);
					rightGoalsTime.add("INJ:" + (int) pp.injury);
				}
				if (pp.penalty > 0) {
					rightGoalsShooters.add(pp.name);
					rightGoalsTime.add(pp.penalty < General.REDCARD ? "YC" : "RC");
				}
			}
			updatePlayed(!mFirstHalf);
			updateYellows(!mFirstHalf);
			updateReds(!mFirstHalf);
		}
		b.putSerializable("lgShooters", leftGoalsShooters);
		b.putSerializable("rgShooters", rightGoalsShooters);
		b.putSerializable("lgTimes", leftGoalsTime);
		b.putSerializable("rgTimes", rightGoalsTime);
		b.putSerializable("played", played);
		b.putSerializable("yellows", yellows);
		b.putSerializable("reds", reds);
		b.putBoolean("playerEnabled", playerEnabled);
		b.putBoolean("playerLeft", mPlayerLeft);
		b.putBoolean("championship", championship);
		b.putInt("layout", layout);
		b.putBoolean("league", league);
		b.putBoolean("challenge", challenge);
		b.putBoolean("goldenGoal", goldenGoal);
		b.putBoolean("goldenTime", goldenTime);
		b.putInt("network", network.ordinal());
		i.putExtras(b);
		if (network == NetData.Net.SERVER) {
			/* keep sending the half result until the client confirms it */
			Thread th = new Thread() {

				@Override
				public void run() {
					endConfirm = false;
					// Uses the HALFE layout that parseData reads with readChunk; lengths are
					// single bytes, from the default-charset encoding of each string.
					ByteBuffer buf = ByteBuffer.allocate(1024);
					buf.put("HALFE".getBytes());
					buf.put((byte) leftGoalsShooters.size());
					for (int n = 0; n < leftGoalsShooters.size(); n++) {
						buf.put((byte) leftGoalsShooters.get(n).getBytes().length);
						buf.put(leftGoalsShooters.get(n).getBytes());
						buf.put((byte) leftGoalsTime.get(n).getBytes().length);
						buf.put(leftGoalsTime.get(n).getBytes());
					}
					buf.put((byte) rightGoalsShooters.size());
					for (int n = 0; n < rightGoalsShooters.size(); n++) {
						buf.put((byte) rightGoalsShooters.get(n).getBytes().length);
						buf.put(rightGoalsShooters.get(n).getBytes());
						buf.put((byte) rightGoalsTime.get(n).getBytes().length);
						buf.put(rightGoalsTime.get(n).getBytes());
					}
					((Buffer) buf).rewind();
					int len = buf.remaining();
					byte[] tmp = new byte[len];
					buf.get(tmp, 0, len);
					while (!endConfirm) {
						UdpOut.send(tmp);
						try {
							Thread.sleep(50);
						} catch (Throwable thr) {
							thr.printStackTrace();
						}
					}
					serverThActive = false;
					clientThActive = false;
					MainGameView.this.context.startActivity(MainGameView.this.i);
				}
			};
			th.start();
		} else {
			context.startActivity(i);
		}
	}

	/**
	 * Adds the human's team to the appearance list: the left team in the first half, the right in
	 * the second. With updateDb, each listed id gets played + 1 inside one database transaction;
	 * nothing happens when no human plays.
	 */
	private void updatePlayed(boolean updateDb) {
		if (playerEnabled) {
			TeamParams tmp;
			if (mFirstHalf) {
				tmp = teamLeft;
			} else {
				tmp = teamRight;
			}
			for (PlayerParams pp : tmp.players) {
				addToPlayed(pp.id);
			}
			if (updateDb) {
				LeagueDBAdapter db = General.getDb(getContext());
				db.beginTransaction();
				for (Long l : played) {
					long id = l;
					LeagueStat s = db.getStat(id);
					s.played++;
					db.addUpdateState(s);
				}
				db.endTransaction();
			}
		}
	}

	/**
	 * Same pattern as updatePlayed for penalties above 0 and below REDCARD.
	 */
	private void updateYellows(boolean updateDb) {
		if (playerEnabled) {
			TeamParams tmp;
			if (mFirstHalf) {
				tmp = teamLeft;
			} else {
				tmp = teamRight;
			}
			for (PlayerParams pp : tmp.players) {
				if (pp.penalty > 0 && pp.penalty < General.REDCARD) {
					addToYellows(pp.id);
				}
			}
			if (updateDb) {
				LeagueDBAdapter db = General.getDb(getContext());
				db.beginTransaction();
				for (Long l : yellows) {
					long id = l;
					LeagueStat s = db.getStat(id);
					s.yellow++;
					db.addUpdateState(s);
				}
				db.endTransaction();
			}
		}
	}

	/**
	 * Same pattern as updatePlayed for penalties strictly above REDCARD.
	 */
	private void updateReds(boolean updateDb) {
		if (playerEnabled) {
			TeamParams tmp;
			if (mFirstHalf) {
				tmp = teamLeft;
			} else {
				tmp = teamRight;
			}
			for (PlayerParams pp : tmp.players) {
				if (pp.penalty > General.REDCARD) {
					addToReds(pp.id);
				}
			}
			if (updateDb) {
				LeagueDBAdapter db = General.getDb(getContext());
				db.beginTransaction();
				for (Long l : reds) {
					long id = l;
					LeagueStat s = db.getStat(id);
					s.red++;
					db.addUpdateState(s);
				}
				db.endTransaction();
			}
		}
	}

	/**
	 * Linear search keeps each id at most once, so a player already counted in the first half is
	 * not added again.
	 */
	private void addToPlayed(long id) {
		boolean contains = false;
		for (Long l : played) {
			long idd = l;
			if (idd == id) {
				contains = true;
				break;
			}
		}
		if (!contains) {
			played.add(Long.valueOf(id));
		}
	}

	private void addToYellows(long id) {
		boolean contains = false;
		for (Long l : yellows) {
			long idd = l;
			if (idd == id) {
				contains = true;
				break;
			}
		}
		if (!contains) {
			yellows.add(Long.valueOf(id));
		}
	}

	private void addToReds(long id) {
		boolean contains = false;
		for (Long l : reds) {
			long idd = l;
			if (idd == id) {
				contains = true;
				break;
			}
		}
		if (!contains) {
			reds.add(Long.valueOf(id));
		}
	}

	/* true when the shootout is decided before all ten shots are taken */
	private boolean breakPenalties() {
		// With 7 shots taken, toshoot is 3: the right team, whose turn it is on odd counts, has rt
		// = 2 left and the left has lf = 1. If the right leads 3:1, dif 2 > lf 1 and the shootout
		// is decided; equal scores are never decided here.
		if (PenaltyBGH.penaltyCount < 10) {
			int toshoot = 10 - PenaltyBGH.penaltyCount;
			int lf = toshoot / 2;
			int rt = toshoot / 2 + toshoot % 2;
			int dif = Math.abs(mGoalsRight - mGoalsLeft);
			if (mGoalsRight > mGoalsLeft ? lf < dif : mGoalsRight < mGoalsLeft && rt < dif) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One physics step, skipped unless mLastTime lies in the past. It advances the match clock,
	 * checks whether the half is over, handles slow motion, keeps the ball inside the bitmap,
	 * moves every element and the camera, and stores the step time.
	 */
	public void updatePhysics() {
		now = System.currentTimeMillis();
		if (mLastTime < now) {
			if (mGameStarted) {
				if (slowMode) {
					mGameTime += (now - mLastTime) / SLOW_MUL;
				} else {
					mGameTime += now - mLastTime;
				}
			}
			// left is the played time and right the half length in ms; a golden-time period counts
			// a third of it.
			long left = mGameTime - mIdleTime;
			int right = mHalfLength * 60000;
			if (goldenTime) {
				right /= 3;
			}
			// Half width of a central band that grows 20 px per second of overtime, starting at
			// 100 px; 5 s over gives 200 px.
			int min = (int) ((left - right) / 50) + 100;
			boolean over = false;
			if (penalties) {
				// A shootout ends when breakPenalties decides it, or after at least 10 shots with
				// an even count and differing scores, in both cases only once the goal celebration
				// is over.
				if ((breakPenalties() || PenaltyBGH.penaltyCount >= 10 && PenaltyBGH.penaltyCount % 2 == 0
						&& Math.abs(mGoalsRight - mGoalsLeft) > 0) && !goalHurray) {
					over = true;
				}
			} else if (left > right && Mathi.contains(Middle.x - min, 0, Middle.x + min, FieldSize.y,
					(int) mBall.getX(), (int) mBall.getY()) && mBall.getState() == Ball.State.GAME
					&& mBall.getOwner() != null || goldenTime && mGoalsLeft != mGoalsRight && !goalHurray) {
				over = true;
			}
			if (over) {
				mGameStarted = false;
				mBall.setState(Ball.State.ROUND_OVER);
				playWhistleLong();
				if (!mIsRoundOver) {
					mRoundOverTime = now;
					mIsRoundOver = true;
				}
			}
			// 2500 ms after the final whistle, the host calls endHalf; a client waits for the
			// server's HALFE.
			if (mBall.getState() == Ball.State.ROUND_OVER && mIsRoundOver && mRoundOverTime + 2500 < now) {
				mRoundOverTime = 0;
				mIsRoundOver = false;
				if (network != NetData.Net.CLIENT) {
					endHalf();
				}
			}
			float elapsed = (float) (now - mLastTime) / mGameSpeed;
			if (mBall.getLastTouch() != null && mBall.getLastTouch().isLeftTeam() != mPlayerLeft) {
				sinceSlowElapsed = 0;
			}
			// Slow motion exists only offline; it ends after SLOW_TIME units or when someone owns
			// the ball and the opponent touched it last.
			if (mGameStarted && network == NetData.Net.NONE) {
				if (mBall.getState() == Ball.State.GAME) {
					sinceSlowElapsed += elapsed;
				}
				if (slowMode) {
					sinceSlowElapsed = 0;
					slowElapsed += elapsed;
					slowLeft = (SLOW_TIME - slowElapsed) / SLOW_TIME;
					if (slowElapsed > SLOW_TIME
							|| mBall.getOwner() != null && mBall.getLastTouch().isLeftTeam() != mPlayerLeft) {
						slowMode(false);
					}
				}
			}
			// The cap keeps one step from moving things too far: a one-second stall at 1700 would
			// give 0.59 and is cut to 0.2.
			if (elapsed > 0.2f) {
				elapsed = 0.2f;
			}
			// A ball past the bitmap edge is put back one pixel inside with its speed reversed and
			// cut to a quarter, so an x speed of 40 becomes -10.
			if (mBall.getX() < 0) {
				mBall.setX(1);
				mBall.setXSpeed((float) (-mBall.getXSpeed() * 0.25));
			} else if (mBall.getX() > mBgWidth) {
				mBall.setX(mBgWidth - 1);
				mBall.setXSpeed((float) (-mBall.getXSpeed() * 0.25));
			}
			if (mBall.getY() < 0) {
				mBall.setY(1);
				mBall.setYSpeed((float) (-mBall.getYSpeed() * 0.25));
			} else if (mBall.getY() > mBgHeight) {
				mBall.setY(mBgHeight - 1);
				mBall.setYSpeed((float) (-mBall.getYSpeed() * 0.25));
			}
			for (GameElement elm : mElements) {
				elm.Go(elapsed);
			}
			for (Player plr : mPlayers) {
				plr.switchCrashSpeed();
			}
			goCameraCalcs(elapsed);
			mLastTime = now;
			mLastElapsed = elapsed;
		}
	}

	/**
	 * Repeated calls with the same value change nothing. Enabling multiplies mGameSpeed by 3 and
	 * disabling divides it back, so 1700 becomes 5100 and then 1700 again.
	 */
	public static void slowMode(boolean enable) {
		if (enable) {
			if (!slowMode) {
				mGameSpeed *= MainGameView.SLOW_MUL;
				slowMode = true;
				slowElapsed = 0;
			}
		} else {
			if (slowMode) {
				mGameSpeed /= MainGameView.SLOW_MUL;
				slowMode = false;
				slowLeft = 0;
			}
		}
	}

	/**
	 * With an owned ball the camera aims ahead of it by speed × CAMERA_SPEED; a ball at x 500 with
	 * x speed 100 gives 520. A loose ball is aimed at directly, and a non-scrolling axis stays at
	 * the bitmap centre.
	 */
	public void goCameraCalcs(float elapsed) {
		float mul;
		if (mBall.getOwner() == null) {
			mul = 0;
		} else {
			mul = CAMERA_SPEED;
		}
		int x, y;
		if (moveBgH) {
			x = (int) (mBall.getX() + mBall.getXSpeed() * mul);
		} else {
			x = mBgWidth / 2;
		}
		if (moveBgV) {
			y = (int) (mBall.getY() + mBall.getYSpeed() * mul);
		} else {
			y = mBgHeight / 2;
		}
		setCameraAt(x, y);
		goCamera(elapsed);
		centerViewAt((int) mRealCameraPosX, (int) mRealCameraPosY);
	}

	public void setCameraAt(int x, int y) {
		mCameraPosX = x;
		mCameraPosY = y;
	}

	public void setRealCameraAt(int x, int y) {
		this.mRealCameraPosX = x;
		this.mRealCameraPosY = y;
	}

	/**
	 * Offsets the bitmap so the point sits mid-canvas, clamped to [canvas − bitmap, 0] only on
	 * scrolling axes. With canvas 800 and bitmap 1106, x 200 gives 200, clamped to 0, and x 1000
	 * gives −600, clamped to −306.
	 */
	public void centerViewAt(int x, int y) {
		mBX = mCanvasWidth / 2 - x;
		mBY = mCanvasHeight / 2 - y;
		if (moveBgH) {
			if (mBX > 0) {
				mBX = 0;
			}
			if (mBX < mCanvasWidth - mBgWidth) {
				mBX = mCanvasWidth - mBgWidth;
			}
		}
		if (moveBgV) {
			if (mBY > 0) {
				mBY = 0;
			}
			if (mBY < mCanvasHeight - mBgHeight) {
				mBY = mCanvasHeight - mBgHeight;
			}
		}
	}

	/**
	 * Closes 5 × elapsed of the remaining gap on each axis, 10% at elapsed 0.02; elapsed is at
	 * most 0.2, so the factor never exceeds 1 and the camera never overshoots.
	 */
	private void goCamera(float elapsed) {
		double movx = Math.abs(mCameraPosX - mRealCameraPosX) * elapsed * 5.0;
		double movy = Math.abs(mCameraPosY - mRealCameraPosY) * elapsed * 5.0;
		if (mRealCameraPosX < mCameraPosX) {
			mRealCameraPosX += movx;
		}
		if (mRealCameraPosX > mCameraPosX) {
			mRealCameraPosX -= movx;
		}
		if (mRealCameraPosY < mCameraPosY) {
			mRealCameraPosY += movy;
		}
		if (mRealCameraPosY > mCameraPosY) {
			mRealCameraPosY -= movy;
		}
	}

	/**
	 * Drag offset from readClick, clamped on both axes so the view stays on the bitmap.
	 */
	public void setPitchViewMove(float x, float y) {
		mBX = x;
		mBY = y;
		if (-mBX > mBgWidth - mCanvasWidth) {
			mBX = -mBgWidth + mCanvasWidth;
		} else if (mBX > 0) {
			mBX = 0;
		}
		if (-mBY > mBgHeight - mCanvasHeight) {
			mBY = -mBgHeight + mCanvasHeight;
		} else if (mBY > 0) {
			mBY = 0;
		}
	}

	/**
	 * Finds the element under a finger at pitch coordinates: plr lets the human's side be picked
	 * and cpu lets the opponents be picked. A selected goalkeeper excludes the opponents. A
	 * selected player failing to take the ball is returned itself when touched within 50 scaled px
	 * of the ball. The ball wins unless the selected player is taking it or is a goalkeeper;
	 * otherwise the touched player nearest the finger, other than the selected one, is returned,
	 * or null.
	 */
	private GameElement getElementIfTouched(int x, int y, boolean plr, boolean cpu) {
		GameElement ret;
		/* goalkeepers */
		if (mSelectedPlayer != null) {
			if (mSelectedPlayer.params.function == Player.Function.GOALKEEPER
					&& (mBall.getState() != Ball.State.GOALKEEPER_LEFT || mBall.getState() != Ball.State.GOALKEEPER_RIGHT)) {
				cpu = false;
			}
			/* get failed taking player */
			if (!autoTackling && plr && mSelectedPlayer.getOrderType() == Order.Type.TAKE_BALL
					&& mSelectedPlayer.isFingerTouched(x, y)
					&& mSelectedPlayer.distanceTo(mBall) < 50.0f * SCREEN_MUL) {
				ret = mSelectedPlayer;
				return ret;
			}
		}
		/* should not touch a ball */
		if ((mSelectedPlayer != null && mSelectedPlayer.getOrderType() == Order.Type.TAKE_BALL)
				|| (mSelectedPlayer != null && mSelectedPlayer.params.function == Player.Function.GOALKEEPER)
				|| (!mBall.isFingerTouched(x, y))) {
			ret = null;
			double dist = 5000;
			for (Player p : mPlayers) {
				if (p != this.mSelectedPlayer && (cpu || p.isLeftTeam() == this.mPlayerLeft)
						&& (plr || p.isLeftTeam() != this.mPlayerLeft)) {
					if (p.isFingerTouched(x, y)) {
						double d = p.distanceTo(x, y);
						if (d < dist || ret == null) {
							dist = d;
							ret = p;
						}
					}
				}
			}
		} else {
			ret = mBall;
		}
		return ret;
	}

	/**
	 * Returns whether the previous point lies in the square of ±TOUCH_RADIUS around this one, and
	 * always stores this point: with radius 20, a previous (100,100) and a current (115,90) match.
	 */
	private boolean touchClosePrevArea(int x, int y) {
		boolean ret = false;
		if (Mathi.contains(x - TOUCH_RADIUS, y - TOUCH_RADIUS, x + TOUCH_RADIUS, y + TOUCH_RADIUS, mPrevTouchX,
				mPrevTouchY)) {
			ret = true;
		}
		mPrevTouchX = x;
		mPrevTouchY = y;
		return ret;
	}

	/**
	 * Touches arrive on the UI thread and are queued here for readClick on the game thread. The
	 * queue is accessed under a lock on clicks.
	 */
	public void writeClick(MotionEvent event) {
		synchronized (clicks) {
			clickLocked = true;
			this.clicks.add(new Click(event.getAction(), event.getX(), event.getY()));
			clickLocked = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		writeClick(event);
		return true;
	}

	EditText ed;
	Dialog dial;

	/**
	 * Opens a file-name dialog, filled with a suggested name, when there are frames to save; the
	 * save button comes back to onClick(View).
	 */
	public void saveReplay() {
		int frms = replayFrames.size();
		if (frms > 0) {
			dial = new Dialog(getContext());
			dial.setTitle(R.string.enter_filename);
			dial.setContentView(R.layout.savefile_layout);
			dial.show();
			ed = (EditText) dial.findViewById(R.id.savefile);
			ed.setText(Replays.getFileToSave(this.mFirstHalf, teamLeft.name, teamRight.name));
			Button but = (Button) dial.findViewById(R.id.save);
			but.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int frms = replayFrames.size();
		if (frms > 0) {
			int cap = 583 + frms * 167;
			ByteBuffer buf = ByteBuffer.allocate(cap);
			Replays.teamsToBuf(teamLeft, teamRight, buf);
			buf.putInt(frms);
			for (Frame frm : replayFrames) {
				frm.saveToBuf(buf);
			}
			((Buffer) buf).rewind();
			int len = buf.remaining();
			byte[] bytes = new byte[len];
			buf.get(bytes, 0, len);
			Replays.saveReplayToFile(this.getContext(), ed.getText().toString(), bytes);
		}
		dial.cancel();
	}

	/**
	 * Client side of a touch: it classifies what is under the finger, as readClick would, and
	 * sends TOUCH with G and unscaled ground coordinates, P and a shirt number, or B for the ball.
	 * Opponents count as touchable unless the selected player owns the ball. An automatic switch
	 * is sent only when it hits a player.
	 */
	private void sendTouch(Click cl, boolean autoswitch) {
		boolean allowswitch = true;
		GameElement elm;
		boolean opp = true;
		if (mBall.getOwner() != null) {
			if (mBall.getOwner().isSelected() && mSelectedPlayer == mBall.getOwner()) {
				opp = false;
			}
		}
		// 0 - none
		// 1 - player
		// 2 - ball
		// 3 - other element
		elm = getElementIfTouched((int) (cl.x - this.mBX), (int) (cl.y - this.mBY), true, opp);
		int situation;
		if (elm == null) {
			situation = 0;
		} else if (elm.getClass().getSuperclass().equals(Player.class)) {
			situation = 1;
		} else if (elm.getClass().equals(Ball.class)) {
			situation = 2;
		} else {
			situation = 3;
		}
		if (situation != 1) {
			allowswitch = false;
		}
		if (!autoswitch || allowswitch) {
			this.buf.put("TOUCH".getBytes());
			switch (situation) {
			case 0:
				this.buf.putChar('G');
				this.buf.putInt((int) ((cl.x - this.mBX) / SCREEN_MUL));
				this.buf.putInt((int) ((cl.y - this.mBY) / SCREEN_MUL));
				break;
			case 1:
				Player pl = (Player) elm;
				this.buf.putChar('P');
				this.buf.put(pl.getNumber());
				break;
			case 2:
				this.buf.putChar('B');
				break;
			default:
				break;
			}
			((Buffer) this.buf).rewind();
			this.buf.get(out);
			UdpOut.send(out);
			((Buffer) this.buf).clear();
		}
	}

	/**
	 * Drains the touch queue on the game thread. When the human's side owns the ball, opponents
	 * cannot be touched; they also cannot when the selected player is about to receive it (quick).
	 * ACTION_MOVE returns from the whole method, so events queued after it wait for the next call.
	 */
	public void readClick() {
		if (!clickLocked) {
			boolean quick = false;
			if (mSelectedPlayer != null) {
				if (mBall.canEarlyOrder(mSelectedPlayer.getX(), mSelectedPlayer.getY(), 90)
						&& mBall.getNextOwner() == mSelectedPlayer
						&& mSelectedPlayer.getOrderType() == Order.Type.TAKE_BALL
						&& mBall.getOwner() == null) {
					quick = true;
				}
			}
			while (clicks.size() > 0) {
				Click cl;
				synchronized (clicks) {
					clickLocked = true;
					cl = clicks.get(0);
					clicks.remove(0);
					clickLocked = false;
				}
				switch (cl.evt) {
				case MotionEvent.ACTION_DOWN:
					if (mGameThread.getMode() == MainGameThread.MODE_RUNNING) {
						mFlickX = cl.x;
						mFlickY = cl.y;
					}
					if (mBall.getOwner() != null && mBall.getOwner().isLeftTeam() == mPlayerLeft) {
						mClickedElement = getElementIfTouched((int) (cl.x - this.mBX), (int) (cl.y - this.mBY), true,
								false);
					} else {
						mClickedElement = getElementIfTouched((int) (cl.x - this.mBX), (int) (cl.y - this.mBY), true,
								!quick);
					}
					if (mClickedElement == null) {
						// Nothing touched: the down may start dragging the view, so its pitch
						// point and screen point are stored.
						mTouchState = TouchState.TOUCH_STATE_START_MOVING_BG;
						mBTX = cl.x - this.mBX;
						mBTY = cl.y - this.mBY;
						this.touchClosePrevArea((int) cl.x, (int) cl.y);
					} else {
						mTouchState = TouchState.TOUCH_STATE_SELECTING_TOUCHABLE;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (mTouchState == TouchState.TOUCH_STATE_MOVING_BG) {
						mTouchState = TouchState.TOUCH_STATE_NONE;
						// Releasing near the down point after dragging counts as a tap on the
						// ground; otherwise the view stays at the final drag position.
						if (!this.touchClosePrevArea((int) cl.x, (int) cl.y)) {
							setPitchViewMove(cl.x - mBTX, cl.y - mBTY);
						} else {
							if (mSelectedPlayer != null) {
								GameElement p = mSelectedPlayer;
								if (p.getClass().getSuperclass().equals(Player.class)) {
									touched(null, cl.x - this.mBX, cl.y - this.mBY);
								}
							}
						}
					} else {
						if (mTouchState != TouchState.TOUCH_STATE_MOVING_BG
								&& mTouchState != TouchState.TOUCH_STATE_SELECTING_TOUCHABLE) {
							// flicking action
							float difx = cl.x - mFlickX;
							float dify = cl.y - mFlickY;
							// A drag of at least FLICK_MARGIN on either axis is a flick, and
							// shorter is a tap: with a margin of 42, (30,50) flicks and (30,40)
							// taps. Flicks act only while running.
							if (mGameThread.getMode() != MainGameThread.MODE_PAUSE
									&& !(Math.abs(difx) < FLICK_MARGIN && Math.abs(dify) < FLICK_MARGIN)) {
								if (mGameThread.getMode() == MainGameThread.MODE_RUNNING) {
									flick(difx, dify);
								}
							} else {
								if (network == NetData.Net.CLIENT) {
									sendTouch(cl, false);
								} else {
									if (mSelectedPlayer != null) {
										touched(null, cl.x - this.mBX, cl.y - this.mBY);
									}
								}
							}
						} else {
							if (mTouchState == TouchState.TOUCH_STATE_SELECTING_TOUCHABLE) {
								float difx = cl.x - mFlickX;
								float dify = cl.y - mFlickY;
								GameElement elm;
								if (mBall.getOwner() != null && mBall.getOwner().isLeftTeam() == mPlayerLeft) {
									elm = getElementIfTouched((int) (cl.x - this.mBX), (int) (cl.y - this.mBY), true,
											false);
								} else {
									elm = getElementIfTouched((int) (cl.x - this.mBX), (int) (cl.y - this.mBY), true,
											!quick);
								}
								// The same element under the finger at down and up is a tap on it;
								// element touches ignore the coordinates passed.
								if (mClickedElement == elm) {
									if (network == NetData.Net.CLIENT) {
										sendTouch(cl, false);
									} else {
										touched(mClickedElement, 0.0f, 0.0f);
									}
								} else {
									if ((Math.abs(difx) >= FLICK_MARGIN || Math.abs(dify) >= FLICK_MARGIN)
											&& mGameThread.getMode() == MainGameThread.MODE_RUNNING) {
										flick(difx, dify);
									} else {
										mTouchState = TouchState.TOUCH_STATE_NONE;
									}
								}
							}
						}
					}
					flickMoves.clear();
					break;
				case MotionEvent.ACTION_MOVE:
					// While paused, a drag moves the view; while running, the path is recorded for
					// ballSwing.
					if (mGameThread.getMode() == MainGameThread.MODE_PAUSE) {
						if (mTouchState == TouchState.TOUCH_STATE_START_MOVING_BG
								|| mTouchState == TouchState.TOUCH_STATE_MOVING_BG) {
							mTouchState = TouchState.TOUCH_STATE_MOVING_BG;
							float dx = cl.x - mBTX;
							float dy = cl.y - mBTY;
							setPitchViewMove(dx, dy);
						}
					} else {
						flickMoves.add(new Point((int) cl.x, (int) cl.y));
					}
					return;
				}
			}
		}
	}

	/**
	 * Toggles pause; resuming also ends any automatic replay and the goal celebration.
	 */
	public void onMenuResumeClicked() {
		if (mGameThread.getMode() == MainGameThread.MODE_RUNNING) {
			mGameThread.pause(false);
		} else {
			mGameThread.unpause(false);
			autoReplay = false;
			goalHurray = false;
		}
	}

	/**
	 * Swing from the drag curvature: the average signed distance of the intermediate points from
	 * the straight line between the first and last point, divided by 2.75, truncated and clamped
	 * to ±10. An average of 11 px gives 4. The side sign comes from Mathi.isLeftFrom against a
	 * vector a quarter turn from the drag direction. Fewer than three points give 0.
	 */
	public int ballSwing() {
		double cndex, cndey;
		Point b = flickMoves.get(0);
		Point e = flickMoves.get(flickMoves.size() - 1);
		double dirAng = Math.atan2((double) b.y - e.y, (double) b.x - e.x);
		cndex = Math.cos(dirAng - Math.PI / 2) * 10;
		cndey = Math.sin(dirAng - Math.PI / 2) * 10;
		float distsum = 0;
		for (int i = 1; i < flickMoves.size() - 1; i++) {
			Point p = flickMoves.get(i);
			float difx = b.x - p.x;
			float dify = b.y - p.y;
			boolean left;
			if (Mathi.isLeftFrom(difx, dify, cndex, cndey) > 0) {
				left = true;
			} else {
				left = false;
			}
			float dist;
			// Vertical and horizontal lines are measured directly; any other line uses the foot of
			// the perpendicular through the point.
			if (b.x == e.x) {
				dist = Math.abs((float) b.x - (float) p.x);
			} else if (b.y == e.y) {
				dist = Math.abs((float) b.y - (float) p.y);
			} else {
				float a1 = (float) (e.y - b.y) / (float) (e.x - b.x);
				float b1 = (float) ((b.y * e.x - b.x * e.y)) / (float) (e.x - b.x);
				float a2 = -1 / (a1);
				float b2 = p.y - p.x * a2;
				float cx = (b2 - b1) / (a1 - a2);
				float cy = (a1 * b2 - b1 * a2) / (a1 - a2);
				dist = (float) Math.sqrt((p.x - cx) * (p.x - cx) + (p.y - cy) * (p.y - cy));
			}
			if (left) {
				distsum -= dist;
			} else {
				distsum += dist;
			}
		}
		int i;
		if ((flickMoves.size() - 2) > 0) {
			float avr = distsum / (float) (flickMoves.size() - 2);
			flickMoves.clear();
			i = (int) (avr / 2.75);
			if (i > 10) {
				i = 10;
			} else if (i < -10) {
				i = -10;
			}
		} else {
			i = 0;
		}
		return i;
	}

	/**
	 * A shot is allowed in open play, goalkeeper, foul and corner states when the selected player
	 * owns the ball, a team-mate owns it, or the ball is loose and the selected player is taking
	 * it. The target is the player's position plus the drag × 1.35: a player at (400,300) and a
	 * drag of (100,−40) aim at (535,246).
	 */
	private void flick(float x, float y) {
		if ((mBall.getState() == Ball.State.GAME || mBall.getState() == Ball.State.GOALKEEPER_LEFT
				|| mBall.getState() == Ball.State.GOALKEEPER_RIGHT || mBall.getState() == Ball.State.FOUL_LEFT
				|| mBall.getState() == Ball.State.FOUL_RIGHT || mBall.getState() == Ball.State.CORNER_LEFT_DOWN
				|| mBall.getState() == Ball.State.CORNER_LEFT_UP
				|| mBall.getState() == Ball.State.CORNER_RIGHT_DOWN || mBall.getState() == Ball.State.CORNER_RIGHT_UP)
				&& mSelectedPlayer != null
				&& ((mBall.getOwner() != null) ? (mBall.getOwner().isLeftTeam() == mSelectedPlayer.isLeftTeam()) : ((mSelectedPlayer
						.getOrder() != null) && (mSelectedPlayer.getOrderType() == Order.Type.TAKE_BALL)))) {
			int swing = ballSwing();
			if (network == NetData.Net.CLIENT) {
				buf.put("KICK_".getBytes());
				// 0 tells the server the shot replaces the current order, and 1 queues it as the
				// next order; coordinates are sent unscaled.
				buf.put(mBall.getOwner() == mSelectedPlayer ? (byte) 0 : (byte) 1);
				buf.putFloat((mSelectedPlayer.getX() + x * 1.35f) / SCREEN_MUL);
				buf.putFloat((mSelectedPlayer.getY() + y * 1.35f) / SCREEN_MUL);
				buf.putInt(swing);
				((Buffer) buf).rewind();
				buf.get(out);
				UdpOut.send(out);
				((Buffer) buf).clear();
			} else {
				if (mBall.getOwner() == mSelectedPlayer) {
					Order ord = mSelectedPlayer.getOrder();
					ord.setPlace(mSelectedPlayer.getX() + x * 1.35f, mSelectedPlayer.getY() + y * 1.35f);
					ord.setType(Order.Type.SHOOT);
					ord.extra = swing;
					ord.setByUser(true);
				} else {
					Order ord = mSelectedPlayer.getNextOrder();
					ord.setPlace(mSelectedPlayer.getX() + x * 1.35f, mSelectedPlayer.getY() + y * 1.35f);
					ord.setType(Order.Type.SHOOT);
					ord.extra = swing;
					ord.setByUser(true);
					mSelectedPlayer.setNextOrder(ord);
				}
			}
		}
	}

	/**
	 * Changes the selection without passing selection logic or checking playerEnabled; the client
	 * uses it to mirror the server's choice.
	 */
	public void justSelectPlayer(Player pl) {
		if (mSelectedPlayer != null) {
			mSelectedPlayer.setJustSelected(false);
		}
		mSelectedPlayer = pl;
		mSelectedPlayer.setJustSelected(true);
	}

	/**
	 * Does nothing when no human plays; the old selection is cleared before the new one is set,
	 * both with the pass flag.
	 */
	public void selectPlayer(Player pl, boolean pass) {
		if (playerEnabled) {
			if (this.mSelectedPlayer != null) {
				this.mSelectedPlayer.setSelected(false, pass);
			}
			this.mSelectedPlayer = pl;
			this.mSelectedPlayer.setSelected(true, pass);
		}
	}

	/**
	 * Server-side record of the client's selection, without a playerEnabled check.
	 */
	public void selectClPlayer(Player pl, boolean pass) {
		if (this.mSelectedClPlayer != null) {
			this.mSelectedClPlayer.setClSelected(false, pass);
		}
		this.mSelectedClPlayer = pl;
		this.mSelectedClPlayer.setClSelected(true, pass);
	}
}
