/*
 * Builds team and player parameters from two sources: the bundled teams XML resource and a
 * user-made team saved in the "footballPreferences" shared preferences. getTeam walks the XML with
 * a pull parser until it meets a team whose raw or localized name and group both match, and
 * collects that team's pl children. If nothing matches, it falls back to saved team 0 through
 * getMyTeamName and getMyTeam, which reads each player slot with loadPlayer. getTeams and
 * getAveragePoints reduce teams to a single PlayerParams that holds skill averages over 11
 * players.
 */
package elbenia.football.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import elbenia.football.R;
import elbenia.football.game.Player;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TeamsXml {

	public static final int TEAMS_NUM = 32;
	/**
	 * The prefix already holds the package and resource type, so getIdentifier below is called
	 * with null type and package.
	 */
	private static String stringsPack = "elbenia.football:string/";

	/**
	 * Looks up a string resource named after the raw team name. The input comes back unchanged
	 * when the context or resources are null, when getString throws (getIdentifier yields 0 for an
	 * unknown name), or when the string is empty.
	 */
	public static String getLocalizedTeamname(Context context, String teamName) {
		if (context != null) {
			Resources resources = context.getResources();
			if (resources != null) {
				int sid = resources.getIdentifier(stringsPack + teamName, null, null);
				String tname = null;
				try {
					tname = context.getString(sid);
				} catch(Exception ex) {
					return teamName;
				}
				if (tname != null && !tname.equals("")) {
					teamName = tname; 
				}
			}
		}		
		return teamName;
	}
	
	public static String getMyTeamName(Context context, int teamNr) {
    	// Keys follow the "myteamN." scheme shared with getMyTeam and loadPlayer; for example,
    	// teamNr 0 reads "myteam0.saved" and "myteam0.name".
    	SharedPreferences myPreferences = context.getSharedPreferences("footballPreferences", Context.MODE_PRIVATE);
    	String teamName = "";
    	String myteam = "myteam" + String.valueOf(teamNr) + ".";

    	// The name is read only when the saved flag is true; otherwise the empty string is
    	// returned.
    	if (myPreferences.getBoolean(myteam + "saved", false)) {
    		teamName = myPreferences.getString(myteam + "name", context.getString(R.string.my_team_name));
    	}
    	return teamName;
    }
	
	/**
	 * Unlike getMyTeamName, this does not check the saved flag. Absent colors and outfit default
	 * to 0, and the name defaults to the R.string.my_team_name resource.
	 */
	public static TeamParams getMyTeam(Context context, int teamNr){
    	SharedPreferences myPreferences = context.getSharedPreferences("footballPreferences", Context.MODE_PRIVATE);
    	final TeamParams tp = new TeamParams();

    	String myteam = "myteam" + String.valueOf(teamNr) + ".";
		tp.name = myPreferences.getString(myteam + "name", context.getString(R.string.my_team_name));
		tp.pantsColor = myPreferences.getInt(myteam + "shorts", 0);
		tp.mainColor = myPreferences.getInt(myteam + "shirt", 0);
		tp.shirt1Color = myPreferences.getInt(myteam + "strips1", 0);
		tp.shirt2Color = myPreferences.getInt(myteam + "strips2", 0);
		tp.outfitType = myPreferences.getInt(myteam + "outfit", 0);
		int commonHairColor = myPreferences.getInt(myteam + "hair", 0);
		int skinColor = myPreferences.getInt(myteam + "skin", 0);
		tp.players = new ArrayList<PlayerParams>();
		final int PLAYERS_NUM = 11;
		// Slots are read in order and the loop stops at the first unsaved one, so a gap at slot 3
		// drops slots 4 to 10 as well.
		for (int i = 0; i < PLAYERS_NUM; i++) {
			PlayerParams pp = TeamsXml.loadPlayer(myPreferences, teamNr, i, skinColor, commonHairColor);
			if (pp != null) {
				tp.players.add(pp);
			}
			else
				break;
		}
		return tp;
    }
	
	/**
	 * A slot counts as saved only if its "function" key exists. That value is used as an index
	 * into Player.Function.values(). Absent skill or position keys become -1. Skin and hair come
	 * from the team, not the player.
	 */
	public static PlayerParams loadPlayer(SharedPreferences myPreferences, int teamNr, int nr, int skinColor, int hairColor) {
		
		PlayerParams pp;
		String myteam = "myteam" + String.valueOf(teamNr) + ".";
		String playerStr = "player" + String.valueOf(nr) + ".";

    	String playerName = myPreferences.getString(myteam + playerStr + "name", "");
    	int function = myPreferences.getInt(myteam + playerStr + "function", -1);
    	// a player without a stored function is not saved
    	if (function == -1)
    		pp = null;
    	else {
	    	int playerAgility = myPreferences.getInt(myteam + playerStr + "ag", -1);
	    	int playerSpeed = myPreferences.getInt(myteam + playerStr + "sp", -1);
	    	int playerPassing = myPreferences.getInt(myteam + playerStr + "pa", -1);
	    	int playerShooting = myPreferences.getInt(myteam + playerStr + "sh", -1);
	    	int playerBallIntake = myPreferences.getInt(myteam + playerStr + "bi", -1);
	    	int playerBallHandling = myPreferences.getInt(myteam + playerStr + "bh", -1);
	    	int posx = myPreferences.getInt(myteam + playerStr + "x", -1);
	    	int posy = myPreferences.getInt(myteam + playerStr + "y", -1);
	    	// Ball handling is passed before ball intake, the same order getTeam uses.
	    	pp = new PlayerParams(playerName, playerAgility, playerSpeed, playerPassing,
	    			playerShooting, playerBallHandling, playerBallIntake, Player.Function.values()[function], posx, posy, skinColor, hairColor);
    	}
		return pp;
	}
	
	public static TeamParams getTeam(Context context, String selName, boolean useLocalizedName, ArrayList<Integer> group) {
		TeamParams team = null;
		
		// Carries state across parser events: it is set on each team start tag, gates the pl tags,
		// and ends the scan at the matching team's end tag. A later non-matching team resets it,
		// so that team's players are skipped.
		boolean correctTeam = false;
		/* Инициализируем парсер, указав нужный нам xml-файл */
		XmlResourceParser xrp = context.getResources().getXml(R.xml.teams);
		try {
			/* Ищем первый тэг */
			int eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					// if start tag = "team" and name = name
					String tagname = xrp.getName();
					if (tagname.equals("team")) {
						String name = xrp.getAttributeValue(null, "nm");
						// With localization on, selName is compared with the displayed name rather
						// than the raw XML name.
						if (useLocalizedName) {
							String lname = getLocalizedTeamname(context, name);
							correctTeam = lname.equals(selName);
						} else {
							correctTeam = name.equals(selName);
						}
						if (correctTeam) {
							// The group attribute is compared as text with each allowed number's
							// decimal form, so group list [1, 3] accepts "3" but not "03".
							String gr = xrp.getAttributeValue(null, "group");
							correctTeam = false;
							for (Integer grp : group)
								if (String.valueOf(grp).equals(gr)) {
									correctTeam = true;
									break;
								}
							if (correctTeam) {
								String mainColor = xrp.getAttributeValue(null,"mainColor");
								String pantsColor = xrp.getAttributeValue(null,"pantsColor");
								String shirt1Color = xrp.getAttributeValue(null,"shirt1Color");
								String shirt2Color = xrp.getAttributeValue(null,"shirt2Color");
								String outfitType = xrp.getAttributeValue(null,"outfitType");
								
								// Color.parseColor throws IllegalArgumentException on a malformed
								// or missing value, and neither catch below handles it.
								team = new TeamParams(name, Color.parseColor(mainColor), 
										Color.parseColor(pantsColor), 
										Color.parseColor(shirt1Color), 
										Color.parseColor(shirt2Color), 
										Integer.parseInt(outfitType));
							}
						}
					}
					else if (tagname.equals("pl") && correctTeam) {
						String name = xrp.getAttributeValue(null, "nm");
						String agility = xrp.getAttributeValue(null, "ag");
						String speed = xrp.getAttributeValue(null, "sp");
						String passing = xrp.getAttributeValue(null, "pa");
						String shooting = xrp.getAttributeValue(null, "sh");
						String ballHandling = xrp.getAttributeValue(null, "bh");
						String ballIntake = xrp.getAttributeValue(null, "bi");
						String fun = xrp.getAttributeValue(null, "function");
						String px = xrp.getAttributeValue(null, "positionX");
						String py = xrp.getAttributeValue(null, "positionY");
						String skin = xrp.getAttributeValue(null, "skin");
						String hair = xrp.getAttributeValue(null, "hair");
						Player.Function function = Player.Function.GOALKEEPER;
						// Codes other than 0 to 3 leave the GOALKEEPER default. A missing
						// attribute makes Integer.valueOf throw NumberFormatException, which is
						// not caught here.
						switch (Integer.valueOf(fun)) {
						case 0: function = Player.Function.GOALKEEPER; break;
						case 1: function = Player.Function.DEFENDER; break;
						case 2: function = Player.Function.HELPER; break;
						case 3: function = Player.Function.ATTACKER; break;
						}
						PlayerParams pl = new PlayerParams(name, 
								Integer.valueOf(agility).intValue(), 
								Integer.valueOf(speed).intValue(), 
								Integer.valueOf(passing).intValue(), 
								Integer.valueOf(shooting).intValue(), 
								Integer.valueOf(ballHandling).intValue(), 
								Integer.valueOf(ballIntake).intValue(),
								function, 
								Integer.valueOf(px).intValue(), 
								Integer.valueOf(py).intValue(), 
								Color.parseColor(skin), Color.parseColor(hair));
								// team is non-null here because correctTeam is only true after the
								// team was built.
								team.addPlayer(pl);;
						
					}
        		} else if(eventType == XmlPullParser.END_TAG) {
			        // Stopping at the first matching team's end tag means the first match in
			        // document order wins.
			        if (xrp.getName().equals("team") && correctTeam) {
			        	break;
			        }
        		}
        		eventType = xrp.next();
        	}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the parser on every exit, including exceptions that
			// propagate.
			xrp.close();
		}		
		
		// The fallback only covers user team 0, compared by its stored raw name; when that does
		// not match either, null is returned.
		if (team == null) {
	    	String my = getMyTeamName(context, 0);
	    	if (selName.equals(my)) {
	    		team = getMyTeam(context, 0);
	    	}
		}
	    	
        return team;
	}

	/**
	 * The sum is always divided by 11, whatever the player count: nine players with a shooting
	 * total of 630 give (int)(630 / 11.0F) = 57, not 70. Position and colors are left at 0.
	 */
	public static PlayerParams getAveragePoints(TeamParams team) {
		int agility = 0, speed = 0, passing = 0, shooting = 0, ballIntake = 0, ballHandling = 0;
		for (PlayerParams p : team.players) {
			shooting += p.shootingPoints;
			passing += p.passingPoints;
			speed += p.speedPoints;
			agility += p.agilityPoints;
			ballIntake += p.ballIntakePoints;
			ballHandling += p.ballHandlingPoints;
		}
		// averaged over a full team of 11 players
		return new PlayerParams("", (int)(agility / 11.0F), (int)(speed / 11.0F), 
				(int)(passing / 11.0F), (int)(shooting / 11.0F), 
				(int)(ballHandling / 11.0F), (int)(ballIntake / 11.0F), Player.Function.ATTACKER, 0,0, 0,0);
	}
	
	/**
	 * Appends one PlayerParams per team in document order, holding the team name and its integer
	 * skill averages, but only for teams whose group is allowed. Because Throwable is caught, a
	 * parse error ends the scan quietly and leaves the entries added so far.
	 */
	public static void getTeams(Context context, ArrayList<PlayerParams> params, ArrayList<Integer> group) {
		XmlResourceParser xrp = context.getResources().getXml(R.xml.teams);
		String gr = "";
		PlayerParams curr = new PlayerParams();
		try {
			int eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					String tagname = xrp.getName();
					if (tagname.equals("team")) {
						String name = xrp.getAttributeValue(null, "nm");
						gr = xrp.getAttributeValue(null, "group");
						// A fresh object is needed for each team because the previous one may
						// already be stored in params.
						curr = new PlayerParams();
						curr.name = name;
					}
					else if (tagname.equals("pl")) {
						String agility = xrp.getAttributeValue(null, "ag");
						String speed = xrp.getAttributeValue(null, "sp");
						String passing = xrp.getAttributeValue(null, "pa");
						String shooting = xrp.getAttributeValue(null, "sh");
						String ballHandling = xrp.getAttributeValue(null, "bh");
						String ballIntake = xrp.getAttributeValue(null, "bi");
						
						curr.agilityPoints += Integer.valueOf(agility).intValue();
						curr.speedPoints += Integer.valueOf(speed).intValue();
						curr.passingPoints += Integer.valueOf(passing).intValue();
						curr.shootingPoints += Integer.valueOf(shooting).intValue();
						curr.ballHandlingPoints += Integer.valueOf(ballHandling).intValue();
						curr.ballIntakePoints += Integer.valueOf(ballIntake).intValue();				
					}
        		} else if(eventType == XmlPullParser.END_TAG) {
			        if (xrp.getName().equals("team")) {
			        	// averaged over a full team of 11 players
			        	curr.agilityPoints /= 11;
			        	curr.speedPoints /= 11;
			        	curr.passingPoints /= 11;
			        	curr.shootingPoints /= 11;
			        	curr.ballHandlingPoints /= 11;
			        	curr.ballIntakePoints /= 11;				        	
			        	// With null params the XML is still scanned, but nothing is collected.
			        	if (params != null) {
				        	for (Integer grp : group) {
								if (String.valueOf(grp).equals(gr)) {
									params.add(curr);
									break;
								}
							}
			        	}
			        	// The group is cleared after each team, so a stale value cannot carry over
			        	// to the next team's end tag.
			        	gr = "";
			        }
        		}
        		eventType = xrp.next();
        	}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable thr) {
			thr.printStackTrace();
		} finally {
			xrp.close();
		}		
	}
}
