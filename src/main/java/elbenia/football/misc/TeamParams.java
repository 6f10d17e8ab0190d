/*
 * A team's name, kit colors and outfit type, plus its player list. Both constructors create the
 * list, so addPlayer can append at once.
 */
package elbenia.football.misc;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamParams implements Serializable {
	private static final long serialVersionUID = -6387703754101192677L;
	public String name;
	public int mainColor;
	public int pantsColor;
	public int shirt1Color;
	public int shirt2Color;
	public int outfitType;
	public ArrayList<PlayerParams> players;

	public TeamParams(String name, int mainColor, int pantsColor,
			int shirt1Color, int shirt2Color, int outfitType) {
		this.name = name;
		this.mainColor = mainColor;
		this.pantsColor = pantsColor;
		this.shirt1Color = shirt1Color;
		this.shirt2Color = shirt2Color;
		this.outfitType = outfitType;
		players = new ArrayList<PlayerParams>();
	}
	
	/**
	 * Colors and outfit stay 0 until a caller such as getTeamsParams fills them in.
	 */
	public TeamParams() {
		this.name = "";
		this.players = new ArrayList<PlayerParams>();
	}

	public void addPlayer(PlayerParams params) {
		this.players.add(params);
	}
	
	/**
	 * Adds each player's six skill point fields plus a fixed 60 per player; e.g. 11 players with
	 * no points give 660.
	 */
	public int getSumPoints() {
		int sum = 0;
		for (PlayerParams pp: players) {
			sum += pp.agilityPoints + pp.speedPoints + pp.shootingPoints + pp.passingPoints + pp.ballIntakePoints + pp.ballHandlingPoints + 5*12;  
		}
		return sum;
	}
}
