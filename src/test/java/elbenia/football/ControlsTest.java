package elbenia.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import elbenia.football.ai.Order;
import elbenia.football.game.Ball;
import elbenia.football.game.MainGameThread;
import elbenia.football.game.Player;
import elbenia.football.views.MainGameView;

/** The human's in-game controls, driven by touches and keys on the MainGameView of a running friendly. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = { "elbenia.football.game", "elbenia.football.views",
		"elbenia.football.ai" })
public class ControlsTest {

	private MainGameActivity game;
	private MainGameView view;

	@Before
	public void kickOff() {
		game = FriendlyMatchTest.kickOff(R.id.friendlyButton, 3, 7);
		view = game.mGameThread.mView;
		// Android reports the surface size when it creates the surface; Robolectric creates none.
		view.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
	}

	/** A touch at a point of the pitch, sent to the view in its own pixels. */
	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + view.mBX, y + view.mBY, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		MatchRunner.play(game, MatchRunner.FRAME_MS);
	}

	/** A swipe dx pixels to the right, starting beside the player. */
	private void flick(Player from, float dx) {
		touch(MotionEvent.ACTION_DOWN, from.getX(), from.getY() + 30);
		touch(MotionEvent.ACTION_MOVE, from.getX() + dx / 4, from.getY() + 30);
		touch(MotionEvent.ACTION_UP, from.getX() + dx, from.getY() + 30);
	}

	/** Plays frame by frame until the condition holds; false if the half ends or maxMillis pass first. */
	private boolean until(long maxMillis, BooleanSupplier condition) {
		for (long t = 0; !condition.getAsBoolean(); t += MatchRunner.FRAME_MS) {
			if (t > maxMillis || MatchRunner.play(game, MatchRunner.FRAME_MS) != null) {
				return false;
			}
		}
		return true;
	}

	private boolean humanHasBall() {
		return view.mBall.getState() == Ball.State.GAME && view.mBall.getOwner() != null
				&& view.mBall.getOwner() == view.getSelected();
	}

	private double space(Player pl) {
		double d = Double.MAX_VALUE;
		for (Player p : view.mPlayers) {
			if (p.isLeftTeam() != pl.isLeftTeam()) {
				d = Math.min(d, p.distanceTo(pl));
			}
		}
		return d;
	}

	/** The human's outfield player on screen, other than the selected one, with most room around him. */
	private Player freeMate() {
		Player best = null;
		for (Player p : view.mPlayerLeft ? view.mLeftTeam : view.mRightTeam) {
			if (p != view.getSelected() && p.getParams().function != Player.Function.GOALKEEPER
					&& view.RealScreen.contains((int) p.getX(), (int) p.getY()) && (best == null || space(p) > space(best))) {
				best = p;
			}
		}
		return best;
	}

	@Test
	public void tappingAnOwnPlayerSelectsHimAndTheBallOwnerPassesToHim() {
		assertTrue(until(60000, () -> view.mBall.getState() == Ball.State.GAME && view.mBall.getOwner() != null
				&& view.mBall.getOwner().isLeftTeam() != view.mPlayerLeft));
		Player mate = freeMate();
		tap(mate.getX(), mate.getY());
		assertSame(mate, view.getSelected());

		assertTrue(until(60000, this::humanHasBall));
		Player passer = view.getSelected();
		Player target = freeMate();
		tap(target.getX(), target.getY());
		assertSame(target, view.getSelected());
		assertSame(target, passer.getOrder().getPlayerTarget());
		assertTrue(until(1000, () -> view.mBall.getOwner() != passer));
		assertTrue(Math.hypot(view.mBall.getXSpeed(), view.mBall.getYSpeed()) > 50);
	}

	@Test
	public void flickingFromTheBallOwnerShootsTheWayOfTheFlick() {
		boolean[] shot = { false };
		for (int tries = 0; tries < 10 && !shot[0]; tries++) {
			assertTrue(until(60000, this::humanHasBall));
			Player shooter = view.getSelected();
			flick(shooter, 200);
			MatchRunner.play(game, MatchRunner.FRAME_MS);
			assertEquals(Order.Type.SHOOT, shooter.getOrderType());
			until(1500, () -> view.mBall.getOwner() != shooter);
			shot[0] = view.mBall.getLastTouch() == shooter && view.mBall.getXSpeed() > 100;
		}
		assertTrue(shot[0]);
	}

	@Test
	@Config(qualifiers = "+hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the pitch at the screen's density
	public void aShortFlickOnADenserScreenShootsWithTheSamePowerOnThePitch() {
		MainGameView.mBackgroundImage = null; // kept from any match before: decoded again for this screen
		kickOff();
		assertEquals(1.5f, MainGameView.SCREEN_MUL, 0.01f);
		double[] speed = { 0 };
		for (int tries = 0; tries < 10 && speed[0] == 0; tries++) {
			// out of his own goal area, where a kick is a clearance of its own power
			assertTrue(until(60000, () -> humanHasBall()
					&& !view.GoalArea.get(view.mPlayerLeft).contains((int) view.getSelected().getX(), (int) view.getSelected().getY())));
			Player shooter = view.getSelected();
			flick(shooter, 70);
			until(1500, () -> {
				if (view.mBall.getOwner() != shooter && view.mBall.getLastTouch() == shooter) speed[0] = Math.hypot(view.mBall.getXSpeed(), view.mBall.getYSpeed());
				return view.mBall.getOwner() != shooter;
			});
		}
		// a short shot is raised to the least power, sqrt(95000) on a screen of SCREEN_MUL 1, in the screen's own scale
		assertTrue(speed[0] + "", speed[0] / MainGameView.SCREEN_MUL > 280);
	}

	@Test
	public void aFoulStillToBeWhistledWhenTimeIsUpLetsTheHalfEnd() {
		assertTrue(until(60000, () -> view.mBall.getState() == Ball.State.GAME));
		view.mGameTime = view.getHalfLength() * 60000L;
		assertTrue(until(120000, () -> view.mBall.getState() == Ball.State.ROUND_OVER));
		// a slide's contact just before the final whistle: the foul is whistled 0.6 s after it
		Player fouler = view.mLeftTeam.get(0);
		ReflectionHelpers.setField(fouler, "foulPlace", new android.graphics.Point((int) fouler.getX(), (int) fouler.getY()));
		ReflectionHelpers.setField(fouler, "fouled", true);
		android.content.Intent next = MatchRunner.play(game, 5000);
		assertNotNull(next);
		assertEquals(Results.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aGoalTakenBackForAFoulJustBeforeItIsNotCountedForTheScorer() {
		assertTrue(until(60000, () -> view.mBall.getState() == Ball.State.GAME && view.mBall.getOwner() != null
				&& view.mBall.getOwner().isLeftTeam()));
		Player scorer = view.mBall.getOwner();
		int goals = scorer.getParams().goals;
		// his side fouled a moment ago, and his loose ball goes into the right goal before the whistle
		ReflectionHelpers.setField(scorer, "foulPlace", new android.graphics.Point((int) scorer.getX(), (int) scorer.getY()));
		ReflectionHelpers.setField(scorer, "fouled", true);
		view.mBall.setOwner(null);
		view.mBall.setX(view.PitchSize.right - 20);
		view.mBall.setY(view.PitchSize.centerY());
		view.mBall.setXSpeed(400);
		view.mBall.setYSpeed(0);
		assertTrue(until(2000, () -> view.mBall.getState() == Ball.State.FOUL_RIGHT));
		assertEquals(0, view.mGoalsLeft);
		assertEquals(goals, scorer.getParams().goals);
	}

	@Test
	public void tappingTheBallAfterKeepingItLongEnoughStartsSlowMotion() {
		assertTrue(until(60000, this::humanHasBall));
		tap(view.mBall.getX(), view.mBall.getY()); // too soon after the opponent touched it
		assertFalse(MainGameView.slowMode);
		int speed = MainGameView.mGameSpeed;
		// The cooldown is over once the human has kept the ball SINCE_SLOW_TIME since the opponent touched it.
		assertTrue(until(60000, this::humanHasBall));
		MainGameView.sinceSlowElapsed = MainGameView.SINCE_SLOW_TIME + 1;
		tap(view.mBall.getX(), view.mBall.getY());
		assertTrue(MainGameView.slowMode);
		assertEquals(speed * 3, MainGameView.mGameSpeed);
	}

	@Test
	public void volumeKeysChangeTheStoredVolumeWithAWhistle() {
		SoundPool pool = ReflectionHelpers.getField(view.sounds, "mSoundPool");
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int volume = Prefs.getVolume(view.sounds.prefs);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, Prefs.getVolume(view.sounds.prefs));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.whistle1));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(volume, Prefs.getVolume(view.sounds.prefs));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(MainGameThread.MODE_PAUSE, game.mGameThread.getMode()); // any key pauses the match
	}

	@Test
	public void afterAGoalAndItsReplayTappingAnOwnPlayerSelectsHimAgain() {
		assertTrue(until(60000, () -> view.mBall.getState() == Ball.State.GAME));
		// A loose ball on its way into the right goal, so that the match counts a goal at once.
		view.mBall.setOwner(null);
		view.mBall.setX(view.PitchSize.right - 20);
		view.mBall.setY(view.PitchSize.centerY());
		view.mBall.setXSpeed(400);
		view.mBall.setYSpeed(0);
		assertTrue(until(5000, () -> view.mGoalsLeft + view.mGoalsRight > 0));
		assertTrue(until(5000, () -> game.mGameThread.getMode() == MainGameThread.MODE_REPLAY));
		game.findViewById(R.id.menu_resume).performClick(); // skip the instant replay
		assertEquals(MainGameThread.MODE_RUNNING, game.mGameThread.getMode());
		assertTrue(until(30000, () -> view.mBall.getState() == Ball.State.GAME));
		Player mate = freeMate();
		assertNotNull(mate);
		tap(mate.getX(), mate.getY());
		assertSame(mate, view.getSelected());
	}
}
