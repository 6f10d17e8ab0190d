/*
 * Dialog for placing a transfer offer for player pid on behalf of team tid. The constructor works
 * out how much money the team still has free after its other offers. It then suggests one more
 * than the best offer already made for the player, capped at that free amount. onKey checks typed
 * amounts against the limit, and the button replaces any earlier offer from this team for the
 * player and refreshes the parent OffersDialog.
 */
package elbenia.football.league;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import elbenia.football.R;

public class MyOfferDialog extends Dialog implements View.OnClickListener, View.OnKeyListener {

	private long pid, tid;
	private Spinner years;
	private EditText money;
	private Button offer;
	/**
	 * prev holds the last accepted text of the money field and is restored whenever input is
	 * rejected.
	 */
	private String prev = "1";
	private int monLeft;
	private OffersDialog dial;
	
	public MyOfferDialog(Context context, long tid, long pid, OffersDialog dial, float mul) {
		super(context);
		this.dial = dial;
		LeagueTeam tm = General.getDb(context).fetchTeam(tid);
		
		// Offers already made for this same player are left out of the total. For a team with
		// 1000, 300 offered for another player and 200 for this one, monLeft is 700.
		int totOffered = 0;
		Cursor c = General.getDb(context).getTeamOffers(tm.id);
			if(c.getCount() > 0) {
				while(!c.isAfterLast()) {
					Offer of = new Offer(c);
					if(of.pid != pid) {
						totOffered += of.money;
					}
					c.moveToNext();
				}
			}
		monLeft = tm.money - totOffered;
		c.close();
		this.tid = tid;
		this.pid = pid;
		setTitle(context.getString(R.string.total) + ": " + context.getString(R.string.money) + tm.money);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		years = new Spinner(context);
		String[] yearNames = {context.getString(R.string.con1year), context.getString(R.string.con2year), context.getString(R.string.con3year)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.my_spinner_layout);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(yearNames[0]);
		adapter.add(yearNames[1]);
		adapter.add(yearNames[2]);
		years.setAdapter(adapter);
		Cursor pc = General.getDb(context).getPlayerOffers(pid);
		int bestOf = 0;
		while(!pc.isAfterLast()) {
			Offer of = new Offer(pc);
			if(of.money > bestOf) bestOf = of.money;
			pc.moveToNext();
		}
		pc.close();
		money = new EditText(context);
		// With a best offer of 450 and 700 free, the field starts at 451; when monLeft is 0, it
		// starts at 0.
		money.setText(String.valueOf(Math.min(bestOf+1, monLeft)));
		money.setInputType(InputType.TYPE_CLASS_NUMBER);
		money.setOnKeyListener(this);
		offer = new Button(context);
		offer.setText(R.string.make_offer);
		offer.setOnClickListener(this);
		TextView tv = new TextView(context);
		tv.setText(context.getString(R.string.left) + ": " + context.getString(R.string.money) + monLeft);
		ll.addView(tv);
		ll.addView(years);
		ll.addView(money);
		ll.addView(offer);
		// The content size scales a 240 by 200 base by mul.
		addContentView(ll,new ViewGroup.LayoutParams((int) (240*mul), (int) (200*mul)));
	}
	
	@Override
	public void onClick(View v) {
		// Spinner index 0 to 2 becomes a contract of 1 to 3 years.
		int pos = years.getSelectedItemPosition() + 1;
		if(money.getText().toString().equals("")) {
			money.setText("0");
		}
		// If parsing fails, the previous amount is restored and nothing is stored.
		int m = 0;
		try {
			m = Integer.valueOf(money.getText().toString());
		} catch (Exception e) {
			money.setText(prev);
			money.setSelection(prev.length());
			return;
		}
		if(m > monLeft) {
			money.setText(prev);
			money.setSelection(prev.length());
			return;
		}
		// Earlier offers for this player and team are deleted first, then the new one is stored.
		General.getDb(getContext()).deleteOffers(pid, tid);
		General.getDb(getContext()).putOffer(tid, pid, m, pos);
		// Refreshes the parent's list before this dialog closes.
		dial.loadOffers();
		cancel();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// An empty field is treated as 0.
		if(money.getText().toString().equals("")) {
			money.setText("0");
		}
		int m = 0;
		try {
			m = Integer.valueOf(money.getText().toString());
		} catch (Exception e) {
			money.setText(prev);
			money.setSelection(prev.length());
		}
		if(m > monLeft) {
			money.setText(prev);
			money.setSelection(prev.length());
			prev = money.getText().toString();
			// Returning true consumes the key event when the amount is over the limit.
			return true;
		}
		prev = money.getText().toString();
		return false;
	}
}
