/*
 * Renders a scrollable table of three leagues of teams on a SurfaceView, and turns touches into
 * scrolling or into a team action. loadTeams fills league1, league2 and league3 from the database,
 * or creates thirty teams on first run; it must run before any draw or touch, because doDraw and
 * onTouchEvent read those lists. The scroll offset my is shared by doDraw, onTouchEvent, setView
 * and clampView. Each of them uses the same grid of 33 rows: a title row, then ten team rows, for
 * each league. clickTeam then acts on the tapped team according to mode.
 */
package elbenia.football.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import elbenia.football.CreateTeam1;
import elbenia.football.LeagueGameMenu;
import elbenia.football.R;
import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeagueGame;
import elbenia.football.league.LeaguePlayer;
import elbenia.football.league.LeagueTeam;

import java.util.ArrayList;

public class LeagueTeamListView extends SurfaceView implements SurfaceHolder.Callback{
	
	/**
	 * Multiplier applied to every pixel constant, which is written for a 320-wide layout; it is
	 * set in the constructor.
	 */
	public float SCREEN_MUL = 1;
 	/**
 	 * Unscaled background, decoded once and shared by all instances; bg is its copy scaled to the
 	 * current surface size.
 	 */
 	private static Bitmap obg;
 	private static Bitmap bg;
 	private int width;
	private int height;
	/**
	 * Scroll offset in pixels: content y equals screen y plus my. mby holds the content y under
	 * the finger at ACTION_DOWN, and cy holds the screen y there.
	 */
	int my = 0;
	int mby = 0;
	int cy = 0;
	/**
	 * One row pitch is TEAM_HEIGHT + TEAM_BREAK = 35 before scaling. Rows 0, 11 and 22 hold league
	 * titles, and rows 1-10, 12-21 and 23-32 hold teams.
	 */
	private int TEAM_HEIGHT = 30;
	private int TEAM_BREAK  = 5;
	/**
	 * Stays true only while the finger has moved no more than one row height from where it went
	 * down; only then does release count as a tap.
	 */
	boolean clicked = false;
	private int mode;
	/**
	 * In play mode, teams in any of these games get a gray row. drawTeam reads game2 and game3
	 * whenever game1 is non-null, so all three must be set together.
	 */
	private LeagueGame upcomingGame1;
	private LeagueGame upcomingGame2;
	private LeagueGame upcomingGame3;
	private String lastRes;
	
	ArrayList<LeagueTeam> league1;
	ArrayList<LeagueTeam> league2;
	ArrayList<LeagueTeam> league3;
	
	public LeagueTeamListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		Resources res = getResources();
		if (obg == null)
			obg = BitmapFactory.decodeResource(res, R.drawable.bgch);
		
		// Example: a bgch bitmap 640 pixels wide gives SCREEN_MUL 2.
		SCREEN_MUL = ((float)obg.getWidth() / 320);
	}
	
	public void setUpcomingGames(LeagueGame game1, LeagueGame game2, LeagueGame game3){
		this.upcomingGame1 = game1;
		this.upcomingGame2 = game2;
		this.upcomingGame3 = game3;
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}
	
	public void setView(int league){
		switch (league){
		case 1: my = 0; break;
		// Scrolls the second league's title row to the top. With SCREEN_MUL 1, my = 35*11 = 385,
		// so league 2's first row (content y 420) lands at screen y 35, where league 1's first row
		// sits at my 0. Other values leave my as it was.
		case 2: my = (int)((TEAM_BREAK+TEAM_HEIGHT)*11*SCREEN_MUL); break;
		case 3: my = (int)((TEAM_BREAK+TEAM_HEIGHT)*22*SCREEN_MUL); break;
		}
		clampView();
	}
	
	public void setLastRest(String res){
		this.lastRes = res;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
		
		// bg is rebuilt from obg only when OutfitView.updateBg returns true for the cached bitmap
		// and the new size; the result is shared by every instance.
		if (OutfitView.updateBg(bg, width, height))
			bg = Bitmap.createScaledBitmap(obg, width, height, true);
	    draw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	public void loadTeams()
	{
		LeagueDBAdapter db = General.getDb(getContext());
		Cursor c = db.fetchAllTeams();
		// Only the total team count decides between loading and seeding.
		int tn = c.getCount();
		c.close();
		
		LeagueTeam tm;
		league1 = new ArrayList<LeagueTeam>();
		league2 = new ArrayList<LeagueTeam>();
		league3 = new ArrayList<LeagueTeam>();
		if (tn > 0)
		{
			Cursor fc = db.fetchFirstLeague();
			// Each cursor is read row by row until it passes its last row. List order is the
			// adapter's order, and doDraw colours rows by position in that order.
			while (fc.isAfterLast() == false){
				tm = new LeagueTeam(fc);
				league1.add(tm);
				fc.moveToNext();
			}
			fc.close();
			
			Cursor sc = db.fetchSecondLeague();
			while (sc.isAfterLast() == false){
				tm = new LeagueTeam(sc);
				league2.add(tm);
				sc.moveToNext();
			}
			sc.close();
			
			Cursor tc = db.fetchThirdLeague();
			while (tc.isAfterLast() == false){
				tm = new LeagueTeam(tc);
				league3.add(tm);
				tc.moveToNext();
			}
			tc.close();
		}
		else{
			// team index keeps counting across the three leagues
			int i = 0;
			for (; i < 10; i++){
				tm = new LeagueTeam(30000000, 1, i);
				// The database id is written back so that later comparisons against upcoming
				// games, and the saved playerTeam, use real ids.
				long id = db.createTeam(tm);
				tm.id = id;
				league1.add(tm);
			}
			for (; i < 20; i++){
				tm = new LeagueTeam(8000000, 2, i);
				long id = db.createTeam(tm);
				tm.id = id;
				league2.add(tm);
			}
			for (; i < 30; i++){
				tm = new LeagueTeam(1300000, 3, i);
				long id = db.createTeam(tm);
				tm.id = id;
				league3.add(tm);
			}
		}
	}
	
	public void draw() {
		Canvas c = null;
		SurfaceHolder holder = getHolder();
	    try {
	        synchronized (holder) {
	            // lockCanvas can return null when the surface is unavailable; doDraw then paints
	            // nothing and nothing is posted.
	            c = getHolder().lockCanvas(null);
	            doDraw(c);
	        }
	    } finally {
	        // do this in a finally so that if an exception is thrown
	        // during the above, we don't leave the Surface in an
	        // inconsistent state
	        if (c != null) {
	        	holder.unlockCanvasAndPost(c);
	        }
	    }

	}

	private void doDraw(Canvas canvas) {
		if (canvas != null){
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.GRAY);
			p.setAntiAlias(true);
			p.setTextSize(14*SCREEN_MUL);
			canvas.drawBitmap(bg, 0, 0, p);
			// Content starts one pitch down, so the league title drawn above that row fits in row
			// 0. Subtracting my converts content y to screen y.
			int y = (int)((TEAM_HEIGHT+TEAM_BREAK)*SCREEN_MUL);
			y -= my;
			String lig;
			p.setTextSize(16*SCREEN_MUL);
			lig = getContext().getString(R.string.league1);
			Rect bounds = new Rect();
	    	p.getTextBounds(lig, 0, lig.length(), bounds);
	    	p.setColor(Color.BLACK);
	    	canvas.drawText(lig, width/2 - bounds.width()/2, y - bounds.height(), p); 
			int i = 0;
			int up;
			for (LeagueTeam team : league1){
				up = 0;
				// The last two positions of league 1 are flagged with -1 for a distinct fill.
				if (i == 8 || i == 9)
					up = -1;
				drawTeam(team, canvas, p, y, up);
				y += (int)((TEAM_HEIGHT+TEAM_BREAK)*SCREEN_MUL);
				i++;
			}
			// Skips one pitch for the next title, so league 2 starts at row 12 and league 3 at row
			// 23, the same rows onTouchEvent and clampView assume.
			y += (int)((TEAM_HEIGHT+TEAM_BREAK)*SCREEN_MUL);
			p.setTextSize(16*SCREEN_MUL);
			lig = getContext().getString(R.string.league2);
			bounds = new Rect();
	    	p.getTextBounds(lig, 0, lig.length(), bounds);
	    	p.setColor(Color.BLACK);
	    	canvas.drawText(lig, width/2 - bounds.width()/2, y - bounds.height(), p); 
			i = 0;
			for (LeagueTeam team : league2){
				up = 0;
				// League 2 flags its first two positions with 1 and its last two with -1.
				if (i == 8 || i == 9)
					up = -1;
				else if (i == 0 || i == 1)
					up = 1;
				drawTeam(team, canvas, p, y, up);
				y += (int)((TEAM_HEIGHT+TEAM_BREAK)*SCREEN_MUL);
				i++;
			}
			y += (int)((TEAM_HEIGHT+TEAM_BREAK)*SCREEN_MUL);
			p.setTextSize(16*SCREEN_MUL);
			lig = getContext().getString(R.string.league3);
			bounds = new Rect();
	    	p.getTextBounds(lig, 0, lig.length(), bounds);
	    	p.setColor(Color.BLACK);
	    	canvas.drawText(lig, width/2 - bounds.width()/2, y - bounds.height(), p); 
			i = 0;
			for (LeagueTeam team : league3){
				up = 0;
				// League 3 flags only its first two positions, with 1.
				if (i == 0 || i == 1)
					up = 1;
				drawTeam(team, canvas, p, y, up);
				y += (int)((TEAM_HEIGHT+TEAM_BREAK)*SCREEN_MUL);
				i++;
			}
			// The last result string is drawn centred near the bottom edge, in play mode only.
			if (mode == LeagueGameMenu.MODE_PLAY && lastRes != null){
				p.setColor(Color.BLACK);
				p.setTextSize(16*SCREEN_MUL);
				Rect bd = new Rect();
		    	p.getTextBounds(lastRes, 0, lastRes.length(), bd);
		    	canvas.drawText(lastRes, width/2 - bd.width()/2, height - bd.height() - 5*SCREEN_MUL, p); 
				
			}
		}
	}
	
	private void drawTeam(LeagueTeam team, Canvas canvas, Paint p, int y, int u){
		// y is the row's top; rows wholly above the view or starting below its bottom are not
		// drawn.
		if (y > -TEAM_HEIGHT*SCREEN_MUL && y < height)
		{
			int col = 0xffcccccc;
			if (u == 1)
				col = 0xff98fb98;
			else if (u == -1)
				col = 0xffffa07a;
						
			p.setColor(col);
			// The gray fill for teams in upcoming games overrides the positional fill.
			if (mode == LeagueGameMenu.MODE_PLAY && upcomingGame1 != null){
				if (team.id == upcomingGame1.team1 || team.id == upcomingGame1.team2 || 
				    team.id == upcomingGame2.team1 || team.id == upcomingGame2.team2 ||
				    team.id == upcomingGame3.team1 || team.id == upcomingGame3.team2)
					p.setColor(Color.GRAY);
			}
			canvas.drawRoundRect(new RectF(10*SCREEN_MUL, y, width-10*SCREEN_MUL, y+TEAM_HEIGHT*SCREEN_MUL), 3*SCREEN_MUL, 3*SCREEN_MUL, p);
			
			p.setColor(Color.WHITE);
			p.setTextSize(12*SCREEN_MUL);
			// The name is drawn twice, first in white offset by one pixel and then in the team
			// colour, which gives a drop shadow.
			canvas.drawText(team.params.name, 30*SCREEN_MUL+1, y+20*SCREEN_MUL+1, p);
			
			p.setColor(team.params.mainColor);
			canvas.drawText(team.params.name, 30*SCREEN_MUL, y+20*SCREEN_MUL, p);
			
			p.setColor(Color.BLACK);
			// Play mode shows points; other modes show the budget, placed further left.
			if (mode == LeagueGameMenu.MODE_PLAY)
				canvas.drawText(getContext().getString(R.string.points)+": "+team.points, width-85*SCREEN_MUL, y+20*SCREEN_MUL, p);
			else
				canvas.drawText(getContext().getString(R.string.budget)+": "+team.money, width-125*SCREEN_MUL, y+20*SCREEN_MUL, p);
		}
	}
	
	private void clickTeam(LeagueTeam team){
		// Selection accepts only teams with league above 1. It resets trainings and activity,
		// saves the id as playerTeam, and opens the game menu.
		if (mode == LeagueGameMenu.MODE_SELTEAM) {
			if (team.league > 1){
				General.resetTrainings(getContext());
				General.resetOActivity(getContext());
				General.getDb(getContext()).putGeneralValue("playerTeam", String.valueOf(team.id));
				Intent i = new Intent(getContext(), LeagueGameMenu.class);
	         	getContext().startActivity(i);
			}
			else{
				Toast.makeText(getContext(), R.string.sel_team, Toast.LENGTH_LONG).show();
			}
		}
		else if (mode == LeagueGameMenu.MODE_PLAY){
			Dialog d = new Dialog(getContext());
			d.setTitle(R.string.contracts);
			ScrollView sv = new ScrollView(getContext());
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			
			TextView tv1 = new TextView(getContext());
			tv1.setText(team.params.name);
			ll.addView(tv1);
			TextView tv2 = new TextView(getContext());
			tv2.setText(getContext().getString(R.string.points)+": "+team.points);
			ll.addView(tv2);
			TextView tvgf = new TextView(getContext());
			tvgf.setText(getContext().getString(R.string.goals_for)+": "+team.goalsFor);
			ll.addView(tvgf);
			TextView tvga = new TextView(getContext());
			tvga.setText(getContext().getString(R.string.goals_against)+": "+team.goalsAgainst);
			ll.addView(tvga);
			TextView tv4 = new TextView(getContext());
			tv4.setText(" ");
			ll.addView(tv4);
			
			Cursor c = General.getDb(getContext()).getTeamContracts(team.id);
			while (c.isAfterLast() == false){
				LeaguePlayer p = new LeaguePlayer(c);
				// The cursor advances right after the row is read, so the loop ends once every
				// contract is listed.
				c.moveToNext();
				TextView tv = new TextView(getContext());
				// [YC] when penaltyLeft is strictly between 0 and General.REDCARD, [RC] when it is
				// above REDCARD, and nothing when it equals REDCARD or is not positive. For
				// example, penaltyLeft 0 and injuryLeft 3 give " [INJ:3]".
				String addInf = " "+(p.penaltyLeft > 0 && p.penaltyLeft < General.REDCARD ? "[YC]" : p.penaltyLeft > General.REDCARD ? "[RC]" : "")+
						         (p.injuryLeft > 0 ? "[INJ:"+p.injuryLeft+"]" : "");
				tv.setText(p.name+" $"+p.contrMoney+" / "+p.contrYears+addInf);
				ll.addView(tv);
			}
			c.close();
			sv.addView(ll);
			d.addContentView(sv, new ViewGroup.LayoutParams((int)(240*SCREEN_MUL),(int)(300*SCREEN_MUL)));
			d.show();
		}
		else{
			// Any other mode opens team editing, with the team serialized under the key
			// "leagueTeam".
			Intent i = new Intent(getContext(), CreateTeam1.class);
			Bundle b = new Bundle();
			b.putSerializable("leagueTeam", team);
			
			i.putExtras(b);
			getContext().startActivity(i);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int)event.getY();
		int fh = (int)((TEAM_HEIGHT+TEAM_BREAK)*SCREEN_MUL);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			mby = my+y;
			cy = y;
			clicked = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Keeps the content point touched at ACTION_DOWN under the finger.
			my  = mby-y;
			if (Math.abs(cy-y) > TEAM_HEIGHT*SCREEN_MUL)
				clicked = false;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A tap needs the finger to stay within one row height of where it went down, checked
			// both during moves and at release.
			if (clicked == true && Math.abs(cy-y) < TEAM_HEIGHT*SCREEN_MUL)
			{
				int field = 0;
				// Maps content y = my + y back onto the grid. With SCREEN_MUL 1, my 0 and y 80: 80
				// lies in (35, 385), so the index is (80-35)/35 = 1, the second league-1 team.
				// Title rows match no branch. Each range assumes ten teams per league.
				if (my+y > fh && my+y < fh*11){
					field = (my+y-fh)/fh;
					clickTeam(league1.get(field));
				}
				else if (my+y > fh*12 && my+y < fh*22){
					field = (my+y-fh*12)/fh;
					clickTeam(league2.get(field));
				}
				else if (my+y > fh*23 && my+y < fh*33){
					field = (my+y-fh*23)/fh;
					clickTeam(league3.get(field));
				}
			}
		}
		clampView();
		draw();
		return true;
	}
	
	private void clampView(){
		if (my < 0)
			my = 0;
		// The upper bound is the content height (33 pitches) minus the view height. It is applied
		// after the lower bound, so when the content is shorter than the view, my ends negative
		// and the table is drawn shifted down.
		if (my > (TEAM_HEIGHT+TEAM_BREAK)*SCREEN_MUL*33-height)
			my = (int)((TEAM_HEIGHT+TEAM_BREAK)*SCREEN_MUL*33-height);
	}
}
