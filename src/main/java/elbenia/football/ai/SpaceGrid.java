/*
 * Splits a pitchX by pitchY area into a fixed 22 by 14 set of GridElement cells, stored with x
 * columns as the outer list and y rows as the inner one. Positions map to cells by dividing by the
 * cell size. Lookups outside the grid return a new off-grid cell rather than null. Neighbour
 * queries return the in-range cells of the 3 by 3 block around a position. It also tracks
 * extreme-x players per side through the check methods, each comparing a candidate with the
 * current holder.
 */
package elbenia.football.ai;

import elbenia.football.game.Player;

import java.util.ArrayList;

public class SpaceGrid
{
	/**
	 * Cells per axis; the cell size is the pitch size divided by these.
	 */
	private static final int GRID_X = 22;
	private static final int GRID_Y = 14;
	
	private ArrayList< ArrayList<GridElement> > grid;
	/**
	 * Extreme-x players; for the right side "min" keeps the largest x and "max" the smallest, the
	 * mirror of the left side.
	 */
	private Player leftMinX, rightMinX, leftMaxX, rightMaxX;
	
	
	/**
	 * Each of these getters returns 0 while no player has been recorded.
	 */
	public float getLeftMinX()
	{
		return leftMinX != null ? leftMinX.getX() : 0;
	}
	public float getLeftMaxX()
	{
		return leftMaxX != null ? leftMaxX.getX() : 0;
	}
	public float getRightMinX()
	{
		return rightMinX != null ? rightMinX.getX() : 0;
	}
	public float getRightMaxX()
	{
		return rightMaxX != null ? rightMaxX.getX() : 0;
	}
	
	public void checkLeftMinX(Player pl)
	{
		if(leftMinX == null || pl.getX() < leftMinX.getX())
			leftMinX = pl;
	}
	public void checkLeftMaxX(Player pl)
	{
		if(leftMaxX == null || pl.getX() > leftMaxX.getX())
			leftMaxX = pl;
	}
	public void checkRightMinX(Player pl)
	{
		if(rightMinX == null || pl.getX() > rightMinX.getX())
			rightMinX = pl;
	}
	public void checkRightMaxX(Player pl)
	{
		if(rightMaxX == null || pl.getX() < rightMaxX.getX())
			rightMaxX = pl;
	}
	
	
	private float divx, divy;

	public SpaceGrid(int pitchX, int pitchY)
	{
		grid = new ArrayList< ArrayList<GridElement> >();
		
		// A pitch 1100 wide gives divx = 1100 / 22 = 50, so cell 0 spans x 0 to 50.
		divx = pitchX / (float) GRID_X;
		divy = pitchY / (float) GRID_Y;
		
		for(int x = 0; x < GRID_X; x++)
		{
			float xs = x * divx;
			float xe = (x + 1) * divx;
			
			ArrayList<GridElement> yvect = new ArrayList<GridElement>();
			for(int y = 0; y < GRID_Y; y++)
			{
				float ys = y * divy;
				float ye = (y + 1) * divy;
				
				GridElement elm = new GridElement(xs, xe, ys, ye, x, y);
				yvect.add(elm);
			}
			grid.add(yvect);
		}
	}
	
	public GridElement getElement(Player pl)
	{
		// Truncation toward zero maps positions between -divx and 0 to index 0; anything further
		// out yields an off-grid cell from get.
		int x = (int)(pl.getX() / divx);
		int y = (int)(pl.getY() / divy);
		
		return get(x, y);
	}
	
	public GridElement getElement(float ex, float ey)
	{
		int x = (int)(ex / divx);
		int y = (int)(ey / divy);
		
		return get(x, y);
	}
	
	public ArrayList<GridElement> getElementNeighbours(Player pl)
	{
		int x = (int)(pl.getX() / divx);
		int y = (int)(pl.getY() / divy);
		
		return getNeighbours(x, y);
	}
	
	public ArrayList<GridElement> getElementNeighbours(float ex, float ey)
	{
		int x = (int)(ex / divx);
		int y = (int)(ey / divy);
		
		return getNeighbours(x, y);
	}
	
	/**
	 * Empty when (x, y) lies outside the grid; otherwise 9 cells inside, 6 along an edge and 4 in
	 * a corner.
	 */
	public ArrayList<GridElement> getNeighbours(int x, int y)
	{
		ArrayList<GridElement> vct = new ArrayList<GridElement>();
		if(x >= 0 && x < GRID_X && y >= 0 && y < GRID_Y)
		{
			ArrayList<GridElement> list = grid.get(x);
			for(int i = x - 1; i <= x + 1; i++)
			{
				if(i < 0 || i >= GRID_X)
					continue;
				
				ArrayList<GridElement> vctx = grid.get(i);
				if(vctx == null) continue;
				
				for(int j = y - 1; j <= y + 1; j++)
				{
					if(j < 0 || j >= GRID_Y)
						continue;
					
					GridElement elm = vctx.get(j);
					if(elm == null) continue;
					
					vct.add(elm);
				}
			}
		}
		
		return vct;
	}
	
	public GridElement get(int x, int y)
	{
		if(x >= 0  && x < GRID_X && y >= 0 && y < GRID_Y)
		{
			ArrayList<GridElement> vct = grid.get(x);
			if(vct != null) return vct.get(y);
		}
		// Out of the grid: a placeholder element lying off the pitch
		return new GridElement(-10, -10, -5, -5, x, y);
	}
	
	/**
	 * Copies only the bounds of elm into the existing cell, keeping its index and player lists;
	 * out-of-range indices are ignored.
	 */
	public void set(int x, int y, GridElement elm)
	{
		if(x >= 0  && x < GRID_X && y >= 0 && y < GRID_Y)
		{
			GridElement el = grid.get(x).get(y);
			
			el.setXe(elm.getXe());
			el.setXs(elm.getXs());
			el.setYe(elm.getYe());
			el.setYs(elm.getYs());
		}
	}
}
