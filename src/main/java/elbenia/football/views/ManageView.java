/*
 * Shows a team's players as dots over a scaled pitch image and lets the user pick one and move it
 * by touch drag or by D-pad. Each player's stored positionX and positionY are offsets in
 * screen-independent units: drawX and drawY turn them into pixels around a column chosen by the
 * player's function, and setPlayerX and setPlayerY turn dragged pixels back into units.
 * surfaceChanged has to run before drawing, because it sets width, height and the scaled
 * background that doDraw paints. draw locks the surface canvas and repaints everything after each
 * change, and touch selections are reported to the Managable given to setActivity.
 */
package elbenia.football.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import elbenia.football.R;
import elbenia.football.game.Player;
import elbenia.football.misc.Managable;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;

import java.util.Iterator;

public class ManageView extends SurfaceView implements SurfaceHolder.Callback 
{
	/**
	 * Pixels per position unit, derived from the pitch bitmap's height against 214; MOVE_RANGE and
	 * s150 are scaled by it.
	 */
	float SCREEN_MUL = 1;
	public int MOVE_RANGE = 80;
	public int s150 = 150;
	/**
	 * The decoded pitch (obg), its scaled copy (bg) and the two icons are static, so every
	 * ManageView shares them and they are loaded once per process.
	 */
	private static Bitmap bg;
	private static Drawable injuredImg;
	private static Drawable yellowImg;
	private static Bitmap obg;
	private Managable activity;
    private int width;
    private int height;
    /**
     * Player being edited; isSelected compares it to others by id when league is true, otherwise
     * by reference.
     */
    private PlayerParams selected;
    private TeamParams team;
    public boolean league;
    
    /**
     * Drag state set on touch down and read on move: vertical means only Y changes, horizontal
     * means only X changes.
     */
    private boolean moving;
    private boolean vertical;
    private boolean horizontal;

    public ManageView(Context context, AttributeSet attr) {
        super(context, attr);
        
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        final Resources res = getResources();
		if (obg == null) {
	        obg = BitmapFactory.decodeResource(res, R.drawable.smpitch);
		}
		// Example: a pitch bitmap 428 px high gives SCREEN_MUL 2, MOVE_RANGE 160 and s150 300.
		SCREEN_MUL = (float)obg.getHeight() / 214;
		MOVE_RANGE = (int)(SCREEN_MUL * 80);
		s150 = (int)(SCREEN_MUL * 150);
		// Bounds are set to the intrinsic size so drawPlayer can place each icon by translating
		// the canvas and drawing at the origin.
		if (injuredImg == null) {
			injuredImg = getResources().getDrawable(R.drawable.zinjury);
			injuredImg.setBounds(0, 0, injuredImg.getIntrinsicWidth(), injuredImg.getIntrinsicHeight());
		}
		if (yellowImg == null) {
			yellowImg = getResources().getDrawable(R.drawable.zycard);
			yellowImg.setBounds(0, 0, yellowImg.getIntrinsicWidth(), yellowImg.getIntrinsicHeight());
		}
    }

    /**
     * Each D-pad press moves the selected player 4 units. Any key while a player is selected also
     * clamps its position and redraws, but only the four directions are consumed; other keys fall
     * through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	if (selected != null) {
    		int posx = selected.positionX;
    		int posy = selected.positionY;
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_DPAD_UP:
	        	posy -= 4;
	        	ret = true;
	            break;
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        	posx -= 4;
	        	ret = true;
	            break;
	        case KeyEvent.KEYCODE_DPAD_RIGHT:
	        	posx += 4;
	        	ret = true;
	            break;
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	posy += 4;
	        	ret = true;
	            break;
	        }
	        // Key moves keep positionX within plus or minus MOVE_RANGE divided by SCREEN_MUL.
	        int range = (int)(MOVE_RANGE / SCREEN_MUL);
	        if (posx > range) {
	        	posx = range;
	        } else if (posx < -range) {
	        	posx = -range;
	        }
	        // Vertical limit is the smaller of half the view height and s150, in units: height 400
	        // and SCREEN_MUL 2 give min(200, 300) / 2 = 100, so positionY stays within -100..100.
	        int limit;
	        if (height/2 < s150) {
	        	limit = height/2;
	        } else {
	        	limit = s150;
	        }
	        limit = (int)(limit / SCREEN_MUL);
	        if (posy < -limit) {
	        	posy = -limit;
	        } else if (posy > limit) {
	        	posy = limit;
	        }
        	selected.positionX = posx;
        	selected.positionY = posy;
        	draw();
    	}
    	return ret?true:super.onKeyDown(keyCode, event);
    }
    
    public void setActivity(Managable a) 
    {
    	activity = a;
    }

    public void setTeamParams(TeamParams t)
    {
    	team = t;
    }

    /**
     * The canvas is null while the surface is unavailable, in which case doDraw paints nothing and
     * nothing is posted; finally unlocks even if doDraw throws.
     */
    public void draw() 
    {
    	Canvas c = null;
    	final SurfaceHolder holder = getHolder();
    	try {
    		synchronized (holder) {
        	    c = getHolder().lockCanvas(null);
        	    doDraw(c);
    	    }
    	}
    	finally {
    		if (c != null) {
    			holder.unlockCanvasAndPost(c);
    		}
    	}
    }
    
    /**
     * When cast is true the choice is forwarded to the activity, so setActivity must have run
     * first.
     */
    public void selectPlayer(PlayerParams pl, boolean cast)
    {
    	selected = pl;
		if (cast) {
			activity.setSelected(pl, true);
		}
    }

    private boolean isSelected(PlayerParams pl)
    {
    	return selected != null && ((league && (pl.id == selected.id)) || (!league && (pl == selected)));
    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) 
    {
    	PlayerParams pl;
		// Touch hit box is a square reaching 20 scaled pixels from the touch point on each side.
		int scaled20 = (int) (20 * SCREEN_MUL);
		// On touch down the players are tested in team.players order and the first hit wins, so
		// team must be set; a goalkeeper can be selected but never starts a drag.
		switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		Rect tr = new Rect(((int)event.getX() - scaled20), ((int)event.getY() - scaled20), ((int)event.getX() + scaled20), ((int)event.getY() + scaled20));
    		for (Iterator<PlayerParams> i = team.players.iterator(); i.hasNext();) {
    			pl = i.next();
    			if (tr.contains(drawX(pl), drawY(pl))) {
    				selectPlayer(pl, true);
    				if (!(pl.function == Player.Function.GOALKEEPER)) {
    					moving = true;
    				}
    				horizontal = false;
    				vertical = false;
    				return true;
    			} else if (isSelected(pl) && tr.contains(drawX(pl), (height - scaled20/2))) {
    				if (!(pl.function == Player.Function.GOALKEEPER)) {
    					moving = true;
        				horizontal = true;
    				}
    				return true;
    			} else if (isSelected(pl) && tr.contains((width - scaled20/2), drawY(pl))) {
    				if (!(pl.function == Player.Function.GOALKEEPER)) {
    					moving = true;
        				vertical = true;
    				}
    				return true;
    			}
    		}
    		// A touch that hits nothing stops dragging but keeps the current selection.
    		moving = false;
			break;
    	case MotionEvent.ACTION_MOVE:
    		if (moving) {
    			// The dot follows a quarter of the finger's offset from the column middle, because
    			// drawX divides positionX by 4. Example: width 800, defender middle 200,
    			// MOVE_RANGE 160: a finger at 400 gives 250, clamped to 240, stored as (960 - 800)
    			// / 2 = 80 units.
    			float x = getMiddle(selected) + (event.getX() - getMiddle(selected))/4;
    			if (x < getMoveLimitLeft(selected)) {
    				x = getMoveLimitLeft(selected);
    			} else if (x > getMoveLimitRight(selected)) {
    				x = getMoveLimitRight(selected);
    			}
    			float y = event.getY();
    			// Y follows the finger inside a band of min(height, s150) centred on the view:
    			// height 480 and s150 300 clamp y to 90..390.
    			int limit;
    			if (height < s150) {
    				limit = height;
    			} else {
    				limit = s150;
    			}
    			if (y < height/2 - limit/2) {
    				y = height/2 - limit/2;
    			} else if (y > height/2 + limit/2) {
    				y = height/2 + limit/2;
    			}
    			if (!horizontal) {
    				setPlayerY((int)y, selected);
    			}
    			if (!vertical) {
    				setPlayerX((int)x, selected);
    			}
    		}
    		break;
		// Up, cancel and any other action end the drag and clear both axis locks.
		default:
			moving = false;
			horizontal = false;
			vertical = false;
    		break;
    	}
    	draw();
        return true;
    }
    
    /**
     * Column centre for a player's function, at one, two or three quarters of the width; any other
     * function, goalkeepers included, gets a fixed 30 px.
     */
    private int getMiddle(PlayerParams pl)
    {
    	int x = 30;
		if (pl.function == Player.Function.DEFENDER) {
			x = width/4;
		} else if (pl.function == Player.Function.HELPER) {
			x = (width/4)*2;
		} else if (pl.function == Player.Function.ATTACKER) {
			x = (width/4)*3;
		}
		return x;
    }
    
    /**
     * Left drag bound is the column centre minus MOVE_RANGE/4, which with drawX's division by 4
     * matches a positionX of -MOVE_RANGE/SCREEN_MUL; width 800 and MOVE_RANGE 160 put a defender's
     * bound at 160.
     */
    private int getMoveLimitLeft(PlayerParams pl)
    {
    	int x = 30;
		if (pl.function == Player.Function.DEFENDER) {
			x = width/4;
		} else if (pl.function == Player.Function.HELPER) {
			x = (width/4)*2;
		} else if (pl.function == Player.Function.ATTACKER) {
			x = (width/4)*3;
		} else {
			return x;
		}
		x -= (MOVE_RANGE/4);
		return x;
    }

    /**
     * Right bound mirrors the left one, but the fallback for other functions here is scaled by
     * SCREEN_MUL.
     */
    private int getMoveLimitRight(PlayerParams pl)
    {
    	int x = (int) (30 * SCREEN_MUL);
		if (pl.function == Player.Function.DEFENDER) {
			x = width/4;
		} else if (pl.function == Player.Function.HELPER) {
			x = (width/4)*2;
		} else if (pl.function == Player.Function.ATTACKER) {
			x = (width/4)*3;
		} else {
			return x;
		}
		x += (MOVE_RANGE/4);
		return x;
    }
    
    /**
     * Outlines the drag area of a non-goalkeeper: horizontally between its move limits, vertically
     * s150 tall around the view's middle.
     */
    private void drawPositionLines(Canvas canvas, PlayerParams pl) {
		if (!(pl.function == Player.Function.GOALKEEPER)) {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(0xFF000000);
			p.setStrokeWidth(2f * SCREEN_MUL);
			canvas.drawLine(getMoveLimitLeft(pl), (height/2 - s150/2), getMoveLimitLeft(pl), (height/2 + s150/2), p);
			canvas.drawLine(getMoveLimitRight(pl), (height/2 - s150/2), getMoveLimitRight(pl), (height/2 + s150/2), p);
			canvas.drawLine(getMoveLimitLeft(pl), (height/2 - s150/2), getMoveLimitRight(pl), (height/2 - s150/2), p);
			canvas.drawLine(getMoveLimitLeft(pl), (height/2 + s150/2), getMoveLimitRight(pl), (height/2 + s150/2), p);
    	}
    }
    
    /**
     * positionX is scaled to pixels and quartered around the column centre: positionX 80 with
     * SCREEN_MUL 2 puts a defender 40 px right of width/4. Other functions sit at x 30 whatever
     * their positionX.
     */
    private int drawX(PlayerParams pl)
    {
    	int x = 30;
		if (pl.function == Player.Function.DEFENDER) {
			x = width/4 + (int)(pl.positionX*SCREEN_MUL)/4;
		} else if (pl.function == Player.Function.HELPER) {
			x = (width/4)*2 + (int)(pl.positionX*SCREEN_MUL)/4;
		} else if (pl.function == Player.Function.ATTACKER) {
			x = (width/4)*3 + (int)(pl.positionX*SCREEN_MUL)/4;
		}
		return x;
    }
    
    /**
     * positionY is scaled and halved around the vertical middle: positionY 150, SCREEN_MUL 2 and
     * height 480 give y 390.
     */
    private int drawY(PlayerParams pl)
    {
		return (int)(pl.positionY*SCREEN_MUL)/2 + height/2;
    }
    
    /**
     * Inverse of drawX for the three column functions; other functions keep their positionX.
     */
    private void setPlayerX(int x, PlayerParams pl)
    {
		if (pl.function == Player.Function.DEFENDER) {
			pl.positionX = (int)((x*4 - width)/SCREEN_MUL);
		} else if (pl.function == Player.Function.HELPER) {
			pl.positionX = (int)((x*4 - width*2)/SCREEN_MUL);
		} else if (pl.function == Player.Function.ATTACKER) {
			pl.positionX = (int)((x*4 - width*3)/SCREEN_MUL);
		}
    }

    /**
     * Inverse of drawY: y 390 with height 480 and SCREEN_MUL 2 stores (780 - 480) / 2 = 150.
     */
    private void setPlayerY(int y, PlayerParams pl)
    {
		pl.positionY = (int)((y*2  - height)/SCREEN_MUL);
    }

    private void drawPlayer(Canvas canvas, PlayerParams pl)
    {
		Paint p = new Paint();
		p.setAntiAlias(true);
		// The card icon is positioned with the injury icon's width; an injury is drawn afterwards
		// at the same spot, so it covers the card.
		if (pl.penalty > 0) {
            int w = injuredImg.getBounds().width();
            canvas.save();
            canvas.translate(drawX(pl) - w/2, (float)(drawY(pl) - 6 * SCREEN_MUL) - w);
            yellowImg.draw(canvas);
            canvas.restore();
		}
		if (pl.injury > 0) {
            int w = injuredImg.getBounds().width();
            canvas.save();
            canvas.translate(drawX(pl) - w/2, (float)(drawY(pl) - 6 * SCREEN_MUL) - w);
            injuredImg.draw(canvas);
            canvas.restore();
		}
		// Ticks at the top and left edge and arrowheads at the bottom and right edge mark the
		// selected player's column and row; the arrowheads are the touch targets for axis-locked
		// drags.
		if (isSelected(pl)) {
			p.setColor(0xFF000000);
			p.setStrokeWidth(2f * SCREEN_MUL);
			canvas.drawLine(drawX(pl), 0, drawX(pl), 7 * SCREEN_MUL, p);
			canvas.drawLine(drawX(pl), (height - 9 * SCREEN_MUL), (drawX(pl) - 5 * SCREEN_MUL),height, p);
			canvas.drawLine(drawX(pl), (height - 9 * SCREEN_MUL), (drawX(pl) + 5 * SCREEN_MUL),height,  p);
			canvas.drawLine(0, drawY(pl), 7 * SCREEN_MUL, drawY(pl), p);
			canvas.drawLine((width - 9 * SCREEN_MUL), drawY(pl), width, (drawY(pl) - 5 * SCREEN_MUL),  p);
			canvas.drawLine((width - 9 * SCREEN_MUL), drawY(pl), width,  (drawY(pl) + 5 * SCREEN_MUL),  p);
		} else {
			p.setColor(0xFFFFFFFF);
		}
		// The Paint keeps its default fill style, so this draws a black or white disc and then a
		// smaller disc in the team colour, which leaves a ring.
		p.setStrokeWidth(3f * SCREEN_MUL);
		canvas.drawCircle(drawX(pl), drawY(pl), 6 * SCREEN_MUL, p);
		p.setColor(team.mainColor);
		canvas.drawCircle(drawX(pl), drawY(pl), 4 * SCREEN_MUL, p);
    }
    
    private void doDraw(Canvas canvas) 
    {
    	if (canvas != null) {
    		Paint p = new Paint();
            p.setAntiAlias(true);
    		//solid - заливка
            p.setStyle(Paint.Style.FILL);
            //gray
            p.setColor(0xFF888888);
            p.setStrokeWidth(5);
    		// bg is only built in surfaceChanged, so drawing relies on that having run.
    		canvas.drawBitmap(bg, 0, 0, p);
    		if (team != null && team.players != null) {
				for (PlayerParams pl : team.players){
					drawPlayer(canvas, pl);
				}
			}
    		// Drawn after the players so the drag outline lies on top of them.
    		if (selected != null) {
    			drawPositionLines(canvas, selected);
    		}
    	}
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        width = w;
        height = h;
    	// The shared scaled background is rebuilt only when its size differs from the new surface
    	// size.
    	if (OutfitView.updateBg(bg, width, height)) {
	        bg = Bitmap.createScaledBitmap(obg, width, height, true);
    	}
    	draw();
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
