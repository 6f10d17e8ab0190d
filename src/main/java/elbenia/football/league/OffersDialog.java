/*
 * Dialog showing every contract offer for one player, optionally headed by the player's current
 * contract. It has a button to make an offer and, when the user's own team has offered, another to
 * withdraw it. loadOffers rebuilds the whole content each time and finishes by calling
 * owner.setLatestOffer, as do the back key and withdrawal, so the owning screen refreshes. Making
 * an offer opens MyOfferDialog, which is given this dialog as a parameter.
 */
package elbenia.football.league;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import elbenia.football.LeaguePlayerInfo;
import elbenia.football.R;

public class OffersDialog extends Dialog implements android.view.View.OnClickListener {
    private LinearLayout ll;
    private Button myOffer;
    private Button clearOffer;
    private LeaguePlayerInfo owner;
    private long playerId;
    /**
     * Id of the user's team, read from the general value playerTeam at construction; it is used to
     * detect and delete that team's offer.
     */
    private long playerTeamId;
    private ScrollView sv;
    private float mul;
    private boolean extend;

    public void loadOffers() {
        // Both containers are emptied first: the ScrollView accepts a single child, and sv must
        // leave ll before it is added again below.
        sv.removeAllViews();
        String seas = getContext().getString(R.string.seasons);
        String mon = getContext().getString(R.string.money);
        String contr = getContext().getString(R.string.contract);
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.VERTICAL);
        boolean interesting = false;
        if (extend) {
            LeaguePlayer pl = General.getDb(getContext()).fetchPlayer(playerId);
            LeagueTeam plrTeam = General.getDb(getContext()).fetchTeam(playerTeamId);
            // Contract years appear as contrYears/contrIYears next to the team name and the money.
            String p = contr + ": " + plrTeam.params.name + "; " + seas + ": " + pl.contrYears + "/" + pl.contrIYears + "; " + mon + ": " + pl.contrMoney;
            TextView v = new TextView(getContext());
            v.setText(p);
            l.addView(v);
        }
        Cursor c = General.getDb(getContext()).getPlayerOffers(playerId);
        if (c.getCount() > 0) {
            while (!c.isAfterLast()) {
                Offer of = new Offer(c);
                // Any offer from the user's own team enables the cancel button added below.
                if (playerTeamId == of.tid)
                    interesting = true;
                LeagueTeam tm = General.getDb(getContext()).fetchTeam(of.tid);
                String p = tm.params.name + "; " + seas + ": " + of.years + "; "
                        + mon + ": " + of.money;
                TextView v = new TextView(getContext());
                v.setText(p);
                l.addView(v);
                c.moveToNext();
            }
        } else {
            TextView v = new TextView(getContext());
            v.setText(R.string.no_offers);
            l.addView(v);
        }
        myOffer = new Button(getContext());
        myOffer.setText(R.string.make_offer);
        myOffer.setOnClickListener(this);
        ll.removeAllViews();
        ll.addView(myOffer);
        if (interesting) {
            clearOffer = new Button(getContext());
            clearOffer.setText(R.string.cancel_offer);
            clearOffer.setOnClickListener(this);
            ll.addView(clearOffer);
        }
        sv.addView(l);
        ll.addView(sv);
        c.close();
        owner.setLatestOffer();
    }

    @Override
    public void onBackPressed() {
        owner.setLatestOffer();
        super.onBackPressed();
    }

    public OffersDialog(LeaguePlayerInfo owner, long playerId, float mul,
                        boolean extend) {
        super(owner);
        this.owner = owner;
        this.extend = extend;
        this.mul = mul;
        this.playerId = playerId;
        // Long.valueOf throws NumberFormatException if the stored value is not a number.
        playerTeamId = Long.valueOf(General.getDb(getContext()).getGeneralValue("playerTeam"));
        setTitle(R.string.offers);
        ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        sv = new ScrollView(getContext());
        loadOffers();
        // Content size scales with mul; for example, mul 1.5 gives 360 by 300 pixels.
        addContentView(ll, new ViewGroup.LayoutParams((int) (240 * mul),
                (int) (200 * mul)));
    }

    @Override
    public void onClick(View v) {
        long tid;
        // clearOffer stays null when the user's team has no offer, so in that case every click
        // opens the offer form.
        if (v == clearOffer) {
            // Removes this team's offers for the player, refreshes the owner and closes the dialog
            // rather than reloading the list.
            General.getDb(getContext()).deleteOffers(playerId, playerTeamId);
            owner.setLatestOffer();
            this.cancel();
        } else {
            tid = Long.valueOf(General.getDb(getContext()).getGeneralValue("playerTeam"));
            MyOfferDialog d = new MyOfferDialog(getContext(), tid, playerId, this, mul);
            d.show();
        }
    }
}
