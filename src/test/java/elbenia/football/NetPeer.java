/*
 * Plays one side of a network match inside Robolectric, as host or client according to net.role.
 * It coordinates with the other side only through empty signal files in net.dir and its own
 * <role>.seen log there. run walks the menus to Manage: the host through the network button and
 * game settings, the client through ClientActivity, connecting by search or by a typed address.
 * Each half then builds MainGameActivity, and play drives its game thread on this thread through a
 * fake SurfaceHolder whose unlockCanvasAndPost acts as the per-frame hook. With net.halves 0, a
 * single game ends on a move count or on the other side's done file instead of on Results.
 */
package elbenia.football;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.Spinner;

import elbenia.football.ai.Order;
import elbenia.football.game.Player;
import elbenia.football.misc.TeamParams;
import elbenia.football.views.MainGameView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * One side of a network match, host or client, run in its own network namespace (see README and
 * NetworkTest). Not a *Test: surefire runs it only when asked. System properties: net.role
 * (host|client), net.dir (a folder both sides see, for the start signals and what each side
 * reached), net.peer (client: the host's address to type, or "search"), net.halves (1 or 2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = {"elbenia.football.game", "elbenia.football.views",
		"elbenia.football.ai"})
public class NetPeer {

	// The least number of milliseconds the main looper clock advances per drawn frame; read from
	// net.step, 40 by default.
	static final long STEP = Long.getLong("net.step", 40);
	// Deadline in milliseconds shared by waitFile, waitNext and each play call; read from
	// net.wait.
	static final long WAIT = Long.getLong("net.wait", 240000);
	File dir = new File(System.getProperty("net.dir", "/tmp/netpeer"));
	int halves = Integer.getInteger("net.halves", 2);
	// The last position checksum seen by play's frame hook, so that a change counts as a move.
	float lastSum;
	// Everything noted so far. note rewrites the whole <role>.seen file from it each time, so a
	// reader such as NetworkTest sees whole lines.
	StringBuilder seen = new StringBuilder();

	// Runs the app's queued main-looper work; without it, work the app posts would stay queued
	// while this thread waits or sleeps.
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Polls every 100 ms for the other side's signal file, idling the looper between checks, and
	// fails with "no <name>" once WAIT has passed.
	void waitFile(String name) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (!new File(dir, name).exists()) {
			assertTrue("no " + name, System.currentTimeMillis() < end);
			idle();
			Thread.sleep(100);
		}
	}

	// Printed with a NETPEER prefix for the process log, and appended to seen before the file is
	// rewritten.
	void note(String line) throws Exception {
		System.out.println("NETPEER " + line);
		seen.append(line).append('\n');
		Files.writeString(new File(dir, System.getProperty("net.role") + ".seen").toPath(), seen);
	}

	// Polls every 50 ms, idling first so a start posted by a click can happen, and returns the
	// first started Intent. It fails after WAIT if none appears.
	Intent waitNext(Activity a) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent n = shadowOf(a).getNextStartedActivity();
			if (n != null) {
				return n;
			}
			Thread.sleep(50);
		}
		fail("nothing started from " + a.getClass().getSimpleName());
		return null;
	}

	// Like a plain next-Activity hop but waiting up to WAIT, since a step that depends on the
	// other side can take real time.
	@SuppressWarnings("unchecked")
	<T extends Activity> T next(Activity a, Class<T> c) throws Exception {
		Intent i = waitNext(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Runs the game loop on this thread, as the surface would, until the next screen starts. */
	Intent play(final MainGameActivity g, final boolean client) throws Exception {
		// Single-element arrays hold the counters because the anonymous holder can only capture
		// effectively final locals. frames counts drawn frames and moves counts checksum changes.
		// kicked holds the frame of the last kick or seen shoot order, starting low so the first
		// chance is not held back. last holds the wall time of the previous frame.
		final MainGameView v = (MainGameView) g.findViewById(R.id.football);
		final Bitmap bmp = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		final int[] frames = {0};
		final int[] moves = {0};
		final int[] kicked = {-1000};
		final long[] last = {System.currentTimeMillis()};
		final long end = System.currentTimeMillis() + WAIT;
		// The game thread then draws into the 800x480 bitmap through this holder instead of a real
		// surface.
		g.mGameThread.mSurfaceHolder = new SurfaceHolder() {
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
			public Canvas lockCanvas() { return new Canvas(bmp); }
			public Canvas lockCanvas(Rect dirty) { return new Canvas(bmp); }
			public void unlockCanvasAndPost(Canvas canvas) {
				// the game clock runs at least as fast as the real one, which the peer's timeouts use
				long now = System.currentTimeMillis();
				// Example: with STEP 40, a frame 10 ms after the last advances the clock 40 ms,
				// while one 120 ms after advances it 120 ms.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(STEP, now - last[0])));
				last[0] = now;
				frames[0]++;
				// Every 250 frames, a status line goes to the log: game time, score, mode, ball
				// position and both selections.
				if (frames[0] % 250 == 0) {
					System.out.println("NETPEER frame " + frames[0] + " time " + (int) (v.mGameTime / 1000) + " score "
							+ v.mGoalsLeft + ":" + v.mGoalsRight + " mode " + g.mGameThread.getMode() + " ball "
							+ (int) v.mBall.getX() + "," + (int) v.mBall.getY() + " sel " + num(v.getSelected()) + " clSel "
							+ num(v.getClSelected()));
				}
				if (client && frames[0] % 300 == 200) {
					System.out.println("NETPEER client sel after tap " + num(v.getSelected()));
				}
				// The side whose role equals net.quit answers the quit dialog positively at frame
				// 300, as a user leaving the match would.
				if (frames[0] == 300 && System.getProperty("net.role").equals(System.getProperty("net.quit"))) {
					System.out.println("NETPEER quits");
					v.onClick((DialogInterface) null, DialogInterface.BUTTON_POSITIVE);
				}
				// The client kicks when its selected player holds the ball, at most once every 100
				// frames. The kick is a drag from the player's screen position (game coordinates
				// plus mBX and mBY) 150 px along x, signed by mPlayerLeft, through a midpoint 5 px
				// off the line.
				Player own = v.mBall.getOwner();
				if (client && own != null && own == v.getSelected() && frames[0] > kicked[0] + 100) {
					kicked[0] = frames[0];
					float x = own.getX() + v.mBX, y = own.getY() + v.mBY, dx = v.mPlayerLeft ? 150 : -150;
					System.out.println("NETPEER client kicks with " + own.getNumber());
					v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
					v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx / 2, y + 5, 0));
					v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y, 0));
					v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y, 0));
				}
				// On the host, the client's selected player holding a user-given SHOOT order shows
				// the kick arrived. kicked is refreshed on every such frame, so a run of these
				// frames logs once unless more than 20 frames pass without the order.
				Order o = v.getClSelected() == null ? null : v.getClSelected().getOrder();
				boolean shoot = !client && o != null && o.getType() == Order.Type.SHOOT && o.isByUser();
				if (shoot && frames[0] > kicked[0] + 20) {
					System.out.println("NETPEER host: client's player " + num(v.getClSelected()) + " shoots as told");
				}
				if (shoot) {
					kicked[0] = frames[0];
				}
				// Reports who owns the ball 15 frames after the client's last kick.
				if (client && frames[0] == kicked[0] + 15) {
					System.out.println("NETPEER client 15 frames after kick: owner " + num(own));
				}
				// At frames 150, 450, 750 and so on, the client taps the first player of its own
				// side that is neither selected nor a goalkeeper. Frame 200 of each 300 logs the
				// selection that results.
				if (client && frames[0] % 300 == 150) {
					for (Player p : v.mPlayers) {
						if (p.isLeftTeam() == v.mPlayerLeft && p.getNumber() != num(v.getSelected())
								&& p.getParams().function != Player.Function.GOALKEEPER) {
							System.out.println("NETPEER client taps player " + p.getNumber());
							v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.getX() + v.mBX, p.getY() + v.mBY, 0));
							v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.getX() + v.mBX, p.getY() + v.mBY, 0));
							break;
						}
					}
				}
				// Checksum 3x + y over all players; a change from the last frame counts as one
				// move. Example: one player moving 1 px right raises the sum by 3.
				float sum = 0;
				for (Player p : v.mPlayers) {
					sum += p.getX() * 3 + p.getY();
				}
				if (sum != lastSum) {
					moves[0]++;
					lastSum = sum;
				}
				// The loop ends when the next screen has started or the deadline passes. In a
				// single-game run (halves 0), it also ends once the client has counted 30 moves or
				// the host sees client.done.
				if (shadowOf(g).peekNextStartedActivity() != null || System.currentTimeMillis() > end
						|| halves == 0 && (client ? moves[0] >= 30 : new File(dir, "client.done").exists())) {
					g.mGameThread.setRunning(false);
				}
			}
			public Rect getSurfaceFrame() { return new Rect(0, 0, 800, 480); }
			public Surface getSurface() { return null; }
		};
		System.out.println("NETPEER thread state " + g.mGameThread.getState());
		// run executes on this thread rather than starting the thread, so it returns only after
		// the hook calls setRunning(false).
		v.networkInit();
		g.mGameThread.setRunning(true);
		g.mGameThread.run();
		note("frames " + frames[0] + " moves " + moves[0] + " score " + v.mGoalsLeft + ":" + v.mGoalsRight);
		// A single-game run returns without waiting for Results.
		return halves == 0 ? null : waitNext(g);
	}

	// Gives 0 for no player; used in logs and when comparing against player numbers.
	static int num(Player p) {
		return p == null ? 0 : p.getNumber();
	}

	// The noted line, with network 1 for the host or 2 for the client, is what NetworkTest matches
	// for each side.
	void game(Intent i) throws Exception {
		TeamParams t1 = (TeamParams) i.getExtras().getSerializable("team1");
		TeamParams t2 = (TeamParams) i.getExtras().getSerializable("team2");
		note("game firstHalf=" + i.getExtras().getBoolean("firstHalf") + " team1=" + t1.name + " team2=" + t2.name
				+ " players=" + t1.players.size() + "," + t2.players.size() + " network=" + i.getExtras().getInt("network"));
	}

	@Test
	public void run() throws Exception {
		// The two roles signal in opposite order. The client creates client.ready once its screen
		// exists, then waits for host.listening. The host waits for client.ready before pressing
		// the network button and confirming, and creates host.listening after idling.
		boolean host = System.getProperty("net.role").equals("host");
		Activity before;
		if (host) {
			MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
			waitFile("client.ready");
			menu.findViewById(R.id.networkButton).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			new File(dir, "host.listening").createNewFile();
			GameSettings gs = next(menu, GameSettings.class);
			note("connectedTo " + GameSettings.connectedTo);
			((Spinner) gs.findViewById(R.id.gameTime)).setSelection(0);
			gs.findViewById(R.id.selTeam).performClick();
			TeamsSelect ts = next(gs, TeamsSelect.class);
			ts.findViewById(R.id.startButton).performClick();
			before = next(ts, Manage.class);
		} else {
			ClientActivity c = Robolectric.buildActivity(ClientActivity.class).setup().get();
			new File(dir, "client.ready").createNewFile();
			waitFile("host.listening");
			Thread.sleep(1000);
			// net.peer "search" (the default) presses search_server; any other value is typed as
			// the host's address, and connect_phones is pressed.
			String peer = System.getProperty("net.peer", "search");
			if (peer.equals("search")) {
				c.findViewById(R.id.search_server).performClick();
			} else {
				((EditText) c.findViewById(R.id.server_ip)).setText(peer);
				c.findViewById(R.id.connect_phones).performClick();
			}
			TeamsSelect ts = next(c, TeamsSelect.class);
			((Spinner) ts.findViewById(R.id.teams1)).setSelection(1);
			idle();
			ts.findViewById(R.id.startButton).performClick();
			before = next(ts, Manage.class);
		}
		// Both roles reach Manage here, and its Continue starts the match on each side.
		note("manage");
		before.findViewById(R.id.cont).performClick();
		// Single-game mode plays once with no halves loop, then creates this role's done file; the
		// host's play watches for client.done.
		if (halves == 0) {
			Intent gi = waitNext(before);
			game(gi);
			play(Robolectric.buildActivity(MainGameActivity.class, gi).setup().get(), !host);
			new File(dir, host ? "host.done" : "client.done").createNewFile();
		}
		// Each half waits for the match Intent from the screen before it, so after the first half
		// it comes from Results' Continue.
		for (int half = 1; half <= halves; half++) {
			Intent gi = waitNext(before);
			game(gi);
			MainGameActivity g = Robolectric.buildActivity(MainGameActivity.class, gi).setup().get();
			Intent ri = play(g, !host);
			// With net.quit set, the first half ends on whatever screen the quit led to; that
			// screen is noted by short name and the run stops.
			if (System.getProperty("net.quit") != null) {
				note("quit: " + ri.getComponent().getShortClassName());
				return;
			}
			assertEquals(Results.class.getName(), ri.getComponent().getClassName());
			note("results half " + half + " goals " + ri.getExtras().getInt("goalLeft") + ":" + ri.getExtras().getInt("goalRight")
					+ " team1=" + ((TeamParams) ri.getExtras().getSerializable("team1")).name);
			before = Robolectric.buildActivity(Results.class, ri).setup().get();
			before.findViewById(R.id.cont).performClick();
		}
		// After two halves, Results' Continue leads to one further screen, which is noted by short
		// name.
		if (halves == 2) {
			Intent m = waitNext(before);
			note("after full time " + m.getComponent().getShortClassName());
		}
	}
}
