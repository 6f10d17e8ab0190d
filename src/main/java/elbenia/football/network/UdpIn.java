package elbenia.football.network;

import android.content.Context;
import android.util.Log;

import elbenia.football.Prefs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

/**
 * The one UDP listener of the app. It binds the "port" preference on all local addresses and
 * stays open from the handshake through both halves.
 */
public class UdpIn {

	/** Longest wait of listen, in milliseconds. */
	public static final int TIMEOUT = 20000;

	private static volatile DatagramSocket socket;
	private static volatile String senderIp = "";

	/**
	 * Binds the port unless the socket is already open. A failed bind is only logged; listen then
	 * returns null.
	 */
	public static synchronized void start(Context c) {
		if (socket != null) {
			return;
		}
		int port = Prefs.getPort(c.getSharedPreferences(Prefs.PREFERENCES, Context.MODE_PRIVATE));
		try {
			DatagramSocket s = new DatagramSocket(port);
			s.setSoTimeout(TIMEOUT);
			socket = s;
		} catch (SocketException e) {
			Log.e("UdpIn", "cannot bind port " + port, e);
		}
	}

	/**
	 * Waits up to TIMEOUT for one datagram and returns a new array of its bytes, cut to maxLen.
	 * Returns null on timeout, when not started, or when stop closes the socket.
	 */
	public static byte[] listen(int maxLen) {
		DatagramSocket s = socket;
		if (s == null) {
			senderIp = "";
			return null;
		}
		byte[] data = new byte[maxLen];
		DatagramPacket p = new DatagramPacket(data, maxLen);
		try {
			s.receive(p);
		} catch (IOException e) {
			senderIp = "";
			return null;
		}
		senderIp = p.getAddress().getHostAddress();
		return Arrays.copyOf(data, p.getLength());
	}

	/** Address of the last datagram received, or "" after a timeout or before any. */
	public static String getSenderIp() {
		return senderIp;
	}

	/** Closes the socket; a blocked listen then returns null. */
	public static synchronized void stop() {
		DatagramSocket s = socket;
		socket = null;
		if (s != null) {
			s.close();
		}
	}
}
