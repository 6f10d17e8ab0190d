/*
 * Runs a midfield helper player each frame, translating its current Order into a destination, a
 * facing and ball actions. Behave branches on the order type, and some branches mutate the shared
 * Order so a later frame continues the action. POSITION sets the helper at a small,
 * ball-distance-scaled gap behind the ball, clamped between fixed offsets from both goals.
 * PASS_HIGH adds a look rule for a player that does not yet hold the ball, and a queued SHOOT in
 * mNextOrder sets the facing after the branch.
 */
package elbenia.football.game;

import android.graphics.Point;

import elbenia.football.ai.Order;
import elbenia.football.misc.Mathi;
import elbenia.football.views.MainGameView;

public class Helper extends Player {
	
	private static final long serialVersionUID = 1915584376956199206L;
	
	public Helper(float x, float y, boolean left_team, Ball ball, MainGameView inGameView) {

		super(x,y,left_team,ball,inGameView);

   }
    
    // main Behave method:
    @Override
    protected void Behave() {
    	// g is the own goal middle, used by the POSITION gap, defendGoal and wall; oppg bounds the
    	// POSITION target.
    	Point g = mGameView.GoalMiddle.get(this.isLeftTeam());
    	
    	Point oppg = mGameView.GoalMiddle.get(!this.isLeftTeam());
    	
    	Order ord = mOrder;
    	if (ord.getType() == Order.Type.POSITION) {
    		mLookAt = LookState.BALL;
    		Point m = mGameView.Middle;
    		int bx = (int) mBall.getX();
    		int by = (int) mBall.getY();
    		
    		// With extra 1, the order's point is used in place of the ball position.
    		if (ord.extra == 1) {
    			bx = (int)ord.getX();
    			by = (int)ord.getY();
    		}
   		
    		// The current position is saved into the order before the target is computed.
    		ord.setPlace(mX, mY);
    		
    		// f is +1 for the left team and -1 for the right, flipping the side of the ball the
    		// helper stands on.
    		int f = 1;
			if (!mLeftTeam) f = -1;
			
    		// Dividing by s15 makes this gap vary less with the ball's distance than dis in
    		// Defender does; a quotient of 50 with POSITION_X 10 gives 40.
    		int dis = Math.abs(g.x - bx )/s15 - POSITION_X;
			
    		// dis never drops below s20, so a small or negative result still leaves a gap.
    		if (dis < s20) dis = s20;
    		
    		float x = bx -f*dis;
    				
    		if (mLeftTeam) {
    			// For the left team, x is kept between g.x + s180 and oppg.x - s160, so the helper
    			// may range into either half.
    			if (x < g.x + s180) x = g.x + s180;
    			if (x > oppg.x - s160) x = oppg.x - s160;
    		} else {
    			// For the right team the same band is mirrored, between oppg.x + s160 and g.x -
    			// s180.
    			if (x > g.x - s180) x = g.x - s180;
    			if (x < oppg.x + s160) x = oppg.x + s160;
    		}
    		
            // Vertical target: middle y, countPositionY, jitter up to half of s30 either way, and
            // half the ball's offset from the middle; a ball 60 above the middle subtracts 30.
            setDest( x , (int)((Math.random() - 0.5)*s30) + mGameView.Middle.y + countPositionY() + (by-m.y)/2);
            
            // The order ends as soon as this helper gains the ball.
            if (mBall.getOwner() == this ) currentOrderFinished();
    	} else if (ord.getType() == Order.Type.DEFEND_GOAL) {
    		defendGoal(g, ord.extra);
    	} else if (ord.getType() == Order.Type.WALL ){
    		wall(g, ord.extra);
    	} else if (ord.getType() == Order.Type.COVER_OPPONENT) {
    		mLookAt = LookState.BALL;
    		Player pl = ord.getPlayerTarget();

    		// A covered player who gains the ball turns the order into TAKE_BALL, and the early
    		// return skips the queued-shot look update.
    		if (mBall.getOwner() == pl) {
    			ord.setType(Order.Type.TAKE_BALL);
    			return;
    		}
    		float difx = pl.getX() - mBall.getX();
    		float dify = pl.getY() - mBall.getY();

    		// The destination sits a quarter of the way from the covered player to the ball; a
    		// player at x 400 with the ball at 480 gives 420.
    		setDest( pl.getX() - difx/4, pl.getY() - dify/4);
    	} else if (ord.getType() == Order.Type.TAKE_BALL) {
    		behaveTakeBall();
    	} else if (ord.getType() == Order.Type.GOTO_PLACE) {
    		// Only the following assignment depends on this check; the look mode is kept when the
    		// ball is not in GAME.
    		if (mBall.getState() == Ball.State.GAME)
    		mLookAt = LookState.MOVEMENT;
    		
    		setDest( ord.getX(), ord.getY());
    		
    		// The order completes when the destination is inside the square spanning STOP_RADIUS
    		// on each side of the player.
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
    		// This needs both arrival and possession by the pass target before the order ends.
    		if (Mathi.contains ((int)mX - STOP_RADIUS, (int)mY - STOP_RADIUS, (int)mX + STOP_RADIUS, (int)mY + STOP_RADIUS, (int)mDestX, (int)mDestY) && mBall.getOwner() == ord.getPlayerTarget()) {
    			currentOrderFinished();
    		}
    	} else if (ord.getType() == Order.Type.PASS) {
    		// When mBallAttack is true, the method exits before any facing or pass.
    		if (mBallAttack) return;
    		
    		mLookAt = LookState.PLACE;
    		mLookX = (int) ord.getPlayerTarget().getX();
    		mLookY = (int) ord.getPlayerTarget().getY();
    		this.passBall(ord.getPlayerTarget(), false);
    		// User-issued passes convert to PASS_GOTO so the passer keeps moving to the order's
    		// point afterwards.
    		if (ord.isByUser()) ord.setType(Order.Type.PASS_GOTO);
    	} else if (ord.getType() == Order.Type.PASS_HIGH) {
    		if (mBallAttack) return;
    		
    		mLookAt = LookState.PLACE;
    		
    		// if we don't own the ball, look between the ball and the next order's place
    		if (mBall.getOwner() == this || mNextOrder == null) {
    			mLookX = (int) ord.getPlayerTarget().getX();
        		mLookY = (int) ord.getPlayerTarget().getY();
    		} else {
    			// The int cast binds to the sum, so the halving is integer division; a next-order
    			// x of 301 and a ball x of 100 give 200.
    			mLookX = (int) (mNextOrder.getX() + mBall.getX()) / 2;
        		mLookY = (int) (mNextOrder.getY() + mBall.getY()) / 2;
    		}

    		this.passBall(ord.getPlayerTarget(), true);
    		if (ord.isByUser()) ord.setType(Order.Type.PASS_GOTO);
    	} else if (ord.getType() == Order.Type.SHOOT) {
    		if (mBallAttack) return;
    		
    		mLookAt = LookState.PLACE;
    		mLookX = (int) ord.getX();
    		mLookY = (int) ord.getY();
    		// The shot fires only with the ball held and the target in front within s20+SHOOTING;
    		// until then the helper just turns toward the target.
    		if (this.mBall.getOwner() == this && this.isInFront(mLookX, mLookY, (int) (s20+SHOOTING))) {
        		shootBall(ord.getX(), ord.getY(), false, ord.extra);
    		}
    		
    	} else if (ord.getType() == Order.Type.KICKOUT) {
    		if (mBallAttack) return;
    		mLookAt = LookState.PLACE;
    		mLookX = (int) ord.getX();
    		mLookY = (int) ord.getY();
    		if (this.mBall.getOwner() == this && this.isInFront(mLookX, mLookY, (int) (s20+SHOOTING))) {
        		// This is identical to SHOOT except for passing true to shootBall.
        		shootBall(ord.getX(), ord.getY(), true, ord.extra);
    		}
    	} else if (ord.getType() == Order.Type.LOOSE_COVER) {
    		looseCover();
    	} else if (ord.getType() == Order.Type.NONE) {
			// NONE holds the current spot and immediately releases the order.
			setDest( mX, mY);
			currentOrderFinished();
    	}
    	
    	if (mNextOrder != null) {
    		if (mNextOrder.getType() == Order.Type.SHOOT) {
    			// This aims at the midpoint between the ball and a point one third of the way to
    			// the queued shot target, replacing any look point set above.
    			int x = (int) (((float)mX + ((float)mNextOrder.getX() - (float)mX) / (float)3));
                int y = (int) (((float)mY + ((float)mNextOrder.getY() - (float)mY) / (float)3));
                mLookX = (int) (x + mBall.getX()) / 2;
                mLookY = (int) (y + mBall.getY()) / 2;
    			mLookAt = LookState.PLACE;
    		}
    	}
    	
    }
}
