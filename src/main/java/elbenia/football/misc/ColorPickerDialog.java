/*
 * Modal dialog for choosing an RGB color with three horizontal sliders and a preview oval. The
 * inner view keeps one value per channel, maps bar x positions to 0–255, and repaints the oval as
 * sliders are dragged. A tap that both starts and ends on the oval reports the previewed color.
 * The dialog wraps the caller's listener so that reporting also dismisses it, and builds the view
 * in onCreate from the initial color.
 */
package elbenia.football.misc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {

    private String mText;
    private OnColorChangedListener mListener;
    private int mInitialColor;

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    /**
     * Fixed 600 by 500 canvas: the oval sits at the top, then the red, green and blue bars start
     * at y 200, 300 and 400, each 75 pixels tall.
     */
    private static class ColorPickerView extends View {
        private static final int SIZE_X = 600;
        private static final int SIZE_Y = 500;
        private Paint mPaint;
        private Paint mRPaint;
        private Paint mGPaint;
        private Paint mBPaint;
        private OnColorChangedListener mListener;
        private int colorR, colorG, colorB;
        private Rect rectR, rectG, rectB;
        private RectF rectColor;
        /**
         * Region where the current gesture started; a slider or the oval only reacts while the
         * finger stays in the region it pressed.
         */
        private TouchPlace touched = TouchPlace.NONE;

        ColorPickerView(Context c, OnColorChangedListener l, int color) {
            super(c);
            mListener = l;
            // Each bar shader runs from opaque black at x 0 to the pure channel at SIZE_X; the
            // mirror mode would only show beyond the bar's width.
            Shader rs = new LinearGradient(0, 0, SIZE_X, 0, 0xff000000,
                    0xffff0000, Shader.TileMode.MIRROR);
            Shader gs = new LinearGradient(0, 0, SIZE_X, 0, 0xff000000,
                    0xff00ff00, Shader.TileMode.MIRROR);
            Shader bs = new LinearGradient(0, 0, SIZE_X, 0, 0xff000000,
                    0xff0000ff, Shader.TileMode.MIRROR);
            colorR = Color.red(color);
            colorG = Color.green(color);
            colorB = Color.blue(color);


            mRPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mRPaint.setShader(rs);
            mRPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mRPaint.setStrokeWidth(1);
            mGPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mGPaint.setShader(gs);
            mGPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mGPaint.setStrokeWidth(1);
            mBPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBPaint.setShader(bs);
            mBPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mBPaint.setStrokeWidth(1);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(1);
            mPaint.setColor(color);


        }

        /**
         * Maps a 0–255 channel value to a bar position by truncation; for example, 128 gives
         * 128/255*600, stored as 301.
         */
        private int getXFromColor(int color) {
            return (int) (color / 255f * SIZE_X);
        }

        /**
         * Inverse of getXFromColor, also truncating; for example, x 300 gives 127.5, stored as
         * 127, so a round trip can lose one step.
         */
        private int getColorFromX(int x) {
            return (int) (x / ((float) SIZE_X) * 255f);
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // The oval is filled with the color built from the three channels, and a white ring
            // marks it while it is pressed.
            canvas.drawOval(rectColor, mPaint);
            if (touched == TouchPlace.COLOR) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStrokeWidth(5);
                p.setColor(0xFFFFFFFF);
                p.setStyle(Paint.Style.STROKE);
                canvas.drawOval(rectColor, p);
            }
            canvas.drawRect(rectR, mRPaint);
            canvas.drawRect(rectG, mGPaint);
            canvas.drawRect(rectB, mBPaint);

            // White vertical markers show each channel's current value on its bar.
            int rx = getXFromColor(colorR);
            int gx = getXFromColor(colorG);
            int bx = getXFromColor(colorB);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStrokeWidth(3);
            p.setColor(0xFFFFFFFF);
            canvas.drawLine(rx, rectR.top, rx, rectR.bottom, p);
            canvas.drawLine(gx, rectG.top, gx, rectG.bottom, p);
            canvas.drawLine(bx, rectB.top, bx, rectB.bottom, p);

        }

        /**
         * Ignores the parent's measure specs and always claims 600 by 500. The hit rectangles are
         * created here, so drawing and touch handling depend on a measure pass having run first.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(SIZE_X, SIZE_Y);
            rectR = new Rect(0, 200, SIZE_X, 275);
            rectG = new Rect(0, 300, SIZE_X, 375);
            rectB = new Rect(0, 400, SIZE_X, 475);
            rectColor = new RectF(SIZE_X / 2f - 80, 20, SIZE_X / 2f + 80, 160);
        }

        private enum TouchPlace {
            NONE,
            COLOR,
            R,
            G,
            B
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Down records which region was hit, move updates the dragged channel live, and up
            // commits a slider value or, on the oval, reports the color. Leaving the pressed
            // region during a move resets touched to NONE, so the rest of that gesture changes
            // nothing.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (rectColor.contains(x, y)) {
                        touched = TouchPlace.COLOR;
                    } else if (rectR.contains(x, y)) {
                        touched = TouchPlace.R;
                    } else if (rectG.contains(x, y)) {
                        touched = TouchPlace.G;
                    } else if (rectB.contains(x, y)) {
                        touched = TouchPlace.B;
                    } else
                        touched = TouchPlace.NONE;
                    break;
                case MotionEvent.ACTION_UP:
                    if (rectColor.contains(x, y)) {
                        if (touched == TouchPlace.COLOR) {
                            // Reports the preview color only when both the press and the release
                            // land on the oval; the dialog's wrapper then dismisses.
                            mListener.colorChanged(mPaint.getColor());
                        }
                    } else if (rectR.contains(x, y)) {
                        if (touched == TouchPlace.R)
                            colorR = getColorFromX(x);
                    } else if (rectG.contains(x, y)) {
                        if (touched == TouchPlace.G)
                            colorG = getColorFromX(x);
                    } else if (rectB.contains(x, y)) {
                        if (touched == TouchPlace.B)
                            colorB = getColorFromX(x);
                    }
                    // The preview color is recomputed on every release, even when no channel
                    // changed.
                    touched = TouchPlace.NONE;
                    mPaint.setColor(Color.rgb(colorR, colorG, colorB));
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (rectColor.contains(x, y) && touched == TouchPlace.COLOR) {
                        touched = TouchPlace.COLOR;
                    } else if (rectR.contains(x, y) && touched == TouchPlace.R) {
                        colorR = getColorFromX(x);
                        touched = TouchPlace.R;
                    } else if (rectG.contains(x, y) && touched == TouchPlace.G) {
                        colorG = getColorFromX(x);
                        touched = TouchPlace.G;
                    } else if (rectB.contains(x, y) && touched == TouchPlace.B) {
                        colorB = getColorFromX(x);
                        touched = TouchPlace.B;
                    } else
                        touched = TouchPlace.NONE;
                    mPaint.setColor(Color.rgb(colorR, colorG, colorB));
                    break;
            }
            // Redraws after every event and consumes it, so the later move and up events of the
            // gesture keep arriving.
            invalidate();
            return true;
        }
    }

    public ColorPickerDialog(Context context, OnColorChangedListener listener,
                             String text, int initialColor) {
        super(context);
        mText = text;
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the caller's listener so that picking a color also closes the dialog.
        OnColorChangedListener l = new OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                mListener.colorChanged(color);
                dismiss();
            }
        };
        setContentView(new ColorPickerView(getContext(), l, mInitialColor));
        setTitle(mText);
    }
}
