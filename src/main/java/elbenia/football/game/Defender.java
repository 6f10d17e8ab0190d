/*
 * Controls a defending player each frame by mapping its current Order to movement, facing, passing
 * or shooting. Behave branches on the order type, delegating to inherited helpers and sometimes
 * changing the Order's type so later frames follow on from it. The POSITION branch places the
 * defender between the ball and its own goal, at a gap that grows with the ball's distance from
 * that goal. The gap is clamped to a band in its own half and to the space grid's limit. A queued
 * SHOOT in mNextOrder then sets the look point after the branch.
 */
package elbenia.football.game;

import android.graphics.Point;

import elbenia.football.ai.Order;
import elbenia.football.misc.Mathi;
import elbenia.football.views.MainGameView;

public class Defender extends Player {
	
	private static final long serialVersionUID = -1758431604700457471L;
	
	public Defender(float x, float y, boolean left_team, Ball ball, MainGameView inGameView) {

        super(x,y,left_team,ball,inGameView);
        
   }
    
    // main Behave method:
    @Override
    protected void Behave() {
    	// Only this team's goal middle is needed; both the POSITION gap and the goal and wall
    	// routines measure from it.
    	Point g = mGameView.GoalMiddle.get(mLeftTeam);
    	
    	Order ord = mOrder;
    	if (ord.getType() == Order.Type.POSITION) {
    		mLookAt = LookState.BALL;
    		Point m = mGameView.Middle;
    		int bx = (int) mBall.getX();
    		int by = (int) mBall.getY();
    		
    		// extra equal to 1 makes the order's point stand in for the ball in this branch.
    		if (ord.extra == 1) {
    			bx = (int)ord.getX();
    			by = (int)ord.getY();
    		}
    		
    		// The order records where the player currently stands on every frame.
    		ord.setPlace(mX, mY);
    		
    		int f = 1;
			if (!mLeftTeam) f = -1;

    		// The gap shrinks as the ball nears the own goal; for example, a quotient of 200 and a
    		// POSITION_X of 30 give a dis of 170.
    		int dis = Math.abs(g.x - bx )/s3 - POSITION_X;
			
    		// The floor of s20 keeps a minimum gap from the ball even when the formula goes small
    		// or negative.
    		if (dis < s20) dis = s20;
    		
    		// For the left team dis is subtracted, for the right team it is added.
    		float x = bx -f*dis;
    		
    		if (mLeftTeam) {
    			// For the left team, x is bounded below by g.x + s170 and above by m.x - s50.
    			if (x < g.x + s170) x = g.x + s170;
    			if (x > m.x - s50) x = m.x - s50;
    			
    			// stay within the space grid
    			if (x > mGameView.mSpaceGrid.getRightMaxX()) x = mGameView.mSpaceGrid.getRightMaxX();
    		} else {
    			// These are mirror bounds for the right team: at most g.x - s170 and at least m.x
    			// + s50.
    			if (x > g.x - s170) x = g.x - s170;
    			if (x < m.x + s50) x = m.x + s50;
    			
    			// stay within the space grid
    			if (x < mGameView.mSpaceGrid.getLeftMaxX()) x = mGameView.mSpaceGrid.getLeftMaxX();
    		}
    		
    		
            // y combines the field middle, countPositionY, random jitter within half of s30 either
            // way and half the ball's vertical offset from the middle.
            setDest( x , (int)((Math.random() - 0.5)*s30) + mGameView.Middle.y + countPositionY() + (by-m.y)/2);
            
            
            // Holding the ball ends the positioning order.
            if (mBall.getOwner() == this ) currentOrderFinished();
    	} else if (ord.getType() == Order.Type.DEFEND_GOAL) {
    		defendGoal(g, ord.extra);
    	} else if (ord.getType() == Order.Type.WALL ){
    		wall(g, ord.extra);
    	} else if (ord.getType() == Order.Type.COVER_OPPONENT) {
    		mLookAt = LookState.BALL;
    		Player pl = ord.getPlayerTarget();

    		// Once the covered opponent gets the ball, the order switches to TAKE_BALL, and
    		// returning skips the queued-shot look logic.
    		if (mBall.getOwner() == pl) {
    			ord.setType(Order.Type.TAKE_BALL);
    			return;
    		}
    		float difx = pl.getX() - mBall.getX();
    		float dify = pl.getY() - mBall.getY();

    		// This stands a quarter of the way from the opponent toward the ball; an opponent at y
    		// 80 with the ball at y 40 gives 70.
    		setDest( pl.getX() - difx/4, pl.getY() - dify/4);
    	} else if (ord.getType() == Order.Type.TAKE_BALL) {
    		behaveTakeBall();
    	} else if (ord.getType() == Order.Type.GOTO_PLACE) {
    		// Without braces this condition covers only the assignment below it.
    		if (mBall.getState() == Ball.State.GAME)
    		mLookAt = LookState.MOVEMENT;
    		
    		setDest( ord.getX(), ord.getY());
    		
    		// The order finishes when the destination lies within a square of side 2*STOP_RADIUS
    		// around the player.
    		if (Mathi.contains ((int)mX - STOP_RADIUS, (int)mY - STOP_RADIUS, (int)mX + STOP_RADIUS, (int)mY + STOP_RADIUS, (int)mDestX, (int)mDestY )) {
    			currentOrderFinished();
    		}
    	} else if (ord.getType() == Order.Type.DODGE) {
    		mLookAt = LookState.MOVEMENT;
    		
    		setDest( ord.getX(), ord.getY());
    		
    		if (Mathi.contains ((int)mX - STOP_RADIUS, (int)mY - STOP_RADIUS, (int)mX + STOP_RADIUS, (int)mY + STOP_RADIUS, (int)mDestX, (int)mDestY )) {
    			currentOrderFinished();
    		}
    	} else if (ord.getType() == Order.Type.PASS_GOTO) {
    		mLookAt = LookState.MOVEMENT;
    		setDest( ord.getX(), ord.getY());
    		// The order completes only after arrival and once the pass receiver owns the ball.
    		if (Mathi.contains ((int)mX - STOP_RADIUS, (int)mY - STOP_RADIUS, (int)mX + STOP_RADIUS, (int)mY + STOP_RADIUS, (int)mDestX, (int)mDestY) && mBall.getOwner() == ord.getPlayerTarget()) {
    			currentOrderFinished();
    		}
    	} else if (ord.getType() == Order.Type.PASS) {
    		// With mBallAttack set, nothing in this method runs.
    		if (mBallAttack) return;
    		
    		mLookAt = LookState.PLACE;
    		mLookX = (int) ord.getPlayerTarget().getX();
    		mLookY = (int) ord.getPlayerTarget().getY();
    		this.passBall(ord.getPlayerTarget(), false);
    		// If the user gave the order, it becomes PASS_GOTO so the player follows up toward the
    		// order's point.
    		if (ord.isByUser()) ord.setType(Order.Type.PASS_GOTO);
    	} else if (ord.getType() == Order.Type.PASS_HIGH) {
    		if (mBallAttack) return;
    		
    		mLookAt = LookState.PLACE;
    		mLookX = (int) ord.getPlayerTarget().getX();
    		mLookY = (int) ord.getPlayerTarget().getY();
    		this.passBall(ord.getPlayerTarget(), true);
    		if (ord.isByUser()) ord.setType(Order.Type.PASS_GOTO);
    	} else if (ord.getType() == Order.Type.SHOOT) {
    		if (mBallAttack) return;
    		
    		mLookAt = LookState.PLACE;
    		mLookX = (int) ord.getX();
    		mLookY = (int) ord.getY();
    		// The player faces the target every frame but kicks only while holding the ball with
    		// the target in front within s20+SHOOTING.
    		if (this.mBall.getOwner() == this && this.isInFront(mLookX, mLookY, (int) (s20+SHOOTING))) {
        		shootBall(ord.getX(), ord.getY(), false, ord.extra);
    		}
    		
    	} else if (ord.getType() == Order.Type.KICKOUT) {
    		if (mBallAttack) return;
    		mLookAt = LookState.PLACE;
    		mLookX = (int) ord.getX();
    		mLookY = (int) ord.getY();
    		if (this.mBall.getOwner() == this && this.isInFront(mLookX, mLookY, (int) (s20+SHOOTING))) {
        		// This is the same gate as SHOOT, but shootBall receives true.
        		shootBall(ord.getX(), ord.getY(), true, ord.extra);
    		}
    	} else if (ord.getType() == Order.Type.LOOSE_COVER) {
    		looseCover();
    	} else if (ord.getType() == Order.Type.NONE) {
			// The player stops where it is and drops the order.
			setDest( mX, mY);
			currentOrderFinished();
    	}
    	
    	if (mNextOrder != null) {
    		if (mNextOrder.getType() == Order.Type.SHOOT) {
    			// x and y lie one third of the way from the player to the queued shot point; the
    			// look point is their midpoint with the ball, and the int casts truncate.
    			int x = (int) (((float)mX + ((float)mNextOrder.getX() - (float)mX) / (float)3));
                int y = (int) (((float)mY + ((float)mNextOrder.getY() - (float)mY) / (float)3));
                mLookX = (int) (x + mBall.getX()) / 2;
                mLookY = (int) (y + mBall.getY()) / 2;
    			mLookAt = LookState.PLACE;
    		}
    	}
    	
    }
}
