/*
 * Stores and reads match replays as files in a folder on external storage. A replay starts with a
 * header: the TFR tag bytes, a version byte, both team names, then each team's colors, outfit, and
 * its players' looks and names. teamsToBuf writes the version 4 layout, while getTeamsParams reads
 * versions 1 to 4. getVersion and getTeams look only at the header, rewinding the buffer first.
 * Each method that takes a file name expects a bare name and adds the folder and EXTENSION itself.
 */
package elbenia.football.misc;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import elbenia.football.R;
import elbenia.football.game.Player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class Replays {
	/**
	 * Appended to the external storage path by getFolder, hence the slashes at both ends.
	 */
	public static final String FOLDER = "/TinyFootball/";
	public static final String EXTENSION = ".tfr";
	/**
	 * Written by teamsToBuf; getTeamsParams has a layout branch for each version from 1 to 4.
	 */
	public static final byte VERSION = 4;
	
	/**
	 * File.length gives 0 when the file does not exist.
	 */
	public static long getFileSize(String name) {
		File file = new File(getFolder() + name + EXTENSION);
		return file.length();
	}
	
	public static String getLastMod(String name) {
		File file = new File(getFolder() + name + EXTENSION);
		 Date dat = new Date(file.lastModified());
		 return dat.toLocaleString();
	}
	
	/**
	 * Reads the whole file into one array and wraps it. Returns null if the file cannot be read or
	 * reading throws.
	 */
	public static ByteBuffer getReplayData(String name) {
		ByteBuffer out;
		File file = new File(getFolder() + name + EXTENSION);
		if (file.canRead()) {
			try {
				FileInputStream input = new FileInputStream(file);

				byte[] buf = new byte[(int) file.length()];
				input.read(buf);
				out = ByteBuffer.wrap(buf);
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				out = null;
			}
		} else {
			out = null;
		}
		return out;
	}
	
	/**
	 * Layout: TFR, the version, then each name as a length byte followed by the name bytes in the
	 * platform charset. Then, per team: four int colors, the outfit byte, a player-count byte and,
	 * per player, the function ordinal byte, skin and hair ints and a length-prefixed name. The
	 * reader takes lengths and counts as signed bytes, so only names up to 127 bytes and up to 127
	 * players read back. The buffer must have room for all of it, or put throws.
	 */
	public static void teamsToBuf(TeamParams teamLeft, TeamParams teamRight,
			ByteBuffer buf) {
		buf.put("TFR".getBytes());
		buf.put(VERSION);
		buf.put((byte) teamLeft.name.getBytes().length);
		buf.put(teamLeft.name.getBytes());
		buf.put((byte) teamRight.name.getBytes().length);
		buf.put(teamRight.name.getBytes());
		
		buf.putInt(teamLeft.mainColor);
		buf.putInt(teamLeft.pantsColor);
		buf.putInt(teamLeft.shirt1Color);
		buf.putInt(teamLeft.shirt2Color);
		buf.put((byte) teamLeft.outfitType);
		buf.put((byte) teamLeft.players.size());
		for (PlayerParams pp : teamLeft.players) {
			buf.put((byte) pp.function.ordinal());			
			buf.putInt(pp.skin);
			buf.putInt(pp.hair);
			buf.put((byte) pp.name.getBytes().length);
			buf.put(pp.name.getBytes());
		}
		
		buf.putInt(teamRight.mainColor);
		buf.putInt(teamRight.pantsColor);
		buf.putInt(teamRight.shirt1Color);
		buf.putInt(teamRight.shirt2Color);
		buf.put((byte) teamRight.outfitType);
		buf.put((byte) teamRight.players.size());
		for (PlayerParams pp : teamRight.players) {
			buf.put((byte) pp.function.ordinal());
			buf.putInt(pp.skin);
			buf.putInt(pp.hair);
			buf.put((byte) pp.name.getBytes().length);
			buf.put(pp.name.getBytes());
		}
	}
	
	/**
	 * Returns 0 for a null buffer, a buffer under 4 bytes, or one without the TFR tag. Otherwise
	 * it returns the version byte and leaves the position just after it.
	 */
	public static byte getVersion(ByteBuffer bb) {
		byte ret = 0;
		if (bb == null || bb.limit() < 4)
			return ret;
		bb.rewind();

		byte t = bb.get();
		byte f = bb.get();
		byte r = bb.get();
		if (t != 'T' || f != 'F' || r != 'R')
			return ret;
		
		ret = bb.get();
		return ret;
	}
	
	/**
	 * Fills the given teams in place from a replay header. The names read here only drive the
	 * version 1 lookup and are not stored in the teams. On a bad tag or an unknown version,
	 * nothing in the teams changes. Player entries are added to whatever lists the teams already
	 * hold.
	 */
	public static void getTeamsParams(Context context, ByteBuffer bb, TeamParams teamLeft,
			TeamParams teamRight) {
		bb.rewind();

		byte t = bb.get();
		byte f = bb.get();
		byte r = bb.get();
		if (t != 'T' || f != 'F' || r != 'R')
			return;

		byte version = bb.get();
		
		int len = bb.get();
		byte tmp[] = new byte[len];
		bb.get(tmp, 0, len);
		String left = new String(tmp);
		len = bb.get();
		tmp = new byte[len];
		bb.get(tmp, 0, len);
		String right = new String(tmp);

		// Version 1 holds only the names, so colors and players come from TeamsXml for each name.
		// The players list is the looked-up team's own list object, assigned by reference.
		if (version == 1) {
			ArrayList<Integer> gr = new ArrayList<Integer>();
			gr.add(new Integer(1));
			gr.add(new Integer(2));
			gr.add(new Integer(4));

			{
				TeamParams tl = TeamsXml.getTeam(context, left, false, gr);
				teamLeft.mainColor = tl.mainColor;
				teamLeft.pantsColor = tl.pantsColor;
				teamLeft.shirt1Color = tl.shirt1Color;
				teamLeft.shirt2Color = tl.shirt2Color;
				teamLeft.outfitType = tl.outfitType;
				teamLeft.players = tl.players;
			}

			{
				TeamParams tr = TeamsXml.getTeam(context, right, false, gr);
				teamRight.mainColor = tr.mainColor;
				teamRight.pantsColor = tr.pantsColor;
				teamRight.shirt1Color = tr.shirt1Color;
				teamRight.shirt2Color = tr.shirt2Color;
				teamRight.outfitType = tr.outfitType;
				teamRight.players = tr.players;
			}
		} else if (version == 2) {
			int hair = bb.getInt();
			int skin = bb.getInt();
			
			int main = bb.getInt();
			int pants = bb.getInt();
			int shirt1 = bb.getInt();
			int shirt2 = bb.getInt();
			byte outfit = bb.get();
			teamLeft.mainColor = main;
			teamLeft.pantsColor = pants;
			teamLeft.shirt1Color = shirt1;
			teamLeft.shirt2Color = shirt2;
			teamLeft.outfitType = outfit;
			for (int i = 0; i < 11; i++) {
				// The byte is used as an index into Function.values(), so it must be an ordinal of
				// the same enum order.
				Player.Function fun = Player.Function.values()[bb.get()];
				len = bb.get();
				tmp = new byte[len];
				bb.get(tmp, 0, len);
				String name = new String(tmp);
				// All points are zero, so every replay player gets the base play values; only
				// looks, name and function carry over.
				teamLeft.addPlayer(new PlayerParams(name, 0, 0, 0, 0, 0, 0,
						fun, 0, 0, skin, hair));
			}
			
			int hairR = bb.getInt();
			int skinR = bb.getInt();
			
			int mainR = bb.getInt();
			int pantsR = bb.getInt();
			int shirt1R = bb.getInt();
			int shirt2R = bb.getInt();
			byte outfitR = bb.get();
			teamRight.mainColor = mainR;
			teamRight.pantsColor = pantsR;
			teamRight.shirt1Color = shirt1R;
			teamRight.shirt2Color = shirt2R;
			teamRight.outfitType = outfitR;
			for (int i = 0; i < 11; i++) {
				Player.Function fun = Player.Function.values()[bb.get()];				
				len = bb.get();
				tmp = new byte[len];
				bb.get(tmp, 0, len);
				String name = new String(tmp);
				teamRight.addPlayer(new PlayerParams(name, 0, 0, 0, 0, 0, 0,
						fun, 0, 0, skinR, hairR));
			}
		} else if (version == 3) {
			int main = bb.getInt();
			int pants = bb.getInt();
			int shirt1 = bb.getInt();
			int shirt2 = bb.getInt();
			byte outfit = bb.get();
			teamLeft.mainColor = main;
			teamLeft.pantsColor = pants;
			teamLeft.shirt1Color = shirt1;
			teamLeft.shirt2Color = shirt2;
			teamLeft.outfitType = outfit;
			for (int i = 0; i < 11; i++) {
				Player.Function fun = Player.Function.values()[bb.get()];				
				int skin = bb.getInt();
				int hair = bb.getInt();
				len = bb.get();
				tmp = new byte[len];
				bb.get(tmp, 0, len);
				String name = new String(tmp);
				teamLeft.addPlayer(new PlayerParams(name, 0, 0, 0, 0, 0, 0,
						fun, 0, 0, skin, hair));
			}
			int mainR = bb.getInt();
			int pantsR = bb.getInt();
			int shirt1R = bb.getInt();
			int shirt2R = bb.getInt();
			byte outfitR = bb.get();
			teamRight.mainColor = mainR;
			teamRight.pantsColor = pantsR;
			teamRight.shirt1Color = shirt1R;
			teamRight.shirt2Color = shirt2R;
			teamRight.outfitType = outfitR;
			for (int i = 0; i < 11; i++) {
				Player.Function fun = Player.Function.values()[bb.get()];				
				int skin = bb.getInt();
				int hair = bb.getInt();
				len = bb.get();
				tmp = new byte[len];
				bb.get(tmp, 0, len);
				String name = new String(tmp);
				teamRight.addPlayer(new PlayerParams(name, 0, 0, 0, 0, 0, 0,
						fun, 0, 0, skin, hair));
			}
		} else if (version == 4) {
			int main = bb.getInt();
			int pants = bb.getInt();
			int shirt1 = bb.getInt();
			int shirt2 = bb.getInt();
			byte outfit = bb.get();
			byte leftCount = bb.get();
			teamLeft.mainColor = main;
			teamLeft.pantsColor = pants;
			teamLeft.shirt1Color = shirt1;
			teamLeft.shirt2Color = shirt2;
			teamLeft.outfitType = outfit;
			for (int i = 0; i < leftCount; i++) {
				Player.Function fun = Player.Function.values()[bb.get()];				
				int skin = bb.getInt();
				int hair = bb.getInt();
				len = bb.get();
				tmp = new byte[len];
				bb.get(tmp, 0, len);
				String name = new String(tmp);
				teamLeft.addPlayer(new PlayerParams(name, 0, 0, 0, 0, 0, 0,
						fun, 0, 0, skin, hair));
			}
			int mainR = bb.getInt();
			int pantsR = bb.getInt();
			int shirt1R = bb.getInt();
			int shirt2R = bb.getInt();
			byte outfitR = bb.get();
			byte rightCount = bb.get();			
			teamRight.mainColor = mainR;
			teamRight.pantsColor = pantsR;
			teamRight.shirt1Color = shirt1R;
			teamRight.shirt2Color = shirt2R;
			teamRight.outfitType = outfitR;
			for (int i = 0; i < rightCount; i++) {
				Player.Function fun = Player.Function.values()[bb.get()];				
				int skin = bb.getInt();
				int hair = bb.getInt();
				len = bb.get();
				tmp = new byte[len];
				bb.get(tmp, 0, len);
				String name = new String(tmp);
				teamRight.addPlayer(new PlayerParams(name, 0, 0, 0, 0, 0, 0,
						fun, 0, 0, skin, hair));
			}
		}
	}
	
	/**
	 * Reads the named replay the same way as getReplayData, returning the whole file or null.
	 */
	public static ByteBuffer openFile(String fileName, FileInputStream fis) {
		ByteBuffer out;
		File file = new File(getFolder() + fileName + EXTENSION);
		if (file.canRead()) {
			try {
				FileInputStream input = new FileInputStream(file);
				
				byte [] buf = new byte[(int) file.length()];
				input.read(buf);
				out = ByteBuffer.wrap(buf);
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				out = null;
			}
		} else {
			out = null;
		}
		return out;
	}

	/**
	 * Returns both team names joined by a space, e.g. "Lions Tigers". Returns null under the same
	 * checks as getVersion.
	 */
	public static String getTeams(ByteBuffer bb) {
		String ret = null;
		if (bb == null || bb.limit() < 4)
			return ret;
		bb.rewind();

		byte t = bb.get();
		byte f = bb.get();
		byte r = bb.get();
		if (t != 'T' || f != 'F' || r != 'R')
			return ret;

		// skip the version byte
		bb.get();
		
		int l1 = bb.get();
		byte[] t1 = new byte[l1];
		bb.get(t1, 0, l1);

		int l2 = bb.get();
		byte[] t2 = new byte[l2];
		bb.get(t2, 0, l2);

		ret = new String(t1) + " " + new String(t2);
		return ret;
	}

	/**
	 * The returned names still end in EXTENSION. File.list returns null if the folder is missing.
	 */
	public static String[] getReplaysList() {
		File fold = new File(getFolder());

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.endsWith(EXTENSION);
			}
		};

		return fold.list(filter);
	}
	
	public static String getFolder() {
		return Environment.getExternalStorageDirectory().toString() + FOLDER;
	}
	
	/**
	 * The result of delete is ignored, so a missing file makes no difference.
	 */
	public static void removeReplay(String fileName) {
		File file = new File(getFolder() + fileName + EXTENSION);
		file.delete();
	}
	
	/**
	 * Creates the file if needed; if it already exists, the output stream truncates it. A toast
	 * shows the full path on success or failure. Returns false only when an exception was caught,
	 * after closing the stream quietly.
	 */
	public static boolean saveReplayToFile(Context ctx, String fileName, byte[] bytes) {
		boolean saved = true;
		FileOutputStream outStream = null;
		try {
			File file = new File(getFolder() + fileName + EXTENSION);
			file.createNewFile();
			outStream = new FileOutputStream(file);
			outStream.write(bytes);
			outStream.flush();
			outStream.close();

			Toast.makeText(ctx, ctx.getString(R.string.replay_saved) + " " + getFolder() + fileName + EXTENSION,
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception ignored) {
				}
			}

			Toast.makeText(ctx, ctx.getString(R.string.problems_saving) + " " + getFolder() + fileName + EXTENSION,
					Toast.LENGTH_LONG).show();
			saved = false;
		}
		return saved;
	}
	
	/**
	 * Creates the folder if it is missing, then builds an unused bare name from the first three
	 * characters of each team, in swapped order for the second half. It appends the lowest number
	 * from 1 not yet taken; e.g. "Lions" v "Tigers" in the first half gives Lio_VS_Tig1, or
	 * Lio_VS_Tig2 if that file exists. Team names shorter than three characters make substring
	 * throw.
	 */
	public static String getFileToSave(boolean firstHalf, String leftTeam, String rightTeam) {
		String name;
		File file;
		File fold = new File(getFolder());
		if (!fold.exists())
			fold.mkdir();

		int n = 1;
		String fn;

		if (firstHalf)
			name = leftTeam.substring(0, 3) + "_VS_" + rightTeam.substring(0, 3);
		else
			name = rightTeam.substring(0, 3) + "_VS_" + leftTeam.substring(0, 3);

		// n is raised after each try, so when the loop ends fn holds the name that was checked
		// last and found free.
		do {
			fn = name + n;
			String fne = fn + EXTENSION;
			String fts = getFolder() + fne;
			file = new File(fts);
			n++;
		} while (file.exists());
		
		return fn;
	}	
}
