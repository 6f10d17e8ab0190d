/*
 * Runs one round of the league transfer market inside one database transaction. First it settles
 * pending offers: for each player it picks the best eligible offer and signs it once that offer
 * has waited long enough. Then it creates players until fetchPlayersWithOwners counts 900. Finally
 * every team other than pteam that is still shopping bids on free players until its contracts plus
 * open offers reach a squad target. Progress text reaches the dialog through the handler, and the
 * listener is called when the round ends.
 */
package elbenia.football.league;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;

import elbenia.football.Prefs;
import elbenia.football.R;

import java.util.ArrayList;

public class BuyThread extends Thread {
	private ProgressDialog wait;
	private Context context;
    private Handler handler;
    private OnBuyFinishedListener listener;

    public void setWait(ProgressDialog wait) {
        this.wait = wait;
    }

    public BuyThread(Context ctx, ProgressDialog wait, Handler handler, OnBuyFinishedListener listener) {
    	this.context = ctx;
        this.wait = wait;
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Signs a player's best offer once it has waited long enough. decisionTime is 2 while
     * offerTime is 8 or less, 1 up to 14, and 0 beyond that. Ages 18 to 30 add 0 or 1 at random.
     * It is forced to 0 past 18 and to 1 once started. With offerTime 10, an offer made at time 8
     * is signed if decisionTime is 1 (8 < 9) but waits if it is 2. A null offer does nothing.
     */
    private void considerBestOffer(Offer bestOffer, LeaguePlayer pl, boolean started, int ot, LeagueDBAdapter db, long pteam, LeagueTeam tm, boolean interesting) {
        if (bestOffer != null) {
            boolean dec = false;
            int bdt=ot > 8 ? (ot > 14 ? 0 : 1) : 2;
            int decisionTime = bdt;
            if (pl.age >= 18 && pl.age <= 30)
                decisionTime = bdt + (int) (Math.random() * 2);
            if (ot > 18)
                decisionTime = 0;
            if (started)
                decisionTime = 1;

            if (bestOffer.time < ot - decisionTime) {
                String val = db.getGeneralValue("minPerPoint");
                int minPerPoint = 0;
                if (!val.equals(""))
                    minPerPoint = Integer.valueOf(val);

                // Integer money per year per skill point. For example, 600000 over 2 years for a
                // player with 300 points gives 1000. Years and the point sum must be non-zero, or
                // the division throws.
                int perPoint = bestOffer.money / bestOffer.years / pl.getSumPoints();
                boolean consider;
                if (bestOffer.tid == pl.contrTeamId && started) {
                    dec = true;
                    float nmul = 1.11f;
                    int currOffperPoint = pl.contrMoney / pl.contrYears / pl.getSumPoints();

                    // A renewal must beat both the market minimum and the current contract by 11%.
                    // With minPerPoint 100, perPoint must exceed 111.
                    consider = perPoint > minPerPoint * nmul && perPoint > currOffperPoint * nmul;
                } else if (!(perPoint > minPerPoint * 0.7f) && bestOffer.tid == pteam) {
                    consider = false;
                } else
                    consider = true;
                if (consider) {
                    // minPerPoint drops to the lowest accepted rate, or is set if it is still 0,
                    // unless the accepted offer is from the player's team.
                    if ((perPoint < minPerPoint || minPerPoint == 0) && pteam != bestOffer.tid) {
                        db.putGeneralValue("minPerPoint", String.valueOf(perPoint));
                    }

                    LeagueTeam team = db.fetchTeam(bestOffer.tid);

                    // All of the player's offers are removed, so losing bidders keep nothing
                    // pending. A renewal adds money and years to the contract; any other signing
                    // replaces it. The signing team pays the full offer sum.
                    db.deleteOffers(pl.id);

                    if (dec) {
                        pl.contrMoney += bestOffer.money;
                        pl.contrYears += bestOffer.years;
                        pl.contrIYears += bestOffer.years;
                    } else {
                        pl.contrMoney = bestOffer.money;
                        pl.contrYears = bestOffer.years;
                        pl.contrIYears = bestOffer.years;
                    }
                    pl.contrTeamId = bestOffer.tid;
                    db.updatePlayer(pl);

                    team.money -= bestOffer.money;

                    db.updateTeam(team);

                    // News is written only when the playerTeam team had bid on this player.
                    if (interesting)
                        if (dec)
                            db.putNews(pl.name + " " + context.getString(R.string.extended_with) + " " + team.params.name);
                        else
                            db.putNews(pl.name + " " + context.getString(R.string.signed_with) + " " + team.params.name);

                }
            }
        }
    }

	/**
	 * Returns true only when every team except pteam had already finished shopping.
	 */
	private boolean doOffer(Context ctx, long pteam, boolean started, LeagueDBAdapter db) {
		db.beginTransaction();
		General.incrementOfferTime(ctx);
		General.decrementOActivity(ctx);
		boolean allFinished = true;
		SharedPreferences prefs = context.getSharedPreferences("footballPreferences", 0);
		int length = Prefs.getLength(prefs, Prefs.GameType.LEAGUE);
		// Base squad target; for example, a league length of 5 gives 18.
		int minPlrs = length - 3 + 16;
		int plrAdd = 5;

		int ot = Integer.valueOf(db.getGeneralValue("offerTime"));


		Cursor coff = db.getAllOffers();
		ArrayList<Offer> offs = new ArrayList<>();
		// Offers are grouped by consecutive pid, so the cursor's order must keep each player's
		// offers together. Otherwise one player's offers are judged in separate groups.
		while (!coff.isAfterLast()) {
			offs.add(new Offer(coff));
			coff.moveToNext();
		}
		coff.close();
		if (offs.size() > 0) {
			long lastPl = 0;
			Offer bestOffer = null;
			float boffVal = 0;
			LeaguePlayer pl = null;
            LeagueTeam tm = null;
            boolean interesting = false;
			for (Offer offer : offs) {

                // On a new pid, the previous group is settled with the previous pl, tm and
                // interesting flag before they are overwritten. The first call gets a null offer
                // and does nothing.
                if (offer.pid != lastPl) {
                    considerBestOffer(bestOffer, pl, started, ot, db, pteam, tm, interesting);
                    interesting=false;
                    lastPl = offer.pid;
					bestOffer = null;
					boffVal = 0;
				}
					pl = db.fetchPlayer(offer.pid);                        //read offer's player from db

					// Only free players are eligible, plus, once started, renewals offered by the
					// player's current team.
					if (pl.contrTeamId == 0 || offer.tid == pl.contrTeamId && started) {
                        if (offer.tid == pteam)
                            interesting = true;

                        tm = db.fetchTeam(offer.tid);
						float monPerYear = (float) offer.money / offer.years;
						// The score favours longer deals and richer teams. For example, 3000000
						// over 2 years from a team holding 50000000 scores 1500000 × (1 + 0.08 +
						// 0.1) = 1770000.
						float offr = monPerYear * (1f + offer.years * 0.04f + tm.money * 2e-9f);
						if (offr > boffVal) {
							boffVal = offr;
							bestOffer = offer;
						}
					}
			}
            // Settles the last group, which the loop's pid check never reaches.
            considerBestOffer(bestOffer, pl, started, ot, db, pteam, tm, interesting);
			
		}
		ArrayList<LeaguePlayer> plrs = new ArrayList<>();        //create free players
		Cursor pc = db.fetchPlayersWithOwners();
		int plrC = pc.getCount();
		boolean reReadPlrs = false;
		// Adds players until the count reaches 900, then reopens the cursor so the new rows are
		// read.
		while (plrC < 900) {
			db.createPlayer(new LeaguePlayer(true));
			plrC++;
			reReadPlrs = true;
		}
		if (reReadPlrs) {
			pc.close();
			pc = db.fetchPlayersWithOwners();
		}

		while (!pc.isAfterLast()) {
			LeaguePlayer pl = new LeaguePlayer(pc);
			if (pl.contrTeamId == 0)        //create list of free players
				plrs.add(pl);
			pc.moveToNext();
		}
		pc.close();                                    //end create free players

		Cursor tc = db.fetchAllTeams();            //get all teams
		ArrayList<LeagueTeam> teams = new ArrayList<>();
		while (!tc.isAfterLast()) {
			LeagueTeam tm = new LeagueTeam(tc);
			teams.add(tm);
			tc.moveToNext();
		}        //end get all teams
		tc.close();

		for (LeagueTeam tm : teams) {
			// The playerTeam team never gets automatic bids. Any other team still shopping keeps
			// the round from counting as finished.
			if (pteam != tm.id && !tm.finishedShopping) {
				allFinished = false;
                // The message is posted to the handler rather than set here, because this code
                // runs on the buy thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        wait.setMessage(context.getString(R.string.working) + " " + tm.params.name);
                    }
                });

				int minusPl = 0;
				// After offerTime 32, the target drops by one per tick and never goes below 11.
				// With a base of 18 and offerTime 35, the target is 15 to 19.
				if (ot > 32)
					minusPl = ot - 32;
				int plrsNumber = (int) (Math.random() * plrAdd) + minPlrs - minusPl;
				if (plrsNumber < 11)
					plrsNumber = 11;

				int sumOffered = 0;
				int timesOffered = 0;


				Cursor toc = db.getTeamContracts(tm.id);
				int tmc = toc.getCount();
				// Once a team has enough signed contracts, it stops shopping, its open offers are
				// withdrawn, and news is posted.
				if (tmc >= plrsNumber)        //check if team is finnished
				{
					tm.finishedShopping = true;
					db.updateTeam(tm);

					db.deleteTeamOffers(tm.id);

					db.putNews(tm.params.name + " " + context.getString(R.string.finished_shopping));

					toc.close();
					continue;
				}
				toc.close();
				toc = db.getTeamOffers(tm.id);
				while (!toc.isAfterLast()) {
					sumOffered += toc.getInt(toc.getColumnIndex("money"));
					timesOffered++;
					toc.moveToNext();
				}
				toc.close();

				// While this check holds, plrsNumber − timesOffered stays above tmc and so above
				// zero, which keeps the budget division defined. The inner loop breaks once
				// contracts plus offers reach the target.
				if (timesOffered + tmc < plrsNumber)      //make offer if needed
				{
					for (LeaguePlayer pl : plrs)
						if (pl.contrTeamId == 0 && pl.age <= 35) {
							Cursor poc = db.getPlayerOffers(pl.id);
							int bestOf = 0;
							int thisTeamOf = 0;
							int thisTeamOfMoney = 0;
							long bestOfTeam = -1;
							boolean interesting = false;
							while (!poc.isAfterLast()) {
								Offer of = new Offer(poc);
								if (of.tid == pteam)
									interesting = true;
								if (of.money / of.years > bestOf) {
									bestOf = of.money / of.years;
									bestOfTeam = of.tid;
								}
								if (of.tid == tm.id) {
									thisTeamOf = of.money / of.years;
									thisTeamOfMoney = of.money;
								}
								poc.moveToNext();
							}
							poc.close();
							/*
							 * Spread the remaining budget over the open slots,
							 * randomized between 80% and 120%, capped at the bank,
							 * and only bid when it beats the best offer.
							 */
							if (bestOfTeam != tm.id) {
								// If another team's per-year bid is over 1.5 times this team's,
								// this team withdraws its offer and frees that money and slot
								// before bidding again.
								if (thisTeamOf > 0 && bestOf > thisTeamOf * 1.5f) {
									timesOffered--;
									sumOffered -= thisTeamOfMoney;
									db.deleteOffers(pl.id, tm.id);
								}
								// For example, with money 10000000, 2000000 already offered, a
								// target of 18 and 2 offers: 8000000 / 16 = 500000, randomised to
								// between 400000 and 600000.
								int perOne = (tm.money - sumOffered) / (plrsNumber - timesOffered);
								perOne = (int) ((0.8f + Math.random() * 0.4f) * perOne);
								if (perOne > tm.money - sumOffered)
									perOne = tm.money - sumOffered;

								if (perOne > bestOf) {
									// A team with under 10 contracts plus offers and more than
									// three bids left in its budget may offer a player under 33 a
									// 2-year deal (10%) or a 3-year deal (10%), paying perOne per
									// year. Otherwise it offers a 1-year deal.
									if (timesOffered + tmc < 10 && tm.money - sumOffered > perOne * 3 && pl.age < 33) {
										double ran = Math.random();
										int i = ran < 0.2 ? (ran < 0.1 ? 3 : 2) : 1;
										int mon = perOne * i;
										db.putOffer(tm.id, pl.id, mon, i);
										sumOffered += mon;
									} else {
										db.putOffer(tm.id, pl.id, perOne, 1);
										sumOffered += perOne;
									}
									if (interesting)
										db.putNews(tm.params.name + " " + context.getString(R.string.offered_to) + " " + pl.name);
									timesOffered++;
									if (timesOffered + tmc >= plrsNumber)
										break;
								}
							}
						}
				}               //end make offer if needed
			}
		}

		// The all-teams news is posted only before allReady is set.
		if (allFinished && !started)
			db.putNews(context.getString(R.string.all_teams));

		db.endTransaction();
		return allFinished;
	}

    @Override
	public void run() {
		LeagueDBAdapter db = General.getDb(context);
        // started is true only when allReady is exactly "1"; a null or empty value leaves it
        // false.
        long pteam = Long.valueOf(db.getGeneralValue("playerTeam"));

        boolean allReady = false;
    	String ar = db.getGeneralValue("allReady");
    	if(ar!=null && !ar.equals(""))
    		allReady = ar.equals("1");

		doOffer(context, pteam, allReady, db);

        listener.onBuyFinished(context, pteam, wait);
	}

    public interface OnBuyFinishedListener {
        void onBuyFinished(Context context, long pteamId, ProgressDialog progress);
    }
}
