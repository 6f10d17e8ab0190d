/*
 * Runs the match loop on its own thread. Each pass locks the surface canvas, advances the game
 * through MainGameView, handles network traffic, draws, and then posts the canvas. A network
 * client only parses received state and moves its camera. A server or local game runs both AI
 * heads, the physics and the goal-replay trigger, and a server also streams frames. Pause, unpause
 * and setMode change the shared mode that the loop reads on every pass, and an optional listener
 * hears each change. The loop runs only after setRunning(true) and ends once that flag is set
 * false.
 */
package elbenia.football.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import elbenia.football.R;
import elbenia.football.ai.BigGiantHead;
import elbenia.football.network.NetData;
import elbenia.football.network.UdpIn;
import elbenia.football.network.UdpOut;
import elbenia.football.views.MainGameView;

public class MainGameThread extends Thread {

    public static final int MODE_PAUSE = 1;

    public static final int MODE_RUNNING = 2;

    public static final int MODE_REPLAY = 3;

    /**
     * Volatile, so a setRunning call from another thread is seen by the loop. It starts false, so
     * run() returns at once unless setRunning(true) was called before start.
     */
    private volatile boolean mRun;
    public MainGameView mView;
    public long lastPing = 0;
    public long lastSendFrame = 0;

    private Runnable onModeChangeListener;

    public SurfaceHolder mSurfaceHolder;

    /**
     * The pitch bitmap lives in a static field, so it is decoded only for the first thread and
     * shared afterwards. initVars runs only when init is true; otherwise the view keeps its
     * existing state.
     */
    public MainGameThread(SurfaceHolder surface, Context context, MainGameView view, boolean init) {
        mRun = false;

        mView = view;
        mView.context = context;
        Resources res = context.getResources();

        if (MainGameView.mBackgroundImage == null)
            MainGameView.mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.pitch);

        if (init)
            mView.initVars();

        mSurfaceHolder = surface;
    }

    public void setView(MainGameView v)
    {
        mView = v;
    }

    public void pause(boolean fromnet)
    {
        // Only a pause started locally is announced to the peer, so a pause that came from the
        // network is not echoed back. The message is sent three times.
        if (!fromnet && mView.network != NetData.Net.NONE)
        {
            UdpOut.send("PSE__".getBytes());
            UdpOut.send("PSE__".getBytes());
            UdpOut.send("PSE__".getBytes());
        }
        setMode(MODE_PAUSE,false);
    }

    @Override
    public void run() {
        Canvas c;
        while (mRun) {
            c = null;
            try {
                c = mSurfaceHolder.lockCanvas(null);
                    // A client never runs AI or physics. timing1 and timing2 bracket the pass only
                    // while running, and sinceFrameElapsed grows by the last frame time until a
                    // frame arrives.
                    if (mView.network == NetData.Net.CLIENT) {

                        if (mMode == MODE_RUNNING)
                            mView.timing1();

                        mView.parseData();

                        if (mMode == MODE_RUNNING) {
                            mView.autoSwitch(true);
                            mView.goCameraCalcs(mView.mLastElapsed);
                            if (!mView.frameArrived)
                                mView.sinceFrameElapsed += mView.mLastElapsed;
                            mView.timing2();
                        }

                    } else {

                        mView.readClick();

                        if (mMode == MODE_RUNNING) {
                            mView.mLeftBigGiantHead.Rule();
                            mView.mRightBigGiantHead.Rule();
                            mView.updatePhysics();
                            mView.autoSwitch(false);

                            // Starts one automatic replay more than 3 seconds after a goal.
                            // autoReplay stays true, so later passes do not fire it again.
                            if (mView.goalHurray && !mView.autoReplay && mView.goalTime + 3000 < System.currentTimeMillis() && mView.mGameStarted) {
                                mView.autoReplay = true;

                                mView.currentFrame = 0;
                                setMode(MODE_REPLAY,false);
                                mView.resetGamePositions();
                            }
                        }

                        if (mView.network == NetData.Net.SERVER) {
                            long now = System.currentTimeMillis();
                            // A frame goes out only when more than 25 ms have passed, so at most
                            // about 40 per second. Each sent frame also counts as a ping.
                            if (now > lastSendFrame + 25) {
                                lastSendFrame = now;
                                mView.sendFrame();
                                lastPing = now;
                            }
                        }
                    }

                    if (mView.network != NetData.Net.NONE) {
                        // A ping is sent once more than UdpIn.TIMEOUT minus 10 seconds has passed
                        // since the last ping or sent frame.
                        if (lastPing + UdpIn.TIMEOUT - 10000 < System.currentTimeMillis()) {
                            UdpOut.send("PING_".getBytes());
                            lastPing = System.currentTimeMillis();
                        }
                    }
                    mView.readClick();
                    mView.doDraw(c);
            } catch(Exception e){
               e.printStackTrace();
            } finally {
                if (c != null) {
                    mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    public Bundle saveState(Bundle map) {
        return map;
    }

    public void setRunning(boolean bln) {
        mRun = bln;
    }

    /**
     * Static, so one mode is shared by every MainGameThread instance and carries over to a new
     * thread. It is 0 until setMode is first called.
     */
    private static int mMode;

    public void setMode(int mode,boolean fromnet) {
        // Only on entering replay from another mode, the replay restarts at frame 0 and the camera
        // jumps to the ball of the first recorded frame, scaled by SCREEN_MUL. With no recorded
        // frames, the camera is left where it is.
        if(mode==MODE_REPLAY && mMode!=MODE_REPLAY) {
            mView.currentFrame=0;

            if(mView.replayFrames.size()>0)
                mView.setRealCameraAt((int)(mView.replayFrames.get(0).getBallX()*MainGameView.SCREEN_MUL),(int)(mView.replayFrames.get(0).getBallY()*MainGameView.SCREEN_MUL));
        }

        mMode = mode;

        // Except on a client, the ad is hidden only while running and is shown in both pause and
        // replay.
        if (mView.network != NetData.Net.CLIENT) {
            if (mode == MODE_RUNNING)
                mView.setAd(false);
            else
                mView.setAd(true);
        }

        Log.d("MainGameThread", "set mode " + mMode);

        // The listener runs on whichever thread called setMode, which can be the game loop itself.
        if (onModeChangeListener != null)
            onModeChangeListener.run();
    }

    public int getMode() {
        return mMode;
    }

    public void unpause(boolean fromnet)
    {
        if (!fromnet && mView.network != NetData.Net.NONE)
        {
            UdpOut.send("UNPSE".getBytes());
            UdpOut.send("UNPSE".getBytes());
            UdpOut.send("UNPSE".getBytes());
        }

        BigGiantHead.resetThrowTime();

        mView.mLastTime=System.currentTimeMillis()+100;

        // When unpausing during a goal celebration, positions are reset before play resumes.
        if(mView.goalHurray)
            mView.resetGamePositions();

        setMode(MODE_RUNNING,fromnet);
    }

    public void setOnModeChangeListener(Runnable onModeChangeListener) {
        this.onModeChangeListener = onModeChangeListener;
    }
}
