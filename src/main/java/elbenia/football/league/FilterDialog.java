/*
 * A dialog where the user builds a list of stat filters or picks a preset player list, and reports
 * the choice through OnFiltersListListener. Each filter confirmed in FilterParamsDialog is
 * appended to filterSets. Apply hands over the whole list in FILTERS mode, while the clear and
 * preset buttons send a null list and their own mode. All those buttons close the dialog; adding a
 * filter or finding a player opens another dialog and leaves this one open.
 */
package elbenia.football.league;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import elbenia.football.LeagueGameMenu;
import elbenia.football.R;

import java.util.ArrayList;

public class FilterDialog extends Dialog implements android.view.View.OnClickListener, FilterParamsDialog.OnFilterSetListener{

	/**
	 * One filter: type is the spinner position, with its inclusive-or-exclusive bounds decided by
	 * whoever reads min and max.
	 */
	public class Filter{
		public int type, min, max;
		
		public Filter(int ppType, int ppMin, int ppMax){
			type=ppType; min=ppMin; max=ppMax;
		}
	}
	public enum FilterMode{
		MY_CONTRACTS,
		MY_OFFERS,
		FREE_PLAYERS,
		NONE,
		FILTERS
	}

	private Button apply, set, clear, myOffers, myContracts, freePlayers, findPlayer;
	private Spinner filters;
	private ArrayAdapter<CharSequence> adapter;
	private OnFiltersListListener listener;
	private ArrayList<Filter> filterSets;	
	
	public FilterDialog(Context context, OnFiltersListListener ppListener, int mode){
		super(context);
		setContentView(R.layout.filter_layout);
		// The window height is fixed at 700 pixels.
		getWindow().getAttributes().height=700;
		listener=ppListener;

		filters=(Spinner)findViewById(R.id.filtertype);
		adapter=new ArrayAdapter<CharSequence>(getContext(), R.layout.my_spinner_layout);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The order of these items sets the filter type numbers: speed 0, agility 1, shooting 2,
		// passing 3, ball handling 4, ball receiving 5, age 6.
		adapter.add(getContext().getString(R.string.speed));
		adapter.add(getContext().getString(R.string.agility));
		adapter.add(getContext().getString(R.string.shooting));
		adapter.add(getContext().getString(R.string.passing));
		adapter.add(getContext().getString(R.string.ball_handling));
		adapter.add(getContext().getString(R.string.ball_receiving));
		adapter.add(getContext().getString(R.string.age));
		filters.setAdapter(adapter);
		apply=(Button)findViewById(R.id.apply);
		apply.setOnClickListener(this);
		myOffers=(Button)findViewById(R.id.myOffers);
		myOffers.setOnClickListener(this);
		freePlayers=(Button)findViewById(R.id.freePlayers);
		freePlayers.setOnClickListener(this);
		myContracts=(Button)findViewById(R.id.myContracts);
		myContracts.setOnClickListener(this);
		findPlayer=(Button)findViewById(R.id.findLeaguePlayer);
		findPlayer.setOnClickListener(this);
		clear=(Button)findViewById(R.id.clearall);
		clear.setOnClickListener(this);
		set=(Button)findViewById(R.id.addfilter);
		set.setOnClickListener(this);

		// contract buttons are shown only in mode 2
		if(mode == LeagueGameMenu.MODE_BUY){
			myOffers.setVisibility(View.VISIBLE);
			myContracts.setVisibility(View.VISIBLE);
			freePlayers.setVisibility(View.VISIBLE);
		}else{
			myOffers.setVisibility(View.GONE);
			myContracts.setVisibility(View.GONE);
			freePlayers.setVisibility(View.GONE);
		}
			
		filterSets=new ArrayList<Filter>();
	}

	@Override
	public void onClick(View v) {
		// Apply sets FILTERS mode first and then sends the list. The other closing buttons send a
		// null list first and then the mode.
		if(v.getId()==R.id.apply){
			listener.showMyMode(FilterMode.FILTERS);
			listener.onFilterListSet(filterSets);
			this.cancel();
		}else if(v.getId()==R.id.clearall){
			listener.onOnlyFilterListSet(null);
			listener.showMyMode(FilterMode.NONE);
			this.cancel();
		}else if(v.getId()==R.id.myOffers){
			listener.onOnlyFilterListSet(null);
			listener.showMyMode(FilterMode.MY_OFFERS);
			this.cancel();
		}else if(v.getId()==R.id.myContracts){
			listener.onOnlyFilterListSet(null);
			listener.showMyMode(FilterMode.MY_CONTRACTS);
			this.cancel();
		}else if(v.getId()==R.id.freePlayers){
			listener.onOnlyFilterListSet(null);
			listener.showMyMode(FilterMode.FREE_PLAYERS);
			this.cancel();
		}else if(v.getId()==R.id.addfilter){
			// The selected spinner position becomes the filter type, and the finished filter comes
			// back through onFilterSet.
			FilterParamsDialog fil=new FilterParamsDialog(getContext(),this,filters.getSelectedItemPosition());
			fil.setTitle(getContext().getText(R.string.filter)+": "+String.valueOf(adapter.getItem(filters.getSelectedItemPosition())));
			fil.show();
		}else if(v.getId()==R.id.findLeaguePlayer){
			// FindPlayerDialog receives both the listener and this dialog.
			FindPlayerDialog d=new FindPlayerDialog(getContext(), listener, this);
			d.show();
		}
	}

	@Override
	public void onFilterSet(int ppType, int ppMin, int ppMax) {
		// Filters are only ever appended; adding the same type twice keeps both entries.
		filterSets.add(new Filter(ppType, ppMin, ppMax));
	}

	public interface OnFiltersListListener {
		void onFilterListSet(ArrayList<Filter> filters);

		void onFindPlayer(String name);

		void onOnlyFilterListSet(ArrayList<Filter> filters);

		void showMyMode(FilterMode mode);
	}
}
