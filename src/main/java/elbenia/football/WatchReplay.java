/*
 * Plays back a saved replay in a ReplayView, with play, slow, step and seek controls. onCreate
 * sets up a full-screen window, wires the buttons and seek bar, and starts the view's replay
 * thread. It then loads the replay named in the intent or saved state and syncs the seek bar to
 * its frame count. The buttons and seek bar change the view's playMode and current frame, and the
 * "on" icons show which play mode is active. The menu key toggles the control bar, and onDestroy
 * stops the thread through its run flag.
 */
package elbenia.football;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import elbenia.football.game.ReplayThread;
import elbenia.football.misc.AdUtils;
import elbenia.football.views.ReplayView;
import elbenia.football.views.ReplayView.PlayModeType;

public class WatchReplay extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener 
{
    /**
     * Control bar shown and hidden by the menu key.
     */
    public LinearLayout layout;

    private ReplayView mainView;
    private SeekBar seek;

    private ImageButton play;
	private ImageButton slow;
	private ImageButton next;
	private ImageButton prev;
    
    /**
     * Kept so onDestroy can clear its run flag.
     */
    private ReplayThread thread;
    private String fileName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Window features must be requested before content is set, so these calls come before
    	// setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchrep_layout);
        
        AdUtils.loadAd(this);
        
        layout = (LinearLayout) findViewById(R.id.repMenu);

        seek = (SeekBar) this.findViewById(R.id.repProgress);
        
        mainView = (ReplayView) this.findViewById( R.id.replayView );
        mainView.act = this;
        mainView.handler = new Handler();
        
        play = (ImageButton) this.findViewById(R.id.replayPlay);
        play.setOnClickListener(this);
        
        slow = (ImageButton) this.findViewById(R.id.replaySlow);
        slow.setOnClickListener(this);
        
        next = (ImageButton) this.findViewById(R.id.replayNext);
        next.setOnClickListener(this);
        
        prev = (ImageButton) this.findViewById(R.id.replayPrev);
        prev.setOnClickListener(this);
        
        // initThread has to run before thread is read from the view.
        this.mainView.initThread();
        this.thread = mainView.thread;
        
        seek.setOnSeekBarChangeListener(this);
        
        mainView.setSeek(seek);
        
        Bundle extras = this.getIntent().getExtras();
        
    	// On recreation the saved bundle replaces the intent extras, so fileName and frame below
    	// come from onSaveInstanceState. The view's position and focus values are restored first
    	// and fixPosition is applied.
    	if( savedInstanceState != null)
    	{
    		extras = savedInstanceState;
    		
    		mainView.mBX = extras.getFloat("mx");
    		mainView.mBY = extras.getFloat("my");
    		mainView.focus  = extras.getByte("focus");
    		
    		mainView.fixPosition();
    	}
        
        fileName = extras.getString("fileName");
        this.mainView.loadReplay(fileName);
        // The saved frame is restored only now, once loadReplay has set framesNum.
        mainView.setCurrentFrame(extras.getInt("frame"), false);

        // The seek bar range matches the loaded replay, so its progress equals a frame number.
        seek.setMax( mainView.framesNum );
        seek.setProgress(mainView.getCurrentFrame());
        
    }
    
    protected void onDestroy()
    {
    	super.onDestroy();
    	
    	this.thread.run = false;
    }
    
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("fileName", fileName);
		outState.putInt("frame", mainView.getCurrentFrame());
		
		outState.putFloat("mx", mainView.mBX);
		outState.putFloat("my", mainView.mBY);
		outState.putByte("focus", mainView.focus);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags seek. Programmatic setProgress calls report fromUser false and are
		// skipped. A drag also pauses playback and clears the active icons.
		if( fromUser )
		{
			resetImages();
			mainView.setCurrentFrame( seek.getProgress(), true );
			mainView.playMode = PlayModeType.PAUSE;
		}
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        
        // Returning true consumes the menu key; other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
        	ret = true;
        	
        	if(layout.getVisibility()==View.VISIBLE)
        		layout.setVisibility( View.INVISIBLE );
        	else
        		layout.setVisibility( View.VISIBLE );
        }
        else{
            ret = super.onKeyUp(keyCode, event);
        }
        
        return ret;
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{	
	}
	
    /**
     * Puts both play buttons back to their inactive icons. onClick calls it first, so at most the
     * button just turned on shows as active.
     */
    public void resetImages()
    {
    	play.setImageResource(R.drawable.play);
    	slow.setImageResource(R.drawable.slow);
    }

	@Override
	public void onClick(View v) 
	{
		resetImages();
		
    	if( v == play)
    	{
    		// Pressing play while playing pauses; from pause or slow it switches to normal play.
    		if( mainView.playMode == PlayModeType.PLAY )
    		{
    			mainView.playMode = PlayModeType.PAUSE;
    		}
    		else
    		{
    			mainView.playMode = PlayModeType.PLAY;
    			play.setImageResource(R.drawable.playon);
    		}
    	}
    	else
    	{
        	if( v == slow)
        	{
        		if( mainView.playMode == PlayModeType.PLAY_SLOW )
        		{
        			mainView.playMode = PlayModeType.PAUSE;
        		}
        		else
        		{
        			mainView.playMode = PlayModeType.PLAY_SLOW;
        			slow.setImageResource(R.drawable.slowon);
        		}
        	}
    		else
    		{
    			// Stepping pauses playback and moves one frame in either direction.
    			if( v == next )
    			{
    				mainView.playMode = PlayModeType.PAUSE;
    				mainView.nextFrame();
    			}
    			else
    			{
    				if( v == prev )
    				{
    					mainView.playMode = PlayModeType.PAUSE;
    					mainView.prevFrame();
    				}
    			}
    		}
    	}
	}

}
