/*
 * Shows one league player: the player arrives as a serializable extra, its six skill values go
 * into a ManagePlayerView, and its skin and hair colors fill two swatch buttons. Outside buy mode
 * the user can rename the player in a small dialog and recolor it with ColorPickerDialog. These
 * edits change only the in-memory pl until onPause writes it to the database. In buy mode the
 * offers button and latest-offer label appear instead. The stored general values "playerTeam" and
 * "allReady" then decide whether the player's own contract can be extended or only shown.
 */
package elbenia.football;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeaguePlayer;
import elbenia.football.league.LeagueTeam;
import elbenia.football.league.Offer;
import elbenia.football.league.OffersDialog;
import elbenia.football.misc.AdUtils;
import elbenia.football.misc.ColorPickerDialog;
import elbenia.football.misc.PlayerParams;
import elbenia.football.views.ManagePlayerView;

public class LeaguePlayerInfo extends Activity implements View.OnClickListener,
		ColorPickerDialog.OnColorChangedListener {

	private ManagePlayerView manageView;
	private Button skinButton;
	private Button hairButton;

	private Button teamName;
	private Dialog dial;
	private EditText edit;
	private Button skinCol;
	private Button hairCol;
	/**
	 * Current colors behind the skin and hair swatches; setColor writes them and getColor hands
	 * them to the picker as its starting color.
	 */
	private int skin;
	private int hair;
	/**
	 * The color button whose picker is open, so colorChanged knows which swatch and field to
	 * update.
	 */
	private Button changedColor;
	private Button viewOffers;
	private TextView bestOffer;
	private TextView age;
	private LeaguePlayer pl;
	/**
	 * Compared with LeagueGameMenu.MODE_BUY; in that mode renaming and recoloring are ignored and
	 * the offer controls are shown.
	 */
	private int mode;
	/**
	 * Id of the user's team from general value "playerTeam"; it stays -1 when that value is
	 * missing or empty.
	 */
	private long plrTeam;
	/**
	 * True only when the stored "allReady" value is exactly "1".
	 */
	private boolean allReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface tf = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
		setContentView(R.layout.leagueplayer_layout);
		AdUtils.loadAd(this);
		this.manageView = (ManagePlayerView) this
				.findViewById(R.id.leaguePlayerView);
		this.teamName = (Button)this.findViewById(R.id.myteamName);
		this.teamName.setOnClickListener(this);
		this.skinButton = (Button)this.findViewById(R.id.skinColLButton);
		this.skinButton.setTypeface(tf);
		this.skinButton.setOnClickListener(this);
		this.hairButton = (Button)this.findViewById(R.id.hairColLButton);
		this.hairButton.setTypeface(tf);
		this.hairButton.setOnClickListener(this);
		this.bestOffer = (TextView)this.findViewById(R.id.bestOffer);
		this.viewOffers = (Button)this.findViewById(R.id.viewOffers);
		this.viewOffers.setTypeface(tf);
		this.viewOffers.setOnClickListener(this);
		this.age = (TextView)this.findViewById(R.id.playerAge);
		this.age.setTypeface(tf);
		this.skinCol = (Button)this.findViewById(R.id.skinColL);
		this.hairCol = (Button)this.findViewById(R.id.hairColL);
		Bundle extras = getIntent().getExtras();
		LeagueDBAdapter db = General.getDb(this);
		this.plrTeam = -1;
		String pt = db.getGeneralValue("playerTeam");
		if (pt != null && ! pt.equals(""))
			this.plrTeam = Long.valueOf(pt);
		String ar = db.getGeneralValue("allReady");
		if (ar != null && ! ar.equals(""))
			this.allReady = ar.equals("1");
		this.pl = (LeaguePlayer) extras.getSerializable("leaguePlayer");
		// A recreated screen reads the player back, with the edits that the last pause saved.
		if (savedInstanceState != null && pl != null) {
			this.pl = db.fetchPlayer(pl.id);
		}
		if (pl != null) {
			setColor(skinButton, pl.skin);
			setColor(hairButton, pl.hair);
			teamName.setText(pl.name);
			PlayerParams pp = new PlayerParams();
			pp.agilityPoints = pl.agility;
			pp.speedPoints = pl.speed;
			pp.shootingPoints = pl.shooting;
			pp.passingPoints = pl.passing;
			pp.ballIntakePoints = pl.ballIntake;
			pp.ballHandlingPoints = pl.ballHandling;
			manageView.setSelected(pp, true);
			age.setText(this.getString(R.string.age)+": "+pl.age);
		}
		this.mode = extras.getInt("mode");
		if (mode != LeagueGameMenu.MODE_BUY) {
			viewOffers.setVisibility(View.GONE);
			bestOffer.setVisibility(View.GONE);
		}
		else {
			// Buy mode fetches the player again from the database, so the contract fields come
			// from the stored row rather than the extra.
			this.pl = General.getDb(this).fetchPlayer(pl.id);
			// A contrTeamId of 0 means no contract, which is also the test onClick uses to open
			// plain offers.
			if (pl.contrTeamId != 0) {
				if (pl.contrTeamId == plrTeam && this.allReady) {
					if (pl.age < 35) viewOffers.setText(R.string.extend_contract);
					else Toast.makeText(this, this.getString(R.string.decide_retire),
						Toast.LENGTH_LONG).show();
				}
				else viewOffers.setText(R.string.view_contract);
			}
			setLatestOffer();
		}
		manageView.draw();
	}
    
    /**
     * Walks the cursor to its end and keeps only the last row. With no rows the label is cleared.
     */
    public void setLatestOffer() {
    	Cursor cr = General.getDb(this).getPlayerOffers(this.pl.id);
    	Offer of = null;
    	// The loop reads a row before each move, so it expects the cursor to start on its first
    	// row.
    	while (!cr.isAfterLast()) {
    		of = new Offer(cr);
    		cr.moveToNext();
    	}
    	cr.close();
    	if (of != null) {
    		LeagueTeam tm = General.getDb(this).fetchTeam(of.tid);
    		bestOffer.setText(this.getString(R.string.latest_offer)+": "+tm.params.name);
    	} else {
    		bestOffer.setText("");
    	}
    }
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
    private void setColor(Button which, int color) {
    	Button change = null;
    	if (which == this.skinButton) {
    		this.skin = color;
    		change = this.skinCol;
    	}
    	else if (which == this.hairButton) {
    		this.hair = color;
    		change = this.hairCol;
    	}
    	// The swatch gets the same background and text color, so its label is hidden behind the
    	// color.
    	change.setBackgroundColor(color);
    	change.setTextColor(color);
    }
    
    private int getColor(Button which) {
    	// Any button other than the two color buttons yields 0.
    	return (which == this.skinButton ? this.skin :
    		(which == this.hairButton ? this.hair : 0));
    }

	@Override
	public void onClick(View v) {
		// The save button lives in the rename dialog rather than in this layout, so it is matched
		// by id before the field comparisons. Its text goes to both the label and pl, and it
		// reaches the database on the next pause.
		if (v.getId() == R.id.save) {
	    	teamName.setText(edit.getText().toString());
	    	pl.name = edit.getText().toString();
	    	dial.cancel();
		}
		else if (v == this.teamName) {
			if (this.mode != LeagueGameMenu.MODE_BUY) {
				dial = new Dialog(this);
				dial.setTitle(R.string.enter_name);
				dial.setContentView(R.layout.savefile_layout);
				dial.show();
			
				edit = (EditText)dial.findViewById(R.id.savefile);
				edit.setText(teamName.getText());
				Button but = (Button)dial.findViewById(R.id.save);
				but.setText(android.R.string.ok);
				but.setOnClickListener(this);
			}
		}
		else if (v == this.viewOffers) {
			// With no contract, offers open with the flag false. A contracted player of the user's
			// own team, once all are ready, opens them with true if under 35.
			if (pl.contrTeamId == 0) {
	        	OffersDialog d = new OffersDialog(this, pl.id, ManagePlayerView.SCREEN_MUL, false);
	        	d.show();
			}
			else {
				LeagueTeam tm = General.getDb(this).fetchTeam(pl.contrTeamId);
				// For example, contrYears 1, contrIYears 3 and contrMoney 500 give "<team>;
				// <seasons label>: 1/3; $500".
				String info = tm.params.name+"; "+this.getString(R.string.seasons)+": "+pl.contrYears+"/"+
					pl.contrIYears+"; "+"$"+pl.contrMoney;
				if (pl.contrTeamId == this.plrTeam && this.allReady) {
					if (pl.age < 35) {
			        	OffersDialog d = new OffersDialog(this, pl.id, ManagePlayerView.SCREEN_MUL, true);
			        	d.show();
					}
					else Toast.makeText(this, this.getString(R.string.decide_retire), Toast.LENGTH_LONG).show();
				}
				else Toast.makeText(this, info, Toast.LENGTH_LONG).show();
			}
		}
		else {
			// Any other clicked view is taken as one of the two color buttons; its text becomes
			// the picker title.
			if (this.mode != LeagueGameMenu.MODE_BUY) {
				this.changedColor = (Button)v;
				ColorPickerDialog picker = new ColorPickerDialog(this, this, this.changedColor.getText().toString(),
					this.getColor(changedColor));
				picker.show();
			}
		}
	}

	@Override
	protected void onPause() {
		// This write is what onCreate reads back through fetchPlayer when the screen is recreated.
		General.getDb(this).updatePlayer(pl);
		super.onPause();
	}

	@Override
	public void colorChanged(int color) {
		setColor(changedColor, color);
		// Both colors are copied, so a change to either swatch leaves pl matching the two fields.
		pl.skin = this.skin;
		pl.hair = this.hair;
	}
}
