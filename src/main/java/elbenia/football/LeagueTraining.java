/*
 * Lets the player's team buy one training in one of six skills, each priced by its own General
 * cost method. A button click first checks that a training is still available. It then takes the
 * cost, subtracts the money already pledged in the team's open offers, and asks for confirmation
 * only if the rest covers the cost. The dialog's yes button applies the training saved in
 * whatToTrain at the saved price, uses up one training, refreshes the money caption, and shows any
 * pending news once. The view click and the dialog click share state only through the money and
 * whatToTrain fields.
 */
package elbenia.football;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import elbenia.football.league.General;
import elbenia.football.league.LeagueTeam;
import elbenia.football.league.NewsDialog;
import elbenia.football.misc.AdUtils;
import elbenia.football.views.ManagePlayerView;

/**
 * Acts as listener both for the six skill buttons and for the buttons of the confirmation dialog.
 */
public class LeagueTraining extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
    private TextView caption;

    private Button trainSpeed;

    private Button trainAgility;

    private Button trainShooting;

    private Button trainPassing;

    private Button trainBallHandling;

    private Button trainBallIntake;

    private LeagueTeam plrTeam;

    private int money; // for current transaction

    /**
     * One of the TRAIN_ constants, set by the button click and read when the dialog is confirmed.
     */
    private int whatToTrain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.leaguetraining_layout);
        AdUtils.loadAd(this);
        Typeface tp = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");

        caption = (TextView) findViewById(R.id.trainingCaption);
        caption.setTypeface(tp);

        trainSpeed = (Button) findViewById(R.id.trainSpeed);
        trainSpeed.setTypeface(tp);
        trainSpeed.setOnClickListener(this);

        trainAgility = (Button) findViewById(R.id.trainAgility);
        trainAgility.setTypeface(tp);
        trainAgility.setOnClickListener(this);

        trainShooting = (Button) findViewById(R.id.trainShooting);
        trainShooting.setTypeface(tp);
        trainShooting.setOnClickListener(this);

        trainPassing = (Button) findViewById(R.id.trainPassing);
        trainPassing.setTypeface(tp);
        trainPassing.setOnClickListener(this);

        trainBallHandling = (Button) findViewById(R.id.trainBallHandling);
        trainBallHandling.setTypeface(tp);
        trainBallHandling.setOnClickListener(this);

        trainBallIntake = (Button) findViewById(R.id.trainBallIntake);
        trainBallIntake.setTypeface(tp);
        trainBallIntake.setOnClickListener(this);

        // The player's team id is stored as a string general value.
        long playerTeam = Long.valueOf(General.getDb(this).getGeneralValue("playerTeam"));
        plrTeam = General.getDb(this).fetchTeam(playerTeam);

        updateMoneyCaption();

    }

    /**
     * Fetches the team again so the caption shows the money left after a training has been paid
     * for.
     */
    private void updateMoneyCaption() {
        plrTeam = General.getDb(this).fetchTeam(plrTeam.id);
        caption.setText(getString(R.string.train) + " $" + plrTeam.money);
    }


    @Override
    public void onClick(View dial) {
        // Number of trainings still available; at zero only the already-trained message is shown.
        int trainAv = General.getTrainings(this);
        if (trainAv > 0) {
            // training hasn't yet been done
            money = 0;
            String plr = null;
            switch (dial.getId()) {
                case R.id.trainSpeed:
                    money = General.speedTrainCost(plrTeam.id, this);
                    whatToTrain = TRAIN_SPEED;
                    plr = getString(R.string.speed);
                    break;
                case R.id.trainAgility:
                    money = General.agilityTrainCost(plrTeam.id, this);
                    whatToTrain = TRAIN_AGILITY;
                    plr = getString(R.string.agility);
                    break;
                case R.id.trainShooting:
                    money = General.shootingTrainCost(plrTeam.id, this);
                    whatToTrain = TRAIN_SHOOTING;
                    plr = getString(R.string.shooting);
                    break;
                case R.id.trainPassing:
                    money = General.passingTrainCost(plrTeam.id, this);
                    whatToTrain = TRAIN_PASSING;
                    plr = getString(R.string.passing);
                    break;
                case R.id.trainBallHandling:
                    money = General.ballHandlingTrainCost(plrTeam.id, this);
                    whatToTrain = TRAIN_BALLHANDLING;
                    plr = getString(R.string.ball_handling);
                    break;
                case R.id.trainBallIntake:
                    money = General.ballIntakeTrainCost(plrTeam.id, this);
                    whatToTrain = TRAIN_BALLRECEIVING;
                    plr = getString(R.string.ball_receiving);
                    break;
            }
            int offered = 0;
            // Money pledged in open offers counts as unavailable. Example: with 500 in the bank
            // and offers of 150 and 200, only 150 is free, so a training costing 200 is refused.
            Cursor bids = General.getDb(this).getTeamOffers(plrTeam.id);
            while (!bids.isAfterLast()) {
                offered += bids.getInt(bids.getColumnIndex("money"));
                bids.moveToNext();
            }
            bids.close();

            if (plrTeam.money - offered < money) {
                Toast.makeText(this, getString(R.string.afford_training), Toast.LENGTH_SHORT).show();
            }
            else {
                // ask for confirmation of the training
                String mesg = getString(R.string.would_train1) + " " + plr + " " +
                        getString(R.string.would_train2, money);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(mesg);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, this);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.already_trained), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Distinct tags that only link the clicked button to the confirmed training.
     */
    private static final int TRAIN_SPEED = 1;
    private static final int TRAIN_AGILITY = 2;
    private static final int TRAIN_SHOOTING = 3;
    private static final int TRAIN_PASSING = 4;
    private static final int TRAIN_BALLHANDLING = 5;
    private static final int TRAIN_BALLRECEIVING = 6;

    @Override
    public void onClick(DialogInterface dial, int which) {
        // BUTTON1 is the positive button. Choosing no does nothing, so no money or training is
        // used.
        if (which == AlertDialog.BUTTON1) {
            // yes - training
            switch (whatToTrain) {
                case TRAIN_SPEED:
                    General.trainSpeed(plrTeam, this, money, true);
                    break;
                case TRAIN_AGILITY:
                    General.trainAgility(plrTeam, this, money, true);
                    break;
                case TRAIN_SHOOTING:
                    General.trainShooting(plrTeam, this, money, true);
                    break;
                case TRAIN_PASSING:
                    General.trainPassing(plrTeam, this, money, true);
                    break;
                case TRAIN_BALLHANDLING:
                    General.trainBallHandling(plrTeam, this, money, true);
                    break;
                case TRAIN_BALLRECEIVING:
                    General.trainBallIntake(plrTeam, this, money, true);
                    break;
            }
            // One available training is used up only after a confirmed training.
            General.decrementTrainings(this);
            updateMoneyCaption();
            Cursor news = General.getDb(this).getNews();
            int num = news.getCount();
            news.close();
            // Pending news is shown once and then deleted, so it does not appear again.
            if (num > 0) {
                NewsDialog newsDial = new NewsDialog(this, ManagePlayerView.SCREEN_MUL);
                newsDial.show();
                General.getDb(this).deleteNews();
            }
        }

    }

}
