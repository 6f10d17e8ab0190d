/*
 * Paints one player figure in chosen skin, hair and kit colours, centred over a background image
 * scaled to the view. setColors builds fresh TeamParams and PlayerParams, and doDraw passes them
 * to GraphGenerator.getImageKick at a scale taken from the view's smaller side. Until setColors
 * runs, only the background is painted. Painting happens in surfaceChanged or through draw.
 */
package elbenia.football.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import elbenia.football.R;
import elbenia.football.misc.GraphGenerator;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;

public class OutfitView extends SurfaceView implements SurfaceHolder.Callback 
{

	private static Bitmap obg;
	private static Bitmap bg;
    /**
     * Placeholder size, replaced by the real surface size in surfaceChanged.
     */
    int width = 90;
    int height = 60;
    
    private TeamParams tp;
    private PlayerParams pp;

    public OutfitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);

        final Resources res = getResources();
		if (obg == null) {
	        obg = BitmapFactory.decodeResource(res, R.drawable.outfitbg);
		}
    }
   
    /**
     * Only stores the colours; the view shows them on the next draw call or surface change.
     */
    public void setColors(int skin, int hair, int shirt, int shorts, int strips1, int strips2, int type)
    {
    	tp = new TeamParams();
    	pp = new PlayerParams();
    	pp.hair = hair;
    	pp.skin = skin;
    	tp.shirt1Color = strips1;
    	tp.shirt2Color = strips2;
    	tp.mainColor = shirt;
    	tp.pantsColor = shorts;
    	tp.outfitType = type;
    }
    
	/**
	 * Also used by ManageView: true when the bitmap is missing or not the given size, and only
	 * when both dimensions are positive, so a zero-sized surface never triggers scaling.
	 */
	public static boolean updateBg(Bitmap bg, int width, int height) {
		if ((bg == null || bg.getWidth() != width || bg.getHeight() != height) && width > 0 && height > 0) {
			return true;
		}
		return false;
	}
	
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	this.width = width;
    	this.height = height;
    	if (updateBg(bg, width, height)) {
	        bg = Bitmap.createScaledBitmap(obg, width, height, true);
    	}
    	draw();
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
  
    public void draw() 
    {
    	Canvas c = null;
    	final SurfaceHolder holder = getHolder();
    	try {
    		synchronized (holder) {
        	    c = getHolder().lockCanvas(null);
    	        doDraw(c);
    	    }
    	}
    	finally {
    		if (c != null) {
    			holder.unlockCanvasAndPost(c);
    		}
    	}
    }
    
    private void doDraw(Canvas canvas) 
    {
    	if (canvas != null) {
    		Paint p = new Paint();
    		p.setColor(0xFFFFFFFF);
    		p.setStyle(Paint.Style.FILL_AND_STROKE);
    		canvas.drawBitmap(bg, 0, 0, p);
    		
    		canvas.save();
    		if (tp != null) {
    			// The figure's scale grows with the smaller side: a 90 by 60 view gives 0.9 * 60 /
    			// 30 = 1.8.
    			float ratio = 0.9f * Math.min(width, height)/30;
    			BitmapDrawable img = GraphGenerator.getImageKick(tp, pp, ratio, 0);
    			// Shifts the canvas so the image, drawn from the origin, sits centred in the view.
    			canvas.translate((width/2 - img.getBounds().width()/2), (height/2 - img.getBounds().height()/2));
    			img.draw(canvas);
    		}
    		canvas.restore();
    	}
	}
}
