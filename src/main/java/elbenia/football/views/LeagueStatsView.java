/*
 * Shows a table of season statistics for the players of the user's team on a SurfaceView: a header
 * row of column labels, then one row per player. loadStats reads the team id stored under
 * playerTeam and fills the names and stats lists in step. Drawing, scrolling and clamping follow
 * the same offset scheme as the league player list, but the content height counts one extra row
 * for the header. Tapping the header shows a legend toast, and tapping a player row opens that
 * player's detail screen.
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
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import elbenia.football.LeagueGameMenu;
import elbenia.football.LeaguePlayerInfo;
import elbenia.football.R;
import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.LeaguePlayer;
import elbenia.football.league.LeagueStat;

import java.util.ArrayList;

public class LeagueStatsView extends SurfaceView implements SurfaceHolder.Callback {

	private int width, height;
	private static Bitmap bg, obg;
	private float SCREEN_MUL = 1;
	/**
	 * names and stats are parallel lists: doDraw and clickPlayer read stats at the same index as
	 * the name, so both must be filled together and in the same order.
	 */
	ArrayList<String> names;
	ArrayList<LeagueStat> stats;
	int my = 0;
	int mby = 0;
	int cy = 0;
	private int HEIGHT = 30;
	private int BREAK = 5;
	boolean clicked = false;

	public LeagueStatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		Resources res = getResources();
		if (obg == null)
			obg = BitmapFactory.decodeResource(res, R.drawable.bgch);
		SCREEN_MUL = obg.getWidth() / 320f;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
		if (OutfitView.updateBg(bg, width, height))
			bg = Bitmap.createScaledBitmap(obg, width, height, true);
		draw();
	}

	public void loadStats() {
		LeagueDBAdapter db = General.getDb(getContext());
		// The general value playerTeam must hold a numeric team id, or Long.valueOf throws
		// NumberFormatException.
		long tid = Long.valueOf(db.getGeneralValue("playerTeam"));
		Cursor c;

		names = new ArrayList<String>();
		stats = new ArrayList<LeagueStat>();

		c = db.fetchPlayersFromTeam(tid);
		LeaguePlayer p;
		while (!c.isAfterLast()) {
			p = new LeaguePlayer(c);
			names.add(p.name);
			// Each player's statistics are looked up by player id as the row is read, keeping
			// stats aligned with names.
			stats.add(db.getStat(p.id));			
			c.moveToNext();
		}
		c.close();
	}

	public void draw() {
		Canvas c = null;
		SurfaceHolder holder = getHolder();
		try {
			synchronized (holder) {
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
		p.setTextSize(14 * SCREEN_MUL);
		canvas.drawBitmap(bg, 0, 0, p);
		p.setColor(Color.LTGRAY);

		// The +1 reserves the header row, so with 10 players at SCREEN_MUL 1 the content is 11 ×
		// 35 = 385 pixels high.
		float fv = (HEIGHT + BREAK) * SCREEN_MUL * (names.size() + 1);
		if (fv > height) {
			float scrollS = height / fv * height;
			float scrollY = my / fv * height;
			if (scrollS < 3)
				scrollS = 3;
			canvas.drawRoundRect(new RectF(width - 6, scrollY, width - 2, scrollY + scrollS), 2, 2, p);
		} else
			my = 0;
		int y = (int) (BREAK * SCREEN_MUL) - my;

		p.setTextSize(12 * SCREEN_MUL);
		int i = 0;

		p.setColor(Color.LTGRAY);
		// The header box starts at 40% of the width, leaving the name column bare; each label sits
		// 2% of the width left of its value column in drawStat.
		canvas.drawRoundRect(
				new RectF(width * 0.4f, y, width * 0.97f, HEIGHT * SCREEN_MUL + y), 3 * SCREEN_MUL,
				3 * SCREEN_MUL, p);

		// GL, shot on goal, injured, yellow, red, trained, played 
		p.setColor(Color.RED);
		canvas.drawText("GL", width * 0.42f, y + 20 * SCREEN_MUL, p);
		canvas.drawText("SG", width * 0.5f, y + 20 * SCREEN_MUL, p);
		p.setColor(Color.BLUE);
		canvas.drawText("INJ", width * 0.58f, y + 20 * SCREEN_MUL, p);
		p.setColor(Color.YELLOW);
		canvas.drawText("YC", width * 0.66f, y + 20 * SCREEN_MUL, p);
		p.setColor(Color.RED);
		canvas.drawText("RC", width * 0.74f, y + 20 * SCREEN_MUL, p);
		p.setColor(Color.BLUE);
		p.setColor(0xFF008800);
		canvas.drawText("TR", width * 0.82f, y + 20 * SCREEN_MUL, p);
		p.setColor(Color.BLACK);
		canvas.drawText("PL", width * 0.9f, y + 20 * SCREEN_MUL, p);
		// Moves past the header so player rows start one pitch lower; this offset is why the tap
		// handler subtracts 1.
		y += (HEIGHT + BREAK) * SCREEN_MUL;

		LeagueStat stat;
		for (String nam: names) {
			stat = stats.get(i);
			if (y > -HEIGHT * SCREEN_MUL)
				drawStat(nam, stat, canvas, p, y);

			if (y > height)
				break;

			y += (HEIGHT + BREAK) * SCREEN_MUL;
			i++;
		}
		int nextY = (int) (y + (HEIGHT + BREAK) * SCREEN_MUL);
	}

	public void resetView() {
		my = 0;
	}

	private void drawStat(String name, LeagueStat stat, Canvas canvas, Paint p, int y) {
		p.setColor(Color.LTGRAY);
		canvas.drawRoundRect(new RectF(10 * SCREEN_MUL, y, width - 10 * SCREEN_MUL, y + HEIGHT*SCREEN_MUL),
				3 * SCREEN_MUL, 3 * SCREEN_MUL, p);

		p.setColor(Color.BLACK);
		p.setTextSize(12 * SCREEN_MUL);
		// The name is drawn from the left edge of the row, and the seven values fill the right
		// part of the width from 44% to 92%.
		canvas.drawText(name, 13 * SCREEN_MUL, y + 20 * SCREEN_MUL, p);

		// GL, shot on goal, injured, yellow, red, trained, played
		p.setColor(Color.RED);
		// GL
		canvas.drawText(String.valueOf(stat.goals), width * 0.44f, y + 20 * SCREEN_MUL, p);
		// SG
		canvas.drawText(String.valueOf(stat.shots), width * 0.52f, y + 20 * SCREEN_MUL, p);
		p.setColor(Color.BLUE);
		// INJ
		canvas.drawText(String.valueOf(stat.injured), width * 0.6f, y + 20 * SCREEN_MUL, p);

		p.setColor(Color.YELLOW);
		// YC
		canvas.drawText(String.valueOf(stat.yellow), width * 0.68f, y + 20 * SCREEN_MUL, p);
		p.setColor(Color.RED);
		// RC
		canvas.drawText(String.valueOf(stat.red), width * 0.76f, y + 20 * SCREEN_MUL, p);
		p.setColor(0xFF008800);
		// TR
		canvas.drawText(String.valueOf(stat.trained), width * 0.84f, y + 20 * SCREEN_MUL, p);
		p.setColor(Color.BLACK);
		// PL
		canvas.drawText(String.valueOf(stat.played), width * 0.92f, y + 20 * SCREEN_MUL, p);
	}

	private void clampView() {
		if (my < 0)
			my = 0;
		// The bound includes the header row, so the last player can scroll fully into view.
		if (my > (int) ((HEIGHT + BREAK) * SCREEN_MUL * (names.size() + 1) - height))
			my = (int) ((HEIGHT + BREAK) * SCREEN_MUL * (names.size() + 1) - height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		int fh = (int) ((HEIGHT + BREAK) * SCREEN_MUL);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mby = my + y;
			cy = y;
			clicked = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging moves the content with the finger, and a drag longer than one row height
			// stops the gesture from counting as a tap.
			my = mby - y;
			if (Math.abs(cy - y) > HEIGHT * SCREEN_MUL)
				clicked = false;
		} else if (event.getAction() == MotionEvent.ACTION_UP && clicked && Math.abs(cy - y) < HEIGHT * SCREEN_MUL
				&& my + y > (int) (BREAK * SCREEN_MUL) && my + y < (names.size() + 1) * fh) {
			// Row 0 is the header: at SCREEN_MUL 1 and my 0, a tap at y 20 gives 15 / 35 - 1 = -1
			// and shows the legend, while y 60 gives 55 / 35 - 1 = 0, the first player.
			int field = (my + y - (int) (BREAK * SCREEN_MUL)) / fh - 1;
			// clickPlayer ignores -1, so a tap on the header only shows the legend toast.
			clickPlayer(field);			
			if(field == -1) {
				Context ctx = getContext();
				String txt = ctx.getString(R.string.legend);
				txt += "\n" + ctx.getString(R.string.goals_shot) + "\n" +
						ctx.getString(R.string.shots_on_goal) + "\n" +
						ctx.getString(R.string.total_injured) + "\n" +
						ctx.getString(R.string.total_yellow) + "\n" +
						ctx.getString(R.string.total_red) + "\n" +
						ctx.getString(R.string.points_trained) + "\n" +
						ctx.getString(R.string.games_played);
				Toast.makeText(ctx, txt, Toast.LENGTH_LONG).show();
			}
		}

		clampView();
		draw();

		return true;
	}

	/**
	 * Rereads the player from the database by the id stored in the stat and opens
	 * LeaguePlayerInfo, always in LeagueGameMenu.MODE_BUY.
	 */
	public void clickPlayer(int id) {
		if (id >= 0) {
			Context ctx = getContext();
			Intent i = new Intent(ctx, LeaguePlayerInfo.class);
			Bundle b = new Bundle();

			LeagueStat st = stats.get(id);
			LeagueDBAdapter db = General.getDb(ctx);
			LeaguePlayer pl = db.fetchPlayer(st.id);

			b.putSerializable("leaguePlayer", pl);
			b.putInt("mode", LeagueGameMenu.MODE_BUY);
			i.putExtras(b);
			getContext().startActivity(i);
		}
	}
}
