/*
 * Simulates one footballer: steering, facing, ball control, passes, shots, slide tackles, fouls
 * and drawing, while subclasses supply Behave. Each Go frame ages the timed lockouts, settles a
 * pending foul, lets Behave pick a target through setDest, steers velocity toward it, moves,
 * re-registers the player in the SpaceGrid and turns toward mLookAt. setDest clamps each target to
 * the pitch and to set-piece zones chosen by the ball state. mOrder holds the current order and
 * mNextOrder a queued one that currentOrderFinished promotes. Screen-scaled static distances and
 * kick limits are shared by all players and recomputed by every constructor.
 */
package elbenia.football.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import elbenia.football.Prefs;
import elbenia.football.R;
import elbenia.football.ai.BigGiantHead;
import elbenia.football.ai.GridElement;
import elbenia.football.ai.Order;
import elbenia.football.ai.SpaceGrid;
import elbenia.football.league.General;
import elbenia.football.misc.Mathi;
import elbenia.football.misc.PlayerView;
import elbenia.football.misc.TeamParams;
import elbenia.football.network.NetData;
import elbenia.football.views.MainGameView;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class Player implements GameElement {

    /**
     * Half-size of the box around an opponent that a sliding player must be inside for a foul roll
     * in Go. setParams overwrites this default with half of mImageHeight.
     */
    public static int PLAYER_SIZE = 10;
    /**
     * Multiplier on INTAKE for the per-axis relative-speed tolerance in touchBall's low-ball
     * control branch.
     */
    private static final int INTAKE_MUL = 45;
    /**
     * The low byte of the literal, used as paint alpha for order lines and the pass ring when
     * transparentLines is on.
     */
    public static final int TRANSPARENCY = 1919 & 0xff;
    /**
     * Same kind of alpha byte, applied to the off-screen edge markers in Draw.
     */
    public static final int TRANSPARENCY2 = 2719 & 0xff;
    /**
     * The four status icons are static. The first constructor loads them and bounds them to their
     * intrinsic size, and Draw shows them one image height above the sprite.
     */
    private static Drawable fouledImg;
    private static Drawable injuredImg;
    private static Drawable rcardImg;
    private static Drawable ycardImg;
    /**
     * Doubled in ballAttack to form the box around the player that the ball must be in before a
     * tackle starts. setParams rescales it.
     */
    public static int STOP_RADIUS = 15;
    /**
     * Half-width of the box used by isBallInRange and isPlayerInRange. VIEW_Y_RANGE below is its
     * half-height. setParams rescales both.
     */
    private static int VIEW_X_RANGE = 125;
    private static int VIEW_Y_RANGE = 150;
    /**
     * Half-size of the square finger target in isTouched and isFingerTouched. Draw also uses it to
     * inset and size the off-screen markers. setParams rescales it.
     */
    public static int PLAYER_TOUCH_RADIUS = 28;
    /**
     * Half-size of the collision box in isCrashedBy. Unlike the other radii, setParams does not
     * rescale it.
     */
    public static int OTHER_TOUCH_RADIUS = 20;
    /**
     * One Paint shared by all players. Every drawing branch sets colour and style first. setColor
     * also writes alpha, so an earlier setAlpha does not carry over to the next colour.
     */
    protected static Paint paint = new Paint();
    private byte number;
    /**
     * Per-axis velocity step per 0.03 s of frame time in Go's steering. setParams sets it to
     * params.agility times SCREEN_MUL.
     */
    protected float AGILITY;
    protected float SPEED;
    protected float SHOOTING;
    /**
     * Ball control tolerance from params.ballIntake. For example, ballIntake 10 with SCREEN_MUL 1
     * gives (10 + 10) / 2 = 10.
     */
    protected float INTAKE;
    protected float PASSING;
    /**
     * Fraction of the receiver's velocity that a pass leads him by. passBall scales it further by
     * distance.
     */
    public static final float PASSING_ADVANCE = 0.2f;
    protected float BALL_INTAKE_UP = 2.5f;
    /**
     * Highest ball height at which touchBall's relative-speed control branch applies.
     */
    protected float BALL_INTAKE_DOWN = 1.5f;
    protected int POSITION_X;
    protected int POSITION_Y;
    /**
     * Seconds that mLost lasts. The constructor replaces this initial value with 0.8, or 1.0 for
     * the computer side on EASY.
     */
    protected float lostTime = 0.7f;
    public MainGameView mGameView;
    public Ball mBall;
    protected Drawable mImage;
    protected Drawable mImageKick;
    protected Drawable mImageSlide;
    public static int mImageWidth;
    public static int mImageHeight;
    /**
     * Seconds that Go has accumulated since the last resetIntake. passBall reads it for the
     * easy-level delay.
     */
    protected float mBallIntakeTime;
    protected float mSpeedX;
    protected float mSpeedY;
    /**
     * Position before the last move. Go restores it when the player already overlaps an opponent.
     * setX and setY set it to the new position, so a teleport is not rolled back.
     */
    protected float mPrevX;
    protected float mPrevY;
    /**
     * Velocity staged by addCrash and copied into mSpeedX/mSpeedY by switchCrashSpeed. This lets
     * both players of a collision read each other's old speed.
     */
    private float mNewSpeedX;
    private float mNewSpeedY;
    private boolean mCrashed;
    /**
     * Time since setNoBall. Go clears mNoBall once it passes 0.2 s.
     */
    protected float mNoBallElapsed;
    protected float mLostElapsed;
    /**
     * Target that Go steers toward. It is written through setDest, which clamps it, except in
     * setBallAttack, which writes it directly.
     */
    protected float mDestX;
    protected float mDestY;
    /**
     * Facing in radians. Draw rotates the sprite by it, and the wedge tests measure from mAngle −
     * π/2.
     */
    protected double mAngle;
    protected float mX;
    protected float mY;
    protected Order mOrder;
    protected Order mNextOrder;
    /**
     * Wall-clock milliseconds when setNextOrder last ran. Go drops the queued order once 2000 ms
     * have passed.
     */
    protected long mNextTime;
    /**
     * Own goal area, from GoalArea.get(mLeftTeam). shootBall treats kicks from inside it as
     * clearances, and isInGoalArea tests it.
     */
    protected Rect mGoalArea;
    /**
     * Grid cell this player is registered in. Go moves the registration when he leaves it, and the
     * opponent queries start from it.
     */
    GridElement mGridElm;
    /**
     * Short lockout after kicking. It blocks isBallTouched and stops setBallAttack from starting a
     * slide, and it selects the kick sprite. Go clears it after 0.2 s.
     */
    protected boolean mNoBall;
    /**
     * Lockout after losing the ball or being fouled. It blocks isBallTouched and behaveTakeBall,
     * and Go clears it after lostTime.
     */
    protected boolean mLost;
    public boolean mLeftTeam;
    /**
     * When true, setDest skips every clamp, which lets a sent-off player walk off the pitch.
     */
    protected boolean mGoAnywhere;
    /**
     * Lockout after touchBall deflects the ball. Go clears it after 0.3 s.
     */
    protected boolean mBounce;
    /**
     * Makes touchBall return 0 and isBallTouched return false, and stops setBallAttack from
     * starting a slide.
     */
    protected boolean mBlock;
    protected float mBounceElapsed;
    /**
     * Set on a second card. It blocks currentOrderFinished, teleportToStartupPosition, passBall
     * and isBallTouched.
     */
    public boolean goAway;
    /**
     * Second selection flag, set only by setClSelected. isSelected reports either flag, but Draw's
     * order overlays follow mSelected alone.
     */
    protected boolean mClSelected;
    protected boolean mSelected;
    /**
     * What Go turns the facing toward each frame. Go forces it to MOVEMENT while sliding.
     */
    protected LookState mLookAt;
    protected int mLookX;
    protected int mLookY;
    /**
     * Look vector that Go rebuilds from mLookAt each frame. Only its direction is used.
     */
    protected double mRealLookX;
    protected double mRealLookY;
    /**
     * Slide tackle state. It picks the slide sprite and the smaller shadow offset, switches Go
     * from steering to decay and foul rolls, and widens isBallTouched.
     */
    protected boolean mBallAttack;
    /**
     * Screen-scaled distances. Each is (int) of SCREEN_MUL times the number in its name, except
     * s200, which is twice s100, and s10000, which uses SCREEN_MUL squared. They are static and
     * rewritten by every constructor.
     */
    public static int s2;
    public static int s3;
    public static int s4;
    public static int s5;
    public static int s6;
    public static int s7;
    public static int s8;
    public static int s10;
    public static int s11;
    public static int s12;
    public static int s15;
    public static int s16;
    public static int s20;
    public static int s23;
    public static int s26;
    public static int s35;
    public static int s30;
    public static int s40;
    public static int s45;
    public static int s50;
    public static int s60;
    public static int s70;
    public static int s80;
    public static int s90;
    public static int s100;
    public static int s110;
    public static int s120;
    public static int s140;
    public static int s150;
    public static int s160;
    public static int s170;
    public static int s180;
    public static int s200;
    public static int s220;
    public static int s300;
    public static int s350;
    public static int s400;
    public static int s450;
    public static int s550;
    public static int s600;
    public static int s750;
    public static int s800;
    public static int s10000;
    public static int s30000;
    public static int s40000;
    public static int s60000;
    public static int s70000;
    public static int s160000;
    public static int s165000;
    public static int s180000;
    public static int s8000;
    public static int s45000;
    public static int s53000;
    public static int s13000;
    /**
     * Where the victim stood. It is saved when a foul is rolled and handed to
     * BigGiantHead.foulPlace when the foul is whistled.
     */
    private Point foulPlace;
    /**
     * Time since setWasFouled. Go clears wasFouled after 0.8 s, which also removes the fouled
     * icon.
     */
    private float wasFouledElapsed = 0;
    /**
     * Time since this player committed a pending foul. Go decides after 0.6 s whether it is
     * whistled.
     */
    private float fouledElapsed = 0;
    /**
     * Seconds since touchBall last returned 1 or 2. Go allows a new foul roll only after 0.4 s.
     */
    private float noFoul = 0;
    private boolean fouled = false;
    private boolean wasFouled = false;

    /**
     * Recomputed at the start of every Go and exported, truncated, in getFrameData.
     */
    private float mPositionRating;

    public float getPositionRating() {
        return mPositionRating;
    }


    /**
     * Marks this player as the target of a queued pass. This class clears it whenever that queued
     * order is dropped, replaced or promoted, and Draw shows it as a yellow ring.
     */
    public boolean nextPass;
    /**
     * Doubles the random spread of the next shootBall, which then clears it.
     */
    private boolean firstBall;

    static {
        // Anti-aliasing is set once here for the shared paint, so no drawing branch sets it.
        paint.setAntiAlias(true);
    }

    protected static int goalieShootMinPower;
    protected static int goalieShootMaxPower;
    protected static int goaliePassMinPower;
    protected static int goaliePassMaxPower;
    /**
     * Set by raisePenalty when a foul roll also earns a card. Go consumes or clears it when it
     * resolves the foul.
     */
    private boolean raisePenalty;
    protected static int shootMinPower;
    protected static int shootMaxPower;
    protected static int passMinPower;
    protected static int passMaxPower;
    protected static int passHighMaxPower;
    protected static int passOutMaxPower;
    protected static int passCornerMaxPower;

    /**
     * Starts with a NONE order placed at the start spot, which is also the destination, so the
     * first frame has no distance to cover. setGrid and setParams must still run before Go,
     * because Go dereferences mGridElm and params.
     */
    Player(float x, float y, boolean leftTeam, Ball ball, MainGameView view) {
        mGameView = view;
        mGoalArea = mGameView.GoalArea.get(leftTeam);
        mBall = ball;
        mX = x;
        mY = y;
        mOrder = new Order(Order.Type.NONE);
        mOrder.setPlace(mX, mY);
        mDestX = x;
        mDestY = y;
        mLeftTeam = leftTeam;
        mSpeedX = 0;
        mSpeedY = 0;

        // Icons load only while the static is still null, so later players reuse the first
        // player's drawables.
        if (fouledImg == null) {
            fouledImg = mGameView.getResources().getDrawable(R.drawable.zfouled);
            fouledImg.setBounds(0, 0, fouledImg.getIntrinsicWidth(), fouledImg.getIntrinsicHeight());
        }
        if (injuredImg == null) {
            injuredImg = mGameView.getResources().getDrawable(R.drawable.zinjury);
            injuredImg.setBounds(0, 0, injuredImg.getIntrinsicWidth(), injuredImg.getIntrinsicHeight());
        }
        if (rcardImg == null) {
            rcardImg = mGameView.getResources().getDrawable(R.drawable.zcard);
            rcardImg.setBounds(0, 0, rcardImg.getIntrinsicWidth(), rcardImg.getIntrinsicHeight());
        }
        if (ycardImg == null) {
            ycardImg = mGameView.getResources().getDrawable(R.drawable.zycard);
            ycardImg.setBounds(0, 0, ycardImg.getIntrinsicWidth(), ycardImg.getIntrinsicHeight());
        }

        mGoAnywhere = false;
        // Overrides the 0.7 field initializer. Only the computer side on EASY gets the longer 1.0.
        lostTime = 0.8f;
        // the computer opponent reacts slower on the easy level
        if (mGameView.playerEnabled && mGameView.getDifficulty() == Prefs.DiffType.EASY
                && mLeftTeam != mGameView.mPlayerLeft)
            lostTime = 1.0f;

        // Every constructor recomputes these statics from the current SCREEN_MUL. For example,
        // SCREEN_MUL 1.5 gives s20 = 30 and s100 = 150.
        s2 = (int) (MainGameView.SCREEN_MUL * 2);
        s3 = (int) (MainGameView.SCREEN_MUL * 3);
        s4 = (int) (MainGameView.SCREEN_MUL * 4);
        s5 = (int) (MainGameView.SCREEN_MUL * 5);
        s6 = (int) (MainGameView.SCREEN_MUL * 6);
        s7 = (int) (MainGameView.SCREEN_MUL * 7);
        s8 = (int) (MainGameView.SCREEN_MUL * 8);
        s10 = (int) (MainGameView.SCREEN_MUL * 10);
        s11 = (int) (MainGameView.SCREEN_MUL * 11);
        s12 = (int) (MainGameView.SCREEN_MUL * 12);
        s15 = (int) (MainGameView.SCREEN_MUL * 15);
        s16 = (int) (MainGameView.SCREEN_MUL * 16);
        s20 = (int) (MainGameView.SCREEN_MUL * 20);
        s23 = (int) (MainGameView.SCREEN_MUL * 23);
        s26 = (int) (MainGameView.SCREEN_MUL * 26);
        s35 = (int) (MainGameView.SCREEN_MUL * 35);
        s30 = (int) (MainGameView.SCREEN_MUL * 30);
        s40 = (int) (MainGameView.SCREEN_MUL * 40);
        s45 = (int) (MainGameView.SCREEN_MUL * 45);
        s50 = (int) (MainGameView.SCREEN_MUL * 50);
        s60 = (int) (MainGameView.SCREEN_MUL * 60);
        s70 = (int) (MainGameView.SCREEN_MUL * 70);
        s80 = (int) (MainGameView.SCREEN_MUL * 80);
        s90 = (int) (MainGameView.SCREEN_MUL * 90);
        s100 = (int) (MainGameView.SCREEN_MUL * 100);
        s110 = (int) (MainGameView.SCREEN_MUL * 110);
        s120 = (int) (MainGameView.SCREEN_MUL * 120);
        s140 = (int) (MainGameView.SCREEN_MUL * 140);
        s150 = (int) (MainGameView.SCREEN_MUL * 150);
        s160 = (int) (MainGameView.SCREEN_MUL * 160);
        s170 = (int) (MainGameView.SCREEN_MUL * 170);
        s180 = (int) (MainGameView.SCREEN_MUL * 180);
        // Doubled from s100 instead of scaling 200, so truncation can differ: SCREEN_MUL 1.005
        // gives s100 = 100 and s200 = 200, not 201.
        s200 = s100 * 2;
        s220 = (int) (MainGameView.SCREEN_MUL * 220);
        s300 = (int) (MainGameView.SCREEN_MUL * 300);
        s350 = (int) (MainGameView.SCREEN_MUL * 350);
        s400 = (int) (MainGameView.SCREEN_MUL * 400);
        s450 = (int) (MainGameView.SCREEN_MUL * 450);
        s550 = (int) (MainGameView.SCREEN_MUL * 550);
        s600 = (int) (MainGameView.SCREEN_MUL * 600);
        s750 = (int) (MainGameView.SCREEN_MUL * 750);
        s800 = (int) (MainGameView.SCREEN_MUL * 800);
        // Unlike its neighbours, this one scales with SCREEN_MUL squared.
        s10000 = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 10000);
        s30000 = (int) (MainGameView.SCREEN_MUL * 30000);
        s40000 = (int) (MainGameView.SCREEN_MUL * 40000);
        s60000 = (int) (MainGameView.SCREEN_MUL * 60000);
        s70000 = (int) (MainGameView.SCREEN_MUL * 70000);
        s160000 = (int) (MainGameView.SCREEN_MUL * 160000);
        s165000 = (int) (MainGameView.SCREEN_MUL * 165000);
        s180000 = (int) (MainGameView.SCREEN_MUL * 180000);
        s8000 = (int) (MainGameView.SCREEN_MUL * 8000);
        s45000 = (int) (MainGameView.SCREEN_MUL * 45000);
        s53000 = (int) (MainGameView.SCREEN_MUL * 53000);
        s13000 = (int) (MainGameView.SCREEN_MUL * 13000);

        // These limits are compared with squared kick lengths in shootBall and passBall, so they
        // scale with the square of SCREEN_MUL.
        goaliePassMinPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 15000);
        goaliePassMaxPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 60000);
        goalieShootMinPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 75000);
        passCornerMaxPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 78000);
        shootMinPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 95000);
        passHighMaxPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 90000);
        goalieShootMaxPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 186000);
        shootMaxPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 230000);
        // Example: with SCREEN_MUL 1, a ground pass is capped at a squared length of 52000 less
        // PASSING × 200. That is about 228 units before passBall's 1.55 gain.
        passMaxPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 52000);
        passMinPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 15000);
        passOutMaxPower = (int) (MainGameView.SCREEN_MUL * MainGameView.SCREEN_MUL * 22000);
    }

    public boolean wasFouled() {
        return wasFouled;
    }

    public void setWasFouled() {
        this.wasFouled = true;
        wasFouledElapsed = 0;
    }

    public void raisePenalty() {
        this.raisePenalty = true;
    }

    public void setIfWasFouled(boolean wasFouled) {
        this.wasFouled = wasFouled;
    }

    public void setFirstBall() {
        firstBall = true;
    }

    public float getSqrSpeed() {
        return mSpeedX * mSpeedX + mSpeedY * mSpeedY;
    }

    public float getSpeedX() {
        return mSpeedX;
    }

    public float getSpeedY() {
        return mSpeedY;
    }

    public void setView(MainGameView view) {
        mGameView = view;
    }


    /**
     * Scores this spot. Opponents within s200 add (s200 − d), weighted 0.6 when this player is
     * farther than they are from GoalMiddle.get(!mLeftTeam) and 0.15 otherwise. Without the ball,
     * the score loses 0.4 × ball distance and 210 per opponent in the lane to the ball. It also
     * loses the x gap to that goal, plus 70 per opponent in the goal-to-ball lane when the gap is
     * under s300. Example with s200 = 200: an opponent 50 away who is nearer that goal adds 150 ×
     * 0.6 = 90.
     */
    private void evaluatePositionRating() {
        mPositionRating = 0;
        // The list is the opposing team: mRightTeam for a left-team player.
        ArrayList<Player> team = mLeftTeam ? mGameView.mRightTeam : mGameView.mLeftTeam;
        for (Player pl : team) {
            float d = (float) distanceTo(pl.getX(), pl.getY());
            float r = 0.6f;
            // The opponent's isCloserToGoal with his = true measures against the goal this
            // player's own check calls GoalMiddle.get(!mLeftTeam).
            if (!pl.isCloserToGoal(mX, mY, true)) r = 0.15f;
            if (d < s200)
                this.mPositionRating += (s200 - d) * r;
        }


        Point goal = mGameView.GoalMiddle.get(!mLeftTeam);
        // The ball-distance and lane penalties apply whenever someone else, or nobody, holds the
        // ball.
        if (mBall.getOwner() != this) {
            mPositionRating -= mBall.distanceTo(mX, mY) * 0.4f;
            // The lane is a 20° wedge from this spot toward the ball. Opponents within s100 of the
            // ball count twice.
            mPositionRating -= opponentsBetween((int) mX, (int) mY, 20) * 210;
        }
        double gdist = Math.abs(goal.x - mX);
        mPositionRating -= gdist;
        if (gdist < s300) {
            mPositionRating -= opponentsBetween(goal.x, goal.y, 20) * 70;
        }
    }

    /**
     * Chases or contests the ball and ends by calling setDest. Nothing changes while mLost is set.
     * There are three cases: someone holds the ball, the ball is loose in the air, or it is loose
     * on the ground.
     */
    protected void behaveTakeBall() {
        mLookAt = LookState.BALL;
        if (!mLost) {
            Player owner = mBall.getOwner();
            float destx;
            float desty;
            if (owner != null) {
                // go around the owner on the side closer to the middle of the pitch
                float desty1 = mBall.getY() + mBall.getYSpeed() / 3
                        + (mBall.getYSpeed() - mBall.getXSpeed()) * mImageHeight;
                // The two candidate offsets are the ball velocity plus that velocity turned by
                // ±90°, times mImageHeight. For speed (4, 0) they lie 4·mImageHeight ahead and as
                // far to either side, plus a third of a velocity step ahead.
                float desty2 = mBall.getY() + mBall.getYSpeed() / 3
                        + (mBall.getYSpeed() + mBall.getXSpeed()) * mImageHeight;
                if (Math.abs(desty2 - mGameView.Middle.y) < Math.abs(desty1 - mGameView.Middle.y)) {
                    destx = mBall.getX() + mBall.getXSpeed() / 3
                            + (mBall.getXSpeed() - mBall.getYSpeed()) * mImageHeight;
                    desty = desty2;
                } else {
                    destx = mBall.getX() + mBall.getXSpeed() / 3
                            + (mBall.getXSpeed() + mBall.getYSpeed()) * mImageHeight;
                    desty = desty1;
                }
                // Only an opponent's possession triggers a tackle attempt. For a teammate, the
                // order is finished at the end of the method.
                if (isLeftTeam() != owner.isLeftTeam())
                    ballAttack(owner);
            } else {
                // A ball higher than 2 is met where getDownPoint says it comes down.
                if (mBall.getZ() > 2) {
                    Point p = mBall.getDownPoint();
                    destx = p.x;
                    desty = p.y;
                } else {
                    // runWith holds when the ball travels mainly along x, +x for the left team or
                    // −x for the right, with no opponent ahead in the next cells. This player must
                    // also be nearer than the ball to GoalMiddle.get(!mLeftTeam).
                    boolean runWith = false;
                    if (Math.abs(mBall.getXSpeed()) > Math.abs(mBall.getYSpeed())) {
                        if (mLeftTeam && mBall.getXSpeed() > 0 && getFrontOpponentNeighbours().size() == 0
                                && isCloserToGoal(mBall.getX(), mBall.getY(), false)) {
                            runWith = true;
                        } else if (!mLeftTeam && mBall.getXSpeed() < 0 && getFrontOpponentNeighbours().size() == 0
                                && isCloserToGoal(mBall.getX(), mBall.getY(), false)) {
                            runWith = true;
                        }
                    }
                    // spMul is how many ball-velocity steps ahead to aim: 6 when running with the
                    // ball, 0.4 otherwise, and 0 to aim at the ball itself.
                    float spMul = runWith ? 6f : 0.4f;
                    double dst = distanceTo(mBall.getX(), mBall.getY());
                    // Tolerance on squared speeds. The ball counts as not faster when its squared
                    // speed is at most the player's plus dst / 4 when running with it, or plus dst
                    // / 10 otherwise.
                    double speedMargin = runWith ? dst / 4 : dst / 10;
                    // The lead is kept only when the ball is outside the s26 box and faster than
                    // the player. For example, dst 100 without runWith gives margin 10, so a ball
                    // at squared speed 400 against the player's 300 is led.
                    if (!Mathi.contains((int) mX - s26, (int) mY - s26, (int) mX + s26, (int) mY + s26,
                            (int) mBall.getX(), (int) mBall.getY())
                            && !(mBall.getSqrSpeed() <= getSqrSpeed() + speedMargin)) {
                        // an opponent closer to the ball means no running ahead of it
                        Iterator<Player> iterator = mBall.getFollowers().iterator();
                        // "Closer" here means within 1.3 times this player's own distance, so an
                        // opponent slightly farther away also cancels the lead.
                        while (iterator.hasNext()) {
                            Player fol = iterator.next();
                            if (fol != this && fol.isLeftTeam() != mLeftTeam
                                    && fol.distanceTo(mBall.getX(), mBall.getY()) < 1.3 * dst) {
                                spMul = 0;
                                break;
                            }
                        }
                    } else {
                        spMul = 0;
                    }
                    destx = mBall.getX() + mBall.getXSpeed() * spMul;
                    desty = mBall.getY() + mBall.getYSpeed() * spMul;
                    // With a lead, the target is averaged with the interception point from
                    // takeBall whenever that point exists.
                    if (spMul != 0) {
                        Point p = takeBall();
                        if (p != null) {
                            destx = (p.x + destx) / 2;
                            desty = (p.y + desty) / 2;
                        }
                    }
                    // A target off the pitch falls back to the ball's current position.
                    if (!mGameView.PitchSize.contains((int) destx, (int) desty)) {
                        destx = mBall.getX();
                        desty = mBall.getY();
                    }
                }
            }
            setDest(destx, desty);
            // Once a teammate holds the ball, the chase order ends and currentOrderFinished picks
            // what follows.
            if (mBall.getOwner() != null && mBall.getOwner().isLeftTeam() == isLeftTeam())
                currentOrderFinished();
        }
    }


    public elbenia.football.misc.PlayerParams getParams() {
        return params;
    }

    public elbenia.football.misc.PlayerParams params;
    public TeamParams teamParams;

    /**
     * Installs stats and rescales the shared screen-dependent statics for every player.
     */
    public void setParams(elbenia.football.misc.PlayerParams params, TeamParams teamParams, Context context) {
        this.params = params;
        this.teamParams = teamParams;

        // The shadow is static and reloaded on each call, so the last player configured supplies
        // it for all.
        shadow = context.getResources().getDrawable(R.drawable.shdw);
        shadow.setBounds(0, 0, shadow.getIntrinsicWidth(), shadow.getIntrinsicHeight());

        // PLAYER_SIZE is read from mImageHeight at this point, so it takes whatever value that
        // static holds now.
        PLAYER_SIZE = mImageHeight / 2;
        PLAYER_TOUCH_RADIUS = (int) (28 * MainGameView.SCREEN_MUL);
        STOP_RADIUS = (int) (15 * MainGameView.SCREEN_MUL);
        VIEW_X_RANGE = (int) (125 * MainGameView.SCREEN_MUL);
        VIEW_Y_RANGE = (int) (150 * MainGameView.SCREEN_MUL);

        mLookAt = LookState.MOVEMENT;
        POSITION_Y = (int) (MainGameView.SCREEN_MUL * params.positionY);
        POSITION_X = (int) (MainGameView.SCREEN_MUL * params.positionX);
        AGILITY = MainGameView.SCREEN_MUL * params.agility;
        SPEED = MainGameView.SCREEN_MUL * params.speed;
        SHOOTING = MainGameView.SCREEN_MUL * params.shooting;
        INTAKE = MainGameView.SCREEN_MUL * (params.ballIntake + 10) / 2;
        PASSING = MainGameView.SCREEN_MUL * params.passing;
    }

    public byte getNumber() {
        return number;
    }

    public void setNumber(byte number) {
        this.number = number;
    }

    /**
     * Only used when mLookAt is PLACE.
     */
    public void setLookPoint(int x, int y) {
        mLookX = x;
        mLookY = y;
    }

    public void setLookAt(LookState lookAt) {
        mLookAt = lookAt;
    }

    public boolean isInGoalArea() {
        return mGoalArea.contains((int) mX, (int) mY);
    }

    public boolean isPlayerInFrontOf(Player pl, int angle) {
        return isInFront(pl.getX(), pl.getY(), angle);
    }

    /**
     * Builds two boundary rays at mAngle − π/2 − angle and mAngle − π/2 + angle. The point is
     * accepted when Mathi.isLeftFrom on its offset from the player is negative for the first ray
     * and positive for the second.
     */
    public boolean isInFront(float x, float y, int angle) {
        // wykorzystanie iloczynu wektorowego

        double a = Math.toRadians(angle);
        float a1 = (float) x - mX;
        float a2 = (float) y - mY;
        double anglel = mAngle - Math.PI / 2 - a;
        double angler = mAngle - Math.PI / 2 + a;

        double brLx = Math.cos(anglel) * 10;
        double brLy = Math.sin(anglel) * 10;
        double brRx = Math.cos(angler) * 10;
        double brRy = Math.sin(angler) * 10;
        double resultl = Mathi.isLeftFrom(a1, a2, brLx, brLy);
        double resultr = Mathi.isLeftFrom(a1, a2, brRx, brRy);

        return resultl < 0 && resultr > 0;
    }

    /**
     * Counts opponents in an 18° lane from this player past the ball. The aim point lies 12 units
     * beyond the ball on the player-to-ball line. Only opponents closer to that point than 1.25 ×
     * its distance from the player are checked. Each is checked at its position advanced by
     * velocity × dist / 800, and counts twice within s100 of the point.
     */
    public int opponentsBetween() {
        int angle = 18;
        double a = Math.toRadians(angle);
        float diffx = mBall.getX() - mX;
        float diffy = mBall.getY() - mY;
        // Example: with the ball 100 away along +x, div is 0.12 and the aim point sits 12 units
        // past the ball.
        float div = 12 / (float) Math.sqrt(diffx * diffx + diffy * diffy);
        float xs = mBall.getX() + diffx * div;
        float ys = mBall.getY() + diffy * div;
        double dirAng = Math.atan2(ys - mY, xs - mX);
        double anglel = dirAng - Math.PI / 2 - a;
        double angler = dirAng - Math.PI / 2 + a;

        double brLx = Math.cos(anglel) * 10;
        double brLy = Math.sin(anglel) * 10;
        double brRx = Math.cos(angler) * 10;
        double brRy = Math.sin(angler) * 10;
        double passDist = distanceTo(xs, ys);
        int count = 0;
        ArrayList<Player> opps = null;
        if (mLeftTeam) opps = mGameView.mRightTeam;
        else opps = mGameView.mLeftTeam;
        for (Player pl : opps) {
            double dist = pl.distanceTo(xs, ys);
            // For example, with passDist 200, an opponent 240 from the aim point is still checked
            // but one 260 away is not.
            if (1.25 * passDist > dist) {
                float spmul = (float) dist / 800;
                float difx = xs - (pl.getX() + pl.getSpeedX() * spmul);
                float dify = ys - (pl.getY() + pl.getSpeedY() * spmul);
                double resultl = Mathi.isLeftFrom(difx, dify, brLx, brLy);
                double resultr = Mathi.isLeftFrom(difx, dify, brRx, brRy);
                if (resultl < 0 && resultr > 0) {
                    count++;
                    if (dist < s100)
                        count++;
                }
            }
        }
        return count;
    }

    /**
     * Same lane count, but from (x, y) toward the ball with half-angle angle. Candidates are
     * filtered by distance to the ball against 1.25 × the distance from (x, y) to the ball, and
     * the look-ahead divisor is s800.
     */
    public int opponentsBetween(int x, int y, int angle) {
        double a = Math.toRadians(angle);
        double dirAng = Math.atan2(mBall.getY() - y, mBall.getX() - x);
        double anglel = dirAng - Math.PI / 2 - a;
        double angler = dirAng - Math.PI / 2 + a;

        double brLx = Math.cos(anglel) * 10;
        double brLy = Math.sin(anglel) * 10;
        double brRx = Math.cos(angler) * 10;
        double brRy = Math.sin(angler) * 10;
        double passDist = Math.sqrt((x - mBall.getX()) * (x - mBall.getX()) + (y - mBall.getY()) * (y - mBall.getY()));
        int count = 0;
        ArrayList<Player> opps = null;
        if (mLeftTeam) opps = mGameView.mRightTeam;
        else opps = mGameView.mLeftTeam;
        for (Player pl : opps) {
            double dist = pl.distanceTo(mBall.getX(), mBall.getY());
            if (1.25 * passDist > dist) {
                float spmul = (float) dist / s800;
                float difx = mBall.getX() - (pl.getX() + pl.getSpeedX() * spmul);
                float dify = mBall.getY() - (pl.getY() + pl.getSpeedY() * spmul);
                double resultl = Mathi.isLeftFrom(difx, dify, brLx, brLy);
                double resultr = Mathi.isLeftFrom(difx, dify, brRx, brRy);
                if (resultl < 0 && resultr > 0) {
                    count++;
                    if (dist < s100)
                        count++;
                }
            }
        }
        return count;
    }

    /**
     * Narrower 12° lane from this player toward the ball that counts only opponents within 0.8 ×
     * that distance of the ball. passBall calls it on the receiver while the passer holds the
     * ball, so it finds opponents near the passer's end.
     */
    public int opponentsBetweenHighPass() {
        int angle = 12;
        double a = Math.toRadians(angle);
        double dirAng = Math.atan2(mBall.getY() - mY, mBall.getX() - mX);
        double anglel = dirAng - Math.PI / 2 - a;
        double angler = dirAng - Math.PI / 2 + a;

        double brLx = Math.cos(anglel) * 10;
        double brLy = Math.sin(anglel) * 10;
        double brRx = Math.cos(angler) * 10;
        double brRy = Math.sin(angler) * 10;
        double passDist = distanceTo(mBall.getX(), mBall.getY());
        int count = 0;
        ArrayList<Player> opps = null;
        if (mLeftTeam) opps = mGameView.mRightTeam;
        else opps = mGameView.mLeftTeam;
        for (Player pl : opps) {
            double dist = pl.distanceTo(mBall.getX(), mBall.getY());
            if (0.8 * passDist > dist) {
                float spmul = (float) dist / s800;
                float difx = mBall.getX() - (pl.getX() + pl.getSpeedX() * spmul);
                float dify = mBall.getY() - (pl.getY() + pl.getSpeedY() * spmul);
                double resultl = Mathi.isLeftFrom(difx, dify, brLx, brLy);
                double resultr = Mathi.isLeftFrom(difx, dify, brRx, brRy);
                if (resultl < 0 && resultr > 0) {
                    count++;
                    if (dist < s100)
                        count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts opponents inside a 17° wedge at GoalMiddle.get(!mLeftTeam) that opens toward the
     * ball. It has no distance filter or look-ahead, and counts each opponent once.
     */
    public int opponentsToGoal() {
        int angle = 17;
        Point g = mGameView.GoalMiddle.get(!mLeftTeam);
        double a = Math.toRadians(angle);
        double dirAng = Math.atan2(mBall.getY() - g.y, mBall.getX() - g.x);
        double anglel = dirAng - Math.PI / 2 - a;
        double angler = dirAng - Math.PI / 2 + a;

        double brLx = Math.cos(anglel) * 10;
        double brLy = Math.sin(anglel) * 10;
        double brRx = Math.cos(angler) * 10;
        double brRy = Math.sin(angler) * 10;

        int count = 0;
        ArrayList<Player> opps = null;
        if (mLeftTeam) opps = mGameView.mRightTeam;
        else opps = mGameView.mLeftTeam;
        for (Player pl : opps) {
            float difx = pl.getX() - g.x;
            float dify = pl.getY() - g.y;
            double resultl = Mathi.isLeftFrom(difx, dify, brLx, brLy);
            double resultr = Mathi.isLeftFrom(difx, dify, brRx, brRy);
            if (resultl < 0 && resultr > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tests (x, y) against a ray turned 90° from the velocity. With zero speed, atan2 gives 0, so
     * the ray points along +y.
     */
    public boolean isLeftFromMove(float x, float y) {
        float a1 = x - mX;
        float a2 = y - mY;
        double angl = Math.atan2(mSpeedY, mSpeedX) + Math.PI / 2;
        double brLx = Math.cos(angl) * 10;
        double brLy = Math.sin(angl) * 10;
        double result = Mathi.isLeftFrom(a1, a2, brLx, brLy);
        return result > 0;
    }

    /**
     * Applies the same wedge as isInFront to the velocity vector, telling whether the player moves
     * within angle of his facing.
     */
    public boolean looksWhereMoves(int angle) {
        // wykorzystanie iloczynu wektorowego
        double a = Math.toRadians(angle);
        double anglel = mAngle - Math.PI / 2 - a;
        double angler = mAngle - Math.PI / 2 + a;

        double brLx = Math.cos(anglel) * 10;
        double brLy = Math.sin(anglel) * 10;
        double brRx = Math.cos(angler) * 10;
        double brRy = Math.sin(angler) * 10;
        double resultl = Mathi.isLeftFrom(mSpeedX, mSpeedY, brLx, brLy);
        double resultr = Mathi.isLeftFrom(mSpeedX, mSpeedY, brRx, brRy);

        return resultl < 0 && resultr > 0;
    }

    public boolean isSelected() {
        return mSelected || mClSelected;
    }

    /**
     * Counts opponents in the grid cells on a Bresenham line between the two players' cells, both
     * ends included.
     */
    public int nrOpponentsTo(Player pl) {
        //bresenham algoritm
        return bresenhamLine(mGridElm.getX(), mGridElm.getY(), pl.getGridElement().getX(), pl.getGridElement().getY());
    }

    public int nrOpponentsTo(float x, float y) {
        //bresenham algoritm
        GridElement gr = mGameView.mSpaceGrid.getElement(x, y);
        // A point outside the grid counts as no opponents.
        if (gr == null) return 0;
        return bresenhamLine(mGridElm.getX(), mGridElm.getY(), gr.getX(), gr.getY());
    }

    /**
     * Same count, starting from the ball's cell instead of this player's.
     */
    public int ballNrOpponentsTo(float x, float y) {
        //bresenham algoritm
        GridElement bg = mGameView.mSpaceGrid.getElement(mBall.getX(), mBall.getY());
        GridElement gr = mGameView.mSpaceGrid.getElement(x, y);
        if (gr == null) return 0;
        return bresenhamLine(bg.getX(), bg.getY(), gr.getX(), gr.getY());
    }

    /**
     * Collects the opponents registered in the cells that getElementNeighbours returns for this
     * player.
     */
    public ArrayList<Player> getOpponentNeighbours() {
        ArrayList<Player> neighbours = new ArrayList<Player>();
        if (mLeftTeam) {
            for (GridElement elm : mGameView.mSpaceGrid.getElementNeighbours(this)) {
                for (Player pl : elm.getRightTeam()) {
                    neighbours.add(pl);
                }
            }
        } else {
            for (GridElement elm : mGameView.mSpaceGrid.getElementNeighbours(this)) {
                for (Player pl : elm.getLeftTeam()) {
                    neighbours.add(pl);
                }
            }
        }
        return neighbours;
    }

    /**
     * Searches the neighbourhood of the cell one column toward +x for the left team, or −x for the
     * right, and keeps only opponents ahead of this player in x.
     */
    public ArrayList<Player> getFrontOpponentNeighbours() {
        ArrayList<Player> neighbours = new ArrayList<Player>();
        if (mLeftTeam) {
            // mLeftTeam is already true in this branch, so the column offset is +1. In the other
            // branch it is −1.
            for (GridElement elm : mGameView.mSpaceGrid.getNeighbours(mGridElm.getX() + (mLeftTeam ? 1 : -1), mGridElm.getY())) {
                for (Player pl : elm.getRightTeam()) {
                    if (pl.getX() > mX) {
                        neighbours.add(pl);
                    }
                }
            }
        } else {
            for (GridElement elm : mGameView.mSpaceGrid.getNeighbours(mGridElm.getX() + (mLeftTeam ? 1 : -1), mGridElm.getY())) {
                for (Player pl : elm.getLeftTeam()) {
                    if (pl.getX() < mX) {
                        neighbours.add(pl);
                    }
                }
            }
        }
        return neighbours;
    }

    /**
     * Walks the cells from (x1, y1) to (x2, y2) with integer Bresenham steps. It adds
     * getTeamCount(!mLeftTeam) for the start cell and for each cell stepped onto, and missing
     * cells add nothing. Example from (0,0) to (3,1): dx 3, dy 1, ai −4, bi 2, d −1, so the walk
     * visits (1,0), (2,1) and (3,1).
     */
    private int bresenhamLine(int x1, int y1, int x2, int y2) {
        int xi, yi;
        int ai, bi; // zmienne pomocnicze
        int d;
        int x, y;
        int dx, dy;
        int count = 0;

        x = x1;
        y = y1;

        if (x1 < x2) {
            xi = 1;
            dx = x2 - x1;
        } else {
            xi = -1;
            dx = x1 - x2;
        }

        if (y1 < y2) {
            yi = 1;
            dy = y2 - y1;
        } else {
            yi = -1;
            dy = y1 - y2;
        }

        GridElement elm = mGameView.mSpaceGrid.get(x, y);
        if (elm != null) count += elm.getTeamCount(!mLeftTeam);
        // The longer axis advances on every step, and the shorter one only when the error term d
        // is non-negative. Equal endpoints count only the start cell.
        if (dx > dy) {
            ai = (dy - dx) * 2;
            bi = dy * 2;
            d = bi - dx;
            while (x != x2) {
                if (d >= 0) {
                    x += xi;
                    y += yi;
                    d += ai;
                } else {
                    d += bi;
                    x += xi;
                }

                elm = mGameView.mSpaceGrid.get(x, y);
                if (elm != null) count += elm.getTeamCount(!mLeftTeam);
            }
        } else {
            ai = (dx - dy) * 2;
            bi = dx * 2;
            d = bi - dy;
            while (y != y2) {
                if (d >= 0) {
                    x += xi;
                    y += yi;
                    d += ai;
                } else {
                    d += bi;
                    y += yi;
                }
                GridElement elm2 = mGameView.mSpaceGrid.get(x, y);
                if (elm2 != null) count += elm2.getTeamCount(!mLeftTeam);
            }
        }
        return count;
    }

    /**
     * Tests this player's coordinates against two rays 15° either side of the direction from the
     * ball to (tx, ty). It reports true when isLeftFrom is negative for the left ray and positive
     * for the right one.
     */
    public boolean isOnWay(int tx, int ty) {


        float dirx = tx - mBall.getX();
        float diry = ty - mBall.getY();
        double ang = Math.atan2(diry, dirx);
        double ls = Math.toRadians(15);
        int xl = (int) (Math.cos(ang - ls) * 100);
        int yl = (int) (Math.sin(ang - ls) * 100);
        int xr = (int) (Math.cos(ang + ls) * 100);
        int yr = (int) (Math.sin(ang + ls) * 100);
        double dl = Mathi.isLeftFrom(mX, mY, xl, yl);
        double dr = Mathi.isLeftFrom(mX, mY, xr, yr);
        return dl < 0 && dr > 0;
    }

    /**
     * Besides registering in its cell, this installs the grid on the shared view. Go dereferences
     * mGridElm, so this must happen before the first Go.
     */
    public void setGrid(SpaceGrid grid) {
        mGameView.mSpaceGrid = grid;
        mGridElm = grid.getElement(this);
        mGridElm.addPlayer(this);
    }

    public GridElement getGridElement() {
        return mGridElm;
    }


    /**
     * Sets the second selection flag and adjusts orders. Re-selecting an already selected player
     * changes nothing.
     */
    public void setClSelected(boolean selected, boolean nextPass) {
        if (!selected || !mClSelected) {
            Order ord = getOrder();
            // Deselecting an idle player sends him back to POSITION.
            if (!selected && this.noOrders() && !mClSelected) {
                ord.setType(Order.Type.POSITION);
            }
            // The condition reads as (no queued order and not a pass target) or nextPass. A queued
            // order otherwise keeps the current order as it is.
            if (selected && ((mNextOrder == null || mNextOrder.getType() == Order.Type.NONE) && !this.nextPass || nextPass)) {
                // The type is set to GOTO_PLACE before the else-if reads it back. So a selected
                // player who does not hold the ball ends with TAKE_BALL, while the owner keeps
                // GOTO_PLACE a quarter of the ball's velocity ahead.
                if (mBall.getNextOwner() != this && !nextPass) {
                    ord.setType(Order.Type.GOTO_PLACE);
                    if (mBall.getOwner() == this) {
                        ord.setPlace(mX + mBall.getXSpeed() * 0.25f, mY + mBall.getYSpeed() * 0.25f);
                    } else if (getOrderType() != Order.Type.TAKE_BALL) {
                        ord.setType(Order.Type.TAKE_BALL);
                    }
                } else {
                    ord.setType(Order.Type.TAKE_BALL);
                }
            }
            mClSelected = selected;
        }
    }

    public void setJustSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Same order logic as setClSelected, but guarded by isSelected, so a player already selected
     * through either flag is left unchanged.
     */
    public void setSelected(boolean selected, boolean nextPass) {
        if (!selected || !isSelected()) {
            Order ord = getOrder();
            if (!selected && this.noOrders() && !isSelected()) {
                ord.setType(Order.Type.POSITION);
            }
            if (selected && ((mNextOrder == null || mNextOrder.getType() == Order.Type.NONE) && !this.nextPass || nextPass)) {
                if (mBall.getNextOwner() != this && !nextPass) {
                    ord.setType(Order.Type.GOTO_PLACE);
                    if (mBall.getOwner() == this) {
                        ord.setPlace(mX + mBall.getXSpeed() * 0.25f, mY + mBall.getYSpeed() * 0.25f);
                    } else if (getOrderType() != Order.Type.TAKE_BALL) {
                        ord.setType(Order.Type.TAKE_BALL);
                    }
                } else {
                    ord.setType(Order.Type.TAKE_BALL);
                }
            }
            mSelected = selected;
        }
    }

    public float getBallHandling() {
        return params.ballHandling;
    }

    /**
     * A box test, not a circle: the ball may be up to VIEW_X_RANGE away in x and VIEW_Y_RANGE in
     * y.
     */
    public boolean isBallInRange() {
        return Mathi.contains((int) mX - VIEW_X_RANGE,
                (int) mY - VIEW_Y_RANGE,
                (int) mX + VIEW_X_RANGE,
                (int) mY + VIEW_Y_RANGE,
                (int) mBall.getX(), (int) mBall.getY());
    }

    public boolean isPlayerInRange(Player pl) {
        return Mathi.contains((int) mX - VIEW_X_RANGE,
                (int) mY - VIEW_Y_RANGE,
                (int) mX + VIEW_X_RANGE,
                (int) mY + VIEW_Y_RANGE,
                (int) pl.getX(), (int) pl.getY());
    }

    public void setBlock(boolean block) {
        mBlock = block;
    }

    /**
     * Also restarts the timer that Go uses to clear the flag after 0.2 s.
     */
    public void setNoBall(boolean nob) {
        mNoBall = nob;
        mNoBallElapsed = 0;
    }

    public Order.Type getNextOrderType() {
        return mNextOrder == null ? Order.Type.NONE : mNextOrder.getType();
    }

    /**
     * Creates the queued order lazily so callers can fill it in place.
     */
    public Order getNextOrder() {
        if (mNextOrder == null)
            mNextOrder = new Order();
        return mNextOrder;
    }

    public void setBounce(boolean bounce) {
        mBounce = bounce;
        mBounceElapsed = 0;
    }

    public void setLost(boolean lost) {
        mLost = lost;
        mLostElapsed = 0;
    }

    /**
     * Scales POSITION_Y by x position. Within s300 of the far edge (the right edge for the left
     * team) it is halved. Within s400 of the own edge it is POSITION_Y × (s350 + disd) / s750.
     * Otherwise it is unchanged. With SCREEN_MUL 1, POSITION_Y 100 and disd 100, this gives 100 ×
     * 450 / 750 = 60.
     */
    public int countPositionY() {
        int dis;
        int disd;
        if (mLeftTeam) {
            dis = (int) Math.abs(mX - mGameView.PitchSize.right);
            disd = (int) Math.abs(mX - mGameView.PitchSize.left);
        } else {
            dis = (int) Math.abs(mX - mGameView.PitchSize.left);
            disd = (int) Math.abs(mX - mGameView.PitchSize.right);
        }
        // Integer arithmetic multiplies before dividing, so the ratio is not truncated to zero
        // first.
        return (dis < s300) ? (POSITION_Y * s300) / s600 : ((disd < s400) ? POSITION_Y * (s350 + disd) / s750 : POSITION_Y);
    }

    /**
     * Does nothing while both speed components are zero, so a stopped player neither starts nor
     * ends a slide here. A slide starts only when no lockout holds, the ball is in GAME and the
     * squared speed is at least half of SPEED².
     */
    public void setBallAttack(boolean aimAtBall) {
        if (mSpeedX != 0 || mSpeedY != 0)
            if (!aimAtBall || !(this.mNoBall || mBlock || mBall.getState() != Ball.State.GAME)) {
                if (aimAtBall && !mBallAttack) {
                    if (this.getSqrSpeed() < SPEED * SPEED * 0.5)
                        return;
                    // The attack point is the ball 8 velocity steps ahead. The destination is
                    // twice that offset from the player, and the speed is set to 1.2 × SPEED
                    // toward it. Example: player at (0, 0), ball at (100, 0) moving (5, 0) gives
                    // point (140, 0) and destination (280, 0).
                    float attackX = mBall.getX() + mBall.getXSpeed() * 8f;
                    float attackY = mBall.getY() + mBall.getYSpeed() * 8f;
                    float disx = attackX - mX;
                    float disy = attackY - mY;

                    // mDestX/mDestY are written directly, so setDest's clamps do not apply to the
                    // lunge.
                    mDestX = mX + disx * 2f;
                    mDestY = mY + disy * 2f;

                    float mul = 0;
                    float difx = mDestX - mX;
                    float dify = mDestY - mY;
                    float sqr = (float) Math.sqrt(difx * difx + dify * dify);
                    if (sqr != 0)
                        mul = (SPEED / sqr) * 1.2f;
                    mSpeedX = difx * mul;
                    mSpeedY = dify * mul;
                    mGameView.playSlide();
                }
                mBallAttack = aimAtBall;
            }
    }

    public void setImages(Drawable image, Drawable imageKick, Drawable imageSlide) {
        mImage = image;
        mImageKick = imageKick;
        mImageSlide = imageSlide;
    }

    public void setGoAnywhere(boolean goAnywhere) {
        mGoAnywhere = goAnywhere;
    }

    /**
     * True when (x, y) is farther than this player from GoalMiddle.get(mLeftTeam) when his is
     * true, or from GoalMiddle.get(!mLeftTeam) when it is false. The comparison uses squared
     * distances.
     */
    public boolean isCloserToGoal(float x, float y, boolean his) {
        boolean team = his ? mLeftTeam : !mLeftTeam;
        Point p = mGameView.GoalMiddle.get(team);
        float sqr = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
        float sqrpl = (p.x - mX) * (p.x - mX) + (p.y - mY) * (p.y - mY);
        return sqr > sqrpl;

    }

    /**
     * Same test on x distance only.
     */
    public boolean isCloserToGoalX(float x, boolean his) {
        boolean team = his ? mLeftTeam : !mLeftTeam;
        Point p = mGameView.GoalMiddle.get(team);
        double sqr = Math.abs(p.x - x);
        double sqrpl = Math.abs(p.x - mX);
        return sqr > sqrpl;

    }

    /**
     * Squared distance of (x, y) minus the player's own. It is positive when the point is farther
     * from that goal.
     */
    public float howCloserToGoal(float x, float y, boolean his) {
        boolean team = his ? mLeftTeam : !mLeftTeam;
        Point p = mGameView.GoalMiddle.get(team);
        float sqr = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
        float sqrpl = (p.x - mX) * (p.x - mX) + (p.y - mY) * (p.y - mY);
        return sqr - sqrpl;
    }

    public double distanceTo(GameElement ge) {
        float sqr = (ge.getX() - mX) * (ge.getX() - mX) + (ge.getY() - mY) * (ge.getY() - mY);
        return Math.sqrt(sqr);
    }

    @Override
    public double distanceTo(float x, float y) {
        float sqr = (x - mX) * (x - mX) + (y - mY) * (y - mY);
        return Math.sqrt(sqr);
    }

    public double distanceToGoal(boolean his) {
        boolean team = his ? mLeftTeam : !mLeftTeam;
        Point p = mGameView.GoalMiddle.get(team);
        float sqr = (p.x - mX) * (p.x - mX) + (p.y - mY) * (p.y - mY);
        return Math.sqrt(sqr);
    }

    public double distanceXToGoal(boolean his) {
        boolean team = his ? mLeftTeam : !mLeftTeam;
        Point p = mGameView.GoalMiddle.get(team);
        return Math.abs(p.x - mX);
    }

    /**
     * Gives a POSITION order with extra 1 at s170 from the centre on this team's side, and faces
     * +x or −x. It runs Behave once and jumps to whatever destination that leaves. Speed is not
     * reset, and sent-off players are skipped.
     */
    public void teleportToStartupPosition() {
        if (!goAway) {
            Order ord = getOrder();
            ord.setType(Order.Type.POSITION);
            ord.extra = 1;
            int x = mGameView.Middle.x;
            ord.setPlace(x + (mLeftTeam ? -s170 : s170), mGameView.Middle.y);
            mAngle = mLeftTeam ? 0 : Math.PI;
            this.Behave();
            mX = mDestX;
            mY = mDestY;
        }

    }

    /**
     * Returns whether the sprite was drawn. It is false when off screen, where only own-side edge
     * markers may appear.
     */
    public boolean Draw(Canvas canvas, boolean pause) {
        // Order overlays appear only for mSelected outfield players while not paused. They are a
        // green line to the current target, a ring for COVER_OPPONENT, and a yellow line to a
        // queued GOTO_PLACE.
        if (mSelected && !pause && params.function != Function.GOALKEEPER) {

            if (mOrder.getType() == Order.Type.GOTO_PLACE || mOrder.getType() == Order.Type.PASS_GOTO) {
                paint.setColor(0xff00ff00);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(s4);
                if (mGameView.transparentLines) paint.setAlpha(TRANSPARENCY);
                canvas.drawLine(mX, mY, mOrder.getX(), mOrder.getY(), paint);
                canvas.drawCircle(mOrder.getX(), mOrder.getY(), 4 * MainGameView.SCREEN_MUL, paint);
            } else if (mOrder.getType() == Order.Type.TAKE_BALL) {
                paint.setColor(0xff00ff00);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(s4);
                if (mGameView.transparentLines) paint.setAlpha(TRANSPARENCY);
                canvas.drawLine(mX, mY, mBall.getX(), mBall.getY(), paint);
            } else if (mOrder.getType() == Order.Type.COVER_OPPONENT) {
                Player pl = mOrder.getPlayerTarget();
                paint.setColor(0xff00ff00);
                paint.setStrokeWidth(s4);
                paint.setStyle(Paint.Style.STROKE);
                if (mGameView.transparentLines) paint.setAlpha(TRANSPARENCY);
                canvas.drawLine(mX, mY, pl.getX(), pl.getY(), paint);
                canvas.drawCircle(pl.getX(), pl.getY(), mImageHeight, paint);
            }
            if (this.getNextOrderType() == Order.Type.GOTO_PLACE) {
                paint.setColor(0xffffff00);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(s4);
                if (mGameView.transparentLines) paint.setAlpha(TRANSPARENCY);
                canvas.drawLine(mX, mY, mNextOrder.getX(), mNextOrder.getY(), paint);
                canvas.drawCircle(mNextOrder.getX(), mNextOrder.getY(), s4, paint);
            }
        }


        boolean drawn = true;
        // Markers are drawn only for off-screen players on the human-controlled side who have no
        // card.
        if (!mGameView.ScreenRect.contains((int) mX, (int) mY)) {
            drawn = false;
            // off-screen own players are shown as markers at the screen edge
            if (mGameView.mPlayerLeft == mLeftTeam && mGameView.playerEnabled && params.penalty == 0) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(teamParams.mainColor);
                boolean notnull = false;
                // wh is the marker half-size: PLAYER_TOUCH_RADIUS / 6, shrunk by the distance
                // beyond the edge over s300, plus 3. Example: radius 28 gives 4, and a player 150
                // beyond the edge with s300 = 300 gives 4 × 0.5 = 2, so wh is 5.
                int wh = PLAYER_TOUCH_RADIUS / 6;
                int dist = PLAYER_TOUCH_RADIUS;
                if (mGameView.UpRect.contains((int) mX, (int) mY)) {
                    notnull = true;
                    wh = (int) (wh * ((s300 - Math.abs(mGameView.ScreenRect.top - mY)) / s300)) + 3;
                    Mathi.recf.set(mX - wh,
                            mGameView.ScreenRect.top + s10 + dist - wh,
                            mX + wh,
                            mGameView.ScreenRect.top + s10 + dist + wh);
                } else if (mGameView.DownRect.contains((int) mX, (int) mY)) {
                    notnull = true;
                    wh = (int) (wh * ((s300 - Math.abs(mGameView.ScreenRect.bottom - mY)) / s300)) + 3;
                    Mathi.recf.set(mX - wh,
                            mGameView.ScreenRect.bottom - s10 - wh - dist,
                            mX + wh,
                            mGameView.ScreenRect.bottom - s10 - dist + wh);
                } else if (mGameView.LeftRect.contains((int) mX, (int) mY)) {
                    notnull = true;
                    wh = (int) (wh * ((s300 - Math.abs(mGameView.ScreenRect.left - mX)) / s300)) + 3;
                    Mathi.recf.set(mGameView.ScreenRect.left + s10 + dist - wh,
                            mY - wh,
                            mGameView.ScreenRect.left + s10 + wh + dist,
                            mY + wh);
                } else if (mGameView.RightRect.contains((int) mX, (int) mY)) {
                    notnull = true;
                    wh = (int) (wh * ((s300 - Math.abs(mGameView.ScreenRect.right - mX)) / s300)) + 3;
                    Mathi.recf.set(mGameView.ScreenRect.right - s10 - wh - dist,
                            mY - wh,
                            mGameView.ScreenRect.right - s10 - dist + wh,
                            mY + wh);
                }
                // The team-colour outline is drawn first, and a selection or pass-target outline
                // goes over it.
                if (notnull) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(s5);
                    if (mGameView.transparentLines) paint.setAlpha(TRANSPARENCY2);
                    canvas.drawRoundRect(Mathi.recf, 3, 3, paint);
                    if (mSelected) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(0xFFFF00FF);
                        paint.setStrokeWidth(s2);
                        canvas.drawRoundRect(Mathi.recf, 3, 3, paint);
                    } else if (nextPass && mGameView.mPlayerLeft == mLeftTeam) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(0xffffff00);
                        paint.setStrokeWidth(s2);
                        canvas.drawRoundRect(Mathi.recf, 3, 3, paint);
                    }
                }
            }
        } else {
            // Everything below is drawn relative to the sprite's top-left corner.
            canvas.save();
            canvas.translate(mX - (mImageWidth / 2), mY - (mImageHeight / 2));

            // The fouled icon takes precedence over the injury icon. Cards are drawn in the same
            // spot above the sprite.
            if (wasFouled) {
                canvas.save();
                canvas.translate(0, -mImageHeight);
                fouledImg.draw(canvas);
                canvas.restore();
            } else if (params.injury > 0) {
                canvas.save();
                canvas.translate(0, -mImageHeight);
                injuredImg.draw(canvas);
                canvas.restore();
            }
            // Penalty values from 1 up to REDCARD − 1 show ycardImg, and REDCARD and above show
            // rcardImg.
            if (params.penalty > 0 && params.penalty < General.REDCARD) {
                canvas.save();
                canvas.translate(0, -mImageHeight);
                ycardImg.draw(canvas);
                canvas.restore();
            }
            if (params.penalty >= General.REDCARD) {
                canvas.save();
                canvas.translate(0, -mImageHeight);
                rcardImg.draw(canvas);
                canvas.restore();
            }
            // The selection ring turns red when this player holds the ball.
            if (mSelected) {
                paint.setColor(0xFFFF00FF);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(s4);
                if (mBall.getOwner() == this)
                    paint.setColor(0xFFff0000);
                canvas.drawCircle(mImageWidth / 2, mImageHeight / 2, (int) ((mImageWidth / 2) * 1.3f), paint);

                // The arc starts at the top and sweeps counter-clockwise in proportion to
                // MainGameView.slowLeft.
                if (MainGameView.slowMode) {
                    paint.setColor(0xff0000ff);
                    Mathi.recf.set(-s3, -s3, s23, s23);
                    canvas.drawArc(Mathi.recf, -90, -360.0f * MainGameView.slowLeft, false, paint);
                }

                // The crosshair sits at a third of the offset to the current or queued SHOOT
                // target, measured from the sprite corner.
                if (getOrderType() == Order.Type.SHOOT || (mNextOrder != null && mNextOrder.getType() == Order.Type.SHOOT)) {
                    paint.setColor(0xff000000);
                    int x, y;
                    if (getOrderType() == Order.Type.SHOOT || mNextOrder == null) {
                        x = (int) (getOrder().getX() - mX) / 3;
                        y = (int) (getOrder().getY() - mY) / 3;
                    } else {
                        x = (int) (mNextOrder.getX() - mX) / 3;
                        y = (int) (mNextOrder.getY() - mY) / 3;
                    }
                    paint.setStrokeWidth(s3);
                    canvas.drawCircle(x, y, s8, paint);
                    canvas.drawLine(x - s11, y, x - s4, y, paint);
                    canvas.drawLine(x, y - s11, x, y - s4, paint);
                    canvas.drawLine(x + s4, y, x + s11, y, paint);
                    canvas.drawLine(x, y + s4, x, y + s11, paint);
                }

            } else if (nextPass && mGameView.mPlayerLeft == mLeftTeam) {
                paint.setColor(0xffffff00);
                paint.setStrokeWidth(s4);
                paint.setStyle(Paint.Style.STROKE);
                if (mGameView.transparentLines) paint.setAlpha(TRANSPARENCY);
                canvas.drawCircle(mImageWidth / 2, mImageWidth / 2, (mImageWidth / 2) * 1.3f, paint);
            }

            // Rotation comes after the icons and rings, so only the sprite turns with mAngle.
            canvas.rotate((float) Math.toDegrees(mAngle), mImageWidth / 2, mImageHeight / 2);


            // Sprite choice: slide while tackling, kick during the mNoBall lockout, otherwise the
            // normal image.
            if (this.mBallAttack) {
                mImageSlide.draw(canvas);
            } else if (this.mNoBall) {
                mImageKick.draw(canvas);
            } else {
                mImage.draw(canvas);
            }


            canvas.restore();
        }
        return drawn;
    }

    protected static Drawable shadow;

    /**
     * The shadow offset is s4 while sliding and s7 otherwise. Returns false when the player is off
     * screen.
     */
    public boolean DrawShadow(Canvas canvas) {
        boolean ball = true;
        if (mGameView.ScreenRect.contains((int) mX, (int) mY)) {

            canvas.save();
            canvas.translate(mX - (mImageWidth / 2), mY - (mImageHeight / 2));
            if (this.mBallAttack)
                canvas.translate(s4, s4);
            else
                canvas.translate(s7, s7);
            shadow.draw(canvas);

            canvas.restore();
        } else {
            ball = false;
        }
        return ball;
    }


    /**
     * Replacing a queued PASS clears nextPass on its target, unless the new order targets the same
     * player with a type other than GOTO_PLACE.
     */
    public void setNextOrder(Order order) {
        if (mNextOrder != null && mNextOrder.getType() == Order.Type.PASS) {
            Player targ = mNextOrder.getPlayerTarget();
            if (targ != null && (targ != order.getPlayerTarget() || order.getType() == Order.Type.GOTO_PLACE)) {
                targ.nextPass = false;
            }
        }
        mNextOrder = order;
        // Timestamp for Go's 2000 ms expiry of the queued order.
        mNextTime = System.currentTimeMillis();
    }

    @Override
    public float getX() {
        return mX;
    }

    /**
     * Also refreshes the grid's tracked x extremes for this team, which setDest reads.
     */
    public void setX(float x) {
        mX = x;
        mPrevX = x;
        if (this.mLeftTeam) {
            mGameView.mSpaceGrid.checkLeftMinX(this);
            mGameView.mSpaceGrid.checkLeftMaxX(this);
        } else {
            mGameView.mSpaceGrid.checkRightMinX(this);
            mGameView.mSpaceGrid.checkRightMaxX(this);
        }
    }

    @Override
    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
        mPrevY = y;
    }

    public boolean isLeftTeam() {
        return mLeftTeam;
    }

    public void setLeftTeam(boolean leftTeam) {
        this.mLeftTeam = leftTeam;
    }

    public float getDestX() {
        return mDestX;
    }

    /**
     * Stores the target and, unless mGoAnywhere is set, clamps it in order: pitch edges, then the
     * other team's x line, then a set-piece zone picked by the ball state.
     */
    public void setDest(float x, float y) {
        mDestX = x;
        mDestY = y;
        // The pitch clamp puts the target s15 inside the edge it crossed.
        if (!mGoAnywhere) {
            if (mDestX < mGameView.PitchSize.left)
                mDestX = mGameView.PitchSize.left + s15;
            if (mDestX > mGameView.PitchSize.right)
                mDestX = mGameView.PitchSize.right - s15;
            if (mDestY < mGameView.PitchSize.top)
                mDestY = mGameView.PitchSize.top + s15;
            if (mDestY > mGameView.PitchSize.bottom)
                mDestY = mGameView.PitchSize.bottom - s15;

            // minx is the other team's tracked x extreme from the grid.
            float minx;
            if (this.mLeftTeam)
                minx = mGameView.mSpaceGrid.getRightMinX();
            else minx = mGameView.mSpaceGrid.getLeftMinX();

            // The target's x may not pass minx when another player owns the ball and is either an
            // opponent or a teammate not beyond minx toward GoalMiddle.get(!mLeftTeam).
            if (mBall.getOwner() != null
                    && mBall.getOwner() != this
                    && (mBall.getOwner().isLeftTeam() != this.mLeftTeam
                    || !mBall.getOwner().isCloserToGoalX(minx, false))) {
                if (this.mLeftTeam) {
                    if (mDestX > minx) mDestX = minx;

                } else {
                    if (mDestX < minx) mDestX = minx;
                }
            }


            // Exclusion radii: FOUL_RAD around the centre at kick-off and around a free kick,
            // CORN_RAD around corners and throw-ins, and GK_RAD in front of the goal for
            // goalkeeper kicks.
            final int FOUL_RAD = s90;
            final int CORN_RAD = s70;
            final int GK_RAD = s200;
            Mathi.rec.set(mGameView.Middle.x - FOUL_RAD, mGameView.Middle.y - FOUL_RAD,
                    mGameView.Middle.x + FOUL_RAD, mGameView.Middle.y + FOUL_RAD);
            if (mBall.getState() == Ball.State.BEGIN_LEFT
                    || mBall.getState() == Ball.State.BEGIN_RIGHT) {
                // At kick-off, a target inside the centre square goes to its edge on the player's
                // side. Example with SCREEN_MUL 1, centre (400, 240) and a left player aiming at
                // (420, 300): the point lies in the 310–490 by 150–330 square, so x becomes 310.
                if (Mathi.rec.contains((int) mDestX, (int) mDestY)) {
                    if (mLeftTeam)
                        mDestX = mGameView.Middle.x - FOUL_RAD;
                    else
                        mDestX = mGameView.Middle.x + FOUL_RAD;
                }


                // A target still across the halfway line goes to the square's edge if it is within
                // the square's y band, and to the line itself otherwise.
                if (mLeftTeam && mDestX > mGameView.Middle.x) {
                    if (mDestY > Mathi.rec.top && mDestY < Mathi.rec.bottom)
                        mDestX = Mathi.rec.centerX() - FOUL_RAD;
                    else
                        mDestX = mGameView.Middle.x;
                } else if (!mLeftTeam && mDestX < mGameView.Middle.x) {
                    if (mDestY > Mathi.rec.top && mDestY < Mathi.rec.bottom)
                        mDestX = Mathi.rec.centerX() + FOUL_RAD;
                    else
                        mDestX = mGameView.Middle.x;
                }
            } else if (mBall.getState() == Ball.State.FOUL_LEFT || mBall.getState() == Ball.State.FOUL_RIGHT) {
                Rect right = mGameView.GoalArea.get(false);
                Rect left = mGameView.GoalArea.get(true);
                boolean penalty = false;
                Player own = mBall.getOwner();
                // A free kick taken from inside the defenders' goal area is treated as a penalty.
                // Every outfield player beyond that area's front edge plus mImageHeight is sent to
                // that line. The test uses the current x, not the target.
                if (mBall.getState() == Ball.State.FOUL_LEFT && own != null && right.contains((int) own.getX(), (int) own.getY())) {
                    penalty = true;
                    if (params.function != elbenia.football.game.Player.Function.GOALKEEPER
                            && mX > (right.left - mImageHeight))
                        mDestX = right.left - mImageHeight;
                } else if (mBall.getState() == Ball.State.FOUL_RIGHT && own != null && left.contains((int) own.getX(), (int) own.getY())) {
                    penalty = true;
                    if (params.function != elbenia.football.game.Player.Function.GOALKEEPER
                            && mX < (left.right + mImageHeight))
                        mDestX = left.right + mImageHeight;
                }
                // Otherwise, defenders at the free kick (right team on FOUL_LEFT, left team on
                // FOUL_RIGHT) without WALL or POSITION orders are moved out to FOUL_RAD from the
                // ball.
                if (!penalty && params.function != Function.GOALKEEPER
                        && (getOrderType() != Order.Type.WALL && getOrderType() != Order.Type.POSITION)
                        && (mBall.getState() == Ball.State.FOUL_LEFT && !mLeftTeam
                        || mBall.getState() == Ball.State.FOUL_RIGHT && mLeftTeam)) {
                    double disX = distanceTo(mBall.getX(), mBall.getY());
                    if (disX < FOUL_RAD) {
                        float disx = mX - mBall.getX();
                        float disy = mY - mBall.getY();
                        // The projection starts from the current position, not the requested
                        // target. Ball at (0, 0), player at (30, 40) and FOUL_RAD 90 give mull 1.8
                        // and target (54, 72).
                        double mull = FOUL_RAD / disX;
                        mDestX = mBall.getX() + (int) (disx * mull);
                        mDestY = mBall.getY() + (int) (disy * mull);
                    }

                }
            } else if (mBall.getState() == Ball.State.CORNER_LEFT_UP || mBall.getState() == Ball.State.CORNER_LEFT_DOWN
                    || mBall.getState() == Ball.State.CORNER_RIGHT_UP || mBall.getState() == Ball.State.CORNER_RIGHT_DOWN
                    || mBall.getState() == Ball.State.OUT_UP_LEFT
                    || mBall.getState() == Ball.State.OUT_UP_RIGHT
                    || mBall.getState() == Ball.State.OUT_DOWN_LEFT
                    || mBall.getState() == Ball.State.OUT_DOWN_RIGHT) {

                // Corners and throw-ins move a target within CORN_RAD of the ball to the box edge
                // on the pitch side. For CORNER_LEFT_DOWN, x becomes at least the right edge and y
                // at most the top edge.
                Mathi.rec.set((int) mBall.getX() - CORN_RAD, (int) mBall.getY() - CORN_RAD,
                        (int) mBall.getX() + CORN_RAD, (int) mBall.getY() + CORN_RAD);
                if (Mathi.rec.contains((int) mDestX, (int) mDestY)) {
                    if (mBall.getState() == Ball.State.CORNER_LEFT_DOWN) {
                        if (mDestX < Mathi.rec.right)
                            mDestX = Mathi.rec.right;
                        if (mDestY > Mathi.rec.top)
                            mDestY = Mathi.rec.top;
                    } else if (mBall.getState() == Ball.State.CORNER_LEFT_UP) {
                        if (mDestX < Mathi.rec.right)
                            mDestX = Mathi.rec.right;
                        if (mDestY < Mathi.rec.bottom)
                            mDestY = Mathi.rec.bottom;
                    } else if (mBall.getState() == Ball.State.CORNER_RIGHT_DOWN) {
                        if (mDestX > Mathi.rec.left)
                            mDestX = Mathi.rec.left;
                        if (mDestY > Mathi.rec.top)
                            mDestY = Mathi.rec.top;
                    } else if (mBall.getState() == Ball.State.CORNER_RIGHT_UP) {
                        if (mDestX > Mathi.rec.left)
                            mDestX = Mathi.rec.left;
                        if (mDestY < Mathi.rec.bottom)
                            mDestY = Mathi.rec.bottom;
                    } else if (mBall.getState() == Ball.State.OUT_DOWN_LEFT || mBall.getState() == Ball.State.OUT_DOWN_RIGHT) {
                        if (mDestY > Mathi.rec.top)
                            mDestY = Mathi.rec.top;
                        if (mDestX < mGameView.PitchSize.left)
                            mDestX = mGameView.PitchSize.left;
                        else if (mDestX > mGameView.PitchSize.right)
                            mDestX = mGameView.PitchSize.right;

                    } else if (mBall.getState() == Ball.State.OUT_UP_LEFT || mBall.getState() == Ball.State.OUT_UP_RIGHT) {
                        if (mDestY < Mathi.rec.bottom)
                            mDestY = Mathi.rec.bottom;
                        if (mDestX < mGameView.PitchSize.left)
                            mDestX = mGameView.PitchSize.left;
                        else if (mDestX > mGameView.PitchSize.right)
                            mDestX = mGameView.PitchSize.right;
                    }
                }
            } else if (mBall.getState() == Ball.State.GOALKEEPER_LEFT) {
                // Goalkeeper kicks keep every target at least GK_RAD in front of that goal's
                // middle.
                Point p = mGameView.GoalMiddle.get(true);
                if (mDestX < p.x + GK_RAD)
                    mDestX = p.x + GK_RAD;
            } else if (mBall.getState() == Ball.State.GOALKEEPER_RIGHT) {
                Point p = mGameView.GoalMiddle.get(false);
                if (mDestX > p.x - GK_RAD)
                    mDestX = p.x - GK_RAD;
            }
        }
    }

    public float getDestY() {
        return mDestY;
    }

    public boolean isLost() {
        return mLost;
    }

    public boolean isNoBall() {
        return mNoBall;
    }

    /**
     * Restarts the timer that passBall reads for the easy-level delay.
     */
    public void resetIntake() {
        mBallIntakeTime = 0;
    }

    public boolean isAttackingBall() {
        return mBallAttack;
    }

    /**
     * Sets the flag without setBallAttack's lunge, speed change or slide sound.
     */
    public void setOnlyBallAttack(boolean attack) {
        mBallAttack = attack;
    }


    /**
     * Network-side move. It only integrates velocity, scaling by ballHandling when holding the
     * ball, with no steering, timers or grid update.
     */
    @Override
    public void NetGo(float elapsed) {
        float elapsedMoveX = mSpeedX * elapsed;
        float elapsedMoveY = mSpeedY * elapsed;
        if (mBall.getOwner() == this) {
            mX += params.ballHandling * elapsedMoveX;
            mY += params.ballHandling * elapsedMoveY;
        } else {
            mX += elapsedMoveX;
            mY += elapsedMoveY;
        }
    }

    /**
     * Commits a staged crash speed, then snapshots the current speed. Staging lets each player in
     * a collision use the other's velocity from before the crash.
     */
    public void switchCrashSpeed() {
        if (mCrashed) {
            mCrashed = false;
            mSpeedX = mNewSpeedX;
            mSpeedY = mNewSpeedY;
        }
        mNewSpeedX = mSpeedX;
        mNewSpeedY = mSpeedY;
    }

    private void addCrash(float speedX, float speedY) {
        mCrashed = true;
        mNewSpeedX = speedX;
        mNewSpeedY = speedY;
    }

    @Override
    public void Go(float elapsed) {

        mBallIntakeTime += elapsed;
        // The rating uses positions from before this frame's move.
        evaluatePositionRating();

        // A queued order lapses when another player holds the ball, when this player is unselected
        // and the order is not a PASS, or after 2000 ms. Its target then loses nextPass.
        if (mNextOrder != null && mNextOrder.getType() != Order.Type.NONE
                && (mBall.getOwner() != this && mBall.getOwner() != null
                || !isSelected() && mNextOrder.getType() != Order.Type.PASS
                || mNextTime + 2000 < System.currentTimeMillis())) {
            mNextOrder.setType(Order.Type.NONE);
            Player targ = mNextOrder.getPlayerTarget();
            if (targ != null) {
                targ.nextPass = false;
            }
        }
        // Each lockout times out on its own, in seconds: mLost after lostTime, the others after
        // fixed limits.
        if (mLost) {
            mLostElapsed += elapsed;
            if (mLostElapsed > lostTime) {
                mLostElapsed = 0;
                mLost = false;
            }
        }
        if (wasFouled) {
            wasFouledElapsed += elapsed;
            if (wasFouledElapsed > 0.8) {
                wasFouled = false;
            }
        }
        if (mNoBall) {
            mNoBallElapsed += elapsed;

            if (mNoBallElapsed > 0.2) {
                mNoBallElapsed = 0;
                mNoBall = false;
            }
        }
        // Grows every frame, and touchBall resets it when it returns 1 or 2.
        noFoul += elapsed;
        if (fouled) {
            fouledElapsed += elapsed;
            if (fouledElapsed > 0.6) {
                // The foul is only whistled when the ball is loose or held by the fouler's side;
                // if the victim's side still has it, play goes on. A kick-off state counts only
                // when it follows a goal by the fouler's side; after the final whistle none is.
                if (mBall.getState() != Ball.State.ROUND_OVER &&
                        (mBall.getOwner() == null || mBall.getOwner().isLeftTeam() == mLeftTeam) &&
                        ((mBall.getState() == Ball.State.BEGIN_LEFT && !mLeftTeam) ||
                                (mBall.getState() == Ball.State.BEGIN_RIGHT && mLeftTeam) ||
                                (mBall.getState() != Ball.State.BEGIN_LEFT && mBall.getState() != Ball.State.BEGIN_RIGHT))) {
                    // a goal scored right after the foul is taken back
                    if (mBall.getState() == Ball.State.BEGIN_LEFT && !mLeftTeam) {
                        // Rolls back the last recorded goal: the score, the last entries of the
                        // shooter and time lists, and the last toucher's goal count.
                        mGameView.mGoalsRight--;
                        mGameView.goalHurray = false;
                        mGameView.rightGoalsShooters.remove(mGameView.rightGoalsShooters.size() - 1);
                        mGameView.rightGoalsTime.remove(mGameView.rightGoalsTime.size() - 1);
                        mBall.getLastTouch().params.goals--;
                    }
                    if (mBall.getState() == Ball.State.BEGIN_RIGHT && mLeftTeam) {
                        mGameView.mGoalsLeft--;
                        mGameView.goalHurray = false;
                        mGameView.leftGoalsShooters.remove(mGameView.leftGoalsShooters.size() - 1);
                        mGameView.leftGoalsTime.remove(mGameView.leftGoalsTime.size() - 1);
                        mBall.getLastTouch().params.goals--;
                    }
                    mGameView.playWhistleShort();
                    // In league games, a card is given only when the foul roll asked for one. A
                    // first card sets penalty 1, and a second sends the player off.
                    if (mGameView.league && raisePenalty) {
                        raisePenalty = false;
                        if (params.penalty == 0) {
                            params.penalty = 1;
                        } else if (params.penalty > 0) {
                            params.penalty = General.REDCARD + 2;
                            this.setNoBall(true);
                            this.setBlock(true);
                            this.setGoAnywhere(true);
                            if (this.isSelected()) mGameView.selectPlayer(null, false);
                            this.goAway = true;
                            mOrder.setType(Order.Type.GOTO_PLACE);
                            mOrder.setPlace(500, -400);
                            mGameView.considerLeagueWalkover();
                        }
                    }
                    // FOUL_RIGHT follows a left-team fouler. In that state setDest keeps left-team
                    // players FOUL_RAD from the ball.
                    BigGiantHead.foulPlace = foulPlace;
                    mBall.setState(mLeftTeam ? Ball.State.FOUL_RIGHT : Ball.State.FOUL_LEFT);
                }
                // The pending foul is dropped whether or not it was whistled.
                fouled = false;
                raisePenalty = false;
            }
        }
        if (mBounce) {
            mBounceElapsed += elapsed;
            if (mBounceElapsed > 0.3) {
                mBounceElapsed = 0;
                mBounce = false;
            }
        }


        // Behave runs after the timers, so it sees this frame's lockouts. Its setDest target is
        // steered toward just below.
        Behave();

        float mul = 0;
        float sqr = (float) Math.sqrt((mDestX - mX)
                        * (mDestX - mX)

                        + (mDestY - mY)
                        * (mDestY - mY)
        );
        // Acceleration is normalised to a 0.03 s frame, so elapsed 0.015 gives elMul 0.5.
        float elMul = elapsed / 0.03f;
        float sp = SPEED;
        // Injured players run at half speed.
        if (params.injury > 0) sp = SPEED / 2;
        if (sqr != 0)
            mul = sp / sqr;

        // Steering works per axis toward a target velocity of SPEED along the line to the target.
        // The step is AGILITY, or up to 2.5 × AGILITY (capped at the remaining gap) when a
        // negative speed must rise or a positive one fall. Example with AGILITY 2: speed −10
        // toward 5 changes by 5 × elMul, and speed 3 toward 5 changes by 2 × elMul.
        if (!mBallAttack) {
            float targetSpeedX = (mDestX - mX) * mul;
            float targetSpeedY = (mDestY - mY) * mul;
            float sx = 0;
            float sy = 0;
            if (targetSpeedX > mSpeedX) {
                if (mSpeedX < 0) {
                    if (Math.abs(targetSpeedX - mSpeedX) > AGILITY * 2.5f)
                        sx = AGILITY * 2.5f;
                    else
                        sx = Math.abs(targetSpeedX - mSpeedX);
                } else
                    sx = AGILITY;
            } else if (targetSpeedX < mSpeedX) {
                if (mSpeedX > 0) {
                    sx = -(Math.abs(targetSpeedX - mSpeedX) > AGILITY * 2.5f ? AGILITY * 2.5f : Math.abs(targetSpeedX - mSpeedX));
                } else {
                    sx = -AGILITY;

                }
            }
            if (targetSpeedY > mSpeedY) {
                if (mSpeedY < 0) {
                    if (Math.abs(targetSpeedY - mSpeedY) > AGILITY * 2.5f)
                        sy = AGILITY * 2.5f;
                    else
                        sy = Math.abs(targetSpeedY - mSpeedY);
                } else
                    sy = AGILITY;
            } else if (targetSpeedY < mSpeedY) {
                if (mSpeedY > 0) {
                    sy = -(Math.abs(targetSpeedY - mSpeedY) > AGILITY * 2.5f ? AGILITY * 2.5f : Math.abs(targetSpeedY - mSpeedY));

                } else {
                    sy = -AGILITY;

                }
            }

            mSpeedX = mSpeedX + sx * elMul;
            mSpeedY = mSpeedY + sy * elMul;
        } else {
            // While sliding with fouls enabled, being within PLAYER_SIZE of an opponent registered
            // in the same cell may become a foul.
            if (mGameView.fouls) {
                ArrayList<Player> ops = this.mGridElm.getTeam(!mLeftTeam);
                for (Player pl : ops) {
                    if (pl != this) {
                        Mathi.rec.set((int) pl.getX() - PLAYER_SIZE, (int) pl.getY() - PLAYER_SIZE,
                                (int) pl.getX() + PLAYER_SIZE, (int) pl.getY() + PLAYER_SIZE);
                        if (Mathi.rec.contains((int) mX, (int) mY)) {

                            float foulLevel = 0.030f;
                            if (mGameView.league) {
                                foulLevel = 0.033f + params.agressivness * 0.001f;
                            }
                            // The roll happens every frame with probability foulLevel: 0.030, or
                            // 0.033 + 0.001 × params.agressivness in a league. It needs 0.4 s
                            // without a ball touch, and the opponent must not be within 90° in
                            // front of this player.
                            if (Math.random() < foulLevel && noFoul > 0.4 && !isPlayerInFrontOf(pl, 90)) {
                                // The victim loses the ball and gets the mLost lockout. The
                                // whistle waits 0.6 s in the foul branch above.
                                pl.setLost(true);
                                if (mBall.getOwner() == pl) mBall.setOwner(null);
                                pl.setWasFouled();
                                fouledElapsed = 0;
                                fouled = true;
                                foulPlace = new Point((int) pl.getX(), (int) pl.getY());

                                if (mGameView.league) {
                                    // The card chance is (params.agressivness + 1) / 50 for
                                    // outfield players. For example, 4 gives 10%.
                                    int agrs = (int) (Math.random() * 50);
                                    if (agrs < params.agressivness + 1 && params.function != Function.GOALKEEPER) {
                                        raisePenalty();
                                    }
                                    // Injury check: a roll from 0 to 69 below injurability + 1 +
                                    // (age − 17) × 0.35 injures the victim, and lower rolls injure
                                    // worse. Example with injurability 4 and age 27: the bonus is
                                    // 3 and the threshold 8, and a roll of 2 gives is 1.2 and
                                    // injury (byte)(1 + 5 × 1.2 × 0.34) = 3.
                                    int injr = (int) (Math.random() * 70);
                                    int inj = (int) (((float) (pl.params.age - 17)) * 0.35f);
                                    if (injr < pl.params.injurability + 1 + inj) {
                                        float is = (float) ((float) (pl.params.injurability + 1 + inj - injr) / (float) (pl.params.injurability + 1));
                                        pl.params.injury = (byte) (1 + ((float) (pl.params.injurability + 1) * is) * 0.34f);

                                        mGameView.considerLeagueWalkover();
                                    }

                                }

                                break;
                            }
                        }
                    }
                }
            }

            // Sliding decays speed by 4% per 0.03 s and ends the slide once both axes fall below
            // s50.
            double slMul = Math.pow(0.96, elMul);
            mSpeedX *= slMul;
            mSpeedY *= slMul;
            if (Math.abs(mSpeedX) < s50 && Math.abs(mSpeedY) < s50)
                this.setBallAttack(false);
        }

        float elapsedMoveX = mSpeedX * elapsed;
        float elapsedMoveY = mSpeedY * elapsed;

        // Collision checks run only while facing within 30° of backwards, after the game has
        // started, when not sliding, and with both speed axes above s15.
        if (this.isLookingBack() && mGameView.mGameStarted && !this.isAttackingBall() &&
                (Math.abs(mSpeedX) > s15 && Math.abs(mSpeedY) > s15)) {

            for (Player p : this.isLeftTeam() ? this.getGridElement().getRightTeam() : this.getGridElement().getLeftTeam()) {
                // Reaching a non-sliding opponent's box next step stages a velocity swap, moves
                // this frame at the opponent's speed and switches to DODGE. If the player already
                // overlaps the opponent, he is put back at his previous position.
                if (p.isCrashedBy((int) (mX + elapsedMoveX), (int) (mY + elapsedMoveY)) && !p.isAttackingBall()) {
                    p.addCrash(this.mSpeedX, this.mSpeedY);
                    this.addCrash(p.getSpeedX(), p.getSpeedY());
                    elapsedMoveX = this.mNewSpeedX * elapsed;
                    elapsedMoveY = this.mNewSpeedY * elapsed;
                    mOrder.setType(Order.Type.DODGE);
                } else if (p.isCrashedBy((int) mX, (int) mY)) {
                    mX = mPrevX;
                    mY = mPrevY;
                }
            }
        }

        // Saved before the move, so a rollback next frame restores this position.
        mPrevX = mX;
        mPrevY = mY;
        if (mBall.getOwner() == this) {
            mX += params.ballHandling * elapsedMoveX;
            mY += params.ballHandling * elapsedMoveY;

        } else {
            mX += elapsedMoveX;
            mY += elapsedMoveY;
        }


        // Cell membership follows the move. The grid's x extremes are then refreshed for setDest's
        // line.
        if (!mGridElm.isPlayerIn(this)) {
            mGridElm.removePlayer(this);
            mGridElm = mGameView.mSpaceGrid.getElement(this);
            mGridElm.addPlayer(this);
        }

        if (this.mLeftTeam) {
            mGameView.mSpaceGrid.checkLeftMinX(this);
            mGameView.mSpaceGrid.checkLeftMaxX(this);
        } else {
            mGameView.mSpaceGrid.checkRightMinX(this);
            mGameView.mSpaceGrid.checkRightMaxX(this);
        }


        if (mBallAttack)
            mLookAt = LookState.MOVEMENT;

        // Builds the look vector, of which only the direction matters.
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

        // The turn limit per frame is params.lookSpeed × elapsed degrees. For example, 360 and
        // 0.03 s allow 10.8°.
        double ls = Math.toRadians((double) (params.lookSpeed * elapsed));
        double angle = Math.atan2(mRealLookY, mRealLookX);
        double ang = mAngle - Math.PI / 2;
        double anglel = ang - ls;
        double angler = ang + ls;
        double brx = Math.cos(ang) * 10;
        double bry = Math.sin(ang) * 10;
        double brLx = Math.cos(anglel) * 10;
        double brLy = Math.sin(anglel) * 10;
        double brRx = Math.cos(angler) * 10;
        double brRy = Math.sin(angler) * 10;
        double resultl = Mathi.isLeftFrom(mRealLookX, mRealLookY, brLx, brLy);
        double resultr = Mathi.isLeftFrom(mRealLookX, mRealLookY, brRx, brRy);
        // No turning while idle on the spot during GAME (POSITION or NONE within s6 of the
        // target), or when the look vector is near zero.
        if (!((mOrder.getType() == Order.Type.POSITION || mOrder.getType() == Order.Type.NONE) &&
                Math.abs(mX - mDestX) <= s6
                && Math.abs(mY - mDestY) <= s6 && mBall.getState() == Ball.State.GAME)
                && !(Math.abs(mRealLookX) <= 0.3 && Math.abs(mRealLookY) <= 0.3)) {
            // turn by at most ls per step, snap when the target is within that range
            if (resultl >= 0 || resultr <= 0) {
                // The sign against the current facing ray picks the turn direction.
                double dir = Mathi.isLeftFrom(mRealLookX, mRealLookY, brx, bry);
                if (dir < 0)
                    mAngle += ls;
                else if (dir > 0)
                    mAngle -= ls;
            } else
                mAngle = angle;
        }


        // Within s6 of the target and under s15 on both axes, the velocity is zeroed.
        if (Mathi.contains((int) mX - s6, (int) mY - s6, (int) mX + s6, (int) mY + s6, (int) mDestX, (int) mDestY) && Math.abs(mSpeedX) < s15 && Math.abs(mSpeedY) < s15) {
            this.stop();
        }

    }


    /**
     * Once within s20 of its target, picks a random target 200 to 400 screen-scaled units away,
     * opposite the current motion on each axis. Two setDest calls make both axes go through the
     * clamps.
     */
    protected void looseCover() {
        mLookAt = LookState.BALL;
        if (Math.abs(mX - mDestX) < s20
                && Math.abs(mY - mDestY) < s20) {
            if (mSpeedX > 0)
                this.setDest((float) (mX - (s200 + (Math.random() * s200))), mDestY);
            else
                this.setDest((float) (mX + (s200 + (Math.random() * s200))), mDestY);
            if (mSpeedY > 0)
                this.setDest(mDestX, (float) (mY - (s200 + (Math.random() * s200))));
            else
                this.setDest(mDestX, (float) (mY + (s200 + (Math.random() * s200))));

        }


    }

    public void stop() {
        mSpeedX = 0;
        mSpeedY = 0;

    }

    public void setSpeed(float speedx, float speedy) {
        mSpeedX = speedx;
        mSpeedY = speedy;

    }


    /**
     * Reacts to ball contact. Returns 0 when blocked or when the ball only deflects, 1 while a
     * queued order waits, and 2 when the player gains control. Returns 1 and 2 also cancel a
     * pending foul and reset noFoul.
     */
    public int touchBall() {
        if (mBlock)
            return 0;
        if (mNextOrder != null && mNextOrder.getType() != Order.Type.NONE) {
            fouled = false;
            noFoul = 0;
            return 1;
        }
        mGameView.playTouch();
        // Control needs a TAKE_BALL order and no slide. The ball must also be slow (x ≤ INTAKE +
        // s10, y ≤ INTAKE + s20, z ≤ (INTAKE + s20) / 4), or be no higher than BALL_INTAKE_DOWN
        // with speed within s20 + INTAKE × 45 of the player's per axis. With INTAKE 10 and
        // SCREEN_MUL 1, the limits are 20, 30, 7.5 and 470.
        if ((Math.abs(mBall.getXSpeed()) <= INTAKE + s10
                && Math.abs(mBall.getYSpeed()) <= INTAKE + s20
                && Math.abs(mBall.getZSpeed()) <= (INTAKE + s20) / 4
                || mBall.getZ() <= BALL_INTAKE_DOWN
                && Math.abs(mBall.getXSpeed() - mSpeedX) <= s20 + INTAKE * INTAKE_MUL
                && Math.abs(mBall.getYSpeed() - mSpeedY) <= s20 + INTAKE * INTAKE_MUL)
                && !mBallAttack && getOrderType() == Order.Type.TAKE_BALL) {

            fouled = false;
            noFoul = 0;
            return 2;
        }
        // Heights from 2 up take the high-ball branch, except those inside (3.5, 4), which fall
        // through to the low-ball branch.
        if (mBall.getZ() >= 2 && !(mBall.getZ() > 3.5f && mBall.getZ() < 4)) {
            // Only above 2 is the ball deflected. Each axis keeps 0.5 of its speed (0.3 on
            // TAKE_BALL) ±0.1 with a random sign, plus the player's velocity, and a slide cuts the
            // vertical speed to a third. At exactly 2 the ball is left unchanged.
            if (mBall.getZ() > 2) {
                int xp, i1;

                if (Math.random() > 0.5)
                    xp = 1;
                else xp = -1;
                if (Math.random() > 0.5)
                    i1 = 1;
                else i1 = -1;
                float localBounce = 0.5f;
                if (getOrderType() == Order.Type.TAKE_BALL)
                    localBounce = 0.3f;
                mBall.setXSpeed(mSpeedX + mBall.getXSpeed()
                        * (xp * (localBounce + 0 + ((float) ((Math.random() - 0.5) * 2) / 10))));
                mBall.setYSpeed(mSpeedY + mBall.getYSpeed()
                        * (i1 * (localBounce + 0 + ((float) ((Math.random() - 0.5) * 2) / 10))));

                if (mBallAttack) {
                    mBall.setZSpeed(mBall.getZSpeed() / 3);
                }
            }
        } else {
            // Low ball: the horizontal speed is divided by a random 2 to 6 and the player's
            // velocity added. The vertical speed is halved, plus a random value from −2 to 1.
            mBall.setXSpeed(mSpeedX + mBall.getXSpeed()
                    / (4 + (float) (Math.random() * 4 - 2)));
            mBall.setYSpeed(mSpeedY + mBall.getYSpeed()
                    / (4 + (float) (Math.random() * 4 - 2)));

            mBall.setZSpeed(mBall.getZSpeed() / 2
                    + (float) (Math.random() * 3 - 2));
        }
        // After a deflection, the 0.3 s bounce lockout stops an instant retouch, and the player
        // keeps chasing with TAKE_BALL.
        this.setBounce(true);
        Order ord = getOrder();
        ord.setType(Order.Type.TAKE_BALL);
        return 0;
    }

    public Order.Type getOrderType() {
        return mOrder != null ? mOrder.getType() : Order.Type.NONE;
    }

    /**
     * Creates the order lazily so callers can modify it in place.
     */
    public Order getOrder() {
        if (mOrder == null)
            mOrder = new Order();
        return mOrder;
    }

    public boolean isOrderByUser() {
        return mOrder.isByUser();
    }

    public float getOrderX() {
        return mOrder.getX();
    }

    public float getOrderY() {
        return mOrder.getY();
    }

    /**
     * Seven units along the facing, not screen-scaled.
     */
    public int getFrontX() {
        return (int) (Math.cos(mAngle) * 7);
    }

    public int getFrontY() {
        return (int) (Math.sin(mAngle) * 7);
    }

    /**
     * Degrees truncated to int. setAngle takes degrees back.
     */
    public int getAngle() {
        return (int) Math.toDegrees(mAngle);
    }

    public void setAngle(double angle) {
        mAngle = Math.toRadians(angle);
    }


    /**
     * True when the facing is within 30° of the reverse of the movement direction, with the angle
     * difference wrapped to ±pi.
     */
    private boolean isLookingBack() {
        // Example: moving along +x gives π, and facing π + 0.3 leaves a 0.3 rad gap of about 17°,
        // so this returns true.
        double speedAngle = Math.atan2(mSpeedY, mSpeedX) + Math.PI;
        return Math.abs(Math.IEEEremainder(speedAngle - mAngle, 2 * Math.PI)) < Math.toRadians(30);
    }

    /**
     * Targets halfway from the ball toward g, shifted s15 × waydev in y. Ball (0, 0), g (100, 40),
     * waydev 2 and s15 = 15 give (50, 50).
     */
    protected void wall(Point g, int waydev) {
        mLookAt = LookState.BALL;
        float difx = (float) g.x - mBall.getX();
        float dify = (float) g.y - mBall.getY();
        this.setDest(mBall.getX() + difx * 0.5f, mBall.getY() + dify * 0.5f + s15 * waydev);
    }

    /**
     * Targets a quarter of the way from the ball toward g.
     */
    protected void defendGoal(Point g, int extra) {
        mLookAt = LookState.BALL;
        float difx = (float) g.x - mBall.getX();
        float dify = (float) g.y - mBall.getY();
        this.setDest(mBall.getX() + difx / 4, mBall.getY() + dify / 4);
    }

    /**
     * Called from Go every frame and once by teleportToStartupPosition. Go steers toward
     * mDestX/mDestY right after it returns.
     */
    protected abstract void Behave();

    /**
     * NONE, POSITION, DEFEND_GOAL and WALL count as idle.
     */
    public boolean noOrders() {
        boolean ret = true;
        if (mOrder.getType() != Order.Type.NONE
                && mOrder.getType() != Order.Type.POSITION
                && mOrder.getType() != Order.Type.DEFEND_GOAL
                && mOrder.getType() != Order.Type.WALL
                )
            ret = false;
        return ret;
    }

    /**
     * Kicks toward (x, y) when holding the ball, and finishes the order either way. twirl turns
     * the direction by twirl × the constant in radians and is passed on as ball spin.
     */
    protected void shootBall(float x, float y, boolean kickout, int twirl) {
        if (mBall.getOwner() == this) {
            mBall.setOwner(null);
            // The kick vector starts at 1.5 × the offset to the target.
            float xdif = (x - mX) * 1.5f;
            float ydif = (y - mY) * 1.5f;
            final float m = xdif * xdif + ydif * ydif;
            double ang = Math.atan2(ydif, xdif);
            double dist = Math.sqrt(m);
            ang += twirl * 0.05183627878423159;
            xdif = (float) (Math.cos(ang) * dist);
            ydif = (float) (Math.sin(ang) * dist);

            // The spread is SHOOTING per axis, doubled after setFirstBall and zero for free kicks.
            // It is scaled by distance / s200 below.
            float rand = SHOOTING;
            if (firstBall) {
                firstBall = false;
                rand = SHOOTING * 2;
            }

            boolean foul = false;
            if (mBall.getState() == Ball.State.FOUL_LEFT || mBall.getState() == Ball.State.FOUL_RIGHT) {
                foul = true;
            }

            float xshot = 0, yshot = 0;
            if (!foul) {
                xshot = (float) (Math.random() - 0.5) * (rand);
                yshot = (float) (Math.random() - 0.5) * (rand);
            }
            float di = (float) (distanceTo(x, y) / (float) s200);
            int minPower = shootMinPower;
            // Stronger shooters get a lower cap. With SCREEN_MUL 1, a target 200 away gives a
            // vector of 300 and m 90000 < 95000, so it is scaled by √(95000 / 90000) to about 308.
            int maxPower = shootMaxPower - ((int) (SHOOTING * 300));
            if (m < minPower) {
                float d = (float) Math.sqrt(minPower / m);
                xdif *= d;
                ydif *= d;
            } else {
                if (m > maxPower) {
                    float d = (float) Math.sqrt(maxPower / m);
                    xdif *= d;
                    ydif *= d;
                }
            }
            // The spread is dropped on an axis whose kick component plus spread is within the ball
            // touch radius + 1.
            if (Math.abs(xdif + xshot) <= Ball.BALL_BY_PLAYER_TOUCH_RADIUS + 1) {
                xshot = 0;
            }
            if (Math.abs(ydif + yshot) <= Ball.BALL_BY_PLAYER_TOUCH_RADIUS + 1) {
                yshot = 0;
            }
            float bx = xdif + xshot * di;
            float by = ydif + yshot * di;
            float bsp = (float) Math.sqrt(bx * bx + by * by);

            // rndmul is uniform over a band 2.3 wide that moves down as shootingPoints grows.
            // shootingPoints 10 gives −1.15 to 1.15.
            float low = -0.14999998f - ((float) (params.shootingPoints + 10) / 20.0f);
            float high = 2.15f - ((float) (params.shootingPoints + 10) / 20.0f);
            float rndmul = (float) (low + Math.random() * (high - low));
            float gd = (float) distanceToGoal(false);
            // Lift grows with distance to the goal beyond s170 and shrinks as the ball is already
            // higher: z = rndmul × (5 − height / 2) × speed / goal distance × max(1, goal distance
            // / s170).
            float mul = gd / s170;
            if (mul < 1) mul = 1;
            float rndh = rndmul * (5 - (mBall.getZ() / 2f));
            float z = rndh * bsp / gd * mul;

            // The upward ratio is capped at 0.043 / SCREEN_MUL of the horizontal speed. Negative
            // values are not capped.
            if (z / bsp > 0.043f / MainGameView.SCREEN_MUL) {
                z = 0.043f / MainGameView.SCREEN_MUL * bsp;
            }

            // Kick-outs and kicks from the own goal area are clearances. Each axis is clamped to
            // ±s200 and scaled by 0.7, and the lift is raised by 1.6.
            boolean z1 = kickout | mGoalArea.contains((int) mX, (int) mY);

            float zmul = 1;
            if (z1) {
                float maxkick = s200;
                if (bx > maxkick) bx = maxkick;
                else if (bx < -maxkick) bx = -maxkick;
                if (by > maxkick) by = maxkick;
                else if (by < -maxkick) by = -maxkick;
                bx *= 0.7;
                by *= 0.7;
                zmul = 1.6f;
            }
            mBall.setZSpeed(z * zmul);
            mBall.setXSpeed(bx);
            mBall.setYSpeed(by);
            mBall.setRotate(twirl);

            // The mNoBall lockout keeps the kicker from touching his own shot for 0.2 s.
            this.setNoBall(true);
            if (z1) {
                mGameView.playKick();
            } else {
                mGameView.playShoot();
            }
        }
        currentOrderFinished();
    }

    /**
     * Clears the current order, promotes a queued order (type, place and target) and drops the
     * queued target's nextPass. An unselected player left idle returns to POSITION. Sent-off
     * players keep their walk-off order.
     */
    public void currentOrderFinished() {
        Order ord = getOrder();
        if (!goAway) {
            ord.setType(Order.Type.NONE);
            if (mOrder.getType() != Order.Type.NONE) {
                ord.setType(Order.Type.NONE);
                ord.extra = 0;
            } else {
                ord.setType(Order.Type.NONE);
                ord.extra = 0;
            }
            // The queued Order object stays but is reset to NONE.
            if (mNextOrder != null && mNextOrder.getType() != Order.Type.NONE) {
                ord.setType(mNextOrder.getType());
                ord.setPlace(mNextOrder.getX(), mNextOrder.getY());
                ord.setPlayerTarget(mNextOrder.getPlayerTarget());
                mNextOrder.setType(Order.Type.NONE);
                Player targ = mNextOrder.getPlayerTarget();
                if (targ != null) {
                    targ.nextPass = false;
                }
            }
            if (this.noOrders() && !this.isSelected()) {
                ord.setType(Order.Type.POSITION);
                ord.extra = 0;
            }
        }
    }

    /**
     * Box test around the player with half-size PLAYER_TOUCH_RADIUS.
     */
    public boolean isTouched(int x, int y) {

        return Mathi.contains((int) mX - PLAYER_TOUCH_RADIUS,
                (int) mY - PLAYER_TOUCH_RADIUS,
                (int) mX + PLAYER_TOUCH_RADIUS,
                (int) mY + PLAYER_TOUCH_RADIUS,
                x, y);
    }

    /**
     * Box test with the smaller OTHER_TOUCH_RADIUS, used by Go's collision check.
     */
    public boolean isCrashedBy(int x, int y) {

        return Mathi.contains((int) mX - OTHER_TOUCH_RADIUS,
                (int) mY - OTHER_TOUCH_RADIUS,
                (int) mX + OTHER_TOUCH_RADIUS,
                (int) mY + OTHER_TOUCH_RADIUS,
                x, y);
    }

    /**
     * On screen or selected, uses the touch box around the player. Off screen, only for the human
     * side, uses a strip 2 × PLAYER_TOUCH_RADIUS wide at the real screen edge beside the player's
     * edge marker.
     */
    @Override
    public boolean isFingerTouched(int x, int y) {
        boolean is = false;
        if (mGameView.ScreenRect.contains((int) mX, (int) mY) || isSelected()) {
            is = Mathi.contains((int) mX - PLAYER_TOUCH_RADIUS,
                    (int) mY - PLAYER_TOUCH_RADIUS,
                    (int) mX + PLAYER_TOUCH_RADIUS,
                    (int) mY + PLAYER_TOUCH_RADIUS,
                    x, y);
        } else {
            if (mGameView.mPlayerLeft == mLeftTeam) {
                boolean notnull = false;
                int dist = PLAYER_TOUCH_RADIUS;
                if (mGameView.UpRect.contains((int) mX, (int) mY)) {
                    notnull = true;
                    Mathi.rec.set((int) mX - dist, mGameView.RealScreen.top,
                            (int) mX + dist, mGameView.RealScreen.top + dist * 2);
                } else if (mGameView.DownRect.contains((int) mX, (int) mY)) {
                    notnull = true;
                    Mathi.rec.set((int) mX - dist, mGameView.RealScreen.bottom - dist * 2,
                            (int) mX + dist, mGameView.RealScreen.bottom);

                } else if (mGameView.LeftRect.contains((int) mX, (int) mY)) {
                    notnull = true;
                    Mathi.rec.set(mGameView.RealScreen.left,
                            (int) mY - dist,
                            mGameView.RealScreen.left + dist * 2,
                            (int) mY + dist);

                } else if (mGameView.RightRect.contains((int) mX, (int) mY)) {
                    notnull = true;
                    Mathi.rec.set(mGameView.RealScreen.right - dist * 2,

                            (int) mY - dist,
                            mGameView.RealScreen.right,
                            (int) mY + dist

                    );
                }
                if (notnull && Mathi.rec.contains(x, y)) {
                    is = true;
                }
            }
        }
        return is;
    }

    /**
     * No contact during any lockout or after being sent off. Otherwise contact needs the ball
     * inside a box of BALL_BY_PLAYER_TOUCH_RADIUS (a quarter more while sliding) and below height
     * 4 (below 2 while sliding).
     */
    public boolean isBallTouched() {
        if (!mLost && !mNoBall && !mBlock && !mBounce && !goAway) {
            int rad = Ball.BALL_BY_PLAYER_TOUCH_RADIUS;
            float zrad = 4;
            if (mBallAttack) {
                rad += Ball.BALL_BY_PLAYER_TOUCH_RADIUS / 4;
                zrad = 2f;
            }

            return Mathi.contains((int) mX - rad,
                    (int) mY - rad,
                    (int) mX + rad,
                    (int) mY + rad,
                    (int) mBall.getX(), (int) mBall.getY()) && mBall.getZ() < zrad;
        } else
            return false;
    }

    /**
     * Starts a slide when the ball is in the 2 × STOP_RADIUS box, this player is within 70° in
     * front of the owner, the owner is not sliding and the ball is within 30° in front of this
     * player. It then steals on contact.
     */
    protected void ballAttack(Player owner) {
        if (!mBallAttack && Mathi.contains((int) mX - STOP_RADIUS * 2,
                (int) mY - STOP_RADIUS * 2,
                (int) mX + STOP_RADIUS * 2,
                (int) mY + STOP_RADIUS * 2,
                (int) mBall.getX(), (int) mBall.getY())
                && owner.isPlayerInFrontOf(this, 70)
                && !owner.isAttackingBall()
                && this.isInFront(mBall.getX(), mBall.getY(), 30)) {
            // Who may slide: offline with a human, the computer side always and the human side
            // only with autoTackling. Offline without a human, everyone may. In network games each
            // side follows its own setting.
            if (mGameView.network == NetData.Net.NONE) {
                if (mGameView.playerEnabled) {
                    if (mLeftTeam != mGameView.mPlayerLeft) {
                        this.setBallAttack(true);
                    } else if (mGameView.autoTackling) {
                        this.setBallAttack(true);
                    }

                } else
                    this.setBallAttack(true);
            } else {
                if (mLeftTeam == mGameView.mPlayerLeft) {
                    if (mGameView.autoTackling)
                        this.setBallAttack(true);
                } else {
                    if (mGameView.clAutoTackling)
                        this.setBallAttack(true);
                }
            }


        }
        // On contact, the ball is taken if this player is sliding or the owner stands nearly still
        // (both axes under s5). The ball leaves with half this player's velocity, and the owner
        // gets the mLost lockout.
        if (this.isBallTouched())
            if (mBallAttack || (Math.abs(owner.getSpeedX()) < s5 && Math.abs(owner.getSpeedY()) < s5)) {
                mBall.getOwner().setLost(true);
                mBall.setOwner(null);
                mBall.setXSpeed(mSpeedX / 2);
                mBall.setYSpeed(mSpeedY / 2);
            }
    }

    /**
     * Passes to player when holding the ball. On EASY in single-player, the computer side cannot
     * pass within a second of resetIntake.
     */
    public void passBall(Player player, boolean force) {
        if (!goAway && (mGameView.network != NetData.Net.NONE || !mGameView.playerEnabled || mGameView.getDifficulty() != Prefs.DiffType.EASY || mGameView.mPlayerLeft == mLeftTeam || !(mBallIntakeTime < 1))) {
            if (mBall.getOwner() == this) {
                boolean high = false;
                // The pass goes high when forced, or when the receiver's check finds opponents
                // near the passer's end of the lane.
                if (force || player.opponentsBetweenHighPass() > 0) {
                    high = true;
                }
                mBall.setOwner(null);
                // The receiver is ordered to TAKE_BALL before the kick.
                Order ord = player.getOrder();
                ord.setType(Order.Type.TAKE_BALL);

                // Lead factor mul is distance / s150, and above 1 it is halved but kept at least
                // 1. With s150 = 150, a distance of 450 gives 1.5, 225 gives 1 and 90 gives 0.6.
                double dis = distanceTo(player);
                float mul = (float) dis / (float) s150;
                if (mul > 1) {
                    mul = mul / 2;
                    if (mul < 1)
                        mul = 1;
                }
                float xdif = (player.getX() + player.getSpeedX() * PASSING_ADVANCE * mul) - this.getX();
                float ydif = (player.getY() + player.getSpeedY() * PASSING_ADVANCE * mul) - this.getY();
                // Error is up to ±PASSING / 2 per axis, grown by distance / s60.
                float xpass = (float) (Math.random() - 0.5) * (PASSING);
                float ypass = (float) (Math.random() - 0.5) * (PASSING);
                float diff = (float) Math.sqrt(xdif * xdif + ydif * ydif);
                xpass = xpass * (diff / s60);
                ypass = ypass * (diff / s60);
                // Caps: ground passes use passMaxPower − PASSING × 200, high passes
                // passHighMaxPower, and corners passCornerMaxPower even when high. Throw-ins raise
                // the floor to passOutMaxPower.
                int maxPower = passMaxPower - ((int) (PASSING * 200));
                int minPower = passMinPower;
                if (high) maxPower = passHighMaxPower;
                if (mBall.getState() == Ball.State.CORNER_LEFT_UP || mBall.getState() == Ball.State.CORNER_LEFT_DOWN ||
                        mBall.getState() == Ball.State.CORNER_RIGHT_UP || mBall.getState() == Ball.State.CORNER_RIGHT_DOWN) {
                    maxPower = passCornerMaxPower;

                } else if (mBall.getState() == Ball.State.OUT_DOWN_LEFT || mBall.getState() == Ball.State.OUT_DOWN_RIGHT
                        || mBall.getState() == Ball.State.OUT_UP_LEFT || mBall.getState() == Ball.State.OUT_UP_RIGHT) {
                    minPower = passOutMaxPower;
                }

                // Clamps the squared length. Example with SCREEN_MUL 1 and no error: a still
                // receiver 100 away gives m 10000 < 15000, scaled by √1.5 to about 122.5, then
                // 1.55 gives about 190 and, along one axis, lift 190 / 45 ≈ 4.2.
                final float m = xdif * xdif + ydif * ydif;

                if (m < minPower) {
                    float d = (float) Math.sqrt(minPower / m);
                    xdif *= d;
                    ydif *= d;
                } else {
                    if (m > maxPower) {
                        float d = (float) Math.sqrt(maxPower / m);
                        xdif *= d;
                        ydif *= d;
                    }
                }
                float x = (xdif) * 1.55f + xpass;
                float y = (ydif) * 1.55f + ypass;

                float z = (Math.abs(x) + Math.abs(y)) / s45;

                // High passes trade 35% of ground speed for 2.21 × the lift. Ground throw-ins lose
                // 20% of their lift.
                if (high) {
                    x *= 0.65;
                    y *= 0.65;
                    z *= 2.21;
                }
                if (!high && (mBall.getState() == Ball.State.OUT_DOWN_LEFT || mBall.getState() == Ball.State.OUT_DOWN_RIGHT
                        || mBall.getState() == Ball.State.OUT_UP_LEFT || mBall.getState() == Ball.State.OUT_UP_RIGHT)) {
                    z *= 0.80;
                }
                mBall.setXSpeed(x);
                mBall.setYSpeed(y);
                mBall.setZSpeed(z);
                setNoBall(true);
                mGameView.playKick();

                // Recorded as next owner, which setSelected and setClSelected read to choose
                // TAKE_BALL for him.
                mBall.setNextOwner(player);

                // Selection follows the pass. The human side selects the receiver, and on a server
                // the other side's receiver gets the client selection.
                if (mGameView.playerEnabled && !player.isSelected()) {
                    if (mGameView.mPlayerLeft == mLeftTeam) {
                        mGameView.selectPlayer(player, false);
                    } else {
                        if (mGameView.network == NetData.Net.SERVER) {
                            mGameView.selectClPlayer(player, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Coordinates are divided by SCREEN_MUL, and drawFromPlayerView multiplies them back.
     */
    public PlayerView getFrameData() {
        return new PlayerView(mX / MainGameView.SCREEN_MUL, mY / MainGameView.SCREEN_MUL, (short) this.getAngle(), mLeftTeam, false, mBallAttack, mNoBall, (int) this.mPositionRating);
    }

    /**
     * Draws a frame snapshot with this player's sprites, choosing the image as Draw does.
     */
    public void drawFromPlayerView(PlayerView view, Canvas canvas) {
        canvas.save();
        canvas.translate(view.getX() * MainGameView.SCREEN_MUL - (mImageWidth / 2), view.getY() * MainGameView.SCREEN_MUL - (mImageHeight / 2));
        canvas.rotate(view.getAngle(), mImageWidth / 2, mImageHeight / 2);
        if (view.isAttacking()) {
            mImageSlide.draw(canvas);
        } else if (view.isKick()) {
            mImageKick.draw(canvas);
        } else {
            mImage.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Static because it needs only the shared shadow, sizes and s-offsets.
     */
    public static void drawShadowFromPlayerView(PlayerView view, Canvas canvas) {
        canvas.save();
        canvas.translate(view.getX() * MainGameView.SCREEN_MUL - (mImageWidth / 2), view.getY() * MainGameView.SCREEN_MUL - (mImageHeight / 2));
        if (view.isAttacking())
            canvas.translate(s4, s4);
        else
            canvas.translate(s7, s7);
        shadow.draw(canvas);
        canvas.restore();
    }


    /**
     * Returns where to cut off the ball, or null unless the ball is moving and getting nearer the
     * player.
     */
    protected Point takeBall() {
        Point p = null;

        int i = (int) mX;
        int i1 = (int) mY;

        float x1 = mBall.getX();
        float x2 = mBall.getX() + mBall.getXSpeed();
        float x3 = mBall.getX() + mBall.getXSpeed() / 5;
        float y1 = mBall.getY();
        float y2 = mBall.getY() + mBall.getYSpeed();
        float y3 = mBall.getY() + mBall.getYSpeed() / 5;


        float a1;
        float b1;
        float a2;
        float b2;
        int destx, desty;

        // foot of the perpendicular from the player to the ball's path
        if (x1 != x2 && y1 != y2) {
            // Example: ball (0, 0) with velocity (10, 10) and player (10, 0) give a1 1, b1 0, a2
            // −1 and b2 10, so the point is (5, 5).
            a1 = (y2 - y1) / (x2 - x1);
            b1 = (x2 * y1 - x1 * y2) / (x2 - x1);
            a2 = (-1) / a1;
            b2 = mY - mX * a2;
            destx = (int) ((b2 - b1) / (a1 - a2));
            desty = (int) (((a1 * b2 - b1 * a2) / (a1 - a2)));
        } else if (x1 != x2) {
            destx = i;
            desty = (int) y1;
        } else {
            destx = (int) x1;
            desty = (int) mY;
        }


        float dist1 = ((mX - x1) * (mX - x1) + (mY - y1) * (mY - y1));
        float dist2 = ((mX - x3) * (mX - x3) + (mY - y3) * (mY - y3));

        // Approach test: the point a fifth of a velocity step ahead must be nearer than the ball
        // is now. In the example 68 < 100, so (5, 5) is returned.
        if (dist2 < dist1 && (mBall.getYSpeed() != 0 || mBall.getXSpeed() != 0)) {
            p = new Point(destx, desty);
        }


        return p;
    }


    /**
     * What Go turns the facing toward: the ball, the point from setLookPoint, the velocity, or the
     * pitch centre.
     */
    public enum LookState {
        BALL,
        PLACE,
        MOVEMENT,
        MIDDLE
    }

    /**
     * Only GOALKEEPER is tested in this class.
     */
    public enum Function {
        GOALKEEPER,
        DEFENDER,
        HELPER,
        ATTACKER,
        NONE
    }

}
