/*
 * Connects this device as a network client, either to a typed server address or by searching the
 * network. A click starts two workers: a listener thread waits through UdpIn for a "SRVOK" reply
 * carrying a protocol byte, while a single-thread executor sends a "CLINT" request plus this
 * side's protocol byte through UdpOut. The volatile threadRuns flag, cleared by cancelling the
 * progress dialog, by a timeout or by an answer, stops the listener. On a matching protocol the
 * replying address becomes UdpOut's server and TeamsSelect is started as a one-team network
 * client; the last typed address is kept in shared preferences.
 */
package elbenia.football;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import elbenia.football.misc.AdUtils;
import elbenia.football.network.NetData;
import elbenia.football.network.UdpIn;
import elbenia.football.network.UdpOut;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ClientActivity extends Activity implements View.OnFocusChangeListener{

	private EditText serverIp;
	private Button connectPhones = null, searchForServer = null;
	/**
	 * Progress dialog shown while connecting; cancelling it ends the listener loop.
	 */
	private ProgressDialog wait;
	/**
	 * Intent to TeamsSelect, built once in onCreate and started by the listener thread after a
	 * successful reply.
	 */
	private Intent i;
	/**
	 * Written by the UI thread and read by the listener thread, hence volatile; the listener loops
	 * only while it is true.
	 */
	private volatile boolean threadRuns;
	private Thread thr;
	/**
	 * Target of the request; in search mode the send task overwrites it with each address it
	 * tries.
	 */
	private String serverIpAddress = "";
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here show
	 * their toasts on that thread rather than the listener's.
	 */
	public Handler handler = new Handler();
    /**
     * A single worker, so send tasks from repeated clicks run one after another.
     */
    private Executor poolExecutor = Executors.newSingleThreadExecutor();

	@Override
	protected void onResume() {
		super.onResume();
		connectionSuccess = false;
		threadRuns = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Font loaded from the app's assets and applied to the buttons and labels below.
		Typeface face = Typeface.createFromAsset(getAssets(),
				"SF Sports Night.ttf");

		setContentView(R.layout.client_layout);
		AdUtils.loadAd(this);

		serverIp = (EditText) findViewById(R.id.server_ip);
		serverIp.setOnFocusChangeListener(this);

		SharedPreferences prefs = this.getSharedPreferences("footballPreferences",
                MODE_PRIVATE);
        // Prefills the last saved address; if none was saved, falls back to this device's own
        // address, or warns when there is no network.
        serverIp.setText(Prefs.getIp(prefs));

        if (serverIp.getEditableText().toString().equals("")) {
            String ip = NetData.getIPAddress(true);
            if (ip == null) {
                Toast.makeText(getBaseContext(), R.string.no_network,
                        Toast.LENGTH_LONG).show();
            } else {
                serverIp.setText(ip);
            }
        }

		connectPhones = (Button) findViewById(R.id.connect_phones);
		connectPhones.setOnClickListener(connectListener);
		connectPhones.setTypeface(face);

		searchForServer = (Button) findViewById(R.id.search_server);
		searchForServer.setOnClickListener(connectListener);
		searchForServer.setTypeface(face);

		TextView orText = (TextView) findViewById(R.id.or);
		orText.setTypeface(face);

		TextView connectTo = (TextView) findViewById(R.id.connectTo);
		connectTo.setTypeface(face);

		wait = new ProgressDialog(this);

		connectionSuccess = false;
		threadRuns = false;
		i = new Intent(ClientActivity.this, TeamsSelect.class);
		i.putExtra("oneteam", true);
		i.putExtra("networkClient", true);
	}

	/**
	 * Saves the typed address when the field loses focus; the click handler calls this directly so
	 * an address typed without leaving the field is saved too.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			String ip = ((EditText) v).getEditableText().toString();
			SharedPreferences prefs = getSharedPreferences(
                    "footballPreferences", MODE_PRIVATE);
            Prefs.saveIp(prefs, ip);
		}
	}

	/**
	 * Set by the listener thread on a protocol match and consumed right after its loop, so
	 * TeamsSelect is started once per answer.
	 */
	private boolean connectionSuccess = false;
	
	private View.OnClickListener connectListener = new View.OnClickListener() {

        public void onClick(final View v) {
			// This device's own address, used to skip packets it receives from itself, such as its
			// own requests in search mode.
			final String thisip = NetData.getIPAddress(true);
			boolean broadcast;
			final boolean isBroadcast;
			if (v.getId() == R.id.search_server) {
				broadcast = true;
			} else {
				broadcast = false;
			}
			onFocusChange(serverIp, false);
			if (wait != null) {
                String broad = NetData.getBroadcast();
				// Search mode uses the broadcast address when one exists; otherwise, as in direct
				// mode, the typed address is used. In search mode this value only has to be
				// non-empty below, since the send task loops over its own address list.
				if (broadcast && broad != null) {
					serverIpAddress = broad;
				} else {
					serverIpAddress = serverIp.getText().toString();
				}
				if (broadcast) {
					wait.setMessage(getString(R.string.searching_for_server));
				} else {
					wait.setMessage(getString(R.string.connecting_to) + " "
							+ serverIpAddress);
				}
				wait.setIndeterminate(true);
				wait.setCancelable(true);
				wait.show();

				// A cancel by the user only clears the flag; the listener stops on its next pass.
				wait.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						threadRuns = false;
					}
				});

				threadRuns = true;
				thr = new Thread() {
                    @Override
					public void run() {
						while (threadRuns) {
							// Waits for one datagram of six bytes: five for "SRVOK" and one
							// protocol byte; a null result is treated as a timeout.
							byte[] buf = UdpIn.listen("SRVOK".length() + 1);
							if (UdpIn.getSenderIp().equals(thisip.toString())) {
								continue;
							}

							// Stops listening and reports the timeout on the UI thread through the
							// handler.
							if (buf == null) {
								wait.cancel();
								threadRuns = false;
								UdpIn.stop();
								handler.post(new Runnable() {
                                    @Override
									public void run() {
										Toast.makeText(getBaseContext(),
												R.string.timeout,
												Toast.LENGTH_LONG).show();
									}
								});
								break;
							}
							ByteBuffer byb = ByteBuffer.wrap(buf);
							byte[] cl = new byte["SRVOK".length()];
							byb.get(cl, 0, cl.length);
							String str = new String(cl);
							// Unrelated payloads, and a reply after a cancel, are ignored.
							if (!threadRuns || !str.equals("SRVOK")) {
								continue;
							}
							// The byte after the tag is the server's protocol version, compared
							// with this client's own.
							byte protocol = byb.get();

							wait.cancel();
							threadRuns = false;

							if (protocol != NetData.PROTOCOL) {
								connectionSuccess = false;
								handler.post(new Runnable() {
                                    @Override
									public void run() {
										Toast.makeText(getBaseContext(),
												R.string.diff_version,
												Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// Later traffic goes to the address that answered, which in search
								// mode is learned only here.
								UdpOut.setServerIp(UdpIn.getSenderIp());
								connectionSuccess = true;
							}
							break;
						}
						// Runs on the listener thread after the loop; the flag is reset first so
						// the intent starts once.
						if (connectionSuccess) {
							connectionSuccess = false;
							startActivity(i);
						}
					}
				};
				// Nothing is sent or listened for when the chosen address is empty.
				if (!serverIpAddress.equals("")) {
					String ip = NetData.getIPAddress(true);
					if (ip == null) {
						wait.cancel();
						threadRuns = false;
						Toast.makeText(getBaseContext(), R.string.no_network,
								Toast.LENGTH_LONG).show();
					} else {
						UdpIn.start(ClientActivity.this.getBaseContext());
						thr.start();
						// Copies broadcast into a final local so the anonymous send task can read
						// it.
						isBroadcast = broadcast;
                        poolExecutor.execute(new Runnable() {

                            public void run() {
                                if (isBroadcast) {
                                    // Sends the same request to each address from
                                    // NetData.getAlmostAllIps, restarting UdpOut for each target;
                                    // whichever server answers is picked up by the listener.
                                    for (String addr: NetData.getAlmostAllIps()){
                                        UdpOut
                                                .stop();
                                        serverIpAddress = addr;
                                        UdpOut.start(serverIpAddress,
                                                getBaseContext());
                                        // The request is the five bytes of "CLINT" followed by the
                                        // protocol byte; rewind moves back to the start so the
                                        // whole buffer is copied out.
                                        ByteBuffer bb = ByteBuffer
                                                .allocate("CLINT".length() + 1);
                                        bb.put("CLINT".getBytes());
                                        bb.put(NetData.PROTOCOL);
                                        bb.rewind();
                                        byte[] bytes = new byte[bb
                                                .remaining()];
                                        bb.get(bytes);

                                        UdpOut.send(bytes);
                                    }
                                } else {
                                    // Direct mode sends a single request to the chosen address.
                                    UdpOut.start(serverIpAddress,
                                            getBaseContext());

                                    ByteBuffer bb = ByteBuffer
                                            .allocate("CLINT".length() + 1);
                                    bb.put("CLINT".getBytes());
                                    bb.put(NetData.PROTOCOL);
                                    bb.rewind();
                                    byte[] bytes = new byte[bb.remaining()];
                                    bb.get(bytes);

                                    UdpOut.send(bytes);
                                }
                            }
                        });
					}
				}
			}
		}
	};
}
