/*
 * Builds a text field and a button in code; the button passes the typed name to
 * OnFiltersListListener.onFindPlayer and then closes both this dialog and the FilterDialog it was
 * opened from.
 */
package elbenia.football.league;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import elbenia.football.R;

public class FindPlayerDialog extends Dialog implements View.OnClickListener{
	private FilterDialog dial;

	private FilterDialog.OnFiltersListListener listener;
	
	private EditText name;
	private Button find;
	
	
	public FindPlayerDialog(Context context, FilterDialog.OnFiltersListListener listener, FilterDialog dial) {
		super(context);
		this.dial=dial;
		this.listener=listener;
		setTitle(R.string.find_player);
		LinearLayout ll=new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		name=new EditText(getContext());
		find=new Button(getContext());
		find.setOnClickListener(this);
		find.setText(R.string.find_player);
		
		ll.addView(name);
		ll.addView(find);
		addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}
	/**
	 * The text is passed exactly as typed, including an empty string, and the listener runs before
	 * either dialog is cancelled.
	 */
	public void onClick(View v) {
		listener.onFindPlayer(name.getText().toString());
		cancel();
		dial.cancel();
		
	}

}
