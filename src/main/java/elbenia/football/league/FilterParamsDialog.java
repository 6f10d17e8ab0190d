/*
 * Lets the user pick an integer range for one filter and hands it back through OnFilterSetListener
 * when Apply is pressed. The four plus and minus buttons step the lower or upper value by one,
 * with clamping that keeps noLessThan <= minLev <= maxLev <= noMoreThan, and updateText redraws
 * both labels after each click.
 */
package elbenia.football.league;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import elbenia.football.R;

public class FilterParamsDialog extends Dialog implements View.OnClickListener{
	public interface OnFilterSetListener{
		void onFilterSet(int filterName, int valueMin, int valueMax);
	}
	
	private TextView minimum, maximum;
	private Button apply;
	private ImageButton minusMax, plusMax, minusMin, plusMin;
	
	/**
	 * By default the range is bounded to 0..20; filter type 6 changes the limits to 18..35.
	 */
	int noMoreThan=20;
	int noLessThan=0;
	
	int minLev=noLessThan;
	int maxLev=noMoreThan;
	
	int filterType;
	
	private OnFilterSetListener listener;
	
	public FilterParamsDialog(Context context,OnFilterSetListener listener,int type) {
		super(context);
		this.listener=listener;
		setContentView(R.layout.setfilter_dialog);
		filterType=type;
		
		apply =(Button)findViewById(R.id.apply);
		apply.setOnClickListener(this);
		minusMax =(ImageButton)findViewById(R.id.minusMax);
		minusMax.setOnClickListener(this);
		plusMax =(ImageButton)findViewById(R.id.plusMax);
		plusMax.setOnClickListener(this);
		minusMin =(ImageButton)findViewById(R.id.minusMin);
		minusMin.setOnClickListener(this);
		plusMin =(ImageButton)findViewById(R.id.plusMin);
		plusMin.setOnClickListener(this);
		
		// Field initializers ran before this body with 0 and 20, so minLev and maxLev must be
		// reset after the limits change or they would start outside 18..35.
		if(type==6){
			noMoreThan=35;
			noLessThan=18;
			minLev=noLessThan;
			maxLev=noMoreThan;
		}
		
		minimum=(TextView)findViewById(R.id.minLev);
		maximum=(TextView)findViewById(R.id.maxLev);
		
		updateText();
	}
	public void onClick(View v) {
		if(v.getId()==R.id.apply){
			listener.onFilterSet(filterType,minLev,maxLev);
			cancel();
		}
		else if(v.getId()==R.id.minusMax){
			maxLev--;
			if(maxLev<minLev)
				maxLev=minLev;
		}
		else if(v.getId()==R.id.minusMin){
			minLev--;
			if(minLev<noLessThan)
				minLev=noLessThan;
		}
		else if(v.getId()==R.id.plusMax){
			maxLev++;
			if(maxLev>noMoreThan)
				maxLev=noMoreThan;
		}
		else if(v.getId()==R.id.plusMin){
			minLev++;
			if(minLev>maxLev)
				minLev=maxLev;
		}
		updateText();
	}
	public void updateText(){
		minimum.setText(getContext().getString(R.string.minimum)+": "+minLev);
		maximum.setText(getContext().getString(R.string.maximum)+": "+maxLev);		
	}
}
