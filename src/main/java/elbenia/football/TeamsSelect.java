/*
 * Lets the player pick teams before a match and then starts the next screen for the chosen mode.
 * onCreate reads the launching intent to choose between a two-team friendly and a one-team mode
 * (challenge, championship, or network server or client). It then fills two sorted team lists and
 * their spinners, and may put the saved custom team at the top of the first list. Picking a
 * spinner entry shows that team's stats in the matching ManagePlayerView. The start button
 * resolves the selected names to TeamParams and starts Championship, Ladder or Manage with the
 * extras each expects.
 */
package elbenia.football;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import elbenia.football.misc.AdUtils;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;
import elbenia.football.misc.TeamsXml;
import elbenia.football.views.ManagePlayerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TeamsSelect extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	
    LinearLayout lin;
    ArrayAdapter<CharSequence> team1adapter;
    ArrayAdapter<CharSequence> team2adapter;
    
    /**
     * Raw team names in spinner order. The adapters show localized names, so onClick uses these to
     * look teams up.
     */
    private ArrayList<String> mTeams1;
    private ArrayList<String> mTeams2;
    
    /**
     * Stats for each spinner entry, at the same index as its name; onItemSelected reads them by
     * spinner position.
     */
    private ArrayList<PlayerParams> mTeamsParams1;
    private ArrayList<PlayerParams> mTeamsParams2;
    
    Spinner team1spinner;
    Spinner team2spinner;
    
    ManagePlayerView team1stats;
    ManagePlayerView team2stats;
    
    Button startButton;
    
    private Intent manageIntent;
    
    
    boolean championship = false;
    boolean challenge = false;
    boolean networkClient = false;
    boolean networkServer = false;
    
    /**
     * Championship layout, read from the intent only in championship mode and left at 0 otherwise.
     */
    private int layout;
    
    boolean friendly = false;
    
    
    int myTeams = 0; // nr of my teams added to team spinner
    
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teamsselect_layout);
        AdUtils.loadAd(this);
        
    	Typeface face = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
        
    	
    	mTeams1 = new ArrayList<String>();
    	mTeams2 = new ArrayList<String>();
    	
        mTeamsParams1 = new ArrayList<PlayerParams>();
        mTeamsParams2 = new ArrayList<PlayerParams>();
        
    	team1spinner = (Spinner) this.findViewById(R.id.teams1);
    	team2spinner = (Spinner) this.findViewById(R.id.teams2);
    	
    	team1stats = (ManagePlayerView) this.findViewById(R.id.stats1);
    	team2stats = (ManagePlayerView) this.findViewById(R.id.stats2);
    	
    	startButton = (Button) this.findViewById(R.id.startButton);
    	
    	startButton.setOnClickListener(this);
    	startButton.setTypeface(face);
    	
    	lin = (LinearLayout) this.findViewById(R.id.layright);
    	
        team1adapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner_layout);
        team1adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        team2adapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner_layout);
        team2adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        team1spinner.setOnItemSelectedListener(this);
        team2spinner.setOnItemSelectedListener(this);
    	
        TextView t = (TextView) this.findViewById(R.id.firstteam);
        t.setTypeface(face);
        
        TextView t2 = (TextView) this.findViewById(R.id.secondteam);
        t2.setTypeface(face);
        
        TextView vs = (TextView) this.findViewById(R.id.vs);
        vs.setTypeface(face);
        
        Intent prev = this.getIntent();
        
        if( prev != null )
        {
        	// Without "oneteam" the screen is a friendly between two teams. With it, the mode
        	// extras are tested in order and the first one found wins, and the second team's
        	// spinner, stats and labels are hidden.
        	if( prev.hasExtra("oneteam") )
        	{
        		if( prev.hasExtra("challenge") )
        		{
        			challenge = true;
        		}
        		else if( prev.hasExtra("championship") )
				{
        			championship = true;
				
					Bundle extras = prev.getExtras();
					
					layout = extras.getInt("layout");
				}
        		else if( prev.hasExtra("networkServer") )
				{
					networkServer = true;
				}
        		else if( prev.hasExtra("networkClient") )
        		{
        			networkClient = true;
        		}
        		
        		t.setText(this.getString(R.string.select_team) + ":");
        		t2.setText("");
        		vs.setText("");
        		
        		// findViewById returns null when the inflated layout has no layright view, so it
        		// is hidden only if present.
        		if( lin != null )
        			lin.setVisibility(View.GONE);
        		
        		team2spinner.setVisibility(View.GONE);
        		team2stats.setVisibility(View.GONE);
        	}
        	else
        		friendly = true;
        }
        
        ArrayList<Integer> gr = getGameTypeTeams(championship,challenge,layout);
        
        // Each spinner gets its own list, filled from the same team groups.
        TeamsXml.getTeams( this, mTeamsParams1, gr);
        TeamsXml.getTeams( this, mTeamsParams2, gr);
        
        Comparator<PlayerParams> comp = new Comparator<PlayerParams>()
		{
			public int compare(PlayerParams object1, PlayerParams object2)
			{
				return object1.name.compareTo(object2.name);
			}
		};
		
        // Sorting by name before copying the names keeps index i of mTeamsParams1 and mTeams1 on
        // the same team.
        Collections.sort(mTeamsParams1, comp);
        for (PlayerParams team : mTeamsParams1)
			mTeams1.add(team.name);
        
        Collections.sort(mTeamsParams2, comp);
        for (PlayerParams team : mTeamsParams2)
			mTeams2.add(team.name);
        
        for (String name : mTeams1)
		{
			// The adapter shows the localized name, while mTeams1 keeps the raw name for lookup.
			team1adapter.add(TeamsXml.getLocalizedTeamname(this, name));
		}
        team1spinner.setAdapter(team1adapter);
        
        for (String name : mTeams2)
		{
			team2adapter.add(TeamsXml.getLocalizedTeamname(this, name));
		}
        team2spinner.setAdapter(team2adapter);
        
        // Both lists hold the same teams, so starting the second spinner at index 1 makes the
        // default opponent differ from the first team.
        team2spinner.setSelection(1);
        
        manageIntent = new Intent(this, Manage.class);
        
        // && binds tighter than ||, so this reads friendly || challenge || (championship && layout
        // == 0). Championship offers the custom team only for layout 0, and network modes never
        // do.
        if( friendly || challenge || championship && layout == 0 )
        {
        	SharedPreferences prefs = getSharedPreferences("footballPreferences", Context.MODE_PRIVATE);
            
            int teamNr = 0;
            String save = "myteam" + teamNr + ".saved";
                
            // Only the first saved slot, myteam0, is checked, so myTeams ends at 0 or 1.
            if( prefs.getBoolean(save, false) )
            {
            	TeamParams team = TeamsXml.getMyTeam(this, 0);
            	
            	// Inserting at 0 in the stats list, the adapter and the name list together keeps
            	// all three aligned. getAveragePoints turns the team into the PlayerParams the
            	// stats view shows.
            	mTeamsParams1.add(0, TeamsXml.getAveragePoints(team) );
                team1adapter.insert(team.name, 0);
                mTeams1.add(0, team.name);
                
                myTeams++;
            }
        }
    }
    
    /**
     * Builds the group numbers passed to TeamsXml to choose which teams are offered: the
     * championship layout's own list, or fixed lists for challenge and for other modes. onClick
     * rebuilds it with the same flags so that getTeam gets the same list that filled the spinners.
     */
    public static ArrayList<Integer> getGameTypeTeams(boolean championship, boolean challenge, int layout)
    {
    	ArrayList<Integer> gr = new ArrayList<Integer>();
        
        if( championship )
		{
        	gr = Championship.getLayoutTeams(layout);
		}
		else if( challenge )
		{
			gr.add( new Integer(1) );
			gr.add( new Integer(3) );
			gr.add( new Integer(6) );
		}
		else
		{
			gr.add( new Integer(1) );
			gr.add( new Integer(3) );
			gr.add( new Integer(4) );
			gr.add( new Integer(6) );
		}
        
        return gr;
    }

	@Override
	public void onClick(View v)
	{
		if( v.getId() == R.id.startButton )
		{
			int sel1 = team1spinner.getSelectedItemPosition();
			int sel2 = team2spinner.getSelectedItemPosition();
			
			String t1 = mTeams1.get(sel1);
			String t2 = mTeams2.get(sel2);
			
			TeamParams team1 = null;
			TeamParams team2 = null;
			
			ArrayList<Integer> gr = getGameTypeTeams(championship,challenge,layout);
			
			// The custom team, when present, sits at position 0, so a position below myTeams means
			// it was picked. For example, with myTeams 1 and sel1 0 saved team 0 is loaded, while
			// sel1 3 looks up mTeams1.get(3) by name.
			if( myTeams > 0 && sel1 < myTeams )
			{
				team1 = TeamsXml.getMyTeam(this, sel1);
			}
			else
				team1 = TeamsXml.getTeam(this, t1, false, gr);
			
			// The second spinner never holds the custom team, so it is always looked up by name.
			team2 = TeamsXml.getTeam(this, t2, false, gr);
			
			Bundle b = new Bundle();
			
			b.putSerializable("team1", team1);
			b.putSerializable("team2", team2);
			
			// Championship and challenge pass only the chosen team's name. The friendly and
			// network paths hand both TeamParams to Manage in the bundle.
			if( championship )
			{
				Intent i1 = new Intent(this, Championship.class);
				i1.putExtra("playerTeam", team1.name);
				i1.putExtra("layout", layout);
				
				startActivity(i1);
			}
			else if( challenge )
			{
				Intent i1 = new Intent(this, Ladder.class);
				i1.putExtra("challengePlayerTeam", team1.name);
				
				startActivity(i1);
			}
			else if ( !networkServer && !networkClient )
			{
				b.putBoolean("firstHalf", true);
				b.putBoolean("playerEnabled", true);
				
				manageIntent.putExtras(b);
				
				startActivity(manageIntent);
			}
			else // network game
			{
				manageIntent.putExtra("playerTeam", team1.name);
				
				// network is 1 for the server and 2 for the client; this branch is reached only
				// when one of the two flags is set.
				byte network = 1;
				
				b.putBoolean("firstHalf", true);
				b.putBoolean("playerEnabled", true);
				
				if( !networkServer )
				{
					network = 2;
				}
				
				b.putInt("network", network);
				
				manageIntent.putExtras(b);
				
				startActivity(manageIntent);
			}
			
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		// position indexes the stats list of whichever spinner fired, which works because that
		// list is aligned with its adapter.
		if( parent == team1spinner )
		{
			team1stats.setSelected( mTeamsParams1.get(position), true );
		}
		else if( parent == team2spinner )
		{
			team2stats.setSelected( mTeamsParams2.get(position), true );
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}
    
}
