package elbenia.football;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import elbenia.football.ai.BigGiantHead;
import elbenia.football.ai.PenaltyBGH;
import elbenia.football.game.Ball;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;
import elbenia.football.misc.TeamsXml;
import elbenia.football.views.MainGameView;

/** Moves between the cup/ladder screens as the program does: each screen is built from the Intent the last one started. */
final class Flow {
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("footballPreferences", 0);
	}

	static <T extends Activity> ActivityController<T> start(Class<T> c, Intent i) {
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return ac;
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The screen goes to the background for the match, which saves its state. */
	static void leave(ActivityController<?> ac) {
		ac.pause().stop().saveInstanceState(new Bundle());
	}

	static MainMenu mainMenu() {
		return start(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class)).get();
	}

	/** MainMenu › button → GameSettings (hard; layout spinner when >= 0) › Select team → TeamsSelect (spinner item) › Start. */
	static Intent choose(int menuButton, int layout, int teamItem) {
		MainMenu mm = mainMenu();
		mm.findViewById(menuButton).performClick();
		GameSettings gs = start(GameSettings.class, next(mm)).get();
		((Spinner) gs.findViewById(R.id.difficulty)).setSelection(Prefs.DiffType.HARD.ordinal());
		if (layout >= 0) {
			((Spinner) gs.findViewById(R.id.teamsLayout)).setSelection(layout);
			shadowOf(Looper.getMainLooper()).idle();
		}
		gs.findViewById(R.id.selTeam).performClick();
		TeamsSelect ts = start(TeamsSelect.class, next(gs)).get();
		((Spinner) ts.findViewById(R.id.teams1)).setSelection(teamItem);
		shadowOf(Looper.getMainLooper()).idle();
		ts.findViewById(R.id.startButton).performClick();
		return next(ts);
	}

	/**
	 * The Results screen MainGameView.endHalf opens after a period of the match that Manage's intent starts
	 * (the human's team1 plays left in the first half and right after the change of ends).
	 */
	static Results results(Intent manage, boolean firstHalf, int humanGoals, int otherGoals) {
		Bundle e = manage.getExtras();
		TeamParams human = (TeamParams) e.getSerializable("team1"), other = (TeamParams) e.getSerializable("team2");
		Bundle b = new Bundle();
		b.putInt("goalLeft", firstHalf ? humanGoals : otherGoals);
		b.putInt("goalRight", firstHalf ? otherGoals : humanGoals);
		b.putBoolean("penalties", false);
		b.putBoolean("firstHalf", firstHalf);
		b.putSerializable("team1", firstHalf ? human : other);
		b.putSerializable("team2", firstHalf ? other : human);
		for (String k : new String[] {"lgShooters", "rgShooters", "lgTimes", "rgTimes"})
			b.putSerializable(k, new ArrayList<String>());
		for (String k : new String[] {"played", "yellows", "reds"})
			b.putSerializable(k, new ArrayList<Long>());
		b.putBoolean("playerEnabled", true);
		b.putBoolean("playerLeft", firstHalf);
		b.putBoolean("championship", e.getBoolean("championship"));
		b.putInt("layout", e.getInt("layout"));
		b.putBoolean("league", false);
		b.putBoolean("challenge", e.getBoolean("challenge"));
		b.putBoolean("goldenGoal", e.getBoolean("goldenGoal"));
		b.putBoolean("goldenTime", false);
		b.putInt("network", 0);
		Intent r = new Intent(RuntimeEnvironment.getApplication(), Results.class);
		r.putExtras(b);
		return start(Results.class, r).get();
	}

	/** The goals shown for a side on a Results screen ("Team : n"). */
	static int goals(Results r, int side) {
		String t = ((TextView) r.findViewById(side)).getText().toString();
		return Integer.parseInt(t.substring(t.lastIndexOf(' ') + 1));
	}

	/** Manage › Continue, then the match is played period by period ({@link #playMatch}). */
	static Intent kickOff(Intent manage, boolean level, ArrayList<Results> periods) {
		Manage m = start(Manage.class, manage).get();
		m.findViewById(R.id.cont).performClick();
		return playMatch(next(m), level, periods);
	}

	/**
	 * Plays a match from its first MainGameActivity Intent on Robolectric's clock (test class config
	 * MatchRunner.CLOCK): each period to its Results, whose Continue (Extra time, Penalties) starts the next,
	 * until Continue leads out of the match; returns that Intent and adds each period's Results to periods. The human's penalty kicker shoots
	 * with a flick at the goal. With level set, the score is made level at each whistle before penalties, so a
	 * knock-out game goes on to golden time and penalties.
	 */
	static Intent playMatch(Intent game, boolean level, ArrayList<Results> periods) {
		while (game.getComponent().getClassName().equals(MainGameActivity.class.getName())) {
			MainGameActivity g = start(MainGameActivity.class, game).get();
			MainGameView v = g.mGameThread.mView;
			Intent r = null;
			for (int s = 0; r == null && s < 900; s++) {
				r = MatchRunner.play(g, 1000);
				if (v.penalties && BigGiantHead.staticGameState == BigGiantHead.StaticState.PASS
						&& PenaltyBGH.kicker.isLeftTeam() == v.mPlayerLeft && v.playerEnabled) {
					int[] a = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
					for (int k = 0; k < 4; k++)
						v.onTouchEvent(MotionEvent.obtain(0, 0, a[k], 100 + (v.mPlayerLeft ? 100 : -100) * k, 100, 0));
				}
				if (level && !v.penalties && v.mBall.getState() == Ball.State.ROUND_OVER) {
					for (; v.mGoalsLeft > v.mGoalsRight; v.mGoalsLeft--) v.leftGoalsShooters.remove(0);
					for (; v.mGoalsRight > v.mGoalsLeft; v.mGoalsRight--) v.rightGoalsShooters.remove(0);
				}
			}
			Results res = start(Results.class, r).get();
			periods.add(res);
			res.findViewById(R.id.cont).performClick();
			game = next(res);
		}
		return game;
	}

	/** Results › Continue at full time: the Intent back to Championship or Ladder. */
	static Intent fullTime(Intent manage, int humanGoals, int otherGoals) {
		Results res = results(manage, false, humanGoals, otherGoals);
		res.findViewById(R.id.cont).performClick();
		return next(res);
	}

	/** Results › menu Walkover › Yes. */
	static Intent giveUp(Results res) {
		shadowOf(res).clickMenuItem(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return next(res);
	}

	/** A saved My Team (slot 0) with the line-up of an XML team and no points assigned yet, as CreateTeam2 stores it. */
	static void saveMyTeam(String name, String like) {
		ArrayList<Integer> gr = new ArrayList<>();
		gr.add(1);
		gr.add(3);
		TeamParams tp = TeamsXml.getTeam(RuntimeEnvironment.getApplication(), like, false, gr);
		SharedPreferences.Editor ed = prefs().edit().putBoolean("myteam0.saved", true).putString("myteam0.name", name);
		for (int i = 0; i < tp.players.size(); i++) {
			PlayerParams p = tp.players.get(i);
			String k = "myteam0.player" + i + ".";
			ed.putString(k + "name", p.name).putInt(k + "function", p.function.ordinal())
				.putInt(k + "ag", 0).putInt(k + "sp", 0).putInt(k + "pa", 0).putInt(k + "sh", 0).putInt(k + "bi", 0).putInt(k + "bh", 0)
				.putInt(k + "x", p.positionX).putInt(k + "y", p.positionY);
		}
		ed.commit();
	}
}
