/*
 * Runs a penalty shootout as a state machine advanced by each Rule() call. Its stage lives in the
 * static staticGameState used through BigGiantHead, together with the static kicker, ballX, ballY,
 * waiting and penaltyCount, so every instance reads the same progress. On ROUND_OVER it parks the
 * ball and sends this team off the pitch. Otherwise it sends everyone but the kicker away, and the
 * side whose foul state is set steps through FIND_PLAYER, GET_BALL, GOTO_PLACE, PASS and FINISHED.
 * Each finished kick raises penaltyCount, which then picks the next kicker.
 */
package elbenia.football.ai;

import android.graphics.Point;

import elbenia.football.game.Ball;
import elbenia.football.game.Player;
import elbenia.football.views.MainGameView;

import java.util.ArrayList;

public class PenaltyBGH extends BigGiantHead
{
	/**
	 * Penalty spot, shared by all instances and recomputed on each step by the side taking the
	 * kick.
	 */
	protected static float ballX, ballY;
	/**
	 * Start of the 3000 ms pause in FINISHED; it belongs to this instance, while the waiting flag
	 * is shared.
	 */
	private long waitTime;
	private static boolean waiting;
	
	/**
	 * Number of completed kicks across both sides; selectKicker derives the kicker index from it.
	 */
	public static int penaltyCount;
	public static Player kicker;

	/**
	 * Runs once when the class loads, so the shootout starts at FIND_PLAYER and not waiting;
	 * constructing more instances doesn't reset this.
	 */
	static
	{
		staticGameState = BigGiantHead.StaticState.FIND_PLAYER;
		waiting = false;
	}

	public PenaltyBGH(boolean leftTeam, ArrayList<Player> ours, ArrayList<Player> enemies, Ball ball, MainGameView view)
	{		
		super(leftTeam, ours, enemies, ball, view);
	}
		
	@Override
	public void Rule()
	{
		// Round over: the ball is set motionless at the centre x and y 0, and this team is sent to
		// a point at negative y.
		if(mBall.getState() == Ball.State.ROUND_OVER)
		{
			mBall.setY(0f);
			mBall.setX(mGameView.PitchSize.centerX());
			mBall.setZ(0f);
			mBall.setXSpeed(0f);
			mBall.setYSpeed(0f);
			mBall.setZSpeed(0f);

			for(Player pl: mOurs)
			{    
				pl.setGoAnywhere(true);
				
				Order ord = pl.getOrder();
				ord.setType(Order.Type.GOTO_PLACE);
				ord.setPlace(mGameView.PitchSize.centerX(), -MainGameView.SCREEN_MUL * 20f);
			}
		}
		else
		{		
			// Middle of the goal on the opposite side, which is the goal this team shoots at.
			Point g = mGameView.GoalMiddle.get(!mIsLeftTeam);
			
			// Everyone except the kicker leaves the pitch
			for(Player pl: mOurs)
			{			
				if(pl == kicker) continue;
	
				pl.setGoAnywhere(true);
				
				Order ord = pl.getOrder();
				ord.setType(Order.Type.GOTO_PLACE);
				ord.setPlace(mGameView.PitchSize.centerX(), -MainGameView.SCREEN_MUL * 20f);
			}
					
			for(Player pl: mEnemies)
			{
				if(pl == kicker) continue;
				
				pl.setGoAnywhere(true);
				
				Order ord = pl.getOrder();
				ord.setType(Order.Type.GOTO_PLACE);
				ord.setPlace(mGameView.PitchSize.centerX(), -MainGameView.SCREEN_MUL * 20f);
			}
			
			// In FIND_PLAYER this instance writes its own foul state, so the check below passes
			// for whichever instance wrote it last.
			if(staticGameState == StaticState.FIND_PLAYER)
			{
				mBall.setState(mIsLeftTeam ? Ball.State.FOUL_LEFT : Ball.State.FOUL_RIGHT);
			}
			
			if((mBall.getState() == Ball.State.FOUL_LEFT && mIsLeftTeam) || (mBall.getState() == Ball.State.FOUL_RIGHT && !mIsLeftTeam))
			{
				// Spot sits on the middle row, 110 scaled units from the target goal; for a left
				// team with goal x 1000 and SCREEN_MUL 1, ballX = 1000 - 110 = 890.
				ballY = mGameView.Middle.y;
				float xx = mGameView.GoalMiddle.get(!mIsLeftTeam).x;
				ballX = xx + (mIsLeftTeam ? -110f : 110f) * MainGameView.SCREEN_MUL;
				
				switch(staticGameState)
				{
					// Pins the opposing keeper on the goal middle, picks the kicker, puts the ball
					// dead on the spot and the kicker 240 scaled units behind it, on the side away
					// from the goal, then moves to GET_BALL.
					case FIND_PLAYER:
					{
						mOpponentGoalkeeper.setBlock(true);
						Order ord = mOpponentGoalkeeper.getOrder();
						ord.setType(Order.Type.GOTO_PLACE);
						ord.setPlace(g.x, g.y);
						
						mOpponentGoalkeeper.setX(g.x);
						mOpponentGoalkeeper.setY(g.y);
						
						kicker = selectKicker();
						
						mBall.setOwner(null);
						mBall.setY(ballY);
						mBall.setX(ballX);
						mBall.setZ(0f);
						mBall.setXSpeed(0f);
						mBall.setYSpeed(0f);
						mBall.setZSpeed(0f);
						
						kicker.setY(ballY);
						kicker.setX(ballX - (kicker.isLeftTeam() ? 240f : -240f) * MainGameView.SCREEN_MUL);
						
						staticGameState = StaticState.GET_BALL;
						break;
					}
					
					// Kicker walks to take the ball; until he owns it, the owner is cleared on
					// every step so no other player keeps it. Ownership moves the state to
					// GOTO_PLACE.
					case GET_BALL:
					{
						if(kicker == null)
						{
							staticGameState = StaticState.FIND_PLAYER;
							break;
						}
						
						kicker.setBlock(false);
						Order ord = kicker.getOrder();				
						ord.setType(Order.Type.TAKE_BALL);
						kicker.setGoAnywhere(true);
						if(mBall.getOwner() == kicker)
						{
							staticGameState = StaticState.GOTO_PLACE;
						}
						else
						{
							mBall.setOwner(null);
						}
						kicker.setLookAt(Player.LookState.PLACE);
						kicker.setLookPoint(g.x, g.y);
						break;
					}
					
					case GOTO_PLACE:
					{
						if(kicker == null)
						{
							staticGameState = StaticState.FIND_PLAYER;
							break;
						}
						
						// When the user plays this side, the kicker becomes the selected player.
						if(mGameView.mPlayerLeft == mIsLeftTeam && mGameView.playerEnabled) mGameView.selectPlayer(kicker, false);
	
						// Refreshed on every step while walking, so the 3800 ms hold in PASS
						// counts from the moment of arrival.
						mGoalkeeperHold = System.currentTimeMillis();
						Order ord = kicker.getOrder();
						ord.setType(Order.Type.GOTO_PLACE);
						ord.setPlace(ballX, ballY);
						// Within 5 scaled units counts as arrived; the kicker stops and the state
						// moves to PASS.
						if(kicker.distanceTo(ballX, ballY) < 5f * MainGameView.SCREEN_MUL)
						{
							staticGameState = StaticState.PASS;
							kicker.stop();
	
							mThrowTime = System.currentTimeMillis();
						}
						
						kicker.setLookAt(Player.LookState.PLACE);
						kicker.setLookPoint(g.x, g.y);
						break;
					}
					case PASS:
					{
						if(kicker == null)
						{
							staticGameState = StaticState.FIND_PLAYER;
							break;
						}
						
						mOpponentGoalkeeper.setBlock(false);
						
						kicker.setLookAt(Player.LookState.PLACE);
						kicker.setLookPoint(g.x, g.y);
						// Hold the kicker on the spot while the user controls him or the wait time hasn't passed
						if((mGameView.mPlayerLeft == mIsLeftTeam && mGameView.playerEnabled) || (mGoalkeeperHold + 3800L >= System.currentTimeMillis()))
						{
							kicker.stop();
							kicker.setX(ballX);
							kicker.setY(ballY);
						}
						else
						{
							// Aims at a random y within ±45 scaled units of the goal middle, then
							// extends half the kicker-to-aim distance past it; kicker x 890 and
							// goal x 1000 give xs = 1000 + 0.5 * 110 = 1055.
							int sy = g.y + (int)((Math.random() - 0.5d) * 90d * MainGameView.SCREEN_MUL);
	
							int xs = (int)(g.x + 0.5f * (g.x - kicker.getX()));
							int ys = (int)(sy + 0.5f * (sy - kicker.getY()));
	
							Order ord = kicker.getOrder();
							ord.setType(Order.Type.SHOOT);
							// Random curve in the range ±BALL_CURVE / 2.
							ord.extra = (int)((Math.random() - 0.5d) * BALL_CURVE);
							ord.setPlace(xs, ys);
						}
						
						// The kick counts as taken once nobody owns the ball; the keeper then
						// dives to a random y within ±PENALTY_JUMP / 2 of the goal middle.
						if(mBall.getOwner() == null)
						{
							staticGameState = StaticState.FINISHED;
							
							Order ord = mOpponentGoalkeeper.getOrder();
							ord.setType(Order.Type.GOTO_PLACE);
							ord.setPlace(g.x, g.y + (int)((Math.random() - 0.5d) * PENALTY_JUMP));
						}
						break;
					}
					
					case FINISHED:
					{
						// Starts the pause once the ball is owned again, leaves the pitch, or has
						// x speed <= 0 under FOUL_LEFT or >= 0 under FOUL_RIGHT.
						if(!waiting)
						{
							if(mBall.getOwner() != null || !mGameView.PitchSize.contains((int)mBall.getX(), (int)mBall.getY()) || ((mBall.getXSpeed() <= 0f && mBall.getState() == Ball.State.FOUL_LEFT) || (mBall.getXSpeed() >= 0f && mBall.getState() == Ball.State.FOUL_RIGHT)))
							{
								waitTime = System.currentTimeMillis();
								waiting = true;
							}
							
						}
						else
						{
							// After 3000 ms the kick is counted and the next one restarts at
							// FIND_PLAYER.
							if(waitTime + 3000L < System.currentTimeMillis())
							{
								penaltyCount++;
								waiting = false;
								staticGameState = StaticState.FIND_PLAYER;
							}
						}
						
						break;
					}
					default:
					break;
				}
			}
		}
	}
	
	/**
	 * Moves every player up to and including the chosen one to (0, 0). The index is (penaltyCount
	 * / 2) % team size, so one index covers two consecutive counts; count 5 with 5 players gives 2
	 * % 5 = 2.
	 */
	public Player selectKicker()
	{
		int i = 0;
		for(Player pl: mOurs)
		{			
			pl.setGoAnywhere(true);
			pl.setX(0f);
			pl.setY(0f);
			if(i == (penaltyCount / 2) % mOurs.size())
			{
				return pl;
			}
			i++;
		}
		return null;
	}
}
