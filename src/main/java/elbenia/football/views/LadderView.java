/*
 * Draws a scrollable ladder of opponents on a SurfaceView. Teams from setTeams fill a right-hand
 * column of rows spaced 32*SCREEN_MUL apart. The player's team sits in a left-hand column beside
 * the current opponent, and earlier results and credit dots are drawn over them. The caller must
 * set teams, results, playerTeam, step and credits before the surface appears, because doDraw
 * reads them without null checks. The scroll offset my is shared by every drawing call: setStep,
 * surfaceChanged and touch drags change it within the content height, and draw() repaints
 * synchronously on the calling thread.
 */
package elbenia.football.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import elbenia.football.Ladder;
import elbenia.football.R;
import elbenia.football.misc.TeamParams;
import elbenia.football.misc.TeamsXml;

import java.util.ArrayList;

public class LadderView extends SurfaceView implements
SurfaceHolder.Callback{
	
	/**
	 * obg is decoded once and shared by all instances; bg is obg scaled to the current surface
	 * size.
	 */
	private static Bitmap bg, obg;
	int width, height;
	ArrayList<TeamParams> teams;
	private float SCREEN_MUL = (float)1.0;
	public int credits;
	public ArrayList<String> results;
	public int step;
	public String playerTeam;
	public String lastRes;
	
	/**
	 * my is the pixel scroll offset subtracted from every row's y; myb is the finger position plus
	 * my, captured on touch down.
	 */
	int my;
	int myb;
	
	
	public LadderView(Context context, AttributeSet attrs) {
		super(context, attrs);
   		SurfaceHolder holder = getHolder();
   		
 		holder.addCallback(this);
 		Resources res = getResources();
 		if(obg == null)
 			obg = BitmapFactory.decodeResource(res, R.drawable.bgch);
 		// Scales a layout designed 320 pixels wide by the background bitmap's width, so a 480-wide
 		// bitmap gives 1.5.
 		SCREEN_MUL = (float)obg.getWidth()/(float)320;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
		
		// Re-clamps for the new height, since setStep may have run while height was still 0.
		if (my < 0)
			 my = 0;
		else if (my > SCREEN_MUL*32*Ladder.OPP_TEAMS+10-height)
		     my = (int)(SCREEN_MUL*32*Ladder.OPP_TEAMS+10-height);
		
		
		if(OutfitView.updateBg(bg, width, height))
			bg = Bitmap.createScaledBitmap(obg, width, height, true);
		draw();
	}

	public void draw()
	{
		Canvas c = null;
		SurfaceHolder surfaceHolder = getHolder();
   		
		try 
		{
   				// lockCanvas returns null while the surface is not ready, and doDraw skips that
   				// case; the finally block keeps the surface from staying locked if drawing throws.
   				synchronized (surfaceHolder) 
				{
					c = getHolder().lockCanvas(null);
					doDraw(c);
				}
		} 
		finally 
		{
  				if (c != null) {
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
		
			int y = 0;
		
		
			for (TeamParams t : teams) {

				RectF r = new RectF(width/2, -my+y*32*SCREEN_MUL+10*SCREEN_MUL,
						width-10*SCREEN_MUL, 
						-my+y*32*SCREEN_MUL+40*SCREEN_MUL);
				// The current opponent is row OPP_TEAMS-1-step, counted upward from the bottom row
				// as step grows.
				if (y == Ladder.OPP_TEAMS-1-step)
					p.setColor(Color.DKGRAY);
				else
					p.setColor(Color.LTGRAY);
				canvas.drawRoundRect(r, 5, 5, p);
				
				p.setColor(t.mainColor);
				canvas.drawText(TeamsXml.getLocalizedTeamname(getContext(), t.name), 
						width/2+40*SCREEN_MUL, -my+y*32*SCREEN_MUL+30*SCREEN_MUL, p);
			
				// Rows below the current one are opponents already passed, so they get struck
				// through.
				if (y > Ladder.OPP_TEAMS-1-step) {
					p.setColor(Color.BLACK);
					canvas.drawLine(r.left, r.centerY(), r.right, r.centerY(), p);
				}

				// Result y belongs to the y-th match and is drawn at row OPP_TEAMS-1-y: with step
				// 2, results 0 and 1 land on the two bottom rows, beside the struck-through teams.
				if (results.size() > 0 && y < step) {
					String res = results.get(y);
					if (res != null) {
						int wy = Ladder.OPP_TEAMS-1-y;
						p.setColor(Color.BLACK);
						canvas.drawText(res, 75*SCREEN_MUL, 
								-my+wy*32*SCREEN_MUL+30*SCREEN_MUL, p);
					}
				}
				y++;
			}
			
			// Once step reaches OPP_TEAMS the row index is negative, and the player's team is not
			// drawn.
			y = Ladder.OPP_TEAMS-1-step;
			if (y >= 0) {
				ArrayList<Integer> gr = new ArrayList<Integer>();
				gr.add(new Integer(1));
				gr.add(new Integer(3));

				TeamParams tp = TeamsXml.getTeam(getContext(), playerTeam, false, gr);
				RectF r = new RectF(10*SCREEN_MUL, -my+y*32*SCREEN_MUL+10*SCREEN_MUL,
						width/2-2, 
						-my+y*32*SCREEN_MUL+40*SCREEN_MUL);
				p.setColor(Color.LTGRAY);
				canvas.drawRoundRect(r, 5, 5, p);
				
				p.setColor(tp.mainColor);
				canvas.drawText(TeamsXml.getLocalizedTeamname(getContext(), tp.name), 
						50*SCREEN_MUL, -my+y*32*SCREEN_MUL+30*SCREEN_MUL, p);
				}
			drawCredits(canvas);
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void setTeams(ArrayList<TeamParams> teams) {
		this.teams = teams;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		
		switch(event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			// Adding my to the touch y lets ACTION_MOVE make the content follow the finger: down
			// at 200 with my 50, then a move to 150, gives my = 250-150 = 100.
			myb = (int)event.getY()+my;
			break;
		case MotionEvent.ACTION_MOVE:
			my = myb-(int)event.getY();
			break;
			
			
		}
		
		if (my < 0)
			 my = 0;
		else if (my > SCREEN_MUL*32*Ladder.OPP_TEAMS+SCREEN_MUL*10-height)
			 my = (int)(SCREEN_MUL*32*Ladder.OPP_TEAMS+SCREEN_MUL*10-height);
		draw();
		
		// Every event is consumed, so the view keeps receiving the move events of a drag.
		return true;
	}

	public void setPlayerTeam(String pt) {
		playerTeam = pt;
	}
	
	public void setStep(int step) {
		this.step = step;
		// Scrolls so the current row sits near the top: with SCREEN_MUL 1.5 and row 3, my =
		// 3*48+15 = 159 before clamping. No redraw happens here; the next draw() shows it.
		my = (int)((Ladder.OPP_TEAMS-1-step)*32*SCREEN_MUL+10*SCREEN_MUL);
		if (my < 0)
			 my = 0;
		else if (my > SCREEN_MUL*32*Ladder.OPP_TEAMS+SCREEN_MUL*10-height)
		     my = (int)(SCREEN_MUL*32*Ladder.OPP_TEAMS+SCREEN_MUL*10-height);
		
		// When the visible bottom passes step*32*SCREEN_MUL+10*SCREEN_MUL, the offset moves back
		// up by one row.
		if (my+height > step*32*SCREEN_MUL+SCREEN_MUL*10) {
			my = (int)(my-32*SCREEN_MUL);
		}
	}
	
	void drawCredits(Canvas canvas) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.DKGRAY);
		// One dot per credit goes down the left edge, 10*SCREEN_MUL apart; zero or negative
		// credits draw nothing.
		for (int i = 0; i < credits; i++)
			canvas.drawCircle(SCREEN_MUL*10, SCREEN_MUL*10+i*10*SCREEN_MUL, 4*SCREEN_MUL, p);
	}
}
