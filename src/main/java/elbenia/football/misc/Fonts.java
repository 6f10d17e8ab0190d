/*
 * Applies one typeface to every TextView below a view group, recursing through nested groups;
 * Buttons and other TextView subclasses are included.
 */
package elbenia.football.misc;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Fonts {
    public static Typeface sportFont;

    public static void setFont(ViewGroup viewGroup, AssetManager assets) {
        // The typeface is loaded from assets on first use, and the static field then reuses it for
        // later calls.
        if (Fonts.sportFont == null)
            Fonts.sportFont = Typeface.createFromAsset(assets, "SF Sports Night.ttf");
        setFont(viewGroup, Fonts.sportFont);
    }

    public static void setFont(ViewGroup viewGroup, Typeface typeface) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                setFont((ViewGroup) v, typeface);
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
        }
    }
}
