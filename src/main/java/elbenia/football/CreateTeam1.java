/*
 * Lets the player pick a team name, one of fifteen outfit styles (0 to 14) and six colours, and
 * shows the result live in an OutfitView. onCreate seeds the colours from one of three sources: a
 * LeagueTeam passed in the intent, saved instance state, or fixed defaults. Each click goes
 * through onClick, which then calls setOutfitArrows to clamp the outfit index and redraw. In
 * league mode the edits are mirrored into team.params and written to the database in onPause.
 * Otherwise the continue button stores everything in shared preferences and opens CreateTeam2.
 */
package elbenia.football;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import elbenia.football.league.General;
import elbenia.football.league.LeagueTeam;
import elbenia.football.misc.AdUtils;
import elbenia.football.misc.ColorPickerDialog;
import elbenia.football.misc.TeamsXml;
import elbenia.football.views.OutfitView;

import java.util.ArrayList;

public class CreateTeam1 extends Activity implements View.OnClickListener,ColorPickerDialog.OnColorChangedListener
{
	private OutfitView outfitView;
	private ImageButton nextOutfit;
	private ImageButton prevOutfit;

	private Button skinCol;
	private Button hairCol;
	private Button shirtCol;
	private Button shortsCol;
	private Button strips1Col;
	private Button strips2Col;

	/**
	 * The dialog and its text field are created when the name button is clicked and read later by
	 * the save click, so a save click must come after a name click.
	 */
	private Dialog dial;
	private EditText edit;

	/**
	 * Outfit style index; setOutfitArrows keeps it between 0 and 14.
	 */
	private int outfit = 0;

	private Button teamName;
	private Button continueOutfit;
	private TextView colors;

	private Button skinButton, hairButton, shirtButton, shortsButton, strips1Button, strips2Button;

	/**
	 * Remembers which colour label opened the picker, so colorChanged knows which colour to
	 * update.
	 */
	private Button changedColor;

	private int skin, hair, shirt, shorts, strips1, strips2;

	private int teamNr = 0;

	private LinearLayout skinHair;

	private LeagueTeam team;
	/**
	 * True when a LeagueTeam arrived in the intent; every later edit is then also copied into
	 * team.params.
	 */
	private boolean league = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Typeface tf = Typeface.createFromAsset(getAssets(),"SF Sports Night.ttf");

		setContentView(R.layout.createteam1_layout);

		AdUtils.loadAd(this);

		outfitView = (OutfitView)findViewById(R.id.outfitView);
		nextOutfit = (ImageButton)findViewById(R.id.nextOutfit);
		prevOutfit = (ImageButton)findViewById(R.id.prevOutfit);

		nextOutfit.setOnClickListener(this);
		prevOutfit.setOnClickListener(this);
		outfit = 0;

		skinHair = (LinearLayout)findViewById(R.id.layoutSkinHair);
		teamName = (Button)findViewById(R.id.myteamName);
		teamName.setOnClickListener(this);
		skinCol = (Button)findViewById(R.id.skinCol);
		hairCol = (Button)findViewById(R.id.hairCol);
		shirtCol = (Button)findViewById(R.id.shirtCol);
		shortsCol = (Button)findViewById(R.id.shortsCol);
		strips1Col = (Button)findViewById(R.id.strips1Col);
		strips2Col = (Button)findViewById(R.id.strips2Col);
		continueOutfit = (Button)findViewById(R.id.continueOutfit);
		continueOutfit.setTypeface(tf);
		continueOutfit.setOnClickListener(this);
		colors = (TextView)findViewById(R.id.colorsText);
		colors.setTypeface(tf);
		skinButton = (Button)findViewById(R.id.skinColButton);
		skinButton.setTypeface(tf);
		skinButton.setOnClickListener(this);
		hairButton = (Button)findViewById(R.id.hairColButton);
		hairButton.setTypeface(tf);
		hairButton.setOnClickListener(this);
		shirtButton = (Button)findViewById(R.id.shirtColButton);
		shirtButton.setTypeface(tf);
		shirtButton.setOnClickListener(this);
		shortsButton = (Button)findViewById(R.id.shortsColButton);
		shortsButton.setTypeface(tf);
		shortsButton.setOnClickListener(this);
		strips1Button = (Button)findViewById(R.id.strips1ColButton);
		strips1Button.setTypeface(tf);
		strips1Button.setOnClickListener(this);
		strips2Button = (Button)findViewById(R.id.strips2ColButton);
		strips2Button.setTypeface(tf);
		strips2Button.setOnClickListener(this);

		Intent i = getIntent();
		boolean colorsSet = false;
		// In league mode, skin and hair get fixed values and their controls are hidden, together
		// with the continue button, so only the kit and the name can be changed.
		if(i!=null)
		{
			team = (LeagueTeam) i.getSerializableExtra("leagueTeam");
			if(team!=null)
			{
				setColor(shirtButton, team.params.mainColor);	
				setColor(shortsButton, team.params.pantsColor);	
				setColor(strips1Button, team.params.shirt1Color);	
				setColor(strips2Button, team.params.shirt2Color);	
				setColor(skinButton, 0xFFE8CF73);
				setColor(hairButton, 0xFF3C3628);

				skinButton.setVisibility(View.GONE);
				hairButton.setVisibility(View.GONE);
				skinCol.setVisibility(View.GONE);
				hairCol.setVisibility(View.GONE);
				continueOutfit.setVisibility(View.GONE);
				if(skinHair!=null)
				{
					skinHair.setVisibility(View.GONE);
				}
				
				outfit = team.params.outfitType;
				teamName.setText(team.params.name);

				colorsSet = true;
				league = true;
			}
		}

		// Saved state is applied after the intent, so a recreated activity keeps the user's edits.
		// In league mode those edits are copied back into the team object, because the intent
		// still holds the team's earlier values.
		if(savedInstanceState!=null)
		{
			setColor(skinButton, savedInstanceState.getInt("skin"));
			setColor(hairButton, savedInstanceState.getInt("hair"));
			setColor(shirtButton, savedInstanceState.getInt("shirt"));
			setColor(shortsButton, savedInstanceState.getInt("shorts"));
			setColor(strips1Button, savedInstanceState.getInt("strips1"));
			setColor(strips2Button, savedInstanceState.getInt("strips2"));
			outfit = savedInstanceState.getInt("outfit");
			teamName.setText(savedInstanceState.getString("teamName"));
			if(league)
			{
				team.params.mainColor = shirt;
				team.params.pantsColor = shorts;
				team.params.shirt1Color = strips1;
				team.params.shirt2Color = strips2;
				team.params.outfitType = outfit;
				team.params.name = teamName.getText().toString();
			}
			colorsSet = true;
		}

		// Defaults are used only when neither the intent nor saved state provided colours.
		if(!colorsSet)
		{
			setColor(skinButton, 0xFFE8CF73);
			setColor(hairButton, 0xFF3C3628);
			setColor(shirtButton, Color.WHITE);
			setColor(shortsButton, Color.BLUE);
			setColor(strips1Button, Color.RED);
			setColor(strips2Button, Color.GREEN);
		}

		setOutfitArrows();
		outfitView.setColors(skin, hair, shirt, shorts, strips1, strips2, outfit);
		outfitView.draw();
	}

	/**
	 * Stores the colour in the field that matches the given label button and paints its swatch
	 * button. Text and background get the same colour, so the swatch looks like a plain block of
	 * colour. Expects one of the six label buttons.
	 */
	private void setColor(Button which, int color)
	{
		Button change = null;

		if(which == skinButton)
		{
			skin = color;
			change = skinCol;
		}	
		else if(which == hairButton)
		{
			hair = color;
			change = hairCol;
		}
		else if(which == shirtButton)
		{
			shirt = color;
			change = shirtCol;
		}
		else if(which == shortsButton)
		{
			shorts = color;
			change = shortsCol;
		}
		else if(which == strips1Button)
		{
			strips1 = color;
			change = strips1Col;
		}
		else if(which == strips2Button)
		{
			strips2 = color;
			change = strips2Col;
		}

		change.setBackgroundColor(color);
		change.setTextColor(color);
	}
	/**
	 * Reads back the colour stored for a label button; any other button gives 0.
	 */
	private int getColor(Button which)
	{
		return which == skinButton ? skin : (which == hairButton ? hair : which == shirtButton ? shirt : which == shortsButton ? shorts : which == strips1Button ? strips1 : which == strips2Button ? strips2 : 0);
	}
	/**
	 * Clamps outfit to 0..14, hides the arrow that can go no further, and redraws. For example, if
	 * outfit is 14 and next is pressed, it becomes 15 in onClick, is clamped back to 14 here, and
	 * the next arrow stays hidden.
	 */
	private void setOutfitArrows()
	{
		if(outfit>=14)
		{
			nextOutfit.setVisibility(View.INVISIBLE);
			outfit = 14;
		}
		else
		{
			nextOutfit.setVisibility(View.VISIBLE);
		}
		if(outfit<=0)
		{
			prevOutfit.setVisibility(View.INVISIBLE);
			outfit = 0;
		}
		else
		{
			prevOutfit.setVisibility(View.VISIBLE);
		}

		outfitView.setColors(skin, hair, shirt, shorts, strips1, strips2, outfit);
		outfitView.draw();
	}

	@Override
	public void onClick(View v) 
	{
		// The dialog's save button is not a field of this activity, so it is matched by its id.
		if(v.getId()==R.id.save)
		{
			// The name is checked against existing teams in groups 1 to 4. A duplicate name only
			// shows a toast and keeps the old name. The dialog is closed in both cases.
			ArrayList<Integer> gr = new ArrayList<Integer>();
			gr.add(new Integer(1));	
			gr.add(new Integer(2));	
			gr.add(new Integer(3));	
			gr.add(new Integer(4));	
			if(TeamsXml.getTeam(this, edit.getText().toString(), true, gr)!=null)
			{
				Toast.makeText(this, R.string.name_exists, Toast.LENGTH_LONG).show();	
			}
			else
			{
				teamName.setText(edit.getText().toString());
				if(league)team.params.name=edit.getText().toString();
			}

			dial.cancel();
		}
		else if(v==teamName)
		{
			dial = new Dialog(this);
			dial.setTitle(R.string.enter_team_name);
			dial.setContentView(R.layout.savefile_layout);

			dial.show();

			edit = (EditText)dial.findViewById(R.id.savefile);
			edit.setText(teamName.getText());

			Button but = (Button)dial.findViewById(R.id.save);
			but.setText(android.R.string.ok);
			but.setOnClickListener(this);
		}
		else if(v==nextOutfit)
		{
			outfit ++;
		}
		else if(v==prevOutfit)
		{
			outfit --;
		}
		else if(v==continueOutfit)
		{
			continueOutfit();
		}
		else
		{
			changedColor = (Button)v;
			ColorPickerDialog picker = new ColorPickerDialog(this, this, changedColor.getText().toString(),getColor(changedColor));
			picker.show();
		}

		// Runs after every click, so the outfit index is always clamped and the preview redrawn
		// before the league team takes the index.
		setOutfitArrows();
		if(league) team.params.outfitType=outfit;
	}
	/**
	 * Writes all choices under a key prefix built from teamNr; for example, teamNr 0 gives keys
	 * like "myteam0.shirt". The commit is synchronous and happens before CreateTeam2 starts, so
	 * the values are already written when that screen opens.
	 */
	private void continueOutfit()
	{
		SharedPreferences prefs = getSharedPreferences("footballPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		String team = "myteam"+teamNr+".";
		edit.putString(team+"name", teamName.getText().toString());
		edit.putInt(team+"outfit", outfit);
		edit.putInt(team+"hair", hair);
		edit.putInt(team+"skin", skin);
		edit.putInt(team+"shirt", shirt);
		edit.putInt(team+"shorts", shorts);
		edit.putInt(team+"strips1", strips1);
		edit.putInt(team+"strips2", strips2);
		edit.commit();
		
		startActivity(new Intent(this,CreateTeam2.class));
	}
	
	/**
	 * Callback from the ColorPickerDialog opened in onClick; it applies the new colour to the
	 * label button remembered in changedColor.
	 */
	@Override
	public void colorChanged(int color) 
	{
		setColor(changedColor, color);
		outfitView.setColors(skin, hair, shirt, shorts, strips1, strips2, outfit);
		outfitView.draw();
		if(league)
		{
			team.params.mainColor = shirt;
			team.params.pantsColor = shorts;
			team.params.shirt1Color = strips1;
			team.params.shirt2Color = strips2;
			team.params.outfitType=outfit;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putInt("hair", hair);
		outState.putInt("skin", skin);
		outState.putInt("shirt", shirt);
		outState.putInt("shorts", shorts);
		outState.putInt("strips1", strips1);
		outState.putInt("strips2", strips2);
		outState.putInt("outfit", outfit);
		outState.putString("teamName", teamName.getText().toString());

	}

	@Override
	protected void onPause()
	{
		System.out.println("CREATE TEAM PAUSE");
		// In league mode the edited team is saved on every pause, so changes are kept without an
		// explicit save step.
		if(league)General.getDb(this).updateTeam(team);
		super.onPause();
	}
}
