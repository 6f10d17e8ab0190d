/*
 * Builds each activity the installed package lists under Robolectric, and collects every failure
 * instead of stopping at the first. Before the loop, LeagueMenu is set up, its background thread
 * is awaited and the main looper is drained, so the league tables exist when the second league's
 * row id is stored as the player's club. Each activity then gets a fresh intent carrying every
 * extra that any screen reads. The test ends by requiring an empty failure list and exactly 24
 * activities.
 */
package elbenia.football;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import android.database.Cursor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elbenia.football.league.General;
import elbenia.football.misc.TeamsXml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Creates every Activity of the manifest with the extras the program hands it, so that no screen fails for
 * want of a resource or a class. The league screens run on a generated league with a chosen club.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScreensTest {

	@Test
	public void everyActivityOfTheManifestIsCreated() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("elbenia.football", PackageManager.GET_ACTIVITIES).activities;
		Activity leagueMenu = Robolectric.buildActivity(LeagueMenu.class).setup().get();
		// The thread field is only joined when set, so a league that needs no generation goes
		// straight on.
		Thread generating = General.thr;
		if (generating != null) generating.join();
		// Runs whatever the generating thread posted to the main thread before the database is
		// read.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		Cursor second = General.getDb(leagueMenu).fetchSecondLeague();
		General.getDb(leagueMenu).putGeneralValue("playerTeam", second.getString(second.getColumnIndex("_id")));
		second.close();
		// Both friendly teams are built with the same group list.
		ArrayList<Integer> groups = new ArrayList<>(Arrays.asList(1, 3));
		List<String> failed = new ArrayList<>();
		for (ActivityInfo info : activities) {
			Intent i = new Intent().putExtra("gametype", 0).putExtra("playerTeam", "Brazil")
					.putExtra("challengePlayerTeam", "Brazil").putExtra("firstHalf", true).putExtra("playerEnabled", true)
					.putExtra("team1", TeamsXml.getTeam(leagueMenu, "Brazil", false, groups))
					.putExtra("team2", TeamsXml.getTeam(leagueMenu, "Spain", false, groups))
					.putExtra("lgShooters", new ArrayList<String>()).putExtra("rgShooters", new ArrayList<String>())
					.putExtra("lgTimes", new ArrayList<String>()).putExtra("rgTimes", new ArrayList<String>())
					.putExtra("fileName", "none");
			try {
				// A manifest entry that is not an Activity throws ClassCastException in
				// asSubclass, which lands in the catch like any other failure.
				Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), i).setup().get();
				// A width above zero shows that layout ran on the 800x480 landscape screen the
				// class config sets.
				assertTrue(a.getWindow().getDecorView().getWidth() > 0);
			} catch (Throwable t) {
				t.printStackTrace();
				failed.add(info.name + ": " + t);
			}
		}
		// Listing each failing name with its error in the message shows every broken screen in one
		// run.
		assertTrue(String.join("\n", failed), failed.isEmpty());
		assertTrue(activities.length == 24);
	}
}
