/*
 * Paints a player's six skill ratings as horizontal bars over a scaled background on a
 * SurfaceView. setSelected supplies the PlayerParams. draw locks the surface and paints the
 * background, plus the bars when a player is selected. Each bar fills one sixth of the surface
 * height and is as wide as its rating. The width and height come from surfaceChanged, so bars
 * drawn before it has run have no size.
 */
package elbenia.football.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import elbenia.football.R;
import elbenia.football.misc.PlayerParams;

public class ManagePlayerView extends SurfaceView implements SurfaceHolder.Callback{
	/**
	 * Shared by all instances: the plbg bitmap is decoded once, and bg is its copy scaled to the
	 * surface.
	 */
	private static Bitmap obg;
	private static Bitmap bg;
	/**
	 * Static and public, so it holds the value from the most recently constructed view: plbg width
	 * divided by 320.
	 */
	public static float SCREEN_MUL = 1;
	private PlayerParams selected;

	public ManagePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		Resources res = getResources();
		if (obg == null)
			obg = BitmapFactory.decodeResource(res, R.drawable.plbg);
		
		SCREEN_MUL = ((float)obg.getWidth() / 320);
	}
	
	/**
	 * Same setup as the XML constructor, for views built in code.
	 */
	public ManagePlayerView(Context context) {
		super(context);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		Resources res = getResources();
		if (obg == null)
			obg = BitmapFactory.decodeResource(res, R.drawable.plbg);
		
		SCREEN_MUL = ((float)obg.getWidth() / 320);
	}

	private int width;
	private int height;
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		this.width = width;
		this.height = height;
		// bg is rebuilt only when OutfitView.updateBg returns true for the cached bitmap and the
		// new size.
		if (OutfitView.updateBg(bg, width, height))
			bg = Bitmap.createScaledBitmap(obg, width, height, true);
	    draw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void draw() {
		Canvas c = null;
		SurfaceHolder holder = getHolder();
	    try {
	        synchronized (holder) {
	            // lockCanvas can return null when the surface is unavailable; doDraw then skips
	            // painting and nothing is posted.
	            c = getHolder().lockCanvas(null);
	            doDraw(c);
	        }
	    } finally {
	        // do this in a finally so that if an exception is thrown
	        // during the above, we don't leave the Surface in an
	        // inconsistent state
	        if (c != null) {

	        	holder.unlockCanvasAndPost(c);
	        }
	    }

	}

	private void doDraw(Canvas canvas) {
		if (canvas != null){
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.GRAY);
			p.setStrokeWidth(5);
			canvas.drawBitmap(bg, 0, 0, p);
			if (selected != null)
				drawParams(canvas);
		}
	}
	
	private void drawParams(Canvas canvas){
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		// Each rating maps to a width fraction of (points + 10) / 20: -10 gives 0, 0 gives half
		// the width, and 10 the full width. Values outside -10..10 give empty or overlong bars.
		float sp = (float)(selected.speedPoints+10)/20;
		float ag = (float)(selected.agilityPoints+10)/20;
		float sh = (float)(selected.shootingPoints+10)/20;
		float ps = (float)(selected.passingPoints+10)/20;
		float bh = (float)(selected.ballHandlingPoints+10)/20;
		float bi = (float)(selected.ballIntakePoints+10)/20;
		
		// Six equal bands, one per skill. Each bar stops one pixel above its band's bottom to
		// leave a gap, and its corner radius of 3 is not scaled. Each label starts 120 scaled
		// pixels from the right edge, with its baseline 3 scaled pixels above the band's bottom.
		float h = (float)(height/6f);
		p.setTextSize(12*SCREEN_MUL);
		int s120 = (int)(120*SCREEN_MUL);
		int s3 = (int)(3*SCREEN_MUL);
		//speed
		p.setColor(0xff00ff00);
		canvas.drawRoundRect(new RectF(0, 0, (int)(width*sp), h-1), 3, 3, p);
		p.setColor(Color.BLACK);
		canvas.drawText(getContext().getString(R.string.speed), width-s120, h-s3, p);
		//agility
		p.setColor(0xffffff00);
		canvas.drawRoundRect(new RectF(0, h, (int)(width*ag), 2*h-1), 3, 3, p);
		p.setColor(Color.BLACK);
		canvas.drawText(getContext().getString(R.string.agility), width-s120, 2*h-s3, p);
		//shooting
		p.setColor(0xffff0000);
		canvas.drawRoundRect(new RectF(0, 2*h, (int)(width*sh), 3*h-1), 3, 3, p);
		p.setColor(Color.BLACK);
		canvas.drawText(getContext().getString(R.string.shooting), width-s120, 3*h-s3, p);
		//passing
		p.setColor(0xffff00ff);
		canvas.drawRoundRect(new RectF(0, 3*h, (int)(width*ps), 4*h-1), 3, 3, p);
		p.setColor(Color.BLACK);
		canvas.drawText(getContext().getString(R.string.passing), width-s120, 4*h-s3, p);
		//ball handling
		p.setColor(0xff00ffff);
		canvas.drawRoundRect(new RectF(0, 4*h, (int)(width*bh), 5*h-1), 3, 3, p);
		p.setColor(Color.BLACK);
		canvas.drawText(getContext().getString(R.string.ball_handling), width-s120, 5*h-s3, p);
		//ball receiving
		p.setColor(0xff0000ff);
		canvas.drawRoundRect(new RectF(0, 5*h, (int)(width*bi), 6*h-1), 3, 3, p);
		p.setColor(Color.BLACK);
		canvas.drawText(getContext().getString(R.string.ball_receiving), width-s120, 6*h-s3, p);
		
	}
	
	/**
	 * With draw false, only the reference is stored, and the bars appear at the next draw, such as
	 * the one surfaceChanged makes.
	 */
	public void setSelected(PlayerParams selected, boolean draw){
		this.selected = selected;
		if (draw){
			draw();
			draw();
		}
	}
}
