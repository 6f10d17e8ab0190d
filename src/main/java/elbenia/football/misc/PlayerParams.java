/*
 * Holds one player's data for a match: raw skill points as given, the float play values derived
 * from them, looks, identity and per-match tallies. Each skill constructor turns points into play
 * values with the same formulas, so the point fields and derived fields agree after construction.
 * The copy constructor carries both sets over unchanged instead of recomputing them. Replay
 * loading also builds these objects, with every point set to zero.
 */
package elbenia.football.misc;

import elbenia.football.game.Player;
import elbenia.football.league.LeaguePlayer;

import java.io.Serializable;

public class PlayerParams implements Serializable {
	private static final long serialVersionUID = 8868089114975770242L;
	public PlayerParams() {

	}

	/**
	 * Takes points and looks from a league player. Function and positions are not set here, so
	 * they keep their defaults of null and 0. Age, aggressiveness and injurability go through a
	 * byte cast, so values outside the byte range do not survive it.
	 */
	public PlayerParams(LeaguePlayer pl) {
		this.name = pl.name;
		this.id = pl.id;

		passingPoints = pl.passing;
		shootingPoints = pl.shooting;
		speedPoints = pl.speed;
		agilityPoints = pl.agility;
		ballHandlingPoints = pl.ballHandling;
		ballIntakePoints = pl.ballIntake;

		skin = pl.skin;
		hair = pl.hair;

		agressivness = (byte) pl.aggressivnes;
		injurability = (byte) pl.injurability;
		age = (byte) pl.age;

		// calculate parameters
		this.agility = 5.0f + agilityPoints / 10.0f;
		this.speed = 110.0f + speedPoints * 2.0f;
		this.passing = 10.0f - passingPoints;
		this.shooting = 45.0f - shootingPoints;
		this.ballHandling = 0.85f + ballHandlingPoints / 100.0f;
		this.lookSpeed = 350.0f + agilityPoints * 3f;
		this.ballIntake = ballIntakePoints;
	}

	/**
	 * Copies every field except goals, shots, penalty, injury and played, so the copy starts with
	 * zero match tallies.
	 */
	public PlayerParams(PlayerParams pl) {
		this.name = pl.name;
		this.agility = pl.agility;
		this.speed = pl.speed;
		this.passing = pl.passing;
		this.shooting = pl.shooting;
		this.ballHandling = pl.ballHandling;
		this.lookSpeed = pl.lookSpeed;
		this.ballIntake = pl.ballIntake;
		this.function = pl.function;
		this.positionX = pl.positionX;
		this.positionY = pl.positionY;

		this.id = pl.id;
		this.agressivness = pl.agressivness;
		this.injurability = pl.injurability;
		this.age = pl.age;
		
		this.passingPoints = pl.passingPoints;
		this.shootingPoints = pl.shootingPoints;
		this.speedPoints = pl.speedPoints;
		this.agilityPoints = pl.agilityPoints;
		this.ballHandlingPoints = pl.ballHandlingPoints;
		this.ballIntakePoints = pl.ballIntakePoints;
		
		this.skin = pl.skin;
		this.hair = pl.hair;
	}

	/**
	 * Full constructor: stores both the raw points and the values derived from them. ballBounce
	 * becomes ballIntake unchanged.
	 */
	public PlayerParams(String name, int agility, int speed, int passing,
			int shooting, int ballHandling, int ballBounce,
			Player.Function function, int positionX, int positionY, int skin, int hair,
			long id, int agressivness, int injurability, byte age) {

		this.id = id;
		this.agressivness = (byte) agressivness;
		this.injurability = (byte) injurability;
		this.age = age;

		this.skin = skin;
		this.hair = hair;
		this.name = name;

		// calculate parameters
		this.agility = 5.0f + agility / 10.0f;
		// speed * 2 is worked out in int before the float add. For example, 20 points give a speed
		// of 150.
		this.speed = 110.0f + speed * 2;
		this.passing = 10.0f - passing;
		this.shooting = 45.0f - shooting;
		this.ballHandling = 0.85f + ballHandling / 100.0f;
		this.lookSpeed = 350.0f + agility * 3f;
		this.ballIntake = ballBounce;
		this.function = function;

		this.positionX = positionX;
		this.positionY = positionY;

		passingPoints = passing;
		shootingPoints = shooting;
		speedPoints = speed;
		agilityPoints = agility;
		ballHandlingPoints = ballHandling;
		ballIntakePoints = ballBounce;

	}

	/**
	 * Same as the full constructor but sets id 0, aggressiveness and injurability 0, and age 18.
	 * With all points zero, as replay loading passes them, the result is agility 5, speed 110,
	 * passing 10, shooting 45, ballHandling 0.85 and lookSpeed 350.
	 */
	public PlayerParams(String name, int agility, int speed, int passing,
			int shooting, int ballHandling, int ballBounce,
			Player.Function function, int positionX, int positionY, int skin, int hair) {

		this.id = 0;
		this.agressivness = 0;
		this.injurability = 0;
		this.age = 18;

		this.skin = skin;
		this.hair = hair;
		this.name = name;

		// calculate parameters
		this.agility = 5.0f + agility / 10.0f;
		this.speed = 110.0f + speed * 2;
		this.passing = 10.0f - passing;
		this.shooting = 45.0f - shooting;
		this.ballHandling = 0.85f + ballHandling / 100.0f;
		this.lookSpeed = 350.0f + agility * 3f;
		this.ballIntake = ballBounce;
		this.function = function;

		this.positionX = positionX;
		this.positionY = positionY;

		passingPoints = passing;
		shootingPoints = shooting;
		speedPoints = speed;
		agilityPoints = agility;
		ballHandlingPoints = ballHandling;
		ballIntakePoints = ballBounce;

	}

	public long id;
	public byte agressivness;
	public byte injurability;

	public String name;
	/**
	 * Raw skill points as given to a constructor. The float fields below are derived from them
	 * once and are not recomputed if these change.
	 */
	public int passingPoints;
	public int shootingPoints;
	public int speedPoints;
	public int agilityPoints;
	public int ballHandlingPoints;
	public int ballIntakePoints;

	public int skin, hair;

	public float agility;
	public float speed;
	public float passing;
	public float shooting;
	public float ballHandling;
	public float lookSpeed;
	public float ballIntake;
	public Player.Function function;
	public int positionX;
	public int positionY;
	public byte age;
	
	/**
	 * Per-match tallies, which no constructor sets, so they start at zero and false.
	 */
	public byte goals;
	public byte shots;
	public byte penalty;
	public byte injury;
	public boolean played;

}
