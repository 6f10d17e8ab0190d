/*
 * Simulates and draws the match ball: its pitch position and height, velocity, spin, owner and
 * last toucher, advanced once per frame by Go. While a player owns the ball, it is pinned just
 * ahead of that player. Otherwise it slows by ground or air friction, falls under gravity,
 * bounces, curves with spin, and moves in three sub-steps. Each sub-step runs touchPlayer to hand
 * possession over and goalAreaStates to resolve post hits, goals and balls leaving the pitch;
 * these change the State and the score and statistics held on the shared MainGameView.
 * calcBallDown and calcBallShot run the same flight rules ahead on copies to predict the landing
 * spot and where a shot reaches a goal line.
 */
package elbenia.football.game;

import static elbenia.football.views.MainGameView.SCREEN_MUL;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import elbenia.football.R;
import elbenia.football.ai.GridElement;
import elbenia.football.ai.Order;
import elbenia.football.ai.PenaltyBGH;
import elbenia.football.misc.Frame;
import elbenia.football.misc.GraphGenerator;
import elbenia.football.misc.Mathi;
import elbenia.football.network.NetData;
import elbenia.football.views.MainGameView;

import java.io.Serializable;
import java.util.ArrayList;

public class Ball implements Serializable, GameElement
{
	private static final long serialVersionUID = 4065910324526367200L;
	/**
	 * Shared by every Ball; the constructor overwrites all three with SCREEN_MUL-scaled values, so
	 * these initial numbers only hold until the first Ball is built.
	 */
	public static int BALL_TOUCH_RADIUS = 10;
	public static int BALL_BY_PLAYER_TOUCH_RADIUS = 4;
	public static int BALL_FINGER_TOUCH_RADIUS = 25;

	/**
	 * GAME is live play; every other value is a stoppage set by goalAreaStates or setState, and
	 * entering any of them turns slow mode off in setJustState.
	 */
	public enum State{GAME, OUT_DOWN_LEFT, OUT_DOWN_RIGHT, OUT_UP_LEFT, OUT_UP_RIGHT, CORNER_LEFT_DOWN, CORNER_LEFT_UP, CORNER_RIGHT_DOWN, CORNER_RIGHT_UP, GOALKEEPER_LEFT, GOALKEEPER_RIGHT, BEGIN_LEFT, BEGIN_RIGHT, ROUND_OVER, FOUL_LEFT, FOUL_RIGHT}
	private State state;
	/**
	 * Team of the last player to touch the ball while the state was GAME; goalAreaStates uses it
	 * to award throw-ins, corners and goal kicks to the other side.
	 */
	public boolean leftLastTouched;
	private float mX;
	private float mY;
	private float mZ;
	private float mSpeedX;
	private float mSpeedY;
	private float mSpeedZ;
	/**
	 * Time accumulated from elapsed while nobody owns the ball; reset to zero by a touch during
	 * GAME and when the owner is cleared.
	 */
	private float mBallAloneTime;
	/**
	 * Rebuilt at the start of every Go from players whose order is TAKE_BALL, so addFollower and
	 * removeFollower only last until the next frame.
	 */
	private ArrayList<Player> mFollowers;
	private Player mOwner;
	private Player mLastTouch;
	private Player mNextOwner;
	private Drawable mImage;
	private Drawable mShadowImage;
	/**
	 * Predicted landing point written by calcBallDown at the end of each Go.
	 */
	private int mDownX;
	private int mDownY;
	private int mImageWidth;
	private int mImageHeight;
	private int mShadowImageWidth;
	private int mShadowImageHeight;
	private static final float GRND_FRICTION = 0.92f;
	/**
	 * Recomputed each Go as AIR_FRICTION raised to elapsed/ELAPSED_TEMPLATE, and reused by both
	 * prediction methods. For example, a frame twice the template length gives 0.997^2, about
	 * 0.994.
	 */
	private float LAST_AIR_FRICTION = 0.997f;
	private static final float AIR_FRICTION = 0.997f;
	private static final float GRAVITY = 1.0f;
	private static final int BALL_MOVEMENT_MUL = 6;
	private static final float ELAPSED_TEMPLATE = 33.0f/1500;
	private static final float BALL_SLOWING_SPEED = 1.3f;
	/**
	 * rotation is the drawing angle in degrees passed to canvas.rotate; rotate is the spin that
	 * bends the horizontal path and decays in Go and calcBallShot.
	 */
	private float rotation, rotate;
	public static final int BALL_BOUNCE_DIV = 4;
	public MainGameView mGameView;
	private Paint paint = new Paint();
	private int scaled8 = (int)(SCREEN_MUL*8);
	private int scaled250 = (int)(SCREEN_MUL*250);
	/**
	 * Static, so the flame drawable is loaded once and shared by every Ball.
	 */
	private static Drawable flame;

	/**
	 * Scaled sizes are set before the images are loaded. The ball image keeps the size its
	 * generated bounds already carry, while the shadow uses its intrinsic size. A new ball starts
	 * in BEGIN_LEFT with no speed and no owner.
	 */
	public Ball(float x, float y, Context c, MainGameView e)
	{
		scaled8 = (int)(SCREEN_MUL*8);
		scaled250 = (int)(SCREEN_MUL*250);
		mGameView = e;
		mX = x;
		mY = y;
		mZ = 0;
		if(flame==null)
		{
			flame = mGameView.getResources().getDrawable(R.drawable.flm);
			flame.setBounds(0, 0, flame.getIntrinsicWidth(), flame.getIntrinsicHeight());
		}
		mSpeedX = 0;
		mSpeedY = 0;
		mSpeedZ = 0;
		paint.setAntiAlias(true);
		mFollowers = new ArrayList<Player>();
		mImage = GraphGenerator.getBall(SCREEN_MUL);
		mImageHeight = mImage.getBounds().height();
		mImageWidth = mImage.getBounds().width();
		mImage.setBounds(0, 0, mImageWidth, mImageHeight);
		mShadowImage = c.getResources().getDrawable(R.drawable.bshadow);
		mShadowImageHeight = mShadowImage.getIntrinsicHeight();
		mShadowImageWidth = mShadowImage.getIntrinsicWidth();
		mShadowImage.setBounds(0, 0, mShadowImageWidth, mShadowImageHeight);
		state = State.BEGIN_LEFT;
		BALL_TOUCH_RADIUS = (int)(SCREEN_MUL*10);
		BALL_BY_PLAYER_TOUCH_RADIUS = (int)(SCREEN_MUL*7);
		BALL_FINGER_TOUCH_RADIUS = (int)(SCREEN_MUL*25);
		scaled8 = (int)(SCREEN_MUL*8);
	}
	
	public State getState()
	{
		return state;
	}
	
	public void setView(MainGameView e)
	{
		mGameView = e;
	}
	
	public Player getNextOwner()
	{
		return mNextOwner;
	}
	
	public void setNextOwner(Player p)
	{
		mNextOwner = p;
	}
	
	public float getBallAloneTime()
	{
		return mBallAloneTime;
	}
	
	public float getZSpeed()
	{
		return mSpeedZ;
	}
	
	public void setZSpeed(float z)
	{
		mSpeedZ = z;
	}
	
	public Point getDownPoint()
	{
		return new Point(mDownX, mDownY);
	}
	
	public void setRotate(float r)
	{
		rotate = r;
	}
	
	public void setRotation(float r)
	{
		rotation = r;
	}
	
	public void Draw(Canvas canvas) {
    	canvas.save();
    	// Moves the origin to the image's top-left corner so the image is centred on (mX, mY).
    	canvas.translate(mX-mImageWidth/2, mY-mImageHeight/2);
    	if(mGameView.isBallPointer())
    	{
    		paint.setColor(Color.WHITE);
    		paint.setStyle(Style.STROKE);
    		paint.setStrokeWidth(Player.s3);
    		canvas.drawCircle(mImageWidth/2, mImageHeight/2, scaled8, paint);
    	}
    	if(mGameView.playerEnabled && MainGameView.sinceSlowElapsed>4.5f)
    	{
	    	canvas.save();
	    	canvas.translate(mImageWidth/2, mImageHeight/2);
	    	// millis % 1080 / 3 yields 0..359 degrees, so the flame makes one full turn every 1.08
	    	// seconds.
	    	canvas.rotate((int)(System.currentTimeMillis()%1080/3));
	    	canvas.translate(-flame.getIntrinsicWidth()/2, -flame.getIntrinsicHeight()/2);
	    	flame.draw(canvas);
	    	canvas.restore();
    	}
    	// Rotates about the image centre rather than its corner, so the ball spins in place.
    	canvas.translate(mImageWidth/2, mImageHeight/2);
    	canvas.rotate(rotation);
    	canvas.translate(-mImageWidth/2, -mImageHeight/2);
		mImage.draw(canvas);
		canvas.restore();
	}
	
	public void DrawShadow(Canvas canvas) {
    	canvas.save();
    	// Shifts the shadow down and right in proportion to height. At mZ 2.5 it sits
    	// 2.5*Player.s6 off on each axis; at mZ 0 it lies under the ball.
    	canvas.translate(mX+mZ*Player.s6-mShadowImageWidth/2, mY+mZ*Player.s6-mShadowImageHeight/2);
		mShadowImage.draw(canvas);
		canvas.restore();
	}

	@Override
	public double distanceTo(float x, float y)
	{
		float sqr = (x-mX)*(x-mX)+(y-mY)*(y-mY);
		return Math.sqrt(sqr);
	}
	
	public void DrawShadowFromFrame(Frame f, Canvas canvas) {
    	canvas.save();
    	// Frame coordinates are unscaled, so they are multiplied by SCREEN_MUL, while the height
    	// offset uses Player.s6 as in DrawShadow.
    	canvas.translate(f.getBallZ()*Player.s6+f.getBallX()*SCREEN_MUL-mShadowImageWidth/2, f.getBallZ()*Player.s6+f.getBallY()*SCREEN_MUL-mShadowImageHeight/2);
		mShadowImage.draw(canvas);
		canvas.restore();
	}
	
	public void DrawFromFrame(Frame f, Canvas canvas) {
    	canvas.save();
    	canvas.translate(f.getBallX()*SCREEN_MUL-mImageWidth/2, f.getBallY()*SCREEN_MUL-mImageHeight/2);
    	canvas.translate(mImageWidth/2, mImageHeight/2);
    	canvas.rotate(f.getRot());
    	canvas.translate(-mImageWidth/2, -mImageHeight/2);
		mImage.draw(canvas);
		canvas.restore();
	}

	void addFollower(Player p)
	{
		mFollowers.add(p);
	}
	
	void removeFollower(Player p)
	{
		mFollowers.remove(p);
	}
	
	public ArrayList<Player> getFollowers()
	{
		return mFollowers;
	}

	/**
	 * Only looks for a taker when the ball is free, scanning both teams in the grid cells
	 * neighbouring the ball. A player whose touchBall returns 1 or 2 takes possession and is
	 * returned. A return of 3 takes possession and immediately sets a SHOOT order, but returns
	 * null so Go does not select that player. Any other result leaves the ball free and scanning
	 * goes on.
	 */
	public Player touchPlayer()
	{
		if(mOwner == null)
		{
			for(GridElement d : mGameView.mSpaceGrid.getElementNeighbours(mX, mY))
				for(boolean tm : new boolean[]{false, true})
					for(Player player : d.getTeam(tm))
						if(mOwner!=player && player.isBallTouched())
						{
							if(state==State.GAME)
							{
								leftLastTouched = player.isLeftTeam();
								mBallAloneTime = 0;
							}
							// Goalkeeper touches never become mLastTouch. When a goalkeeper
							// touches during GAME after an opponent's touch, that opponent's shot
							// count is raised instead.
							if(player.params.function != Player.Function.GOALKEEPER)
								mLastTouch = player;
							else
							if(mLastTouch!=null && mLastTouch.mLeftTeam != player.mLeftTeam && state==State.GAME)
								mLastTouch.params.shots++;
							// An airborne ball (mZ 1 or more) can only be taken by a player for
							// whom isAttackingBall is false.
							if(mZ<1 || !player.isAttackingBall())
							{
								int tb = player.touchBall();
								if(tb == 1 || tb == 2)
								{
									setOwner(player);
									if(tb==1)
										player.setFirstBall();
									return player;
								}
								else
								if(tb == 3)
								{
									setOwner(player);
									Order ord = player.getOrder();
									ord.setType(Order.Type.SHOOT);
									// (Math.random()-0.5)*scaled250 spreads the target up to
									// 125*SCREEN_MUL above or below the middle's y.
									ord.setPlace(mGameView.Middle.x, mGameView.Middle.y+(int)((Math.random()-0.5)*scaled250));
									player.setFirstBall();
									return null;
								}
							}
						}
		}
		return null;
	}
	
	/**
	 * While goalHurray is set, requests for GOALKEEPER_LEFT or GOALKEEPER_RIGHT are ignored. Any
	 * state that gets through clears goalHurray and is applied.
	 */
	public void setState(State st)
	{
		if(!mGameView.goalHurray || (st!=State.GOALKEEPER_LEFT && st!=State.GOALKEEPER_RIGHT) ){
		mGameView.goalHurray = false;
		setJustState(st);}
	}
	
	/**
	 * Applies the state with no goal check. On a non-client game, ads are hidden during GAME and
	 * shown in every stoppage.
	 */
	public void setJustState(State st)
	{
		if(st!=State.GAME)
			MainGameView.slowMode(false);
		this.state = st;
		if(mGameView.network!=NetData.Net.CLIENT)
		{
			if(st==State.GAME)
				mGameView.setAd(false);
			else
				mGameView.setAd(true);
		}
	}
	
	public float getRotation(){
		return rotation;
	}
	
	/**
	 * When the ball is on screen, the touch area is a square of half-side BALL_FINGER_TOUCH_RADIUS
	 * around it. When it is off screen, the area becomes a strip at the matching edge of
	 * RealScreen, so the user can still reach it. The result is false if the ball lies in none of
	 * the four edge rects. Mathi.rec is a shared rectangle overwritten on every call.
	 */
	@Override
	public boolean isFingerTouched(int x, int y)
	{
		boolean z;
		boolean x1 = false;
		if(!mGameView.ScreenRect.contains((int)mX, (int)mY))
		{
			if(mGameView.UpRect.contains((int)mX, (int)mY))
			{
				Mathi.rec.set((int)mX-BALL_TOUCH_RADIUS, mGameView.RealScreen.top, (int)mX+BALL_TOUCH_RADIUS, mGameView.RealScreen.top+BALL_TOUCH_RADIUS*2);
				x1 = true;
			}
			else
			if(mGameView.DownRect.contains((int)mX, (int)mY))
			{
				Mathi.rec.set((int)mX-BALL_TOUCH_RADIUS, mGameView.RealScreen.bottom-BALL_TOUCH_RADIUS*2, (int)mX+BALL_TOUCH_RADIUS, mGameView.RealScreen.bottom);
				x1= true;
			}
			else
			if(mGameView.LeftRect.contains((int)mX, (int)mY))
			{
				Mathi.rec.set(mGameView.RealScreen.left, (int)mY-BALL_TOUCH_RADIUS, mGameView.RealScreen.left+BALL_TOUCH_RADIUS*2, (int)mY+BALL_TOUCH_RADIUS);
				x1 = true;
			}
			else
			if(mGameView.RightRect.contains((int)mX, (int)mY))
			{
				Mathi.rec.set(mGameView.RealScreen.right-BALL_TOUCH_RADIUS*2, (int)mY-BALL_TOUCH_RADIUS, mGameView.RealScreen.right, (int)mY+BALL_TOUCH_RADIUS);
				x1 = true;
			}
			z = x1&&Mathi.rec.contains(x, y);
		}
		else
		{
			Mathi.rec.set((int)mX-BALL_FINGER_TOUCH_RADIUS, (int)mY-BALL_FINGER_TOUCH_RADIUS, (int)mX+BALL_FINGER_TOUCH_RADIUS, (int)mY+BALL_FINGER_TOUCH_RADIUS);
			z = Mathi.rec.contains(x, y);
		}
		return z;
	}
	
	public boolean canEarlyOrder(float x, float y, int angle)
	{
		// The two boundary directions are the travel heading turned back a quarter turn, minus and
		// plus angle. The point passes when Mathi.isLeftFrom is negative for the first and
		// positive for the second, or when it lies within Player.s30 of the ball on both axes. A
		// stationary ball gives a heading of 0 from atan2.
		double ang = Math.toRadians(angle);
		double dirAng = Math.atan2(mSpeedY, mSpeedX);
		float difx = x-mX;
		float dify = y-mY;
		double ang1 = dirAng-1.5707963267948966-ang;
		double ang2 = dirAng-1.5707963267948966+ang;
		double xl = Math.cos(ang1)*10;
		double yl = Math.sin(ang1)*10;
		double xr = Math.cos(ang2)*10;
		double yr = Math.sin(ang2)*10;
		double dirl = Mathi.isLeftFrom(difx, dify, xl, yl);
		double dirr = Mathi.isLeftFrom(difx, dify, xr, yr);
		return dirl<0 && dirr>0 || Mathi.contains((int)mX-Player.s30, (int)mY-Player.s30, (int)mX+Player.s30, (int)mY+Player.s30, (int)x, (int)y);
	}
	
	/**
	 * Horizontal speed squared, so callers can compare speeds without a square root.
	 */
	public float getSqrSpeed()
	{
		return mSpeedX*mSpeedX+mSpeedY*mSpeedY;
	}
	
	/**
	 * Steps copies of the state with a fixed step of elapsed until the height is no longer above
	 * zero, ignoring spin, bounces and players. If the ball is already on the ground, the landing
	 * point is its current position. Elapsed must be positive while airborne, otherwise the height
	 * never falls.
	 */
	private void calcBallDown(float elapsed)
	{
		float z = mZ;
		float x = mX;
		float y = mY;
		float spx = mSpeedX;
		float spy = mSpeedY;
		float zSpeed = mSpeedZ;
		while(z>0)
		{
			zSpeed-=GRAVITY;
			z+=zSpeed*elapsed;
			x+=spx*elapsed;
			y+=spy*elapsed;
			spx *= LAST_AIR_FRICTION;
			spy *= LAST_AIR_FRICTION;
		}
		mDownX = (int)x;
		mDownY = (int)y;
	}
	
	@Override
	public void NetGo(float elapsed) {
		mX += mSpeedX * elapsed;
		mY += mSpeedY * elapsed;
		mZ += mSpeedZ * elapsed;
		// The larger horizontal component drives the drawn spin; y is negated. For example, speeds
		// (100, -40) use x.
		if(Math.abs(mSpeedX)>Math.abs(mSpeedY))
			rotation += mSpeedX*elapsed*BALL_BOUNCE_DIV/SCREEN_MUL;
		else
			rotation += -mSpeedY*elapsed*BALL_BOUNCE_DIV/SCREEN_MUL;
	}

	
	
	public float getRotate()
	{
		return rotate;
	}
	
	/**
	 * Simulates the flight, with spin decay, until the ball passes the goal line x taken from
	 * GoalMiddle for the goalkeeper's side. For a left-team goalkeeper it steps while x > gx. plc
	 * receives the simulated point closest to the goalkeeper, compared by squared distance. p
	 * receives the final point. The result is false if horizontal speed drops below Player.s10
	 * first. Height is not clamped at the ground and no bounce is modelled.
	 */
	public boolean calcBallShot(float elapsed, Point p, Player gk, Point plc)
	{
		float z = mZ;
		float x = mX;
		float y = mY;
		float spx = mSpeedX;
		float spy = mSpeedY;
		float spz = mSpeedZ;
		float rot = rotate;
		boolean calc = true;
		boolean ret = true;
		boolean left = gk.isLeftTeam();
		int gx = mGameView.GoalMiddle.get(left).x;
		float minDist = Player.s10000;
		while(calc)
		{
			spz-=GRAVITY;
			z+=spz*elapsed;
			x+=spx*elapsed;
			y+=spy*elapsed;
			spx *= LAST_AIR_FRICTION;
			spy *= LAST_AIR_FRICTION;
			double spd = Math.sqrt(spx*spx+spy*spy);
			if(rot!=0)
			{
				double ang = Math.atan2(spy, spx);
				if(spd>Player.s200)
				{
					ang -= rot*spd*elapsed*0.0005;
					float dsp = Player.s12*elapsed;
					if(rot>0)
						rot-=dsp;
					else
					if(rot<0)
						rot+=dsp;
					if(Math.abs(rot)<dsp)
						rot=0;
					spx = (float)(Math.cos(ang)*spd);
					spy = (float)(Math.sin(ang)*spd);
				}
			}
			float dist = (x-gk.getX())*(x-gk.getX())+(y-gk.getY())*(y-gk.getY());
			if(dist < minDist)
			{
				minDist = dist;
				plc.set((int)x, (int)y);
			}
			if(left)
			{
				if(x>gx)
					calc = true;
				else
					calc = false;
			}
			else
			{
				if(x<gx)
					calc = true;
				else
					calc = false;
			}
			if(calc)
				if(spd<Player.s10)
				{
					calc = false;
					ret = false;
				}
		}
		p.set((int)x, (int)y);
		return ret;
	}
	
	@Override
	public void Go(float elapsed)
	{
		// Friction is tuned per frame of ELAPSED_TEMPLATE, so it is raised to the frame-length
		// ratio to keep the decay per second independent of frame rate.
		float friMul = elapsed/ELAPSED_TEMPLATE;
		LAST_AIR_FRICTION = (float)Math.pow(AIR_FRICTION, friMul);
		float GRND_FRICT = (float)Math.pow(GRND_FRICTION, friMul);
		mFollowers.clear();
		for(Player pl : mGameView.mPlayers)
			if(pl.getOrderType()==Order.Type.TAKE_BALL)
				mFollowers.add(pl);
		// Owner speed / 80 becomes the ball speed. In GAME the ball is first placed
		// BALL_MOVEMENT_MUL of that ahead, then moved once more by it. For example, owner speed
		// 160 gives 2, so the ball ends 14 units ahead on that axis.
		if(mOwner != null)
		{
			float x = mOwner.getSpeedX()/80;
			float y = mOwner.getSpeedY()/80;
			if(state==State.GAME)
			{
				mX = mOwner.getX()+BALL_MOVEMENT_MUL*x;
				mY = mOwner.getY()+BALL_MOVEMENT_MUL*y;
				mZ = 0;
			}
			else
			{
				mX = mOwner.getX()+mOwner.getFrontX();
				mY = mOwner.getY()+mOwner.getFrontY();
				// In goal-kick and throw-in states the held ball is raised to height 2.5; in other
				// stoppages it stays on the ground.
				if(state==State.GOALKEEPER_LEFT || state==State.GOALKEEPER_RIGHT 
						|| state==State.OUT_DOWN_LEFT || state==State.OUT_DOWN_RIGHT
						 || state==State.OUT_UP_LEFT || state==State.OUT_UP_RIGHT)
				{
					mZ = 2.5f;
				}
				else
				mZ = 0;
			}
			mSpeedX=x;
			mSpeedY=y;
			mSpeedZ=0;
			mX+=mSpeedX;
			mY+=mSpeedY;
			goalAreaStates();
			// Dribbling spin uses a factor of 300 instead of BALL_BOUNCE_DIV, and only while the
			// ball is low.
			if(mZ<1)
				if(Math.abs(mSpeedX)>Math.abs(mSpeedY))
					rotation += mSpeedX*elapsed*300/SCREEN_MUL;
				else
					rotation += -mSpeedY*elapsed*300/SCREEN_MUL;
		}
		else
		{
			mBallAloneTime+=elapsed;
			// elMul scales per-frame amounts to a 0.03 frame.
			float elMul = elapsed/0.03f;
			float ballSlowing = BALL_SLOWING_SPEED*SCREEN_MUL;
			// A rolling ball loses ballSlowing*elMul of speed per frame. For example, with
			// SCREEN_MUL 1, speed 100 and elapsed 0.03, mul is 0.013 and speed becomes 98.7. Below
			// 2*ballSlowing, speed is instead divided by 2*elMul, which halves it at elapsed 0.03.
			if(mZ<0.5){
			float sqr = (float)Math.sqrt(mSpeedX*mSpeedX+mSpeedY*mSpeedY);
			if(sqr>=ballSlowing*2)
			{
				float mul = ballSlowing/sqr*elMul;
				mSpeedX-=mSpeedX*mul;
				mSpeedY-=mSpeedY*mul;
			}
			else
			{
				mSpeedX/=(2*elMul);
				mSpeedY/=(2*elMul);
			}}
			mSpeedZ-=GRAVITY*elMul;
			// Gravity has already been applied. Falling below ground clamps height to 0 and
			// reverses vertical speed with 60% kept, for example -10 becomes 6, then applies
			// ground friction. The sound plays only for a strong bounce or fast ground speed.
			if(mZ<0)
			{
				mZ=0;
				mSpeedZ=-(mSpeedZ*0.6f);//BOUNCE
				mSpeedX*=GRND_FRICT;
				mSpeedY*=GRND_FRICT;
				if(mSpeedZ>4||Math.abs(mSpeedX)>Player.s100||Math.abs(mSpeedY)>Player.s100)
					mGameView.playGround();
			}
			else
			{
				mSpeedX*=LAST_AIR_FRICTION;
				mSpeedY*=LAST_AIR_FRICTION;
			}
			double ang = Math.atan2(mSpeedY, mSpeedX);
			// Spin curves the path only above Player.s200. It then decays by Player.s12*elapsed
			// and snaps to 0 when smaller than that step. For example, rotate 10, speed 400 and
			// elapsed 0.03 turn the heading by 0.06 radians.
			if(rotate!=0)
			{
				double spd = Math.sqrt(mSpeedX*mSpeedX+mSpeedY*mSpeedY);
				if(spd>Player.s200)
				{
					ang -= rotate*spd*elapsed*0.0005;
					float dsp = Player.s12*elapsed;
					if(rotate>0)
						rotate-=dsp;
					else
					if(rotate<0)
						rotate+=dsp;
					if(Math.abs(rotate)<dsp)
						rotate=0;
					mSpeedX = (float)(Math.cos(ang)*spd);
					mSpeedY = (float)(Math.sin(ang)*spd);
				}
			}
			// Three sub-steps cut the distance moved between contact and goal-line checks to a
			// third.
			final int div = 3;
			float m = elapsed/div;
			for(int i = 0; i < div; i++)
			{
			mX += mSpeedX*m;
			mY += mSpeedY*m;
			mZ += mSpeedZ*m;
			Player pl = touchPlayer();
			// A taker on the local player's team becomes the selected player. An opposing taker is
			// selected as the remote player only on the server.
			if(pl!=null)
				if(pl.isLeftTeam()==mGameView.mPlayerLeft)
				{
					mGameView.selectPlayer(pl, false);
				}
				else
				if(mGameView.network==NetData.Net.SERVER)
				{
					mGameView.selectClPlayer(pl, false);
				}
			goalAreaStates();}
			if(Math.abs(mSpeedX)>Math.abs(mSpeedY))
				rotation += mSpeedX*elapsed*BALL_BOUNCE_DIV/SCREEN_MUL;
			else
				rotation += -mSpeedY*elapsed*BALL_BOUNCE_DIV/SCREEN_MUL;
		}
		// Refreshes the predicted landing point every frame, whether the ball is owned or free.
		calcBallDown(elapsed);
	}
	
	/**
	 * Goal rect true is the left goal. A goal in it scores for the right side, and a goal in the
	 * right goal scores for the left side.
	 */
	public void goalAreaStates()
	{
		Rect rl = mGameView.Goal.get(true);
		Rect rr = mGameView.Goal.get(false);
		int scaled1 = (int)(1*SCREEN_MUL);
		int scaled3 = (int)(3*SCREEN_MUL);
		int scaled4 = (int)(4*SCREEN_MUL);
		int scaled5 = (int)(5*SCREEN_MUL);
		int scaled6 = (int)(6*SCREEN_MUL);
		if(mGameView.penalties)
		{
			// This is a strip just beyond the left goal's right edge. A low ball just above or
			// below the goal rect bounces back off: x speed is reversed with a random 25–75% kept,
			// y speed is scaled by 0.75–1.25, and the ball is pushed 5 scaled units out. In the
			// 4.8–5.2 height band near the top edge, vertical speed is scaled by 0.5–1.5 instead.
			if(rl.right-scaled1 < mX && mX < rl.right+scaled4)//LEFT
			{
				if(mZ<5.2f  && (rl.bottom < mY && mY < rl.bottom + scaled6 || rl.top - scaled6 < mY && mY < rl.top))
				{
					mSpeedX = (float)(mSpeedX*-(0.75-Math.random()/2));
					mSpeedY = (float)(mSpeedY*(1+(Math.random()/2-0.25)));
					mX = rl.right+scaled5;
					mGameView.playBar();
				}
				else
				if(4.8<mZ && mZ<5.2f && rl.right-scaled1 < mX && mX < rl.right+scaled4 && rl.top-scaled3 < mY && mY < rl.top+scaled3)
				{
					mSpeedX = (float)(mSpeedX*-(0.75-Math.random()/2));
					mSpeedZ = (float)(mSpeedZ*(1+(Math.random()-0.5)));
					mX = rl.right+scaled5;
					mGameView.playBar();
				}
			}
			else
			if(rr.left-scaled4 < mX && mX < rr.left+scaled1)//right
			{
				if(mZ<5.2f && (rr.bottom < mY && mY < rr.bottom + scaled6 || rr.top - scaled6 < mY && mY < rr.top))
				{
					mSpeedX = (float)(mSpeedX*-(0.75-Math.random()/2));
					mSpeedY = (float)(mSpeedY*(1+(Math.random()/2-0.25)));
					mX = rr.left-scaled5;
					mGameView.playBar();
				}
				else
				if(4.8<mZ && mZ<5.2f && rr.left-scaled4 < mX && mX < rr.left+scaled1 && rr.top-scaled3 < mY && mY < rr.top+scaled3)
				{
					mSpeedX = (float)(mSpeedX*-(0.75-Math.random()/2));
					mSpeedZ = (float)(mSpeedZ*(1+(Math.random()-0.5)));
					mX = rr.left-scaled5;
					mGameView.playBar();
				}
			}
			else if(!mGameView.PitchSize.contains((int)mX, (int)mY))
			{
				// A penalty goal counts once per celebration because goalHurray is set here. Kicks
				// are logged by penaltyCount/2 only while fewer than 10 have been taken. The
				// scorer's name is read from mLastTouch, so a last toucher must already be
				// recorded.
				if(!mGameView.goalHurray)
				{
				if(rl.contains((int)mX, (int)mY) && mZ < 5)//LEFT
				{
					mGameView.mGoalsRight++;
					if(PenaltyBGH.penaltyCount<10)
					mGameView.rPshots.add(PenaltyBGH.penaltyCount/2);
					mGameView.playApplaus();
					mGameView.goalTime = System.currentTimeMillis();
					mGameView.goalHurray = true;
					mGameView.autoReplay = false;
					mGameView.mLeftBigGiantHead.getGoalkeeper().setBlock(true);
					mGameView.mRightBigGiantHead.getGoalkeeper().setBlock(true);
					mGameView.rightGoalsShooters.add(mLastTouch.params.name);
					mGameView.rightGoalsTime.add(mGameView.getContext().getString(R.string.penalties));
					mLastTouch.params.goals++;
				}
				else
				if(rr.contains((int)mX, (int)mY) && mZ < 5)
				{
					mGameView.mGoalsLeft++;
					if(PenaltyBGH.penaltyCount<10)
					mGameView.lPshots.add(PenaltyBGH.penaltyCount/2);
					mGameView.playApplaus();
					mGameView.goalTime = System.currentTimeMillis();
					mGameView.goalHurray = true;
					mGameView.autoReplay = false;
					mGameView.mLeftBigGiantHead.getGoalkeeper().setBlock(true);
					mGameView.mRightBigGiantHead.getGoalkeeper().setBlock(true);
					mGameView.leftGoalsShooters.add(mLastTouch.params.name);
					mGameView.leftGoalsTime.add(mGameView.getContext().getString(R.string.penalties));
					mLastTouch.params.goals++;
				}
				}
				else
				{
				// During a goal celebration in a shoot-out, a ball outside the pitch is kept
				// inside the goal rect of the FOUL state's side: it is clamped to the rect edge
				// and its speed reversed with 20% kept.
				if(!mGameView.PitchSize.contains((int)mX, (int)mY))
				{
					if(this.state==State.FOUL_LEFT)
					{
						if(!rr.contains((int)mX, (int)mY))
						{
							if(mX > rr.right){
								mX = rr.right;
								mSpeedX = (float)(mSpeedX*-0.2);
							}
							if(mY < rr.top){
								mY = rr.top;
								mSpeedY = (float)(mSpeedY*-0.2);}
							else
							if(mY > rr.bottom){
								mY = rr.bottom;
								mSpeedY = (float)(mSpeedY*-0.2);}
							mSpeedZ=0;
						}
					}
					else
					if(this.state==State.FOUL_RIGHT)
					{
						if(!rl.contains((int)mX, (int)mY))
						{
							if(mX < rl.left){
								mX = rl.left;
								mSpeedX = (float)(mSpeedX*-0.2);}
							if(mY < rl.top){
								mY = rl.top;
								mSpeedY = (float)(mSpeedY*-0.2);}
							else
							if(mY > rl.bottom){
								mY = rl.bottom;
								mSpeedY = (float)(mSpeedY*-0.2);}
							mSpeedZ=0;
						}
					}
				}
				}
			}
		}
		else
		{
			// After a normal goal, BEGIN_RIGHT or BEGIN_LEFT keeps the ball inside the net it went
			// into, using the same clamping as in penalties.
			if(!mGameView.PitchSize.contains((int)mX, (int)mY))
			{
				if(this.state==State.BEGIN_RIGHT)
				{
					if(!rr.contains((int)mX, (int)mY))
					{
						if(mX > rr.right){
							mX = rr.right;
							mSpeedX = (float)(mSpeedX*-0.2);
						}
						if(mY < rr.top){
							mY = rr.top;
							mSpeedY = (float)(mSpeedY*-0.2);}
						else
						if(mY > rr.bottom){
							mY = rr.bottom;
							mSpeedY = (float)(mSpeedY*-0.2);}
						mSpeedZ=0;
					}
				}
				else
				if(this.state==State.BEGIN_LEFT)
				{
					if(!rl.contains((int)mX, (int)mY))
					{
						if(mX < rl.left){
							mX = rl.left;
							mSpeedX = (float)(mSpeedX*-0.2);}
						if(mY < rl.top){
							mY = rl.top;
							mSpeedY = (float)(mSpeedY*-0.2);}
						else
						if(mY > rl.bottom){
							mY = rl.bottom;
							mSpeedY = (float)(mSpeedY*-0.2);}
						mSpeedZ=0;
					}
				}
			}
			if(rl.right-scaled1 < mX && mX < rl.right+scaled4)//LEFT
			{
				if(mZ<5.2f  && (rl.bottom < mY && mY < rl.bottom + scaled6 || rl.top - scaled6< mY && mY < rl.top)){
					mSpeedX = (float)(mSpeedX*-(0.75-Math.random()/2));
					mSpeedY = (float)(mSpeedY*(1+(Math.random()/2-0.25)));
					mX = rl.right+scaled5;
					mGameView.playBar();
				}
				else
				if(4.8<mZ && mZ<5.2f && rl.right-scaled1 < mX && mX < rl.right+scaled4 && rl.top-scaled3 < mY && mY < rl.top+scaled3){
					mSpeedX = (float)(mSpeedX*-(0.75-Math.random()/2));
					mSpeedZ = (float)(mSpeedZ*(1+(Math.random()-0.5)));
					mX = rl.right+scaled5;
					mGameView.playBar();
				}
			}
			else
			if(rr.left-scaled4 < mX && mX < rr.left+scaled1)//right
			{
				if(mZ<5.2f && (rr.bottom < mY && mY < rr.bottom + scaled6 || rr.top - scaled6 < mY && mY < rr.top)){
					mSpeedX = (float)(mSpeedX*-(0.75-Math.random()/2));
					mSpeedY = (float)(mSpeedY*(1+(Math.random()/2-0.25)));
					mX = rr.left-scaled5;
					mGameView.playBar();
				}
				else
				if(4.8<mZ && mZ<5.2f && rr.left-scaled4 < mX && mX < rr.left+scaled1 && rr.top-scaled3 < mY && mY < rr.top+scaled3){
					mSpeedX = (float)(mSpeedX*-(0.75-Math.random()/2));
					mSpeedZ = (float)(mSpeedZ*(1+(Math.random()-0.5)));
					mX = rr.left-scaled5;
					mGameView.playBar();
				}
			}
			else if(!mGameView.PitchSize.contains((int)mX, (int)mY) && this.state==State.GAME)
			{
				if(mY>mGameView.PitchSize.bottom) 
				{
					if(leftLastTouched) 
					{
						setJustState(State.OUT_DOWN_RIGHT);
						mGameView.playWhistleShort();
					}
					else 
					{
						setJustState(State.OUT_DOWN_LEFT);
						mGameView.playWhistleShort();
					}
				} 
				else if(mY<mGameView.PitchSize.top) 
				{
					if(leftLastTouched)
					{
						setJustState(State.OUT_UP_RIGHT);
						mGameView.playWhistleShort();
					}
					else 
					{
						setJustState(State.OUT_UP_LEFT);
						mGameView.playWhistleShort();
					}
				}
				if(rl.contains((int)mX, (int)mY) && mZ < 5)//LEFT
				{
					setJustState(State.BEGIN_LEFT);
					mGameView.mGoalsRight++;
					mGameView.playApplaus();
					mGameView.goalTime = System.currentTimeMillis();
					mGameView.goalHurray = true;
					mGameView.autoReplay = false;
					mGameView.mLeftBigGiantHead.getGoalkeeper().setBlock(true);
					mGameView.mRightBigGiantHead.getGoalkeeper().setBlock(true);
					mGameView.rightGoalsShooters.add(mLastTouch.params.name);
					mLastTouch.params.goals++;
					if(mGameView.goldenTime)
					mGameView.rightGoalsTime.add(mGameView.getContext().getString(R.string.golden_goal));
					else
					{
						// f maps game time against the half length in minutes to a 0–45 range. For
						// example, a 3-minute half with mGameTime 90000 gives 22.5, which is shown
						// as 22' in the first half and 67' in the second. Minutes below 10 get a
						// leading zero.
						float f = 45*(mGameView.mGameTime/(mGameView.mHalfLength*60000f));
						int min;
						if(mGameView.goldenTime)
							min = (int)(f+(((mGameView.mFirstHalf)?90:105)));
						else
							min = (int)(f+(((mGameView.mFirstHalf)?0:45)));
						String time = String.valueOf(min);
						if(min<10)
							time = "0"+time;
						time += "\'";
						mGameView.rightGoalsTime.add(time);
					}
				}
				else
				if(rr.contains((int)mX, (int)mY) && mZ < 5)
				{
					setJustState(State.BEGIN_RIGHT);
					mGameView.mGoalsLeft++;
					mGameView.playApplaus();
					mGameView.goalTime = System.currentTimeMillis();
					mGameView.goalHurray = true;
					mGameView.autoReplay = false;
					mGameView.mLeftBigGiantHead.getGoalkeeper().setBlock(true);
					mGameView.mRightBigGiantHead.getGoalkeeper().setBlock(true);
					mGameView.leftGoalsShooters.add(mLastTouch.params.name);
					mLastTouch.params.goals++;
					if(mGameView.goldenTime)
					mGameView.leftGoalsTime.add(mGameView.getContext().getString(R.string.golden_goal));
					else
					{
						float f = 45*(mGameView.mGameTime/(mGameView.mHalfLength*60000f));
						int min;
						if(mGameView.goldenTime)
							min = (int)(f+(((mGameView.mFirstHalf)?90:105)));
						else
							min = (int)(f+(((mGameView.mFirstHalf)?0:45)));
						String time = String.valueOf(min);
						if(min<10)
							time = "0"+time;
						time += "\'";
						mGameView.leftGoalsTime.add(time);
					}
				}
				else
				if(mX<mGameView.PitchSize.left)
				{
					if(leftLastTouched)
					{
						if(mY<mGameView.Middle.y)
						{
							setJustState(State.CORNER_LEFT_UP);
							mGameView.playWhistleShort();
						}
						else
						{
							setJustState(State.CORNER_LEFT_DOWN);
							mGameView.playWhistleShort();
						}
					}
					else
					{
						setJustState(State.GOALKEEPER_LEFT);
						mGameView.playWhistleShort();
					}
				}
				else
				if(mX>mGameView.PitchSize.right)
				{
					if(!leftLastTouched)
					{
						if(mY<mGameView.Middle.y)
						{
							setJustState(State.CORNER_RIGHT_UP);
							mGameView.playWhistleShort();
						}
						else
						{
							setJustState(State.CORNER_RIGHT_DOWN);
							mGameView.playWhistleShort();
						}
					}
					else
					{
						setJustState(State.GOALKEEPER_RIGHT);
						mGameView.playWhistleShort();
					}
				}
			}
		}
	}
	
	public Player getOwner()
	{
		return mOwner;
	}

	/**
	 * Places the ball ahead of the new owner as Go does, but without the extra step. It also
	 * clears spin, resets the owner's intake and records the owner as last toucher, goalkeepers
	 * included. Clearing the owner resets the alone time. The pending next owner is cleared in
	 * both cases.
	 */
	public void setOwner(Player owner)
	{
		mOwner = owner;
		if(owner!=null)
		{
			mX = owner.getX()+owner.getSpeedX()/80*BALL_MOVEMENT_MUL;
			mY = owner.getY()+owner.getSpeedY()/80*BALL_MOVEMENT_MUL;
			rotate=0;
			owner.resetIntake();
			if(state==State.GAME)
				leftLastTouched = owner.isLeftTeam();
			mLastTouch = owner;
		}
		else
		mBallAloneTime = 0;
		if(mNextOwner!=null)
		mNextOwner=null;
	}
	
	public Player getLastTouch()
	{
		return mLastTouch;
	}

	@Override
	public float getX() {
		return mX;
	}
	
	public float getZ() {
		return mZ;
	}

	@Override
	public float getY() {
		return mY;
	}
	
	/**
	 * Only velocities are zeroed; position and spin are kept.
	 */
	public void stop()
	{
		mSpeedX = 0;
		mSpeedY = 0;
		mSpeedZ = 0;
	}

	public void setX(float x) {
		mX = x;
	}
	
	public void setZ(float z) {
		mZ = z;
	}
	
	public void setY(float y) {
		mY = y;
	}

	public void setXSpeed(float x) {
		mSpeedX = x;
	}

	public void setYSpeed(float y) {
		mSpeedY = y;
	}
	
	public float getXSpeed() {
		return mSpeedX;
	}
	
	public float getYSpeed() {
		return mSpeedY;
	}
}
