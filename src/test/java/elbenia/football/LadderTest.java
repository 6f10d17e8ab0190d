/*
 * Plays the challenge ladder through Flow's helpers. A Ladder is built from the Intent that
 * MainMenu or Results starts, and its Next game leads to Manage. That Manage Intent is either
 * played for real with kickOff or cut short with a made-up full-time Results from fullTime. Before
 * each match, leave pauses, stops and saves the Ladder, as the real app does when it goes to the
 * match. The tests check the step reached, the credits left, the points credited to My Team and
 * the challengeStarted preference.
 */
package elbenia.football;

import static elbenia.football.Flow.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import elbenia.football.misc.TeamParams;

/** J9, the challenge ladder: MainMenu › Challenge → GameSettings → TeamsSelect → Ladder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = { "elbenia.football.game", "elbenia.football.views",
		"elbenia.football.ai" })
public class LadderTest {

	/** Ladder › Next game → Manage; the match's full-time Results returns to Ladder. */
	static ActivityController<Ladder> play(ActivityController<Ladder> lc, int mine, int theirs) {
		lc.get().findViewById(R.id.nextLadderGame).performClick();
		Intent manage = next(lc.get());
		assertEquals(Manage.class.getName(), manage.getComponent().getClassName());
		// The Ladder goes to the background before the match; the next Ladder is a new screen
		// built from the Intent that Results starts.
		leave(lc);
		return start(Ladder.class, fullTime(manage, mine, theirs));
	}

	@Test
	public void ladderMovesUpOnAWinSpendsACreditOnALossAndEndsWithPoints() {
		// My Team is saved first so that item 0 on TeamsSelect is that team, which the Ladder
		// Intent then names.
		saveMyTeam("Elbenia", "North_Korea");
		Intent li = choose(R.id.challengeButton, -1, 0);
		assertEquals("Elbenia", li.getStringExtra("challengePlayerTeam"));
		ActivityController<Ladder> lc = start(Ladder.class, li);
		assertEquals(32, Ladder.OPP_TEAMS);
		// the first game is played: its last period's Results decide the step
		lc.get().findViewById(R.id.nextLadderGame).performClick();
		Intent manage = next(lc.get());
		leave(lc);
		java.util.ArrayList<Results> p = new java.util.ArrayList<>();
		Intent back = kickOff(manage, false, p);
		assertEquals(true, p.size() >= 2);
		Results last = p.get(p.size() - 1);
		// The human's header is found by its name prefix, since the human may be on either side in
		// the last period.
		boolean leftIsMe = ((android.widget.TextView) last.findViewById(R.id.resultl)).getText().toString().startsWith("Elbenia");
		int mine = goals(last, leftIsMe ? R.id.resultl : R.id.resultr), theirs = goals(last, leftIsMe ? R.id.resultr : R.id.resultl);
		lc = start(Ladder.class, back);
		// Only a win moves one step up. A win keeps all 5 credits (5 - 1 + 1); any other result
		// leaves 4.
		int step = mine > theirs ? 1 : 0;
		assertEquals(step, lc.get().step);
		assertEquals(5 - 1 + step, lc.get().credits);
		// Each 0:1 loss keeps the step and costs a credit, down to 0; after a first-game win the
		// loop expects 4, 3, 2, 1, 0.
		for (int credits = 3 + step; credits >= 0; credits--) {
			lc = play(lc, 0, 1);
			assertEquals(step, lc.get().step);
			assertEquals(credits, lc.get().credits);
		}
		// place 33 (or 34) of 34 on hard: 0.25 (or 0) * 15 points
		assertEquals(CreateTeam2.START_POINTS + 3 * step, prefs().getInt("myteam0.points", 0));
		// With no credits left, Next game becomes a Main menu button that ends the challenge.
		Button b = (Button) lc.get().findViewById(R.id.nextLadderGame);
		assertEquals(lc.get().getString(R.string.main_menu), b.getText().toString());
		b.performClick();
		assertEquals(MainMenu.class.getName(), next(lc.get()).getComponent().getClassName());
		assertEquals(false, prefs().getBoolean("challengeStarted", true));
	}

	/** Giving up at the break after a tied full time costs a credit and does not move up. */
	@Test
	public void giveUpBeforeExtraTimeCostsACredit() {
		ActivityController<Ladder> lc = start(Ladder.class, choose(R.id.challengeButton, -1, 3));
		lc.get().findViewById(R.id.nextLadderGame).performClick();
		Intent manage = next(lc.get());
		leave(lc);
		// After a 1:1 full time, Walkover keeps the step at 0 and spends one of the 5 credits.
		lc = start(Ladder.class, giveUp(results(manage, false, 1, 1)));
		assertEquals(0, lc.get().step);
		assertEquals(4, lc.get().credits);
	}

	/** A finished ladder left with Back and opened again from MainMenu leads back to the menu. */
	@Test
	public void reopenedFinishedLadderGoesToTheMenu() {
		// A started ladder is stored in preferences at step 30 with 2 credits, so MainMenu's
		// Challenge button opens it where it stands.
		prefs().edit().putBoolean("challengeStarted", true).putString("challengePlayerTeam", "Brazil")
				.putInt("challengeStep", 30).putInt("challengeCredits", 2).commit();
		MainMenu mm = mainMenu();
		mm.findViewById(R.id.challengeButton).performClick();
		ActivityController<Ladder> lc = play(start(Ladder.class, next(mm)), 3, 0);
		assertEquals(31, lc.get().step);
		lc.get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(MainMenu.class.getName(), next(lc.get()).getComponent().getClassName());

		mm = mainMenu();
		mm.findViewById(R.id.challengeButton).performClick();
		Ladder l = start(Ladder.class, next(mm)).get();
		l.findViewById(R.id.nextLadderGame).performClick();
		assertEquals(MainMenu.class.getName(), next(l).getComponent().getClassName());
		assertEquals(false, prefs().getBoolean("challengeStarted", true));
	}
}
