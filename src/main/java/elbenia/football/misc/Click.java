/*
 * Holds one touch event's action code and its x, y coordinates.
 */
package elbenia.football.misc;

public class Click {
    public int evt;
    public float x, y;

    public Click(int evt, float x, float y) {
        this.evt = evt;
        this.x = x;
        this.y = y;
    }
}
