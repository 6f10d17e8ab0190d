/*
 * Exercises replay files end to end. saveFromMatch reaches a friendly match through the menus,
 * runs a few game-loop passes by hand and saves replays from the pause menu. The tests then check
 * the saved file names, list and delete replays in ReplayList, watch one in WatchReplay, and feed
 * the list unreadable files. Each test builds its own MainMenu into menu before calling the
 * helpers that navigate from it. Replays.getFolder is where files are written and read, so the
 * unreadable-file test can put files there directly.
 */
package elbenia.football;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import elbenia.football.misc.Frame;
import elbenia.football.misc.PlayerView;
import elbenia.football.misc.Replays;
import elbenia.football.views.MainGameView;
import elbenia.football.views.ReplayView;

/** J5-J7: save a replay from a friendly match, list and delete it, watch it; unreadable files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ReplayTest {

	/**
	 * Set at the start of each test; saveFromMatch and openList start from it.
	 */
	private MainMenu menu;

	/**
	 * Reads the Intent the last click started without idling the looper, checks its class, and
	 * builds that Activity with setup.
	 */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** MainMenu › Friendly › Select teams › Start › Continue, then some game-loop passes; saves under each name. */
	private void saveFromMatch(String... names) throws Exception {
		menu.findViewById(R.id.friendlyButton).performClick();
		GameSettings settings = next(menu, GameSettings.class);
		settings.findViewById(R.id.selTeam).performClick();
		TeamsSelect select = next(settings, TeamsSelect.class);
		select.findViewById(R.id.startButton).performClick();
		Manage manage = next(select, Manage.class);
		manage.findViewById(R.id.cont).performClick();
		MainGameActivity game = next(manage, MainGameActivity.class);
		MainGameView view = (MainGameView) game.findViewById(R.id.football);
		// The match must be in mode 2 before the hand-run passes below.
		assertEquals(2, view.getThread().getMode());
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		// Each pass mirrors one game-thread pass: both sides' AI, then physics, then a draw, with
		// 10 ms sleeps letting real time pass between passes. The replays saved afterwards hold
		// more than 5 frames, as watchReplay expects.
		for (int pass = 0; pass < 40; pass++) { // what MainGameThread.run does in each pass
			Thread.sleep(10);
			view.mLeftBigGiantHead.Rule();
			view.mRightBigGiantHead.Rule();
			view.updatePhysics();
			view.doDraw(canvas);
		}
		for (String name : names) {
			// menu_resume pauses before saving and resumes after. The dialog's savefile field
			// holds a default name, which is kept when name is null and read back so the toast can
			// be checked.
			game.findViewById(R.id.menu_resume).performClick(); // pause, the menu shows
			game.findViewById(R.id.save_replay).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			EditText ed = (EditText) dialog.findViewById(R.id.savefile);
			if (name != null)
				ed.setText(name);
			name = ed.getText().toString();
			dialog.findViewById(R.id.save).performClick();
			// The toast gives the full path: folder, name and .tfr.
			assertEquals(game.getString(R.string.replay_saved) + " " + Replays.getFolder() + name + ".tfr",
					ShadowToast.getTextOfLatestToast());
			game.findViewById(R.id.menu_resume).performClick();
		}
	}

	/**
	 * Fails in next if the replay button starts nothing, as happens when no replays exist.
	 */
	private ReplayList openList() {
		menu.findViewById(R.id.replayButton).performClick();
		return next(menu, ReplayList.class);
	}

	private static String info(ReplayList list) {
		return ((TextView) list.findViewById(R.id.fileinfo)).getText().toString();
	}

	@Test
	public void saveReplayFromMatch() throws Exception {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.replayButton).performClick();
		// Before any save, the replay button starts nothing and toasts no_replays with the folder.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(menu.getString(R.string.no_replays) + " " + Replays.getFolder(), ShadowToast.getTextOfLatestToast());

		// The null entry keeps the default name, here "Alg_VS_Arg1" for Algeria against Argentina;
		// getTeams reads the team names back from the file named derby.
		saveFromMatch(null, "derby");
		String[] files = Replays.getReplaysList();
		Arrays.sort(files);
		assertArrayEquals(new String[] {"Alg_VS_Arg1.tfr", "derby.tfr"}, files);
		assertEquals("Algeria Argentina", Replays.getTeams(Replays.openFile("derby", null)));
	}

	@Test
	public void listAndDelete() throws Exception {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		saveFromMatch("first", "second");
		ReplayList list = openList();
		Spinner spinner = (Spinner) list.findViewById(R.id.replays);
		assertEquals(2, spinner.getCount());
		// Which file shows first is not assumed; shown tells later which of the two was deleted.
		String shown = (String) spinner.getSelectedItem();
		assertTrue(info(list), info(list).startsWith(list.getString(R.string.teams) + " Algeria Argentina\n"
				+ list.getString(R.string.size) + " "));

		// Menu item 0 deletes the shown replay after confirmation. Negative keeps both files;
		// positive removes the shown one, updates the spinner, and leaves the list open while a
		// file remains.
		shadowOf(list).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, Replays.getReplaysList().length);
		shadowOf(list).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] {(shown.equals("first") ? "second" : "first") + ".tfr"}, Replays.getReplaysList());
		assertEquals(1, spinner.getCount());
		assertNotEquals(shown, spinner.getSelectedItem());
		assertFalse(list.isFinishing());

		// Deleting the last replay finishes ReplayList.
		shadowOf(list).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Replays.getReplaysList().length);
		assertTrue(list.isFinishing());
	}

	@Test
	public void watchReplay() throws Exception {
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		saveFromMatch("match");
		ReplayList list = openList();
		list.findViewById(R.id.watchButton).performClick();
		Intent watchIntent = shadowOf(list).getNextStartedActivity();
		ActivityController<WatchReplay> ctl = Robolectric.buildActivity(WatchReplay.class, watchIntent).setup();
		WatchReplay watch = ctl.get();
		ReplayView view = (ReplayView) watch.findViewById(R.id.replayView);
		SeekBar seek = (SeekBar) watch.findViewById(R.id.repProgress);
		int frames = view.framesNum;
		assertTrue(frames > 5);
		// The seek bar's max equals the frame count.
		assertEquals(frames, seek.getMax());
		view.doDraw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
		// Menu key presses toggle the control layout; the event argument is null.
		watch.onKeyUp(KeyEvent.KEYCODE_MENU, null); // the Menu key hides the control bar
		assertEquals(View.INVISIBLE, watch.layout.getVisibility());
		watch.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.VISIBLE, watch.layout.getVisibility());

		// Next and prev step one frame and wrap around: from frame 1, two prevs reach 0 and then
		// frames - 1.
		watch.findViewById(R.id.replayNext).performClick();
		watch.findViewById(R.id.replayNext).performClick();
		assertEquals(2, seek.getProgress());
		watch.findViewById(R.id.replayPrev).performClick();
		assertEquals(1, view.getCurrentFrame());
		watch.findViewById(R.id.replayPrev).performClick();
		watch.findViewById(R.id.replayPrev).performClick();
		assertEquals(frames - 1, seek.getProgress());
		// The listener is called directly with fromUser true, as a drag would call it, and the
		// view then shows frame 3.
		seek.setProgress(3); // a drag sets the progress and tells the listener fromUser
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 3, true);
		assertEquals(3, view.getCurrentFrame());

		// taps: on a player the camera follows him, on the ball it follows the ball
		Frame frame = view.currentFrame();
		// The first player is tapped at his game position plus mBX and mBY. That sets focus 1, and
		// a tap on the ball sets focus 0.
		PlayerView keeper = frame.players.get(0);
		tap(view, keeper.getX() + view.mBX, keeper.getY() + view.mBY);
		assertEquals(1, view.focus);
		tap(view, frame.getBallX() + view.mBX, frame.getBallY() + view.mBY);
		assertEquals(0, view.focus);

		// play and slow run the ReplayThread as surfaceCreated starts it; the seek bar moves
		watch.findViewById(R.id.replaySlow).performClick();
		assertEquals(ReplayView.PlayModeType.PLAY_SLOW, view.playMode);
		watch.findViewById(R.id.replayPlay).performClick();
		assertEquals(ReplayView.PlayModeType.PLAY, view.playMode);
		// surfaceCreated starts the ReplayThread, and the loop waits up to 5 s of real time for
		// frame 8. Pausing, then clearing run and joining the thread, stops it before progress and
		// frame are compared, so neither moves between the two reads.
		view.surfaceCreated(view.getHolder());
		long end = System.currentTimeMillis() + 5000;
		while (seek.getProgress() < 8 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		watch.findViewById(R.id.replayPlay).performClick();
		assertEquals(ReplayView.PlayModeType.PAUSE, view.playMode);
		view.thread.run = false;
		view.thread.join();
		assertTrue(seek.getProgress() >= 8);
		assertEquals(view.getCurrentFrame(), seek.getProgress());

		// The frame survives a rotation
		int at = view.getCurrentFrame();
		// recreate rebuilds the Activity as a rotation does; the new view and seek bar must both
		// be on the same frame.
		ctl.recreate();
		assertEquals(at, ((ReplayView) ctl.get().findViewById(R.id.replayView)).getCurrentFrame());
		assertEquals(at, ((SeekBar) ctl.get().findViewById(R.id.repProgress)).getProgress());
	}

	/**
	 * Unlike MyTeamTest's tap, the up comes 50 ms after the down in event time. readClick then
	 * handles the tap on this thread, because these taps happen before surfaceCreated starts the
	 * ReplayThread.
	 */
	private static void tap(ReplayView view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		view.readClick(); // as ReplayThread does
	}

	/** An empty or foreign .tfr file shows problems_reading in the list and closes WatchReplay. */
	@Test
	public void unreadableReplayShowsProblemsReading() throws Exception {
		// An empty file and one holding plain text, both named .tfr, serve as unreadable replays.
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		File folder = new File(Replays.getFolder());
		folder.mkdirs();
		new FileOutputStream(new File(folder, "empty.tfr")).close();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "notes.tfr"))) {
			out.write("hello".getBytes());
		}
		ReplayList list = openList();
		Spinner spinner = (Spinner) list.findViewById(R.id.replays);
		// Each entry, once selected, shows problems_reading as its info. The toast is reset before
		// WatchReplay is built, so the toast checked is the one WatchReplay shows before
		// finishing.
		for (int i = 0; i < 2; i++) {
			spinner.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(list.getString(R.string.problems_reading), info(list));
			list.findViewById(R.id.watchButton).performClick();
			ShadowToast.reset();
			WatchReplay watch = next(list, WatchReplay.class);
			assertEquals(list.getString(R.string.problems_reading), ShadowToast.getTextOfLatestToast());
			assertTrue(watch.isFinishing());
		}
	}
}
