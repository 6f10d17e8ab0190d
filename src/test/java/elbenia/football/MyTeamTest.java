/*
 * Drives the My Team screens end to end under Robolectric, moving between Activities by clicking
 * real buttons and building whatever Intent each click started. Static helpers chain the hops:
 * menu to screen, friendly setup to team selection, and team selection to the match. They also
 * read the preferences file where the team is stored under keys prefixed "myteam0.". The tests
 * cover creating, saving, listing and playing a team, refusing a built-in team's name, editing a
 * saved team's points, and resetting it. Tests that call seedSavedTeam need its values written
 * before MainMenu is built.
 */
package elbenia.football;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Team: made from MainMenu through CreateTeam1 and CreateTeam2, saved, offered in TeamsSelect, sent to the match. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land", instrumentedPackages = { "elbenia.football.game", "elbenia.football.views", "elbenia.football.ai" })
public class MyTeamTest {

	// Runs everything posted to the main looper first, so a start queued by a click has happened
	// before the started Intent is read. It then checks the Intent targets cls and builds that
	// Activity through setup (create, start, resume) with the same Intent, so its extras arrive. A
	// click that started nothing leaves i null, and the check fails.
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Taps a MainMenu button and builds the Activity it starts. */
	static <T extends Activity> T tapMenu(MainMenu menu, int button, Class<T> cls) {
		menu.findViewById(button).performClick();
		return next(menu, cls);
	}

	/** MainMenu › Friendly › Select teams. */
	static TeamsSelect friendlyTeams(MainMenu menu) {
		// Friendly opens GameSettings first; its team-selection button then leads to TeamsSelect.
		GameSettings gs = tapMenu(menu, R.id.friendlyButton, GameSettings.class);
		gs.findViewById(R.id.selTeam).performClick();
		return next(gs, TeamsSelect.class);
	}

	/** TeamsSelect › Start → Manage › Continue → the match. */
	static MainGameActivity kickOff(TeamsSelect ts) {
		// Start leads to the Manage screen, whose Continue starts the match itself.
		ts.findViewById(R.id.startButton).performClick();
		Manage m = next(ts, Manage.class);
		m.findViewById(R.id.cont).performClick();
		return next(m, MainGameActivity.class);
	}

	// The tests read back here what the app's screens commit, and seedSavedTeam writes here before
	// the screens are built.
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("footballPreferences", 0);
	}

	// Sends a down and an up at the same point and time, in the view's own coordinates, straight
	// through dispatchTouchEvent, so the view's touch handling sees a tap without a real screen.
	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Opens the name dialog of a button and saves the text typed into it. */
	static void typeName(Activity a, int buttonId, String name) {
		// The click opens a dialog; the latest dialog is taken as the name dialog, its savefile
		// field is filled and its save button pressed.
		a.findViewById(buttonId).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.savefile)).setText(name);
		d.findViewById(R.id.save).performClick();
	}

	@Test
	public void teamMadeInMyTeamIsSavedListedAndPlaysAHalf() {
		// With no team saved, the My Team button opens CreateTeam1;
		// savedTeamKeepsItsNamesAndSpentPoints shows that a saved team sends it to CreateTeam2
		// instead.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		CreateTeam1 c1 = tapMenu(menu, R.id.myteamButton, CreateTeam1.class);
		typeName(c1, R.id.myteamName, "Elbenia");
		// The button shows the typed name once the dialog has saved it.
		assertEquals("Elbenia", ((Button) c1.findViewById(R.id.myteamName)).getText().toString());
		// The two presses of nextOutfit are what make the stored outfit 2 below.
		c1.findViewById(R.id.nextOutfit).performClick();
		c1.findViewById(R.id.nextOutfit).performClick();
		c1.findViewById(R.id.shirtColButton).performClick();
		// The colour dialog's content view is found, and the looper is idled so work the dialog
		// posted has run. Its first child is the picker that takes the taps below.
		View picker = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		shadowOf(Looper.getMainLooper()).idle();
		View pv = ((android.view.ViewGroup) picker).getChildAt(0);
		tap(pv, 599, 240); // red bar full
		tap(pv, 1, 340);   // green bar 0
		tap(pv, 1, 440);   // blue bar 0
		tap(pv, 300, 90);  // the oval reports the colour
		// Continuing commits name, outfit and shirt colour under myteam0; the asserted shirt value
		// is what the three bar taps and the oval tap produce.
		c1.findViewById(R.id.continueOutfit).performClick();
		assertEquals("Elbenia", prefs().getString("myteam0.name", null));
		assertEquals(2, prefs().getInt("myteam0.outfit", -1));
		assertEquals(0xFFFE0000, prefs().getInt("myteam0.shirt", 0));

		// Continuing also starts CreateTeam2, where players are named and points are spent.
		CreateTeam2 c2 = next(c1, CreateTeam2.class);
		// The name goes to the selected player, the eleventh. Its keys read player10 because they
		// count from 0. With leftMyTeam it becomes a helper, stored as function 2.
		typeName(c2, R.id.myplayerName, "Striker");
		c2.findViewById(R.id.leftMyTeam).performClick(); // player 11: attacker -> helper
		// The assign dialog changes points through its plus and minus buttons, and ok keeps the
		// change. After saving, the test asserts -5 speed points for this player and 295 team
		// points.
		c2.findViewById(R.id.assign).performClick();
		Dialog ass = ShadowDialog.getLatestDialog();
		for (int k = 0; k < 5; k++) ass.findViewById(R.id.plus1).performClick();
		ass.findViewById(R.id.plus3).performClick();
		ass.findViewById(R.id.minus3).performClick();
		ass.findViewById(R.id.ok).performClick();
		// Saving returns to MainMenu and sets myteam0.saved.
		c2.findViewById(R.id.saveTeam).performClick();
		next(c2, MainMenu.class);
		assertTrue(prefs().getBoolean("myteam0.saved", false));
		assertEquals(295, prefs().getInt("myteam0.points", 0));
		assertEquals("Striker", prefs().getString("myteam0.player10.name", null));
		assertEquals(2, prefs().getInt("myteam0.player10.function", -1));
		assertEquals(-5, prefs().getInt("myteam0.player10.sp", 0));

		// A fresh friendly setup lists the saved team and selects it in the first spinner.
		TeamsSelect ts = friendlyTeams(menu);
		assertEquals("Elbenia", ((Spinner) ts.findViewById(R.id.teams1)).getSelectedItem().toString());
		// The match Intent carries the team as a serialized TeamParams extra with players in saved
		// order, so index 10 is the renamed helper.
		MainGameActivity game = kickOff(ts);
		TeamParams t1 = (TeamParams) game.getIntent().getSerializableExtra("team1");
		assertEquals("Elbenia", t1.name);
		PlayerParams p = t1.players.get(10);
		assertEquals("Striker", p.name);
		assertEquals(-5, p.speedPoints);
		assertEquals(elbenia.football.game.Player.Function.HELPER, p.function);
		// In the game view the team plays on the left, and some player named Striker has
		// params.speed of 100f.
		elbenia.football.views.MainGameView view = game.findViewById(R.id.football);
		assertEquals("Elbenia", view.teamLeft.name);
		boolean striker = false;
		for (elbenia.football.game.Player pl : view.mPlayers) striker |= pl.params.name.equals("Striker") && pl.params.speed == 100f;
		assertTrue(striker);
		// playHalf returns the Intent started when the half ends; it must be Results and carry the
		// same team1.
		Intent half = MatchRunner.playHalf(game);
		assertEquals(Results.class.getName(), half.getComponent().getClassName());
		assertEquals("Elbenia", ((TeamParams) half.getSerializableExtra("team1")).name);
	}

	@Test
	public void nameOfABuiltInTeamIsRefusedAndNothingChanges() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		CreateTeam1 c1 = tapMenu(menu, R.id.myteamButton, CreateTeam1.class);
		// "Brazil" is a built-in team's name. The app toasts name_exists and keeps the default
		// name, which continueOutfit then stores as myteam0.name.
		typeName(c1, R.id.myteamName, "Brazil");
		assertEquals(c1.getString(R.string.name_exists), ShadowToast.getTextOfLatestToast());
		c1.findViewById(R.id.continueOutfit).performClick();
		assertEquals(c1.getString(R.string.my_team_name), prefs().getString("myteam0.name", null));
	}

	/** A saved team of 11 players with 2 speed points each and none left, plus games saved by two teams. */
	static void seedSavedTeam() {
		// Points 0 means every point is already spent.
		SharedPreferences.Editor e = prefs().edit().putBoolean("myteam0.saved", true).putString("myteam0.name", "Elbenia")
				.putInt("myteam0.points", 0);
		// Function codes follow i == 0 ? 0 : 1 + (i - 1) / 4, so index 0 gets 0, indexes 1 to 4
		// get 1, 5 to 8 get 2, and 9 and 10 get 3. Each player holds 2 speed points.
		for (int i = 0; i < 11; i++)
			e.putString("myteam0.player" + i + ".name", "P" + i).putInt("myteam0.player" + i + ".function", i == 0 ? 0 : 1 + (i - 1) / 4)
					.putInt("myteam0.player" + i + ".sp", 2);
		// These make three saved games look present: a championship with playerTeam Elbenia, a
		// challenge played by Brazil, and a results state with res.tp2 Elbenia. The reset test
		// tells them apart.
		e.putBoolean("champStarted", true).putString("playerTeam", "Elbenia").putBoolean("res.stateSaved.chmp", true)
				.putBoolean("challengeStarted", true).putString("challengePlayerTeam", "Brazil").putBoolean("res.stateSaved.chll", true)
				.putBoolean("res.stateSaved", true).putString("res.tp1", "Brazil").putString("res.tp2", "Elbenia").commit();
	}

	@Test
	public void savedTeamKeepsItsNamesAndSpentPoints() {
		seedSavedTeam();
		// With myteam0.saved true, the My Team button skips CreateTeam1 and opens CreateTeam2.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		CreateTeam2 c2 = tapMenu(menu, R.id.myteamButton, CreateTeam2.class);
		// A saved player's name cannot be changed; the name button only toasts change_name_info.
		c2.findViewById(R.id.myplayerName).performClick();
		assertEquals(c2.getString(R.string.change_name_info), ShadowToast.getTextOfLatestToast());
		c2.findViewById(R.id.assign).performClick();
		Dialog ass = ShadowDialog.getLatestDialog();
		// minus1 is hidden for a saved player, and clicking it anyway leaves the value alone.
		// plus1 with zero points left opens an alert with zero_points_info. The label still reads
		// 12 for the two saved speed points.
		assertEquals(View.INVISIBLE, ass.findViewById(R.id.minus1).getVisibility());
		ass.findViewById(R.id.minus1).performClick();
		ass.findViewById(R.id.plus1).performClick();
		assertEquals(c2.getString(R.string.zero_points_info),
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(c2.getString(R.string.speed) + ": 12", ((android.widget.TextView) ass.findViewById(R.id.points1)).getText().toString());
	}

	@Test
	public void resetMyTeamDropsOnlyTheGamesItPlays() {
		seedSavedTeam();
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		CreateTeam2 c2 = tapMenu(menu, R.id.myteamButton, CreateTeam2.class);
		// Menu item 1 asks to reset the team; the positive button confirms, and the screen returns
		// to MainMenu.
		shadowOf(c2).clickMenuItem(1);
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		next(c2, MainMenu.class);
		// Only games involving Elbenia are dropped. The championship it plays and the results
		// state naming it as res.tp2 lose their flags, while the challenge played by Brazil keeps
		// both of its flags.
		assertFalse(prefs().getBoolean("myteam0.saved", true));
		assertFalse(prefs().getBoolean("champStarted", true));
		assertFalse(prefs().getBoolean("res.stateSaved.chmp", true));
		assertTrue(prefs().getBoolean("challengeStarted", false));
		assertTrue(prefs().getBoolean("res.stateSaved.chll", false));
		assertFalse(prefs().getBoolean("res.stateSaved", true));
		// With the team gone, My Team opens CreateTeam1 again; tapMenu fails if another screen
		// starts.
		tapMenu(menu, R.id.myteamButton, CreateTeam1.class);
	}
}
