/*
 * Runs the goalkeeper's decision making, movement, ball contact and drawing. Each frame `Go`
 * advances its timers, calls `Behave` to choose a destination or change the current order, then
 * steers the velocity toward that destination. It then keeps the keeper inside its goal area,
 * refreshes its spatial-grid cell and turns it toward a look target. `Behave` covers positioning
 * and shot interception, and hands off to `TAKE_BALL`, pass, `GOTO_PLACE` and `SHOOT` orders.
 * `touchBall` decides whether a contact becomes possession or a deflection, while `shootBall` and
 * `passBall` release an owned ball with clamped power and random spread. Rendering works either
 * from live state or from `PlayerView` frame data produced by `getFrameData`.
 */
package elbenia.football.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import elbenia.football.Prefs;
import elbenia.football.ai.Order;
import elbenia.football.ai.Order.Type;
import elbenia.football.misc.Mathi;
import elbenia.football.misc.PlayerView;
import elbenia.football.misc.TeamParams;
import elbenia.football.network.NetData;
import elbenia.football.views.MainGameView;

public class Goalkeeper extends Player {
	private static final long serialVersionUID = -2696430473296496905L;
	
	static final int CURV_MUL = 5;

	/**
	 * In `touchBall` these scale `INTAKE` into the tolerated speed difference between ball and
	 * keeper: the lower value applies when the ball is at or below `BALL_INTAKE_DOWN`, the higher
	 * one at or above `BALL_INTAKE_UP`.
	 */
	private static final int INTAKE_MUL_DOWN = 86;
	private static final int INTAKE_MUL_UP = 112;
	
	/**
	 * Both points are reused output buffers that `mBall.calcBallShot` fills each frame, so no new
	 * `Point` is allocated while predicting a curved shot.
	 */
	private Point ballShotPoint = new Point();
	private Point dst = new Point();
	
	public Goalkeeper(float x, float y, boolean leftTeam, Ball ball,
			MainGameView gameView) {
		super(x, y, leftTeam, ball, gameView);
	}

	@Override
	protected void Behave() {
		boolean shot = false;
		float destx = 0, desty = 0;
		// With no order while the ball is in play, the keeper falls back to `POSITION`, so the
		// positioning logic below always has an order to run under.
		if (mOrder.getType() == Type.NONE && mBall.getState() == Ball.State.GAME) {
			mOrder.setType(Type.POSITION);
		}
		if (mOrder.getType() == Type.POSITION) {
			// Interception is considered only for a loose ball that `isCloserToGoal` places on the
			// keeper's side and that moves faster than `s3` on at least one axis.
			if (mBall.getOwner() == null
					&& isCloserToGoal(mBall.getX(), mBall.getY(), true)
					&& (Math.abs(mBall.getXSpeed()) > s3 || Math.abs(mBall
							.getYSpeed()) > s3)) {

				Point p = mBall.getDownPoint();

				// A high ball (z above 3.5) that will land within the goal area, widened by one
				// image width on every side, is chased to its landing point. This happens only if
				// no follower of the ball is nearer to that point. The early return skips the
				// look-state and order updates further down.
				if (mBall.getZ() > 3.5
						&& Mathi.contains(mGoalArea.left - mImageWidth,
								mGoalArea.top - mImageWidth, mGoalArea.right
										+ mImageWidth, mGoalArea.bottom
										+ mImageWidth, p.x, p.y)) {
					double dist = distanceTo(p.x, p.y);
					boolean gClosest = true;
					for (Player pl : mBall.getFollowers()) {
						if (pl.distanceTo(p.x, p.y) < dist) {
							gClosest = false;
							break;
						}
					}
					if (gClosest) {
						destx = p.x;
						desty = p.y;
						setDest(destx, desty);
						return;
					}
				} else {
					// Difficulty delays computer saves: on EASY the ball must have been unowned
					// for more than 100, and on NORMAL for more than 30, before `mayCatch` holds.
					// Any other difficulty leaves it true.
					boolean mayCatch = true;
					if (mGameView.getDifficulty() == Prefs.DiffType.EASY) {
						if (mBall.getBallAloneTime() > 100) {
							mayCatch = true;
						} else {
							mayCatch = false;
						}
					} else if (mGameView.getDifficulty() == Prefs.DiffType.NORMAL) {
						if (mBall.getBallAloneTime() > 30) {
							mayCatch = true;
						} else {
							mayCatch = false;
						}
					}

					// The delay only matters for the keeper facing the user: it is bypassed when
					// user play is off, when this keeper is on the user's side, or in a network
					// game.
					if (!mGameView.playerEnabled || mLeftTeam == mGameView.mPlayerLeft
							|| mGameView.network != NetData.Net.NONE || mayCatch) {

						// The left keeper reacts to a ball moving toward negative x, and the right
						// keeper, in the mirrored branch, to positive x.
						if (mLeftTeam) {
							if (mBall.getXSpeed() < 0) {
								float x1 = mBall.getX(), x2 = mBall.getX()
										+ mBall.getXSpeed(), y1 = mBall.getY(), y2 = mBall
										.getY() + mBall.getYSpeed();
								// `a1` and `b1` are the slope and intercept of the line through
								// the ball now and one speed step later. For example, ball
								// (200,100) with speed (-10,5) gives a1 = -0.5 and b1 = 200. With
								// the goal middle at x = 0, gy is then 200.
								float a1 = (y2 - y1) / (x2 - x1);
								float b1 = (x2 * y1 - x1 * y2) / (x2 - x1);
								float gy = mGameView.GoalMiddle.get(true).x * a1
										+ b1;
								// The line counts as a shot when it crosses the goal x between the
								// posts, widened by 1.5 image widths on each side.
								if (gy >= mGameView.Goal.get(true).top
										- mImageWidth * 1.5
										&& gy <= mGameView.Goal.get(true).bottom
												+ mImageWidth * 1.5) {
									shot = true;
									// The destination is the foot of the perpendicular from the
									// keeper to the ball's line. For example, with the line above
									// and the keeper at (10,100), a2 = 2 and b2 = 80, giving
									// (48,176). A horizontal path (a1 == 0) makes a2 infinite, so
									// that case uses the keeper's x and the line's height instead.
									float a2 = -1 / a1;
									float b2 = mY - mX * a2;
									destx = a1 == 0 ? mX : (b2 - b1) / (a1 - a2);
									desty = a1 == 0 ? b1 : (a1 * b2 - b1 * a2) / (a1 - a2);
								}

								// For a spinning ball, `calcBallShot` may supply a curved
								// prediction. When it returns true and its goal-line point lies
								// within the widened goal, its `dst` replaces the straight-line
								// target.
								if (mBall.getRotate() != 0
										&& mBall.calcBallShot(
												mGameView.mLastElapsed,
												ballShotPoint, this, dst)) {
									if (ballShotPoint.y >= mGameView.Goal
											.get(true).top - mImageWidth * 1.5
											&& ballShotPoint.y <= mGameView.Goal
													.get(true).bottom
													+ mImageWidth * 1.5) {
										shot = true;
										destx = dst.x;
										desty = dst.y;
									}
								}
							}
						} else {
							if (mBall.getXSpeed() > 0) {
								float x1 = mBall.getX(), x2 = mBall.getX()
										+ mBall.getXSpeed(), y1 = mBall.getY(), y2 = mBall
										.getY() + mBall.getYSpeed();
								float a1 = (y2 - y1) / (x2 - x1);
								float b1 = (x2 * y1 - x1 * y2) / (x2 - x1);
								float gy = mGameView.GoalMiddle.get(false).x
										* a1 + b1;
								if (gy >= mGameView.Goal.get(false).top
										- mImageWidth * 1.5
										&& gy <= mGameView.Goal.get(false).bottom
												+ mImageWidth * 1.5) {
									shot = true;
									float a2 = -1 / a1;
									float b2 = mY - mX * a2;
									destx = a1 == 0 ? mX : (b2 - b1) / (a1 - a2);
									desty = a1 == 0 ? b1 : (a1 * b2 - b1 * a2) / (a1 - a2);
								}

								if (mBall.getRotate() != 0
										&& mBall.calcBallShot(
												mGameView.mLastElapsed,
												ballShotPoint, this, dst)) {
									if (ballShotPoint.y >= mGameView.Goal
											.get(false).top - mImageWidth * 1.5
											&& ballShotPoint.y <= mGameView.Goal
													.get(false).bottom
													+ mImageWidth * 1.5) {
										shot = true;
										destx = dst.x;
										desty = dst.y;
									}
								}
							}
						}
					}
				}
			}

			mLookAt = LookState.BALL;

			Order ord = getOrder();
			double dist = distanceTo(mBall);

			// The keeper moves to the intercept point and switches to `TAKE_BALL` once it is
			// within `s3` of that point, the ball is within `s120` and play is running.
			if (shot) {
				setDest(destx, desty);
				if (distanceTo(destx, desty) < s3 && dist < s120
						&& mBall.getState() == Ball.State.GAME) {
					ord.setType(Type.TAKE_BALL);
				}
				return;
			} else if (dist < s50 && mBall.getLastTouch() != this
					&& mBall.getState() == Ball.State.GAME) {
				ord.setType(Type.TAKE_BALL);
				return;
			} else if (mBall.getLastTouch() != this
					&& ((mBall.getOwner() != null
							&& mBall.getOwner().isLeftTeam() != mLeftTeam && distanceTo(mBall
							.getOwner()) < s70) || (mBall.getOwner() == null
							&& mBall.getBallAloneTime() > 700
							&& Mathi.contains((int) mX - STOP_RADIUS * 6,
									(int) mY - STOP_RADIUS * 6,
									(int) mX + STOP_RADIUS * 6,
									(int) mY + STOP_RADIUS * 6,
									(int) mBall.getX(), (int) mBall.getY()) && mBall
							.getZ() < 4.0))
					&& mBall.getState() == Ball.State.GAME
					&& mGoalArea
							.contains((int) mBall.getX(), (int) mBall.getY())) {
				mOrder.setType(Type.TAKE_BALL);
				return;
			} else {
				// The default stance lies between ball and goal. The aim point is the goal middle
				// shifted by a fifth of the ball's vertical offset, capped at ±`s35`, and the
				// keeper goes a fraction f of the way from the ball toward it. For example, goal
				// (0,300) and ball (500,400) give mv = 20, and with f = 0.9 the destination is
				// (50,328).
				Point g = mGameView.GoalMiddle.get(mLeftTeam);
				float by = mBall.getY();
				float mv = (by - g.y) / 5;
				if (mv > s35)
					mv = s35;
				else if (mv < -s35)
					mv = -s35;
				float difx = g.x - mBall.getX();
				float dify = g.y + mv - by;
				float f;
				if (Math.abs(difx) > s400)
					f = 0.9f;
				else
					f = 0.7f;
				setDest(mBall.getX() + difx * f, dify * f + by);

			}
		} else if (mOrder.getType() == Type.PASS) {
			// The pass is made at once. A user-given order is retyped to `PASS_GOTO` before
			// `currentOrderFinished` runs.
			passBall(mOrder.getPlayerTarget(), false);
			if (mOrder.isByUser()) {
				mOrder.setType(Type.PASS_GOTO);
			}
			currentOrderFinished();
		} else if (mOrder.getType() == Type.PASS_HIGH) {
			passBall(mOrder.getPlayerTarget(), true);
			if (mOrder.isByUser()) {
				mOrder.setType(Type.PASS_GOTO);
			}
			currentOrderFinished();
		}

		// By Java precedence, the `||` at the end accepts any dead ball. Otherwise the ball must
		// be within `s60`, and the keeper within `s120` of goal unless the ball is loose or held
		// by a teammate. The ball must also be loose or held by an opponent, and lie inside the
		// keeper's goal area. Failing this, the keeper reverts to `POSITION`.
		if (mOrder.getType() == Type.TAKE_BALL && !mBlock && !mLost) {
			if (!(distanceTo(mBall) > s60)
					&& (!(distanceToGoal(true) > s120)
							|| mBall.getOwner() == null || mBall.getOwner()
							.isLeftTeam() == mLeftTeam)
					&& (mBall.getOwner() == null || mBall.getOwner()
							.isLeftTeam() != mLeftTeam)
					&& mGameView.GoalArea.get(mLeftTeam).contains(
							(int) mBall.getX(), (int) mBall.getY())
					|| mBall.getState() != Ball.State.GAME) {
				// Only balls at height 6 or more are led, by speed times height times 0.18, so the
				// keeper meets a dropping ball ahead of its current spot. Lower balls are targeted
				// directly.
				float hMul = 0.18f;

				if (mBall.getZ() < 6)
					hMul = 0;

				setDest(mBall.getX() + mBall.getXSpeed() * mBall.getZ() * hMul,
						mBall.getY() + mBall.getYSpeed() * mBall.getZ() * hMul);

				Player owner = mBall.getOwner();

				if (owner != null && isLeftTeam() != owner.isLeftTeam()) {
					// A slide starts only when no slide is active and the ball is within two
					// `STOP_RADIUS` of the keeper. The carrier must also pass `isPlayerInFrontOf`
					// for the keeper, the ball must be under height 3, and the ball must pass the
					// keeper's `isInFront` check.
					if (!mBallAttack
							&& Mathi.contains((int) mX - STOP_RADIUS * 2,
									(int) mY - STOP_RADIUS * 2, (int) mX
											+ STOP_RADIUS * 2, (int) mY
											+ STOP_RADIUS * 2,
									(int) mBall.getX(), (int) mBall.getY())
							&& owner.isPlayerInFrontOf(this, 70)
							&& mBall.getZ() < 3
							&& isInFront(mBall.getX(), mBall.getY(), 30)) {
						setBallAttack(true);
					}

					// A steal needs a ball touch plus either a slide or a near-stationary carrier
					// (both speeds under `s10`). The carrier is then marked lost and ownership
					// moves to the keeper.
					if (isBallTouched()
							&& (mBallAttack
									|| (Math.abs(owner.getSpeedX()) < s10 && Math
											.abs(owner.getSpeedY()) < s10))) {
						mBall.getOwner().setLost(true);
						mBall.setOwner(this);
						setBallAttack(false);
					}
				}

				// `TAKE_BALL` ends as soon as anyone on the keeper's side, the keeper included,
				// owns the ball.
				if (mBall.getOwner() != null
						&& mBall.getOwner().isLeftTeam() == isLeftTeam()) {
					currentOrderFinished();
				}
			} else {
				Order ord = getOrder();
				ord.setType(Type.POSITION);
			}
		} else if (mOrder.getType() == Type.GOTO_PLACE) {
			setDest(mOrder.getX(), mOrder.getY());
			// `GOTO_PLACE` completes once the destination lies within one `STOP_RADIUS` of the
			// keeper on both axes.
			if (Mathi.contains((int) mX - STOP_RADIUS, (int) mY - STOP_RADIUS,
					(int) mX + STOP_RADIUS, (int) mY + STOP_RADIUS,
					(int) mDestX, (int) mDestY)) {
				currentOrderFinished();
			}
		} else if (mOrder.getType() == Type.SHOOT && !mBallAttack
				&& mBall.getOwner() == this) {
			shootBall(mOrder.getX(), mOrder.getY());
		}
	}

	/**
	 * Kicks an owned ball toward (x, y) and always finishes the current order, even when the
	 * keeper does not own the ball.
	 */
	public void shootBall(float x, float y) {
		if (mBall.getOwner() == this) {
			mBall.setOwner(null);
			float xdif = (x - mX) * 1.5f;
			float ydif = (y - mY) * 1.5f;

			float xshot, yshot, rand;

			rand = SHOOTING;

			// The random spread on each axis lies in ±`SHOOTING`/2, and better shooting also
			// lowers the power cap by `SHOOTING`*300.
			xshot = (float) (Math.random() - 0.5) * rand;
			yshot = (float) (Math.random() - 0.5) * rand;

			int minPower = (int) (goalieShootMinPower);
			int maxPower = goalieShootMaxPower - (int) (SHOOTING * 300);

			// Power is the squared length, and scaling by sqrt(limit/m) sets it exactly to the
			// limit. For example, (120,160) has m = 40000, and a cap of 10000 gives d = 0.5, which
			// yields (60,80).
			float m = xdif * xdif + ydif * ydif;

			if (m < minPower) {
				float d = (float) Math.sqrt((minPower / m));
				xdif *= d;
				ydif *= d;
			} else if (m > maxPower) {
				float d = (float) Math.sqrt((maxPower / m));
				xdif *= d;
				ydif *= d;
			}

			// Spread is dropped on an axis whose total movement is within the touch radius plus
			// one, so an almost still axis gets no jitter.
			if (Math.abs(xdif + xshot) <= Ball.BALL_BY_PLAYER_TOUCH_RADIUS + 1)
				xshot = 0;

			if (Math.abs(ydif + yshot) <= Ball.BALL_BY_PLAYER_TOUCH_RADIUS + 1)
				yshot = 0;

			// Only half the spread reaches the ground speeds, while the full spread feeds the
			// lift, which is the Manhattan length divided by 20.
			mBall.setXSpeed((xdif + 0.5f * xshot) * 0.65f);
			mBall.setYSpeed((ydif + 0.5f * yshot) * 0.65f);
			mBall.setZSpeed((Math.abs(xdif + xshot) + Math.abs(ydif + yshot))
					/ 30.0f * 1.5f);

			// `setNoBall` shows the kick sprite and blocks re-touching until `Go` clears it after
			// 1/5 of elapsed time.
			setNoBall(true);
			mGameView.playKick();
		}
		currentOrderFinished();
	}

	@Override
	public void Go(float elapsed) {
		// `elapsed` is in the same unit as the 1/5 and 3/10 timer limits below. The queued-order
		// expiry, by contrast, uses wall-clock milliseconds.
		mBallIntakeTime += elapsed;

		// A queued order is dropped when the keeper is not selected, or 2000 ms after `mNextTime`.
		if (mNextOrder != null
				&& mNextOrder.getType() != Type.NONE
				&& (!mSelected || mNextTime + 2000 < System.currentTimeMillis())) {
			mNextOrder.setType(Type.NONE);
		}

		if (mLost) {
			mLostElapsed += elapsed;
			if (mLostElapsed > lostTime) {
				mLostElapsed = 0;
				mLost = false;
			}
		}

		if (mNoBall) {
			mNoBallElapsed += elapsed;
			if (mNoBallElapsed > 1.0 / 5) {
				mNoBallElapsed = 0;
				mNoBall = false;
			}
		}

		if (mBounce) {
			mBounceElapsed += elapsed;
			if (mBounceElapsed > 3.0 / 10) {
				mBounceElapsed = 0;
				mBounce = false;
			}
		}

		// `Behave` runs before steering so this frame's movement uses the destination it has just
		// chosen.
		Behave();

		float speedScale = 0;
		float sqr = (float) Math.sqrt((mDestX - mX) * (mDestX - mX)
				+ (mDestY - mY) * (mDestY - mY));

		// Steering steps are scaled to a 0.03 frame. For example, elapsed 0.015 gives half an
		// `AGILITY` step.
		float elMul = elapsed / 0.03f;

		// `speedScale` makes the target velocity `SPEED` long toward the destination. At zero
		// distance the target stays zero.
		if (sqr != 0)
			speedScale = SPEED / sqr;

		if (!mBallAttack) {
			float targetSpeedX, targetSpeedY;
			targetSpeedX = (mDestX - mX) * speedScale;
			targetSpeedY = (mDestY - mY) * speedScale;

			float sx = 0;
			float sy = 0;

			// Accelerating along the current direction adds `AGILITY`. Reversing allows up to
			// twice `AGILITY` without overshooting the target: with `AGILITY` 5, speed -3 and
			// target 10, the gap is 13, so the step is 10.
			if (targetSpeedX > mSpeedX) {
				if (mSpeedX < 0) {
					if (Math.abs(targetSpeedX - mSpeedX) > AGILITY * 2)
						sx = AGILITY * 2;
					else
						sx = Math.abs(targetSpeedX - mSpeedX);
				} else {
					sx = AGILITY;
				}
			} else if (targetSpeedX < mSpeedX) {
				if (mSpeedX > 0) {
					sx = -(Math.abs(targetSpeedX - mSpeedX) > AGILITY * 2 ? AGILITY * 2
							: Math.abs(targetSpeedX - mSpeedX));
				} else {
					sx = -AGILITY;
				}
			}
			if (targetSpeedY > mSpeedY) {
				if (mSpeedY < 0) {
					if (Math.abs(targetSpeedY - mSpeedY) > AGILITY * 2)
						sy = AGILITY * 2;
					else
						sy = Math.abs(targetSpeedY - mSpeedY);
				} else {
					sy = AGILITY;
				}
			} else if (targetSpeedY < mSpeedY) {
				if (mSpeedY > 0) {
					sy = -(Math.abs(targetSpeedY - mSpeedY) > AGILITY * 2 ? AGILITY * 2
							: Math.abs(targetSpeedY - mSpeedY));
				} else {
					sy = -AGILITY;
				}
			}
			mSpeedX += sx * elMul;
			mSpeedY += sy * elMul;

			// slow when near destination
			if (getOrderType() == Type.POSITION
					&& Mathi.contains((int) (mX - s5), (int) (mY - s5),
							(int) (mX + s5), (int) (mY + s5),
							(int) mDestX, (int) mDestY)) {
				// Each axis is scaled by its remaining offset over `s5`, so the speed fades toward
				// zero on arrival.
				mSpeedX *= Math.abs(mX - mDestX) / s5;
				mSpeedY *= Math.abs(mY - mDestY) / s5;
			}
		} else {

			// During a slide, speed decays by 0.96 per 0.03 of elapsed time, and the slide ends
			// once both axes drop below `s50`.
			double slMul = Math.pow(0.96, elMul);
			// slide(ballattack)
			mSpeedX *= slMul;
			mSpeedY *= slMul;

			if (Math.abs(mSpeedX) < s50 && Math.abs(mSpeedY) < s50) {
				setBallAttack(false);
			}
		}
		
		float elapsedMoveX = mSpeedX * elapsed;
		float elapsedMoveY = mSpeedY * elapsed;
		
		// While carrying the ball, movement is multiplied by `ballHandling`.
		if (mBall.getOwner() == this) {			
			mX += params.ballHandling * elapsedMoveX;
			mY += params.ballHandling * elapsedMoveY;
		} else {
			mX += elapsedMoveX;
			mY += elapsedMoveY;
		}

		// Unless `mGoAnywhere` is set, the position is kept strictly inside the goal area, one
		// unit from each edge.
		if (!mGoAnywhere) {
			if (mX >= mGoalArea.right)
				mX = mGoalArea.right - 1;
			if (mX <= mGoalArea.left)
				mX = mGoalArea.left + 1;
			if (mY >= mGoalArea.bottom)
				mY = mGoalArea.bottom - 1;
			if (mY <= mGoalArea.top)
				mY = mGoalArea.top + 1;
		}

		// The keeper re-registers in the spatial grid only when it has left its current cell.
		if (!mGridElm.isPlayerIn(this)) {
			mGridElm.removePlayer(this);
			mGridElm = mGameView.mSpaceGrid.getElement(this);
			mGridElm.addPlayer(this);
		}
		
		if (mBallAttack)
			mLookAt = LookState.MOVEMENT;
		
		// During penalties, facing the middle overrides every other look state.
		if(mGameView.penalties) mLookAt = LookState.MIDDLE;

		switch (mLookAt) {
		case BALL:
			mRealLookX = mBall.getX() - mX;
			mRealLookY = mBall.getY() - mY;
			break;
		case MOVEMENT:
			mRealLookX = mSpeedX;
			mRealLookY = mSpeedY;
			break;
		case PLACE:
			mRealLookX = mLookX - mX;
			mRealLookY = mLookY - mY;
			break;
		case MIDDLE:
			mRealLookX = mGameView.Middle.x - mX;
			mRealLookY = mGameView.Middle.y - mY;
			break;
		}

		// `ls` is the largest turn allowed this frame, and `ang` is `mAngle` minus a quarter turn.
		// `xl`/`yl` and `xr`/`yr` probe one step to each side of it.
		double ls = Math.toRadians(params.lookSpeed * elapsed);
		double angle = Math.atan2(mRealLookY, mRealLookX);

		double ang = (mAngle - Math.PI / 2);

		double ang1 = ang - ls;
		double ang2 = ang + ls;

		double x1 = Math.cos(ang) * 10;
		double y1 = Math.sin(ang) * 10;
		double xl = Math.cos(ang1) * 10;
		double yl = Math.sin(ang1) * 10;
		double xr = Math.cos(ang2) * 10;
		double yr = Math.sin(ang2) * 10;

		double dirl = Mathi.isLeftFrom(mRealLookX, mRealLookY, xl, yl); // left
		double dirr = Mathi.isLeftFrom(mRealLookX, mRealLookY, xr, yr); // right

		// Look vectors of 0.3 or less on both axes are ignored, so the keeper does not spin toward
		// a point it is standing on.
		if (Math.abs(mRealLookX) > 0.3 || Math.abs(mRealLookY) > 0.3) {

			// If `isLeftFrom` places the look vector between the two probes, the angle is set
			// directly. Otherwise it turns by `ls` toward the side reported for the current
			// facing.
			if (dirl < 0 && dirr > 0) {
				// we are in range
				mAngle = angle;
			} else {
				double dir = Mathi.isLeftFrom(mRealLookX, mRealLookY, x1, y1);
				if (dir < 0)
					mAngle += ls;
				else if (dir > 0)
					mAngle -= ls;
			}
		}

		// Stop calculations when player near destination
		if (Mathi.contains((int) mX - s3, (int) mY - s3, (int) mX
				+ s3, (int) mY + s3, (int) mDestX, (int) mDestY)) {
			// `stop` is called only when the keeper is both within `s3` of the destination and
			// slower than `s15` on each axis.
			if (Math.abs(mSpeedX) < s15 && Math.abs(mSpeedY) < s15) {
				stop();
			}
		}

	}

	@Override
	public boolean isFingerTouched(int x, int y) {
		// A touch counts only if the keeper is on screen or already selected, and the point lies
		// in a square of `PLAYER_TOUCH_RADIUS` around it.
		return (mGameView.ScreenRect.contains((int) mX, (int) mY) || isSelected())
				&& Mathi.contains((int) mX - PLAYER_TOUCH_RADIUS,
						(int) mY - PLAYER_TOUCH_RADIUS, (int) mX
								+ PLAYER_TOUCH_RADIUS, (int) mY
								+ PLAYER_TOUCH_RADIUS, x, y);
	}
	
	@Override
	public void setParams(elbenia.football.misc.PlayerParams params, TeamParams tparams, Context c) {
		this.params = params;
		this.teamParams = tparams;
		mLookAt = LookState.BALL;
		
		// Every attribute is scaled by `SCREEN_MUL`, and the keeper's agility gets an extra 10%.
		POSITION_Y = (int)(MainGameView.SCREEN_MUL * params.positionY);
		POSITION_X = (int)(MainGameView.SCREEN_MUL * params.positionX);
		AGILITY = MainGameView.SCREEN_MUL * params.agility * 1.1f;
		SPEED = MainGameView.SCREEN_MUL * params.speed;
		SHOOTING = MainGameView.SCREEN_MUL * params.shooting;
		INTAKE = MainGameView.SCREEN_MUL * params.ballIntake;
		PASSING = MainGameView.SCREEN_MUL * params.passing;
	}
	
	@Override
	public int touchBall() {
		int touched = 0;
		if (!mBlock && !mGameView.goalHurray) {
			// do not give control to player to
			// take ball while previous command is
			// active
			if (mNextOrder != null && mNextOrder.getType() != Type.NONE) {
				return 1;
			} else {
				mGameView.playTouch();
			}

			boolean err = false;

			// Intake succeeds for an overall slow ball. It also succeeds for a low or high ball
			// whose speed relative to the keeper fits the height-specific tolerance.
			if (!((Math.abs(mBall.getXSpeed()) <= INTAKE + s50
					&& Math.abs(mBall.getYSpeed()) <= INTAKE + s50
					&& Math.abs(mBall.getZSpeed()) <= (INTAKE + s60) / 4)
					|| (mBall.getZ() <= BALL_INTAKE_DOWN
							&& Math.abs(mBall.getXSpeed() - mSpeedX) <= s40
							+ INTAKE * INTAKE_MUL_DOWN && Math.abs(mBall.getYSpeed()
							- mSpeedY) <= s40 + INTAKE * INTAKE_MUL_DOWN)
					|| (mBall.getZ() >= BALL_INTAKE_UP
							&& Math.abs(mBall.getXSpeed() - mSpeedX) <= s60
							+ INTAKE * INTAKE_MUL_UP && Math.abs(mBall.getYSpeed()
							- mSpeedY) <= s60 + INTAKE * INTAKE_MUL_UP))) {
				err = true;
			}

			if (err) { // checking intake
				// A failed intake deflects the ball. Below height 2, or between 3.5 and 4, ground
				// speeds are divided by a random 2 to 6. The lift is halved and shifted by a
				// random -2 to 1.
				if (2 > mBall.getZ()
						|| (mBall.getZ() > 3.5 && mBall.getZ() < 4)) {
					mBall.setXSpeed(mBall.getXSpeed()
							/ (4 + (float) (Math.random() * 4 - 2)));
					mBall.setYSpeed(mBall.getYSpeed()
							/ (4 + (float) (Math.random() * 4 - 2)));
					mBall.setZSpeed(mBall.getZSpeed() / 2
							+ (float) (Math.random() * 3 - 2));
				} else if (mBall.getZ() > 2) {
					// Above height 2, each ground axis is multiplied by 0.4 to 0.8 with a random
					// sign, and the lift is halved only during a slide.
					int xp, yp;

					xp = Math.random() > 0.5 ? 1 : -1;
					yp = Math.random() > 0.5 ? 1 : -1;

					mBall.setXSpeed((float) (mBall.getXSpeed() * (xp * (0.6 + ((float) (Math
							.random() * 4 - 2) / 10)))));
					mBall.setYSpeed((float) (mBall.getYSpeed() * (yp * (0.6 + ((float) (Math
							.random() * 4 - 2) / 10)))));
					if (mBallAttack)
						mBall.setZSpeed(mBall.getZSpeed() / 2);

				}
				// After a deflection, the keeper bounces and is ordered to chase the loose ball.
				setBounce(true);
				Order ord = getOrder();
				ord.setType(Type.TAKE_BALL);
				return 0;
			}

			if (mBall.leftLastTouched == mLeftTeam
					&& mBall.getNextOwner() == this)
				touched = 3;
			else
				touched = 2;

		}
		return touched;
	}
	
	@Override
	public boolean Draw(Canvas canvas, boolean pause) {
		// Returns whether the keeper was on screen and drawn. The canvas is translated so the
		// sprite is centred on (mX, mY).
		boolean ret = false;

		if (mGameView.ScreenRect.contains((int)(mX), (int)(mY))) {
			ret = true;

			canvas.save();
			canvas.translate(mX - mImageWidth / 2, mY - mImageHeight / 2);
			
			// Rings are drawn in magenta when selected, red when the selected keeper also owns the
			// ball, and yellow for the next pass target on the user's side.
			if (mSelected) {
				paint.setColor(0xffff00ff);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth((int)(mImageHeight * 0.2));
				if (mBall.getOwner() == this)
					paint.setColor(0xffff0000);
				canvas.drawCircle(mImageHeight / 2, mImageHeight / 2,
						(int)((mImageHeight / 2 * 1.3)), paint);
			} else if (nextPass && mGameView.mPlayerLeft==mLeftTeam) {
				paint.setColor(0xffffff00);
		        paint.setStyle(Paint.Style.STROKE);
		        if(mGameView.transparentLines) paint.setAlpha(Player.TRANSPARENCY);
		        canvas.drawCircle(mImageHeight / 2, mImageHeight / 2,
						(int)((mImageHeight / 2 * 1.3)), paint);
			}
			
			canvas.rotate((float) Math.toDegrees(mAngle), mImageWidth / 2, mImageHeight / 2);

			// Sprite priority is slide, then kick, then standing, both here and in
			// `drawFromPlayerView`.
			if (mBallAttack)
				mImageSlide.draw(canvas);
			else if (mNoBall)
				mImageKick.draw(canvas);
			else
				mImage.draw(canvas);

			canvas.restore();
		}

		return ret;
	}
	
	@Override
	public void drawFromPlayerView(PlayerView pv, Canvas canvas) {
		canvas.save();
		
		// Frame data stores positions divided by `SCREEN_MUL`, the inverse of `getFrameData`, so
		// they are scaled back before drawing.
		canvas.translate((pv.getX() * MainGameView.SCREEN_MUL) - mImageWidth / 2, (pv.getY() * MainGameView.SCREEN_MUL) - mImageHeight / 2); 
		canvas.rotate(pv.getAngle(), mImageWidth / 2, mImageHeight / 2);

		if (pv.isAttacking())
			mImageSlide.draw(canvas);
		else if (pv.isKick())
			mImageKick.draw(canvas);
		else
			mImage.draw(canvas);

		canvas.restore();
	}
	
	@Override
	public PlayerView getFrameData() {
		return new PlayerView(mX / MainGameView.SCREEN_MUL, 
				mY / MainGameView.SCREEN_MUL, (short) getAngle(), mLeftTeam, true,
				mBallAttack, mNoBall, (int) getPositionRating());
	}

	@Override
	public void passBall(Player player, boolean isHigh) {
		if (mBall.getOwner() == this) {
			boolean high = isHigh || player.opponentsBetweenHighPass() > 0;
			mBall.setOwner(null);
	
			Order ord = player.getOrder();
			ord.setType(Type.TAKE_BALL);
	
			// The aim leads the receiver by 0.2 of its speed, and the receiver is switched to
			// `TAKE_BALL`.
			float xdif = player.getX() + player.getSpeedX() * 0.2f - getX();
			float ydif = player.getY() + player.getSpeedY() * 0.2f - getY();
	
			float xpass = (float) (Math.random() - 0.5) * PASSING;
			float ypass = (float) (Math.random() - 0.5) * PASSING;
	
			float diff = (float) Math.sqrt(xdif * xdif + ydif * ydif);
	
			// Dividing the random spread by the distance makes longer passes deviate less.
			xpass /= diff;
			ypass /= diff;
	
			int maxPower = goaliePassMaxPower;
			int minPower = goaliePassMinPower;
	
			// High passes use the larger corner power cap. The clamp then sets the squared length
			// exactly to the limit, as in `shootBall`.
			if(high) maxPower = passCornerMaxPower;
			
			float m = (xdif * xdif + ydif * ydif);
	
			if (m < minPower) {
				float d = (float) Math.sqrt(minPower / m);
				xdif *= d;
				ydif *= d;
			} else if (m > maxPower) {
				float d = (float) Math.sqrt(maxPower / m);
				xdif *= d;
				ydif *= d;
			}
	
			float x = 1.5f * xdif + 0.2f * xpass;
			float y = 1.5f * ydif + 0.2f * ypass;
	
			// Lift is the Manhattan length over 40. High passes raise the lift by 1.5 and cut
			// ground speed to 0.6; low passes lower the lift to 0.7. The lift is finally divided
			// by `SCREEN_MUL`.
			float z = (Math.abs(x) + Math.abs(y)) / 40f;
	
			if (high) {
				z *= 1.5;
				x *= 0.6;
				y *= 0.6;
			} else {
				z *= 0.7;
			}
	
			z /= MainGameView.SCREEN_MUL;
	
			mBall.setXSpeed(x);
			mBall.setYSpeed(y);
			mBall.setZSpeed(z);
	
			setNoBall(true);
	
			mGameView.playKick();
	
			// The receiver is recorded as the next owner, which `touchBall` uses for its return of
			// 3. On the user's side, selection follows the ball to the receiver.
			mBall.setNextOwner(player);
	
			if (mGameView.playerEnabled && mGameView.mPlayerLeft==mLeftTeam) {
				mGameView.selectPlayer(player, false);
			}
		}
	}
}
