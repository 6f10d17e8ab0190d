/*
 * Starts whichever activity the launch intent names and advances the main looper's clock so its
 * delayed hand-off runs. It then checks that MainMenu was started exactly once and that the splash
 * is finishing. MainMenu is built from that started intent, its visible buttons are gathered and
 * counted, and the window is drawn into a bitmap. Native graphics mode is what makes the drawing
 * produce real pixels for the PNG.
 */
package elbenia.football;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the program as the launcher does: Splash moves on to MainMenu. Prints its buttons and saves a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {

	@Test
	public void splashMovesOnToMainMenu() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("elbenia.football");
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Only tasks due within 3.5 s run, so a longer splash delay would leave no started
		// activity and fail the next line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Each call pops one started intent, so null here shows that no second activity was
		// launched.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		MainMenu menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
		List<String> buttons = new ArrayList<>();
		collectButtons(menu.getWindow().getDecorView(), buttons);
		// Only buttons visible at this point count toward the nine.
		assertEquals(9, buttons.size());
		System.out.println("Main menu: " + String.join(" | ", buttons));

		View root = menu.getWindow().getDecorView();
		// The size comes from the decor view's layout, and a zero size would make createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The relative path is resolved against the working directory, and the write throws if
		// target does not exist there.
		File png = new File("target/mainmenu.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 does not change the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first, parent before children, appending labels in that order.
	 */
	private static void collectButtons(View v, List<String> out) {
		// Only the view's own visibility is checked, so a visible button inside a hidden parent is
		// still listed.
		if (v instanceof Button && v.getVisibility() == View.VISIBLE) out.add(((Button) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectButtons(((ViewGroup) v).getChildAt(i), out);
	}
}
