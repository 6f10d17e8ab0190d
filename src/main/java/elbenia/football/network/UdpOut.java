package elbenia.football.network;

import android.content.Context;
import android.util.Log;

import elbenia.football.Prefs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The UDP sender. Datagrams go from an ephemeral port to the peer's "port", the port UdpIn
 * listens on. One sender thread sends them in the order given, so send may be called from any
 * thread, the UI thread included.
 */
public class UdpOut {

	private static final ThreadPoolExecutor sender = new ThreadPoolExecutor(1, 1, 10,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	static {
		sender.allowCoreThreadTimeOut(true);
	}

	private static volatile DatagramSocket socket;
	private static volatile InetSocketAddress target;
	private static volatile int port;

	/**
	 * Opens the socket if needed and sends to ip from now on. An unresolvable ip leaves no
	 * destination, so sends do nothing.
	 */
	public static synchronized void start(String ip, Context c) {
		port = Prefs.getPort(c.getSharedPreferences(Prefs.PREFERENCES, Context.MODE_PRIVATE));
		if (socket == null) {
			try {
				DatagramSocket s = new DatagramSocket();
				s.setBroadcast(true);
				socket = s;
			} catch (SocketException e) {
				Log.e("UdpOut", "cannot open socket", e);
			}
		}
		target = resolve(ip);
	}

	/** Sends every later datagram to ip, at the same port. */
	public static void setServerIp(String ip) {
		target = resolve(ip);
	}

	/** Queues a copy of data. Does nothing when not started. */
	public static void send(byte[] data) {
		final DatagramSocket s = socket;
		final InetSocketAddress t = target;
		if (s == null || t == null) {
			return;
		}
		final byte[] copy = data.clone();
		sender.execute(new Runnable() {
			public void run() {
				try {
					s.send(new DatagramPacket(copy, copy.length, t));
				} catch (IOException e) {
					// lost like any datagram
				}
			}
		});
	}

	/** Closes the socket once the datagrams already queued are sent. */
	public static synchronized void stop() {
		final DatagramSocket s = socket;
		socket = null;
		target = null;
		if (s != null) {
			sender.execute(new Runnable() {
				public void run() {
					s.close();
				}
			});
		}
	}

	private static InetSocketAddress resolve(String ip) {
		try {
			return new InetSocketAddress(InetAddress.getByName(ip), port);
		} catch (IOException e) {
			Log.e("UdpOut", "bad address " + ip, e);
			return null;
		}
	}
}
