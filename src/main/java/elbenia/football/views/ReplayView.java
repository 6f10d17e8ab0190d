/*
 * Plays back a recorded match on a SurfaceView. loadReplay reads a replay buffer into Frame
 * objects and builds per-player drawables, left team then right, so position i in mImage matches
 * position i in each frame's players list. doDraw paints the current frame (pitch, shadows, ball,
 * players, goals, name of the ball owner), shifted by the pitch offset mBX/mBY. writeClick queues
 * touches and readClick drains them, either dragging the pitch or choosing a focus target that
 * doCamera eases toward. initVars, initThread, setSeek, act and handler must be set before
 * touches, surface creation or frame stepping, since those paths use them without null checks.
 */
package elbenia.football.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import elbenia.football.R;
import elbenia.football.WatchReplay;
import elbenia.football.game.Player;
import elbenia.football.game.ReplayThread;
import elbenia.football.misc.Click;
import elbenia.football.misc.Frame;
import elbenia.football.misc.GraphGenerator;
import elbenia.football.misc.Mathi;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.PlayerView;
import elbenia.football.misc.Replays;
import elbenia.football.misc.TeamParams;
import elbenia.football.views.MainGameView.TouchState;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class ReplayView extends SurfaceView implements SurfaceHolder.Callback{

  /**
   * Recorded frames, indexed by currentFrame.
   */
  private ArrayList<Frame> replayFrames					=	new ArrayList<Frame>();
  /**
   * Index of the frame being shown; nextFrame and prevFrame wrap it within 0..framesNum-1.
   */
  private int currentFrame								=	0;	
  /**
   * Camera target: 0 follows the ball, 1..n follows the n-th entry of the frame's players list
   * (1-based), -1 leaves the camera where the user dragged it.
   */
  public byte focus       								= 	0;	
  /**
   * Target under the finger at ACTION_DOWN; it only becomes focus if ACTION_UP lands on the same
   * target close to the press.
   */
  private byte almostFocus                              =   -1; 
  public PlayModeType playMode							= 	PlayModeType.PAUSE;
  /**
   * True when the surface is wider or taller than the pitch bitmap, so the uncovered area is
   * painted black on each draw.
   */
  private boolean clearBg								=	false;

  private TouchState mTouchState;

  /**
   * Scale from replay coordinates to pitch-bitmap pixels, the bitmap width divided by 1106; a 553
   * px wide bitmap gives 0.5, so a ball at x=200 is drawn at 100 px.
   */
  public static float SCREEN_MUL;

  /**
   * Camera centre in pitch pixels, moved gradually by doCamera.
   */
  private int focusX; 
  private int focusY; 

  private TeamParams teamLeft;
  private TeamParams teamRight;

  public int framesNum;

  // rysowanie
  private int ballH;
  private int ballW;
  private Drawable ball;
  private int ballShadW;
  private int ballShadH;
  private Drawable ballShadow;

  /**
   * Normal, kick and slide sprites per player, indexed like frame.players.
   */
  public ArrayList<Drawable> mImage;
  public ArrayList<Drawable> mImageKick;
  public ArrayList<Drawable> mImageSlide;

  private Drawable shadow;

  public Drawable mLeftGoal;
  public Drawable mRightGoal;

  private int plrH;
  private int plrW;

  /**
   * Screen position of the pitch bitmap's top-left corner; kept non-positive and no further left
   * or up than the bitmap edge allows.
   */
  public float mBX;
  public float mBY;
  /**
   * Finger position minus the pitch offset at ACTION_DOWN, so during a drag the same pitch point
   * stays under the finger.
   */
  private float mBTX;
  private float mBTY;

  /**
   * Screen position of the last ACTION_DOWN, used to tell a tap from a drag.
   */
  private int clickX;
  private int clickY;

  private int mBgWidth;
  private int mBgHeight;

  private int width;
  private int height;

  private SeekBar seek;

  public WatchReplay act;

  public ReplayThread thread;

  public Handler handler;

  public ArrayList<Click> clicks;
  /**
   * Set while the clicks list is being changed; readClick skips its whole drain while it is set.
   */
  public boolean clickLocked;

  public enum PlayModeType {
    PLAY,
    PLAY_SLOW,
    PAUSE
  }
  
  public ReplayView(Context context, AttributeSet attrs) {
    super(context, attrs);

    SurfaceHolder holder = getHolder();
    holder.addCallback(this);
    
    //draw backgoround
    Resources res = context.getResources();
    
    // The pitch bitmap is a static of MainGameView, decoded only when not yet loaded and then
    // shared.
    if(MainGameView.mBackgroundImage==null) MainGameView.mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.pitch);
    mBgWidth = MainGameView.mBackgroundImage.getWidth();
    mBgHeight = MainGameView.mBackgroundImage.getHeight();

    // inicjalizacja ustawien wizualnych
    SCREEN_MUL = (float)mBgWidth/(float)1106;

    ball = GraphGenerator.getBall(SCREEN_MUL); 
    ballH = ball.getBounds().height();
    ballW = ball.getBounds().width();
    // Bounds are reset to start at the origin so each draw places the ball purely by canvas
    // translation.
    ball.setBounds(0, 0, ballW, ballH);
    ballShadow = context.getResources().getDrawable(R.drawable.bshadow);
    ballShadH = ballShadow.getIntrinsicHeight();
    ballShadW = ballShadow.getIntrinsicWidth();
    ballShadow.setBounds(0, 0, ballShadW, ballShadH);

    shadow = context.getResources().getDrawable(R.drawable.shdw);
    shadow.setBounds(0,0,shadow.getIntrinsicWidth(),shadow.getIntrinsicHeight()); 
  }

  public void setSeek(SeekBar seek)
  {
    this.seek = seek;
  }
  
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    
    this.width=width;
    this.height=height;
    
    // Re-clamps the current offset against the new surface size without moving the centre.
    fixPosition();
    
    clearBg = width>mBgWidth || height>mBgHeight;
    
    draw();
  }

  public void drawShadowFromFrame(Frame frame, Canvas canvas)
  {
    canvas.save();

    // The shadow is shifted right and down by 6 units per unit of ball height; with SCREEN_MUL 1
    // and Z=2 it lands 12 px right of and below the ball centre.
    canvas.translate((float)(SCREEN_MUL*(float)frame.getBallX() + SCREEN_MUL*6*frame.getBallZ())-(ballShadW/2),
        SCREEN_MUL*(float)frame.getBallY() + SCREEN_MUL*6*frame.getBallZ() - (ballShadH/2));

    ballShadow.draw(canvas);
    canvas.restore();
  }

  public void drawBallFromFrame(Frame frame, Canvas canvas)
  {
    canvas.save();

    canvas.translate(SCREEN_MUL*(float)frame.getBallX() - ballW/2, SCREEN_MUL*(float)frame.getBallY() - (ballH/2));
    // Moves the origin to the ball's centre, rotates, then moves back, so the ball spins in place
    // rather than around its corner.
    canvas.translate(ballW/2 , ballH/2);
    canvas.rotate(frame.getRot());
    canvas.translate(-ballW/2 , -ballH/2);
    ball.draw(canvas);
    canvas.restore();
  }

  public void drawShadowPlayerView(PlayerView plrv, Canvas canvas)
  {
    // A player's shadow is offset 4 units when sliding (attacking) and 7 otherwise.
    int pos = (int)(4*SCREEN_MUL);
    int neg = (int)(7*SCREEN_MUL);
    
    canvas.save();
    
    canvas.translate((float)(SCREEN_MUL*plrv.getX()) - plrW/2,
                     (float)(SCREEN_MUL*plrv.getY()) - plrH/2);
    
    if(plrv.isAttacking())
      canvas.translate(pos,pos);
    else
      canvas.translate(neg,neg);
    
    shadow.draw(canvas);
    
    canvas.restore();
  }
  
  public void drawFromPlayerView(PlayerView plrv, Canvas canvas, byte id)
  {
    Drawable toDraw = mImage.get(id);
    Drawable kickDraw = mImageKick.get(id);
    Drawable slideDraw = mImageSlide.get(id);
    
    canvas.save();
    /* przsuniecie i obrot */
    canvas.translate((float)(SCREEN_MUL*plrv.getX()) - plrW/2,
                     (float)(SCREEN_MUL*plrv.getY()) - plrH/2);
    
    // Rotation is about the sprite's centre, using the size of the first player's sprite for
    // everyone.
    canvas.rotate(plrv.getAngle(), plrW/2, plrH/2);
    
    // Sliding takes precedence over kicking; the normal sprite is used only when neither is set.
    if(plrv.isAttacking())
    {
      slideDraw.draw(canvas);
    }else{
      if(plrv.isKick())
        kickDraw.draw(canvas);
      else 
        toDraw.draw(canvas);
    }
    
    canvas.restore();
  }

  /**
   * Moves focusX/focusY 20% of the remaining distance toward the target each call. From 100 toward
   * 200 it goes 120, then 136; the int truncation makes steps under 1 px vanish, so it stops up to
   * 4 px short.
   */
  public void doCamera()
  {
    Frame frame = replayFrames.get(currentFrame);
    int rX = 0;
    int rY = 0;
    if(focus == -1) return;
    if(focus == 0)
    {
      rX = (int)(frame.getBallX() * SCREEN_MUL);
      rY = (int)(frame.getBallY() * SCREEN_MUL);
    }else{
      int index = 0;
      // index is incremented before the comparison, so focus 1 matches the first player. If focus
      // exceeds the player count, rX/rY stay 0 and the camera drifts to the pitch's top-left.
      for(PlayerView plr: currentFrame().players)
      {
        index++;
        if(index == focus)
        {
          rX = (int)(plr.getX()*SCREEN_MUL);
          rY = (int)(plr.getY()*SCREEN_MUL);      
          
          break;
        }
      }
    }
    focusX+=(rX-focusX)*0.2f;
    focusY+=(rY-focusY)*0.2f;
    
    centerViewAt(focusX,focusY);
  }

  /**
   * Passes the current screen centre in pitch pixels back through centerViewAt, which only
   * re-applies the clamping.
   */
  public void fixPosition()
  {
    centerViewAt((int)(width/2-mBX),
                 (int)(height/2-mBY));
  }
  
  /**
   * Sets the offset so pitch point (x,y) sits at the screen centre, then clamps. With width 800
   * and mBgWidth 1106, x=100 gives mBX=300, clamped to 0; x=1000 gives -600, clamped to -306.
   */
  public void centerViewAt(int x, int y)
  {
    mBX = width/2-x;
    mBY = height/2-y;
    
    if(mBX>0) mBX = 0;
    if(mBY>0) mBY = 0; 
    
    if(mBX<width-mBgWidth) mBX = width-mBgWidth;
    if(mBY<height-mBgHeight) mBY = height-mBgHeight;
  }
  
  /**
   * Layout: version, team names, both teams' parameters, frame count, then the frames. Only
   * versions 1 to 4 are read. Otherwise a toast is shown and the activity closes.
   */
  public void loadReplay(String file)
  { 
    mLeftGoal = getContext().getResources().getDrawable(R.drawable.goalleft);
    mLeftGoal.setBounds(0, 0, mLeftGoal.getIntrinsicWidth(), mLeftGoal.getIntrinsicHeight());
    mRightGoal = getContext().getResources().getDrawable(R.drawable.goalright);
    mRightGoal.setBounds(0, 0, mRightGoal.getIntrinsicWidth(), mRightGoal.getIntrinsicHeight());

    FileInputStream fis = null;
    ByteBuffer buffer = Replays.openFile(file, fis);
    byte version = Replays.getVersion(buffer);
    if(version==0 || version>4)
    {
      // we go home
      Toast.makeText(getContext(), R.string.problems_reading, Toast.LENGTH_LONG).show();
      act.finish();
    }else{
      //<int - wersja><String nazwy druzyn X Y><String TeamA parametry><String TeamB parametry>

      String teams = Replays.getTeams(buffer);
      // Team names are the first two space-separated tokens of the header string; a string without
      // a space makes index 1 throw.
      String teamA = teams.split(" ")[0];
      String teamB = teams.split(" ")[1];

      teamLeft = new TeamParams();
      teamRight = new TeamParams();

      Replays.getTeamsParams(getContext(), buffer, teamLeft, teamRight);

      // Number of player records each Frame reads from the buffer.
      int plrPerFrm = teamLeft.players.size() + teamRight.players.size();

      if(teamA==null || teamB==null) return;

      // The sign of repl picks which team's outfield sprites get an extra value (negative for
      // left, as -repl; positive for right); the other team gets 0 and goalkeepers never get it.
      int repl = GraphGenerator.whichShouldChange(teamLeft, teamRight, true);
      int forLeft = 0; int forRight = 0;

      if(repl==0) 
      {
        forLeft=0; forRight=0;
      }else{
        if(repl<0)
        {
          forLeft = -repl;
        }else{
          forRight = repl;
        } 
      }

      mImage = new ArrayList<Drawable>();
      mImageKick = new ArrayList<Drawable>();
      mImageSlide = new ArrayList<Drawable>();

      for(PlayerParams pp : teamLeft.players)
      {       
        Drawable toDraw;
        Drawable kickDraw;
        Drawable slidDraw;

        if(pp.function == Player.Function.GOALKEEPER)
        { 
          toDraw = GraphGenerator.getGkImageNormal(teamLeft, pp, SCREEN_MUL);
          kickDraw = GraphGenerator.getGkImageKick(teamLeft, pp, SCREEN_MUL);
          slidDraw = GraphGenerator.getGkImageSlide(teamLeft, pp, SCREEN_MUL);

          // zawodnik pelen
          toDraw.setBounds(0, 0, toDraw.getBounds().width(), toDraw.getBounds().height());
          kickDraw.setBounds(0, 0, kickDraw.getBounds().width(), kickDraw.getBounds().height());
          slidDraw.setBounds(0, 0, slidDraw.getBounds().width(), slidDraw.getBounds().height());
        }else{
          toDraw = GraphGenerator.getImageNormal(teamLeft, pp, SCREEN_MUL, forLeft);
          kickDraw = GraphGenerator.getImageKick(teamLeft, pp, SCREEN_MUL, forLeft);
          slidDraw = GraphGenerator.getImageSlide(teamLeft, pp, SCREEN_MUL, forLeft);

          // zawodnik pelen
          toDraw.setBounds(0, 0, toDraw.getBounds().width(), toDraw.getBounds().height());
          kickDraw.setBounds(0, 0, kickDraw.getBounds().width(), kickDraw.getBounds().height());
          slidDraw.setBounds(0, 0, slidDraw.getBounds().width(), slidDraw.getBounds().height());
        }

        mImage.add(toDraw);
        mImageKick.add(kickDraw);
        mImageSlide.add(slidDraw);
        
      }

      for(PlayerParams pp : teamRight.players)
      {
        Drawable toDraw;
        Drawable kickDraw;
        Drawable slidDraw;
        if(pp.function == Player.Function.GOALKEEPER)
        {
          toDraw = GraphGenerator.getGkImageNormal(teamRight, pp, SCREEN_MUL);
          kickDraw = GraphGenerator.getGkImageKick(teamRight, pp, SCREEN_MUL);
          slidDraw = GraphGenerator.getGkImageSlide(teamRight, pp, SCREEN_MUL);

          // zawodnik pelen
          toDraw.setBounds(0, 0, toDraw.getBounds().width(), toDraw.getBounds().height());
          kickDraw.setBounds(0, 0, kickDraw.getBounds().width(), kickDraw.getBounds().height());
          slidDraw.setBounds(0, 0, slidDraw.getBounds().width(), slidDraw.getBounds().height());
        }else{
          toDraw = GraphGenerator.getImageNormal(teamRight, pp, SCREEN_MUL, forRight);
          kickDraw = GraphGenerator.getImageKick(teamRight, pp, SCREEN_MUL, forRight);
          slidDraw = GraphGenerator.getImageSlide(teamRight, pp, SCREEN_MUL, forRight);

          // zawodnik pelen
          toDraw.setBounds(0, 0, toDraw.getBounds().width(), toDraw.getBounds().height());
          kickDraw.setBounds(0, 0, kickDraw.getBounds().width(), kickDraw.getBounds().height());
          slidDraw.setBounds(0, 0, slidDraw.getBounds().width(), slidDraw.getBounds().height());
        }

        mImage.add(toDraw);
        mImageKick.add(kickDraw);
        mImageSlide.add(slidDraw);
      }

      // Size of the first sprite is used to centre every player sprite and shadow.
      plrH = mImage.get(0).getBounds().height();
      plrW = mImage.get(0).getBounds().width();

      // wczytaj ramki
      framesNum = buffer.getInt();

      replayFrames = new ArrayList<Frame>();

      for(int i = 0; i< framesNum; i++)
      {
        // Each Frame consumes its own bytes from the shared buffer, so frames must be read in
        // order.
        Frame frame = new Frame(buffer,plrPerFrm);
        replayFrames.add(frame);
      }
    }
  }

  public void doDraw(Canvas canvas)
  {
    if (canvas == null) return;

    // Without this, pixels outside the pitch bitmap would keep whatever the surface held before.
    if(clearBg)
      canvas.drawColor(Color.BLACK); 

    // bg
    canvas.drawBitmap(MainGameView.mBackgroundImage, mBX, mBY, null);

    canvas.save();
    // Everything until the matching restore is drawn in pitch coordinates.
    canvas.translate(mBX, mBY);

    Frame frame = replayFrames.get(currentFrame);

    byte drawBall = -1;

    drawShadowFromFrame(frame, canvas);

    // Ball height decides layering: Z below 3 goes under the players, 3 up to 5 between players
    // and goals, 5 or more over the goals.
    if(frame.getBallZ()<3) 
    {
      drawBall = 0;
    }else{
      if(frame.getBallZ()<5) drawBall = 1;
      else drawBall = 2;
    }

    if(drawBall==0) drawBallFromFrame(frame, canvas);

    // All shadows are drawn before any player so no shadow covers a sprite.
    for(PlayerView plv : frame.players)
    {
      drawShadowPlayerView(plv, canvas);
    }

    // NAJPIERW WSZYSCY
    byte id = 0;
    for(PlayerView plv : frame.players) 
    {
      drawFromPlayerView(plv,canvas,id);

      id++;
    }

    if(drawBall==1) drawBallFromFrame(frame, canvas);

    canvas.save();
    canvas.translate((int)(SCREEN_MUL*17), mBgHeight/2 - (mLeftGoal.getIntrinsicHeight() / 2));
    mLeftGoal.draw(canvas);
    // This translate adds to the previous one, so the right goal ends up at mBgWidth -
    // 71*SCREEN_MUL plus the left goal's 17*SCREEN_MUL offset.
    canvas.translate(mBgWidth-(int)(SCREEN_MUL*71), 0);
    mRightGoal.draw(canvas);
    canvas.restore();

    if(drawBall==2) drawBallFromFrame(frame, canvas);

    // Back to screen coordinates, so the owner's name stays fixed in the top-left corner while the
    // pitch scrolls.
    canvas.restore();

    // szukaj imienia zawodnika kotory ma pilke teraz
    PlayerParams curr = null;
    boolean isLeft=false;
    
    byte valueI = 0;
    
    // owner uses 1-based numbering over left then right players; valueI keeps counting into the
    // right team, so owner 0 or a number past both teams shows no name.
    for (PlayerParams plr :  teamLeft.players )
    {
      if(frame.owner==++valueI)
      {
        isLeft=true;
        curr = plr;
        break;
      }
    }

    if(curr==null)
    for (PlayerParams plr :  teamRight.players )
    {
      if(frame.owner==++valueI)
      {
        isLeft=false;
        curr = plr;
        break;
      }
    }

    if(curr!=null){
      Paint p = new Paint();
      p.setAntiAlias(true);
      p.setColor(Color.WHITE);
      p.setTextSize((int)(SCREEN_MUL*13));
      // White text drawn first, then the team-coloured copy 1 px up and left, leaving a white edge
      // behind it.
      canvas.drawText(curr.name, 6*SCREEN_MUL, 15*SCREEN_MUL, p);
      if(isLeft)
      {
        p.setColor(teamLeft.mainColor);
      }else{
        p.setColor(teamRight.mainColor);
      }
      canvas.drawText(curr.name, 6*SCREEN_MUL-1, 15*SCREEN_MUL-1, p);
    }
  }

  public void draw() {
    Canvas c = null;
    SurfaceHolder s = getHolder();
    try{
      // Holding the holder's monitor keeps this draw from interleaving with other code that locks
      // the same holder; unlock only runs if a canvas was obtained.
      synchronized(s){
        c = this.getHolder().lockCanvas(null);
        doDraw(c);
      }
    }finally{
      if(c!=null) s.unlockCanvasAndPost(c);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {    
    writeClick(event);
    
    // Returning true keeps MOVE and UP events coming after the first DOWN.
    return true;
  }

  /**
   * Touches are queued under a lock on clicks, as readClick takes them on the replay thread.
   */
  public void writeClick(MotionEvent event)
  {
    synchronized(clicks)
    {
      clickLocked = true;
      clicks.add(new Click(event.getAction(),event.getX(),event.getY()));
      clickLocked = false;
    }
  }
  
  /**
   * Takes a raw offset from a drag and clamps it like centerViewAt does.
   */
  public void setPitchViewMove(float x, float y) {
    mBX = x;
    mBY = y;
    
    if ( -mBX > (mBgWidth-width) )
    {
      mBX = -mBgWidth+width;
    }else{
      if(mBX>0) mBX = 0;
    }
    if ( -mBY > (mBgHeight-height) )
    {
      mBY = -mBgHeight+height;
    }else{
      if(mBY>0) mBY = 0;
    }
  }
  
  public void initVars(){
    clicks = new ArrayList<Click>();
  }
  
  public void readClick()
  { 
    if(!clickLocked)
    {  
      // The size check is outside the lock; each event is taken from the front under the lock, so
      // they are handled in arrival order.
      while(clicks.size()>0)
      {  
        Click current;
        synchronized(clicks)
        {
          clickLocked = true;
          current = clicks.get(0);
          clicks.remove(0);
          clickLocked = false;
        }
        
        switch(current.evt)
        {
          // Starts a possible drag and records the press target, the drag anchor and the press
          // point for the tap test.
          case MotionEvent.ACTION_DOWN:
            mTouchState = TouchState.TOUCH_STATE_START_MOVING_BG;
            
            almostFocus = getTouched((int)current.x,(int)current.y);
            
            mBTX = current.x - mBX;
            mBTY = current.y - mBY;
            
            clickX = (int)current.x;
            clickY = (int)current.y;
            
            break;
          case MotionEvent.ACTION_UP:
            // After a real drag the view stays where dropped, and the camera centre is synced to
            // it so later focusing starts easing from the current view.
            if(mTouchState==TouchState.TOUCH_STATE_MOVING_BG)
            {
              setPitchViewMove(current.x - mBTX,current.y - mBTY);
              
              focus = -1;
              
              focusX = (int) (width/2-mBX);
              focusY = (int) (height/2-mBY);
            }
            
            int currAlmost = getTouched((int)current.x,(int)current.y);
                        
            // A tap selects a target only when press and release hit the same one and the release
            // is within TOUCH_RADIUS of the press; releasing over nothing after pressing on
            // nothing sets focus to -1.
            if((almostFocus == currAlmost)
                && Mathi.contains(clickX-MainGameView.TOUCH_RADIUS,clickY-MainGameView.TOUCH_RADIUS,
                                  clickX+MainGameView.TOUCH_RADIUS,clickY+MainGameView.TOUCH_RADIUS,
                                  (int)current.x, (int)current.y))
            {
              focus = almostFocus;
            }
            
            break;
          case MotionEvent.ACTION_MOVE:
            // The first MOVE after a press turns it into a drag; any MOVE drops the focus even
            // when no drag is in progress.
            if((mTouchState==TouchState.TOUCH_STATE_START_MOVING_BG)
                ||(mTouchState==TouchState.TOUCH_STATE_MOVING_BG))
            {    
              mTouchState = TouchState.TOUCH_STATE_MOVING_BG;
              setPitchViewMove(current.x - mBTX,current.y - mBTY);
            }
            focus = -1;
            focusX = (int)(width/2-mBX);
            focusY = (int)(height/2-mBY);
            break;
        }          
      }
    }
  }
  
  /**
   * Hit-tests a screen point against squares of PLAYER_TOUCH_RADIUS around the ball and each
   * player: 0 for the ball, which wins overlaps, the 1-based index of the first player hit, or -1.
   */
  public byte getTouched(int x, int y)
               {
                 int ballX = (int)(SCREEN_MUL*currentFrame().getBallX() +mBX);
                 int ballY = (int)(SCREEN_MUL*currentFrame().getBallY() +mBY);
                 if(Mathi.contains(ballX-Player.PLAYER_TOUCH_RADIUS,
                                   ballY-Player.PLAYER_TOUCH_RADIUS,
                                   ballX+Player.PLAYER_TOUCH_RADIUS,
                                   ballY+Player.PLAYER_TOUCH_RADIUS,
                                   x,y))
                 {
                              return 0;
                 }
                 
                 int index = 0;
                 for(PlayerView plv: currentFrame().players)
                 {       
                     ballX = (int)(SCREEN_MUL*plv.getX() +mBX);
                     ballY = (int)(SCREEN_MUL*plv.getY() +mBY);

                     ++index;
                     if(Mathi.contains(ballX-Player.PLAYER_TOUCH_RADIUS,
                                       ballY-Player.PLAYER_TOUCH_RADIUS,
                                       ballX+Player.PLAYER_TOUCH_RADIUS,
                                       ballY+Player.PLAYER_TOUCH_RADIUS,
                                       x,y))
                     {
                       return (byte) index;
                     }
                 }
                 return -1;
  }

  public void surfaceCreated(SurfaceHolder holder) {
    // A Thread cannot be started twice, so after surfaceDestroyed the old one, finished or still
    // finishing, is replaced and playback is paused. thread must exist before the first call.
    if(thread.getState() != Thread.State.NEW)
    {
      initThread();
      playMode = PlayModeType.PAUSE;
    }

    thread.run = true;
    thread.start();
  }
  
  public void initThread()
  {
    // Rejestracja slyszaca
    SurfaceHolder holder = getHolder();
    holder.addCallback(this);

    // The new thread gets the current holder and this view; it is not started here.
    thread = new ReplayThread(holder, this);

    thread.setPriority(Thread.MAX_PRIORITY);
  }

  public Frame currentFrame()
  {
    return replayFrames.get(currentFrame);
  }  

  /**
   * Elapsed value of the following frame, or 0 when the current frame is the last.
   */
  public float nextFrameElapsed()
  {
    if((currentFrame +1)<framesNum)
      return replayFrames.get(currentFrame+1).elapsed;
    else
      return 0;
  }

  /**
   * Advances one frame and returns its elapsed value; passing the end wraps to frame 0, pauses,
   * and posts a UI update through handler to the activity.
   */
  public float nextFrame(){ 
    currentFrame++;
    if(currentFrame>=framesNum) 
    {
      currentFrame=0;
      playMode = PlayModeType.PAUSE;
      handler.post(new Runnable() {
                             public void run() {
                               act.resetImages();
                               act.layout.setVisibility(View.VISIBLE);
                             }
      }); 
    }
    this.seek.setProgress(currentFrame);
    return replayFrames.get(currentFrame).elapsed; 
  }
  
  /**
   * Steps back one frame, wrapping from 0 to the last frame.
   */
  public void prevFrame(){ 
    currentFrame--;
    if(currentFrame<0) 
      currentFrame = framesNum-1;
    this.seek.setProgress(currentFrame);
  }

  public int getCurrentFrame()
  {
    return currentFrame;
  }
  
  /**
   * Values at or above framesNum are ignored; negative values are not checked. When manually is
   * true the seek bar is not updated.
   */
  public void setCurrentFrame(int curr, boolean manually)
  {
    if(curr<framesNum) 
    {
      currentFrame = curr;
      if(!manually) this.seek.setProgress(curr);
    }
  }
  
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Only clears the flag; the thread is not joined here, which is why surfaceCreated checks its
    // state.
    thread.run = false;
  }

}
