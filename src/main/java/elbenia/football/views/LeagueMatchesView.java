/*
 * Shows a scrollable list of every game in the player's league, one rounded row per match with its
 * number, both team names and the score once played. loadGames fills three parallel lists from the
 * league database and must run before the first draw, because doDraw iterates them without null
 * checks. setGame, resetView and touch drags set the scroll offset my, and clampView limits it.
 * doDraw reads my both to place rows and to size a scrollbar thumb. draw() locks the surface,
 * paints synchronously on the caller's thread and posts the frame.
 */
package elbenia.football.views;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import elbenia.football.R;
import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeagueGame;
import elbenia.football.league.LeagueTeam;

import java.util.ArrayList;

public class LeagueMatchesView extends SurfaceView
	implements SurfaceHolder.Callback{

	private float SCREEN_MUL = (float)1.0;
	private static Bitmap bg;
	private static Bitmap obg;
	private int width, height;
	
	/**
	 * team1, team2 and res are parallel lists: index i holds the first side, the second side and
	 * the score text of game i, in cursor order.
	 */
	ArrayList<LeagueTeam> team1;
	ArrayList<LeagueTeam> team2;
	ArrayList<String> res;
	/**
	 * my is the scroll offset; mby is the touch position plus my at touch down; cy stores the down
	 * position.
	 */
	int my=0, mby=0, cy=0;

	/**
	 * Row height and gap are in design pixels and are multiplied by SCREEN_MUL when drawn, so one
	 * row plus its gap spans 35*SCREEN_MUL.
	 */
	private int HEIGHT = 30, BREAK = 5;
	
	public LeagueMatchesView(Context context, AttributeSet attrs) {
		super(context, attrs);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		Resources res = getResources();
		if(obg == null)
			obg = BitmapFactory.decodeResource(res, R.drawable.bgch);
		SCREEN_MUL = (float)obg.getWidth()/(float)320;

		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.width = width;
		this.height = height;
		
		if(OutfitView.updateBg(bg, width, height))
			bg = Bitmap.createScaledBitmap(obg, width, height, true);
		clampView();
		draw();
	}

	public void setGame(int game) {
		// game is 0-based (General.getGameNum), so game 0 scrolls to the top. With SCREEN_MUL 1.5,
		// game 2 gives 1.5*35*2 = 105.
		my = (int)(SCREEN_MUL*(HEIGHT+BREAK)*game);
		clampView();
		draw();
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void loadGames() {
		LeagueDBAdapter db = General.getDb(getContext());
		// The player's team id is stored as text and parsed here; a null or non-numeric value
		// throws NumberFormatException.
		long tid = Long.valueOf(db.getGeneralValue("playerTeam"));
		LeagueTeam pt = db.fetchTeam(tid);
		
		Cursor c = db.fetchAllLeagueGames(pt.league);
		int count = c.getCount();
		
		team1 = new ArrayList<LeagueTeam>();
		team2 = new ArrayList<LeagueTeam>();
		res = new ArrayList<String>();
		// The loop assumes the cursor starts on its first row; an empty cursor leaves all three
		// lists empty.
		if (count > 0) {
			while(!c.isAfterLast()) {
				LeagueGame gm = new LeagueGame(c);
				LeagueTeam t1 = db.fetchTeam(gm.team1);
				LeagueTeam t2 = db.fetchTeam(gm.team2);
				
				// An unplayed game gets an empty score, which drawGame uses to pick the lighter
				// row colour and to skip the score text.
				String rs = gm.played ? gm.goals1+" : "+gm.goals2 : "";
				res.add(rs);
				
				team1.add(t1);
				team2.add(t2);
				c.moveToNext();
			}
		}
		// The close call sits outside the count check, so an empty cursor is released too.
		c.close();
	}
	
	public void draw()
	{
		Canvas c = null;
		SurfaceHolder surfaceHolder = getHolder();
   		
		try 
		{
			synchronized (surfaceHolder) 
			{
				c = getHolder().lockCanvas(null);
				doDraw(c);
			}
		} 
		finally 
		{
			if (c != null) 
			{
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}
	
	private void doDraw(Canvas canvas)
	{
		if(canvas != null) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.GRAY);
			p.setAntiAlias(true);
			p.setTextSize(SCREEN_MUL*14);
		
			canvas.drawBitmap(bg, 0, 0, p);
			p.setColor(Color.LTGRAY);
			
			float fv = SCREEN_MUL*(HEIGHT + BREAK)*team1.size();
			// The thumb height is height squared over the full list height fv, at least 3 pixels,
			// and its top is my scaled the same way: with height 480, fv 1050 and my 105, the
			// thumb is about 219 tall and starts at 48.
			if (fv > height) {
				float scrollS = ((float)height/fv)*(float)height;
				float scrollY = ((float)my/fv)*(float)height;
			
				if (scrollS < 3)
					scrollS = 3;
				canvas.drawRoundRect(new RectF(width-6, scrollY, width-2, 
						(scrollY+scrollS)), 2, 2, p);
			}
			else
				my = 0;
			
			// Rows start BREAK*SCREEN_MUL below the top, shifted up by my. The compound addition
			// truncates the float step to int on each row.
			int y = (int)(BREAK*SCREEN_MUL)-my;
			p.setTextSize(SCREEN_MUL*16);
			int idx = 0;
			for (LeagueTeam tm1 : team1) {
				// Rows lying wholly above the view are skipped, and the loop stops after the first
				// row that starts below the bottom.
				if (y > -HEIGHT*SCREEN_MUL) {
					LeagueTeam tm2 = team2.get(idx);
					String rs = res.get(idx);
				
					drawGame(idx, tm1, tm2, rs, canvas, p, y);
				}
				if (y > height)
					break;
				y +=(HEIGHT + BREAK)*SCREEN_MUL;
				idx++;
			}
			y += (HEIGHT + BREAK)*SCREEN_MUL;
		}
	}

	/**
	 * No redraw happens here; the reset shows on the next draw().
	 */
	public void resetView() {
		my = 0;
	}
	private void drawGame(int nr, LeagueTeam t1, LeagueTeam t2, String res, Canvas canvas, Paint p, int y) {
		
		// Played games get the darker grey.
		if(res.equals(""))
			p.setColor(Color.LTGRAY);
		else
			p.setColor(Color.GRAY);
		canvas.drawRoundRect(new RectF(10*SCREEN_MUL, y, width-10*SCREEN_MUL, y+HEIGHT*SCREEN_MUL), 
				3*SCREEN_MUL, 
				3*SCREEN_MUL, 
				p);
		
		p.setColor(Color.BLACK);
		p.setTextSize(12*SCREEN_MUL);
		Rect b1 = new Rect();
		p.getTextBounds(t1.params.name, 0, t1.params.name.length(), b1);
		Rect b2 = new Rect();
		p.getTextBounds(t2.params.name, 0, t2.params.name.length(), b2);
		
		// nr is 0-based, so the first game is labelled 1.
		canvas.drawText((nr+1)+": ", 14*SCREEN_MUL, y+20*SCREEN_MUL, p);

		// The score is centred by subtracting half its measured width from the middle of the view.
		if (res.length() > 0) {
			Rect br = new Rect();
			p.getTextBounds(res, 0, res.length(), br);
			canvas.drawText(res, width/2-br.width()/2, y+20*SCREEN_MUL, p);
		}

		// Each name is drawn twice, first in black one pixel to the right and then in the team
		// colour one pixel lower, which gives it a shadow.
		canvas.drawText(t1.params.name, 40*SCREEN_MUL+1, y+20*SCREEN_MUL, p);
		
		// The second name is right-aligned so that it ends 40*SCREEN_MUL from the right edge,
		// using its measured bounds.
		canvas.drawText(t2.params.name, 
				width-40*SCREEN_MUL-b2.width()+1, 
				y+20*SCREEN_MUL, 
				p);

		
		p.setColor(t1.params.mainColor);
		canvas.drawText(t1.params.name, 40*SCREEN_MUL, 
				y+20*SCREEN_MUL+1, p);
		p.setColor(t2.params.mainColor);
		canvas.drawText(t2.params.name, 
				width-40*SCREEN_MUL-b2.width(), 
				y+20*SCREEN_MUL+1, p);
	}

	public boolean onTouchEvent(MotionEvent event) {
		
		int y = (int)event.getY();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mby = my+y;
			cy = y;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// my follows the finger relative to the down position, as mby already includes the
			// offset at touch down.
			my = mby-y;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
		}
		clampView();
		draw();
		return true;
	}
	public void clampView() {
		if (my < 0)
			 my = 0;
		// The upper limit assumes 90 rows whatever team1 holds: with SCREEN_MUL 1 and height 480
		// it is 35*90-480 = 2670. doDraw separately resets my to 0 when the list fits on screen.
		if (my > (int)(((HEIGHT + BREAK)*SCREEN_MUL)*90-height))
		     my = (int)(((HEIGHT + BREAK)*SCREEN_MUL)*90-height);
	}
}
