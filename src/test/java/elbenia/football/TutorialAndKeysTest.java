/*
 * The first test follows the About button's started intent into Tutorial and checks the "n/17 - "
 * prefix on every slide forward. It also checks the arrow visibility at both ends, then steps back
 * once and recreates the activity to see that the page survives. The second test opens the league
 * menu so that its generation thread fills 30 teams, then sends key C and key D to MainMenu. It
 * expects a toast after C and an empty team table after D.
 */
package elbenia.football;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import elbenia.football.league.General;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** MainMenu › About pages through the tutorial; MainMenu's hidden keys C and D. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TutorialAndKeysTest {

	@Test
	public void tutorialPagesThroughItsSlides() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.aboutButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The click only records the intent, so Tutorial is built from it by hand.
		Intent i = shadowOf(menu).getNextStartedActivity();
		ActivityController<Tutorial> c = Robolectric.buildActivity(Tutorial.class, i).setup();
		Tutorial t = c.get();
		assertTrue(((TextView) t.findViewById(R.id.description)).getText().toString().startsWith("1/17 - "));
		assertEquals(View.INVISIBLE, t.findViewById(R.id.prev).getVisibility());
		// Clicks 16 times, taking the counter from slide 2 up to slide 17.
		for (int n = 2; n <= 17; n++) {
			t.findViewById(R.id.next).performClick();
			assertTrue(((TextView) t.findViewById(R.id.description)).getText().toString().startsWith(n + "/17 - "));
		}
		assertEquals(View.INVISIBLE, t.findViewById(R.id.next).getVisibility());
		t.findViewById(R.id.prev).performClick();
		// recreate destroys and rebuilds the activity, so seeing 16/17 shows that the page is
		// restored, not reset.
		t = c.recreate().get();
		assertTrue(((TextView) t.findViewById(R.id.description)).getText().toString().startsWith("16/17 - "));
		// After stepping back from the last slide, the next arrow is shown again.
		assertEquals(View.VISIBLE, t.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void keyCShowsTheCopyrightAndKeyDDeletesTheLeagueTeams() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		MyTeamTest.tapMenu(menu, R.id.leagueButton, LeagueMenu.class);
		// The test relies on LeagueMenu having started General.thr, since join is called without a
		// null check.
		General.thr.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The 30 generated teams give key D something to delete.
		assertEquals(30, General.getDb(menu).fetchAllTeams().getCount());

		// A key press leaves touch mode, which puts the focus on the first button.
		menu.findViewById(R.id.friendlyButton).requestFocus();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
		assertEquals("Copyright by Alex Sample", ShadowToast.getTextOfLatestToast());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_D));
		// After D the team query returns no rows at all.
		assertEquals(0, General.getDb(menu).fetchAllTeams().getCount());
	}
}
