/*
 * Draws a football championship on a SurfaceView as group tables of four teams each and, outside
 * the group phase, a knockout bracket above them. When activity.isLayoutEU12() is true there are
 * four groups and first-round matches q1..q4; otherwise there are eight groups and e1..e8 feed
 * q1..q4. draw() picks the scroll offset, locks the surface canvas and calls doDraw(), which
 * paints the background, bracket, groups and last result, and rebuilds the tap-target lists.
 * onTouchEvent() turns drags into clamped scroll offsets and taps into a team Toast, then redraws.
 * activity, teams and the scaled background must all be set before the first draw, because
 * surfaceChanged() draws at once.
 */
package elbenia.football.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import elbenia.football.Championship;
import elbenia.football.Championship.Match;
import elbenia.football.Championship.Step;
import elbenia.football.Championship.Team;
import elbenia.football.R;
import elbenia.football.misc.TeamsXml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChampView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Decoded once and shared by every instance; scaledBackground is shared too and is rebuilt in
	 * surfaceChanged().
	 */
	private static Bitmap originalBackground;
	private static Bitmap scaledBackground;
	/**
	 * Ratio of the background bitmap width to 320, applied to every sN pixel size; a 640-wide
	 * bitmap gives 2, so s20 becomes 40.
	 */
	private float SCREEN_MUL = 1f;
	public Championship activity;
	private ArrayList<Team> teams;
	/**
	 * Surface size from surfaceChanged(); both stay 0 until it runs.
	 */
	int width,height;
	/**
	 * When true, only the group tables are drawn at the top; when false the bracket is drawn and
	 * getRect() pushes the tables down by 1.15 times the height.
	 */
	public boolean groupPhase;
	/**
	 * Step kept from the last group-phase draw; its left and right index into teams and pick the
	 * highlighted rows in drawGroup().
	 */
	Step step;
	public Match q1,q2,q3,q4;
	public Match e1,e2,e3,e4,e5,e6,e7,e8;
	public Match h1,h2,f;
	/**
	 * Width of one match box and of one group table; surfaceChanged() resets it to 5/8 of the
	 * width.
	 */
	int matchW = 220;
	/**
	 * On ACTION_DOWN the finger position plus the current scroll is stored, so a move gives scroll
	 * = start - finger.
	 */
	int scrollX;
	int scrollStartX;
	int scrollY;
	int scrollStartY;
	int touchDownX,touchDownY;
	
	private Drawable cup;
	
	/**
	 * Parallel lists rebuilt by every doDraw(): touchTeams.get(i) is the team whose row is
	 * touchRects.get(i).
	 */
	ArrayList<RectF> touchRects;
	ArrayList<Team> touchTeams;
	
	/**
	 * Drawn at the bottom when lastLeft is non-null; lastRight and lastRes are then measured too,
	 * so they must also be set.
	 */
	public String lastLeft,lastRight,lastRes;
	
	/**
	 * Sorts best first: more points, then more goals scored, then fewer conceded. For example, A
	 * on 6 points with 4:2 and B on 6 points with 5:3 puts B first. Full ties return 0, and
	 * Collections.sort is stable, so tied teams keep their list order.
	 */
	public Comparator<Team> comp;
	
	public ChampView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		Resources res = getResources();
		
		// load background image
		if (originalBackground == null)originalBackground = BitmapFactory.decodeResource(res, R.drawable.bgch);
		
		SCREEN_MUL = originalBackground.getWidth()/320f;
		
		cup = context.getResources().getDrawable( R.drawable.zcup );
		// Bounds sit at the origin at intrinsic size; drawMatch() places the cup with
		// canvas.translate().
		cup.setBounds( 0,0,cup.getIntrinsicWidth(),cup.getIntrinsicHeight() );
		
		
		comp = new Comparator<Team>() {

			@Override
			public int compare(Team object1, Team object2) {
				if (object1.points > object2.points)return -1;
				if (object1.points < object2.points)return 1;
				if (object1.goalsFor > object2.goalsFor)return -1;
				if (object1.goalsFor < object2.goalsFor)return 1;
				if (object1.goalsAgainst < object2.goalsAgainst)return -1;
				if (object1.goalsAgainst > object2.goalsAgainst)return 1;
				
				return 0;
			}
		};
		
		// Match is an inner class of Championship, so the context must be a Championship instance
		// or this cast throws.
		e1 = ((Championship)getContext()).new Match();
		e2 = ((Championship)getContext()).new Match();
		e3 = ((Championship)getContext()).new Match();
		e4 = ((Championship)getContext()).new Match();
		e5 = ((Championship)getContext()).new Match();
		e6 = ((Championship)getContext()).new Match();
		e7 = ((Championship)getContext()).new Match();
		e8 = ((Championship)getContext()).new Match();
		q1 = ((Championship)getContext()).new Match();
		q2 = ((Championship)getContext()).new Match();
		q3 = ((Championship)getContext()).new Match();
		q4 = ((Championship)getContext()).new Match();
		h1 = ((Championship)getContext()).new Match();
		h2 = ((Championship)getContext()).new Match();
		f = ((Championship)getContext()).new Match();
	}
	
	public void setTeams(ArrayList<Team> teams)
	{
		this.teams = teams;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
		
		// For a width of 480 this gives 240 + 60 = 300.
		matchW = width/2 + width/8;
		
		// The shared scaled copy is rebuilt only when OutfitView.updateBg() returns true for its
		// current size.
		if (OutfitView.updateBg(scaledBackground,width, height)) {
			scaledBackground = Bitmap.createScaledBitmap(originalBackground, width, height, true);
		}
		
		// move=false makes draw() recompute the scroll from the current step.
		draw(step, false);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * With move false the scroll is recomputed: in the bracket from activity.step, in the group
	 * phase from the given step. With move true the scroll left by onTouchEvent() is kept.
	 */
	public void draw(Step step,boolean move)
	{
		if (!move)
		{
			if (!groupPhase)
			{
				scrollY = 0;
				
				// w is one column pitch; with width 480, matchW is 300, so w = 360.
				int w = getMove();
				
				// Four-group bracket: steps 0 to 3 bring columns 0, 2, 1 and 3 to the left, so
				// step 1 gives scrollX 720 and q3 is drawn at width/8.
				if (activity.isLayoutEU12()){
					switch (activity.step) {
					case 0:
						scrollX = 0;
						break;
					case 1:
						scrollX = w*2;
						break;
					case 2:
						scrollX = w;
						break;
					case 3:
						scrollX = w*3;
						break;
					case 4:
						scrollX = w/2;
						break;
					case 5:
						scrollX = w*2+matchW/2;
						break;
					case 6:case 7:
						scrollX = w*2-matchW/2;
						break;
					default:
						scrollX = 0;
						break;
					}
				}
				else{
					// Eight-group bracket: for steps 0 to 7, column k scrolls to k*w - width/8, so
					// its box lands at width/4 and the view drops by height/4; from step 8 on,
					// scrollY stays 0.
					switch (activity.step) {
					case 0:
						scrollX = 0;
						scrollY = height/4;
						break;
					case 1:
						scrollX = w-width/8;
						scrollY = height/4;
						break;
					case 2:
						scrollX = w*2-width/8;
						scrollY = height/4;
						break;
					case 3:
						scrollX = w*3-width/8;
						scrollY = height/4;
						break;
					case 4:
						scrollX = w*4-width/8;
						scrollY = height/4;
						break;
					case 5:
						scrollX = w*5-width/8;
						scrollY = height/4;
						break;
					case 6:
						scrollX = w*6-width/8;
						scrollY = height/4;
						break;
					case 7:
						scrollX = w*7-width/8;
						scrollY = height/4;
						break;
					case 8:
						scrollX = matchW/2;
						break;
					case 9:
						scrollX = w*2+matchW/2;
						break;
					case 10:
						scrollX = w*4+matchW/2;
						break;
					case 11:
						scrollX = w*6+matchW/2;
						break;
					case 12:
						scrollX = w*1+matchW/2;
						break;
					case 13:
						scrollX = w*5+matchW/2;
						break;
					case 14:case 15:
						scrollX = w*3+matchW/2;
						break;
					default:
						scrollX = 0;
						break;
					}					
				}
			}
			else
			{
				if (step!=null)
				{
					// Groups are consecutive blocks of four in teams, so left/4 is the group; left
					// 9 gives group 2 and scrollX = 2*getMove(). A null step keeps both scrollX
					// and this.step.
					scrollX = step.left/4*getMove();
					this.step = step;
				}
			}
		}
		Canvas c = null;
		SurfaceHolder holder = getHolder();
		try {
			// lock the canvas for drawing
			synchronized (holder) {
				// lockCanvas can return null when the surface is not ready; doDraw() skips null,
				// and the finally block unlocks only a real canvas.
				c = getHolder().lockCanvas(null);
				// perform drawing operations on the canvas
				doDraw(c);
			}
		} finally {
			// do this in a finally so that if an exception is thrown
			// during the above, we don't leave the Surface in an
			// inconsistent state
			if (c != null) {
				// and unlock the canvas
				holder.unlockCanvasAndPost(c);
			}
		}
	}
	
	private void doDraw(Canvas canvas)
	{
		if (canvas!=null)
		{
			// Recreated every frame so hit areas always match the current scroll.
			touchRects = new ArrayList<RectF>();
			touchTeams = new ArrayList<Team>();
			
			Paint p = new Paint();
			p.setStyle(Style.FILL);
			p.setColor(Color.GRAY);
			p.setAntiAlias(true);
			p.setStrokeWidth(5);
			
			// draw a background
			canvas.drawBitmap(scaledBackground, 0,0,p);
			
			int w = getMove();
			
			if (activity.isLayoutEU12())
			{
				if (!groupPhase)
				{
					// b1, b2 and b3 are the centre, quarter and three-quarter x of the first box
					// column; each hl is a row's box top moved s20 down, where a connector starts
					// or ends.
					int s20=(int) (20*SCREEN_MUL);
					int b1 = (width/8 + matchW/2)-scrollX;
					int b2 = (width/8 + matchW/4)-scrollX;
					int b3 = (width/8 + matchW*3/4)-scrollX;
					int hl2 = (int) (height*0.90) - scrollY + s20;
					int hl3 = (int) (height*0.65) - scrollY + s20;
					int hl4 = (int) (height*0.40) - scrollY + s20;
					
					// Each pair of lower boxes joins the next round's box, one line at its quarter
					// point and one at its three-quarter point.
					drawLine(canvas,b1,hl2,b2+w/2,hl3);
					drawLine(canvas,b1+w,hl2,b3+w/2,hl3);
					drawLine(canvas,b1+w*2,hl2,b2+w/2+w*2,hl3);
					drawLine(canvas,b1+w*3,hl2,b3+w/2+w*2,hl3);
					
					drawLine(canvas,b1+w/2,hl3,b2-w/2+w*2,hl4);
					drawLine(canvas,b1+w/2+w*2,hl3,b3-w/2+w*2,hl4);
					
					// Rows sit at 90%, 65% and 40% of the height minus scrollY; x is given
					// unscrolled because drawMatch() subtracts scrollX itself.
					drawMatch(canvas,width/8,(int) (height*0.90) - scrollY,q1);
					drawMatch(canvas,width/8 + w,(int) (height*0.90) - scrollY,q2);
					drawMatch(canvas,width/8 + w*2,(int) (height*0.90) - scrollY,q3);
					drawMatch(canvas,width/8 + w*3,(int) (height*0.90) - scrollY,q4);
					
					drawMatch(canvas,width/8 + w/2,(int) (height*0.65) - scrollY,h1);
					drawMatch(canvas,width/8 + w/2 + w*2,(int) (height*0.65) - scrollY,h2);
					
					drawMatch(canvas,width/8 + w*2-w/2,(int) (height*0.40) - scrollY,f);
				}
				// Tables are drawn in both phases; getRect() decides whether they sit at the top
				// or below the bracket.
				drawGroup(canvas,p,0);
				drawGroup(canvas,p,1);
				drawGroup(canvas,p,2);
				drawGroup(canvas,p,3);
				
			}
			else{
				if (!groupPhase)
				{
					int s20=(int) (20*SCREEN_MUL);
					int b1 = (width/8 + matchW/2)-scrollX;
					int b2 = (width/8 + matchW/4)-scrollX;
					int b3 = (width/8 + matchW*3/4)-scrollX;
					int hl1 = (int) (height*0.90) - scrollY + s20;
					int hl2 = (int) (height*0.65) - scrollY + s20;
					int hl3 = (int) (height*0.40) - scrollY + s20;
					// The eight-group bracket adds a fourth row at 15% of the height for the
					// final.
					int hl4 = (int) (height*0.15) - scrollY + s20;
				
					// e1/e2 feed q1, e3/e4 feed q2, e5/e6 feed q3 and e7/e8 feed q4; q1/q2 feed
					// h1, q3/q4 feed h2, and h1/h2 feed f.
					drawLine(canvas,b1,hl1,b2+w/2,hl2);
					drawLine(canvas,b1+w,hl1,b3+w/2,hl2);
					drawLine(canvas,b1+w*2,hl1,b2+w/2+w*2,hl2);
					drawLine(canvas,b1+w*3,hl1,b3+w/2+w*2,hl2);
					
					drawLine(canvas,b1+w*4,hl1,b2+w/2+w*4,hl2);
					drawLine(canvas,b1+w*5,hl1,b3+w/2+w*4,hl2);
					drawLine(canvas,b1+w*6,hl1,b2+w/2+w*6,hl2);
					drawLine(canvas,b1+w*7,hl1,b3+w/2+w*6,hl2);
					
					drawLine(canvas,b1+w/2,hl2,b2-w/2+w*2,hl3);
					drawLine(canvas,b1+w/2+w*4,hl2,b2-w/2+w*6,hl3);
					drawLine(canvas,b1+w/2+w*2,hl2,b3-w/2+w*2,hl3);
					drawLine(canvas,b1+w/2+w*6,hl2,b3-w/2+w*6,hl3);
					
					drawLine(canvas,b1-w/2+w*2,hl3,b2-w/2+w*4,hl4);
					drawLine(canvas,b1-w/2+w*6,hl3,b3-w/2+w*4,hl4);
					
					drawMatch(canvas,width/8,(int) (height*0.90) - scrollY,e1);
					drawMatch(canvas,width/8 + w,(int) (height*0.90) - scrollY,e2);
					drawMatch(canvas,width/8 + w/2,(int) (height*0.65) - scrollY,q1);
					
					drawMatch(canvas,width/8 + w*2,(int) (height*0.90) - scrollY,e3);
					drawMatch(canvas,width/8 + w*3,(int) (height*0.90) - scrollY,e4);
					drawMatch(canvas,width/8 + w/2 + w*2,(int) (height*0.65) - scrollY,q2);
					
					drawMatch(canvas,width/8 + w*2-w/2,(int) (height*0.40) - scrollY,h1);
					
					drawMatch(canvas,width/8 + w*4,(int) (height*0.90) - scrollY,e5);
					drawMatch(canvas,width/8 + w*5,(int) (height*0.90) - scrollY,e6);
					drawMatch(canvas,width/8 + w/2 + w*4,(int) (height*0.65) - scrollY,q3);
					
					drawMatch(canvas,width/8 + w*6,(int) (height*0.90) - scrollY,e7);
					drawMatch(canvas,width/8 + w*7,(int) (height*0.90) - scrollY,e8);
					drawMatch(canvas,width/8 + w/2 + w*6,(int) (height*0.65) - scrollY,q4);
					
					drawMatch(canvas,width/8 + w*6-w/2,(int) (height*0.40) - scrollY,h2);
					
					drawMatch(canvas,width/8 + w*4-w/2,(int) (height*0.15) - scrollY,f);
				}
				
				drawGroup(canvas,p,0);
				drawGroup(canvas,p,1);
				drawGroup(canvas,p,2);
				drawGroup(canvas,p,3);
				
				drawGroup(canvas,p,4);
				drawGroup(canvas,p,5);
				drawGroup(canvas,p,6);
				drawGroup(canvas,p,7);
			}
			Rect bl = new Rect();
			Rect br = new Rect();
			Rect bres = new Rect();
			
			int s10=(int) (10*SCREEN_MUL);
			if (lastLeft != null)
			{
				p.setColor(Color.BLACK);
				p.setStrokeWidth(0);
				p.setTextSize(12*SCREEN_MUL);
				p.getTextBounds(lastLeft, 0, lastLeft.length(), bl);
				p.getTextBounds(lastRight, 0, lastRight.length(), br);
				p.getTextBounds(lastRes, 0, lastRes.length(), bres);
				// The score is centred on width/2, the left name ends bres.width()+s10 left of
				// centre, and the right name starts the same distance right of it.
				canvas.drawText(lastLeft, width/2-bres.width()-bl.width()-s10, height-s10, p);
				canvas.drawText(lastRes, width/2-bres.width()/2, height-s10, p);
				canvas.drawText(lastRight, width/2+bres.width()+s10, height-s10, p);
			}
		}
	}
	/**
	 * Draws an elbow connector: a vertical from (x,y), a horizontal at middle with s20 arcs at
	 * both corners, and a vertical up to (ex,ey). Callers always pass ey above y; then y-disy
	 * equals middle, for example y 432 and ey 312 give disy 60 and middle 372.
	 */
	void drawLine(Canvas canvas,int x,int y,int ex,int ey)
	{
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.LTGRAY);
		p.setStrokeWidth(3*SCREEN_MUL);
		p.setStyle(Style.STROKE);
		int s20=(int) (20*SCREEN_MUL);
		int disy = Math.abs(ey-y)/2;
		int middle = ey+disy;
		
		// The arc quadrants depend on whether the target is right or left of the start, so the
		// corners curve toward the horizontal.
		if (ex>x)
		{
			RectF r = new RectF(x,middle,x+s20,middle+s20);
			canvas.drawArc(r, 180, 90, false, p);
			RectF r1 = new RectF(ex-s20,middle-s20,ex,middle);
			canvas.drawArc(r1, 0, 90, false, p);

			canvas.drawLine(x+s20/2-1, middle, ex-s20/2+1, middle, p);
		}
		else
		{
			RectF r = new RectF(x-s20,middle,x,middle+s20);
			canvas.drawArc(r, 270, 90, false, p);
			RectF r1 = new RectF(ex,middle-s20,ex+s20,middle);
			canvas.drawArc(r1, 90, 90, false, p);
			
			canvas.drawLine(x-s20/2+1, middle, ex+s20/2-1, middle, p);
		}
		
		canvas.drawLine(x, y-disy+s20/2-1, x, y, p);
		canvas.drawLine(ex, y-disy-s20/2+1, ex, ey, p);
		
	}
		
	/**
	 * Copies the group's four teams from indices group*4 to group*4+3, sorts the copy (teams keeps
	 * its order), paints four row backgrounds, and highlights the step's two teams. It then draws
	 * each row and the group label above the table.
	 */
	void drawGroup(Canvas canvas,Paint p,int group)
	{
		RectF r = getRect(group);

		p.setStyle(Style.FILL);
		p.setColor(Color.LTGRAY);

		ArrayList<Team> t = new ArrayList<Team>();
		t.add(teams.get(group*4+0));
		t.add(teams.get(group*4+1));
		t.add(teams.get(group*4+2));
		t.add(teams.get(group*4+3));
		
		Collections.sort(t, comp);
		
		p.setColor(Color.LTGRAY);
		p.setStrokeWidth(5);
		
		int lt=0,rt=0;
		
		int plus=1;
		for (int i = 0; i <= 3; i++) {
			RectF lr = new RectF(r.left+plus,r.top+r.height()/4*i+plus,r.right-plus,r.top+r.height()/4*(i+1)-plus);
			canvas.drawRoundRect(lr, 5, 5, p);
		}

		if (step!=null&&groupPhase)
		{
			// The highlight shows only in the group phase, and only in the group that holds
			// step.left.
			int gr = step.left/4;
			p.setStyle(Style.FILL);
			
			if (gr==group)
			{
				Team ltn = teams.get(step.left);
				Team rtn = teams.get(step.right);
				// indexOf on the sorted copy, so the highlighted rows follow the current standings
				// rather than list order.
				lt = t.indexOf(ltn);
				rt = t.indexOf(rtn);
			}
			
			if (gr==group)
			{
				p.setARGB(255, 128, 192, 128);
				RectF lr = new RectF(r.left+plus,r.top+r.height()/4*lt+plus,r.right-plus,r.top+r.height()/4*(lt+1)-plus);
				canvas.drawRoundRect(lr, 5, 5, p);
				
				RectF rr = new RectF(r.left+plus,r.top+r.height()/4*rt+plus,r.right-plus,r.top+r.height()/4*(rt+1)-plus);
				canvas.drawRoundRect(rr, 5, 5, p);
			}
				
		}

		drawGroupTeam(canvas, p, r, t, 0);			
		drawGroupTeam(canvas, p, r, t, 1);			
		drawGroupTeam(canvas, p, r, t, 2);			
		drawGroupTeam(canvas, p, r, t, 3);

		p.setStrokeWidth(0);
		p.setTextSize(20);

		// Groups past index 7 get an empty label.
		String grup="";
		switch (group) {
		case 0:
			grup = getContext().getString(R.string.group_a);
			break;
		case 1:
			grup = getContext().getString(R.string.group_b);
			break;
		case 2:
			grup = getContext().getString(R.string.group_c);
			break;
		case 3:
			grup = getContext().getString(R.string.group_d);
			break;
		case 4:
			grup = getContext().getString(R.string.group_e);
			break;
		case 5:
			grup = getContext().getString(R.string.group_f);
			break;
		case 6:
			grup = getContext().getString(R.string.group_g);
			break;
		case 7:
			grup = getContext().getString(R.string.group_h);
			break;
		}

		p.setColor(Color.BLACK);
		p.setTextSize(20*SCREEN_MUL);
		// In portrait the label sits 25 scaled pixels above the table; otherwise it sits 10 above.
		if (height>=width)
			canvas.drawText(grup, r.centerX(), r.top-25*SCREEN_MUL, p);
		else
			canvas.drawText(grup, r.centerX(), r.top-10*SCREEN_MUL, p);
		p.setTextSize(12);
	}
	/**
	 * Draws row h (0-based) in the h-th quarter of r; g = h+1 marks the row's bottom edge, and the
	 * text baselines are measured up from it. The row's rectangle is then added to the touch
	 * lists.
	 */
	void drawGroupTeam(Canvas canvas,Paint p,RectF r,ArrayList<Team> t,int h)
	{
		int s7=(int) (7*SCREEN_MUL);
		int s22=(int) (22*SCREEN_MUL);
		int s10=(int) (10*SCREEN_MUL);
		int s200=(int) (200*SCREEN_MUL);
		int s50=(int) (50*SCREEN_MUL);
		int s35=(int) (35*SCREEN_MUL);
		int s37=(int) (37*SCREEN_MUL);
		int s85=(int) (85*SCREEN_MUL);
		int s60=(int) (60*SCREEN_MUL);
		int g = h+1;
		int plus = 1;
		
		RectF lr = new RectF(r.left+plus,r.top+r.height()/4*(g-1)+plus,r.right-plus,r.top+r.height()/4*(g)-plus);

		p.setStrokeWidth(0);
		p.setColor(t.get(h).params.mainColor);
		String nm = t.get(h).params.name;
		String locNm = TeamsXml.getLocalizedTeamname(getContext(), nm);
		p.setTextSize(12*SCREEN_MUL);
		
		// The player's team is drawn twice, one pixel apart, so its name looks bold.
		if (nm.equals(activity.playerTeam))
		canvas.drawText( locNm,r.left+s10+1, r.top+g*(r.height()/4)-(s10-1), p);
		canvas.drawText( locNm,r.left+s10, r.top+g*(r.height()/4)-s10, p);
		// Rows at least s50 tall get games, points and goals on three stacked lines; rows at least
		// s200 wide get them on one line; other rows show only the name.
		if ( r.height()/4>=s50 ) {
			canvas.drawText( getContext().getString(R.string.games_shrt)+" "+String.valueOf(t.get(h).games),r.right-s37, r.top+g*(r.height()/4)-s37, p);
			canvas.drawText( getContext().getString(R.string.points_shrt)+" "+String.valueOf(t.get(h).points),r.right-s35, r.top+g*(r.height()/4)-s22, p);
			canvas.drawText( String.valueOf(t.get(h).goalsFor)+" : "+String.valueOf(t.get(h).goalsAgainst),r.right-s35, r.top+g*(r.height()/4)-s7, p);
		}  else if (r.width()>=s200) {
			canvas.drawText( getContext().getString(R.string.games_shrt)+" "+String.valueOf(t.get(h).games),r.right-s85, r.top+g*(r.height()/4)-s10, p);
			canvas.drawText( getContext().getString(R.string.points_shrt)+" "+String.valueOf(t.get(h).points),r.right-s60, r.top+g*(r.height()/4)-s10, p);
			canvas.drawText( String.valueOf(t.get(h).goalsFor)+" : "+String.valueOf(t.get(h).goalsAgainst),r.right-s35, r.top+g*(r.height()/4)-s10, p);
		}
		touchTeams.add(t.get(h));
		touchRects.add(lr);
	}
	
	/**
	 * The table for a group sits in column group*getMove() and is matchW wide: with width 480 and
	 * no scroll, group 1 spans x 420 to 720. Vertically it covers height/6 to 5*height/6, shifted
	 * down by 1.15*height - scrollY outside the group phase.
	 */
	RectF getRect(int group)
	{
		int add = group*getMove();
		float left = width/8+add-scrollX;
		int quarter = height/6;
		float top = (groupPhase?0:(int) (height*1.15)-scrollY)+quarter;
		float right = add+(getMove())-scrollX;
		return new RectF(left,top,
				right,
				(groupPhase?0:(int) (height*1.15)-scrollY)+height*5/6);
	}
	
	int getMove()
	{
		// Column pitch: one box width plus a width/8 gap.
		return (int) (matchW + width/8);
	}

	/**
	 * Scans rows in drawing order, and the first rectangle containing the point wins; i stays
	 * aligned with touchTeams.
	 */
	private void touchTeam(float x, float y) {
		int i=0;
		for (RectF r : touchRects) {
			if (r.contains(x, y))
			{
				Team t = touchTeams.get(i);

				String str = 
						TeamsXml.getLocalizedTeamname(getContext(), t.params.name)+"\n"
						+getContext().getString(R.string.group_games_played)+": "+t.games+"\n"
						+getContext().getString(R.string.points)+": "+t.points+"\n"
						+getContext().getString(R.string.goals_for)+": "+t.goalsFor+"\n"
						+getContext().getString(R.string.goals_against)+": "+t.goalsAgainst;
				
				Toast to = Toast.makeText(getContext(),str, Toast.LENGTH_LONG);
				to.show();
				return;
			}
			i++;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Step st = null;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scrollStartX = (int) event.getX()+scrollX;
			scrollStartY = (int) event.getY()+scrollY;

			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A tap is a release within 20*SCREEN_MUL of the press on both axes; longer movement
			// counts only as a scroll.
			if (Math.abs(touchDownX-event.getX())<20*SCREEN_MUL&&
					Math.abs(touchDownY-event.getY())<20*SCREEN_MUL)
			{
				touchTeam(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollX = scrollStartX - (int) event.getX();
			scrollY = scrollStartY - (int) event.getY();
			break;
		}

		// scrollX is clamped to at least 0 and at most 3 columns (four groups) or 7 columns (eight
		// groups), stopping width/8 earlier in the group phase. With width 480 and four groups the
		// bracket limit is 1080.
		if (scrollX < 0) {
			scrollX = 0;
		} else if (activity.isLayoutEU12()) {
			if (groupPhase)
			{
				if (scrollX > ((matchW + width/8)*3-width/8))
					scrollX = (matchW + width/8)*3-width/8;
			}
			else {
				if (scrollX > ((matchW + width/8)*3))
					scrollX = (matchW + width/8)*3;
			}
		} else
		{
			if (groupPhase)
			{
				if (scrollX > ((matchW + width/8)*7-width/8))
					scrollX = (matchW + width/8)*7-width/8;
			}
			else {
				if (scrollX > ((matchW + width/8)*7))
					scrollX = (matchW + width/8)*7;
			}
		}
		// Vertical scroll is kept between 0 and one screen height.
		if (scrollY < 0)
		{
			scrollY =0;
		} else if (scrollY>height) {
			scrollY = height;
		}
		// A null step with move=true redraws at the new scroll and leaves this.step unchanged.
		draw(st,true);
		return true;
	}
	/**
	 * Draws one box s40 tall and matchW wide at x - scrollX, y. The box is darkened when m is the
	 * activity's current tree match, and shows the left name, the right-aligned right name, the
	 * score once resLeft is not -1, and the cup for the final's winner.
	 */
	void drawMatch(Canvas canvas,int x,int y,Match m){

		int s10=(int) (10*SCREEN_MUL);
		int s15=(int) (15*SCREEN_MUL);
		int s20=(int) (20*SCREEN_MUL);
		int s40=(int) (40*SCREEN_MUL);
		int s43=(int) (43*SCREEN_MUL);
		int s140=(int) (140*SCREEN_MUL);
		int s250=(int) (250*SCREEN_MUL);
		
		RectF r = new RectF(x-scrollX,y,x-scrollX+matchW,y+s40);

		Paint p = new Paint();
		p.setAntiAlias(true);
		
		p.setColor(Color.LTGRAY);
		p.setStrokeWidth(5);
		p.setTextSize(12*SCREEN_MUL);
		
		canvas.drawRoundRect(r, 5, 5, p);
		
		canvas.drawRoundRect(r, 5, 5, p);
		
		// Reference comparison: only the very same Match object is highlighted.
		if (activity.getTreeMatch(activity.step) == m)
		{
			p.setColor(Color.GRAY);
			canvas.drawRoundRect(r, 5, 5, p);		
		}
		
		if (m != null)
		{
			p.setStrokeWidth(0);
			if (m.left != null)
			{
				String name = m.left.name;
				if (name != null&&name.length()>0)
				{
					Rect bl = new Rect();
					String tmlef = TeamsXml.getLocalizedTeamname(getContext(), name);
					p.getTextBounds(tmlef, 0, tmlef.length()-1, bl);
					p.setColor(m.left.mainColor);
					if (name.equals(activity.playerTeam))
					canvas.drawText(tmlef,x-scrollX+s10+1,y+s20+1,p);
					canvas.drawText(tmlef,x-scrollX+s10,y+s20,p);
				}
			}
			if (m.right != null)
			{
				String name = m.right.name;
				if (name != null&&name.length()>0)
				{
					Rect br = new Rect();
					String tmrig = TeamsXml.getLocalizedTeamname(getContext(), name);
					p.getTextBounds(tmrig, 0, tmrig.length(), br);
					p.setColor(m.right.mainColor);
					// The right name is right-aligned s15 inside the box edge, using its measured
					// width.
					if (name.equals(activity.playerTeam))
					canvas.drawText(tmrig,x-scrollX+r.width()-(s15-1)-br.width(),y+s20+1,p);
					canvas.drawText(tmrig,x-scrollX+r.width()-s15-br.width(),y+s20,p);
				}
				
			}
			if (m.resLeft != -1) {
				p.setColor(Color.BLACK);
				String s = m.resLeft+" : "+m.resRight;
				Rect res=new Rect();
				p.getTextBounds(s, 0, s.length(), res);
				canvas.drawText(s, x-scrollX+r.width()/2-res.width()/2,y+s20,p);
			}
			
		}
		
		// In landscape the cup goes beside the box (s40 left of it, or s250 right); otherwise it
		// goes s43 above, at s20 or s140. Equal scores place it on the right-team side.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if (m == f && m.resLeft != -1 && m.resRight != -1)
			{
				canvas.save();
				if (m.resLeft > m.resRight)
				{
					canvas.translate(x-scrollX-s40, y);
					cup.draw(canvas);
				} else {
					canvas.translate(x-scrollX+s250, y);
					cup.draw(canvas);
				}
				canvas.restore();
			}
		}
		else
		{
			if (m == f && m.resLeft != -1 && m.resRight != -1)
			{
				canvas.save();
				if (m.resLeft > m.resRight)
				{
					canvas.translate(x-scrollX+s20, y-s43);
					cup.draw(canvas);
				} else {
					canvas.translate(x-scrollX+s140, y-s43);
					cup.draw(canvas);
				}
				canvas.restore();
			}
		}
	}
	
	/**
	 * Sorts each group with comp and pairs each group's winner with the runner-up of its neighbour
	 * group, and that neighbour's winner with the first group's runner-up. For example, group A
	 * first meets group B second, and group B first meets group A second. With four groups this
	 * fills q1..q4 from 16 teams; otherwise it fills e1..e8 from 32 teams.
	 */
	public void fillQuarters()
	{
		ArrayList<Team> t1 = new ArrayList<Team>();
		ArrayList<Team> t2 = new ArrayList<Team>();
		ArrayList<Team> t3 = new ArrayList<Team>();
		ArrayList<Team> t4 = new ArrayList<Team>();
		t1.add(teams.get(0));
		t1.add(teams.get(1));
		t1.add(teams.get(2));
		t1.add(teams.get(3));
		Collections.sort(t1, comp);
		
		t2.add(teams.get(4));
		t2.add(teams.get(5));
		t2.add(teams.get(6));
		t2.add(teams.get(7));
		Collections.sort(t2, comp);
		
		t3.add(teams.get(8));
		t3.add(teams.get(9));
		t3.add(teams.get(10));
		t3.add(teams.get(11));
		Collections.sort(t3, comp);
		
		t4.add(teams.get(12));
		t4.add(teams.get(13));
		t4.add(teams.get(14));
		t4.add(teams.get(15));
		Collections.sort(t4, comp);
		
		if (!activity.isLayoutEU12())
		{
			ArrayList<Team> t5 = new ArrayList<Team>();
			ArrayList<Team> t6 = new ArrayList<Team>();
			ArrayList<Team> t7 = new ArrayList<Team>();
			ArrayList<Team> t8 = new ArrayList<Team>();
			
			t5.add(teams.get(16));
			t5.add(teams.get(17));
			t5.add(teams.get(18));
			t5.add(teams.get(19));
			Collections.sort(t5, comp);
				
			t6.add(teams.get(20));
			t6.add(teams.get(21));
			t6.add(teams.get(22));
			t6.add(teams.get(23));
			Collections.sort(t6, comp);
				
			t7.add(teams.get(24));
			t7.add(teams.get(25));
			t7.add(teams.get(26));
			t7.add(teams.get(27));
			Collections.sort(t7, comp);
				
			t8.add(teams.get(28));
			t8.add(teams.get(29));
			t8.add(teams.get(30));
			t8.add(teams.get(31));
			Collections.sort(t8, comp);
			
			e1.left = t1.get(0).params;
			e1.right = t2.get(1).params;
			
			e2.left = t3.get(0).params;
			e2.right = t4.get(1).params;
			
			e3.left = t5.get(0).params;
			e3.right = t6.get(1).params;
			
			e4.left = t7.get(0).params;
			e4.right = t8.get(1).params;
			
			e5.left = t1.get(1).params;
			e5.right = t2.get(0).params;
			
			e6.left = t3.get(1).params;
			e6.right = t4.get(0).params;
			
			e7.left = t5.get(1).params;
			e7.right = t6.get(0).params;
			
			e8.left = t7.get(1).params;
			e8.right = t8.get(0).params;
		}
		else
		{
			q1.left = t1.get(0).params;
			q1.right = t2.get(1).params;
			q2.left = t3.get(0).params;
			q2.right = t4.get(1).params;
			q3.left = t1.get(1).params;
			q3.right = t2.get(0).params;
			q4.left = t3.get(1).params;
			q4.right = t4.get(0).params;
		}
	}

}
