/*
 * Lets the user spread a budget of points over six player skills, each shown on a 0 to 20 scale as
 * the stored offset plus 10. The constructor copies the offsets from pp into working values and
 * wires six minus/plus button pairs and an OK button to onClick. Each click adjusts one working
 * value, clamps it between a floor taken from initPp and MAX, and calls updatePoints, which
 * recomputes the points left and hides buttons that reach a bound. Only OK writes the values back
 * into pp and reports the remaining points to the hosting CreateTeam2 activity before the dialog
 * closes.
 */
package elbenia.football;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import elbenia.football.misc.PlayerParams;

public class AssignDialog extends Dialog implements android.view.View.OnClickListener{
	
	/**
	 * Bounds of the displayed skill scale; a skill's lower bound is raised further by initPp in
	 * updatePoints and onClick.
	 */
	private static int MIN = 0;
	private static int MAX = 20;
	/**
	 * Owning activity, told the remaining points when OK is pressed; the constructor's cast
	 * requires the context to be a CreateTeam2.
	 */
	private CreateTeam2 act;
    /**
     * Points still free to spend, recomputed by updatePoints from the skill totals rather than
     * counted per click.
     */
    private int points = 0;
	/**
	 * Working values on the displayed scale; pp itself is left untouched until OK is pressed.
	 */
	private int speed = MIN, agility = MIN, shooting = MIN, passing = MIN, ballHandling = MIN, ballIntake = MIN;
    /**
     * Budget at the time the dialog opened; since pp is unchanged until OK, points left equals
     * initPoints minus how much the skill total has risen since then.
     */
    private int initPoints;
	private PlayerParams pp;
    /**
     * Source of each skill's floor: a skill can never drop below its value here, so points already
     * spent on it cannot be taken back.
     */
    private PlayerParams initPp;
    private TextView speedView, agilityView, shootingView, passingView, ballHandlingView, ballIntakeView;
    private ImageButton spMinus, spPlus;
    private ImageButton agMinus, agPlus;
    private ImageButton shMinus, shPlus;
    private ImageButton paMinus, paPlus;
    private ImageButton bhMinus, bhPlus;
    private ImageButton biMinus, biPlus;
    private Button ok;

	/**
	 * pp is edited in place on OK, initPp only supplies lower bounds, and points is the budget
	 * available to spend.
	 */
	public AssignDialog(Context context, PlayerParams pp, PlayerParams initPp, int points){
		super(context);
        act = (CreateTeam2)context;
        this.pp = pp;
        this.initPp = initPp;
        this.points = points;
        initPoints = points;

        // PlayerParams stores each skill as an offset from a base value of 10
        agility = pp.agilityPoints+10;
        speed = pp.speedPoints+10;
        shooting = pp.shootingPoints+10;
        passing = pp.passingPoints+10;
        ballHandling = pp.ballHandlingPoints+10;
        ballIntake = pp.ballIntakePoints+10;

        this.setContentView(R.layout.assign_dialog);
        speedView = (TextView)this.findViewById(R.id.points1);
        spMinus = (ImageButton)this.findViewById(R.id.minus1);
        spPlus = (ImageButton)this.findViewById(R.id.plus1);
        spMinus.setOnClickListener(this);
        spPlus.setOnClickListener(this);

        agilityView = (TextView)this.findViewById(R.id.points2);
        agMinus = (ImageButton)this.findViewById(R.id.minus2);
        agPlus = (ImageButton)this.findViewById(R.id.plus2);
        agMinus.setOnClickListener(this);
        agPlus.setOnClickListener(this);

        shootingView = (TextView)this.findViewById(R.id.points3);
        shMinus = (ImageButton)this.findViewById(R.id.minus3);
        shPlus = (ImageButton)this.findViewById(R.id.plus3);
        shMinus.setOnClickListener(this);
        shPlus.setOnClickListener(this);

        passingView = (TextView)this.findViewById(R.id.points4);
        paMinus = (ImageButton)this.findViewById(R.id.minus4);
        paPlus = (ImageButton)this.findViewById(R.id.plus4);
        paMinus.setOnClickListener(this);
        paPlus.setOnClickListener(this);

        ballIntakeView = (TextView)this.findViewById(R.id.points5);
        biMinus = (ImageButton)this.findViewById(R.id.minus5);
        biPlus = (ImageButton)this.findViewById(R.id.plus5);
        biMinus.setOnClickListener(this);
        biPlus.setOnClickListener(this);

        ballHandlingView = (TextView)this.findViewById(R.id.points6);
        bhMinus = (ImageButton)this.findViewById(R.id.minus6);
        bhPlus = (ImageButton)this.findViewById(R.id.plus6);
        bhMinus.setOnClickListener(this);
        bhPlus.setOnClickListener(this);

        ok = (Button)this.findViewById(R.id.ok);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(this);

        // Draws the starting values, title and button states before the dialog is shown.
        updatePoints();
	}
	
	/**
	 * Refreshes the six labels, the points-left title and button visibility from the working
	 * values; it runs after setup and after every clamp in onClick.
	 */
	private void updatePoints(){

        speedView.setText(getContext().getString(R.string.speed)+": "+speed);
        agilityView.setText(getContext().getString(R.string.agility)+": "+agility);
        shootingView.setText(getContext().getString(R.string.shooting)+": "+shooting);
        passingView.setText(getContext().getString(R.string.passing)+": "+passing);
        ballHandlingView.setText(getContext().getString(R.string.ball_handling)+": "+ballHandling);
        ballIntakeView.setText(getContext().getString(R.string.ball_receiving)+": "+ballIntake);

        int current = speed+agility+shooting+passing+ballHandling+ballIntake;
        // pp still holds the values from when the dialog opened, so this is the opening total; 60
        // adds the base of 10 for each of the six skills. Example: initPoints 5 and speed raised
        // twice gives dif 2, so 3 points are left.
        int initial = pp.speedPoints+pp.agilityPoints+pp.shootingPoints+pp.passingPoints+pp.ballHandlingPoints+pp.ballIntakePoints+60;
        int dif = current-initial;
        points = initPoints-dif;

		this.setTitle(getContext().getString(R.string.points_left)+" "+points);

        // Math.max keeps a floor at MIN even when an initPp offset is below -10.
        int spMin = Math.max(MIN, initPp.speedPoints+10);
        int agMin = Math.max(MIN, initPp.agilityPoints+10);
        int shMin = Math.max(MIN, initPp.shootingPoints+10);
        int paMin = Math.max(MIN, initPp.passingPoints+10);
        int bhMin = Math.max(MIN, initPp.ballHandlingPoints+10);
        int biMin = Math.max(MIN, initPp.ballIntakePoints+10);

        // A button is hidden at its bound; plus buttons stay visible when no points are left, and
        // onClick ignores them in that case.
        if(speed == spMin) spMinus.setVisibility(View.INVISIBLE);
        else spMinus.setVisibility(View.VISIBLE);
        if(speed == MAX) spPlus.setVisibility(View.INVISIBLE);
        else spPlus.setVisibility(View.VISIBLE);

        if(agility == agMin) agMinus.setVisibility(View.INVISIBLE);
        else agMinus.setVisibility(View.VISIBLE);
        if(agility == MAX) agPlus.setVisibility(View.INVISIBLE);
        else agPlus.setVisibility(View.VISIBLE);

        if(shooting == shMin) shMinus.setVisibility(View.INVISIBLE);
        else shMinus.setVisibility(View.VISIBLE);
        if(shooting == MAX) shPlus.setVisibility(View.INVISIBLE);
        else shPlus.setVisibility(View.VISIBLE);

        if(passing == paMin) paMinus.setVisibility(View.INVISIBLE);
        else paMinus.setVisibility(View.VISIBLE);
        if(passing == MAX) paPlus.setVisibility(View.INVISIBLE);
        else paPlus.setVisibility(View.VISIBLE);

        if(ballHandling == bhMin) bhMinus.setVisibility(View.INVISIBLE);
        else bhMinus.setVisibility(View.VISIBLE);
        if(ballHandling == MAX) bhPlus.setVisibility(View.INVISIBLE);
        else bhPlus.setVisibility(View.VISIBLE);

        if(ballIntake == biMin) biMinus.setVisibility(View.INVISIBLE);
        else biMinus.setVisibility(View.VISIBLE);
        if(ballIntake == MAX) biPlus.setVisibility(View.INVISIBLE);
        else biPlus.setVisibility(View.VISIBLE);
	}

    /**
     * Handles all thirteen buttons: a plus raises a skill only while points remain, a minus lowers
     * one, and OK commits; after a plus or minus the values are clamped, recounted and, if nothing
     * is left to spend, an alert is shown.
     */
    public void onClick(View v) {
        // Guards against spending past the budget; a plus click with no points left falls through
        // and changes nothing.
        if(points > 0){
            if(v == spPlus) speed++;
            else if(v == agPlus) agility++;
            else if(v == shPlus) shooting++;
            else if(v == paPlus) passing++;
            else if(v == biPlus) ballIntake++;
            else if(v == bhPlus) ballHandling++;
        }
        // Minus clicks need no points check, as lowering a skill gives a point back through
        // updatePoints.
        if(v == spMinus) speed--;
        else if(v == agMinus) agility--;
        else if(v == shMinus) shooting--;
        else if(v == paMinus) passing--;
        else if(v == biMinus) ballIntake--;
        else if(v == bhMinus) ballHandling--;
        else if(v == ok){
            // Converts back to offsets from 10 before storing in pp, mirroring the constructor.
            pp.speedPoints=speed-10;
            pp.agilityPoints=agility-10;
            pp.shootingPoints=shooting-10;
            pp.passingPoints=passing-10;
            pp.ballHandlingPoints=ballHandling-10;
            pp.ballIntakePoints=ballIntake-10;
            // Hands the leftover budget to the activity; the return skips the clamp and redraw
            // below, as the dialog is closed.
            act.setPoints(points);
            dismiss();
            return;
        }

        // Floors are recomputed as in updatePoints; a minus clicked at the floor pushes the value
        // one below, and the clamp brings it back. Example: an initPp speed offset of 2 gives
        // floor 12, so speed 11 becomes 12.
        int spMin = Math.max(MIN, initPp.speedPoints+10);
        int agMin = Math.max(MIN, initPp.agilityPoints+10);
        int shMin = Math.max(MIN, initPp.shootingPoints+10);
        int paMin = Math.max(MIN, initPp.passingPoints+10);
        int bhMin = Math.max(MIN, initPp.ballHandlingPoints+10);
        int biMin = Math.max(MIN, initPp.ballIntakePoints+10);

        // Only one bound can be crossed by a single click, hence the else-if.
        if(speed > MAX) speed = MAX;
        else if(speed < spMin) speed = spMin;

        if(agility > MAX) agility = MAX;
        else if(agility < agMin) agility = agMin;

        if(shooting > MAX) shooting = MAX;
        else if(shooting < shMin) shooting = shMin;

        if(passing > MAX) passing = MAX;
        else if(passing < paMin) passing = paMin;

        if(ballHandling > MAX) ballHandling = MAX;
        else if(ballHandling < bhMin) ballHandling = bhMin;

        if(ballIntake > MAX) ballIntake = MAX;
        else if(ballIntake < biMin) ballIntake = biMin;

        updatePoints();
        // Shown after any plus or minus click that leaves no points, including a plus click that
        // changed nothing; its OK button only closes the alert.
        if(points <= 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.zero_points_info);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}
