/*
 * Provides the game's settings screen and the static accessors that the rest of the game uses to
 * read and update the named shared preferences file. onCreate loads the preference layout, seeds
 * each widget from the stored values through the static getters and registers this activity as the
 * change listener. onPreferenceChange then writes each accepted change back to the same file under
 * the matching key. Most getters read a value with a default and commit it straight back, so the
 * default is stored after the first read. Settings kept per game type are found by mapping a
 * GameType to its key through getDiffKey, getFoulsKey or getLenKey.
 */
package elbenia.football;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import elbenia.football.misc.Sounds;
import elbenia.football.network.UdpIn;
import elbenia.football.network.UdpOut;

public class Prefs extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    
    /**
     * Name passed to getSharedPreferences in onCreate; the activity reads and writes every setting
     * it shows through that file.
     */
    public static final String PREFERENCES = "footballPreferences";
    
    //keys for user settings
    public static final String KEY_SOUND = "sound";
    public static final String KEY_VOLUME = "volume";
    public static final String KEY_BALLPOINTER = "ballPointer";
    public static final String KEY_AUTOSWITCH = "autoSwitch";
    public static final String KEY_AUTOTACKLING = "autoTackle";
    public static final String KEY_GAMESPEED = "gameSpeed";
    public static final String KEY_TRANSPARENT = "transparentLines";
    
    //Network
    public static final String KEY_IP = "net.ip";
    /**
     * Value getIp returns and stores when no address has been saved under KEY_IP yet.
     */
    public static final String DEF_IP = "";
    public static final String KEY_PORT = "port";
    
    //per game type setting keys
    //league
    public static final String KEY_DIFFICULTY_LEG = "leg.difficulty";
    public static final String KEY_FOULS_LEG = "leg.fouls";
    public static final String KEY_GAMETIME_LEG = "leg.gameTime";
    //cup
    public static final String KEY_LAYOUT_CUP = "cup.teamsLayout";
    public static final String KEY_DIFFICULTY_CUP = "cup.difficulty";
    public static final String KEY_FOULS_CUP = "cup.fouls";
    public static final String KEY_GAMETIME_CUP = "cup.gameTime";
    //challenge
    public static final String KEY_DIFFICULTY_CHL = "chl.difficulty";
    public static final String KEY_FOULS_CHL = "chl.fouls";
    public static final String KEY_GAMETIME_CHL = "chl.gameTime";
    //friendly
    public static final String KEY_DIFFICULTY_FRD = "frd.difficulty";
    public static final String KEY_FOULS_FRD = "frd.fouls";
    public static final String KEY_GAMETIME_FRD = "frd.gameTime";
    //multiplayer
    public static final String KEY_DIFFICULTY_NET = "net.difficulty";
    public static final String KEY_FOULS_NET = "net.fouls";
    public static final String KEY_GAMETIME_NET = "net.gameTime";
    
    //enums
    public static enum GameType { FRIENDLY, CHAMPION, CHALLENGE, NETWORK, LEAGUE };
    /**
     * Difficulty is stored as the ordinal, and getDifficulty turns it back by indexing values(),
     * so stored values must stay within 0 to 2.
     */
    public static enum DiffType { EASY, NORMAL, HARD };
    
    /**
     * Set in onCreate and used by onPreferenceChange, so it must be opened before any change
     * callback arrives.
     */
    SharedPreferences prefs;
    
    //user settings
    private CheckBoxPreference sound, ballPointer, autoSwitch, 
        autoTackle, transparentLines;
    private ListPreference gameSpeed;
    private EditTextPreference port;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findPreference call below needs a preference with that exact key in this XML; a
        // missing one returns null, and the next call on it fails.
        addPreferencesFromResource(R.xml.preferences); 
        
        prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        
        sound = (CheckBoxPreference) findPreference(KEY_SOUND);
        // getSound stores its default of true if no value is saved yet, so opening the screen also
        // saves defaults.
        sound.setChecked(getSound(prefs));
        sound.setOnPreferenceChangeListener(this);
        
        ballPointer = (CheckBoxPreference) findPreference(KEY_BALLPOINTER);
        ballPointer.setChecked(getBallPointer(prefs));
        ballPointer.setOnPreferenceChangeListener(this);
        
        autoSwitch = (CheckBoxPreference) findPreference(KEY_AUTOSWITCH);
        autoSwitch.setChecked(getAutoSwitch(prefs));
        autoSwitch.setOnPreferenceChangeListener(this);
        
        autoTackle = (CheckBoxPreference) findPreference(KEY_AUTOTACKLING);
        autoTackle.setChecked(getAutoTackling(prefs));
        autoTackle.setOnPreferenceChangeListener(this);
        
        transparentLines = (CheckBoxPreference) findPreference(KEY_TRANSPARENT);
        transparentLines.setChecked(getTransparentLines(prefs));
        transparentLines.setOnPreferenceChangeListener(this);
        
        gameSpeed = (ListPreference) findPreference(KEY_GAMESPEED);
        // The stored speed is used as a list index, so the entry values in the XML must be the
        // strings 0, 1 and 2 in that order for the value saved in onPreferenceChange to select the
        // same entry here.
        gameSpeed.setValueIndex(getSpeedSetting(prefs));
        gameSpeed.setOnPreferenceChangeListener(this);
        
        port = (EditTextPreference) findPreference(KEY_PORT);
        // The port is stored as an int but edited as text, so it is converted here and parsed back
        // in onPreferenceChange.
        port.setText(String.valueOf(getPort(prefs)));
        port.setOnPreferenceChangeListener(this);
    }

    /**
     * Returning true lets the widget show the new value; only the two port checks return false,
     * and then nothing is committed. A preference that matches none of the fields still commits an
     * empty edit and is accepted.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean accepted = false;
        SharedPreferences.Editor edit = prefs.edit();  
        
        if(preference.equals(sound)) {
            edit.putBoolean(KEY_SOUND, (Boolean) newValue);
        }
        else if(preference.equals(ballPointer)) {
            edit.putBoolean(KEY_BALLPOINTER, (Boolean) newValue);
        }
        else if(preference.equals(autoSwitch)) {
            edit.putBoolean(KEY_AUTOSWITCH, (Boolean) newValue);
        }
        else if(preference.equals(autoTackle)) {
            edit.putBoolean(KEY_AUTOTACKLING, (Boolean) newValue);
        }
        else if(preference.equals(transparentLines)) {
            edit.putBoolean(KEY_TRANSPARENT, (Boolean) newValue);
        }
        else if(preference.equals(gameSpeed)) {
            // The list supplies its entry value as a String, which must parse as an int and match
            // the index order getSpeedSetting restores.
            edit.putInt(KEY_GAMESPEED, Integer.valueOf((String) newValue));
        }
        else if(preference.equals(port)) {
            int newPort;
            
            try {
                 // The edit field delivers the typed text as a String, so letters or an empty
                 // entry end in the catch branch.
                 newPort = Integer.valueOf((String) newValue);
            }
            catch(NumberFormatException nfe) {
                Toast.makeText(this, R.string.wrong_port_format, 
                        Toast.LENGTH_SHORT).show();
                // Returning false rejects the change, so the field keeps its old text and no edit
                // is committed.
                return accepted;
                }
            
            // Accepts 1024 to 49151 inclusive; for example, 80 and 50000 are rejected, and the
            // default 49000 is accepted.
            if(newPort < 1024 || newPort > 49151) {
                Toast.makeText(this, R.string.wrong_port_number, 
                        Toast.LENGTH_SHORT).show();
                return accepted;
            }
            else {
                edit.putInt(KEY_PORT, newPort);
                // Both UDP endpoints are stopped once a valid new port is put in the editor; it is
                // committed just below.
                UdpIn.stop();
                UdpOut.stop();
            }
        }
        
        // commit writes synchronously, and this one call saves whichever key the branch above put.
        edit.commit();
        accepted = true;
        
        return accepted;
    }
    
    /**
     * The only writer of KEY_IP here; getIp reads it back.
     */
    static void saveIp(SharedPreferences prefs, String ip) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_IP, ip);
        edit.commit();
    }

    /**
     * The default is false; the value read is committed back, so each call writes to storage even
     * when nothing changes.
     */
    static boolean getBallPointer(SharedPreferences prefs) {
        boolean pointer = prefs.getBoolean(KEY_BALLPOINTER, false);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_BALLPOINTER, pointer);
        edit.commit();
        return pointer;
    }
    
    static boolean getAutoSwitch(SharedPreferences prefs) {
        boolean auto = prefs.getBoolean(KEY_AUTOSWITCH, false);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_AUTOSWITCH, auto);
        edit.commit();
        return auto;
    }
    
    public static boolean getAutoTackling(SharedPreferences prefs) {
        boolean auto = prefs.getBoolean(KEY_AUTOTACKLING, true);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_AUTOTACKLING, auto);
        edit.commit();
        return auto;
    }
    
    static boolean getTransparentLines(SharedPreferences prefs) {
        boolean auto = prefs.getBoolean(KEY_TRANSPARENT, true);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_TRANSPARENT, auto);
        edit.commit();
        return auto;
    }
    
    static String getIp(SharedPreferences prefs) {
        String ip = prefs.getString(KEY_IP, DEF_IP);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(KEY_IP, ip);
        edit.commit();
        return ip;
    }

    static boolean getSound(SharedPreferences prefs) {
        boolean sound = prefs.getBoolean(KEY_SOUND, true);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(KEY_SOUND, sound);
        edit.commit();
        return sound;
    }
    
    /**
     * The default here is 10, while incVolume and decVolume default to 60 percent of
     * Sounds.maxVol, truncated to an int; the first of these to run on an empty file stores its
     * own default.
     */
    public static int getVolume(SharedPreferences prefs) {
        int volume = prefs.getInt(KEY_VOLUME, 10);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_VOLUME, volume);
        edit.commit();
        return volume;
    }
    
    public static int getPort(SharedPreferences prefs) {
        int port = prefs.getInt(KEY_PORT, 49000);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_PORT, port);
        edit.commit();
        return port;
    }
    
    public static int incVolume(SharedPreferences prefs) {
        int volume = prefs.getInt(KEY_VOLUME, (int)(Sounds.maxVol*0.6));
        SharedPreferences.Editor edit = prefs.edit();
        // Adds one, then caps at Sounds.maxVol, so a volume already at the maximum stays there.
        if(++volume > Sounds.maxVol) volume = Sounds.maxVol;
        edit.putInt(KEY_VOLUME, volume);
        edit.commit();
        return volume;
    }
    
    public static int decVolume(SharedPreferences prefs) {
        int volume = prefs.getInt(KEY_VOLUME, (int)(Sounds.maxVol*0.6));
        SharedPreferences.Editor edit = prefs.edit();
        // Subtracts one, then floors at zero, so a stored 0 becomes -1 and is set back to 0.
        if(--volume < 0) volume = 0;
        edit.putInt(KEY_VOLUME, volume);
        edit.commit();
        return volume;
    }
    
    static int getSpeedSetting(SharedPreferences prefs) {
        int gameTime = prefs.getInt(KEY_GAMESPEED, 1);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_GAMESPEED, gameTime);
        edit.commit();
        return gameTime;
    }
    
    /**
     * Maps the stored speed index to an offset: 0 gives 250, 1 gives 0 and 2 gives -250; any other
     * stored index also gives 0.
     */
    public static int getSpeed(SharedPreferences prefs) {
        int gameTime = getSpeedSetting(prefs);
        int speed = 0;
        
        switch(gameTime) {
        case 0:
            speed = 250;
            break;
        case 1:
            speed = 0;
            break;
        case 2:
            speed = -250;
            break;
        }
        
        return speed;
    }
    
    /**
     * Maps each of the five GameType constants to its difficulty key; getFoulsKey and getLenKey
     * follow the same pattern for their keys.
     */
    public static String getDiffKey(GameType type) {
        String set = new String();
        
        switch(type) {
        case CHALLENGE:
            set = KEY_DIFFICULTY_CHL;
            break;
        case CHAMPION:
            set = KEY_DIFFICULTY_CUP;
            break;
        case FRIENDLY:
            set = KEY_DIFFICULTY_FRD;
            break;
        case NETWORK:
            set = KEY_DIFFICULTY_NET;
            break;
        case LEAGUE:
            set = KEY_DIFFICULTY_LEG;
            break;
        }
        
        return set;
    }
    
    public static String getFoulsKey(GameType type) {
        String set = new String();
        
        switch(type) {
        case CHALLENGE:
            set = KEY_FOULS_CHL;
            break;
        case CHAMPION:
            set = KEY_FOULS_CUP;
            break;
        case FRIENDLY:
            set = KEY_FOULS_FRD;
            break;
        case NETWORK:
            set = KEY_FOULS_NET;
            break;
        case LEAGUE:
            set = KEY_FOULS_LEG;
            break;
        }
        
        return set;
    }
    
    public static String getLenKey(GameType type) {
        String set = new String();
        
        switch(type) {
        case CHALLENGE:
            set = KEY_GAMETIME_CHL;
            break;
        case CHAMPION:
            set = KEY_GAMETIME_CUP;
            break;
        case FRIENDLY:
            set = KEY_GAMETIME_FRD;
            break;
        case NETWORK:
            set = KEY_GAMETIME_NET;
            break;
        case LEAGUE:
            set = KEY_GAMETIME_LEG;
            break;
        }
        
        return set;
    }
    
    /**
     * LEAGUE always returns true without reading or writing storage; other types default to false,
     * and the value is stored back under their own key.
     */
    static boolean getFouls(SharedPreferences prefs, GameType type) {
        boolean foul = false;
        
        if(type == GameType.LEAGUE)
            foul = true;
        else {
            String set = getFoulsKey(type);
            foul = prefs.getBoolean(set, false);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(set, foul);
            edit.commit();
        }
        
        return foul;
    }
    
    /**
     * The default is EASY's ordinal, 0; a stored int outside 0 to 2 makes the values() lookup
     * throw ArrayIndexOutOfBoundsException.
     */
    public static DiffType getDifficulty(SharedPreferences prefs, GameType type) {
        String set = getDiffKey(type);
        int diff = prefs.getInt(set, DiffType.EASY.ordinal());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(set, diff);
        edit.commit();
        return DiffType.values()[diff];
    }
    
    /**
     * Returns the raw length index for the type, defaulting to 0, which getLength then converts.
     */
    public static int getLengthSetting(SharedPreferences prefs, GameType type) {
        String set = getLenKey(type);
        int gameTime = prefs.getInt(set, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(set, gameTime);
        edit.commit();
        return gameTime;
    }
    
    /**
     * Only the cup mode has a layout key; the default is 0, and it is stored back like the other
     * settings.
     */
    static int getTeamsLayout(SharedPreferences prefs) {
        int layout = prefs.getInt(KEY_LAYOUT_CUP, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(KEY_LAYOUT_CUP, layout);
        edit.commit();
        
        return layout;
    }
    
    /**
     * Converts the stored length index: 0 gives 2, 1 gives 3, 2 gives 4, 3 gives 6 and 4 gives 9;
     * any other index keeps the starting value of 3.
     */
    public static int getLength(SharedPreferences prefs, GameType type) {
        int gameTime = getLengthSetting(prefs, type);
        int realLength = 3;
        
        switch(gameTime) {
        case 0:
            realLength = 2;
            break;
        case 1:
            realLength = 3;
            break;
        case 2:
            realLength = 4;
            break;
        case 3:
            realLength = 6;
            break;
        case 4:
            realLength = 9;
            break;
        }
        
        return realLength;
    }
}
