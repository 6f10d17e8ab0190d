/*
 * Acceptance tests for the league mode: choosing a club, the transfer market, training, line-ups,
 * a whole season and the change of season. They also cover a match that is left and resumed, given
 * up, watched, or forfeited. Screens are chained with next(), which waits for the Thread in
 * General.thr and idles the main looper both before and after building each screen. The league's
 * list views are driven by synthetic touches whose positions are counted in rows of 35 *
 * SCREEN_MUL pixels. Private fields are read by reflection through field(), and results are
 * checked directly in the database that General.getDb returns.
 */
package elbenia.football;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import elbenia.football.views.LeagueMatchesView;
import elbenia.football.views.LeaguePlayerListView;
import elbenia.football.views.LeagueTeamListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = { "elbenia.football.game", "elbenia.football.views",
		"elbenia.football.ai" })
public class LeagueTest {

	// Waits up to 60 seconds for the thread held in General.thr, then runs what is queued on the
	// main looper. The join comes first so that anything queued while the thread ran is covered by
	// the idle.
	static void idle() throws Exception {
		Thread t = General.thr;
		if (t != null) t.join(60000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		idle();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return a;
	}

	// A tap at x 50: DOWN, then UP 50 ms later, both with the same down time.
	static void tap(View v, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
	}

	/** Android reports the surface's size when it is shown; Robolectric does not. */
	static void surface(android.view.SurfaceView v) {
		((android.view.SurfaceHolder.Callback) v).surfaceChanged(v.getHolder(), 0, v.getWidth(), v.getHeight());
	}

	// Finds the button by its exact text anywhere under the dialog's decor view.
	static void click(Dialog d, String text) {
		find(d.getWindow().getDecorView(), Button.class, text).performClick();
	}

	static <T extends View> T find(View v, Class<T> cls, String text) {
		// Searches depth-first, parents before children, and the first match wins. A null text
		// accepts any view of cls; otherwise the view must be a TextView (buttons included) whose
		// text is exactly equal. It returns null when nothing matches, so a caller that uses the
		// result fails there.
		if (cls.isInstance(v) && (text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString()))) return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), cls, text);
				if (f != null) return f;
			}
		return null;
	}

	static void offer(LeaguePlayerList pl, int row, String amount) throws Exception {
		LeaguePlayerListView pv = pl.findViewById(R.id.leaguePlayerListView);
		surface(pv);
		// Drags a million pixels so the list sits at its end; the tap then counts up from the
		// view's bottom. Row 0 is the middle of the sixth row up (5.5 rows), and each further row
		// is one row height higher.
		drag(pv, 1e6f);
		tap(pv, pv.getHeight() - 35 * pv.SCREEN_MUL * (row + 5.5f));
		LeaguePlayerInfo info = next(pl, LeaguePlayerInfo.class);
		info.findViewById(R.id.viewOffers).performClick();
		Dialog offers = ShadowDialog.getLatestDialog();
		// A null amount withdraws the offer already made on this player instead of making a new
		// one.
		if (amount == null) {
			click(offers, pl.getString(R.string.cancel_offer));
			info.finish();
			return;
		}
		click(offers, pl.getString(R.string.make_offer));
		Dialog my = ShadowDialog.getLatestDialog();
		// Make offer must open a second dialog for the amount.
		assertNotSame(offers, my);
		find(my.getWindow().getDecorView(), EditText.class, null).setText(amount);
		click(my, pl.getString(R.string.make_offer));
		// Both dialogs and the info screen are closed so the next offer starts again from the
		// list.
		offers.dismiss();
		info.finish();
	}

	@Test
	public void acceptance() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		LeagueTeamList sel = clubList(leagueMenu(menu));
		LeagueTeamListView tv = sel.findViewById(R.id.leagueTeamListView);
		// One row is 35 * SCREEN_MUL pixels. The tap at 12.5 rows hits row 12, the first club of
		// league 2 in the row layout given in the club-choice test.
		int fh = (int) (35 * tv.SCREEN_MUL);
		tap(tv, fh * 12 + fh / 2);
		LeagueGameMenu gm = next(sel, LeagueGameMenu.class);
		long team = Long.valueOf(General.getDb(gm).getGeneralValue("playerTeam"));
		assertEquals(2, General.getDb(gm).fetchTeam(team).league);

		// five: a player hurt or sent off in the real match's first half still leaves three for the second
		LeaguePlayerList pl = buy(gm, team, 5);

		// training: unaffordable while an offer holds the money, then once, then already done
		offer(pl, 10, String.valueOf(General.getDb(pl).fetchTeam(team).money));
		gm.findViewById(R.id.trainTeam).performClick();
		LeagueTraining tr = next(gm, LeagueTraining.class);
		tr.findViewById(R.id.trainSpeed).performClick();
		assertEquals(tr.getString(R.string.afford_training), ShadowToast.getTextOfLatestToast());
		// Withdrawing that offer frees the money again.
		offer(pl, 10, null);
		// Money and cost are read before training so that the charge can be checked exactly.
		int money = General.getDb(tr).fetchTeam(team).money, cost = General.speedTrainCost(team, tr);
		tr.findViewById(R.id.trainSpeed).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(money - cost, General.getDb(tr).fetchTeam(team).money);
		tr.findViewById(R.id.trainAgility).performClick();
		assertEquals(tr.getString(R.string.already_trained), ShadowToast.getTextOfLatestToast());

		// line-up: Manage from the menu stores the positions and returns
		gm.findViewById(R.id.manageTeam).performClick();
		Manage lineup = next(gm, Manage.class);
		lineup.findViewById(R.id.cont).performClick();
		next(lineup, LeagueGameMenu.class);

		gm.findViewById(R.id.leaguesView).performClick();
		LeagueTeamList ltl = next(gm, LeagueTeamList.class);
		Button nextGame = ltl.findViewById(R.id.leagueNextGame);
		// played counts the club's own matches; rounds counts the other rounds simulated.
		int played = 0, rounds = 0;
		// The loop ends when Next game turns into Finish season.
		while (!nextGame.getText().toString().equals(ltl.getString(R.string.finish_season))) {
			if (rounds == 5) {
				// the matches list opens at the next game (0-based game number)
				ltl.findViewById(R.id.matches).performClick();
				LeagueMatches lms = next(ltl, LeagueMatches.class);
				LeagueMatchesView mv = lms.findViewById(R.id.leagueGamesView);
				// Computed as the view would: row height 35 times SCREEN_MUL times the game
				// number, truncated to int; SCREEN_MUL is read back as a boxed float.
				assertEquals((int) ((float) field(mv, "SCREEN_MUL") * 35 * General.getGameNum(ltl)), field(mv, "my"));
			}
			// A visible Next game means a round without the club, and rounds alternate between
			// Next game and Fast next game so both paths run. When the button is hidden the club
			// plays: the first match for real, the rest faked through playOwn as 2:1, each of
			// which must add the 3 points of a win.
			if (nextGame.getVisibility() == View.VISIBLE) {
				(rounds++ % 2 == 0 ? nextGame : ltl.findViewById(R.id.leagueFastNextGame)).performClick();
				idle();
			} else {
				int before = General.getDb(ltl).fetchTeam(team).points;
				ltl = played == 0 ? playReal(ltl, team) : playOwn(ltl, 2, 1);
				if (played > 0) assertEquals(before + 3, General.getDb(ltl).fetchTeam(team).points);
				nextGame = ltl.findViewById(R.id.leagueNextGame);
				played++;
			}
		}
		// Ten clubs in a league, each meeting every other twice, gives the club 18 matches.
		assertEquals(18, played);
		ltl.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		gm = next(ltl, LeagueGameMenu.class);
		gm.findViewById(R.id.playerStats).performClick();
		LeagueStats st = next(gm, LeagueStats.class);
		gm.findViewById(R.id.leaguesView).performClick();
		ltl = next(gm, LeagueTeamList.class);
		nextGame = ltl.findViewById(R.id.leagueNextGame);
		LeagueDBAdapter db = General.getDb(ltl);
		// table[l] holds league l's club ids in standing order; index 0 is unused.
		long[][] table = new long[4][];
		for (int l = 1; l <= 3; l++) table[l] = ids(l == 1 ? db.fetchFirstLeague() : l == 2 ? db.fetchSecondLeague() : db.fetchThirdLeague());
		// Neighbours in each table are ordered by points, then by goals scored.
		for (int l = 1; l <= 3; l++)
			for (int k = 1; k < 10; k++) {
				elbenia.football.league.LeagueTeam a = db.fetchTeam(table[l][k - 1]), b = db.fetchTeam(table[l][k]);
				assertTrue(a.points > b.points || a.points == b.points && a.goalsFor >= b.goalsFor);
			}
		int place = 0;
		// The club's 1-based final place in league 2, looked up later in the history.
		for (int k = 0; k < 10; k++) if (table[2][k] == team) place = k + 1;
		// contract money of the players of AI teams that stay in their league
		java.util.Map<Long, Integer> pay = new java.util.HashMap<>();
		for (int l = 1; l <= 3; l++)
			for (int k = 2; k < (l == 3 ? 10 : 8); k++) {
				if (table[l][k] == team) continue;
				android.database.Cursor pc = db.getTeamContracts(table[l][k]);
				for (; !pc.isAfterLast(); pc.moveToNext()) pay.put(pc.getLong(pc.getColumnIndex("_id")), pc.getInt(pc.getColumnIndex("contrMoney")));
				pc.close();
			}
		// Finish season starts the new season and returns to the game menu.
		nextGame.performClick();
		gm = next(ltl, LeagueGameMenu.class);
		idle();
		// Holds only when the shown year equals General.getSeason.
		assertEquals(2, Integer.parseInt(((TextView) gm.findViewById(R.id.seasonYear)).getText().toString()) - General.getSeason(gm) + 2);
		for (int l = 1; l <= 3; l++)
			for (int k = 0; k < 10; k++) {
				// The top two of leagues 2 and 3 go up, and the bottom two of leagues 1 and 2 go
				// down. League 2 place 1 gives 2 - 1 = 1, place 10 gives 2 + 1 = 3, and league 1
				// place 1 stays at 1.
				int expected = l - (l > 1 && k < 2 ? 1 : 0) + (l < 3 && k > 7 ? 1 : 0);
				assertEquals("league " + l + " place " + (k + 1), expected, db.fetchTeam(table[l][k]).league);
				assertEquals(0, db.fetchTeam(table[l][k]).points);
			}
		// The game counter starts again.
		assertEquals("0", db.getGeneralValue("game"));
		// their extensions come with a raise: no pay falls, and some grows
		int extended = 0;
		for (java.util.Map.Entry<Long, Integer> e : pay.entrySet()) {
			elbenia.football.league.LeaguePlayer p = db.fetchPlayer(e.getKey());
			// Only players still under contract count; a player without a club has contrTeamId 0.
			if (p.contrTeamId != 0) { assertTrue(p.name, p.contrMoney >= e.getValue()); if (p.contrMoney > e.getValue()) extended++; }
		}
		assertTrue(extended > 0);
		gm.findViewById(R.id.history).performClick();
		Dialog hist = ShadowDialog.getLatestDialog();
		// The first TextView inside the history's ScrollView holds the season's row with the
		// club's place.
		TextView row = find(find(hist.getWindow().getDecorView(), android.widget.ScrollView.class, null), TextView.class, null);
		assertTrue(row.getText().toString().contains(General.numToPlace(gm, place)));
		hist.dismiss();
		// the one-year contracts ran out with the season: fewer than 3 contracts
		gm.findViewById(R.id.playerStats).performClick();
		assertEquals(gm.getString(R.string.at_least_3), ShadowToast.getTextOfLatestToast());
	}

	// Confirms the latest dialog with its positive button and idles the main looper, without
	// waiting for General.thr.
	static void yes() {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Goals recorded, taken as the sum of the shot column over all stats rows.
	static int statGoals(Activity a) {
		android.database.Cursor c = General.getDb(a).database.rawQuery("select sum(shot) from stats", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** MainMenu › League › Play league › the first club of league 2 → LeagueGameMenu. */
	static LeagueGameMenu club() throws Exception {
		LeagueTeamList sel = clubList(leagueMenu(Robolectric.buildActivity(MainMenu.class).setup().get()));
		LeagueTeamListView tv = sel.findViewById(R.id.leagueTeamListView);
		// 12.5 rows down hits the middle of row 12, the first club of league 2.
		tap(tv, 35 * tv.SCREEN_MUL * 12.5f);
		return next(sel, LeagueGameMenu.class);
	}

	@Test
	public void matchDayLineUpResumeGiveUpViewForfeitAndContractExtension() throws Exception {
		LeagueGameMenu gm = club();
		long team = Long.valueOf(General.getDb(gm).getGeneralValue("playerTeam"));
		// Four players are bought, so taking the goalkeeper out leaves three.
		buy(gm, team, 4);
		gm.findViewById(R.id.leaguesView).performClick();
		LeagueTeamList ltl = next(gm, LeagueTeamList.class);
		LeagueDBAdapter db = General.getDb(ltl);
		assertEquals(ltl.getString(R.string.play_game), ((Button) ltl.findViewById(R.id.leagueViewGame)).getText().toString());

		// Manage › Players (ManagePlayersDialog): the goalkeeper taken out must come back before closing
		ltl.findViewById(R.id.leagueViewGame).performClick();
		Manage man = next(ltl, Manage.class);
		man.findViewById(R.id.players).performClick();
		Dialog mp = ShadowDialog.getLatestDialog();
		elbenia.football.misc.PlayerParams gk = null;
		for (elbenia.football.misc.PlayerParams p : ((elbenia.football.misc.TeamParams) field(man, "team1Params")).players)
			if (p.function == elbenia.football.game.Player.Function.GOALKEEPER) gk = p;
		// Player rows are TextViews holding the name followed by a space. A click takes the player
		// out of the line-up; a second click puts him back.
		find(mp.findViewById(R.id.scrollLayout), TextView.class, gk.name + " ").performClick();
		assertEquals(3, ((elbenia.football.misc.TeamParams) field(man, "team1Params")).players.size());
		mp.findViewById(R.id.closeDial).performClick();
		// Closing without a goalkeeper is refused with a toast.
		assertEquals(ltl.getString(R.string.select_goalkeeper), ShadowToast.getTextOfLatestToast());
		find(mp.findViewById(R.id.scrollLayout), TextView.class, gk.name + " ").performClick();
		mp.findViewById(R.id.closeDial).performClick();
		assertFalse(mp.isShowing());
		// first half; Results rotated, left for MainMenu and resumed there: the goals reach the stats once
		man.findViewById(R.id.cont).performClick();
		MainGameActivity game = next(man, MainGameActivity.class);
		int gl = game.mGameThread.mView.mGoalsLeft, gr = game.mGameThread.mView.mGoalsRight;
		// Set before the half is played, so the Manage that Results opens counts this player out.
		game.mGameThread.mView.teamLeft.players.get(1).injury = 2; // hurt in the first half
		// The controller is kept so that Results can later be recreated, as on a rotation.
		org.robolectric.android.controller.ActivityController<Results> rc = Robolectric.buildActivity(Results.class, MatchRunner.playHalf(game)).setup();
		// the second half allows only the players neither hurt nor sent off
		int fit = 0;
		// Fit means no injury and a penalty value no higher than General.REDCARD.
		for (elbenia.football.misc.PlayerParams p : game.mGameThread.mView.teamLeft.players) if (p.injury == 0 && p.penalty <= General.REDCARD) fit++;
		rc.get().findViewById(R.id.man).performClick();
		// The Intent that Results starts for Manage carries "allowed", which must equal the fit
		// count.
		assertEquals(fit, shadowOf(rc.get()).getNextStartedActivity().getIntExtra("allowed", -1));
		// The goals are read again after the half; the values from before kick-off are not the
		// final ones.
		gl = game.mGameThread.mView.mGoalsLeft;
		gr = game.mGameThread.mView.mGoalsRight;
		assertEquals(gl + gr, statGoals(ltl));
		// Recreating Results must not store the half's goals a second time.
		rc.recreate();
		assertEquals(gl + gr, statGoals(ltl));
		String score = ((TextView) rc.get().findViewById(R.id.resultr)).getText().toString();
		rc.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		// Back from Results, answered Yes, goes to MainMenu; League there resumes at the saved
		// Results.
		yes();
		MainMenu menu = next(rc.get(), MainMenu.class);
		menu.findViewById(R.id.leagueButton).performClick();
		Results resumed = next(menu, Results.class);
		assertEquals(score, ((TextView) resumed.findViewById(R.id.resultr)).getText().toString());
		assertEquals(gl + gr, statGoals(ltl));
		// second half, given up: quickEnd records 0:2 against the club
		resumed.findViewById(R.id.cont).performClick();
		game = next(resumed, MainGameActivity.class);
		// Ends have changed, so the club's first-half goals now stand on the right.
		assertEquals(gl, game.mGameThread.mView.mGoalsRight);
		MatchRunner.play(game, 10000);
		game.onMenuClicked(R.id.walkover);
		yes();
		assertTrue(game.isFinishing()); // the match given up is closed, not left behind Back
		ltl = next(game, LeagueTeamList.class);
		elbenia.football.league.LeagueTeam t = db.fetchTeam(team);
		// Goals the club scored before giving up do not count.
		assertEquals(0, t.goalsFor);
		assertEquals(2, t.goalsAgainst);
		assertEquals(0, t.points);

		// View game of two AI clubs, left by Back: the score so far and the minutes go to the table
		Button view = ltl.findViewById(R.id.leagueViewGame);
		// Once the club's match is settled, the button offers to view the next game between two AI
		// clubs.
		assertNotEquals(ltl.getString(R.string.play_game), view.getText().toString());
		int gameNum = General.getGameNum(ltl);
		view.performClick();
		game = next(ltl, MainGameActivity.class);
		// The human does not play in a watched game.
		assertFalse(game.mGameThread.mView.playerEnabled);
		MatchRunner.play(game, 20000);
		game.mGameThread.mView.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		yes();
		assertTrue(game.isFinishing());
		Intent back = shadowOf(game).getNextStartedActivity();
		// The Intent back to the table carries that game's teams and minutes.
		assertEquals(game.mGameThread.mView.teamLeft.name, back.getStringExtra("teamLeft"));
		assertEquals(0, back.getIntExtra("minutes", -1));
		ltl = Robolectric.buildActivity(LeagueTeamList.class, back).setup().get();
		// Leaving the watched game still advances the game counter by one.
		assertEquals(gameNum + 1, General.getGameNum(ltl));

		// contract extension of an own player, and the retirement notice at 35
		ltl.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		gm = next(ltl, LeagueGameMenu.class);
		gm.findViewById(R.id.buyPlayers).performClick();
		LeaguePlayerList pl = next(gm, LeaguePlayerList.class);
		long[] own = ids(db.getTeamContracts(team));
		// own[1] is made 35 so that tapping its row brings up the retirement notice.
		elbenia.football.league.LeaguePlayer old = db.fetchPlayer(own[1]);
		old.age = 35;
		db.updatePlayer(old);
		for (int row = 0; row < 2; row++) {
			pl.findViewById(R.id.filterButton).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.myContracts).performClick();
			LeaguePlayerListView pv = pl.findViewById(R.id.leaguePlayerListView);
			surface(pv);
			// Toasts are reset so that the one read belongs to this tap.
			ShadowToast.reset();
			tap(pv, pv.getHeight() - pv.SCREEN_MUL * 35 * (2.5f - row)); // 3 rows, scrolled to the bottom
			LeaguePlayerInfo info = next(pl, LeaguePlayerInfo.class);
			elbenia.football.league.LeaguePlayer p = (elbenia.football.league.LeaguePlayer) info.getIntent().getSerializableExtra("leaguePlayer");
			// A player aged 35 or more shows the retirement toast and is skipped; any other player
			// offers a contract extension.
			if (p.age >= 35) {
				assertEquals(pl.getString(R.string.decide_retire), ShadowToast.getTextOfLatestToast());
				continue;
			}
			assertEquals(pl.getString(R.string.extend_contract), ((Button) info.findViewById(R.id.viewOffers)).getText().toString());
			info.findViewById(R.id.viewOffers).performClick();
			click(ShadowDialog.getLatestDialog(), pl.getString(R.string.make_offer));
			Dialog my = ShadowDialog.getLatestDialog();
			find(my.getWindow().getDecorView(), EditText.class, null).setText("1000");
			click(my, pl.getString(R.string.make_offer));
			// One offer of 1000 is stored for that player.
			assertEquals(1, count(db.getPlayerOffers(p.id)));
		}

		// a club with fewer than 3 available players forfeits 0:2 at kick-off (considerLeagueWalkover)
		gm.findViewById(R.id.leaguesView).performClick();
		idle();
		// Built through a controller so the screen can be recreated in the middle of a round.
		org.robolectric.android.controller.ActivityController<LeagueTeamList> lc = Robolectric.buildActivity(LeagueTeamList.class, shadowOf(gm).getNextStartedActivity()).setup();
		// a round simulated while the screen turns: the new screen takes the next round's games
		assertEquals(View.VISIBLE, lc.get().findViewById(R.id.leagueNextGame).getVisibility());
		// and a player hurt in another league's club playing that round has one game less to sit out
		long other = ((elbenia.football.league.LeagueGame) field(lc.get(), "upcomingGame1")).team1;
		elbenia.football.league.LeaguePlayer hurt = db.fetchPlayer(ids(db.fetchPlayersFromTeam(other))[0]);
		hurt.injuryLeft = 3;
		db.updatePlayer(hurt);
		General.getDb(lc.get()).beginTransaction(); // holds the round until the screen is made again
		// The round starts while the transaction is open. The screen is recreated before the
		// transaction is released and the work finishes.
		lc.get().findViewById(R.id.leagueNextGame).performClick();
		lc.recreate();
		General.getDb(lc.get()).endTransaction();
		idle();
		ltl = lc.get();
		// The new screen shows the game after the round.
		assertEquals(General.getGameNum(ltl), ((elbenia.football.league.LeagueGame) field(ltl, "upcomingGame1")).number);
		// An injury of 3 games falls to 2 after the round.
		assertEquals(2, db.fetchPlayer(hurt.id).injuryLeft);
		// Rounds are simulated until Next game hides, which is when the club's own game comes
		// next.
		while (ltl.findViewById(R.id.leagueNextGame).getVisibility() == View.VISIBLE) {
			ltl.findViewById(R.id.leagueNextGame).performClick();
			idle();
		}
		for (int k = 0; k < own.length; k++) {
			old = db.fetchPlayer(own[k]);
			old.penaltyLeft = k < 2 ? 12 : 0; // two sent off, the others fit
			old.injuryLeft = 0;
			db.updatePlayer(old);
		}
		ltl.findViewById(R.id.leagueViewGame).performClick();
		man = next(ltl, Manage.class);
		man.findViewById(R.id.cont).performClick();
		game = next(man, MainGameActivity.class);
		// The forfeit ends the match at kick-off; MatchRunner.play returns the Intent that the
		// match started.
		back = MatchRunner.play(game, 5000);
		assertEquals(ltl.getString(R.string.not_enough_players), ShadowToast.getTextOfLatestToast());
		assertEquals(game.mGameThread.mView.teamLeft.name, back.getStringExtra("teamLeft"));
		assertEquals(0, back.getIntExtra("leftRes", -1));
		assertEquals(2, back.getIntExtra("rightRes", -1));
	}

	static float attacking(elbenia.football.league.LeaguePlayer p) {
		// Ball handling, ball intake and agility count half, speed and shooting count fully, and
		// passing counts 0.3. With every skill at 10 the score is 5 + 5 + 5 + 10 + 10 + 3 = 38.
		return p.ballHandling * 0.5f + p.ballIntake * 0.5f + p.agility * 0.5f + p.speed + p.shooting + p.passing * 0.3f;
	}

	@Test
	public void tablesBreakTiesOnFewerGoalsAgainstAndLineUpsTakeTheBestAttackers() throws Exception {
		LeagueGameMenu gm = club();
		LeagueDBAdapter db = General.getDb(gm);
		long[] first = ids(db.fetchFirstLeague());
		// level on points and goals scored: the side that let in fewer stands higher
		for (int k = 0; k < 2; k++) {
			// Two clubs are level on 3 points and 2 goals scored; the first lets in 2, the second
			// 1.
			elbenia.football.league.LeagueTeam t = db.fetchTeam(first[k]);
			t.points = 3;
			t.goalsFor = 2;
			t.goalsAgainst = 2 - k;
			db.updateTeam(t);
		}
		long[] table = ids(db.fetchFirstLeague());
		// The re-read table puts the second club first.
		assertEquals(first[1], table[0]);
		assertEquals(first[0], table[1]);
		// once the clubs have shopped, a line-up's attackers are the best at attacking of those the other roles left
		buy(gm, Long.valueOf(db.getGeneralValue("playerTeam")), 3);
		elbenia.football.league.LeagueTeam ai = db.fetchTeam(first[2]);
		ai.setParamsForMatch(gm, 4, 4, 2);
		java.util.Set<Long> picked = new java.util.HashSet<>();
		// The lowest attacking score among the chosen attackers.
		float worst = Float.MAX_VALUE;
		for (elbenia.football.misc.PlayerParams p : ai.params.players) {
			picked.add(p.id);
			if (p.function == elbenia.football.game.Player.Function.ATTACKER) worst = Math.min(worst, attacking(db.fetchPlayer(p.id)));
		}
		int left = 0;
		android.database.Cursor c = db.fetchPlayersFromTeam(ai.id);
		for (; !c.isAfterLast(); c.moveToNext()) {
			elbenia.football.league.LeaguePlayer p = new elbenia.football.league.LeaguePlayer(c);
			// Every player left out must score no higher than the weakest attacker picked, and at
			// least one player must be left out.
			if (!picked.contains(p.id)) {
				left++;
				assertTrue(p.name, attacking(p) <= worst);
			}
		}
		c.close();
		assertTrue(left > 0);
	}

	// Applies one of the filter dialog's quick buttons and returns the list the view now holds,
	// read by reflection.
	static java.util.List<elbenia.football.league.LeaguePlayer> filter(LeaguePlayerList pl, int button) throws Exception {
		pl.findViewById(R.id.filterButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return (java.util.List<elbenia.football.league.LeaguePlayer>) field(pl.findViewById(R.id.leaguePlayerListView), "players");
	}

	@Test
	@SuppressWarnings("unchecked")
	public void marketFiltersFindMyOffersFreePlayersAndOfferCap() throws Exception {
		LeagueGameMenu gm = club();
		LeagueDBAdapter db = General.getDb(gm);
		elbenia.football.league.LeagueTeam team = db.fetchTeam(Long.valueOf(db.getGeneralValue("playerTeam")));
		gm.findViewById(R.id.buyPlayers).performClick();
		LeaguePlayerList pl = next(gm, LeaguePlayerList.class);
		// an age filter of 18-25 set in FilterParamsDialog and applied
		pl.findViewById(R.id.filterButton).performClick();
		Dialog fd = ShadowDialog.getLatestDialog();
		((android.widget.Spinner) fd.findViewById(R.id.filtertype)).setSelection(6);
		fd.findViewById(R.id.addfilter).performClick();
		Dialog fp = ShadowDialog.getLatestDialog();
		// Lowers the filter's upper bound ten times before both dialogs are applied.
		for (int k = 0; k < 10; k++) fp.findViewById(R.id.minusMax).performClick();
		fp.findViewById(R.id.apply).performClick();
		fd.findViewById(R.id.apply).performClick();
		java.util.List<elbenia.football.league.LeaguePlayer> shown = (java.util.List<elbenia.football.league.LeaguePlayer>) field(pl.findViewById(R.id.leaguePlayerListView), "players");
		int all = count(db.fetchAllPlayers());
		// The filter keeps some players but not all of them; Clear all brings back the whole list.
		assertTrue(shown.size() > 0 && shown.size() < all);
		for (elbenia.football.league.LeaguePlayer p : shown) assertTrue(p.name, p.age >= 18 && p.age <= 25);
		assertEquals(all, filter(pl, R.id.clearall).size());
		// Find player by name
		String name = shown.get(3).name;
		pl.findViewById(R.id.filterButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.findLeaguePlayer).performClick();
		Dialog find = ShadowDialog.getLatestDialog();
		find(find.getWindow().getDecorView(), EditText.class, null).setText(name);
		click(find, pl.getString(R.string.find_player));
		shown = (java.util.List<elbenia.football.league.LeaguePlayer>) field(pl.findViewById(R.id.leaguePlayerListView), "players");
		assertTrue(shown.size() > 0);
		// The search matches names that contain the text.
		for (elbenia.football.league.LeaguePlayer p : shown) assertTrue(p.name.contains(name));
		// a name that no player has lists nobody
		pl.findViewById(R.id.filterButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.findLeaguePlayer).performClick();
		find = ShadowDialog.getLatestDialog();
		find(find.getWindow().getDecorView(), EditText.class, null).setText("No such player");
		click(find, pl.getString(R.string.find_player));
		assertEquals(0, ((java.util.List<?>) field(pl.findViewById(R.id.leaguePlayerListView), "players")).size());
		// an offer typed on keys is held to the money left (MyOfferDialog.onKey); My offers lists it
		filter(pl, R.id.clearall);
		// A 100000 offer for row 0 of the full list becomes the club's only open offer.
		offer(pl, 0, "100000");
		for (elbenia.football.league.LeaguePlayer p : filter(pl, R.id.freePlayers)) assertEquals(0, p.contrTeamId);
		assertEquals(1, filter(pl, R.id.myOffers).size());
		filter(pl, R.id.clearall);
		LeaguePlayerListView pv = pl.findViewById(R.id.leaguePlayerListView);
		drag(pv, 1e6f);
		// 6.5 rows up is the row above the one already offered on, so a different player.
		tap(pv, pv.getHeight() - 35 * pv.SCREEN_MUL * 6.5f);
		LeaguePlayerInfo info = next(pl, LeaguePlayerInfo.class);
		long pid = ((elbenia.football.league.LeaguePlayer) info.getIntent().getSerializableExtra("leaguePlayer")).id;
		info.findViewById(R.id.viewOffers).performClick();
		click(ShadowDialog.getLatestDialog(), pl.getString(R.string.make_offer));
		Dialog my = ShadowDialog.getLatestDialog();
		EditText money = find(my.getWindow().getDecorView(), EditText.class, null);
		// typed on the soft keyboard, which sends no key events, an offer above the money left is not made
		money.setText("999999999");
		click(my, pl.getString(R.string.make_offer));
		assertEquals(0, count(db.getPlayerOffers(pid)));
		money.setText("");
		money.requestFocus();
		// Nine 9 keys are typed as key events, which MyOfferDialog.onKey receives.
		for (int k = 0; k < 9; k++) {
			money.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_9));
			money.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_9));
		}
		// At least six digits stay in the box after onKey has held the amount down.
		assertTrue(money.getText().length() >= 6);
		click(my, pl.getString(R.string.make_offer));
		android.database.Cursor c = db.getPlayerOffers(pid);
		int offered = c.getInt(c.getColumnIndex("money"));
		c.close();
		// team was read before the first offer, so team.money - 100000 is the money left for this
		// one.
		assertTrue(offered + " above " + (team.money - 100000), offered <= team.money - 100000);
	}

	@Test
	public void chooseClubRefusesLeague1AndCaptionsAndNeeds3Contracts() throws Exception {
		// The controller is kept so MainMenu can be destroyed later.
		org.robolectric.android.controller.ActivityController<MainMenu> mc = Robolectric.buildActivity(MainMenu.class).setup();
		MainMenu menu = mc.get();
		LeagueTeamList sel = clubList(leagueMenu(menu));
		LeagueTeamListView tv = sel.findViewById(R.id.leagueTeamListView);
		surface(tv);
		int fh = (int) (35 * tv.SCREEN_MUL);
		// content rows: 0 caption, 1-10 league 1, 11 caption, 12-21 league 2, 22 caption, 23-32 league 3
		drag(tv, fh * 20);
		int my = (int) field(tv, "my");
		tap(tv, fh * 10.5f - my);
		// Row 10 is the last club of league 1, refused with a toast.
		assertEquals(sel.getString(R.string.sel_team), ShadowToast.getTextOfLatestToast());
		// Rows 22 and 11 are captions and start nothing.
		tap(tv, fh * 22.5f - my);
		tap(tv, fh * 11.5f - my);
		assertNull(shadowOf(sel).getNextStartedActivity());
		// Row 23 is the first club of league 3, which becomes the player's club.
		tap(tv, fh * 23.5f - my);
		LeagueGameMenu gm = next(sel, LeagueGameMenu.class);
		long first3 = ids(General.getDb(gm).fetchThirdLeague())[0];
		assertEquals(String.valueOf(first3), General.getDb(gm).getGeneralValue("playerTeam"));
		// With no contracts yet, each of these buttons is refused with the same toast and starts
		// nothing; the toast is reset before each click.
		for (int id : new int[] {R.id.leaguesView, R.id.manageTeam, R.id.trainTeam, R.id.playerStats}) {
			ShadowToast.reset();
			gm.findViewById(id).performClick();
			assertEquals(gm.getString(R.string.at_least_3), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(gm).getNextStartedActivity());
		}
		// MainMenu closing closes the shared database: offers still open
		mc.pause().stop().destroy();
		gm.findViewById(R.id.buyPlayers).performClick();
		offer(next(gm, LeaguePlayerList.class), 0, "100000");
		// Cleanup keeps the club's own offer; Resign clears the club, the offers and the fixtures
		shadowOf(gm).clickMenuItem(2);
		assertEquals(1, count(General.getDb(gm).getTeamOffers(first3)));
		shadowOf(gm).clickMenuItem(1);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(gm, MainMenu.class);
		// After Resign no club is chosen and no offer remains.
		assertEquals("", General.getDb(gm).getGeneralValue("playerTeam"));
		assertEquals(0, count(General.getDb(gm).getAllOffers()));
	}

	@Test
	public void editTeamsAndPlayersThenResetLeague() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		LeagueMenu lm = leagueMenu(menu);
		lm.findViewById(R.id.modifyTeams).performClick();
		LeagueTeamList edit = next(lm, LeagueTeamList.class);
		LeagueTeamListView tv = edit.findViewById(R.id.leagueTeamListView);
		surface(tv);
		// 1.5 rows hits row 1, the first club of league 1, just below row 0's caption.
		tap(tv, 35 * tv.SCREEN_MUL * 1.5f);
		idle();
		Intent ei = shadowOf(edit).getNextStartedActivity();
		// The Intent is written to a Parcel now so that a copy can rebuild the screen later, as
		// after the process has ended.
		android.os.Parcel parcel = android.os.Parcel.obtain();
		ei.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		org.robolectric.android.controller.ActivityController<CreateTeam1> cc = Robolectric.buildActivity(CreateTeam1.class, ei).setup();
		CreateTeam1 ct = cc.get();
		long tid = ((elbenia.football.league.LeagueTeam) ct.getIntent().getSerializableExtra("leagueTeam")).id;
		assertEquals(ids(General.getDb(ct).fetchFirstLeague())[0], tid);
		// a kit colour changed, then the app's process ended in the background and the screen restored: the new colour is stored
		ct.findViewById(R.id.shirtColButton).performClick();
		// Called as if a colour had been picked in the dialog that the shirt colour button opens.
		ct.colorChanged(0xff123456);
		android.os.Bundle state = new android.os.Bundle();
		// State is saved before the screen is destroyed. The new screen receives it through
		// setup(state) and is then paused, which must store the colour.
		cc.pause().saveInstanceState(state).stop().destroy();
		Robolectric.buildActivity(CreateTeam1.class, Intent.CREATOR.createFromParcel(parcel)).setup(state).pause();
		assertEquals(0xff123456, General.getDb(ct).fetchTeam(tid).params.mainColor);
		lm.findViewById(R.id.modifyPlayers).performClick();
		LeaguePlayerList pl = next(lm, LeaguePlayerList.class);
		LeaguePlayerListView pv = pl.findViewById(R.id.leaguePlayerListView);
		surface(pv);
		// 20 * SCREEN_MUL lies inside the first row, which is 35 * SCREEN_MUL high.
		tap(pv, 20 * pv.SCREEN_MUL);
		org.robolectric.android.controller.ActivityController<LeaguePlayerInfo> ic =
				Robolectric.buildActivity(LeaguePlayerInfo.class, shadowOf(pl).getNextStartedActivity()).setup();
		long pid = ((elbenia.football.league.LeaguePlayer) ic.getIntent().getSerializableExtra("leaguePlayer")).id;
		ic.get().findViewById(R.id.myteamName).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.savefile)).setText("Renamed");
		d.findViewById(R.id.save).performClick();
		// Pausing the info screen stores the new name.
		ic.pause();
		assertEquals("Renamed", General.getDb(lm).fetchPlayer(pid).name);
		// Menu.FIRST resets the league; back at MainMenu, no team is left.
		shadowOf(lm).clickMenuItem(Menu.FIRST);
		next(lm, MainMenu.class);
		assertEquals(0, count(General.getDb(lm).fetchAllTeams()));
	}

	/** Buy players: offers for the first n of the list, then the opponents' rounds until all have shopped. */
	static LeaguePlayerList buy(LeagueGameMenu gm, long team, int n) throws Exception {
		gm.findViewById(R.id.buyPlayers).performClick();
		LeaguePlayerList pl = next(gm, LeaguePlayerList.class);
		// Each of the first n rows gets an offer of 1500000.
		for (int row = 0; row < n; row++) offer(pl, row, "1500000");
		// Runs up to 40 opponent rounds while any AI club is still shopping. Afterwards all clubs
		// must be done, and the club must hold exactly n contracts, one for each offer.
		for (int i = 0; i < 40 && unfinished(gm) > 0; i++) {
			pl.findViewById(R.id.opponentsActivity).performClick();
			idle();
		}
		assertEquals(0, unfinished(gm));
		assertEquals(n, count(General.getDb(gm).getTeamContracts(team)));
		return pl;
	}

	static LeagueMenu leagueMenu(MainMenu menu) throws Exception {
		menu.findViewById(R.id.leagueButton).performClick();
		return next(menu, LeagueMenu.class);
	}

	static LeagueTeamList clubList(LeagueMenu lm) throws Exception {
		lm.findViewById(R.id.playLeague).performClick();
		GameSettings gs = next(lm, GameSettings.class);
		gs.findViewById(R.id.selTeam).performClick();
		return next(gs, LeagueTeamList.class);
	}

	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// Presses at y = dy + 1 and moves to y = 1, a drag of dy pixels towards the top, all at
		// one time stamp; drag(v, 700) goes from 701 to 1.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, dy + 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1, 0));
	}

	static LeagueTeamList playOwn(LeagueTeamList ltl, int gl, int gr) throws Exception {
		ltl.findViewById(R.id.leagueViewGame).performClick();
		Manage man = next(ltl, Manage.class);
		man.findViewById(R.id.cont).performClick();
		idle();
		Intent game = shadowOf(man).getNextStartedActivity();
		assertEquals(MainGameActivity.class.getName(), game.getComponent().getClassName());
		// the match itself: its end hands Results what MainGameView.endHalf puts in
		Intent res = new Intent(man, Results.class).putExtras(game.getExtras());
		res.putExtra("firstHalf", false).putExtra("goalLeft", gl).putExtra("goalRight", gr);
		for (String k : new String[] {"lgShooters", "rgShooters", "lgTimes", "rgTimes", "played", "yellows", "reds"})
			res.putExtra(k, new java.util.ArrayList<>());
		Results r = Robolectric.buildActivity(Results.class, res).setup().get();
		r.findViewById(R.id.cont).performClick();
		return next(r, LeagueTeamList.class);
	}

	/** Play game → Manage → both halves of the match → Results → LeagueTeamList: score, money, stats and injuries stored. */
	static LeagueTeamList playReal(LeagueTeamList ltl, long team) throws Exception {
		LeagueDBAdapter db = General.getDb(ltl);
		// Money before the match, for checking the earnings toast.
		int money = db.fetchTeam(team).money;
		ltl.findViewById(R.id.leagueViewGame).performClick();
		Manage man = next(ltl, Manage.class);
		man.findViewById(R.id.cont).performClick();
		MainGameActivity game = next(man, MainGameActivity.class);
		// The club starts on the left, so after the change of ends it is teamRight and its goals
		// are mGoalsRight.
		String own = game.mGameThread.mView.teamLeft.name;
		Results half = Robolectric.buildActivity(Results.class, MatchRunner.playHalf(game)).setup().get();
		half.findViewById(R.id.cont).performClick();
		game = next(half, MainGameActivity.class);
		elbenia.football.views.MainGameView v = game.mGameThread.mView;
		Results full = Robolectric.buildActivity(Results.class, MatchRunner.playHalf(game)).setup().get();
		assertEquals(own, v.teamRight.name);
		assertEquals(v.teamRight.name + " : " + v.mGoalsRight, ((TextView) full.findViewById(R.id.resultr)).getText().toString());
		// one line per goal, injury (INJ:n) and card (YC/RC) on each side
		assertEquals(v.leftGoalsShooters.size(), ((TextView) full.findViewById(R.id.goalsl)).getText().toString().split("\n", -1).length - 1);
		int tags = 0;
		// Time entries that start with INJ mark injuries, and ones ending in C mark cards. Each
		// such entry takes a slot in the shooters lists alongside the goals.
		for (String t : v.leftGoalsTime) if (t.startsWith("INJ") || t.endsWith("C")) tags++;
		for (String t : v.rightGoalsTime) if (t.startsWith("INJ") || t.endsWith("C")) tags++;
		assertEquals(v.mGoalsLeft + v.mGoalsRight + tags, v.leftGoalsShooters.size() + v.rightGoalsShooters.size());
		full.findViewById(R.id.cont).performClick();
		ltl = next(full, LeagueTeamList.class);
		elbenia.football.league.LeagueTeam t = db.fetchTeam(team);
		assertEquals(v.mGoalsRight, t.goalsFor);
		assertEquals(v.mGoalsLeft, t.goalsAgainst);
		// 3 points for a win, 1 for a draw, 0 for a loss.
		assertEquals(v.mGoalsRight > v.mGoalsLeft ? 3 : v.mGoalsRight == v.mGoalsLeft ? 1 : 0, t.points);
		// The toast shows the money earned: the club's money after the match minus before.
		assertEquals(ltl.getString(R.string.earned) + (t.money - money), ShadowToast.getTextOfLatestToast());
		// the stats hold each goal once and a game for each own player; injuries run one game down
		android.database.Cursor c = db.database.rawQuery("select sum(shot), sum(played) from stats", null);
		c.moveToFirst();
		assertEquals(v.mGoalsLeft + v.mGoalsRight, c.getInt(0));
		// sum(played) equals the club's contract count, one game for each own player.
		assertEquals(count(db.getTeamContracts(team)), c.getInt(1));
		c.close();
		// An injury set in the match is stored one game shorter.
		for (elbenia.football.misc.PlayerParams p : v.teamLeft.players)
			if (p.injury > 0) assertEquals(p.injury - 1, db.fetchPlayer(p.id).injuryLeft);
		return ltl;
	}

	static int count(android.database.Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own runtime class, not
		// inherited ones.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static long[] ids(android.database.Cursor c) {
		long[] r = new long[c.getCount()];
		// Reads _id from the cursor's current row before each move, then closes the cursor.
		for (int k = 0; k < r.length; k++, c.moveToNext()) r[k] = c.getLong(c.getColumnIndex("_id"));
		c.close();
		return r;
	}

	static int unfinished(Activity a) {
		android.database.Cursor cc = General.getDb(a).fetchAllTeams();
		int nf = 0;
		while (!cc.isAfterLast()) {
			if (cc.getInt(cc.getColumnIndex("shopping")) == 0) nf++;
			cc.moveToNext();
		}
		cc.close();
		// Counts clubs whose shopping column is 0 and subtracts one, so a single such club gives
		// 0, the value buy waits for.
		return nf - 1;
	}
}
