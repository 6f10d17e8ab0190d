/*
 * Declares bound getters and setters plus column and row getters for a grid cell.
 */
package elbenia.football.ai;

public interface GridInterface {
	
	
	float getXs();
	void setXs(float xs);
	float getXe();
	void setXe(float xe);
	float getYs();
	void setYs(float ys);
	float getYe();
	void setYe(float ye);
	
	
	int getX();
	int getY();
}
