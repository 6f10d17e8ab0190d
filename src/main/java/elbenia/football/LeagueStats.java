/*
 * Hosts a LeagueStatsView and reloads its stats on every resume, so the figures reflect league
 * changes made in other screens while this one was paused.
 */
package elbenia.football;

import android.app.Activity;
import android.os.Bundle;

import elbenia.football.misc.AdUtils;
import elbenia.football.views.LeagueStatsView;

public class LeagueStats extends Activity {

	private LeagueStatsView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.leaguestats_layout);
		AdUtils.loadAd(this);
		this.view = (LeagueStatsView) this.findViewById(R.id.leagueStatsView);
	}

	@Override
	protected void onResume() {
		view.loadStats();
		super.onResume();
	}
}
