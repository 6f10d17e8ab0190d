/*
 * Static numeric helpers: fixed-point conversions between float and short at one or three decimal
 * places, unsigned byte widening and rectangle hit tests.
 */
package elbenia.football.misc;

import android.graphics.Rect;
import android.graphics.RectF;

public class Mathi {
    public static final double PI_2 = (Math.PI / 2.0);
    /**
     * Shared scratch rectangles; contains overwrites rec on every call.
     */
    public static Rect rec = new Rect();
    public static RectF recf = new RectF();

    /**
     * Returns the dot product of the vectors (ax, ay) and (bx, by).
     */
    public static double isLeftFrom(double ax, double ay, double bx, double by) {
        return bx * ax + by * ay;
    }

    public static int unsignedByteToInt(byte b) {
        // Masks off the sign extension; for example, byte -1 becomes 255.
        return (int) b & 0xFF;
    }

    public static short floatToShort1(float f) {
        return (short) (10 * f);
    }

    public static float shortToFloat1(short s) {
        return ((float) s) / 10f;
    }

    public static short floatToShort3(float f) {
        // Truncates toward zero; for example, 1.2345 becomes 1234.
        return (short) (1000 * f);
    }

    public static float shortToFloat3(short s) {
        return ((float) s) / 1000f;
    }

    public static boolean contains(int left, int top, int right, int bottom, int x, int y) {
        rec.set(left, top, right, bottom);
        return rec.contains(x, y);
    }

}
