/*
 * Builds a new league on a background thread. Teams and players are generated inside one
 * transaction, and the fixtures are set up after it ends. onLgFinished then runs on this same
 * thread, so any UI work it does has to be posted to the main thread.
 */
package elbenia.football.league;

import android.app.ProgressDialog;
import android.content.Context;

public class GenerateLeagueThread extends Thread {
	
	public interface OnLgFinishedListener{
		void onLgFinished(Context context, ProgressDialog wait);
	}
	
	private ProgressDialog wait;
	
	private Context context;
	private OnLgFinishedListener listener;
	
	public void setWait(ProgressDialog wait) {
		this.wait = wait;
	}

	public GenerateLeagueThread(Context ctx,ProgressDialog wait, OnLgFinishedListener listener) {
		context=ctx;
		this.wait=wait;
		this.listener=listener;
	}
	@Override
	public void run(){
		General.getDb(context).beginTransaction();
		General.generateTeams(context);
		General.generatePlayers(context);
		General.getDb(context).endTransaction();
		General.setupGames(context);
		listener.onLgFinished(context, wait);
	}
}
