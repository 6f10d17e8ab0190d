/*
 * Shows one tutorial slide drawable centred over a background scaled from a shared bitmap. The
 * caller sets slide and calls draw; surfaceChanged stores the surface size, rescales the
 * background when needed and redraws.
 */
package elbenia.football.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import elbenia.football.R;

public class TutorialView  extends SurfaceView implements SurfaceHolder.Callback{
  
  int width, height;
  
  public int currentSlide;
    
  public Drawable slide;
  
  /**
   * obg is the decoded source, loaded once for all instances; bg is its copy scaled to the current
   * surface size.
   */
  private static Bitmap bg;
  private static Bitmap obg;
  
  public TutorialView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    getHolder().addCallback(this);

    Resources res = getResources();
    if(obg==null) obg = BitmapFactory.decodeResource(res, R.drawable.tut);
    
  }

  public void draw() {
    Canvas c = null;
    SurfaceHolder s = getHolder();
    try{
      synchronized(s){
        c = this.getHolder().lockCanvas(null);
        doDraw(c);
      }
    }finally{
      if(c!=null) s.unlockCanvasAndPost(c);
    }
  }
  
  private void doDraw(Canvas canvas) {
    // Nothing is painted until a slide has been set.
    if(slide == null || canvas==null) return;
    
    canvas.save();
    
    Paint p = new Paint();
    p.setColor(Color.GRAY);
    canvas.drawBitmap(bg, 0, 0, p);
    
    // Centres the slide using its intrinsic size.
    canvas.translate(width/2-slide.getIntrinsicWidth()/2,height/2-slide.getIntrinsicHeight()/2);
    slide.draw(canvas);
    
    
    
    canvas.restore();
  }

  public void surfaceCreated(SurfaceHolder holder) {
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    this.width=width;
    this.height=height;
      
    // The scaled background is rebuilt only when OutfitView.updateBg reports it must change for
    // this size.
    if(OutfitView.updateBg(bg,width,height))
    {
          bg = Bitmap.createScaledBitmap(obg, width, height, true);
    }
    
    draw();
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
  }

}
