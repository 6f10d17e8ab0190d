/*
 * Dialog for editing the user's lineup in place: the players list passed in is the lineup itself,
 * and taps add or remove its entries. The scroll list shows every squad member of the team stored
 * under "playerTeam", coloured by current role, and loadPlayers rebuilds it after each change.
 * Removing a player remembers its entry, so the next added player inherits its position and role.
 * The close button and back only close the dialog when the lineup holds a goalkeeper, and then
 * report the last tapped player to the listener.
 */
package elbenia.football.league;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import elbenia.football.R;
import elbenia.football.game.Player;
import elbenia.football.misc.PlayerParams;
import elbenia.football.views.ManagePlayerView;

import java.util.ArrayList;

public class ManagePlayersDialog extends Dialog implements View.OnClickListener {

	public interface OnFinishListener {
		public void onFinish(PlayerParams player);
	}
	
	private ManagePlayerView view;
	private PlayerParams lastClicked;
	private PlayerParams lastPlayer;
	private Button close;
	private TextView tv;
	private long teamId;
	private int allowed;
	private ArrayList<PlayerParams> players;
	private ScrollView sv;
	private LinearLayout ll;
	private ArrayList<LeaguePlayer> leagPlayers;
	private ArrayList<TextView> tvs;
	private OnFinishListener listener;
	
	/**
	 * players must hold at least one entry, because its first player is shown when the dialog
	 * opens.
	 */
	public ManagePlayersDialog(Context context, ArrayList<PlayerParams> players, int allowed, OnFinishListener listener) {
		super(context);
		setContentView(R.layout.manageplayer_dialog);
		this.allowed = allowed;
		this.listener = listener;
		this.players = players;
		teamId = Long.valueOf( General.getDb(context).getGeneralValue("playerTeam"));
		close = (Button) findViewById(R.id.closeDial);
		tv = (TextView) findViewById(R.id.playerName);
		view = (ManagePlayerView) findViewById(R.id.managePlayerViewDial);
		sv = (ScrollView) findViewById(R.id.scrollDial);
		ll = (LinearLayout) findViewById(R.id.scrollLayout);
		close.setOnClickListener(this);
		tv.setText(players.get(0).name);
		view.setSelected(players.get(0), false);
		loadPlayers();
		view.draw();
	}
	
	/**
	 * Lineup entries are matched by database id; returns null when the player is not in the
	 * lineup.
	 */
	private PlayerParams currentPlayer(long id) {
		for(PlayerParams params : players) {
			if(params.id == id) return params;
		}
		return null;
	}
	
	private Player.Function currentFunction(long id) {
		for(PlayerParams pl : players) {
			if(pl.id == id) {
				return pl.function;
			}
		}
		// NONE marks a squad member who is not in the lineup.
		return Player.Function.NONE;
	}
	
	/**
	 * leagPlayers and tvs are filled in the same order, so a row's index in tvs finds its player
	 * in leagPlayers.
	 */
	private void loadPlayers() {		
		leagPlayers = new ArrayList<LeaguePlayer>();
		tvs = new ArrayList<TextView>();
		ll.removeAllViews();
		
		Cursor c = General.getDb(getContext()).fetchPlayersFromTeam(teamId);		
		while(!c.isAfterLast()) {
			LeaguePlayer pl = new LeaguePlayer(c);
			leagPlayers.add(pl);
			TextView tvt = new TextView(getContext());
			tvt.setTextSize(20);
			// Label tags: [INJ:n] for remaining injury, [YC] when penaltyLeft is between 1 and
			// REDCARD-1, and [RC] when it is above REDCARD. A value of exactly REDCARD adds no
			// tag.
			String t = pl.name + " " + ( pl.injuryLeft > 0 ? "[INJ:" + pl.injuryLeft + "]" : "" ) + ( pl.penaltyLeft > 0 ? pl.penaltyLeft < General.REDCARD ? "[YC]" : pl.penaltyLeft > General.REDCARD ? "[RC]" : "" : "" );
			tvt.setText(t);
			tvt.setOnClickListener(this);
			Player.Function cf = currentFunction(pl.id);
			// Players outside the lineup match no case and keep the default background.
			switch (cf) {
			case GOALKEEPER:
				tvt.setBackgroundColor(0xFF000055);
				break;
			case DEFENDER:
				tvt.setBackgroundColor(0xFF000088);
				break;
			case HELPER:
				tvt.setBackgroundColor(0xFF008800);
				break;
			case ATTACKER:
				tvt.setBackgroundColor(0xFF880000);
				break;
			}
			ll.addView(tvt);
			tvs.add(tvt);
			c.moveToNext();
		}
		c.close();
		sv.removeAllViews();
		sv.addView(ll);
	}
	@Override
	public void onClick(View v) {
		if(v == close) {
			boolean gk = false;
			for(PlayerParams pp : players) if(pp.function == Player.Function.GOALKEEPER) { gk = true; break; }
			if(!gk) {
				Toast.makeText(getContext(), R.string.select_goalkeeper, Toast.LENGTH_SHORT).show();
				return;
			}
			cancel();
			listener.onFinish(lastClicked);
			return;
		}
		// Finds the tapped row by identity; its index picks the matching player in leagPlayers.
		int i = 0;
		for(TextView tv : tvs) {
			if(tv == v) break;
			i++;
		}
		LeaguePlayer clicked = leagPlayers.get(i);
		Player.Function fun = currentFunction(clicked.id);
		PlayerParams pp = currentPlayer(clicked.id);
		PlayerParams p1 = new PlayerParams(clicked);
		tv.setText(p1.name);
		lastClicked = p1;
		view.setSelected(p1,true);
		view.draw();	
		boolean gk = false;
		for(PlayerParams pr : players) if(pr.function == Player.Function.GOALKEEPER) { gk = true; break; }
		// Tapping a lineup member removes it only when a goalkeeper is present and more than three
		// players remain. The removed entry is kept in lastPlayer as a template for the next
		// addition.
		if(fun != Player.Function.NONE) {
			if(!gk) 
				Toast.makeText(getContext(), R.string.select_goalkeeper, Toast.LENGTH_SHORT).show();
			else{
				if(players.size() > 3) {
					lastPlayer = pp;
					players.remove(pp);
					lastClicked = null;
				}
			}
			
			loadPlayers();
		} else if(clicked.penaltyLeft <= General.REDCARD && clicked.injuryLeft <= 0){
			if(players.size() < allowed) {
				if(lastPlayer != null) {
					// Keeps the lineup to one goalkeeper: when one is already present, a
					// goalkeeper template is turned into a defender before it is copied. This
					// changes lastPlayer itself.
					if(gk && lastPlayer.function == Player.Function.GOALKEEPER) {
						lastPlayer.function = Player.Function.DEFENDER;
					}
					PlayerParams npp = new PlayerParams(clicked);
					npp.positionX = lastPlayer.positionX;
					npp.positionY = lastPlayer.positionY;
					npp.function = lastPlayer.function;
					players.add(npp);
				} else {
					// With no template, the newcomer becomes a defender at a random spot within
					// about 30 units of the origin.
					PlayerParams npp = new PlayerParams(clicked);
					npp.positionX = (int)((Math.random()-0.5) * 60);
					npp.positionY = (int)((Math.random()-0.5) * 60);
					npp.function = Player.Function.DEFENDER;
					players.add(npp);
				}
			} else {
				Toast.makeText(getContext(), R.string.eleven_players, Toast.LENGTH_SHORT).show();
			}
			loadPlayers();
		}
	}
	
	@Override
	public void onBackPressed() {
		boolean gk = false;
		for(PlayerParams pp : players) if(pp.function == Player.Function.GOALKEEPER) { gk = true; break; }
		if(!gk) 
			Toast.makeText(getContext(), R.string.select_goalkeeper, Toast.LENGTH_SHORT).show();
		else {
			super.onBackPressed();
			listener.onFinish(lastClicked);
		}
	}
	
	
	
}
