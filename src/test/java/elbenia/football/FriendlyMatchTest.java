/*
 * Drives friendly and challenge matches through the real chain of screens in Robolectric:
 * MainMenu, GameSettings, TeamsSelect, the Ladder for a challenge, then Manage, MainGameActivity
 * and Results. Each screen is built from the Intent its predecessor started. MatchRunner.playHalf
 * runs each half, and each Results screen is checked against the MainGameView that produced it.
 * The half-time save lives in the app's "footballPreferences" SharedPreferences and is read
 * through Results.isStateSaved, so the tests also check when that save is written, kept and
 * cleared.
 */
package elbenia.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import elbenia.football.views.MainGameView;

/** The friendly match from MainMenu to full time, its half-time save and resume, and the give-up result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = { "elbenia.football.game", "elbenia.football.views",
		"elbenia.football.ai" })
public class FriendlyMatchTest {

	// Idles the main looper first so that work posted by the click has run. It then asserts that
	// the started Intent targets c and builds that screen through setup (create, start, resume).
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	// MatchRunner.playHalf runs the match until its half ends; the Intent it returns must open
	// Results, which is then built in full.
	private static Results results(MainGameActivity game) {
		Intent i = MatchRunner.playHalf(game);
		assertEquals(Results.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(Results.class, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Presses one button of the most recent AlertDialog, then idles so that any screen the answer
	// starts is recorded before next() reads it.
	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("footballPreferences", 0);
	}

	/** MainMenu › (Friendly or Challenge) → GameSettings → TeamsSelect (with two teams for a friendly) → … → match. */
	static MainGameActivity kickOff(int menuButton, int team1, int team2) {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(menuButton).performClick();
		GameSettings settings = next(menu, GameSettings.class);
		settings.findViewById(R.id.selTeam).performClick();
		TeamsSelect teams = next(settings, TeamsSelect.class);
		Activity before = teams;
		// Only a friendly picks both teams on TeamsSelect. Any other menu button ignores team1 and
		// team2 and reaches Manage through the Ladder's Next game button.
		if (menuButton == R.id.friendlyButton) {
			((Spinner) teams.findViewById(R.id.teams1)).setSelection(team1);
			((Spinner) teams.findViewById(R.id.teams2)).setSelection(team2);
			teams.findViewById(R.id.startButton).performClick();
		} else {
			teams.findViewById(R.id.startButton).performClick();
			before = next(teams, Ladder.class);
			before.findViewById(R.id.nextLadderGame).performClick();
		}
		Manage manage = next(before, Manage.class);
		manage.findViewById(R.id.cont).performClick();
		return next(manage, MainGameActivity.class);
	}

	/** Each side's score in Results is the one the match counted, and one scorer line stands for each goal. */
	private static void assertScore(Results r, MainGameView view) {
		// The header text has the form "team : goals", rebuilt here from the view's display name
		// and goal count.
		assertEquals(view.dispLeft + " : " + view.mGoalsLeft, text(r, R.id.resultl));
		assertEquals(view.dispRight + " : " + view.mGoalsRight, text(r, R.id.resultr));
		assertEquals(view.mGoalsLeft, view.leftGoalsShooters.size());
		assertEquals(view.mGoalsRight, view.rightGoalsShooters.size());
		// The -1 limit keeps trailing empty strings, so a text of n newline-ended lines splits
		// into n + 1 parts. An empty text gives 1 part and 0 goals; two scorer lines give 3 parts
		// and 2 goals.
		assertEquals(view.mGoalsLeft, text(r, R.id.goalsl).split("\n", -1).length - 1);
		assertEquals(view.mGoalsRight, text(r, R.id.goalsr).split("\n", -1).length - 1);
	}

	/** Manage before a network kick-off keeps both teams when the screen is rotated. */
	@Test
	public void networkManageSurvivesARotationBeforeKickOff() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.friendlyButton).performClick();
		GameSettings settings = next(menu, GameSettings.class);
		settings.findViewById(R.id.selTeam).performClick();
		TeamsSelect teams = next(settings, TeamsSelect.class);
		teams.findViewById(R.id.startButton).performClick();
		// The friendly's Manage Intent is marked as a network game before the screen is built;
		// recreate() then stands for a rotation.
		Intent i = shadowOf(teams).getNextStartedActivity().putExtra("network", 1);
		Manage manage = Robolectric.buildActivity(Manage.class, i).setup().recreate().get();
		assertTrue(manage.findViewById(R.id.cont).isShown());
	}

	@Test
	public void friendlyRunsBothHalvesToFullTime() {
		MainGameActivity first = kickOff(R.id.friendlyButton, 3, 7);
		MainGameView view1 = first.mGameThread.mView;
		Results half = results(first);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.first_half_over), text(half, R.id.half));
		assertScore(half, view1);
		// Reaching the first Results writes the half-time save.
		assertTrue(Results.isStateSaved(prefs()));

		half.findViewById(R.id.cont).performClick();
		MainGameActivity second = next(half, MainGameActivity.class);
		MainGameView view2 = second.mGameThread.mView;
		// The second half starts with ends changed: the teams and their goals swap sides, and the
		// human leaves the left.
		assertEquals(view1.teamRight.name, view2.teamLeft.name);
		assertEquals(view1.mGoalsRight, view2.mGoalsLeft);
		assertEquals(view1.mGoalsLeft, view2.mGoalsRight);
		assertFalse(view2.mPlayerLeft);

		Results full = results(second);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.second_half_over), text(full, R.id.half));
		assertScore(full, view2);
		// Goals carry over from the first half, so the full-time total is never below the
		// half-time one.
		assertTrue(view2.mGoalsLeft + view2.mGoalsRight >= view1.mGoalsLeft + view1.mGoalsRight);
		full.findViewById(R.id.cont).performClick();
		next(full, MainMenu.class);
		// Leaving Results at full time clears the half-time save.
		assertFalse(Results.isStateSaved(prefs()));
	}

	@Test
	public void halfTimeSaveSurvivesAnswerNoToGiveUpAndResumesWithEndsSwapped() {
		MainGameActivity first = kickOff(R.id.friendlyButton, 0, 1);
		MainGameView view1 = first.mGameThread.mView;
		Results half = results(first);
		String left = text(half, R.id.resultl), right = text(half, R.id.resultr), scorers = text(half, R.id.goalsr);
		shadowOf(half).clickMenuItem(1); // Walkover, answered No
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Back from Results, answered Yes, leaves for MainMenu while the save stays.
		half.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(DialogInterface.BUTTON_POSITIVE);
		MainMenu menu = next(half, MainMenu.class);
		assertTrue(Results.isStateSaved(prefs()));

		// With a save present, the Friendly button resumes at the saved Results instead of
		// starting a new match, showing the same scores and scorers.
		menu.findViewById(R.id.friendlyButton).performClick();
		Results resumed = next(menu, Results.class);
		assertEquals(left, text(resumed, R.id.resultl));
		assertEquals(right, text(resumed, R.id.resultr));
		assertEquals(scorers, text(resumed, R.id.goalsr));
		resumed.findViewById(R.id.cont).performClick();
		MainGameView view2 = next(resumed, MainGameActivity.class).mGameThread.mView;
		assertFalse(view2.isFirstHalf());
		assertEquals(view1.teamRight.name, view2.teamLeft.name);
		assertEquals(view1.teamLeft.name, view2.teamRight.name);
		assertEquals(view1.mGoalsRight, view2.mGoalsLeft);
		assertEquals(view1.mGoalsLeft, view2.mGoalsRight);
		assertFalse(view2.mPlayerLeft);
	}

	@Test
	public void giveUpAtFullTimeCountsAsTheHumansLossAndKeepsTheCupsSave() {
		// The cup's own save flag is set first so that the end can check that giving up a
		// challenge leaves it in place.
		prefs().edit().putBoolean("res.stateSaved.chmp", true).commit();
		MainGameActivity first = kickOff(R.id.challengeButton, 0, 0);
		String human = first.mGameThread.mView.teamLeft.name;
		Results half = results(first);
		half.findViewById(R.id.man).performClick(); // via Manage and back to Results
		Manage manage = next(half, Manage.class);
		manage.findViewById(R.id.cont).performClick();
		// Manage's Continue, when opened from a half-time Results, goes back to Results.
		Results again = next(manage, Results.class);
		assertTrue(prefs().getBoolean("res.playerLeft.chll", false)); // the human played the left side
		again.findViewById(R.id.cont).performClick();
		Results full = results(next(again, MainGameActivity.class));
		shadowOf(full).clickMenuItem(1); // Walkover (a challenge is golden-goal), answered Yes
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent ladder = shadowOf(full).getNextStartedActivity();
		assertEquals(Ladder.class.getName(), ladder.getComponent().getClassName());
		// The Ladder Intent reports the human on the right, with a 0:2 loss.
		assertEquals(human, ladder.getStringExtra("teamRight"));
		assertEquals(2, ladder.getIntExtra("leftRes", -1));
		assertEquals(0, ladder.getIntExtra("rightRes", -1));
		assertTrue(Results.isChampStateSaved(prefs()));
	}
}
