/*
 * Plays nine game sound effects through a SoundPool on the music stream. The constructor creates
 * the pool and audio manager, registers each raw resource under a fixed index, and sets the device
 * music volume from the saved preference. playSound then scales each effect by the current music
 * volume and shifts its pitch.
 */
package elbenia.football.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import elbenia.football.Prefs;
import elbenia.football.R;
import elbenia.football.views.MainGameView;

import java.util.HashMap;

public class Sounds {
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
    private AudioManager  mAudioManager;
    private Context mContext;
    public static int maxVol;
    public SharedPreferences prefs;

	public Sounds(Context context) {
        prefs = context.getSharedPreferences("footballPreferences", 0);
        int volume = Prefs.getVolume(prefs);
        
		// Must run before addSound, since it creates the pool and the index map that addSound
		// fills.
		initSounds(context);
		addSound(0, R.raw.kick1);
		addSound(1, R.raw.slide1);
		addSound(2, R.raw.touch1);
		addSound(3, R.raw.ground1);
		addSound(4, R.raw.applaus1);
		addSound(5, R.raw.bar1);
		addSound(6, R.raw.whistle1);
		addSound(7, R.raw.whistle2);
		addSound(8, R.raw.kick2);
        updateVolume(volume);
	}

	public void addSound(int Index,int SoundID)
	{
		// Maps the index to the pool's sound ID. Any index not added here makes playSound throw
		// when it unboxes the null map lookup.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}

	public void initSounds(Context context) {
		mContext = context;
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0); 
		mSoundPoolMap = new HashMap<Integer, Integer>(); 
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// Static, so every Sounds instance shares the last value read.
		maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
    
    public void updateVolume(int volume)
    {
        // Changes the device's music stream volume itself, not only these effects.
        mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume, 0 );
    }
	
	public void playSound(int index) {
		// Example: a volume of 6 out of a maximum of 15 plays at 0.4 on both channels. Pitch is
		// 1.0 to 1.1, or 0.33 to 0.43 while the game is in slow mode.
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float pitch = (MainGameView.slowMode ? 0.33f : 1.0f) + (float) Math.random() * 0.1f;
		mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, pitch);
	}	

	public void kick() {
		playSound(0);
	}

	public void shoot() {
		playSound(8);
	}
	
	public void slide() {
		playSound(1);
	}

	public void touch() {
		playSound(2);
	}

	public void ground() {
		playSound(3);
	}

	public void applaus() {
		playSound(4);
	}

	public void bar() {
		playSound(5);
	}

	public void whistleShort() {
		playSound(6);
	}

	public void whistleLong() {
		playSound(7);
	}
}
