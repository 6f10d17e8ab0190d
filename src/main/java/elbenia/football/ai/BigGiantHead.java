package elbenia.football.ai;

import android.graphics.Point;
import android.graphics.Rect;

import elbenia.football.Prefs;
import elbenia.football.game.Attacker;
import elbenia.football.game.Ball;
import elbenia.football.game.Defender;
import elbenia.football.game.Goalkeeper;
import elbenia.football.game.Helper;
import elbenia.football.game.Player;
import elbenia.football.misc.Mathi;
import elbenia.football.network.NetData;
import elbenia.football.views.MainGameView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * AI which gives orders to the players of one team.
 */
public class BigGiantHead {
    /**
     * This is the time in ms after the taker reaches the spot during which a human or network side
     * takes the set piece itself. After it the AI plays the ball.
     */
    public static final int THROW_TIME = 10000;
    /**
     * This is the time in ms after a finished keeper restart within which the next restart counts
     * as a repeat.
     */
    public static final int GOALKEEPER_TIME = 15000;
    private static final String TAG = BigGiantHead.class.getSimpleName();
    /**
     * A shot aim is pushed past the target by half the shooter's offset from it.
     */
    protected static final float SHOOT_MUL = 0.5f;
    /**
     * The penalty keeper's dive spread; calcScreen rescales it.
     */
    protected static int PENALTY_JUMP = 150;
    private static int scaledDist90 = 90;
    private static int scaledDist100 = 100;
    private static int scaledDist110 = 110;
    private static int scaledDist170 = 170;
    private static int scaledDist190 = 190;
    private static int scaledDist300 = 300;
    private static int scaledDist500 = 500;
    private static int scaledDist1000 = 1000;

    private static int scaledDist150 = 150;
    private static int scaledDist70 = 70;
    private static int scaledDist75 = 75;
    private static int scaledDist120 = 120;
    private static int scaledDist260 = 260;
    private static int scaledDist80 = 80;
    private static int scaledDist250 = 250;
    private static int scaledDist230 = 230;
    private static int scaledDist240 = 250;
    private static int scaledDist160 = 250;
    private static int scaledDist200 = 200;
    private static int scaledDist360 = 360;
    private static int scaledDist10 = 10;
    private static int scaledDist130 = 130;
    private static int scaledDist60 = 60;
    private static int scaledDist25 = 25;
    private static int scaledDist15 = 15;
    private static int scaledDist30 = 30;
    private static int scaledDist800 = 800;
    private static int scaledDist20 = 20;
    private static int scaledDist50 = 50;
    private static int scaledDist5 = 5;
    /**
     * State of the set piece currently being played
     */
    public static StaticState staticGameState = StaticState.FIND_PLAYER;
    protected int BALL_CURVE = 20;
    protected float BALL_SPEED_MUL = 0.35f;
    protected float RANDOMNESS = 3;
    /**
     * Read by Foul() only when its spot is not yet set.
     */
    public static Point foulPlace; // The place where foul is
    /**
     * mThrowTime and mGoalkeeperHold are static like staticGameState, so both team AIs share one
     * set-piece state and one clock. Only the team taking the set piece advances the switch; the
     * other team only reads staticGameState to decide whether to hold positions or cover.
     */
    protected static long mThrowTime;
    protected static long mGoalkeeperHold;
    /**
     * The player who takes the throw-in, corner, foul, kick-off or goal kick
     */
    public Player thrower;
    /**
     * Kept in a field so renewGame leaves the receiver's order running.
     */
    Player passTo = null;
    protected ArrayList<Player> mOurs;
    protected Player mGoalkeeper;
    public MainGameView mGameView;
    protected ArrayList<Player> mEnemies;
    protected Ball mBall;
    public boolean mIsLeftTeam;
    private int mFollowerCount;
    /**
     * How many defensive steps must pass until the ball follower is ordered to take the ball
     */
    private int mAttackTime;
    // Areas in front of the opponent goal from which shooting is considered
    private Rect mShootArea1;
    private Rect mShootArea2;
    private Rect mShootArea3;
    public boolean ballOutSet;
    protected float ballOutX, ballOutY;
    protected Player mOpponentGoalkeeper;
    private int moveX, moveY, oneDirMove;
    private long goalkeeperLastTime;
    private boolean goalkeeperAgain;

    private Player mBallFollower;
    private Player mPrevOwner;
    private Player mNeutralFollower;
    /**
     * Makes the 3000 ms kick-off wait start only once per arrival.
     */
    private static boolean positionTiming;
    /**
     * The scaled distances start as unscaled defaults. This must run before any BigGiantHead is
     * built, since the constructor derives the shooting areas from them. With SCREEN_MUL 1.5, for
     * example, scaledDist100 becomes 150. The values are static, so both teams share them.
     */
    public static void calcScreen() {
        scaledDist90 = (int) (90 * MainGameView.SCREEN_MUL);
        scaledDist100 = (int) (100 * MainGameView.SCREEN_MUL);
        scaledDist110 = (int) (110 * MainGameView.SCREEN_MUL);
        scaledDist170 = (int) (170 * MainGameView.SCREEN_MUL);
        scaledDist190 = (int) (190 * MainGameView.SCREEN_MUL);
        scaledDist300 = (int) (300 * MainGameView.SCREEN_MUL);
        scaledDist500 = (int) (500 * MainGameView.SCREEN_MUL);
        scaledDist1000 = (int) (1000 * MainGameView.SCREEN_MUL);

        scaledDist150 = (int) (150 * MainGameView.SCREEN_MUL);
        scaledDist70 = (int) (70 * MainGameView.SCREEN_MUL);
        scaledDist75 = (int) (75 * MainGameView.SCREEN_MUL);
        scaledDist120 = (int) (120 * MainGameView.SCREEN_MUL);
        scaledDist260 = (int) (260 * MainGameView.SCREEN_MUL);
        scaledDist80 = (int) (80 * MainGameView.SCREEN_MUL);
        scaledDist250 = (int) (250 * MainGameView.SCREEN_MUL);
        scaledDist230 = (int) (230 * MainGameView.SCREEN_MUL);
        scaledDist240 = (int) (240 * MainGameView.SCREEN_MUL);
        scaledDist160 = (int) (160 * MainGameView.SCREEN_MUL);
        scaledDist200 = (int) (200 * MainGameView.SCREEN_MUL);
        scaledDist360 = (int) (360 * MainGameView.SCREEN_MUL);
        scaledDist10 = (int) (10 * MainGameView.SCREEN_MUL);
        scaledDist130 = (int) (130 * MainGameView.SCREEN_MUL);
        scaledDist60 = (int) (60 * MainGameView.SCREEN_MUL);
        scaledDist25 = (int) (25 * MainGameView.SCREEN_MUL);
        scaledDist15 = (int) (15 * MainGameView.SCREEN_MUL);
        scaledDist30 = (int) (30 * MainGameView.SCREEN_MUL);
        scaledDist800 = (int) (800 * MainGameView.SCREEN_MUL);
        scaledDist20 = (int) (20 * MainGameView.SCREEN_MUL);
        scaledDist50 = (int) (50 * MainGameView.SCREEN_MUL);
        scaledDist5 = (int) (5 * MainGameView.SCREEN_MUL);


        PENALTY_JUMP = (int) (150 * MainGameView.SCREEN_MUL);

    }
    /**
     * Reused every frame and cleared before use.
     */
    private ArrayList<Player> covered, // helping vector for covering
            defs; // helping vector with defenders
    private ArrayList<Rect> tmpGrid; // free space grid
    private ArrayList<Player> attackers; // players near player with ball

    /**
     * Constructor, init all variables here.
     *
     * @param side true if this AI controls the left team
     * @param ours Our players, the goalkeeper is taken out of this list
     * @param enems Enemy player collection
     * @param ball The ball
     * @param gameView The game view
     */
    public BigGiantHead(boolean side, ArrayList<Player> ours, ArrayList<Player> enems, Ball ball,
                        MainGameView gameView) {
        // mOurs is the caller's list, so taking the goalkeeper out changes that list too. Removing
        // inside the for-each only works because the loop breaks right away; continuing to iterate
        // would throw ConcurrentModificationException.
        mOurs = ours;
        // Find the goalkeeper and erase him
        for (Player pl : mOurs) {
            // The class must match exactly, so subclasses of Goalkeeper are not taken. The list
            // must hold one, because the set-piece methods call mGoalkeeper without a null check.
            if (pl.getClass().equals(Goalkeeper.class)) {
                mGoalkeeper = pl;
                mOurs.remove(pl);
                break;
            }
        }
        mGameView = gameView;
        mEnemies = enems;
        mBall = ball;
        mIsLeftTeam = side;
        mFollowerCount = 0;
        mAttackTime = 50;
        // The rectangles are built around the opponent goal as three bands stepping away from the
        // goal line, each taller than the last. With SCREEN_MUL 1 for the left team, area 1 spans
        // x g.x-75..g.x and y ±75, and area 2 spans x g.x-150..g.x-75 and y ±120. Rect.contains
        // excludes the right and bottom edges, so neighbouring bands do not overlap.
        Point g = mGameView.GoalMiddle.get(!mIsLeftTeam);
        if (mIsLeftTeam) {
            mShootArea1 = new Rect(g.x - scaledDist75, g.y - scaledDist75, g.x, g.y + scaledDist75);
            mShootArea2 = new Rect(g.x - scaledDist150, g.y - scaledDist120, g.x - scaledDist75,
                    g.y + scaledDist120);
            mShootArea3 = new Rect(g.x - scaledDist240, g.y - scaledDist160, g.x - scaledDist150,
                    g.y + scaledDist160);
        } else {
            mShootArea1 = new Rect(g.x, g.y - scaledDist75, g.x + scaledDist75, g.y + scaledDist75);
            mShootArea2 = new Rect(g.x + scaledDist75, g.y - scaledDist120, g.x + scaledDist150,
                    g.y + scaledDist120);
            mShootArea3 = new Rect(g.x + scaledDist150, g.y - scaledDist160, g.x + scaledDist240,
                    g.y + scaledDist160);
        }
        ballOutSet = false;
        covered = new ArrayList<>();
        defs = new ArrayList<>();
        tmpGrid = new ArrayList<>();
        attackers = new ArrayList<>();
    }

    /**
     * Adjusts the attack time of the computer team to the difficulty.
     */
    public void updateDifficulty() {
        // This applies only to the computer side in an offline game against a human. Each call on
        // EASY adds another 50; HARD sets 5. Other levels keep the value.
        if (mGameView.playerEnabled && mIsLeftTeam != mGameView.mPlayerLeft && mGameView.network == NetData.Net.NONE) {
            if (mGameView.getDifficulty() == Prefs.DiffType.EASY) {
                mAttackTime += 50;
            } else if (mGameView.getDifficulty() == Prefs.DiffType.HARD) {
                mAttackTime = 5;
            }
        }
    }
    /**
     * States of a set piece (throw-in, corner, foul, kick-off, goal kick)
     */
    public enum StaticState {
        FIND_PLAYER, // Choose the player who takes the set piece
        GET_BALL, // The taker fetches the ball
        GOTO_PLACE, // The taker carries the ball to the place of the set piece
        PASS, // The taker passes or shoots
        FINISHED // The ball has been played, back to normal play
    }

    /**
     * Sets the goalkeeper of the opponent team.
     *
     * @param goalkeeper Goalkeeper to be set as opponent goalkeeper
     */
    public void setOpponentGoalkeeper(Player goalkeeper) {
        mOpponentGoalkeeper = goalkeeper;
    }

    /**
     * Get our goalkeeper
     *
     * @return our goalkeeper
     */
    public Player getGoalkeeper() {
        return mGoalkeeper;
    }

    /**
     * We run rule each frame, which executes proper function as start point
     */
    public void Rule() {
        // A follower who can no longer reach the ball is dropped, so Defensive picks a new one.
        if (mBallFollower != null && !mBallFollower.isBallInRange()) {
            mBallFollower = null;
        }
        // A goalkeeper holding the ball (and not shooting it) puts the ball into goalkeeper state
        Player owner = mBall.getOwner();
        // While the keeper holds the ball, the state is forced to goalkeeper possession every
        // frame. A SHOOT order is exempt so the kick can leave.
        if (owner != null && owner.getClass().equals(Goalkeeper.class)
                && owner.getOrderType() != Order.Type.SHOOT) {
            mBall.setState(owner.isLeftTeam() ? Ball.State.GOALKEEPER_LEFT : Ball.State.GOALKEEPER_RIGHT);
        }
        // Choose the behaviour by the ball state
        if (mBall.getState() == Ball.State.OUT_UP_LEFT //
                || mBall.getState() == Ball.State.OUT_DOWN_LEFT //
                || mBall.getState() == Ball.State.OUT_UP_RIGHT //
                || mBall.getState() == Ball.State.OUT_DOWN_RIGHT) {
            Out();
        } else if (mBall.getState() == Ball.State.CORNER_LEFT_DOWN //
                || mBall.getState() == Ball.State.CORNER_LEFT_UP //
                || mBall.getState() == Ball.State.CORNER_RIGHT_DOWN //
                || mBall.getState() == Ball.State.CORNER_RIGHT_UP) {
            Corner();
        } else if (mBall.getState() == Ball.State.GOALKEEPER_LEFT //
                || mBall.getState() == Ball.State.GOALKEEPER_RIGHT) {
            Goalkeeper();
        } else if (mBall.getState() == Ball.State.FOUL_LEFT //
                || mBall.getState() == Ball.State.FOUL_RIGHT) {
            Foul();
        } else if (mBall.getState() == Ball.State.BEGIN_LEFT //
                || mBall.getState() == Ball.State.BEGIN_RIGHT) {
            BeginGame();
        } else if (mBall.getState() == Ball.State.ROUND_OVER) {
            RoundOver();
        } else if (owner == null
                && (mBall.leftLastTouched != mIsLeftTeam || mBall.getBallAloneTime() > 3000)) {
            Neutral();
        } else if (owner != null) {
            // Someone has ball, so who?
            if (owner.isLeftTeam() != mIsLeftTeam) {
                Defensive();
            } else {
                Offensive();
            }
        } else {
            // Owner is not set, who touched the ball last?
            if (mBall.leftLastTouched != mIsLeftTeam) {
                Defensive();
            } else {
                Neutral();
            }
        }
    }

    /**
     * Our players who have opponents between themselves and the thrower loosely cover
     * their current place.
     */
    private void showUp() {
        Order ord;
        for (Player pl : mOurs) {
            if (pl != thrower && !pl.isSelected() && !pl.goAway) {
                // Opponents between him and the thrower
                if (pl.nrOpponentsTo(thrower) > 0) {
                    ord = pl.getOrder();
                    ord.setType(Order.Type.LOOSE_COVER);
                    ord.setPlace(pl.getX(), pl.getY());
                }
            }
        }
    }

    /**
     * Foul state: the fouled team takes a free kick or penalty, the other team covers or builds a wall
     */
    private void Foul() {
        Order ord;
        Player owner;
        boolean penalty;
        Point g = mGameView.GoalMiddle.get(!mIsLeftTeam);
        // The spot is copied from the static foulPlace only once per set piece, so foulPlace must
        // be set before the ball enters a FOUL state.
        if (!ballOutSet) {
            ballOutX = foulPlace.x;
            ballOutY = foulPlace.y;
            ballOutSet = true;
        }

        // First get all players in normal position
        for (Player pl : mOurs) {
            if (pl != thrower && !pl.isSelected() && !pl.goAway) {
                ord = pl.getOrder();
                ord.setType(Order.Type.POSITION);
                pl.setBlock(true);
            }
        }
        penalty = false;
        mGoalkeeper.setBlock(true);
        mOpponentGoalkeeper.setBlock(true);

        // Slow down ball
        if (mBall.distanceTo(ballOutX, ballOutY) > scaledDist100 && mBall.getOwner() == null) {
            mBall.setXSpeed(mBall.getXSpeed() * 0.7f);
            mBall.setYSpeed(mBall.getYSpeed() * 0.7f);
        }

        // Only if the foul is for our team
        if (mBall.getState() == Ball.State.FOUL_LEFT && mIsLeftTeam
                || mBall.getState() == Ball.State.FOUL_RIGHT && !mIsLeftTeam) {
            // penalty is a local that is recomputed every call from the current ballOut point. A
            // foul inside the opponent goal area moves the spot to the middle's y, 110 in front of
            // the goal middle.
            if (mGameView.GoalArea.get(!mIsLeftTeam).contains((int) ballOutX, (int) ballOutY)) {
                ballOutY = mGameView.Middle.y;
                ballOutX =
                        mGameView.GoalMiddle.get(!mIsLeftTeam).x
                                + (mIsLeftTeam ? -scaledDist110 : scaledDist110);
                penalty = true;
            } else if (mGameView.GoalArea.get(mIsLeftTeam).contains((int) ballOutX, (int) ballOutY)) {
                ballOutSet = false;
                mBall.setState(mBall.getState() == Ball.State.FOUL_LEFT ? Ball.State.GOALKEEPER_LEFT
                        : Ball.State.GOALKEEPER_RIGHT);
                return;
            }
            switch (staticGameState) {
                case FIND_PLAYER:
                    if (penalty) {
                        ord = mOpponentGoalkeeper.getOrder();
                        ord.setType(Order.Type.GOTO_PLACE);
                        ord.setPlace(g.x, g.y);
                    }
                    owner = mBall.getOwner();
                    if (owner != null) {
                        owner.currentOrderFinished();
                        mBall.setOwner(null);
                    }
                    // We lookup the closest player to the ball
                    float minDist = 10000, dist;
                    for (Player pl : mOurs) {
                        if (pl.goAway) {
                            continue;
                        }
                        dist = (float) pl.distanceTo(mBall.getX(), mBall.getY());
                        if (dist < minDist) {
                            thrower = pl;
                            minDist = dist;
                        }
                    }
                    // FIND_PLAYER lasts a single frame; the search runs once per set piece.
                    staticGameState = StaticState.GET_BALL;
                    break;

                case GET_BALL:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // If he is not owner of the ball, order to catch it
                        thrower.setBlock(false);
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.TAKE_BALL);
                        thrower.setGoAnywhere(true);
                        // When thrower has the ball, we change state to "Throw it".
                        if (mBall.getOwner() == thrower) {
                            staticGameState = StaticState.GOTO_PLACE;
                        } else {
                            // Until the thrower owns it, anybody else's hold on the ball is
                            // dropped every frame.
                            mBall.setOwner(null);
                        }
                        // Look at opponent goal when waiting
                        thrower.setLookAt(Player.LookState.PLACE);
                        thrower.setLookPoint(g.x, g.y);

                        if (!penalty) {
                            showUp();
                        }
                    }
                    break;

                case GOTO_PLACE:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // The thrower becomes the selected player of a human team
                        if (mGameView.playerEnabled) {
                            if (mGameView.mPlayerLeft == mIsLeftTeam) {
                                mGameView.selectPlayer(thrower, false);
                            } else if (mGameView.network == NetData.Net.SERVER) {
                                // We have to also select that on network mode
                                mGameView.selectClPlayer(thrower, false);
                            }
                        }
                        // Refreshed on every GOTO_PLACE frame, so the 3800 ms hold in PASS counts
                        // from the frame the taker reached the spot. Arriving at t=0 means no kick
                        // before t=3800.
                        mGoalkeeperHold = System.currentTimeMillis();
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.GOTO_PLACE);
                        ord.setPlace(ballOutX, ballOutY);
                        // Within 5 of the spot counts as arrived. This stamps mThrowTime, which
                        // starts the THROW_TIME window.
                        if (thrower.distanceTo(ballOutX, ballOutY) < scaledDist5) {
                            staticGameState = StaticState.PASS;
                            thrower.stop();
                            mThrowTime = System.currentTimeMillis();
                        }
                        thrower.setLookAt(Player.LookState.PLACE);
                        thrower.setLookPoint(g.x, g.y);

                        if (!penalty) {
                            showUp();
                        }
                    }
                    break;

                case PASS:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // Look at opponent goal when waiting now
                        thrower.setLookAt(Player.LookState.PLACE);
                        thrower.setLookPoint(g.x, g.y);
                        // Keep the taker on the spot while a human may still take it, shortly after
                        // arriving, or while the penalty area is occupied
                        if (((mGameView.mPlayerLeft == mIsLeftTeam && mGameView.playerEnabled)
                                || mGameView.network != NetData.Net.NONE) //
                                && mThrowTime + THROW_TIME >= System.currentTimeMillis()
                                || mGoalkeeperHold + 3800 >= System.currentTimeMillis() //
                                || (penalty && inPenalty())) {
                            // Move him at the position and stay there
                            thrower.stop();
                            // Pinning the coordinates keeps the taker exactly on the spot while
                            // waiting.
                            thrower.setX(ballOutX);
                            thrower.setY(ballOutY);
                        } else {
                            ord = thrower.getOrder();
                            // He shoots with 80% chance from a shooting area with at most 3
                            // opponents in the lane, and always on a penalty.
                            if ((isInShootingArea(thrower) && thrower
                                    .opponentsBetween(g.x, g.y, 17) <= 3 && Math.random() < 0.8)
                                    || penalty) {
                                // sy lies within ±40 of the goal middle. xs extends past the line
                                // by half the taker's x offset: with g.x 1000 and the taker at x
                                // 800, xs is 1100.
                                int sy = g.y + (int) ((Math.random() - 0.5) * scaledDist80);
                                int xs = (int) (g.x + SHOOT_MUL * (g.x - thrower.getX()));
                                int ys = (int) (sy + SHOOT_MUL * (sy - thrower.getY()));
                                ord.setType(Order.Type.SHOOT);
                                // With BALL_CURVE 20, the curve passed in extra lies between -10
                                // and 10.
                                ord.extra = (int) ((Math.random() - 0.5) * BALL_CURVE);
                                ord.setPlace(xs, ys);
                            } else {
                                float passBet = -10000;
                                passTo = null;
                                // Who to pass to
                                for (Player plr : mOurs) {
                                    if (plr != thrower && !plr.goAway) {
                                        // The score is random 0..3, minus opponents nearby, minus
                                        // twice the opponents in the lane, minus distance/300,
                                        // plus 9 for a receiver closer to goal. A forward receiver
                                        // 600 away with 1 neighbour and a free lane scores 6..9
                                        // and beats the threshold of 2.
                                        float bet = (float) (Math.random() * RANDOMNESS //
                                                // The less opponents the best
                                                - plr.getOpponentNeighbours().size() //
                                                // Prefer the ones without much opponents between
                                                - plr.opponentsBetween() * 2 //
                                                // Prefer the nearer ones
                                                - plr.distanceTo(thrower) / scaledDist300 //
                                                // Prefer the ones who are more closer to goal
                                                + (plr.isCloserToGoal(thrower.getX(), thrower.getY(),
                                                false) ? 9 : 0));
                                        if (bet > passBet) {
                                            passBet = bet;
                                            passTo = plr;
                                        }
                                    }
                                }
                                // Once THROW_TIME has passed since arrival, the best candidate
                                // gets the ball whatever his score.
                                if (passBet > 2 || mThrowTime + THROW_TIME < System.currentTimeMillis()) {
                                    ord.setType(Order.Type.PASS);
                                    ord.setPlayerTarget(passTo);
                                } else {
                                    ord.setType(Order.Type.GOTO_PLACE);
                                    ord.setPlace(ballOutX, ballOutY);
                                    thrower.stop();
                                }
                            }
                        }

                        if (!penalty) {
                            showUp();
                        }

                        // Once the ball has been played, finish
                        if (mBall.getOwner() == null) {
                            staticGameState = StaticState.FINISHED;
                            if (penalty) {
                                // The opponent goalkeeper jumps to a random side
                                Order keeperOrder = mOpponentGoalkeeper.getOrder();
                                keeperOrder.setType(Order.Type.GOTO_PLACE);
                                // The keeper dives from the goal middle's y by up to ±75
                                // (PENALTY_JUMP 150 / 2). Goals beyond x 500 get a start 10
                                // further left.
                                float f =
                                        g.x > scaledDist500 ? g.x - scaledDist10 : g.x;
                                keeperOrder.setPlace(f, g.y + (int) ((Math.random() - 0.5)
                                        * PENALTY_JUMP));
                            }
                        }
                    }
                    break;

                case FINISHED:
                    renewGame();
                    break;
            }
        } else {
            covered.clear();
            // If the ball is very close to our goal, then we should make a wall
            boolean shootingarea;
            Point p = mGameView.GoalMiddle.get(mIsLeftTeam);
            // Index of the player in the wall
            int i = 0;
            double dists =
                    Math.sqrt((p.x - ballOutX) * (p.x - ballOutX) + (p.y - ballOutY)
                            * (p.y - ballOutY));
            // The wall is only built when the foul spot is within 300 of our goal middle.
            if (dists < scaledDist300) {
                shootingarea = true;
            } else {
                shootingarea = false;
            }
            for (Player pl : mOurs) {
                if (pl.goAway) {
                    continue;
                }
                // Block them from moving
                pl.setBlock(true);
                // Only standing
                if (pl.params.function == Player.Function.GOALKEEPER) {
                    ord = pl.getOrder();
                    ord.setType(Order.Type.POSITION);
                    continue;
                }
                if (pl.isSelected()) {
                    continue;
                }
                if ((pl.params.function == Player.Function.DEFENDER) && shootingarea && !penalty) {
                    ord = pl.getOrder();
                    ord.setType(Order.Type.WALL);
                    // Wall slots are numbered -1, 0, 1 and so on, in the order defenders appear in
                    // mOurs.
                    ord.extra = i - 1;
                    i++;
                } else if (staticGameState == StaticState.GET_BALL
                        || staticGameState == StaticState.GOTO_PLACE) {
                    // While the taker is on his way, keep positions
                    ord = pl.getOrder();
                    ord.setType(Order.Type.POSITION);
                } else {
                    // Covering is greedy and one to one. Each opponent enters covered at most
                    // once, earlier players in mOurs choose first, and only players within 500 of
                    // the spot take part.
                    float minDist = 10000, dist;
                    Player minPl = null;
                    for (Player enem : mEnemies) {
                        dist = (float) pl.distanceTo(enem);
                        // Cover the closest uncovered opponent, if we are near the ball place
                        if (dist < minDist && !covered.contains(enem) && enem != thrower //
                                && pl.distanceTo(ballOutX, ballOutY) < scaledDist500) {
                            minPl = enem;
                            minDist = dist;
                        }
                    }
                    // So we set that player to cover him
                    if (minPl != null && !pl.isSelected()) {
                        ord = pl.getOrder();
                        ord.setType(Order.Type.COVER_OPPONENT);
                        ord.setPlayerTarget(minPl);
                        covered.add(minPl);
                    }
                }
            }
            // The defending side clears this every frame, so it re-reads foulPlace next time.
            ballOutSet = false;
        }
    }

    /**
     * Check if there's a player other than the thrower and the goalkeepers inside the goal area
     *
     * @return true if in the goal area there's a player and false if its clean
     */
    private boolean inPenalty() {
        // The ball state picks the goal area: FOUL_LEFT checks the right-hand area, the one the
        // left team attacks. The thrower and goalkeepers never count.
        boolean left = mBall.getState() == Ball.State.FOUL_LEFT;
        Rect r = mGameView.GoalArea.get(!left);

        for (Player pl : mOurs) {
            if (pl == thrower || pl.params.function == Player.Function.GOALKEEPER) {
                continue;
            }
            if (r.contains((int) pl.getX(), (int) pl.getY())) {
                return true;
            }
        }

        for (Player pl : mEnemies) {
            if (pl == thrower || pl.params.function == Player.Function.GOALKEEPER) {
                continue;
            }
            if (r.contains((int) pl.getX(), (int) pl.getY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Corner kick state: one player takes the corner, the others keep positions or cover opponents
     */
    private void Corner() {
        Order ord;
        Player owner;
        // Initiate corner ball out and position players
        if (!ballOutSet) {
            // The ball is placed 5 inside the pitch corner given by the state.
            switch (mBall.getState()) {
                case CORNER_LEFT_DOWN:
                    ballOutX = mGameView.PitchSize.left + scaledDist5;
                    ballOutY = mGameView.PitchSize.bottom - scaledDist5;
                    break;
                case CORNER_LEFT_UP:
                    ballOutX = mGameView.PitchSize.left + scaledDist5;
                    ballOutY = mGameView.PitchSize.top + scaledDist5;
                    break;
                case CORNER_RIGHT_DOWN:
                    ballOutX = mGameView.PitchSize.right - scaledDist5;
                    ballOutY = mGameView.PitchSize.bottom - scaledDist5;
                    break;
                case CORNER_RIGHT_UP:
                    ballOutX = mGameView.PitchSize.right - scaledDist5;
                    ballOutY = mGameView.PitchSize.top + scaledDist5;
                    break;
            }
            ballOutSet = true;
        }
        // First get all players in normal position
        for (Player pl : mOurs) {
            if (pl != thrower && !pl.isSelected() && !pl.goAway) {
                pl.setBlock(true);
                ord = pl.getOrder();
                ord.setType(Order.Type.POSITION);
            }
        }

        mGoalkeeper.setBlock(true);
        mOpponentGoalkeeper.setBlock(true);
        // The corner is taken by the team that did not touch the ball last.
        if (mIsLeftTeam != mBall.leftLastTouched) {
            switch (staticGameState) {
                case FIND_PLAYER:
                    owner = mBall.getOwner();
                    if (owner != null) {
                        owner.currentOrderFinished();
                        mBall.setOwner(null);
                    }
                    // We lookup the closest player to the ball
                    float minDist = 10000, dist;
                    for (Player pl : mOurs) {
                        if (pl.goAway) {
                            continue;
                        }
                        dist = (float) pl.distanceTo(mBall.getX(), mBall.getY());
                        if (dist < minDist) {
                            thrower = pl;
                            minDist = dist;
                        }
                    }
                    staticGameState = StaticState.GET_BALL;
                    break;

                case GET_BALL:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // If he is not owner of the ball, order to catch it
                        thrower.setBlock(false);
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.TAKE_BALL);
                        thrower.setGoAnywhere(true);
                        // When thrower has the ball, we change state to "Throw it".
                        if (mBall.getOwner() == thrower) {
                            staticGameState = StaticState.GOTO_PLACE;
                        } else {
                            mBall.setOwner(null);
                        }

                        showUp();
                    }
                    break;

                case GOTO_PLACE:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // The thrower becomes the selected player of a human team
                        if (mGameView.playerEnabled) {
                            if (mGameView.mPlayerLeft == mIsLeftTeam) {
                                mGameView.selectPlayer(thrower, false);
                            } else if (mGameView.network == NetData.Net.SERVER) {
                                // We have to also select that on network mode
                                mGameView.selectClPlayer(thrower, false);
                            }
                        }
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.GOTO_PLACE);
                        ord.setPlace(ballOutX, ballOutY);
                        if (thrower.distanceTo(ballOutX, ballOutY) < scaledDist5) {
                            staticGameState = StaticState.PASS;
                            thrower.stop();
                            mThrowTime = System.currentTimeMillis();
                        }
                        thrower.setLookAt(Player.LookState.MIDDLE);
                        showUp();
                    }
                    break;

                case PASS:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else if (mBall.getOwner() != null && mBall.getOwner().isLeftTeam() != mIsLeftTeam) {
                        // An opponent holds the ball the taker waits with: he fetches it back.
                        staticGameState = StaticState.GET_BALL;
                    } else {
                        // A human takes the corner himself until the throw time runs out
                        if (((mGameView.mPlayerLeft == mIsLeftTeam && mGameView.playerEnabled)
                                || mGameView.network != NetData.Net.NONE) &&
                                mThrowTime + THROW_TIME >= System.currentTimeMillis()) {
                        } else {
                            Point g = mGameView.GoalMiddle.get(!mIsLeftTeam);
                            float passBet = -10000;
                            passTo = null;
                            // Who to pass to
                            for (Player plr : mOurs) {
                                if (plr != thrower && !plr.goAway) {
                                    // The score is random 0..3, minus twice the opponents between
                                    // taker and receiver, plus 6 in a shooting area, minus
                                    // opponents toward goal, plus 2 within 300 or minus 4 beyond.
                                    // A near receiver in a shooting area with 1 in the lane and 2
                                    // toward goal scores 4..7, above 0.
                                    float bet = (float) (Math.random() * RANDOMNESS //
                                            - thrower.nrOpponentsTo(plr) * 2 //
                                            + (isInShootingArea(plr) ? 6 : 0) //
                                            - plr.nrOpponentsTo(g.x, g.y) //
                                            + (thrower.distanceTo(plr) < scaledDist300 ? 2 : -4) //
                                    );
                                    if (bet > passBet) {
                                        passBet = bet;
                                        passTo = plr;
                                    }
                                }
                            }
                            ord = thrower.getOrder();
                            if (passBet > 0 || mThrowTime + THROW_TIME < System.currentTimeMillis()) {
                                ord.setType(Order.Type.PASS);
                                ord.setPlayerTarget(passTo);
                            } else {
                                ord.setType(Order.Type.GOTO_PLACE);
                                ord.setPlace(ballOutX, ballOutY);
                                thrower.stop();
                            }
                            showUp();
                        }
                        // Once the ball has been played, finish
                        if (mBall.getOwner() == null) {
                            staticGameState = StaticState.FINISHED;
                        }
                    }
                    break;

                case FINISHED:
                    renewGame();
                    break;
            }
        } else {

            // The corner is for the opponents: the goalkeeper goes to the goal, the others cover
            covered.clear();
            for (Player pl : mOurs) {
                if (pl.goAway) {
                    continue;
                }
                if (pl.params.function == Player.Function.GOALKEEPER
                        && (staticGameState == StaticState.GET_BALL || staticGameState == StaticState.GOTO_PLACE)) {
                    ord = pl.getOrder();
                    ord.setType(Order.Type.GOTO_PLACE);
                    Point p = mGameView.GoalMiddle.get(pl.isLeftTeam());
                    ord.setPlace(p.x, p.y);
                } else {
                    float minDist = 10000, dist;
                    Player minPl = null;
                    for (Player enem : mEnemies) {
                        if (enem.goAway) {
                            continue;
                        }
                        // The ball owner is never covered. Only players within 500 of the corner
                        // cover.
                        dist = (float) pl.distanceTo(enem);
                        // Don't cover the one who has ball
                        if (dist < minDist && !covered.contains(enem) && enem != mBall.getOwner()
                                // Only players near the corner cover
                                && pl.distanceTo(ballOutX, ballOutY) < scaledDist500) {
                            minPl = enem;
                            minDist = dist;
                        }
                    }
                    // So we set that player to cover him
                    if (minPl != null && !pl.isSelected()) {
                        ord = pl.getOrder();
                        ord.setType(Order.Type.COVER_OPPONENT);
                        ord.setPlayerTarget(minPl);
                        covered.add(minPl);
                    }
                }
            }
            ballOutSet = false;
        }
    }

    /**
     * Reset variable mThrowTime, used in AI, setup as throw takeoff moment
     */
    public static void resetThrowTime() {
        // Static, so it restarts the THROW_TIME window for both teams.
        mThrowTime = System.currentTimeMillis();
    }

    /**
     * Throw-in state after the ball went out over a side line
     */
    private void Out() {
        Order ord;
        Player owner;
        if (!ballOutSet) {
            // The throw-in keeps the ball's x and snaps y to 5 inside the touchline it crossed.
            ballOutX = mBall.getX();
            // Up, down
            switch (mBall.getState()) {
                case OUT_DOWN_LEFT:
                case OUT_DOWN_RIGHT:
                    ballOutY = mGameView.PitchSize.bottom - scaledDist5;
                    break;

                case OUT_UP_LEFT:
                case OUT_UP_RIGHT:
                    ballOutY = mGameView.PitchSize.top + scaledDist5;
                    break;
            }
            ballOutSet = true;
        }
        // First get all players in normal position
        for (Player pl : mOurs) {
            if (pl != thrower && !pl.isSelected() && !pl.goAway) {
                pl.setBlock(true);
                ord = pl.getOrder();
                ord.setType(Order.Type.POSITION);
            }
        }

        mGoalkeeper.setBlock(true);
        mOpponentGoalkeeper.setBlock(true);

        // Slow down the ball while it is far from the place and has no owner
        if (mBall.distanceTo(ballOutX, ballOutY) > scaledDist100 && mBall.getOwner() == null) {
            mBall.setXSpeed(mBall.getXSpeed() * 0.7f);
            mBall.setYSpeed(mBall.getYSpeed() * 0.7f);
        }

        // An OUT_*_LEFT state gives the throw-in to the left team and an OUT_*_RIGHT state to the
        // right team. Every other combination means the opponents throw, which is the branch
        // below.
        if (!(mBall.getState() == Ball.State.OUT_UP_LEFT || mBall.getState() == Ball.State.OUT_DOWN_LEFT)
                || !mIsLeftTeam) {
            if (!(mBall.getState() == Ball.State.OUT_UP_RIGHT || mBall.getState() == Ball.State.OUT_DOWN_RIGHT)
                    || mIsLeftTeam) {
                // The throw-in is for the opponents, so we cover their players
                covered.clear();
                for (Player pl : mOurs) {
                    if (pl.goAway) {
                        continue;
                    }
                    // Defenders do not cover on an opponent throw-in; they keep the POSITION order
                    // from above.
                    if (pl.params.function == Player.Function.DEFENDER) {
                        continue;
                    }
                    float minDist = 10000, dist;
                    Player minPl = null;
                    for (Player enem : mEnemies) {
                        if (enem.goAway) {
                            continue;
                        }
                        dist = (float) pl.distanceTo(enem);
                        // Cover the closest uncovered opponent, if we are near the ball place
                        if (dist < minDist && !covered.contains(enem) && enem != thrower //
                                && pl.distanceTo(ballOutX, ballOutY) < scaledDist500) {
                            minPl = enem;
                            minDist = dist;
                        }
                    }
                    // So we set that player to cover him
                    if (minPl != null && !pl.isSelected()) {
                        ord = pl.getOrder();
                        ord.setType(Order.Type.COVER_OPPONENT);
                        ord.setPlayerTarget(minPl);
                        covered.add(minPl);
                    }
                    ballOutSet = false;
                }
                ballOutSet = false;
            } else {
                // Our throw-in, taken by the closest player
                switch (staticGameState) {
                    case FIND_PLAYER:
                        owner = mBall.getOwner();
                        if (owner != null) {
                            owner.currentOrderFinished();
                            mBall.setOwner(null);
                        }
                        // We lookup the closest player to the ball
                        float minDist = 10000, dist;
                        for (Player pl : mOurs) {
                            if (pl.goAway) {
                                continue;
                            }
                            dist = (float) pl.distanceTo(mBall.getX(), mBall.getY());
                            if (dist < minDist) {
                                thrower = pl;
                                minDist = dist;
                            }
                        }
                        staticGameState = StaticState.GET_BALL;
                        break;

                    case GET_BALL:
                        if (thrower == null) {
                            staticGameState = StaticState.FIND_PLAYER;
                        } else {
                            // If he is not owner of the ball, order to catch it
                            thrower.setBlock(false);
                            ord = thrower.getOrder();
                            ord.setType(Order.Type.TAKE_BALL);
                            thrower.setGoAnywhere(true);
                            // When thrower has the ball, we change state to "Throw it".
                            if (mBall.getOwner() == thrower) {
                                staticGameState = StaticState.GOTO_PLACE;
                            } else {
                                mBall.setOwner(null);
                            }

                            showUp();
                        }
                        break;

                    case GOTO_PLACE:
                        if (thrower == null) {
                            staticGameState = StaticState.FIND_PLAYER;
                        } else {
                            // The thrower becomes the selected player of a human team
                            if (mGameView.playerEnabled) {
                                if (mGameView.mPlayerLeft == mIsLeftTeam) {
                                    mGameView.selectPlayer(thrower, false);
                                } else if (mGameView.network == NetData.Net.SERVER) {
                                    // We have to also select that on network mode
                                    mGameView.selectClPlayer(thrower, false);
                                }
                            }
                            ord = thrower.getOrder();
                            ord.setType(Order.Type.GOTO_PLACE);
                            ord.setPlace(ballOutX, ballOutY);
                            if (thrower.distanceTo(ballOutX, ballOutY) < scaledDist5) {
                                staticGameState = StaticState.PASS;
                                thrower.stop();
                                mThrowTime = System.currentTimeMillis();
                            }
                            thrower.setLookAt(Player.LookState.MIDDLE);
                            showUp();
                        }
                        break;

                    case PASS:
                        if (thrower == null) {
                            staticGameState = StaticState.FIND_PLAYER;
                        } else if (mBall.getOwner() != null && mBall.getOwner().isLeftTeam() != mIsLeftTeam) {
                            // An opponent holds the ball the thrower waits with: he fetches it back.
                            staticGameState = StaticState.GET_BALL;
                        } else {
                            // A human takes the throw-in himself until the throw time runs out
                            if (((mGameView.mPlayerLeft == mIsLeftTeam && mGameView.playerEnabled)
                                    || mGameView.network != NetData.Net.NONE) //
                                    && mThrowTime + THROW_TIME >= System.currentTimeMillis()) {
                            } else {
                                float passBet = -10000;
                                passTo = null;
                                // Who to throw to
                                for (Player plr : mOurs) {
                                    if (plr != thrower && !plr.goAway) {
                                        float bet = (float) (Math.random() * RANDOMNESS //
                                                // The less opponents the best
                                                - plr.getOpponentNeighbours().size() //
                                                // Prefer the ones without much opponents between
                                                - plr.opponentsBetween() * 2 //
                                                // Prefer the nearer ones
                                                - plr.distanceTo(thrower) / scaledDist300 //
                                                // Prefer the ones who are more closer to goal
                                                + (plr.isCloserToGoal(thrower.getX(), thrower.getY(),
                                                false) ? 9 : 0));
                                        if (bet > passBet) {
                                            passBet = bet;
                                            passTo = plr;
                                        }
                                    }
                                }
                                ord = thrower.getOrder();
                                if (passBet > 2 || mThrowTime + THROW_TIME < System.currentTimeMillis()) {
                                    ord.setType(Order.Type.PASS);
                                    ord.setPlayerTarget(passTo);
                                } else {
                                    ord.setType(Order.Type.GOTO_PLACE);
                                    ord.setPlace(ballOutX, ballOutY);
                                    thrower.stop();
                                }
                                showUp();
                            }
                            // Once the ball has been played, finish
                            if (mBall.getOwner() == null) {
                                staticGameState = StaticState.FINISHED;
                            }
                        }
                        break;

                    case FINISHED:
                        renewGame();
                        break;
                }
            }
        } else {
            // Our throw-in, taken by the closest player
            switch (staticGameState) {
                case FIND_PLAYER:
                    owner = mBall.getOwner();
                    if (owner != null) {
                        owner.currentOrderFinished();
                        mBall.setOwner(null);
                    }
                    // We lookup the closest player to the ball
                    float minDist = 10000, dist;
                    for (Player pl : mOurs) {
                        if (pl.goAway) {
                            continue;
                        }
                        dist = (float) pl.distanceTo(mBall.getX(), mBall.getY());
                        if (dist < minDist) {
                            thrower = pl;
                            minDist = dist;
                        }
                    }
                    staticGameState = StaticState.GET_BALL;
                    break;

                case GET_BALL:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // If he is not owner of the ball, order to catch it
                        thrower.setBlock(false);
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.TAKE_BALL);
                        thrower.setGoAnywhere(true);
                        // When thrower has the ball, we change state to "Throw it".
                        if (mBall.getOwner() == thrower) {
                            staticGameState = StaticState.GOTO_PLACE;
                        } else {
                            mBall.setOwner(null);
                        }

                        showUp();
                    }
                    break;

                case GOTO_PLACE:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // The thrower becomes the selected player of a human team
                        if (mGameView.playerEnabled) {
                            if (mGameView.mPlayerLeft == mIsLeftTeam) {
                                mGameView.selectPlayer(thrower, false);
                            } else if (mGameView.network == NetData.Net.SERVER) {
                                // We have to also select that on network mode
                                mGameView.selectClPlayer(thrower, false);
                            }
                        }
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.GOTO_PLACE);
                        ord.setPlace(ballOutX, ballOutY);
                        if (thrower.distanceTo(ballOutX, ballOutY) < scaledDist5) {
                            staticGameState = StaticState.PASS;
                            thrower.stop();
                            mThrowTime = System.currentTimeMillis();
                        }
                        thrower.setLookAt(Player.LookState.MIDDLE);
                        showUp();
                    }
                    break;

                case PASS:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else if (mBall.getOwner() != null && mBall.getOwner().isLeftTeam() != mIsLeftTeam) {
                        // An opponent holds the ball the thrower waits with: he fetches it back.
                        staticGameState = StaticState.GET_BALL;
                    } else {
                        // A human takes the throw-in himself until the throw time runs out
                        if (((mGameView.mPlayerLeft == mIsLeftTeam && mGameView.playerEnabled)
                                || mGameView.network != NetData.Net.NONE) //
                                && mThrowTime + THROW_TIME >= System.currentTimeMillis()) {
                        } else {
                            float passBet = -10000;
                            passTo = null;
                            // Who to throw to
                            for (Player plr : mOurs) {
                                if (plr != thrower && !plr.goAway) {
                                    float bet = (float) (Math.random() * RANDOMNESS //
                                            // The less opponents the best
                                            - plr.getOpponentNeighbours().size() //
                                            // Prefer the ones without much opponents between
                                            - plr.opponentsBetween() * 2 //
                                            // Prefer the nearer ones
                                            - plr.distanceTo(thrower) / scaledDist300 //
                                            // Prefer the ones who are more closer to goal
                                            + (plr.isCloserToGoal(thrower.getX(), thrower.getY(),
                                            false) ? 9 : 0));
                                    if (bet > passBet) {
                                        passBet = bet;
                                        passTo = plr;
                                    }
                                }
                            }
                            ord = thrower.getOrder();
                            if (passBet > 2 || mThrowTime + THROW_TIME < System.currentTimeMillis()) {
                                ord.setType(Order.Type.PASS);
                                ord.setPlayerTarget(passTo);
                            } else {
                                ord.setType(Order.Type.GOTO_PLACE);
                                ord.setPlace(ballOutX, ballOutY);
                                thrower.stop();
                            }
                            showUp();
                        }
                        // Once the ball has been played, finish
                        if (mBall.getOwner() == null) {
                            staticGameState = StaticState.FINISHED;
                        }
                    }
                    break;

                case FINISHED:
                    renewGame();
                    break;
            }
        }
    }

    /**
     * Final state of every set piece, goes back to normal play
     */
    private void renewGame() {
        // Resetting the shared static state here hands the next set piece back to FIND_PLAYER for
        // both teams. This must stay the only exit from FINISHED.
        staticGameState = StaticState.FIND_PLAYER;
        for (Player pl : mOurs) {
            // The thrower and passTo keep their current orders so the pass or shot and its
            // reception run on. Everyone else drops theirs, and all players on both teams are
            // unblocked.
            if (pl != thrower && pl != passTo && !pl.isSelected() && !pl.goAway) {
                pl.currentOrderFinished();
            }
            pl.setBlock(false);
        }
        for (Player pl : mEnemies) {
            if (pl != thrower && pl != passTo && !pl.isSelected() && !pl.goAway) {
                pl.currentOrderFinished();
            }
            pl.setBlock(false);
        }
        mGoalkeeper.setBlock(false);
        mOpponentGoalkeeper.setBlock(false);
        // The team that took the set piece counts as the last to touch the ball. A following
        // corner or Neutral decision therefore goes against it.
        mBall.leftLastTouched = mIsLeftTeam;
        // Requires a non-null thrower. This holds because FINISHED is only reached from PASS with
        // thrower set.
        thrower.setGoAnywhere(false);
        ballOutSet = false;
        mBall.setState(Ball.State.GAME);
        // Clearing thrower is also what lets BeginGame's role search start fresh. That search only
        // looks at Helpers and Defenders while thrower is still null.
        thrower = null;
    }

    /**
     * Kick-off: all players are placed in their half, one player of the kicking team takes the
     * ball to the middle, waits and passes it
     */
    private void BeginGame() {
        mGameView.considerLeagueWalkover();

        Order ord;
        boolean correctTeam =
                mBall.getState() == Ball.State.BEGIN_RIGHT && !mIsLeftTeam
                        || mBall.getState() == Ball.State.BEGIN_LEFT && mIsLeftTeam;
        if (!ballOutSet) {
            ballOutY = mGameView.Middle.y;
            ballOutX = mGameView.Middle.x;
            ballOutSet = true;
        }

        // We block all players on field, except selected ones once the kick-off is under way
        boolean blockselected = false;
        Player sel = null;
        for (Player pl : mOurs) {
            if (pl == thrower || pl.goAway) {
                continue;
            }
            // Non-selected players always line up 170 on our side of the middle. A selected player
            // does too, but only before the game started and while the state is FIND_PLAYER or
            // GET_BALL.
            if (!pl.isSelected()
                    || ((!mGameView.mGameStarted) &&
                    staticGameState != StaticState.FINISHED &&
                    staticGameState != StaticState.PASS &&
                    staticGameState != StaticState.GOTO_PLACE
                    )) {
                ord = pl.getOrder();
                ord.setType(Order.Type.POSITION);
                pl.setBlock(true);
                ord.extra = 1;
                ord.setPlace(mGameView.Middle.x
                        + (mIsLeftTeam ? -scaledDist170 : scaledDist170), mGameView.Middle.y);
            } else {
                blockselected = true;
                sel = pl;
            }
        }
        // Block also the selected player
        if (sel != null && blockselected) {
            sel.setBlock(true);
        }
        mGoalkeeper.setBlock(true);
        mOpponentGoalkeeper.setBlock(true);

        // Only the kicking team takes the ball
        if (correctTeam) {
            switch (staticGameState) {
                case FIND_PLAYER:
                    positionTiming = false;
                    // The search order is Attacker, then Helper, then Defender. It depends on
                    // thrower being null on entry, which renewGame ensures.
                    float minDist = 10000, dist;
                    // Look for existing Attacker to take, or Helper or Defender
                    for (Player pl : mOurs) {
                        if (pl.getClass().equals(Attacker.class) && !pl.goAway) {
                            dist = (float) pl.distanceTo(mBall.getX(), mBall.getY());
                            if (dist < minDist) {
                                minDist = dist;
                                thrower = pl;
                            }
                        }
                    }
                    if (thrower == null) {
                        for (Player pl : mOurs) {
                            if (pl.getClass().equals(Helper.class) && !pl.goAway) {
                                dist = (float) pl.distanceTo(mBall.getX(), mBall.getY());
                                if (dist < minDist) {
                                    minDist = dist;
                                    thrower = pl;
                                }
                            }
                        }
                    }
                    if (thrower == null) {
                        for (Player pl : mOurs) {
                            if (pl.getClass().equals(Defender.class) && !pl.goAway) {
                                dist = (float) pl.distanceTo(mBall.getX(), mBall.getY());
                                if (dist < minDist) {
                                    minDist = dist;
                                    thrower = pl;
                                }
                            }
                        }
                    }
                    staticGameState = StaticState.GET_BALL;
                    break;

                case GET_BALL:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // Order him to take the ball
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.TAKE_BALL);
                        thrower.setGoAnywhere(true);
                        thrower.setBlock(false);
                        thrower.setNoBall(false);
                        // When thrower has the ball, we change state to "Throw it".
                        if (mBall.getOwner() == thrower) {
                            staticGameState = StaticState.GOTO_PLACE;
                        } else {
                            mBall.setOwner(null);
                        }
                    }
                    break;

                case GOTO_PLACE:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // The taker becomes the selected player of a human team
                        if (mGameView.playerEnabled) {
                            if (mGameView.mPlayerLeft == mIsLeftTeam) {
                                mGameView.selectPlayer(thrower, false);
                            } else if (mGameView.network == NetData.Net.SERVER) {
                                // We have to also select that on network mode
                                mGameView.selectClPlayer(thrower, false);
                            }
                        }
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.GOTO_PLACE);
                        ord.setPlace(ballOutX, ballOutY);
                        // When arrived at the place, wait some time before the kick-off
                        if (thrower.distanceTo(ballOutX, ballOutY) < scaledDist5) {
                            thrower.stop();
                            if (!positionTiming) {
                                mThrowTime = System.currentTimeMillis();
                                positionTiming = true;
                            }
                            if (mThrowTime + 3000 < System.currentTimeMillis()) {
                                staticGameState = StaticState.PASS;
                                // Play whistle only now
                                mGameView.playWhistleShort();
                                positionTiming = false;
                            }
                        }
                        thrower.setLookAt(Player.LookState.MIDDLE);
                    }
                    break;

                case PASS:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // A human kicks off himself until the throw time runs out
                        if (((mGameView.mPlayerLeft == mIsLeftTeam && mGameView.playerEnabled)
                                || mGameView.network != NetData.Net.NONE) //
                                && mThrowTime + THROW_TIME >= System.currentTimeMillis()) {
                        } else {
                            // The score is random 0..3, minus opponents in the lane, minus
                            // distance/300. A receiver 600 away with one opponent in the lane
                            // scores -3..0 and passes when above -3.
                            float passBet = -100;
                            passTo = null;
                            // Who to pass to
                            for (Player plr : mOurs) {
                                if (plr != thrower && !plr.goAway) {
                                    float bet = (float) (Math.random() * RANDOMNESS //
                                            // Prefer the ones without much opponents between
                                            - plr.opponentsBetween() //
                                            // Prefer the nearer ones
                                            - plr.distanceTo(thrower) / scaledDist300);
                                    if (bet > passBet) {
                                        passBet = bet;
                                        passTo = plr;
                                    }
                                }
                            }
                            ord = thrower.getOrder();
                            if (passBet > -3 || mThrowTime + THROW_TIME < System.currentTimeMillis()) {
                                ord.setType(Order.Type.PASS);
                                ord.setPlayerTarget(passTo);
                            } else {
                                ord.setType(Order.Type.GOTO_PLACE);
                                ord.setPlace(ballOutX, ballOutY);
                                thrower.stop();
                            }
                        }
                        // Once the ball has been played, finish
                        if (mBall.getOwner() == null) {
                            staticGameState = StaticState.FINISHED;
                        }
                    }
                    break;

                case FINISHED:
                    // The game is started before renewGame puts the ball back into GAME state.
                    mGameView.startGame();
                    renewGame();
                    break;
            }
        } else {
            // The non-kicking side clears its spot every frame.
            ballOutSet = false;
        }
    }

    /**
     * Goalkeeper state: the goalkeeper has the ball, carries it out of the goal and passes or kicks it
     */
    private void Goalkeeper() {
        Order ord;
        boolean correctTeam =
                mBall.getState() == Ball.State.GOALKEEPER_LEFT && mIsLeftTeam
                        || mBall.getState() == Ball.State.GOALKEEPER_RIGHT && !mIsLeftTeam;
        if (!ballOutSet) {

            // The keeper carries the ball to 100 in front of his own goal middle, at the pitch's
            // middle y.
            ballOutY = mGameView.Middle.y;
            if (mBall.getState() == Ball.State.GOALKEEPER_LEFT) {
                ballOutX = mGameView.GoalMiddle.get(true).x + scaledDist100;
            } else if (mBall.getState() == Ball.State.GOALKEEPER_RIGHT) {
                ballOutX = mGameView.GoalMiddle.get(false).x - scaledDist100;
            }
            ballOutSet = true;
        }
        for (Player pl : mOurs) {
            if (pl != thrower && !pl.isSelected() && !pl.goAway) {
                ord = pl.getOrder();
                ord.setType(Order.Type.POSITION);
                ord.extra = 1;
                // Everyone else lines up 50 on our side of the middle with extra 1 while the
                // keeper restarts.
                ord.setPlace(mGameView.Middle.x
                        + (mIsLeftTeam ? -scaledDist50 : scaledDist50), mGameView.Middle.y);
                pl.setBlock(true);
            }
        }
        if (correctTeam) {
            switch (staticGameState) {
                case FIND_PLAYER:
                    // Did the goalkeeper have the ball recently?
                    if (goalkeeperLastTime + GOALKEEPER_TIME > System.currentTimeMillis()) {
                        goalkeeperAgain = true;
                    } else {
                        goalkeeperAgain = false;
                    }

                    thrower = mGoalkeeper;
                    staticGameState = StaticState.GET_BALL;
                    break;

                case GET_BALL:
                    // Here the loose ball is only slowed beyond 250 from the spot, not 100 as in
                    // other set pieces.
                    if (mBall.distanceTo(ballOutX, ballOutY) > scaledDist250
                            && mBall.getOwner() == null) {
                        // Slow the ball down while it is far from the place
                        mBall.setXSpeed(mBall.getXSpeed() * 0.7f);
                        mBall.setYSpeed(mBall.getYSpeed() * 0.7f);
                    }
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // If he is not owner of the ball, order to catch it
                        thrower.setBlock(false);
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.TAKE_BALL);
                        thrower.setGoAnywhere(true);
                        // When thrower has the ball, we change state to "Throw it".
                        if (mBall.getOwner() == thrower) {
                            staticGameState = StaticState.GOTO_PLACE;
                        } else {
                            mBall.setOwner(null);
                        }
                    }
                    break;

                case GOTO_PLACE:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {
                        // The goalkeeper becomes the selected player of a human team
                        if (mGameView.playerEnabled) {
                            if (mGameView.mPlayerLeft == mIsLeftTeam) {
                                mGameView.selectPlayer(thrower, false);
                            } else if (mGameView.network == NetData.Net.SERVER) {
                                // We have to also select that on network mode
                                mGameView.selectClPlayer(thrower, false);
                            }
                        }
                        mGoalkeeperHold = System.currentTimeMillis();
                        ord = thrower.getOrder();
                        ord.setType(Order.Type.GOTO_PLACE);
                        ord.setPlace(ballOutX, ballOutY);
                        // Reaching the goal area counts as arrival just as being within 10 of the
                        // spot does.
                        if (thrower.isInGoalArea() || thrower.distanceTo(ballOutX, ballOutY) < scaledDist10) {
                            staticGameState = StaticState.PASS;
                            mThrowTime = System.currentTimeMillis();
                        }
                        thrower.setLookAt(Player.LookState.MIDDLE);
                    }
                    break;

                case PASS:
                    if (thrower == null) {
                        staticGameState = StaticState.FIND_PLAYER;
                    } else {

                        // Hold the ball for a while first
                        if (mGoalkeeperHold + 2000 <= System.currentTimeMillis()) {
                            if (!((mGameView.mPlayerLeft == mIsLeftTeam && mGameView.playerEnabled)
                                    || mGameView.network != NetData.Net.NONE)
                                    || mThrowTime + THROW_TIME < System.currentTimeMillis()) {
                                float passBet = -100;
                                passTo = null;

                                // Who to pass to
                                for (Player plr : mOurs) {
                                    if (plr != thrower && !plr.goAway) {
                                        float bet;

                                        // The score is random 0..3, minus opponents in the lane,
                                        // minus twice the nearby opponents, plus 5 for a forward
                                        // receiver. The top score is 8, with nobody around and
                                        // random above 3 minus nothing.
                                        bet = (float) (Math.random() * RANDOMNESS //
                                                // Prefer the ones without much opponents between
                                                - plr.opponentsBetween() //
                                                // The less opponents the best
                                                - plr.getOpponentNeighbours().size() * 2
                                                // Prefer the ones who are more closer to goal
                                                + (plr.isCloserToGoal(thrower.getX(), thrower.getY(),
                                                false) ? 5 : 0));

                                        if (bet > passBet) {
                                            passBet = bet;
                                            passTo = plr;
                                        }
                                    }
                                }

                                if (mBall.getOwner() == thrower) {
                                    ord = thrower.getOrder();
                                    // If pass value is large enough or time is out, then play the ball
                                    if ((passBet > 5 && thrower.getFrontOpponentNeighbours()
                                            .size() <= 1) || mThrowTime + THROW_TIME < System.currentTimeMillis()) {
                                        // A timeout counts as a repeat restart, so it ends in the
                                        // long kick unless a pass scores at least 7.2.
                                        if (mThrowTime + THROW_TIME < System.currentTimeMillis()) {
                                            goalkeeperAgain = true;
                                        }
                                        // Kick the ball to midfield unless a good pass is available
                                        if (goalkeeperAgain && passBet < 7.2) {
                                            ord.setType(Order.Type.SHOOT);
                                            // Shoot randomly to the central area
                                            ord.extra = (int) ((Math.random() - 0.5) * BALL_CURVE);
                                            // The kick lands at the middle's x, within ±180 of its
                                            // y.
                                            ord.setPlace(mGameView.Middle.x, (int) (mGameView.Middle.y
                                                    + (Math.random() - 0.5)
                                                    * scaledDist360));
                                        } else {
                                            ord.setType(Order.Type.PASS);
                                            ord.setPlayerTarget(passTo);
                                        }
                                    } else {
                                        ord.setType(Order.Type.GOTO_PLACE);
                                        ord.setPlace(ballOutX, ballOutY);
                                    }
                                }
                            }
                            // Once the ball has been played, finish
                            if (mBall.getOwner() == null) {
                                staticGameState = StaticState.FINISHED;
                            }
                        }
                    }
                    break;

                case FINISHED:
                    // This stamp is what the next keeper restart compares with GOALKEEPER_TIME.
                    goalkeeperLastTime = System.currentTimeMillis();
                    renewGame();
                    break;
            }
        } else {
            ballOutSet = false;
        }
    }

    /**
     * Sends all players off the pitch at the end of the round
     */
    private void RoundOver() {
        Order ord;
        for (Player pl : mOurs) {
            if (!pl.goAway) {
                pl.setBlock(true);
                pl.setGoAnywhere(true);
                ord = pl.getOrder();
                ord.setType(Order.Type.GOTO_PLACE);
                // A negative y sends players past the top edge. The keeper stops closer to it, at
                // -20 instead of -100.
                ord.setPlace(mGameView.Middle.x, -scaledDist100);
            }
        }
        mBall.setOwner(null);
        mGoalkeeper.setGoAnywhere(true);
        ord = mGoalkeeper.getOrder();
        ord.setType(Order.Type.GOTO_PLACE);
        ord.setPlace(mGameView.Middle.x, -scaledDist20);
    }

    /**
     * The opponents have the ball: one player attacks the ball, one covers an opponent, a defender
     * marks the ball owner and the others keep positions
     */
    private void Defensive() {
        Order ord;
        Player cover = null;
        Player defCover = null;
        Player own = mBall.getOwner();
        // Choose the opponent with the fewest of our players around him
        int cov;
        int minCover = 100;
        for (Player pl1 : mEnemies) {
            if (pl1.goAway) {
                continue;
            }
            if (pl1 == own) {
                continue;
            }
            // A later opponent replaces the current pick only if he is closer to goal than it and
            // has fewer of our players around him. minCover 100 lets the first candidate always
            // qualify.
            if (cover == null || pl1.isCloserToGoal(cover.getX(), cover.getY(), false)) {
                cov = pl1.getOpponentNeighbours().size();
                if (cov < minCover) {
                    cover = pl1;
                    minCover = cov;
                }
            }
        }
        mNeutralFollower = null;
        // Assign a player closest to the ball
        Player closest = null, closestCover = null;
        // Player second closest
        Player secondClosest = null;
        double minDist = 10000000, secondMinDist = 10000000;
        // The ball follower only defends the goal until the owner comes close enough
        Order.Type ordType = Order.Type.DEFEND_GOAL;
        boolean easy =
                mGameView.getDifficulty() == Prefs.DiffType.EASY
                        && mGameView.playerEnabled && mGameView.mPlayerLeft != mIsLeftTeam
                        && mGameView.network == NetData.Net.NONE;

        int sadd = easy ? scaledDist200 : scaledDist90;
        int sdef = easy ? scaledDist300 : scaledDist190;
        int add = mIsLeftTeam ? sadd : -sadd;
        int def = mIsLeftTeam ? sdef : -sdef;
        // On EASY against a human offline, the trigger lines move 200 and 300 from the middle
        // instead of 90 and 190. The follower then keeps defending the goal longer before
        // attacking the ball. A goalkeeper owner never triggers TAKE_BALL this way.
        if (!own.getClass().equals(Goalkeeper.class)
                && (own.isCloserToGoal(mGameView.Middle.x + def, mGameView.Middle.y, true)
                || own.isCloserToGoal(mGameView.Middle.x - add, mGameView.Middle.y, false)
                || mFollowerCount > mAttackTime)) {
            ordType = Order.Type.TAKE_BALL;
        }

        defs.clear();
        for (Player pl1 : mOurs) {
            if (pl1.goAway) {
                continue;
            }
            if (pl1.params.function == Player.Function.DEFENDER) {
                defs.add(pl1);
            }
            // Distance to the predicted ball position
            float xm = pl1.getX() - (mBall.getX() + mBall.getXSpeed() * BALL_SPEED_MUL * 2);
            float ym = pl1.getY() - (mBall.getY() + mBall.getYSpeed() * BALL_SPEED_MUL * 2);
            // By adding 20K we prefer the ones closer to our own goal
            double dist =
                    (pl1.isCloserToGoal(own.getX(), own.getY(), true) ? 0 : 20000) + (ym * ym + xm
                            * xm);

            // Selected players are left out, so their user orders stay. Every other player is
            // reset to POSITION here first; the follower, cover and defender orders below
            // overwrite it later in the same frame, so this loop must stay first.
            if (!pl1.isSelected()) {
                if (dist < minDist) {
                    // When a new closest is found, the previous closest becomes second closest.
                    // The check after this catches players who land between the two.
                    if (closest != null) {
                        secondMinDist = minDist;
                        secondClosest = closest;
                    }
                    closest = pl1;
                    minDist = dist;
                } else if (dist < secondMinDist) {
                    secondClosest = pl1;
                    secondMinDist = dist;
                }

                ord = pl1.getOrder();
                ord.setType(Order.Type.POSITION);
            }
        }
        // A defender closest to the ball always attacks it
        if (closest != null && closest.getClass().equals(Defender.class)) {
            ordType = Order.Type.TAKE_BALL;
        }

        // Only Take ball if not busy, and not already chosen for that
        if (closest != null && !closest.isSelected() && !closest.isAttackingBall()
                && !closest.isLost()
                && (mBallFollower == null || mBallFollower != closest)) {
            // Change most likely ball taker
            if (mBallFollower != null && !mBallFollower.isSelected()) {
                mBallFollower.currentOrderFinished();
            }
            mBallFollower = closest;
        }
        if (mBallFollower != null) {
            if (!mBallFollower.isSelected()) {
                ord = mBallFollower.getOrder();
                ord.setType(ordType);
            }
            // A defending ball follower gets help from the second closest player
            if (mBallFollower.getClass().equals(Defender.class) && //
                    secondClosest != null && !secondClosest.isSelected() && mBallFollower != secondClosest) {
                ord = secondClosest.getOrder();
                ord.setType(ordType);
            }
        }
        // This counts defensive frames since we last had the ball or it was loose; Offensive and
        // Neutral reset it to 0. Once it exceeds mAttackTime (50 by default), the follower
        // switches from DEFEND_GOAL to TAKE_BALL.
        mFollowerCount++;

        // Find the closest free player to cover the chosen opponent
        minDist = 10000000;
        if (cover != null) {
            for (Player pl1 : mOurs) {
                if (pl1 == mBallFollower) {
                    continue;
                }
                if (pl1.goAway) {
                    continue;
                }
                float mx = pl1.getX() - cover.getX();
                float my = pl1.getY() - cover.getY();
                // By adding 10K we prefer the ones closer to our own goal
                double dist =
                        (pl1.isCloserToGoal(own.getX(), own.getY(), true) ? 0 : 10000) + (my * my
                                + mx * mx);
                if (dist < minDist) {
                    minDist = dist;
                    closestCover = pl1;
                }
            }
            if (closestCover != null && !closestCover.isSelected()) {
                ord = closestCover.getOrder();
                ord.setType(Order.Type.COVER_OPPONENT);
                ord.setPlayerTarget(cover);
            }
        }
        // When the owner is in our half, a defender marks him
        float f =
                mGameView.Middle.x
                        + (mIsLeftTeam ? -scaledDist150 : scaledDist150);
        if (own.isCloserToGoal(f, mGameView.Middle.y, false)) {
            // Prefer a near defender between the owner and our goal
            int curr, best = -10000;
            for (Player pl1 : defs) {
                if (!pl1.isSelected() && !pl1.goAway) {
                    // A defender gets +100 if he is goal-side of the owner, minus his distance to
                    // him. At 80 px away goal-side he scores 20; at 50 px away not goal-side he
                    // scores -50, so the first one is chosen.
                    curr =
                            (pl1.isCloserToGoal(own.getX(), own.getY(), true) ? scaledDist100 : 0)
                                    - (int) pl1.distanceTo(own);
                    if (curr > best) {
                        best = curr;
                        defCover = pl1;
                    }
                }
            }
            if (defCover != null && defCover != mBallFollower) {
                Order.Type tp = Order.Type.DEFEND_GOAL;
                // The marking defender only defends the goal until the owner passes a point 300
                // into our half. From then on he goes for the ball.
                f =
                        mGameView.Middle.x
                                + (mIsLeftTeam ? -scaledDist300 : scaledDist300);

                if (own.isCloserToGoal(f, mGameView.Middle.y, false)) {
                    tp = Order.Type.TAKE_BALL;
                }
                ord = defCover.getOrder();
                ord.setType(tp);
                ord.setPlayerTarget(own);
            }
        }

    }

    /**
     * Our team has the ball: supporting players move to free space, the owner runs forward,
     * dodges, shoots or passes
     */
    private void Offensive() {
        mFollowerCount = 0;
        Player owner = mBall.getOwner();
        // A goalkeeper on the ball is handled by the goalkeeper state instead.
        if (owner.params.function == Player.Function.GOALKEEPER) {
            return;
        }
        Point p = mGameView.Middle;
        // The owner is still deep in our half
        boolean defense =
                owner.isCloserToGoal(
                        p.x
                                - (mIsLeftTeam ? scaledDist260 : -scaledDist260), p.y, true);
        Point goal = mGameView.GoalMiddle.get(!mIsLeftTeam);
        // Areas already taken by our players, the supporting players look for other places
        tmpGrid.clear();
        // The first reserved box, 140x140, is around the owner himself.
        tmpGrid.add(new Rect(//
                (int) (owner.getX() - scaledDist70), (int) (owner.getY() - scaledDist70),
                (int) (owner.getX() + scaledDist70), (int) (owner.getY() + scaledDist70)));
        Player pl;
        for (Player pl1 : mOurs) {
            pl = pl1;
            if (pl == owner || pl.goAway) {
                continue;
            }
            // Too far from ball!
            if (Math.abs(pl.getX() - mBall.getX()) > scaledDist200) {
                Order ord = pl.getOrder();
                ord.setType(Order.Type.POSITION);
                continue;
            }
            if (!pl.isSelected()) {
                // Defenders are meant to not follow!
                if (pl.params.function == Player.Function.DEFENDER) {
                    continue;
                }

                int px, py;
                int minPls, pls, ours, minX, minY;
                minPls = 100;
                minX = minY = 0;
                if (!pl.getClass().equals(Defender.class)) {
                    // In front of the ball, by the player's position
                    px = (mIsLeftTeam ? 1 : -1) * (scaledDist100 + (int) (pl.getParams().positionX * MainGameView.SCREEN_MUL))
                            + (int) mBall.getX() + (int) ((Math.random() - 0.5)
                            * scaledDist80);
                } else {
                    px = (int) pl.getX();
                }
                py = (int) pl.getY() + pl.countPositionY();

                // Keep helpers further from the opponent goal than attackers
                if (pl.getClass().equals(Helper.class)) {
                    if (mIsLeftTeam) {
                        if (px > goal.x - scaledDist230) {
                            px = goal.x - scaledDist230;
                        }
                    } else {
                        if (px < goal.x + scaledDist230) {
                            px = goal.x + scaledDist230;
                        }
                    }
                } else {
                    if (mIsLeftTeam) {
                        if (px > goal.x - scaledDist50) {
                            px = goal.x - scaledDist50;
                        }
                    } else {
                        if (px < goal.x + scaledDist50) {
                            px = goal.x + scaledDist50;
                        }
                    }
                }

                int y = 0;
                // Randomly, try either go up first or down first...
                int startMul;
                if (Math.random() < 0.5) {
                    startMul = 1;
                } else {
                    startMul = -1;
                }
                // Try places alternately above and below, looking for the one with fewest players
                for (int i = 0; i <= 6; i++) {
                    if (mGameView.PitchSize.top < py + y && py + y < mGameView.PitchSize.bottom) {
                        pls = -100;
                        if (mIsLeftTeam) {
                            for (GridElement elm : mGameView.mSpaceGrid.getElementNeighbours(
                                    px, py + y)) {
                                pls += elm.getRightTeamCount() * 2;
                            }
                        } else {
                            for (GridElement elm : mGameView.mSpaceGrid.getElementNeighbours(
                                    px, py + y)) {
                                pls += elm.getLeftTeamCount() * 2;
                            }
                        }
                        ours = 0;
                        for (Rect r : tmpGrid) {
                            if (r.contains(px, py + y)) {
                                // Each reserved 140x140 box that holds the point adds 50. This
                                // keeps supporters away from the owner and from spots already
                                // given to earlier team mates in this frame.
                                ours += 50;
                            }
                        }
                        if (pls + ours - (isInShootingArea(px, py + y) ? 50 : 0) < minPls) {
                            minPls = pls + ours;
                            minX = px;
                            minY = py + y;
                        }
                    }
                    y *= -1;
                    if (i % 2 == 0) {
                        // Use same radius for up and down
                        y += scaledDist50 * startMul;
                    }
                }

                if (!pl.isSelected()) {
                    Order ord = pl.getOrder();
                    ord.setType(Order.Type.GOTO_PLACE);
                    ord.setPlace(minX, minY);
                }
                // Mark the chosen place as taken
                tmpGrid.add(new Rect(minX - scaledDist70, minY - scaledDist70, minX
                        + scaledDist70, minY + scaledDist70));
            }
        }
        mNeutralFollower = null;
        mBallFollower = null;
        if (!owner.isSelected()) {
            int num;
            int nx, ny;
            // Choose a new running direction when the old one is used up or reached, or the owner changed
            if (oneDirMove > 30
                    || (Math.abs(owner.getOrderX() - owner.getX()) < scaledDist20 && Math
                    .abs(owner.getOrderY() - owner.getY()) < scaledDist20) || mPrevOwner != owner) {
                oneDirMove = 0;
                // Run forward to the place with fewest opponents in the way
                num = 100;
                nx = (int) owner.getX()
                        + (mIsLeftTeam ? scaledDist130 : -scaledDist130);
                ny = (int) owner.getY();

                int startMul;
                if (Math.random() < 0.5) {
                    startMul = 1;
                } else {
                    startMul = -1;
                }
                int tmpNum, y = 0;
                // This is the same alternating probe as for supporters, with a 70 step and five
                // points: 0, +70, -70, +140, -140 (sign set by startMul). The row with the fewest
                // opponents in the way 130 ahead wins.
                for (int i = 0; i <= 4; i++) {
                    if (mGameView.PitchSize.top < owner.getY() + y
                            && owner.getY() + y < mGameView.PitchSize.bottom) {
                        tmpNum = owner.opponentsBetween(nx, (int) owner.getY() + y, scaledDist20);
                        if (tmpNum < num) {
                            num = tmpNum;
                            ny = (int) owner.getY() + y;
                        }
                    }
                    y *= -1;
                    if (i % 2 == 0) {
                        // Use same radius for up and down
                        y += scaledDist70 * startMul;
                    }
                }
                moveX = nx;
                moveY = ny;
            }
            oneDirMove++;
            mPrevOwner = owner;
            int px = moveX, py = moveY;
            // Orders given by the user and an ongoing DODGE are never overwritten. When the run
            // target is within 100 of the goal line's x, the owner heads straight for the goal
            // middle.
            if (!owner.isOrderByUser() && owner.getOrderType() != Order.Type.DODGE) {
                // Close to the goal line, head for the goal
                if (mIsLeftTeam) {
                    if (moveX > goal.x - scaledDist100) {
                        px = goal.x;
                        py = goal.y;
                    }
                } else {
                    if (moveX < goal.x + scaledDist100) {
                        px = goal.x;
                        py = goal.y;
                    }
                }
                Order ord = owner.getOrder();
                ord.setPlace(px, py);
                ord.setType(Order.Type.GOTO_PLACE);
            }

            boolean pass = false;
            attackers.clear();
            // Look for opponents about to take the ball
            if (defense
                    || !isInShootingArea((int) owner.getOrderX(), (int) owner.getOrderY())
                    || !(owner.distanceTo(owner.getOrderX(), owner.getOrderY()) < scaledDist100)) {
                for (Player pl1: owner.getOpponentNeighbours()) {
                    if (pl1.getOrderType() == Order.Type.TAKE_BALL && !pl1.goAway) {
                        // An opponent right in front is attacking the ball: pass
                        if (!(mGameView.getDifficulty() == Prefs.DiffType.EASY && !(Math
                                .random() < 0.5))
                                && pl1.isAttackingBall() && pl1.isPlayerInFrontOf(owner, 90)
                                && pl1.distanceTo(mBall) < scaledDist50) {
                            pass = true;
                            break;
                        }

                        // Opponents close in front of the owner
                        if (Mathi.contains((int) owner.getX() - scaledDist60, (int) owner.getY()
                                        - scaledDist60, (int) owner.getX() + scaledDist60,
                                (int) owner.getY() + scaledDist60, (int) pl1.getX(), (int) pl1.getY())
                                && owner.isInFront(pl1.getX(), pl1.getY(), 70)) {
                            attackers.add(pl1);
                        }
                    }
                }
            }

            // Here we should check if owner is in good shooting position for quick shoot
            boolean shoot = false;
            if (!owner.isOrderByUser() && isInShootingArea(owner) && owner
                    .opponentsBetween(goal.x, goal.y, 17) <= 4) {
                boolean shoot2 = true;

                if (mIsLeftTeam) {
                    if (owner.getX() > mGameView.mSpaceGrid.getRightMaxX()) {
                        shoot2 = false;
                    }
                } else {
                    if (owner.getX() < mGameView.mSpaceGrid.getLeftMaxX()) {
                        shoot2 = false;
                    }
                }

                // These overrides re-enable the shot even beyond the grid limit: a clear lane (at
                // most 1 opponent) while being attacked, or being within 80 of the opponent
                // goalkeeper.
                if (owner.opponentsBetween(goal.x, goal.y, 17) <= 1 && attackers.size() > 0) {
                    shoot2 = true;
                }

                if (owner.distanceTo(mOpponentGoalkeeper) < scaledDist80) {
                    shoot2 = true;
                }

                if (shoot2) {
                    // Computing randomly centered shooting spot
                    int sy = (int) ((Math.random() - 0.5) * scaledDist50);
                    Order ord = owner.getOrder();
                    ord.setType(Order.Type.SHOOT);
                    ord.extra = (int) ((Math.random() - 0.5) * BALL_CURVE);
                    // Aim beyond the goal line, in the direction from the ball
                    int xs = (int) (goal.x + SHOOT_MUL * (goal.x - mBall.getX()));
                    int ys;
                    if ((mOpponentGoalkeeper.getY() > (goal.y + scaledDist30))
                            || (mOpponentGoalkeeper.getY() < (goal.y - scaledDist30))) {
                        // If keeper is far from middle, we should shoot on empty place
                        ys = goal.y;
                    } else if (mOpponentGoalkeeper.getY() > goal.y) {
                        // The shot goes to the side away from the keeper. With the keeper just
                        // below the middle, the aim is 25 above the middle, plus jitter of up to
                        // ±25.
                        ys = goal.y - scaledDist25 + sy;
                    } else {
                        ys = goal.y + scaledDist25 + sy;
                    }

                    // The aim is pushed past the line by half the ball's offset. With goal.y 300
                    // and the ball at y 200, aiming at 275 becomes 312.
                    ys = (int) (ys + SHOOT_MUL * (ys - mBall.getY()));
                    // Goalkeeper behind the owner: shoot at the middle
                    if (owner.isCloserToGoal(mOpponentGoalkeeper.getX(),
                            mOpponentGoalkeeper.getY(), false)) {
                        ys = mGameView.Middle.y;
                    }

                    ord.setPlace(xs, ys);
                    // The early return stops the pass logic below from replacing the shot order in
                    // the same frame.
                    return;
                }
            }

            // Pass to a team mate with a better position rating
            Player cand = null;
            int mi, passSub, passAdd;
            float candMark, bet;
            passSub = mIsLeftTeam ? scaledDist300 : -scaledDist300;
            passAdd = mIsLeftTeam ? scaledDist300 : -scaledDist300;

            Player maxPlayer = null;
            // Passing is only considered when at least one opponent stands between the ball and
            // the goal.
            int threat = owner.ballNrOpponentsTo(goal.x, goal.y);
            // With opponents on the way to goal, look for the best rated team mate away from the ball
            if (threat > 0) {
                for (Player pl2: mIsLeftTeam ? mGameView.mLeftTeam : mGameView.mRightTeam) {
                    pl = pl2;
                    // The first team mate other than the owner is always taken. A later one
                    // replaces him only with a higher position rating and more than 150 away from
                    // the ball.
                    if (pl != owner && (maxPlayer == null || (maxPlayer.getPositionRating() < pl
                            .getPositionRating() && pl.distanceTo(mBall.getX(), mBall.getY()) > scaledDist150))) {
                        maxPlayer = pl;
                    }
                }
                // The pass is made if the receiver's rating plus 100 beats the owner's, so a
                // slightly worse placed receiver still qualifies.
                if (maxPlayer != owner && (//
                        maxPlayer.getPositionRating() + scaledDist100 > owner.getPositionRating())) {
                    cand = maxPlayer;
                }
            }

            if (!owner.isOrderByUser() && cand != null) {
                Order ord = owner.getOrder();
                ord.setType(Order.Type.PASS);
                ord.setPlace(moveX, moveY);
                ord.setPlayerTarget(cand);
                // If the receiver stands free in front of goal, queue a shot for him
                if (isInShootingArea(cand)) {
                    if (cand.nrOpponentsTo(goal.x, goal.y) <= 1) {
                        if (cand.distanceXToGoal(false) < scaledDist120) {
                            if (cand.getOpponentNeighbours().size() > 2) {
                                Order ord2 = cand.getNextOrder();
                                ord2.setType(Order.Type.SHOOT);
                                int sy = goal.y + (int) ((Math.random() - 0.5) * scaledDist50);
                                int xs = (int) (goal.x + SHOOT_MUL * (goal.x - cand.getX()));
                                int ys = (int) (sy + SHOOT_MUL * (sy - cand.getY()));
                                ord2.setPlace(xs, ys);
                                cand.setNextOrder(ord2);
                            }
                        }
                    }
                }
                return;
            }

            // Near the goal line, under attack or ordered to pass
            boolean nearlinepass = false;
            if (mIsLeftTeam) {
                if (owner.getX() > goal.x - scaledDist50) {
                    nearlinepass = true;
                }
            } else if (owner.getX() < goal.x + scaledDist50) {
                nearlinepass = true;
            }

            // && binds tighter than ||. Any attacker close in front enters this block, even
            // without the near-line or pass flag.
            if ((nearlinepass || pass) && !shoot || attackers.size() > 0) {
                if (owner.isInGoalArea()) {
                    Order ord = owner.getOrder();
                    ord.setType(Order.Type.SHOOT);
                    // The same r is added to both axes, so the clearance lands on a diagonal
                    // through the middle, within ±75.
                    int r = (int) ((Math.random() - 0.5) * scaledDist150);
                    ord.setPlace(mGameView.Middle.x + r, mGameView.Middle.y + r);
                } else {
                    mi = 0;
                    cand = null;
                    candMark = -100;

                    // Only our goalkeeper is rated here, and he is kept if he stands within 300
                    // behind and 300 ahead of the owner.
                    pl = mGoalkeeper;
                    // Only a player within range in front and behind the owner
                    if (pl != owner && pl.isCloserToGoal(owner.getX() - passSub, owner.getY(), false)
                            && pl.isCloserToGoal(owner.getX() + passAdd, owner.getY(), true)) {
                        if (defense) {
                            bet = (float) (Math.random() * RANDOMNESS //
                                    - pl.opponentsBetween()
                                    * 3 //
                                    + pl.distanceXToGoal(true) / scaledDist30
                                    + pl.distanceToGoal(true) / scaledDist50
                                    - (pl.getOpponentNeighbours().size()));
                        } else {
                            double d = Math.random() * RANDOMNESS //
                                    - pl.opponentsBetween() * 3 //
                                    - pl.distanceTo(owner) / scaledDist800;
                            // Prefer players in a shooting position with few opponents towards goal
                            bet = (float) ((isInShootingArea(pl) ? 15 - pl.nrOpponentsTo(goal.x, goal.y) : 0) + d);
                        }
                        if (mi != 0) {
                            if (bet > candMark) {
                                cand = pl;
                            }
                        } else {
                            cand = pl;
                        }
                    }

                    boolean att_left = false, att_right = false;
                    if (cand != null) {
                        // Dodge opponents coming from one side while moving
                        if (attackers.size() > 0
                                && Math.abs(owner.getSpeedX()) > scaledDist10
                                && Math.abs(owner.getSpeedY()) > scaledDist10) {
                            for (Player nebPl: attackers) {
                                pl = nebPl;
                                if (pl.goAway) {
                                    continue;
                                }
                                if (owner.isLeftFromMove(pl.getX(), pl.getY())) {
                                    att_right = true;
                                } else {
                                    att_left = true;
                                }
                            }
                            if (!owner.isOrderByUser()
                                    && owner.getOrderType() != Order.Type.DODGE) {
                                Order ord = owner.getOrder();
                                if (!att_left && att_right) {
                                    ord.setType(Order.Type.DODGE);
                                    ord.setPlace(owner.getX() + owner.getSpeedY()
                                            + owner.getSpeedX() / 2.0f, owner.getY() - owner.getSpeedX()
                                            + owner.getSpeedY());
                                } else if (att_left && !att_right) {
                                    ord.setType(Order.Type.DODGE);
                                    ord.setPlace(owner.getX() - owner.getSpeedY()
                                            + owner.getSpeedX() / 2.0f, owner.getY() + owner.getSpeedX()
                                            + owner.getSpeedY());
                                }
                            }
                        }
                        // Pass when opponents come from both sides or none
                        if (!owner.isOrderByUser() && pass && !(att_left ^ att_right)
                                && (cand.getPositionRating()
                                + scaledDist300 > owner.getPositionRating())
                                && cand.distanceTo(mBall.getX(), mBall.getY()) >
                                scaledDist100) {
                            Order ord = owner.getOrder();
                            ord.setType(Order.Type.PASS);
                            ord.setPlace(moveX, moveY);
                            ord.setPlayerTarget(cand);
                            // If the receiver stands free in front of goal, queue a shot for him
                            if (isInShootingArea(cand)) {
                                if (cand.nrOpponentsTo(goal.x, goal.y) <= 1) {
                                    if (cand.distanceXToGoal(false) < scaledDist120) {
                                        if (cand.getOpponentNeighbours().size() > 2) {
                                            Order ord2 = cand.getNextOrder();
                                            ord2.setType(Order.Type.SHOOT);
                                            int sy = goal.y + (int) ((Math.random() - 0.5) * scaledDist50);
                                            int xs = (int) (goal.x + SHOOT_MUL * (goal.x - cand.getX()));
                                            int ys = (int) (sy + SHOOT_MUL * (sy - cand.getY()));
                                            ord2.setPlace(xs, ys);
                                            cand.setNextOrder(ord2);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if the given player is in rectangular shooting area
     *
     * @param pl The player to check
     * @return true if he is in any of the areas, false otherwise
     */
    private boolean isInShootingArea(Player pl) {
        // Coordinates are truncated to int before the containment test.
        return mShootArea1.contains((int) pl.getX(), (int) pl.getY())//
                || mShootArea2.contains((int) pl.getX(), (int) pl.getY())//
                || mShootArea3.contains((int) pl.getX(), (int) pl.getY());
    }

    /**
     * Version for the given integer position
     *
     * @param x x position
     * @param y y position
     * @return true if the position is in any of the shooting areas
     */
    private boolean isInShootingArea(int x, int y) {
        return mShootArea1.contains(x, y)//
                || mShootArea2.contains(x, y) //
                || mShootArea3.contains(x, y);
    }

    /**
     * In neutral state, select a player closest to ball and let him go there
     */
    private void Neutral() {
        Order ord;
        mFollowerCount = 0;
        // Assign a player closest to the ball
        Player closest = null;
        double minDist = 100000000, dist;
        for (Player pl : mOurs) {
            if (pl.goAway) {
                continue;
            }
            // Distance to the predicted ball position
            float mx = pl.getX() - (mBall.getX() + mBall.getXSpeed() * BALL_SPEED_MUL);
            float my = pl.getY() - (mBall.getY() + mBall.getYSpeed() * BALL_SPEED_MUL);
            dist = mx * mx + my * my;
            if (dist < minDist) {
                minDist = dist;
                closest = pl;
            }
        }

        // Change the follower only if there is none or the new one is closer
        if (mNeutralFollower == null
                || minDist < (mNeutralFollower.getX() - (mBall.getX() + mBall.getXSpeed()
                * BALL_SPEED_MUL)) * (mNeutralFollower.getX() - (mBall.getX() + mBall.getXSpeed()
                * BALL_SPEED_MUL)) + (mNeutralFollower.getY() - (mBall.getY() + mBall.getYSpeed()
                * BALL_SPEED_MUL)) * (mNeutralFollower.getY() - (mBall.getY() + mBall.getYSpeed()
                * BALL_SPEED_MUL))) {

            // Change most likely ball taker
            if (mNeutralFollower != null && !mNeutralFollower.isSelected()) {
                mNeutralFollower.currentOrderFinished();
            }
            mNeutralFollower = closest;
            // closest stays null when every player is away; nobody is then sent.
            if (closest != null && !closest.isSelected()) {
                ord = closest.getOrder();
                ord.setType(Order.Type.TAKE_BALL);
            }
        }
    }
}
