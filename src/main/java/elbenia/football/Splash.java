/*
 * Shows the splash layout, prepares an intent for MainMenu and posts messages to SplashHandler:
 * code 0 after a timed delay, code 1 on touch.
 */
package elbenia.football;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

public class Splash extends Activity {
	private Handler handler = new SplashHandler(this);
	Intent nextIntent;
	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			nextIntent = new Intent(this, MainMenu.class); // Next Activity
			setContentView(R.layout.splash_layout);
			Message msg = new Message();
			msg.what = 0; 
			// The delay is 3500 ms, so code 0 arrives about 3.5 seconds after creation.
			handler.sendMessageDelayed(msg, 3500);
		}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		Message msg = new Message();
		msg.what = 1; 
	    handler.sendMessage(msg);
		// Returning true consumes every touch event, so down, move and up each post another code-1
		// message.
		return true;
	}
}
