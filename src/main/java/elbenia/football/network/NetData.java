package elbenia.football.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import elbenia.football.MainMenu;
import elbenia.football.Prefs;
import elbenia.football.R;
import elbenia.football.misc.TeamParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Network game state, the local address helpers and the team exchange before each half.
 *
 * Exchange packets (big-endian):
 * server to client "TEAMS", PROTOCOL, half (0/1), haveYours (0/1), int gameSpeed, serialized team;
 * client to server "TEAMC", PROTOCOL, half (0/1), autoTackling (0/1), serialized team.
 * Each side resends its packet every RESEND ms. The server starts when a TEAMC arrives, after a
 * burst of TEAMS with haveYours=1. The client re-targets the server on every TEAMS and starts on
 * one with haveYours=1, or on an FRM__ once it holds the server's team.
 */
public class NetData {

	/** Travels in bundles as an ordinal: keep the order. */
	public static enum Net { NONE, SERVER, CLIENT }

	/** Change it whenever a wire format changes. */
	public static final byte PROTOCOL = 1;

	/** The role; MainGameView reads it in its constructor. */
	public static Net network = Net.NONE;
	/** The client's auto tackling preference. */
	public static boolean autoTackling;
	/** The server's Prefs.getSpeed. */
	public static int gameSpeed;

	private static final int MAX_LEN = 65507;
	private static final int RESEND = 200;
	private static final int BURST = 10;
	private static final int BURST_GAP = 50;

	/** The exchange the last prepare set up, started by serverBeginGame or clientBeginGame. */
	private static Exchange pending;

	/** The running exchange, or null. Only the UI thread changes it. */
	private static volatile Exchange current;

	/** IPv4 address of this device on the LAN, or null. Only IPv4 is supported. */
	public static String getIPAddress(boolean useIPv4) {
		InterfaceAddress ia = lanAddress();
		return ia == null ? null : ia.getAddress().getHostAddress();
	}

	/** Broadcast address of that LAN, computed from its prefix, or null. */
	public static String getBroadcast() {
		InterfaceAddress ia = lanAddress();
		if (ia == null || ia.getNetworkPrefixLength() > 30) {
			return null;
		}
		int mask = mask(ia.getNetworkPrefixLength());
		return toIp(toInt(ia.getAddress()) | ~mask);
	}

	/** Every host address of that LAN, at most its own /24 (own address included). */
	public static List<String> getAlmostAllIps() {
		List<String> ips = new ArrayList<String>();
		InterfaceAddress ia = lanAddress();
		if (ia == null || ia.getNetworkPrefixLength() > 30) {
			return ips;
		}
		int mask = mask(Math.max(ia.getNetworkPrefixLength(), 24));
		int net = toInt(ia.getAddress()) & mask;
		int broadcast = net | ~mask;
		for (int v = net + 1; v < broadcast; v++) {
			ips.add(toIp(v));
		}
		return ips;
	}

	/**
	 * Keeps the arguments for the next serverBeginGame or clientBeginGame. mine is this device's
	 * team; peer is not used, the team the peer sends is. secondHalf means the sides swap.
	 */
	public static void prepare(TeamParams mine, TeamParams peer, Handler h, Activity a, Bundle b,
			Intent i, boolean secondHalf) {
		if (current != null) {
			return;
		}
		pending = new Exchange(mine, h, a, b, i, secondHalf);
	}

	public static void serverBeginGame() {
		begin(Net.SERVER);
	}

	public static void clientBeginGame() {
		begin(Net.CLIENT);
	}

	/** Shows the waiting dialog and runs the exchange on a worker thread. */
	private static void begin(Net role) {
		final Exchange ex = pending;
		if (current != null || ex == null) {
			return;
		}
		pending = null;
		ex.role = role;
		ex.dialog = new ProgressDialog(ex.a);
		ex.dialog.setMessage(ex.a.getString(R.string.waiting_for_connection) + " " + getIPAddress(true));
		ex.dialog.setIndeterminate(true);
		ex.dialog.setCancelable(true);
		ex.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				ex.over = true;
				if (current == ex) {
					current = null;
				}
			}
		});
		ex.dialog.show();
		current = ex;
		new Thread(ex).start();
	}

	private static class Exchange implements Runnable {
		Net role;
		final TeamParams mine;
		final Handler h;
		final Activity a;
		final Bundle b;
		final Intent i;
		final boolean secondHalf;
		final boolean myAutoTackling;
		final int mySpeed;
		ProgressDialog dialog;
		/** Set when done, quit or cancelled. */
		volatile boolean over;
		TeamParams received;
		boolean peerAutoTackling;
		int peerSpeed;

		Exchange(TeamParams mine, Handler h, Activity a, Bundle b, Intent i, boolean secondHalf) {
			this.mine = mine;
			this.h = h;
			this.a = a;
			this.b = b;
			this.i = i;
			this.secondHalf = secondHalf;
			SharedPreferences prefs = a.getSharedPreferences(Prefs.PREFERENCES, Context.MODE_PRIVATE);
			myAutoTackling = Prefs.getAutoTackling(prefs);
			mySpeed = Prefs.getSpeed(prefs);
		}

		public void run() {
			byte[] team = serialize(mine);
			final byte[] plain = packet(team, role == Net.CLIENT && myAutoTackling);
			byte[] confirm = packet(team, true);
			UdpIn.start(a);
			new Thread() {
				@Override
				public void run() {
					while (!over) {
						UdpOut.send(plain);
						pause(RESEND);
					}
				}
			}.start();

			// Stale game read threads may take packets or stop UdpIn; the resends cover that.
			while (!over) {
				byte[] data = UdpIn.listen(MAX_LEN);
				if (over) {
					break;
				}
				if (data == null) {
					UdpIn.start(a);
					pause(RESEND);
					continue;
				}
				if (data.length < 5) {
					continue;
				}
				String tag = new String(data, 0, 5);
				if (tag.equals("QUIT_")) {
					over = true;
					h.post(new Runnable() {
						public void run() {
							if (current == Exchange.this) {
								current = null;
								dialog.dismiss();
								a.startActivity(new Intent(a, MainMenu.class));
							}
						}
					});
				} else if (role == Net.CLIENT && tag.equals("FRM__") && received != null) {
					finish();
				} else if (tag.equals(role == Net.SERVER ? "TEAMC" : "TEAMS")) {
					read(data, confirm);
				}
			}
		}

		/** Header fields after the tag: PROTOCOL, half, a flag, and for TEAMS the game speed. */
		private byte[] packet(byte[] team, boolean flag) {
			ByteBuffer bb = ByteBuffer.allocate(12 + team.length);
			bb.put((role == Net.SERVER ? "TEAMS" : "TEAMC").getBytes());
			bb.put(PROTOCOL);
			bb.put((byte) (secondHalf ? 1 : 0));
			bb.put((byte) (flag ? 1 : 0));
			if (role == Net.SERVER) {
				bb.putInt(mySpeed);
			}
			bb.put(team);
			return Arrays.copyOf(bb.array(), bb.position());
		}

		private void read(byte[] data, byte[] confirm) {
			ByteBuffer bb = ByteBuffer.wrap(data, 5, data.length - 5);
			if (bb.remaining() < (role == Net.SERVER ? 3 : 7)) {
				return;
			}
			if (bb.get() != PROTOCOL || bb.get() != (secondHalf ? 1 : 0)) {
				return;
			}
			boolean flag = bb.get() == 1;
			int speed = role == Net.CLIENT ? bb.getInt() : 0;
			TeamParams team = deserialize(data, bb.position());
			if (team == null) {
				return;
			}
			received = team;
			if (role == Net.SERVER) {
				peerAutoTackling = flag;
				for (int n = 0; n < BURST; n++) {
					UdpOut.send(confirm);
					pause(BURST_GAP);
				}
				finish();
			} else {
				peerSpeed = speed;
				String ip = UdpIn.getSenderIp();
				if (ip.length() > 0) {
					UdpOut.setServerIp(ip);
				}
				if (flag) {
					finish();
				}
			}
		}

		/** Sets the statics, completes the bundle and starts the game on the UI thread. */
		private void finish() {
			over = true;
			h.post(new Runnable() {
				public void run() {
					if (current != Exchange.this) {
						return;
					}
					current = null;
					dialog.dismiss();
					network = role;
					autoTackling = role == Net.SERVER ? peerAutoTackling : myAutoTackling;
					gameSpeed = role == Net.SERVER ? mySpeed : peerSpeed;
					// first half: team1 is the server's; second half: the client's
					boolean mineFirst = (role == Net.SERVER) != secondHalf;
					b.putSerializable("team1", mineFirst ? mine : received);
					b.putSerializable("team2", mineFirst ? received : mine);
					i.putExtras(b);
					a.startActivity(i);
				}
			});
		}
	}

	private static byte[] serialize(TeamParams team) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(team);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static TeamParams deserialize(byte[] data, int offset) {
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(data, offset, data.length - offset)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!allowedClass(desc.getName())) {
						throw new InvalidClassException(desc.getName());
					}
					return super.resolveClass(desc);
				}
			};
			return (TeamParams) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** Classes a team may hold: the game's own, top-level java.lang ones, its player list, and arrays of them. */
	private static boolean allowedClass(String name) {
		String n = name.replaceFirst("^\\[+", "");
		if (n.length() < name.length()) {
			if (n.length() == 1) {
				return true;
			}
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("elbenia.football.") || n.equals("java.util.ArrayList")
				|| (n.startsWith("java.lang.") && n.indexOf('.', 10) < 0);
	}

	private static void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// the loops check their flag
		}
	}

	/** IPv4 address of the first interface up with a LAN prefix, else of any non-loopback one. */
	private static InterfaceAddress lanAddress() {
		InterfaceAddress other = null;
		try {
			Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
			if (all == null) {
				return null;
			}
			for (NetworkInterface ni : Collections.list(all)) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
					if (!(ia.getAddress() instanceof Inet4Address)) {
						continue;
					}
					if (!ni.isPointToPoint() && ia.getNetworkPrefixLength() <= 30) {
						return ia;
					}
					if (other == null) {
						other = ia;
					}
				}
			}
		} catch (SocketException e) {
			// no interfaces readable
		}
		return other;
	}

	private static int mask(int prefix) {
		return prefix == 0 ? 0 : -1 << (32 - prefix);
	}

	private static int toInt(InetAddress address) {
		return ByteBuffer.wrap(address.getAddress()).getInt();
	}

	private static String toIp(int v) {
		return ((v >>> 24) & 255) + "." + ((v >>> 16) & 255) + "." + ((v >>> 8) & 255) + "." + (v & 255);
	}
}
