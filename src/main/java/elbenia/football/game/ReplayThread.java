/*
 * Plays back a recorded match. Each pass reads input, moves the camera, advances one frame when
 * enough time has passed, and draws. The constructor leaves run false, so it must be set true
 * before start.
 */
package elbenia.football.game;

import android.view.SurfaceHolder;

import elbenia.football.views.ReplayView;

public class ReplayThread extends Thread {

    public ReplayView view;
    public long lastFrame=0;
    public volatile boolean run;

    public SurfaceHolder mSurfaceHolder;

    public ReplayThread(SurfaceHolder surface, ReplayView view) {
        this.view=view;
        this.view.initVars();
        mSurfaceHolder = surface;
    }

   @Override
    public void run() {

        while (run) {
            view.readClick();
            view.doCamera();
            long time=System.currentTimeMillis();
            if(view.playMode== ReplayView.PlayModeType.PLAY)
            {
            	// A frame advances after 0.8 times its stored gap in PLAY mode, or 1.8 times in
            	// PLAY_SLOW mode. A 50 ms gap gives 40 ms or 90 ms. Any other play mode only
            	// redraws.
            	if(lastFrame+(long)(view.nextFrameElapsed()*0.8f)<time)
            	{
            	    view.nextFrame();
                    lastFrame=time;
            	}
            }
            else if (view.playMode== ReplayView.PlayModeType.PLAY_SLOW)
            {
            	if(lastFrame+(long)(view.nextFrameElapsed()*1.8f)<time)
            	{
            	    view.nextFrame();
                    lastFrame=time;
            	}
            }
            view.draw();
        }

    }
}
