/*
 * Reaches Prefs the way a user does, through MainMenu's settings button, and drives its rows by
 * clicking list items. The first test toggles two rows, picks an item in the speed dialog, then
 * starts a friendly match and reads the values from MainGameView. The second test types bad ports
 * and expects the matching toast, with both the stored int and the preference text left at 49000,
 * and finally accepts 49151.
 */
package elbenia.football;

import static elbenia.football.MyTeamTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import elbenia.football.views.MainGameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: MainMenu › Settings → Prefs; the values are read when a match starts, a wrong port is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class SettingsTest {

	/** Taps the row of the preference with this key, as a user taps it in the list. */
	static void tapRow(Prefs p, String key) {
		// The list is read before idling, but the adapter is only queried after the idle below has
		// let it fill.
		ListView lv = p.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		// There is no break, so every row with the key is clicked, not just the first one.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (key.equals(((Preference) lv.getAdapter().getItem(i)).getKey())) lv.performItemClick(null, i, 0);
		// Lets the click handler run and any dialog it opens appear before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void changedSettingsAreReadByTheMatch() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		Prefs p = MyTeamTest.tapMenu(menu, R.id.settingsButton, Prefs.class);
		tapRow(p, "sound");
		tapRow(p, "autoTackle");
		tapRow(p, "gameSpeed");
		// Picks the third entry of the speed list. The match later reports 1700 - 250 = 1450 for
		// it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		MainGameActivity game = MyTeamTest.kickOff(MyTeamTest.friendlyTeams(menu));
		MainGameView view = game.findViewById(R.id.football);
		assertFalse(view.mSound);
		assertFalse(view.autoTackling);
		// This row is never tapped here, so the assertion holds for the value Prefs starts with.
		assertTrue(view.transparentLines);
		assertEquals(1700 - 250, view.getGameSpeed());
	}

	@Test
	public void portThatIsNotANumberOrOutOfRangeIsRefused() {
		Prefs p = MyTeamTest.tapMenu(Robolectric.buildActivity(MainMenu.class).setup().get(), R.id.settingsButton, Prefs.class);
		// Each case pairs the typed text with the name of the string resource expected in the
		// toast. 1023 and 49152 lie just outside the range, whose upper end 49151 is accepted
		// below.
		String[][] cases = { { "", "wrong_port_format" }, { "1023", "wrong_port_number" }, { "49152", "wrong_port_number" } };
		for (String[] c : cases) {
			// The positive button closes the dialog, so it has to be reopened for every case.
			tapRow(p, "port");
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(android.R.id.edit)).setText(c[0]);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Turns the resource name from the table into its id at runtime.
			int msg = p.getResources().getIdentifier(c[1], "string", p.getPackageName());
			// The typed text is used as the assertion message, which names the failing case.
			assertEquals(c[0], p.getString(msg), ShadowToast.getTextOfLatestToast());
			assertEquals(49000, prefs().getInt("port", 0));
			// The preference's own text must also stay unchanged, not just the stored int.
			assertEquals("49000", ((EditTextPreference) p.findPreference("port")).getText());
		}
		tapRow(p, "port");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(android.R.id.edit)).setText("49151");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(49151, prefs().getInt("port", 0));
	}
}
