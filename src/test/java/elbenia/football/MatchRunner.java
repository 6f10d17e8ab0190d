package elbenia.football;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.time.Duration;

import elbenia.football.game.MainGameThread;

/**
 * Plays a started MainGameActivity under Robolectric. Robolectric never creates the SurfaceView's surface, so the
 * game thread is not started; this runs the thread's own run() loop on the test thread instead, one frame per
 * FRAME_MS of Robolectric's clock (the main looper is idled by that much after each frame). The test class needs
 * {@code @Config(instrumentedPackages = MatchRunner.CLOCK)} so that System.currentTimeMillis() in the game reads
 * that clock.
 */
public final class MatchRunner {

	public static final String[] CLOCK = { "elbenia.football.game", "elbenia.football.views", "elbenia.football.ai" };
	public static final int FRAME_MS = 40;

	private MatchRunner() {
	}

	/**
	 * Runs the game loop until the match starts another Activity (Results at the end of a half, MainMenu, ...) or
	 * until clockMillis have passed. Returns that Intent, taken off the queue, or null.
	 */
	public static Intent play(MainGameActivity game, long clockMillis) {
		final MainGameThread thread = game.mGameThread;
		final long[] left = { clockMillis };
		final Intent[] started = { null };
		final SurfaceHolder real = thread.mSurfaceHolder;
		thread.mSurfaceHolder = new SurfaceHolder() {
			public Canvas lockCanvas(Rect dirty) {
				// A new small canvas per frame: Robolectric's canvas keeps a log of every draw.
				return new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			}

			public void unlockCanvasAndPost(Canvas canvas) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
				left[0] -= FRAME_MS;
				started[0] = shadowOf(game).getNextStartedActivity();
				if (started[0] != null || left[0] <= 0) {
					thread.setRunning(false);
				}
			}

			public Canvas lockCanvas() { return lockCanvas(null); }
			public void addCallback(Callback callback) { }
			public void removeCallback(Callback callback) { }
			public boolean isCreating() { return false; }
			public void setType(int type) { }
			public void setFixedSize(int width, int height) { }
			public void setSizeFromLayout() { }
			public void setFormat(int format) { }
			public void setKeepScreenOn(boolean screenOn) { }
			public Rect getSurfaceFrame() { return real.getSurfaceFrame(); }
			public Surface getSurface() { return real.getSurface(); }
		};
		thread.setRunning(true);
		try {
			thread.run();
		} finally {
			thread.mSurfaceHolder = real;
		}
		return started[0];
	}

	/** Plays up to 15 minutes of clock: enough for the longest half (9 minutes) and its overtime. */
	public static Intent playHalf(MainGameActivity game) {
		return play(game, 15 * 60000);
	}
}
