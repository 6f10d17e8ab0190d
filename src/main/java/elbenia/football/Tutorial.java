/*
 * Shows a paged tutorial of images with numbered captions, stepped through with next and previous
 * buttons. init builds the image and caption lists in slide order, and refreshSlide shows the
 * entry at currentSlide. refreshButtons hides whichever button would step past either end.
 * currentSlide survives recreation through the saved instance state and is restored before the
 * first refresh.
 */
package elbenia.football;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import elbenia.football.misc.AdUtils;
import elbenia.football.views.TutorialView;

import java.util.ArrayList;

public class Tutorial extends Activity implements View.OnClickListener
{
	ArrayList<Drawable> images;
	ArrayList<String> descriptions;
	
	private TutorialView tutView;
	
	/**
	 * Must equal the number of addSlide calls in init (17). It numbers the captions and marks the
	 * last slide for refreshButtons.
	 */
	public static final int TUTORIAL_PAGES = 17;
    
    // fields
    
    private TextView description;
    
    private ImageButton next;
    private ImageButton prev;
    
    /**
     * Index into images and descriptions, from 0 to TUTORIAL_PAGES - 1.
     */
    public int currentSlide = 0;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout);
        
        AdUtils.loadAd(this);
        
        if( savedInstanceState != null )
        {
        	currentSlide = savedInstanceState.getInt("currentSlide");
        }

        
        tutView = (TutorialView) this.findViewById(R.id.tutorialView);
        
        description = (TextView) this.findViewById(R.id.description);

        next = (ImageButton) this.findViewById(R.id.next);
        prev = (ImageButton) this.findViewById(R.id.prev);
        
        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        
        // The lists must be built before refreshSlide reads them at currentSlide.
        init();
	    
	    refreshSlide();
	    refreshButtons();
    }
    
    private void addSlide(int id, int title, int desc)
    {
    	Drawable tmp = getResources().getDrawable(id);
    	// Drawables start with empty bounds; setting them to the intrinsic size lets the image be
    	// drawn at its natural size.
    	tmp.setBounds(0, 0, tmp.getIntrinsicWidth(), tmp.getIntrinsicHeight());
    	
    	images.add(tmp);
    	
    	// The image is added first, so images.size() is the 1-based slide number. The third call
    	// yields a caption starting "3/17 - ", then the title, a newline and the text.
    	String nr = images.size() + "/" + TUTORIAL_PAGES + " - ";
    	
    	String descrip = nr;
    	descrip += getString(title) + "\n";
    	descrip += getString(desc);
    	
    	descriptions.add(descrip);
    }
    
    /**
     * The order of the calls here is the order the user steps through.
     */
    private void init()
    {
    	images = new ArrayList<Drawable>();
    	descriptions = new ArrayList<String>();
    	
    	addSlide(R.drawable.ztutmanage,R.string.manage_team,R.string.tutor_manage_team);
    	
    	addSlide(R.drawable.ztutgo,R.string.goto_place,R.string.tutor_goto_place);
    	addSlide(R.drawable.ztutswitch,R.string.switch_player,R.string.tutor_switch_player);
    	addSlide(R.drawable.ztutpass,R.string.pass_ball,R.string.tutor_pass_ball);
    	addSlide(R.drawable.ztutshoot,R.string.shoot_ball,R.string.tutor_shoot_ball);
    	addSlide(R.drawable.ztutshoot2,R.string.curved_shots,R.string.tutor_curved_shots);
    	
    	addSlide(R.drawable.ztutgetball,R.string.get_ball,R.string.tutor_get_ball);
    	addSlide(R.drawable.ztutgpassgo,R.string.quick_goto,R.string.tutor_quick_goto);
    	addSlide(R.drawable.ztutpasspass,R.string.quick_pass,R.string.tutor_quick_pass);
    	addSlide(R.drawable.ztutpassshot,R.string.quick_shoot,R.string.tutor_quick_shoot);
    	
    	addSlide(R.drawable.ztuttakeball,R.string.take_ball,R.string.tutor_take_ball);
    	addSlide(R.drawable.ztutcover,R.string.cover_opponent,R.string.tutor_cover_opponent);
    	addSlide(R.drawable.ztutfoul,R.string.fouled_player,R.string.tutor_fouled_player);
    	
    	addSlide(R.drawable.ztutstatic,R.string.static_element,R.string.tutor_static_element);
    	
    	addSlide(R.drawable.ztutserver,R.string.wifi_server,R.string.tutor_wifi_server);
    	addSlide(R.drawable.ztutclient,R.string.wifi_client,R.string.tutor_wifi_client);
    	
    	addSlide(R.drawable.ztutslow,R.string.slow_mode,R.string.tutor_slow_mode);
    }
    
    public void refreshSlide()
    {
    	description.setText( descriptions.get(currentSlide) );
    	
    	// The image is handed to the view through its slide field, then draw is called to show it.
    	tutView.slide = images.get(currentSlide);
    	
    	tutView.draw();
    }
    
    private void refreshButtons()
    {
        // Hiding the buttons at the ends keeps onClick from moving currentSlide outside the lists.
        if( currentSlide == 0 )
        {
        	prev.setVisibility( View.INVISIBLE );
        }
        else
        prev.setVisibility( View.VISIBLE );

        if( currentSlide == TUTORIAL_PAGES - 1 )
        {
        	next.setVisibility( View.INVISIBLE );
        }
        else
        next.setVisibility( View.VISIBLE );
    }

	@Override
	public void onClick(View v)
	{
		if( v.getId() == R.id.next )
		{
			currentSlide ++;
		}
		else if( v.getId() == R.id.prev )
		{
			currentSlide --;
		}

        // The buttons are refreshed for the new index before the slide is shown.
        refreshButtons();
		refreshSlide();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Read back in onCreate when the activity is recreated.
		outState.putInt("currentSlide", currentSlide);
		
		super.onSaveInstanceState(outState);
	}
    
}
