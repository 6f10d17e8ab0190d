/*
 * Shows a scrollable list of league players on a SurfaceView and opens a player's detail screen
 * when a row is tapped. One of the load methods or findPlayer first replaces players from the
 * league database, which filterMode selects in loadPlayers; draw then paints the background, a
 * scroll bar and the visible rows. Touch events move the scroll offset my, clampView bounds it and
 * the view redraws at once. A list must be loaded before the first draw or touch, because both
 * read players.size(). Every layout size is multiplied by SCREEN_MUL.
 */
package elbenia.football.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import elbenia.football.LeaguePlayerInfo;
import elbenia.football.R;
import elbenia.football.league.FilterDialog;
import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeaguePlayer;

import java.util.ArrayList;

public class LeaguePlayerListView extends SurfaceView implements SurfaceHolder.Callback {

	private int width, height, mode;
	/**
	 * bg and obg are static, so every instance shares one decoded source bitmap and one
	 * screen-sized copy of it.
	 */
	private static Bitmap bg, obg;
	/**
	 * Derived from the source bitmap width relative to 320: a 480-pixel-wide bitmap gives 1.5,
	 * which turns the row pitch of 30+5 into 52.5 pixels.
	 */
	public float SCREEN_MUL=1;
	ArrayList<LeaguePlayer> players;
	public ArrayList<FilterDialog.Filter> filters;
	/**
	 * my is the scroll offset in pixels from the top of the list; mby and cy hold the content
	 * position and the screen y recorded on touch down.
	 */
	int my = 0;
	int mby = 0;
	int cy = 0;
	public FilterDialog.FilterMode filterMode;
	private int PLAYER_HEIGHT = 30;
	private int PLAYER_BREAK = 5;
	/**
	 * Stays true from touch down until the finger drags more than one row height; only while it is
	 * true can touch up count as a tap.
	 */
	boolean clicked = false;

	public LeaguePlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		Resources res = getResources();
		if (obg == null)
			obg = BitmapFactory.decodeResource(res, R.drawable.bgch);
		SCREEN_MUL=obg.getWidth()/320f;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
		// Rescales the shared background only when OutfitView.updateBg reports it is needed, then
		// repaints at the new size.
		if (OutfitView.updateBg(bg, width, height))
			bg = Bitmap.createScaledBitmap(obg, width, height, true);
		draw();
	}

	/**
	 * Chooses the query by filterMode; any mode other than the four named ones reads all players
	 * with owners and applies filters when they are set.
	 */
	public void loadPlayers(long tid) {
		if (filterMode == FilterDialog.FilterMode.MY_OFFERS)
			loadMyOffered(tid);
		else if (filterMode == FilterDialog.FilterMode.MY_CONTRACTS)
			loadMyContracts(tid);
		else if (filterMode == FilterDialog.FilterMode.FREE_PLAYERS)
			loadFreePlayers();
		else if (filterMode == FilterDialog.FilterMode.NONE)
			loadAllPlayers();
		else {
			LeagueDBAdapter db = General.getDb(getContext());
			Cursor c = db.fetchPlayersWithOwners();
			int count = c.getCount();
			LeaguePlayer pl;
			players = new ArrayList<LeaguePlayer>();
			if (count > 0) {
				// The unfiltered cursor only tests whether the table has rows, so it is closed
				// before the filtered query replaces it.
				if(filters != null) {
					c.close();
					c = db.fetchFilterPlayersWithOwners(filters); 
				}
				while (!c.isAfterLast()) {
					pl = new LeaguePlayer(c);
					players.add(pl);
					c.moveToNext();
				}				
			} else {
				// An empty player table triggers player generation; the list is then reread
				// without filters, offer time is advanced and minPerPoint is stored as
				// Integer.MAX_VALUE.
				c.close();
				General.generatePlayers(getContext());
				c = db.fetchPlayersWithOwners();
				while (!c.isAfterLast()) {
					pl = new LeaguePlayer(c);
					players.add(pl);
					c.moveToNext();
				}				
				General.incrementOfferTime(getContext());
				General.getDb(getContext()).putGeneralValue("minPerPoint", String.valueOf(Integer.MAX_VALUE));
			}
			c.close();
		}
	}

	/**
	 * players is replaced on every load, so an empty result shows an empty list.
	 */
	public void loadAllPlayers() {
		LeagueDBAdapter db = General.getDb(getContext());
		Cursor c = db.fetchPlayersWithOwners();
		int count = c.getCount();

		players = new ArrayList<LeaguePlayer>();
		// The count check skips reading rows when the query returns none; the other load methods
		// and findPlayer follow the same pattern.
		if (count > 0) {
			LeaguePlayer pl;
			while (!c.isAfterLast()) {
				pl = new LeaguePlayer(c);
				players.add(pl);
				c.moveToNext();
			}
		}
		c.close();
	}

	public void loadFreePlayers() {
		LeagueDBAdapter db = General.getDb(getContext());
		Cursor c = db.fetchFreePlayersWithOwners();
		int count = c.getCount();
		players = new ArrayList<LeaguePlayer>();
		if (count > 0) {
			LeaguePlayer pl;
			while (!c.isAfterLast()) {
				pl = new LeaguePlayer(c);
				players.add(pl);
				c.moveToNext();
			}
		}
		c.close();
	}

	public void loadMyOffered(long tid) {
		LeagueDBAdapter db = General.getDb(getContext());
		Cursor c = db.fetchMyOfferedPlayers(tid);
		int count = c.getCount();
		players = new ArrayList<LeaguePlayer>();
		if (count > 0) {
			LeaguePlayer pl;
			while (!c.isAfterLast()) {
				pl = new LeaguePlayer(c);
				players.add(pl);
				c.moveToNext();
			}
		}
		c.close();
	}

	public void loadMyContracts(long tid) {
		LeagueDBAdapter db = General.getDb(getContext());
		Cursor c = db.fetchMyContracts(tid);
		int count = c.getCount();
		players = new ArrayList<LeaguePlayer>();
		if (count > 0) {
			LeaguePlayer pl;
			while (!c.isAfterLast()) {
				pl = new LeaguePlayer(c);
				players.add(pl);
				c.moveToNext();
			}
		}
		c.close();
	}

	/**
	 * Replaces the list with the rows db.findPlayers returns for name, whatever filterMode holds.
	 */
	public void findPlayer(String name) {
		LeagueDBAdapter db = General.getDb(getContext());
		Cursor c = db.findPlayers(name);
		int count = c.getCount();
		players = new ArrayList<LeaguePlayer>();
		if (count > 0) {
			LeaguePlayer pl;
			while (!c.isAfterLast()) {
				pl = new LeaguePlayer(c);
				players.add(pl);
				c.moveToNext();
			}
		}
		c.close();
	}

	public void draw() {
		Canvas c = null;
		SurfaceHolder holder = getHolder();
		try {
			synchronized (holder) {
				// lockCanvas returns null when the surface is not available; doDraw then paints
				// nothing, and the canvas is unlocked only if it was obtained.
				c = getHolder().lockCanvas(null);
				doDraw(c);
			}
		} finally {
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}
	}

	private void doDraw(Canvas canvas) {
		if (canvas == null)
			return;
		Paint p = new Paint();

		p.setStyle(Style.FILL);
		p.setColor(Color.GRAY);
		p.setAntiAlias(true);
		p.setTextSize(14f*SCREEN_MUL);
		canvas.drawBitmap(bg, 0, 0, p);		
		p.setColor(Color.LTGRAY);

		// fv is the full content height. With 20 rows, SCREEN_MUL 1 and a height of 350, fv is
		// 700, so the thumb is 175 pixels long, and at my 175 it starts at 87.5.
		float fv = (PLAYER_HEIGHT+PLAYER_BREAK)*SCREEN_MUL*players.size();
		if(fv>height) {
			float scrollS = height/fv*height;
			float scrollY = my/fv*height;
			if(scrollS<3) scrollS = 3;
			canvas.drawRoundRect(new RectF(width-6*SCREEN_MUL, scrollY, width-2*SCREEN_MUL, scrollY+scrollS), 2*SCREEN_MUL, 2*SCREEN_MUL, p);
		} else
			my=0;
		int y = (int) (PLAYER_BREAK*SCREEN_MUL) - my;

		p.setTextSize(16*SCREEN_MUL);
		int i = 0;
		for (LeaguePlayer pl : players) {
			i++;
			
			// Rows lying more than a row height above the top are skipped, and the loop stops
			// after the first row below the bottom edge, so only visible rows are painted.
			if (y > -PLAYER_HEIGHT*SCREEN_MUL)
				drawPlayer(pl, canvas, p, y, i);

			if (y > height)
				break;

			y += (int) ((PLAYER_HEIGHT+PLAYER_BREAK) * SCREEN_MUL);
		}
		int nextY = y + (int) ((PLAYER_HEIGHT+PLAYER_BREAK) * SCREEN_MUL);
	}

	public void resetView() {
		my = 0;
	}

	private void drawPlayer(LeaguePlayer pl, Canvas canvas, Paint p, int y, int i) {
		p.setColor(Color.LTGRAY);
		canvas.drawRoundRect(new RectF(10*SCREEN_MUL, y, width-10*SCREEN_MUL, y+PLAYER_HEIGHT*SCREEN_MUL), 3*SCREEN_MUL, 3*SCREEN_MUL, p);

		p.setColor(Color.BLACK);
		p.setTextSize(12*SCREEN_MUL);
		// The index label is drawn only for rows 1 to 99.
		if(i<100) canvas.drawText(String.valueOf(i) + ":", 13*SCREEN_MUL + 1, y + 20*SCREEN_MUL+ 1, p);
		canvas.drawText(pl.name, 35*SCREEN_MUL + 1, y + 20*SCREEN_MUL + 1, p);

		// The team name is right-aligned using its measured bounds, drawn in black one pixel lower
		// and then in the contract team colour one pixel to the right, giving a shadowed label.
		if (pl.teamName != null && pl.teamName.length() > 0) {
			Rect r = new Rect();
			p.getTextBounds(pl.teamName, 0, pl.teamName.length(), r);
			canvas.drawText(pl.teamName, width - 30*SCREEN_MUL - r.width(), y + 20*SCREEN_MUL + 1, p);
			p.setColor(pl.contrTeamColor);
			canvas.drawText(pl.teamName, width - 30*SCREEN_MUL - r.width() + 1, y + 20*SCREEN_MUL, p);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Opens LeaguePlayerInfo with the serialized player and the mode set by setMode as extras.
	 */
	private void clickPlayer(LeaguePlayer pl) {
		Intent i = new Intent(getContext(), LeaguePlayerInfo.class);
		Bundle b = new Bundle();
		b.putSerializable("leaguePlayer", pl);
		b.putInt("mode", mode);
		i.putExtras(b);
		getContext().startActivity(i);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		int fh = (int) ((PLAYER_HEIGHT+PLAYER_BREAK) * SCREEN_MUL);

		if (event.getAction() == MotionEvent.ACTION_DOWN) { 
			// Stores the content position under the finger, so that each later move sets my to
			// keep that content point under the finger.
			mby = my + y;
			cy = y;
			clicked = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			my = mby - y;
			if(Math.abs(cy-y)>PLAYER_HEIGHT*SCREEN_MUL)
				clicked = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP && clicked
				&& Math.abs(cy - y) < PLAYER_HEIGHT*SCREEN_MUL && my + y > (int) (PLAYER_BREAK*SCREEN_MUL)
				&& my + y < players.size() * fh) {
			// With SCREEN_MUL 1 the pitch fh is 35; a tap at y 100 with my 40 gives (140 - 5) / 35
			// = 3, the fourth player.
			int field = (my + y - (int) (PLAYER_BREAK*SCREEN_MUL)) / fh;
			clickPlayer(players.get(field));
		}

		clampView();
		draw();

		return true;

	}

	/**
	 * The upper bound is content height minus view height, which is 350 for 20 rows at SCREEN_MUL
	 * 1 on a 350-pixel view. When the list fits the bound is negative, and doDraw then resets my
	 * to 0.
	 */
	private void clampView() {
		if (my < 0)
			my = 0;
		if (my > (int) (SCREEN_MUL*(PLAYER_HEIGHT+PLAYER_BREAK) * players.size() - height))
			my = (int) (SCREEN_MUL*(PLAYER_HEIGHT+PLAYER_BREAK) * players.size() - height);
	}

}
