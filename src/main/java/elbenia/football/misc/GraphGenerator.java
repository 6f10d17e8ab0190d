/*
 * Draws small top-down sprites for outfield players, goalkeepers and the ball, and decides which
 * team changes kit when two teams' colors clash. The clash check compares RGB colors by summed
 * per-channel distance: shouldChangeClothes scores the two teams, and whichShouldChange uses
 * findBiggestColorDist and findBiggestColorDistType to choose the team and the replacement color.
 * The magnitudes 1, 2 and 3 that whichShouldChange returns are the same codes the player argument
 * of getImageNormal, getImageKick and getImageSlide reads when it moves shirt1, shirt2 or pants
 * color into the body color. No state is shared. Each drawing method builds its own square bitmap,
 * canvas and paint, places shapes as fractions of the side length, and paints back to front so
 * later shapes cover earlier ones.
 */
package elbenia.football.misc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

/**
 * Holds only static methods and one constant, so it is never instantiated and nothing is kept
 * between calls.
 */
public class GraphGenerator {

	/**
	 * Equals the number of outfitType branches in the outfield image methods, which cover values 0
	 * through 14; any other outfitType draws a plain body with no pattern.
	 */
	public static final int OUTFITS = 15;

	// negative result: left team changes clothes, positive: right team, 0: no change
	public static int whichShouldChange(TeamParams team, TeamParams tAI, boolean preferLeft) {
		// True means the left team, team, will change; false means the right team, tAI, will
		// change.
		boolean whichBig;
		int changeType=0;
		
		// A low score means the two kits look alike. Example: main colors 0xFFFF0000 and
		// 0xFFC80000 with identical shirts give 55, well under the threshold.
		int shouldChange = GraphGenerator.shouldChangeClothes(team,tAI);
		// At a score of 250 or more the method returns 0 and no kit changes. Below it the result
		// is never 0, because findBiggestColorDistType only returns 1, 2 or 3.
		if (shouldChange<250) {
			// The team whose best alternative color is further from its main color changes, since
			// it has the more distinct kit to switch to. With preferLeft the comparison is strict,
			// so a tie (for example both 300) makes the right team change and the left team keeps
			// its colors.
			if (preferLeft) {
				whichBig = findBiggestColorDist(team)>findBiggestColorDist(tAI);
			} else {
				// what is the biggest color distance
				whichBig = findBiggestColorDist(team)>=findBiggestColorDist(tAI);
			}
			
			// The left team's result is negated, so -1, -2 or -3 picks the left team and the color
			// to use, and 1, 2 or 3 picks the right team.
			if (whichBig) {
				changeType = -1* findBiggestColorDistType(team);
			} else {
				changeType = findBiggestColorDistType(tAI);
			}
		}
		
		return changeType;
	}
	

	/**
	 * Returns a clash score: the summed red, green and blue distance between the main colors, plus
	 * one tenth of the same distances for shirt1 and shirt2. Pants and alpha are ignored. The main
	 * part ranges from 0 to 765 and the shirt part adds up to 153, so the result lies between 0
	 * and 918.
	 */
	public static int shouldChangeClothes(TeamParams teamL, TeamParams teamR) {
		// Color.red, green and blue extract 0–255 channel values from the packed ARGB int.
		int mLr = Color.red(teamL.mainColor);
		int mLg = Color.green(teamL.mainColor);
		int mLb = Color.blue(teamL.mainColor);
		
		int s1Lr = Color.red(teamL.shirt1Color);
		int s1Lg = Color.green(teamL.shirt1Color);
		int s1Lb = Color.blue(teamL.shirt1Color);
		
		int s2Lr = Color.red(teamL.shirt2Color);
		int s2Lg = Color.green(teamL.shirt2Color);
		int s2Lb = Color.blue(teamL.shirt2Color);
		
		int mRr = Color.red(teamR.mainColor);
		int mRg = Color.green(teamR.mainColor);
		int mRb = Color.blue(teamR.mainColor);
		
		int s1Rr = Color.red(teamR.shirt1Color);
		int s1Rg = Color.green(teamR.shirt1Color);
		int s1Rb = Color.blue(teamR.shirt1Color);
		
		int s2Rr = Color.red(teamR.shirt2Color);
		int s2Rg = Color.green(teamR.shirt2Color);
		int s2Rb = Color.blue(teamR.shirt2Color);
		
		// Each absolute channel difference is between 0 and 255, so mainDif is between 0 and 765.
		int difmr = Math.abs(mLr-mRr);
		int difmg = Math.abs(mLg-mRg);
		int difmb = Math.abs(mLb-mRb);
		int mainDif = difmr+difmg+difmb;
		
		int difs1r = Math.abs(s1Lr-s1Rr);
		int difs1g = Math.abs(s1Lg-s1Rg);
		int difs1b = Math.abs(s1Lb-s1Rb);
		int s1Dif = difs1r+difs1g+difs1b;
		
		int difs2r = Math.abs(s2Lr-s2Rr);
		int difs2g = Math.abs(s2Lg-s2Rg);
		int difs2b = Math.abs(s2Lb-s2Rb);
		int s2Dif = difs2r+difs2g+difs2b;
		
		// The shirt distances are weighted by 0.1 so they only tip close cases. The float sum is
		// truncated toward zero: mainDif 240 with shirt sums 60 and 40 gives 240 + 10.0 = 250,
		// which no longer counts as a clash.
		return (int) (mainDif+(s1Dif+s2Dif)*0.1f);
	}
	
	/**
	 * Measures how far the most different of shirt1, shirt2 and pants is from the main color,
	 * using the same summed channel distance. The result ranges from 0 to 765.
	 */
	public static int findBiggestColorDist(TeamParams team) {
		int mLr = Color.red(team.mainColor);
		int mLg = Color.green(team.mainColor);
		int mLb = Color.blue(team.mainColor);
		
		int s1Lr = Color.red(team.shirt1Color);
		int s1Lg = Color.green(team.shirt1Color);
		int s1Lb = Color.blue(team.shirt1Color);
		
		int s2Lr = Color.red(team.shirt2Color);
		int s2Lg = Color.green(team.shirt2Color);
		int s2Lb = Color.blue(team.shirt2Color);
		
		int pLr = Color.red(team.pantsColor);
		int pLg = Color.green(team.pantsColor);
		int pLb = Color.blue(team.pantsColor);
		
		// Each distance is the sum of the three absolute channel differences between the main
		// color and one alternative color.
		int distS1 = Math.abs(mLr-s1Lr)+Math.abs(mLg-s1Lg)+Math.abs(mLb-s1Lb);
		int distS2 = Math.abs(mLr-s2Lr)+Math.abs(mLg-s2Lg)+Math.abs(mLb-s2Lb);
		int distP = Math.abs(mLr-pLr)+Math.abs(mLg-pLg)+Math.abs(mLb-pLb);
		
		return Math.max(distP, Math.max(distS1, distS2));
	}
	
	// 1: shirt1, 2: shirt2, 3: pants
	public static int findBiggestColorDistType(TeamParams team) {
		int mLr = Color.red(team.mainColor);
		int mLg = Color.green(team.mainColor);
		int mLb = Color.blue(team.mainColor);
		
		int s1Lr = Color.red(team.shirt1Color);
		int s1Lg = Color.green(team.shirt1Color);
		int s1Lb = Color.blue(team.shirt1Color);
		
		int s2Lr = Color.red(team.shirt2Color);
		int s2Lg = Color.green(team.shirt2Color);
		int s2Lb = Color.blue(team.shirt2Color);
		
		int pLr = Color.red(team.pantsColor);
		int pLg = Color.green(team.pantsColor);
		int pLb = Color.blue(team.pantsColor);
		
		int distS1 = Math.abs(mLr-s1Lr)+Math.abs(mLg-s1Lg)+Math.abs(mLb-s1Lb);
		int distS2 = Math.abs(mLr-s2Lr)+Math.abs(mLg-s2Lg)+Math.abs(mLb-s2Lb);
		int distP = Math.abs(mLr-pLr)+Math.abs(mLg-pLg)+Math.abs(mLb-pLb);
		
		// On a tie, shirt1 wins over shirt2 and shirt2 wins over pants. For example, distS1 =
		// distP = 300 and distS2 = 100 returns 1, never 3. The result therefore always agrees with
		// the value findBiggestColorDist reports.
		int max = Math.max(distP, Math.max(distS1, distS2));
		int type;
		if (max == distS1) {
			type = 1;
		} else if (max == distS2) {
			type = 2;
		} else {
			type = 3;
		}
		
		return type;
	}

	/**
	 * Draws the standing goalkeeper. Shirt and gloves use fixed colors, so the team contributes
	 * only its main color, used for two stripes. Pants are not drawn in this pose.
	 */
	public static BitmapDrawable getGkImageNormal(TeamParams team, PlayerParams pl, float scale) {
		
		// The side length is truncated to an int: scale 1.5 gives 30 px and scale 1.27 gives 25
		// px. A scale below 0.05 gives 0, and Bitmap.createBitmap rejects a zero size with
		// IllegalArgumentException.
		int sz = (int) (20.0f*scale);
		float thin = 1.0f*scale;
		float thick = 2.0f*scale;
		
		// base info for initial construction
		int mainColor = team.mainColor;
		// These fixed colors do not depend on the team, so every goalkeeper looks the same apart
		// from stripes, skin and hair.
		int shirtColor = 0xFF833986;
		int glovesColor = 0xFF001122;
		int skinColor = pl.skin;
		int hairColor = pl.hair;
		
		Bitmap bitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
		// prepareToDraw is called on the still empty bitmap, before the canvas draws on it.
		bitmap.prepareToDraw();
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(thin);
		// FILL_AND_STROKE fills each shape and also paints its outline at the current stroke
		// width, so every oval grows by half the stroke width beyond its rectangle.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// Upper shoulder, lower shoulder and torso. The hands and head sit toward the right edge,
		// which is the direction the figure faces.
		paint.setColor(shirtColor);
		canvas.drawOval(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), paint);
		canvas.drawOval(new RectF(sz*0.35f, sz*0.75f, sz*0.65f, sz*0.95f), paint);
		canvas.drawOval(new RectF(sz*0.17f, sz*0.15f, sz*0.55f, sz*0.85f), paint);
		
		paint.setColor(mainColor);
		paint.setStrokeWidth(thick);
		// drawLine coordinates are cast to int, so positions snap to whole pixels. At sz 20, 0.24
		// × 20 = 4.8 becomes 4.
		canvas.drawLine((int) (sz*0.24), (int) (sz*0.25), (int) (sz*0.5), (int) (sz*0.25), paint);
		canvas.drawLine((int) (sz*0.24), (int) (sz*0.75), (int) (sz*0.5), (int) (sz*0.75), paint);
		
		// The stroke width goes back to thin before the gloves, otherwise the thick stripe width
		// would also enlarge every later oval.
		paint.setStrokeWidth(thin);
		
		paint.setColor(glovesColor);
		// Two glove ovals at the shoulder ends, then two more reaching further right and to the
		// top and bottom edges.
		canvas.drawOval(new RectF(sz*0.60f, sz*0.05f, sz*0.72f, sz*0.27f), paint);
		canvas.drawOval(new RectF(sz*0.60f, sz*0.73f, sz*0.72f, sz*0.95f), paint);
		canvas.drawOval(new RectF(sz*0.62f, sz*0.0f, sz*0.77f, sz*0.15f), paint);
		canvas.drawOval(new RectF(sz*0.62f, sz*0.85f, sz*0.77f, sz*1.0f), paint);
		
		
		paint.setColor(skinColor);
		// The skin oval spans x 0.45–0.7 and the hair oval spans 0.32–0.62. Drawing hair second
		// leaves only a strip of face at 0.62–0.7 toward the facing side; swapping the order would
		// hide the hair.
		canvas.drawOval(new RectF(sz*0.45f, sz*0.41f, sz*0.7f, sz*0.57f), paint);		
		
		paint.setColor(hairColor);
		canvas.drawOval(new RectF(sz*0.32f, sz*0.37f, sz*0.62f, sz*0.63f), paint);
		
		// setBounds sets the drawable to the bitmap's pixel size at the origin, so callers can
		// draw it as is or move it with their own bounds.
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}
	
	/**
	 * Draws the goalkeeper in a kicking pose. One leg reaches to the right edge with a black oval
	 * at its end, and only the lower shoulder is pulled back toward the left.
	 */
	public static BitmapDrawable getGkImageKick(TeamParams team, PlayerParams pl, float scale) {

		int sz = (int) (20.0f*scale);
		float thin = 1.0f*scale;
		float thick = 2.0f*scale;
		
		// base info for initial construction
		int mainColor = team.mainColor;
		int shirtColor = 0xFF833986;
		// Pants have a fixed color in the keeper poses, unlike outfield players, who take pants
		// color from the team.
		int pantsColor = 0xFFA90D1F;
		int glovesColor = 0xFF001122;
		int skinColor = pl.skin;
		int hairColor = pl.hair;
		
		Bitmap bitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
		bitmap.prepareToDraw();
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(thin);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// KICK: black and pants part
		paint.setColor(0xFF000000);
		// The leg parts are painted first so the shirt ovals drawn after them cover the hip.
		canvas.drawOval(new RectF(sz*0.83f, sz*0.48f, sz*1.0f, sz*0.6f), paint);
		paint.setColor(pantsColor);
		canvas.drawOval(new RectF(sz*0.70f, sz*0.59f, sz*0.86f, sz*0.75f), paint);
		canvas.drawOval(new RectF(sz*0.4f, sz*0.55f, sz*0.75f, sz*0.85f), paint);
		paint.setColor(shirtColor);
		// The lower shoulder sits further left here (x 0.15–0.45) than in the standing pose, and
		// the torso ends at 0.82 instead of 0.85.
		canvas.drawOval(new RectF(sz*0.15f, sz*0.735f, sz*0.45f, sz*0.935f), paint);

		canvas.drawOval(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), paint);
		canvas.drawOval(new RectF(sz*0.17f, sz*0.15f, sz*0.55f, sz*0.82f), paint);
		paint.setColor(mainColor);
		paint.setStrokeWidth(thick);
		canvas.drawLine((int) (sz*0.24), (int) (sz*0.25), (int) (sz*0.5), (int) (sz*0.25), paint);
		canvas.drawLine((int) (sz*0.24), (int) (sz*0.75), (int) (sz*0.5), (int) (sz*0.75), paint);
		// gloves
		paint.setStrokeWidth(thin);
		paint.setColor(glovesColor);
		// Gloves: one at the far left of the pulled-back arm, one at the end of the upper arm.
		canvas.drawOval(new RectF(sz*0.0f, sz*0.78f, sz*0.15f, sz*0.92f), paint);
		canvas.drawOval(new RectF(sz*0.60f, sz*0.08f, sz*0.77f, sz*0.22f), paint);
		// skin head
		paint.setColor(skinColor);
		canvas.drawOval(new RectF(sz*0.45f, sz*0.41f, sz*0.7f, sz*0.57f), paint);
		// hair
		paint.setColor(hairColor);
		canvas.drawOval(new RectF(sz*0.32f, sz*0.37f, sz*0.62f, sz*0.63f), paint);

		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}
	
	/**
	 * Draws the goalkeeper sliding. A pants oval on the left half is drawn first, so the torso
	 * painted over it covers everything but its left end.
	 */
	public static BitmapDrawable getGkImageSlide(TeamParams team, PlayerParams pl, float scale) {

		int sz = (int) (20.0f*scale);
		float thin = 1.0f*scale;
		float thick = 2.0f*scale;
		
		// base info for initial construction
		int mainColor = team.mainColor;
		int shirtColor = 0xFF833986;
		int pantsColor = 0xFFA90D1F;
		int glovesColor = 0xFF001122;
		int skinColor = pl.skin;
		int hairColor = pl.hair;
		
		
		Bitmap bitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
		bitmap.prepareToDraw();
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(thin);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// legs
		paint.setColor(pantsColor);
		canvas.drawOval(new RectF(sz*0.05f, sz*0.45f, sz*0.45f, sz*0.75f), paint);

		paint.setColor(shirtColor);
		canvas.drawOval(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), paint);
		canvas.drawOval(new RectF(sz*0.35f, sz*0.75f, sz*0.65f, sz*0.95f), paint);
		canvas.drawOval(new RectF(sz*0.17f, sz*0.15f, sz*0.55f, sz*0.85f), paint);
		// Two small extra shirt ovals past the shoulders extend the arms toward the right, where
		// the gloves follow.
		canvas.drawOval(new RectF(sz*0.6f, sz*0.1f, sz*0.75f, sz*0.2f), paint);
		canvas.drawOval(new RectF(sz*0.6f, sz*0.8f, sz*0.75f, sz*0.9f), paint);
		
		
		paint.setColor(mainColor);
		paint.setStrokeWidth(thick);
		canvas.drawLine((int) (sz*0.24), (int) (sz*0.25), (int) (sz*0.5), (int) (sz*0.25), paint);
		canvas.drawLine((int) (sz*0.24), (int) (sz*0.75), (int) (sz*0.5), (int) (sz*0.75), paint);
		
		paint.setStrokeWidth(thin);
		paint.setColor(glovesColor);
		// The gloves are wider than in the standing pose and sit at x 0.7–0.92, at the ends of the
		// extended arms.
		canvas.drawOval(new RectF(sz*0.7f, sz*0.15f, sz*0.92f, sz*0.3f), paint);
		canvas.drawOval(new RectF(sz*0.7f, sz*0.7f, sz*0.92f, sz*0.85f), paint);

		
		paint.setColor(skinColor);
		canvas.drawOval(new RectF(sz*0.45f, sz*0.41f, sz*0.7f, sz*0.57f), paint);		
		
		paint.setColor(hairColor);
		canvas.drawOval(new RectF(sz*0.32f, sz*0.37f, sz*0.62f, sz*0.63f), paint);
		
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}
	
	/**
	 * Draws an outfield player standing. The player argument picks which team color fills the
	 * body: 1 swaps main with shirt1, 2 swaps main with shirt2, 3 puts pants color in the body,
	 * and any other value keeps the team's kit.
	 */
	public static BitmapDrawable getImageNormal(TeamParams team, PlayerParams pl, float scale, int player) {
		
		int sz = (int) (20.0f*scale);
		float thin = 1.0f*scale;
		float medium = 1.5f*scale;
		float thick = 2.0f*scale;
		float heavy = 3.0f*scale;
		
		// base info for initial construction
		int mainColor = team.mainColor;
		int pantsColor = team.pantsColor;
		int shirt1Color = team.shirt1Color;
		int shirt2Color = team.shirt2Color;
		
		// For 3 the main color is only overwritten, not swapped, because this pose draws no pants.
		// With main A and pants P the body becomes P and A is not used. For 1 and 2 the swap puts
		// the old main color into the pattern lines instead.
		if (player==3) {
			mainColor=pantsColor;
		} else if (player==1) {
			int tmp = mainColor;
			mainColor=shirt1Color;
			shirt1Color=tmp;
		} else if (player==2) {
			int tmp = mainColor;
			mainColor=shirt2Color;
			shirt2Color=tmp;
		}
		
		int skinColor = pl.skin;
		int hairColor = pl.hair;
		
		Bitmap bitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
		bitmap.prepareToDraw();
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(thin);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// base circle		
		paint.setColor(mainColor);
		canvas.drawOval(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), paint);
		canvas.drawOval(new RectF(sz*0.35f, sz*0.75f, sz*0.65f, sz*0.95f), paint);
		canvas.drawOval(new RectF(sz*0.17f, sz*0.15f, sz*0.55f, sz*0.85f), paint);
		// just shoulder
		paint.setColor(skinColor);
		// Small skin ovals at the right ends of both shoulders.
		canvas.drawOval(new RectF(sz*0.60f, sz*0.1f, sz*0.75f, sz*0.2f), paint);
		canvas.drawOval(new RectF(sz*0.60f, sz*0.8f, sz*0.75f, sz*0.9f), paint);
		
		// Each outfitType draws one pattern in shirt1Color and shirt2Color. The branches change
		// stroke width and style and leave them changed, which is why the head section resets
		// both.
		if (team.outfitType==0) {
			paint.setStrokeWidth(thick);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.25f), (int) (sz*0.2f), (int) (sz*0.6f), (int) (sz*0.2f), paint);
			canvas.drawLine((int) (sz*0.25f), (int) (sz*0.8f), (int) (sz*0.6f), (int) (sz*0.8f), paint);

			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.4f), (int) (sz*0.43f), (int) (sz*0.4f), paint);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.6f), (int) (sz*0.43f), (int) (sz*0.6f), paint);
		} else if (team.outfitType==1) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.05f), (int) (sz*0.6f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.7f), (int) (sz*0.6f), (int) (sz*0.95f), paint);
			// STROKE makes the arc below draw only the curve. In a fill style, drawArc with
			// useCenter false would fill the region between the arc and its chord.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt2Color);
			// Angles are in degrees, starting at 3 o'clock and sweeping clockwise. Starting at 50
			// and sweeping 260 ends at 310, leaving a gap from 310 through 0 to 50 on the side the
			// figure faces.
			canvas.drawArc(new RectF(sz*0.25f, sz*0.3f, sz*0.69f, sz*0.7f), 50, 260, false, paint);
		} else if (team.outfitType==2) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			paint.setStyle(Paint.Style.STROKE);
			// 170 through 330 passes 270, the top of the oval, tracing the outer edge of the upper
			// shoulder. The next arc, 30 through 190, passes 90 and traces the outer edge of the
			// lower shoulder.
			canvas.drawArc(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), 170, 160, false, paint);
			canvas.drawArc(new RectF(sz*0.35f, sz*0.75f, sz*0.65f, sz*0.95f), 30, 160, false, paint);
			paint.setColor(shirt2Color);
			// 105 through 255 traces the left side of the torso, the back of the figure.
			canvas.drawArc(new RectF(sz*0.17f, sz*0.15f, sz*0.55f, sz*0.85f), 105, 150, false, paint);
		} else if (team.outfitType==3) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.05f), (int) (sz*0.6f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.7f), (int) (sz*0.6f), (int) (sz*0.95f), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(heavy);
			paint.setColor(shirt2Color);
			// A short heavy stroke across the middle of the back.
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.5f), (int) (sz*0.33f), (int) (sz*0.5f), paint);
		} else if (team.outfitType==4) {
			paint.setStrokeWidth(thin);
			paint.setColor(shirt1Color);
			// Two diagonal lines in each color, one pair on each shoulder, running toward the
			// figure's center line.
			canvas.drawLine((int) (sz*0.37f), (int) (sz*0.08f), (int) (sz*0.6f), (int) (sz*0.26f), paint);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.74f), (int) (sz*0.35f), (sz*0.93f), paint);
			
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.32f), (int) (sz*0.12f), (int) (sz*0.55f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.32f), (int) (sz*0.88f), (int) (sz*0.55f), (int) (sz*0.7f), paint);
		} else if (team.outfitType==5) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			// One arc sweeping from 120 to 240 on a large oval traces the back. The two 90 degree
			// arcs below trace the inner corners of the shoulders.
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 120, 120, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.4f, sz*0.15f, sz*0.7f, sz*0.35f), 180, 90, false, paint);				
			canvas.drawArc(new RectF(sz*0.4f, sz*0.65f, sz*0.7f, sz*0.85f), 90, 90, false, paint);				
		} else if (team.outfitType==6) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			// This oval reaches past the right edge (1.2 × sz). Canvas clips to the bitmap, so
			// only the part of the arc inside the sprite appears.
			canvas.drawArc(new RectF(sz*0.27f, sz*0.00f, sz*1.2f, sz*1f), 115, 130, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.37f, sz*0.15f, sz*1f, sz*0.85f), 120, 35, false, paint);				
			canvas.drawArc(new RectF(sz*0.37f, sz*0.15f, sz*1f, sz*0.85f), 205, 35, false, paint);				
			
			canvas.drawArc(new RectF(sz*0.5f, sz*0.15f, sz*0.67f, sz*0.45f), 220, 50, false, paint);
			canvas.drawArc(new RectF(sz*0.5f, sz*0.55f, sz*0.67f, sz*0.85f), 90, 50, false, paint);
		} else if (team.outfitType==7) {
			paint.setStrokeWidth(heavy);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			// Two heavy horizontal bands across the torso, one above and one below the head.
			canvas.drawLine((int) (sz*0.22f), (int) (sz*0.31f), (int) (sz*0.5f), (int) (sz*0.31f), paint);
			
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.22f), (int) (sz*0.69f), (int) (sz*0.5f), (int) (sz*0.69f), paint);		
		} else if (team.outfitType==8) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 120, 120, false, paint);
			
			canvas.drawArc(new RectF(sz*0.4f, sz*0.15f, sz*0.7f, sz*0.35f), 180, 90, false, paint);				
			canvas.drawArc(new RectF(sz*0.4f, sz*0.65f, sz*0.7f, sz*0.85f), 90, 90, false, paint);				
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(heavy);
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.5f), (int) (sz*0.33f), (int) (sz*0.5f), paint);
		} else if (team.outfitType==9) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			
			paint.setColor(shirt1Color);
			// Arcs 40–160 and 200–320 trace the inner edges of the upper and lower shoulders, next
			// to the head.
			canvas.drawArc(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), 40, 120, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.35f, sz*0.75f, sz*0.65f, sz*0.95f), 200, 120, false, paint);				
		} else if (team.outfitType==10) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), 170, 160, false, paint);
			canvas.drawArc(new RectF(sz*0.35f, sz*0.75f, sz*0.65f, sz*0.95f), 30, 160, false, paint);
			canvas.drawArc(new RectF(sz*0.17f, sz*0.15f, sz*0.55f, sz*0.85f), 105, 150, false, paint);
			
			paint.setColor(shirt2Color);
			// The same open arc as outfit 1, drawn over the shoulder and torso outlines of outfit
			// 2.
			canvas.drawArc(new RectF(sz*0.25f, sz*0.30f, sz*0.69f, sz*0.7f), 50, 260, false, paint);
		} else if (team.outfitType==11) {
			paint.setStrokeWidth(thick);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 120, 120, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.4f, sz*0.15f, sz*0.7f, sz*0.35f), 180, 90, false, paint);				
			canvas.drawArc(new RectF(sz*0.4f, sz*0.65f, sz*0.7f, sz*0.85f), 90, 90, false, paint);				
		} else if (team.outfitType==12) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			// Two vertical stripes on each shoulder, at x 0.45 and x 0.6.
			canvas.drawLine((int) (sz*0.45f), (int) (sz*0.05f), (int) (sz*0.45f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.45f), (int) (sz*0.7f), (int) (sz*0.45f), (int) (sz*0.95f), paint);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.05f), (int) (sz*0.6f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.7f), (int) (sz*0.6f), (int) (sz*0.95f), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.25f, sz*0.3f, sz*0.69f, sz*0.7f), 50, 260, false, paint);
		} else if (team.outfitType==13) {
			paint.setStrokeWidth(thin);
			paint.setColor(shirt1Color);
			// The four horizontal lines of outfit 0 at thin width, all in shirt1, plus the
			// vertical shoulder ends in shirt2.
			canvas.drawLine((int) (sz*0.25f), (int) (sz*0.2f), (int) (sz*0.6f), (int) (sz*0.2f), paint);
			canvas.drawLine((int) (sz*0.25f), (int) (sz*0.8f), (int) (sz*0.6f), (int) (sz*0.8f), paint);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.4f), (int) (sz*0.43f), (int) (sz*0.4f), paint);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.6f), (int) (sz*0.43f), (int) (sz*0.6f), paint);
			
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.05f), (int) (sz*0.6f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.7f), (int) (sz*0.6f), (int) (sz*0.95f), paint);
		} else if (team.outfitType==14) {
			paint.setStrokeWidth(thin);
			paint.setColor(shirt1Color);
			// The style is set back to FILL_AND_STROKE so the upper and lower shoulders are filled
			// solid in the two shirt colors.
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawOval(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), paint);
			
			paint.setColor(shirt2Color);
			canvas.drawOval(new RectF(sz*0.35f, sz*0.75f, sz*0.65f, sz*0.95f), paint);
		}
		
		// head
		paint.setStrokeWidth(thin);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(skinColor);
		// The outfield head oval runs down to 0.59, slightly lower than the keepers' 0.57. The
		// hair oval is drawn after it so the face shows only on the facing side.
		canvas.drawOval(new RectF(sz*0.45f, sz*0.41f, sz*0.7f, sz*0.59f), paint);		
		
		paint.setColor(hairColor);
		canvas.drawOval(new RectF(sz*0.32f, sz*0.37f, sz*0.62f, sz*0.63f), paint);
		
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}

	/**
	 * Draws an outfield player kicking. The color swap works as in the standing pose, except that
	 * 3 now swaps main and pants, because this pose draws the kicking leg in pants color.
	 */
	public static BitmapDrawable getImageKick(TeamParams team, PlayerParams pl, float scale, int player) {
		
		int sz = (int) (20.0f*scale);
		float thin = 1.0f*scale;
		float medium = 1.5f*scale;
		float thick = 2.0f*scale;
		float heavy = 3.0f*scale;
		
		// base info for initial construction
		int mainColor = team.mainColor;
		int pantsColor = team.pantsColor;
		int shirt1Color = team.shirt1Color;
		int shirt2Color = team.shirt2Color;
		
		// With player 3, main A and pants P, the body is drawn in P and the leg in A.
		if (player==3) {
			int tmp = mainColor;
			mainColor=pantsColor;
			pantsColor=tmp;
		} else if (player==1) {
			int tmp = mainColor;
			mainColor=shirt1Color;
			shirt1Color=tmp;
		} else if (player==2) {
			int tmp = mainColor;
			mainColor=shirt2Color;
			shirt2Color=tmp;
		}
		
		int skinColor = pl.skin;
		int hairColor = pl.hair;
		
		Bitmap bitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
		bitmap.prepareToDraw();
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(thin);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// KICK: black, skin and pants part
		paint.setColor(0xFF000000);
		canvas.drawOval(new RectF(sz*0.83f, sz*0.48f, sz*1.0f, sz*0.6f), paint);
		paint.setColor(skinColor);
		canvas.drawOval(new RectF(sz*0.70f, sz*0.59f, sz*0.86f, sz*0.75f), paint);
		paint.setColor(pantsColor);
		canvas.drawOval(new RectF(sz*0.4f, sz*0.55f, sz*0.75f, sz*0.85f), paint);
		
		paint.setColor(mainColor);
		// The lower shoulder is pulled back to x 0.15–0.45 and the torso shortened to 0.82. The
		// lower half of every outfit pattern below is shifted to match, for example outfit 0's
		// lower line runs at x 0.18–0.45 instead of 0.25–0.6.
		canvas.drawOval(new RectF(sz*0.15f, sz*0.735f, sz*0.45f, sz*0.935f), paint);
		canvas.drawOval(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), paint);
		canvas.drawOval(new RectF(sz*0.17f, sz*0.15f, sz*0.55f, sz*0.82f), paint);
		// gloves / skin
		paint.setColor(skinColor);
		// Bare hands: one at the far left of the pulled-back arm, one at the end of the upper arm.
		canvas.drawOval(new RectF(sz*0.0f, sz*0.8f, sz*0.15f, sz*0.9f), paint);
		canvas.drawOval(new RectF(sz*0.6f, sz*0.1f, sz*0.75f, sz*0.2f), paint);
		
		if (team.outfitType==0) {
			paint.setStrokeWidth(thick);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.25f), (int) (sz*0.2f), (int) (sz*0.6f), (int) (sz*0.2f), paint);
			canvas.drawLine((int) (sz*0.18f), (int) (sz*0.8f), (int) (sz*0.45f), (int) (sz*0.8f), paint);

			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.4f), (int) (sz*0.43f), (int) (sz*0.4f), paint);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.6f), (int) (sz*0.43f), (int) (sz*0.6f), paint);
		} else if (team.outfitType==1) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.05f), (int) (sz*0.6f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.7f), (int) (sz*0.2f), (int) (sz*0.95f), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.25f, sz*0.3f, sz*0.69f, sz*0.7f), 50, 260, false, paint);
		} else if (team.outfitType==2) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), 170, 160, false, paint);

			// 140 through 260 traces the outer back edge of the pulled-back shoulder, and the
			// torso arc that follows is narrowed to 135–255.
			canvas.drawArc(new RectF(sz*0.15f, sz*0.735f, sz*0.45f, sz*0.935f), 140, 120, false, paint);
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.17f, sz*0.15f, sz*0.55f, sz*0.85f), 135, 120, false, paint);
		} else if (team.outfitType==3) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.05f), (int) (sz*0.6f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.7f), (int) (sz*0.2f), (int) (sz*0.95f), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(heavy);
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.5f), (int) (sz*0.33f), (int) (sz*0.5f), paint);
		} else if (team.outfitType==4) {
			paint.setStrokeWidth(thin);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.37f), (int) (sz*0.08f), (int) (sz*0.6f), (int) (sz*0.26f), paint);
			canvas.drawLine((int) (sz*0.18f), (int) (sz*0.76f), (int) (sz*0.43f), (int) (sz*0.96f), paint);
			
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.32f), (int) (sz*0.12f), (int) (sz*0.55f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.19f), (int) (sz*0.7f), (int) (sz*0.47f), (int) (sz*0.92f), paint);
		} else if (team.outfitType==5) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 125, 115, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.4f, sz*0.15f, sz*0.7f, sz*0.35f), 180, 90, false, paint);				
			// The lower inner-corner arc sits on an oval placed around the pulled-back shoulder,
			// sweeping 0–90 (from 3 o'clock to 6 o'clock).
			canvas.drawArc(new RectF(sz*0.0f, sz*0.67f, sz*0.38f, sz*0.87f), 0, 90, false, paint);				
		} else if (team.outfitType==6) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.00f, sz*1.2f, sz*1f), 142, 103, false, paint);
			canvas.drawArc(new RectF(sz*0f, sz*0.62f, sz*0.38f, sz*0.87f), 0, 90, false, paint);				
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.37f, sz*0.15f, sz*1f, sz*0.85f), 135, 25, false, paint);				
			canvas.drawArc(new RectF(sz*0.37f, sz*0.15f, sz*1f, sz*0.85f), 205, 35, false, paint);				
			
			canvas.drawArc(new RectF(sz*0.5f, sz*0.15f, sz*0.67f, sz*0.45f), 220, 50, false, paint);
			// This oval starts left of the bitmap (−0.1 × sz). Canvas clips the part outside, so
			// only its lower right quarter shows.
			canvas.drawArc(new RectF(sz*-0.1f, sz*0.55f, sz*0.47f, sz*0.95f), 0, 70, false, paint);				
		} else if (team.outfitType==7) {
			
			paint.setStrokeWidth(heavy);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.22f), (int) (sz*0.31f), (int) (sz*0.5f), (int) (sz*0.31f), paint);
			
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.22f), (int) (sz*0.69f), (int) (sz*0.5f), (int) (sz*0.69f), paint);		
		} else if (team.outfitType==8) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 125, 115, false, paint);
			
			canvas.drawArc(new RectF(sz*0.4f, sz*0.15f, sz*0.7f, sz*0.35f), 180, 90, false, paint);				
			canvas.drawArc(new RectF(sz*0.0f, sz*0.67f, sz*0.38f, sz*0.87f), 0, 90, false, paint);				
			
			paint.setStrokeWidth(heavy);
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.5f), (int) (sz*0.33f), (int) (sz*0.5f), paint);
		} else if (team.outfitType==9) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), 40, 120, false, paint);
			
			paint.setColor(shirt2Color);
			// 220–340 traces the inner edge of the pulled-back shoulder.
			canvas.drawArc(new RectF(sz*0.15f, sz*0.735f, sz*0.45f, sz*0.935f), 220, 120, false, paint);				
		} else if (team.outfitType==10) {
			paint.setStrokeWidth(medium);
			paint.setStrokeWidth(medium);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), 170, 160, false, paint);

			canvas.drawArc(new RectF(sz*0.15f, sz*0.735f, sz*0.45f, sz*0.935f), 140, 120, false, paint);
			canvas.drawArc(new RectF(sz*0.17f, sz*0.15f, sz*0.55f, sz*0.85f), 135, 120, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.25f, sz*0.30f, sz*0.69f, sz*0.7f), 50, 260, false, paint);
		} else if (team.outfitType==11) {
			paint.setStrokeWidth(thick);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 125, 115, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.4f, sz*0.15f, sz*0.7f, sz*0.35f), 180, 90, false, paint);				
			canvas.drawArc(new RectF(sz*0.0f, sz*0.67f, sz*0.38f, sz*0.87f), 0, 90, false, paint);				
		} else if (team.outfitType==12) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.45f), (int) (sz*0.05f), (int) (sz*0.45f), (int) (sz*0.3f), paint);
			// Two vertical stripes on the pulled-back shoulder, at x 0.35 and x 0.2, in place of
			// the standing pose's 0.45 and 0.6.
			canvas.drawLine((int) (sz*0.35f), (int) (sz*0.7f), (int) (sz*0.35f), (int) (sz*0.95f), paint);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.05f), (int) (sz*0.6f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.20f), (int) (sz*0.7f), (int) (sz*0.20f), (int) (sz*0.95f), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.25f, sz*0.3f, sz*0.69f, sz*0.7f), 50, 260, false, paint);
		} else if (team.outfitType==13) {
			paint.setStrokeWidth(thin);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.25f), (int) (sz*0.2f), (int) (sz*0.6f), (int) (sz*0.2f), paint);
			canvas.drawLine((int) (sz*0.18f), (int) (sz*0.8f), (int) (sz*0.45f), (int) (sz*0.8f), paint);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.4f), (int) (sz*0.43f), (int) (sz*0.4f), paint);
			canvas.drawLine((int) (sz*0.16f), (int) (sz*0.6f), (int) (sz*0.43f), (int) (sz*0.6f), paint);
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.6f), (int) (sz*0.05f), (int) (sz*0.6f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.7f), (int) (sz*0.2f), (int) (sz*0.95f), paint);
		} else if (team.outfitType==14) {
			paint.setStrokeWidth(thin);
			paint.setColor(shirt1Color);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawOval(new RectF(sz*0.35f, sz*0.05f, sz*0.65f, sz*0.25f), paint);
			
			paint.setColor(shirt2Color);
			// The filled lower shoulder uses the pulled-back position, the same rectangle as the
			// body oval drawn earlier.
			canvas.drawOval(new RectF(sz*0.15f, sz*0.735f, sz*0.45f, sz*0.935f), paint);
		}
		
		// head
		paint.setStrokeWidth(thin);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(skinColor);
		canvas.drawOval(new RectF(sz*0.45f, sz*0.41f, sz*0.7f, sz*0.59f), paint);		
		
		paint.setColor(hairColor);
		canvas.drawOval(new RectF(sz*0.32f, sz*0.37f, sz*0.62f, sz*0.63f), paint);
		
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}

	
	/**
	 * Draws an outfield player sliding. The head and both shoulders move to the left side, and two
	 * pants legs stretch right toward a black oval at the edge. The color codes for player behave
	 * as in the kicking pose, with 3 swapping main and pants.
	 */
	public static BitmapDrawable getImageSlide(TeamParams team, PlayerParams pl, float scale, int player) {
		
		int sz = (int) (20.0f*scale);
		float thin = 1.0f*scale;
		float medium = 1.5f*scale;
		float thick = 2.0f*scale;
		float heavy = 3.0f*scale;
		
		
		// base info for initial construction
		int mainColor = team.mainColor;
		int pantsColor = team.pantsColor;
		int shirt1Color = team.shirt1Color;
		int shirt2Color = team.shirt2Color;
		
		if (player==3) {
			int tmp = mainColor;
			mainColor=pantsColor;
			pantsColor=tmp;
		} else if (player==1) {
			int tmp = mainColor;
			mainColor=shirt1Color;
			shirt1Color=tmp;
		} else if (player==2) {
			int tmp = mainColor;
			mainColor=shirt2Color;
			shirt2Color=tmp;
		}
		
		int skinColor = pl.skin;
		int hairColor = pl.hair;
		
		Bitmap bitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
		bitmap.prepareToDraw();
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(thin);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(0xFF000000);
		// A black oval at the right edge with a skin oval just left of it, drawn before the legs
		// so the pants cover their inner ends.
		canvas.drawOval(new RectF(sz*0.83f, sz*0.57f, sz*1.0f, sz*0.69f), paint);			
		paint.setColor(skinColor);
		canvas.drawOval(new RectF(sz*0.70f, sz*0.58f, sz*0.86f, sz*0.74f), paint);
		// legs
		paint.setColor(pantsColor);
		// Two leg ovals, above and below the center line, both at x 0.4–0.75.
		canvas.drawOval(new RectF(sz*0.4f, sz*0.24f, sz*0.75f, sz*0.46f), paint);
		canvas.drawOval(new RectF(sz*0.4f, sz*0.54f, sz*0.75f, sz*0.76f), paint);
		
		paint.setColor(mainColor);
		// extra shoulder
		canvas.drawOval(new RectF(sz*0.15f, sz*0.725f, sz*0.42f, sz*0.915f), paint);
		canvas.drawOval(new RectF(sz*0.15f, sz*0.085f, sz*0.42f, sz*0.275f), paint);
		canvas.drawOval(new RectF(sz*0.17f, sz*0.18f, sz*0.55f, sz*0.82f), paint);
		// gloves / skin
		paint.setColor(skinColor);
		// Hands at the left edge, one near the top and one near the bottom, so the arms point away
		// from the slide direction.
		canvas.drawOval(new RectF(sz*0.0f, sz*0.8f, sz*0.15f, sz*0.9f), paint);
		canvas.drawOval(new RectF(sz*0.0f, sz*0.1f, sz*0.15f, sz*0.2f), paint);
		
		if (team.outfitType==0) {
			paint.setStrokeWidth(thick);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.2f), (int) (sz*0.45f), (int) (sz*0.2f), paint);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.8f), (int) (sz*0.45f), (int) (sz*0.8f), paint);

			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.48f), (int) (sz*0.4f), (int) (sz*0.65f), (int) (sz*0.4f), paint);
			canvas.drawLine((int) (sz*0.48f), (int) (sz*0.6f), (int) (sz*0.65f), (int) (sz*0.6f), paint);
		} else if (team.outfitType==1) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.05f), (int) (sz*0.2f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.7f), (int) (sz*0.2f), (int) (sz*0.95f), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt2Color);
			// The single open arc of the other poses becomes two 50 degree pieces, 50–100 and
			// 260–310, on an oval moved left to the torso's new position.
			canvas.drawArc(new RectF(sz*0.03f, sz*0.3f, sz*0.47f, sz*0.7f), 50, 50, false, paint);
			canvas.drawArc(new RectF(sz*0.03f, sz*0.3f, sz*0.47f, sz*0.7f), 260, 50, false, paint);
		} else if (team.outfitType==2) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(new RectF(sz*0.15f, sz*0.725f, sz*0.42f, sz*0.915f), 170, 120, false, paint);
			canvas.drawArc(new RectF(sz*0.15f, sz*0.085f, sz*0.42f, sz*0.275f), 70, 120, false, paint);
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.17f, sz*0.18f, sz*0.55f, sz*0.82f), 140, 20, false, paint);
			canvas.drawArc(new RectF(sz*0.17f, sz*0.18f, sz*0.55f, sz*0.82f), 200, 20, false, paint);
		} else if (team.outfitType==3) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.05f), (int) (sz*0.2f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.7f), (int) (sz*0.2f), (int) (sz*0.95f), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(heavy);
			paint.setColor(shirt2Color);
			// A 0.03 × sz stroke at heavy width draws an almost round dot just right of the head.
			// At sz 20 the ends are pixels 10 and 11.
			canvas.drawLine((int) (sz*0.52f), (int) (sz*0.5f), (int) (sz*0.55f), (int) (sz*0.5f), paint);
		} else if (team.outfitType==4) {
			paint.setStrokeWidth(thin);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.17f), (int) (sz*0.28f), (int) (sz*0.4f), (int) (sz*0.09f), paint);
			canvas.drawLine((int) (sz*0.17f), (int) (sz*0.72f), (int) (sz*0.4f), (int) (sz*0.9f), paint);
			
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.21f), (int) (sz*0.32f), (int) (sz*0.43f), (int) (sz*0.13f), paint);
			canvas.drawLine((int) (sz*0.21f), (int) (sz*0.68f), (int) (sz*0.43f), (int) (sz*0.86f), paint);
		} else if (team.outfitType==5) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			// Two 25 degree pieces (130–155 and 205–230) stand in for the back arc, and they stay
			// clear of the head drawn later.
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 130, 25, false, paint);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 205, 25, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.0f, sz*0.13f, sz*0.38f, sz*0.33f), 270, 90, false, paint);				
			canvas.drawArc(new RectF(sz*0.0f, sz*0.67f, sz*0.38f, sz*0.87f), 0, 90, false, paint);				
		} else if (team.outfitType==6) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 130, 25, false, paint);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 205, 25, false, paint);
			
			canvas.drawArc(new RectF(sz*0.0f, sz*0.13f, sz*0.38f, sz*0.33f), 270, 90, false, paint);				
			canvas.drawArc(new RectF(sz*0.0f, sz*0.67f, sz*0.38f, sz*0.87f), 0, 90, false, paint);				

			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.37f, sz*0.15f, sz*1f, sz*0.85f), 135, 25, false, paint);				
			canvas.drawArc(new RectF(sz*0.37f, sz*0.15f, sz*1f, sz*0.85f), 200, 25, false, paint);				
			
			// These ovals start left of the bitmap and are clipped. Each draws one quarter,
			// 270–360 or 0–90, on the side toward the torso.
			canvas.drawArc(new RectF(sz*-0.1f, sz*0.1f, sz*0.47f, sz*0.45f), 270, 90, false, paint);
			canvas.drawArc(new RectF(sz*-0.1f, sz*0.55f, sz*0.47f, sz*0.9f), 0, 90, false, paint);				
		} else if (team.outfitType==7) {
			paint.setStrokeWidth(heavy);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.20f), (int) (sz*0.31f), (int) (sz*0.45f), (int) (sz*0.31f), paint);
			
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.20f), (int) (sz*0.69f), (int) (sz*0.45f), (int) (sz*0.69f), paint);		
		} else if (team.outfitType==8) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 130, 25, false, paint);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 205, 25, false, paint);
			
			canvas.drawArc(new RectF(sz*0.0f, sz*0.13f, sz*0.38f, sz*0.33f), 270, 90, false, paint);				
			canvas.drawArc(new RectF(sz*0.0f, sz*0.67f, sz*0.38f, sz*0.87f), 0, 90, false, paint);				
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(heavy);
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.52f), (int) (sz*0.5f), (int) (sz*0.55f), (int) (sz*0.5f), paint);
		} else if (team.outfitType==9) {
			paint.setStrokeWidth(thin);
			paint.setStyle(Paint.Style.STROKE);
			
			paint.setColor(shirt1Color);
			// 20–140 traces the lower edge of the upper shoulder, and 220–340 traces the upper
			// edge of the lower shoulder, both toward the center.
			canvas.drawArc(new RectF(sz*0.15f, sz*0.085f, sz*0.42f, sz*0.275f), 20, 120, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.15f, sz*0.725f, sz*0.42f, sz*0.915f), 220, 120, false, paint);
		} else if (team.outfitType==10) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(new RectF(sz*0.15f, sz*0.725f, sz*0.42f, sz*0.915f), 170, 120, false, paint);
			canvas.drawArc(new RectF(sz*0.15f, sz*0.085f, sz*0.42f, sz*0.275f), 70, 120, false, paint);
			canvas.drawArc(new RectF(sz*0.17f, sz*0.18f, sz*0.55f, sz*0.82f), 140, 20, false, paint);
			canvas.drawArc(new RectF(sz*0.17f, sz*0.18f, sz*0.55f, sz*0.82f), 200, 20, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.03f, sz*0.3f, sz*0.47f, sz*0.7f), 50, 50, false, paint);
			canvas.drawArc(new RectF(sz*0.03f, sz*0.3f, sz*0.47f, sz*0.7f), 260, 50, false, paint);
		} else if (team.outfitType==11) {
			paint.setStrokeWidth(thick);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt1Color);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 130, 25, false, paint);
			canvas.drawArc(new RectF(sz*0.27f, sz*0.15f, sz*0.9f, sz*0.85f), 205, 25, false, paint);
			
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.0f, sz*0.13f, sz*0.38f, sz*0.33f), 270, 90, false, paint);				
			canvas.drawArc(new RectF(sz*0.0f, sz*0.67f, sz*0.38f, sz*0.87f), 0, 90, false, paint);				
		} else if (team.outfitType==12) {
			paint.setStrokeWidth(medium);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.35f), (int) (sz*0.05f), (int) (sz*0.35f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.35f), (int) (sz*0.7f), (int) (sz*0.35f), (int) (sz*0.95f), paint);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.05f), (int) (sz*0.2f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.20f), (int) (sz*0.7f), (int) (sz*0.20f), (int) (sz*0.95f), paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(shirt2Color);
			canvas.drawArc(new RectF(sz*0.03f, sz*0.3f, sz*0.47f, sz*0.7f), 50, 50, false, paint);
			canvas.drawArc(new RectF(sz*0.03f, sz*0.3f, sz*0.47f, sz*0.7f), 260, 50, false, paint);
		} else if (team.outfitType==13) {
			paint.setStrokeWidth(thin);
			paint.setColor(shirt1Color);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.2f), (int) (sz*0.45f), (int) (sz*0.2f), paint);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.8f), (int) (sz*0.45f), (int) (sz*0.8f), paint);
			canvas.drawLine((int) (sz*0.48f), (int) (sz*0.4f), (int) (sz*0.65f), (int) (sz*0.4f), paint);
			canvas.drawLine((int) (sz*0.48f), (int) (sz*0.6f), (int) (sz*0.65f), (int) (sz*0.6f), paint);
			paint.setColor(shirt2Color);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.05f), (int) (sz*0.2f), (int) (sz*0.3f), paint);
			canvas.drawLine((int) (sz*0.2f), (int) (sz*0.7f), (int) (sz*0.2f), (int) (sz*0.95f), paint);
		} else if (team.outfitType==14) {
			paint.setStrokeWidth(thin);
			paint.setColor(shirt1Color);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The filled shoulders use the same left-shifted rectangles as the body ovals.
			canvas.drawOval(new RectF(sz*0.15f, sz*0.085f, sz*0.42f, sz*0.275f), paint);
			paint.setColor(shirt2Color);
			canvas.drawOval(new RectF(sz*0.15f, sz*0.725f, sz*0.42f, sz*0.915f), paint);
		}
		
			
		
		// head
		paint.setStrokeWidth(thin);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(skinColor);	
		// The head sits at x 0.23–0.48, left of center, and the hair oval extends further left
		// (0.1–0.4) so the face shows on the right.
		canvas.drawOval(new RectF(sz*0.23f, sz*0.41f, sz*0.48f, sz*0.59f), paint);		
		
		paint.setColor(hairColor);
		canvas.drawOval(new RectF(sz*0.1f, sz*0.37f, sz*0.4f, sz*0.63f), paint);
		
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}

	/**
	 * Draws the ball in an 8 × scale square. Concentric circles get lighter toward the center, and
	 * three dark spots are drawn on top.
	 */
	public static BitmapDrawable getBall(float scale) {

		// With scale 1.3 the side is (int) 10.4 = 10 px, but the center below is 4 × 1.3 = 5.2, so
		// at scales where 8 × scale is not a whole number the ball sits slightly off center.
		int sz = (int) (8.0f*scale);
		float radius27 = 2.7f*scale;
		float radius3 = 3.0f*scale;
		float radius33 = 3.3f*scale;
		float radius35 = 3.5f*scale;
		float radius4 = 4.0f*scale;
		
		Bitmap bitmap = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
		bitmap.prepareToDraw();
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The stroke width stays 1.0 regardless of scale, so each circle reaches 0.5 px beyond its
		// radius. At scale 1 the outer circle reaches 3.5 + 0.5 = 4.0, exactly the half-width of
		// the 8 px bitmap.
		paint.setStrokeWidth(1.0f);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		// Each smaller circle is painted over the previous one, leaving rings of 200, 210 and 230
		// grey around a white center.
		paint.setColor(Color.rgb(200, 200, 200));
		canvas.drawCircle(radius4, radius4, radius35, paint);
		paint.setColor(Color.rgb(210, 210, 210));
		canvas.drawCircle(radius4, radius4, radius33, paint);
		paint.setColor(Color.rgb(230, 230, 230));
		canvas.drawCircle(radius4, radius4, radius3, paint);
		paint.setColor(Color.rgb(255, 255, 255));
		canvas.drawCircle(radius4, radius4, radius27, paint);
		
		paint.setColor(Color.rgb(20, 20, 20));
		// The three spots sit at fixed fractions of the side, with radius 0.9 × scale. They are
		// drawn last, so they stay on top of every ring.
		canvas.drawCircle(sz*0.3f, sz*0.3f, 0.9f*scale, paint);
		canvas.drawCircle(sz*0.45f, sz*0.75f, 0.9f*scale, paint);
		canvas.drawCircle(sz*0.76f, sz*0.4f, 0.9f*scale, paint);
		
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return drawable;
	}
}
