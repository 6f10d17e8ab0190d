/*
 * Shows a league's match schedule in a LeagueMatchesView, selecting the game passed in the game
 * extra.
 */
package elbenia.football;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import elbenia.football.misc.AdUtils;
import elbenia.football.views.LeagueMatchesView;

public class LeagueMatches extends Activity {

	private LeagueMatchesView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.leaguematches_layout);
		AdUtils.loadAd(this);

		this.view = (LeagueMatchesView) this.findViewById(R.id.leagueGamesView);
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			this.view.setGame(extras.getInt("game"));
		}
	}

	@Override
	protected void onResume() {
		// Games are reloaded, clamped and redrawn on every resume so results changed elsewhere
		// appear.
		this.view.loadGames();
		this.view.clampView();
		this.view.draw();
		super.onResume();
	}
}
