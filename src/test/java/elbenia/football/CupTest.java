package elbenia.football;

import static elbenia.football.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import elbenia.football.Championship.Match;
import elbenia.football.Championship.Team;
import elbenia.football.misc.TeamParams;
import elbenia.football.views.ChampView;

/** J8, the cup: MainMenu › Cup → GameSettings → TeamsSelect → Championship, groups, knock-out, prizes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class CupTest {

	/** The stored table row "points goalsFor goalsAgainst games" of a team. */
	static String row(String team) {
		for (int n = 1; n <= 32; n++)
			if (team.equals(prefs().getString("t" + n, null))) return prefs().getString("r" + n, null);
		return null;
	}

	static ChampView view(Championship ch) {
		return (ChampView) ch.findViewById(R.id.groups);
	}

	/**
	 * Plays a cup from MainMenu: Next game simulates, Play game goes through Results back to Championship.
	 * The human wins every group game 2:0; in the knock-out the first game is given up at the extra-time
	 * break when giveUpKnockout is set. Returns the number of games the human played.
	 */
	static int playCup(int layout, int teamItem, boolean giveUpKnockout) {
		Intent ci = choose(R.id.championButton, layout, teamItem);
		String me = ci.getStringExtra("playerTeam");
		ActivityController<Championship> cc = start(Championship.class, ci);
		int played = 0;
		for (int k = 0; k < 80; k++) {
			Championship ch = cc.get();
			ch.findViewById(R.id.nextGame).performClick();
			Intent n = next(ch);
			if (n == null) continue;
			if (n.getComponent().getClassName().equals(MainMenu.class.getName())) return played;
			assertEquals(Manage.class.getName(), n.getComponent().getClassName());
			assertEquals(me, ((TeamParams) n.getSerializableExtra("team1")).name);
			leave(cc);
			boolean knockout = n.getBooleanExtra("goldenGoal", false);
			// the saved table holds each played result: all group games won 2:0 so far
			if (played <= 3) assertEquals(3 * played + " " + 2 * played + " 0 " + played, row(me));
			assertEquals(knockout, played >= 3);
			if (knockout && played == 3 && giveUpKnockout) {
				Intent back = giveUp(results(n, false, 1, 1));
				cc = start(Championship.class, back);
				Match m = cc.get().getTreeMatch(cc.get().step - 1);
				assertEquals(me, m.resLeft > m.resRight ? m.right.name : m.left.name);
				assertEquals("0 : 2", view(cc.get()).lastRes.replace(me, ""));
				played++;
				continue;
			}
			cc = start(Championship.class, fullTime(n, 2, 0));
			played++;
			ChampView v = view(cc.get());
			assertTrue(v.lastRes, v.lastRes.equals("2 : 0") || v.lastRes.equals("0 : 2"));
		}
		throw new AssertionError("cup did not end");
	}

	@Test
	public void cupPlaysThroughGroupsAndKnockoutToAWinnerInEachLayout() {
		int[] gamesToWin = {7, 7, 6, 7};
		for (int layout = 0; layout < 4; layout++) {
			prefs().edit().clear().commit();
			if (layout == 0) saveMyTeam("Elbenia", "North_Korea");
			int played = playCup(layout, layout == 0 ? 0 : layout + 1, false);
			assertEquals("layout " + layout, gamesToWin[layout], played);
			assertEquals(false, prefs().getBoolean("champStarted", true));
			if (layout == 0) assertTrue(prefs().getInt("myteam0.points", 0) > CreateTeam2.START_POINTS);
		}
	}

	/** G2: a human who gives up at half time or at the break before extra time loses 0:2. */
	@Test
	public void giveUpAtABreakIsALoss() {
		Intent ci = choose(R.id.championButton, 2, 1);
		String me = ci.getStringExtra("playerTeam");
		ActivityController<Championship> cc = start(Championship.class, ci);
		Intent n = null;
		while (n == null) {
			cc.get().findViewById(R.id.nextGame).performClick();
			n = next(cc.get());
		}
		leave(cc);
		Results half = results(n, true, 1, 1);
		cc = start(Championship.class, giveUp(half));
		cc.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(MainMenu.class.getName(), next(cc.get()).getComponent().getClassName());
		assertEquals("0 0 2 1", row(me));

		prefs().edit().clear().commit();
		assertEquals(4, playCup(2, 1, true));
	}
}
