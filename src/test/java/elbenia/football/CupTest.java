package elbenia.football;

import static elbenia.football.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = { "elbenia.football.game", "elbenia.football.views",
		"elbenia.football.ai" })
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
	 * The human wins every group game 2:0. Returns the number of games the human played.
	 */
	static int playCup(int layout, int teamItem) {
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
			int played = playCup(layout, layout == 0 ? 0 : layout + 1);
			assertEquals("layout " + layout, gamesToWin[layout], played);
			assertEquals(false, prefs().getBoolean("champStarted", true));
			if (layout == 0) assertTrue(prefs().getInt("myteam0.points", 0) > CreateTeam2.START_POINTS);
		}
	}

	/** A 16-team cup from MainMenu, Next game until the human's own game: its Manage Intent, Championship in the background. */
	static Intent firstOwnGame() {
		ActivityController<Championship> cc = start(Championship.class, choose(R.id.championButton, 2, 1));
		Intent n = null;
		while (n == null) {
			cc.get().findViewById(R.id.nextGame).performClick();
			n = next(cc.get());
		}
		leave(cc);
		return n;
	}

	/** Back saves the cup and goes to MainMenu. */
	static void back(Championship ch) {
		ch.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(MainMenu.class.getName(), next(ch).getComponent().getClassName());
	}

	/** A human who gives up at half time or at the break before extra time loses 0:2. */
	@Test
	public void giveUpAtABreakIsALoss() {
		Intent n = firstOwnGame();
		String me = ((TeamParams) n.getSerializableExtra("team1")).name;
		back(start(Championship.class, giveUp(results(n, true, 1, 1))).get());
		assertEquals("0 0 2 1", row(me));

		prefs().edit().clear().commit();
		Championship ch = start(Championship.class, giveUp(results(knockoutGame(), false, 1, 1))).get();
		assertEquals("0 2", ch.getTreeMatch(0).resLeft + " " + ch.getTreeMatch(0).resRight);
		assertEquals("Netherlands", view(ch).h1.left.name);
	}

	static Team team(Championship ch, int n, int points, int goalsFor, int goalsAgainst) {
		Team t = ch.new Team(new TeamParams("T" + n, 0, 0, 0, 0, 0));
		t.points = points;
		t.goalsFor = goalsFor;
		t.goalsAgainst = goalsAgainst;
		return t;
	}

	/** Tables order by points, goals for, then fewer goals against; A1-B2, C1-D2, A2-B1, C2-D1; winners meet in the tree. */
	@Test
	public void groupTablesOrderTheKnockoutPairing() {
		Intent ci = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Championship.class);
		Championship ch = start(Championship.class, ci.putExtra("playerTeam", "Greece").putExtra("layout", 2)).get();
		int[][] rows = {{4, 5, 2}, {0, 1, 6}, {6, 4, 1}, {4, 3, 2}, {3, 2, 4}, {3, 2, 1}, {3, 2, 3}, {0, 0, 0},
				{1, 1, 1}, {3, 3, 3}, {4, 4, 4}, {9, 6, 0}, {9, 9, 0}, {6, 1, 0}, {0, 0, 9}, {1, 0, 0}};
		ArrayList<Team> teams = new ArrayList<>();
		for (int n = 0; n < 16; n++) teams.add(team(ch, n, rows[n][0], rows[n][1], rows[n][2]));
		ChampView v = view(ch);
		v.setTeams(teams);
		v.fillQuarters();
		String[][] pairs = {{"T2", "T6"}, {"T11", "T13"}, {"T0", "T5"}, {"T10", "T12"}};
		Match[] quarters = {v.q1, v.q2, v.q3, v.q4};
		for (int q = 0; q < 4; q++) {
			assertEquals(pairs[q][0], quarters[q].left.name);
			assertEquals(pairs[q][1], quarters[q].right.name);
		}
		// played in the order q1, q3, q2, q4, h1, h2, f; a win on the right side carries the right team
		String[] winners = {"T2", "T5", "T13", "T10", "T13", "T5", "T5"};
		for (int s = 0; s < 7; s++) {
			Match m = ch.getTreeMatch(s);
			boolean leftWins = winners[s].equals(m.left.name);
			m.resLeft = leftWins ? 2 : 1;
			m.resRight = leftWins ? 1 : 2;
			ch.setNextMatch(m, s);
		}
		assertEquals("T2", v.h1.left.name);
		assertEquals("T13", v.h1.right.name);
		assertEquals("T5", v.h2.left.name);
		assertEquals("T10", v.h2.right.name);
		assertEquals("T13", v.f.left.name);
		assertEquals("T5", v.f.right.name);
	}

	/** A cup match left at half time resumes from MainMenu › Cup through Results and ends in the table. */
	@Test
	public void cupMatchSavedAtHalfTimeResumes() {
		Intent n = firstOwnGame();
		String me = ((TeamParams) n.getSerializableExtra("team1")).name;
		Results half = results(n, true, 1, 0);
		half.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(MainMenu.class.getName(), next(half).getComponent().getClassName());

		MainMenu mm = mainMenu();
		mm.findViewById(R.id.championButton).performClick();
		Results resumed = start(Results.class, next(mm)).get();
		assertTrue(((android.widget.TextView) resumed.findViewById(R.id.resultl)).getText().toString().endsWith(": 1"));
		resumed.findViewById(R.id.cont).performClick();
		Intent second = next(resumed);
		assertEquals(MainGameActivity.class.getName(), second.getComponent().getClassName());
		assertEquals(false, second.getBooleanExtra("firstHalf", true));
		assertEquals(me, ((TeamParams) second.getSerializableExtra("team2")).name);
		back(start(Championship.class, fullTime(n, 2, 0)).get());
		assertEquals("3 2 0 1", row(me));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The 16-team cup stored at its first knock-out step as Championship saves it, Greece (the human) v Netherlands in q1: Play game's Manage Intent. */
	static Intent knockoutGame() {
		String[] t = {"Greece", "Poland", "Czech_Republic", "Russia", "Denmark", "Netherlands", "Portugal", "Germany",
				"Italy", "Spain", "Croatia", "Ireland", "England", "France", "Sweden", "Ukraine"};
		SharedPreferences.Editor e = prefs().edit().putBoolean("champStarted", true).putInt("layout", 2)
				.putString("playerTeam", "Greece").putBoolean("groupPhase", false).putInt("step", 0);
		for (int n = 1; n <= 16; n++) e.putString("t" + n, t[n - 1]).putString("r" + n, "3 3 3 3");
		String[] q = {"Greece", "Netherlands", "Italy", "France", "Denmark", "Poland", "England", "Spain"};
		for (int k = 0; k < 4; k++) e.putString("q" + (k + 1) + " left", q[2 * k]).putString("q" + (k + 1) + " right", q[2 * k + 1]);
		e.commit();
		MainMenu mm = mainMenu();
		mm.findViewById(R.id.championButton).performClick();
		ActivityController<Championship> cc = start(Championship.class, next(mm));
		cc.get().findViewById(R.id.nextGame).performClick();
		Intent manage = next(cc.get());
		leave(cc);
		return manage;
	}

	/**
	 * A played knock-out game level at full time: golden time, then penalties, through Results back to
	 * Championship, where the shoot-out winner goes on into the semi-final.
	 */
	@Test
	public void levelKnockoutGameGoesToGoldenTimeAndPenaltiesAndItsWinnerGoesOn() {
		Intent manage = knockoutGame();
		ArrayList<Results> p = new ArrayList<>();
		Championship ch = start(Championship.class, kickOff(manage, true, p)).get();

		int[] buttons = {R.string.continue_l, R.string.extra_time, R.string.extra_time, R.string.penalties, R.string.continue_l};
		assertEquals(buttons.length, p.size());
		for (int k = 0; k < p.size(); k++) assertEquals(ch.getString(buttons[k]), text(p.get(k), R.id.cont));
		Results shootOut = p.get(4);
		assertEquals(ch.getString(R.string.match_over), text(shootOut, R.id.half));
		// the shoot-out is played with Greece on the left; its score is the game's result in the tree
		int greece = goals(shootOut, R.id.resultl), netherlands = goals(shootOut, R.id.resultr);
		assertNotEquals(greece, netherlands);
		Match q1 = ch.getTreeMatch(0);
		assertEquals("Greece", q1.left.name);
		assertEquals(greece + " " + netherlands, q1.resLeft + " " + q1.resRight);
		assertEquals(greece > netherlands ? "Greece" : "Netherlands", view(ch).h1.left.name);
		assertEquals(1, ch.step);
	}

	/** View game spectates another fixture to full time and puts its result in the table; Reset cup ends the cup. */
	@Test
	public void viewGameFillsTheTableAndResetCupEndsTheCup() {
		ActivityController<Championship> cc = start(Championship.class, choose(R.id.championButton, 2, 5));
		Button view = (Button) cc.get().findViewById(R.id.viewGame);
		assertEquals(View.VISIBLE, view.getVisibility());
		view.performClick();
		Intent game = next(cc.get());
		assertEquals(false, game.getBooleanExtra("playerEnabled", true));
		String left = ((TeamParams) game.getSerializableExtra("team1")).name, right = ((TeamParams) game.getSerializableExtra("team2")).name;
		leave(cc);
		ArrayList<Results> p = new ArrayList<>();
		Intent back = playMatch(game, false, p);
		assertEquals(2, p.size());
		// after the change of ends the first team plays on the right
		int l = goals(p.get(1), R.id.resultr), r = goals(p.get(1), R.id.resultl);
		cc = start(Championship.class, back);
		assertEquals(l + " : " + r, view(cc.get()).lastRes);
		assertEquals(1, cc.get().step);

		shadowOf(cc.get()).clickMenuItem(android.view.Menu.FIRST);
		assertEquals(MainMenu.class.getName(), next(cc.get()).getComponent().getClassName());
		leave(cc);
		assertEquals(false, prefs().getBoolean("champStarted", true));
		int pl = l > r ? 3 : l == r ? 1 : 0, pr = l < r ? 3 : l == r ? 1 : 0;
		assertEquals(pl + " " + l + " " + r + " 1", row(left));
		assertEquals(pr + " " + r + " " + l + " 1", row(right));
		MainMenu mm = mainMenu();
		mm.findViewById(R.id.championButton).performClick();
		assertEquals(GameSettings.class.getName(), next(mm).getComponent().getClassName());
	}
}
