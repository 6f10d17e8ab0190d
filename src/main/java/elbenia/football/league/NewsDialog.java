/*
 * Dialog listing every news row from the database as one text line each, beneath a button that
 * closes it. The constructor builds the layout and loads the news once.
 */
package elbenia.football.league;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import elbenia.football.R;

public class NewsDialog extends Dialog implements View.OnClickListener {
    private LinearLayout ll;
    private Button cont;
    private ScrollView sv;

    public void loadNews() {
        String news;
        // Rows are read from the cursor's current position until it passes the end; an empty
        // result leaves an empty list.
        Cursor c = General.getDb(getContext()).getNews();
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.VERTICAL);
        if (c.getCount() > 0) {
            while (!c.isAfterLast()) {
                news = c.getString(c.getColumnIndex("new"));
                TextView v = new TextView(getContext());
                v.setText(news);
                l.addView(v);
                c.moveToNext();
            }

        }

        // A ScrollView accepts only one direct child, so a second loadNews call on the same dialog
        // would fail here.
        sv.addView(l);
        c.close();
    }

    public NewsDialog(Context context, float mul) {
        super(context);
        this.setTitle(R.string.news);
        ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        cont = new Button(context);
        cont.setText(R.string.continue_l);
        cont.setOnClickListener(this);

        sv = new ScrollView(context);
        loadNews();
        ll.addView(cont);
        ll.addView(sv);
        addContentView(ll, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        // The continue button closes the dialog through cancel.
        cancel();
    }
}
