/*
 * Declares position getters, force-driven movement, distance measurement and a finger-touch test.
 */
package elbenia.football.game;

public interface GameElement {
	public float getX();
	public float getY();
	public void Go(float force);
	public void NetGo(float force);
	public double distanceTo (float ox, float oy);
	public boolean isFingerTouched(int x, int y);
}
