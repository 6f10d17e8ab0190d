/*
 * Main menu screen that sends each button to another screen, picked from saved progress in the
 * "footballPreferences" preferences and the General database, which it opens in onCreate and
 * closes in onDestroy. The network button asks whether to act as server or client. Client hands
 * off to ClientActivity. Server runs a small UDP handshake on two threads: inthr waits for a
 * client greeting through UdpIn, then starts outthr, which replies through UdpOut and opens
 * GameSettings in network mode. The threads share inWaiting, outWaiting, connState,
 * correctProtocol and the wait dialog with the UI thread, and outthr must be built before inthr
 * can start it.
 */
package elbenia.football;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import elbenia.football.league.General;
import elbenia.football.misc.AdUtils;
import elbenia.football.misc.Replays;
import elbenia.football.network.NetData;
import elbenia.football.network.UdpIn;
import elbenia.football.network.UdpOut;

import java.nio.ByteBuffer;

public class MainMenu extends Activity implements View.OnClickListener, DialogInterface.OnClickListener
{
	/**
	 * Controls the listener thread's loop. It is volatile because the UI thread clears it on back
	 * key or dialog cancel while inthr reads it.
	 */
	private volatile boolean inWaiting;
	/**
	 * Together with inWaiting, decides whether the back key cancels the waiting dialog or closes
	 * the menu.
	 */
	private boolean outWaiting;
	private Button friendly;
	private Button settings;
	private Button about;
	private Button league;
	private Button champion;
	private Button challenge;
	private Button network;
	private Button replays;
	private Button myteam;
	/**
	 * Both threads are created anew on each startServer call, since a Java thread can be started
	 * only once.
	 */
	private Thread outthr;
	private Thread inthr;
	public Handler handler = new Handler();
	/**
	 * Handshake step: 0 means still waiting for a greeting and 1 means a greeting was accepted.
	 * outthr only sends its reply when it sees 1.
	 */
	private int connState = 0;
	private ProgressDialog wait;
	/**
	 * Set by the listener from the client's protocol byte. outthr reads it to choose between
	 * opening game settings and just closing the dialog.
	 */
	boolean correctProtocol = true;
	
	@Override 
	 protected void onDestroy()
	 { 
	  super.onDestroy(); 
	  // Pairs with dbOpen in onCreate, so the database stays open for the whole life of the menu.
	  General.dbClose();
	 } 

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Opened before any click handler can call General.getDb.
        General.dbOpen(this);
        // One typeface loaded from assets is shared by all nine menu buttons.
        Typeface font = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
        setContentView(R.layout.mainmenu_layout);
        AdUtils.loadAd(this);
        friendly = (Button)findViewById(R.id.friendlyButton);
        friendly.setOnClickListener(this);
        friendly.setTypeface(font);
        settings = (Button)findViewById(R.id.settingsButton);
        settings.setOnClickListener(this);
        settings.setTypeface(font);
        about = (Button)findViewById(R.id.aboutButton);
        about.setOnClickListener(this);
        about.setTypeface(font);
        champion = (Button)findViewById(R.id.championButton);
        champion.setOnClickListener(this);
        champion.setTypeface(font);
        challenge = (Button)findViewById(R.id.challengeButton);
        challenge.setOnClickListener(this);
        challenge.setTypeface(font);
        network = (Button)findViewById(R.id.networkButton);
        network.setOnClickListener(this);
        network.setTypeface(font);
        replays = (Button)findViewById(R.id.replayButton);
        replays.setOnClickListener(this);
        replays.setTypeface(font);
        myteam = (Button)findViewById(R.id.myteamButton);
        myteam.setOnClickListener(this);
        myteam.setTypeface(font);
        league = (Button)findViewById(R.id.leagueButton);
        league.setOnClickListener(this);
        league.setTypeface(font);
        // Clears handshake state and stops any UDP endpoints left over, so a recreated menu starts
        // with no session.
        connState = 0;
        inWaiting = false;
        outWaiting = false;
        UdpOut.stop();
		UdpIn.stop();
        
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	@Override
	public void onClick(View v) 
	{
		SharedPreferences prefs = getSharedPreferences("footballPreferences", 0);
		if (v.getId() == R.id.leagueButton)
		{
			// Each resume goes to Results with a continuation code for the mode: 3 league, 0
			// friendly, 1 championship, 2 challenge.
			if (Results.isLeagueStateSaved(prefs))
			{
				Intent i = new Intent(this, Results.class);
				Bundle b = new Bundle();
                b.putInt("continuation", 3);
                i.putExtras(b);
                startActivity(i);
			}
			else
			{
				String val = General.getDb(this).getGeneralValue("playerTeam");
				// A null or empty player team means no league team has been chosen, so the league
				// menu opens. Otherwise the league game menu opens.
				if (val == null || val.equals(""))
				{
					Intent i = new Intent(this, LeagueMenu.class);
					startActivity(i);
				}
				else
				{
					Intent i = new Intent(this, LeagueGameMenu.class);
					startActivity(i);
				}
			}
		}
		else if (v.getId() == R.id.myteamButton)
		{
			// The key this builds is "myteam0.saved". When it is false or missing, the first
			// team-creation screen opens.
			String plr = "myteam" + 0 + ".saved";
			Boolean saved = prefs.getBoolean(plr, false);
			if (saved)
			{
				Intent i = new Intent(this, CreateTeam2.class);
				startActivity(i);
			}
			else
			{
				Intent i = new Intent(this, CreateTeam1.class);
				startActivity(i);
			}
		}
		else if (v.getId() == R.id.replayButton)
		{
			String[] reps = Replays.getReplaysList();
			// The replay list opens only when there is at least one replay. A null or empty list
			// shows a toast naming the folder.
			if (reps != null && reps.length > 0)
			{
				Intent i = new Intent(this, ReplayList.class);
				startActivity(i);
			}
			else
				Toast.makeText(this, getString(R.string.no_replays) + " " + Replays.getFolder(), Toast.LENGTH_LONG).show();
		}
		else if (v.getId() == R.id.friendlyButton)
		{
        	Intent i;
        	if (Results.isStateSaved(prefs))
        	{
        		i = new Intent(this, Results.class);
        		Bundle b = new Bundle();
                b.putInt("continuation", 0);
                i.putExtras(b);
        	}
        	else
        	{
	        	i = new Intent(this, GameSettings.class);
	        	i.putExtra("gametype", Prefs.GameType.FRIENDLY.ordinal());
        	}
        	startActivity(i); 
        }
		else if (v.getId() == R.id.settingsButton)
		{
        	Intent i = new Intent(this, Prefs.class);
        	startActivity(i);
		}
		else if (v.getId() == R.id.aboutButton)
		{
			Intent i = new Intent(this, Tutorial.class);
        	startActivity(i);
		}
        else if (v.getId() == R.id.championButton)
        {
        	Intent i;
        	// No championship started leads to new-game settings. A started one resumes a saved
        	// result if there is one, otherwise the championship table.
        	boolean champStarted = prefs.getBoolean("champStarted", false);
        	if (champStarted)
        	{
        		if (Results.isChampStateSaved(prefs))
        		{
        			i = new Intent(this, Results.class);
    				Bundle b = new Bundle();
    		        b.putInt("continuation", 1);
    		        i.putExtras(b);
        		}
        		else
        			i = new Intent(this, Championship.class);
        	}
        	else
        	{
        		i = new Intent(this, GameSettings.class);
        		i.putExtra("gametype", Prefs.GameType.CHAMPION.ordinal());
        	}
        	startActivity(i);
        }
        else if (v.getId() == R.id.challengeButton)
        {
        	Intent i;
        	// Same three-way choice as the championship, using the challenge flag and the ladder
        	// screen.
        	boolean chStarted = prefs.getBoolean("challengeStarted", false);
        	if (chStarted)
        	{
        		if (Results.isChllStateSaved(prefs))
        		{
        			i = new Intent(this, Results.class);
    				Bundle b = new Bundle();
    		        b.putInt("continuation", 2);
    		        i.putExtras(b);
        		}
        		else
        			i = new Intent(this, Ladder.class);
        	}
        	else
        	{
        		i = new Intent(this, GameSettings.class);
        		i.putExtra("gametype", Prefs.GameType.CHALLENGE.ordinal());
        	}
			startActivity(i);
        }
        else if (v.getId() == R.id.networkButton)
        {
        	// A null local address means no usable network, so only a toast is shown and no dialog
        	// opens.
        	String ladd = NetData.getIPAddress(true);
        	if (ladd == null)
        		Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
        	else
        	{
        		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        		connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	builder.setCancelable(true);
            	builder.setMessage(getString(R.string.client_or_server));
            	// Both dialog buttons are handled by onClick(DialogInterface, int) below.
            	builder.setPositiveButton(R.string.server, this);
            	builder.setNegativeButton(R.string.client, this);
            	AlertDialog alert = builder.create();
            	alert.show();
        	}
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys other than C, D and back return false, so the platform's default handling still
		// applies to them.
		boolean result = false;
	    if (keyCode == KeyEvent.KEYCODE_C)
	    {
	    	Toast.makeText(this, "Copyright by Alex Sample", Toast.LENGTH_LONG).show();
	    	result = true;
	    }
	    else if (keyCode == KeyEvent.KEYCODE_D)
	    {
	    	// hidden key: wipes all stored teams
	    	General.getDb(this).deleteTeams();
	    	result = true;
	    }
	    else if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	// While the server is waiting, back cancels the dialog instead of leaving. The
	    	// dialog's cancel listener also resets connState to 0.
	    	if (inWaiting || outWaiting)
			{
				inWaiting = false;
				outWaiting = false;
		        wait.cancel();
		    	result = true;
			}
	    	else
	    	{
	    		result = true;
	    		finish();
	    	}
	    }
	    return result;
	}
	
	public void startServer() 
	{
		// Flags are set before the dialog shows, so the back key already treats the menu as
		// waiting.
		inWaiting = true;
		outWaiting = true;
		wait = new ProgressDialog(this);
		wait.setMessage(getString(R.string.waiting_for_connection) + " " + NetData.getIPAddress(true));
		wait.setIndeterminate(true);
		wait.setCancelable(true);
		wait.show();
		// Clearing inWaiting makes the listener loop exit once its current listen call returns.
		wait.setOnCancelListener(new DialogInterface.OnCancelListener(){
		    @Override
		    public void onCancel(DialogInterface arg0)
		    {
		    	inWaiting = false;
				outWaiting = false;
				connState = 0;
		    }});
		connState = 0;
		inthr = new Thread() 
		{ 
			
		   public void run() 
		   { 
			   // Asks for 9 bytes (5 tag bytes plus 4). Only the tag and one protocol byte after
			   // it are read.
			   final int headerLen = "CLINT".length() + 4;
			   byte[] msg = null;
			   while(inWaiting)
			   {
				  // Only state 0 is handled here. After a greeting is accepted inWaiting becomes
				  // false, so the loop ends.
				  switch (connState)
				  {
				  case 0:
					  // a client greets with "CLINT" followed by its protocol byte
					  msg = UdpIn.listen(headerLen);
					  
					  // A null result is treated as a timeout. Listening stops and the toast is
					  // posted through handler, because this runs off the UI thread.
					  if (msg == null)
					  {
						  wait.cancel();
						  inWaiting = false;
						  UdpIn.stop();
						  handler.post(new Runnable() 
						  {
							  public void run() 
							  {
								  Toast.makeText(getBaseContext(), R.string.timeout, Toast.LENGTH_LONG).show();
							  }
						  });
					  }
					  else
					  {
						  ByteBuffer buf = ByteBuffer.wrap(msg);
						  byte[] clint = new byte["CLINT".length()];
						  buf.get(clint, 0, clint.length);
						  // inWaiting is checked again so a greeting that arrives after a cancel
						  // is ignored. A different tag leaves connState at 0, and the loop
						  // listens again.
						  if (inWaiting && new String(clint).equals("CLINT"))
						  {
							  byte clientProtocol = buf.get();
							  // A version mismatch still completes the handshake, so the client
							  // gets the reply, but no game is started.
							  if (clientProtocol == NetData.PROTOCOL)
								  correctProtocol = true;
							  else
							  {
								  correctProtocol = false;
								  handler.post(new Runnable() 
								  {
									  public void run() 
									  {
										  Toast.makeText(getBaseContext(), R.string.diff_version, Toast.LENGTH_LONG).show();
									  }
								  });
							  }
							  
							  // The sender of the accepted greeting becomes the peer address used
							  // by game settings.
							  GameSettings.connectedTo = UdpIn.getSenderIp();
							  connState = 1; 
							  outWaiting = true;
							  // outthr was assigned before inthr.start, so it exists by the time a
							  // greeting arrives.
							  outthr.start();
							  inWaiting = false;
						  }
					  }
					  break;
					} 
				}
			} 
		};
		
		outthr = new Thread() 
		{ 
			
		   public void run() 
		   { 
			   // Sends to the address of the last packet UdpIn received, which is the greeting's
			   // sender.
			   UdpOut.start(UdpIn.getSenderIp(), getBaseContext());
			   
			   switch (connState)
			   {
				   case 1:
					   // 6 bytes: the 5-byte tag then the protocol byte. rewind moves back to
					   // position 0, so remaining() is 6.
					   ByteBuffer bb = ByteBuffer.allocate("SRVOK".length() + 1);
					   bb.put("SRVOK".getBytes());
					   bb.put(NetData.PROTOCOL);
					   bb.rewind();
					   byte[] msg = new byte[bb.remaining()];
					   bb.get(msg);
					   UdpOut.send(msg);

					   if (!correctProtocol)
					   {
						   outWaiting = false;
						   wait.cancel();
					   }
					   else
					   {
						   Intent i = new Intent(getBaseContext(), GameSettings.class);
						   outWaiting = false;
						   wait.cancel();
						   i.putExtra("gametype", Prefs.GameType.NETWORK.ordinal());
						   startActivity(i);
					   }
					   break;
				   default:
					   break;
			   }
		   }
		};
		// UdpIn is started before the listener thread, so the first listen call has a started
		// receiver.
		UdpIn.start(getBaseContext());
		inWaiting = true;
		inthr.start();
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The positive button means server. Any other result, including the negative button, takes
		// the client path.
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			NetData.network = NetData.Net.SERVER;
        	startServer();
		}
		else
		{
	    	NetData.network = NetData.Net.CLIENT;
	    	Intent i = new Intent(this, ClientActivity.class);
	    	startActivity(i);
		}
	}


}
