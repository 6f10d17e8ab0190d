/*
 * Static helpers for a three-tier football league, all working through one shared LeagueDBAdapter
 * that getDb reopens whenever it is missing or closed. Counters such as the season, the game
 * number and the per-game training allowance are kept as strings in a general key/value store; an
 * empty string means "not set yet" and makes the counter start at its default. For each skill, a
 * deficit sum over uninjured contracted players sets both the price of training and, in the train
 * methods, the odds that a player improves. simulateGame rolls goals tick by tick, calling
 * randomInjuryPenalty for both teams on each tick, then hands the result to saveResult, which pays
 * the teams, lets computer-run opponents train and updates league points in one transaction.
 */
package elbenia.football.league;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.widget.Toast;

import elbenia.football.LeagueTeamList;
import elbenia.football.R;
import elbenia.football.game.Player;
import elbenia.football.misc.PlayerParams;
import elbenia.football.misc.TeamParams;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every member is static, so all callers share the single leagueDb reference and the dialog and
 * thread fields below.
 */
public class General {
	/**
	 * Penalty threshold: a value above REDCARD blocks a player, and randomInjuryPenalty marks a
	 * second card as REDCARD + 2, which decreasePenaltyInjury counts down over two calls (12 to
	 * 11, then 11 reaches REDCARD and is cleared to 0).
	 */
	public static final int REDCARD = 10;
	public static final float PENALTY_MUL = 0.24000001f;
	/**
	 * Scales the injury length computed in randomInjuryPenalty; for example, a scaled base of 10
	 * gives 10 * 0.34 + 1 = 4 after truncation.
	 */
	public static final float INJURY_MUL = 0.34f;

	/**
	 * Number of players inserted by generatePlayers.
	 */
	public static final int LEAGUE_PLAYERS = 900;
	/**
	 * Teams per tier; generateTeams creates three tiers of this size, and saveResult uses it to
	 * derive the maximum season points, 3 * 2 * (10 - 1) = 54.
	 */
	public static final int LEAGUE_TEAMS = 10;
	/**
	 * Matches setupGames, which produces 10 * (5 + 4) = 90 game numbers, 0 to 89, each with one
	 * game per tier.
	 */
	public static final int LEAGUE_GAMES = 90;

	public static final int L1_BON1_MON = 5000000;
	public static final int L1_BON2_MON = 2000000;
	/**
	 * The *_MON values are the starting money given to each team of tiers 1, 2 and 3 in
	 * generateTeams.
	 */
	public static final int L1_MON = 30000000;

	public static final int L2_BON1_MON = 1500000;
	public static final int L2_BON2_MON = 1000000;
	public static final int L2_MON = 8000000;

	public static final int L3_BON1_MON = 700000;
	public static final int L3_BON2_MON = 400000;
	public static final int L3_MON = 1300000;

	public static final int MIN_PLRS = 16;
	/**
	 * Value restored by resetTrainings and the number of whatToTrain calls per computer-run team
	 * after each match in saveResult.
	 */
	public static final int TRAININGS = 1;
	/**
	 * Value restored by resetOActivity and used as the default when the "oactivity" key is empty.
	 */
	public static final int OACTIVITY = 1;

	public static final String RC = "RC";
	public static final String YC = "YC";
	public static final String INJ = "INJ";

	/**
	 * Shared adapter, replaced by dbOpen and reopened by getDb when it has been closed; it starts
	 * null, so dbClose before any open fails.
	 */
	private static LeagueDBAdapter leagueDb;
	public static ProgressDialog wait = null;
	public static Thread thr;

	/**
	 * Math.random() is below 1, so each channel truncates to 0..255 and stays within the range
	 * Color.rgb accepts.
	 */
	public static int getRandomColor() {
		int r = (int) (Math.random() * 256);
		int g = (int) (Math.random() * 256);
		int b = (int) (Math.random() * 256);
		return Color.rgb(r, g, b);
	}

	/**
	 * Builds a new array on every call; its 30 names equal three tiers of LEAGUE_TEAMS.
	 */
	public static String[] getTeams() {
		String[] a = { "Eagles", "SM United", "Real DC", "Werewolves", "Masteros", "Foxes", "Mavericks", "Elephants",
				"BA Athletic", "Grotts", "Samosan", "FC Milton", "Turtles", "DA Jaguars", "Gears", "Mechanics",
				"Carpenters", "Doctors", "Splinters", "Bombs", "Neighbours", "Ghosts", "Opera", "Silesian", "RKS Huwdu",
				"Mafia", "Assasins", "Legends", "Radiators", "Bears" };
		return a;
	}

	/**
	 * One capital letter per alphabet position, A to Z, in a new array on each call.
	 */
	public static String[] getInitials() {
		String[] a = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z" };
		return a;
	}

	/**
	 * A new array on every call; several surnames occur more than once (for example a whole run
	 * starting at "Blakemore" is listed twice), so a random pick can repeat a name even if
	 * distinct indexes are used.
	 */
	public static String[] getNames() {
		String[] a = { "Wilder", "Macauley", "Savery", "Wilburn", "Rodwell", "Casto", "Englert", "Osher", "Portoso",
				"Traebert", "Dickerson", "Merrow", "Rundlett", "Topulos", "Perlak", "Parenti", "Theodore", "Larsen",
				"Mayr", "Hoyt", "Geer", "Alvaro", "Maccormac", "Bosch", "Glendon", "Brimacombe", "Hoijer", "Dalgarno",
				"Kral", "Lovison", "Huntington", "Perrin", "Murray", "Watkins-Sterling", "Steutel", "Hergenroether",
				"Reinhardt", "Depaul", "Gersch", "Tulikangas", "Kaganoff", "Sullivan", "Lantieri", "Laplume", "Voss",
				"Collat", "Ivanciw", "Vardaman", "Kirby", "Shuppert", "Lavallee", "Stolfi", "Sobel", "Barro",
				"Wetterstrom", "Condodina", "Cherniack", "Gustafson", "Hastings", "Nagasawa", "Tishman", "Schleifer",
				"Gladen", "Loeb", "Renner", "Curlin", "Vaillant", "Kuldell", "Huggan", "Du", "Onderdonk", "Glaeser",
				"Clare", "Buckland", "Burer", "Mccluskey", "Shoesmith", "Di", "Flaxman", "Chiassino", "Pacholok",
				"Varshney", "McCullough", "Sezer", "Moore", "Guerrini", "Newfeld", "Brien", "Piasta", "Stefai", "Boyum",
				"Ebralidse", "Maybank", "Duesenberry", "Rowse", "Sinoff", "Deacon", "Herzberg", "Weinreb",
				"Poot-Herrera", "Muliere", "Mohammadzadeh", "Barnett", "Schlesinger", "Ragusa", "Clain", "Hawke",
				"Malmon", "Hercod", "Osteen", "Polumbaum", "Bentkover", "Meany", "Forde", "Sykes", "Demarinis", "Nofal",
				"Lincoln", "Gershovich", "Dean", "Zinfon", "Rowse", "Belair", "Meselson", "Lukas", "Lavoie", "Barker",
				"Kinnamon", "Nekrich", "Noremberg", "Ouchark", "Rasanen", "Mercier", "Dong", "Hagen", "Treadwell",
				"Routh", "Dominguez", "Olesen", "Halliburton", "Chance", "Castagna", "Bibby", "Featherson", "Gine",
				"Schiano", "Shupack", "Cassels", "Lutes", "Riegler", "Grenon", "Lovegreen", "Lewontin", "Hostage",
				"Casey", "Bedard", "Tuohy", "Coughlin", "Lindemann", "Malone", "Slaner", "Cui", "Foran", "Joly",
				"Iverson", "O'gara", "Gozoule", "Cuno", "Jost", "Austen", "Macmahon", "Weiss", "Sobeck", "Spingel",
				"Stevenson", "Gupta", "Audet", "Leger", "Kalkofen", "Habbal", "Ruprecht", "Badwey", "Cortee", "Nygaard",
				"Haver", "Kaufman", "Kuliopulos", "Allaback", "Dayton", "Parnas", "Poma", "Korn", "Dussault", "Marcus",
				"Digard", "Boyd", "Pritsinas", "Rheingold", "Chackel", "Christo", "Salmond", "Perry", "Buchanan",
				"Montgomery", "Maclachlan", "Wynne", "Yatteau", "Mazzola", "Krotki", "Irvine", "Wacquant", "Elbourne",
				"Kim", "Caler", "Tsu", "Soler", "Maurois", "Blakemore", "Lizardo", "Canal", "Schippers", "Nill",
				"Parrott", "Zimmer", "Wald", "Leonardi", "Derman", "Pinnelli", "Zitkus", "Pasko", "Bowlby", "Spanier",
				"Suttell", "Thanos", "Stockly", "Heft", "Umani", "Star", "Schopf", "Hanssen", "Treadway", "Perold",
				"Card", "Caligor", "Mahler", "Zei", "Kennedy", "Bisho", "Bertoluzza", "Zakarian", "Danieli", "Stilgoe",
				"Myerson", "Templeton", "Stalnaker", "Mazzeo", "Hladky", "Blackwell", "Figueroa", "Hettlinger",
				"Rookard", "Hauser", "Driscoll", "Nadal-Ginard", "Faioes", "Broca", "Mccole", "Capozzoli", "Mccoubrey",
				"Burleson", "Mell", "Marques", "Mccormack", "Sheehan", "Oettinger", "Keeper", "Kalupa", "Luyendyk",
				"Capewell", "Viana", "Mauch", "Mcphee", "Sieks", "Bastard", "Bellhouse", "Marston", "Sieminowski",
				"Baginski", "Bergs", "Worobey", "Blood", "Glants", "Dempsey", "Cumberworth", "Blake", "Newton",
				"Mccree", "Ogston", "Salawitch", "Coble", "Sam", "Harrus", "Ratiglia", "Hager", "Currier", "Hill",
				"Shearron", "Neden", "Vomacka-Decker", "Wechsler", "Matthaei", "Lestition", "Ma", "Holden", "Marra",
				"Blakemore", "Lizardo", "Canal", "Schippers", "Nill", "Parrott", "Zimmer", "Wald", "Leonardi", "Derman",
				"Pinnelli", "Zitkus", "Pasko", "Bowlby", "Spanier", "Suttell", "Thanos", "Stockly", "Heft", "Umani",
				"Star", "Schopf", "Hanssen", "Treadway", "Perold", "Card", "Caligor", "Mahler", "Zei", "Kennedy",
				"Bisho", "Bertoluzza", "Zakarian", "Danieli", "Stilgoe", "Myerson", "Templeton", "Stalnaker", "Mazzeo",
				"Hladky", "Blackwell", "Figueroa", "Hettlinger", "Rookard", "Hauser", "Driscoll", "Nadal-Ginard",
				"Faioes", "Broca", "Spicer", "Alwin", "Tricoli", "Will", "Odle", "Mahoney", "Toste", "Friesen",
				"Vanburen", "Shell", "Petersen", "Laman", "Levasseur", "Hyatt", "Proietti", "Montoya", "Johns", "Hager",
				"Bardoness", "Affricano", "Collier", "Cleary", "Hankey", "Kinsley", "Crim", "Nasca", "SanAntonio",
				"Stauffer", "Kass", "Mcmillan", "Garboczi", "Friar", "Meurer", "Derman", "Etheridge", "Estrella",
				"Saba", "Clopton", "Martinez-Ramos", "Petroff", "Zeckhauser", "Esser", "Cua-Bernard", "Lazarus",
				"Pawloski", "Tuohy", "Calvert", "Calverley", "Fell", "Moliere", "Arthur", "Kolter", "Careghini",
				"Dunning", "Dostoyevsky", "Gallant", "Karzen", "Weiler", "Denzel", "DeLima", "Tays", "Freeman",
				"Eccles", "Medina", "Nagy", "Inge", "Westheimer", "Marsh-Armstrong", "Lage", "Woodill", "Scannell",
				"Tsuang", "Ramamurthy", "Withka", "Casas", "Bob", "Kemmett", "Guss", "Filman", "Fargo", "Xue",
				"Gambale", "Ricciardi", "Brumfield", "Manfredi", "Zakarian", "Hylton", "Akaishi", "Vlachoutsicos",
				"Nederhoff", "Afzal-Khan", "Shields", "Manser", "El-Dahdah", "Husock", "Custis", "Parkinson", "Harty",
				"Snell", "Cazzola", "Krotki", "An", "Elion", "Pasta", "Gaskell", "Rosenwald", "Gualtieri",
				"Ribeirinha-Braga", "Ladd", "Polacek", "Lofaro", "Barns", "Codrescu", "Ghellini", "Belanger",
				"Buccelli", "Wallander", "Marubini", "Arbia", "Haslett", "Akchurin", "Wisniewski", "Legendre",
				"Gaccione", "Davidian", "Michelman", "Jensen", "Desrosiers", "Cassesso", "Federman", "Halliburton",
				"Mortilla", "Forrester", "Morey", "Galluccio", "Milenkovic", "Helperin", "Oro", "Guereca", "Taborsky",
				"Hassler", "Terracini", "Vargas-Llosa", "Maddalena", "Debold", "Zachary", "Oliviero", "Reynolds",
				"Spann", "Dysart", "Kanze", "Orr", "VanBallegooijen", "Remak", "Ji", "Hiltz", "Golightly", "Camaiti",
				"Frug", "Tobler", "Gibor", "Hepburn", "Yacono", "Brody", "Szczepanski", "Blake", "Shalala", "Dahlstedt",
				"Zizzo", "Hurwitz-Morales", "Tiorano", "Parrott", "Mcclellan", "Hecataeus", "Cranston", "Amos",
				"Harasymiak", "Dall'Aglio", "Rosenwald", "Dershowitz", "Kavalieris", "Veal", "Terrell", "Harmeling",
				"Weller", "Gibbens", "Russell", "Forrey", "Kay", "Bisho", "Crosier", "Salisbury", "Kinthaert",
				"Cloutier-Tuberosa", "Teague", "Gorrindo", "Fusco", "O'hare", "Liseo", "D'Epifanio", "Sexsmith",
				"Morita", "Picozzi", "Masson", "Springer", "Bly", "Dunlop", "Keller", "Dias", "Manandhar", "D'amico",
				"Couch", "Mutua", "Urdang", "Gatsonis", "Yukawa", "Epps", "Mercer", "Leavitt", "Jakoulov", "Saef",
				"Geribo", "Wendelken", "Eickenhorst", "Joujoute", "Zaphiris", "Rennolls", "Richard", "Ngo", "Famoye",
				"Warren", "Kerouac", "Timberman", "Nisenson", "Austin", "Rickey", "Raines", "Fejzo", "Dapozzo",
				"Wesley-Lambert", "Sitkin", "Hollins", "Cataldo", "Kleinmann", "Getty", "Greise", "Clinton", "Treadway",
				"Sternlieb", "Press", "Steinbeck", "Watkins", "Michaelson", "Holton", "Alfonso", "Mailer", "Caron",
				"Sekimoto", "McFadden", "Ramsay", "Helm", "Goodchild", "Pukac", "Sigel", "Friedmann", "Eliot",
				"Appleyard", "Byron-Cooper", "Leavitt", "Gewertz", "Lamarche", "Balster", "Jamison", "Gustafson",
				"Kelker", "Burley", "Polimou", "Morgenthaler", "Argaez", "Matthews", "Goodrich", "Tavare", "Linden",
				"Weber", "Flores", "Lord", "Lavin", "Isaacs", "Goodall", "Bodner", "Chong", "Rabinowitz", "Ingraham",
				"Tardif", "Shafman", "Zuniga", "Spang", "Petriv", "Dobrzycki", "Rosenfeld", "Allaway", "Youk-See",
				"Aras", "Curtis-Taylor", "Tamoshunas", "Stroustrup", "Hodes", "Bloxham", "Sugrue", "Zimmerli",
				"Braudel", "Walsh", "Ames", "Finnerty", "Wasser", "Thanos", "Adam", "Grimmesey", "Danz", "Seiler",
				"Purzycki", "Callaghan", "Howley", "Smalley", "Quatromini", "Digel", "Sivers", "Matthies", "Vanyo",
				"Bershadsky", "Goins", "Vitkosky", "Bassow", "Gunstinson", "Carbone", "Vichniac", "Dirksen", "Loreti",
				"Alway", "Bremer", "Litchfield", "Budrene", "Barnett", "Dzialek", "Lojewski", "Pardus", "Aghayan",
				"Hartford", "Nykrog", "Heald", "Mccarvill", "Geary", "Worth", "Jensen", "Hanks", "Cumberland", "Pidone",
				"Wyss", "Kropotkin", "Wyss", "Reyes", "Spear", "Favara", "Endicott-West", "Hersh", "Winslow",
				"Giometti", "Livers", "Finkelstein", "Imamoglu", "Rundlett", "Barnabani", "Stowell", "Pindar",
				"Chandler", "Selesky", "Martin", "Good", "Houchens", "Devlin", "Pung", "Zinfon", "Lusi", "Petty",
				"Jack", "Tuchman", "Thorsteinsson", "Capra", "Thatcher", "Hatano", "Broughton", "Nagatomi", "Dilday",
				"Heft", "Titterington", "Monteiro", "Farley", "Papa", "Passeggieri", "Favazza", "Zambrano", "Sala",
				"Merminod", "Manriquez", "Munroe", "Scheistl", "Raiskin", "Lisbon", "Haimovici", "Powell", "Kuris",
				"Gallagher", "Koopman", "Budiansky", "Moebus", "Zagaeski", "Gortmaker", "Scheibner", "Laplume",
				"Keightley", "Innes", "Ciampaglia", "Main", "Knox", "Mazza", "Tittarelli", "Beatty", "Spera", "Maugham",
				"Reginatto", "Callihan", "Margon", "Lew", "Rabin", "Bysshe", "Chalmers", "Lin", "Springer", "Palato",
				"TenEyck", "Masdit", "Ciluaga", "Cybulski", "Barringer", "Fenech", "Glazebrook", "Cepek", "Rosenburg",
				"Egan", "Rozario", "Spann", "Adourian", "Mar", "Breckenridge", "Penny", "Tavitian", "Seth", "Raimndi",
				"Abarca", "Davenport", "Hogan", "Baig", "Pizzi", "Dewey", "Candelaria", "Monette", "Goto", "Otun",
				"Woog", "Cosman", "Remundo", "SanAntonio", "Wynn", "Patzer", "Wilmarth", "Friar", "Annable", "Bruzzo",
				"Berenguier", "Farow", "Takemura", "Tsukurov", "Feinerman", "Jose", "Alves", "Witschi", "Gibor",
				"Shroff", "Photopoulos", "Giddens", "Azzata", "Bressan", "Hafler", "Reimann", "Fett", "Kravitz",
				"Tuminez", "Lacasse", "Kouriatchev", "Christiasen", "Dicks", "Lascher", "D'souza", "Kerridge", "Nupdal",
				"Becker", "MacKay", "Hanselman", "Rumberger", "O'connor", "Pizano", "Baglivo", "Soukup", "Pigott",
				"Lewontin", "Mullaney", "Gokgur", "Pearson", "Ceizler-Silver", "Hoshida", "Siebens", "Hattersley",
				"Freid", "Scudder", "Reginatto", "Mccaffery", "Flammia", "Nunez", "Bigoness", "Rudnick", "Shakhnovich",
				"Freedberg", "Falco-Acosta", "Amaturo", "Rojas", "Vance", "Bielinski", "Frowiss", "Fraenkel",
				"Socrates", "Whitehouse", "Adicho", "Takemi", "Crandall", "Krasney", "Simone", "Tate", "Ahsan", "Payne",
				"Talbott", "Tuckerman", "Leak", "Berrizbeita", "Garfield", "Crowe", "Pier", "Brimo", "Loos", "Petrioli",
				"Chamberlain", "Poole", "Comess", "Reinhardt", "Shalala", "Clemons", "McLeish", "Henery", "Harbron",
				"Cogswell", "Wells", "Serino", "Baskin", "Vela-Estrada", "Hinsey", "Dowler", "Hotopp", "Ditmars",
				"Cage", "Hummel", "Uprichard", "Adourian", "Gingerich", "Immel", "Bickel", "Neufeldt", "Moffat",
				"Sabin", "Rickles", "Chaichian", "Knoll", "Tolliday", "Sternlieb", "Raymond", "Yarmak", "Mazus",
				"Sapers", "Stilo", "Alvaro", "Mcgavern", "Luo", "Parkinson", "Carlyle", "Zaragoza", "Richard",
				"Guerrieri", "Schimmrigk", "Dupree", "Nayduch", "Resnik", "Aitchison", "Lawless", "Hirst",
				"Duesenberry", "Fata", "Schneps", "Aureli", "Beach", "Stuppard-Leung", "Clair", "Morello", "Kindall",
				"Inamura", "Dylan", "Dalang", "Holmgren", "Shroyer", "Zaldivar", "Faioes", "Snodgrass", "Matthews",
				"Semenza", "Linardos", "Poaster", "Schonhorn", "Familiari", "Berti", "Mcveigh", "Leva", "Plato",
				"Gomes-Casseres", "Lipkin", "Berke-Jenkins", "Jean", "Macdonald", "Duvall", "Merzbach", "Mccomiskey",
				"Conaway", "Shroyer", "Yeaple", "Pilloton", "Rangecroft", "Korenic", "Smyrl", "Breyer", "Stuber",
				"Easton", "Kunes", "Sklar", "Winslow", "Mooy", "Caratozzoo", "Reinhardt", "Tauber", "Balaguer",
				"Durocher", "Akiba", "Haymon", "Drazen", "Humbert", "Veneto", "Schauer", "Kovitz", "Hadi", "Goldie",
				"Radner", "Winner", "Valsecchi", "Treadway", "Schildhauer", "Townsley", "Mill", "Loce", "Haywood",
				"Kassis", "Mussachio", "EddySpicer", "Piacentino", "Byall", "Bonifazi", "Kaminski", "Salisbury",
				"Franconi", "Palayoor", "Navarro-Garcia", "Gorelli", "Dempster", "Laub", "Malova", "Foladare",
				"Hilyard", "Heyman", "McLaughlin", "Beardslee", "Towler", "Nozick", "Garvin", "Lechten", "Rathbun",
				"Osteen", "Hettlinger", "Overly", "Ladd", "Foreman-Fowler", "Demeke", "Koniaris", "Kaufman", "Edick",
				"Gottlieb", "Callas", "Prentiss", "Schaefer", "Townsley", "Amato", "Kirschner", "Maalouf", "Guess",
				"Patkou", "Barker", "Tweedie", "Wyner", "Kabbash", "Galison", "Manalis", "Lanzarotta", "Deegan",
				"DePree", "Shagoury", "Pritsinas", "Herzig-Marx", "Hirst", "Battle", "Tretter", "Joujoute", "Loats",
				"Joung", "Forste-Grupp", "Takemura", "Seidensticker", "Stallion", "Ibsen", "Palius", "Bohlen",
				"Picozzi", "Shertick", "Ceccaroni", "Menke", "Naftali", "Tolls", "Gagnon", "Stokey", "Dower",
				"Thivierge", "VonKapff", "Cabral", "Procter", "Canday", "Kuwabara", "Fearn", "Notman", "Tapia",
				"Pallant", "Pintus", "Sayers", "Burandt", "Doney", "Divola", "Houchens", "Buffonge", "Bakanowsky",
				"Evangelous", "Lucier", "Popiel", "Griffin", "Drain", "Loza", "Lampe", "Sobol", "Kennedy", "Payne",
				"Drago", "Sanders", "Irving", "VanSchaick", "Beal", "Akiba", "Mackie", "Christoffersen", "Genest",
				"Perron", "Kuno", "Malcolm", "Trilck", "Zupan", "Glebus", "Delger", "Dirksen", "Nason", "Gaeta",
				"Munchauen", "Majercik", "Linscott", "Hampe", "Henebury", "Pels", "Souza", "Senier", "Hutson",
				"Mcconville", "Fabricant", "Brohan", "Shipp", "Basquette", "Lorsch", "Ricci", "Brillinger", "Lutes",
				"Frader", "Everett", "Sternberg", "Zeng", "Robins", "Hungerford", "Tomassoni", "Rilke", "Riess", "Buka",
				"Linn", "Barrant", "Spink", "Nakayama", "Merz", "Ciulla", "Gravell-Santos", "Schanda", "Hoehler",
				"Kamel", "O'loughlin", "Mill", "Shotter", "Mumm", "Hanning", "Denney", "Strong", "Lamb", "Siladi",
				"Clondenning", "Rapsomanikis", "Momose", "Silber", "Doress", "Lemahieu", "Brouillard", "Henrkson",
				"Halpert", "Fried", "Corielli", "Eichhorn", "Shlyakhter", "Dimopoulos", "Britton", "Killingsworth",
				"Sindall", "Faria", "Serling", "Moroianu", "Padmore", "Ellsworth", "Fick", "Figueredo", "Bogusz-Lajoie",
				"Tumarkin", "Nwangwu", "Fruhan", "Sankale", "Chance", "Steiner", "Hoff", "Velozo", "Marquis", "Lally",
				"Goldner", "Krone", "Shanahan", "DeLaPena", "Chao", "Penman", "Kazis", "Jacobsen", "Poot-Herrera",
				"Scialabba", "Schwyzer", "Saxton", "Allen", "Martens", "Stolzenberg", "Schofield", "Permutt", "Frantz",
				"Barry", "Freid", "Lovegreen", "Mcarthur", "Worth", "Keliher", "Letterman", "Shynk", "Gasko",
				"Tzianabos", "Rcha", "Tannahill", "Houck", "Bowater", "Halsey", "Difabio", "Fuentes-Ortega", "Li",
				"Urquhart", "Rodriquez", "Waternaux", "Musil", "Marchbanks", "Rigatti", "Igoe", "Mathurin", "Cutler" };
		return a;
	}

	/**
	 * All other helpers go through here, so a closed connection is transparently replaced by a
	 * fresh adapter before use.
	 */
	public static LeagueDBAdapter getDb(Context ctx) {
		if (leagueDb == null || !leagueDb.database.isOpen()) {
			dbOpen(ctx);
		}
		return leagueDb;
	}

	/**
	 * Always builds a new adapter and overwrites the static reference, even when one is already
	 * open.
	 */
	public static void dbOpen(Context ctx) {
		leagueDb = new LeagueDBAdapter(ctx);
		leagueDb.open();
	}

	public static void dbClose() {
		leagueDb.close();
	}

	/**
	 * An empty value is initialised to "0" rather than 1, so the first call stores 0 and the
	 * second stores 1; a non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	public static void incrementOfferTime(Context ctx) {
		String ot = getDb(ctx).getGeneralValue("offerTime");
		if (ot.equals("")) {
			getDb(ctx).putGeneralValue("offerTime", "0");
		} else {
			int oit = Integer.valueOf(ot);
			getDb(ctx).putGeneralValue("offerTime", String.valueOf(oit + 1));
		}
	}

	public static void resetTrainings(Context ctx) {
		getDb(ctx).putGeneralValue("trainings", String.valueOf(TRAININGS));
	}

	public static void resetOActivity(Context ctx) {
		getDb(ctx).putGeneralValue("oactivity", String.valueOf(OACTIVITY));
	}

	/**
	 * When the key is empty the default is stored as well as returned, so later calls read it from
	 * the store.
	 */
	public static int getTrainings(Context ctx) {
		String stored = getDb(ctx).getGeneralValue("trainings");
		if (stored.equals("")) {
			getDb(ctx).putGeneralValue("trainings", String.valueOf(TRAININGS));
			return TRAININGS;
		} else {
			return Integer.valueOf(stored);
		}
	}

	public static int getOActivity(Context ctx) {
		String stored = getDb(ctx).getGeneralValue("oactivity");
		if (stored.equals("")) {
			getDb(ctx).putGeneralValue("oactivity", String.valueOf(OACTIVITY));
			return OACTIVITY;
		} else {
			return Integer.valueOf(stored);
		}
	}

	/**
	 * An empty value is seeded with TRAININGS without being decremented; otherwise one is
	 * subtracted with no lower bound, so 0 becomes -1.
	 */
	public static void decrementTrainings(Context ctx) {
		String stored = getDb(ctx).getGeneralValue("trainings");
		if (stored.equals("")) {
			getDb(ctx).putGeneralValue("trainings", String.valueOf(TRAININGS));
		} else {
			int count = Integer.valueOf(stored);
			getDb(ctx).putGeneralValue("trainings", String.valueOf(count - 1));
		}
	}

	/**
	 * Same pattern as decrementTrainings for the "oactivity" key: an empty value is seeded with
	 * OACTIVITY, otherwise the stored count drops by one with no floor.
	 */
	public static void decrementOActivity(Context ctx) {
		String stored = getDb(ctx).getGeneralValue("oactivity");
		if (stored.equals("")) {
			getDb(ctx).putGeneralValue("oactivity", String.valueOf(OACTIVITY));
		} else {
			int count = Integer.valueOf(stored);
			getDb(ctx).putGeneralValue("oactivity", String.valueOf(count - 1));
		}
	}

	/**
	 * Date.getYear counts years since 1900, hence the +1900; the first call fixes the season to
	 * the current calendar year.
	 */
	public static int getSeason(Context ctx) {
		String stored = getDb(ctx).getGeneralValue("season");
		if (stored.equals("")) {
			@SuppressWarnings("deprecation")
			Date dt = new Date(System.currentTimeMillis());
			getDb(ctx).putGeneralValue("season", String.valueOf(dt.getYear() + 1900));
			return dt.getYear() + 1900;
		} else {
			return Integer.valueOf(stored);
		}
	}

	/**
	 * If no season is stored yet, the current year is written instead of an increment, so the
	 * first call does not advance anything.
	 */
	public static void incrementSeason(Context ctx) {
		String stored = getDb(ctx).getGeneralValue("season");
		if (stored.equals("")) {
			@SuppressWarnings("deprecation")
			Date dt = new Date(System.currentTimeMillis());
			getDb(ctx).putGeneralValue("season", String.valueOf(dt.getYear() + 1900));
		} else {
			int count = Integer.valueOf(stored);
			getDb(ctx).putGeneralValue("season", String.valueOf(count + 1));
		}
	}

	public static int getGameNum(Context ctx) {
		String stored = getDb(ctx).getGeneralValue("game");
		if (stored.equals("")) {
			getDb(ctx).putGeneralValue("game", "0");
			return 0;
		} else {
			return Integer.valueOf(stored);
		}
	}

	/**
	 * Returns the new value; when the key is empty it stores and returns 0, so the very first call
	 * does not move past game 0.
	 */
	public static int incrementGameNum(Context ctx) {
		String stored = getDb(ctx).getGeneralValue("game");
		if (stored.equals("")) {
			getDb(ctx).putGeneralValue("game", "0");
			return 0;
		} else {
			int count = Integer.valueOf(stored);
			getDb(ctx).putGeneralValue("game", String.valueOf(count + 1));
			return count + 1;
		}
	}

	/**
	 * The cursor loops read from the current row without calling moveToFirst, so the fetch methods
	 * must return cursors already on their first row; each tier must hold at least ten teams or
	 * fl.get throws IndexOutOfBoundsException.
	 */
	public static void setupGames(Context ctx) {
		ArrayList<LeagueTeam> fl = new ArrayList<LeagueTeam>();
		ArrayList<LeagueTeam> sl = new ArrayList<LeagueTeam>();
		ArrayList<LeagueTeam> tl = new ArrayList<LeagueTeam>();

		LeagueDBAdapter db = getDb(ctx);
		db.beginTransaction();
		Cursor c = db.fetchFirstLeague();
		while (!c.isAfterLast()) {
			LeagueTeam tm = new LeagueTeam(c);
			fl.add(tm);
			c.moveToNext();
		}
		c.close();

		c = db.fetchSecondLeague();
		while (!c.isAfterLast()) {
			LeagueTeam tm = new LeagueTeam(c);
			sl.add(tm);
			c.moveToNext();
		}
		c.close();

		c = db.fetchThirdLeague();
		while (!c.isAfterLast()) {
			LeagueTeam tm = new LeagueTeam(c);
			tl.add(tm);
			c.moveToNext();
		}
		c.close();

		// Game index shared by the three tiers: the same num is used for one game in each league.
		int num = 0;

		// Ten rotations of a round-robin; summed over all j, every pair of the ten teams meets
		// exactly twice, once with each side as team1, giving each team 18 games.
		for (int j = 0; j < 10; j++) {
			for (int i = 0; i < 5; i++) {
				// First pass pairs teams whose indexes sum to 9 + 2j; for j = 0 this gives (0,9),
				// (1,8), (2,7), (3,6), (4,5), so all ten teams play once.
				int t1 = (j + i) % 10;
				int t2 = (10 - i - 1 + j) % 10;

				LeagueGame game = new LeagueGame(fl.get(t1).id, fl.get(t2).id, 1, num);
				db.addGame(game);

				game = new LeagueGame(sl.get(t1).id, sl.get(t2).id, 2, num);
				db.addGame(game);

				game = new LeagueGame(tl.get(t1).id, tl.get(t2).id, 3, num);
				db.addGame(game);

				num++;
			}

			// Second pass covers the even index distances: for j = 0 it gives (0,8), (1,7), (2,6),
			// (3,5), leaving teams 4 and 9 idle, so each rotation adds 9 game numbers.
			for (int i = 0; i < 4; i++) {
				int t1 = (j + i) % 10;
				int t2 = (10 - i - 1 + j - 1) % 10;

				LeagueGame game = new LeagueGame(fl.get(t1).id, fl.get(t2).id, 1, num);
				db.addGame(game);

				game = new LeagueGame(sl.get(t1).id, sl.get(t2).id, 2, num);
				db.addGame(game);

				game = new LeagueGame(tl.get(t1).id, tl.get(t2).id, 3, num);
				db.addGame(game);

				num++;
			}

		}
		db.endTransaction();
	}

	/**
	 * Removes entries whose database row has injuryLeft > 0 or penaltyLeft > REDCARD, or whose
	 * params show a red card or an injury. The list is changed in place and its new size is
	 * returned.
	 */
	public static int removeInjured(ArrayList<PlayerParams> players, Context ctx) {
		// The "playerTeam" value must be numeric, otherwise Long.valueOf throws; unlike
		// clearOffersDb, no fallback is applied here.
		long tid = Long.valueOf(getDb(ctx).getGeneralValue("playerTeam"));
		Cursor c = getDb(ctx).fetchPlayersFromTeam(tid);
		ArrayList<PlayerParams> tbr = new ArrayList<PlayerParams>();
		while (!c.isAfterLast()) {
			LeaguePlayer pl = new LeaguePlayer(c);
			// A player flagged here and again by the params check below is added to tbr twice; the
			// second remove then finds nothing and does no harm.
			if (pl.injuryLeft > 0 || pl.penaltyLeft > REDCARD) {
				for (PlayerParams pp : players) {
					if (pp.id == pl.id) {
						tbr.add(pp);
					}
				}
			}

			c.moveToNext();
		}

		for (PlayerParams pp : players) {
			if (pp.penalty > REDCARD || pp.injury > 0) {
				tbr.add(pp);
			}
		}

		c.close();

		// Removal happens after both scans because removing from players while iterating it with
		// for-each would throw ConcurrentModificationException.
		for (PlayerParams pp : tbr) {
			players.remove(pp);
		}

		return players.size();
	}

	/**
	 * Counts only players whose penalty is strictly below REDCARD; injuries are not considered
	 * here, unlike in removeInjured.
	 */
	public static int getAvailablePlayers(TeamParams tp) {
		int p = 0;
		for (PlayerParams pp : tp.players) {
			if (pp.penalty < REDCARD) {
				p++;
			}
		}

		return p;
	}

	public static void dropAllTables(Context ctx) {
		getDb(ctx).dropAllTables();

	}

	/**
	 * Cost of training one skill when the squad has no deficit left; smaller deficits make
	 * training dearer.
	 */
	private static final int TRAIN_PER_POINT = 49000;
	/**
	 * Upper bound of the random roll in the train methods: a player improves when 20 * param
	 * exceeds a value in [0, 140), so the chance is param / 7.
	 */
	private static final int TRAIN_PARAM = 140;
	/**
	 * Deficit at which training becomes free; speedTrainCost and the other cost methods scale
	 * their price by (MAX_PARAM - deficit) / MAX_PARAM.
	 */
	private static final int MAX_PARAM = 400;

	/**
	 * Sums 10 - speed over contracted players with no injury left; for example 20 fit players at
	 * speed 6 give 80.
	 */
	private static int speedToTrain(long teamId, Context ctx) {
		LeagueDBAdapter db = getDb(ctx);

		Cursor c = db.getTeamContracts(teamId);

		int leftToTrain = 0;

		while (!c.isAfterLast()) {
			LeaguePlayer p = new LeaguePlayer(c);
			if (p.injuryLeft == 0) {
				leftToTrain += (10 - p.speed);
			}

			c.moveToNext();
		}
		c.close();

		return leftToTrain;
	}

	/**
	 * With a deficit of 80: tt = 400 - 80 = 320, monMul = 0.8, cost = 39200. A deficit of 400 or
	 * more clamps tt to 0 and makes training free.
	 */
	public static int speedTrainCost(long teamId, Context ctx) {
		int tt = MAX_PARAM - speedToTrain(teamId, ctx);
		if (tt < 0) {
			tt = 0;
		}
		float monMul = ((float) tt / (float) MAX_PARAM);
		return (int) (monMul * TRAIN_PER_POINT);

	}

	/**
	 * The full cost is taken once, whether or not any player improves; it is written back through
	 * the team object the caller passed in, so that object's money stays current for later
	 * updates.
	 */
	public static void trainSpeed(LeagueTeam team, Context ctx, int cost, boolean plrTeam) {
		if (team.money >= cost) {
			LeagueDBAdapter db = getDb(ctx);

			db.beginTransaction();

			Cursor c = db.getTeamContracts(team.id);

			int leftToTrain = 0;

			while (!c.isAfterLast()) {
				LeaguePlayer p = new LeaguePlayer(c);
				// leftToTrain keeps growing across players in cursor order, so later players get a
				// larger lm term and better odds than earlier ones with the same deficit.
				if (p.speed < 10 && p.injuryLeft == 0) {
					leftToTrain += (10 - p.speed);
					// Worked example: age 24, potential 10, first player with speed 7 gives am =
					// 0.7, pm = 0.5, lm = 0.15, param = 0.45, so 20 * param = 9 and the chance is
					// 9 / 140, about 6.4 percent. Players older than 38 get a negative am.
					float am = (38 - p.age) / 20f;
					float pm = p.potential / 20f;
					float lm = leftToTrain / 20f;
					float param = (am + pm + lm) / 3;
					if (20 * param > Math.random() * TRAIN_PARAM) {
						p.speed++;
						db.updatePlayer(p);
						// Stats and news are written only for the user's team; computer-run teams
						// pass false from whatToTrain.
						if (plrTeam) {
							LeagueStat s = db.getStat(p.id);
							s.trained++;
							db.addUpdateState(s);
							db.putNews(p.name + " " + ctx.getString(R.string.gained) + " "
									+ ctx.getString(R.string.speed));
						}
					}
				}
				c.moveToNext();
			}
			c.close();

			team.money -= cost;
			db.updateTeam(team);

			db.endTransaction();
		}
	}

	/**
	 * Same deficit sum as speedToTrain, taken over agility.
	 */
	private static int agilityToTrain(long teamId, Context ctx) {
		LeagueDBAdapter db = getDb(ctx);

		Cursor c = db.getTeamContracts(teamId);

		int leftToTrain = 0;

		while (!c.isAfterLast()) {
			LeaguePlayer p = new LeaguePlayer(c);
			if (p.injuryLeft == 0) {
				leftToTrain += (10 - p.agility);
			}

			c.moveToNext();
		}
		c.close();

		return leftToTrain;
	}

	/**
	 * Same price formula as speedTrainCost, driven by the agility deficit.
	 */
	public static int agilityTrainCost(long teamId, Context ctx) {
		int tt = MAX_PARAM - agilityToTrain(teamId, ctx);
		if (tt < 0) {
			tt = 0;
		}
		float monMul = ((float) tt / (float) MAX_PARAM);
		return (int) (monMul * TRAIN_PER_POINT);
	}

	/**
	 * Same roll and cost handling as trainSpeed, raising agility and announcing it with the
	 * agility string.
	 */
	public static void trainAgility(LeagueTeam team, Context ctx, int cost, boolean plrTeam) {
		if (team.money >= cost) {
			LeagueDBAdapter db = getDb(ctx);

			db.beginTransaction();

			Cursor c = db.getTeamContracts(team.id);

			int leftToTrain = 0;

			while (!c.isAfterLast()) {
				LeaguePlayer p = new LeaguePlayer(c);
				if (p.agility < 10 && p.injuryLeft == 0) {
					leftToTrain += (10 - p.agility);
					float am = (38 - p.age) / 20f;
					float pm = p.potential / 20f;
					float lm = leftToTrain / 20f;
					float param = (am + pm + lm) / 3;
					if (20 * param > Math.random() * TRAIN_PARAM) {
						p.agility++;
						db.updatePlayer(p);
						if (plrTeam) {
							LeagueStat s = db.getStat(p.id);
							s.trained++;
							db.addUpdateState(s);
							db.putNews(p.name + " " + ctx.getString(R.string.gained) + " "
									+ ctx.getString(R.string.agility));
						}
					}
				}
				c.moveToNext();
			}
			c.close();

			team.money -= cost;
			db.updateTeam(team);

			db.endTransaction();
		}
	}

	/**
	 * Deficit sum over shooting for uninjured contracted players.
	 */
	private static int shootingToTrain(long teamId, Context ctx) {
		LeagueDBAdapter db = getDb(ctx);

		Cursor c = db.getTeamContracts(teamId);

		int leftToTrain = 0;

		while (!c.isAfterLast()) {
			LeaguePlayer p = new LeaguePlayer(c);
			if (p.injuryLeft == 0) {
				leftToTrain += (10 - p.shooting);
			}

			c.moveToNext();
		}
		c.close();

		return leftToTrain;
	}

	/**
	 * Shooting price; a squad with an 80-point shooting deficit again costs 39200.
	 */
	public static int shootingTrainCost(long teamId, Context ctx) {
		int tt = MAX_PARAM - shootingToTrain(teamId, ctx);
		if (tt < 0) {
			tt = 0;
		}
		float monMul = ((float) tt / (float) MAX_PARAM);
		return (int) (monMul * TRAIN_PER_POINT);
	}

	/**
	 * Same procedure as trainSpeed, applied to shooting.
	 */
	public static void trainShooting(LeagueTeam team, Context ctx, int cost, boolean plrTeam) {
		if (team.money >= cost) {
			LeagueDBAdapter db = getDb(ctx);

			db.beginTransaction();

			Cursor c = db.getTeamContracts(team.id);

			int leftToTrain = 0;

			while (!c.isAfterLast()) {
				LeaguePlayer p = new LeaguePlayer(c);
				if (p.shooting < 10 && p.injuryLeft == 0) {
					leftToTrain += (10 - p.shooting);
					float am = (38 - p.age) / 20f;
					float pm = p.potential / 20f;
					float lm = leftToTrain / 20f;
					float param = (am + pm + lm) / 3;
					if (20 * param > Math.random() * TRAIN_PARAM) {
						p.shooting++;
						db.updatePlayer(p);
						if (plrTeam) {
							LeagueStat s = db.getStat(p.id);
							s.trained++;
							db.addUpdateState(s);
							db.putNews(p.name + " " + ctx.getString(R.string.gained) + " "
									+ ctx.getString(R.string.shooting));
						}
					}
				}
				c.moveToNext();
			}
			c.close();

			team.money -= cost;
			db.updateTeam(team);

			db.endTransaction();
		}
	}

	/**
	 * Deficit sum over passing for uninjured contracted players.
	 */
	private static int passingToTrain(long teamId, Context ctx) {
		LeagueDBAdapter db = getDb(ctx);

		Cursor c = db.getTeamContracts(teamId);

		int leftToTrain = 0;

		while (!c.isAfterLast()) {
			LeaguePlayer p = new LeaguePlayer(c);
			if (p.injuryLeft == 0) {
				leftToTrain += (10 - p.passing);
			}

			c.moveToNext();
		}
		c.close();

		return leftToTrain;
	}

	/**
	 * Passing price, scaled from the passing deficit like the other cost methods.
	 */
	public static int passingTrainCost(long teamId, Context ctx) {
		int tt = MAX_PARAM - passingToTrain(teamId, ctx);
		if (tt < 0) {
			tt = 0;
		}
		float monMul = ((float) tt / (float) MAX_PARAM);
		return (int) (monMul * TRAIN_PER_POINT);

	}

	/**
	 * Same procedure as trainSpeed, applied to passing.
	 */
	public static void trainPassing(LeagueTeam team, Context ctx, int cost, boolean plrTeam) {
		if (team.money >= cost) {
			LeagueDBAdapter db = getDb(ctx);

			db.beginTransaction();

			Cursor c = db.getTeamContracts(team.id);

			int leftToTrain = 0;

			while (!c.isAfterLast()) {
				LeaguePlayer p = new LeaguePlayer(c);
				if (p.passing < 10 && p.injuryLeft == 0) {
					leftToTrain += (10 - p.passing);
					float am = (38 - p.age) / 20f;
					float pm = p.potential / 20f;
					float lm = leftToTrain / 20f;
					float param = (am + pm + lm) / 3;
					if (20 * param > Math.random() * TRAIN_PARAM) {

						p.passing++;
						db.updatePlayer(p);
						if (plrTeam) {
							LeagueStat s = db.getStat(p.id);
							s.trained++;
							db.addUpdateState(s);
							db.putNews(p.name + " " + ctx.getString(R.string.gained) + " "
									+ ctx.getString(R.string.passing));
						}
					}
				}
				c.moveToNext();
			}
			c.close();
			team.money -= cost;
			db.updateTeam(team);

			db.endTransaction();
		}
	}

	/**
	 * Deficit sum over ball handling for uninjured contracted players.
	 */
	private static int ballHandlingToTrain(long teamId, Context ctx) {
		LeagueDBAdapter db = getDb(ctx);

		Cursor c = db.getTeamContracts(teamId);

		int leftToTrain = 0;

		while (!c.isAfterLast()) {
			LeaguePlayer p = new LeaguePlayer(c);
			if (p.injuryLeft == 0) {
				leftToTrain += (10 - p.ballHandling);
			}

			c.moveToNext();
		}
		c.close();

		return leftToTrain;
	}

	/**
	 * Ball-handling price, scaled from its deficit like the other cost methods.
	 */
	public static int ballHandlingTrainCost(long teamId, Context ctx) {
		int tt = MAX_PARAM - ballHandlingToTrain(teamId, ctx);
		if (tt < 0) {
			tt = 0;
		}
		float monMul = ((float) tt / (float) MAX_PARAM);
		return (int) (monMul * TRAIN_PER_POINT);
	}

	/**
	 * Same procedure as trainSpeed, applied to ball handling.
	 */
	public static void trainBallHandling(LeagueTeam team, Context ctx, int cost, boolean plrTeam) {
		if (team.money >= cost) {
			LeagueDBAdapter db = getDb(ctx);

			db.beginTransaction();

			Cursor c = db.getTeamContracts(team.id);

			int leftToTrain = 0;

			while (!c.isAfterLast()) {
				LeaguePlayer p = new LeaguePlayer(c);
				if (p.ballHandling < 10 && p.injuryLeft == 0) {
					leftToTrain += (10 - p.ballHandling);
					float am = (38 - p.age) / 20f;
					float pm = p.potential / 20f;
					float lm = leftToTrain / 20f;
					float param = (am + pm + lm) / 3;
					if (20 * param > Math.random() * TRAIN_PARAM) {
						p.ballHandling++;
						db.updatePlayer(p);
						if (plrTeam) {
							LeagueStat s = db.getStat(p.id);
							s.trained++;
							db.addUpdateState(s);
							db.putNews(p.name + " " + ctx.getString(R.string.gained) + " "
									+ ctx.getString(R.string.ball_handling));
						}
					}
				}
				c.moveToNext();
			}
			c.close();

			team.money -= cost;
			db.updateTeam(team);
			db.endTransaction();
		}
	}

	/**
	 * Deficit sum over ballIntake for uninjured contracted players.
	 */
	private static int ballIntakeToTrain(long teamId, Context ctx) {
		LeagueDBAdapter db = getDb(ctx);

		Cursor c = db.getTeamContracts(teamId);

		int leftToTrain = 0;

		while (!c.isAfterLast()) {
			LeaguePlayer p = new LeaguePlayer(c);
			if (p.injuryLeft == 0) {
				leftToTrain += (10 - p.ballIntake);
			}

			c.moveToNext();
		}
		c.close();

		return leftToTrain;
	}

	/**
	 * ballIntake price, scaled from its deficit like the other cost methods.
	 */
	public static int ballIntakeTrainCost(long teamId, Context ctx) {
		int tt = MAX_PARAM - ballIntakeToTrain(teamId, ctx);
		if (tt < 0) {
			tt = 0;
		}
		float monMul = ((float) tt / (float) MAX_PARAM);
		return (int) (monMul * TRAIN_PER_POINT);
	}

	/**
	 * Same procedure as trainSpeed, raising ballIntake; its news uses the ball_receiving string.
	 */
	public static void trainBallIntake(LeagueTeam team, Context ctx, int cost, boolean plrTeam) {
		if (team.money >= cost) {
			LeagueDBAdapter db = getDb(ctx);

			db.beginTransaction();

			Cursor c = db.getTeamContracts(team.id);

			int leftToTrain = 0;

			while (!c.isAfterLast()) {
				LeaguePlayer p = new LeaguePlayer(c);
				if (p.ballIntake < 10 && p.injuryLeft == 0) {
					leftToTrain += (10 - p.ballIntake);
					float am = (38 - p.age) / 20f;
					float pm = p.potential / 20f;
					float lm = leftToTrain / 20f;
					float param = (am + pm + lm) / 3;
					if (20 * param > Math.random() * TRAIN_PARAM) {
						p.ballIntake++;
						db.updatePlayer(p);
						if (plrTeam) {
							LeagueStat s = db.getStat(p.id);
							s.trained++;
							db.addUpdateState(s);
							db.putNews(p.name + " " + ctx.getString(R.string.gained) + " "
									+ ctx.getString(R.string.ball_receiving));
						}
					}
				}
				c.moveToNext();
			}
			c.close();

			team.money -= cost;
			db.updateTeam(team);

			db.endTransaction();
		}
	}

	/**
	 * Computer-run training choice. It applies only while the game number is below a random
	 * threshold in [40, 70), so late in a season these teams stop training.
	 */
	public static void whatToTrain(LeagueTeam team, Context ctx) {
		if (getGameNum(ctx) < (40 + Math.random() * 30)) {
			int sp = speedToTrain(team.id, ctx);
			int ag = agilityToTrain(team.id, ctx);
			int sh = shootingToTrain(team.id, ctx);
			int pa = passingToTrain(team.id, ctx);
			int bh = ballHandlingToTrain(team.id, ctx);
			int bi = ballIntakeToTrain(team.id, ctx);

			// Two skills are drawn independently and may coincide; the one with the larger deficit
			// is trained, and on a tie the second draw wins through the else branch.
			int r1 = (int) (Math.random() * 6);
			int val1 = 0;
			switch (r1) {
			case 0:
				val1 = sp;
				break;
			case 1:
				val1 = ag;
				break;
			case 2:
				val1 = sh;
				break;
			case 3:
				val1 = pa;
				break;
			case 4:
				val1 = bh;
				break;
			case 5:
				val1 = bi;
				break;
			}
			int r2 = (int) (Math.random() * 6);
			int val2 = 0;
			switch (r2) {
			case 0:
				val2 = sp;
				break;
			case 1:
				val2 = ag;
				break;
			case 2:
				val2 = sh;
				break;
			case 3:
				val2 = pa;
				break;
			case 4:
				val2 = bh;
				break;
			case 5:
				val2 = bi;
				break;
			}
			int cost;
			if (val1 > val2) {
				switch (r1) {
				case 0:
					cost = speedTrainCost(team.id, ctx);
					// Training is bought only when the cost is below a fifth of the team's money
					// plus up to 10; for example, 1,000,000 money allows about 200,000, so a 39200
					// cost passes.
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainSpeed(team, ctx, cost, false);
					}
					break;
				case 1:
					cost = agilityTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainAgility(team, ctx, cost, false);
					}
					break;
				case 2:
					cost = shootingTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainShooting(team, ctx, cost, false);
					}
					break;
				case 3:
					cost = passingTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainPassing(team, ctx, cost, false);
					}
					break;
				case 4:
					cost = ballHandlingTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainBallHandling(team, ctx, cost, false);
					}
					break;
				case 5:
					cost = ballIntakeTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainBallIntake(team, ctx, cost, false);
					}
					break;
				}
			} else {
				switch (r2) {
				case 0:
					cost = speedTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainSpeed(team, ctx, cost, false);
					}
					break;
				case 1:
					cost = agilityTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainAgility(team, ctx, cost, false);
					}
					break;
				case 2:
					cost = shootingTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainShooting(team, ctx, cost, false);
					}
					break;
				case 3:
					cost = passingTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainPassing(team, ctx, cost, false);
					}
					break;
				case 4:
					cost = ballHandlingTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainBallHandling(team, ctx, cost, false);
					}
					break;
				case 5:
					cost = ballIntakeTrainCost(team.id, ctx);
					if (cost < (team.money / 5) + Math.random() * 10) {
						trainBallIntake(team, ctx, cost, false);
					}
					break;
				}
			}
		}
	}

	/**
	 * Inserts LEAGUE_PLAYERS randomly built players; the id written back to pl is not read again
	 * in this loop.
	 */
	public static void generatePlayers(Context ctx) {
		LeagueDBAdapter db = getDb(ctx);
		for (int i = 0; i < LEAGUE_PLAYERS; i++) {
			LeaguePlayer pl = new LeaguePlayer(false);
			long id = db.createPlayer(pl);
			pl.id = id;
		}
	}

	/**
	 * i continues across the three loops, so the index passed to LeagueTeam runs 0 to 9 in tier 1,
	 * 10 to 19 in tier 2 and 20 to 29 in tier 3.
	 */
	public static void generateTeams(Context ctx) {
		LeagueDBAdapter db = getDb(ctx);
		int i = 0;
		for (; i < LEAGUE_TEAMS; i++) {
			LeagueTeam tm = new LeagueTeam(L1_MON, 1, i);
			long id = db.createTeam(tm);
			tm.id = id;
		}

		for (int j = 0; j < LEAGUE_TEAMS; j++, i++) {
			LeagueTeam tm = new LeagueTeam(L2_MON, 2, i);
			long id = db.createTeam(tm);
			tm.id = id;
		}

		for (int j = 0; j < LEAGUE_TEAMS; j++, i++) {
			LeagueTeam tm = new LeagueTeam(L3_MON, 3, i);
			long id = db.createTeam(tm);
			tm.id = id;
		}
	}

	/**
	 * With min == -1 nothing is simulated and goalsL and goalsR are saved as the final score;
	 * otherwise simulation resumes from minute min and adds to the goals passed in.
	 */
	public static void simulateGame(final Context ctx, Handler handler, LeagueDBAdapter db, LeagueTeam plrTeam,
			LeagueGame game, int min, int goalsL, int goalsR, int time) {

		LeagueTeam tmL = db.fetchTeam(game.team1);
		LeagueTeam tmR = db.fetchTeam(game.team2);

		if (min != -1) {
			// Random formation: defenders 2..4, helpers 3..5, attackers the rest of 10, i.e. 1..5;
			// for example df 3 and hp 4 leave 3 attackers.
			int df1 = (int) (Math.random() * 3) + 2;
			int hp1 = (int) (Math.random() * 3) + 3;
			int at1 = 10 - df1 - hp1;

			tmL.setParamsForMatch(ctx, df1, hp1, at1);

			int df2 = (int) (Math.random() * 3) + 2;
			int hp2 = (int) (Math.random() * 3) + 3;
			int at2 = 10 - df2 - hp2;

			tmR.setParamsForMatch(ctx, df2, hp2, at2);

			int al = 0;
			int hl = 0;
			int dl = 0;

			int ar = 0;
			int hr = 0;
			int dr = 0;

			for (PlayerParams pl : tmL.params.players) {
				int points = pl.agilityPoints + pl.ballHandlingPoints + pl.ballIntakePoints + pl.passingPoints
						+ pl.shootingPoints + pl.speedPoints;
				if (pl.function == Player.Function.ATTACKER) {
					al += points;
				} else if (pl.function == Player.Function.HELPER) {
					hl += points;
				} else if (pl.function == Player.Function.DEFENDER) {
					dl += points;
				}
			}

			for (PlayerParams pl : tmR.params.players) {
				int points = pl.agilityPoints + pl.ballHandlingPoints + pl.ballIntakePoints + pl.passingPoints
						+ pl.shootingPoints + pl.speedPoints;
				if (pl.function == Player.Function.ATTACKER) {
					ar += points;
				} else if (pl.function == Player.Function.HELPER) {
					hr += points;
				} else if (pl.function == Player.Function.DEFENDER) {
					dr += points;
				}
			}

			// A side scores from attack in a tick when Math.random() exceeds its value, so the
			// chance is 1 - attl. With al - dr = 0, attl = 0.667 (a 33 percent chance); with al -
			// dr = 150, attl = 0.333. Values below 0 make the event certain, and values above 1
			// make it impossible.
			float attl = (300 - (al - dr)) / 450f;
			float attr = (300 - (ar - dl)) / 450f;
			// Midfield odds are used only when the attack rolls cancel out; equal helper sums give
			// midl = midr = 400 / 550, about 0.727.
			float midl = (400 - (hl - hr)) / 550f;
			float midr = (400 - (hr - hl)) / 550f;

			// Ticks are scaled by 0.7: min 30 and time 45 run i from 21 while i < 63.0, i.e. 42
			// ticks.
			for (int i = (int) (min * 0.7); i < time * 2 * 0.7; i++) {
				randomInjuryPenalty(tmL.params);
				randomInjuryPenalty(tmR.params);

				int lgoal = 0;

				// Both attacks are rolled and netted, so when both or neither succeed, lgoal stays
				// 0 and the midfield roll decides; at most one goal is added per tick.
				if (Math.random() > attl) {
					lgoal++;
				}
				if (Math.random() > attr) {
					lgoal--;
				}

				if (lgoal > 0) {
					goalsL++;
				} else if (lgoal < 0) {
					goalsR++;
				} else {
					if (Math.random() > midl) {
						lgoal++;
					}
					if (Math.random() > midr) {
						lgoal--;
					}

					if (lgoal > 0) {
						goalsL++;
					} else if (lgoal < 0) {
						goalsR++;
					}
				}

			}

			// Passes the cards and injuries rolled on the params during the loop to
			// LeagueTeamList.copyInjuryPenalty, along with the user's team id.
			LeagueTeamList.copyInjuryPenalty(ctx, tmL.params, plrTeam.id);
			LeagueTeamList.copyInjuryPenalty(ctx, tmR.params, plrTeam.id);
		}

		game.goals1 = goalsL;
		game.goals2 = goalsR;
		game.played = true;

		saveResult(ctx, handler, db, game, plrTeam, tmL, tmR);
	}

	/**
	 * At most one event per team per call: the loop breaks on the first card or injury, so players
	 * earlier in the list are checked first each tick.
	 */
	private static void randomInjuryPenalty(TeamParams tp) {
		for (PlayerParams pp : tp.players) {
			// pr lies in 0..439, so a player with agressivness a gets a card with chance (a + 1) /
			// 440.
			int pr = (int) (Math.random() * 440.0);

			if (pr < pp.agressivness + 1) {
				// A first card sets penalty 1; a second while below REDCARD sets REDCARD + 2,
				// which removeInjured treats as unavailable; values at or above REDCARD are left
				// unchanged.
				if (pp.penalty == 0) {
					pp.penalty = 1;
				} else {
					if (pp.penalty < REDCARD) {
						pp.penalty = REDCARD + 2;
					}
				}

				break;
			} else {
				// ir lies in 0..339. The age term truncates (age - 17) * 0.35, so age 31 adds 4 to
				// the threshold.
				int ir = (int) (Math.random() * (100 * 3.4));
				int inj = (int) ((pp.age - 17) * 0.35f);

				if (ir < pp.injurability + 1 + inj) {
					// Worked example: injurability 9, age 31 and ir 4 give a threshold of 14, is =
					// (14 - 4) / 10 = 1.0, and injury = 10 * 1.0 * 0.34 + 1 = 4.4, stored as 4. A
					// new injury overwrites any earlier value.
					float is = (float) (pp.injurability + 1 + inj - ir) / (float) (pp.injurability + 1);
					pp.injury = (byte) ((pp.injurability + 1) * is * INJURY_MUL + 1);
					break;
				}

			}

		}
	}

	/**
	 * Runs before this game's points are added, so importance uses the standings as they were
	 * before the game.
	 */
	private static void saveResult(final Context ctx, Handler handler, LeagueDBAdapter db, LeagueGame game,
			LeagueTeam plrTeam, LeagueTeam tmL, LeagueTeam tmR) {

		db.beginTransaction();

		// Division binds tighter than +, so only tmR's share is halved: with 27 and 18 points,
		// importance = 0.5 + 0.333 / 2, about 0.667.
		float importance = tmL.points / (float) (3 * 2 * (LEAGUE_TEAMS - 1))
				+ tmR.points / (float) (3 * 2 * (LEAGUE_TEAMS - 1)) / 2f;

		if (importance < 0.3) {
			importance = 0.3f;
		}

		// Each side's pay grows with its own goals: 2 goals give importance * 3.
		float monMul1 = importance * (game.goals1 + 1);
		float monMul2 = importance * (game.goals2 + 1);

		// ran lies in [0.75, 1). Example: a tier 1 game with ran 0.9 and monMul 2.0 pays 1,600,000
		// * 0.9 * 2.0 = 2,880,000.
		float ran = (((float) Math.random()) + 3f) / 4f;

		int monBase = 0;

		switch (game.league) {
		case 1:
			monBase = 1600000;
			break;
		case 2:
			monBase = 450000;
			break;
		case 3:
			monBase = 85000;
			break;
		}

		final int mon1 = (int) (monBase * ran * monMul1);
		final int mon2 = (int) (monBase * ran * monMul2);

		tmL.money += mon1;
		tmR.money += mon2;

		if (plrTeam.id == tmL.id) {
			// The toast is posted through handler so it is shown on the handler's thread, not the
			// one running the simulation.
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ctx, ctx.getString(R.string.earned) + mon1, Toast.LENGTH_LONG).show();
				}
			});
			// The user's allowances are refilled after each of their games, and only the opponent
			// trains automatically; when neither team is the user's, both train.
			resetTrainings(ctx);
			resetOActivity(ctx);
			for (int i = 0; i < TRAININGS; i++) {
				whatToTrain(tmR, ctx);
			}
		} else if (plrTeam.id == tmR.id) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ctx, ctx.getString(R.string.earned) + mon2, Toast.LENGTH_LONG).show();
				}
			});
			resetTrainings(ctx);
			resetOActivity(ctx);
			for (int i = 0; i < TRAININGS; i++) {
				whatToTrain(tmL, ctx);
			}
		} else {
			for (int i = 0; i < TRAININGS; i++) {
				whatToTrain(tmL, ctx);
			}
			for (int i = 0; i < TRAININGS; i++) {
				whatToTrain(tmR, ctx);
			}
		}

		// The training calls above changed money on these same objects, so the updateTeam calls
		// below store earnings minus any training cost together with the new goals and points.
		tmL.goalsAgainst += game.goals2;
		tmR.goalsAgainst += game.goals1;

		tmL.goalsFor += game.goals1;
		tmR.goalsFor += game.goals2;

		// A win gives 3 points and a draw gives 1 to each side.
		if (game.goals1 == game.goals2) {
			tmL.points += 1;
			tmR.points += 1;
		} else if (game.goals1 > game.goals2) {
			tmL.points += 3;
		} else if (game.goals1 < game.goals2) {
			tmR.points += 3;
		}

		db.updateGame(game);

		db.updateTeam(tmL);
		db.updateTeam(tmR);

		db.endTransaction();
	}

	/**
	 * All blocked players are read into a list and the cursor is closed before any update is
	 * written.
	 */
	public static void decreasePenaltyInjury(LeagueDBAdapter db, LeagueTeam tm) {
		db.beginTransaction();

		Cursor c = db.fetchBlockedTeamPlayers(tm.id);
		ArrayList<LeaguePlayer> plrs = new ArrayList<LeaguePlayer>();
		while (!c.isAfterLast()) {
			LeaguePlayer pl = new LeaguePlayer(c);
			plrs.add(pl);

			c.moveToNext();
		}
		c.close();

		for (LeaguePlayer pl : plrs) {
			// Red-card values count down and are cleared to 0 on reaching REDCARD, so REDCARD + 2
			// lasts two calls; smaller values drop by one per call, e.g. 1 becomes 0.
			if (pl.penaltyLeft > REDCARD) {
				pl.penaltyLeft--;
				if (pl.penaltyLeft == REDCARD) {
					pl.penaltyLeft = 0;
				}
			} else if (pl.penaltyLeft > 0) {
				pl.penaltyLeft--;
			}
			if (pl.injuryLeft > 0) {
				pl.injuryLeft--;
			}
			db.updatePlayer(pl);
		}
		db.endTransaction();
	}

	/**
	 * Maps places 1 to 10 to their string resources; any other place returns an empty string.
	 */
	public static String numToPlace(Context ctx, int place) {
		String plc = "";
		switch (place) {
		case 1:
			plc = ctx.getString(R.string.first);
			break;
		case 2:
			plc = ctx.getString(R.string.second);
			break;
		case 3:
			plc = ctx.getString(R.string.third);
			break;
		case 4:
			plc = ctx.getString(R.string.fourth);
			break;
		case 5:
			plc = ctx.getString(R.string.fifth);
			break;
		case 6:
			plc = ctx.getString(R.string.sixth);
			break;
		case 7:
			plc = ctx.getString(R.string.seventh);
			break;
		case 8:
			plc = ctx.getString(R.string.eighth);
			break;
		case 9:
			plc = ctx.getString(R.string.ninth);
			break;
		case 10:
			plc = ctx.getString(R.string.tenth);
			break;
		}
		return plc;

	}

	/**
	 * If "playerTeam" is missing or not numeric, the exception is swallowed and tid stays -1, so
	 * no offer is treated as belonging to the user's team.
	 */
	public static void clearOffersDb(Context ctx) {
		LeagueDBAdapter db = getDb(ctx);
		long tid = -1;

		String val = getDb(ctx).getGeneralValue("playerTeam");
		try {
			tid = Long.valueOf(val);
		} catch (Exception e) {
		}

		LeagueTeam tm = null;
		LeaguePlayer pl;
		Cursor oc = db.getAllOffers();
		while (!oc.isAfterLast()) {
			Offer of = new Offer(oc);
			// For offers not made by the user's team: all offers of a team that has finished
			// shopping are deleted, and all offers on a player who already has a contract
			// (contrTeamId not 0) are deleted.
			if (of.tid != tid) {
				tm = db.fetchTeam(of.tid);
				if (tm.finishedShopping) {
					db.deleteTeamOffers(of.tid);
				}

				pl = db.fetchPlayer(of.pid);
				if (pl.contrTeamId != 0) {
					db.deleteOffers(pl.id);
				}
			}
			oc.moveToNext();
		}
		oc.close();

	}
}
