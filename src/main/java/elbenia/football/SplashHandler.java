package elbenia.football;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Moves from the splash screen to the main menu on the first message it gets (the delay or a
 * touch), and ignores the rest.
 */
public class SplashHandler extends Handler {
	private final Splash splash;
	private boolean done;

	public SplashHandler(Splash splash) {
		super(Looper.getMainLooper());
		this.splash = splash;
	}

	@Override
	public void handleMessage(Message msg) {
		if (done) return;
		done = true;
		splash.startActivity(splash.nextIntent);
		splash.finish();
	}
}
