/*
 * Lets the user choose a saved replay from a spinner, shows its teams, size and last modification,
 * and then deletes it or opens it in WatchReplay. populateList fills the spinner from
 * Replays.getReplaysList with each name's last four characters removed. Selecting an item records
 * that name in selectedFile, which both the delete confirmation and the watch button use. The
 * activity itself listens to spinner selections, button clicks and dialog buttons, and the two
 * onClick overloads tell those sources apart.
 */
package elbenia.football;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import elbenia.football.misc.AdUtils;
import elbenia.football.misc.Replays;

import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class ReplayList extends Activity implements AdapterView.OnItemSelectedListener,
                                View.OnClickListener, DialogInterface.OnClickListener {

    private ArrayAdapter<CharSequence> adapter;
    private Spinner file;
    private Button watch;
    private TextView fileinfo, title, selfile;
    /**
     * Holds the shortened name shown in the spinner, set in onItemSelected; it stays null until
     * the first selection callback.
     */
    private String selectedFile;
    
    //menu items id's
    private final int MENU_DELETE = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replay_layout);
        AdUtils.loadAd(this);
        
        // The font must exist in the app's assets; it is applied to the title, the watch button
        // and the selection label.
        Typeface face = Typeface.createFromAsset(getAssets(), "SF Sports Night.ttf");
        
        fileinfo = (TextView) findViewById(R.id.fileinfo);
        // Shows only the labels until a selection fills in the values.
        String disp = new String(getString(R.string.teams) + "\n" +
                getString(R.string.size) + "\n" + getString(R.string.modified)) + "\n";
        fileinfo.setText(disp);
        
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(face);
        watch = (Button) findViewById(R.id.watchButton);
        watch.setTypeface(face);
        watch.setOnClickListener(this);
        
        selfile = (TextView) findViewById(R.id.selfile);
        selfile.setTypeface(face);
        file = (Spinner) findViewById(R.id.replays);
        file.setOnItemSelectedListener(this);
        
        // Runs after the views and the selection listener are set, so the selection callback can
        // write to fileinfo.
        populateList();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        // The MENU_DELETE id is what onOptionsItemSelected switches on.
        menu.add(0, MENU_DELETE, 0, R.string.delete_replay);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch(item.getItemId()) {
        case MENU_DELETE:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.want_to_delete);
            // The dialog cannot be cancelled, so only yes or no closes it, and both buttons are
            // routed to onClick(DialogInterface, int).
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.yes, this);
            builder.setNegativeButton(R.string.no, this);
            AlertDialog alert = builder.create();
            alert.show();
            handled = true;
            break;
        }
        
        return handled;
    }

    @Override //this is deleting the file
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            Replays.removeReplay(selectedFile);
            int pos = file.getSelectedItemPosition();
            populateList();
            if(pos >= adapter.getCount())
                pos--;
            file.setSelection(pos);
            if(adapter.getCount() == 0)
                finish();
        }
    }
    
    /**
     * A new adapter is created on every call, but the spinner gets it only when at least one
     * replay exists. The field is replaced either way, which lets the delete handler read a count
     * of zero after the last replay is removed.
     */
    private void populateList() {
        adapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner_layout);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        String repls[] = Replays.getReplaysList();
        if(repls != null && repls.length > 0) {
            for(String name: repls) {
                // Each entry drops its last four characters, so "abcdefgh" is shown as "abcd";
                // this shortened name is what gets passed to Replays and WatchReplay.
                adapter.add(name.substring(0, name.length()-4));
            }
            file.setAdapter(adapter);
            file.setSelection(0);
        }
    }
    
    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
        // A null view skips the update and leaves the previous info text in place.
        TextView text = (TextView) view;
        if(text != null) {
            String file = (String) text.getText();
            selectedFile = file;
            // Integer division rounds down, so 1500 bytes shows as 1KB and anything under 1024
            // bytes shows as 0KB.
            String size = String.valueOf(Replays.getFileSize(file)/1024L) + "KB";
            String lastmod = Replays.getLastMod(file);
            FileInputStream stream = null;
            // The null stream is passed by value, so any stream openFile opens never reaches this
            // local variable.
            ByteBuffer bb = Replays.openFile(file, stream);
            String teams = Replays.getTeams(bb);
            // A null result from getTeams shows the problems_reading message instead of the
            // details.
            if(teams != null) {
                String disp = new String(getString(R.string.teams) + " " + teams + "\n" +
                        getString(R.string.size) + " " + size + "\n" + 
                        getString(R.string.modified) + " " + lastmod);
                fileinfo.setText(disp);
            }
            else {
                fileinfo.setText(R.string.problems_reading);
            }
            text.forceLayout();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }

    @Override
    public void onClick(View v) {
        // Passes the shortened selected name to WatchReplay under the key fileName.
        if(v == watch) {
            Intent intent = new Intent(this, WatchReplay.class);
            Bundle extras = new Bundle();
            extras.putString("fileName", selectedFile);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }
}
