/*
 * Lists league players in a LeaguePlayerListView and lets FilterDialog callbacks filter, search or
 * switch to preset views. In buy mode a button starts a BuyThread, kept in General.thr, behind a
 * progress dialog that cannot be canceled. The thread calls onBuyFinished, which reloads the list,
 * closes the dialog and shows any pending news once before deleting it. The static current field
 * and the saved "wait" flag let a recreated screen rebuild the dialog and hand it to a thread that
 * is still running.
 */
package elbenia.football;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import elbenia.football.league.BuyThread;
import elbenia.football.league.FilterDialog;
import elbenia.football.league.General;
import elbenia.football.league.LeagueDBAdapter;
import elbenia.football.league.NewsDialog;
import elbenia.football.misc.AdUtils;
import elbenia.football.views.LeaguePlayerListView;

import java.util.ArrayList;

public class LeaguePlayerList extends Activity implements View.OnClickListener, FilterDialog.OnFiltersListListener,
		BuyThread.OnBuyFinishedListener {

	private LeaguePlayerListView view;
	private Button filter;
	private Button othersActivity;
	public int mode;
	private ProgressDialog wait;
	private Handler handler;
	/**
	 * True while a buy run must keep its dialog across recreation; it is saved under "wait".
	 */
	private boolean waitContinued;
	private LeagueDBAdapter db;
	/**
	 * The instance currently showing this screen, so a thread started by an earlier instance
	 * reports to the live one.
	 */
	private static LeaguePlayerList current;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.db = General.getDb(this);
		Typeface tf = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
		this.setContentView(R.layout.leagueplayerlist_layout);
		AdUtils.loadAd(this);
		this.view = (LeaguePlayerListView) this.findViewById(R.id.leaguePlayerListView);
		this.filter = (Button)this.findViewById(R.id.filterButton);
		this.filter.setOnClickListener(this);
		this.filter.setTypeface(tf);
		this.othersActivity = (Button)this.findViewById(R.id.opponentsActivity);
		this.othersActivity.setOnClickListener(this);
		this.othersActivity.setTypeface(tf);
		Bundle b = this.getIntent().getExtras();
		this.mode = b.getInt("mode");
		this.view.setMode(mode);
		if (mode == LeagueGameMenu.MODE_BUY) this.othersActivity.setVisibility(View.VISIBLE);
		else this.othersActivity.setVisibility(View.GONE);
		handler = new Handler();
		current = this;
		if (savedInstanceState != null)
			waitContinued = savedInstanceState.getBoolean("wait");
		// After recreation the dialog is rebuilt and given to the running thread; if General.thr
		// is already null, the dialog is closed at once.
		if (waitContinued) {
			prepareDialog();
			if (General.thr != null)
				((BuyThread)General.thr).setWait(wait);
			else wait.cancel();
		}
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A showing dialog belongs to the old window, so it is closed here and waitContinued
        // records that waiting must resume.
        if (wait != null && wait.isShowing()) {
        	wait.cancel();
        	waitContinued = true;
        }
        outState.putBoolean("wait", waitContinued);
    }

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, since a newer instance may already have replaced
		// it.
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume makes changes made in the player screen show in the list.
		view.loadPlayers(0l);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.filterButton) {
			FilterDialog fil = new FilterDialog(this, this, this.mode);
			fil.setTitle(R.string.filters);
			fil.show();
		}
		else if (v.getId() == R.id.opponentsActivity) {
			String ready = db.getGeneralValue("allReady");
			boolean started;
			if (ready != null && ready.equals("1")) started = true;
			else started = false;
			int oAct = General.getOActivity(this);
			// Once all are ready, a run needs getOActivity to be above zero; before that, it
			// always runs.
			if (started && oAct <= 0) {
				Toast.makeText(this, R.string.try_later, Toast.LENGTH_SHORT).show();
			}
			else {
				prepareDialog();
				General.thr = new BuyThread(this, wait, handler, this);
				General.thr.start();
			}
		}
	}
	
	private void prepareDialog() {
		wait = new ProgressDialog(this);
		wait.setTitle(R.string.wait);
		wait.setMessage(this.getString(R.string.players_working));
		wait.setIndeterminate(true);
		wait.setCancelable(false);
		if (!wait.isShowing()) wait.show();
	}

	@Override
	public void onBuyFinished(final Context ctx, long playerTeam, final ProgressDialog wait) {
		view.resetView();
		view.loadPlayers(playerTeam);
		view.draw();
		if (! this.isFinishing()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The dialog and news work are posted through the handler built in onCreate.
					wait.cancel();
					Cursor news = db.getNews();
					int nn = news.getCount();
					news.close();
					// The dialog is built on current rather than this, because this instance may
					// have been destroyed while the thread ran. Deleting the news after showing it
					// keeps it from appearing twice.
					LeaguePlayerList target = current;
					if ((nn > 0) && (target != null)) {
						NewsDialog nd = new NewsDialog(target, view.SCREEN_MUL);
						nd.show();
						db.deleteNews();
					}
				}
			});
		}
		// Reset even when finishing, so a later recreation will not reopen the dialog and a new
		// run can be stored.
		waitContinued = false;
		General.thr = null;
	}

	@Override
	public void onFilterListSet(ArrayList<FilterDialog.Filter> filters) {
		view.filters = filters;
		view.resetView();
		view.loadPlayers(0);
		view.draw();
	}

	@Override
	public void onFindPlayer(String name) {
		view.resetView();
		view.findPlayer(name);
		view.draw();
	}

	@Override
	public void showMyMode(FilterDialog.FilterMode mode) {
		String val = General.getDb(this).getGeneralValue("playerTeam");
		// Stays -1 when no player team is stored, and it is then passed to the contract and offer
		// loaders.
		long tid = -1;
		if (val != null && ! val.equals(""))
			tid = Long.valueOf(val);
		view.resetView();
		view.filterMode = mode;
		if (mode == FilterDialog.FilterMode.MY_CONTRACTS) view.loadMyContracts(tid);
		else if (mode == FilterDialog.FilterMode.MY_OFFERS) view.loadMyOffered(tid);
		else if (mode == FilterDialog.FilterMode.FREE_PLAYERS) view.loadFreePlayers();
		else if (mode == FilterDialog.FilterMode.NONE) view.loadAllPlayers();
		view.draw();
	}

	@Override
	public void onOnlyFilterListSet(ArrayList<FilterDialog.Filter> filters) {
		// Stores the filters without reloading or redrawing, so the list changes only on a later
		// load.
		view.filters = filters;
	}
}
