/*
 * Holds one player's settings in two forms: the raw skill points and the game values derived from
 * them, together with function, pitch position, skin and hair. The copy constructor duplicates
 * every field one by one.
 */
package elbenia.football.game;

import java.io.Serializable;

public class PlayerParams implements Serializable {
	/**
	 * Because this value is fixed, Java serialization accepts stored instances as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 8868089114975770242L;
	public String name;
    public float agility;
    public float speed;
    public float passing;
    public float shooting;
    public int passingPoints;
    public int shootingPoints;
    public int speedPoints;
    public int agilityPoints;
    public int ballHandlingPoints;
    public int ballIntakePoints;
    public float ballHandling;
    public float lookSpeed;
    public float ballIntake;
    public Player.Function function;
    public int positionX;
    public int positionY;

    public int skin;
    public int hair;

    public PlayerParams(){}

    public PlayerParams(PlayerParams pl)
    {
        name=pl.name;
        agility=pl.agility;
        speed=pl.speed;
        passing=pl.passing;
        shooting=pl.shooting;
        ballHandling=pl.ballHandling;
        lookSpeed=pl.lookSpeed;
        ballIntake=pl.ballIntake;
        function=pl.function;
        positionX=pl.positionX;
        positionY=pl.positionY;

        passingPoints=pl.passingPoints;
        shootingPoints=pl.shootingPoints;
        speedPoints=pl.speedPoints;
        agilityPoints=pl.agilityPoints;
        ballHandlingPoints=pl.ballHandlingPoints;
        ballIntakePoints=pl.ballIntakePoints;

        skin=pl.skin;
        hair=pl.hair;
    }

    /**
     * Converts skill points into game values. For example, agility 20 gives agility 5 + 2 = 7.0
     * and lookSpeed 20 × 3 + 350 = 410, and speed 10 gives 130. Passing 3 gives 10 − 3 = 7,
     * shooting 5 gives 40 and ballHandling 10 gives 0.97. Passing and shooting values fall as
     * their points rise.
     */
    public PlayerParams(String name, int agility, int speed, int passing, int shooting, int ballHandling, int ballIntake, Player.Function function,int posx,int posy, int skin, int hair)
    {
        this.skin=skin;
        this.hair=hair;

        this.name=name;

        // convert skill points to game values
        this.agility=5.0F+agility/10.0F;
        this.speed=speed*2+110;
        this.passing=10-passing;
        this.shooting=45-shooting;
        this.ballHandling=0.87F+ballHandling/100.0F;
        this.lookSpeed=agility*3+350;
        this.ballIntake=ballIntake;

        this.function=function;
        this.positionX=posx;
        this.positionY=posy;

        // The raw points are kept beside the derived values. ballIntake is the only value used
        // unchanged.
        this.passingPoints=passing;
        this.shootingPoints=shooting;
        this.speedPoints=speed;
        this.agilityPoints=agility;
        this.ballHandlingPoints=ballHandling;

        this.ballIntakePoints=ballIntake;
    }
}
