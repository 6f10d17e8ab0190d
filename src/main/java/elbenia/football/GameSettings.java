/*
 * Shows a settings screen for one game mode and saves each choice as soon as it changes. onCreate
 * reads the mode from the launching intent's "gametype" extra and hides the controls that mode
 * does not use. It then fills the spinners and the fouls checkbox from stored preferences. The
 * listeners write each new selection back under keys that Prefs derives from the same mode. The
 * button opens a team-selection screen with mode-specific extras, and the static helpers read,
 * clamp and store the ball pointer, sound and volume preferences.
 */
package elbenia.football;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import elbenia.football.misc.Sounds;

public class GameSettings extends Activity implements AdapterView.OnItemSelectedListener, android.view.View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Spinner gameTime;
	private Spinner difficulty;
	private TextView diffText;
	private CheckBox fouls;
	Spinner teamsLayout;
	TextView teamsLay;
	/**
	 * Last position picked in the teams-layout spinner, passed on to team selection in CHAMPION
	 * mode.
	 */
	private int layout;
	/**
	 * Static and set from outside this class before a network game opens; here it is only read to
	 * build the title.
	 */
	public static String connectedTo;
	Button selTeam;
	SharedPreferences prefs;
	TextView gameName;
	/**
	 * Every preference key and the button's destination depend on this mode, so it must be set
	 * before any listener fires.
	 */
	Prefs.GameType type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Typeface tf = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
		setContentView(R.layout.gamesettings_layout);
		Intent intent = getIntent();
		Bundle extras;
		if (intent != null) {
			extras = intent.getExtras();
			// The int extra is used as an index into the Prefs.GameType constants, so senders must
			// pass the constant's ordinal, not another code.
			type = Prefs.GameType.values()[extras.getInt("gametype")];
		}

		prefs = getSharedPreferences("footballPreferences", MODE_PRIVATE);
		selTeam = (Button) findViewById(R.id.selTeam);
		selTeam.setOnClickListener(this);
		selTeam.setTypeface(tf);
		difficulty = (Spinner) findViewById(R.id.difficulty);
		difficulty.setOnItemSelectedListener(this);
		diffText = (TextView) findViewById(R.id.text_difficulty);
		diffText.setTypeface(tf);
		teamsLay = (TextView) findViewById(R.id.teamsLay);
		teamsLay.setTypeface(tf);
		teamsLayout = (Spinner) findViewById(R.id.teamsLayout);
		gameName = (TextView) findViewById(R.id.gameName);
		gameName.setTypeface(tf);

		fouls = (CheckBox) findViewById(R.id.fouls);

		// Only CHAMPION keeps the teams-layout controls, NETWORK also hides difficulty, and LEAGUE
		// hides the fouls checkbox.
		switch (type) {
		case FRIENDLY:
			selTeam.setText(getString(R.string.select_teams));
			gameName.setText(getString(R.string.friendly_settings));
			teamsLay.setVisibility(View.GONE);
			teamsLayout.setVisibility(View.GONE);
			break;
		case CHALLENGE:
			gameName.setText(getString(R.string.challenge_settings));
			teamsLay.setVisibility(View.GONE);
			teamsLayout.setVisibility(View.GONE);
			break;
		case CHAMPION:
			gameName.setText(getString(R.string.cup_settings));
			break;
		case NETWORK:
			gameName.setText(getString(R.string.network_game) + ": " + connectedTo);
			difficulty.setVisibility(View.GONE);
			diffText.setVisibility(View.GONE);
			teamsLay.setVisibility(View.GONE);
			teamsLayout.setVisibility(View.GONE);
			break;
		case LEAGUE:
			gameName.setText(R.string.league);
			fouls.setVisibility(View.GONE);
			teamsLay.setVisibility(View.GONE);
			teamsLayout.setVisibility(View.GONE);
			break;
		}

		gameTime = (Spinner) findViewById(R.id.gameTime);
		gameTime.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.gametime_array,
				R.layout.my_spinner_layout);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Spinner positions are stored as the preference values themselves, so the stored int is
		// an index into gametime_array.
		int time = Prefs.getLengthSetting(prefs, type);
		gameTime.setAdapter(adapter);
		// The listener is attached before the selection is set, so restoring the value can fire
		// onItemSelected, which writes the same index back.
		gameTime.setSelection(time);

		teamsLayout.setOnItemSelectedListener(this);
		adapter = ArrayAdapter.createFromResource(this, R.array.layout_array, R.layout.my_spinner_layout);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		int lay = Prefs.getTeamsLayout(prefs);
		teamsLayout.setAdapter(adapter);
		teamsLayout.setSelection(lay);

		adapter = ArrayAdapter.createFromResource(this, R.array.difficulty_array, R.layout.my_spinner_layout);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Prefs.DiffType diff = Prefs.getDifficulty(prefs, type);
		difficulty.setAdapter(adapter);
		// The spinner index equals the DiffType ordinal, so difficulty_array entries must follow
		// the enum's declaration order.
		difficulty.setSelection(diff.ordinal());

		// The stored state is applied before the listener is attached, so loading it does not
		// trigger a write.
		fouls.setChecked(Prefs.getFouls(prefs, type));
		fouls.setOnCheckedChangeListener(this);
		fouls.setTypeface(tf);

		((TextView) findViewById(R.id.halfLen)).setTypeface(tf);
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		SharedPreferences prefs = getSharedPreferences("footballPreferences", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		String diff = Prefs.getDiffKey(type);
		String len = Prefs.getLenKey(type);

		if (arg0.equals(gameTime)) {
			edit.putInt(len, arg2);
		} else if (arg0.equals(difficulty)) {
			edit.putInt(diff, arg2);
		} else if (arg0.equals(teamsLayout)) {
			edit.putInt("cup.teamsLayout", arg2);
			layout = arg2;
		}

		
		edit.commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Reads the flag, defaulting to false, and writes it back, so the default is stored from the
	 * first call on.
	 */
	static boolean getBallPointer(SharedPreferences prefs) {
		boolean ballPointer = prefs.getBoolean("ballPointer", false);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("ballPointer", ballPointer);
		edit.commit();
		return ballPointer;
	}

	/**
	 * Same read-then-store pattern, with a default of true.
	 */
	static boolean getSound(SharedPreferences prefs) {
		boolean sound = prefs.getBoolean("sound", true);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("sound", sound);
		edit.commit();
		return sound;
	}

	/**
	 * Defaults to 10, whereas incVolume and decVolume default to 60 percent of Sounds.maxVol, so
	 * the value first seen depends on which method runs first.
	 */
	public static int getVolume(SharedPreferences prefs) {
		int volume = prefs.getInt("volume", 10);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putInt("volume", volume);
		edit.commit();
		return volume;
	}

	/**
	 * Adds one and clamps to Sounds.maxVol. With nothing stored and maxVol 15, the start is (int)
	 * 9.0 = 9, and 10 is stored.
	 */
	public static int incVolume(SharedPreferences prefs) {
		int volume = prefs.getInt("volume", (int) (Sounds.maxVol * 0.6));
		SharedPreferences.Editor edit = prefs.edit();
		++volume;

		if (volume > Sounds.maxVol) {
			volume = Sounds.maxVol;
		}
		edit.putInt("volume", volume);
		edit.commit();
		return volume;
	}

	/**
	 * Subtracts one and clamps at 0, so pressing again at 0 keeps storing 0.
	 */
	public static int decVolume(SharedPreferences prefs) {
		int volume = prefs.getInt("volume", (int) (Sounds.maxVol * 0.6));
		SharedPreferences.Editor edit = prefs.edit();
		--volume;

		if (volume < 0) {
			volume = 0;
		}
		edit.putInt("volume", volume);
		edit.commit();
		return volume;
	}

	@Override
	public void onClick(View arg0) {
		switch (type) {
		case FRIENDLY:
			Intent intent = new Intent(this, TeamsSelect.class);
			startActivity(intent);
			break;

		case CHALLENGE: {
			Intent intent2 = new Intent(this, TeamsSelect.class);
			intent2.putExtra("oneteam", true);
			intent2.putExtra("challenge", true);
			startActivity(intent2);
			break;

		}
		case CHAMPION:
			Intent intent1 = new Intent(this, TeamsSelect.class);
			intent1.putExtra("oneteam", true);
			intent1.putExtra("championship", true);
			intent1.putExtra("layout", layout);
			startActivity(intent1);
			break;

		case NETWORK:
			Intent intent2 = new Intent(this, TeamsSelect.class);
			intent2.putExtra("oneteam", true);
			intent2.putExtra("networkServer", true);
			startActivity(intent2);
			break;

		case LEAGUE:
			Intent intent3 = new Intent(this, LeagueTeamList.class);
			Bundle extras3 = new Bundle();
			extras3.putInt("mode", LeagueGameMenu.MODE_SELTEAM);
			intent3.putExtras(extras3);
			startActivity(intent3);
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences prefs = getSharedPreferences("footballPreferences", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		String fouls = Prefs.getFoulsKey(type);

		edit.putBoolean(fouls, isChecked);
		edit.commit();

	}
}
